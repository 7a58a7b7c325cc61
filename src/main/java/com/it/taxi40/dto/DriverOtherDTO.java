/*
 * Holds a driver's extra account data as strings. It covers payment and bank identifiers, licence
 * details, earnings amounts and several status values, alongside a success code and a message.
 * Every field starts as "", so a fresh object reads as empty text and never as null until a setter
 * stores null. The class does no checking or conversion: each getter returns exactly what its
 * setter last stored.
 */
package com.it.taxi40.dto;

public class DriverOtherDTO
{
	
	String success 					= "";
	String message 					= "";
	String driverId 				= "";
	String driverUserId				= "";
	String driverRecipientId 		= "";
	String driverCustomerId 		= "";
	/**
	 * The bank fields are stored separately. driverAccuountName and userNameInBankAcc are distinct
	 * values, so setting one leaves the other unchanged.
	 */
	String driverBankAccountId 		= "";
	String driverBankName 			= "";
	String driverAccuountName 		= "";
	String driverAccuountNumber 	= "";
	String userNameInBankAcc		= "";
	/**
	 * driverlicenceImage is held as plain text; nothing here loads or checks it.
	 */
	String driverlicenceImage 		= "";
	String driverlicenceNumber 		= "";
	String driverCompanyName 		= "";
	/**
	 * The expiry date is a raw string, so any date comparison needs parsing by the caller.
	 */
	String driverlicenceExpireDate	= "";
	String driverAddress 			= "";
	/**
	 * The three amount fields are strings, so arithmetic needs parsing first. For example,
	 * Double.parseDouble("12.50") gives 12.5, but parsing the "" default throws
	 * NumberFormatException, so an unset amount must be checked before conversion.
	 */
	String driverTotalEarn 			= "";
	String driverDesitioAmount 		= "";
	String driverTransferAmount		= "";
	/**
	 * The four status fields are independent strings, with no rule here tying one to another.
	 * Compare them with equals, since they are text rather than flags.
	 */
	String driverAvailableStatus 	= "";
	String driverAcountStatus 		= "";
	String driverOnRideStatus 		= "";
	String driverOnSharedStatus 	= "";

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

	public String getDriverId()
	{
		return driverId;
	}

	public void setDriverId(String driverId)
	{
		this.driverId = driverId;
	}

	public String getDriverUserId()
	{
		return driverUserId;
	}

	public void setDriverUserId(String driverUserId)
	{
		this.driverUserId = driverUserId;
	}

	public String getDriverRecipientId()
	{
		return driverRecipientId;
	}

	public void setDriverRecipientId(String driverRecipientId)
	{
		this.driverRecipientId = driverRecipientId;
	}

	public String getDriverCustomerId()
	{
		return driverCustomerId;
	}

	public void setDriverCustomerId(String driverCustomerId)
	{
		this.driverCustomerId = driverCustomerId;
	}

	public String getDriverBankAccountId()
	{
		return driverBankAccountId;
	}

	public void setDriverBankAccountId(String driverBankAccountId)
	{
		this.driverBankAccountId = driverBankAccountId;
	}

	public String getDriverBankName()
	{
		return driverBankName;
	}

	public void setDriverBankName(String driverBankName)
	{
		this.driverBankName = driverBankName;
	}

	public String getDriverAccuountName()
	{
		return driverAccuountName;
	}

	public void setDriverAccuountName(String driverAccuountName)
	{
		this.driverAccuountName = driverAccuountName;
	}

	public String getDriverAccuountNumber()
	{
		return driverAccuountNumber;
	}

	public void setDriverAccuountNumber(String driverAccuountNumber)
	{
		this.driverAccuountNumber = driverAccuountNumber;
	}

	public String getUserNameInBankAcc()
	{
		return userNameInBankAcc;
	}

	public void setUserNameInBankAcc(String userNameInBankAcc)
	{
		this.userNameInBankAcc = userNameInBankAcc;
	}

	public String getDriverlicenceImage()
	{
		return driverlicenceImage;
	}

	public void setDriverlicenceImage(String driverlicenceImage)
	{
		this.driverlicenceImage = driverlicenceImage;
	}

	public String getDriverlicenceNumber()
	{
		return driverlicenceNumber;
	}

	public void setDriverlicenceNumber(String driverlicenceNumber)
	{
		this.driverlicenceNumber = driverlicenceNumber;
	}

	public String getDriverCompanyName()
	{
		return driverCompanyName;
	}

	public void setDriverCompanyName(String driverCompanyName)
	{
		this.driverCompanyName = driverCompanyName;
	}

	public String getDriverlicenceExpireDate()
	{
		return driverlicenceExpireDate;
	}

	public void setDriverlicenceExpireDate(String driverlicenceExpireDate)
	{
		this.driverlicenceExpireDate = driverlicenceExpireDate;
	}

	public String getDriverAddress()
	{
		return driverAddress;
	}

	public void setDriverAddress(String driverAddress)
	{
		this.driverAddress = driverAddress;
	}

	public String getDriverTotalEarn()
	{
		return driverTotalEarn;
	}

	public void setDriverTotalEarn(String driverTotalEarn)
	{
		this.driverTotalEarn = driverTotalEarn;
	}

	/**
	 * Returns driverDesitioAmount exactly as stored, "" by default.
	 */
	public String getDriverDesitioAmount()
	{
		return driverDesitioAmount;
	}

	public void setDriverDesitioAmount(String driverDesitioAmount)
	{
		this.driverDesitioAmount = driverDesitioAmount;
	}

	public String getDriverTransferAmount()
	{
		return driverTransferAmount;
	}

	public void setDriverTransferAmount(String driverTransferAmount)
	{
		this.driverTransferAmount = driverTransferAmount;
	}

	public String getDriverAvailableStatus()
	{
		return driverAvailableStatus;
	}

	public void setDriverAvailableStatus(String driverAvailableStatus)
	{
		this.driverAvailableStatus = driverAvailableStatus;
	}

	public String getDriverAcountStatus()
	{
		return driverAcountStatus;
	}

	public void setDriverAcountStatus(String driverAcountStatus)
	{
		this.driverAcountStatus = driverAcountStatus;
	}

	public String getDriverOnRideStatus()
	{
		return driverOnRideStatus;
	}

	public void setDriverOnRideStatus(String driverOnRideStatus)
	{
		this.driverOnRideStatus = driverOnRideStatus;
	}

	public String getDriverOnSharedStatus()
	{
		return driverOnSharedStatus;
	}

	/**
	 * Stores the shared-status value unchanged; null is accepted and is then returned by the
	 * getter.
	 */
	public void setDriverOnSharedStatus(String driverOnSharedStatus)
	{
		this.driverOnSharedStatus = driverOnSharedStatus;
	}
	
}
