/*
 * Holds a fixed position and its address. All three fields are final and set only by the
 * constructor, so a moved position needs a new instance.
 */
package com.it.taxi40.map;

/** A position and its address (null when unknown). */
public class LocationEntity {

	private final double latitude;
	private final double longitude;
	private final String address;

	public LocationEntity(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}
}
