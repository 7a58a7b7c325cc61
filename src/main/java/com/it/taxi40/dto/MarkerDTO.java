/*
 * Ties a DriverDTO to the Google Maps Marker that shows it and to an enable flag. All three are
 * set together in the constructor and can be replaced later through setters.
 */
package com.it.taxi40.dto;

import com.google.android.gms.maps.model.Marker;

public class MarkerDTO {

	DriverDTO driver;
	Marker marker;
	boolean enable;
	
	/**
	 * No argument is checked, so null values for the driver or marker are stored as given.
	 */
	public MarkerDTO(DriverDTO driver, Marker marker, boolean enable){
		this.driver = driver;
		this.marker = marker;
		this.enable = enable;
		
	}

	public DriverDTO getDriver() {
		return driver;
	}

	public void setDriver(DriverDTO driver) {
		this.driver = driver;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

}
