/*
 * Shows a full-screen confirmation dialog, with a sound, asking the user to confirm that a trip
 * has started. The message comes from intent extras, and the trip and driver ids are taken from a
 * JSON "data" extra. Yes sends those ids through ConfirmStartTask, and the screen closes on a "1"
 * result, while No closes it without contacting the server.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PassengerConfirmStart extends BaseActivity implements View.OnClickListener{

	private Context context = this;

	/**
	 * tripId and userId stay empty unless the data extra is a JSON object containing them; they
	 * are sent as-is in the confirmation request.
	 */
	String title = "", msg = "", type = "", data = "",tripId="",userId="";

	private TextView tvMessage,tvNo,tvYes;
	

	@Override
	public void onBackPressed() {
		//nothing...
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);			
			setContentView(R.layout.dialog_confirm);
			
			appSession = new AppSession(PassengerConfirmStart.this);
			//dialog transparent		
	    	Window window = getWindow();
	    	window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    	//dialog
	    	Dialog dialog = new Dialog(context);
	    	dialog.setCanceledOnTouchOutside(false);	
			dialog.setCancelable(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			tvMessage = (TextView) findViewById(R.id.tv_message);

			tvYes=(TextView) findViewById(R.id.tv_yes);
			tvYes.setOnClickListener(this);
			tvNo=(TextView) findViewById(R.id.tv_no);
			tvNo.setOnClickListener(this);

			// Any extra that is missing becomes null here, replacing the empty defaults.
			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				type = b.getString("type");
				title = b.getString("title");
				msg = b.getString("msg");
				data = b.getString("data");
			}
			// JSON parsing is skipped when data is null, the literal text "null" or empty, which
			// leaves both ids empty.
			if(data!=null && !data.equals(null) && !data.equals("null") && !data.equals("")){
				Object object = new JSONTokener(data).nextValue();
				if (object instanceof JSONObject) {
					JSONObject jsonObject=new JSONObject(data);
					// "trip_id" takes priority, and "trips" is read only when "trip_id" is absent.
					if(jsonObject.has("trip_id")){
						tripId=jsonObject.getString("trip_id");
					}else if(jsonObject.has("trips")){
						tripId=jsonObject.getString("trips");
					}
					if(jsonObject.has("driver_id")){
						userId=jsonObject.getString("driver_id");
					}
				}else {
					// A JSON array or a plain value is shown raw in an error dialog, and the ids
					// stay empty.
					dialogOK(context,"Whoops! Something is happen unexpectedly. Response is not in proper format.\n Response : "+data,false);
				}
			}

			tvMessage.setText(Html.fromHtml(msg));			

			// play sound
			new Utilities(context).playSound(R.raw.notification_sound);

			// Google Analytics screen tracking
	        EasyTracker easyTracker = EasyTracker.getInstance(PassengerConfirmStart.this);
	        easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
	        easyTracker.send(MapBuilder.createAppView().build());
	        easyTracker.activityStart(PassengerConfirmStart.this);
	        
		} catch (Exception e) {
				e.printStackTrace();
			}
		}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_yes:
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else if (appSession.getUser() == null) {
					dialogOK(context, context.getString(R.string.user_info_missing), false);
				} else if (appSession.getUrls() != null) {

					// Argument order must match confirmStart's params indices: URL, trip id, this
					// user's id, driver id, language.
					new ConfirmStartTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=tripStartConfirmation"
													,tripId
													,appSession.getUser().getUserId()
													,userId
													,appSession.getLanguage());

				} else {
					// Without stored service URLs, a URL fetch is started and the missing-URL
					// message is shown; the user has to tap Yes again once it completes.
					new ServiceUrlTask(this, false).execute("http://service-host.example/services/baseUrl.php", appSession.getLanguage());
					dialogOK(context,context.getString(R.string.url_missing), false);
				}
				break;
			case R.id.tv_no:
				finish();
				break;
		}
	}	
	
	class ConfirmStartTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params) {
			// Any exception leaves the result null, which onPostExecute reports as a server error.
			ResultDTO resultDTO = null;
			try {
				// set parameters & call web service function
				resultDTO = new UrlDAO().confirmStart(params[0],params[1],params[2],params[3],params[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PassengerConfirmStart.this, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// "-2" and "0" both show the server's message, but "0" passes true as the third
				// argument where every other branch passes false. "1" closes the screen, and any
				// other code is shown after the unknown_success text.
				if (result == null) {
					dialogOK(PassengerConfirmStart.this,getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(PassengerConfirmStart.this,result.getMessage(), false);
				} else if (result.getSuccess().equals("0")) {
					dialogOK(PassengerConfirmStart.this,result.getMessage(), true);
				} else if (result.getSuccess().equals("1")) {
					finish();
				} else {
					dialogOK(PassengerConfirmStart.this,getString(R.string.unknown_success)+ "\n"+ result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
