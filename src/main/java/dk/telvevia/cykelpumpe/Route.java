/*
 * Holds one route as immutable fields. GoogleParser creates it and RouteOverlay draws its points.
 */
package dk.telvevia.cykelpumpe;

import com.google.android.maps.GeoPoint;

import java.util.List;

/**
 * A route from the directions web service: its name, its length in metres, its duration in seconds
 * and its points for drawing. A route that could not be found has no name and length 0.
 */
public class Route {
	private final String name;
	private final int length;
	private final int duration;
	private final List<GeoPoint> points;

	public Route(String name, int length, int duration, List<GeoPoint> points) {
		this.name = name;
		this.length = length;
		this.duration = duration;
		// The list is kept as given, not copied, so later changes to it show up in getPoints.
		this.points = points;
	}

	public String getName() {
		return name;
	}

	public int getLength() {
		return length;
	}

	public int getDuration() {
		return duration;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
