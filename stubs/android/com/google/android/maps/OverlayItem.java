/* Stand-in for the Maps add-on of the phone's system image (com.google.android.maps), which no registry
 * serves; its map renderer is not rebuilt. See README. */
package com.google.android.maps;

/** An item of an ItemizedOverlay: a point with a title and a snippet. */
public class OverlayItem {
	private final GeoPoint point;
	private final String title;
	/**
	 * Kept, but no getSnippet() reads it, unlike the add-on.
	 */
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
