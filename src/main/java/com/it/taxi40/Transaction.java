/*
 * Shows a pending-payment message for one trip and waits for the trip to be closed. The driver can
 * cancel the payment, or a timed poll asks the server for the passenger's transaction status. Both
 * requests run through TaskTransaction, which reads the outer type field to decide whether to show
 * a loader and error dialogs. A success reply sets the static isFinish flag, which stops the poll
 * and sends the driver to DriverHome.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

public class Transaction extends BaseActivity  {
	private TextView tvMessage,tvCancelTransaction;
	String message = "";
	String tripId = "";
	TaskTransaction taskTransaction;
	String type = "";
	AppSession appSession;
	Context context = this;
	/**
	 * Static, so all instances of this screen share it. It is reset in onCreate, set true only on
	 * a success "1" reply, and read by the poll and by onResume.
	 */
	public static boolean isFinish=false;
	private Handler handler = new Handler();
	/**
	 * Kept as a field so onDestroy can remove its pending posts from the handler.
	 */
	private CheckToClose checkThread = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			isFinish = false;
			appSession = new AppSession(context);
			setContentView(R.layout.transaction);
			Bundle b = getIntent().getExtras();
			// Without extras, message and tripId stay empty strings. The message is rendered as
			// HTML below.
			if(b!=null){
				message = b.getString("message");
				tripId = b.getString("tripId");
			}
			
			initLayout();
			tvMessage.setText(Html.fromHtml(message));

			checkThread = new CheckToClose(); 
			// The first status check runs 60 seconds after the screen opens. Each later one is
			// reposted by the runnable itself.
			handler.postDelayed(checkThread, 60000);

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void initLayout(){
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvCancelTransaction = (TextView) findViewById(R.id.tv_cancel_trasaction);
		tvCancelTransaction.setOnClickListener(this);
	}
	
	/**
	 * The empty body swallows the back key, so the screen closes only through a success reply,
	 * onResume or a dialog's OK.
	 */
	public void onBackPressed(){
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_cancel_trasaction:
			if (!isNetworkAvailable()) {
				dialogOK(context,getString(R.string.network_error),false);
				break;
			}			
			// Set before the task is built, because the task copies type when it is constructed.
			// This value makes the task show the loader and report every outcome.
			type = "tripInfo.php"+"?"+"method="+"cancelPaymentByDriver";
			taskTransaction = new TaskTransaction();
			taskTransaction.execute(appSession.getUrls().getWebServicesDirectory()+type,
					 tripId, appSession.getLanguage());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Without a user the screen just closes. If a success was recorded, for example while
			// the screen was paused, it goes to DriverHome and cancels any request still running.
			if (appSession.getUser() == null) {
				finish();
			} else if (isFinish) {
				startActivity(new Intent(context, DriverHome.class));
				if (taskTransaction != null) {
					taskTransaction.cancel(true);
				}
				taskTransaction = null;
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(checkThread);
		}
	}

	/**
	 * This overload builds a dialog that can't be dismissed by touch or back. Its OK opens
	 * DriverHome and closes this screen, and it is used only for the success reply.
	 */
	public void dialogOK(Context context, String message) {
		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(""+message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(context,DriverHome.class));					
				finish();
			}
		});
		dialog.show();
	}

	
	class TaskTransaction extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;
		String type = Transaction.this.type; // the request this task sends, kept when the next one starts
		@Override
		protected ResultDTO doInBackground(String... par) {
			ResultDTO resultDTO = null;
			try {
				UrlDAO urlDAO = new UrlDAO();
				// The same DAO call serves both request kinds. The URL in par[0] selects the
				// server method, par[1] is the trip id and par[2] the language. An exception
				// leaves the result null.
				resultDTO = urlDAO.cancelTransaction(par[0], par[1], par[2]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultDTO;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the driver's cancel request shows the loader. The background status poll runs
			// without one.
			if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
				mProgressDialog=ProgressDialog.show(context, null, null);
				mProgressDialog.setContentView(R.layout.progressloader);
			}

		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
				 	if (mProgressDialog != null && mProgressDialog.isShowing()) {
				 		mProgressDialog.dismiss();
				 	}
				}
				// For a poll, a null result and the codes "-2", "0" and unknown codes show
				// nothing, so polling simply continues. For example, a poll returning "0" is
				// silent and the next check follows 30 seconds later. Only "1" acts for both
				// request kinds.
				if (result == null) {
					if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
						dialogOK(context,getString(R.string.server_error),false);
					}
				}else if(result.getSuccess().equals("-2")){
					if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
						dialogOK(context,result.getMessage(),false);
					}
				}else if (result.getSuccess().equals("0")) {
					if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
						dialogOK(context,result.getMessage(),false);
					}
				} else if (result.getSuccess().equals("1")) {
					// This stops the poll, because CheckToClose no longer reposts once isFinish is
					// true.
					isFinish = true;
					handler = null;
					dialogOK(context,result.getMessage());
				} else {
					if(type.equals("tripInfo.php"+"?"+"method="+"cancelPaymentByDriver")){
						dialogOK(context,getString(R.string.unknown_success)+"\n"+result.getSuccess(),false);
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Polls the passenger's transaction status every 30 seconds until the transaction is finished
	private class CheckToClose implements Runnable {
		@Override
		public void run() {
			try {
				// When finished, run returns without reposting, which ends the chain of checks.
				if (!isFinish) {
					// The outer field is written first so the new task copies the status-check
					// value. A cancel request already in flight keeps its own copy.
					type = "tripInfo.php"+"?"+"method="+"checkPassengerTransactionStatus";
					taskTransaction = new TaskTransaction();
					taskTransaction.execute(appSession.getUrls().getWebServicesDirectory()+type,
							 tripId, appSession.getLanguage());
				
					// The next check is scheduled without waiting for this request's reply, so
					// requests can overlap if the server takes longer than 30 seconds.
					if (checkThread != null) {
						handler.postDelayed(checkThread, 30000);
					} else {
						checkThread = new CheckToClose();
						handler.postDelayed(checkThread, 30000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
