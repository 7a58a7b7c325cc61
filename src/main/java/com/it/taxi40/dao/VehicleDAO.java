/*
 * Sends driver, vehicle and document data to a remote service and turns the text reply into a
 * ResultDTO. Each public method takes the service URL and its values as strings. It packs them
 * either into a multipart entity, where local paths become optional file parts, or into a list of
 * name-value pairs, and posts them through the inherited doPostAndExecute. A null reply is passed
 * back as null. Otherwise the two profile methods hand the reply to UserDAO.parseUser, and the two
 * document uploads use the private parseResult. The class declares no fields of its own, so its
 * methods can be called in any order.
 */
package com.it.taxi40.dao;

import android.util.Log;

import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.RemoteRequestResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VehicleDAO extends RemoteRequestResponse implements BaseInterface {

	public VehicleDAO()
	{
	}
	
	
	/**
	 * Registers a driver's vehicle in one multipart POST marked with request_type INSERT. Text
	 * values become string parts, and the two image paths become file parts. The reply is read by
	 * UserDAO.parseUser rather than by parseResult.
	 */
	public ResultDTO addDriverVehicleInfo(String serviceUrl, String VehicleUserId, String UserFirstName,
			String UserLastName, String UserTelephoneNo, String brand, String model, String year,
			String vehicle_lic_plate_no, String VehicleLicenceNumber, String UserProfileImage,
			String VehiclePhoto, String language, String UserMobileNumber, String UserCity, String UserNotificationId) {
		MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String resultStr = null;
		
		try {
			// Prefixing with "" turns each value into text, so a null argument becomes the string
			// "null" and is still sent as that part.
			me.addPart("language", new StringBody("" + language));
			me.addPart("VehicleUserId", new StringBody("" + VehicleUserId));
			// The same id is sent under both VehicleUserId and UserId.
			me.addPart("UserId", new StringBody("" + VehicleUserId));

			me.addPart("UserFirstName",new StringBody(""+UserFirstName));
			me.addPart("UserLastName",new StringBody(""+UserLastName));
			me.addPart("UserTelephoneNo", new StringBody(""+UserTelephoneNo));

			me.addPart("brand", new StringBody(""+brand));
			me.addPart("model", new StringBody(""+model));
			me.addPart("year", new StringBody(""+year));

			me.addPart("UserMobileNumber", new StringBody(""+UserMobileNumber));

			me.addPart("UserCity", new StringBody(""+UserCity));//driver City
			me.addPart("vehicle_lic_plate_no", new StringBody(""+vehicle_lic_plate_no));
			me.addPart("VehicleLicenceNumber", new StringBody(""+VehicleLicenceNumber));

			me.addPart("UserNotificationId", new StringBody(""+UserNotificationId));

			// A null or empty path leaves the part out entirely instead of sending an empty file
			// field.
			if (UserProfileImage != null && !UserProfileImage.equals("")) {
				File file = new File("" + UserProfileImage);
				FileBody bin = new FileBody(file);
				me.addPart("UserProfileImage", bin);
			}

			if (VehiclePhoto != null && !VehiclePhoto.equals("")) {
				File file = new File("" + VehiclePhoto);
				FileBody bin = new FileBody(file);
				me.addPart("VehiclePhoto", bin);
			}

			// Only the multipart calls send request_type INSERT; editDriverProfile adds no such
			// field.
			me.addPart("request_type", new StringBody("INSERT"));
			
		} catch (UnsupportedEncodingException e) {
			// StringBody's constructor declares UnsupportedEncodingException. If it is thrown,
			// only the stack trace is printed, and the method goes on to post the parts added
			// before the failure.
			e.printStackTrace();
		}

		// A null reply from doPostAndExecute is returned as null, so callers must check for it
		// before reading the result.
		resultStr = doPostAndExecute(serviceUrl, me);
		if (resultStr == null) {
			return null;
		}
		UserDAO userDAO = new UserDAO();
		return userDAO.parseUser(resultStr);

	}
	
	/**
	 * Sends the same driver and vehicle fields as addDriverVehicleInfo, but as plain name-value
	 * pairs, so no files are uploaded. Values are added as given, without the "" prefix, so a null
	 * argument stays null inside its pair.
	 */
	public ResultDTO editDriverProfile(String serviceUrl, String VehicleUserId, String UserFirstName,
			String UserLastName, String UserTelephoneNo, String brand, String model, String year,
			String vehicle_lic_plate_no, String VehicleLicenceNumber, String UserProfileImage,
			String VehiclePhoto, String language, String UserMobileNumber, String UserCity, String UserNotificationId) {

	ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
	String resultStr = null;

			npv.add(new BasicNameValuePair("language", language));
			npv.add(new BasicNameValuePair("VehicleUserId", VehicleUserId));
			npv.add(new BasicNameValuePair("UserId", VehicleUserId));

			npv.add(new BasicNameValuePair("UserFirstName", UserFirstName));
			npv.add(new BasicNameValuePair("UserLastName", UserLastName));
			npv.add(new BasicNameValuePair("UserTelephoneNo", UserTelephoneNo));

			npv.add(new BasicNameValuePair("brand", brand));
			npv.add(new BasicNameValuePair("model", model));
			npv.add(new BasicNameValuePair("year", year));

		npv.add(new BasicNameValuePair("UserMobileNumber", UserMobileNumber));

			npv.add(new BasicNameValuePair("UserCity", UserCity));//driver city
			npv.add(new BasicNameValuePair("vehicle_lic_plate_no", vehicle_lic_plate_no));
			npv.add(new BasicNameValuePair("VehicleLicenceNumber", VehicleLicenceNumber));

			// images are not changed on profile edit
			npv.add(new BasicNameValuePair("UserProfileImage", ""));
			npv.add(new BasicNameValuePair("VehiclePhoto", ""));

			npv.add(new BasicNameValuePair("UserNotificationId", UserNotificationId));

			resultStr = doPostAndExecute(serviceUrl, npv);
		if (resultStr == null) {
			return null;
		}
		UserDAO userDAO = new UserDAO();
		return userDAO.parseUser(resultStr);

	}
	
	/**
	 * Uploads up to five driver documents in one multipart POST. Each non-empty path becomes a
	 * file part named by a three-letter prefix plus _DriverDocumentFileName. For example, passing
	 * only receipt sends REC_DriverDocumentFileName together with language, UserId and
	 * request_type.
	 */
	public ResultDTO uploadDocument(String serviceUrl, String VehicleUserId, String officialIdentification,
			String receipt, String tarjeton, String liabilityInsurance, String cardCirculation, String language) {
		MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String resultStr = null;
		
		try {
			me.addPart("language", new StringBody("" + language));
			me.addPart("UserId", new StringBody("" + VehicleUserId));
			
			if (officialIdentification != null && !officialIdentification.equals("")) {
				File file = new File("" + officialIdentification);
				FileBody bin = new FileBody(file);
				me.addPart("OFF_DriverDocumentFileName", bin);
			}
			
			if (receipt != null && !receipt.equals("")) {
				File file = new File("" + receipt);
				FileBody bin = new FileBody(file);
				me.addPart("REC_DriverDocumentFileName", bin);
			}
			
			if (tarjeton != null && !tarjeton.equals("")) {
				File file = new File("" + tarjeton);
				FileBody bin = new FileBody(file);
				me.addPart("TAR_DriverDocumentFileName", bin);
			}
			
			if (liabilityInsurance != null && !liabilityInsurance.equals("")) {
				File file = new File("" + liabilityInsurance);
				FileBody bin = new FileBody(file);
				me.addPart("LIA_DriverDocumentFileName", bin);
			}
			
			if (cardCirculation != null && !cardCirculation.equals("")) {
				File file = new File("" + cardCirculation);
				FileBody bin = new FileBody(file);
				me.addPart("CIR_DriverDocumentFileName", bin);
			}
			me.addPart("request_type", new StringBody("INSERT"));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		resultStr = doPostAndExecute(serviceUrl, me);
		if (resultStr == null) {
			return null;
		}
		// Document replies go through parseResult, which reads success and msg from a JSON object.
		return parseResult(resultStr);
	}

	/**
	 * Uploads a single file under the part name File, with FileType sent alongside it as a text
	 * part. A null or empty path sends the form without any file part.
	 */
	public ResultDTO uploadDocumentPicture(String serviceUrl, String VehicleUserId, String FileType,
			String filePath, String language) {
		MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		String resultStr = null;
		
		try {
			me.addPart("language", new StringBody("" + language));
			me.addPart("UserId", new StringBody("" + VehicleUserId));
			
			me.addPart("FileType", new StringBody("" + FileType));

			if (filePath != null && !filePath.equals("")) {
				File file = new File("" + filePath);
				FileBody bin = new FileBody(file);
				me.addPart("File", bin);
			}
			me.addPart("request_type", new StringBody("INSERT"));

			// completeUrl is built only for the log line. The request itself goes to serviceUrl
			// with the multipart body, so this query-style text is never sent.
			String completeUrl = serviceUrl
					+ "&UserId=" + VehicleUserId
					+ "&FileType=" + FileType
					+ "&File=" + filePath
					+ "&language=" + language;
			Log.i(getClass().getName(), serviceUrl + " completeUrl : " + completeUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		resultStr = doPostAndExecute(serviceUrl, me);
		if (resultStr == null) {
			return null;
		}
		return parseResult(resultStr);
	}
	
	/**
	 * Starts from success "-2" and a generic retry message, so any branch that cannot read the
	 * reply leaves that failure state in place.
	 */
	private ResultDTO parseResult(String data) {
		String successCode = "-2";
		ResultDTO responseDTO = new ResultDTO();
		responseDTO.setSuccess(successCode);
		responseDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

		try {
			JSONObject jobj = null;
			JSONTokener jp = new JSONTokener(data);
			// nextValue reads only the first JSON value to decide the reply's type, and only then
			// is the full text parsed as an object. For example, "[1]" yields a JSONArray and
			// takes the else branch.
			Object resp = jp.nextValue();
			if (resp instanceof JSONObject) {
				jobj = new JSONObject(data);

				// Keys are copied only when present. {"success":"1"} gives success "1" and message
				// "Missing msg", while {"msg":"x"} keeps success "-2".
				if (jobj.has("success")) {
					responseDTO.setSuccess(jobj.getString("success"));
				}
				if (jobj.has("msg")) {
					responseDTO.setMessage(jobj.getString("msg"));
				} else {
					responseDTO.setMessage("Missing msg");
				}
			} else {
				// successCode still holds "-2" here, so errMsgOnSuccess ends up false and the
				// generic retry message is the one stored.
				responseDTO.setSuccess(successCode);
				boolean errMsgOnSuccess = true;
				if (successCode.equals("-2")) {
					errMsgOnSuccess = false;
				}
				if (errMsgOnSuccess) {
					responseDTO.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + data);
				} else {
					responseDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
				}
			}
		} catch (Exception e) {
			// Any exception, such as one from malformed JSON, resets success to "-2". With
			// successCode at "-2" the generic message is chosen again, so the exception text does
			// not reach the caller.
			e.printStackTrace();
			responseDTO.setSuccess("-2");
			boolean errMsgOnSuccess = true;
			if (successCode.equals("-2")) {
				errMsgOnSuccess = false;
			}
			if (errMsgOnSuccess) {
				responseDTO.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : " + e.getMessage() + "\nResponse : " + data);
			} else {
				responseDTO.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
			}
		}
		return responseDTO;
	}

}
