/*
 * Carries a set of server locations as text: a web-services directory, several image locations,
 * help and policy pages and a support e-mail address, with the usual success and message pair.
 * Each value starts as the empty string and is stored exactly as set.
 */
package com.it.taxi40.dto;

public class UrlDTO
{
	private String success = "";
	private String message = "";
	/**
	 * Nothing here joins a directory with a file name or checks for a separator, so a caller
	 * building a full address must add any slash itself.
	 */
	private String webServicesDirectory = "";
	/**
	 * Image locations are kept as received. An empty value only means the setter was not called or
	 * was given an empty string.
	 */
	private String driverLicenceImages = "";
	private String userImage = "";
	private String vehicleImage = "";
	private String vehicleInsuranceImage = "";
	private String vehicleRegistrationImage = "";
	private String userDocumentImages = "";
	/**
	 * The page fields are text like the rest, and nothing here checks that they form a valid
	 * address.
	 */
	private String privacyHtmlPage = "";
	private String supportHtmlPage = "";
	private String termsHtmlPage = "";
	/**
	 * Text only, and nothing here checks that it is a well-formed e-mail address.
	 */
	private String supportEmailAddress = "";
	private String helpHtmlPage = "";

	public String getSuccess()
	{
		return success;
	}

	/**
	 * Setters store exactly what they get, so a null passed in replaces the empty-string default.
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

	public String getWebServicesDirectory()
	{
		return webServicesDirectory;
	}

	public void setWebServicesDirectory(String webServicesDirectory)
	{
		this.webServicesDirectory = webServicesDirectory;
	}

	public String getDriverLicenceImages()
	{
		return driverLicenceImages;
	}

	public void setDriverLicenceImages(String driverLicenceImages)
	{
		this.driverLicenceImages = driverLicenceImages;
	}

	public String getUserImage()
	{
		return userImage;
	}

	public void setUserImage(String userImage)
	{
		this.userImage = userImage;
	}

	public String getVehicleImage()
	{
		return vehicleImage;
	}

	public void setVehicleImage(String vehicleImage)
	{
		this.vehicleImage = vehicleImage;
	}

	public String getVehicleInsuranceImage()
	{
		return vehicleInsuranceImage;
	}

	public void setVehicleInsuranceImage(String vehicleInsuranceImage)
	{
		this.vehicleInsuranceImage = vehicleInsuranceImage;
	}

	public String getVehicleRegistrationImage()
	{
		return vehicleRegistrationImage;
	}

	public void setVehicleRegistrationImage(String vehicleRegistrationImage)
	{
		this.vehicleRegistrationImage = vehicleRegistrationImage;
	}

	public String getUserDocumentImages()
	{
		return userDocumentImages;
	}

	public void setUserDocumentImages(String userDocumentImages)
	{
		this.userDocumentImages = userDocumentImages;
	}

	public String getPrivacyHtmlPage()
	{
		return privacyHtmlPage;
	}

	public void setPrivacyHtmlPage(String privacyHtmlPage)
	{
		this.privacyHtmlPage = privacyHtmlPage;
	}

	public String getSupportHtmlPage()
	{
		return supportHtmlPage;
	}

	public void setSupportHtmlPage(String supportHtmlPage)
	{
		this.supportHtmlPage = supportHtmlPage;
	}

	public String getTermsHtmlPage()
	{
		return termsHtmlPage;
	}

	public void setTermsHtmlPage(String termsHtmlPage)
	{
		this.termsHtmlPage = termsHtmlPage;
	}

	public String getSupportEmailAddress()
	{
		return supportEmailAddress;
	}

	public void setSupportEmailAddress(String supportEmailAddress)
	{
		this.supportEmailAddress = supportEmailAddress;
	}

	public String getHelpHtmlPage()
	{
		return helpHtmlPage;
	}

	public void setHelpHtmlPage(String helpHtmlPage)
	{
		this.helpHtmlPage = helpHtmlPage;
	}
}
