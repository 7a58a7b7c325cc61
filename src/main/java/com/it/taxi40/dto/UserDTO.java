/*
 * Holds one user record, whether passenger or driver as the type text says: identity and contact
 * details, position, device and app data, and a set of status flags for payment, cards, vehicle,
 * verification, documents, bank and accepted trips. Every field is text that starts as the empty
 * string, and each accessor only reads or writes its own field, so any parsing or check falls to
 * the caller.
 */
package com.it.taxi40.dto;

public class UserDTO
{
	/**
	 * Same success and message pair as the other reply objects, so a user reply can carry its own
	 * outcome.
	 */
	private String success = "";
	private String message = "";
	/**
	 * The id is text. Compare it with equals, since == compares String references and may be false
	 * for equal ids.
	 */
	private String userId = "";
	/**
	 * Credit is text. For example, parsing "25.00" gives 25.0, but an untouched field, the empty
	 * string, throws NumberFormatException.
	 */
	private String userDesitioCredit = "";
	/**
	 * The user type is a text code, and an unset one reads as the empty string rather than as any
	 * type.
	 */
	private String userType = "";
	private String userPassword = "";
	private String userEmailAddress = "";
	private String userFirstName = "";
	private String userLastName = "";
	/**
	 * Phone numbers kept as text hold on to a leading zero or plus sign that a numeric type would
	 * drop.
	 */
	private String userMobileNumber = "";
	private String userProfileImage = "";
	/**
	 * Coordinates are decimal text, so the same empty-string parsing rule applies before turning
	 * them into doubles.
	 */
	private String userLatitude = "";
	private String userLongitude = "";
	/**
	 * Status fields from here on are text codes. Check them with equals, and treat the empty
	 * string as never set.
	 */
	private String userLoginStatus = "";
	private String userCity = "";
	private String userCountry = "";
	/**
	 * Device type, userMobImei, userGcmRegId and app version are stored exactly as received, with
	 * no format check.
	 */
	private String userDeviceType = "";
	private String userMobImei = "";
	private String userGcmRegId = "";
	private String userAppVersion = "";
	private String userVarificationCode = "";
	/**
	 * The average rate is text. For example, "4.5" parses to 4.5, and the empty string fails to
	 * parse.
	 */
	private String userAverageRate = "";
	private String userRegistationDate = "";
	private String userAdminStatus = "";
	/**
	 * The payment status and pending trip id are separate fields, so nothing here clears the id
	 * when the status changes.
	 */
	private String passengerPaymentStatus = "";
	private String passengerPayemntPendingTripId = "";
	/**
	 * Each of these flags is set on its own, and none implies another.
	 */
	private String userAddCardStatus = "";
	private String userAddVehicleStatus = "";
	private String userVarificationStatus = "";
	private String userDeleteStatus = "";
	private String userUpdateTimeStamp = "";
	private String userDocumentStatus = "";
	private String userBankStatus = "";
	/**
	 * A separate field from the mobile number above, and setting one leaves the other as it was.
	 */
	private String userTelephoneNo = "";
	/**
	 * The accept status and accepted trip id are independent fields, and nothing keeps them
	 * consistent.
	 */
	private String driverAcceptTripStatus = "";
	private String driverAcceptTripId = "";
	/**
	 * The chat and group names are plain text with no check applied.
	 */
	private String userChatName = "";
	private String userGroupName = "";

	public String getSuccess()
	{
		return success;
	}

