/* Stand-in for the Maps add-on of the phone's system image (com.google.android.maps), which no registry
 * serves; its map renderer is not rebuilt. See README. */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// The map jumps at once, where the add-on animates.
		mapView.centre = point;
		mapView.postInvalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.postInvalidate();
		return mapView.zoom;
	}
}
