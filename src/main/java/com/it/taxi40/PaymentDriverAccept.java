/*
 * Lets a driver charge a passenger identified by email. The driver enters the email twice, an
 * amount and a language choice. After validation and the network, user and URL checks, a confirm
 * dialog starts TaskPaymentDriverAccept, and a success code opens Transaction with the returned
 * trip id and message. The "className" extra chooses the header: from DriverHome, the menu button
 * becomes a back arrow that finishes the screen and the menu panels are hidden; otherwise the
 * standard driver header is built.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

public class PaymentDriverAccept extends BaseActivity implements android.view.View.OnClickListener{

	Context context=this;

	TextView tvMenu;
	EditText etEmail,etRetypeEmail,etAmount;
	Button btnPayNow;
	/**
	 * The checked button picks the language sent as the request's last parameter.
	 */
	private RadioGroup rgLanguage;

	String email="";
	String amount="";
	String retypeEmail="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try{

			setContentView(R.layout.payment_driver_accept);			

			context=this;		



			appSession=new AppSession(this);		

			mgr=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

			initLayout();

			String className=getIntent().getStringExtra("className");

			// Any other value, including a missing extra, gets the standard driver header.
			if(className!=null && className.equals("DriverHome")){

				tvMenu=(TextView)findViewById(R.id.tv_menu);
				tvMenu.setOnClickListener(this);
				// The back arrow is drawn left of the text; clicking it reaches the tv_menu case
				// in onClick, which finishes the screen.
				tvMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_arrow, 0, 0, 0);	

				llMenu=(LinearLayout)findViewById(R.id.ll_menu);
				llBlank=(LinearLayout)findViewById(R.id.ll_blank);

				llBlank.setVisibility(View.GONE);
				llMenu.setVisibility(View.GONE);

			}else{
				initHeaderDriver(context);
			}		


			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);	

		}catch (Exception e) {
			e.printStackTrace();
		}	

	}


	@Override
	protected void onRestart() {
		super.onRestart();

		// A fresh session read lets a logout made elsewhere close this screen on return.
		appSession=new AppSession(context);

		if(appSession.isLogout()){
			finish();
		}

	}

	void initLayout(){

		etEmail=(EditText)findViewById(R.id.et_email);
		etAmount=(EditText)findViewById(R.id.et_amount);


		btnPayNow=(Button)findViewById(R.id.btn_pay_now);
		btnPayNow.setOnClickListener(this);

		etRetypeEmail=(EditText)findViewById(R.id.et_retype_email);

		rgLanguage = (RadioGroup) findViewById(R.id.rg_language);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_pay_now:

			mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);

			email=etEmail.getText().toString().trim();	
			retypeEmail=etRetypeEmail.getText().toString().trim();	
			amount=etAmount.getText().toString().trim();	

			// The network, user and URL checks run before the confirm dialog, and its Yes handler
			// relies on them without checking again.
			if(isValidate()){			

				if(amount.equals(".0") || amount.equals("0.")){		
					amount="0";		
				}

				if(!isNetworkAvailable()){						
					dialogOK(context, getString(R.string.network_error),false);					

				}else if(appSession.getUser()==null){				
					dialogOK(context, getString(R.string.user_info_missing),false);				

				}else if(appSession.getUrls()!=null){	

					String paymentConfirm=getString(R.string.payment_confirm_1);
					// The confirm text's "XX" placeholder takes the amount, so "25" is shown in
					// place of XX.
					paymentConfirm=paymentConfirm.replace("XX", ""+amount);

					dialogConfirm(context, paymentConfirm);

				}else{
					dialogOK(context, context.getString(R.string.url_missing),false);
				}		


			}	 

			break;

		case R.id.tv_menu:

			mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
			finish();

			break;	

		default:
			break;
		}

	}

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

				// Spanish unless the English button is checked; with nothing checked the id is -1
				// and "es" is kept.
				String language="es";
				if (rgLanguage.getCheckedRadioButtonId() == R.id.rb_english) {
					language="en";
				}

				// The six strings are the endpoint URL, the driver's user id, the passenger email,
				// the amount, the app language and the selected language, passed by position to
				// the DAO.
				new TaskPaymentDriverAccept().execute(appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=PassengerPaymentByDriver2",appSession.getUser().getUserId(),email,amount,appSession.getLanguage(),language);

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
	 * Checks run in order: email empty, email format, retype empty, retype format, emails equal,
	 * amount empty or ".", amount zero, amount over 500. The first failure shows its message,
	 * focuses its field and returns false. For example, "500" passes and "500.01" fails the
	 * maximum.
	 */
	private boolean isValidate()
	{
		boolean flag = false;
		try
		{
			if(email==null || email.equals("")){

				Toast.makeText(context,getResources().getString(R.string.email_enter), Toast.LENGTH_SHORT).show();
				etEmail.requestFocus();

			}
			else if(!checkEmail(email)){	

				Toast.makeText(context,getResources().getString(R.string.email_valid), Toast.LENGTH_SHORT).show();
				etEmail.requestFocus();

			}	
			else if(retypeEmail==null || retypeEmail.equals("")){

				Toast.makeText(context,getResources().getString(R.string.plz_retype_email), Toast.LENGTH_SHORT).show();
				etRetypeEmail.requestFocus();

			}
			else if(!checkEmail(retypeEmail)){	

				Toast.makeText(context,getResources().getString(R.string.email_valid), Toast.LENGTH_SHORT).show();
				etRetypeEmail.requestFocus();

			}
			else if(!email.equals(retypeEmail)){	

				// A mismatch is reported in a dialog rather than a toast, and no field is focused.
				dialogOK(context, getString(R.string.email_not_match),false);				
			}
			else if(amount==null || amount.equals("") || amount.equals(".")){	

				Toast.makeText(context,getResources().getString(R.string.enter_ride_amount), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();

			}

			else if(amount!=null && !amount.equals("") && Double.parseDouble(amount) == 0){	

				Toast.makeText(context,getResources().getString(R.string.amount_valid_minimum), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();
			}
			else if(amount!=null && !amount.equals("") && Double.parseDouble(amount) > 500){	

				Toast.makeText(context,getResources().getString(R.string.amount_valid_maximum), Toast.LENGTH_SHORT).show();
				etAmount.requestFocus();
			}

			else{

				flag=true;

			}

		}
		catch(NumberFormatException e){
			// Reached for text such as "abc", which parseDouble rejects; the method returns false.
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
		// With menu at 1, back goes to slideMenu instead of leaving the screen.
		if(menu==1){
			slideMenu();
		}else if("DriverHome".equals(getIntent().getStringExtra("className"))){
			super.onBackPressed();
		}
	}


	/**
	 * Same flow as the payment request task. A null result from a background exception is reported
	 * as a server error.
	 */
	class TaskPaymentDriverAccept extends  AsyncTask<String, Void, ResultDTO>{

		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... Param) {
			ResultDTO result=null;	

			try {			

				UrlDAO dao=new UrlDAO();				
				result=dao.paymentDriverAccept(Param[0],Param[1],Param[2],Param[3],Param[4],Param[5]);			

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
				// "-2" and "0" show the server's message, "1" moves on to the receipt screen, and
				// any other code is shown after the unknown-success text.
				if(result==null){
					dialogOK(context, getString(R.string.server_error),false);				

				}else if(result.getSuccess().equals("-2")){
					dialogOK(context,result.getMessage(),false);
				}
				else if(result.getSuccess().equals("0")){
					dialogOK(context,result.getMessage(),false);
				}
				else if(result.getSuccess().equals("1")){

					// Transaction gets the server's trip id and message as extras, and this screen
					// finishes so going back skips it.
					Intent i=new Intent(context,Transaction.class);
					i.putExtra("tripId", result.getTripId());
					i.putExtra("message", result.getMessage());
					startActivity(i);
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
