/*
 * Holds one passenger payment card record as strings, together with a success code and a message,
 * through plain getters and setters. Every field starts as an empty string, so a getter returns ""
 * rather than null until a setter stores something else.
 */
package com.it.taxi40.dto;

public class CreditCardDTO
{
	
	String success 				= "";
	String message 				= "";
	String passengerCardId 		= "";
	String passengerCustomerId	= "";
	/**
	 * openPayCardId is kept apart from passengerCardId, so the two identifiers are stored and read
	 * independently.
	 */
	String openPayCardId 		= "";
	/**
	 * The card number is held as a String, so its digits and any formatting stay exactly as set.
	 */
	String passengerCardNo 		= "";
	String passengerCardType 	= "";
	String passengerUserId		= "";
	String passengerCardStatus 	= "";
	
	
	
	public String getSuccess()
	{
		return success;
	}
	/**
	 * Each setter stores the reference as given. Passing null replaces the empty-string default,
	 * and the matching getter then returns null.
	 */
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
	public String getPassengerCardId()
	{
		return passengerCardId;
	}
	public void setPassengerCardId(String passengerCardId)
	{
		this.passengerCardId = passengerCardId;
	}
	public String getPassengerCustomerId()
	{
		return passengerCustomerId;
	}
	public void setPassengerCustomerId(String passengerCustomerId)
	{
		this.passengerCustomerId = passengerCustomerId;
	}
	public String getOpenPayCardId()
	{
		return openPayCardId;
	}
	public void setOpenPayCardId(String openPayCardId)
	{
		this.openPayCardId = openPayCardId;
	}
	public String getPassengerCardNo()
	{
		return passengerCardNo;
	}
	public void setPassengerCardNo(String passengerCardNo)
	{
		this.passengerCardNo = passengerCardNo;
	}
	public String getPassengerCardType()
	{
		return passengerCardType;
	}
	public void setPassengerCardType(String passengerCardType)
	{
		this.passengerCardType = passengerCardType;
	}
	public String getPassengerUserId()
	{
		return passengerUserId;
	}
	public void setPassengerUserId(String passengerUserId)
	{
		this.passengerUserId = passengerUserId;
	}
	public String getPassengerCardStatus()
	{
		return passengerCardStatus;
	}
	public void setPassengerCardStatus(String passengerCardStatus)
	{
		this.passengerCardStatus = passengerCardStatus;
	}
}
