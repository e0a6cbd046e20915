/*
 * Drives BikePump in Robolectric through create, start and resume, and checks what the first
 * screen shows. Connectivity and GPS are switched off through shadows to see which warning dialog
 * resume picks. Menu items are clicked on the activity's shadow, and the latest AlertDialog is
 * read back for its title, message and list. The last test steps the lifecycle by hand to check
 * that pause closes the open dialog and unregisters location updates until resume.
 */
package dk.telvevia.cykelpumpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The start, the network checks, the menu and its dialogs, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class BikePumpTest extends Host {

	@Test
	public void startShowsThePumpsAroundTheFallbackCentre() {
		BikePump bikePump = launch();
		MyCustomMapView map = bikePump.findViewById(R.id.mvMain);
		// Without a last known location, the map opens on this fixed centre at zoom 13.
		assertEquals(56156928, map.getMapCenter().getLatitudeE6());
		assertEquals(10206961, map.getMapCenter().getLongitudeE6());
		assertEquals(13, map.getZoomLevel());
		MyItemizedOverlay pumps = overlay(bikePump, MyItemizedOverlay.class);
		assertEquals(17, pumps.size());
		for (int i = 0; i < 17; i++) {
			// The pump overlay keeps the order of BikePump's name and latitude arrays, one item
			// per index.
			assertEquals(bikePump.bikePumpLocationsNames[i], pumps.createItem(i).getTitle());
			assertEquals(bikePump.bikePumpLocationsLatitude[i], pumps.createItem(i).getPoint().getLatitudeE6());
		}
		// bikePump Pin is private, so it is read by reflection to check which drawable it was made
		// from.
		Drawable pin = ReflectionHelpers.getField(bikePump, "bikePumpPin");
		assertEquals(R.drawable.pin_location_blue, shadowOf(pin).getCreatedFromResId());
		assertSame(bikePump.myLocationOverlay, overlay(bikePump, MyLocationOverlay.class));
		// The activity itself is the location listener registered on start.
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(bikePump));
	}

	@Test
	public void startCentresOnTheLastKnownNetworkLocation() {
		// A last known network location set before launch becomes the centre; 56.1709285° appears
		// in E6 units as 56170928.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 56.1709285, 10.1901));
		GeoPoint centre = ((MyCustomMapView) launch().findViewById(R.id.mvMain)).getMapCenter();
		assertEquals(56170928, centre.getLatitudeE6());
		assertEquals(10190100, centre.getLongitudeE6());
	}

	@Test
	public void resumeWarnsOfNoNetworkAndOfGpsOff() {
		// With both mobile and wifi disconnected, resume shows the network warning.
		disconnect();
		launch();
		assertEquals(text(R.string.networkDisabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Reset so that the next assertion sees only the second launch's dialog.
		ShadowAlertDialog.reset();
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With the network back but GPS off, the GPS warning comes up instead.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		launch();
		assertEquals(text(R.string.gpsDisabled), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wifiOnlyDeviceHasNetworkAndTakesFixes() {
		// No mobile network info at all, only wifi, still counts as connected.
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity().setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		BikePump bikePump = launch();
		// No dialog at all, neither a network nor a GPS warning.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		fix(56.1538, 10.1822);
		assertEquals(56153800, bikePump.myLocationOverlay.getMyLocation().getLatitudeE6());
	}

	@Test
	public void menuTogglesSatelliteView() {
		BikePump bikePump = launch();
		MyCustomMapView map = bikePump.findViewById(R.id.mvMain);
		shadowOf(bikePump).clickMenuItem(R.id.toggleview);
		assertTrue(map.isSatellite());
		shadowOf(bikePump).clickMenuItem(R.id.toggleview);
		assertFalse(map.isSatellite());
	}

	@Test
	public void menuChangesTheTransportMode() {
		BikePump bikePump = launch();
		shadowOf(bikePump).clickMenuItem(R.id.changetransport);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.chooseTransportMode), shadowOf(dialog).getTitle());
		ListView modes = dialog.getListView();
		// Walk, index 2, is checked when the dialog opens.
		assertEquals(2, modes.getCheckedItemPosition());
		assertEquals(text(R.string.walk), modes.getItemAtPosition(2));
		// Tapping car sets mode 0 and closes the dialog.
		shadowOf(dialog).clickOnItem(0);
		assertEquals(0, bikePump.getTransportMode());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuShowsHelp() {
		shadowOf(launch()).clickMenuItem(R.id.help);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.helpTitle), shadowOf(dialog).getTitle());
		assertEquals(text(R.string.help), shadowOf(dialog).getMessage());
	}

	@Test
	public void pauseClosesDialogsAndStopsUpdatesUntilResume() {
		// An explicit controller is needed so that pause and resume can be driven separately.
		ActivityController<BikePump> controller = Robolectric.buildActivity(BikePump.class).setup();
		BikePump bikePump = controller.get();
		shadowOf(bikePump).clickMenuItem(R.id.help);
		// BikePump keeps the help dialog in its alert field, which is the one Dialogs dismisses.
		AlertDialog help = bikePump.alert;
		controller.pause();
		assertFalse(help.isShowing());
		assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().contains(bikePump));
		controller.resume();
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().contains(bikePump));
		// The retained instance is the map centre object itself, not a copy.
		assertSame(((MyCustomMapView) bikePump.findViewById(R.id.mvMain)).getMapCenter(), bikePump.onRetainNonConfigurationInstance());
	}
}
