// Stand-in for the AMap SDK's com.amap.mapapi.map.MapView (not on Maven Central): no map tiles; it draws a plain
// background with the centre point and the zoom level, and plus/minus zoom controls when they are switched on.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.mapapi.core.GeoPoint;

public class MapView extends View {
	GeoPoint center;
	int zoom = 10;
	private boolean zoomControls;
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(232, 228, 216));
		paint.setColor(Color.RED);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 10, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(28);
		if (center != null) {
			canvas.drawText(center.getLatitudeE6() / 1E6 + ", " + center.getLongitudeE6() / 1E6 + "  z" + zoom, 20, 40, paint);
		}
		if (zoomControls) {
			canvas.drawText("+", getWidth() - 60, getHeight() - 100, paint);
			canvas.drawText("-", getWidth() - 60, getHeight() - 40, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoomControls && event.getAction() == MotionEvent.ACTION_UP && event.getX() > getWidth() - 100) {
			controller.setZoom(event.getY() < getHeight() - 70 ? zoom + 1 : zoom - 1);
		}
		return true;
	}
}
