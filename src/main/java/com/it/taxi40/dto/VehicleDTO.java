/*
 * Holds one vehicle record: its ids, plate and licence numbers, model, year, brand and photo, plus
 * admin and delete flags and the usual success and message pair. Every field is text starting as
 * the empty string, and each accessor only reads or writes its own field.
 */
package com.it.taxi40.dto;

public class VehicleDTO
{
	private String success = "";
	private String message = "";
	/**
	 * Ids are text, so compare them with equals rather than ==.
	 */
	private String vehicleId = "";
	private String vehicleUserId = "";
	/**
	 * Plate and licence numbers stay text, so letters and leading zeros are kept as entered.
	 */
	private String vehicleLicensePlateNo = "";
	private String vehicleModel = "";
	/**
	 * The model year is text. compareTo orders it by characters, so "999" sorts after "2015", and
	 * a numeric comparison needs a parse first.
	 */
	private String vehicleModelYear = "";
	private String vehicleBrand = "";
	/**
	 * The photo is stored as received, and an empty value means it was never set.
	 */
	private String vehiclePhoto = "";
	private String vehicleLicenceNumber = "";
	private String vehicleDriverLicenceNumber = "";
	/**
	 * The admin and delete flags are text codes with no default code, and the empty string means
	 * unset.
	 */
	private String vehicleAdminStatus = "";
	private String vehicleDeleteStatus = "";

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

	/**
	 * Setters store exactly what they get, null included, which replaces the empty-string default.
	 */
	public void setVehicleId(String vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	public void setVehicleUserId(String vehicleUserId)
	{
		this.vehicleUserId = vehicleUserId;
	}

	public String getVehicleLicensePlateNo()
	{
		return vehicleLicensePlateNo;
	}

	public void setVehicleLicensePlateNo(String vehicleLicensePlateNo)
	{
		this.vehicleLicensePlateNo = vehicleLicensePlateNo;
	}

	public String getVehicleModel()
	{
		return vehicleModel;
	}

	public void setVehicleModel(String vehicleModel)
	{
		this.vehicleModel = vehicleModel;
	}

	public String getVehicleModelYear()
	{
		return vehicleModelYear;
	}

	public void setVehicleModelYear(String vehicleModelYear)
	{
		this.vehicleModelYear = vehicleModelYear;
	}

	public String getVehicleBrand()
	{
		return vehicleBrand;
	}

	public void setVehicleBrand(String vehicleBrand)
	{
		this.vehicleBrand = vehicleBrand;
	}

	public String getVehiclePhoto()
	{
		return vehiclePhoto;
	}

	public void setVehiclePhoto(String vehiclePhoto)
	{
		this.vehiclePhoto = vehiclePhoto;
	}

	public void setVehicleLicenceNumber(String vehicleLicenceNumber)
	{
		this.vehicleLicenceNumber = vehicleLicenceNumber;
	}

	public String getVehicleDriverLicenceNumber()
	{
		return vehicleDriverLicenceNumber;
	}

	public void setVehicleDriverLicenceNumber(String vehicleDriverLicenceNumber)
	{
		this.vehicleDriverLicenceNumber = vehicleDriverLicenceNumber;
	}

	public void setVehicleAdminStatus(String vehicleAdminStatus)
	{
		this.vehicleAdminStatus = vehicleAdminStatus;
	}

	public void setVehicleDeleteStatus(String vehicleDeleteStatus)
	{
		this.vehicleDeleteStatus = vehicleDeleteStatus;
	}
}
