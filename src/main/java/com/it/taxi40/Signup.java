/*
 * Runs a sign-up screen that switches between a passenger form and a driver form, checks the
 * entered fields and posts a new account to the server. The userType value (2 for passenger, 1 for
 * driver) decides which fields selectTab shows and which checks isValidate applies. CityListTask
 * loads city choices in the background and fills the spinner. Leaving the email field sends a
 * server check on that address. On success RegistrationTask stores the returned user in AppSession
 * and opens the verification screen with request code 1001; when that screen returns OK, this
 * screen closes too.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.CityAdapter;
import com.it.taxi40.dao.CityDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.CityDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.GPSTracker;

import java.util.List;

public class Signup extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemSelectedListener,BaseInterface,View.OnFocusChangeListener{

	private Button btnSignup;
	private TextView tvTandC,tvBack;
	private EditText etEmail,etPassword,etFirstName,etLastName,etMobile,etRetypeEmail,etRetypePassword;
	private Context context=this;
	/**
	 * Starts as 2 so the passenger form shows first. It is sent as a string, so 1 becomes "1".
	 */
	private int userType = 2;
	/**
	 * These hold the trimmed form values copied on each sign-up click, and cityId comes from the
	 * spinner. They start as "" so the empty checks in isValidate work before any input.
	 */
	private String email="",mobile="",password="",firstName="",lastName="",gcmId="",deviceId="",appVersion="",cityId="";
	/**
	 * Built on the UI thread before RegistrationTask starts. doInBackground reads this field, so
	 * it must be set before execute is called.
	 */
	UserDTO userDTO;
	private String retypeEmail="",retypePassword="";
	private double latitude,longitude;
	GPSTracker gpsTracker;
	Intent intent;
	/**
	 * Stays null until CityListTask succeeds. After setSpinnerCity, index 0 holds the prompt entry
	 * with id "-1", so spinner positions match list indices.
	 */
	List<CityDTO> cityList;
	private Spinner sCity;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// 1001 is the request code RegistrationTask uses for the verification screen. An OK result
		// is passed on to this screen's caller, and this screen closes.
		if(requestCode==1001 && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	ImageView ivPassenger, ivDriver;
	TextView tvDriver, tvPassenger;
	LinearLayout llDriver, llPassenger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// All setup runs in one try block, so an exception at any step skips every later step
			// and is only printed.
			setContentView(R.layout.singup);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			appSession=new AppSession(context);
			
			// initLayout must run first because selectTab and setSpinnerCity use the views it
			// binds.
			initLayout();
			selectTab();
			// cityList is still null at this point, so this call adds nothing. The spinner is
			// filled when CityListTask finishes.
			setSpinnerCity();
			
			gcmId = getGCMId();
			deviceId = getIMEIorDeviceId();
			appVersion = getAppVersion();
			
			//Web links
			clickWebLinks();
					
			// The city request needs the service URLs stored in AppSession. Without them no
			// request is made and the spinner stays empty.
			if(cityList==null || cityList.size()==0) {				
				if(appSession.getUrls()!=null) {
					new CityListTask().execute(appSession.getUrls().getWebServicesDirectory()+"mapCityListing.php?",appSession.getLanguage());
				}	
			}
			EasyTracker easyTracker = EasyTracker.getInstance(this);	
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());	
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void initLayout() {
		tvTandC=(TextView)findViewById(R.id.tv_tandc);
		btnSignup=(Button)findViewById(R.id.btn_signup);
		btnSignup.setOnClickListener(this);
		etEmail=(EditText)findViewById(R.id.et_email);
		etEmail.setOnFocusChangeListener(this);
		etPassword=(EditText)findViewById(R.id.et_password);
		etFirstName=(EditText)findViewById(R.id.et_first_name);
		etLastName=(EditText)findViewById(R.id.et_last_name);
		etMobile=(EditText)findViewById(R.id.et_mobile);
		tvBack=(TextView)findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		sCity=(Spinner)findViewById(R.id.s_city);
		sCity.setOnItemSelectedListener(this);
		// The city spinner stays hidden until the driver tab is chosen.
		sCity.setVisibility(View.GONE);
		
		llDriver=(LinearLayout)findViewById(R.id.ll_driver);
		llDriver.setOnClickListener(this);
		llPassenger=(LinearLayout)findViewById(R.id.ll_passenger);
		llPassenger.setOnClickListener(this);
		
		ivDriver=(ImageView)findViewById(R.id.iv_driver);
		ivPassenger=(ImageView)findViewById(R.id.iv_passenger);
		
		tvDriver=(TextView)findViewById(R.id.tv_driver);
		tvPassenger=(TextView)findViewById(R.id.tv_passenger);
		
		etRetypeEmail=(EditText)findViewById(R.id.et_retype_email);
		etRetypePassword=(EditText)findViewById(R.id.et_retype_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
			
		case R.id.btn_signup:
			// On an emulator gcmId is set to a fixed literal. isValidate reloads gcmId from
			// getGCMId only on a real device, so this value survives validation.
			if(isAndroidEmulator())
				gcmId = "qwertyuiopasdfghjklzxcvbnm";
				
				email=etEmail.getText().toString().trim();
				password=etPassword.getText().toString().trim();
				retypeEmail=etRetypeEmail.getText().toString().trim();
				retypePassword=etRetypePassword.getText().toString().trim();
				firstName=etFirstName.getText().toString().trim();
				lastName=etLastName.getText().toString().trim();
				mobile=etMobile.getText().toString().trim();
				// The position is read again on every sign-up click, and the coordinates sent are
				// whatever GPSTracker returns at that moment.
				gpsTracker = new GPSTracker(this);
				latitude=gpsTracker.getLatitude();
				longitude=gpsTracker.getLongitude();
				
				// Asks again for cities if the earlier fetch gave nothing. The list arrives only
				// after the task finishes, so a driver has to pick a city and click again.
				if(cityList==null || cityList.size()==0) {				
					if(appSession.getUrls()!=null) {
						new CityListTask().execute(appSession.getUrls().getWebServicesDirectory()+"mapCityListing.php?",appSession.getLanguage());
					}	
				}
				
				// isValidate flags the first field that fails and returns false, so nothing is
				// sent until every check passes.
				if(isValidate()) {
					mgr.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
					
					if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				} else {
					
					userDTO=new UserDTO();
					userDTO.setUserType(userType+"");
					userDTO.setUserEmailAddress(email);
					userDTO.setUserPassword(password);
					userDTO.setUserMobileNumber(mobile);
					userDTO.setUserCity(cityId);
					
					userDTO.setUserDeviceType("1");
					userDTO.setUserMobImei(deviceId);
					userDTO.setUserGcmRegId(gcmId);
					userDTO.setUserAppVersion(appVersion);
					
					// Joining with "" turns the double into its decimal text, so 12.5 becomes
					// "12.5".
					userDTO.setUserLatitude(latitude+"");
					userDTO.setUserLongitude(longitude+"");
					
					userDTO.setUserFirstName(firstName);
					userDTO.setUserLastName(lastName);
					
					if(appSession.getUrls()!=null) {
						// The parameters are URL, language and IP address, in the order
						// doInBackground reads them as params[0] to params[2].
						new RegistrationTask().execute(appSession.getUrls().getWebServicesDirectory()+"userRegistration.php?",appSession.getLanguage(),getIPAddressNow());
					}
				
					}
				}
			break;
			
		case R.id.ll_passenger:
			userType = 2;
			selectTab();
			break;
			
		case R.id.ll_driver:
			userType = 1;
			selectTab();
			
			
			break;

		default:
			break;
		}
	}
	
	void selectTab() {
		// The driver form hides the name fields. isValidate requires names only when userType is
		// 2, so the hidden fields are never checked.
		if (userType == 1) {
			llDriver.setBackgroundResource(R.drawable.yellow_bg);
			llPassenger.setBackgroundResource(R.drawable.transparent);
			ivPassenger.setImageResource(R.drawable.user_unselect);
			
			etEmail.setVisibility(View.VISIBLE);
			etPassword.setVisibility(View.VISIBLE);
			etFirstName.setVisibility(View.GONE);
			etLastName.setVisibility(View.GONE);
			etMobile.setVisibility(View.VISIBLE);
			sCity.setVisibility(View.VISIBLE);
			
			etEmail.setHint(getString(R.string.driver_email));
			etFirstName.setHint(getString(R.string.passenger_name));
			etLastName.setHint(getString(R.string.passenger_last_name));
			
			btnSignup.setText(getString(R.string.create_account_for_driver));
		} else {
			llDriver.setBackgroundResource(R.drawable.transparent);
			llPassenger.setBackgroundResource(R.drawable.yellow_bg);
			ivDriver.setImageResource(R.drawable.car_unselect);
			
			etEmail.setVisibility(View.VISIBLE);
			etPassword.setVisibility(View.VISIBLE);
			etFirstName.setVisibility(View.VISIBLE);
			etLastName.setVisibility(View.VISIBLE);
			etMobile.setVisibility(View.VISIBLE);
			sCity.setVisibility(View.GONE);
			
			etEmail.setHint(getString(R.string.passenger_email));
			etFirstName.setHint(getString(R.string.passenger_name));
			etLastName.setHint(getString(R.string.passenger_last_name));
			
			btnSignup.setText(getString(R.string.create_account_for_passenger));
		}
	}
	
	private void clickWebLinks()
	{
		try {
			
			// Setting LinkMovementMethod makes the TextView keep its text as a Spannable, which
			// the cast further down relies on. It also lets the spans below receive clicks.
			tvTandC.setText( Html.fromHtml(getResources().getString(R.string.tandc)));
			tvTandC.setMovementMethod(LinkMovementMethod.getInstance());	
				
			appSession=new AppSession(context);	
			int ind = 0,end = 0;
			int ind1 = 0,end1 = 0;
			
			// The link offsets are found by searching the shown text for the phrase in the session
			// language. The search is case-sensitive, so the string resource must contain these
			// exact lowercase phrases.
			if(appSession.getLanguage().equals("es")){
				// If a phrase is missing, indexOf returns -1 and setSpan rejects the negative
				// start. The exception is caught at the end of the method, and no later span is
				// set.
				ind=tvTandC.getText().toString().indexOf("términos de servicio");
				end=ind+"términos de servicio".length();
			
				ind1=tvTandC.getText().toString().indexOf("política privacidad");
				end1=ind1+"política privacidad".length();
			}
			else{
				ind=tvTandC.getText().toString().indexOf("terms of service");
				end=ind+"Terms of Service".length();
			
			    ind1=tvTandC.getText().toString().indexOf("privacy policy");
				end1=ind1+"privacy policy".length();
			}
			
			 Spannable spannableName = (Spannable) tvTandC.getText();
			 
			 spannableName.setSpan(new ClickableSpan()
			 {		      
				 @Override
				 public void onClick(View widget) {	
					 	intent=new Intent(context, WebViewClass.class);
					 	// The url extra is added only when URLs are known, but the text extra and
					 	// the launch always happen.
					 	if(appSession.getUrls()!=null)
						intent.putExtra("url",appSession.getUrls().getTermsHtmlPage()+"&language="+appSession.getLanguage());
						intent.putExtra("text", "terms of service");
						startActivity(intent);
				 }			    
			 }, ind, end, 0);
			 
			 spannableName.setSpan(new ClickableSpan() {        
			    	@Override
			    	public void onClick(View widget) {
			    		intent=new Intent(context, WebViewClass.class);
			    		if(appSession.getUrls()!=null)
			    		intent.putExtra("url",appSession.getUrls().getPrivacyHtmlPage()+"&language="+appSession.getLanguage());
			    		intent.putExtra("text", "privacy policy");
			    		startActivity(intent);
			    	}			    
			    }, ind1, end1, 0);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void setSpinnerCity() {
		
		// Runs only for a non-empty list. It inserts a prompt entry with id "-1" at index 0 of
		// cityList itself, so 3 fetched cities become 4 entries and position 0 maps to "-1".
		if(cityList!=null && cityList.size()>0) {
			CityDTO cityDTO=new CityDTO();
			cityDTO.setMapId("-1");
			cityDTO.setMapCity(context.getString(R.string.select_city));
			cityList.add(0, cityDTO);
			CityAdapter cityAdapter=new CityAdapter(this,R.layout.spinner,cityList);
			sCity.setAdapter(cityAdapter);
		}	
	}
	
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// pos indexes the same list given to CityAdapter, so the prompt at position 0 gives "-1".
		cityId=cityList.get(pos).getMapId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
	/**
	 * Sends the prepared userDTO through UserDAO.setUser while a progress dialog shows, then acts
	 * on the success code in the reply.
	 */
	class RegistrationTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			// The dialog is shown with no title or message, then its content is swapped for the
			// loader layout. Because it is cancelable, the user can dismiss it while the request
			// keeps running.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			UserDAO userDAO=new UserDAO();
			return userDAO.setUser(params[0],userDTO,params[1],params[2]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			if (mProgressDialog != null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			try {
				// A null reply shows a generic server error. "-2" and "0" show the server's
				// message, "1" is success, and any other code is shown after the unknown-success
				// text.
				if(result==null) {

					dialogOK(context, getString(R.string.server_error), false);
				}else if(result.getSuccess().equals("-2")){
					dialogOK(context, result.getMessage(), false);
				}  else if(result.getSuccess().equals("0")){
					dialogOK(context, result.getMessage(), false);
				}else if(result.getSuccess().equals("1")){
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
					// The amount is stored as text by joining it with "".
					appSession.setCityCardAmount(result.getCityCardAmount()+"");
					appSession.setUser(result.getUser());	
					appSession.setLogout(false);
					Intent intent=new Intent(Signup.this, VerificationCode.class);
				
					startActivityForResult(intent, 1001);
					// Runs after the verification screen is launched. It empties the main fields
					// but not the retype fields or the city choice.
					clearData();
				} else{
					dialogOK(context, getString(R.string.unknown_success)+"\n"+result.getSuccess() , false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the checks in a fixed order, and the first failure sets an error with focus or shows a
	 * dialog or toast. flag turns true only when every check passes, and only then are the field
	 * errors cleared.
	 */
	boolean isValidate() {
		boolean flag=false;
		if(!isAndroidEmulator())
			gcmId = getGCMId();
		if(email==null || email.equals("")) {
			etEmail.setError(getString(R.string.email_enter));
			etEmail.requestFocus();
		} else if(! checkEmail(email)) {
			etEmail.setError(getString(R.string.email_valid));
			etEmail.requestFocus();
		} else if(retypeEmail==null || retypeEmail.equals("")) {
			etRetypeEmail.setError(getString(R.string.plz_retype_email));
			etRetypeEmail.requestFocus();
		} else if(! checkEmail(retypeEmail)) {
			etRetypeEmail.setError(getString(R.string.email_valid));
			etRetypeEmail.requestFocus();
		}  else if(! email.equals(retypeEmail)) {
			dialogOK(context, getString(R.string.email_not_match), false);
		} else if(password==null || password.equals("")) {
			etPassword.setError(getString(R.string.password_enter));
			etPassword.requestFocus();
		} else if(password.length() < 6) {
			etPassword.setError(getString(R.string.password_length));
			etPassword.requestFocus();
		} else if(retypePassword==null || retypePassword.equals("")) {
			etRetypePassword.setError(getString(R.string.plz_retype_password));
			etRetypePassword.requestFocus();
		} else if(! password.equals(retypePassword)) {
			// On a mismatch both password fields are emptied and focus goes back to the first one.
			dialogOK(context, getString(R.string.password_not_match), false);
			etPassword.setText("");
			etRetypePassword.setText("");
			etPassword.requestFocus();
		} else if(userType==2 && (firstName==null || firstName.equals(""))) {
			etFirstName.setError(getString(R.string.first_name_enter));
			etFirstName.requestFocus();
		} else if(userType==2 && (lastName==null || lastName.equals(""))) {
			etLastName.setError(getString(R.string.last_name_enter));
			etLastName.requestFocus();
		} else if(mobile==null || mobile.equals("")) {
			etMobile.setError(getString(R.string.mobileno_enter));
			etMobile.requestFocus();
		} else if(! checkMobile(mobile)) {
			etMobile.setError(getString(R.string.mobileno_valid));
			etMobile.requestFocus();
		} else if(userType==1 && (cityId==null || cityId.equals("") || cityId.equals("-1"))) {
			Toast.makeText(context, getString(R.string.please_select_city), Toast.LENGTH_LONG).show();
		} else if(deviceId==null || deviceId.equals("")) {
			Toast.makeText(context, getString(R.string.deviceid_validation), Toast.LENGTH_SHORT).show();
			deviceId = getIMEIorDeviceId();
		} else if(appVersion==null || appVersion.equals("")) {
			Toast.makeText(context, getString(R.string.appversion_validation), Toast.LENGTH_SHORT).show();
			appVersion = getAppVersion();
		} else {
			etEmail.setError(null);
			etPassword.setError(null);
			etRetypeEmail.setError(null);
			etRetypePassword.setError(null);
			etFirstName.setError(null);
			etLastName.setError(null);
			etMobile.setError(null);
			flag=true;
		}
		return flag;
	}

	/**
	 * Fetches cities through CityDAO with the URL and language. Any exception is printed and gives
	 * a null result.
	 */
	class CityListTask extends AsyncTask<String, Void, ResultDTO> {
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected ResultDTO doInBackground(String... param) {		
			try {
				CityDAO dao=new CityDAO();
				return dao.getCityList(param[0],param[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultDTO resultDTO) {	
			try {
				// Only a success code of "1" replaces cityList and refills the spinner. A null
				// result, "-2" or "0" leaves the current list as it is.
				if(resultDTO!=null && !resultDTO.getSuccess().equals("-2") && !resultDTO.getSuccess().equals("0")) {
					if(resultDTO.getSuccess().equals("1")) {
						cityList=resultDTO.getCityList();
						setSpinnerCity();
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends the email check URL and language to UrlDAO.getUrls. A "0" reply puts the server's
	 * message on the email field, and "1" does nothing.
	 */
	class EmailIsRegisterOrNotTask extends AsyncTask<String, Void, ResultDTO> {
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected ResultDTO doInBackground(String... param) {		
			UrlDAO dao=new UrlDAO();
			return dao.getUrls(param[0],param[1],"");
		}

		@Override
		protected void onPostExecute(ResultDTO resultDTO) {	
			try {
				if(resultDTO!=null && !resultDTO.getSuccess().equals("-2")) {
					if(resultDTO.getSuccess().equals("0")) {
						etEmail.setError(resultDTO.getMessage());
						etEmail.requestFocus();
					} else if(resultDTO.getSuccess().equals("1")) {
					}
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only the email field registers this listener. When it loses focus and a network is
	 * available, the address is checked locally first and sent to the server only if it is well
	 * formed.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus) {
			if(isNetworkAvailable()) {
				email=etEmail.getText().toString().trim();
				
				if(email==null || email.equals("")) {
					etEmail.setError(getString(R.string.email_enter));
				} else if(! checkEmail(email)) {
					etEmail.setError(getString(R.string.email_valid));
				} else if(appSession.getUrls()!=null) {
					// The trimmed email is added to the query string as typed.
					new EmailIsRegisterOrNotTask().execute(appSession.getUrls().getWebServicesDirectory()+"checkExistEmail.php?email_address="+email,appSession.getLanguage());
				}
			}
		}
	}
	
	/**
	 * Empties only the email, password, name and mobile fields; the retype fields and the spinner
	 * choice stay.
	 */
	void clearData() {
		etEmail.setText("");
		etPassword.setText("");
		etFirstName.setText("");
		etLastName.setText("");
		etMobile.setText("");
	}
}
