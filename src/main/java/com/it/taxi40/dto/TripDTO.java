/*
 * Holds one trip record: who requested and drove it, where it starts and ends, its status flags
 * and times, and how it was paid, split between credit and card, with commission and balance
 * figures. Every field is text that starts as the empty string, and every accessor only reads or
 * writes its own field, so any conversion or check falls to the caller.
 */
package com.it.taxi40.dto;

public class TripDTO
{
	/**
	 * Same success and message pair as ResultDTO, so a single trip reply can carry its own
	 * outcome.
	 */
	private String success = "";
	private String message = "";
	/**
	 * Ids are text. Compare them with equals, since == compares String references and may be false
	 * for equal ids read from different replies.
	 */
	private String tripId = "";
	private String tripDriverUserId = "";
	private String tripPaymentType = "";
	private String tripCardNo = "";
	private String tripCardId = "";
	/**
	 * Addresses are free text kept apart from the coordinate fields, and nothing here keeps an
	 * address and its coordinates in step when one is changed.
	 */
	private String tripPickUpAddress = "";
	private String tripDestinationAddress = "";
	/**
	 * Coordinates are decimal text. Double.parseDouble on an unset field, the empty string, throws
	 * NumberFormatException, so test for it first.
	 */
	private String tripDestinationLat = "";
	private String tripDestinationLong = "";
	private String tripPassengerUserId = "";
	/**
	 * A second coordinate pair, separate from the destination pair above, with the same parsing
	 * rule.
	 */
	private String tripLatitude = "";
	private String tripLongitude = "";
	/**
	 * Date-time fields hold text in whatever form the sender used. Nothing here parses or orders
	 * them, so comparing two needs a parse first.
	 */
	private String tripCreateDateTime = "";
	/**
	 * Status and flag fields are text codes, and an unset one reads as the empty string rather
	 * than as any code.
	 */
	private String tripStatus = "";
	private String tripCancelUserId = "";
	private String tripCancelUserType = "";
	private String tripFeedbackMessage = "";
	private String tripStartTime = "";
	private String tripPaymentStatus = "";
	private String tripCancelTime = "";
	private String tripNotificationSendStatus = "";
	private String tripCompletedDateTime = "";
	/**
	 * Money fields are text. For example, parsing "12.50" gives 12.5, while an untouched field,
	 * the empty string, throws NumberFormatException. Nothing here checks that the parts add up to
	 * a total.
	 */
	private String tripPassengerPaidAmountByDesitioCredit = "";
	private String tripPassengerPaidAmountByCard = "";
	private String tripTotalPaidByPassenger = "";
	private String tripDriverPaidAmount = "";
	private String tripTotalAmount = "";
	private String tripCancelStatus = "";
	private String tripDeleteStatus = "";
	/**
	 * debitCreditInfo and balance are plain text too, held apart from the trip's total amount.
	 */
	private String debitCreditInfo = "";
	private String balance = "";
	/**
	 * tripPaymentByDesitio, tripPaymentByCard and tripPaymentBy are separate fields, so setting
	 * one leaves the others as they were.
	 */
	private String tripPaymentByDesitio = "";
	private String tripPaymentByCard = "";
	private String commissionAmount = "";
	private String tripPaymentBy = "";
	private String tripAdminCommission = "";
	/**
	 * The credit before and after are stored as given, and nothing here derives one from the other
	 * or from the amounts paid.
	 */
	private String oldDesitioCredit = "";
	private String newDesitioCredit = "";
	/**
	 * Like the other flags, this is text with no default code.
	 */
	private String tripCardRejectStatus = "";

	public String getSuccess()
	{
		return success;
	}

