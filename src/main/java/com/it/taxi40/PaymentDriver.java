/*
 * Shows the driver the end-of-trip screen for the ride stored in AppSession, with pickup,
 * destination and distance, and then either closes the ride or asks the passenger's side for
 * payment. With payment type "0", OK resets the session's ride state and returns to DriverHome.
 * With any other type, the driver enters an amount and confirms it in a dialog. An Openpay device
 * session id is then fetched and PaymentRequestTask posts the request in the background. A success
 * code of "1" resets the same ride state, stores the returned amount as the user's credit and
 * returns to DriverHome.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.OpenPayApp;

import mx.lorneno.android.Openpay;

public class PaymentDriver extends BaseActivity implements android.view.View.OnClickListener{

	/**
	 * Reassigned in onCreate; the dialogs and the async task use it as their Context.
	 */
	Context context=this;

	LinearLayout llEnterAmount;
	TextView tvTripInfo,tvPickupAddress,tvDestinationAddress,tvDistance,tvOK,tvMenu;
	EditText etAmount;

	String tripId="";
	String userId="";
	String pickupAddress="";
	String destinationAddress="";
	/**
	 * Stays "0" when the session holds no accepted trip, which selects the OK-only branch in
	 * setvalues and onClick.
	 */
	String paymentType="0";
	String amount="";
	/**
	 * Stays 0 when the session's ride distance string is empty.
	 */
	double distance=0;
	/**
	 * Set by getDeviceSessionId; when it is null, errorMessage holds the text shown to the driver.
	 */
	String deviceSessionId="";
	String errorMessage="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Any exception in setup is only printed, so the screen can be left with values not set or
		// analytics not started.
		try{

			setContentView(R.layout.payment_driver);	

			context=this;	

			// appSession and mgr are not declared here and come from BaseActivity.
			appSession=new AppSession(this);		

			mgr=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Must run before setvalues, which writes into these views.
			initLayout();		

			// Trip fields are copied only when both the accepted ride and its trip exist;
			// otherwise the empty and "0" defaults remain.
			if(appSession.getRideAccepted()!=null && appSession.getRideAccepted().getTrip()!=null){

				tripId=appSession.getRideAccepted().getTrip().getTripId();
				userId=appSession.getRideAccepted().getTrip().getTripPassengerUserId(); 
				pickupAddress=appSession.getRideAccepted().getTrip().getTripPickUpAddress();
				destinationAddress=appSession.getRideAccepted().getTrip().getTripDestinationAddress();
				paymentType=appSession.getRideAccepted().getTrip().getTripPaymentType();
				// A non-numeric distance throws in parseDouble, and the outer catch skips
				// setvalues and analytics.
				if(!appSession.getRideDistance().equals("")){
					distance=Double.parseDouble(appSession.getRideDistance());
				}
			}

			setvalues();


			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);	

		}catch (Exception e) {
			e.printStackTrace();
		}	

	}

	void initLayout(){

		llEnterAmount=(LinearLayout)findViewById(R.id.ll_enter_amount);
		tvTripInfo=(TextView)findViewById(R.id.tv_trip_info);
		etAmount=(EditText)findViewById(R.id.et_amount);

		tvPickupAddress=(TextView)findViewById(R.id.tv_pickup);
		tvDestinationAddress=(TextView)findViewById(R.id.tv_destination);
		tvDistance=(TextView)findViewById(R.id.tv_distance);
		tvOK=(TextView)findViewById(R.id.tv_ok);
		tvOK.setOnClickListener(this);

		tvMenu=(TextView)findViewById(R.id.tv_menu);
		tvMenu.setVisibility(View.INVISIBLE);

	}

	void setvalues(){

		tvPickupAddress.setText(Html.fromHtml(pickupAddress));
		tvDestinationAddress.setText(Html.fromHtml(destinationAddress));
		tvDistance.setText(Html.fromHtml(decimalFormat.format(distance)+" KM"));

		// Type "0" shows trip info and a plain OK. Any other type shows the amount entry, relabels
		// the button to request payment and forces the keyboard up on the amount field.
		if(paymentType.equals("0")){		

			tvTripInfo.setVisibility(View.VISIBLE);
			llEnterAmount.setVisibility(View.GONE);		
			tvOK.setText(Html.fromHtml(getString(R.string.ok)));

		}else{
			tvTripInfo.setVisibility(View.GONE);
			llEnterAmount.setVisibility(View.VISIBLE);		
			tvOK.setText(Html.fromHtml(getString(R.string.request_payment)));

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			etAmount.requestFocus();
			mgr.showSoftInput(etAmount, InputMethodManager.SHOW_FORCED); 
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-reading the session lets a logout made while this screen was in the background close
		// it on return.
		appSession=new AppSession(context);

		if(appSession.isLogout()){
			finish();
		}

	}



	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_ok:
			// Ride state is reset to the same values as after a successful payment: empty status,
			// distance "0.0001", coordinates "0.0" and no accepted ride.
			if(paymentType.equals("0")){		

				appSession.setRideStatus("");
				appSession.setRideDistance("0.0001");
				appSession.setRideLatitude("0.0");
				appSession.setRideLongitude("0.0");
				appSession.setRideAccepted(null);

				startActivity(new Intent(context,DriverHome.class));	
				// Finishing keeps this screen from being reached again by going back from
				// DriverHome.
				finish();
			}else{
				amount=etAmount.getText().toString().trim();
				// Only an empty string or a lone "." is rejected; the amount is not parsed on this
				// path.
				if(isValidate()){
					// ".0" and "0." are sent as zero
					if(amount.equals(".0") || amount.equals("0.")){		
						amount="0";		
					}
					dialogConfirm(context,getString(R.string.amount_confirm)+""+amount+"?");
				}		

			}
			break;

		default:
			break;
		}	
	}

	private boolean isValidate()
	{
		boolean flag = false;
		try
		{
			if(amount==null || amount.equals("") || amount.equals(".")){
				Toast.makeText(context,getResources().getString(R.string.enter_ride_amount), Toast.LENGTH_SHORT).show();				

			}else{
				flag=true;
			}

		}
		catch(NumberFormatException e){
			e.printStackTrace();
			Toast.makeText(context,getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return flag;
	}


	@Override
	public void onBackPressed()
	{	
		//disabled
	}

	@Override
	protected void onStop() {
		super.onStop();



	}

	@Override
	public void onDestroy() {
		super.onDestroy();


	}

	/**
	 * Yes checks the network, then the session user, then the URLs, and only then fetches the
	 * device session id. An empty id means getDeviceSessionId has already shown its own dialog, so
	 * nothing more happens.
	 */
	void dialogConfirm(Context context, String message){

		final Dialog dialog = new Dialog(context);
		final Window window = dialog.getWindow();			
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.dialog_confirm);	
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);				
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);		
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


		TextView tvMessage=(TextView)window.findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml(message));

		TextView tvYes = (TextView) window.findViewById(R.id.tv_yes);
		TextView tvNo = (TextView) window.findViewById(R.id.tv_no);	 

		tvYes.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{ 
				dialog.dismiss();	

				if(!isNetworkAvailable()){						
					dialogOK(context, getString(R.string.network_error),false);					

				}else if(appSession.getUser()==null){				
					dialogOK(context, context.getString(R.string.user_info_missing),false);				

				}else if(appSession.getUrls()!=null){	

					deviceSessionId=getDeviceSessionId();
					// null signals a collector failure or exception, and its errorMessage is
					// shown; "" means missing credentials, already reported.
					if(deviceSessionId==null){
						dialogOK(context, errorMessage,false);
					}else if(!deviceSessionId.equals("")){
						// The seven strings are the endpoint URL, the driver's user id, the
						// passenger's user id, the trip id, the amount, the app language and the
						// device session id. doInBackground passes them on by position.
						new PaymentRequestTask().execute(appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=paymentRequest",appSession.getUser().getUserId(),userId,tripId,amount,appSession.getLanguage(),deviceSessionId);
					}

				}else{
					dialogOK(context, context.getString(R.string.url_missing),false);
				}

			}
		});

		tvNo.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{         	

				dialog.dismiss();   	 

			}
		});

		dialog.show();		
	}

	/**
	 * Returns "" after showing a dialog when the Openpay merchant id or API key is null, empty or
	 * "-1". Returns null with errorMessage set when the collector yields no id or anything throws;
	 * otherwise returns the id from the device collector setup.
	 */
	public String getDeviceSessionId(){

		String sessionId;
	
        try {
			// Builds a fresh session so the credentials read below are current.
			appSession=new AppSession(context);
			
	        OpenPayApp openPayApp=null;
			
			if(appSession.getOPMarchantId()!=null && !appSession.getOPMarchantId().equals("") && !appSession.getOPMarchantId().equals("-1") && appSession.getOPApiKey()!=null && !appSession.getOPApiKey().equals("") && !appSession.getOPApiKey().equals("-1")){
				openPayApp=new OpenPayApp(appSession.getOPMarchantId(), appSession.getOPApiKey(),appSession.getOPProductionMode());
			}else{
				dialogOK(context, ""+getString(R.string.open_pay_info_missing),false);
				return "";
			}
		
        	Openpay openpay=openPayApp.getOpenpay();
        
	        sessionId = openpay.getDeviceCollectorDefaultImpl().setup(this);
	        
	        // The collector's own error text is kept for the caller's dialog.
	        if (sessionId == null) 
	        	errorMessage="" +  openpay.getDeviceCollectorDefaultImpl().getErrorMessage();
	    } catch (Exception e) {
	    	errorMessage="" + e.getMessage();
	        e.printStackTrace();
	        sessionId = null;
	       
	    }
		
		return sessionId;
		
	}

	
	/**
	 * The progress dialog opens on the UI thread, the DAO call runs in the background, and
	 * onPostExecute dispatches on the success code. Any exception in the background leaves the
	 * result null, which is reported as a server error.
	 */
	class PaymentRequestTask extends  AsyncTask<String, Void, ResultDTO>{

		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... Param) {
			ResultDTO result=null;	

			try {

				UrlDAO dao=new UrlDAO();				
				result=dao.paymentRequest(Param[0],Param[1],Param[2],Param[3],Param[4],Param[5],Param[6]);			

			} catch (Exception e) {
				e.printStackTrace();				
			}

			return result;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog=ProgressDialog.show(context, null, null);				
			mProgressDialog.setContentView(R.layout.progressloader);

		}

		@Override
		protected void onPostExecute(ResultDTO result) {		

			try {				

				if(mProgressDialog!=null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
				}
				// "-2" and "0" show the server's message, "1" completes the payment, and any other
				// code is shown after the unknown-success text.
				if(result==null){
					dialogOK(context, getString(R.string.server_error),false);				

				}else if(result.getSuccess().equals("-2")){
					dialogOK(context,result.getMessage(),false);
				}
				else if(result.getSuccess().equals("0")){
					dialogOK(context,result.getMessage(),false);
				}
				else if(result.getSuccess().equals("1")){

					// Same ride reset as the payment type "0" branch in onClick.
					appSession.setRideStatus("");
					appSession.setRideDistance("0.0001");
					appSession.setRideLatitude("0.0");
					appSession.setRideLongitude("0.0");
					appSession.setRideAccepted(null);

					// The user is read from a fresh session, given the returned amount as credit
					// and saved back before leaving.
					appSession=new AppSession(context);
					UserDTO user=appSession.getUser();
					user.setUserDesitioCredit(""+result.getAmount());
					appSession.setUser(user);

					startActivity(new Intent(context,DriverHome.class));	
					finish();						

				}
				else{

					dialogOK(context,getString(R.string.unknown_success)+"\n"+result.getSuccess(),false);
				}

				cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}



}
