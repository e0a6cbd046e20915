/* Stand-in for Google's Directions web service, which can't be had here; a real road network is not
 * rebuilt. A small HTTP server on 127.0.0.1 that answers each request from the request itself: one
 * straight step from origin to destination, as long as the great-circle distance. See README. */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsServer {
	/** Metres per second for each mode. */
	static final Map<String, Double> SPEEDS = Map.of("driving", 11.0, "bicycling", 4.5, "walking", 1.4);

	private DirectionsServer() {
	}

	/** Starts the server on a free port and points the JVM's HTTP proxy settings at it. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/directions/json", exchange -> {
			byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// This sends every plain-HTTP request of the JVM here, whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	static String answer(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		double[] from = latLng(query.get("origin"));
		double[] to = latLng(query.get("destination"));
		Double speed = SPEEDS.get(query.get("mode"));
		if (from == null || to == null || speed == null) {
			// A missing mode, or a place name instead of lat,lng, gives INVALID_REQUEST here;
			// Google's service defaults to driving and geocodes names.
			return "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
		}
		long metres = Math.round(greatCircle(from, to));
		String start = String.format(Locale.ROOT, "{\"lat\":%s,\"lng\":%s}", from[0], from[1]);
		String end = String.format(Locale.ROOT, "{\"lat\":%s,\"lng\":%s}", to[0], to[1]);
		String summary = query.get("origin") + " - " + query.get("destination") + " (" + query.get("mode") + ")";
		// Distance and duration carry only value, not text, and the step lacks the polyline that
		// Google's service returns.
		return String.format(Locale.ROOT, "{\"status\":\"OK\",\"routes\":[{\"summary\":\"%s\",\"legs\":[{\"distance\":{\"value\":%d},"
				+ "\"duration\":{\"value\":%d},\"start_location\":%s,\"end_location\":%s,\"steps\":[{\"start_location\":%s,\"end_location\":%s}]}]}]}",
				summary, metres, Math.round(metres / speed), start, end, start, end);
	}

	private static double[] latLng(String value) {
		String[] parts = value == null ? new String[0] : value.split(",");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double greatCircle(double[] from, double[] to) {
		double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
