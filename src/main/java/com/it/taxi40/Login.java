/*
 * Signs a user in by checking the email and password fields, optionally saving them in AppSession
 * for remember-me, and posting them with device details through LoginTask to the stored web
 * service directory. If no service URLs are stored yet, ServiceUrlTask is started instead and no
 * login request is made on that tap. On success, LoginTask stores the returned user and picks the
 * next screen from the user type and a chain of status flags. When a trip is already accepted,
 * RideInfoTask fetches it and maps its trip status to a ride status before opening the trip
 * screen. Signup and VerificationCode both use request code 1001, and a RESULT_OK from either
 * closes this screen with RESULT_OK.
 */
package com.it.taxi40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

public class Login extends BaseActivity implements View.OnClickListener {

	/**
	 * The activity itself, used by both inner tasks to show dialogs and start screens.
	 */
	private final Context context = this;
	private TextView tvForgotPassword;
	private Button btnLogin, btnSignup;
	private EditText etLoginId, etPassword;
	private CheckBox cbRememberMe;
	
	private String loginId = "";
	private String password = "";
	/**
	 * Filled in onCreate and refreshed by isValidate; all three are sent with the login request.
	 */
	private String gcmId = "", deviceId = "", appVersion = "";
	/**
	 * Sent unchanged as the device type on every login call.
	 */
	private final String userDeviceType = "1";
	/**
	 * isKeyboardOpen is rewritten on every layout pass; isRememberMe defaults to true, may be
	 * turned off by an intent extra, and decides whether saved credentials fill the fields.
	 */
	boolean isKeyboardOpen = false,isRememberMe=true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1001 covers both Signup and VerificationCode, so success in either ends this screen
		// and passes RESULT_OK back to its caller.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.login);
			
			LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int rootR = getResources().getIdentifier("login","layout", getPackageName());
		    // The layout is inflated by name so a reference to its root view is kept for the
		    // keyboard listener below.
		    final View contentView = factory.inflate(rootR, null);
			setContentView(contentView);
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		    {
		     @Override
		     public void onGlobalLayout()
		     {
		      Rect r = new Rect();
		      contentView.getWindowVisibleDisplayFrame(r);
		      int screenHeight = contentView.getRootView().getHeight();
		      // Hidden height is the root height minus the visible frame; for example, a 1920 px
		      // root with a visible frame from 0 to 1100 gives 820, which is over 100, so the
		      // keyboard counts as open.
		      int keypadHeight = screenHeight - (r.bottom - r.top);
		      if (keypadHeight > 100) // more than 100 pixels hidden, so the keyboard is probably shown
		      {
		       isKeyboardOpen = true;
		      }
		      else
		      {
		       isKeyboardOpen = false;
		      }
		     }
		    });
			
			appSession = new AppSession(context);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Must run before the intent prefill and getRememberMe, which both write into the
			// views it looks up.
			initLayout();
			Intent i=getIntent();
			if (i!=null) {
				 etLoginId.setText(i.getStringExtra("loginId"));
				 etPassword.setText(i.getStringExtra("password"));
				 // Missing extras fall back to false for the checkbox and true for remember-me.
				 cbRememberMe.setChecked(i.getBooleanExtra("isChecked", false));
				 isRememberMe=i.getBooleanExtra("isRememberMe", true);
			}
			// Runs after the intent prefill, so saved credentials replace any login id and
			// password passed in the intent.
			if(isRememberMe){
				getRememberMe();
			}
			
			// On an emulator a fixed label is sent as the push id rather than one from getGCMId.
			if (isAndroidEmulator()) {
				gcmId = "ENDROID EMULATOR";
			} else {
				gcmId = getGCMId();
			}
			
			deviceId = getIMEIorDeviceId();
			appVersion = getAppVersion();
			
			
			// Google analytics
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			// The screen is reported under the class simple name, here "Login".
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());

			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		cbRememberMe = (CheckBox) findViewById(R.id.remembars_me);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		btnSignup = (Button) findViewById(R.id.btn_signup);
		btnSignup.setOnClickListener(this);
		etLoginId = (EditText) findViewById(R.id.et_login_id);
		etPassword = (EditText) findViewById(R.id.et_password);
		tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
		tvForgotPassword.setOnClickListener(this);
	}
	/**
	 * Copies the saved checkbox state, login id and password from AppSession into the form.
	 */
	private void getRememberMe() {
		if (appSession == null) {
			appSession = new AppSession(context);
		}
		if (appSession.isRememberMe()) {
			cbRememberMe.setChecked(true);
		} else {
			cbRememberMe.setChecked(false);
		}
		etLoginId.setText(appSession.getLoginId());
		etPassword.setText(appSession.getPassword());
	}
	/**
	 * Reads the loginId and password fields, not the EditTexts, so it must run after onClick has
	 * copied them; when unchecked it overwrites the saved values with empty strings.
	 */
	private void setRememberMe(){
		if (appSession == null) {
			appSession = new AppSession(context);
		}
		if (cbRememberMe.isChecked()) {
			appSession.setRememberMe(true);
			appSession.setLoginId(loginId);
			appSession.setPassword(password);
		}
		else{
			appSession.setRememberMe(false);
			appSession.setLoginId("");
			appSession.setPassword("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:

			// Copied into fields first because isValidate and LoginTask read the fields, not the
			// views.
			loginId = etLoginId.getText().toString();
			password = etPassword.getText().toString();

			if (isValidate()) {
				
				mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
				if(!isNetworkAvailable()){
					Toast.makeText(context, getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				}
				else{
					// Credentials are saved before the request, so they stay saved even if the
					// login then fails.
					setRememberMe();
					// Without stored URLs, the base URLs are fetched and the user is told they are
					// missing; a later tap on login then goes through LoginTask.
					if (appSession.getUrls()!=null) {
						new LoginTask()
						.execute(appSession.getUrls().getWebServicesDirectory()+"UserLoginLogout.php?method=userLogin");
						
					} else {
						new ServiceUrlTask(this,false)
								.execute("http://taxi-service.example/services/baseUrl.php",
										appSession.getLanguage());
						dialogOK(context,context.getString(R.string.url_missing),false);
					}
				}

			}
			break;
		case R.id.tv_forgot_password:
			mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
			startActivity(new Intent(context,ForgotPassword.class));
			break;

		case R.id.btn_signup:
			mgr.hideSoftInputFromWindow(etLoginId.getWindowToken(), 0);
			// The result comes back to onActivityResult under code 1001.
			startActivityForResult(new Intent(context,Signup.class),1001);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which sets one error or toast; for
	 * example, an empty email shows email_enter and the password is not checked. gcmId is
	 * refreshed on every call.
	 */
	boolean isValidate() {

		boolean isValid = false;

		if (isAndroidEmulator()) {
			gcmId = "ENDROID EMULATOR";
		} else {
			gcmId = getGCMId();
		}

		if (loginId == null || loginId.equals("")) {

			etLoginId.setError(getString(R.string.email_enter));
			etLoginId.requestFocus();

		} else if (!checkEmail(loginId)) {
			etLoginId.setError(getString(R.string.email_valid));
			etLoginId.requestFocus();
		} else if (password == null || password.equals("")) {
			etPassword.setError(getString(R.string.password_enter));
			etPassword.requestFocus();
		} else if (password.length() < 6) {
			etPassword.setError(getString(R.string.password_length));
			etPassword.requestFocus();
		}
		else if (deviceId == null || deviceId.equals("")) {
			Toast.makeText(context, getString(R.string.deviceid_validation),
					Toast.LENGTH_LONG).show();
			deviceId = getIMEIorDeviceId();
		} else if (appVersion == null || appVersion.equals("")) {
			Toast.makeText(context, getString(R.string.appversion_validation),
					Toast.LENGTH_LONG).show();
			appVersion = getAppVersion();
		} else {
			// Clears any errors left on the fields by earlier failed attempts.
			etLoginId.setError(null);
			etPassword.setError(null);
			isValid = true;
		}
		return isValid;
	}
	
	
	/**
	 * Builds a dialog that cannot be dismissed without a choice; either button saves the language
	 * code, applies it through setLanguage and reloads the screen with its current intent.
	 */
	Dialog showLanguageDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.select_langauge);
		builder.setCancelable(false);
		builder.setNegativeButton("Spanish", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// A fresh AppSession replaces the field before the choice is written.
				appSession = new AppSession(context);
				appSession.setLanguage("es");
				appSession.setLanguageDialog(false);
				
				setLanguage("es");
				updateActivity(getIntent());
			}
		});
		builder.setPositiveButton("English",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				appSession = new AppSession(context);
				appSession.setLanguage("en");
				appSession.setLanguageDialog(false);
				
				setLanguage("en");
				updateActivity(getIntent());
			}
		});
		return builder.create();
	}

	/**
	 * Posts the credentials in the background, then routes by the result on the main thread.
	 */
	class LoginTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog; 

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
			mProgressDialog.setCancelable(true);
		}

		@Override
		protected ResultDTO doInBackground(String... argsUrl) {
			UserDAO userDAO = new UserDAO();
			// Reads the activity fields from the background thread, so they must not change while
			// the task runs.
			ResultDTO resultDTO = userDAO.userLogin(argsUrl[0], loginId,password, deviceId, gcmId, userDeviceType, appVersion,appSession.getLanguage(),getIPAddressNow());
			return resultDTO;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// null shows a server error; "-2" and "0" show the server's message; "1"
				// continues; any other code is shown after the unknown_success text.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error),false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(),false);
				} else if (result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(),false);
				} else if (result.getSuccess().equals("1")) {
					
					// Concatenating with "" turns the amount into a string whatever its type.
					appSession.setCityCardAmount(result.getCityCardAmount()+"");
					appSession.setUser(result.getUser());
					appSession.setLogout(false);
					
						if (appSession.getUser() == null) {
							dialogOK(context,getString(R.string.user_info_missing),false);
						}
						else if(appSession.getUser().getUserVarificationStatus().equals("0")){
							startActivityForResult(new Intent(context,	VerificationCode.class),1001);
						}
						else if(appSession.getUser().getUserVarificationStatus().equals("1")){
							
							// Drivers pass through vehicle, document, bank and admin status in
							// that order; an unexpected value at any step shows user_info_missing.
							// Vehicle, document list and driverOther are stored only at the step
							// that reaches them.
							if (appSession.getUser().getUserType().equals("1")) {//driver
								
								if(appSession.getUser().getUserAddVehicleStatus().equals("0")){	// add vehicle is pending
										startActivity(new Intent(context,	AddDriverVehicleInfo.class));
										finish();
								} else if(appSession.getUser().getUserAddVehicleStatus().equals("1")){		
									appSession.setVehicle(result.getVehicle());
									
									// Statuses "0" and "2" go to upload, with the status passed as
									// an extra; "1" and "3" continue on.
									if(appSession.getUser().getUserDocumentStatus().equals("0")|| appSession.getUser().getUserDocumentStatus().equals("2")){		// add document is pending
										appSession.setDocumentList(result.getDocumentList());
										startActivity(new Intent(context,	UploadDocument.class).putExtra("userDocumentStatus",appSession.getUser().getUserDocumentStatus()));
										finish();
									}
									else if(appSession.getUser().getUserDocumentStatus().equals("1")|| appSession.getUser().getUserDocumentStatus().equals("3")){// document has been added
										if(appSession.getUser().getUserBankStatus().equals("0")){	// bank information has not been added
											startActivity(new Intent(context, BankInformation.class));
											finish();
										}
										else if(appSession.getUser().getUserBankStatus().equals("1")){	// bank information has been added
											appSession.setDriverOther(result.getDriverOther());
											
											if(appSession.getUser().getUserAdminStatus().equals("0")|| appSession.getUser().getUserAdminStatus().equals("2")){	// - admin verification is pending
												startActivity(new Intent(context, WaitToVerify.class));
												finish();
											}
											else if(appSession.getUser().getUserAdminStatus().equals("1")){//- admin has verified the driver
												
												// With an accepted trip, this screen stays open
												// until RideInfoTask finishes it.
												if(appSession.getUser().getDriverAcceptTripStatus().equals("1")){
													
													new RideInfoTask().execute(appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=getRequestedTripInfo",
															appSession.getUser().getDriverAcceptTripId(),
															appSession.getUser().getUserType(),
															appSession.getLanguage());
												}
												else{
												startActivity(new Intent(context,	DriverHome.class));
												finish();
												
												}
												
												
											}else{
												dialogOK(context,getString(R.string.user_info_missing),false);
											}
											
											
										}else{
											dialogOK(context,getString(R.string.user_info_missing),false);
										}
									}else{
										dialogOK(context,getString(R.string.user_info_missing),false);
									}
								}else{
									dialogOK(context,getString(R.string.user_info_missing),false);
								}
								
							}
							else if(appSession.getUser().getUserType().equals("2")){	//passenger	
								
								// Card statuses "0" and "1" both continue, and the card list is
								// saved either way.
								if(appSession.getUser().getUserAddCardStatus().equals("1")|| appSession.getUser().getUserAddCardStatus().equals("0")){
									
									appSession.setCreditCardList(result.getCreditCardList());
									
									// A passenger with status "1" must finish payment before
									// reaching home or trip screens.
									if(appSession.getUser().getPassengerPaymentStatus().equals("1")){	// passenger need to complete payment
										startActivity(new Intent(context,	PaymentPassenger.class));
										finish();
									}
									else{
										if(appSession.getUser().getDriverAcceptTripStatus().equals("1")){
											
											new RideInfoTask().execute(appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=getRequestedTripInfo",
													appSession.getUser().getDriverAcceptTripId(),
													appSession.getUser().getUserType(),
													appSession.getLanguage());
										}
										else{
										startActivity(new Intent(context,	PassengerHome.class));
										finish();
										}
									}
									
									
								}
								else {
									dialogOK(context,getString(R.string.user_info_missing),false);
								}
								
							}
							else{
								dialogOK(context,getString(R.string.user_info_missing),false);
							}
						}
						else{
							dialogOK(context,getString(R.string.user_info_missing),false);
						}
				} else {
					dialogOK(context,getString(R.string.unknown_success)
									+ "\n" + result.getSuccess(),false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
				dialogOK(context,getString(R.string.user_info_missing),false);
			}
		}
	}
	
	/**
	 * Takes the trip info URL, the accepted trip id, the user type and the language as its four
	 * arguments.
	 */
	public class RideInfoTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... argsUrl) {
			ResultDTO result = null;
			try {
				// Errors are caught, so a failure returns null and shows the server error dialog.
				result = new UrlDAO().rideInfo(argsUrl[0],
						argsUrl[1], argsUrl[2],
						argsUrl[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result == null) {
					dialogOK(context,getString(R.string.server_error),false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(context,result.getMessage(),false);
				}  else if (result.getSuccess().equals("0")) {
					dialogOK(context,result.getMessage(),false);
				} else if (result.getSuccess().equals("1")) {
					// The whole result is stored, and the ride status starts at "-1" before the
					// trip status refines it.
					appSession.setRideAccepted(result);
					appSession.setRideStatus("-1");
					
					// Driver mapping: trip status "1" gives -1 and RequestedPassenger; "3" gives 1
					// and RideAccepted with the distance service started; "4" gives 2 and
					// PaymentDriver; "5" gives 0 and RideAccepted; any other or missing status
					// keeps RequestedPassenger with -1.
					if(appSession.getUser().getUserType().equals("1")){//driver
						// The static flag is reset before the screen is opened.
						RequestedPassenger.isFinish = false;
						Intent intent = new Intent(context,RequestedPassenger.class);
						if(result.getTrip()!=null&&result.getTrip().getTripStatus()!=null){
							if (result.getTrip()
									.getTripStatus().equals("1")) {// 1 = --pending
								appSession.setRideStatus("-1");
								intent = new Intent(context,RequestedPassenger.class);
							} else if (result.getTrip()
									.getTripStatus().equals("3")) {// 3 = --Start
								appSession.setRideStatus("1");
								// The distance is set to "0.0001" and the start point is taken
								// from the trip before the distance service starts.
								appSession.setRideDistance("0.0001");
								appSession.setRideLatitude(result.getTrip().getTripLatitude());
								appSession.setRideLongitude(result.getTrip().getTripLongitude());
								new Utilities(context).startDistanceService();
								intent = new Intent(context,RideAccepted.class);
							} else if (result.getTrip()
									.getTripStatus().equals("4")) {// 4 = ---Payment
								appSession.setRideStatus("2");
								
								intent = new Intent(context,PaymentDriver.class);
							}else if (result.getTrip()
									.getTripStatus().equals("5")) {
								appSession.setRideStatus("0");
								intent = new Intent(context,RideAccepted.class);
							}
						}
						
						startActivity(intent);
						finish();
					} else if(appSession.getUser().getUserType().equals("2")){//passenger			
						// Passengers always open RequestedDriver; only the ride status changes:
						// "1" gives -1, "3" and "4" give -3, "5" gives -2.
						RequestedDriver.isFinish = false;
						Intent intent = new Intent(context,RequestedDriver.class);
						if(result.getTrip()!=null&&result.getTrip().getTripStatus()!=null){
							if (result.getTrip()
									.getTripStatus().equals("1")) {// 1 = --pending
								appSession.setRideStatus("-1");
							} else if (result.getTrip()
									.getTripStatus().equals("3")) {// 3 = --Start
								appSession.setRideStatus("-3");
							} else if (result.getTrip()
									.getTripStatus().equals("4")) {// 4 = ---Payment
								appSession.setRideStatus("-3");
							}else if (result.getTrip()
									.getTripStatus().equals("5")) {
								appSession.setRideStatus("-2");
							}
						}
						
						startActivity(intent);
						finish();
					} else{
						// Any user type other than "1" or "2" shows invalid_value and keeps this
						// screen open.
						dialogOK(context,getString(R.string.invalid_value),false);
					}
				}  else {
					dialogOK(context,getString(R.string.unknown_success)
									+ "\n" + result.getSuccess(),false);
				}
				cancel(true);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
