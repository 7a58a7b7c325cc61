package com.it.taxi40.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.it.taxi40.PairingDriver;
import com.it.taxi40.PairingPassenger;
import com.it.taxi40.RequestedDriver;
import com.it.taxi40.RequestedPassenger;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;

/**
 * Polls the paired ride while a pairing screen (PairingDriver, PairingPassenger) waits.
 * Utilities.startPairingService starts it every 9 s (one shot on API > 19, so it re-arms itself).
 */
public class PairingService extends Service {
	/** Polls made since the pairing started; reset by PassengerHome and PassengerRequest. */
	public static int count = 0;
	/** 9 polls, 9 s apart, cover the 80 s after which the pairing screens give up. */
	private static final int MAX_COUNT = 9;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppSession appSession = new AppSession(this);
		// count is raised before the request, so at most MAX_COUNT requests go out per pairing.
		if (isPairing(appSession) && count < MAX_COUNT && appSession.getUser() != null && appSession.getUrls() != null) {
			count++;
			new PairedRideInfoTask(startId).execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=pairedRideInfo",
					appSession.getTripId(), appSession.getUser().getUserId(), appSession.getUser().getUserType(), appSession.getLanguage());
		} else {
			new Utilities(this).stopPairingService();
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	/** A trip is requested or accepted and nobody has ended the pairing yet. */
	private static boolean isPairing(AppSession appSession) {
		// AppSession.isPairing() is set true by rideAccepted when the pairing ends, so here a true
		// value means ended.
		return !appSession.isPairing() && !appSession.getTripId().equals("");
	}

	/**
	 * Ends the pairing when the trip is accepted (TripStatus 1), as GCMIntentService.RideInfoTask does:
	 * closes the pairing screen and opens RequestedPassenger (driver) or RequestedDriver (passenger).
	 */
	private static boolean rideAccepted(Context context, ResultDTO result) {
		if (result == null || !result.getSuccess().equals("1") || result.getTrip() == null
				|| result.getTrip().getTripStatus() == null || !result.getTrip().getTripStatus().equals("1")) {
			return false;
		}
		AppSession appSession = new AppSession(context);
		// The session is marked ended and the trip id cleared before the next screen opens, so any
		// later poll finds the pairing over and stops.
		appSession.setLoginAgain(false);
		appSession.setPairing(true);
		appSession.setTripId("");
		PairingDriver.flagStop = true;
		PairingPassenger.flagStop = true;
		new Utilities(context).stopPairingService();
		appSession.setRideAccepted(result);
		appSession.setRideStatus("-1");
		// User type "1" opens RequestedPassenger, any other type RequestedDriver.
		if (appSession.getUser().getUserType().equals("1")) {
			RequestedPassenger.isFinish = false;
			context.startActivity(new Intent(context, RequestedPassenger.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else {
			RequestedDriver.isFinish = false;
			context.startActivity(new Intent(context, RequestedDriver.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isToast", true));
		}
		return true;
	}

	class PairedRideInfoTask extends AsyncTask<String, Void, ResultDTO> {
		int startId;

		PairedRideInfoTask(int startId) {
			this.startId = startId;
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				result = new UrlDAO().pairedRideInfo(params[0], params[1], params[2], params[3], params[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				AppSession appSession = new AppSession(PairingService.this);
				Utilities utilities = new Utilities(PairingService.this);
				if (!isPairing(appSession)) {
					// ended meanwhile: accepted through GCM, cancelled or timed out
					utilities.stopPairingService();
				} else if (!rideAccepted(PairingService.this, result)) {
					// Once the server has answered, a time-out of the pairing screen means "no taxi", not "log in again".
					boolean loginAgain = appSession.isLoginAgain() && (result == null || result.getSuccess().equals("-2"));
					// "0": the trip is gone (no driver, cancelled), so there is nothing left to poll for
					if (count >= MAX_COUNT || (result != null && result.getSuccess().equals("0"))) {
						utilities.stopPairingService();
					} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
						utilities.startPairingService();
					}
					appSession.setLoginAgain(loginAgain);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The service lives on until the answer is handled; stopSelf(startId) has no effect if
			// a newer start arrived meanwhile.
			stopSelf(startId);
		}
	}
}
