/*
 * Builds form or multipart POST requests for user account actions (registration, login, fetching a
 * user, profile edits and password changes) and turns each JSON reply into a ResultDTO. Every
 * request method sends its pairs through the inherited doPostAndExecute and, when a reply string
 * comes back, passes it to parseUser. parseUser fills the result's status and message, then hands
 * each nested section to its own parser: parseUserInfo, parseVehicleInfo, parseDriverOtherInfo,
 * parseDocumentList, and CreditCardDAO for the card list. Status values are strings: "1" means a
 * section parsed, and "-2" means a local parsing or format failure.
 */
package com.it.taxi40.dao;

import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.DriverDocumentDTO;
import com.it.taxi40.dto.DriverOtherDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.dto.VehicleDTO;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.RemoteRequestResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Request methods rely on doPostAndExecute from RemoteRequestResponse; the class holds no fields,
 * so each call shares no state with another.
 */
public class UserDAO extends RemoteRequestResponse implements BaseInterface {

    /**
     * Registers a user from the fields of the given UserDTO. It returns null when doPostAndExecute
     * yields no reply, so callers must check for null before reading the result.
     */
    public ResultDTO setUser(String serviceUrl, UserDTO user, String language, String ipAddress) {
        ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
        npv.add(new BasicNameValuePair("language", language));
        npv.add(new BasicNameValuePair("UserType", user.getUserType()));
        npv.add(new BasicNameValuePair("UserEmailAddress", user.getUserEmailAddress()));
        npv.add(new BasicNameValuePair("UserPassword", user.getUserPassword()));
        npv.add(new BasicNameValuePair("UserMobileNumber", user.getUserMobileNumber()));
        npv.add(new BasicNameValuePair("UserCity", user.getUserCity()));
        npv.add(new BasicNameValuePair("UserDeviceType", user.getUserDeviceType()));
        npv.add(new BasicNameValuePair("UserMobIMEI", user.getUserMobImei()));
        // The value stored as the GCM registration id is sent under the key UserNotificationId,
        // the same key used by the login and profile requests.
        npv.add(new BasicNameValuePair("UserNotificationId", user.getUserGcmRegId()));
        npv.add(new BasicNameValuePair("UserAppVersion", user.getUserAppVersion()));
        npv.add(new BasicNameValuePair("UserLatitude", user.getUserLatitude()));
        npv.add(new BasicNameValuePair("UserLongitude", user.getUserLongitude()));
        // The registration date is always sent blank, so the value comes from the server side and
        // is read back by parseUserInfo under the same key.
        npv.add(new BasicNameValuePair("UserRegistationDate", ""));
        npv.add(new BasicNameValuePair("UserFirstName", user.getUserFirstName()));
        npv.add(new BasicNameValuePair("UserLastName", user.getUserLastName()));
        npv.add(new BasicNameValuePair("UserIPAddress", ipAddress));

        // The pair list keeps insertion order, but the server reads values by key, so adding a
        // field only needs a new pair with the exact key the service expects.
        String response = doPostAndExecute(serviceUrl, npv);
        return (response == null) ? null : parseUser(response);
    }// End of function

