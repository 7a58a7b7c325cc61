// Stands in for Google's Directions (/maps/api/directions/json) and reverse-geocoding (/maps/api/geocode/json) web APIs:
// a straight-line route (haversine distance, duration at a fixed 30 km/h) in the Directions JSON shape, and an address
// made from the coordinates and the nearest seeded city. Also the haversine helper the backend's driver search uses.
package taxi40.server;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Answers Google-shaped requests with arithmetic only. directions() parses both points, measures
 * the great-circle distance and packs the two points into one encoded polyline. geocode() scans
 * the State's seeded cities while holding the State's lock.
 */
final class Google {
	static final double SPEED_KMH = 30;

	private Google() {
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(a));
	}

	/** {lat, lng} from "lat,lng", or null. */
	static double[] point(String s) {
		String[] p = s.split(",");
		try {
			double lat = Double.parseDouble(p[0].trim()), lng = Double.parseDouble(p[1].trim());
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static Map<String, Object> directions(Backend.Req r) {
		double[] o = point(r.get("origin")), d = point(r.get("destination"));
		if (o == null || d == null) {
			return Json.obj("routes", List.of(), "status", "INVALID_REQUEST");
		}
		// Unlike Google, which follows roads, this route is a single straight step: 3 km gives a
		// value of 3000 m and 360 s, shown as "6 mins".
		double km = km(o[0], o[1], d[0], d[1]);
		long meters = Math.round(km * 1000), seconds = Math.round(km / SPEED_KMH * 3600);
		Object distance = Json.obj("text", meters < 1000 ? meters + " m" : String.format(Locale.US, "%.1f km", km), "value", meters);
		long min = Math.max(1, Math.round(seconds / 60.0));
		Object duration = Json.obj("text", min >= 60 ? min / 60 + (min / 60 == 1 ? " hour " : " hours ") + min % 60 + " mins"
				: min + (min == 1 ? " min" : " mins"), "value", seconds);
		Object start = Json.obj("lat", o[0], "lng", o[1]), end = Json.obj("lat", d[0], "lng", d[1]);
		String line = polyline(o, d);
		Object step = Json.obj("distance", distance, "duration", duration, "start_location", start, "end_location", end,
				"polyline", Json.obj("points", line), "html_instructions", "Head straight to the destination", "travel_mode", "DRIVING");
		Object leg = Json.obj("distance", distance, "duration", duration, "start_location", start, "end_location", end,
				"start_address", r.get("origin"), "end_address", r.get("destination"), "steps", List.of(step));
		Object route = Json.obj("summary", "Straight line", "legs", List.of(leg), "overview_polyline", Json.obj("points", line),
				"bounds", Json.obj("northeast", Json.obj("lat", Math.max(o[0], d[0]), "lng", Math.max(o[1], d[1])),
						"southwest", Json.obj("lat", Math.min(o[0], d[0]), "lng", Math.min(o[1], d[1]))));
		return Json.obj("routes", List.of(route), "status", "OK");
	}

	/** ZERO_RESULTS for missing or invalid coordinates and for 0,0 (a phone without a fix). */
	static Map<String, Object> geocode(Backend.Req r, State st) {
		double[] p = point(r.get("latlng"));
		if (p == null || (p[0] == 0 && p[1] == 0)) {
			return Json.obj("results", List.of(), "status", "ZERO_RESULTS");
		}
		String city = "";
		double best = Double.MAX_VALUE;
		synchronized (st) {
			for (String[] c : st.cities.values()) {
				double k = km(p[0], p[1], Double.parseDouble(c[1]), Double.parseDouble(c[2]));
				if (k < best) {
					best = k;
					city = c[0];
				}
			}
		}
		String address = String.format(Locale.US, "%.5f, %.5f", p[0], p[1]) + (best < 50 ? ", " + city : "") + ", Mexico";
		// Google results also carry address_components and a place_id, which this result lacks.
		Object result = Json.obj("formatted_address", address, "geometry", Json.obj("location", Json.obj("lat", p[0], "lng", p[1])),
				"types", List.of("street_address"));
		return Json.obj("results", List.of(result), "status", "OK");
	}

	private static String polyline(double[]... points) {
		StringBuilder sb = new StringBuilder();
		long lat = 0, lng = 0;
		for (double[] p : points) {
			long la = Math.round(p[0] * 1e5), ln = Math.round(p[1] * 1e5);
			encode(sb, la - lat);
			encode(sb, ln - lng);
			lat = la;
			lng = ln;
		}
		return sb.toString();
	}

	private static void encode(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
