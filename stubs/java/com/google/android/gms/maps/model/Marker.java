// Stand-in for Google Maps Android API v2's Marker: a marker on the stand-in map, with its position, icon and visibility.
package com.google.android.gms.maps.model;

public final class Marker {
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean visible = true;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
