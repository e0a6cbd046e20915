package dk.telvevia.cykelpumpe;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/** The map view of the main layout, which reports a long press to its listener. */
public class MyCustomMapView extends MapView {

	/** Told of a long press on the map and the point under the finger. */
	public interface OnLongpressListener {
		public void onLongpress(MapView view, GeoPoint longpressLocation);
	}

	private OnLongpressListener longpressListener;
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
}
