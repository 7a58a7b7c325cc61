/*
 * Carries a driver's availability and job totals, with the same success and message pair that the
 * other result objects use.
 */
package com.it.taxi40.dto;

public class DriverStatusDTO
{
	private String success = "";
	private String message = "";
	private String driverAvailableStatus = "";
	/**
	 * The job totals are text, not numbers, and an unset total is the empty string, which
	 * Integer.parseInt rejects with NumberFormatException, so test for it before parsing.
	 */
	private String totalTodayFinishJobs = "";
	private String totalCompletedJobs = "";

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

	public void setDriverAvailableStatus(String driverAvailableStatus)
	{
		this.driverAvailableStatus = driverAvailableStatus;
	}

	public String getTotalTodayFinishJobs()
	{
		return totalTodayFinishJobs;
	}

	public void setTotalTodayFinishJobs(String totalTodayFinishJobs)
	{
		this.totalTodayFinishJobs = totalTodayFinishJobs;
	}

	public String getTotalCompletedJobs()
	{
		return totalCompletedJobs;
	}

	public void setTotalCompletedJobs(String totalCompletedJobs)
	{
		this.totalCompletedJobs = totalCompletedJobs;
	}
}
