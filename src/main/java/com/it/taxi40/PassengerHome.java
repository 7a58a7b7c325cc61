/*
 * Runs the passenger's home map screen: it locates the user, turns the chosen map point into a
 * pickup address, polls the server for nearby drivers and lets the passenger pay by cash or a
 * stored card and request a ride. A repeating MyRunnable on the main Handler refreshes GPS and
 * starts AddMapMarkerTask, whose result updates the car markers through setMarkerData and
 * schedules the next run; polling runs from onResume until onPause, onStop or onDestroy sets the
 * kill flag. The location button, the first fix and map touches start TaskGetAddress, which stores
 * its result in the static tempLoc and shows it. The request button checks payment and location
 * state, gets a device session id from the payment library and opens PickupAddressDialog, which
 * starts RequestRideTask; on success the passenger moves to PairingDriver. Views, map, location
 * and counters are static so the static nested classes can reach them, and onCreate points them at
 * the newest instance.
 */
package com.it.taxi40;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.it.taxi40.adapter.CardSpinnerAdapter;
import com.it.taxi40.asynctask.UpdateLatLngTask;
import com.it.taxi40.dao.CityDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.DriverDTO;
import com.it.taxi40.dto.MarkerDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.map.LocationEntity;
import com.it.taxi40.map.ReverseGeocode;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.ConfirmDialog;
import com.it.taxi40.utils.GPSTracker;
import com.it.taxi40.utils.OpenPayApp;
import com.it.taxi40.utils.PairingService;
import com.it.taxi40.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mx.lorneno.android.Openpay;

public class PassengerHome extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener
{

	private GPSTracker gps;
	/**
	 * Latest known coordinates; a 0.0 on either axis is treated as no fix throughout the class, so
	 * geocoding and server calls are skipped for it.
	 */
	Double latitude=0.0,longitude=0.0;
	private LatLng center; 
	String address ="";
	/**
	 * Static so the static TaskGetAddress, showBubble and TouchableWrapper can update the address
	 * line; initLayout rebinds them to the newest activity instance.
	 */
	static TextView tvAddress;
	static ProgressBar pbAddress;
	private static Context context;
	private static GoogleMap map;
	ImageView ivCurrentLocation;
	/**
	 * Last geocoded pickup point and its address text, written by getGeoAddress on a background
	 * thread; a ride cannot be requested while it is null.
	 */
	private static LocationEntity tempLoc = null;
	/**
	 * True while an address lookup is in flight; the request button refuses to continue until the
	 * latest lookup finishes.
	 */
	static boolean isLoading = false;
	/**
	 * Sequence number for address lookups: each new lookup increments it and carries its own
	 * value, so only the newest lookup's result updates the screen.
	 */
	static double count = 0.0;
	TextView tvLocationInfo;
	Button btnRequestRide,btnCard,btnCash;
	/**
	 * "0" means cash and "1" means card; it is sent to the server unchanged in the ride request.
	 */
	String paymentType="0";
	
	Spinner sCard;
	/**
	 * Card id chosen in the spinner; "-1" is the placeholder row and, like an empty value, blocks
	 * a card request.
	 */
	String cardId = "";
	List<HashMap<String, String>> cardList;
	protected static boolean BackStatus = false;
	public static String trip_id ="";
	/**
	 * Pairs each driver with the marker drawn for it; its order defines the indexes setMarkerData
	 * uses to find a driver's marker.
	 */
	private static List<MarkerDTO> listMarkersData = new ArrayList<MarkerDTO>();
	String deviceSessionId = "";
	private Handler handler=null;
	/**
	 * Driver polling task; it is posted on handler and keeps rescheduling itself until
	 * killRunnable is called.
	 */
	private MyRunnable updateDriver = new MyRunnable();
	/**
	 * Kept so onResume does not relocate the map while this dialog is open, since a new lookup
	 * would replace the tempLoc coordinates the dialog submits.
	 */
	Dialog pickupAddressDialog = null;
	
