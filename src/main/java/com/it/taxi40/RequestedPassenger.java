/*
 * Shows the route from the current position to a passenger's pickup point and lets the user call
 * the passenger, open turn-by-turn navigation in the Google Maps app, or confirm arrival with the
 * server. onCreate copies the accepted ride from AppSession, draws a car marker and a pickup pin,
 * and starts a polling loop. In that loop MyRunnable launches a DirectionTask, which hands the
 * route JSON to ParserTask to fill the ETA and distance labels and then re-posts MyRunnable after
 * a delay. Location fixes from GPSTracker1 arrive in MyLocationListener, which rewrites
 * sLatitude/sLongitude (read by the next poll) and moves the car marker. onPause and onDestroy
 * stop the loop, onResume restarts it, and an empty ride status in the session closes the screen
 * from several places.
 */
package com.it.taxi40;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.dao.DirectionsJSONParser;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UtilityDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Activity holding the ride state as plain fields that are shared by the listener, the polling
 * runnable and the AsyncTasks, all of which post their results on the main thread.
 */
public class RequestedPassenger extends BaseActivity implements View.OnClickListener {

	TextView tvMenu, tvETA, tvDistance, tvName, tvPickupAddress, tvLocationInfo, tvGetMehere, tvArrived;
	ImageView ivProfile, ivCall;
	public DirectionTask directionTask;
	private ImageLoader imageLoader;
	Context context = this;
	/**
	 * Trip identifier sent in the arrival request; it stays empty when the session has no trip.
	 */
	String tripId = "";
	/**
	 * Latest numeric fix; 0.0 in either coordinate is treated as no fix throughout.
	 */
	Double latitude = 0.0, longitude = 0.0;
	/**
	 * Route origin as strings; updateMap parses them, and each poll sends them as the start of the
	 * directions request.
	 */
	String sLatitude = "", sLongitude = "";
	String userId = "", firstName = "", lastName = "", pickupAddress = "", image = "";
	/**
	 * dLatitude/dLongitude hold the pickup point from the trip; updateMap passes them to
	 * Double.parseDouble, so they must be numeric before the map is drawn.
	 */
	String mobile = "", dLatitude = "", dLongitude = "", userChatName = "";
	GoogleMap map;
	/**
	 * Static, so it outlives the instance; the location listener animates it when it is set and
	 * otherwise redraws the whole map.
	 */
	static Marker markerDriver;
	private GPSTracker1 gps;
	private LatLng center;
	/**
	 * When true, onRestart closes the screen as soon as the session's ride status is empty, and
	 * resets the flag to false.
	 */
	public static boolean isFinish = false;
	/**
	 * Points used to fit the camera; each updateMap call appends two, and the listener replaces
	 * the list before redrawing.
	 */
	ArrayList<LatLng> listLatLng = new ArrayList<>();
	/**
	 * A single runnable instance is reused so that removeCallbacks can find it and its kill flag
	 * is seen by the tasks it starts.
	 */
	private MyRunnable updateDriver = new MyRunnable();
	/**
	 * Created in onCreate and again in onResume; the tasks post the next poll through it.
	 */
	private Handler handler = null;

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fresh AppSession is read before checking; a logged-out session closes the screen right
		// away, whatever the state of isFinish.
		appSession = new AppSession(context);
		if (appSession.isLogout()) {
			finish();
		} else if (isFinish) {
			if (appSession.getRideStatus().equals("")) {
				isFinish = false;
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup shares one try block, so an exception at any step skips every later step and
		// is only printed.
		try {
			setContentView(R.layout.requested_passenger);
			context = this;
			appSession = new AppSession(this);
			initLayout();
			imageLoader = new ImageLoader(context);
			// If the session has no accepted ride, or the ride has no trip or no user, the
			// matching fields keep their empty defaults.
			if (appSession.getRideAccepted() != null) {
				if (appSession.getRideAccepted().getTrip() != null) {
					tripId = appSession.getRideAccepted().getTrip().getTripId();
					pickupAddress = appSession.getRideAccepted().getTrip().getTripPickUpAddress();
					dLatitude = appSession.getRideAccepted().getTrip().getTripLatitude();
					dLongitude = appSession.getRideAccepted().getTrip().getTripLongitude();
				}
				if (appSession.getRideAccepted().getUser() != null) {
					userId = appSession.getRideAccepted().getUser().getUserId();
					firstName = appSession.getRideAccepted().getUser().getUserFirstName();
					lastName = appSession.getRideAccepted().getUser().getUserLastName();
					userChatName = appSession.getRideAccepted().getUser().getUserChatName();
					mobile = appSession.getRideAccepted().getUser().getUserMobileNumber();
					image = appSession.getRideAccepted().getUser().getUserProfileImage();
					// Origin first comes from the passenger record, and is overwritten below by a
					// device fix or by the session user's coordinates.
					sLatitude = appSession.getRideAccepted().getUser().getUserLatitude();
					sLongitude = appSession.getRideAccepted().getUser().getUserLongitude();
				}
			}
			setvalues();
			handler = new Handler();
			// post only queues the runnable on the main looper, so the first poll runs after
			// onCreate returns.
			handler.post(updateDriver);
			gps = new GPSTracker1(context);
			// The GPSTracker1 constructor has already registered for updates and read the last
			// known fix, so the getters return at once.
			if (gps.canGetLocation()) {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
				center = new LatLng(latitude, longitude);
			}
			// A non-zero fix becomes the origin; otherwise the session user's stored coordinates
			// are used, and with no session user the passenger coordinates stay.
			if (latitude != 0 && longitude != 0) {
				sLatitude = latitude + "";
				sLongitude = longitude + "";
			} else {
				if (appSession.getUser() != null) {
					sLatitude = appSession.getUser().getUserLatitude();
					sLongitude = appSession.getUser().getUserLongitude();
				}

			}
			directionTask = new DirectionTask();
			// The arguments are the directions base URL, origin latitude and longitude,
			// destination latitude and longitude, then the language.
			directionTask.execute("https://maps.googleapis.com/maps/api/directions/json?", sLatitude, sLongitude,
					dLatitude, dLongitude, appSession.getLanguage(), appSession.getLanguage());
			// getMap can return null, in which case no markers are drawn and no camera move
			// happens.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				if (center != null) {
					// The first move is zoom 12 on the device fix; updateMap then animates again
					// to fit both markers.
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
				}
				// A non-numeric coordinate string makes updateMap throw NumberFormatException,
				// which the outer catch absorbs, so the service start and analytics below are
				// skipped.
				updateMap();
			}
			new Utilities(context).startUpdateLatLngService();
			// The analytics screen name is the class's simple name, so renaming the class changes
			// the reported screen.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the views and routes clicks on the call icon, the arrived label and the get-me-here
	 * label to onClick; the ETA and distance labels start blank until ParserTask fills them.
	 */
	void initLayout() {
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		ivCall = (ImageView) findViewById(R.id.iv_call);
		ivCall.setOnClickListener(this);
		tvArrived = (TextView) findViewById(R.id.tv_arrived);
		tvArrived.setOnClickListener(this);
		tvETA = (TextView) findViewById(R.id.tv_eta);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvETA.setText("");
		tvDistance.setText("");
		tvMenu = (TextView) findViewById(R.id.tv_menu);
		tvMenu.setVisibility(View.INVISIBLE);
		tvPickupAddress = (TextView) findViewById(R.id.tv_pickup_address);
		tvGetMehere = (TextView) findViewById(R.id.tv_get_me_here);
		tvGetMehere.setOnClickListener(this);
		tvLocationInfo = (TextView) findViewById(R.id.tv_location_info);
	}

	/**
	 * With no image name the bundled default avatar is shown; otherwise the file name is appended
	 * to the session's user-image base URL and loaded with the default as placeholder.
	 */
	void setvalues() {
		if (image == null || image.equals("")) {
			ivProfile.setImageResource(R.drawable.default_user);
		} else {
			imageLoader.DisplayImage(appSession.getUrls().getUserImage() + image, context, ivProfile,
					0, 0, 0, R.drawable.default_user, 160, false);
		}

		// Html.fromHtml turns HTML entities in names and addresses into text before display.
		tvName.setText(Html.fromHtml(firstName + " " + lastName));
		tvPickupAddress.setText(Html.fromHtml(pickupAddress));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_call:
			if (mobile == null || mobile.equals("")) {
				Toast.makeText(context, getString(R.string.contact_not_found), Toast.LENGTH_LONG).show();
			} else {
				// ACTION_CALL places the call directly, without the dialer's confirmation, and on
				// Android it requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				startActivity(intent);
			}
			break;
		case R.id.tv_get_me_here:
			try {
				// The query uses saddr for the current origin and daddr for the pickup point;
				// setClassName pins the intent to the Maps app, so without that app startActivity
				// throws and the dialog below is shown.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				    
					Uri.parse("http://maps.google.com/maps?saddr="+sLatitude+","+sLongitude+"&daddr="+dLatitude+","+dLongitude));
			
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				dialogOK(context, "Default google map is not installed.", false);
			} catch (Exception e) {
				dialogOK(context, "Default google map is not installed.", false);
			}
			break;
		case R.id.tv_arrived:
			// Arrival is not sent here; the request only goes out from the confirmation dialog's
			// Yes button.
			dialogConfirm(context, getString(R.string.arrived_confirm_ride));
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the car marker at the origin and the pickup pin at the destination, keeps the car
	 * marker in markerDriver for later animation, and fits the camera. It needs a non-null map and
	 * numeric coordinate strings.
	 */
	void updateMap() {
		LatLng slatLng = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
		listLatLng.add(slatLng);
		markerDriver = map.addMarker(new MarkerOptions().position(
				new LatLng(slatLng.latitude, slatLng.longitude)).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));
		
		LatLng dlatLng = new LatLng(Double.parseDouble(dLatitude), Double.parseDouble(dLongitude));
		listLatLng.add(dlatLng);
		map.addMarker(new MarkerOptions().position(new LatLng(dlatLng.latitude, dlatLng.longitude)).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.map_user_pin)));
		// After the two adds the size is at least 2, so the camera fit runs on every call.
		if (listLatLng.size() >= 2) {
			animateMapCenter();
		}
	}
	
	/**
	 * Computes the bounding box of listLatLng, centers on its midpoint and picks a zoom from the
	 * box's diagonal distance measured against the shorter side of the screen in pixels; any
	 * exception leaves the camera as it is.
	 */
	public void animateMapCenter() {
		try {
			// Starting values lie far outside valid degree ranges, so the first point sets all
			// four bounds; with points (10, 20) and (12, 18), north is 12, south 10, west 18 and
			// east 20.
			double north = -90000000;
			double west = 180000000;
			double south = 90000000;
			double east = -180000000;
			for (LatLng latlng : listLatLng) {
				north = Math.max(north, latlng.latitude);
				west = Math.min(west, latlng.longitude);
				south = Math.min(south, latlng.latitude);
				east = Math.max(east, latlng.longitude);
			}
			// The center is a plain average of the bounds; for the example above it is (11, 19).
			LatLng center = new LatLng(((north + south) /2 ), ((east + west) /2));
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			int mapWidth = displaymetrics.widthPixels;
			int mapheight = displaymetrics.heightPixels;
			// The shorter screen dimension is used, so a 1080 x 1920 portrait screen yields 1080.
			int mapdisplay = mapWidth;
			if (mapWidth > mapheight) {
				mapdisplay = mapheight;
			}
			double min_lat = south, max_lat = north, min_lon = west, max_lon = east;

			// Spherical law of cosines between the south-west and north-east corners; dividing by
			// 57.2958 converts degrees to radians and multiplying by 6371 gives kilometres. Points
			// at (0, 0) and (0, 1) give about 111.2 km.
			double dist = Math.acos(Math.sin(min_lat / 57.2958)
					* Math.sin(max_lat / 57.2958) + Math.cos(min_lat / 57.2958)
					* Math.cos(max_lat / 57.2958)
					* Math.cos(max_lon / 57.2958 - min_lon / 57.2958)) * 6371;
			// Zoom is floor(8 - log2(1.6446 * dist / (side * sqrt 2))) - 1.4, so a longer distance
			// gives a smaller zoom. With 111.2 km and a 1080 px side: 182.88 / 1527.4 = 0.1197,
			// log2 is -3.06, floor(11.06) = 11, and the zoom is 9.6.
			double zoom = Math
					.floor(8 - Math.log(1.6446 * dist
							/ Math.sqrt(2 * (mapdisplay * mapdisplay)))
							/ Math.log(2))-1.4;
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, (float) zoom));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a titleless custom dialog with a transparent background that an outside touch cannot
	 * dismiss; only the Yes button can trigger the arrival request.
	 */
	void dialogConfirm(final Context context, String message) {

		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		// TYPE_APPLICATION_PANEL places the dialog window above the activity's own window.
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(message));
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);

		// Yes
		tvYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the checks, so if the network, the user or the URLs are
				// missing, the user has to tap arrived again.
				dialog.dismiss();
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					return;
				}
				if (appSession.getUser() == null) {
					dialogOK(context, context.getString(R.string.user_info_missing), false);
					return;
				}
				if (appSession.getUrls() != null) {
					
					// Parameters are the endpoint URL, the trip id, the current session user's id,
					// the passenger's id and the language, in the order ArrivedTask passes them to
					// UrlDAO.arrived.
					new ArrivedTask().execute(appSession.getUrls().getWebServicesDirectory()
							+ "tripInfo.php?method=getTripArrivedInfo",
							tripId, appSession.getUser().getUserId(), userId, appSession.getLanguage());
				} else {
					// With no base URLs loaded, a background fetch of them is started and the user
					// is told; the arrival is not sent on this tap.
					new ServiceUrlTask(context, false).execute(
							"http://service-host.example/app/services/baseUrl.php", appSession.getLanguage());
					dialogOK(context, context.getString(R.string.url_missing), false);
					return;
				}

			}
		});

		// No
		tvNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (gps != null) {
				gps.stopUsingGPS();
				gps = null;
			}
			defaultGPSSettings(context, 2);
			if (handler != null) {
				// removeCallbacks drops a queued poll, and killRunnable stops a task that is
				// already running from posting the next one.
				handler.removeCallbacks(updateDriver);
				updateDriver.killRunnable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A new Handler replaces the field, and it is the one later tasks use to schedule the
			// next poll.
			handler = new Handler();
			updateDriver.startRunnable();
			handler.post(updateDriver);
			if (isNetworkAvailable()) {
				getCurrentLocation();
			} else {
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (handler != null) {
				handler.removeCallbacks(updateDriver);
				updateDriver.killRunnable();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps in a new tracker, stopping the old one's listener first so only one registration stays
	 * active. Then it warns about mock locations, hides the info banner for a fresh GPS fix or
	 * shows the network or last-known message, and shows the settings alert when there is no
	 * usable fix.
	 */
	private void getCurrentLocation() {
		if (gps != null) {
			gps.stopUsingGPS();
		}
		gps = new GPSTracker1(context);
		if(gps.canGetLocation()){
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			if (latitude != 0 && longitude != 0) {
				if (gps.isMockSettingsON()) {
					gps.showMockLocationAlert();
				}
				if (gps.isGPSLocation()) {
					tvLocationInfo.setVisibility(View.GONE);
				} else {
					tvLocationInfo.setVisibility(View.VISIBLE);
					if (gps.isNWUpdateLocation()) {
						tvLocationInfo.setText(getString(R.string.location_info));
					} else {
						tvLocationInfo.setText(getString(R.string.location_info_last));
					}
				}
			} else {
				gps.showSettingsAlert();
			}
		}else{
			gps.showSettingsAlert();
		}
	}

	/**
	 * Fetches route data for the current origin and destination in the background, then chains
	 * ParserTask and schedules the next poll.
	 */
	class DirectionTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultDTO doInBackground(String... param) {
			ResultDTO result = null;
			try {
				result = new UtilityDAO().getDirections(param[0], param[1], param[2], param[3],
						param[4], param[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				// Only the code "1" starts parsing; null, "-2", "0" and unknown codes leave the
				// labels unchanged, but the next poll is still scheduled.
				if (result == null) {
				} else if (result.getSuccess().equals("-2")) {
				} else if (result.getSuccess().equals("0")) {
				} else if (result.getSuccess().equals("1")) {
					ParserTask parserTask = new ParserTask();
					parserTask.execute(result.getMessage());
				}
				if (!updateDriver.killMe) {
					appSession = new AppSession(context);
					// The delay depends on the session value: up to 6 it is multiplied by 3000 ms,
					// from 7 to 12 by 2000 ms, and above that by 1000 ms. So 5 gives 15 s, 10
					// gives 20 s and 20 gives 20 s.
					if (appSession.getTimeDriverRide() <=6) {
						handler.postDelayed(updateDriver, appSession.getTimeDriverRide() * 3000);
					} else if (appSession.getTimeDriverRide() <= 12) {
						handler.postDelayed(updateDriver, appSession.getTimeDriverRide() * 2000);
					} else {
						handler.postDelayed(updateDriver, appSession.getTimeDriverRide() * 1000);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered by GPSTracker1 with every provider it uses. Because it is an inner class of the
	 * activity, it writes the activity's latitude, longitude and origin strings, not the tracker's
	 * fields.
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			try {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				if (latitude != 0 && longitude != 0) {
					sLatitude = latitude + "";
					sLongitude = longitude + "";
					// A moving fix animates the existing car marker; if the map has no marker yet,
					// everything is cleared and both markers are redrawn from the new origin.
					if (map != null && markerDriver != null) {
						animateMarker(markerDriver, Double.parseDouble(sLatitude), 
								Double.parseDouble(sLongitude), false);
					} else if (map != null) {
						map.clear();
						listLatLng = new ArrayList<>();
						updateMap();
					}
				}
				// Any location update with an empty ride status closes the screen, even when the
				// fix was zero.
				if (appSession.getRideStatus().equals("")) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	
	/**
	 * Location helper that is created directly with new; it reaches system services and dialogs
	 * through mContext, and the location service constant comes from the inherited Context
	 * constants.
	 */
	class GPSTracker1 extends Service {

		/**
		 * Providers are asked for updates at least 3000 ms and 7 m apart.
		 */
		private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 7;
		private final static long MIN_TIME_BW_UPDATES = 1000 * 3;

		// flag for GPS status
		boolean isGPSSupport = false;
		boolean isGPSEnabled = false;
		// flag for network status
		boolean isNetworkEnabled = false;
		// flag for location availability
		boolean canGetLocation = false;
		/**
		 * isGPSlocation is set only for a GPS fix younger than two minutes, and isNWUpdateLocation
		 * only for a network fix younger than two minutes; getCurrentLocation uses them to pick
		 * the banner text.
		 */
		boolean isGPSlocation = false;
		boolean isNWUpdateLocation = false;
		Location location;
		double latitude = 0;
		double longitude = 0;

		// Declaring a Location Manager
		protected LocationManager locationManager;
		MyLocationListener locationListener;
		Context mContext;

		/**
		 * The constructor registers listeners right away, so every instance needs a matching
		 * stopUsingGPS call.
		 */
		public GPSTracker1(Context context) {
			mContext = context;
			getLocation();
		}

		public Location getLocation() {
			try {
				locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
				locationListener = new MyLocationListener();
				List<String> providers = locationManager.getAllProviders();
				if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
					isGPSSupport = true;
					isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				}
				isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				// On a device with GPS hardware, GPS must be enabled; without that hardware, the
				// network provider is enough. For example, with GPS present but off and network
				// on, canGetLocation stays false.
				if ((!isGPSSupport || isGPSEnabled) && (isGPSEnabled || isNetworkEnabled)) {
					this.canGetLocation = true;

					// The last GPS fix is copied into the coordinates only if it is under 120000
					// ms old; an older one still stays in location.
					if (isGPSEnabled) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null && (System.currentTimeMillis() - location.getTime() < (1000 * 60 * 2))) {
								isGPSlocation = true;
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
					// Network is consulted only when GPS gave no coordinates, and its last fix is
					// used whatever its age.
					if (isNetworkEnabled && (latitude == 0 || longitude == 0)) {
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (location != null) {
								if (System.currentTimeMillis() - location.getTime() < (1000 * 60 * 2)) {
									isNWUpdateLocation = true;
								}
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
					// The passive provider is the last fallback, used only when both earlier steps
					// left a zero coordinate.
					if (latitude == 0 || longitude == 0) {
						locationManager.requestLocationUpdates(
								LocationManager.PASSIVE_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns whichever last-known fix was read last, or null; getLatitude and
			// getLongitude prefer this object over the cached doubles.
			return location;
		}

		/**
		 * Unregisters the shared listener from every provider it was registered with.
		 */
		public void stopUsingGPS() {
			if (locationManager != null && locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}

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
		
		/**
		 * The Settings button opens the location source settings and falls back to the general
		 * settings screen if that fails; Cancel only closes the dialog.
		 */
		public void showSettingsAlert() {
			try {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(mContext.getString(R.string.warning));
				alertDialog.setMessage(mContext.getString(R.string.turn_on_gps));
				alertDialog.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						try {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							mContext.startActivity(intent);
						}
						dialog.cancel();
					}
				});
				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public IBinder onBind(Intent arg0) {
			return null;
		}
		
		/**
		 * Any value of the mock location setting other than "0" counts as on; a read failure,
		 * including a null value, is swallowed and reported as off.
		 */
		public boolean isMockSettingsON() {
			boolean isMock = false;
			try {
				if (!Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
					isMock = true;
				}
			} catch (Exception e) {}
			return isMock;
		}
		
		/**
		 * Settings tries the developer-options action constant, then the raw action string, and
		 * finally the general settings screen.
		 */
		public void showMockLocationAlert() {
			try {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setTitle(mContext.getString(R.string.warning));
				alertDialog.setMessage(mContext.getString(R.string.disable_mock_location));
				alertDialog.setPositiveButton("Settings",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						try {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							try {
								Intent intent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
								mContext.startActivity(intent);
							} catch (ActivityNotFoundException e1) {
								e1.printStackTrace();
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								mContext.startActivity(intent);
							} catch (Exception e1) {
								e1.printStackTrace();
								Intent intent = new Intent(Settings.ACTION_SETTINGS);
								mContext.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Intent intent = new Intent(Settings.ACTION_SETTINGS);
							mContext.startActivity(intent);
						}
						dialog.cancel();
					}
				});
				alertDialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							}
						});
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Parses the directions JSON off the main thread and, on code "1" with routes present, writes
	 * the ETA (formatted by expectedTime) and the distance into the labels.
	 */
	class ParserTask extends AsyncTask<String, Integer, ResultDTO> {

		@Override
		protected ResultDTO doInBackground(String... jsonData) {
			ResultDTO result = null;
			try {
				JSONObject jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();
				result = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			if (result == null) {
			} else if (result.getSuccess().equals("0")) {
			} else if (result.getSuccess().equals("1")) {
				if (result.getRoutes() != null) {
					// An empty duration or distance leaves the previous label text in place
					// instead of clearing it.
					if (result.getDuration() == null || result.getDuration().equals("")) {
					} else {
						tvETA.setText(Html.fromHtml(getString(R.string.eta) + " : " +
								expectedTime(result.getExpectedTime())));
					}
					if (result.getDistance() == null || result.getDistance().equals("")) {
					} else {
						tvDistance.setText(Html.fromHtml(getString(R.string.distance) + " : "
								+ result.getDistance()));
					}
				}
			}
		}
	}

	/**
	 * Distance and time lookup through UtilityDAO.getDistanceTime. Its result first resets the
	 * labels to the placeholder text, then shows the duration and distance as returned, and it
	 * schedules the next poll with the same delay rule as DirectionTask.
	 */
	class DistanceTimeTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResultDTO doInBackground(String... param) {
			ResultDTO result = null;
			try {
				result = new UtilityDAO().getDistanceTime(param[0], param[1], param[2], param[3], param[4], param[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				tvETA.setText(getString(R.string.plz));
				tvDistance.setText("");
				if (result == null) {
				} else if (result.getSuccess().equals("-2")) {
				} else if (result.getSuccess().equals("0")) {
				} else if (result.getSuccess().equals("1")) {
					if (result.getDuration() != null && !result.getDuration().equals("")) {
						tvETA.setText(Html.fromHtml(getString(R.string.eta) + ": " + result.getDuration()));
					}
					if (result.getDistance() != null && !result.getDistance().equals("")) {
						tvDistance.setText(Html.fromHtml(getString(R.string.distance) + ": " + result.getDistance()));
					}
				}
				if (!updateDriver.killMe) {
					appSession = new AppSession(context);
					if (appSession.getTimeDriverRide() <=6) {
						handler.postDelayed(updateDriver,appSession.getTimeDriverRide()*3000);
					} else if (appSession.getTimeDriverRide() <= 12) {
						handler.postDelayed(updateDriver,appSession.getTimeDriverRide()*2000);
					} else {
						handler.postDelayed(updateDriver, appSession.getTimeDriverRide()*1000);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One polling step: it closes the screen when the ride status is empty, and otherwise replaces
	 * any running directions request with a new one from the current origin. The task that
	 * finishes schedules the next step.
	 */
	public class MyRunnable implements Runnable {
		/**
		 * Set by onPause and onDestroy and cleared by onResume; the tasks read it before
		 * re-posting.
		 */
		private boolean killMe = false;

		@Override
		public void run() {
			try {
				if (appSession == null) {
					appSession = new AppSession(context);
				}
				if (appSession.getRideStatus().equals("")) {
					finish();
				} else if (!killMe) {
					if (directionTask != null) {
						// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the
						// replaced request never schedules a poll of its own.
						directionTask.cancel(true);
					}
					directionTask = new DirectionTask();
					directionTask.execute("https://maps.googleapis.com/maps/api/directions/json?",sLatitude, sLongitude, 
							dLatitude, dLongitude, appSession.getLanguage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void killRunnable() {
			killMe = true;
		}

		private void startRunnable() {
			killMe = false;
		}
	}
	
	/**
	 * Sends the arrival to the server behind a progress dialog. On "1" it sets the ride status to
	 * "0" and opens RideAccepted; on "2" it shows the message, clears the ride and opens
	 * DriverHome; other codes or a null result show a dialog and keep the screen.
	 */
	class ArrivedTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				result = new UrlDAO().arrived(params[0], params[1], params[2], params[3], params[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog has no title or message and uses a custom loader layout; it is
			// dismissed first in onPostExecute.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);

		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
						appSession.setRideStatus("0");
						startActivity(new Intent(context, RideAccepted.class));
						finish();
				} else if (result.getSuccess().equals("2")) { 
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
					appSession.setRideAccepted(null);
					appSession.setRideStatus("");
					startActivity(new Intent(context, DriverHome.class));
					finish();
				} else {
					dialogOK(context, getString(R.string.unknown_success) + "\n" +
							result.getSuccess(), false);
				}

				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves the marker in a straight line from its current position to the target over 1000 ms,
	 * with a frame about every 16 ms; halfway through, at 500 ms, t is 0.5 and the marker sits at
	 * the midpoint.
	 */
	public void animateMarker(final Marker marker, final double Latitude, final double Longitude, final boolean hideMarker){
        try {   
            // A local Handler, separate from the polling field, so removing the poll callbacks
            // does not stop a running animation.
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final LatLng startLatLng = marker.getPosition();
            final long duration = 1000; 
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    double lng = t * Longitude + (1 - t) * startLatLng.longitude;
                    double lat = t * Latitude + (1 - t) * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    // Frames stop once t reaches 1.0, which happens on the first frame at or after
                    // 1000 ms.
                    if (t < 1.0) {
                        handler.postDelayed(this, 16);
                    }
                }
            });
        } catch (Exception e) {
            
        }
    }
	
	/**
	 * FrameLayout whose dispatchTouchEvent passes every touch event on to the default FrameLayout
	 * handling.
	 */
	public static class TouchableWrapper extends FrameLayout {

		Double centerLat = 0.0;
		Double centerLog = 0.0;
		Context _context;
		public TouchableWrapper(Context context) {
			super(context);
			_context = context;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {

			switch (event.getAction()) {
			}
			return super.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * The empty body disables the back button, so the screen closes only through its finish calls:
	 * arrival, an empty ride status or logout.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
