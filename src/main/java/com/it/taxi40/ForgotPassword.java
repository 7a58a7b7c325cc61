/*
 * Collects an email address, checks it locally and, when online, sends it URL-encoded to the
 * password-reset web service in a background task, then reports the server's reply in a dialog.
 * Clicks reach onClick because this class passes itself to setOnClickListener, so BaseActivity
 * must implement View.OnClickListener; super.onClick runs before the local switch.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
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
import com.it.taxi40.utils.AppSession;

public class ForgotPassword extends BaseActivity
{

	Button btnSubmit;
	private Context context = this;
	private EditText etEmail;
	TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.forgot_password);
			// mgr hides the keyboard before the screen closes or the request is sent.
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			appSession = new AppSession(context);
			initLayout();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void initLayout()
	{
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);

		etEmail = (EditText) findViewById(R.id.et_email);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{

			case R.id.tv_back:
				mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
				finish();
				break;

			case R.id.btn_submit:
				String email = etEmail.getText().toString().trim();
				// Checks run in order: empty input, then email format, then network, and each
				// failure shows its own error and stops. The null test always passes, since trim
				// returns a string.
				if (email != null && !email.equals(""))
				{
					if (checkEmail(email))
					{
						if (isNetworkAvailable())
						{
							mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
							if (appSession.getUrls() != null)
								new ForgotPasswordTask()
										.execute(appSession.getUrls().getWebServicesDirectory()
												+ "forgetPassword.php?UserEmailAddress=" + Uri.encode(email),
												appSession.getLanguage());
						} else
							Toast.makeText(context, getString(R.string.network_error),
									Toast.LENGTH_LONG).show();
					} else
						etEmail.setError(getString(R.string.email_valid));
				} else
					etEmail.setError(getString(R.string.email_enter));
				break;

		}
	}

	class ForgotPasswordTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute()
		{
			// The dialog is shown with no title or message and then given the custom loader
			// layout; cancelling it only closes the dialog, and the request keeps running.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params)
		{
			// params[0] is the complete reset URL and params[1] the language, as passed to execute
			// in onClick.
			ResultDTO resultDTO = new UrlDAO().getUrls(params[0], params[1], "");
			return resultDTO;
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// Codes '-2' and '0' show the server message with false, '1' shows it with true,
				// and any other code shows unknown_success followed by the code on a new line.
				if (result == null)
					dialogOK(context, getString(R.string.server_error), false);
				else if (result.getSuccess().equals("-2"))
					dialogOK(context, result.getMessage(), false);
				else if (result.getSuccess().equals("0"))
					dialogOK(context, result.getMessage(), false);
				else if (result.getSuccess().equals("1"))
					dialogOK(context, result.getMessage(), true);
				else
					dialogOK(
							context,
							getString(R.string.unknown_success) + "\n" + result.getSuccess(),
							false);
				cancel(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
