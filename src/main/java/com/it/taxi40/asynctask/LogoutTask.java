/*
 * Performs a server logout and, only after a "1" answer, clears the local session and moves to
 * Login. Any other answer leaves the session intact and shows the server's message or a generic
 * error.
 */
package com.it.taxi40.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.it.taxi40.Login;
import com.it.taxi40.R;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

/**
 * Logs the user out on the server (params: url, userId, language); once it agrees, clears the session as BaseActivity's
 * local logout does and opens Login in place of the calling activity.
 */
public class LogoutTask extends AsyncTask<String, Void, ResultDTO> {

	private final Context context;
	private ProgressDialog mProgressDialog;

	/**
	 * The context must be an Activity: it hosts the progress dialog and is finished after a
	 * successful logout.
	 */
	public LogoutTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = ProgressDialog.show(context, null, null);
		mProgressDialog.setContentView(R.layout.progressloader);
		// The user cannot dismiss the dialog while the request runs.
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected ResultDTO doInBackground(String... params) {
		return new UrlDAO().logout(params[0], params[1], params[2]);
	}

	@Override
	protected void onPostExecute(ResultDTO result) {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result == null) {
				Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
			} else if (!result.getSuccess().equals("1")) {
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
			} else {
				AppSession appSession = new AppSession(context);
				appSession.setLogout(true);
				// The location service is stopped only for a driver marked available with "1", and
				// this check must come before setDriverOther(null) below, which removes the data
				// it reads.
				if (appSession.getDriverOther() != null
						&& appSession.getDriverOther().getDriverAvailableStatus().equals("1"))
					new Utilities(context).stopUpdateLatLngService();
				appSession.setUser(null);
				appSession.setCreditCardList(null);
				appSession.setVehicle(null);
				appSession.setDriverOther(null);
				appSession.setRideAccepted(null);
				appSession.setRideStatus("");
				context.startActivity(new Intent(context, Login.class));
				((Activity) context).finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
