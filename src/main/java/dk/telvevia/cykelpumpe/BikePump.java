package dk.telvevia.cykelpumpe;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BikePump extends MapActivity implements LocationListener {

	Drawable d;
	GeoPoint point;
	MapController controller;

	/**
	 * Coordinates are microdegrees (E6): 56157230 is 56.157230 degrees. The latitude, longitude
	 * and name arrays are parallel and must stay the same length, at most 50, the size of
	 * bikePumpItems.
	 */
	int[] bikePumpLocationsLatitude = { 56157230, 56158819, 56154031, 56151819, 56150211, 56162203, 56164412, 56173344, 56159703, 56116259, 56144272, 56153900, 56143502, 56146183, 56168710, 56169738, 56126467 };
	int[] bikePumpLocationsLongitude = { 10199579, 10205437, 10206618, 10210437, 10201639, 10214855, 10197249, 10199976, 10202750, 10207288, 10204247, 10182244, 10190441, 10194105, 10192362, 10215649, 10158623 };

	String[] bikePumpLocationsNames = { "Vestergade", "Klostergade", "Østergade", "Spanien", "Banegårdsgade", "Cykelexperten", "Schriver Cykler", "Jordbrovej Cykler", "Maabo Cykler", "Højbjerg Cykler", "Smedemark Cykler", "Jensen Cykler", "Friis Cykler", "Fri Bikeshop", "Trøjborg Cykelcenter", "Byens Cykler", "Bike Connection Cykelforretningen" };

	int lat = 0;
	int longi = 0;
	
	private Drawable pinPic;
	private Drawable bikePumpPin;

	OverlayItem pinPoint;
	GeoPoint longpressLocation;
	GeoPoint ourLocation;

	String bestProvider;

	static final int NEAREST_ROUTE_LOOKUPS = 7;
	private OverlayItem[] bikePumpItems = new OverlayItem[50];

	int latestDestinationLatitude;
	int latestDestinationLongitude;

	/**
	 * Index into the transport array in directions(): 0 driving, 1 bicycling, 2 walking. Any other
	 * value makes directions() return null.
	 */
	int transportMode = 2;
	
	/**
	 * Reference to the context of the application.
	 */
	static public Context context;

	/**
	 * Reference to the layout containing the google map.
	 */
	private MyCustomMapView mapView;
	MyLocationOverlay myLocationOverlay;
	private MyItemizedOverlay placedPinPoint;
	private MyItemizedOverlay bikePumpOverlay;
	AdView adview;
	RouteOverlay routeOverlay;
	LocationManager lm;
	Dialogs dialogs;
	Toast toast;
	long start, stop, currentTime;
	int actionBarHeight;
	Bitmap bmp;

	ProgressDialog progressDialog = null;
	AlertDialog alert = null;
	boolean isPaused = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getBikePumpLocations();
		setLongPressListener();
	}

	/**
	 * Called when Activity is being destroyed. Destroys the ad banner.
	 */
	@Override
	public void onDestroy() {
		if (adview != null) {
			adview.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Function for initializing various data structures. **/
	private void init() {
		setContentView(R.layout.main);
		mapView = (MyCustomMapView) findViewById(R.id.mvMain);
		mapView.setBuiltInZoomControls(true);
		controller = mapView.getController();
		// Fallback centre used when there is no last known network location.
		point = new GeoPoint(56156928, 10206961);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		GeoPoint p = null;
		if (loc != null) {
	      	// Converts degrees to E6 integers; the cast truncates, for example 56.1569285 gives
	      	// 56156928.
	      	int gpslatitude = (int) (loc.getLatitude() * 1E6);
	        int gpslongitude = (int) (loc.getLongitude() * 1E6);
	        p = new GeoPoint(gpslatitude, gpslongitude);
		}
		
		if (p != null) {
			controller.animateTo(p);
        } else {
        	controller.animateTo(point);
        }
		controller.setZoom(13);

		context = getBaseContext();
		pinPic = getResources().getDrawable(R.drawable.pin_location_orange);
		placedPinPoint = new MyItemizedOverlay(pinPic, this, this);
		dialogs = new Dialogs();
		adview = (AdView) findViewById(R.id.adView);
		AdRequest re = new AdRequest();
		re.addTestDevice(AdRequest.TEST_EMULATOR);
		re.addTestDevice("YOUR_TEST_DEVICE_ID");
		adview.loadAd(re);

		getActionBarHeight();
		mapView.setActionBarHeight(actionBarHeight, mapView);
	}

	/** Function setting a listener for clicking and holding on the map screen. **/
	private void setLongPressListener() {
		mapView.setOnLongpressListener(new MyCustomMapView.OnLongpressListener() {
			public void onLongpress(final MapView view, final GeoPoint longPressGeoPoint) {
				// The alert dialog in longPress must be built on the UI thread, so the callback is
				// posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						longPress(longPressGeoPoint);
					}
				});
			}
		});
	}

	/** Stores the screen height, or -1 when the action bar size can't be resolved. **/
	private void getActionBarHeight() {
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics m = new DisplayMetrics();
		d.getMetrics(m);
		actionBarHeight = m.heightPixels;
		try {
			TypedValue tv = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
			getResources().getDimensionPixelSize(tv.resourceId);
		} catch (Exception e) {
			actionBarHeight = -1;
		}
	}

	/** Function for detecting your current position on the map - Pointed out using a round icon. **/
	private void getLocation() {
		checkNetwork(true);

		Criteria crit = new Criteria();
		crit.setAccuracy(Criteria.ACCURACY_FINE);
		// With false, providers that are currently disabled are also considered.
		bestProvider = lm.getBestProvider(crit, false);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		
		mapView.getOverlays().add(myLocationOverlay);
		mapView.postInvalidate();
	}

	/** The state of a network type, or null on a device without that network. **/
	private static NetworkInfo.State state(NetworkInfo info) {
		return info == null ? null : info.getState();
	}

	/**
	 * Function for checking network and GPS.
	 * 
	 * @param checkGPS
	 *            If this boolean is true and GPS is not activated, the
	 *            buildAlertMessageNoGps will be called.
	 * @return Returns true if there are connection, otherwise the methods
	 *         buildAlertMessageNoNetwork is called if there are no network and
	 *         buildAlertMessageNoGps is called if there are no GPS.
	 */
	public boolean checkNetwork(boolean checkGPS) {
		boolean connection = true;
		// Also sets lm, which getLocation, onResume and onPause rely on, so this must run before
		// them.
		lm = ((LocationManager) getSystemService(LOCATION_SERVICE));
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
		try {
			mobile = state(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
			wifi = state(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
		} catch (Exception e) {

		}
		// CONNECTING counts as connected. If the network lookup threw, both states stay null and
		// this reports no network.
		if (!(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING || mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)) {
			alert = dialogs.buildAlertMessageNoNetwork(this, alert);
			connection = false;
		} else {
			// The GPS check only shows a dialog; it never changes the return value.
			if (!(lm.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
				if (checkGPS) {
					alert = dialogs.buildAlertMessageNoGps(this, alert);
				}
			}
		}
		return connection;
	}

	/** Gets bicycle pump locationas from a data structure and displays them on the map. **/
	private void getBikePumpLocations() {
		bikePumpPin = getResources().getDrawable(R.drawable.pin_location_blue);
		bikePumpOverlay = new MyItemizedOverlay(bikePumpPin, BikePump.this, BikePump.this);
		for (int i = 0; i < bikePumpLocationsLatitude.length; i++) {
			// Names become the item title; the snippet is left null.
			bikePumpItems[i] = new OverlayItem(new GeoPoint(bikePumpLocationsLatitude[i], bikePumpLocationsLongitude[i]), bikePumpLocationsNames[i], null);
			bikePumpOverlay.addOverlay(bikePumpItems[i]);
		}
		mapView.getOverlays().add(bikePumpOverlay);
		mapView.postInvalidate();
	}

	/**
	 * Alert dialog called when the user long press on a location on the map
	 * screen.
	 * @param longPressGeoPoint
	 *            Geo point of the location being long pressed.
	 */
	private void longPress(GeoPoint longPressGeoPoint) {
		if (checkNetwork(false)) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			alert = new AlertDialog.Builder(BikePump.this).create();
			alert.setTitle("Valgmuligheder");
			alert.setMessage("For denne lokation");
			// Kept in a field because the button handlers and getAddress read it later; a newer
			// long press replaces it.
			longpressLocation = longPressGeoPoint;
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.placeAPinPoint), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					placePinpoint(longpressLocation);
				}
			});
			alert.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.getAddress), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getAddress();
				}
			});
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			alert.show();
		}
	}

	/**
	 * Looks up the address of the long-pressed location in the background and
	 * shows it in a toast.
	 */
	private void getAddress() {
		new AsyncTask<Integer, Integer, Boolean>() {

			String display;

			@Override
			protected void onPreExecute() {
				// Stays empty when there is no address or the lookup fails, and the toast then
				// shows no text.
				display = "";
				progressDialog = ProgressDialog.show(BikePump.this, "", getString(R.string.gettingAddress), true, true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// A cancelled task skips onPostExecute, so the empty onCancelled means
						// nothing is shown after a cancel.
						cancel(true);
					}
				});
			}

			@SuppressWarnings("static-access")
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
					List<Address> address = geocoder.getFromLocation(longpressLocation.getLatitudeE6() / 1E6, longpressLocation.getLongitudeE6() / 1E6, 1);
					if (address.size() > 0) {
						// getMaxAddressLineIndex is inclusive, hence the <= bound.
						for (int i = 0; i <= address.get(0).getMaxAddressLineIndex(); i++) {
							display += address.get(0).getAddressLine(i) + "\n";
						}
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				progressDialog.dismiss();
				toast = toast.makeText(getBaseContext(), result ? display : getString(R.string.errorTryAgain), toast.LENGTH_LONG);
				if (!isPaused) {
					toast.show();
				}
			}

			@Override
			protected void onCancelled() {
			}
		}.execute();
	}

	/**
	 * Method for cancelling all action when the application is minimized.
	 */
	protected void onPause() {
		super.onPause();
		// Background tasks check this flag and skip their toasts once the activity is paused. It
		// starts true so nothing is shown before the first onResume.
		isPaused = true;
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (alert != null) {
			if (alert.isShowing()) {
				alert.dismiss();
			}
		}
		// myLocationOverlay and lm are first set in onResume, so this depends on onResume having
		// run before a pause.
		myLocationOverlay.disableMyLocation();
		// onResume adds a new location overlay, so this one leaves the map.
		mapView.getOverlays().remove(myLocationOverlay);
		lm.removeUpdates(this);
	}

	/**
	 * Method for resuming the location gathering when the application is resumed.
	 */
	protected void onResume() {
		super.onResume();
		isPaused = false;
		// Dialogs left from before the pause are closed here as well as in onPause.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (alert != null) {
			if (alert.isShowing()) {
				alert.dismiss();
			}
		}
		// getLocation must come first: through checkNetwork it sets lm and picks the provider in
		// bestProvider used on the next line.
		getLocation();
		// Updates at most every 2500 ms and only after moving at least 15 metres.
		lm.requestLocationUpdates(bestProvider, 2500, 15, this);
	}

	/** Method required by Google when a class extends MapActivity - Returns the current MapCenter when the activity is destroyed as for example when the user rotates the screen. **/
	public Object onRetainNonConfigurationInstance() {
		return mapView.getMapCenter();
	}

	/** Method required by Google when a class extends MapActivity - Always returns false. **/
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Method for creating the menu structure. **/
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cool_menu, menu);
		return true;
	}

	/** Method for the actions wanted etc. when a item in the menu is selected. **/
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.nearestpump:
			nearestPump();
			break;

		case R.id.toggleview:
			if (mapView.isSatellite()) {
				mapView.setSatellite(false);
			} else {
				mapView.setSatellite(true);
			}
			break;

		case R.id.changetransport:
			alert = dialogs.buildAlertMessageTransportMode(this, transportMode, this, alert);
			break;

		case R.id.removepinpoints:
			removePinPoints();
			break;

		case R.id.removedirections:
			removeDirections();
			break;

		case R.id.help:
			alert = dialogs.buildAlertMessageHelp(this, alert);
			break;

		default:
			break;
		}

		return false;

	}

	@Override
	public void onLocationChanged(Location l) {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = state(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		NetworkInfo.State wifi = state(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

		// Recomputes only while a route is on the map. Unlike checkNetwork, a CONNECTING state
		// does not count here.
		if (mapView.getOverlays().contains(routeOverlay)) {
			if ((wifi == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTED)) {
				new AsyncTask<Integer, Integer, Boolean>() {
					DecimalFormat df = new DecimalFormat("#.##");
					Route route = null;

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected Boolean doInBackground(Integer... params) {
						try {
							for (int i = 0; i < 50; i++) {
								route = routeInfo(latestDestinationLatitude, latestDestinationLongitude);
								if (route.getName() != null) {
									return true;
								}
							}
						} catch (Exception e) {
							return false;
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// A null route or a route without a name both mean no usable result; the
						// old route overlay stays in place.
						if (route == null || route.getName() == null) {
							toast = toast.makeText(context, getString(R.string.errorTryAgain), toast.LENGTH_LONG);
							if (!isPaused) {
								toast.show();
							}
						} else {
							toast = toast.makeText(BikePump.this, df.format(route.getLength() / 1000.0) + " km", toast.LENGTH_LONG);

							if (!isPaused) {
								toast.show();
							}

							// The old overlay is removed before the new one is added, so only one
							// route is drawn at a time.
							if (mapView.getOverlays().contains(routeOverlay)) {
								mapView.getOverlays().remove(routeOverlay);
								routeOverlay = new RouteOverlay(route, Color.BLUE);
								mapView.getOverlays().add(routeOverlay);
							} else {
								routeOverlay = new RouteOverlay(route, Color.BLUE);
								mapView.getOverlays().add(routeOverlay);
							}
							mapView.postInvalidate();
						}
					}
				}.execute();
			}
		}

	}

	/** Method for placing pins when the user click and hold on the map, points of interest. **/
	public void placePinpoint(GeoPoint point) {
		pinPoint = new OverlayItem(point, "Nål", null);
		placedPinPoint.addOverlayItem(pinPoint);
		mapView.getOverlays().add(placedPinPoint);
		mapView.invalidate();
	}

	/** Method for removing placed pins from the map. **/
	public void removePinPoints() {
		int size = placedPinPoint.size();
		// Always removes index 0 because each removal shifts the rest down; size is read once
		// before the loop.
		for (int i = 0; i < size; i++) {
			placedPinPoint.removeItem(0);
		}
		mapView.invalidate();
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/** Fetches a route from the user's current location to the given point. **/
	public Route routeInfo(int latitude, int longitude) {
		int myLocationlat = myLocationOverlay.getMyLocation().getLatitudeE6();
		int myLocationlon = myLocationOverlay.getMyLocation().getLongitudeE6();
		// A zero coordinate only triggers a redraw; the route is still requested from that point.
		if (myLocationlat == 0 || myLocationlon == 0) {
			mapView.postInvalidate();
		}
		return directions(new GeoPoint(myLocationlat, myLocationlon), new GeoPoint(latitude, longitude));
	}

	/** Method for finding the closest to the user. **/
	private void nearestPump() {
		if (checkNetwork(false)) {
			new AsyncTask<Integer, Integer, Boolean>() {
				int lat = 0;
				int lon = 0;

				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(BikePump.this, "", getString(R.string.findingNearestPump), true, true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
				}

				@Override
				protected Boolean doInBackground(Integer... params) {
					try {
						List<Double> sortedNearestPump = new ArrayList<Double>();
						List<Double> unsortedNearestPump = new ArrayList<Double>();
						int[] nearestPumpIndices = new int[NEAREST_ROUTE_LOOKUPS];
						// Only used inside the differences below, where the same constant is
						// subtracted again, so the distances come out as if no offset were
						// applied.
						int myLocationlat = myLocationOverlay.getMyLocation().getLatitudeE6() - 54000000; // substraktion sker på grund af unødvendige 0'er.
						int myLocationlon = myLocationOverlay.getMyLocation().getLongitudeE6() - 8000000;
						Log.d("", "My location: " + myLocationlat + ", " + myLocationlon);
						int j;
						for (j = 0; j < bikePumpLocationsLatitude.length; j++) {
							// Offsets cancel out: myLocationlat already had 54000000 removed, so
							// this is the plain microdegree difference. Example: pump 56157230 and
							// user 56156928 give 302.
							long powerLat = (long) (bikePumpLocationsLatitude[j] - myLocationlat - 54000000) * (long) (bikePumpLocationsLatitude[j] - myLocationlat - 54000000);
							long powerLon = (long) (bikePumpLocationsLongitude[j] - myLocationlon - 8000000) * (long) (bikePumpLocationsLongitude[j] - myLocationlon - 8000000);
							// Straight-line distance in microdegrees, used only to rank pumps
							// before requesting real routes; the rank, not the unit, is what
							// matters.
							double powerLength = Math.sqrt((double) powerLat + powerLon);
							Log.d("", "bike: " + j + " " + bikePumpLocationsLatitude[j] + " " + bikePumpLocationsLongitude[j] + " : " + powerLat + " " + powerLon + " :: " + powerLength);
							sortedNearestPump.add(powerLength);
							unsortedNearestPump.add(powerLength);
						}
						Collections.sort(sortedNearestPump);

						// Maps each of the NEAREST_ROUTE_LOOKUPS smallest distances back to its
						// pump index. With equal distances the last matching index wins, so two
						// slots can hold the same pump. Fewer than NEAREST_ROUTE_LOOKUPS pumps
						// throws here and the task returns false.
						for (int i = 0; i < NEAREST_ROUTE_LOOKUPS; i++) {
							for (j = 0; j < sortedNearestPump.size(); j++) {
								if (sortedNearestPump.get(i).equals(unsortedNearestPump.get(j))) {
									Log.d("", "Sorted " + i + " " + j + " " + sortedNearestPump.get(i));
									nearestPumpIndices[i] = j;
								}
							}
						}

						int shortestRouteLength = 0;
						Route route;
						// Asks for a real route to each candidate and keeps the shortest. A length
						// of 0 is skipped as no route, and shortestRouteLength of 0 means nothing
						// has been chosen yet.
						for (int i = 0; i < NEAREST_ROUTE_LOOKUPS; i++) {
							route = routeInfo(bikePumpLocationsLatitude[nearestPumpIndices[i]], bikePumpLocationsLongitude[nearestPumpIndices[i]]);
							Log.d("", i + " " + route.getName());
							// The first nonzero length is always taken, after which only a
							// strictly shorter one replaces it.
							if (route.getLength() < shortestRouteLength || shortestRouteLength == 0) {
								if (route.getLength() != 0) {
									Log.d("", "Shortest route " + i);
									shortestRouteLength = route.getLength();
									lat = bikePumpLocationsLatitude[nearestPumpIndices[i]];
									lon = bikePumpLocationsLongitude[nearestPumpIndices[i]];
								}
							}
						}

					} catch (Exception e) {
						mapView.postInvalidate();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();
					// A failed search, or lat and lon still 0 because no candidate gave a nonzero
					// route length, leaves no pump to navigate to.
					if (!result || lat == 0) {
						toast = toast.makeText(context, getString(R.string.errorTryAgain), toast.LENGTH_LONG);
						if (!isPaused) {
							toast.show();
						}
						return;
					}
					try {
						navigateTo(lat, lon);
					} catch (Exception e) {
						return;
					}
				}

				@Override
				protected void onCancelled() {
				}
			}.execute();
		}
	}

	/** Method for creating and displaying the route from the user to the given location. **/
	public void navigateTo(final int latitude, final int longitude) {
		if (checkNetwork(false)) {
			new AsyncTask<Integer, Integer, Boolean>() {

				Route route = null;
				DecimalFormat df = new DecimalFormat("#.##");

				@Override
				protected void onPreExecute() {
					progressDialog = ProgressDialog.show(BikePump.this, "", getString(R.string.calculatingRoute), true, true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
					// Stored so onLocationChanged can recompute the route to the same destination
					// as the user moves.
					latestDestinationLatitude = latitude;
					latestDestinationLongitude = longitude;
				}

				@Override
				protected Boolean doInBackground(Integer... params) {
					try {
						// Up to 50 requests until one comes back with a name. A null route throws
						// on getName(), which leaves the loop through the catch at once.
						for (int i = 0; i < 50; i++) {
							route = routeInfo(latitude, longitude);
							if (route.getName() != null) {
								return true;
							}
						}
					} catch (Exception e) {
						mapView.postInvalidate();
						return false;
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					progressDialog.dismiss();

					if (result) {
						if (route == null) {
							toast = toast.makeText(context, getString(R.string.errorTryAgain), toast.LENGTH_LONG);
							if (!isPaused) {
								toast.show();
							}
						} else {
							LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
							Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							GeoPoint p = null;
							if (loc != null) {
						      	int gpslatitude = (int) (loc.getLatitude() * 1E6);
						        int gpslongitude = (int) (loc.getLongitude() * 1E6);
						        p = new GeoPoint(gpslatitude, gpslongitude);
							}
							
							if (p != null) {
								controller.animateTo(p);
					        }
					       
							toast = toast.makeText(BikePump.this, df.format(route.getLength() / 1000.0) + " km", toast.LENGTH_LONG);

							if (!isPaused) {
								toast.show();
							}

							if (mapView.getOverlays().contains(routeOverlay)) {
								mapView.getOverlays().remove(routeOverlay);
								routeOverlay = new RouteOverlay(route, Color.BLUE);
								mapView.getOverlays().add(routeOverlay);
							} else {
								routeOverlay = new RouteOverlay(route, Color.BLUE);
								mapView.getOverlays().add(routeOverlay);
							}
							mapView.postInvalidate();
						}
					} else {
						toast = toast.makeText(context, getString(R.string.errorTryAgain), toast.LENGTH_LONG);
						if (!isPaused) {
							toast.show();
						}
					}
				}

				@Override
				protected void onCancelled() {

				}
			}.execute();
		}
	}

	/**
	 * Method for deleting a route already showed to the user.
	 */
	public void removeDirections() {
		if (mapView.getOverlays().contains(routeOverlay)) {
			mapView.getOverlays().remove(routeOverlay);
			mapView.postInvalidate();
		}
	}

	/**
	 * Function for creating the actual directions.
	 * 
	 * @param start
	 *            Geo point of the start location.
	 * @param dest
	 *            Geo point of the end location.
	 * @return Returns a parsed route.
	 */
	public Route directions(final GeoPoint start, final GeoPoint dest) {
		// Any failure while building or parsing the request is swallowed and null is returned, so
		// callers must handle a null route.
		String[] transport = { "driving", "bicycling", "walking" };
		Route route = null;
		try {
			// Degrees are rebuilt from E6 by dividing by 1e6, for example 56157230 becomes
			// 56.15723.
			String jsonURL = "http://maps.google.com/maps/api/directions/json?";
			StringBuffer sBuf = new StringBuffer(jsonURL);
			sBuf.append("origin=");
			sBuf.append(start.getLatitudeE6() / 1e6);
			sBuf.append(',');
			sBuf.append(start.getLongitudeE6() / 1e6);
			sBuf.append("&destination=");
			sBuf.append(dest.getLatitudeE6() / 1e6);
			sBuf.append(',');
			sBuf.append(dest.getLongitudeE6() / 1e6);
			sBuf.append("&sensor=true&mode=" + transport[transportMode] + "&avoid=highways&language=da");
			Parser parser = new GoogleParser(sBuf.toString());
			route = parser.parse();
		} catch (Exception e) {

		}

		return route;

	}

	public int getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(int mode) {
		transportMode = mode;
	}

	/** Method for replacing the stored AlertDialog. **/
	public void setAlertDialog(AlertDialog alert) {
		this.alert = alert;
	}
	
	/** Method for replacing the stored ProgressDialog. **/
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
	
}
