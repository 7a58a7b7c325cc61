package com.it.taxi40.map;

import com.it.taxi40.utils.RemoteRequestResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/** Addresses of a position from Google's reverse-geocoding web API. */
public class ReverseGeocode extends RemoteRequestResponse {

	private static final String NOT_FOUND = "Address Not Found";

	/**
	 * The formatted addresses of the first maxResults results, or {"Address Not Found"} when Google has none; null when the
	 * request fails or its answer is not JSON.
	 */
	public String[] getFromLocation(double latitude, double longitude, int maxResults, String language) {
		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude
				+ "&sensor=true" + (language == null || language.equals("") ? "" : "&language=" + language);
		String response = doPostAndExecute(url, new ArrayList<NameValuePair>());
		if (response == null) {
			return null;
		}
		ArrayList<String> addresses = new ArrayList<String>();
		try {
			JSONArray results = new JSONObject(response).optJSONArray("results");
			for (int i = 0; results != null && i < results.length() && addresses.size() < Math.max(1, maxResults); i++) {
				String address = results.getJSONObject(i).optString("formatted_address", "");
				if (!address.equals("")) {
					addresses.add(address);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (addresses.isEmpty()) {
			addresses.add(NOT_FOUND);
		}
		return addresses.toArray(new String[addresses.size()]);
	}
}
