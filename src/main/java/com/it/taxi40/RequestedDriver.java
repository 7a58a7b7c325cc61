package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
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
import com.it.taxi40.dao.DirectionsJSONParser;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dao.UtilityDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.GPSTracker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Requested Driver Class get information of Assigned Driver and Passenger,
 * display them on Map
 * 
 */
public class RequestedDriver extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance; CancelRideTask sets it before opening
	 * CompleteRide, and onRestart clears it and finishes only when the session ride status is also
	 * empty.
	 */
	public static boolean isFinish = false;

	// Layout Instances
	/** TextView Name Driver */
	TextView tvMenu, tvName, tvETA, tvDistance, tvLicencePlate, tvGroupName;
	/** ImageView driver image */
	ImageView ivProfile, ivCall, ivCancel, ivCancel2;
	/** Instance of RatingBar */
	RatingBar ratingBar;
	/**
	 * updateValues shows exactly one of these: llStart when the ride status is "-3", llPaired
	 * otherwise.
	 */
	LinearLayout llPaired, llStart;
	/** GoogleMap instance to show map */
	GoogleMap map;
	/**
	 * MarkerDriver instance of classGoogle Maps SDK. MarkerPassenger instance
	 * of class Google Maps SDK.
	 */
	static Marker markerDriver, markerPassenger;
	/** List of LatLng type */
	ArrayList<LatLng> listLatLng = new ArrayList<LatLng>();
	/** GPSTracker instance. */
	private GPSTracker gps;
	/** Double Instances for Latitude and Longitude */
	Double latitude = 0.0, longitude = 0.0;
	/**
	 * Set only when GPS can give a location in onCreate; it stays null otherwise, and the first
	 * camera move is then skipped.
	 */
	private LatLng center;

	/**
	 * Kept as a field so each new directions request can cancel the one still running before it
	 * starts.
	 */
	public DirectionTask directionTask;

	/** Package Instances */
	Context context = this;
	/**
	 * Created in onCreate before setvalues, which needs it to load the driver photo.
	 */
	private ImageLoader imageLoader;
	/** String Instances */
	String tripId = "", sLatitude = "", sLongitude = "";
	/**
	 * Driver fields filled from the session's accepted-ride user; dLatitude and dLongitude are
	 * replaced later by polled server positions or, for status "-3", by this device's GPS.
	 */
	String userId = "", firstName = "", lastName = "", image = "", mobile = "", dLatitude = "", dLongitude = "";
	String licencePlate = "", userRate = "", userChatName = "";
	/**
	 * All of these start as empty strings, so if the session holds no accepted ride the labels
	 * show empty text and the coordinate parsing in updateMap fails.
	 */
	String userGroupName = "";
	/** Dialog Instances */
	Dialog cancelRideDialog = null;
	/** Handler Instances */
	private MyRunnable updateDriver = new MyRunnable();
	/**
	 * Replaced in onResume; every later postDelayed of updateDriver goes to whichever handler this
	 * field holds at that time.
	 */
	private Handler handler = null;

	/**
	 * An empty override, so the back key does nothing while this screen is showing.
	 */
	@Override
	public void onBackPressed() { // Prevents the user from skipping this
									// activity
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The session is reread here because other screens may have logged out or changed the ride
		// status while this one was stopped.
		appSession = new AppSession(context);
		if (appSession.isLogout()) {
			finish();
		} else {
			// Both conditions must hold: the static flag alone does not close the screen while a
			// ride status is still stored.
			if (isFinish) {
				if (appSession.getRideStatus().equals("")) {
					isFinish = false;
					finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.requested_driver);

			context = this;
			appSession = new AppSession(this);

			// When the caller sets "isToast", a CustomDialog activity opens over this screen with
			// the taxi-on-way message.
			boolean isToast = getIntent().getBooleanExtra("isToast", false);
			if (isToast) {
				startActivity(new Intent(context, CustomDialog.class).putExtra("msg",
						getString(R.string.taxi_on_way)));
			}

			initLayout();

			imageLoader = new ImageLoader(context);

			// Each of the three parts is checked separately, so a ride with no vehicle still fills
			// trip and driver fields and leaves the licence plate empty.
			if (appSession.getRideAccepted() != null) {
				if (appSession.getRideAccepted().getTrip() != null) {
					tripId = appSession.getRideAccepted().getTrip().getTripId();
					sLatitude = appSession.getRideAccepted().getTrip().getTripLatitude();
					sLongitude = appSession.getRideAccepted().getTrip().getTripLongitude();
				}
				if (appSession.getRideAccepted().getUser() != null) {
					userId = appSession.getRideAccepted().getUser().getUserId();
					firstName = appSession.getRideAccepted().getUser().getUserFirstName();
					lastName = appSession.getRideAccepted().getUser().getUserLastName();
					userChatName = appSession.getRideAccepted().getUser().getUserChatName();
					mobile = appSession.getRideAccepted().getUser().getUserMobileNumber();
					image = appSession.getRideAccepted().getUser().getUserProfileImage();
					dLatitude = appSession.getRideAccepted().getUser().getUserLatitude();
					dLongitude = appSession.getRideAccepted().getUser().getUserLongitude();
					userRate = appSession.getRideAccepted().getUser().getUserAverageRate();
					userGroupName = appSession.getRideAccepted().getUser().getUserGroupName();
				}
				if (appSession.getRideAccepted().getVehicle() != null) {
					licencePlate = appSession.getRideAccepted().getVehicle().getVehicleLicensePlateNo();
				}
			}
			// Must run after the fields above are copied and after imageLoader exists, since it
			// reads both.
			setvalues();

			handler = new Handler();
			// Queues the first poll; onResume, which follows onCreate, removes callbacks from this
			// handler and posts again on a new one.
			handler.post(updateDriver);

			gps = new GPSTracker(context);
			if (gps.canGetLocation()) {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

				center = new LatLng(latitude, longitude);
			}

			directionTask = new DirectionTask();
			// Parameters in order are the base URL, driver latitude and longitude, passenger
			// latitude and longitude, and language; the result feeds ParserTask, which fills the
			// ETA and distance labels.
			directionTask.execute("https://maps.googleapis.com/maps/api/directions/json?", dLatitude, dLongitude,
					sLatitude, sLongitude, appSession.getLanguage());

			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			if (map != null) {
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// The blue my-location layer and its button stay off; the car pin is the only
				// position drawn besides the passenger pin.
				map.setMyLocationEnabled(false);

				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setCompassEnabled(false);

				map.getUiSettings().setZoomControlsEnabled(false);

				if (center != null) {
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 12.0F));
				}
			}

			// Runs after the map setup; if map is null or a coordinate string is empty, the
			// exception is caught by this method's catch, which also skips the analytics calls
			// after it.
			updateMap();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		ivCall = (ImageView) findViewById(R.id.iv_call);
		// The activity itself is the click listener; onClick tells the views apart by id.
		ivCall.setOnClickListener(this);
		ivCancel = (ImageView) findViewById(R.id.iv_cancel);
		ivCancel.setOnClickListener(this);
		tvETA = (TextView) findViewById(R.id.tv_eta);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvLicencePlate = (TextView) findViewById(R.id.tv_licence_plate);

		// Cleared here so nothing shows until a directions result fills them in.
		tvETA.setText("");
		tvDistance.setText("");

		tvMenu = (TextView) findViewById(R.id.tv_menu);
		// The menu label stays invisible on this screen.
		tvMenu.setVisibility(View.INVISIBLE);

		ratingBar = (RatingBar) findViewById(R.id.rb);

		tvGroupName = (TextView) findViewById(R.id.tv_group_name);

		ivCancel2 = (ImageView) findViewById(R.id.iv_cancel2);
		// The two cancel icons share one case in onClick and open the same dialog.
		ivCancel2.setOnClickListener(this);

		llPaired = (LinearLayout) findViewById(R.id.ll_paired);
		llStart = (LinearLayout) findViewById(R.id.ll_start);
	}

	void setvalues() {
		try {
			if (image != null && !image.equals("")) {
				// The image URL is the session's user-image base joined with the stored file name;
				// default_user is the fallback drawable passed to the loader.
				imageLoader.DisplayImage(appSession.getUrls().getUserImage() + image, context, ivProfile, 0, 0, 0,
						R.drawable.default_user, 160, false);
			} else {
				ivProfile.setImageResource(R.drawable.default_user);
			}

			// Html.fromHtml renders any markup in the stored names rather than showing it as raw
			// text.
			tvName.setText(Html.fromHtml(firstName + " " + lastName));
			tvLicencePlate.setText(Html.fromHtml(getString(R.string.licence_plate_no) + " : " + licencePlate));

			if (userRate != null && !userRate.equals("")) {
				// The stored average is parsed as a float, so "4.5" sets four and a half stars;
				// text that is not a number throws, and the catch below then skips the group name.
				ratingBar.setRating(Float.parseFloat(userRate));
			}

			tvGroupName.setText(Html.fromHtml(userGroupName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_call:
			// ACTION_CALL dials the number straight away rather than opening the dialer; with no
			// stored number a toast is shown instead.
			if (mobile != null && !mobile.equals("")) {
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				startActivity(intent);
			} else {
				Toast.makeText(context, getString(R.string.contact_not_found), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.iv_cancel:
		case R.id.iv_cancel2:
			// A new dialog is built on each tap; the field keeps only the latest one so onResume
			// can dismiss it.
			cancelRideDialog = new CancelRideDialog(context);
			cancelRideDialog.show();
			break;
		default:
			break;
		}
	}

	/** Update Google Maps SDK Markers for Driver and Passenger. */
	void updateMap() {
		// for markerPassenger
		LatLng source = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
		// The passenger point goes first and the driver point second; animateMapCenter reads only
		// their bounds, so the order does not change the result.
		listLatLng.add(source);
		markerPassenger = map.addMarker(
				new MarkerOptions().position(source).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_user_pin)));

		// for markerDriver
		LatLng destination = new LatLng(Double.parseDouble(dLatitude), Double.parseDouble(dLongitude));
		// Both pins are stored in static fields, which the polling code moves or hides afterwards.
		listLatLng.add(destination);
		markerDriver = map.addMarker(
				new MarkerOptions().position(destination).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon)));

		// Always true right after the two adds, so the camera is refitted on every call.
		if (listLatLng.size() >= 2) {
			animateMapCenter();
		}
	}

	/**
	 * Means shift map center to determine distance and zoom level so that both
	 * markers displays properly
	 */
	public void animateMapCenter() {
		try {
			// Starting values lie far outside any valid latitude or longitude, so the first point
			// replaces each one and the loop yields the bounding box of all points.
			double max_lat = -90000000;
			double min_lon = 180000000;
			double max_long = -180000000;
			double min_lat = 90000000;
			for (LatLng point : listLatLng) {
				max_lat = Math.max(max_lat, point.latitude);
				min_lon = Math.min(min_lon, point.longitude);
				min_lat = Math.min(min_lat, point.latitude);
				max_long = Math.max(max_long, point.longitude);
			}
			// The camera target is the centre of that box, not a point on the map.
			LatLng center = new LatLng((max_lat + min_lat) / 2, (min_lon + max_long) / 2);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int mapWidth = dm.widthPixels;
			int mapheight = dm.heightPixels;
			int mapdisplay = 0;
			// The shorter screen side is used as the map size, so the fitted zoom also works when
			// the phone is rotated.
			if (mapWidth > mapheight)
				mapdisplay = mapheight;
			else
				mapdisplay = mapWidth;

			// Mean Earth radius in kilometres; 57.2958 below is degrees per radian.
			double radius = 6371;

			// great-circle distance in km between the corners of the bounding box
			double dist = radius * Math.acos(Math.sin(min_lat / 57.2958) * Math.sin(max_lat / 57.2958)
					+ Math.cos(min_lat / 57.2958) * Math.cos(max_lat / 57.2958)
					* Math.cos(max_long / 57.2958 - min_lon / 57.2958));

			// Example: pins 10 km apart on a 1080-pixel side give sqrt(2·1080²) ≈ 1527.4, then
			// 1.6446·10/1527.4 ≈ 0.01077, log2 of that ≈ −6.54, 8 + 6.54 = 14.54, floored to 14,
			// minus 1.4 gives zoom 12.6; doubling the distance lowers the zoom by one step.
			double zoomLevel = (Math.floor(8 - Math.log(1.6446 * dist / Math.sqrt(2 * (mapdisplay * mapdisplay)))
					/ Math.log(2)) - 1.4);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, (float) zoomLevel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog OK.
	 * 
	 * @param context
	 *            the context.
	 * @param message
	 *            the message.
	 */
	public void dialogOK(final Context context, String message) {
		// A dialog with a single OK button; unlike the three-argument calls made with false, OK
		// here also opens PassengerHome and finishes this activity.
		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok);
		// The window type is set before show(), while its layout params can still change.
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		// Prefixing "" turns a null message into the text "null" instead of throwing.
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		final Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(context, PassengerHome.class));
				// Finishing here stops this screen from reappearing when the user leaves
				// PassengerHome.
				finish();
			}
		});

		dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (gps != null) {
				// GPS updates are stopped before the field is cleared, so the tracker stops
				// listening when the screen is destroyed.
				gps.stopUsingGPS();
				gps = null;
			}
			defaultGPSSettings(context, 2);

			if(handler != null) {
				handler.removeCallbacks(updateDriver);
				// Removing queued posts does not stop a UserInfoTask already running, which
				// reposts the runnable when done; setting the kill flag is what stops it.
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
			// Reapplies the layout for the current ride status, which may have changed while the
			// screen was paused.
			updateValues();

			if (handler != null) {
				handler.removeCallbacks(updateDriver);
			}
			handler = new Handler();
			// Clears the kill flag set in onPause, so that both run and UserInfoTask may post
			// again.
			updateDriver.startRunnable();
			handler.post(updateDriver);

			if (cancelRideDialog != null && cancelRideDialog.isShowing()) {
				// A cancel dialog left open across a pause is closed, so the user starts over with
				// a fresh one.
				cancelRideDialog.dismiss();
			}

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
			if(handler != null) {
				handler.removeCallbacks(updateDriver);
				// Pausing stops polling entirely; onResume restarts it with an immediate post.
				updateDriver.killRunnable();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * gets the Current Location.
	 */
	private void getCurrentLocation() {
		// This replaces the tracker held in gps, so onDestroy stops only the latest one.
		gps = new GPSTracker(context);
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			// A reading of 0.0 on either axis is treated as no fix, and the user is sent to the
			// location settings prompt.
			if (latitude == 0.0 || longitude == 0.0) {
				gps.showSettingsAlert();
			}
		} else {
			gps.showSettingsAlert();
		}
	}

	// Animates the marker from its current position to the given coordinates.
	public void animateMarker(final Marker marker, final double Latitude, final double Longitude,
			final boolean hideMarker) {
		try {

			final Handler handler = new Handler();
			// uptimeMillis is used because it is the clock Handler timing runs on, so the elapsed
			// time stays in step with the posted frames.
			final long start = SystemClock.uptimeMillis();
			final LatLng startLatLng = marker.getPosition();
			final long duration = 1000;

			final Interpolator interpolator = new LinearInterpolator();

			handler.post(new Runnable() {
				@Override
				public void run() {
					long elapsed = SystemClock.uptimeMillis() - start;
					// With the linear interpolator t is just elapsed/1000, so after 500 ms the
					// marker sits halfway between its start position and the target.
					float t = interpolator.getInterpolation((float) elapsed / duration);
					double lng = t * Longitude + (1 - t) * startLatLng.longitude;
					double lat = t * Latitude + (1 - t) * startLatLng.latitude;
					marker.setPosition(new LatLng(lat, lng));

					// About one frame every 16 ms until a full second has passed; the last frame
					// places the marker at or just past the target.
					if (t < 1.0) {
						// Post again 16ms later.
						handler.postDelayed(this, 16);
					}
				}
			});

		} catch (Exception e) {

		}
	}

	void updateValues() {
		try {
			appSession = new AppSession(context);
			// The session is reread first so the status check sees values other screens have
			// stored.
			if (appSession.getRideStatus() != null && appSession.getRideStatus().equals("-3")) {
				llStart.setVisibility(View.VISIBLE);
				llPaired.setVisibility(View.GONE);
				// The passenger pin is hidden for status "-3", leaving only the car pin on the
				// map.
				if (markerPassenger != null) {
					markerPassenger.setVisible(false);
				}
			} else {
				llStart.setVisibility(View.GONE);
				llPaired.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Custom dialog asking for the ride cancellation reason */
	class CancelRideDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
		/**
		 * The context passed in, used for strings and the session, separate from the outer
		 * activity's field of the same name.
		 */
		Context context;
		RadioButton rbTestingApp, rbLongWait, rbChangePlan, rbIncorrectAddress, rbProblemApp, rbOther;
		EditText etCancelRide;

		TextView tvTitle, tvMessage, tvYes, tvNo;

		public CancelRideDialog(Context context) {
			super(context);
			try {
				this.context = context;

				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_cancel_ride);
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// The dialog closes only through its own buttons, not by a tap outside it.
				setCanceledOnTouchOutside(false);
				mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				etCancelRide = (EditText) findViewById(R.id.et_cancel_ride);

				tvTitle = (TextView) findViewById(R.id.tv_title);
				tvTitle.setText(Html.fromHtml(context.getString(R.string.cancel_ride)));
				tvMessage = (TextView) findViewById(R.id.tv_message);
				tvMessage.setText(getString(R.string.cancel_ride_reason));

				tvYes = (TextView) findViewById(R.id.tv_yes);
				tvNo = (TextView) findViewById(R.id.tv_no);

				etCancelRide.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The Yes button is enabled and shown in the accept style only while the
						// reason field holds at least one character.
						if (s.length() >= 1) {
							tvYes.setBackgroundResource(R.drawable.accept_btn);
							tvYes.setEnabled(true);
						} else {
							tvYes.setBackgroundResource(R.drawable.gray_bg);
							tvYes.setEnabled(false);
						}
					}
				});

				// Both buttons go to this dialog's onClick, not the activity's.
				tvYes.setOnClickListener(this);
				tvNo.setOnClickListener(this);

				rbTestingApp = (RadioButton) findViewById(R.id.rb_testing_app);
				// Every radio button shares this dialog as listener, and onCheckedChanged tells
				// them apart by id.
				rbTestingApp.setOnCheckedChangeListener(this);
				rbLongWait = (RadioButton) findViewById(R.id.rb_long_wait);
				rbLongWait.setOnCheckedChangeListener(this);
				rbChangePlan = (RadioButton) findViewById(R.id.rb_change_plan);
				rbChangePlan.setOnCheckedChangeListener(this);
				rbIncorrectAddress = (RadioButton) findViewById(R.id.rb_incorrect_address);
				rbIncorrectAddress.setOnCheckedChangeListener(this);
				rbProblemApp = (RadioButton) findViewById(R.id.rb_problem_app);
				rbProblemApp.setOnCheckedChangeListener(this);
				rbOther = (RadioButton) findViewById(R.id.rb_other);
				rbOther.setOnCheckedChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_yes: {
				dismiss();
				// The keyboard is hidden using the field's window token, which is still available
				// right after dismiss.
				mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);

				// Trimmed text is sent, so a reason made only of spaces goes out as an empty
				// string.
				String cancelRide = etCancelRide.getText().toString().trim();

				AppSession appSession = new AppSession(context);
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else {
					if (appSession.getUser() == null) {
						dialogOK(context, context.getString(R.string.user_info_missing), false);
					} else if (appSession.getUrls() != null) {
						// Parameters are the cancel URL, the user's id and type, tripId, the
						// reason and the language; CancelRideTask shows a progress dialog while
						// the request runs.
						new CancelRideTask().execute(appSession.getUrls().getWebServicesDirectory()
								+ "tripInfo.php?method=canceltripRequest", appSession.getUser().getUserId(),
								appSession.getUser().getUserType(), tripId, cancelRide, appSession.getLanguage());
					} else {
						dialogOK(context, context.getString(R.string.url_missing), false);
					}
				}
			}
				break;
			case R.id.tv_no: {
				dismiss();
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Any change to a radio button closes the keyboard, even when it is being unchecked.
			mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);
			// Only the button that becomes checked acts; the one being unchecked in the same group
			// is ignored.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rb_testing_app:
					etCancelRide.setText(context.getResources().getString(R.string.testing_app));
					// A preset reason fills the field and locks it, and the text watcher then
					// enables Yes.
					etCancelRide.setEnabled(false);
					break;
				case R.id.rb_long_wait:
					etCancelRide.setText(context.getResources().getString(R.string.long_wait));
					etCancelRide.setEnabled(false);
					break;
				case R.id.rb_change_plan:
					etCancelRide.setText(context.getResources().getString(R.string.change_of_plans));
					etCancelRide.setEnabled(false);
					break;
				case R.id.rb_incorrect_address:
					etCancelRide.setText(context.getResources().getString(R.string.incorrect_address));
					etCancelRide.setEnabled(false);
					break;
				case R.id.rb_problem_app:
					etCancelRide.setText(context.getResources().getString(R.string.problems_app));
					etCancelRide.setEnabled(false);
					break;
				case R.id.rb_other:
					// Choosing Other clears and unlocks the field, and the empty text disables Yes
					// until the user types a reason.
					etCancelRide.setText("");
					etCancelRide.setEnabled(true);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The AsyncTask ParserTask class.
	 */
	class ParserTask extends AsyncTask<String, Integer, ResultDTO> {

		@Override
		protected ResultDTO doInBackground(String... jsonData) {
			ResultDTO result = null;
			try {
				// The input is the JSON text DirectionTask took from the first result's message;
				// bad JSON is caught and leads to a null result.
				JSONObject jObject = new JSONObject(jsonData[0]);
				DirectionsJSONParser parser = new DirectionsJSONParser();
				// Starts parsing data
				result = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			// Code "0" or a null result leaves both labels as they were; only "1" with routes
			// updates them.
			if (result != null && !result.getSuccess().equals("0")) {
				if (result.getSuccess().equals("1") && result.getRoutes() != null) {
					if (result.getDuration() != null && !result.getDuration().equals(""))
						tvETA.setText(Html.fromHtml(getString(R.string.eta) + " : " + expectedTime(result.getExpectedTime())));

					if (result.getDistance() != null && !result.getDistance().equals(""))
						tvDistance.setText(Html.fromHtml(getString(R.string.distance) + " : " + result.getDistance()));
				}
			}
		}
	}

	/**
	 * The AsyncTask DistanceTimeTask class.
	 */
	class DistanceTimeTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				// Takes the same six parameters as DirectionTask and goes through
				// UtilityDAO.getDistanceTime.
				result = new UtilityDAO().getDistanceTime(params[0], params[1], params[2], params[3], params[4],
						params[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				// The ETA label shows the plz string and the distance is cleared before results
				// are read, so a failed lookup leaves that placeholder.
				tvETA.setText(getString(R.string.plz));
				tvDistance.setText("");

				// "-2" and "0" are both treated as failure; only "1" writes the values, each field
				// only when it is not empty.
				if (result != null && !result.getSuccess().equals("-2")
						&& !result.getSuccess().equals("0")) {
					if (result.getSuccess().equals("1")) {
						if (result.getDuration() != null && !result.getDuration().equals(""))
							tvETA.setText(Html.fromHtml(getString(R.string.eta) + ": " + result.getDuration()));

						if (result.getDistance() != null && !result.getDistance().equals(""))
							tvDistance.setText(Html.fromHtml(getString(R.string.distance) + ": " + result.getDistance()));
					}
				}

				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The AsyncTask DirectionTask class.
	 */
	class DirectionTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				// Fetches the directions response; a network or parse failure is caught and gives
				// null, which onPostExecute checks.
				result = new UtilityDAO().getDirections(params[0], params[1], params[2], params[3], params[4],
						params[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (result != null && !result.getSuccess().equals("-2")
						&& !result.getSuccess().equals("0")) {
					// On "1" the raw message is parsed in a second background task rather than on
					// the UI thread.
					if (result.getSuccess().equals("1")) {
						ParserTask parserTask = new ParserTask();
						parserTask.execute(result.getMessage());
					}
				}

				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The AsyncTask UserInfoTask class.
	 */
	class UserInfoTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				// Parameters are the driver-position URL, the driver's user id and the language.
				result = new UserDAO().getUser(params[0], params[1], params[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (result != null && !result.getSuccess().equals("-2") && !result.getSuccess().equals(
						"0")) {
					if (result.getSuccess().equals("1")) {
						if (result.getUser() != null) {
							// The driver coordinates are replaced even when the pin cannot be
							// moved, so the next directions request uses them.
							dLatitude = result.getUser().getUserLatitude();
							dLongitude = result.getUser().getUserLongitude();
							if (map != null && markerDriver != null) {
								animateMarker(markerDriver, Double.parseDouble(dLatitude),
										Double.parseDouble(dLongitude), false);
							} else {
								// With a map but no car pin, the map is wiped and both pins are
								// rebuilt from the current strings; listLatLng is reset first so
								// the bounds hold only the new pair.
								if (map != null) {
									map.clear();
									listLatLng = new ArrayList<LatLng>();
									updateMap();
								}
							}
						}

						// The running directions request is cancelled so that only the newest
						// position updates the labels.
						if (directionTask != null) {
							directionTask.cancel(true);
						}
						directionTask = new DirectionTask();
						directionTask.execute("https://maps.googleapis.com/maps/api/directions/json?", dLatitude,
								dLongitude, sLatitude, sLongitude, appSession.getLanguage());
					}
				}

				// Rescheduling happens whatever the result was, so polling keeps going through
				// server errors until onPause or onDestroy sets the kill flag.
				if (!updateDriver.killMe) {
					handler.removeCallbacks(updateDriver);
					appSession = new AppSession(context);
					// The session value t sets the delay: t ≤ 6 waits t·3 s, for example 5 gives
					// 15 s; t from 7 to 12 waits t·2 s, so 10 gives 20 s; larger t waits t
					// seconds, so 20 gives 20 s.
					if (appSession.getTimePassengerRide() <= 6) {
						handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 3000);
					} else if (appSession.getTimePassengerRide() <= 12) {
						handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 2000);
					} else {
						handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 1000);
					}
				}

				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The AsyncTask CancelRideTask class.
	 */
	class CancelRideTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				// Parameters are the URL, user id, user type, trip id, reason and language passed
				// in from the dialog.
				result = new UrlDAO().cancelRide(params[0], params[1], params[2], params[3], params[4], params[5]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown with no title or message, then its content is replaced by the custom loader
			// layout.
			mProgressDialog = ProgressDialog.show(context, null, null);
			// Set custom progress layout
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				// The progress dialog is closed before any result dialog, so the two never show at
				// once.
				if (mProgressDialog != null) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else {
					// "-2" and "0" both show the server's message in a dialog that keeps this
					// screen open.
					if (result.getSuccess().equals("-2")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("0")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("1")) {
						appSession = new AppSession(context);
						// Clearing the ride status also makes the next poll finish this screen.
						appSession.setRideStatus("");
						
						dialogOK(context, result.getMessage());
					} else if (result.getSuccess().equals("2")) {
						// Code "2" picks a screen by payment type: "1" records the trip as a
						// pending payment on the stored user and opens PaymentPassenger, "0" opens
						// CompleteRide, and any other type is shown as text.
						if (result.getTripPaymentType().equals("1")) {
							appSession = new AppSession(context);
							UserDTO user = appSession.getUser();
							// The session user is changed and saved back, so the payment screen
							// can read the pending trip id from the session.
							user.setPassengerPayemntPendingTripId(tripId);
							user.setPassengerPaymentStatus("1");
							appSession.setUser(user);

							startActivity(new Intent(context, PaymentPassenger.class));
							finish();
						} else if (result.getTripPaymentType().equals("0")) {
							// Set before the ride status is cleared, so if this activity is
							// restarted, onRestart finds both conditions and finishes it.
							isFinish = true;

							appSession = new AppSession(context);
							appSession.setRideStatus("");
							
							startActivity(new Intent(context, CompleteRide.class).putExtra("tripId", tripId).putExtra(
									"userId", result.getDriverId()));
							finish();
						} else {
							dialogOK(context, "TripPaymentType : " + result.getTripPaymentType(), false);
						}
					} else {
						dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
					}
				}

				this.cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Periodically updates the driver position while the ride is active */
	public class MyRunnable implements Runnable {
		/**
		 * Cleared by startRunnable in onResume and set by killRunnable in onPause and onDestroy;
		 * run and UserInfoTask check it before doing or posting more work.
		 */
		private boolean killMe = false; // whether the thread is considered
										// alive
										// or not

		@Override
		public void run() {
			try {
				if (!killMe) {
					// An empty ride status, set when a cancel or completion is stored, closes the
					// screen and stops polling, since nothing is posted after finish().
					if (appSession.getRideStatus().equals("")) {
						finish(); // close activity on Ride Cancelled or
									// Completion
					} else if (appSession.getRideStatus().equals("-3")) {
						gps = new GPSTracker(context);
						if (gps.canGetLocation()) {
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
						}
						// A zero from GPS keeps the previous driver coordinates, so the pin is not
						// moved to 0,0.
						if (latitude != 0 && longitude != 0) {
							dLatitude = latitude + "";
							dLongitude = longitude + "";
						}

						// The car pin slides to this device's own position instead of a position
						// fetched from the server.
						if (map != null && markerDriver != null) {
							animateMarker(markerDriver, Double.parseDouble(dLatitude), Double.parseDouble(dLongitude),
									false);
						}

						if (directionTask != null) {
							directionTask.cancel(true);
						}
						directionTask = new DirectionTask();
						directionTask.execute("https://maps.googleapis.com/maps/api/directions/json?", dLatitude,
								dLongitude, sLatitude, sLongitude, appSession.getLanguage());

						// Only this branch reposts itself; the server branch below relies on
						// UserInfoTask to reschedule, and when getUrls returns null no task
						// starts, so nothing reposts the runnable.
						if (!updateDriver.killMe) {
							appSession = new AppSession(context);
							if (appSession.getTimePassengerRide() <= 6) {
								handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 3000);
							} else if (appSession.getTimePassengerRide() <= 12) {
								handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 2000);
							} else {
								handler.postDelayed(updateDriver, appSession.getTimePassengerRide() * 1000);
							}
						}
					} else {
						if (appSession == null) {
							appSession = new AppSession(context);
						}
						// Asks the server for the driver's latest coordinates; the result moves
						// the pin, refreshes directions and schedules the next run.
						if (appSession.getUrls() != null) {
							new UserInfoTask().execute(appSession.getUrls().getWebServicesDirectory()
									+ "getLatLongInfo.php?method=getDriverLatLong", userId + "",
									appSession.getLanguage());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void killRunnable() {
			// Only sets the flag; callers also remove queued posts from the handler.
			killMe = true;
		}

		private void startRunnable() {
			// Only clears the flag; onResume posts the runnable right after calling this.
			killMe = false;
		}
	}

	/**
	 * A FrameLayout whose touch dispatch has a single default case, so every event goes unchanged
	 * to the superclass.
	 */
	public static class TouchableWrapper extends FrameLayout {
		Double centerLat = 0.0;
		Double centerLog = 0.0;
		Context _context;

		/**
		 * Keeps the context it is given in _context in addition to passing it to FrameLayout.
		 */
		public TouchableWrapper(Context _context) {
			super(_context);
			this._context = _context;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// The switch has no action-specific cases, so every action, down, move or up, returns
			// the superclass result.
			switch (event.getAction()) {
			default:
				return super.dispatchTouchEvent(event);
			}
		}
	}
}
