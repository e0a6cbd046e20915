/*
 * Holds map markers in a list and opens a dialog when one is tapped. Each add or remove goes
 * through populate() so the base overlay re-reads the list through size() and createItem(). A tap
 * shows the item's title and a picture picked by matching the title against a fixed list of names.
 * Its buttons ask BikePump to navigate, or fetch route info in the background and show it in a
 * second dialog. Each dialog is handed to BikePump through setAlertDialog or setProgressDialog.
 */
package dk.telvevia.cykelpumpe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

/** The overlay of map items that opens a dialog when an item is tapped.
 */
public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Backing list read by createItem and size, so every change must be followed by populate().
	 */
	private ArrayList<OverlayItem> myOverlays = new ArrayList<OverlayItem>();
	Context mContext;
	ProgressDialog progressDialog;
	AlertDialog alert;
	BikePump bikePump;
	
	/**
	 * Leaves mContext and bikePump unset, but onTap uses both, so overlays whose items get tapped
	 * need the three-argument constructor.
	 */
	public MyItemizedOverlay(Drawable defaultMarker)
	{
		// boundCenterBottom puts the bottom centre of the marker on the item's point.
		super(boundCenterBottom(defaultMarker));
		// Populating the empty list lets the overlay be drawn before any item is added.
		populate();
	}
	
	public MyItemizedOverlay(Drawable defaultMarker, Context context, BikePump bikePump)
	{	  
		super(boundCenterBottom(defaultMarker));
	  	mContext = context;
	  	this.bikePump = bikePump;
	  	populate();
	}
	
	public void addOverlay(OverlayItem overlay)
	{
		myOverlays.add(overlay);
		// Clears the remembered focus index so it cannot point at a position the change has
		// shifted.
		setLastFocusedIndex(-1);
		populate();
	}
	
	/**
	 * Creates a new item overlay
	 */
	@Override
	protected OverlayItem createItem(int i)
	{
		return myOverlays.get(i);
	}
	
	public void removeItem(int i)
	{
		myOverlays.remove(i);
		setLastFocusedIndex(-1);
		populate();
	}
	
	/**
	 * Returns the amount of overlay items
	 */
	@Override
	public int size()
	{
	  return myOverlays.size();
	}
	
	/**
	 * Unlike addOverlay, this keeps the last focused index as it is.
	 */
	public void addOverlayItem( OverlayItem overlayItem ) 
	{
		myOverlays.add( overlayItem );
		populate();
	}

	/**
	 * Coordinates are GeoPoint microdegrees, so 56.15 degrees is passed as 56150000; any exception
	 * is printed and the item is not added.
	 */
	public void addOverlayItem( int lat, int lon, String title ) 
	{
		try 
		{
			GeoPoint p = new GeoPoint( lat, lon );
			OverlayItem overlayItem = new OverlayItem(p, title, null );
	
			addOverlayItem( overlayItem );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shows a dialog for the tapped item with navigation and route info buttons.
	 * @param index
	 * @return true.
	 */
	@Override
	protected boolean onTap(int index)
	{
		// The tapped index is a list position, because createItem returns myOverlays.get(i).
		final OverlayItem item = myOverlays.get(index);
		// Indexed by bikePump.getTransportMode() in the info message, so 0 is driving, 1 bicycling
		// and 2 walking.
		final String[] transport = new String[] {mContext.getString(R.string.driving), mContext.getString(R.string.bicycling), mContext.getString(R.string.walking)};
		// Order must match the switch cases below: position 3 selects the spanien picture.
		final String[] bikePumpLocationsNames = new String[] {"Vestergade", "Klostergade", "Østergade", "Spanien", "Banegårdsgade", "Cykelexperten",
		"Schriver Cykler", "Jordbrovej Cykler", "Maabo Cykler", "Højbjerg Cykler", "Smedemark Cykler", "Jensen Cykler", "Friis Cykler", "Fri Bikeshop",
		"Trøjborg Cykelcenter", "Byens Cykler", "Bike Connection Cykelforretningen"};
		
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.custom_dialog, null, false);

		ImageView image = (ImageView) layout.findViewById(R.id.ivPump);
		
		alert = new AlertDialog.Builder(mContext).create();
		alert.setTitle(item.getTitle());
		alert.setView(layout);
		
		
		// Linear search by title; with no match, i ends at 17, no case applies, drawableId stays
		// -1 and the default pin is used.
		int i = 0;
		while(i < bikePumpLocationsNames.length && !item.getTitle().equals(bikePumpLocationsNames[i]))
			i++;
		
		int drawableId = -1;

		switch (i)
		{
			case 0:	drawableId = R.drawable.vestergade;
					break;
			case 1:	drawableId = R.drawable.klostergade;
					break;
			case 2:	drawableId = R.drawable.ostergade;
					break;
			case 3:	drawableId = R.drawable.spanien;
					break;	
			case 4:	drawableId = R.drawable.banegaardsgade;
					break;	
			case 5:	drawableId = R.drawable.cykelexperten;
					break;	
			case 6:	drawableId = R.drawable.schriver_cykler;
					break;	
			case 7:	drawableId = R.drawable.jordbrovej_cykler;
					break;	
			case 8:	drawableId = R.drawable.maabo_cykler;
					break;	
			case 9:	drawableId = R.drawable.hojbjerg_cykler;
					break;	
			case 10:drawableId = R.drawable.smedemark_cykler;
					break;	
			case 11:drawableId = R.drawable.jensen_cykler;
					break;
			case 12:drawableId = R.drawable.friis_cykler;
					break;	
			case 13:drawableId = R.drawable.fri_bikeshop;
				break;		
			case 14:drawableId = R.drawable.trojborg_cykelcenter;
				break;						
			case 15:drawableId = R.drawable.byens_cykler;
				break;
			case 16:drawableId = R.drawable.bike_connection_cykelforretningen;
				break;
		}
		
		// Unknown locations get the default pin picture
		if(drawableId != -1)
			image.setImageResource(drawableId);
		else
			image.setImageResource(R.drawable.pin_location_orange);
		
		// Copied into final locals so the button listeners and the background task can use them.
		final int latitude = item.getPoint().getLatitudeE6();
		final int longitude = item.getPoint().getLongitudeE6();
		
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "Navigér til", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					bikePump.navigateTo(latitude, longitude);
				}
			});
		
		alert.setButton(AlertDialog.BUTTON_NEUTRAL, "Info", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// With no network, the info button does nothing further here.
				if(bikePump.checkNetwork(false))
				{
					new AsyncTask<Integer, Integer, Boolean>()
					{
						public String time;
						public String routeName;
						private double distance;
						// Shows at most two decimals, for example 1.5 or 2.37.
						final DecimalFormat df = new DecimalFormat("#.##");
						
						
						@Override
						protected void onPreExecute()
						{
							// Indeterminate and cancelable; cancelling it cancels the task, so
							// onCancelled runs instead of onPostExecute.
							progressDialog = ProgressDialog.show(mContext, "", "Henter info\nVent venligst...", true,true);
							progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface dialog)
								{
									cancel(true);
								}
								
							});
							bikePump.setProgressDialog(progressDialog);
						}
						
						@Override
						protected Boolean doInBackground(Integer... params)
						{
							try
							{
								Route route = bikePump.routeInfo(latitude, longitude);
								// Divided by 1000 because the message labels the distance in km.
								distance = route.getLength()/1000.0;
								
								int estimatedTime = route.getDuration();
								
								// For 3725 seconds: hours is 1, minutes is (3725-3600)/60 = 2, and
								// seconds is 5, so all three lines are shown. Leading zero units
								// are left out.
								int hours = estimatedTime/3600;
								int minutes = (estimatedTime - (hours*3600))/60;
								int seconds = (estimatedTime - (hours*3600) - (minutes*60)); 
								
								if(hours != 0)
									time = hours + mContext.getString(R.string.hours) + "\n" + minutes + mContext.getString(R.string.minutes) + "\n" + seconds + mContext.getString(R.string.seconds);
								else if(minutes != 0)
									time = minutes + mContext.getString(R.string.minutes) + "\n" + seconds + mContext.getString(R.string.seconds);
								else
									time = seconds + " " + mContext.getString(R.string.seconds);
								
								routeName = route.getName();
							}
							catch (Exception e)
							{
								// Any failure in the lookup or formatting returns false, and
								// onPostExecute shows an error toast.
								return false;
							}
							return true;
						}
						
						@Override
						protected void onPostExecute(Boolean result)
						{
							// Dismissed before the result check so it closes on both success and
							// failure.
							progressDialog.dismiss();
							// A failed route lookup has no distance or time to show.
							if(!result)
							{
								Toast.makeText(mContext, R.string.errorTryAgain, Toast.LENGTH_LONG).show();
								return;
							}
	
							// Replaces the field's tap dialog with the info dialog, and BikePump
							// is given the new one.
							alert = new AlertDialog.Builder(mContext).create();
							bikePump.setAlertDialog(alert);
							
							alert.setTitle("Info\n" + item.getTitle());
							alert.setMessage("Distance: " + df.format(distance) + " km\n\n"
									+ mContext.getString(R.string.estimatedTravelTime) + " " + transport[bikePump.getTransportMode()] + ":\n" 
									+ time + "\n\n" + routeName);
							
							// The empty listener still closes the dialog, since AlertDialog
							// buttons dismiss it after the click.
							alert.setButton(AlertDialog.BUTTON_NEUTRAL, mContext.getString(R.string.close), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
								}
								
							});
							alert.show();
						}
						@Override
						protected void onCancelled()
						{
						}
					}.execute();
				}
			}
		});
		
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tilbage", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
			}
			
		});
		
		alert.show();
		bikePump.setAlertDialog(alert);
		
		// Returning true marks the tap as handled.
		return true;
	}
}
