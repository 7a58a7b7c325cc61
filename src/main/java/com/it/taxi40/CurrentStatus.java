/*
 * Driver screen that shows today's and total completed job counts and toggles the driver's
 * availability. onCreate draws the status stored in the session through setStatus, then fetches
 * the job counts from tripInfo.php with CurrentStatusTask. Tapping the status icon or label sends
 * driverStatus to driverInfo.php through UpdateDriverStatusTask. On success the returned driver
 * record replaces the one in the session, and setStatus redraws from it. setStatus also sets
 * driverStatus to the opposite of the shown state and starts or stops the location update service,
 * which keeps the session record, the screen and the next toggle value in step.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

public class CurrentStatus extends BaseActivity implements View.OnClickListener {

	private Context context;
	TextView tvTodaysJob, tvCompletedJobs, tvStatus;
	ImageView ivStatus;
	/**
	 * Holds the value to request on the next tap, not the current state; setStatus overwrites it
	 * whenever the session has a driver record with a known status.
	 */
	String driverStatus = "1";

	@Override
	public void onBackPressed() {
		// Back only closes the slide menu when it is open (menu == 1); otherwise the press is
		// ignored and the screen stays.
		if (menu == 1) {
			slideMenu();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the session on restart, so a logout made on another screen while this one was
		// stopped closes it.
		appSession = new AppSession(context);
		if (appSession.isLogout()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.current_status);
			context = this;
			appSession = new AppSession(this);
			initLayout();
			initHeaderDriver(context);
			// Must follow initLayout, because setStatus writes to ivStatus and tvStatus.
			setStatus();
			// Checks run in order (network, stored user, configured URLs); only when all pass is
			// the job count request sent.
			if (!isNetworkAvailable()) {
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			} else if (appSession.getUser() == null) {
				dialogOK(context, getString(R.string.user_info_missing), false);
			} else if (appSession.getUrls() != null) {
				new CurrentStatusTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=driverStatus", appSession.getUser().getUserId(),
						appSession.getLanguage());
			} else
				dialogOK(context, context.getString(R.string.url_missing), false);
			EasyTracker easyTracker = EasyTracker.getInstance(CurrentStatus.this);
			easyTracker.set(Fields.SCREEN_NAME, CurrentStatus.this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		tvTodaysJob = (TextView) findViewById(R.id.tv_todays_job);
		tvCompletedJobs = (TextView) findViewById(R.id.tv_completed_job);
		ivStatus = (ImageView) findViewById(R.id.iv_status);
		ivStatus.setOnClickListener(this);
		tvStatus = (TextView) findViewById(R.id.tv_status);
		tvStatus.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The label and the icon both trigger the same toggle request.
		case R.id.tv_status:
		case R.id.iv_status:
			if (!isNetworkAvailable()) {
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			} else if (appSession.getUser() == null) {
				dialogOK(context, getString(R.string.user_info_missing), false);
			} else if (appSession.getUrls() != null) {
				new UpdateDriverStatusTask().execute(appSession.getUrls().getWebServicesDirectory() + "driverInfo.php?method=changeDriverAvailableStatus",
						appSession.getUser().getUserId(), driverStatus, appSession.getLanguage());
			}
			break;
		}
	}

	/**
	 * For a stored status of "0" the screen shows red and busy, sets driverStatus to "1" so the
	 * next tap asks for available, and stops location updates. For "1" it shows green and
	 * available, sets driverStatus to "0", and starts location updates. Any other value only shows
	 * a toast, leaving the views and driverStatus unchanged. Without a session driver record
	 * nothing changes.
	 */
	void setStatus() {
		// Creates a new session object so the latest stored driver record is read, such as the one
		// UpdateDriverStatusTask has just saved.
		appSession = new AppSession(context);
		if (appSession.getDriverOther() != null) {
			if (appSession.getDriverOther().getDriverAvailableStatus().equals("0")) {
				ivStatus.setImageResource(R.drawable.red);
				tvStatus.setTextColor(getResources().getColor(R.color.red));
				tvStatus.setText(Html.fromHtml(getString(R.string.busy)));
				driverStatus = "1";
				new Utilities(context).stopUpdateLatLngService();
			} else if (appSession.getDriverOther().getDriverAvailableStatus().equals("1")) {
				ivStatus.setImageResource(R.drawable.green);
				tvStatus.setTextColor(getResources().getColor(R.color.green));
				tvStatus.setText(Html.fromHtml(getString(R.string.available)));
				driverStatus = "0";
				new Utilities(context).startUpdateLatLngService();
			} else
				Toast.makeText(context, getString(R.string.invalid_value), Toast.LENGTH_LONG).show();
		}
	}

	class CurrentStatusTask extends AsyncTask<String, Void, ResultDTO> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... arg) {
			// Arguments: URL, user id, language, in the order onCreate passes them.
			return new CreditCardDAO().driverStatus(arg[0], arg[1], arg[2]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else {
					if (result.getSuccess().equals("-2")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("0")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("1")) {
						// The counts are updated only when the response carries a driver status
						// object; both are rendered as HTML.
						if (result.getDriverStatus() != null) {
							tvTodaysJob.setText(Html.fromHtml(result.getDriverStatus().getTotalTodayFinishJobs()));
							tvCompletedJobs.setText(Html.fromHtml(result.getDriverStatus().getTotalCompletedJobs()));
						}
					} else {
						dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class UpdateDriverStatusTask extends AsyncTask<String, Void, ResultDTO> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... arg) {
			// Arguments: URL, user id, requested status, language, in the order onClick passes
			// them.
			return new CreditCardDAO().updateDriverStatus(arg[0], arg[1], arg[2], arg[3]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else {
					if (result.getSuccess().equals("-2")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("0")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("1")) {
						// The record is saved before setStatus runs, because setStatus reads it
						// back from the session to redraw and to choose the next toggle value.
						appSession.setDriverOther(result.getDriverOther());
						setStatus();
						Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
