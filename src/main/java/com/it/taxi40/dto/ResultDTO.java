/*
 * Serves as the common reply object. It holds a success code and message plus slots for whatever a
 * given call returns, from single trip, user or vehicle records to lists of cities, drivers, cards
 * and trips, and the route, distance and time figures of a directions lookup. A caller sets only
 * the fields its call fills, and the rest keep their defaults.
 */
package com.it.taxi40.dto;

import java.util.HashMap;
import java.util.List;

public class ResultDTO
{
	/**
	 * UtilityDAO.getDirections sets "1" when the route lookup answered OK, "0" when it answered
	 * any other status, and "-2" when the reply was not JSON. Compare with equals, since this is
	 * text.
	 */
	private String success = "";
	/**
	 * After getDirections, this holds the whole Directions JSON on "1" and only the returned
	 * status string on "0". getDistanceTime builds a JSONObject from this text, so on "1" it must
	 * be the unaltered reply.
	 */
	private String message = "";
	private String tripId = "";
	private String tripPaymentType = "";
	private String driverId = "";
	/**
	 * Object and list fields start as null, unlike the text fields, which start as the empty
	 * string, so a caller must check them before use.
	 */
	private UrlDTO urls;
	private TimeDTO time;
	private TripDTO trip;
	private UserDTO user;
	private VehicleDTO vehicle;
	/**
	 * Amounts per payment kind are kept as text. Only amount below is numeric, and it defaults to
	 * 0.0.
	 */
	private String cardAmount = "";
	private String visaMasterAmount = "";
	private String amexAmount = "";
	private String cityCardAmount = "";
	private double amount;
	private OpenpayDTO openpay;
	private List<CreditCardDTO> creditCardList;
	private DriverOtherDTO driverOther;
	private List<DriverDocumentDTO> documentList;
	private List<CityDTO> cityList;
	private List<DriverDTO> driverList;
	private List<TripDTO> tripList;
	private String driverTotalEarn = "";
	private DriverStatusDTO driverStatus;
	/**
	 * One entry per route, each a list of string-to-string maps. The shape is set by whoever fills
	 * it, and nothing here checks it.
	 */
	private List<List<HashMap<String, String>>> routes;
	/**
	 * duration and distance are display texts, while expectedTime below is the numeric figure that
	 * getDistanceTime fills alongside them.
	 */
	private String duration = "";
	private String distance = "";
	/**
	 * Starts at 0 and stays 0 on any reply that did not succeed, so check success before trusting
	 * it.
	 */
	private long expectedTime;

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

	public String getTripId()
	{
		return tripId;
	}

	public void setTripId(String tripId)
	{
		this.tripId = tripId;
	}

	public String getTripPaymentType()
	{
		return tripPaymentType;
	}

	public void setTripPaymentType(String tripPaymentType)
	{
		this.tripPaymentType = tripPaymentType;
	}

	public String getDriverId()
	{
		return driverId;
	}

	public void setDriverId(String driverId)
	{
		this.driverId = driverId;
	}

	public UrlDTO getUrls()
	{
		return urls;
	}

	public void setUrls(UrlDTO urls)
	{
		this.urls = urls;
	}

	public TimeDTO getTime()
	{
		return time;
	}

	public void setTime(TimeDTO time)
	{
		this.time = time;
	}

	public TripDTO getTrip()
	{
		return trip;
	}

	public void setTrip(TripDTO trip)
	{
		this.trip = trip;
	}

	public UserDTO getUser()
	{
		return user;
	}

	public void setUser(UserDTO user)
	{
		this.user = user;
	}

	public VehicleDTO getVehicle()
	{
		return vehicle;
	}

	public void setVehicle(VehicleDTO vehicle)
	{
		this.vehicle = vehicle;
	}

	public String getCardAmount()
	{
		return cardAmount;
	}

	public void setCardAmount(String cardAmount)
	{
		this.cardAmount = cardAmount;
	}

	public String getVisaMasterAmount()
	{
		return visaMasterAmount;
	}

	public void setVisaMasterAmount(String visaMasterAmount)
	{
		this.visaMasterAmount = visaMasterAmount;
	}

	public String getAmexAmount()
	{
		return amexAmount;
	}

	public void setAmexAmount(String amexAmount)
	{
		this.amexAmount = amexAmount;
	}

	public String getCityCardAmount()
	{
		return cityCardAmount;
	}

	public void setCityCardAmount(String cityCardAmount)
	{
		this.cityCardAmount = cityCardAmount;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amount)
	{
		this.amount = amount;
	}

	public OpenpayDTO getOpenpay()
	{
		return openpay;
	}

	public void setOpenpay(OpenpayDTO openpay)
	{
		this.openpay = openpay;
	}

	public List<CreditCardDTO> getCreditCardList()
	{
		return creditCardList;
	}

	public void setCreditCardList(List<CreditCardDTO> creditCardList)
	{
		this.creditCardList = creditCardList;
	}

	public DriverOtherDTO getDriverOther()
	{
		return driverOther;
	}

	public void setDriverOther(DriverOtherDTO driverOther)
	{
		this.driverOther = driverOther;
	}

	public List<DriverDocumentDTO> getDocumentList()
	{
		return documentList;
	}

	public void setDocumentList(List<DriverDocumentDTO> documentList)
	{
		this.documentList = documentList;
	}

	public List<CityDTO> getCityList()
	{
		return cityList;
	}

	public void setCityList(List<CityDTO> cityList)
	{
		this.cityList = cityList;
	}

	public List<DriverDTO> getDriverList()
	{
		return driverList;
	}

	public void setDriverList(List<DriverDTO> driverList)
	{
		this.driverList = driverList;
	}

	public List<TripDTO> getTripList()
	{
		return tripList;
	}

	public void setTripList(List<TripDTO> tripList)
	{
		this.tripList = tripList;
	}

	public String getDriverTotalEarn()
	{
		return driverTotalEarn;
	}

	public void setDriverTotalEarn(String driverTotalEarn)
	{
		this.driverTotalEarn = driverTotalEarn;
	}

	public DriverStatusDTO getDriverStatus()
	{
		return driverStatus;
	}

	public void setDriverStatus(DriverStatusDTO driverStatus)
	{
		this.driverStatus = driverStatus;
	}

	public List<List<HashMap<String, String>>> getRoutes()
	{
		return routes;
	}

	public void setRoutes(List<List<HashMap<String, String>>> routes)
	{
		this.routes = routes;
	}

	public String getDuration()
	{
		return duration;
	}

	public void setDuration(String duration)
	{
		this.duration = duration;
	}

	public String getDistance()
	{
		return distance;
	}

	public void setDistance(String distance)
	{
		this.distance = distance;
	}

	public long getExpectedTime()
	{
		return expectedTime;
	}

	/**
	 * Setters store exactly what they get. Passing null replaces the empty-string default, and the
	 * matching getter then returns null.
	 */
	public void setExpectedTime(long expectedTime)
	{
		this.expectedTime = expectedTime;
	}
}
