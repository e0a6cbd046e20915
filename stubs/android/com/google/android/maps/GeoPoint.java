/* Stand-in for the Maps add-on of the phone's system image (com.google.android.maps), which no registry
 * serves; its map renderer is not rebuilt. See README. */
package com.google.android.maps;

/** A point on the map in microdegrees (E6). */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
