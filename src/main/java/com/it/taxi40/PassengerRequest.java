/*
 * Shows a full-screen prompt for an incoming ride request and sends the user's accept or reject
 * choice to the server. onCreate reads the intent extras and parses the "data" JSON for the trip
 * id, passenger id and pickup address. It plays a horn sound, re-enables the keyguard and
 * schedules the screen to close itself. A click runs RequestAcceptTask or RequestRejectTask. On
 * success, accept stores the trip in AppSession, starts the pairing service and opens the next
 * screen, while reject only closes the prompt.
 */
package com.it.taxi40;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.PairingService;
import com.it.taxi40.utils.Utilities;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PassengerRequest extends BaseActivity implements View.OnClickListener{

	/**
	 * The activity itself, used as the Context for dialogs, toasts and the tasks' progress
	 * dialogs.
	 */
	private Context			context = this;

	/**
	 * Filled from intent extras and the parsed JSON; tripId and userId are later sent as request
	 * parameters, and each stays "" if its source is missing.
	 */
	String	title = "", msg = "", type = "", data = "",tripId = "", userId = "", pickupAddress = "";
	private TextView tvPickupAddress, tvAccept, tvReject;	
	/**
	 * Static, so it keeps its value across instances in one process: a creation that finds it
	 * false sets it true and shows the prompt, and the next creation that finds it true resets it
	 * and goes to Splash instead.
	 */
	public static boolean isClear = false;

	private Handler	handler = new Handler();
	/**
	 * Kept as a field so onDestroy can remove the exact Runnable that was posted.
	 */
	private StopThread stopThread = null;

	/**
	 * Delay in milliseconds before StopThread runs: 50000 ms closes the prompt after 50 seconds.
	 */
	private long TIME_INTERVAL = 50000;

	@Override
	public void onBackPressed() {
		// Back is ignored, so the prompt closes only on timeout, a successful reply or a branch
		// that calls finish.
		return;
	}

	/**
	 * Posted with a delay by onCreate; running it finishes the prompt.
	 */
	private class StopThread implements Runnable
	{
		public void run()
		{
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Stops a still-pending StopThread from calling finish on an activity that is already
			// destroyed.
			handler.removeCallbacks(stopThread);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		try {
			if (isClear) {
				isClear = false;
				startActivity(new Intent(this, Splash.class));
				this.finish();
			}else{
				isClear = true;
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.dialog_request_ride);

				appSession 						= new AppSession(this);
				Window window 					= this.getWindow();
				// Stretches the window to the full screen with a transparent background, so only
				// the layout's own views show over what lies beneath.
				window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				Dialog dialog = new Dialog(context);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				tvPickupAddress 	= (TextView) findViewById(R.id.tv_pickup_address);
				tvAccept 			= (TextView)findViewById(R.id.tv_accept);
				tvAccept.setOnClickListener(this);
				tvReject 			= (TextView)findViewById(R.id.tv_reject);
				tvReject.setOnClickListener(this);
				final Bundle b 		= getIntent().getExtras();
				// Without extras, type, title, msg and data keep "", and the JSON parsing below is
				// skipped.
				if (b != null) {
					type 		= b.getString("type");	
					title 		= b.getString("title");	
					msg 		= b.getString("msg");	
					data 		= b.getString("data");			
				}

				// Skips parsing when data is null, empty or the literal text "null".
				if (data != null && !data.equals(null) && !data.equals("null") && !data.equals("")) {
					// nextValue reports the top-level JSON type, so an array or a bare value goes
					// to the error dialog instead of being read as an object.
					Object 	object = new JSONTokener(data).nextValue();
					if (object instanceof JSONObject) {	
						JSONObject jsonObject = new JSONObject(data);
						// "trip_id" wins when present; "trips" is read only when it is absent.
						if (jsonObject.has("trip_id"))		tripId 				= jsonObject.getString("trip_id");
						else if (jsonObject.has("trips"))   tripId          	= jsonObject.getString("trips");
						if (jsonObject.has("passengerId"))	userId 		= jsonObject.getString("passengerId");	
						if (jsonObject.has("TripPickUpAddress")){
							pickupAddress = jsonObject.getString("TripPickUpAddress");
							// Html.fromHtml renders any markup in the address instead of showing
							// the tags.
							tvPickupAddress.setText(Html.fromHtml(""+pickupAddress));
						}	
					}else{
						dialogOK(context, "Whoops! Something is happen unexpectedly. Response is not in proper format.\n Response : "+data, false);
					}
				}

				new Utilities(context).playSound(R.raw.car_honk2);	

				KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
				// Reuses the lock held by GCMIntentService when it exists, otherwise makes a new
				// one; reenableKeyguard then restores the lock screen.
				final KeyguardManager.KeyguardLock kl = GCMIntentService.keyguardLock != null ? GCMIntentService.keyguardLock : km.newKeyguardLock("keyguard");
				kl.reenableKeyguard();

				stopThread = new StopThread();
				// Starts the 50-second countdown; onDestroy cancels it.
				handler.postDelayed(stopThread, TIME_INTERVAL);
			}

			// Google analytics
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// Analytics runs in both branches, including the one that redirects to Splash.
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this); 
		} catch (Exception e) {
			// Any setup failure, including bad JSON, is only printed, and the screen stays as far
			// as it got.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_accept:
		{
			// Accept is checked in order: network first, then the signed-in user, then the loaded
			// service URLs.
			if(!isNetworkAvailable())	Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			else if (appSession.getUser() == null)
				dialogOK(context, context.getString(R.string.user_info_missing), true);
			else{
				if (appSession.getUrls() != null) {
					// Parameter order matters: RequestAcceptTask reads param[0..4] as url, tripId,
					// own user id, passenger id, language.
					new RequestAcceptTask().execute(appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=tripAcceptedNotification", tripId, appSession.getUser().getUserId(),userId, appSession.getLanguage());
				}else {
					// URLs are not loaded yet, so they are fetched in the background and the user
					// is told to try again.
					new ServiceUrlTask(PassengerRequest.this, false).execute("http://dispatch.example/services/baseUrl.php", appSession.getLanguage());
					dialogOK(context, context.getString(R.string.url_missing), false);
				}
			}
		}
		break;		

		case R.id.tv_reject:
		{
			// Unlike accept, this toast has no else branch, so the request below is still
			// attempted when offline.
			if (!isNetworkAvailable())	Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();			
			if (appSession.getUser() == null)
				dialogOK(context, context.getString(R.string.user_info_missing), true);
			else{
				if (appSession.getUrls() != null) {
					// Four parameters, read by RequestRejectTask as url, tripId, own user id,
					// language; no passenger id is sent.
					new RequestRejectTask().execute(appSession.getUrls().getWebServicesDirectory()+"driverInfo.php?method=driverRejectNotificationResponse", tripId, appSession.getUser().getUserId(), appSession.getLanguage());
				}else{
					new ServiceUrlTask(PassengerRequest.this, false).execute("http://dispatch.example/services/baseUrl.php", appSession.getLanguage());
					dialogOK(context, context.getString(R.string.url_missing), false);
				}
			}
		}
		break;
		}
	}

	/***************************************************************************************************************************/
	/*********************************************************ASYNC TASK********************************************************/
	/*****************************************************************************************************************************/	

	class RequestAcceptTask extends AsyncTask<String, Void, ResultDTO>{

		ProgressDialog mProgressDialog ;
		@Override
		protected ResultDTO doInBackground(String... param) {			
			ResultDTO result = null;
			try {
				// An exception leaves result null, which onPostExecute reports as a server error.
				result = new UrlDAO().requestAccept(param[0], param[1], param[2],param[3], param[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This three-argument show makes a dialog the user cannot cancel; the progressloader
			// layout replaces its default content.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// Reply codes: null means no reply, "-2" and "0" show the server's message (with
				// dialogOK's flag false and true respectively), "1" is success, and any other code
				// is shown raw.
				if (result == null) {
					dialogOK(context, context.getString(R.string.server_error), false);
				}else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				}else if (result.getSuccess().equals("0")) {				
					dialogOK(context, result.getMessage(), true);
				}else if (result.getSuccess().equals("1")) {	
					// On success, the trip is stored in the session and PairingService's count is
					// reset before the service is started.
					appSession.setPairing(false);
					appSession.setTripId(tripId);
					PairingService.count=0;
					new Utilities(context).startPairingService();	
					Log.i(getClass().getName(),"START SERVICE..........");
					Intent intent = new Intent(context, Splash.class);
					ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					// The number of running processes is used as the maximum number of tasks to
					// list.
					int q = am.getRunningAppProcesses().size();
					@SuppressWarnings("deprecation")
					List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(q);
					// Only the foreground task decides whether the app is already open
					if (!tasks.isEmpty()) {
						ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
						// If this app's activity is in front, PairingPassenger is opened directly;
						// otherwise the intent stays on Splash.
						if(runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())){
							intent = new Intent(context, PairingPassenger.class);
						}
					}
					Bundle b=new Bundle();
					// The trip id is passed as "tripId" to whichever screen opens next.
					b.putString("tripId",""+tripId);
					intent.putExtras(b);
					startActivity(intent);
					// Closes the prompt after handing off, so it is not left behind the next
					// screen.
					finish();
				}else {
					dialogOK(context, getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class RequestRejectTask extends AsyncTask<String, Void, ResultDTO>{

		ProgressDialog mProgressDialog ;
		@Override
		protected ResultDTO doInBackground(String... param) {			
			ResultDTO result = null;
			try {
				result = new UrlDAO().requestReject(param[0], param[1], param[2], param[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context, context.getString(R.string.server_error), false);
				}else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				}else if (result.getSuccess().equals("0")) {				
					dialogOK(context, result.getMessage(), true);
				}else if (result.getSuccess().equals("1")) {				
					// A successful reject only closes the prompt; no session state is changed.
					finish();
				}else {
					dialogOK(context, getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Fetches trip details with four parameters and, on "1", overwrites tripId, userId and the
	 * shown address from the returned trip.
	 */
	class RideInfoTask extends AsyncTask<String, Void, ResultDTO>{
		ProgressDialog mProgressDialog ;
		@Override
		protected ResultDTO doInBackground(String... param) {			
			ResultDTO result = null;
			try {
				result = new UrlDAO().rideInfo(param[0], param[1], param[2], param[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);			
			// Unlike the accept and reject tasks, this progress dialog can be dismissed by the
			// user.
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context, context.getString(R.string.server_error), false);
				}else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				}else if (result.getSuccess().equals("0")) {						
					// Here "0" passes false to dialogOK, the same flag as "-2".
					dialogOK(context, result.getMessage(), false);
				}else if (result.getSuccess().equals("1")) {						
					// With a "1" reply but no trip, the current fields and text are left
					// unchanged.
					if (result.getTrip() != null) {
						tripId 		= result.getTrip().getTripId();
						userId 		= result.getTrip().getTripPassengerUserId();
						tvPickupAddress.setText(Html.fromHtml(""+result.getTrip().getTripPickUpAddress()));
					}
				}else {
					dialogOK(context, getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
				}
				cancel(true);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
