/*
 * Drives touches on the map view and reads results back from dialogs, toasts and rendered pixels.
 * Long presses are real: a down event is dispatched, then the test waits for the timer thread to
 * raise the options dialog. Native graphics mode makes the map really draw, so colourAt can tell a
 * pin from bare map by the pixel just above its point. The tests cover placing and removing pins,
 * looking up an address, tapping pumps and pins, the info dialog for the chosen transport mode,
 * and adding items through the overlays' own methods.
 */
package dk.telvevia.cykelpumpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.util.Locale;

/** Touch: long press, pins, the address, tapping a pump, and the overlays' own calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest extends Host {

	private static MyCustomMapView map(BikePump bikePump) {
		return bikePump.findViewById(R.id.mvMain);
	}

	private static void touch(MyCustomMapView map, int action, Point at) {
		long now = SystemClock.uptimeMillis();
		// Down and event time are the same, and the meta state is 0; only the action and the
		// position vary.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at.x, at.y, 0));
	}

	/** Holds a finger still on the map until the long press dialog is up, then lifts it. */
	private static AlertDialog longPress(BikePump bikePump, Point at) throws Exception {
		// Cleared so that await waits for the dialog from this press, not an older one.
		ShadowAlertDialog.reset();
		touch(map(bikePump), MotionEvent.ACTION_DOWN, at);
		// The dialog appears about a second after the down, once the timer fires and its work
		// reaches the main thread.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The lift only cancels a timer that has already fired.
		touch(map(bikePump), MotionEvent.ACTION_UP, at);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the head of the pin standing on the point. */
	private static AlertDialog tapPin(BikePump bikePump, GeoPoint point) {
		Point at = map(bikePump).getProjection().toPixels(point, null);
		// Ten pixels up, because the pin's image stands above its anchor point, and a tap there
		// hits its head.
		at.offset(0, -10);
		touch(map(bikePump), MotionEvent.ACTION_DOWN, at);
		touch(map(bikePump), MotionEvent.ACTION_UP, at);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs what the button's click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int colourAt(BikePump bikePump, GeoPoint point) {
		// A bitmap the size of the view, which the whole map, overlays included, is drawn into.
		Bitmap bitmap = Bitmap.createBitmap(map(bikePump).getWidth(), map(bikePump).getHeight(), Bitmap.Config.ARGB_8888);
		map(bikePump).draw(new Canvas(bitmap));
		Point at = map(bikePump).getProjection().toPixels(point, null);
		// The pixel is sampled 10 pixels above the point, on the pin's head, as in tapPin.
		return bitmap.getPixel(at.x, at.y - 10);
	}

	private static MyItemizedOverlay placed(BikePump bikePump) {
		// placedPinPoint is private and holds the pins the user has placed.
		return ReflectionHelpers.getField(bikePump, "placedPinPoint");
	}

	@Test
	public void longPressPlacesPinsThatTheMenuRemoves() throws Exception {
		BikePump bikePump = launch();
		AlertDialog dialog = longPress(bikePump, new Point(100, 120));
		assertEquals("Valgmuligheder", shadowOf(dialog).getTitle());
		assertEquals(text(R.string.placeAPinPoint), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(text(R.string.getAddress), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(text(R.string.back), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The pin lands on the map location under the press.
		GeoPoint pressed = map(bikePump).getProjection().fromPixels(100, 120);
		OverlayItem pin = placed(bikePump).createItem(0);
		assertEquals("Nål", pin.getTitle());
		assertEquals(pressed.getLatitudeE6(), pin.getPoint().getLatitudeE6());
		// The colour of the orange pin's head.
		assertEquals(Color.rgb(245, 140, 20), colourAt(bikePump, pin.getPoint()));

		click(longPress(bikePump, new Point(200, 60)), AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, placed(bikePump).size());

		shadowOf(bikePump).clickMenuItem(R.id.removepinpoints);
		// Removing pins empties only the placed overlay; the 17 pumps stay.
		assertEquals(0, placed(bikePump).size());
		assertEquals(17, overlay(bikePump, MyItemizedOverlay.class).size());
		// Once the pin is gone, the same pixel shows the map's background colour.
		assertEquals(Color.rgb(237, 234, 226), colourAt(bikePump, pin.getPoint()));
	}

	@Test
	public void draggingIsNoLongPress() throws Exception {
		BikePump bikePump = launch();
		ShadowAlertDialog.reset();
		touch(map(bikePump), MotionEvent.ACTION_DOWN, new Point(100, 120));
		touch(map(bikePump), MotionEvent.ACTION_MOVE, new Point(160, 120));
		// Real time is needed, because java.util.Timer does not follow the looper's clock; the
		// extra 300 ms is margin for the timer to fire if the drag had not cancelled it.
		Thread.sleep(MyCustomMapView.LONGPRESS_THRESHOLD + 300);
		shadowOf(Looper.getMainLooper()).idle();
		// The drag cancelled the press, so no dialog appeared.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void longPressWithoutNetworkWarns() throws Exception {
		disconnect();
		// Without a network, a long press gives the network warning instead of the options dialog.
		AlertDialog dialog = longPress(launch(), new Point(100, 120));
		assertEquals(text(R.string.networkDisabled), shadowOf(dialog).getMessage());
	}

	@Test
	public void longPressGetsTheAddress() throws Exception {
		BikePump bikePump = launch();
		// The neutral button asks for the address of the pressed point.
		click(longPress(bikePump, new Point(150, 100)), AlertDialog.BUTTON_NEUTRAL);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		GeoPoint pressed = bikePump.longpressLocation;
		// The toast has latitude and longitude to five decimals, one per line; 56.15 gives
		// "56.15000° N".
		assertEquals(String.format(Locale.ROOT, "%.5f° N\n%.5f° Ø\n", pressed.getLatitudeE6() / 1E6, pressed.getLongitudeE6() / 1E6), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAPumpShowsItsPictureAndNavigates() throws Exception {
		BikePump bikePump = launch();
		fix(56.1538, 10.1822);
		// Tapping the Vestergade pump opens its dialog with a picture and three buttons.
		AlertDialog dialog = tapPin(bikePump, new GeoPoint(56157230, 10199579));
		assertEquals("Vestergade", shadowOf(dialog).getTitle());
		Drawable picture = ((ImageView) shadowOf(dialog).getView().findViewById(R.id.ivPump)).getDrawable();
		assertEquals(R.drawable.vestergade, shadowOf(picture).getCreatedFromResId());
		assertEquals("Navigér til", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Info", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals("Tilbage", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		await(() -> overlay(bikePump, RouteOverlay.class) != null);
		// Navigate sets the pump as the route's destination.
		assertEquals(56157230, bikePump.latestDestinationLatitude);

		// A placed pin opens the same kind of dialog, with the orange pin as its picture.
		bikePump.placePinpoint(new GeoPoint(56150000, 10210000));
		dialog = tapPin(bikePump, new GeoPoint(56150000, 10210000));
		assertEquals("Nål", shadowOf(dialog).getTitle());
		picture = ((ImageView) shadowOf(dialog).getView().findViewById(R.id.ivPump)).getDrawable();
		assertEquals(R.drawable.pin_location_orange, shadowOf(picture).getCreatedFromResId());
	}

	@Test
	public void infoTellsDistanceAndTimeForTheTransportMode() throws Exception {
		BikePump bikePump = launch();
		fix(56.1538, 10.1822);
		shadowOf(bikePump).clickMenuItem(R.id.changetransport);
		// Item 1 is bicycle, in the order Dialogs lists the modes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(tapPin(bikePump, new GeoPoint(56157230, 10199579)), AlertDialog.BUTTON_NEUTRAL);
		// The info dialog appears only once its route has been fetched off the main thread.
		await(() -> "Info\nVestergade".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The same route is fetched again to build the expected message.
		Route route = bikePump.routeInfo(56157230, 10199579);
		assertTrue(route.getName().contains("bicycling"));
		// The duration is split into whole minutes and the remaining seconds; 754 s is 12 minutes
		// and 34 seconds.
		int minutes = route.getDuration() / 60;
		assertTrue(minutes > 0 && minutes < 60);
		String expected = "Distance: " + new DecimalFormat("#.##").format(route.getLength() / 1000.0) + " km\n\n" + text(R.string.estimatedTravelTime) + " "
				+ text(R.string.bicycling) + ":\n" + minutes + text(R.string.minutes) + "\n" + route.getDuration() % 60 + text(R.string.seconds) + "\n\n" + route.getName();
		assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// With the server down, Info shows the error toast and no info dialog.
		directions.stop(0);
		ShadowAlertDialog.reset();
		click(tapPin(bikePump, new GeoPoint(56157230, 10199579)), AlertDialog.BUTTON_NEUTRAL);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.errorTryAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("Info"));
	}

	@Test
	public void overlaysShowItemsAddedThroughTheirOwnCalls() {
		BikePump bikePump = launch();
		// The item is added through the overlay's own method, and the overlay is added to the map
		// directly.
		placed(bikePump).addOverlayItem(56160000, 10200000, "Hjem");
		map(bikePump).getOverlays().add(placed(bikePump));
		assertEquals(Color.rgb(245, 140, 20), colourAt(bikePump, new GeoPoint(56160000, 10200000)));

		// A separate green pin overlay; its item shows in green at its point.
		CustomPinpoint pinpoints = new CustomPinpoint(bikePump.getResources().getDrawable(R.drawable.pin_location_green), bikePump);
		map(bikePump).getOverlays().add(pinpoints);
		pinpoints.insertPinpoint(new OverlayItem(new GeoPoint(56152000, 10215000), "Her", null));
		assertEquals(Color.rgb(30, 160, 60), colourAt(bikePump, new GeoPoint(56152000, 10215000)));
	}
}
