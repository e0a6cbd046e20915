/*
 * Fetches the directions JSON from the URL given at construction and turns it into a Route. parse
 * runs the whole request synchronously on the calling thread. It reads only the first route and
 * the first leg of that route, taking two points from each step. Any failure, whether network,
 * JSON or a missing key, surfaces as an unchecked RuntimeException.
 */
package dk.telvevia.cykelpumpe;

import com.google.android.maps.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a route from the directions web service's JSON answer at the given URL. An answer whose
 * status is not OK gives a route with no name and length 0; a failed request throws.
 */
public class GoogleParser implements Parser {
	private final String feedUrl;

	public GoogleParser(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public Route parse() {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		try {
			JSONObject json = new JSONObject(fetch());
			// A status other than OK, such as a request the service cannot resolve, gives an empty
			// point list, a null name and 0 for length and duration instead of an exception.
			if (!"OK".equals(json.getString("status"))) {
				return new Route(null, 0, 0, points);
			}
			// Alternative routes and any further legs are ignored; an OK answer with an empty
			// routes array throws here.
			JSONObject jsonRoute = json.getJSONArray("routes").getJSONObject(0);
			JSONObject leg = jsonRoute.getJSONArray("legs").getJSONObject(0);
			JSONArray steps = leg.getJSONArray("steps");
			for (int i = 0; i < steps.length(); i++) {
				// Each step adds its start and then its end, so n steps give 2n points, and the
				// end of one step is usually repeated as the start of the next.
				points.add(point(steps.getJSONObject(i).getJSONObject("start_location")));
				points.add(point(steps.getJSONObject(i).getJSONObject("end_location")));
			}
			// The leg's distance value goes in as the length in metres and its duration value as
			// seconds; summary becomes the name.
			return new Route(jsonRoute.getString("summary"), leg.getJSONObject("distance").getInt("value"), leg.getJSONObject("duration").getInt("value"), points);
		} catch (Exception e) {
			// The cause is wrapped so that callers see a single unchecked exception whatever went
			// wrong.
			throw new RuntimeException(e);
		}
	}

	private String fetch() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
		try (InputStream in = connection.getInputStream()) {
			// The body is decoded as UTF-8. A non-2xx response makes getInputStream throw, and
			// that ends up in parse's catch.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static GeoPoint point(JSONObject location) throws Exception {
		// Degrees are turned into rounded microdegrees, so a latitude of 56.1538 gives 56153800.
		return new GeoPoint((int) Math.round(location.getDouble("lat") * 1E6), (int) Math.round(location.getDouble("lng") * 1E6));
	}
}
