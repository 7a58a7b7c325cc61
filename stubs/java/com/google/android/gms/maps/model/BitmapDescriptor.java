// Stand-in for Google Maps Android API v2's BitmapDescriptor: names the image of a marker (a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
