/*
 * Shows a finished ride's date and charges and sends the passenger's rating of the driver. Both
 * jobs use RideTask: in load mode, started from onCreate, its answer fills the date and amount; in
 * rating mode, started by OK, success clears the session's ride status and replaces this screen
 * with PassengerHome. One result handler turns the server's success code into a dialog or that
 * action.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

/** A passenger's finished cash ride: shows its date and charges, and rates the driver. */
public class CompleteRide extends BaseActivity implements View.OnClickListener {

	Context context = this;
	TextView tvDate, tvAmount;
	RatingBar ratingBar;
	String tripId = "", userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.complete_ride);
			appSession = new AppSession(context);
			// Prefixing "" keeps both ids non-null; userId is sent as the second id, beside the
			// session user's own id, when the rating is posted.
			tripId = "" + getIntent().getStringExtra("tripId");
			userId = "" + getIntent().getStringExtra("userId");
			tvDate = (TextView) findViewById(R.id.tv_date);
			tvAmount = (TextView) findViewById(R.id.tv_ride_charges);
			ratingBar = (RatingBar) findViewById(R.id.ratingBar_CompletedRde);
			findViewById(R.id.tv_menu).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_ok).setOnClickListener(this);
			findViewById(R.id.tv_feedback).setOnClickListener(this);

			// If any condition fails, no request is made and the date and amount views keep their
			// layout text; the load sends url, tripId, user type and language, the four values
			// RideTask reads as p[0] to p[3].
			if (appSession.getUrls() != null && appSession.getUser() != null && isNetworkAvailable())
				new RideTask(false).execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=getRequestedTripInfo",
						tripId, appSession.getUser().getUserType(), appSession.getLanguage());

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// A rating of 0 means no star was chosen and is refused before network or session are
			// checked; a choice of four stars is sent as the string "4.0", since getRating returns
			// a float.
			if (ratingBar.getRating() == 0)
				Toast.makeText(context, getString(R.string.rating_valid), Toast.LENGTH_SHORT).show();
			else if (!isNetworkAvailable())
				dialogOK(context, getString(R.string.network_error), false);
			else if (appSession.getUser() == null)
				dialogOK(context, getString(R.string.user_info_missing), false);
			else if (appSession.getUrls() == null)
				dialogOK(context, getString(R.string.url_missing), false);
			else
				new RideTask(true).execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=driverRating",
						appSession.getUser().getUserId(), userId, tripId, ratingBar.getRating() + "", appSession.getLanguage());
			break;
		case R.id.tv_feedback:
			if (appSession.getUrls() == null || appSession.getUrls().getSupportEmailAddress().equals(""))
				dialogOK(context, getString(R.string.url_missing), false);
			else
				feedback(context, appSession.getUrls().getSupportEmailAddress());
			break;
		}
	}

	/** Loads the trip (rating false: rideInfo) or rates the driver (rating true: driverRating, then PassengerHome). */
	class RideTask extends AsyncTask<String, Void, ResultDTO> {
		final boolean rating;
		ProgressDialog mProgressDialog;

		RideTask(boolean rating) {
			this.rating = rating;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... p) {
			// The argument order differs by mode: six values (url, session user id, userId,
			// tripId, rating, language) for rating, four for loading, so the constructor flag and
			// the execute call must match.
			return rating ? new UrlDAO().rating(p[0], p[1], p[2], p[3], p[4], p[5]) : new UrlDAO().rideInfo(p[0], p[1], p[2], p[3]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Codes are checked in order: null means no answer, "-2" and "0" show the server's
				// message, anything but "1" shows the raw code, and only "1" reaches the
				// mode-specific branch.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (!result.getSuccess().equals("1")) {
					dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
				} else if (rating) {
					appSession.setRideStatus("");
					startActivity(new Intent(context, PassengerHome.class));
					finish();
				} else if (result.getTrip() != null) {
					tvDate.setText(Html.fromHtml(result.getTrip().getTripCreateDateTime()));
					// The amount gets a "$" prefix, so "12.50" is shown as $12.50; a success
					// without a trip leaves both views unchanged.
					tvAmount.setText(Html.fromHtml("$" + result.getTrip().getTripTotalAmount()));
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
