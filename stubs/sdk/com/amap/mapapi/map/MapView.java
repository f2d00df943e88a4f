// Stand-in for the AMap SDK's com.amap.mapapi.map.MapView (not on Maven Central): no map tiles; it draws a plain
// background with a marker at the centre and the centre's coordinates and zoom level.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

public class MapView extends View {
	GeoPoint center;
	int zoom;
	boolean zoomControls;
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the flag; unlike the SDK's map view, no zoom buttons appear.
	 */
	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		paint.setColor(Color.RED);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 10, paint);
		if (center != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(28);
			canvas.drawText(center.getLatitudeE6() / 1E6 + ", " + center.getLongitudeE6() / 1E6 + "  zoom " + zoom, 20, 40, paint);
		}
	}
}
