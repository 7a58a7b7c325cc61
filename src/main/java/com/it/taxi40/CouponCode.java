/*
 * Lets a passenger enter a coupon code and sends it to the checkCouponCode.php web service. On
 * success, the returned amount is added to the credit stored for the session user. The "className"
 * extra sets the flow: for "PassengerProfile" the skip button is hidden, back is shown, and a
 * successful redemption returns RESULT_OK to the caller; otherwise success or skip opens
 * PassengerHome. onClick reads and validates the field before starting CouponCodeTask, whose
 * onPostExecute runs on the UI thread, dismisses the progress dialog and then reacts to the
 * server's success code.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;

public class CouponCode extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private Button btnSubmit, btnSkip;
	private EditText etCouponCode;
	/**
	 * Refreshed from the field on each submit click, so isValidate and the task see the same
	 * trimmed value.
	 */
	private String couponCode = "";
	TextView tvBack;
	/**
	 * Null when the launching intent has no "className" extra; each comparison checks for null
	 * first.
	 */
	private String className = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.coupon_code);
			appSession = new AppSession(context);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			className = getIntent().getStringExtra("className");
			initLayout();
			// Must run after initLayout, which finds the views and hides back by default, so back
			// appears only in the profile flow.
			if (className != null && className.equals("PassengerProfile")) {
				btnSkip.setVisibility(View.INVISIBLE);
				tvBack.setVisibility(View.VISIBLE);
			}
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void initLayout() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.INVISIBLE);
		tvBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSkip.setOnClickListener(this);
		etCouponCode = (EditText) findViewById(R.id.et_coupon_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etCouponCode.getWindowToken(), 0);
			finish();
			break;
		case R.id.btn_skip:
			mgr.hideSoftInputFromWindow(etCouponCode.getWindowToken(), 0);
			startActivity(new Intent(context, PassengerHome.class));
			finish();
			break;
		case R.id.btn_submit:
			// Trimming means input of only spaces becomes "" and fails validation.
			couponCode = etCouponCode.getText().toString().trim();
			if (isValidate()) {
				mgr.hideSoftInputFromWindow(etCouponCode.getWindowToken(), 0);
				// Checks run in order (network, stored user, configured URLs); the first failure
				// shows its message and no request is sent.
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else if (appSession.getUser() == null) {
					dialogOK(context, getString(R.string.user_info_missing), false);
				} else if (appSession.getUrls() != null) {
					// Arguments are positional (URL, user id, code, language) and match params[0]
					// to params[3] in doInBackground.
					new CouponCodeTask().execute(appSession.getUrls().getWebServicesDirectory() + "checkCouponCode.php?", appSession.getUser().getUserId(),
							couponCode, appSession.getLanguage());
				} else {
					dialogOK(context, getString(R.string.url_missing), false);
				}
			}
			break;
		}
	}

	/**
	 * Returns false and puts an error on the field when couponCode is null or empty; otherwise it
	 * clears any earlier error.
	 */
	boolean isValidate() {
		boolean retVal = true;
		if ((couponCode == null || couponCode.equals(""))) {
			etCouponCode.setError(getString(R.string.coupon_code_enter));
			retVal = false;
		} else
			etCouponCode.setError(null);
		return retVal;
	}

	class CouponCodeTask extends AsyncTask<String, Void, ResultDTO> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			// Runs off the UI thread; a null result is reported as a server error in
			// onPostExecute.
			return new UrlDAO().couponcode(params[0], params[1], params[2], params[3]);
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
					// Codes "-2" and "0" both show the server's message, "1" applies the coupon,
					// and any other value shows a generic text followed by the raw code.
					if (result.getSuccess().equals("-2")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("0")) {
						dialogOK(context, result.getMessage(), false);
					} else if (result.getSuccess().equals("1")) {

						// add the coupon amount to the user's credit in the session
						UserDTO userDTO = appSession.getUser();
						// Credit is kept as a string: a stored "10.5" with an amount of 5.0 gives
						// 15.5, saved back as "15.5". Writing the user back to the session lets
						// later screens see the new credit.
						double amount = Double.parseDouble(userDTO.getUserDesitioCredit());
						amount = amount + result.getAmount();
						userDTO.setUserDesitioCredit("" + amount);
						appSession.setUser(userDTO);
						// From the profile screen the caller gets RESULT_OK; otherwise
						// PassengerHome opens. Both paths then finish this screen.
						if (className != null && className.equals("PassengerProfile")) {
							setResult(RESULT_OK);
						} else
							startActivity(new Intent(context, PassengerHome.class));
						finish();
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
