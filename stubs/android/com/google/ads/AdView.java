/* Stand-in for the ad SDK (com.google.ads): an ad service is not rebuilt, so no ad is fetched or shown.
 * See README. */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The ad banner of the layout; it stays empty. */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * Does nothing here, whereas the SDK's destroy releases the banner.
	 */
	public void destroy() {
	}
}
