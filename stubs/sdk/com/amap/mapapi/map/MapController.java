// Stand-in for the AMap SDK's com.amap.mapapi.map.MapController (not on Maven Central): keeps the centre and zoom of its MapView.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int level) {
		mapView.zoom = level;
		mapView.invalidate();
		return level;
	}
}
