/*
 * Opens a map view with built-in zoom buttons, centred on one fixed point at a fixed zoom level.
 * The activity stays registered in the application's activity list from onCreate to onDestroy.
 */
package com.welmemex.msmedia;

import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;

public class GDMapActivity extends MapActivity {
    private MapView mMapView;
	private MapController mMapController;
	private GeoPoint point;
	 MsmediaApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gdmapview);
		/** Set Application **/
        app = (MsmediaApplication) this.getApplication();
        app.activities.add(this);
		
		mMapView = (MapView) findViewById(R.id.mapView);
        
		mMapView.setBuiltInZoomControls(true);
		
		// The controller is what moves the map; the centre and zoom are applied through it once
		// the view has been found.
		mMapController = mMapView.getController();
		
		// coordinates in microdegrees
		point = new GeoPoint(30259244, 120219375);
		
		mMapController.setCenter(point);

		mMapController.setZoom(21); 

	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** Remove Activity **/
        if (app != null) {
            app.activities.remove(this);
        }
    }
}
