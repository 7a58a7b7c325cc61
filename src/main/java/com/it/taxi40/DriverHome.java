/*
 * Driver's main map screen. It shows the driver's current position as a car marker, the matching
 * street address, and a hint when the fix is not from GPS, and it opens the card payment screen on
 * tap. A new GPSTracker is made on each location refresh and stopped in onPause, so location is
 * read only while the screen is in front. When the cached driver details mark the driver as
 * available, onCreate also starts the position update service and sends one position to the
 * backend right away.
 */
package com.it.taxi40;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.taxi40.asynctask.UpdateLatLngTask;
import com.it.taxi40.map.ReverseGeocode;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.ConfirmDialog;
import com.it.taxi40.utils.GPSTracker;
import com.it.taxi40.utils.Utilities;

public class DriverHome extends BaseActivity implements View.OnClickListener {

	private Context context;
	private GoogleMap map;
	private Marker myMarker;
	private GPSTracker gps;
	ImageView ivCurrentLocation;
	TextView tvLocationInfo, tvCardPayment, tvAddress;
	ProgressBar pbAddress;

	@Override
	public void onBackPressed() {
		if (menu == 1) {
			slideMenu();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the session on return so that a logout recorded in the session closes this
		// screen.
		appSession = new AppSession(context);
		if (appSession.isLogout()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so the position and address are refreshed each time the screen
		// comes to the front.
		getCurrentLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the tracker made by getCurrentLocation, so no location updates run while the
		// screen is paused.
		if (gps != null)
			gps.stopUsingGPS();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.driver_home);
			context = this;
			appSession = new AppSession(context);
			initLayout();
			initHeaderDriver(context);
			// getMap may give null; getCurrentLocation checks map before placing the marker or
			// moving the camera.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				// The built-in location dot and button are off; the car marker added in
				// getCurrentLocation shows the position instead.
				map.setMyLocationEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
			}

			// an available driver keeps sending his position
			if (appSession.getDriverOther() != null
					&& appSession.getDriverOther().getDriverAvailableStatus().equals("1"))
				new Utilities(context).startUpdateLatLngService();

			gps = new GPSTracker(context);
			// A latitude or longitude of exactly 0 counts as no fix, here and in
			// getCurrentLocation. The task parameters are url, user id, device id, latitude,
			// longitude and language, in that order.
			if (gps.canGetLocation() && gps.getLatitude() != 0 && gps.getLongitude() != 0
					&& appSession.getUser() != null && appSession.getUrls() != null)
				new UpdateLatLngTask().execute(appSession.getUrls().getWebServicesDirectory()
						+ "getLatLongInfo.php?method=userUpdateLatLong", appSession.getUser().getUserId(),
						"" + new Utilities(context).getIMEIorDeviceId(), "" + gps.getLatitude(),
						"" + gps.getLongitude(), appSession.getLanguage());

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		ivCurrentLocation = (ImageView) findViewById(R.id.iv_current_location);
		ivCurrentLocation.setOnClickListener(this);
		tvCardPayment = (TextView) findViewById(R.id.tv_card_payment_2);
		tvCardPayment.setOnClickListener(this);
		tvLocationInfo = (TextView) findViewById(R.id.tv_location_info);
		tvLocationInfo.setVisibility(View.GONE);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		pbAddress = (ProgressBar) findViewById(R.id.pb_address);
		pbAddress.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_current_location:
			getCurrentLocation();
			break;
		case R.id.tv_card_payment_2:
			startActivity(new Intent(context, PaymentDriverAccept.class).putExtra("className", "DriverHome"));
			break;
		}
	}

	private void getCurrentLocation() {
		// A user with a null or empty push registration id gets the notification dialog and no
		// location refresh, and this happens on every onResume until the id is set.
		if (appSession.getUser() != null
				&& (appSession.getUser().getUserGcmRegId() == null || appSession.getUser().getUserGcmRegId().equals(""))) {
			new ConfirmDialog(context, getString(R.string.notificationid_info), "Driver").show();
			return;
		}
		// The previous tracker is stopped before a new one is made, so only one is active at a
		// time.
		if (gps != null)
			gps.stopUsingGPS();
		gps = new GPSTracker(context);
		double latitude = gps.getLatitude();
		double longitude = gps.getLongitude();
		if (gps.canGetLocation() && latitude != 0 && longitude != 0) {
			// The mock-location alert is only a warning; the position is still used below.
			if (gps.isMockSettingsON())
				gps.showMockLocationAlert();
			if (gps.isGPSLocation()) {
				tvLocationInfo.setVisibility(View.GONE);
			} else {
				// isNWUpdateLocation picks which of the two hint texts is shown when the fix is
				// not from GPS.
				tvLocationInfo.setVisibility(View.VISIBLE);
				tvLocationInfo.setText(getString(gps.isNWUpdateLocation() ? R.string.location_info
						: R.string.location_info_last));
			}
			LatLng myLatLng = new LatLng(latitude, longitude);
			if (map != null) {
				// The marker is created once and then moved, so repeated refreshes don't add
				// markers.
				if (myMarker == null)
					myMarker = map.addMarker(new MarkerOptions().position(myLatLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));
				else
					myMarker.setPosition(myLatLng);
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 16));
			}
			new AddressTask().execute(latitude, longitude);
		} else {
			// With no usable fix the tracker's settings alert is shown, and the marker and address
			// keep their last values.
			gps.showSettingsAlert();
		}
	}

	/** Shows the address of the driver's position (latitude, longitude). */
	class AddressTask extends AsyncTask<Double, Void, String[]> {

		@Override
		protected void onPreExecute() {
			pbAddress.setVisibility(View.VISIBLE);
			tvAddress.setText(getString(R.string.plz));
		}

		@Override
		protected String[] doInBackground(Double... params) {
			try {
				// Asks for one result in the session's language; any exception is caught and
				// becomes a null result.
				return new ReverseGeocode().getFromLocation(params[0], params[1], 1, appSession.getLanguage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] address) {
			pbAddress.setVisibility(View.GONE);
			// Only the first entry is shown; a null result shows fixed English text.
			tvAddress.setText(address == null ? "Address Not Found" : address[0]);
		}
	}
}
