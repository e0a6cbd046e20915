/*
 * Shared setup for the Robolectric tests: a local directions HttpServer started before each test
 * and stopped after it, shortcuts to the shadowed system services, and builders for location
 * fixes. launch runs BikePump up to resumed. fix advances the main looper's clock, then delivers a
 * GPS location. await is needed because routing and long presses finish on other threads.
 */
package dk.telvevia.cykelpumpe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.maps.Overlay;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.DirectionsServer;

/** The host's part for the tests and the start: the directions stand-in, location fixes and waiting. */
public abstract class Host {
	HttpServer directions;

	@Before
	public void startDirections() throws Exception {
		// A fresh server per test, so a test that stops it does not affect the next one.
		directions = DirectionsServer.start();
	}

	@After
	public void stopDirections() {
		// Stops at once, with no grace period for open exchanges.
		directions.stop(0);
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static ShadowConnectivityManager connectivity() {
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/** Both mobile and wifi disconnected. */
	static void disconnect() {
		// Both types are marked disconnected, so no network type is left reporting connected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			connectivity().setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static Location location(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Both the wall-clock time and the elapsed realtime are stamped, so the fix carries
		// current times.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Launches BikePump through create, start and resume, and shows it. */
	static BikePump launch() {
		return Robolectric.buildActivity(BikePump.class).setup().get();
	}

	/** A GPS fix, as the device's location host gives it, three seconds after the last. */
	static void fix(double latitude, double longitude) {
		// Moves the main looper's clock on by three seconds, so each fix comes later than the one
		// before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(locationManager()).simulateLocation(location(LocationManager.GPS_PROVIDER, latitude, longitude));
		// Runs the callbacks that the location update queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread until the condition holds, while background tasks finish. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
		// round so results posted from background threads get applied.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test with "timed out" if the condition still does not hold.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * Returns the first overlay of the type in the map's list, or null if there is none.
	 */
	static <T extends Overlay> T overlay(BikePump bikePump, Class<T> type) {
		for (Overlay overlay : ((MyCustomMapView) bikePump.findViewById(R.id.mvMain)).getOverlays()) {
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		return null;
	}
}
