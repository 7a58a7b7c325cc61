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
	 * success "1" with routes (per route, the points where its steps end, as maps with "lat" and "lng"), distance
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
					JSONObject end = jSteps.optJSONObject(k).optJSONObject("end_location");
					if (end != null) {
						HashMap<String, String> point = new HashMap<String, String>();
						point.put("lat", end.optString("lat"));
						point.put("lng", end.optString("lng"));
						path.add(point);
					}
				}
			}
			routes.add(path);
		}
		result.setRoutes(routes);
		result.setSuccess("1");
		return result;
	}
}
