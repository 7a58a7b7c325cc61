/*
 * Lets a logged-in user change the password. On save the old, new and retyped values are read,
 * checked locally, and posted with the user id to the backend's changePassword method on a
 * background task. On success the remembered password in the session is replaced when remember-me
 * is on, and the server's message is shown in a dialog.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

public class ChangePassword extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private EditText etOldPassword, etNewPassword, etRetypePassword;
	private Button btnSave;
	TextView tvBack;
	private String oldPassword = "", newPassword = "", retypePassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.change_password);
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
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		etOldPassword = (EditText) findViewById(R.id.et_old_password);
		etNewPassword = (EditText) findViewById(R.id.et_new_password);
		etRetypePassword = (EditText) findViewById(R.id.et_retype_password);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
			finish();
			break;

		case R.id.btn_save:
			// All three values are trimmed, so leading or trailing spaces never reach the server
			// or the length check.
			oldPassword = etOldPassword.getText().toString().trim();
			newPassword = etNewPassword.getText().toString().trim();
			retypePassword = etRetypePassword.getText().toString().trim();
			if (isValidate()) {
				// The keyboard is hidden only once validation passes, leaving it up while a field
				// is being corrected.
				mgr.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
				if (!isNetworkAvailable())
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				else if (appSession.getUser() == null)
					dialogOK(context, getString(R.string.user_info_missing), false);
				else if (appSession.getUrls() != null)
					new ChangePasswordTask().execute(appSession.getUrls().getWebServicesDirectory()
							+ "editProfile.php?method=changePassword",
							appSession.getUser().getUserId(), oldPassword, newPassword, appSession.getLanguage());
				else
					dialogOK(context, getString(R.string.url_missing), false);
			}
			break;
		}
	}

	/**
	 * Checks in order and stops at the first failure. The length rule counts trimmed characters:
	 * "abc12" has 5 and is rejected, while "abc123" has 6 and passes. An empty retype has no check
	 * of its own; it fails the match test instead.
	 */
	boolean isValidate() {
		boolean flag = false;
		if (oldPassword.equals("")) {
			etOldPassword.setError(getString(R.string.plz_old_password));
			etOldPassword.requestFocus();
		} else if (newPassword.equals("")) {
			etNewPassword.setError(getString(R.string.plz_new_password));
			etNewPassword.requestFocus();
		} else if (newPassword.length() < 6) {
			etNewPassword.setError(getString(R.string.password_length));
			etNewPassword.requestFocus();
		} else if (!newPassword.equals(retypePassword)) {
			// On mismatch both new-password fields are cleared and focus returns to the first, so
			// the pair is typed again; the old password is kept.
			dialogOK(context, getString(R.string.new_password_not_match), false);
			etNewPassword.setText("");
			etRetypePassword.setText("");
			etNewPassword.requestFocus();
		} else {
			// The retype field never gets an inline error, so only these two are cleared.
			etOldPassword.setError(null);
			etNewPassword.setError(null);
			flag = true;
		}
		return flag;
	}

	class ChangePasswordTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			// Parameters by position: url, user id, old password, new password, language.
			return new UserDAO().changePassword(params[0], params[1], params[2], params[3], params[4]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Outcomes: null shows a server error, "-2" and "0" show the server's message, "1"
				// is success, and other codes are shown as unknown.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					// keep the remembered login usable
					if (appSession.isRememberMe())
						appSession.setPassword(newPassword);
					dialogOK(context, result.getMessage(), true);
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
