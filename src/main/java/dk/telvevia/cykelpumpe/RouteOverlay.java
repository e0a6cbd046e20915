/*
 * Draws a route on the map's canvas as a single 5-pixel anti-aliased stroke through all its
 * points, in order, in the colour given at construction.
 */
package dk.telvevia.cykelpumpe;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/** Draws a route's points on the map as one line in the given colour. */
public class RouteOverlay extends Overlay {
	final Route route;
	final int colour;

	public RouteOverlay(Route route, int colour) {
		this.route = route;
		this.colour = colour;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			// MapView calls draw twice per frame, once for the shadow pass; skipping that pass
			// keeps the line from being drawn twice.
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(colour);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		Path path = new Path();
		Projection projection = mapView.getProjection();
		for (GeoPoint point : route.getPoints()) {
			// With null as the out argument, the projection returns a new Point in current screen
			// pixels, so the path follows the map as it pans and zooms.
			Point p = projection.toPixels(point, null);
			// The first point only moves the pen. A route with no points gives an empty path, and
			// nothing shows.
			if (path.isEmpty()) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
