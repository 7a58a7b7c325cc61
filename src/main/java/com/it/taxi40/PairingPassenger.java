/*
 * Shows a full-screen, transparent waiting screen with an animated GIF while a passenger's trip is
 * being paired, and lets the passenger cancel the trip request. Two runnables on separate handlers
 * drive when it closes: a timeout that fires after TIME_INTERVAL, and a poll that finishes the
 * screen once the static flagStop becomes true. The cancel path goes from the close button to
 * CancelRideDialog, which collects a reason, then to CancelRideTask, which calls the server. On a
 * "1" result the task sets flagStop and removes the timeout, so the poll closes the screen.
 * onDestroy removes both runnables so neither fires after the activity is gone.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.GifView;
import com.it.taxi40.utils.Utilities;

public class PairingPassenger extends BaseActivity implements
																		View.OnClickListener {

	private Context context = this;
	private GifView gifView;
	private RelativeLayout rlGIF;
	private String tripId = "";

	private Button bClose;
	/**
	 * Carries only the StopAfter3minute timeout, so removing it leaves the polling loop on
	 * handler1 untouched.
	 */
	private Handler handler = new Handler();
	private Handler handler1 = new Handler();
	private StopAfter3minute stopThread = null;
	private CheckToClose checkThread = null;
	/**
	 * Delay in milliseconds before the timeout runs: 80000 ms is 80 seconds.
	 */
	private long TIME_INTERVAL = 80000;
	/**
	 * Static flag shared between this activity's runnables and CancelRideTask: the task sets it to
	 * true on a successful cancel, and CheckToClose reads it. It is reset to false in onCreate, in
	 * onDestroy and by both runnables, so a value left over from an earlier screen cannot close a
	 * new one.
	 */
	public static boolean flagStop = false;

	/**
	 * Back is swallowed, so the screen closes only through the timeout or a successful cancel.
	 */
	@Override
	public void onBackPressed() {
		// perform nothing
		}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.pairing_passenger);

			Window window = getWindow();
			window.setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
			window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

			bClose = (Button) findViewById(R.id.btn_close_paring_driver);
			bClose.setOnClickListener(this);

			rlGIF = (RelativeLayout) findViewById(R.id.rl_gif);

			gifView = new GifView(context);
			rlGIF.addView(gifView);
			gifView.setGif(R.drawable.loading);
			gifView.play();

			// With no extras, tripId keeps its empty default, and that value is what the cancel
			// request sends.
			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				tripId = b.getString("tripId");
				}

			appSession = new AppSession(PairingPassenger.this);

			// close the pairing screen automatically after TIME_INTERVAL
			flagStop = false;
			// flagStop was reset on the line above, so this test always passes and the timeout is
			// always scheduled.
			if (!flagStop) {
				stopThread = new StopAfter3minute();
				handler.postDelayed(stopThread, TIME_INTERVAL);
				}
			checkThread = new CheckToClose();
			// The poll starts at once and then reschedules itself every 100 ms until flagStop is
			// seen.
			handler1.postDelayed(checkThread, 0);

			// Google Analytics screen tracking
			EasyTracker easyTracker = EasyTracker
				.getInstance(PairingPassenger.this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(PairingPassenger.this);

			} catch (Exception e) {
			e.printStackTrace();
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.btn_close_paring_driver:
				// Each tap builds a new dialog, so its reason text and radio selection start fresh
				// every time.
				cancelRideDialog = new CancelRideDialog(context);
				cancelRideDialog.show();
				break;
			}
		}

	Dialog cancelRideDialog=null;
	/**
	 * Cancel-reason dialog: each radio button fills the reason box with a preset string and locks
	 * it, and "Other" clears and unlocks it. Yes sends the trimmed reason through CancelRideTask,
	 * and No only dismisses.
	 */
	class CancelRideDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener
	{
		Context context;
		
		TextView tvTitle,tvMessage,tvYes,tvNo;
		EditText etCancelRide;
		RadioButton rbTestingApp,rbLongWait,rbChangePlan,rbIncorrectAddress,rbProblemApp,rbOther;
		public CancelRideDialog(Context context) 
		{
			super(context);
			try {
				this.context= context;
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				this.setContentView(R.layout.dialog_cancel_ride);
				this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				this.setCanceledOnTouchOutside(false);
				
				mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				etCancelRide = (EditText) findViewById(R.id.et_cancel_ride);

				tvTitle = (TextView) findViewById(R.id.tv_title);
				tvTitle.setText(Html.fromHtml(context.getString(R.string.cancel_ride)));

				tvMessage = (TextView) findViewById(R.id.tv_message);
				tvMessage.setText(getString(R.string.cancel_ride_reason));

				tvYes=(TextView) findViewById(R.id.tv_yes);
				tvNo=(TextView) findViewById(R.id.tv_no);

				// Yes is enabled only while the reason is non-empty. Because setText also triggers
				// this watcher, picking a preset radio button enables Yes, and picking "Other"
				// (which clears the text) disables it until the user types.
				etCancelRide.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						if (s.length() >= 1) {
							tvYes.setBackgroundResource(R.drawable.accept_btn);
							tvYes.setEnabled(true);
						} else {
							tvYes.setBackgroundResource(R.drawable.gray_bg);
							tvYes.setEnabled(false);
					}
				
					}
				});
				
				tvYes.setOnClickListener(this);
				tvNo.setOnClickListener(this);
				rbTestingApp=(RadioButton) findViewById(R.id.rb_testing_app);
				rbTestingApp.setOnCheckedChangeListener(this);
				rbLongWait=(RadioButton) findViewById(R.id.rb_long_wait);
				rbLongWait.setOnCheckedChangeListener(this);
				rbChangePlan=(RadioButton) findViewById(R.id.rb_change_plan);
				rbChangePlan.setOnCheckedChangeListener(this);
				rbIncorrectAddress=(RadioButton) findViewById(R.id.rb_incorrect_address);
				rbIncorrectAddress.setOnCheckedChangeListener(this);
				rbProblemApp=(RadioButton) findViewById(R.id.rb_problem_app);
				rbProblemApp.setOnCheckedChangeListener(this);
				rbOther=(RadioButton) findViewById(R.id.rb_other);
				rbOther.setOnCheckedChangeListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_yes:
					// The dialog is dismissed before the request is checked, so on a network, user
					// or URL failure the passenger must open it again to retry.
					dismiss();
					mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);
					final String cancelRide = etCancelRide.getText().toString().trim();
					
					AppSession appSession = new AppSession(context);
					if (!isNetworkAvailable()) {
						Toast.makeText(context,getString(R.string.network_error), Toast.LENGTH_LONG).show();
					} else if (appSession.getUser() == null) {
						dialogOK(context,context.getString(R.string.user_info_missing),false);
					} else if (appSession.getUrls() != null) {
						// Argument order must match the params indices in
						// CancelRideTask.doInBackground: URL, user id, user type, trip id, reason,
						// language.
						new CancelRideTask().execute(
								appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=canceltripRequest", 
																appSession.getUser().getUserId(),
																appSession.getUser().getUserType(), 
																tripId, 
																cancelRide, 
																appSession.getLanguage());

					} else {
						dialogOK(context,context.getString(R.string.url_missing), false);
					}
					break;
				case R.id.tv_no:
					dismiss();
					break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The keyboard is hidden on every change event, including when the previous button is
			// unchecked.
			mgr.hideSoftInputFromWindow(etCancelRide.getWindowToken(), 0);
			// Only the newly checked button is handled; the unchecked event from the previously
			// selected button is ignored.
			if (isChecked) {	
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
				}
			}
		}
	}

	public class CancelRideTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) {
			// Any exception leaves the result null, which onPostExecute reports as a server error.
			ResultDTO resultDTO = null;
			try {
				// set parameters & call web service function
				resultDTO = new UrlDAO().cancelRide(params[0], params[1],params[2], params[3], params[4],params[5]);
				} catch (Exception e) {
				e.printStackTrace();
				}
			return resultDTO;
			}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PairingPassenger.this,
				null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					}

				// "-2" and "0" show the server's message and leave the screen open, and any other
				// code is shown after the unknown_success text. Only "1" leads to closing.
				if (result == null) {
					dialogOK(PairingPassenger.this, getString(R.string.server_error),false);
				
					} else if (result.getSuccess().equals("-2")) {
						dialogOK(PairingPassenger.this, result.getMessage(), false);
				
					} else if (result.getSuccess().equals("0")) {
						dialogOK(PairingPassenger.this, result.getMessage(), false);
				
					} else if (result.getSuccess().equals("1")) {

					// Stops the animation, sets flagStop for CheckToClose to act on within about
					// 100 ms, and removes the timeout so it cannot run afterwards.
					if (gifView != null) {
						gifView.stop();
						}
					flagStop = true;
					handler.removeCallbacks(stopThread);
				
					} else {
					dialogOK(PairingPassenger.this,getString(R.string.unknown_success)+ "\n"+ result.getSuccess(),false);
				}
				// Marks the finished task as cancelled; onPostExecute has already run, so no
				// result is lost.
				cancel(true);
				} catch (Exception e) {
				e.printStackTrace();
				}
			}

		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so a later PairingPassenger does not see a stale true and close immediately.
		flagStop = false;
		try {
			handler.removeCallbacks(stopThread);
			} catch (Exception e) {
			}
		try {
			handler1.removeCallbacks(checkThread);
			} catch (Exception e) {
			}
		}

	// polls flagStop and closes the screen once it is set
	private class CheckToClose implements Runnable {
		/**
		 * Each run either finishes the screen (marking pairing done and clearing the stored trip
		 * id) or posts itself again 100 ms later. For example, if a cancel succeeds 2 seconds in,
		 * the next poll after that finishes the activity.
		 */
		@Override
		public void run() {
			if (flagStop) {
				AppSession appSession = new AppSession(context);
				appSession.setPairing(true);
				appSession.setTripId("");
				flagStop = false;
				finish();
				} else {
				if (checkThread != null) {
					handler1.postDelayed(checkThread, 100);
					} else {
					checkThread = new CheckToClose();
					handler1.postDelayed(checkThread, 100);
					}

				}
			}
		}

	/**
	 * Timeout path, run TIME_INTERVAL after onCreate unless a successful cancel removed it. It
	 * always marks pairing done, clears the trip id and finishes. When the session asks for a
	 * fresh login, it first logs out, clears the stored user, card, vehicle, driver and ride data,
	 * and opens CustomDialog with msg "isLoginAgain".
	 */
	private class StopAfter3minute implements Runnable {
		@Override
		public void run() {
			appSession = new AppSession(context);
			appSession.setPairing(true);
			appSession.setTripId("");

			flagStop = false;
			if (appSession.isLoginAgain()) {
				appSession.setLogout(true);
				if (appSession.getDriverOther() != null) {
					// The location update service is stopped only when a driver record exists and
					// its available status is "1".
					if (appSession.getDriverOther().getDriverAvailableStatus().equals("1")) {
						// stop update latlng service for driver
						Utilities util = new Utilities(context);
						util.stopUpdateLatLngService();
						}
					}

				appSession.setUser(null);
				appSession.setCreditCardList(null);
				appSession.setVehicle(null);
				appSession.setDriverOther(null);
				appSession.setRideAccepted(null);
				appSession.setRideStatus("");

				startActivity(new Intent(getBaseContext(), CustomDialog.class).putExtra("msg", "isLoginAgain"));
				}
			// Reached in both branches, so the screen always closes when the timeout fires.
			finish();
			}
		}

	}
