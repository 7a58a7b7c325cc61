/*
 * Holds five whole-number timing and distance values together with a success code, a message and a
 * call service id. The int fields start at 0 and the strings at "", so an unfilled object reads as
 * zeros and empty text.
 */
package com.it.taxi40.dto;

public class TimeDTO
{
	int idealPassenger;
	int idealDriver;
	int connectPassenger;
	int connectDriver;
	/**
	 * calculateDistance is an int, so a fractional distance must be rounded or truncated before it
	 * is set.
	 */
	int calculateDistance;
	String success = "";
	String message = "";
	/**
	 * callServiceId is text even where it looks numeric, so it must be compared with equals.
	 */
	String callServiceId = "";
	
	public int getIdealPassenger()
	{
		return idealPassenger;
	}

	public void setIdealPassenger(int idealPassenger)
	{
		this.idealPassenger = idealPassenger;
	}

	public int getIdealDriver()
	{
		return idealDriver;
	}

	public void setIdealDriver(int idealDriver)
	{
		this.idealDriver = idealDriver;
	}

	public int getConnectPassenger()
	{
		return connectPassenger;
	}

	public void setConnectPassenger(int connectPassenger)
	{
		this.connectPassenger = connectPassenger;
	}

	public int getConnectDriver()
	{
		return connectDriver;
	}

	public void setConnectDriver(int connectDriver)
	{
		this.connectDriver = connectDriver;
	}

	public int getCalculateDistance()
	{
		return calculateDistance;
	}

	public void setCalculateDistance(int calculateDistance)
	{
		this.calculateDistance = calculateDistance;
	}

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

	public String getCallServiceId()
	{
		return callServiceId;
	}

	/**
	 * Stores the id unchanged; null is accepted and then returned by the getter.
	 */
	public void setCallServiceId(String callServiceId)
	{
		this.callServiceId = callServiceId;
	}


	
}
