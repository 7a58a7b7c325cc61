/*
 * Holds one driver document record as strings, together with a success code and a message. Every
 * field starts as "", so an unfilled object reads as empty text rather than null. The fields cover
 * the document's id, type, owner, file name, time stamp, comment and three separate status values,
 * all read and written through plain getters and setters.
 */
package com.it.taxi40.dto;

public class DriverDocumentDTO
{
	
	String success 						= "";
	String message 						= "";
	String driverDocumentId 			= "";
	String driverDocumentType			= "";
	String driverDocumentUserId 		= "";
	String driverDocumentFileName 		= "";
	/**
	 * The date and time are kept as raw text. No parsing or format check happens here, so callers
	 * that compare or sort times must parse the value themselves.
	 */
	String driverDocumentDateTime 		= "";
	/**
	 * The verify, status and delete-status values are independent strings. Any one can change
	 * without the others, and they must be compared with equals rather than ==.
	 */
	String driverDocumentVerifyStatus	= "";
	String driverDocumentComment 		= "";
	String driverDocumentStatus 		= "";
	String driverDocumentDeleteStatus	= "";
	
	
	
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
	public String getDriverDocumentId()
	{
		return driverDocumentId;
	}
	/**
	 * Setters accept any string, including null or an empty value, and store it unchanged.
	 */
	public void setDriverDocumentId(String driverDocumentId)
	{
		this.driverDocumentId = driverDocumentId;
	}
	public String getDriverDocumentType()
	{
		return driverDocumentType;
	}
	public void setDriverDocumentType(String driverDocumentType)
	{
		this.driverDocumentType = driverDocumentType;
	}
	public String getDriverDocumentUserId()
	{
		return driverDocumentUserId;
	}
	public void setDriverDocumentUserId(String driverDocumentUserId)
	{
		this.driverDocumentUserId = driverDocumentUserId;
	}
	public String getDriverDocumentFileName()
	{
		return driverDocumentFileName;
	}
	public void setDriverDocumentFileName(String driverDocumentFileName)
	{
		this.driverDocumentFileName = driverDocumentFileName;
	}
	public String getDriverDocumentDateTime()
	{
		return driverDocumentDateTime;
	}
	public void setDriverDocumentDateTime(String driverDocumentDateTime)
	{
		this.driverDocumentDateTime = driverDocumentDateTime;
	}
	public String getDriverDocumentVerifyStatus()
	{
		return driverDocumentVerifyStatus;
	}
	public void setDriverDocumentVerifyStatus(String driverDocumentVerifyStatus)
	{
		this.driverDocumentVerifyStatus = driverDocumentVerifyStatus;
	}
	public String getDriverDocumentComment()
	{
		return driverDocumentComment;
	}
	public void setDriverDocumentComment(String driverDocumentComment)
	{
		this.driverDocumentComment = driverDocumentComment;
	}
	public String getDriverDocumentStatus()
	{
		return driverDocumentStatus;
	}
	public void setDriverDocumentStatus(String driverDocumentStatus)
	{
		this.driverDocumentStatus = driverDocumentStatus;
	}
	public String getDriverDocumentDeleteStatus()
	{
		return driverDocumentDeleteStatus;
	}
	public void setDriverDocumentDeleteStatus(String driverDocumentDeleteStatus)
	{
		this.driverDocumentDeleteStatus = driverDocumentDeleteStatus;
	}
	
	
}