	/*==== open pay parameters=====*/
	String errorMessage = "";
	/**
	 * Back only closes the slide menu when it is open (menu == 1); super is never called, so Back
	 * otherwise does nothing on this screen.
	 */
	@Override
	public void onBackPressed() 
	{
		if(menu==1)
		{
			slideMenu();
		}
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		appSession = new AppSession(context);
		// The session is reloaded on return, and a logged-out session closes this screen.
		if(appSession.isLogout())
		{
			finish();
		}
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		try
		{
			// Removes the run queued by onCreate or an earlier resume before the Handler is
			// replaced, so only one polling chain runs; startRunnable clears the kill flag set in
			// onPause.
			if(handler!=null)
			{
				handler.removeCallbacks(updateDriver);
			}
			handler=new Handler();
			updateDriver.startRunnable();
			handler.post(updateDriver);
			// Relocates only when the pickup dialog is not showing, so the point it will submit is
			// not replaced underneath it.
			if(pickupAddressDialog==null || !pickupAddressDialog.isShowing())
			{
				getCurrentLocation();
			}
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		try 
		{
			// Stops polling while hidden: the queued run is removed and the kill flag keeps an
			// in-flight AddMapMarkerTask from queuing another.
			if(handler!=null)
			{
				handler.removeCallbacks(updateDriver);
				updateDriver.killRunnable();
			}
		} 
		catch (NullPointerException e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		// Relaxes the thread policy so the UI thread may perform any operation, including the
		// blocking work this activity starts there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		} 
		super.onCreate(savedInstanceState);
		try 
		{
			setContentView(R.layout.passenger_home);
			// Resets the static lookup state, which may still hold values from an earlier
			// instance.
			isLoading = false;
			count = 0.0;
			context = this;
			appSession = new AppSession(PassengerHome.this);
			initLayout();
			initHeaderPassenger(context);
			// getMap may return null, so map setup and the first position report run only when a
			// map exists.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
			if(map!=null)
			{
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);

				map.getUiSettings().setCompassEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);

				gps = new GPSTracker(context);
				if(gps.canGetLocation())
				{
					latitude = gps.getLatitude();
					longitude = gps.getLongitude();
					// The first non-zero fix zooms to level 12 and reports the position to the
					// server with URL, user id, device id, latitude, longitude and language.
					if(latitude!=0 && longitude!=0)
					{
						center= new LatLng(latitude, longitude);
						map.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 12));
						
						UpdateLatLngTask updateLatLngTask = new UpdateLatLngTask();
					    updateLatLngTask.execute(new String[]{appSession.getUrls().getWebServicesDirectory()+"getLatLongInfo.php?method=userUpdateLatLong",appSession.getUser().getUserId(),""+new Utilities(context).getIMEIorDeviceId(),""+latitude,""+longitude,appSession.getLanguage()});
					}
				}
			}
			// Markers from an earlier instance belong to the old map, so the static list is
			// emptied before polling starts.
			if(listMarkersData!=null)
			{
				listMarkersData.clear();
			}
			
			// Starts driver polling; onResume, which follows, removes this post and queues its
			// own.
			handler=new Handler();
			handler.post(updateDriver);
			
