/*
 * Stores the session and app settings in one private SharedPreferences file. Getters read a key on
 * demand, and setters open a fresh editor and commit synchronously before they return. Plain
 * settings use one key each with a fixed default. The user and the URL set are spread over one key
 * per field. Cards, vehicle, driver data, ride result and documents are each stored as one Gson
 * JSON string. A stored user or URL set only counts as present when its leading key holds
 * non-empty text.
 */
package com.it.taxi40.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.DriverDocumentDTO;
import com.it.taxi40.dto.DriverOtherDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UrlDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.dto.VehicleDTO;

import java.lang.reflect.Type;
import java.util.List;

public class AppSession {

    /** Name of SharedPreferences File */
    private static final String SESSION_NAME = "com.it.desitio.utils.AppSession";
    private static final String LOGIN_ID = "loginId";
    private static final String PASSWORD = "password";
    /**
     * The key text is what sits in the file, so renaming it would leave any value already stored
     * under the old spelling unread.
     */
    private static final String IS_REMEMBER_ME = "isRemembarMe";
    
    /**
     * Opened once by the constructor and then read directly by every getter.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Each setter replaces this with a new editor, so no pending change carries over from one call
     * to the next.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * getLanguage returns this until setLanguage has stored a value.
     */
    private static final String DEFAULT_LANGUAGE = "es";

    public AppSession(Context context) {
	// MODE_PRIVATE limits the file to this app, and any instance opened under the same name in the
	// app reads and writes the same values.
	mSharedPreferences = context.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
    }

