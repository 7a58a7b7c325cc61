/*
 * Holds one driver's numeric id, map position and status text, and is the element type of
 * ResultDTO's driver list.
 */
package com.it.taxi40.dto;

public class DriverDTO
{
	/**
	 * Primitive fields start at 0 and 0.0, so a driver whose setters were never called reads as id
	 * 0 at latitude 0, longitude 0.
	 */
	private int driverId;
	private double latitude;
	private double longitude;
	private String driverStatus = "";

	public int getDriverId()
	{
		return driverId;
	}

	public void setDriverId(int driverId)
	{
		this.driverId = driverId;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public String getDriverStatus()
	{
		return driverStatus;
	}

	public void setDriverStatus(String driverStatus)
	{
		this.driverStatus = driverStatus;
	}
}
