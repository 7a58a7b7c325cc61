/*
 * Collects a card holder name, number, expiry month and year, and CVV, and checks them locally. It
 * then gets an Openpay device session id and card token, and posts the token with a masked number
 * to the backend's addCreditCard method on a background task. onClick fills the string fields from
 * the views before isValidate and tokenize read them, so those fields hold the last submitted
 * values. A successful save replaces the session's card list, returns RESULT_OK and goes on
 * through next(). Skip also goes through next(), but without saving.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.OpenPayApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mx.lorneno.android.Openpay;

/** Saves a new card: Openpay device session and card token, then the backend. extra className "PassengerHome" goes on there. */
public class AddCreditCard extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private EditText etHolderName, etCardNumber, etCvv;
	private Spinner sMonth, sYear;
	/**
	 * holderName through cvv are set only in onClick's done branch, and className only in
	 * onCreate; the "" defaults mean validation never meets null.
	 */
	private String className = "", holderName = "", cardNumber = "", month = "", year = "", cvv = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.add_credit_card);
			appSession = new AppSession(context);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Prefixing "" turns a missing extra into the string "null", so next() can call equals
			// without a null check.
			className = "" + getIntent().getStringExtra("className");
			etHolderName = (EditText) findViewById(R.id.et_card_holder_name);
			etCardNumber = (EditText) findViewById(R.id.et_card_number);
			etCvv = (EditText) findViewById(R.id.et_cvv_number);
			sMonth = (Spinner) findViewById(R.id.s_month);
			sYear = (Spinner) findViewById(R.id.s_year);
			findViewById(R.id.btn_done).setOnClickListener(this);
			findViewById(R.id.btn_skip).setOnClickListener(this);
			findViewById(R.id.tv_back).setOnClickListener(this);

			// Index 0 of each list is a placeholder label, which isValidate rejects by position
			// rather than by text.
			List<String> months = new ArrayList<String>(), years = new ArrayList<String>();
			months.add(getString(R.string.mm));
			years.add(getString(R.string.yy));
			// Two-digit year: a year ending in 30 gives entries "30" through "45", sixteen years
			// starting with the current one.
			int thisYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
			// Months are zero-padded, "01" to "12", and are passed in this form both to Openpay
			// and to the backend task.
			for (int i = 1; i <= 12; i++)
				months.add(String.format("%02d", i));
			for (int i = 0; i <= 15; i++)
				years.add(String.format("%02d", thisYear + i));
			sMonth.setAdapter(new ArrayAdapter<String>(context, R.layout.text_layout, R.id.listtv, months));
			sYear.setAdapter(new ArrayAdapter<String>(context, R.layout.text_layout, R.id.listtv, years));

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
		// Hides the keyboard for every button, before the switch decides what to do.
		mgr.hideSoftInputFromWindow(etCardNumber.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		// Skip saves nothing and sets no result, so a caller waiting for a result gets the default
		// RESULT_CANCELED.
		case R.id.btn_skip:
			next();
			break;
		case R.id.btn_done:
			holderName = etHolderName.getText().toString().trim();
			// Spaces inside the number are removed, not just trimmed, so a number typed in groups
			// of four still passes the 13 to 19 digit check.
			cardNumber = etCardNumber.getText().toString().replace(" ", "");
			cvv = etCvv.getText().toString().trim();
			// Spinner items are strings, so month and year hold the shown text such as "07"; the
			// placeholder's label lands here too but is rejected in isValidate.
			month = "" + sMonth.getSelectedItem();
			year = "" + sYear.getSelectedItem();
			if (!isValidate())
				break;
			// These checks run in order and the first failing one shows its dialog; a merchant id
			// or API key that is empty or "-1" stops the save, and tokenize runs only when all
			// pass.
			if (!isNetworkAvailable())
				dialogOK(context, getString(R.string.network_error), false);
			else if (appSession.getUser() == null)
				dialogOK(context, getString(R.string.user_info_missing), false);
			else if (appSession.getUrls() == null)
				dialogOK(context, getString(R.string.url_missing), false);
			else if (appSession.getOPMarchantId().equals("") || appSession.getOPMarchantId().equals("-1")
					|| appSession.getOPApiKey().equals("") || appSession.getOPApiKey().equals("-1"))
				dialogOK(context, getString(R.string.open_pay_info_missing), false);
			else
				tokenize();
			break;
		}
	}

	/**
	 * Checks one field at a time in screen order and reports only the first problem: an inline
	 * error with focus for text fields, a dialog for the spinners. The CVV is only checked for
	 * being non-empty.
	 */
	boolean isValidate() {
		boolean value = false;
		if (holderName.equals("")) {
			etHolderName.setError(getString(R.string.card_holder_name_enter));
			etHolderName.requestFocus();
		} else if (cardNumber.equals("")) {
			etCardNumber.setError(getString(R.string.card_number_enter));
			etCardNumber.requestFocus();
		} else if (!cardNumber.matches("\\d{13,19}")) {
			etCardNumber.setError(getString(R.string.card_number_valid));
			etCardNumber.requestFocus();
		} else if (sMonth.getSelectedItemPosition() == 0) {
			dialogOK(context, getString(R.string.expiry_month_select), false);
		} else if (sYear.getSelectedItemPosition() == 0) {
			dialogOK(context, getString(R.string.expiry_year_select), false);
		} else if (cvv.equals("")) {
			etCvv.setError(getString(R.string.cvv_number_enter));
			etCvv.requestFocus();
		} else {
			value = true;
		}
		return value;
	}

	/**
	 * Gets a device session id and a card token from Openpay, then saves the card with the token and the number masked as the backend
	 * shows it (first six and last four digits), without the CVV; Openpay's refusals are shown.
	 */
	void tokenize() {
		// Openpay client built from the session's merchant id, API key and production flag, which
		// onClick has already checked before calling tokenize.
		Openpay openpay = new OpenPayApp(appSession.getOPMarchantId(), appSession.getOPApiKey(), appSession.getOPProductionMode()).getOpenpay();
		// setup returns the device session id, or null on failure; on null the library's error
		// message is shown and no token is requested.
		final String deviceSessionId = openpay.getDeviceCollectorDefaultImpl().setup(this);
		if (deviceSessionId == null) {
			dialogOK(context, "" + openpay.getDeviceCollectorDefaultImpl().getErrorMessage(), false);
			return;
		}
		openpay.createToken(holderName, cardNumber, month, year, cvv, new Openpay.TokenCallback() {
			@Override
			public void onSuccess(String tokenId) {
				// The ten values map by position to p[0]..p[9] in doInBackground: url, user id,
				// masked number, month, year, an empty CVV slot, holder name, language, token id,
				// device session id. Worked mask counts: 16 digits become 6 digits, 6 X's and 4
				// digits; 13 digits give 3 X's.
				new AddCreditCardTask().execute(appSession.getUrls().getWebServicesDirectory() + "passengerInfo.php?method=addCreditCard",
						appSession.getUser().getUserId(), cardNumber.replaceAll("(?<=\\d{6})\\d(?=\\d{4})", "X"), month, year, "", holderName, appSession.getLanguage(), tokenId,
						deviceSessionId);
			}

			@Override
			public void onError(int errorCode, String description) {
				// A code found in the first column picks the message resource in the second; any
				// other code keeps the generic error text followed by Openpay's description after
				// a <br>.
				int[][] messages = { { 2004, R.string.invalid_card_number }, { 2005, R.string.invalid_expire_date },
						{ 2006, R.string.invalid_cvv }, { 3001, R.string.declined }, { 3002, R.string.expired },
						{ 3003, R.string.insufficient_funds }, { 3004, R.string.stolen_card }, { 3005, R.string.suspected_fraud } };
				String message = getString(R.string.error_creating_card) + "<br>" + description;
				for (int[] m : messages)
					if (m[0] == errorCode)
						message = getString(m[1]);
				dialogOK(context, message, false);
			}
		});
	}

	/**
	 * Opens PassengerHome with CLEAR_TOP only when the caller passed className "PassengerHome"; in
	 * every case this screen then finishes.
	 */
	void next() {
		if (className.equals("PassengerHome"))
			startActivity(new Intent(context, PassengerHome.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	class AddCreditCardTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... p) {
			return new CreditCardDAO().addCreditCard(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Outcomes: null means no usable response, "-2" and "0" show the server's message,
				// "1" saves and leaves, and anything else is shown along with its code.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					appSession.setCreditCardList(result.getCreditCardList());
					// Set before next(), which finishes the activity, so the caller receives
					// RESULT_OK.
					setResult(RESULT_OK);
					next();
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
