/*
 * Reads the device position once on construction and keeps it current through a listener.
 * Providers are tried in turn: GPS, then network, then passive, each only while no coordinate has
 * been found. Every provider tried is registered for updates, so callers must call stopUsingGPS
 * when done. getLatitude and getLongitude return the newest fix the listener kept, or else the
 * first read, with 0 meaning no fix. The class also reports whether mock locations are allowed and
 * shows warnings that open the location or developer settings.
 */
package com.it.taxi40.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import com.it.taxi40.R;

import java.util.List;

/** The device position from GPS, network or passive provider; the same API as RequestedPassenger.GPSTracker1. */
public class GPSTracker {

	/**
	 * Updates come at most every 3 s (3000 ms) and only after 7 m of movement.
	 */
	private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 7;
	private final static long MIN_TIME_BW_UPDATES = 1000 * 3;

	boolean isGPSSupport = false;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	boolean canGetLocation = false;
	boolean isGPSlocation = false;
	boolean isNWUpdateLocation = false;
	Location location;
	/**
	 * 0 is the no-fix value: a later provider is tried only while latitude or longitude is still
	 * 0.
	 */
	double latitude = 0;
	double longitude = 0;

	protected LocationManager locationManager;
	LocationListener locationListener;
	Context mContext;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	/**
	 * Registering listeners from here needs a thread with a Looper; any exception is only printed,
	 * leaving whatever was set before it.
	 */
	private void getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			locationListener = new TrackerListener();
			List<String> providers = locationManager.getAllProviders();
			if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
				isGPSSupport = true;
				isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// A device with GPS hardware turned off gets nothing even if network location is on:
			// isGPSSupport true and isGPSEnabled false make the first term false.
			if ((!isGPSSupport || isGPSEnabled) && (isGPSEnabled || isNetworkEnabled)) {
				this.canGetLocation = true;

				if (isGPSEnabled) {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// A GPS last fix counts only if it is younger than 2 minutes (120000 ms); if
					// it is older, the coordinates stay 0 and the network is asked.
					if (location != null && (System.currentTimeMillis() - location.getTime() < (1000 * 60 * 2))) {
						isGPSlocation = true;
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
				if (isNetworkEnabled && (latitude == 0 || longitude == 0)) {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						// Unlike GPS, a network fix of any age is used; its freshness only sets
						// isNWUpdateLocation.
						if (System.currentTimeMillis() - location.getTime() < (1000 * 60 * 2)) {
							isNWUpdateLocation = true;
						}
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
				if (latitude == 0 || longitude == 0) {
					locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
					location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					if (location != null) {
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopUsingGPS() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * The held Location wins over the field, so fixes the listener keeps after construction show
	 * here.
	 */
	public double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	public boolean canGetLocation() {
		return this.canGetLocation;
	}

	public boolean isGPSLocation() {
		return this.isGPSlocation;
	}

	public boolean isNWUpdateLocation() {
		return this.isNWUpdateLocation;
	}

	public boolean isMockSettingsON() {
		boolean isMock = false;
		try {
			// Any value but "0" counts as mock allowed; when the setting is missing, getString
			// returns null, equals throws, and the result stays false.
			if (!Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
				isMock = true;
			}
		} catch (Exception e) {}
		return isMock;
	}

	public void showSettingsAlert() {
		showAlert(R.string.turn_on_gps, Settings.ACTION_LOCATION_SOURCE_SETTINGS, null);
	}

	public void showMockLocationAlert() {
		showAlert(R.string.disable_mock_location, Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
				"com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
	}

	/** A warning with "Settings" (opens the action, else the fallback action, else the main settings) and "Cancel". */
	private void showAlert(int message, final String action, final String fallbackAction) {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setTitle(mContext.getString(R.string.warning));
			alertDialog.setMessage(mContext.getString(message));
			alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// startSettings returns false when the activity cannot start, so each fallback
					// is tried only after the one before it failed.
					if (!startSettings(action) && (fallbackAction == null || !startSettings(fallbackAction))) {
						startSettings(Settings.ACTION_SETTINGS);
					}
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean startSettings(String action) {
		try {
			mContext.startActivity(new Intent(action));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Keeps the latest fix, which getLatitude()/getLongitude() then return. */
	private class TrackerListener implements LocationListener {

		@Override
		public void onLocationChanged(Location newLocation) {
			// A fix with a 0 coordinate is ignored, matching 0 as the no-fix value.
			if (newLocation != null && newLocation.getLatitude() != 0 && newLocation.getLongitude() != 0) {
				location = newLocation;
			}
		}
	}
}
