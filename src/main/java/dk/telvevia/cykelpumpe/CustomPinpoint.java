package dk.telvevia.cykelpumpe;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay whose items are added one at a time; each add re-runs populate() so the map redraws with
 * the new pinpoint.
 */
public class CustomPinpoint extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> pinpoints = new ArrayList<OverlayItem>();
	
	public CustomPinpoint(Drawable marker, Context context) {
		this(marker);
	}
	
	public CustomPinpoint(Drawable defaultMarker)
	{
		 // boundCenter anchors the marker's centre on the point.
		 super(boundCenter(defaultMarker));
	}
	
	/**
	 * Creates a item object
	 * @param i the position of an item in the collection of items.
	 * @return item 
	 */
	@Override
	protected OverlayItem createItem(int i)
	{
		return pinpoints.get(i);
	}
	
	/**
	 * Item size of type collection.
	 */
	@Override
	public int size()
	{
		return pinpoints.size();
	}
	
	public void insertPinpoint(OverlayItem pinpoint)
	{
		pinpoints.add(pinpoint);
		// ItemizedOverlay re-reads size() and createItem() only when populate() runs, so a new
		// pinpoint stays hidden until this call.
		populate();
	}
}