	public void setSuccess(String success)
	{
		this.success = success;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getUserId()
	{
		return userId;
	}

	/**
	 * Setters store exactly what they get. A null passed in replaces the empty-string default, so
	 * the getter then returns null.
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getUserDesitioCredit()
	{
		return userDesitioCredit;
	}

	public void setUserDesitioCredit(String userDesitioCredit)
	{
		this.userDesitioCredit = userDesitioCredit;
	}

	public String getUserType()
	{
		return userType;
	}

	public void setUserType(String userType)
	{
		this.userType = userType;
	}

	public String getUserPassword()
	{
		return userPassword;
	}

	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}

	public String getUserEmailAddress()
	{
		return userEmailAddress;
	}

	public void setUserEmailAddress(String userEmailAddress)
	{
		this.userEmailAddress = userEmailAddress;
	}

	public String getUserFirstName()
	{
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName)
	{
		this.userFirstName = userFirstName;
	}

	public String getUserLastName()
	{
		return userLastName;
	}

	public void setUserLastName(String userLastName)
	{
		this.userLastName = userLastName;
	}

	public String getUserMobileNumber()
	{
		return userMobileNumber;
	}

	public void setUserMobileNumber(String userMobileNumber)
	{
		this.userMobileNumber = userMobileNumber;
	}

	public String getUserProfileImage()
	{
		return userProfileImage;
	}

	public void setUserProfileImage(String userProfileImage)
	{
		this.userProfileImage = userProfileImage;
	}

	public String getUserLatitude()
	{
		return userLatitude;
	}

	public void setUserLatitude(String userLatitude)
	{
		this.userLatitude = userLatitude;
	}

	public String getUserLongitude()
	{
		return userLongitude;
	}

	public void setUserLongitude(String userLongitude)
	{
		this.userLongitude = userLongitude;
	}

	public void setUserLoginStatus(String userLoginStatus)
	{
		this.userLoginStatus = userLoginStatus;
	}

	public String getUserCity()
	{
		return userCity;
	}

	public void setUserCity(String userCity)
	{
		this.userCity = userCity;
	}

	public void setUserCountry(String userCountry)
	{
		this.userCountry = userCountry;
	}

	public String getUserDeviceType()
	{
		return userDeviceType;
	}

	public void setUserDeviceType(String userDeviceType)
	{
		this.userDeviceType = userDeviceType;
	}

	public String getUserMobImei()
	{
		return userMobImei;
	}

	public void setUserMobImei(String userMobImei)
	{
		this.userMobImei = userMobImei;
	}

	public String getUserGcmRegId()
	{
		return userGcmRegId;
	}

	public void setUserGcmRegId(String userGcmRegId)
	{
		this.userGcmRegId = userGcmRegId;
	}

	public String getUserAppVersion()
	{
		return userAppVersion;
	}

	public void setUserAppVersion(String userAppVersion)
	{
		this.userAppVersion = userAppVersion;
	}

	public void setUserVarificationCode(String userVarificationCode)
	{
		this.userVarificationCode = userVarificationCode;
	}

	public String getUserAverageRate()
	{
		return userAverageRate;
	}

	public void setUserAverageRate(String userAverageRate)
	{
		this.userAverageRate = userAverageRate;
	}

	public void setUserRegistationDate(String userRegistationDate)
	{
		this.userRegistationDate = userRegistationDate;
	}

	public String getUserAdminStatus()
	{
		return userAdminStatus;
	}

	public void setUserAdminStatus(String userAdminStatus)
	{
		this.userAdminStatus = userAdminStatus;
	}

	public String getPassengerPaymentStatus()
	{
		return passengerPaymentStatus;
	}

	public void setPassengerPaymentStatus(String passengerPaymentStatus)
	{
		this.passengerPaymentStatus = passengerPaymentStatus;
	}

	public String getPassengerPayemntPendingTripId()
	{
		return passengerPayemntPendingTripId;
	}

	public void setPassengerPayemntPendingTripId(String passengerPayemntPendingTripId)
	{
		this.passengerPayemntPendingTripId = passengerPayemntPendingTripId;
	}

	public String getUserAddCardStatus()
	{
		return userAddCardStatus;
	}

	public void setUserAddCardStatus(String userAddCardStatus)
	{
		this.userAddCardStatus = userAddCardStatus;
	}

	public String getUserAddVehicleStatus()
	{
		return userAddVehicleStatus;
	}

	public void setUserAddVehicleStatus(String userAddVehicleStatus)
	{
		this.userAddVehicleStatus = userAddVehicleStatus;
	}

	public String getUserVarificationStatus()
	{
		return userVarificationStatus;
	}

	public void setUserVarificationStatus(String userVarificationStatus)
	{
		this.userVarificationStatus = userVarificationStatus;
	}

	public void setUserDeleteStatus(String userDeleteStatus)
	{
		this.userDeleteStatus = userDeleteStatus;
	}

	public void setUserUpdateTimeStamp(String userUpdateTimeStamp)
	{
		this.userUpdateTimeStamp = userUpdateTimeStamp;
	}

	public String getUserDocumentStatus()
	{
		return userDocumentStatus;
	}

	public void setUserDocumentStatus(String userDocumentStatus)
	{
		this.userDocumentStatus = userDocumentStatus;
	}

	public String getUserBankStatus()
	{
		return userBankStatus;
	}

	public void setUserBankStatus(String userBankStatus)
	{
		this.userBankStatus = userBankStatus;
	}

	public String getUserTelephoneNo()
	{
		return userTelephoneNo;
	}

	public void setUserTelephoneNo(String userTelephoneNo)
	{
		this.userTelephoneNo = userTelephoneNo;
	}

	public String getDriverAcceptTripStatus()
	{
		return driverAcceptTripStatus;
	}

	public void setDriverAcceptTripStatus(String driverAcceptTripStatus)
	{
		this.driverAcceptTripStatus = driverAcceptTripStatus;
	}

	public String getDriverAcceptTripId()
	{
		return driverAcceptTripId;
	}

	public void setDriverAcceptTripId(String driverAcceptTripId)
	{
		this.driverAcceptTripId = driverAcceptTripId;
	}

	public String getUserChatName()
	{
		return userChatName;
	}

	public void setUserChatName(String userChatName)
	{
		this.userChatName = userChatName;
	}

	public String getUserGroupName()
	{
		return userGroupName;
	}

	public void setUserGroupName(String userGroupName)
	{
		this.userGroupName = userGroupName;
	}
}