			// A stored trip id with pairing off is the state RequestRideTask leaves after a
			// successful request, so the passenger is sent straight back to PairingDriver.
			if(!appSession.isPairing() && appSession.getTripId()!=null && !appSession.getTripId().equals(""))
			{
				Intent intent = new Intent(context, PairingDriver.class);
				Bundle extras = new Bundle();
				extras.putString("tripId",""+appSession.getTripId());
				intent.putExtras(extras);
				startActivity(intent);
			}
			
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Binds views and click handlers; the progress bar and card spinner start hidden, matching the
	 * default cash payment.
	 */
	void initLayout()
	{
		ivCurrentLocation = (ImageView) findViewById(R.id.iv_current_location);
		ivCurrentLocation.setOnClickListener(this);
		
		tvAddress = (TextView) findViewById(R.id.tv_address);
		pbAddress = (ProgressBar) findViewById(R.id.pb_address);
		pbAddress.setVisibility(View.GONE);
		
		btnRequestRide = (Button) findViewById(R.id.btn_rerquest_ride);
		btnRequestRide.setOnClickListener(this);
		btnCash =(Button) findViewById(R.id.btn_cash);
		btnCash.setOnClickListener(this);
		btnCard =(Button) findViewById(R.id.btn_card);
		btnCard.setOnClickListener(this);
		sCard = (Spinner) findViewById(R.id.s_card);
		sCard.setVisibility(View.GONE);
		tvLocationInfo =(TextView) findViewById(R.id.tv_location_info);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.iv_current_location:
				
				if(isNetworkAvailable())
				{
					getCurrentLocation();
				}
				else
				{
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				
				break;
			case R.id.btn_cash:
				paymentType="0";
				btnCash.setEnabled(false);
				btnCard.setEnabled(true);
				sCard.setVisibility(View.GONE);
				
				break;
			case R.id.btn_card:
				try 
				{
					// Card payment is refused while the user's credit balance is negative; a
					// balance that is not a number throws and its message is shown as a toast.
					if(Double.parseDouble(appSession.getUser().getUserDesitioCredit())<0)
					{
						dialogOK(context, getString(R.string.negative_balance),false);
					}
					else
					{
						// A city card amount of "0" enables card payment at once; any other value
						// first shows a notice with XX replaced by the amount, and that notice's
						// OK button then calls setCard.
						if(appSession.getCityCardAmount().equals("0"))
						{
							setCard();
						}
						else
						{
							String msg =getResources().getString(R.string.card_request_ride) ;
							msg = msg.replace("XX", ""+appSession.getCityCardAmount());
							dialogOK(context,msg);
						}
					}
					
				} 
				catch (Exception e) 
				{
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
				break;
			case R.id.btn_rerquest_ride:
				try
				{
					// Checks run in order: a pending address lookup, card payment without a real
					// card (empty or the "-1" placeholder), then no geocoded pickup point.
					if(isLoading)
					{
						Toast.makeText(context, getString(R.string.address_loading), Toast.LENGTH_SHORT).show();
					}
					else if(paymentType.equals("1") && (cardId==null || cardId.equals("") || cardId.equals("-1")))
					{
						Toast.makeText(context, getString(R.string.please_card_select), Toast.LENGTH_SHORT).show();
					}
					else if(tempLoc==null)
					{
						Toast.makeText(context, getString(R.string.select_pickup_location), Toast.LENGTH_SHORT).show();
					}
					else
					{
						appSession  = new AppSession(context);
						// The merchant id and API key must both be present and not "-1" before a
						// payment session is started.
						if((appSession.getOPMarchantId()!=null && !appSession.getOPMarchantId().equals("") && !appSession.getOPMarchantId().equals("-1"))&&
								(appSession.getOPApiKey()!=null && !appSession.getOPApiKey().equals("") && !appSession.getOPApiKey().equals("-1")))
						{
							Openpay openpay = new OpenPayApp(appSession.getOPMarchantId(), appSession.getOPApiKey(), appSession.getOPProductionMode()).getOpenpay();
							// The device session id travels with the ride request; without one the
							// pickup dialog is not shown and the library's error text is displayed
							// instead.
							deviceSessionId = getDeviceSessionId(openpay);
							Log.i(getClass().getName(), "deviceSessionId : "+deviceSessionId);
							if(deviceSessionId!=null && !deviceSessionId.equals(""))
							{
								pickupAddressDialog = new PickupAddressDialog(context);
								pickupAddressDialog.show();
							}
							else
							{
								dialogOK(context, ""+errorMessage,false);
							}
						}
						else
						{
							dialogOK(context, ""+getString(R.string.open_pay_info_missing),false);
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				break;
		}
	}
	/**
	 * A user with no push registration id is asked to fix that first and the map is not moved.
	 * Otherwise a fresh GPSTracker replaces any earlier one; a non-zero fix moves the map and
	 * starts an address lookup, and no fix opens the location settings prompt.
	 */
	private void getCurrentLocation() 
	{
		if(appSession.getUser()!=null && (appSession.getUser().getUserGcmRegId()== null || appSession.getUser().getUserGcmRegId().equals("")))
		{
			new ConfirmDialog(context, getString(R.string.notificationid_info), "Passenger").show();
		}
		else
		{
			if(gps!=null)
			{
				gps.stopUsingGPS();
				gps = null;
			}
			
			gps = new GPSTracker(context);

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
	
			if(gps.canGetLocation() && (latitude!=0 && longitude!=0))
			{
				if(gps.isMockSettingsON())
				{
					gps.showMockLocationAlert();
				}
				
				// The info line is hidden for a GPS fix; for a network fix it tells whether the
				// position is a fresh network update or the last known one.
				if(gps.isGPSLocation())
				{
					tvLocationInfo.setVisibility(View.GONE);
				}
				else
				{
					tvLocationInfo.setVisibility(View.VISIBLE);
					if(gps.isNWUpdateLocation())
					{
						tvLocationInfo.setText(getString(R.string.location_info));
					}
					else
					{
						tvLocationInfo.setText(getString(R.string.location_info_last));
					}
				}
				LatLng myLatLng= new LatLng(latitude,longitude);
				setMyLocation(myLatLng);
			}
			else
			{
				gps.showSettingsAlert();
			}
		}		 
	}
	/**
	 * Animates to zoom 16 with a 30-degree tilt, then geocodes the same point; the lookup still
	 * starts if the camera update throws.
	 */
	public void setMyLocation(LatLng myLatLng)
	{
		 try 
		 {   
		 	if(map!=null)
		 	{   
		 	  CameraPosition cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(16).bearing(0).tilt(30).build();
		      CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
		      map.animateCamera(cameraUpdate);
		 	}
		 	mapTouch(myLatLng);
		 }
		 catch (Exception e)
		 {  
		 	 e.printStackTrace();
		 	 mapTouch(myLatLng);
		 }		
	}
	/**
	 * Stores the point and starts a numbered address lookup; a zero coordinate skips it, but if
	 * this block throws, the catch starts a lookup with the stored coordinates anyway.
	 */
	private void mapTouch(LatLng myLatLng) 
	{
		try 
		{ 
			latitude = myLatLng.latitude;
			longitude = myLatLng.longitude;
			if(latitude!=0 && longitude!=0)
			{
				count = count+1;
				new TaskGetAddress(context).execute(latitude,longitude,count);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			count = count+1;
			new TaskGetAddress(context).execute(latitude,longitude,count);	
		}
	}
	/**
	 * Takes latitude, longitude and its sequence number; doInBackground returns null for any other
	 * count of arguments. It geocodes off the UI thread and updates the static views afterwards.
	 */
	static class TaskGetAddress extends AsyncTask<Double, Void, String[]>
	{
		Context context;
		double i=0.0;
		public TaskGetAddress(Context context)
		{
			this.context = context;
		}
		@Override
		protected String[] doInBackground(Double... params) 
		{
			String[] response =null;
			if(params.length==3)
			{
				try
				{
					// Keeps this task's sequence number for the staleness check in onPostExecute.
					i=params[2];
					response = getGeoAddress(context, params[0], params[1]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return response;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pbAddress.setVisibility(View.VISIBLE);
			tvAddress.setText(Html.fromHtml(context.getString(R.string.plz)));
			isLoading = true;	
		}
		@Override
		protected void onPostExecute(String[] response) 
		{
			super.onPostExecute(response);
			// Only the newest lookup touches the screen: with lookups 3 and 4 started, count is 4,
			// so if 3 finishes last it is ignored and isLoading stays true until 4 returns. The
			// not-found text is written first and showBubble replaces it when tempLoc holds a real
			// address.
			if(i==count)
			{
				pbAddress.setVisibility(View.GONE);
				tvAddress.setText(Html.fromHtml("Address Not Found"));
				isLoading = false;
				showBubble();
			}
		}
	}
	/**
	 * Returns a two-element array whose first entry is the address text, or null when nothing was
	 * found or a coordinate is zero. The app's reverse geocoder is tried first in the session
	 * language; null, empty or "Address Not Found" falls back to the platform Geocoder in the
	 * default locale. On every path the static tempLoc is set to the point, with a null address
	 * when none was found.
	 */
	public static String[] getGeoAddress(Context context, double latitude, double longitude)
	{
		String[] finalAddress = null;
		if(latitude!=0 && longitude!=0)
		{ 
			try
			{
				ReverseGeocode reverseGeocode = new ReverseGeocode();
			    finalAddress = reverseGeocode.getFromLocation(latitude, longitude, 1, new AppSession(context).getLanguage());
				Log.i("GOOGLE ADDRESS",""+finalAddress);
				if(finalAddress==null || finalAddress[0].equals("") || finalAddress[0].equals("Address Not Found"))
				{
					  Geocoder gcd = new Geocoder(context, Locale.getDefault());
					  List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
	
					  if (addresses.size() > 0) 
					  {
						  	String cityName= addresses.get(0).getLocality();
						  	String addrs = addresses.get(0).getAddressLine(0);
						  	
						  	String street= addresses.get(0).getSubLocality();
						  	String state = addresses.get(0).getAdminArea();
						  	String country = addresses.get(0).getCountryName();
						  	
						  	StringBuilder sb = new StringBuilder();
						  	if(street!=null && !street.equals("null"))
						  	{
						  		sb.append(street).append(",");
						  	}
						  	if(cityName!=null && !cityName.equals("null"))
						  	{
						  		sb.append(cityName).append(",");
						  	}
						  	if(state!=null && !state.equals("null"))
						  	{
						  		sb.append(state).append(",");
						  	}
						  	if(country!=null && !country.equals("null"))
						  	{
						  		sb.append(country).append(",");
						  	}

						  	// The locality is appended only when the address line does not already
						  	// hold it next to a comma: "12 Main St" with locality "Springfield"
						  	// becomes "12 Main St,Springfield", while "Springfield,12 Main St" is
						  	// kept as is.
						  	if(addrs.contains(","+cityName) || addrs.contains(cityName+","))
						  	{
						  		finalAddress = new String[]{"", ""};
								finalAddress[0] =addrs;
						  	}
						  	else if(cityName!=null && !cityName.equals("null"))
						  	{
						  		finalAddress = new String[]{"", ""};
								finalAddress[0] =addrs+","+cityName;
						  	}
						  	else
						  	{
						  		finalAddress = new String[]{"", ""};
								finalAddress[0] =addrs;
								
						  	}
					  }
				}
				Log.i("GOOGLE ADDRESS 11111111",""+finalAddress);
				// Reached after the lookup runs; the same tempLoc update after the try block
				// covers zero coordinates and lookups that threw.
				if(finalAddress==null)
				{
					tempLoc = new LocationEntity(latitude, longitude, null);
				}
				else
				{
					tempLoc = new LocationEntity(latitude, longitude, finalAddress[0]);
				}
				return finalAddress;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}
		Log.i("GOOGLE ADDRESS 22222222",""+finalAddress);
		if(finalAddress==null)
		{
			tempLoc = new LocationEntity(latitude, longitude, null);
		}
		else
		{
			tempLoc = new LocationEntity(latitude, longitude, finalAddress[0]);
		}

		return finalAddress;
	}
	/**
	 * Shows tempLoc's address when it is real text; otherwise hides the progress bar, shows the
	 * server-error text for a null address and the not-found text for an empty or not-found one,
	 * and clears isLoading.
	 */
	private static void showBubble()
	{	
		try 
		{
			if(tempLoc!=null && tempLoc.getAddress()!=null && !tempLoc.getAddress().equals("") && !tempLoc.getAddress().equals("Address Not Found"))
			{
				tvAddress.setText(Html.fromHtml(tempLoc.getAddress()));
			}
			else
			{
				pbAddress.setVisibility(View.GONE);
				if(tempLoc.getAddress()==null)
				{
					tvAddress.setText(context.getResources().getString(R.string.server_error));
				}
				else
					tvAddress.setText(Html.fromHtml("Address Not Found"));
				isLoading = false;	
			}
			 					 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reuses markers by driver id instead of redrawing the map on each poll. markerDriverIds is
	 * built in the same order as listMarkersData, so indexOf gives the index of a driver's marker;
	 * known drivers have their marker moved and entry replaced, and unknown ids get a new marker
	 * appended.
	 */
	private void setMarkerData(List<DriverDTO> driverList) 
	{

		List<Integer> driverIds = new ArrayList<Integer>();
		List<Integer> markerDriverIds = new ArrayList<Integer>();
		
		/* Get driversIds*/
		for (int i = 0; i < driverList.size(); i++)
		{
			driverIds.add(Integer.valueOf(driverList.get(i).getDriverId()));
		}
		
		/* Get markerDriverIds*/
		for (int i = 0; i < listMarkersData.size(); i++)
		{
			markerDriverIds.add(Integer.valueOf(listMarkersData.get(i).getDriver().getDriverId()));
		}
		
		/* Set And Update Markers*/
		if(listMarkersData.size()>0)
		{
			for (int i = 0; i < driverList.size(); i++) 
			{
				Marker marker;
				if(markerDriverIds.contains(driverIds.get(i)))
				{
					//update
					int temp = markerDriverIds.indexOf(driverIds.get(i));
					if(driverList.get(i).getDriverStatus().equals("1"))
					{
						marker = listMarkersData.get(temp).getMarker();
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon));
						marker.setPosition(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude()));
						listMarkersData.set(temp, new MarkerDTO(driverList.get(i), marker,true));
					}
					else 
					{
						marker = listMarkersData.get(temp).getMarker();
						marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car_icon));
						marker.setPosition(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude()));
						listMarkersData.set(temp, new MarkerDTO(driverList.get(i), marker,true));
					}
				}
				else 
				{
					//new add
					if(driverList.get(i).getDriverStatus().equals("1"))
					{
						marker = map.addMarker(new MarkerOptions().position(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromResource( R.drawable.car_icon)));			
					}
					else
					{
						marker = map.addMarker(new MarkerOptions().position(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromResource( R.drawable.car_icon)));	
					}
					listMarkersData.add(new MarkerDTO(driverList.get(i), marker,true));
				}
			}
		}
		else
		{
			for (int i = 0; i < driverList.size(); i++) 
			{
				Marker marker;
				if(driverList.get(i).getDriverStatus().equals("1"))
				{
					marker = map.addMarker(new MarkerOptions().position(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromResource( R.drawable.car_icon)));
				}
				else
				{
					marker = map.addMarker(new MarkerOptions().position(new LatLng(driverList.get(i).getLatitude(), driverList.get(i).getLongitude())).icon(BitmapDescriptorFactory.fromResource( R.drawable.car_icon)));	
				}
				listMarkersData.add(new MarkerDTO(driverList.get(i), marker,true));
			}
		}
		/* Hide markers of drivers no longer listed */
		
		List<Integer> driverIdList = new ArrayList<Integer>();
		List<Integer> markerDriverIdList = new ArrayList<Integer>();
		/* Get driversIds*/
		for (int i = 0; i < driverList.size(); i++)
		{
			driverIdList.add(Integer.valueOf(driverList.get(i).getDriverId()));
		}
		
		/* Get markerDriverIds*/
		for (int i = 0; i < listMarkersData.size(); i++)
		{
			markerDriverIdList.add(Integer.valueOf(listMarkersData.get(i).getDriver().getDriverId()));
		}
		
		for (int i = 0; i < listMarkersData.size(); i++)
		{
			if(!driverIdList.contains(markerDriverIdList.get(i)))
			{
				listMarkersData.get(i).setEnable(false);
				listMarkersData.get(i).getMarker().setVisible(false);
			}
			else
			{
				listMarkersData.get(i).setEnable(true);
				listMarkersData.get(i).getMarker().setVisible(true);
				animateMarker(listMarkersData.get(i).getMarker(), listMarkersData.get(i).getDriver().getLatitude(), listMarkersData.get(i).getDriver().getLongitude(), listMarkersData.get(i).isEnable());
			}
		}
	}
	/**
	 * Moves the marker in a straight line from its current position to the target over one second,
	 * one frame every 16 ms: 500 ms in, t is 0.5 and the marker sits halfway.
	 */
	public void animateMarker(final Marker marker, final double Latitude, final double Longitude, final boolean hideMarker)
	{
	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();
	    final LatLng startLatLng = marker.getPosition();
	    final Interpolator interpolator = new LinearInterpolator();
	    handler.post(new Runnable() 
	    {
	        public void run() 
	        {
		        long elapsed = SystemClock.uptimeMillis() - start;
		        float t = interpolator.getInterpolation((float) elapsed/ 1000); 
		        double lng = t * Longitude + ((1 - t) * startLatLng.longitude) ;
		        double lat = t * Latitude + (1 - t) * startLatLng.latitude ;
		        marker.setPosition(new LatLng(lat,lng));
		
		        if (t < 1.0)
		        {
					// Post again 16ms later.
		         handler.postDelayed(this, 16);
		        }
	        }
	    });
	}
	
	
	
	/**
	 * Row 0 is a placeholder with id "-1", so real cards start at position 1 and choosing the
	 * placeholder leaves cardId at "-1", which the request button rejects. Each row maps value, id
	 * and type for CardSpinnerAdapter.
	 */
	private void setSpinnercard(List<CreditCardDTO> creditCardList)
	{
		try
		{
			cardList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> hm2 = new HashMap<String, String>();	        
	        hm2.put("value", getString(R.string.please_card_select));   
	        hm2.put("id", "-1");
	        hm2.put("type", "");
	        cardList.add(hm2);
			for (int i = 0; i < creditCardList.size(); i++) 
			{
				HashMap<String, String> hm = new HashMap<String, String>();	        
		        hm.put("value", ""+creditCardList.get(i).getPassengerCardNo());   
		        hm.put("id", ""+creditCardList.get(i).getPassengerCardId());
		        hm.put("type", ""+creditCardList.get(i).getPassengerCardType());
		        cardList.add(hm);
			}
		        
			CardSpinnerAdapter adapterCard=new CardSpinnerAdapter(PassengerHome.this, R.layout.spinner, cardList);
			sCard.setAdapter(adapterCard);
			sCard.setOnItemSelectedListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		switch(parent.getId())
		{
			case R.id.s_card:
				 // Spinner positions match cardList indexes because the adapter is built from that
				 // list.
				 cardId =cardList.get(position).get("id");
				 break;
		}
	}
		@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		
	}
	
	@Override
	protected void onStop() 
	{
		// Stops polling here only when a ride status is set; otherwise the kill flag from onPause
		// stands until onResume clears it.
		super.onStop();
		appSession = new AppSession(PassengerHome.this);
		if(!appSession.getRideStatus().equals(""))
		{
			if(handler!=null)
			{
				handler.removeCallbacks(updateDriver);
				updateDriver.killRunnable();
			}
		}	
	}
	@Override
	public void onDestroy() 
	{
		// Releases the GPS tracker and stops polling; the kill flag keeps a task already in flight
		// from queuing the runnable again.
		super.onDestroy();
		try 
		{
			defaultGPSSettings(context,2);
			if(gps!=null)
			{
				gps.stopUsingGPS();
				gps = null;
			}
			if(handler!=null)
			{
				updateDriver.killRunnable();
				handler.removeCallbacks(updateDriver);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}

	
	/**
	 * Unlike the three-argument dialogOK used elsewhere, this notice's OK button goes on to
	 * setCard; it is used only for the card-amount notice.
	 */
	public void dialogOK(Context context,String message) 
	{
        final Dialog dialog = new Dialog(context);
        final Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
        dialog.setContentView(R.layout.dialog_box_ok);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT); 
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        tvMessage.setText(Html.fromHtml(""+message));
        tvMessage.setMovementMethod(new ScrollingMovementMethod());
        
        Button ok = (Button) window.findViewById(R.id.btn_ok);
       
        ok.setOnClickListener(new android.view.View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                dialog.dismiss();
                setCard();
            }
        });
        dialog.show();
    }
	/**
	 * With saved cards, switches to card payment and fills and shows the spinner; with none, opens
	 * AddCreditCard naming PassengerHome as the caller, and the payment type stays unchanged.
	 */
	void setCard()
	{
		if(appSession.getCreditCardList()!=null && appSession.getCreditCardList().size()>0)
		{
			paymentType="1";
			btnCard.setEnabled(false);
			btnCash.setEnabled(true);
			sCard.setVisibility(View.VISIBLE);
			setSpinnercard(appSession.getCreditCardList());
	    }
		else
		{
			startActivity(new Intent(context,AddCreditCard.class).putExtra("className","PassengerHome"));
		}
	}
	
	
	/**
	 * Returns the payment library's device session id, or null; on null or an exception
	 * errorMessage gets the reason for the caller to show. It runs on the UI thread from onClick.
	 */
	public String getDeviceSessionId(Openpay openpay)
	{
		String tempString = null;
		try 
		{
			tempString = openpay.getDeviceCollectorDefaultImpl().setup(PassengerHome.this);
			if(tempString==null)
			{
				errorMessage = ""+openpay.getDeviceCollectorDefaultImpl().getErrorMessage();
			}
		}
		catch (Exception e) 
		{
			errorMessage = ""+e.getMessage();
			e.printStackTrace();
		}
		return tempString;
	}
	/**
	 * Fetches nearby drivers with params URL, latitude, longitude and language, in the order
	 * MyRunnable passes them.
	 */
	public class AddMapMarkerTask extends
	AsyncTask<String, Void, ResultDTO>
	{
	        @Override
	        protected void onPreExecute() 
	        {
	            super.onPreExecute();
	        }
	        @Override
	        protected ResultDTO doInBackground(String... params)
	        {
	        	ResultDTO resultDTO = null;
	            try 
	            {
	            	resultDTO = new CityDAO().getDriverList(params[0], params[1], params[2], params[3]);
				} 
	            catch (Exception e)
				{
					e.printStackTrace();
				}
	            return resultDTO;
	        }
	        @Override
	        protected void onPostExecute(ResultDTO result) 
	        {
	        	try 
	        	{	
					if(result!=null)
					{
						// A "0" code, like an empty driver list, drops every marker and clears the
						// map; a null result leaves the markers as they are.
						if(result.getSuccess().equals("0"))
						{
							if(listMarkersData!=null)
							{
								listMarkersData.clear();
							}
							if(map!=null)
							{
								map.clear();
							}
						}
						else if(result.getSuccess().equals("1"))
						{
							if(result.getDriverList()!=null && result.getDriverList().size()>0)
							{
								setMarkerData(result.getDriverList());
							}
							else
							{
								if(listMarkersData!=null)
								{
									listMarkersData.clear();
								}
								if(map!=null)
								{
									map.clear();
								}
							}
						}
					}

					// Queues the next poll unless stopped, first removing any pending post so two
					// chains never overlap. Values of 50 or more count half: 30 waits 30000 ms,
					// and 60 also waits 30000 ms.
					if(!updateDriver.killMe)
    				{
    					handler.removeCallbacks(updateDriver);
    					appSession = new AppSession(context);
    					if(appSession.getTimeDriverList()>=50)
    					{
    						handler.postDelayed(updateDriver, appSession.getTimeDriverList()*500);
    					}
    					else
    					{
    						handler.postDelayed(updateDriver, appSession.getTimeDriverList()*1000);
    					}
    				}
					this.cancel(true);
				}
	        	catch (Exception e)
				{
					e.printStackTrace();
				}
	        }
	}
	
	/**
	 * Each run either starts an AddMapMarkerTask, which queues the next run when it finishes, or
	 * queues the next run directly, so polling continues while the ride status is empty and killMe
	 * is false.
	 */
	public class MyRunnable implements Runnable
	{
		private boolean killMe=false;
		@Override
		public void run()
		{
			try
			{
				// A non-empty ride status closes this screen and ends polling, since nothing is
				// queued again.
				if(!appSession.getRideStatus().equals(""))
				{
					finish();
				}
				else
				{
					if(!killMe)
					{
						
						if(gps!=null)
						{
							gps.stopUsingGPS();
							gps = null;
						}
						// A new tracker on each run gives a fresh fix; the coordinates keep their
						// previous values when no location is available.
						gps = new GPSTracker(context);
						if(gps.canGetLocation())
						{
							if(gps.isGPSLocation())
							{
								tvLocationInfo.setVisibility(View.GONE);
							}
							else
							{
								tvLocationInfo.setVisibility(View.VISIBLE);
								if(gps.isNWUpdateLocation())
								{
									tvLocationInfo.setText(getString(R.string.location_info));
								}
								else
								{
									tvLocationInfo.setText(getString(R.string.location_info_last));
								}
							}
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
						}
						if(appSession==null)
						{
							appSession = new AppSession(context);
						}
						// Drivers are fetched only with URLs, a user, a non-zero position, an
						// empty ride status and pairing on; otherwise the runnable just waits and
						// tries again.
						if(appSession.getUrls()!=null && latitude!=0 && longitude!=0 && appSession.getUser()!=null && appSession.getRideStatus().equals("") && appSession.isPairing())
						{
							 new AddMapMarkerTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory()+"getLatLongInfo.php?method=getNearestDriverByLoc",""+latitude,""+longitude,appSession.getLanguage()});
						}
						else if(!updateDriver.killMe)
	    				{
	    					appSession = new AppSession(context);
	    					if(appSession.getTimeDriverList()>=50)
	    					{
	    						handler.postDelayed(updateDriver, appSession.getTimeDriverList()*500);
	    					}
	    					else
	    					{
	    						handler.postDelayed(updateDriver, appSession.getTimeDriverList()*1000);
	    					}
	    				}
					}
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		/**
		 * Only sets the flag; callers also remove the queued post, and the flag keeps
		 * AddMapMarkerTask from queuing another.
		 */
		private void killRunnable()
		{         
			killMe=true;
		}

		private void startRunnable()
		{
			killMe=false;
		}
	}
	
	/**
	 * Lets the passenger confirm or type the pickup address before the request is sent. The field
	 * is filled from tempLoc when a real address exists, and Yes is enabled only while the field
	 * holds text.
	 */
	class PickupAddressDialog extends Dialog implements View.OnClickListener
	{
		
		TextView tvMessage,tvTitle;
		TextView tvYes;
		TextView tvNo;
		Context context;
		EditText etPickupAddress;
		public PickupAddressDialog(Context context)
		{
			super(context);
			try
			{
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.dialog_enter_address);
				getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				setCanceledOnTouchOutside(false);
				mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				etPickupAddress = (EditText) findViewById(R.id.et_address);
				tvYes=(TextView) findViewById(R.id.tv_yes);
				tvNo=(TextView) findViewById(R.id.tv_no);
				tvTitle=(TextView) findViewById(R.id.tv_title);
				tvMessage=(TextView) findViewById(R.id.tv_message);
				if(tempLoc!=null && tempLoc.getAddress()!=null && !tempLoc.getAddress().equals("") && !tempLoc.getAddress().equals("Address Not Found"))
				{
					etPickupAddress.setText(Html.fromHtml(tempLoc.getAddress()));
					
					tvYes.setBackgroundResource(R.drawable.accept_btn);
					tvYes.setEnabled(true);
				}
				else
				{
					tvYes.setBackgroundResource(R.drawable.gray_bg);
					tvYes.setEnabled(false);
				}
				tvTitle.setText(Html.fromHtml(context.getString(R.string.pickup_address_dialog)));
				tvMessage.setText(getString(R.string.pickup_address_string));
				etPickupAddress.setHint(getString(R.string.enter_pickup_address));
			
				etPickupAddress.addTextChangedListener(new TextWatcher() 
				{
			        @Override
			        public void onTextChanged(CharSequence s, int start, int before, int count) 
			        {
			        }
			        @Override
			        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			        {
			        }
			        @Override
			        public void afterTextChanged(Editable s) 
			        {
			        	if (s.length() >= 1) 
			        	{
							tvYes.setBackgroundResource(R.drawable.accept_btn);
			        		tvYes.setEnabled(true);
			        	} 
			        	else 
			        	{
			        		tvYes.setBackgroundResource(R.drawable.gray_bg);
			        		tvYes.setEnabled(false);
			        	}
			        }
			    });
				tvYes.setOnClickListener(this);
				tvNo.setOnClickListener(this);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
			
				case R.id.tv_yes:
					String pickupAddress = etPickupAddress.getText().toString().trim(); 
					if(pickupAddress!=null && !pickupAddress.equals(""))
					{
					
						// A network error keeps the dialog open for a retry; a missing user closes
						// it and shows an error.
						if(!isNetworkAvailable())
						{
							Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}
						else if(appSession.getUser()==null)
						{
							dismiss();
							mgr.hideSoftInputFromWindow(etPickupAddress.getWindowToken(), 0);
							dialogOK(context, getString(R.string.user_info_missing),false);
						}
						else if(appSession.getUrls()!=null)
						{
							dismiss();
							mgr.hideSoftInputFromWindow(etPickupAddress.getWindowToken(), 0);
							// The typed text is the pickup address, but the coordinates come from
							// tempLoc, the last geocoded point. The nine params follow the order
							// UrlDAO.requestRide reads: URL, user id, payment type, address,
							// latitude, longitude, card id, device session id, language.
							new RequestRideTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=requestTrip",appSession.getUser().getUserId(),paymentType,pickupAddress,""+tempLoc.getLatitude(),""+tempLoc.getLongitude(),cardId,deviceSessionId,appSession.getLanguage()});
						}
					}
					else
					{
						dialogOK(context, getString(R.string.enter_pickup_address),false);
					}
					break;
				case R.id.tv_no:
					dismiss();
					break;	
			}
		}
	}
	/**
	 * Shows a blocking progress loader while the request runs and dismisses it before handling the
	 * result.
	 */
	public class RequestRideTask extends
	AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... params)
		{
			ResultDTO resultDTO = null;
			try 
			{
				resultDTO = new UrlDAO().requestRide(params[0], params[1],params[2],params[3],params[4],params[5],params[6],params[7],params[8]);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return resultDTO;
		}
		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try 
			{
				if(mProgressDialog!=null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				// A null result means the call failed; "-2" and "0" show the server's message, "1"
				// opens PairingDriver, and any other code is shown with an unknown-result notice.
				if(result==null)
				{
					dialogOK(context, getString(R.string.server_error),false);
				}
				else if(result.getSuccess().equals("-2"))
				{
					dialogOK(context, result.getMessage(),false);
				}
				else if(result.getSuccess().equals("0"))
				{
					dialogOK(context, result.getMessage(),false);
				}
				else if(result.getSuccess().equals("1"))
				{
					Intent intent = new Intent(context, PairingDriver.class);
					Bundle extras = new Bundle();
					extras.putString("tripId",""+result.getTripId());
					intent.putExtras(extras);
					startActivity(intent);
					
					// Turns pairing off and stores the trip id, the state onCreate later uses to
					// return to PairingDriver, and resets the pairing service's counter before
					// starting it.
					appSession.setPairing(false);
					appSession.setTripId(result.getTripId());
					PairingService.count=0;
					new Utilities(context).startPairingService();
				}
				else
				{
					dialogOK(context, ""+getString(R.string.unknown_success)+"\n"+result.getSuccess(),false);
				}
				this.cancel(true);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * When a touch on this view ends, geocodes the point at the map's camera center as the new
	 * pickup point; the event is always passed on, so the map still handles its gestures.
	 */
	public static class TouchableWrapper extends FrameLayout 
	{
		Context _context;
		Double centerLat=0.0,centerLog=0.0;
    public TouchableWrapper(Context context) 
    {
        super(context);
        this._context = context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) 
    {
        switch (event.getAction())
        {
	        case MotionEvent.ACTION_UP:
	        	try 
	        	 {
	        		 // Uses the static map and count, so it acts on the most recent PassengerHome;
	        		 // a zero coordinate skips the lookup.
	        		 LatLng center = map.getCameraPosition().target;
					 centerLat = center.latitude;
					 centerLog = center.longitude; 
					 if(centerLat!=0 && centerLog!=0)
					 {
						 count= count+1;
						 new TaskGetAddress(_context).execute(centerLat,centerLog,count);
					 }
				} 
	        	 catch (Exception e)
	        	 {
					e.printStackTrace();
				}
	            break;
        }
        return super.dispatchTouchEvent(event);
    }
	}
}
