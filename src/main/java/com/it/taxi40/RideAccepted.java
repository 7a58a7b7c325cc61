/*
 * Runs the screen for one accepted ride: it copies trip and rider details from the session, shows
 * them, and lets the signed-in user call the rider, start the trip, finish it or cancel it. Every
 * server call runs in an AsyncTask whose onPostExecute reads a string success code, updates the
 * session's ride status and then either refreshes the buttons through setButton or moves to
 * another screen. A start reply of "2" means the rider must confirm first; the screen then shows a
 * pairing dialog while MyRunnable and CheckStartTask poll roughly every ten seconds and resend
 * startTrip once the rider confirms. Finishing first reverse-geocodes the current GPS fix into a
 * drop address and then sends finishTrip with the tracked distance. The static isStarted flag and
 * count are shared by the polling pieces across instances.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.map.ReverseGeocode;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.GPSTracker;
import com.it.taxi40.utils.GifView;
import com.it.taxi40.utils.Utilities;

import java.util.List;
import java.util.Locale;

public class RideAccepted extends BaseActivity implements View.OnClickListener{
	
	Context context = this;
	TextView tvPickupAddress,tvName,tvPaymentType,tvMobile,tvStart,tvFinish,tvCancel,tvMenu;
	ImageView ivProfile,ivStart,ivFinish;
	LinearLayout llStart,llFinish;
	/**
	 * Ride details copied from the session in onCreate; they stay empty when the session holds no
	 * ride, or no trip or user part. userId is the ride's user, which is different from the
	 * signed-in user that the requests also send.
	 */
	String tripId="",userId="",firstName="",lastName="",pickupAddress="",image="",mobile="",paymentType="";
	Dialog cancelRideDialog = null;
	Dialog destinationAddressDialog = null;
	Dialog dialogpairing;
	private GifView gifView;
	private ImageLoader imageLoader;
	/**
	 * Static, so the value outlives a single activity instance. It is true only while the rider's
	 * start confirmation is being polled, and it is cleared by killRunnable, by the teardown
	 * branches and by onDestroy.
	 */
	public static boolean isStarted=false;
	private RelativeLayout rlGIF;
	/**
	 * Static poll counter. StartTask resets it to 0 and each MyRunnable pass that sends a request
	 * adds 1, so the runnable sends at most seven checks, while count is 0 through 6.
	 */
	public static int count=0;
	private GPSTracker gps;
	/**
	 * Last GPS fix read by the start and finish paths. A value of exactly 0.0 in either coordinate
	 * is treated everywhere as "no location" and blocks the start and finish requests.
	 */
	Double latitude=0.0,longitude=0.0;
	/**
	 * Created when polling starts in StartTask or resumes in onResume. It stays null otherwise,
	 * and the teardown code checks for that before removing callbacks.
	 */
	private Handler handler=null;
	/**
	 * Replaced with a fresh runnable each time polling starts. A killed runnable keeps killMe set
	 * and would go straight to its teardown branch on its next run.
	 */
	private MyRunnable updateDriver = new MyRunnable();

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.ride_accepted);
			
			this.context = this;
			
			// The session is rebuilt here, and every later step of onCreate reads ride data, URLs
			// and status from it.
			this.appSession = new AppSession(RideAccepted.this);
			
			initLayout();
			
			imageLoader = new ImageLoader(context);
			
			// The trip part and the user part are each optional. A missing part leaves its fields
			// at the empty defaults, so the screen then shows blank labels.
			if(appSession.getRideAccepted()!=null){
				
				if(appSession.getRideAccepted().getTrip()!=null){
					
					tripId = appSession.getRideAccepted().getTrip().getTripId();
					pickupAddress = appSession.getRideAccepted().getTrip().getTripPickUpAddress();
					paymentType = appSession.getRideAccepted().getTrip().getTripPaymentType();					
				}
				
				if(appSession.getRideAccepted().getUser()!=null){					
					
					userId = appSession.getRideAccepted().getUser().getUserId();					
					firstName = appSession.getRideAccepted().getUser().getUserFirstName();
					lastName = appSession.getRideAccepted().getUser().getUserLastName();					
					mobile = appSession.getRideAccepted().getUser().getUserMobileNumber();
					image = appSession.getRideAccepted().getUser().getUserProfileImage();
				}
			}
			
			// Must follow the copy above because it renders those fields. It also needs the image
			// loader created just before. setButton then reads the ride status straight from the
			// session.
			setvalues();
			
			setButton();	
			
			// Analytics setup: records a screen view named after this class and starts an activity
			// session for this screen.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			
			//# SET SCREEN NAME
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());

			//# SEND SCREEN VIEW HIT 
			easyTracker.send(MapBuilder.createAppView().build());
			
			//# SEND START SESSION HIT.
			easyTracker.activityStart(this);
			
		} catch(Exception e){			
			e.printStackTrace();
		}
	}

	/**
	 * Only the start and finish panels, the phone number and the cancel button listen for clicks.
	 * The menu label is made INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	void initLayout(){
			
		this.ivProfile = (ImageView) findViewById(R.id.iv_profile);
		this.ivFinish = (ImageView) findViewById(R.id.iv_finish);
		this.ivStart = (ImageView) findViewById(R.id.iv_start);
		this.llFinish = (LinearLayout) findViewById(R.id.ll_finish);
		this.llFinish.setOnClickListener(this);
		this.llStart = (LinearLayout) findViewById(R.id.ll_start);
		this.llStart.setOnClickListener(this);
		this.tvFinish = (TextView) findViewById(R.id.tv_finish);
		this.tvStart = (TextView) findViewById(R.id.tv_start);
		this.tvMobile = (TextView) findViewById(R.id.tv_mobile);
		this.tvMobile.setOnClickListener(this);
		this.tvName = (TextView) findViewById(R.id.tv_name);
		this.tvPaymentType = (TextView) findViewById(R.id.tv_payment_type);
		this.tvPickupAddress = (TextView) findViewById(R.id.tv_pickup_address);
		this.tvCancel = (TextView) findViewById(R.id.tv_cancel);
		this.tvCancel.setOnClickListener(this);
		this.tvMenu = (TextView) findViewById(R.id.tv_menu);
		this.tvMenu.setVisibility(View.INVISIBLE);		
	}
	
	void setvalues(){
		
		// The profile picture URL is the session's image base URL followed by the stored file
		// name. An empty or null name falls back to the bundled default picture.
		if(image!=null&&!image.equals("")){
			
			imageLoader.DisplayImage(appSession.getUrls().getUserImage() + image, context, ivProfile, 0, 0, 0, R.drawable.default_user, 160, false);
		
		} else {
			
			ivProfile.setImageResource(R.drawable.default_user);
		}
		
		// Text goes through Html.fromHtml, so markup or entities in the server values are rendered
		// rather than shown raw.
		tvName.setText(Html.fromHtml(firstName + " " + lastName));
		tvPickupAddress.setText(Html.fromHtml(pickupAddress));
		tvPaymentType.setText(Html.fromHtml(paymentType));
		tvMobile.setText(Html.fromHtml(mobile));
		
		// The raw payment value set above is replaced only for the codes "0" (cash) and "1"
		// (card), using localized labels. Any other value stays on screen as received.
		if(paymentType.equals("0")){
			
			tvPaymentType.setText(Html.fromHtml(getString(R.string.cash)));
			
		} else if(paymentType.equals("1")){
			 
			tvPaymentType.setText(Html.fromHtml(getString(R.string.card)));
		}
	}
	
	/**
	 * Maps the session ride status to the button states. "0" enables Start and Cancel and greys
	 * Finish; "1" enables only Finish; "2" disables all three. Any other status, such as "" after
	 * a cancel, changes nothing and keeps the current look.
	 */
	void setButton(){
		
		if(appSession.getRideStatus().equals("0")){
			
			llFinish.setBackgroundResource(R.drawable.gray_btn);
			llFinish.setEnabled(false);
			
			llStart.setBackgroundResource(R.drawable.yellow_btn_small_2);
			llStart.setEnabled(true);
			
			ivFinish.setImageResource(R.drawable.finish_icon_black);
			
			tvCancel.setBackgroundResource(R.drawable.login_btn);
			tvCancel.setTextColor(getResources().getColor(R.color.white));
			tvCancel.setEnabled(true);
			
		} else if(appSession.getRideStatus().equals("1")){
			
			llFinish.setBackgroundResource(R.drawable.yellow_btn_small_2);
			llFinish.setEnabled(true);
			
			llStart.setBackgroundResource(R.drawable.gray_btn);
			llStart.setEnabled(false);
			
			ivStart.setImageResource(R.drawable.start_icon_black);
			
			tvCancel.setBackgroundResource(R.drawable.gray_btn);
			tvCancel.setTextColor(getResources().getColor(R.color.black));
			tvCancel.setEnabled(false);
			
		} else if(appSession.getRideStatus().equals("2")){			
			
			llFinish.setBackgroundResource(R.drawable.gray_btn);
			llFinish.setEnabled(false);
			
			llStart.setBackgroundResource(R.drawable.gray_btn);
			llStart.setEnabled(false);
			
			ivFinish.setImageResource(R.drawable.finish_icon_black);
			ivStart.setImageResource(R.drawable.start_icon_black);
			
			tvCancel.setBackgroundResource(R.drawable.gray_btn);
			tvCancel.setTextColor(getResources().getColor(R.color.black));
			tvCancel.setEnabled(false);
		}
	}
	
	/**
	 * Re-reads the session because other screens or services may have changed it while this one
	 * was stopped. The activity closes unless the status is still "0" or "1", for example after a
	 * finish set "2" or a cancel cleared it to "".
	 */
	protected void onRestart() {
		
		super.onRestart();
		this.appSession = new AppSession(context);
		
		if(appSession.getRideStatus().equals("0")||appSession.getRideStatus().equals("1")){
			
		} else {
			
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.tv_mobile:
			
			// A call needs a non-empty number. ACTION_CALL dials at once without a dialer prompt,
			// and Android requires the CALL_PHONE permission for it.
			if(mobile!=null&&!mobile.equals("")){
				
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				startActivity(intent);
				
			} else {
				
				Toast.makeText(context, getString(R.string.contact_not_found), Toast.LENGTH_LONG).show();
			}
			
			break;
			
		// Start sends startTrip at once, without a confirmation step. The checks run in this
		// order: location, network, signed-in user, URL configuration. The first one that fails
		// shows its message and nothing is sent.
		case R.id.ll_start:
			
			//get current location
			try{
				
				// If the tracker throws, latitude and longitude keep their previous values instead
				// of being reset to 0.0.
				gps = new GPSTracker(context);
				
				if (gps.canGetLocation()) {
					
					latitude=gps.getLatitude();
					longitude=gps.getLongitude();
				}
				else
				{
					latitude=0.0;
					longitude=0.0;
					
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			if(latitude==0.0||longitude==0.0){
				
				dialogOK(context, getString(R.string.lat_long_null), false);
				
			} else {
				
				if(!isNetworkAvailable()){
					
					dialogOK(context, getString(R.string.network_error), false);
					
				} else if(appSession.getUser()==null){
					
					dialogOK(context, context.getString(R.string.user_info_missing), false);
					
				} else {
					
					if(appSession.getUrls()!=null){
						
						// The order must match StartTask.doInBackground, which passes positions 0
						// to 6 to UrlDAO.startRide: URL, signed-in user id, ride user id, trip id,
						// latitude, longitude, language. The coordinates go as decimal strings.
						new StartTask().execute(new String[]{
								appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=startTrip",
								appSession.getUser().getUserId(),
								userId,
								tripId,
								latitude+"",
								longitude+"",
								appSession.getLanguage()
						});	
						
					} else {
						
						dialogOK(context, context.getString(R.string.url_missing), false);
					}
				}
			}
			
			break;
			
		case R.id.ll_finish:
			
			// Re-reads the pickup address from the label, so the text sent later is the rendered
			// plain text with any HTML markup already removed by fromHtml.
			pickupAddress = tvPickupAddress.getText().toString();
			
			// Finish always asks for confirmation first. The "FINISH" type selects the
			// geocode-then-finishRide path in dialogConfirm.
			dialogConfirm(context, getString(R.string.finish_confirm_ride), "FINISH");
			
			break;
			
		case R.id.tv_cancel:
			
			// A new dialog is built on every tap, so the reason field and the radio buttons start
			// empty each time.
			cancelRideDialog = new CancelRideDialog(context);
			cancelRideDialog.show();
			
			break;

		default:
			break;
		}
	}
	
	//disable back press
	@Override
	public void onBackPressed(){}
	
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * Tears down what the polling path created: the pairing dialog, the GIF animation, the shared
	 * isStarted flag and this handler's pending runnable posts. Any CheckStartTask reply that
	 * arrives later then sees isStarted false and does not reschedule.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		defaultGPSSettings(context, 2);
		
		if(dialogpairing!=null&&dialogpairing.isShowing())
		{
			dialogpairing.dismiss();
		}
		
		if(gifView!=null)
		{
			gifView.stop();
		}
		
		isStarted=false;
		
		if(handler != null){
			
			handler.removeCallbacks(updateDriver);
			updateDriver.killRunnable();
		}
	}
	
	protected void onResume() 
	{
		super.onResume();
		try{
			// Restarts polling on a new Handler when a confirmation wait was still running as the
			// screen went to the background.
			if(isStarted)
			{
				handler=new Handler();
				handler.post(updateDriver);
			}
		} catch(Exception e){
			e.printStackTrace();	
		}
	}
	
	/**
	 * Generic yes/no dialog. The type string chooses the action taken on Yes: "START" sends
	 * startTrip, "FINISH" geocodes and then finishes, and any other value shows invalid_value. No
	 * does nothing but close the dialog.
	 */
	void dialogConfirm(final Context context, String message, final String type)
	{
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);		
		tvMessage.setText(Html.fromHtml(message));
		
		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);
		
		// YES BUTTON CLICK
		tvYes.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				// The dialog is closed before the GPS read, so the location used is the one at the
				// moment Yes is pressed.
				dialog.dismiss();
				
				// GET CURRENT LOCATION
				try{
					
					gps = new GPSTracker(context);
					
					if (gps.canGetLocation()) {
						
						latitude=gps.getLatitude();
						longitude=gps.getLongitude();
					}
					else
					{
						latitude=0.0;
						longitude=0.0;
						
					}
				} catch(Exception ex){
					
					ex.printStackTrace();
				}
				
				// Same checks and request as the direct Start tap in onClick.
				if(type.equals("START")){
					
					if(latitude==0.0||longitude==0.0){
						
						dialogOK(context, getString(R.string.lat_long_null), false);
						
					} else {
						
						if(!isNetworkAvailable()){
							
							dialogOK(context, getString(R.string.network_error), false);
							
						} else if(appSession.getUser()==null){
							
							dialogOK(context, context.getString(R.string.user_info_missing), false);
							
						} else {
							
							if(appSession.getUrls()!=null){
								
								new StartTask().execute(new String[]{
										appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=startTrip", 
										appSession.getUser().getUserId(), 
										userId,
										tripId,
										latitude+"", 
										longitude+"",
										appSession.getLanguage()
								});	
								
							} else {
								
								dialogOK(context, context.getString(R.string.url_missing), false);
							}
						}
					}
				} else if(type.equals("FINISH")){
					
					// Only the location and network are checked here. finishRide repeats both
					// checks after geocoding and adds the distance, user and URL checks.
					if(latitude==0.0||longitude==0.0){
						
						dialogOK(context, getString(R.string.lat_long_null), false);
						
					} else {
						
						// CHECK NETWORK
						if(!isNetworkAvailable()){
							
							dialogOK(context, getString(R.string.network_error), false);
							
						} else {
							
							// Reverse geocoding blocks, so it runs in the task's background
							// thread. Its first address string becomes the drop location passed to
							// finishRide.
							new TaskGetAddressAnyhow().execute(new Double[]{ latitude,longitude });
						}
					}
				} else{
					
					dialogOK(context, context.getString(R.string.invalid_value), false);
				}				
			}
		});

		// NO BUTTON CLICK
		tvNo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Blocking lookup, called from TaskGetAddressAnyhow.doInBackground. It returns null when
	 * either coordinate is 0.0 or when neither lookup finds anything; otherwise a two-element
	 * array in which only index 0 holds the address. Exceptions and Errors are caught, so a
	 * failure returns whatever had been found up to that point.
	 */
	public String[] getGeoAddress(double lati,double longi){
		
		String[] finalAddress = null;
		
		if(lati==0.0 || longi==0.0){
			
		} else {
			
			try{
			
				// The first lookup uses the session language. The platform fallback below uses the
				// device locale instead.
				finalAddress = new ReverseGeocode().getFromLocation(lati, longi, 1, new AppSession(context).getLanguage());
				
				// fall back to the platform geocoder when the reverse lookup gave nothing
				if(finalAddress == null || finalAddress[0].equals("") || finalAddress[0].equals("Address Not Found")){
					
					Geocoder gcd = new Geocoder(context, Locale.getDefault());
					// Asks for a single match. An empty list leaves finalAddress as the reverse
					// lookup left it, which may be null or the not-found text.
					List<Address> addresses = gcd.getFromLocation(lati, longi, 1);
					
					if (addresses.size() > 0){
						
						String cityName = addresses.get(0).getLocality();
						String addrs = addresses.get(0).getAddressLine(0);
						String street  = addresses.get(0).getSubLocality();
						String state  = addresses.get(0).getAdminArea();
						String country = addresses.get(0).getCountryName();
						
						StringBuilder sb = new StringBuilder();
						
						if(street != null && !street.equals("null")){
							
							sb.append(street).append(",");
						}
						
						if(cityName != null && !cityName.equals("null")){
							
							sb.append(cityName).append(",");
						}
						
						if(state != null && !state.equals("null")){
							
							sb.append(state).append(",");
						}
						
						if(country != null && !country.equals("null")){
							
							sb.append(country).append(",");
						}
						
						// Example: the line "12 Main St,Springfield" with the city "Springfield"
						// contains ",Springfield" and is kept as it is. The line "12 Main St"
						// becomes "12 Main St,Springfield". With a null city, the concatenation
						// tests for the literal text "null", and the plain address line is used.
						if(addrs.contains(","+cityName)||addrs.contains(cityName+",")){
							
							finalAddress = new String[]{"",""};
							finalAddress[0] = addrs;
							
						} else {
							
							if(cityName != null && !cityName.equals("null")){
								
								finalAddress = new String[]{"",""};
								finalAddress[0] = addrs + "," + cityName;
								
							} else {
								
								finalAddress = new String[]{"",""};
								finalAddress[0] = addrs;
							}
						}						
					}
				}
			}catch(Exception ex){
				
				ex.printStackTrace();
				
			} catch(Error e){
				
				e.printStackTrace();
			}
		}
		
		return finalAddress;
	}
	
	/**
	 * Last step of the finish flow, fed by TaskGetAddressAnyhow with the geocoded drop address.
	 * Like the start path, it shows one message for the first failed check and sends nothing in
	 * that case.
	 */
	private void finishRide(String dropLocation){
		
		// The stored distance must parse as a number. A null or non-numeric value throws here and
		// is caught by the caller's onPostExecute, so no request is sent and no message appears.
		double dist=Double.parseDouble(appSession.getRideDistance());
		
		// StartTask seeds the distance with "0.0001" when a trip starts, so a just-started ride
		// passes even before the distance service adds anything. Only a zero or negative value is
		// refused.
		if(dist<=0.0)
		{
			dialogOK(context, getString(R.string.travel_distance), false);
		}
		else
		{
			if(latitude==0.0||longitude==0.0)
			{
				dialogOK(context, getString(R.string.lat_long_null), false);
			}
			else
			{
				if(!isNetworkAvailable())
				{
					dialogOK(context, getString(R.string.network_error), false);
				}
				else
				{
					if(appSession.getUser()==null)
					{
						dialogOK(context, context.getString(R.string.user_info_missing), false);
					}
					else
					{
						if(appSession.getUrls()!=null)
						{	
							// Positions 0 to 9 as FinishTask passes them to UrlDAO.finishRide:
							// URL, signed-in user id, ride user id, trip id, latitude, longitude,
							// stored distance string, pickup address, drop address, language.
							new FinishTask().execute(new String[]{
									appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=finishTrip",
									appSession.getUser().getUserId(),
									userId,
									tripId,
									latitude+"",
									longitude+"",
									appSession.getRideDistance(),
									pickupAddress,
									dropLocation,
									appSession.getLanguage()
							});	
						}
						else
						{
							dialogOK(context,context.getString(R.string.url_missing), false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the waiting dialog and places a looping GIF in its container. StartTask calls this
	 * only while dialogpairing is null, so one dialog per activity is reused and only shown or
	 * hidden afterwards.
	 */
	void dialogPairing(Context context) {
		try {
			dialogpairing = new Dialog(context);
			Window window = dialogpairing.getWindow();
			dialogpairing.setCanceledOnTouchOutside(false);
			dialogpairing.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogpairing.setContentView(R.layout.pairing_passenger);
			window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			rlGIF = (RelativeLayout) dialogpairing.findViewById(R.id.rl_gif);
			gifView = new GifView(context);
			rlGIF.addView(gifView);
			gifView.setGif(R.drawable.loading);
			gifView.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends startTrip behind a blocking progress dialog. The string success code then decides the
	 * outcome: "1" starts the trip, "2" begins waiting for the rider, "3" means the trip is gone,
	 * "-2" and "0" show the server's message, and anything else shows the code itself.
	 */
	class StartTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) 
		{				
			ResultDTO result=null;

			try
			{				
				UrlDAO dao = new UrlDAO();
				result = dao.startRide(
						params[0],
						params[1],
						params[2],
						params[3],
						params[4],
						params[5],
						params[6]
				);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				// A null result is how a failed request reaches onPostExecute, which then shows
				// server_error.
				result = null;
			}

			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if(mProgressDialog!=null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				if(result==null)
				{
					dialogOK(context, getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals("-2"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				else if(result.getSuccess().equals("0"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				//Journey Cancelled
				else if(result.getSuccess().equals("3")){
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
					// Clears the stored ride and status so onRestart and other screens no longer
					// treat a ride as active, then leaves for the home screen.
					appSession.setRideAccepted(null);
					appSession.setRideStatus("");
					
					startActivity(new Intent(context, DriverHome.class));
					finish();
				}
				//Wait for passenger to confirm...
				else if(result.getSuccess().equals("2"))
				{
					// Only the first "2" reply starts polling. While isStarted is set, further "2"
					// replies change nothing. Starting resets count to 0 and uses a new runnable
					// and a new handler.
					if(!isStarted)
					{
						count=0;							
						updateDriver = new MyRunnable();
						handler=new Handler();
						// The runnable's first pass runs on the main loop shortly after this.
						// Together with the immediate CheckStartTask below, the first round sends
						// two checks.
						handler.post(updateDriver);
						isStarted=true;
						if(dialogpairing == null)
						{
							dialogPairing(context);
						}

						dialogpairing.show();
						if(gifView!=null)
						{
							gifView.play();
						}
						
						// The immediate check is skipped silently when the network, the user or
						// the URLs are missing. The runnable posted above still runs its own first
						// pass.
						if(!isNetworkAvailable())
						{						
						}
						else
						{
							if(appSession.getUser()==null)
							{								
							}
							else
							{
								if(appSession.getUrls()!=null)
								{
									new CheckStartTask().execute(new String[]{
											appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=checkPassengerStartConfirmStatus",											
											appSession.getUser().getUserId(),
											userId,
											tripId,
											appSession.getLanguage()
									});
								}
								else
								{									
								}
							}
						}
					}
				}
				else if(result.getSuccess().equals("1")){
					
					// Status "1" switches the buttons to finish-only. The distance is seeded with
					// "0.0001" so finishRide's greater-than-zero check passes, and the stored ride
					// coordinates are reset to "0.0" before the distance service starts.
					appSession.setRideStatus("1");
					appSession.setRideDistance("0.0001");
					appSession.setRideLatitude("0.0");
					appSession.setRideLongitude("0.0");
					
					new Utilities(context).startDistanceService();
					
					setButton();
				}
				else
				{
					dialogOK(context,getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}
	
	/**
	 * One confirmation check with no progress dialog, because it repeats in the background during
	 * polling. Only the reply "1" acts. "-2", "0", "2" and a null result leave polling to continue
	 * through the reschedule at the end.
	 */
	class CheckStartTask extends AsyncTask<String, Void, ResultDTO>
	{

		@Override
		protected ResultDTO doInBackground(String... params) 
		{				
			ResultDTO result=null;

			try
			{				
				UrlDAO dao = new UrlDAO();
				result = dao.checkConfirmStart(
						params[0],						
						params[1],
						params[2],	
						params[3],
						params[4]
				);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result = null;
			}

			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();			
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{				
				if(result!=null)
				{					
					if(result.getSuccess().equals("-2"))
					{
					}
					else if(result.getSuccess().equals("0"))
					{						
					}
					//Wait for passenger to confirm...
					else if(result.getSuccess().equals("2"))
					{						
					}
					
					else if(result.getSuccess().equals("1"))
					{						
						// Acts only once: the teardown below clears isStarted, so a later
						// duplicate "1" reply does not resend the start.
						if(isStarted)
						{
							
							if(gifView!=null)
							{
							gifView.stop();
							}
							
							if(dialogpairing!=null && dialogpairing.isShowing())
							{
								dialogpairing.dismiss();
							}
							
							isStarted=false;
							if(handler!= null)
							{							
								handler.removeCallbacks(updateDriver);
								updateDriver.killRunnable();						
								
							}
							
							//get current location
							try{
								
								gps = new GPSTracker(context);
								
								if (gps.canGetLocation()) {
									
									latitude=gps.getLatitude();
									longitude=gps.getLongitude();
								}
								else
								{
									latitude=0.0;
									longitude=0.0;
									
								}
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
							
							// The resent start is skipped silently when any precondition fails,
							// because polling has already been torn down at this point.
							if(latitude!=0.0&&longitude!=0.0){
								
								if(isNetworkAvailable()){
									
									if(appSession.getUser()!=null){
										
										if(appSession.getUrls()!=null){
											
											new StartTask().execute(new String[]{
													appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=startTrip", 
													appSession.getUser().getUserId(), 
													userId,
													tripId,
													latitude+"", 
													longitude+"",
													appSession.getLanguage()
											});
										}
									}
								}
							}
						}
					}
				}
				
				// Reschedules the next check 10 000 ms after this reply, but only while polling is
				// still on and this runnable has not been killed. This reposting is what keeps the
				// loop going.
				if(isStarted&&handler!= null&&updateDriver!=null&&!updateDriver.killMe)
    			{
    				handler.postDelayed(updateDriver,10000L);	
    			}			
									
				cancel(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}
	
	/**
	 * Sends finishTrip behind a blocking progress dialog. Reply "1" hands the ride over to
	 * payment; other codes only show a message, so the ride stays on status "1" and can be
	 * finished again.
	 */
	class FinishTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog mProgressDialog;

		@SuppressWarnings("deprecation")
		@Override
		protected ResultDTO doInBackground(String... params) 
		{				
			ResultDTO result=null;

			try
			{				
				UrlDAO dao = new UrlDAO();
				result = dao.finishRide(
						params[0],
						params[1],
						params[2],
						params[3],
						params[4],
						params[5],
						params[6],
						params[7],
						params[8],
						params[9]
				);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result = null;
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if(mProgressDialog!=null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				if(result==null)
				{
					dialogOK(context, getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals("-2"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				else if(result.getSuccess().equals("0"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				else if(result.getSuccess().equals("1"))
				{
					// The finish reply replaces the stored ride so the next screen can read it.
					// Status "2" makes onRestart close this screen if the user comes back to it.
					appSession.setRideAccepted(result);
					appSession.setRideStatus("2");
					
					// The payment screen is started, the distance service is stopped and the
					// buttons are disabled before this activity finishes.
					startActivity(new Intent(context, PaymentDriver.class));
					
					new Utilities(context).stopDistanceService();
					
					setButton();
					
					finish();
				}
				else
				{
					dialogOK(context,getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}
	
	/**
	 * One polling pass: it sends a confirmation check, or gives up and hides the pairing dialog.
	 * It never reposts itself; CheckStartTask reposts it after each reply.
	 */
	public class MyRunnable implements Runnable
    {
		private boolean killMe=false;
		
        @Override
        public void run()
        {
        	try{
        		// Example: passes with count 0 through 6 each send one check and raise count, so
        		// the pass that sees count 7 goes to the teardown branch. A killed runnable always
        		// goes there too.
        		if(!killMe&&count<=6)
        		{
	        		if(!isNetworkAvailable())
	            	{        		
	            	}
	            	else
	            	{
	            		if(appSession.getUser()==null)
	            		{        			
	            		}
	            		else
	            		{
	            			if(appSession.getUrls()!=null)
	            			{
	            				// Count rises only when a request is actually sent. A pass skipped
	            				// because the network, user or URLs are missing sends nothing, so
	            				// no reply arrives to schedule the next pass.
	            				count++;
	            				
	            				new CheckStartTask().execute(new String[]{
	            						appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=checkPassengerStartConfirmStatus", 
	            						appSession.getUser().getUserId(), 
	            						userId,
	            						tripId,
	            						appSession.getLanguage()
	            				});	
	            			}
	            			else
	            			{
	            			}
	            		}
	            	}
        		}
        		else
        		{
        			// Giving up hides the pairing dialog and stops polling without starting the
        			// trip and without showing a message. The Start button stays enabled for
        			// another try.
        			if(gifView!=null)
    				{
    				gifView.stop();
    				}
        			if(dialogpairing!=null && dialogpairing.isShowing())
    				{
    					dialogpairing.dismiss();
    				}
    				isStarted=false;
    				if(handler!= null)
    				{							
    					handler.removeCallbacks(updateDriver);
    					updateDriver.killRunnable();						
    					
    				}			
        		}
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        /**
         * Permanent for this instance, and it also clears the shared isStarted flag, which ends
         * the reschedule in CheckStartTask.
         */
        private void killRunnable(){
        	
            isStarted = false;
            killMe = true;
         }
    
    }
	
	
	/**
	 * Asks for a cancel reason, either a preset radio choice or free text, and sends it with
	 * canceltripRequest through CancelRideTask.
	 */
	class CancelRideDialog extends Dialog implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener
	{
		EditText etCancelRide;
		TextView tvTitle,tvMessage,tvYes,tvNo;
		Context context;
		RadioButton rbTestingApp,rbLongWait,rbChangePlan,rbIncorrectAddress,rbProblemApp,rbOther;
		
		public CancelRideDialog(Context context) {
			super(context);
			
			try{
				
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				setContentView(R.layout.dialog_cancel_ride);
				getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				setCanceledOnTouchOutside(false);
				
				// Keyboard manager used to hide the soft keyboard when Yes is pressed or when a
				// reason is picked.
				mgr = (InputMethodManager) getSystemService(RideAccepted.this.INPUT_METHOD_SERVICE);
				
				etCancelRide = (EditText) findViewById(R.id.et_cancel_ride);
				tvTitle = (TextView) findViewById(R.id.tv_title);
				tvTitle.setText(Html.fromHtml(context.getString(R.string.cancel_ride)));
				tvMessage = (TextView) findViewById(R.id.tv_message);
				tvMessage.setText(getString(R.string.cancel_ride_reason));

				tvYes = (TextView) findViewById(R.id.tv_yes);
				tvNo = (TextView) findViewById(R.id.tv_no);

				// Yes is enabled only while the field has text. Picking a preset reason fills the
				// field through setText, which fires this watcher and enables Yes.
				etCancelRide.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void afterTextChanged(Editable s)
					{
						if(s.length()>=1)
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

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start, int before,int count) {}
				});

				tvYes.setOnClickListener(this);
				tvNo.setOnClickListener(this);
				
				rbTestingApp = (RadioButton) findViewById(R.id.rb_testing_app);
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
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public void onClick(View view) 
		{
			switch (view.getId()) 
			{
			case R.id.tv_yes:

				// The dialog closes before the request goes out. The reason is trimmed, and the
				// parameters follow CancelRideTask's positions 0 to 5: URL, user id, user type,
				// trip id, reason, language.
				dismiss();

				mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);

				String cancelRide =etCancelRide.getText().toString().trim();
				// A fresh session read inside the dialog; this local shadows the activity's own
				// session field.
				AppSession appSession = new AppSession(context);

				if(!isNetworkAvailable())
				{
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				}
				else
				{
					if(appSession.getUser()==null)
					{
						dialogOK(context, context.getString(R.string.user_info_missing), false);
					}
					else
					{
						if(appSession.getUrls()!=null)
						{	
							new CancelRideTask().execute(new String[]{
									appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=canceltripRequest", 
									appSession.getUser().getUserId(),
									appSession.getUser().getUserType(),
									tripId,
									cancelRide,
									appSession.getLanguage()
							});	
						}
						else
						{
							dialogOK(context,context.getString(R.string.url_missing), false);
						}
					}
				}

				break;

			case R.id.tv_no:

				dismiss();

				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// The keyboard is hidden on every change, including a radio button being unchecked.
			mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);

			// Each preset writes its localized text and locks the field. "Other" clears and
			// unlocks the field, and through the watcher that disables Yes until something is
			// typed.
			if(isChecked){

				switch (buttonView.getId()) {
				case R.id.rb_testing_app:

					etCancelRide.setText(context.getResources().getString(R.string.testing_app));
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
	 * Sends canceltripRequest behind a blocking progress dialog. On reply "1" it clears the stored
	 * ride and status and returns to the home screen; other codes only show a message.
	 */
	class CancelRideTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog mProgressDialog;

		@SuppressWarnings("deprecation")
		@Override
		protected ResultDTO doInBackground(String... params) 
		{				
			ResultDTO result=null;

			try
			{				
				UrlDAO dao = new UrlDAO();
				result = dao.cancelRide(
						params[0],
						params[1],
						params[2],									
						params[3],
						params[4],
						params[5]
				);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result = null;
			}

			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if(mProgressDialog!=null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				if(result==null)
				{
					dialogOK(context, getString(R.string.server_error), false);
				}
				else if(result.getSuccess().equals("-2"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				else if(result.getSuccess().equals("0"))
				{
					dialogOK(context, result.getMessage(), false);
				}
				else if(result.getSuccess().equals("1"))
				{
					appSession.setRideAccepted(null);
					appSession.setRideStatus("");
					
					startActivity(new Intent(context, DriverHome.class));
					finish();
				}
				else
				{
					dialogOK(context,getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

		}

	}
	
	/**
	 * Lets the user type a drop address by hand and sends finishTrip with it in place of a
	 * geocoded one. It uses the current latitude and longitude fields and the stored distance as
	 * they are, without finishRide's distance and coordinate checks.
	 */
	class DestinationAddressDialog extends Dialog implements android.view.View.OnClickListener{
		
		EditText etDestinationAddress;
		TextView tvTitle,tvMessage,tvYes,tvNo;
		Context context;
		
		public DestinationAddressDialog(Context context) {
			super(context);
			
			try{
				
				this.context = context;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				
				setContentView(R.layout.dialog_enter_address);
				getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				setCanceledOnTouchOutside(false);
				
				mgr = (InputMethodManager) getSystemService(RideAccepted.this.INPUT_METHOD_SERVICE);
				
				etDestinationAddress = (EditText) findViewById(R.id.et_address);
				tvTitle = (TextView) findViewById(R.id.tv_title);
				tvYes = (TextView) findViewById(R.id.tv_yes);
				tvNo = (TextView) findViewById(R.id.tv_no);
				tvMessage = (TextView) findViewById(R.id.tv_message);
				
				tvTitle.setText(Html.fromHtml(context.getString(R.string.destination_address_dialog)));
				tvMessage.setText(getString(R.string.pickup_address_string));
				
				etDestinationAddress.setHint(getString(R.string.enter_destination_address));
				
				// Yes starts disabled and is enabled by the watcher only once the field has text.
				tvYes.setBackgroundResource(R.drawable.gray_bg);
				tvYes.setEnabled(false);
				
				etDestinationAddress.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						if(s.length()>=1)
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
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View view) {
			
			switch (view.getId()) {
			
			case R.id.tv_yes:
				
				dismiss();							
				mgr.hideSoftInputFromWindow(etDestinationAddress.getWindowToken(), 0);
				
				String destinationAddress = etDestinationAddress.getText().toString().trim();				
				
				// After trim, an entry made only of spaces counts as empty and shows the prompt
				// again instead of sending.
				if(destinationAddress==null||destinationAddress.equals("")){					
					
					dialogOK(context, getString(R.string.enter_destination_address), false);
					
				} else {					
					
					if(!isNetworkAvailable()){
						
						Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
						
					} else {
						
						if(appSession.getUser()==null){
							
							dialogOK(context, getString(R.string.user_info_missing), false);
							
						} else {
							
							// When the URLs are missing, nothing is sent and no message is shown.
							if(appSession.getUrls()!=null){
																
									new FinishTask().execute(new String[]{
											appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=finishTrip",
											appSession.getUser().getUserId(),
											userId,
											tripId,
											latitude+"",
											longitude+"",
											appSession.getRideDistance(),
											pickupAddress,				
											destinationAddress,
											appSession.getLanguage()
									});	
								
							}
						}
					}
				}
				
				break;

			case R.id.tv_no:
				
				dismiss();						
				break;
			}
		} 
	}
	
    /**
     * Runs getGeoAddress off the main thread behind a progress dialog, then hands the first
     * address string to finishRide.
     */
    class TaskGetAddressAnyhow extends AsyncTask<Double, Void, String[]>
    {
		ProgressDialog mProgressDialog = null;

     @Override
     protected String[] doInBackground(Double... params) 
     {
      // Starts as {"",""} and keeps that value when the call does not pass exactly two
      // coordinates. Otherwise it is replaced by getGeoAddress's result, which may be null.
      String[] response = new String[] { "", "" };
            
      if(params.length == 2)
      {       
	       try
	       {
	        response =getGeoAddress(params[0],params[1]);
	       }
	       catch (Exception e) { }
     }
      return response;
    }

    @Override
    protected void onPreExecute()
    {
     super.onPreExecute();
     mProgressDialog = ProgressDialog.show(context, null, null);
     mProgressDialog.setContentView(R.layout.progressloader);
    }

     @Override
     protected void onPostExecute(String[] response)
     {
      super.onPostExecute(response);
      try
      {
       if(mProgressDialog != null && mProgressDialog.isShowing())
        mProgressDialog.dismiss();

       // A null result shows server_error and stops the finish. An array whose first element is ""
       // still goes on to finishRide, and an empty drop address is then sent.
       if(response != null)
       {
    	   finishRide(response[0]);         
       }
       else
       {
      	 dialogOK(context, getString(R.string.server_error), false);     	 
       }
      }
      catch(Exception e){
       e.printStackTrace();
      }
     }

    }
}