    /**
     * Parses a full account reply. The status and message are preset to "-2" and a generic text,
     * so any path that stops early still returns a failure result and never null.
     */
    public ResultDTO parseUser(String response) {
        ResultDTO result = new ResultDTO();
        result.setSuccess("-2");
        result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            // The reply is tokenized once to check its top-level type; only a JSON object is
            // parsed further, and an array, bare string or number falls to the else branch.
            Object json = new JSONTokener(response).nextValue();

            // success
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(response);
                // setting success
                if (jsonObject.has("success")) result.setSuccess(jsonObject.getString("success"));

                // setting message
                if (jsonObject.has("msg")) result.setMessage(jsonObject.getString("msg"));
                else result.setMessage("Missing msg");


                // Sections are handled in a fixed order, and a failing section overwrites success
                // and message set earlier. For example, a reply with success "1" whose user_info
                // is not an object ends with success "-2" and the generic message.
                if (jsonObject.has("user_info")) {
                    String userInfo = jsonObject.getString("user_info");
                    UserDTO user = parseUserInfo(userInfo);
                    // parseUserInfo always returns a UserDTO, so the else branch reads that
                    // object's "-2" status and message instead of storing a half-filled user.
                    if (user != null && user.getSuccess().equals("1")) result.setUser(user);
                    else {
                        result.setSuccess(user.getSuccess());
                        result.setMessage(user.getMessage());
                    }
                }

                if (jsonObject.has("passenger_account_info")) {
                    String creditCardInfo = jsonObject.getString("passenger_account_info");
                    // The card list is stored whatever CreditCardDAO returns, including any null
                    // or empty list; no status check is done for this section.
                    List<CreditCardDTO> creditCardList = new CreditCardDAO().parseCreditCard(creditCardInfo);
                    result.setCreditCardList(creditCardList);
                }

                if (jsonObject.has("user_vehicle_info")) {
                    String vehicleInfo = jsonObject.getString("user_vehicle_info");
                    VehicleDTO vehicle = parseVehicleInfo(vehicleInfo);
                    // Works like the user section: the vehicle is kept only when parseVehicleInfo
                    // set its status to "1", otherwise its failure status and message replace the
                    // result's.
                    if (vehicle != null && vehicle.getSuccess().equals("1")) result.setVehicle(vehicle);
                    else {
                        result.setSuccess(vehicle.getSuccess());
                        result.setMessage(vehicle.getMessage());
                    }
                }

                if (jsonObject.has("driver_account_info")) {
                    String driverOtherInfo = jsonObject.getString("driver_account_info");
                    DriverOtherDTO driverOther = parseDriverOtherInfo(driverOtherInfo);
                    // Driver account data follows the same rule, so one malformed section is
                    // enough to turn the whole result into a failure even though the other
                    // sections stay filled.
                    if (driverOther != null && driverOther.getSuccess().equals("1"))
                        result.setDriverOther(driverOther);
                    else {
                        result.setSuccess(driverOther.getSuccess());
                        result.setMessage(driverOther.getMessage());
                    }
                }

                if (jsonObject.has("driver_document_rejected_image_info")) {
                    String document = jsonObject.getString("driver_document_rejected_image_info");
                    // parseDocumentList returns an empty list for an empty array and null for a
                    // non-array value or a parse error, so getDocumentList can hold null here.
                    List<DriverDocumentDTO> documentList = parseDocumentList(document);
                    result.setDocumentList(documentList);
                }

                if (jsonObject.has("CityCardAmount")) {
                    // The amount is kept as the raw string from the reply; no numeric parsing
                    // happens here.
                    result.setCityCardAmount(jsonObject.getString("CityCardAmount"));
                }
            } //unknown response format
            else {
                result.setSuccess("-2");
                // The condition compares a literal with itself, so only the generic message is
                // ever set; the branch that would include the raw response is not taken.
                if ("-2".equals("-2")) result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                else result.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + response);
            }
        }//end try
        catch (Exception exception) {
            // Any exception while reading keys, including a getString on a missing or unsuitable
            // value, lands here; fields already copied into the result stay set while the status
            // becomes "-2".
            exception.printStackTrace();

            //error in data parsing
            result.setSuccess("-2");
            // As in the format branch, the constant condition means the generic message replaces
            // the exception details.
            if ("-2".equals("-2")) result.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
            else
                result.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : " + exception.getMessage() + "\nResponse : " + response);
        }//end catch

        return result;
    }//End of function

    /**
     * Copies each known key from the user_info JSON into a new UserDTO. Every key is optional: a
     * missing key leaves that field at the DTO's default, and only reaching the end of the list
     * sets status "1".
     */
    public UserDTO parseUserInfo(String userInfo) {
        UserDTO user = new UserDTO();
        user.setSuccess("-2");
        user.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            // Tokenizing first separates a JSON object from other values; the text is then parsed
            // a second time into a JSONObject for key access.
            Object json = new JSONTokener(userInfo).nextValue();
            //success
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(userInfo);

                // Keys are matched exactly, with their case and spelling, as the service returns
                // them; renaming one here stops that field from being filled.
                if (jsonObject.has("UserId")) user.setUserId(jsonObject.getString("UserId"));
                if (jsonObject.has("UserDesitioCredit")) user.setUserDesitioCredit(jsonObject.getString("UserDesitioCredit"));

                if (jsonObject.has("UserType")) user.setUserType(jsonObject.getString("UserType"));
                if (jsonObject.has("UserPassword")) user.setUserPassword(jsonObject.getString("UserPassword"));
                if (jsonObject.has("UserEmailAddress")) user.setUserEmailAddress(jsonObject.getString("UserEmailAddress"));
                if (jsonObject.has("UserFirstName")) user.setUserFirstName(jsonObject.getString("UserFirstName"));
                if (jsonObject.has("UserLastName")) user.setUserLastName(jsonObject.getString("UserLastName"));
                if (jsonObject.has("UserMobileNumber")) user.setUserMobileNumber(jsonObject.getString("UserMobileNumber"));

                if (jsonObject.has("UserProfileImage")) {
                    user.setUserProfileImage(jsonObject.getString("UserProfileImage"));
                }

                if (jsonObject.has("UserLatitude")) user.setUserLatitude(jsonObject.getString("UserLatitude"));
                if (jsonObject.has("UserLongitude")) user.setUserLongitude(jsonObject.getString("UserLongitude"));

                if (jsonObject.has("UserLoginStatus")) user.setUserLoginStatus(jsonObject.getString("UserLoginStatus"));

                if (jsonObject.has("UserCity")) user.setUserCity(jsonObject.getString("UserCity"));
                if (jsonObject.has("UserCountry")) user.setUserCountry(jsonObject.getString("UserCountry"));

                if (jsonObject.has("UserDeviceType")) user.setUserDeviceType(jsonObject.getString("UserDeviceType"));
                // The reply key is UserMobImei, while setUser and userLogin send the device id as
                // UserMobIMEI, so the two spellings must each match their own direction.
                if (jsonObject.has("UserMobImei")) user.setUserMobImei(jsonObject.getString("UserMobImei"));
                if (jsonObject.has("UserGcmRegId")) user.setUserGcmRegId(jsonObject.getString("UserGcmRegId"));

                if (jsonObject.has("UserAppVersion")) user.setUserAppVersion(jsonObject.getString("UserAppVersion"));

                if (jsonObject.has("UserVarificationCode")) {
                    user.setUserVarificationCode(jsonObject.getString("UserVarificationCode"));
                }

                if (jsonObject.has("UserAverageRate")) user.setUserAverageRate(jsonObject.getString("UserAverageRate"));
                if (jsonObject.has("UserRegistationDate")) user.setUserRegistationDate(jsonObject.getString("UserRegistationDate"));

                if (jsonObject.has("UserAdminStatus")) user.setUserAdminStatus(jsonObject.getString("UserAdminStatus"));
                if (jsonObject.has("passengerPaymentStatus")) {
                    user.setPassengerPaymentStatus(jsonObject.getString("passengerPaymentStatus"));
                }

                // The key spelling passengerPayemntPendingTripId is matched as it stands in the
                // reply.
                if (jsonObject.has("passengerPayemntPendingTripId")) {
                    user.setPassengerPayemntPendingTripId(jsonObject.getString("passengerPayemntPendingTripId"));
                }

                if (jsonObject.has("UserAddCardStatus")) user.setUserAddCardStatus(jsonObject.getString("UserAddCardStatus"));
                if (jsonObject.has("UserAddVehicleStatus")) {
                    user.setUserAddVehicleStatus(jsonObject.getString("UserAddVehicleStatus"));
                }
                if (jsonObject.has("UserVarificationStatus")) {
                    user.setUserVarificationStatus(jsonObject.getString("UserVarificationStatus"));
                }
                if (jsonObject.has("UserDeleteStatus")) user.setUserDeleteStatus(jsonObject.getString("UserDeleteStatus"));
                if (jsonObject.has("UserUpdateTimeStamp")) {
                    user.setUserUpdateTimeStamp(jsonObject.getString("UserUpdateTimeStamp"));
                }
                if (jsonObject.has("UserDocumentStatus")) user.setUserDocumentStatus(jsonObject.getString("UserDocumentStatus"));
                if (jsonObject.has("UserBankStatus")) user.setUserBankStatus(jsonObject.getString("UserBankStatus"));

                if (jsonObject.has("UserTelephoneNo")) user.setUserTelephoneNo(jsonObject.getString("UserTelephoneNo"));

                if (jsonObject.has("DriverAcceptTripStatus")) {
                    user.setDriverAcceptTripStatus(jsonObject.getString("DriverAcceptTripStatus"));
                }
                if (jsonObject.has("DriverAcceptTripId")){
                    user.setDriverAcceptTripId(jsonObject.getString("DriverAcceptTripId"));
                }
                //chat option

                if (jsonObject.has("UserChatName")) user.setUserChatName(jsonObject.getString("UserChatName"));
                // Chat name and group name are read last; a failure before this point leaves them
                // unset and the status at "-2".
                if (jsonObject.has("UserGroupName")) user.setUserGroupName(jsonObject.getString("UserGroupName"));

                //success
                user.setSuccess("1");
            } //unknown response format
            else {
                user.setSuccess("-2");
                // The constant condition selects the generic message, so the raw user_info text is
                // never placed in the message.
                if ("-2".equals("-2")) user.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                else
                    user.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + userInfo);
            }
        }//end try
        catch (Exception exception) {
            // On an exception, fields set before the failing key remain on the returned user, but
            // its status stays "-2", and parseUser then drops the user from the result.
            exception.printStackTrace();

            //error in data parsing
            user.setSuccess("-2");
            if ("-2".equals("-2")) user.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
            else
                user.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : " + exception.getMessage() + "\nResponse : " + userInfo);
        }

        return user;
    }//End of function

    /**
     * Logs in with an email or login id and password plus device details. The reply goes through
     * parseUser, so a successful login yields the same user, vehicle and driver sections as
     * registration, and a missing reply yields null.
     */
    public ResultDTO userLogin(String serviceUrl, String loginId, String password, String deviceId, String gcmId, String userDeviceType, String appVersion, String language, String ipAddress) {
        ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
        npv.add(new BasicNameValuePair("language", language));
        // The login id is sent under UserEmailAddress, the same key registration uses for the
        // email.
        npv.add(new BasicNameValuePair("UserEmailAddress", loginId));
        npv.add(new BasicNameValuePair("UserPassword", password));
        npv.add(new BasicNameValuePair("UserMobIMEI", deviceId));
        npv.add(new BasicNameValuePair("UserNotificationId", gcmId));
        npv.add(new BasicNameValuePair("UserDeviceType", userDeviceType));
        npv.add(new BasicNameValuePair("UserAppVersion", appVersion));
        npv.add(new BasicNameValuePair("UserIPAddress", ipAddress));

        String response = doPostAndExecute(serviceUrl, npv);
        return (response == null) ? null : parseUser(response);
    }// End of function

    /**
     * Sends profile changes as a multipart body so a picture file can be attached. Each text value
     * is prefixed with an empty string, so a null argument is sent as the four-letter text null
     * rather than failing.
     */
    public ResultDTO editPassengerProfileImage(String serviceUrl, String userId, String firstName, String lastName, String mobile, String passengerImagePath, String gcmId, String language) {
        MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            me.addPart("language", new StringBody("" + language));
            me.addPart("UserId", new StringBody("" + userId));
            me.addPart("UserFirstName", new StringBody("" + firstName));
            me.addPart("UserLastName", new StringBody("" + lastName));
            me.addPart("UserMobileNumber", new StringBody("" + mobile));
            me.addPart("UserNotificationId", new StringBody("" + gcmId));

            // The file part is added only for a non-null, non-empty path, so a blank path changes
            // the text fields and leaves the stored picture alone.
            if (passengerImagePath != null && !passengerImagePath.equals("")) {
                me.addPart("UserProfileImage", new FileBody(new File("" + passengerImagePath)));
            }

            // Every request from this method carries request_type INSERT.
            me.addPart("request_type", new StringBody("INSERT"));
        } catch (UnsupportedEncodingException e) {
            // If a StringBody cannot be built, the parts added so far are kept and the remaining
            // ones are skipped, yet the request below is still sent.
            e.printStackTrace();
        }

        // This overload of doPostAndExecute takes the multipart entity instead of a pair list; the
        // reply is parsed exactly as for the form requests.
        String response = doPostAndExecute(serviceUrl, me);
        return (response == null) ? null : parseUser(response);
    }

    /**
     * Sends the same profile fields as plain form pairs, with no file attached. UserProfileImage
     * is always sent empty, so the image path argument has no effect on the request.
     */
    public ResultDTO editPassengerProfile(String serviceUrl, String userId, String firstName, String lastName, String mobile, String passengerImagePath, String gcmId, String language) {
        ArrayList<NameValuePair> npv = new ArrayList<>();
        npv.add(new BasicNameValuePair("language", language));
        npv.add(new BasicNameValuePair("UserId", userId));
        npv.add(new BasicNameValuePair("UserFirstName", firstName));
        npv.add(new BasicNameValuePair("UserLastName", lastName));
        npv.add(new BasicNameValuePair("UserMobileNumber", mobile));
        npv.add(new BasicNameValuePair("UserNotificationId", gcmId));
        npv.add(new BasicNameValuePair("UserProfileImage", ""));

        String response = doPostAndExecute(serviceUrl, npv);
        return (response == null) ? null : parseUser(response);
    }

    /**
     * Reads the user_vehicle_info object into a VehicleDTO with the same scheme as parseUserInfo:
     * preset "-2", every key optional, status "1" only after all keys are read.
     */
    public VehicleDTO parseVehicleInfo(String vehicleInfo) {
        VehicleDTO vehicle = new VehicleDTO();
        vehicle.setSuccess("-2");
        vehicle.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            Object json = new JSONTokener(vehicleInfo).nextValue();

            //success
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(vehicleInfo);

                // Each vehicle value is kept as a string, including the model year, so no number
                // conversion can fail here.
                if (jsonObject.has("VehicleId")) vehicle.setVehicleId(jsonObject.getString("VehicleId"));

                if (jsonObject.has("VehicleUserId")) vehicle.setVehicleUserId(jsonObject.getString("VehicleUserId"));
                if (jsonObject.has("VehicleLicensePlateNo")) vehicle.setVehicleLicensePlateNo(jsonObject.getString("VehicleLicensePlateNo"));
                if (jsonObject.has("VehicleModel")) vehicle.setVehicleModel(jsonObject.getString("VehicleModel"));
                if (jsonObject.has("VehicleModelYear")) vehicle.setVehicleModelYear(jsonObject.getString("VehicleModelYear"));
                if (jsonObject.has("VehicleBrand")) vehicle.setVehicleBrand(jsonObject.getString("VehicleBrand"));
                if (jsonObject.has("VehiclePhoto")) vehicle.setVehiclePhoto(jsonObject.getString("VehiclePhoto"));
                if (jsonObject.has("VehicleLicenceNumber")) vehicle.setVehicleLicenceNumber(jsonObject.getString("VehicleLicenceNumber"));
                if (jsonObject.has("VehicleDriverLicenceNumber")) vehicle.setVehicleDriverLicenceNumber(jsonObject.getString("VehicleDriverLicenceNumber"));

                if (jsonObject.has("VehicleAdminStatus")) vehicle.setVehicleAdminStatus(jsonObject.getString("VehicleAdminStatus"));
                if (jsonObject.has("VehicleDeleteStatus")) vehicle.setVehicleDeleteStatus(jsonObject.getString("VehicleDeleteStatus"));

                //success
                vehicle.setSuccess("1");
            } //unknown response format
            else {
                vehicle.setSuccess("-2");
                // The constant condition means the raw vehicle text is never put into the message.
                if ("-2".equals("-2")) vehicle.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                else
                    vehicle.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + vehicleInfo);
            }
        }//end try
        catch (Exception exception) {
            // A failure partway through leaves earlier vehicle fields set but the status at "-2",
            // which parseUser then copies onto the whole result.
            exception.printStackTrace();

            //error in data parsing
            vehicle.setSuccess("-2");
            if ("-2".equals("-2")) vehicle.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
            else
                vehicle.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : " + exception.getMessage() + "\nResponse : " + vehicleInfo);
        }

        return vehicle;
    }//End of function

    /**
     * Reads the driver_account_info object into a DriverOtherDTO: bank details, licence data,
     * earnings and status flags, all as strings. Status becomes "1" only once every optional key
     * has been checked.
     */
    public DriverOtherDTO parseDriverOtherInfo(String driverOtherInfo) {
        DriverOtherDTO driverOther = new DriverOtherDTO();
        driverOther.setSuccess("-2");
        driverOther.setMessage("Whoops! Something is happen unexpectedly. Please try again.");

        try {
            Object json = new JSONTokener(driverOtherInfo).nextValue();

            //success
            if (json instanceof JSONObject) {
                JSONObject jsonObject = new JSONObject(driverOtherInfo);

                if (jsonObject.has("DriverId")) driverOther.setDriverId(jsonObject.getString("DriverId"));
                if (jsonObject.has("DriverUserId")) driverOther.setDriverUserId(jsonObject.getString("DriverUserId"));
                if (jsonObject.has("DriverRecipientId")) driverOther.setDriverRecipientId(jsonObject.getString("DriverRecipientId"));
                if (jsonObject.has("DriverCustomerId")) driverOther.setDriverCustomerId(jsonObject.getString("DriverCustomerId"));

                if (jsonObject.has("DriverBankAccountId")) driverOther.setDriverBankAccountId(jsonObject.getString("DriverBankAccountId"));
                if (jsonObject.has("DriverBankName")) driverOther.setDriverBankName(jsonObject.getString("DriverBankName"));
                // The keys DriverAccuountName and DriverAccuountNumber are matched with their
                // spelling as it stands in the reply.
                if (jsonObject.has("DriverAccuountName")) driverOther.setDriverAccuountName(jsonObject.getString("DriverAccuountName"));
                if (jsonObject.has("DriverAccuountNumber")) driverOther.setDriverAccuountNumber(jsonObject.getString("DriverAccuountNumber"));
                if (jsonObject.has("UserNameInBankAcc")) driverOther.setUserNameInBankAcc(jsonObject.getString("UserNameInBankAcc"));

                if (jsonObject.has("DriverlicenceImage")) driverOther.setDriverlicenceImage(jsonObject.getString("DriverlicenceImage"));
                if (jsonObject.has("DriverlicenceNumber")) driverOther.setDriverlicenceNumber(jsonObject.getString("DriverlicenceNumber"));
                if (jsonObject.has("DriverCompanyName")) driverOther.setDriverCompanyName(jsonObject.getString("DriverCompanyName"));
                if (jsonObject.has("DriverlicenceExpireDate")) driverOther.setDriverlicenceExpireDate(jsonObject.getString("DriverlicenceExpireDate"));
                if (jsonObject.has("DriverAddress")) driverOther.setDriverAddress(jsonObject.getString("DriverAddress"));

                // Earnings and transfer amounts stay strings; any arithmetic on them must parse
                // them where they are used.
                if (jsonObject.has("DriverTotalEarn")) driverOther.setDriverTotalEarn(jsonObject.getString("DriverTotalEarn"));
                if (jsonObject.has("DriverDesitioAmount")) driverOther.setDriverDesitioAmount(jsonObject.getString("DriverDesitioAmount"));
                if (jsonObject.has("DriverTransferAmount")) driverOther.setDriverTransferAmount(jsonObject.getString("DriverTransferAmount"));

                if (jsonObject.has("DriverAvailableStatus")) driverOther.setDriverAvailableStatus(jsonObject.getString("DriverAvailableStatus"));
                if (jsonObject.has("DriverAcountStatus")) driverOther.setDriverAcountStatus(jsonObject.getString("DriverAcountStatus"));
                if (jsonObject.has("DriverOnRideStatus")) driverOther.setDriverOnRideStatus(jsonObject.getString("DriverOnRideStatus"));
                if (jsonObject.has("DriverOnSharedStatus")) driverOther.setDriverOnSharedStatus(jsonObject.getString("DriverOnSharedStatus"));

                //success
                driverOther.setSuccess("1");
            } //unknown response format
            else {
                driverOther.setSuccess("-2");
                // The constant condition keeps the generic message, so the raw driver text is not
                // shown.
                if ("-2".equals("-2")) driverOther.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
                else
                    driverOther.setMessage("Whoops! Something is happen unexpectedly. Response is not in proper format.\nResponse : " + driverOtherInfo);
            }
        }//end try
        catch (Exception exception) {
            // As with the other section parsers, a thrown exception leaves the partial object in
            // place with status "-2".
            exception.printStackTrace();

            //error in data parsing
            driverOther.setSuccess("-2");
            if ("-2".equals("-2")) driverOther.setMessage("Whoops! Something is happen unexpectedly. Please try again.");
            else
                driverOther.setMessage("Whoops! Something is happen unexpectedly. Exception in data parsing.\nException : " + exception.getMessage() + "\nResponse : " + driverOtherInfo);
        }

        return driverOther;
    }//End of function


    /**
     * Builds the list of rejected driver documents. Unlike the other parsers it carries no status:
     * it returns a list (possibly empty) on success and null when the value is not a JSON array or
     * parsing throws.
     */
    private List<DriverDocumentDTO> parseDocumentList(String documentList) {
        try {
            Object json = new JSONTokener(documentList).nextValue();

            //success
            if (json instanceof JSONArray) {
                List<DriverDocumentDTO> list = new ArrayList<DriverDocumentDTO>();

                JSONArray jsonArray = new JSONArray(documentList);
                // An empty array returns the new empty list at once; the loop below would give the
                // same result.
                if (jsonArray.length() == 0) return list;

                for (int index = 0; index < jsonArray.length(); index++) {
                    // Each element is read as a string and tokenized again, so only elements whose
                    // text is a JSON object become DTOs.
                    String document = jsonArray.getString(index);

                    Object obj = new JSONTokener(document).nextValue();

                    // Elements that are not objects are skipped silently, so the list can be
                    // shorter than the array. For example, an array of three items where one is a
                    // plain string yields two documents.
                    if (obj instanceof JSONObject) {
                        JSONObject jobj = new JSONObject(document);
                        DriverDocumentDTO docDTO = new DriverDocumentDTO();

                        if (jobj.has("DriverDocumentId")) docDTO.setDriverDocumentId(jobj.getString("DriverDocumentId"));
                        if (jobj.has("DriverDocumentType")) docDTO.setDriverDocumentType(jobj.getString("DriverDocumentType"));
                        if (jobj.has("DriverDocumentUserId")) docDTO.setDriverDocumentUserId(jobj.getString("DriverDocumentUserId"));
                        if (jobj.has("DriverDocumentFileName")) docDTO.setDriverDocumentFileName(jobj.getString("DriverDocumentFileName"));
                        if (jobj.has("DriverDocumentDateTime")) docDTO.setDriverDocumentDateTime(jobj.getString("DriverDocumentDateTime"));
                        if (jobj.has("DriverDocumentVerifyStatus")) docDTO.setDriverDocumentVerifyStatus(jobj.getString("DriverDocumentVerifyStatus"));
                        if (jobj.has("DriverDocumentComment")) docDTO.setDriverDocumentComment(jobj.getString("DriverDocumentComment"));
                        if (jobj.has("DriverDocumentStatus")) docDTO.setDriverDocumentStatus(jobj.getString("DriverDocumentStatus"));
                        if (jobj.has("DriverDocumentDeleteStatus")) docDTO.setDriverDocumentDeleteStatus(jobj.getString("DriverDocumentDeleteStatus"));

                        list.add(docDTO);
                    }
                }//end for loop

                return list;
            } //unknown response format
            else {
                // A non-array value such as an object or string yields null, not an empty list, so
                // callers of getDocumentList must check for null.
                return null;
            }
        }//end try
        catch (Exception exception) {
            // Any exception, even one on the last element, discards the documents already
            // collected and returns null.
            exception.printStackTrace();

            //error in data parsing
            return null;
        }
    }


    /**
     * Fetches one user's current data by id and parses the reply like a login. The id is sent
     * under the lowercase key userId, and keys are case-sensitive, so this spelling must match
     * what the service reads.
     */
    public ResultDTO getUser(String serviceUrl, String userId, String language) {
        ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
        npv.add(new BasicNameValuePair("language", language));
        npv.add(new BasicNameValuePair("userId", userId));

        String response = doPostAndExecute(serviceUrl, npv);
        return (response == null) ? null : parseUser(response);
    }// End of function


    /**
     * Sends the old and new passwords for a user id. The reply goes through parseUser, so success
     * and message come from the service, and any user_info in the reply refreshes the returned
     * user.
     */
    public ResultDTO changePassword(String serviceUrl, String userId, String oldPW, String newPW, String language) {
        ArrayList<NameValuePair> npv = new ArrayList<NameValuePair>();
        npv.add(new BasicNameValuePair("language", language));
        npv.add(new BasicNameValuePair("UserId", userId));
        npv.add(new BasicNameValuePair("OldPassword", oldPW));
        npv.add(new BasicNameValuePair("NewPassword", newPW));

        // A null reply gives a null result, separate from a "-2" result produced when a reply
        // arrives but cannot be parsed.
        String response = doPostAndExecute(serviceUrl, npv);
        return (response == null) ? null : parseUser(response);
    }// End of function


}// End of class
