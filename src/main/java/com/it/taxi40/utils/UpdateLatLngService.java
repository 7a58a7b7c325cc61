/*
 * Each alarm start stops that alarm when no user or URLs are stored; otherwise it reads one GPS
 * fix and posts it with user id, device id and language through UrlDAO on an AsyncTask. The
 * service stops itself for that startId when the task ends or there is no fix.
 */
package com.it.taxi40.utils;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.it.taxi40.dao.UrlDAO;

/**
 * Sends the device's position to the server. Utilities starts it with a repeating alarm
 * (LAT_LON_S1001 every getTimeDriverUpdate() s, LAT_LON_S1002 every getTimeDriverRide() s).
 */
public class UpdateLatLngService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppSession appSession = new AppSession(this);
		Utilities utilities = new Utilities(this);
		if (appSession.getUser() == null || appSession.getUrls() == null) {
			// logged out: nobody to update
			if (intent != null && intent.getData() != null && intent.getData().toString().equals("LAT_LON_S1002")) {
				// The intent data tells which of the two alarms fired, so only that one is
				// cancelled.
				utilities.stopUpdateLatLngService2();
			} else {
				utilities.stopUpdateLatLngService();
			}
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		GPSTracker gps = new GPSTracker(this);
		double latitude = gps.getLatitude(), longitude = gps.getLongitude();
		gps.stopUsingGPS();
		// A zero coordinate counts as no fix, and nothing is sent.
		if (latitude == 0 || longitude == 0) {
			stopSelf(startId);
		} else {
			new UpdateTask(startId).execute(appSession.getUrls().getWebServicesDirectory() + "getLatLongInfo.php?method=userUpdateLatLong",
					appSession.getUser().getUserId(), "" + utilities.getIMEIorDeviceId(), "" + latitude, "" + longitude, appSession.getLanguage());
		}
		return START_NOT_STICKY;
	}

	class UpdateTask extends AsyncTask<String, Void, Void> {
		int startId;

		UpdateTask(int startId) {
			this.startId = startId;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				new UrlDAO().updateLatLng(params[0], params[1], params[2], params[3], params[4], params[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// stopSelf(startId) stops the service only if no later start has arrived, so
			// overlapping alarms don't end each other's work.
			stopSelf(startId);
		}
	}
}
