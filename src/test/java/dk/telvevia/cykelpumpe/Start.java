/*
 * Launches BikePump with a last known network location and one GPS fix at the same point. It
 * prints the map's centre and zoom, the pump titles, and the user's position to standard output.
 * It makes no assertions.
 */
package dk.telvevia.cykelpumpe;

import android.location.LocationManager;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as its host does, and prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Start extends Host {

	@Test
	public void start() {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 56.1569, 10.2069));
		BikePump bikePump = launch();
		fix(56.1569, 10.2069);
		MapView map = bikePump.findViewById(R.id.mvMain);
		System.out.println("Kortets centrum: " + map.getMapCenter().getLatitudeE6() + ", " + map.getMapCenter().getLongitudeE6() + ", zoom " + map.getZoomLevel());
		MyItemizedOverlay pumps = overlay(bikePump, MyItemizedOverlay.class);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < pumps.size(); i++) {
			// A comma goes before every title except the first.
			titles.append(i == 0 ? "" : ", ").append(pumps.createItem(i).getTitle());
		}
		System.out.println(pumps.size() + " pumper: " + titles);
		System.out.println("Din position: " + bikePump.myLocationOverlay.getMyLocation().getLatitudeE6() + ", " + bikePump.myLocationOverlay.getMyLocation().getLongitudeE6());
	}
}
