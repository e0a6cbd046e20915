/* Stand-in for the ad SDK (com.google.ads): an ad service is not rebuilt, so no ad is fetched or shown.
 * See README. */
package com.google.ads;

/** What an ad request asks for. */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * The device is ignored here, whereas the SDK's addTestDevice records it as a test device.
	 */
	public AdRequest addTestDevice(String testDevice) {
		return this;
	}
}
