package com.it.taxi40.utils;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;

import java.util.Locale;

/**
 * Adds up the distance driven during a ride (ride status "1") into AppSession.getRideDistance (km).
 * Utilities.startDistanceService starts it every getTimeDistance() s (one shot on API > 19, so it re-arms itself).
 */
public class DistanceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppSession appSession = new AppSession(this);
		Utilities utilities = new Utilities(this);
		// Any status other than "1" ends the ride tracking and adds nothing.
		if (!appSession.getRideStatus().equals("1")) {
			utilities.stopDistanceService();
		} else {
			try {
				addDistance(appSession);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the one-shot schedule needs re-arming.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				utilities.startDistanceService();
			}
		}
		// The work above is done in this call, so the service stops at once.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** A last point of "0.0","0.0" (the reset values) means the ride has no point yet. */
	private void addDistance(AppSession appSession) {
		GPSTracker gps = new GPSTracker(this);
		double latitude = gps.getLatitude(), longitude = gps.getLongitude();
		gps.stopUsingGPS();
		// A zero coordinate counts as no fix; the last point stays as it is.
		if (latitude == 0 || longitude == 0) {
			return;
		}
		double lastLatitude = Double.parseDouble(appSession.getRideLatitude());
		double lastLongitude = Double.parseDouble(appSession.getRideLongitude());
		if (lastLatitude != 0 || lastLongitude != 0) {
			float[] meters = new float[1];
			Location.distanceBetween(lastLatitude, lastLongitude, latitude, longitude, meters);
			// 250 m adds 0.25 km. Locale.US keeps the point as decimal separator, which
			// parseDouble reads back.
			double distance = Double.parseDouble(appSession.getRideDistance()) + meters[0] / 1000.0;
			appSession.setRideDistance(String.format(Locale.US, "%.4f", distance));
		}
		// The last point moves on every fix, including the first point of a ride.
		appSession.setRideLatitude("" + latitude);
		appSession.setRideLongitude("" + longitude);
	}
}
