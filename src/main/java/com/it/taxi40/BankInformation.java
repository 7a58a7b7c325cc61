/*
 * Collects a bank account holder name, bank name and CLABE, and posts them to the backend's
 * addBankInfo method on a background task. The same screen serves two callers. With className
 * "DriverProfile" it edits: the back button shows and the fields are prefilled from the cached
 * driver details. Otherwise it is a sign-up step with back hidden. On success the session's driver
 * details and the user's bank status are updated, and in the sign-up case the driver moves on to
 * DriverHome or WaitToVerify.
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
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.DriverOtherDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;

public class BankInformation extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private EditText etNameAccountHolder, etNameBank, etClabe;
	private Button btnSave;
	TextView tvBack, tvTitle;
	private String className = "", holderName = "", bankName = "", clabe = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.bank_information);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			appSession = new AppSession(context);
			// Read straight from the intent, so it may be null; every use checks for null before
			// equals.
			className = getIntent().getStringExtra("className");
			// Must run before the DriverProfile block below, which uses tvBack, tvTitle and the
			// text fields.
			initLayout();
			DriverOtherDTO driverOther = appSession.getDriverOther();
			if (className != null && className.equals("DriverProfile")) {
				tvBack.setVisibility(View.VISIBLE);
				tvTitle.setText(getString(R.string.edit_bank_information));
				// Prefill happens only when cached details exist; otherwise the edit form opens
				// empty.
				if (driverOther != null) {
					etNameAccountHolder.setText(driverOther.getDriverAccuountName());
					etNameBank.setText(driverOther.getDriverBankName());
					etClabe.setText(driverOther.getDriverAccuountNumber());
				}
			}

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvBack = (TextView) findViewById(R.id.tv_back);
		// Hidden by default; onCreate shows it only for the DriverProfile case, so the sign-up
		// path has no back link.
		tvBack.setVisibility(View.INVISIBLE);
		tvBack.setOnClickListener(this);
		etNameAccountHolder = (EditText) findViewById(R.id.et_name_account_holder);
		etNameBank = (EditText) findViewById(R.id.et_name_bank);
		etClabe = (EditText) findViewById(R.id.et_clabe);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etClabe.getWindowToken(), 0);
			finish();
			break;

		case R.id.btn_save:
			holderName = etNameAccountHolder.getText().toString().trim();
			bankName = etNameBank.getText().toString().trim();
			clabe = etClabe.getText().toString().trim();
			// The keyboard is hidden only after validation passes, so it stays up while the user
			// fixes a field.
			if (isValidate()) {
				mgr.hideSoftInputFromWindow(etClabe.getWindowToken(), 0);
				if (!isNetworkAvailable())
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				else if (appSession.getUser() == null)
					dialogOK(context, getString(R.string.user_info_missing), false);
				else if (appSession.getUrls() != null)
					new BankInfoTask().execute(appSession.getUrls().getWebServicesDirectory()
							+ "driverInfo.php?method=addBankInfo",
							appSession.getUser().getUserId(), holderName, bankName, clabe, appSession.getLanguage());
				else
					dialogOK(context, getString(R.string.url_missing), false);
			}
			break;
		}
	}

	/**
	 * Reports only the first failing field, with an inline error and focus. Errors on all three
	 * fields are cleared only when everything passes. Input is trimmed first, so surrounding
	 * spaces around the CLABE are accepted while inner spaces fail.
	 */
	boolean isValidate() {
		boolean flag = false;
		if (holderName.equals("")) {
			etNameAccountHolder.setError(getString(R.string.name_account_holder_enter));
			etNameAccountHolder.requestFocus();
		} else if (bankName.equals("")) {
			etNameBank.setError(getString(R.string.name_of_bank_enter));
			etNameBank.requestFocus();
		} else if (clabe.equals("")) {
			etClabe.setError(getString(R.string.clabe_enter));
			etClabe.requestFocus();
		} else if (!clabe.matches("[0-9]{18}")) {// a CLABE has 18 digits
			etClabe.setError(getString(R.string.clabe_valid));
			etClabe.requestFocus();
		} else {
			etNameAccountHolder.setError(null);
			etNameBank.setError(null);
			etClabe.setError(null);
			flag = true;
		}
		return flag;
	}

	class BankInfoTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			// Parameters by position: url, user id, holder name, bank name, CLABE, language, as
			// onClick passes them to execute.
			return new CreditCardDAO().addBankInfo(params[0], params[1], params[2], params[3], params[4], params[5]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Outcomes: null shows a server error, "-2" and "0" show the server's message, "1"
				// saves, and any other code is shown as unknown.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					if (result.getDriverOther() != null)
						appSession.setDriverOther(result.getDriverOther());
					UserDTO userDTO = appSession.getUser();
					// The changed user is written back with setUser so the bank status "1" is
					// stored in the session.
					userDTO.setUserBankStatus("1");
					appSession.setUser(userDTO);
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
					// Only the sign-up path moves on to another screen; the DriverProfile path
					// just finishes.
					if (className == null || !className.equals("DriverProfile")) {
						// next step of the sign-up, in Login's order: admin approval, then the home screen
						if (userDTO.getUserAdminStatus().equals("1"))
							startActivity(new Intent(context, DriverHome.class));
						else
							startActivity(new Intent(context, WaitToVerify.class));
					}
					finish();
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
