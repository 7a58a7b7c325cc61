/*
 * Sends form-encoded POST requests for account, ride, payment and location actions, and turns each
 * JSON reply into a ResultDTO. Every public request method builds a list of name/value pairs and
 * passes it, with the endpoint URL, to the inherited doPostAndExecute. If that call yields null,
 * the method returns null; otherwise it hands the text to parseUrls. parseUrls copies the
 * top-level fields and sends nested blocks to the private parsers here or to UserDAO. Each block
 * is read with getString and tokenised again, and each parser marks its DTO "1" only when parsing
 * finished. A failed URL, trip, user or vehicle block overwrites the outer success and message, so
 * the result's status comes from the last such block that failed.
 */
package com.it.taxi40.dao;

import com.it.taxi40.dto.OpenpayDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.TimeDTO;
import com.it.taxi40.dto.TripDTO;
import com.it.taxi40.dto.UrlDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.dto.VehicleDTO;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.RemoteRequestResponse;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Declares no fields of its own. The HTTP call comes from RemoteRequestResponse, and each method
 * builds a fresh parameter list, so calls share nothing through this class.
 */
public class UrlDAO extends RemoteRequestResponse implements BaseInterface {
	/**
	 * Besides language and UserId, this always adds the two Merchant_Secure_* pairs with the
	 * constant values written here. The reply goes through the same parseUrls as every other
	 * request, so any recognised block in it is attached.
	 */
	public ResultDTO getUrls(String serviceUrl,String language,String userId) {
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("UserId", userId));
		npv.add(new BasicNameValuePair("Merchant_Secure_Name", "YOUR_MERCHANT_SECURE_NAME"));
		npv.add(new BasicNameValuePair("Merchant_Secure_Password", "YOUR_MERCHANT_SECURE_PASSWORD"));
		String response = doPostAndExecute(serviceUrl, npv);
		// A null from doPostAndExecute is returned unchanged, so callers must test for null before
		// reading the result. Any other text, even malformed, goes through parseUrls, which always
		// returns a ResultDTO.
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Sends the code under the key UserVarificationCode, spelled exactly as written. The outcome
	 * is read from the ResultDTO's success and message like every other call.
	 */
	public ResultDTO varification(String serviceUrl,String userId,String verificationCode,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("UserId", userId));
		npv.add(new BasicNameValuePair("UserVarificationCode", verificationCode));
		String response = doPostAndExecute(serviceUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Uses the lowercase keys userid and coupon_code, unlike the UserId key in getUrls and logout.
	 * Keys are sent exactly as written, so their spelling differs from one method to the next.
	 */
	public ResultDTO couponcode(String serviceUrl,String userId,String couponcode,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("userid", userId));
		npv.add(new BasicNameValuePair("coupon_code", couponcode));
		String response = doPostAndExecute(serviceUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * The amount is passed as text and sent unchanged. If the reply carries DesitioAmount,
	 * parseUrls reads it as a double into setAmount, while the card amounts stay strings.
	 */
	public ResultDTO addDesitioCredit(String serviceUrl,String userId,String cardId,String amount,String language,String deviceSessionID){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("userId", userId));
		npv.add(new BasicNameValuePair("cardId", cardId));
		npv.add(new BasicNameValuePair("amount", amount));
		npv.add(new BasicNameValuePair("deviceSession_Id", deviceSessionID));
		
		String response = doPostAndExecute(serviceUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Sends only language and UserId. Any session data the app holds is left untouched here; the
	 * caller decides what to do from the returned status.
	 */
	public ResultDTO logout(String serverUrl, String userid,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("UserId", userid));
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Starts from a failure result, success "-2" with a generic message, so every path that does
	 * not reach a good parse still returns a usable object. Each known key is copied only when
	 * present; absent keys leave the DTO's defaults. Example: {"success":"1","msg":"ok"} gives
	 * success "1", message "ok" and no nested DTOs. A top-level array such as [1,2] takes the else
	 * branch and stays "-2".
	 */
	private ResultDTO parseUrls(String response) {
		ResultDTO result = new ResultDTO();
		result.setSuccess("-2");
		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		try{
			// nextValue reads only the first JSON value, and that value is used just to check that
			// the top level is an object.
			Object object = new JSONTokener(response).nextValue();
	        if (object instanceof JSONObject){
	        	// The object is built a second time from the whole string; the tokenised value
	        	// above served only the type check.
	        	JSONObject jsonObject = new JSONObject(response);
	        	
	        	// success is copied as the server sent it. Without the key, the "-2" default stays
	        	// even when the rest of the body parses.
	        	if(jsonObject.has("success")){
						result.setSuccess(jsonObject.getString("success"));
				}
				// A missing msg replaces the generic text with "Missing msg", so a reply without
				// msg never keeps the default message.
				if(jsonObject.has("msg")){
					result.setMessage(jsonObject.getString("msg"));
				} else {
					result.setMessage("Missing msg");
				}
				if(jsonObject.has("TripId")){
					result.setTripId(jsonObject.getString("TripId"));
				} else {
					result.setTripId("Missing msg TripId");
				}
				
				if(jsonObject.has("TripPaymentType")){
					result.setTripPaymentType(jsonObject.getString("TripPaymentType"));
				}
				
				if(jsonObject.has("driver_id")){
					result.setDriverId(jsonObject.getString("driver_id"));
				}
				// web_service_links is read as a string and parsed again by parseUrlsInfo. If that
				// fails, its "-2" status and message replace the outer ones and no URLs are
				// attached.
				if (jsonObject.has("web_service_links")) {
					String urlsInfo = jsonObject.getString("web_service_links");
					UrlDTO urlDTO = parseUrlsInfo(urlsInfo);
					if(urlDTO != null) {
						if(urlDTO.getSuccess().equals("1")) {
							result.setUrls(urlDTO);
						} else {
							result.setSuccess(urlDTO.getSuccess());
							result.setMessage(urlDTO.getMessage());
						}
					}
				}
				// Unlike the other nested blocks, a failed position_services_info parse is dropped
				// silently. The time DTO is not attached, and the outer status and message are
				// left as they were.
				if(jsonObject.has("position_services_info")){
					String timeInfo = jsonObject.getString("position_services_info");
					TimeDTO timeDTO = parseTimeInfo(timeInfo);
					if(timeDTO != null && timeDTO.getSuccess().equals("1")) {
						result.setTime(timeDTO);
					}
				}
				// TripInfo and all_trip_info both fill the same trip slot, and all_trip_info is
				// handled second. Example: if TripInfo parses but all_trip_info is not an object,
				// the trip from TripInfo stays attached while success becomes "-2" with that
				// block's message.
				if (jsonObject.has("TripInfo")) {
					String tripInfo = jsonObject.getString("TripInfo");
					TripDTO tripDTO = parseTripInfo(tripInfo);
					if(tripDTO != null && tripDTO.getSuccess().equals("1")) {
						result.setTrip(tripDTO);
					} else {
						result.setSuccess(tripDTO.getSuccess());
						result.setMessage(tripDTO.getMessage());
					}
				}
				if (jsonObject.has("all_trip_info")) {
					String tripInfo = jsonObject.getString("all_trip_info");
					TripDTO tripDTO = parseTripInfo(tripInfo);
					if(tripDTO != null && tripDTO.getSuccess().equals("1")) {
						result.setTrip(tripDTO);
					} else {
						result.setSuccess(tripDTO.getSuccess());
						result.setMessage(tripDTO.getMessage());
					}
				}
				// User and vehicle blocks are parsed by a fresh UserDAO each time. The success of
				// the returned DTO decides whether it is attached or its status and message are
				// copied onto the result.
				if (jsonObject.has("user_info")) {
					String userInfo = jsonObject.getString("user_info");
					UserDTO userDTO = new UserDAO().parseUserInfo(userInfo);
					if(userDTO != null && userDTO.getSuccess().equals("1")) {
						result.setUser(userDTO);
					} else {
						result.setSuccess(userDTO.getSuccess());
						result.setMessage(userDTO.getMessage());
					}
				}
				if (jsonObject.has("user_vehicle_info")) {
					String vehicleInfo = jsonObject.getString("user_vehicle_info");
					VehicleDTO vehicleDTO = new UserDAO().parseVehicleInfo(vehicleInfo);
					if(vehicleDTO != null && vehicleDTO.getSuccess().equals("1")) {
						result.setVehicle(vehicleDTO);
					} else {
						result.setSuccess(vehicleDTO.getSuccess());
						result.setMessage(vehicleDTO.getMessage());
					}
				}
				
				// Card amounts are kept as strings, but DesitioAmount is read with getDouble. A
				// value that cannot be read as a number throws, and control jumps to the catch
				// below.
				if (jsonObject.has("CardAmount")) {
					result.setCardAmount(jsonObject.getString("CardAmount"));
				}
				if( jsonObject.has("DesitioAmount") ){
					result.setAmount( jsonObject.getDouble("DesitioAmount") );
				}
				// Despite its name, the OpenPayApiKey key holds a nested block with merchant id,
				// key and mode. Its DTO is attached whatever its success, so callers must check
				// the OpenpayDTO's own status.
				if( jsonObject.has("OpenPayApiKey") ){
					String openpayInfo =  jsonObject.getString("OpenPayApiKey");
					OpenpayDTO openpay = parseOpenpayInfo(openpayInfo);
					result.setOpenpay(openpay);
				}
				// The Visa/MasterCard, Amex and city card amounts are copied as strings, each only
				// when its key is present.
				if( jsonObject.has("VisaMasterAmount") ){
					result.setVisaMasterAmount(jsonObject.getString("VisaMasterAmount"));
				}
				if( jsonObject.has("AmexAmount") ){
					result.setAmexAmount(jsonObject.getString("AmexAmount"));
				}
				if( jsonObject.has("CityCardAmount") ){
					result.setCityCardAmount(jsonObject.getString("CityCardAmount"));
				}
	        }
	        else{
	        	result.setSuccess("-2");
	        	if("-2".equals("-2")){
	        		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	        	}else{
	        		result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+response);
	        	}
	        	
	        }
		}catch(Exception e){
			// Any exception ends up here, including one from a nested getString or getDouble.
			// Fields already copied onto the result stay set, but success is forced back to "-2".
			e.printStackTrace();
			result.setSuccess("-2");
			if("-2".equals("-2")){
				result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			}else{
				result.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+response);
			}
			
		}
		return result;
	}
	/**
	 * Copies each link field present in the web_service_links block onto a UrlDTO. Any absent key
	 * leaves that field unset but still counts as success. Example: the text "{}" yields success
	 * "1" with no links, while a bare string or an array stays "-2".
	 */
	private UrlDTO parseUrlsInfo(String urlsInfo) {
		UrlDTO result = new UrlDTO();
		result.setSuccess("-2");
		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		try {
	        Object object = new JSONTokener(urlsInfo).nextValue();
	        if (object instanceof JSONObject){
	        	JSONObject jsonObject = new JSONObject(urlsInfo);
				if(jsonObject.has("webServicesDirectory")){
					result.setWebServicesDirectory(jsonObject.getString("webServicesDirectory"));
				}
				if(jsonObject.has("driverLicenceImages")){
					result.setDriverLicenceImages(jsonObject.getString("driverLicenceImages"));
				}
				if(jsonObject.has("userImage")){
					result.setUserImage(jsonObject.getString("userImage"));
				}
				if(jsonObject.has("vehicleImage")){
					result.setVehicleImage(jsonObject.getString("vehicleImage"));
				}
				if(jsonObject.has("vehicleInsuranceImage")){
					result.setVehicleInsuranceImage(jsonObject.getString("vehicleInsuranceImage"));
				}
				if(jsonObject.has("vehicleRegistrationImage")){
					result.setVehicleRegistrationImage(jsonObject.getString("vehicleRegistrationImage"));
				}
				if(jsonObject.has("userDocumentImages")){
					result.setUserDocumentImages(jsonObject.getString("userDocumentImages"));
				}
				if(jsonObject.has("privacyHtmlPage")){
					result.setPrivacyHtmlPage(jsonObject.getString("privacyHtmlPage"));
				}
				if(jsonObject.has("supportHtmlPage")){
					result.setSupportHtmlPage(jsonObject.getString("supportHtmlPage"));
				}
				if(jsonObject.has("termsHtmlPage")){
					result.setTermsHtmlPage(jsonObject.getString("termsHtmlPage"));
				}
				if(jsonObject.has("supportEmailAddress")){
					result.setSupportEmailAddress(jsonObject.getString("supportEmailAddress"));
				}
				if(jsonObject.has("helpHtmlPage")){
					result.setHelpHtmlPage(jsonObject.getString("helpHtmlPage"));
				}
				
				// Reached only after every lookup above ran without throwing, which is the
				// condition parseUrls checks before attaching the URLs.
				result.setSuccess("1");
	        } else{
	        	result.setSuccess("-2");
	        	if("-2".equals("-2")){
	        		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	        	} else {
	        		result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+urlsInfo);
	        	}
	        	
	        }
		} catch(Exception e){
			// Covers malformed JSON and failed lookups. The DTO keeps any links already copied but
			// reports "-2", so parseUrls copies its message instead of attaching it.
			e.printStackTrace();
			result.setSuccess("-2");
			if("-2".equals("-2")){
				result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			} else {
				result.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+urlsInfo);
			}
			
		}
		return result;
	}

	/**
	 * Reads the position_services_info block. The five counters are read with getInt and
	 * CallServiceId stays a string. A counter that cannot be read as an int throws, leaving
	 * success at "-2", and parseUrls then drops the block.
	 */
	private TimeDTO parseTimeInfo(String timeInfo) {
		TimeDTO result = new TimeDTO();
		result.setSuccess("-2");
		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		try {
	        Object object = new JSONTokener(timeInfo).nextValue();
	        if (object instanceof JSONObject){
	        	JSONObject jsonObject = new JSONObject(timeInfo);
				if(jsonObject.has("CallServiceId")){
					result.setCallServiceId(jsonObject.getString("CallServiceId"));
				}
				if(jsonObject.has("IdealPassenger")){
					result.setIdealPassenger(jsonObject.getInt("IdealPassenger"));
				}
				if(jsonObject.has("IdealDriver")){
					result.setIdealDriver(jsonObject.getInt("IdealDriver"));
				}
				if(jsonObject.has("ConnectPassenger")){
					result.setConnectPassenger(jsonObject.getInt("ConnectPassenger"));
				}
				if(jsonObject.has("ConnectDriver")){
					result.setConnectDriver(jsonObject.getInt("ConnectDriver"));
				}
				if(jsonObject.has("CalculateDistance")){
					result.setCalculateDistance(jsonObject.getInt("CalculateDistance"));
				}
				
				// Set last, so a counter lookup that throws earlier leaves the DTO marked as
				// failed.
				result.setSuccess("1");
	        } else {
	        	result.setSuccess("-2");
	        	if("-2".equals("-2")){
	        		result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	        	} else {
	        		result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+timeInfo);
	        	}
	        	
	        }
		} catch(Exception e){
			e.printStackTrace();
			result.setSuccess("-2");
			if("-2".equals("-2")){
				result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			} else {
				result.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+timeInfo);
			}
			
		}
		return result;
	}

	

	/**
	 * Puts the passenger id under TripPassengerUserId. Latitude, longitude and pickup address are
	 * sent as the caller's strings, with no formatting or checking here.
	 */
	public ResultDTO requestRide(String serverUrl,String userId,String tripPaymentType,String tripPickUpAddress,String tripLatitude,String tripLongitude,String cardId,String deviceSessionId,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripPassengerUserId", userId));
		npv.add(new BasicNameValuePair("TripPaymentType", tripPaymentType));
		npv.add(new BasicNameValuePair("TripPickUpAddress", tripPickUpAddress));
		npv.add(new BasicNameValuePair("TripLatitude", tripLatitude));
		npv.add(new BasicNameValuePair("TripLongitude", tripLongitude));
		npv.add(new BasicNameValuePair("TripCardId", cardId));
		npv.add(new BasicNameValuePair("deviceSession_Id", deviceSessionId));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * The cancelling user's id goes under the lowercase key userid and their role under UserType.
	 * Message carries the caller's free text unchanged.
	 */
	public ResultDTO cancelRide(String serverUrl,String userid,String userType,String tripId,String message,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("userid", userid));
		npv.add(new BasicNameValuePair("UserType", userType));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("Message", message));
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Identifies the trip only by TripId and the caller's UserType. The trip details come back
	 * through the TripInfo or all_trip_info block that parseUrls attaches.
	 */
	public ResultDTO rideInfo(String serverUrl,String tripId,String userType,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("UserType", userType));
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Uses the keys TripUserId and TripUserType rather than the UserType key that rideInfo sends,
	 * and also passes the user id.
	 */
	public ResultDTO pairedRideInfo(String serverUrl,String tripId,String userid,String userType,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("TripUserId", userid));
		npv.add(new BasicNameValuePair("TripUserType", userType));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}

	/**
	 * Takes the driver id before the passenger id (userIdd, then userIdp). confirmStart takes them
	 * in the opposite order, so copying arguments between the two would send each id under the
	 * other role's key.
	 */
	public ResultDTO requestAccept(String serverUrl,String tripId,String userIdd,String userIdp,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("DriverUserId", userIdd));
		npv.add(new BasicNameValuePair("TripPassengerUserId", userIdp));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	
	/**
	 * The passenger id comes before the driver id in the parameters, but they are sent under
	 * driver_id and passenger_id. Mind the argument order when calling.
	 */
	public ResultDTO confirmStart(String serverUrl,String tripId,String userIdp,String userIdd,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("driver_id", userIdd));
		npv.add(new BasicNameValuePair("passenger_id", userIdp));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Same argument order as requestAccept, driver then passenger. The ids are sent under the
	 * TripDriverUserId and TripPassengerUserId keys.
	 */
	public ResultDTO arrived(String serverUrl,String tripId,String userIdd,String userIdp,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("TripDriverUserId", userIdd));
		npv.add(new BasicNameValuePair("TripPassengerUserId", userIdp));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	
	/**
	 * Uses the lowercase key tripid, and the single userId argument is sent as driver_id.
	 */
	public ResultDTO requestReject(String serverUrl,String tripId,String userId,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("tripid", tripId));
		npv.add(new BasicNameValuePair("driver_id", userId));
								
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Argument order is driver, passenger, trip, then the current position, which is sent under
	 * cur_lat and cur_long.
	 */
	public ResultDTO startRide(String serverUrl,String userIdd,String userIdp,String tripId,String curLat,String curLong,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("driver_id", userIdd));
		npv.add(new BasicNameValuePair("passenger_id", userIdp));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("cur_lat", curLat));
		npv.add(new BasicNameValuePair("cur_long", curLong));
								
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Sends the same keys as arrived, but trip id comes after the two user ids in the parameter
	 * list.
	 */
	public ResultDTO checkConfirmStart(String serverUrl,String userIdd,String userIdp,String tripId,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("TripDriverUserId", userIdd));
		npv.add(new BasicNameValuePair("TripPassengerUserId", userIdp));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Sends the trip id under trip_id, unlike the TripId key most other methods use. totalDistance
	 * and the two addresses are passed through as the caller's strings.
	 */
	public ResultDTO finishRide(String serverUrl,String userIdd,String userIdp,String tripId,String curLat,String curLong,String totalDistance
			,String tripPickUpAddress,String tripDestinationAddress,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("driver_id", userIdd));
		npv.add(new BasicNameValuePair("passenger_id", userIdp));
		npv.add(new BasicNameValuePair("trip_id", tripId));
		npv.add(new BasicNameValuePair("total_distance", totalDistance));
		npv.add(new BasicNameValuePair("TripPickUpAddress", tripPickUpAddress));
		npv.add(new BasicNameValuePair("TripDestinationAddress", tripDestinationAddress));
		npv.add(new BasicNameValuePair("cur_lat", curLat));
		npv.add(new BasicNameValuePair("cur_long", curLong));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Adds the device session id with the payment fields. The amount is text and is sent without
	 * any rounding or parsing.
	 */
	public ResultDTO paymentRequest(String serverUrl,String driverId,String passengerId,String tripId,String amount,String language,  String deviceSessionId){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		
		npv.add(new BasicNameValuePair("driverId", driverId));
		npv.add(new BasicNameValuePair("passengerId", passengerId));
		npv.add(new BasicNameValuePair("tripId", tripId));
		npv.add(new BasicNameValuePair("amount", amount));
		npv.add(new BasicNameValuePair("deviceSession_Id", deviceSessionId));
		
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Takes passengerId before driverId, although driverId is added to the list first. The card
	 * goes under passengerCardId and the rating under the capitalised key Rating.
	 */
	public ResultDTO paymentConfirm(String serverUrl,String passengerId,String driverId,String tripId,String amount,String cardId,String rating,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		
		npv.add(new BasicNameValuePair("driverId", driverId));
		npv.add(new BasicNameValuePair("passengerId", passengerId));
		npv.add(new BasicNameValuePair("tripId", tripId));
		npv.add(new BasicNameValuePair("amount", amount));
		npv.add(new BasicNameValuePair("passengerCardId", cardId));
		npv.add(new BasicNameValuePair("Rating", rating));
		
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * fromUserId and toUserId set the direction of the rating. The rating value is text under the
	 * lowercase key rating, unlike Rating in paymentConfirm.
	 */
	public ResultDTO rating(String serverUrl,String fromUserId,String toUserId,String tripId,String rating,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		
		npv.add(new BasicNameValuePair("toUserId", toUserId));
		npv.add(new BasicNameValuePair("fromUserId", fromUserId));
		npv.add(new BasicNameValuePair("TripId", tripId));
		npv.add(new BasicNameValuePair("rating", rating));
		
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	/**
	 * Public and used by parseUrls for both trip blocks. Every trip field is optional and copied
	 * as a string. The DTO is marked "1" only when all lookups complete; otherwise it keeps "-2"
	 * and the generic message, which parseUrls copies onto the result.
	 */
	public TripDTO parseTripInfo(String tripInfo) {
		TripDTO tripDTO = new TripDTO();
		tripDTO.setSuccess("-2");
		tripDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		try {
	        Object object = new JSONTokener(tripInfo).nextValue();
	        if (object instanceof JSONObject){
	        	JSONObject jsonObject = new JSONObject(tripInfo);
	        	if(jsonObject.has("TripId")){
					tripDTO.setTripId(jsonObject.getString("TripId"));
				}
	        	if(jsonObject.has("TripDriverUserId")){
					tripDTO.setTripDriverUserId(jsonObject.getString("TripDriverUserId"));
				}
	        	if(jsonObject.has("TripPaymentType")){
					tripDTO.setTripPaymentType(jsonObject.getString("TripPaymentType"));
				}
	        	if(jsonObject.has("TripCardNo")){
					tripDTO.setTripCardNo(jsonObject.getString("TripCardNo"));
				}
	        	if(jsonObject.has("TripCardId")){
					tripDTO.setTripCardId(jsonObject.getString("TripCardId"));
				}
	        	if(jsonObject.has("TripPickUpAddress")){
					tripDTO.setTripPickUpAddress(jsonObject.getString("TripPickUpAddress"));
				}
	        	if(jsonObject.has("TripDestinationAddress")){
					tripDTO.setTripDestinationAddress(jsonObject.getString("TripDestinationAddress"));
				}
	        	if(jsonObject.has("TripDestinationLat")){
					tripDTO.setTripDestinationLat(jsonObject.getString("TripDestinationLat"));
				}
	        	if(jsonObject.has("TripDestinationLong")){
					tripDTO.setTripDestinationLong(jsonObject.getString("TripDestinationLong"));
				}
	        	if(jsonObject.has("TripPassengerUserId")){
					tripDTO.setTripPassengerUserId(jsonObject.getString("TripPassengerUserId"));
				}
	        	if(jsonObject.has("TripLatitude")){
					tripDTO.setTripLatitude(jsonObject.getString("TripLatitude"));
				}
	        	if(jsonObject.has("TripLongitude")){
					tripDTO.setTripLongitude(jsonObject.getString("TripLongitude"));
				}
	        	if(jsonObject.has("TripCreateDateTime")){
					tripDTO.setTripCreateDateTime(jsonObject.getString("TripCreateDateTime"));
				}
	        	if(jsonObject.has("TripStatus")){
					tripDTO.setTripStatus(jsonObject.getString("TripStatus"));
				}
	        	if(jsonObject.has("TripCancelUserId")){
					tripDTO.setTripCancelUserId(jsonObject.getString("TripCancelUserId"));
				}
	        	if(jsonObject.has("TripCancelUserType")){
					tripDTO.setTripCancelUserType(jsonObject.getString("TripCancelUserType"));
				}
	        	if(jsonObject.has("TripFeedbackMessage")){
					tripDTO.setTripFeedbackMessage(jsonObject.getString("TripFeedbackMessage"));
				}
	        	if(jsonObject.has("TripStartTime")){
					tripDTO.setTripStartTime(jsonObject.getString("TripStartTime"));
				}
	        	if(jsonObject.has("TripPaymentStatus")){
					tripDTO.setTripPaymentStatus(jsonObject.getString("TripPaymentStatus"));
				}
	        	if(jsonObject.has("TripCancelTime")){
					tripDTO.setTripCancelTime(jsonObject.getString("TripCancelTime"));
				}
	        	if(jsonObject.has("TripNotificationSendStatus")){
					tripDTO.setTripNotificationSendStatus(jsonObject.getString("TripNotificationSendStatus"));
				}
	        	if(jsonObject.has("TripCompletedDateTime")){
					tripDTO.setTripCompletedDateTime(jsonObject.getString("TripCompletedDateTime"));
				}
	        	if(jsonObject.has("TripPassengerPaidAmountByDesitioCredit")){
					tripDTO.setTripPassengerPaidAmountByDesitioCredit(jsonObject.getString("TripPassengerPaidAmountByDesitioCredit"));
				}
	        	if(jsonObject.has("TripPassengerPaidAmountByCard")){
					tripDTO.setTripPassengerPaidAmountByCard(jsonObject.getString("TripPassengerPaidAmountByCard"));
				}
	        	if(jsonObject.has("TripTotalPaidByPassenger")){
					tripDTO.setTripTotalPaidByPassenger(jsonObject.getString("TripTotalPaidByPassenger"));
				}
	        	if(jsonObject.has("TripDriverPaidAmount")){
					tripDTO.setTripDriverPaidAmount(jsonObject.getString("TripDriverPaidAmount"));
				}
	        	if(jsonObject.has("TripTotalAmount")){
					tripDTO.setTripTotalAmount(jsonObject.getString("TripTotalAmount"));
				}
	        	if(jsonObject.has("TripCancelStatus")){
					tripDTO.setTripCancelStatus(jsonObject.getString("TripCancelStatus"));
				}
	        	if(jsonObject.has("TripDeleteStatus")){
					tripDTO.setTripDeleteStatus(jsonObject.getString("TripDeleteStatus"));
				}
	        	if(jsonObject.has("debit_credit_info")){
					tripDTO.setDebitCreditInfo(jsonObject.getString("debit_credit_info"));
				}
	        	if(jsonObject.has("balance")){
					tripDTO.setBalance(jsonObject.getString("balance"));
				}
	        	// time is written into the same create-date field as TripCreateDateTime and is
	        	// handled later. Example: with TripCreateDateTime "A" and time "B", the DTO ends
	        	// with "B".
	        	if(jsonObject.has("time")){
					tripDTO.setTripCreateDateTime(jsonObject.getString("time"));
				}
	        	if(jsonObject.has("TripPaymentByDesitio")){
					tripDTO.setTripPaymentByDesitio(jsonObject.getString("TripPaymentByDesitio"));
				}
	        	if(jsonObject.has("TripPaymentByCard")){
					tripDTO.setTripPaymentByCard(jsonObject.getString("TripPaymentByCard"));
				}
	        	if(jsonObject.has("CommissionAmount")){
					tripDTO.setCommissionAmount(jsonObject.getString("CommissionAmount"));
				}
	        	if(jsonObject.has("TripPaymentBy")){
					tripDTO.setTripPaymentBy(jsonObject.getString("TripPaymentBy"));
				}
	        	if(jsonObject.has("TripAdminCommission")){
	        		tripDTO.setTripAdminCommission(jsonObject.getString("TripAdminCommission"));
	        		}
	        	if(jsonObject.has("OldDesitioCredit")){
	        		tripDTO.setOldDesitioCredit(jsonObject.getString("OldDesitioCredit"));
	        		}
	        	if(jsonObject.has("NewDesitioCredit")){
	        		tripDTO.setNewDesitioCredit(jsonObject.getString("NewDesitioCredit"));
	        		}
	        	if(jsonObject.has("TripCardRejectStatus")){
	        		tripDTO.setTripCardRejectStatus(jsonObject.getString("TripCardRejectStatus"));
	        		}
	        	
	        	
	        	
				// Reached only when no lookup threw; the caller treats any other value as a failed
				// block.
				tripDTO.setSuccess("1");
	        } else {
	        	tripDTO.setSuccess("-2");
	        	if("-2".equals("-2")){
	        		tripDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	        	} else {
	        		tripDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+tripInfo);
	        	}
	        	
	        }
		} catch(Exception e){
			e.printStackTrace();
			tripDTO.setSuccess("-2");
			if("-2".equals("-2")){
				tripDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			} else {
				tripDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+tripInfo);
			}
			
		}
		return tripDTO;
	}

	
	/**
	 * Sends the position under lat and long and the device identifier under UserMobIMEI, all as
	 * the caller's strings.
	 */
	public ResultDTO updateLatLng(String serverUrl,String userId,String userMobIMEI,String lat,String lng,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("user_id", userId));
		npv.add(new BasicNameValuePair("UserMobIMEI", userMobIMEI));
		npv.add(new BasicNameValuePair("lat", lat));
		npv.add(new BasicNameValuePair("long", lng));

		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Parses the nested payment configuration into an OpenpayDTO. Merchant id and key are copied
	 * as strings when present, and success becomes "1" only after all lookups pass.
	 */
	private OpenpayDTO parseOpenpayInfo(String openpayInfo) {
		OpenpayDTO openpay = new OpenpayDTO();
		openpay.setSuccess("-2");
		openpay.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
		try {
	        Object object = new JSONTokener(openpayInfo).nextValue();
	        if (object instanceof JSONObject){
	        	JSONObject jsonObject = new JSONObject(openpayInfo);
				if(jsonObject.has("OpenPayMerchantId")){
					openpay.setMarchantId(jsonObject.getString("OpenPayMerchantId"));
				}
				if(jsonObject.has("OpenPayApiKey")){
					openpay.setApikey(jsonObject.getString("OpenPayApiKey"));
				}
				// The string "1" gives production mode true, and any other string gives false.
				// Without the key, the DTO's default is left unchanged.
				if(jsonObject.has("ProductionMode")) {
					if(jsonObject.getString("ProductionMode").equals("1")) {
						openpay.setProductionMode(true);
					}else {
						openpay.setProductionMode(false);
					}
				}
				
				openpay.setSuccess("1");
	        } else{
	        	openpay.setSuccess("-2");
	        	if("-2".equals("-2")){
	        		openpay.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
	        	}else{
	        		openpay.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : "+openpayInfo);
	        	}
	        	
	        }
		}catch(Exception e){
			e.printStackTrace();
			openpay.setSuccess("-2");
			if("-2".equals("-2")){
				openpay.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			}else{
				openpay.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : "+e.getMessage()+"\nResponse : "+openpayInfo);
			}
			
		}
		return openpay;
	}
	/**
	 * The only request method here that sends no language pair. Its reply still passes through
	 * parseUrls like the rest.
	 */
	public ResultDTO userActivity(String serverUrl,String userid,String mobileIMEI,String IPAddress, String reason ){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		
		npv.add(new BasicNameValuePair("UserId", userid));
		npv.add(new BasicNameValuePair("MobileIMEI", mobileIMEI));
		npv.add(new BasicNameValuePair("IPaddress", IPAddress));
		npv.add(new BasicNameValuePair("Reason", reason));
		
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	
	/**
	 * Sends language and, separately, languageCode under languageMail. Unlike most methods, its
	 * keys DriverId, PassengerEmail and Amount are capitalised.
	 */
	public ResultDTO paymentDriverAccept(String serverUrl,String DriverId,String PassengerEmail,String Amount,String language,String languageCode){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("DriverId", DriverId));
		npv.add(new BasicNameValuePair("PassengerEmail", PassengerEmail));
		npv.add(new BasicNameValuePair("Amount", Amount));
		npv.add(new BasicNameValuePair("language", language));
		npv.add(new BasicNameValuePair("languageMail", languageCode));
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
	
	/**
	 * Identifies the transaction only by TripId. The result's success and message report the
	 * outcome.
	 */
	public ResultDTO cancelTransaction(String serverUrl,String TripId,String language){
		ArrayList< NameValuePair> npv = new ArrayList< NameValuePair>();
		npv.add(new BasicNameValuePair("language", language));		
		npv.add(new BasicNameValuePair("TripId", TripId));
		
		String response = doPostAndExecute(serverUrl, npv);
		return (response == null) ? null : parseUrls(response);
	}
}
