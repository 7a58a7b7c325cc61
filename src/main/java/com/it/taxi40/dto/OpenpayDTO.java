/*
 * Holds a merchant id, a key and a production-mode flag, together with the usual success and
 * message pair.
 */
package com.it.taxi40.dto;

public class OpenpayDTO
{
	private String success = "";
	private String message = "";
	private String marchantId = "";
	private String apikey = "";
	/**
	 * Defaults to false, so an object whose setter was never called reports non-production mode.
	 */
	private boolean productionMode;

	public String getSuccess()
	{
		return success;
	}

	public void setSuccess(String success)
	{
		this.success = success;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMarchantId()
	{
		return marchantId;
	}

	public void setMarchantId(String marchantId)
	{
		this.marchantId = marchantId;
	}

	public String getApikey()
	{
		return apikey;
	}

	public void setApikey(String apikey)
	{
		this.apikey = apikey;
	}

	public boolean isProductionMode()
	{
		return productionMode;
	}

	public void setProductionMode(boolean productionMode)
	{
		this.productionMode = productionMode;
	}
}
