/* Stand-in for the Maps add-on of the phone's system image (com.google.android.maps), which no registry
 * serves; its map renderer is not rebuilt. See README. */
package com.google.android.maps;

import android.graphics.Point;

/** Turns GeoPoints into the map view's pixels and back: Web Mercator with 256-pixel tiles. */
public class Projection {
	private final double worldSize;
	private final double centreX;
	private final double centreY;
	private final int halfWidth;
	private final int halfHeight;

	/**
	 * The add-on's Projection is an interface; here it is a class made anew by each
	 * MapView.getProjection() call.
	 */
	Projection(GeoPoint centre, int zoom, int width, int height) {
		worldSize = Math.scalb(256.0, zoom);
		centreX = x(centre);
		centreY = y(centre);
		halfWidth = width / 2;
		halfHeight = height / 2;
	}

	private double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize;
	}

	private double y(GeoPoint p) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(x(in) - centreX) + halfWidth, (int) Math.round(y(in) - centreY) + halfHeight);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double lon = (x - halfWidth + centreX) / worldSize * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y - halfHeight + centreY) / worldSize))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