	/**
	 * Setters store exactly what they get. A null passed in replaces the empty-string default, so
	 * later getters return null.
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

	public String getTripId()
	{
		return tripId;
	}

	public void setTripId(String tripId)
	{
		this.tripId = tripId;
	}

	public String getTripDriverUserId()
	{
		return tripDriverUserId;
	}

	public void setTripDriverUserId(String tripDriverUserId)
	{
		this.tripDriverUserId = tripDriverUserId;
	}

	public String getTripPaymentType()
	{
		return tripPaymentType;
	}

	public void setTripPaymentType(String tripPaymentType)
	{
		this.tripPaymentType = tripPaymentType;
	}

	public void setTripCardNo(String tripCardNo)
	{
		this.tripCardNo = tripCardNo;
	}

	public String getTripCardId()
	{
		return tripCardId;
	}

	public void setTripCardId(String tripCardId)
	{
		this.tripCardId = tripCardId;
	}

	public String getTripPickUpAddress()
	{
		return tripPickUpAddress;
	}

	public void setTripPickUpAddress(String tripPickUpAddress)
	{
		this.tripPickUpAddress = tripPickUpAddress;
	}

	public String getTripDestinationAddress()
	{
		return tripDestinationAddress;
	}

	public void setTripDestinationAddress(String tripDestinationAddress)
	{
		this.tripDestinationAddress = tripDestinationAddress;
	}

	public void setTripDestinationLat(String tripDestinationLat)
	{
		this.tripDestinationLat = tripDestinationLat;
	}

	public void setTripDestinationLong(String tripDestinationLong)
	{
		this.tripDestinationLong = tripDestinationLong;
	}

	public String getTripPassengerUserId()
	{
		return tripPassengerUserId;
	}

	public void setTripPassengerUserId(String tripPassengerUserId)
	{
		this.tripPassengerUserId = tripPassengerUserId;
	}

	public String getTripLatitude()
	{
		return tripLatitude;
	}

	public void setTripLatitude(String tripLatitude)
	{
		this.tripLatitude = tripLatitude;
	}

	public String getTripLongitude()
	{
		return tripLongitude;
	}

	public void setTripLongitude(String tripLongitude)
	{
		this.tripLongitude = tripLongitude;
	}

	public String getTripCreateDateTime()
	{
		return tripCreateDateTime;
	}

	public void setTripCreateDateTime(String tripCreateDateTime)
	{
		this.tripCreateDateTime = tripCreateDateTime;
	}

	public String getTripStatus()
	{
		return tripStatus;
	}

	public void setTripStatus(String tripStatus)
	{
		this.tripStatus = tripStatus;
	}

	public void setTripCancelUserId(String tripCancelUserId)
	{
		this.tripCancelUserId = tripCancelUserId;
	}

	public void setTripCancelUserType(String tripCancelUserType)
	{
		this.tripCancelUserType = tripCancelUserType;
	}

	public void setTripFeedbackMessage(String tripFeedbackMessage)
	{
		this.tripFeedbackMessage = tripFeedbackMessage;
	}

	public void setTripStartTime(String tripStartTime)
	{
		this.tripStartTime = tripStartTime;
	}

	public void setTripPaymentStatus(String tripPaymentStatus)
	{
		this.tripPaymentStatus = tripPaymentStatus;
	}

	public void setTripCancelTime(String tripCancelTime)
	{
		this.tripCancelTime = tripCancelTime;
	}

	public void setTripNotificationSendStatus(String tripNotificationSendStatus)
	{
		this.tripNotificationSendStatus = tripNotificationSendStatus;
	}

	public void setTripCompletedDateTime(String tripCompletedDateTime)
	{
		this.tripCompletedDateTime = tripCompletedDateTime;
	}

	public void setTripPassengerPaidAmountByDesitioCredit(String tripPassengerPaidAmountByDesitioCredit)
	{
		this.tripPassengerPaidAmountByDesitioCredit = tripPassengerPaidAmountByDesitioCredit;
	}

	public void setTripPassengerPaidAmountByCard(String tripPassengerPaidAmountByCard)
	{
		this.tripPassengerPaidAmountByCard = tripPassengerPaidAmountByCard;
	}

	public void setTripTotalPaidByPassenger(String tripTotalPaidByPassenger)
	{
		this.tripTotalPaidByPassenger = tripTotalPaidByPassenger;
	}

	public void setTripDriverPaidAmount(String tripDriverPaidAmount)
	{
		this.tripDriverPaidAmount = tripDriverPaidAmount;
	}

	public String getTripTotalAmount()
	{
		return tripTotalAmount;
	}

	public void setTripTotalAmount(String tripTotalAmount)
	{
		this.tripTotalAmount = tripTotalAmount;
	}

	public void setTripCancelStatus(String tripCancelStatus)
	{
		this.tripCancelStatus = tripCancelStatus;
	}

	public void setTripDeleteStatus(String tripDeleteStatus)
	{
		this.tripDeleteStatus = tripDeleteStatus;
	}

	public String getDebitCreditInfo()
	{
		return debitCreditInfo;
	}

	public void setDebitCreditInfo(String debitCreditInfo)
	{
		this.debitCreditInfo = debitCreditInfo;
	}

	public String getBalance()
	{
		return balance;
	}

	public void setBalance(String balance)
	{
		this.balance = balance;
	}

	public String getTripPaymentByDesitio()
	{
		return tripPaymentByDesitio;
	}

	public void setTripPaymentByDesitio(String tripPaymentByDesitio)
	{
		this.tripPaymentByDesitio = tripPaymentByDesitio;
	}

	public String getTripPaymentByCard()
	{
		return tripPaymentByCard;
	}

	public void setTripPaymentByCard(String tripPaymentByCard)
	{
		this.tripPaymentByCard = tripPaymentByCard;
	}

	public String getCommissionAmount()
	{
		return commissionAmount;
	}

	public void setCommissionAmount(String commissionAmount)
	{
		this.commissionAmount = commissionAmount;
	}

	public String getTripPaymentBy()
	{
		return tripPaymentBy;
	}

	public void setTripPaymentBy(String tripPaymentBy)
	{
		this.tripPaymentBy = tripPaymentBy;
	}

	public String getTripAdminCommission()
	{
		return tripAdminCommission;
	}

	public void setTripAdminCommission(String tripAdminCommission)
	{
		this.tripAdminCommission = tripAdminCommission;
	}

	public String getOldDesitioCredit()
	{
		return oldDesitioCredit;
	}

	public void setOldDesitioCredit(String oldDesitioCredit)
	{
		this.oldDesitioCredit = oldDesitioCredit;
	}

	public String getNewDesitioCredit()
	{
		return newDesitioCredit;
	}

	public void setNewDesitioCredit(String newDesitioCredit)
	{
		this.newDesitioCredit = newDesitioCredit;
	}

	public String getTripCardRejectStatus()
	{
		return tripCardRejectStatus;
	}

	public void setTripCardRejectStatus(String tripCardRejectStatus)
	{
		this.tripCardRejectStatus = tripCardRejectStatus;
	}
}
