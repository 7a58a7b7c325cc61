package com.it.taxi40.dao;

import com.it.taxi40.dto.ResultDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads a Google Directions answer: the routes' points and the first route's distance and duration. */
public class DirectionsJSONParser {

	/**
	 * success "1" with routes (per route, the points of its decoded step polylines as maps with "lat" and "lng"), distance
	 * and duration (the first leg's texts) and expectedTime (the first route's duration in seconds); success "0" with
	 * Google's status as message when there is no route.
	 */
	public ResultDTO parse(JSONObject jObject) {
		ResultDTO result = new ResultDTO();
		JSONArray jRoutes = jObject.optJSONArray("routes");
		if (jRoutes == null || jRoutes.length() == 0) {
			result.setSuccess("0");
			result.setMessage(jObject.optString("error_message", jObject.optString("status", "NO_ROUTE")));
			return result;
		}
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.optJSONObject(i).optJSONArray("legs");
			for (int j = 0; jLegs != null && j < jLegs.length(); j++) {
				JSONObject jLeg = jLegs.optJSONObject(j);
				if (i == 0) {
					if (j == 0) {
						result.setDistance(jLeg.optJSONObject("distance") == null ? ""
								: jLeg.optJSONObject("distance").optString("text", ""));
						result.setDuration(jLeg.optJSONObject("duration") == null ? ""
								: jLeg.optJSONObject("duration").optString("text", ""));
					}
					if (jLeg.optJSONObject("duration") != null) {
						result.setExpectedTime(result.getExpectedTime() + jLeg.optJSONObject("duration").optLong("value"));
					}
				}
				JSONArray jSteps = jLeg.optJSONArray("steps");
				for (int k = 0; jSteps != null && k < jSteps.length(); k++) {
					JSONObject polyline = jSteps.optJSONObject(k).optJSONObject("polyline");
					if (polyline != null) {
						path.addAll(decodePoly(polyline.optString("points", "")));
					}
				}
			}
			routes.add(path);
		}
		result.setRoutes(routes);
		result.setSuccess("1");
		return result;
	}

	/** Decodes Google's encoded polyline format into points. */
	private List<HashMap<String, String>> decodePoly(String encoded) {
		List<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
		int index = 0;
		int lat = 0;
		int lng = 0;
		while (index < encoded.length()) {
			int[] delta = new int[2];
			for (int n = 0; n < 2; n++) {
				if (index >= encoded.length()) {
					return points;
				}
				int shift = 0;
				int value = 0;
				int b;
				do {
					b = encoded.charAt(index++) - 63;
					value |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20 && index < encoded.length());
				delta[n] = ((value & 1) != 0) ? ~(value >> 1) : (value >> 1);
			}
			lat += delta[0];
			lng += delta[1];
			HashMap<String, String> point = new HashMap<String, String>();
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			points.add(point);
		}
		return points;
	}
}
