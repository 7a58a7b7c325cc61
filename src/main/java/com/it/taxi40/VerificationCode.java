/*
 * Confirms a new account with a code. The typed code is posted with the session's user id to the
 * backend's varification method, or the code is requested again through resendVerificationCode.
 * Both go through VerificationTask, whose resend flag picks the DAO call and how success is
 * handled. A verified user is saved to the session and sent to AddDriverVehicleInfo or
 * PassengerHome by user type. Back-to-login returns to Login with CLEAR_TOP.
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
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

public class VerificationCode extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private EditText etVerificationCode;
	private Button btnNext, btnResend, btnBackLogin;
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.verification_screen);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			appSession = new AppSession(context);
			initLayout();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		btnBackLogin = (Button) findViewById(R.id.btn_back_login);
		btnBackLogin.setOnClickListener(this);
		btnResend = (Button) findViewById(R.id.btn_resend_verification_code);
		btnResend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			mgr.hideSoftInputFromWindow(etVerificationCode.getWindowToken(), 0);
			// CLEAR_TOP reuses a Login already in the task and removes the screens above it;
			// finish closes this one as well.
			startActivity(new Intent(context, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
			break;

		case R.id.btn_resend_verification_code:
			// Resend needs no typed code; the code slot is sent as "" and doInBackground does not
			// read it on the resend path.
			if (!isNetworkAvailable())
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			else if (appSession.getUser() == null)
				dialogOK(context, getString(R.string.user_info_missing), false);
			else if (appSession.getUrls() != null)
				new VerificationTask(true).execute(appSession.getUrls().getWebServicesDirectory()
						+ "userRegistration.php?method=resendVerificationCode",
						appSession.getUser().getUserId(), "", appSession.getLanguage());
			else
				dialogOK(context, getString(R.string.url_missing), false);
			break;

		case R.id.btn_next:
			code = etVerificationCode.getText().toString().trim();
			// Only emptiness is checked locally; whether the code is right is decided by the
			// server.
			if (code.equals("")) {
				etVerificationCode.setError(getString(R.string.verfication_enter));
				etVerificationCode.requestFocus();
			} else {
				etVerificationCode.setError(null);
				mgr.hideSoftInputFromWindow(etVerificationCode.getWindowToken(), 0);
				if (!isNetworkAvailable())
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				else if (appSession.getUser() == null)
					dialogOK(context, getString(R.string.user_info_missing), false);
				else if (appSession.getUrls() != null)
					new VerificationTask(false).execute(appSession.getUrls().getWebServicesDirectory()
							+ "userRegistration.php?method=varification",
							appSession.getUser().getUserId(), code, appSession.getLanguage());
				else
					dialogOK(context, getString(R.string.url_missing), false);
			}
			break;
		}
	}

	/** Checks the code (url, userId, code, language), or with resend asks the server to mail the code again. */
	class VerificationTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;
		/**
		 * Fixed per task: true from the resend button, false from next.
		 */
		boolean resend;

		VerificationTask(boolean resend) {
			this.resend = resend;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			// The resend path passes url, language and user id to getUrls, in that order, taking
			// them from params[0], params[3] and params[1].
			if (resend)
				return new UrlDAO().getUrls(params[0], params[3], params[1]);
			// The verify path passes url, user id, code and language in the order onClick gave
			// them.
			return new UrlDAO().varification(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1") && resend) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					// A "1" without user data is handled as missing user info, and the screen
					// stays open.
					if (result.getUser() == null) {
						dialogOK(context, getString(R.string.user_info_missing), false);
					} else {
						appSession.setUser(result.getUser());
						// next step as Login routes a verified user
						if (result.getUser().getUserType().equals("1"))
							startActivity(new Intent(context, AddDriverVehicleInfo.class));
						else
							startActivity(new Intent(context, PassengerHome.class));
						// The result is set before finish so a caller waiting on this screen sees
						// RESULT_OK.
						setResult(RESULT_OK);
						finish();
					}
				} else {
					dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
