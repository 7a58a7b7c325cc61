// Stand-in for Google Maps Android API v2's CameraUpdate: a move of the stand-in map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	private final CameraPosition position;
	private final boolean keepTiltAndBearing;

	CameraUpdate(CameraPosition position, boolean keepTiltAndBearing) {
		this.position = position;
		this.keepTiltAndBearing = keepTiltAndBearing;
	}

	CameraPosition applyTo(CameraPosition current) {
		return keepTiltAndBearing ? new CameraPosition(position.target, position.zoom, current.tilt, current.bearing) : position;
	}
}
