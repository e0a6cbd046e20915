/*
 * Adds long-press detection to MapView. A touch down records its screen point and the map location
 * under it, then schedules a task one second later on a daemon Timer. A move beyond the touch
 * slop, a lift, a cancel or any other action cancels that task. If nothing cancels it, the task
 * calls the registered listener on the timer thread, not on the UI thread. Every event is then
 * passed on to MapView, so panning and zooming keep working.
 */
package dk.telvevia.cykelpumpe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The map view of the main layout. A touch held still for about a second is a long press, which it
 * reports to its listener from a timer thread; every touch also goes on to MapView.
 */
public class MyCustomMapView extends MapView {

	/** Told of a long press on the map and the point under the finger. */
	public interface OnLongpressListener {
		public void onLongpress(MapView view, GeoPoint longpressLocation);
	}

	/**
	 * Milliseconds between touch down and the long-press callback.
	 */
	static final long LONGPRESS_THRESHOLD = 1000;

	private OnLongpressListener longpressListener;
	/**
	 * Daemon, so a pending timer does not keep the process alive.
	 */
	private Timer longpressTimer = new Timer(true);
	private float downX;
	private float downY;
	int actionBarHeight;

	public MyCustomMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLongpressListener(OnLongpressListener listener) {
		longpressListener = listener;
	}

	public void setActionBarHeight(int actionBarHeight, MapView mapView) {
		this.actionBarHeight = actionBarHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleLongpress(event);
		// Long-press handling only observes the event; the map still gets every touch.
		return super.onTouchEvent(event);
	}

	/** Starts the long press timer on touch down; moving past the touch slop, lifting or a second finger cancels it. */
	private void handleLongpress(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels any press still pending from an earlier down before a new one starts.
			longpressTimer.cancel();
			downX = event.getX();
			downY = event.getY();
			// The location is fixed at the moment of touch down, so panning the map afterwards
			// does not change the point reported.
			final GeoPoint longpressLocation = getProjection().fromPixels((int) downX, (int) downY);
			// A cancelled java.util.Timer cannot schedule again, so each press needs a fresh one.
			longpressTimer = new Timer(true);
			longpressTimer.schedule(new TimerTask() {
				public void run() {
					if (longpressListener != null) {
						// This runs on the timer thread, so the listener has to move any UI work
						// onto the main thread itself.
						longpressListener.onLongpress(MyCustomMapView.this, longpressLocation);
					}
				}
			}, LONGPRESS_THRESHOLD);
			break;
		case MotionEvent.ACTION_MOVE:
			// The distance is measured from the down point. In TouchTest, a 60-pixel drag to the
			// side exceeds the slop and cancels the press.
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				longpressTimer.cancel();
			}
			break;
		default:
			// ACTION_UP, ACTION_CANCEL and a second pointer all end the press.
			longpressTimer.cancel();
		}
	}
}
