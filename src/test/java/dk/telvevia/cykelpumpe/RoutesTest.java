/*
 * Checks routing end to end against the local directions server. A fix is delivered first, then a
 * route is requested through the menu or navigateTo. Because the route arrives from a background
 * task, each step awaits a change in the map's RouteOverlay list. The tests also check that a new
 * fix re-routes to the last destination, that errors show the try-again toast, and that the remove
 * menu item clears the route.
 */
package dk.telvevia.cykelpumpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;

import stubs.DirectionsServer;

/** Routes: nearest pump, navigating, following the user, removing the route. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest extends Host {

	private static int routes(BikePump bikePump) {
		int count = 0;
		for (Overlay overlay : ((MyCustomMapView) bikePump.findViewById(R.id.mvMain)).getOverlays()) {
			// Counts route overlays, to prove a new route replaces the old one rather than
			// stacking on top.
			count += overlay instanceof RouteOverlay ? 1 : 0;
		}
		return count;
	}

	private static String km(Route route) {
		// Formats metres as BikePump's toast should, with at most two decimals: 1234 m gives "1.23
		// km" and 2500 m gives "2.5 km".
		return new DecimalFormat("#.##").format(route.getLength() / 1000.0) + " km";
	}

	@Test
	public void nearestPumpRoutesToTheClosestPump() throws Exception {
		BikePump bikePump = launch();
		fix(56.1538, 10.1822);
		shadowOf(bikePump).clickMenuItem(R.id.nearestpump);
		// The route is fetched off the UI thread, so the test waits for the overlay.
		await(() -> routes(bikePump) == 1);
		RouteOverlay route = overlay(bikePump, RouteOverlay.class);
		assertEquals(Color.BLUE, route.colour);
		// The nearest pump's position to this fix, in E6 units, is kept as the destination.
		assertEquals(56153900, bikePump.latestDestinationLatitude);
		assertEquals(10182244, bikePump.latestDestinationLongitude);
		assertEquals(km(route.route), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void navigatingReplacesTheRouteAndFollowsNewFixes() throws Exception {
		BikePump bikePump = launch();
		fix(56.1538, 10.1822);
		bikePump.navigateTo(56157230, 10199579);
		await(() -> routes(bikePump) == 1);
		RouteOverlay first = overlay(bikePump, RouteOverlay.class);
		bikePump.navigateTo(56126467, 10158623);
		// The test waits for a different overlay instance, and the count of 1 after it shows the
		// first route was removed.
		await(() -> overlay(bikePump, RouteOverlay.class) != first);
		assertEquals(1, routes(bikePump));
		RouteOverlay second = overlay(bikePump, RouteOverlay.class);
		// Point 1 is the end of the first step; here it lies at the new destination's latitude.
		assertEquals(56126467, second.route.getPoints().get(1).getLatitudeE6());

		// A fix away from the route's start makes BikePump fetch a new route from that fix to the
		// same destination.
		fix(56.1300, 10.1600);
		await(() -> overlay(bikePump, RouteOverlay.class) != second);
		assertEquals(1, routes(bikePump));
		Route followed = overlay(bikePump, RouteOverlay.class).route;
		// Point 0 is the fix itself, rounded to E6.
		assertEquals(56130000, followed.getPoints().get(0).getLatitudeE6());
		assertEquals(56126467, followed.getPoints().get(1).getLatitudeE6());
		assertEquals(km(followed), ShadowToast.getTextOfLatestToast());

		shadowOf(bikePump).clickMenuItem(R.id.removedirections);
		assertEquals(0, routes(bikePump));
	}

	@Test
	public void nearestPumpBeforeTheFirstFixFails() throws Exception {
		BikePump bikePump = launch();
		// No fix has arrived yet, so there is no origin; the error toast shows and no route is
		// added.
		shadowOf(bikePump).clickMenuItem(R.id.nearestpump);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.errorTryAgain), ShadowToast.getTextOfLatestToast());
		assertEquals(0, routes(bikePump));
	}

	@Test
	public void nearestPumpFailingKeepsTheRouteToFollow() throws Exception {
		BikePump bikePump = launch();
		fix(56.1538, 10.1822);
		bikePump.navigateTo(56157230, 10199579);
		await(() -> routes(bikePump) == 1);
		// With the server stopped, the nearest-pump request fails.
		directions.stop(0);
		shadowOf(bikePump).clickMenuItem(R.id.nearestpump);
		await(() -> text(R.string.errorTryAgain).equals(ShadowToast.getTextOfLatestToast()));
		// Restarted so that the next fix can re-route.
		directions = DirectionsServer.start();
		RouteOverlay shown = overlay(bikePump, RouteOverlay.class);
		fix(56.1300, 10.1600);
		await(() -> overlay(bikePump, RouteOverlay.class) != shown);
		// The failed request did not change the destination, so following still heads for the
		// earlier one.
		assertEquals(56157230, overlay(bikePump, RouteOverlay.class).route.getPoints().get(1).getLatitudeE6());
	}

	@Test
	public void parserGivesAnEmptyRouteForAnInvalidRequest() {
		// The origin is not a coordinate; the test expects the not-OK branch, a null name and
		// length 0, rather than an exception.
		Route route = new GoogleParser("http://maps.google.com/maps/api/directions/json?origin=here&destination=56.15,10.2&mode=walking").parse();
		assertNull(route.getName());
		assertEquals(0, route.getLength());
	}
}
