/*
 * Loads the server configuration and merges it into AppSession field by field. Each value is
 * stored only when the answer carries it: URLs when present, each timer only when positive, each
 * card amount only when non-empty, and the Openpay keys only when their block reports "1";
 * anything else keeps the session's previous value.
 */
package com.it.taxi40.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.OpenpayDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.TimeDTO;
import com.it.taxi40.utils.AppSession;

/** Fetches baseUrl.php (params: url, language) and keeps the service URLs, timers, card amounts and Openpay keys in AppSession. */
public class ServiceUrlTask extends AsyncTask<String, Void, ResultDTO> {
	private final AppSession appSession;

	/** @param showProgress the callers' progress flag; they all pass false, so the task runs without a progress dialog */
	public ServiceUrlTask(Context context, boolean showProgress) {
		this.appSession = new AppSession(context);
	}

	@Override
	protected ResultDTO doInBackground(String... params) {
		// Without a signed-in user the request goes out with an empty user id.
		String userId = appSession.getUser() == null ? "" : appSession.getUser().getUserId();
		return new UrlDAO().getUrls(params[0], params[1], userId);
	}

	@Override
	protected void onPostExecute(ResultDTO result) {
		// A failed request changes nothing in the session.
		if (result == null)
			return;
		if (result.getUrls() != null)
			appSession.setUrls(result.getUrls());
		TimeDTO time = result.getTime();
		// A zero or negative timer counts as not sent, so 0 is never stored.
		if (time != null) {
			if (time.getIdealPassenger() > 0)
				appSession.setTimeDriverList(time.getIdealPassenger());
			if (time.getIdealDriver() > 0)
				appSession.setTimeDriverUpdate(time.getIdealDriver());
			if (time.getConnectPassenger() > 0)
				appSession.setTimePassengerRide(time.getConnectPassenger());
			if (time.getConnectDriver() > 0)
				appSession.setTimeDriverRide(time.getConnectDriver());
			if (time.getCalculateDistance() > 0)
				appSession.setTimeDistance(time.getCalculateDistance());
		}
		if (!result.getCardAmount().equals(""))
			appSession.setCardAmount(result.getCardAmount());
		if (!result.getVisaMasterAmount().equals(""))
			appSession.setVisaMasterAmount(result.getVisaMasterAmount());
		if (!result.getAmexAmount().equals(""))
			appSession.setAmexAmount(result.getAmexAmount());
		OpenpayDTO openpay = result.getOpenpay();
		if (openpay != null && openpay.getSuccess().equals("1")) {
			appSession.setOPMarchantId(openpay.getMarchantId());
			appSession.setOPApiKey(openpay.getApikey());
			appSession.setOPProductionMode(openpay.isProductionMode());
		}
	}
}
