/* Stand-in for the Maps add-on of the phone's system image (com.google.android.maps), which no registry
 * serves; its map renderer is not rebuilt. See README. */
package com.google.android.maps;

import android.app.Activity;

/** The activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	/** Whether the activity shows route information; the Maps terms ask for it. */
	protected abstract boolean isRouteDisplayed();
}
