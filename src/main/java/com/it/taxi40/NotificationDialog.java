/*
 * Displays a push notification as a full-screen transparent dialog built from intent extras (type,
 * title, msg, data). onCreate parses the JSON data for a trip id, payment type and driver id, then
 * updates AppSession ride state or the static isFinish flags of other screens according to the
 * type. onClick on OK reads the same type, tripId, tripPaymentType and userId fields to choose the
 * next screen. Nothing is shown when no pairing is under way and a trip id is already stored.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.Utilities;

import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationDialog extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private Button btnOK;
    private TextView tvMessage;
    String title = "", msg = "", type ="", data ="", tripId="", userId ="";
    /**
     * Defaults to "0" when the payload has no TripPaymentType, so a DRI_TO_PAS_COMP without it is
     * handled as payment type 0.
     */
    String tripPaymentType = "0";
	
    /**
     * Back is swallowed, so only the OK button closes this screen.
     */
    @Override
	public void onBackPressed() {
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
	    	if(!appSession.isPairing() && appSession.getTripId() != null && !appSession.getTripId().equals("")){
	    		finish();
			}else{
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        setContentView(R.layout.dialog_box_ok);
		        appSession = new AppSession(this);
		        Window window = getWindow();
		        // The window fills the screen with a transparent background so the dialog layout
		        // appears to float.
		        window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		        
		        Dialog dialog = new Dialog(context);
		        dialog.setCanceledOnTouchOutside(false);
		        dialog.setCancelable(false);
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		        
		        tvMessage = (TextView)findViewById(R.id.tv_message);
		    	tvMessage.setMovementMethod(new ScrollingMovementMethod());
		    	btnOK = (Button)findViewById(R.id.btn_ok);
		    	btnOK.setOnClickListener(this);
		    	
		    		Bundle b = getIntent().getExtras();
					if(b != null){
						type = b.getString("type");
						title = b.getString("title");
						msg = b.getString("msg");
						data = b.getString("data");
					}
					// Parsing is skipped for a null, literal "null" or empty payload.
					if((data != null )&& ( !data.equals(null) ) &&( !data.equals("null") ) &&( !data .equals(""))  ){
						// JSONTokener checks that the payload is an object before a JSONObject is
						// built from it; arrays or bare values produce the toast below.
						Object json = new JSONTokener(data).nextValue();
						if(json instanceof JSONObject){
							 JSONObject jsonObject = new JSONObject(data);
							 // Trip id keys are tried in the order trip_id, TripId, trips, and the
							 // first one present wins.
							 if(jsonObject.has("trip_id"))
								 tripId = jsonObject.getString("trip_id");
							 else if(jsonObject.has("TripId")) 
								 tripId = jsonObject.getString("TripId");
							 else if(jsonObject.has("trips"))
								 tripId = jsonObject.getString("trips");
							if(jsonObject.has("TripPaymentType"))
								tripPaymentType = jsonObject.getString("TripPaymentType");
							if(jsonObject.has("driver_id"))
								userId = jsonObject.getString("driver_id");
							// A payment request stores the pending trip id and payment status "1"
							// on the saved user.
							if(type.equals("PAYMENT_REQUEST_SEND_BY_DRIVER")){
					        	appSession = new AppSession(context);
			    				UserDTO user = appSession.getUser();
			    				user.setPassengerPayemntPendingTripId(tripId);
			    				user.setPassengerPaymentStatus("1");
					        	appSession.setUser(user);
					        }
						}else{
							Toast.makeText(context, "Whoops! Something is happen unexpectedly. Response is not in proper format.\n Response : "+data, Toast.LENGTH_LONG).show();
						}
						// When no trip id was found, the raw type, title and data are appended to
						// the shown message.
						if((tripId == null) || (tripId.equals(""))){
							msg += "<br>type: "+type+"<br>title: "+title+"<br>data: "+data;
						}
					}
	    			// Arrival sets ride status "-2" and start sets "-3". Cancellations, and
	    			// completion with payment type "0", clear the status and set the isFinish flag
	    			// of the matching screen.
	    			if(type.equals("DRI_TO_PAS_ARIV") || type.equals("DRI_TO_PAS_START")){
	    				appSession = new AppSession(context);
	    				if(type.equals("DRI_TO_PAS_START")){
	    					appSession.setRideStatus("-3");
	    				}else{
	    					appSession.setRideStatus("-2");
	    				}
	    			}else if(type.equals("TRIP_CANCEL_BY_PASSENGER")){
	    				RequestedPassenger.isFinish = true;
	    				appSession = new AppSession(context);
	    				appSession.setRideStatus("");
	    			}else if(type.equals("TRIP_CANCEL_BY_DRIVER")){
	    				RequestedDriver.isFinish = true;
	    				appSession = new AppSession(context);
	    				appSession.setRideStatus("");
	    			}else if(type.equals("DRI_TO_PAS_COMP") && tripPaymentType.equals("0")){
	    				RequestedDriver.isFinish = true;
	    				appSession = new AppSession(context);
	    				appSession.setRideStatus("");
	    			}else if(type.equals("PAYMENT_COMPLETE_BY_PASSENGER") || type.equals("ERROR_IN_PAYMENT")){
	    				Transaction.isFinish = true;
	    			}
					
					// The message is rendered as HTML, so the appended <br> tags become line
					// breaks.
					tvMessage.setText(Html.fromHtml(msg));
		    	//play sound for notification
		    	if(!type.equals("CHECK_EMAIL")){
		    		Utilities u = new Utilities(context);
				    u.playSound(R.raw.notification_sound);
		    	}
				
				
				EasyTracker easyTracker = EasyTracker.getInstance(this);
		   	 	easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
		   	 	easyTracker.send(MapBuilder.createAppView().build());
		    	easyTracker.activityStart(this);
		    	
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// A passenger cancel clears the accepted ride and ride status, then opens DriverHome.
			if(type.equals("TRIP_CANCEL_BY_PASSENGER")){
				appSession = new AppSession(context);
				appSession.setRideAccepted(null);
				appSession.setRideStatus("");
				Intent intent = new Intent(context, DriverHome.class);
				startActivity(intent);
				
				finish();
			}else if(type.equals("TRIP_CANCEL_BY_DRIVER")){
				appSession = new AppSession(context);
				appSession.setTripId("");
				Intent intent = new Intent(context, PassengerHome.class);
				startActivity(intent);
				
				finish();
			}else if(type.equals("DRI_TO_PAS_ARIV")){
				finish();
			}else if(type.equals("DRI_TO_PAS_START")){
				finish();
			}else if(type.equals("DRI_TO_PAS_COMP")){
				// CompleteRide opens only for payment type "0", with the trip id and driver id
				// taken from the payload.
				if(tripPaymentType.equals("0")){
					startActivity(new Intent(context, CompleteRide.class).putExtra("tripId", tripId).putExtra("userId", userId));
				}
				finish();
			}else if(type.equals("PAYMENT_COMPLETE_BY_PASSENGER")){
				finish();
			}else if(type.equals("PAYMENT_REQUEST_SEND_BY_DRIVER")){
				//Payment Passenger Activity
				startActivity(new Intent(context, PaymentPassenger.class));
				finish();
			}else if(type.equals("PAS_TO_DRI_START_CONFIRM")){
				finish();
			}else if(type.equals("TRIP_ACCEPT_BY_DRIVER")){
				finish();
			}else if(type.equals("ERROR_IN_PAYMENT")){
				finish();
			}else if(type.equals("CHECK_EMAIL")){
				finish();
			}else{
				// An unrecognised type shows an invalid value dialog and keeps this screen open.
				dialogOK(context, context.getString(R.string.invalid_value)+"\nType :"+type, true);
			}
		default:
			break;
		}
	}
}
