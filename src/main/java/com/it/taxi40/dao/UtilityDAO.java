package com.it.taxi40.dao;

import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.RemoteRequestResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/** Google Directions requests (sent through RemoteRequestResponse, so the taxi40.server setting redirects them). */
public class UtilityDAO extends RemoteRequestResponse {

	/**
	 * Directions by car from the origin to the destination; success "1" with the raw Directions JSON in message (for
	 * DirectionsJSONParser), "0" with Google's status when it found no route, "-2" when the answer is not JSON; null when the
	 * request fails.
	 */
	public ResultDTO getDirections(String serviceUrl, String originLat, String originLng, String destinationLat,
			String destinationLng, String language) {
		String url = serviceUrl + "origin=" + originLat + "," + originLng + "&destination=" + destinationLat + "," + destinationLng
				+ "&sensor=false&mode=driving&language=" + language;
		String response = doPostAndExecute(url, new ArrayList<NameValuePair>());
		if (response == null) {
			return null;
		}
		ResultDTO result = new ResultDTO();
		try {
			String status = new JSONObject(response).optString("status", "");
			result.setSuccess(status.equals("OK") ? "1" : "0");
			result.setMessage(status.equals("OK") ? response : status);
		} catch (Exception e) {
			e.printStackTrace();
			result.setSuccess("-2");
			result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		}
		return result;
	}

	/** The same request, answered with distance and duration (texts) and expectedTime (seconds) as DirectionsJSONParser reads them. */
	public ResultDTO getDistanceTime(String serviceUrl, String originLat, String originLng, String destinationLat,
			String destinationLng, String language) {
		ResultDTO result = getDirections(serviceUrl, originLat, originLng, destinationLat, destinationLng, language);
		if (result == null || !result.getSuccess().equals("1")) {
			return result;
		}
		try {
			return new DirectionsJSONParser().parse(new JSONObject(result.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