    public void setLogout(boolean isLogout) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean("isLogout", isLogout);
	// commit() writes synchronously and returns whether it succeeded, and that result is not used
	// here.
	prefsEditor.commit();
    }
    
    public boolean isLogout() {
        // With no stored flag this reads true, so a fresh install counts as logged out until
        // setLogout(false) runs.
        return mSharedPreferences.getBoolean("isLogout", true);
    }
    
    public void setLanguageDialog(boolean isDialog) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean("isLanguageDialog", isDialog);
	prefsEditor.commit();
    }
    
    public boolean isLanguageDialog() {
	// True by default, so the dialog counts as pending until it is stored as false.
	return mSharedPreferences.getBoolean("isLanguageDialog", true);
    }
    
    public void setLanguage(String language) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("language", language);
	prefsEditor.commit();
    }
    
    public String getLanguage() {
	return mSharedPreferences.getString("language", DEFAULT_LANGUAGE);
    }
    
    public void setRememberMe(boolean isRememberMe) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean(IS_REMEMBER_ME, isRememberMe);
	prefsEditor.commit();
	
    }
    
    public boolean isRememberMe() {
	// False until set, so remember me starts off.
	return mSharedPreferences.getBoolean(IS_REMEMBER_ME, false);
    }
    
    public void setLoginId(String loginId) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString(LOGIN_ID, loginId);
	prefsEditor.commit();
	
    }
    
    public String getLoginId() {
	// Gives an empty string, not null, when no login id has been stored.
	return mSharedPreferences.getString(LOGIN_ID, "");
    }
    
    /** The password is not kept on the phone: remember me keeps the login id, and a password stored before is removed. */
    public void setPassword(String password) {
	prefsEditor = mSharedPreferences.edit();
	// Removing a key that is not there has no effect, so calling this repeatedly is harmless.
	prefsEditor.remove(PASSWORD);
	prefsEditor.commit();
	
    }
    
    public String getPassword() {
	// After setPassword has run the key is gone, so this returns the empty default.
	return mSharedPreferences.getString(PASSWORD, "");
    }
    
    /*
     * Urls Setting
     */
    public UrlDTO getUrls() {
        UrlDTO urlDTO = null;
        
        String getWebServicesDirectory = mSharedPreferences.getString("getWebServicesDirectory", null);
        // The web services directory marks whether a URL set exists. When it is absent or empty
        // the method returns null without reading the other eleven keys, even if they hold values.
        if (getWebServicesDirectory != null && !getWebServicesDirectory.equals("")) {
            urlDTO = new UrlDTO();
            
            // Each key is named after the matching UrlDTO getter and must match the name setUrls
            // writes, or that field reads back as an empty string.
            urlDTO.setWebServicesDirectory(mSharedPreferences.getString("getWebServicesDirectory", ""));
            urlDTO.setUserImage(mSharedPreferences.getString("getUserImage", ""));
            urlDTO.setDriverLicenceImages(mSharedPreferences.getString("getDriverLicenceImages", ""));
            urlDTO.setVehicleImage(mSharedPreferences.getString("getVehicleImage", ""));
            urlDTO.setVehicleInsuranceImage(mSharedPreferences.getString("getVehicleInsuranceImage", ""));
            urlDTO.setVehicleRegistrationImage(mSharedPreferences.getString("getVehicleRegistrationImage", ""));
            urlDTO.setPrivacyHtmlPage(mSharedPreferences.getString("getPrivacyHtmlPage", ""));
            urlDTO.setSupportHtmlPage(mSharedPreferences.getString("getSupportHtmlPage", ""));
            urlDTO.setTermsHtmlPage(mSharedPreferences.getString("getTermsHtmlPage", ""));
            urlDTO.setSupportEmailAddress(mSharedPreferences.getString("getSupportEmailAddress", ""));
            urlDTO.setUserDocumentImages(mSharedPreferences.getString("getUserDocumentImages", ""));
            urlDTO.setHelpHtmlPage(mSharedPreferences.getString("getHelpHtmlPage", ""));
        }
        
        return urlDTO;
    }
    
    public void setUrls(UrlDTO urlDTO) {
        // A null argument writes nothing and leaves any stored URLs in place, unlike setUser,
        // which blanks its keys.
        if (urlDTO != null) {
            
            prefsEditor = mSharedPreferences.edit();
            // All twelve values go into one editor and one commit, so they are applied together.
            prefsEditor.putString("getWebServicesDirectory", urlDTO.getWebServicesDirectory());
            prefsEditor.putString("getUserImage", urlDTO.getUserImage());
            prefsEditor.putString("getDriverLicenceImages", urlDTO.getDriverLicenceImages());
            prefsEditor.putString("getVehicleImage", urlDTO.getVehicleImage());
            prefsEditor.putString("getVehicleInsuranceImage", urlDTO.getVehicleInsuranceImage());
            prefsEditor.putString("getVehicleRegistrationImage", urlDTO.getVehicleRegistrationImage());
            prefsEditor.putString("getPrivacyHtmlPage", urlDTO.getPrivacyHtmlPage());
            prefsEditor.putString("getSupportHtmlPage", urlDTO.getSupportHtmlPage());
            prefsEditor.putString("getTermsHtmlPage", urlDTO.getTermsHtmlPage());
            prefsEditor.putString("getSupportEmailAddress", urlDTO.getSupportEmailAddress());
            prefsEditor.putString("getUserDocumentImages", urlDTO.getUserDocumentImages());
            prefsEditor.putString("getHelpHtmlPage", urlDTO.getHelpHtmlPage());
            
	    prefsEditor.commit();
	}
    }
    /*
     * END Urls Setting
     */
    
    /*
     * User Setting
     */
    public void setUser(UserDTO userDTO) {
	// The editor is opened before the null check so that both branches share the single commit at
	// the end.
	prefsEditor = mSharedPreferences.edit();
    if (userDTO != null) {
	    // Keys follow the UserDTO getter names, and getUser reads these same names, so a key
	    // renamed here must also be renamed there.
	    prefsEditor.putString("getUserId", userDTO.getUserId());
	    prefsEditor.putString("getUserType", userDTO.getUserType());
	    prefsEditor.putString("getUserFirstName", userDTO.getUserFirstName());
	    prefsEditor.putString("getUserLastName", userDTO.getUserLastName());
	    prefsEditor.putString("getUserVarificationStatus", userDTO.getUserVarificationStatus());
	    prefsEditor.putString("getUserAddCardStatus", userDTO.getUserAddCardStatus());
	    prefsEditor.putString("getUserAddVehicleStatus", userDTO.getUserAddVehicleStatus());
	    prefsEditor.putString("getUserDocumentStatus", userDTO.getUserDocumentStatus());
	    prefsEditor.putString("getUserBankStatus", userDTO.getUserBankStatus());
	    prefsEditor.putString("getUserAdminStatus", userDTO.getUserAdminStatus());
	    prefsEditor.putString("getUserMobileNumber", userDTO.getUserMobileNumber());
	    prefsEditor.putString("getUserEmailAddress", userDTO.getUserEmailAddress());
	    prefsEditor.putString("getUserTelephoneNo", userDTO.getUserTelephoneNo());
	    prefsEditor.putString("getUserCity", userDTO.getUserCity());
	    prefsEditor.putString("getUserProfileImage", userDTO.getUserProfileImage());
	    prefsEditor.putString("getPassengerPaymentStatus", userDTO.getPassengerPaymentStatus());
	    prefsEditor.putString("getPassengerPayemntPendingTripId", userDTO.getPassengerPayemntPendingTripId());
	    prefsEditor.putString("getDriverAcceptTripStatus", userDTO.getDriverAcceptTripStatus());
	    prefsEditor.putString("getDriverAcceptTripId", userDTO.getDriverAcceptTripId());
        prefsEditor.putString("getUserChatName", userDTO.getUserChatName());
        prefsEditor.putString("getUserDesitioCredit", userDTO.getUserDesitioCredit());
        prefsEditor.putString("getUserAverageRate", userDTO.getUserAverageRate());
        prefsEditor.putString("getUserGcmRegId", userDTO.getUserGcmRegId());
        prefsEditor.putString("getUserLatitude", userDTO.getUserLatitude());
        prefsEditor.putString("getUserLongitude", userDTO.getUserLongitude());
	} else {
	    // A null user is written as empty strings rather than removed keys. getUser then returns
	    // null because the stored id is empty.
	    prefsEditor.putString("getUserId", "");
	    prefsEditor.putString("getUserType", "");
	    prefsEditor.putString("getUserFirstName", "");
	    prefsEditor.putString("getUserLastName", "");
	    prefsEditor.putString("getUserVarificationStatus", "");
	    prefsEditor.putString("getUserAddCardStatus", "");
	    prefsEditor.putString("getUserAddVehicleStatus", "");
	    prefsEditor.putString("getUserDocumentStatus", "");
	    prefsEditor.putString("getUserBankStatus", "");
	    prefsEditor.putString("getUserAdminStatus", "");
	    prefsEditor.putString("getUserMobileNumber", "");
	    prefsEditor.putString("getUserEmailAddress", "");
	    prefsEditor.putString("getUserTelephoneNo", "");
	    prefsEditor.putString("getUserCity", "");
	    prefsEditor.putString("getUserProfileImage", "");
	    prefsEditor.putString("getPassengerPaymentStatus", "");
	    prefsEditor.putString("getPassengerPayemntPendingTripId", "");
	    prefsEditor.putString("getDriverAcceptTripStatus", "");
	    prefsEditor.putString("getDriverAcceptTripId", "");
        prefsEditor.putString("getUserChatName", "");
        // Credit and average rate are reset to "0", the same defaults getUser uses, so these two
        // fields always hold numeric text after a clear.
        prefsEditor.putString("getUserDesitioCredit", "0");
        prefsEditor.putString("getUserAverageRate", "0");
        prefsEditor.putString("getUserGcmRegId", "");
        prefsEditor.putString("getUserLatitude", "");
        prefsEditor.putString("getUserLongitude", "");
	}
    prefsEditor.commit();
    }
    
    public UserDTO getUser() {
	UserDTO userDTO = null;
	
	String getUserId = mSharedPreferences.getString("getUserId", null);
	// A user exists only when the stored id is present and non-empty. After setUser(null) the id
	// is "", so this returns null.
	if (getUserId != null && !getUserId.equals("")) {
	    userDTO = new UserDTO();
	    
	    userDTO.setUserId(mSharedPreferences.getString("getUserId", ""));
	    userDTO.setUserType(mSharedPreferences.getString("getUserType", ""));
	    userDTO.setUserFirstName(mSharedPreferences.getString("getUserFirstName", ""));
	    userDTO.setUserLastName(mSharedPreferences.getString("getUserLastName", ""));
	    userDTO.setUserVarificationStatus(mSharedPreferences.getString("getUserVarificationStatus", ""));
	    userDTO.setUserAddCardStatus(mSharedPreferences.getString("getUserAddCardStatus", ""));
	    userDTO.setUserAddVehicleStatus(mSharedPreferences.getString("getUserAddVehicleStatus", ""));
	    userDTO.setUserDocumentStatus(mSharedPreferences.getString("getUserDocumentStatus", ""));
	    userDTO.setUserBankStatus(mSharedPreferences.getString("getUserBankStatus", ""));
	    userDTO.setUserAdminStatus(mSharedPreferences.getString("getUserAdminStatus", ""));
	    userDTO.setUserMobileNumber(mSharedPreferences.getString("getUserMobileNumber", ""));
	    userDTO.setUserEmailAddress(mSharedPreferences.getString("getUserEmailAddress", ""));
	    userDTO.setUserTelephoneNo(mSharedPreferences.getString("getUserTelephoneNo", ""));
	    userDTO.setUserCity(mSharedPreferences.getString("getUserCity", ""));
	    userDTO.setUserProfileImage(mSharedPreferences.getString("getUserProfileImage", ""));
	    userDTO.setPassengerPaymentStatus(mSharedPreferences.getString("getPassengerPaymentStatus", ""));
	    userDTO.setPassengerPayemntPendingTripId(mSharedPreferences.getString("getPassengerPayemntPendingTripId", ""));
	    userDTO.setDriverAcceptTripStatus(mSharedPreferences.getString("getDriverAcceptTripStatus", ""));
	    userDTO.setDriverAcceptTripId(mSharedPreferences.getString("getDriverAcceptTripId", ""));
	    userDTO.setUserChatName(mSharedPreferences.getString("getUserChatName", ""));
	    // Only credit and average rate fall back to "0", and every other field falls back to an
	    // empty string.
	    userDTO.setUserDesitioCredit(mSharedPreferences.getString("getUserDesitioCredit", "0"));
	    userDTO.setUserAverageRate(mSharedPreferences.getString("getUserAverageRate", "0"));
        userDTO.setUserGcmRegId(mSharedPreferences.getString("getUserGcmRegId", ""));
        userDTO.setUserLatitude(mSharedPreferences.getString("getUserLatitude", ""));
        userDTO.setUserLongitude(mSharedPreferences.getString("getUserLongitude", ""));
	}
	
	return userDTO;
    }
    /*
     * END User Setting
     */
    
    
    /*
     * Credit Card Setting
     */
    public List<CreditCardDTO> getCreditCardList() {
        List<CreditCardDTO> list;
        // The default is an empty string, not null, so a missing key reaches Gson as empty text
        // instead of taking the null branch.
        String ccJSONString = mSharedPreferences.getString("getCreditCardList", "");
        if (ccJSONString == null) {
            list = null;
        } else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // CreditCardDTO elements instead of untyped maps.
            Type listType = new TypeToken<List<CreditCardDTO>>() {
            }.getType();
            list = (List<CreditCardDTO>) gson.fromJson(ccJSONString, listType);
        }
        return list;
    }
    
    public void setCreditCardList(List<CreditCardDTO> creditCardList) {
	prefsEditor = mSharedPreferences.edit();
        if (creditCardList == null) {
            // In SharedPreferences, putString with null is the same as removing the key, so the
            // getter then reads its empty default.
            prefsEditor.putString("getCreditCardList", null);
        } else {
            Gson gson = new Gson();
            // The whole list is serialised as one JSON array, so each call replaces the stored
            // list entirely.
            String ccJSONString = gson.toJson(creditCardList);
            prefsEditor.putString("getCreditCardList", ccJSONString);
        }
	prefsEditor.commit();
    }
    /*
     * END Credit Card Setting
     */
    
    /*
     * Vehicle Setting
     */
    public VehicleDTO getVehicle() {
        VehicleDTO vehicleDTO;
        // As with the card list, a missing key yields empty text rather than null and is passed
        // straight to Gson.
        String vehicleJSONString = mSharedPreferences.getString("getVehicle", "");
        if (vehicleJSONString == null) {
            vehicleDTO = null;
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<VehicleDTO>() {
            }.getType();
            vehicleDTO = (VehicleDTO) gson.fromJson(vehicleJSONString, listType);
        }
        return vehicleDTO;
    }
    
    public void setVehicle(VehicleDTO vehicle) {
	prefsEditor = mSharedPreferences.edit();
        if (vehicle == null) {
            prefsEditor.putString("getVehicle", null);
        } else {
            Gson gson = new Gson();
            // The whole vehicle is serialised, so a later call replaces every stored field instead
            // of merging with the old object.
            String vehicleJSONString = gson.toJson(vehicle);
            prefsEditor.putString("getVehicle", vehicleJSONString);
        }
	prefsEditor.commit();
    }
    /*
     * END Vehicle Setting
     */
    
    /*
     * Driver Other Setting
     */
    public DriverOtherDTO getDriverOther() {
        DriverOtherDTO driverOtherDTO;
        // Reads back the JSON that setDriverOther wrote, and a missing key yields empty text
        // rather than null.
        String doJSONString = mSharedPreferences.getString("getDriverOther", "");
        if (doJSONString == null) {
            driverOtherDTO = null;
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<DriverOtherDTO>() {
            }.getType();
            driverOtherDTO = (DriverOtherDTO) gson.fromJson(doJSONString,
        	    listType);
        }
        return driverOtherDTO;
    }
    
    public void setDriverOther(DriverOtherDTO driverOther) {
	prefsEditor = mSharedPreferences.edit();
        if (driverOther == null) {
            // Storing null removes the key, so the getter sees only its empty default.
            prefsEditor.putString("getDriverOther", null);
        } else {
            Gson gson = new Gson();
            String doJSONString = gson.toJson(driverOther);
            prefsEditor.putString("getDriverOther", doJSONString);
        }
	prefsEditor.commit();
    }
    /*
     * End Driver Other Setting
     */
    
    /*
     * Pair Setting
     */
    public void setPairing(boolean isPairing){
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean("isPairing", isPairing);
	prefsEditor.commit();
    }
    
    public boolean isPairing() {
        // True until set, so pairing counts as on before anything is stored.
        return mSharedPreferences.getBoolean("isPairing", true);
    }
    /*
     * End Pair Setting
     */
    
    /*
     * Trip Id Setting
     */
    public void setTripId(String tripId) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("tripId", tripId);
	prefsEditor.commit();
    }
    
    public String getTripId() {
        // An empty string means no trip id has been stored.
        return mSharedPreferences.getString("tripId", "");
    }
    /*
     * END Trip Id Setting
     */
    
    /*
     * Ride Accepted Setting
     */
    public ResultDTO getRideAccepted() {
        ResultDTO resultDTO;
        // Holds the whole ResultDTO as JSON under one key, read back through the same Gson type.
        String doJSONString = mSharedPreferences.getString("getRideAccepted", "");
        if (doJSONString == null) {
            resultDTO = null;
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<ResultDTO>() {
            }.getType();
            resultDTO = (ResultDTO) gson.fromJson(doJSONString, listType);
        }
        return resultDTO;
    }
    
    public void setRideAccepted(ResultDTO resultDTO) {
	prefsEditor = mSharedPreferences.edit();
        if (resultDTO == null) {
            // Storing null removes the key, so the getter sees only its empty default.
            prefsEditor.putString("getRideAccepted", null);
        } else {
            Gson gson = new Gson();
            String doJSONString = gson.toJson(resultDTO);
            prefsEditor.putString("getRideAccepted", doJSONString);
        }
	prefsEditor.commit();
    }
    /*
     * END Ride Accepted Setting
     */
    
    /*
     * Ride Status Setting
     */
    public void setRideStatus(String status) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getRideStatus", status);
	prefsEditor.commit();
    }
    
    public String getRideStatus() {
        // Status is free text, and an empty string means nothing has been stored.
        return mSharedPreferences.getString("getRideStatus", "");
    }
    /*
     * END Ride Status Setting
     */
    
    /*
     * Ride Distance Setting
     */
    public String getRideDistance() {
        // The key is spelled getRideDistace and setRideDistance writes that same spelling. The
        // value is text, so callers that parse it get 0.0001 when nothing is stored.
        return mSharedPreferences.getString("getRideDistace", "0.0001");
    }
    
    public void setRideDistance(String distance) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getRideDistace", distance);
	prefsEditor.commit();
    }
    /*
     * END Ride Distance Setting
     */
    
    /*
     * Ride Latitude Setting
     */
    public String getRideLatitude() {
        // Coordinates are kept as text, and both latitude and longitude read "0.0" when unset.
        return mSharedPreferences.getString("getRideLatitude", "0.0");
    }
    
    public void setRideLatitude(String latitude) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getRideLatitude", latitude);
	prefsEditor.commit();
    }
    /*
     * END Ride Latitude Setting
     */
    
    /*
     * Ride Longitude Setting
     */
    public String getRideLongitude() {
        return mSharedPreferences.getString("getRideLongitude", "0.0");
    }
    
    public void setRideLongitude(String longitude) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getRideLongitude", longitude);
	prefsEditor.commit();
    }
    /*
     * END Ride Longitude Setting
     */
    
    /*
     * Time Setting
     */
    public void setTimeDriverList(int time) {
	prefsEditor = mSharedPreferences.edit();
	// Stored with putInt, so it has to be read back with getInt, since SharedPreferences throws
	// ClassCastException when a key is read as another type.
	prefsEditor.putInt("getTimeDriverList", time);
	prefsEditor.commit();
    }
    
    public int getTimeDriverList() {
        // Unset defaults for the five timing values: 120 here, 300 for driver update, 5 for
        // distance, and 20 each for driver ride and passenger ride.
        return mSharedPreferences.getInt("getTimeDriverList", 120);
    }
    
    public void setTimeDriverUpdate(int time) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putInt("getTimeDriverUpdate", time);
	prefsEditor.commit();
    }
    
    public int getTimeDriverUpdate() {
        return mSharedPreferences.getInt("getTimeDriverUpdate", 300);
    }
    
    public void setTimeDistance(int time) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putInt("getTimeDistance", time);
	prefsEditor.commit();
    }
    
    public int getTimeDistance() {
        return mSharedPreferences.getInt("getTimeDistance", 5);
    }
    
    public void setTimeDriverRide(int time) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putInt("getTimeDriverRide", time);
	prefsEditor.commit();
    }
    
    public int getTimeDriverRide() {
        return mSharedPreferences.getInt("getTimeDriverRide", 20);
    }
    
    public void setTimePassengerRide(int time) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putInt("getTimePassengerRide", time);
	prefsEditor.commit();
    }
    
    public int getTimePassengerRide() {
        return mSharedPreferences.getInt("getTimePassengerRide", 20);
    }
    /*
     * END Time Setting
     */
    
    /*
     * Driver Document
     */
    public List<DriverDocumentDTO> getDocumentList() {
        List<DriverDocumentDTO> list;
        // Follows the card list path: empty text when the key is missing, otherwise a JSON array
        // decoded into DriverDocumentDTO elements.
        String ccJSONString = mSharedPreferences.getString("getDocumentList", "");
        if (ccJSONString == null) {
            list = null;
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<DriverDocumentDTO>>() {
            }.getType();
            list = (List<DriverDocumentDTO>) gson.fromJson(ccJSONString,
        	    listType);
        }
        return list;
    }
    
    public void setDocumentList(List<DriverDocumentDTO> documentList) {
	prefsEditor = mSharedPreferences.edit();
        if (documentList == null) {
            prefsEditor.putString("getDocumentList", null);
        } else {
            Gson gson = new Gson();
            String ccJSONString = gson.toJson(documentList);
            // The whole document list is replaced on every call.
            prefsEditor.putString("getDocumentList", ccJSONString);
        }
	prefsEditor.commit();
    }
    /*
     * END Driver Document
     */
    
    /*
     * Image Path
     */
    public void setImagePath(String imagePath) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getImagePath", imagePath);
	prefsEditor.commit();
    }
    
    public String getImagePath() {
        // An empty string means no image path has been stored.
        return mSharedPreferences.getString("getImagePath", "");
    }
    /*
     * End Image Path
     */
    
    /*
     * Crop Image Path
     */
    public void setCropImagePath(String cropImagePath) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getCropImagePath", cropImagePath);
	prefsEditor.commit();
    }
    
    public String getCropImagePath() {
        // Kept under its own key, separate from the plain image path.
        return mSharedPreferences.getString("getCropImagePath", "");
    }
    /*
     * END Crop Image Path
     */
    
    /*
     * Image Uri
     */
    public void setImageUri(Uri imageUri) {
	prefsEditor = mSharedPreferences.edit();
	// imageUri must not be null, because toString() is called on it before anything is stored.
	prefsEditor.putString("getImageUri", imageUri.toString());
	prefsEditor.commit();
    }
    
    public Uri getImageUri() {
	String imageUri = mSharedPreferences.getString("getImageUri", "");
	// An absent or empty value gives null. Otherwise Uri.parse rebuilds the Uri from the text that
	// setImageUri stored.
	if (imageUri == null || imageUri.equals(""))
	    return null;
	return Uri.parse(imageUri);
    }
    /*
     * END Image Uri
     */
    
    /*
     * OP Marchant Id
     */
    public void setOPMarchantId(String marchantId) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getOPMarchantId", marchantId);
	prefsEditor.commit();
    }
    
    public String getOPMarchantId() {
        // Reads "-1" when no merchant id is stored, so callers can tell unset apart from any
        // stored id.
        return mSharedPreferences.getString("getOPMarchantId", "-1");
    }
    /*
     * END OP Marchant Id
     */
    
    /*
     * OP Api Key
     */
    public void setOPApiKey(String apiKey) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getOPApiKey", apiKey);
	prefsEditor.commit();
    }
    
    public String getOPApiKey() {
        // Like the merchant id, this reads "-1" when unset.
        return mSharedPreferences.getString("getOPApiKey", "-1");
    }
    /*
     * END OP Api Key
     */
    
    /*
     * OP Production Mode
     */
    public void setOPProductionMode(boolean isProductionMode) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean("getOPProductionMode", isProductionMode);
	prefsEditor.commit();
    }
    
    public boolean getOPProductionMode() {
        // Production mode reads true until it is stored as false.
        return mSharedPreferences.getBoolean("getOPProductionMode", true);
    }
    /*
     * END OP Production Mode
     */
    
    /*
     * Image Type
     */
    public void setImageType(String imageType) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getImageType", imageType);
	prefsEditor.commit();
    }
    
    public String getImageType() {
        return mSharedPreferences.getString("getImageType", "");
    }
    /*
     * END Image Type
     */
    
    /*
     * Login Again 
     */
    public void setLoginAgain(boolean isLoginAgain) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putBoolean("isLoginAgain", isLoginAgain);
	prefsEditor.commit();
    }
    
    public boolean isLoginAgain() {
        // True until set, like the logout and pairing flags.
        return mSharedPreferences.getBoolean("isLoginAgain", true);
    }
    /*
     * END Login Again
     */
    
    /*
     * Card Amount
     */
    public void setCardAmount(String amount) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getCardAmount", amount);
	prefsEditor.commit();
    }
    
    public String getCardAmount() {
        // Amounts are text that defaults to "0". The card, Visa/Master, Amex and city card amounts
        // are four separate keys with no link between them.
        return mSharedPreferences.getString("getCardAmount", "0");
    }
    /*
     * END Card Amount
     */
    
    /*
     * VisaMaster Amount
     */
    public void setVisaMasterAmount(String amount) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getVisaMasterAmount", amount);
	prefsEditor.commit();
    }
    
    public String getVisaMasterAmount() {
        // Set and read separately from the general card amount.
        return mSharedPreferences.getString("getVisaMasterAmount", "0");
    }
    /*
     * END VisaMaster Amount
     */
    
    /*
     * Amex Amount
     */
    public void setAmexAmount(String amount) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getAmexAmount", amount);
	prefsEditor.commit();
    }
    
    public String getAmexAmount() {
        // Set and read separately from the other amount keys.
        return mSharedPreferences.getString("getAmexAmount", "0");
    }
    /*
     * END Amex Amount
     */
    
    /*
     * City Card Amount
     */
    public void setCityCardAmount(String amount) {
	prefsEditor = mSharedPreferences.edit();
	prefsEditor.putString("getCityCardAmount", amount);
	prefsEditor.commit();
    }
    
    public String getCityCardAmount() {
        // Reads "0" when unset, like the other three amounts.
        return mSharedPreferences.getString("getCityCardAmount", "0");
    }
    /*
     * END City Card Amount
     */
}
