/*
 * Shows a splash layout, starts a ServiceUrlTask with the session language, and after a
 * five-second pause on a background thread opens the next screen based on the state kept in
 * AppSession. The routing checks the stored user's status strings in a fixed order: verification,
 * then user type, then for drivers vehicle, documents, bank and admin approval, and finally the
 * stored ride status. An unrecognised value at any level except the ride status leads to Login.
 * Each branch that opens a screen also finishes this one, so Back does not return here. The screen
 * is also reported to Google Analytics as an app view.
 */
package com.it.taxi40;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.Utilities;

public class Splash extends BaseActivity implements BaseInterface{

	/**
	 * The same activity is stored in context so that the anonymous Thread body can build Intents
	 * without writing Splash.this.
	 */
	Context context=this;
	AppSession appSession;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.splash);
			
			// The session has to exist before the thread starts, because the thread reads the user
			// and ride status from it after the delay.
			appSession=new AppSession(context);
			
			//====Use to get base url
			ServiceUrlTask serviceUrlTask=new ServiceUrlTask(this, false);
			// This task runs alongside the delay, and the routing thread below never waits for its
			// result.
			serviceUrlTask.execute("https://backend.example/app/services/baseUrl.php", appSession.getLanguage());
			
			 // Start the main loader thread
	        new Thread () {
	            // The thread runs off the main thread, so the five-second pause does not block the
	            // splash layout from being shown.
	            public void run () {
	            	   try {
	            	        // The 5000 ms pause is fixed, so the splash stays up at least this
	            	        // long unless the thread is interrupted.
	            	        sleep(5000);
	            	    }
	            	    catch (InterruptedException e){
	            	        // An interruption only cuts the wait short, because the finally block
	            	        // still does the routing.
	            	        e.printStackTrace();
	            	    }
	            	    finally{
	            	    	// Routing is skipped if the activity is already finishing, for example
	            	    	// after Back was pressed during the pause, so no screen is opened from
	            	    	// a closed splash.
	            	    	if(isFinishing())
	            	    		return;
	            	    	/*	0 - not verified
	            	    	 	1 - verified
	            	    	 	
	            	    	 	==User Types
	            	    	 	1 - driver
	            	    	 	2 - passanger
	            	    	 */
	            	    	if(appSession.getUser() == null)
	            	    	{
	            	    		startActivity(new Intent(context,Login.class));
	            	    		finish();
	            	    	}
	            	    	else
	            	    	{
	            	    		// The statuses are compared as exact strings such as "0" and "1",
	            	    		// so any other verification value falls through to Login at the
	            	    		// end.
	            	    		if(appSession.getUser().getUserVarificationStatus().equals("0"))
				                {
				                	startActivityForResult(new Intent(context,VerificationCode.class), 1001);
				                	finish();
				                }
	                    		else if(appSession.getUser().getUserVarificationStatus().equals("1"))
				                {
				                	// In the driver branch, the first onboarding step that is not
				                	// complete decides the screen, in the order vehicle,
				                	// documents, bank, then admin; a value outside the listed ones
				                	// at any step goes to Login.
				                	if(appSession.getUser().getUserType().equals("1"))//driver
				                	{
				                		if(appSession.getUser().getUserAddVehicleStatus().equals("0"))//vehicle info
				                		{
				                			startActivity(new Intent(context,AddDriverVehicleInfo.class));
				                			finish();
				                		}
				                		else if(appSession.getUser().getUserAddVehicleStatus().equals("1"))
				                		{
				                			// A document status of "2" is routed the same way as
				                			// "0", and the status is passed to UploadDocument so
				                			// that screen receives which of the two applied.
				                			if(appSession.getUser().getUserDocumentStatus().equals("0") 
				                					|| appSession.getUser().getUserDocumentStatus().equals("2"))//upload document
				           	            	{
				           	            		startActivity(new Intent(context,UploadDocument.class)
				           	            				.putExtra("userDocumentStatus", appSession.getUser().getUserDocumentStatus()));
				           	            		finish();
				           	            	}
				                			else if(appSession.getUser().getUserDocumentStatus().equals("1"))
							                {    
				                				if(appSession.getUser().getUserBankStatus().equals("0"))//bank info
								                {
				                					startActivity(new Intent(context,BankInformation.class));
								                	finish();
								                }
				                				else if(appSession.getUser().getUserBankStatus().equals("1"))
								                {    
				                					// An admin status of "0" or "2" sends the driver to
				                					// Login rather than into the app, and only "1"
				                					// reaches the ride-status checks.
				                					if(appSession.getUser().getUserAdminStatus().equals("0") 
				                							|| appSession.getUser().getUserAdminStatus().equals("2"))//admin status
								   	                {
				                						startActivity(new Intent(context,Login.class));
				    			                		finish();
								   	            	}
				                					else if(appSession.getUser().getUserAdminStatus().equals("1"))//admin status
								   	                {
				                						// The ride status picks the driver's screen: "-1"
				                						// opens RequestedPassenger, "" opens DriverHome, "0"
				                						// or "1" opens RideAccepted, and "2" opens
				                						// PaymentDriver. Any other value matches no branch,
				                						// so nothing is started and the splash stays open.
				                						if(appSession.getRideStatus().equals("-1"))
											                {
				                							Intent intentRequest=new Intent(context,RequestedPassenger.class);
				                							startActivity(intentRequest);
						                		        	finish();
											                }
									                	else if(appSession.getRideStatus().equals(""))
											                {
									                		Intent intentRequest=new Intent(context,DriverHome.class);
									                		startActivity(intentRequest);
									                		finish();
											                }
				                						else if(appSession.getRideStatus().equals("0"))
											                {
									                		startActivity(new Intent(context,RideAccepted.class));
									                		finish();
											                }
				                						else if(appSession.getRideStatus().equals("1"))
											                {
				                							// Start service for calculate distance between dirver and passenger
				                							Utilities utilities=new Utilities(context);
				                							// Only status "1" starts the distance service before
				                							// RideAccepted, while "0" opens the same screen
				                							// without it. For example, a driver whose vehicle,
				                							// document, bank and admin statuses are all "1" and
				                							// whose ride status is "1" passes every check,
				                							// starts the service, then lands on RideAccepted.
				                							utilities.startDistanceService();
				                							
									                		startActivity(new Intent(context,RideAccepted.class));
									                		finish();
											                }
											                else if(appSession.getRideStatus().equals("2"))
											                {
											                	startActivity(new Intent(context,PaymentDriver.class));
											                	finish();
											                }
								                		}
								   	                else
						    		                {
						                                startActivity(new Intent(context,Login.class));
						    			                finish();
						                            }
						    		            }
				                				else
						    		            {
				                					startActivity(new Intent(context,Login.class));
						    			            finish();
						                        }
						                    }
				                			else
						                    {
				                				startActivity(new Intent(context,Login.class));
						    			        finish();
						                    }
						                }
				                		else
				                		{
				                			startActivity(new Intent(context,Login.class));
						    			     finish();
				                		}
				                	}
				                	else if(appSession.getUser().getUserType().equals("2"))//passanger or user
				                	{
			                			// A passenger with card status "0" or "1" continues to the
			                			// checks below, and any other card status goes to Login.
			                			if(appSession.getUser().getUserAddCardStatus().equals("1") 
			                					|| appSession.getUser().getUserAddCardStatus().equals("0"))
			                			{
			                				// A payment flag of "1" takes priority over the ride
			                				// status and opens PaymentPassenger.
			                				if(appSession.getUser().getPassengerPaymentStatus().equals("1"))
			                				{
			                					startActivity(new Intent(context,PaymentPassenger.class));
			                					finish();
			                				}
			                				else
			                				{
			                					// Ride statuses "-1", "-2" and "-3" all open
			                					// RequestedDriver, and every other value, including
			                					// an empty string, opens PassengerHome.
			                					if(appSession.getRideStatus().equals("-1") || appSession.getRideStatus().equals("-2") 
			                   	            			|| appSession.getRideStatus().equals("-3"))
			                   	            	{
			                   	            		startActivity(new Intent(context,RequestedDriver.class));
			                   	            		finish();
			                   	            	}
			                					else
			                					{
			                						startActivity(new Intent(context,PassengerHome.class));
					        			        	finish();
			                					}
			                				}
			                			}
		    			                else
		    			                {
			                                startActivity(new Intent(context,Login.class));
			    			                finish();
			                            }
				                	}
				                	else
				                	{
				                		startActivity(new Intent(context,Login.class));
				    			          	finish();
				                	}
				                }
	                    		else
	                    		{
	                    			startActivity(new Intent(context,Login.class));
			    			          	finish();
	                    		}
	            	    	}
	            	    }
	            }
	        }.start();
	        
	        // Get an Analytics tracker and register the screen name
	        EasyTracker easyTracker = EasyTracker.getInstance(this);
		    // The screen name is the simple class name, so this activity reports as Splash.
		    easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
		    easyTracker.send(MapBuilder.createAppView().build());
		    easyTracker.activityStart(this);
		}
		catch (Exception e) {
			// Exceptions during setup are only printed. The routing thread runs outside this try
			// once started, so failures inside it are not caught here.
			e.printStackTrace();
		}
	}
	
}
