/*
 * Lets a logged-in passenger pay an amount toward a due balance with one of the saved cards held
 * in the session. onCreate fills a card spinner from the session's card list, with a "-1" prompt
 * entry first, and asks Openpay for a device session id. Tapping pay validates the amount and
 * card, checks network, user, URLs and the device session id, then runs AddDesitioCreditTask off
 * the main thread. When the server returns success "1", the returned amount is stored on the
 * session user and the screen finishes with RESULT_OK. cardId, amount, deviceSessionId and
 * errorMessage are fields shared by selection, click handling and session-id setup.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.CardSpinnerAdapter;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.OpenPayApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mx.lorneno.android.Openpay;

public class AddDesitioCredit extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	TextView tvPayNow, tvBack;
	Spinner sCard;
	ImageView ivCard;
	EditText etAmount;
	Context context = this;
	List<HashMap<String, String>> cardList;

	/**
	 * cardId stays "" until the spinner reports a selection, and the prompt entry sets it to "-1".
	 * isValidate rejects both values.
	 */
	String cardId = "", amount = "", deviceSessionId = "", errorMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any setup exception is only logged, so the screen can open with the spinner or session
		// id left unset.
		try {
			setContentView(R.layout.add_desitio_credit);
			context = this;
			appSession = new AppSession(this);
			mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			initLayout();
			// Must run after initLayout because it needs sCard. Setting the adapter usually makes
			// the spinner report position 0, so cardId starts as "-1".
			setSpinnercard(appSession.getCreditCardList());
			// The result may be an id, "" when the Openpay keys are missing, or null on failure.
			// onClick retries when the value is empty.
			deviceSessionId = getDeviceSessionId();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, this.getClass()
					.getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		tvPayNow = (TextView) findViewById(R.id.tv_pay_now);
		tvPayNow.setOnClickListener(this);
		sCard = (Spinner) findViewById(R.id.s_card);
		ivCard = (ImageView) findViewById(R.id.iv_card);
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		etAmount = (EditText) findViewById(R.id.et_amount);

	}
	 private void setSpinnercard(List<CreditCardDTO> creditCardList) {
			try {
				cardList = new ArrayList<HashMap<String, String>>();
				// Placeholder entry with id "-1" prompting the user to pick a card
				HashMap<String, String> hm2 = new HashMap<String, String>();
				hm2.put("value", getString(R.string.please_card_select));
				hm2.put("id", "-1");
				hm2.put("type", "");
				cardList.add(hm2);
				// A null list throws here and is only logged, leaving the spinner without an
				// adapter.
				for (int i = 0; i < creditCardList.size(); i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("value", "" + creditCardList.get(i).getPassengerCardNo());
					hm.put("id", "" + creditCardList.get(i).getPassengerCardId());
					hm.put("type", "" + creditCardList.get(i).getPassengerCardType());
					cardList.add(hm);
				}
				CardSpinnerAdapter adapterCard = new CardSpinnerAdapter(this, R.layout.spinner, cardList);
				sCard.setAdapter(adapterCard);
				sCard.setOnItemSelectedListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	 /**
	  * Selects the entry whose id equals cardId and shows its icon. If no entry matches, cardType
	  * stays "" and the generic icon is shown.
	  */
	 void setCardSelected() {
			if (cardList == null || sCard == null)
				return;
			String cardType = "";
			for (int i = 0; i < cardList.size(); i++) {
				if (cardList.get(i).get("id").equals(cardId)) {
					sCard.setSelection(i);
					cardType = cardList.get(i).get("type");
					break;
				}
			}
			setCardImage(ivCard, cardType);
		}

	    /**
	     * Matching ignores case, and display names and underscore forms map to the same drawable.
	     * For example, "VISA_ELECTRON" shows cj_visa. Any other type, including the placeholder's
	     * "", gets card_icon.
	     */
	    void setCardImage(ImageView ivCard, String cardType) {

			if (cardType.equalsIgnoreCase("visa")) {
				ivCard.setImageResource(R.drawable.cj_visa);
			} else if (cardType.equalsIgnoreCase("Visa Electron")) {
				ivCard.setImageResource(R.drawable.cj_visa);
			} else if (cardType.equalsIgnoreCase("visa_electron")) {
				ivCard.setImageResource(R.drawable.cj_visa);
			} else if (cardType.equalsIgnoreCase("mastercard")) {
				ivCard.setImageResource(R.drawable.cj_mastercrd);
			} else if (cardType.equalsIgnoreCase("American Express")) {
				ivCard.setImageResource(R.drawable.cj_american);
			} else if (cardType.equalsIgnoreCase("american_express")) {
				ivCard.setImageResource(R.drawable.cj_american);
			} else if (cardType.equalsIgnoreCase("Diners Club Carte Blanche")) {
				ivCard.setImageResource(R.drawable.cj_dinersclub);
			} else if (cardType
					.equalsIgnoreCase("diners_club_carte_blanche")) {
				ivCard.setImageResource(R.drawable.cj_dinersclub);
			} else if (cardType.equalsIgnoreCase("diners_club")) {
				ivCard.setImageResource(R.drawable.cj_dinersclub);
			} else if (cardType.equalsIgnoreCase("Discover")) {
				ivCard.setImageResource(R.drawable.cj_discover);
			} else if (cardType.equalsIgnoreCase("JCB")) {
				ivCard.setImageResource(R.drawable.cj_jcb);
			} else {
				ivCard.setImageResource(R.drawable.card_icon);
			}
		}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.s_card:
			// position indexes cardList directly because the adapter was built from that same list
			// in the same order.
			cardId = cardList.get(position).get("id");
			setCardImage(ivCard, cardList.get(position).get("type"));
			break;
		default:
			break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pay_now:
			// Only emptiness is checked later, so a non-numeric amount is sent to the server
			// unchanged.
			amount = etAmount.getText().toString().trim();
			if (!isValidate()) {
				break;
			}
			mgr.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
			if (!isNetworkAvailable()) {
				dialogOK(context, getString(R.string.network_error), false);
				break;
			}

			if (appSession.getUser() == null) {
				dialogOK(context,
						context.getString(R.string.user_info_missing), false);
				break;
			}

			if (appSession.getUrls() == null) {
				dialogOK(context, context.getString(R.string.url_missing), false);
				break;
			}
			// Null and "" are handled alike. After showing the stored error or a default message,
			// it asks for the session id again so that a later tap can go through.
			if (deviceSessionId == null || deviceSessionId.equals("")) {
				if (errorMessage == null || errorMessage.equals("")) {
					errorMessage = "Missing device session id";
				}
				dialogOK(context, "" + errorMessage, false);
				deviceSessionId = getDeviceSessionId();
				break;
			}

			// Arguments are positional: params[0] to params[5] are URL, user id, card id, amount,
			// language and device session id, passed in that order to addDesitioCredit.
			new AddDesitioCreditTask()
					.execute(appSession.getUrls().getWebServicesDirectory()
							+ "tripInfo.php?method=PAYMENT_FOR_DUE_BALANCE", appSession
							.getUser().getUserId(), cardId, amount, appSession
							.getLanguage(), deviceSessionId);
			break;
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etAmount.getWindowToken(), 0);
			finish();
			break;
		default:
			break;
		}

	}
	/**
	 * Shows a toast for the first failing check only, amount before card, and returns true only
	 * when both are present.
	 */
	private boolean isValidate() {
		boolean valid = false;
		if (amount == null || amount.equals("")) {
			Toast.makeText(context,
					getResources().getString(R.string.enter_amount),
					Toast.LENGTH_SHORT).show();
		} else if (cardId == null || cardId.equals("")
				|| cardId.equals("-1")) {
			Toast.makeText(context,getString(R.string.please_card_select),
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	class AddDesitioCreditTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result;
			// Any failure in the request becomes a null result, which onPostExecute reports as a
			// server error.
			try {
				UrlDAO urlDAO = new UrlDAO();
				result = urlDAO.addDesitioCredit(params[0], params[1],
						params[2], params[3], params[4], params[5]);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown with no title or message, then its content is replaced by the loader layout.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);

		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				// The dialog is dismissed before the result is handled, so a later exception still
				// leaves it closed.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context,
							getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					// A fresh AppSession re-reads the stored user. The amount is turned into a
					// string and saved back, so other screens reading the session see the new
					// credit.
					appSession = new AppSession(context);
					UserDTO user = appSession.getUser();
					user.setUserDesitioCredit("" + result.getAmount());
					appSession.setUser(user);
					setResult(RESULT_OK);
					finish();
					
				} else {
					dialogOK(context, getString(R.string.unknown_success) + "\n"
							+ result.getSuccess() , false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Replaces the appSession field and needs a merchant id and API key that are neither empty nor
	 * "-1". When setup returns null, errorMessage takes the collector's message. When setup
	 * throws, it takes the exception message and the result is null.
	 */
	public String getDeviceSessionId() {
		String deviceSessionId = null;
		try {
			appSession = new AppSession(context);
			if (appSession.getOPMarchantId() != null
					&& !appSession.getOPMarchantId().equals("")
					&& !appSession.getOPMarchantId().equals("-1")
					&& appSession.getOPApiKey() != null
					&& !appSession.getOPApiKey().equals("")
					&& !appSession.getOPApiKey().equals("-1")) {
				OpenPayApp openPayApp = new OpenPayApp(
						appSession.getOPMarchantId(),
						appSession.getOPApiKey(),
						appSession.getOPProductionMode());
				Openpay openpay = openPayApp.getOpenpay();
				deviceSessionId = openpay.getDeviceCollectorDefaultImpl().setup(
						this);

				if (deviceSessionId == null) {
					errorMessage = ""
							+ openpay.getDeviceCollectorDefaultImpl()
									.getErrorMessage();
				}
			} else {

				// When the keys are missing, "" is returned instead of null, and a dialog tells
				// the user the payment setup is incomplete.
				dialogOK(context, "" + getString(R.string.open_pay_info_missing), false);
				deviceSessionId = "";
			}

		} catch (Exception e) {
			errorMessage = "" + e.getMessage();

			e.printStackTrace();
			deviceSessionId = null;
		}
		return deviceSessionId;
	}
}
