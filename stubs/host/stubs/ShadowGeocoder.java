/* Stand-in for the geocoding server behind android.location.Geocoder, which can't be had here: a
 * Robolectric shadow whose addresses are made from the coordinates asked. See README. */
package stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.getDefault());
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setAddressLine(0, String.format(Locale.ROOT, "%.5f° N", latitude));
		address.setAddressLine(1, String.format(Locale.ROOT, "%.5f° Ø", longitude));
		// Always one address, whatever maxResults; Android's Geocoder may give none and rejects
		// bad coordinates.
		return Collections.singletonList(address);
	}
}
