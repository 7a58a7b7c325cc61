/*
 * Shows the signed-in passenger's past rides in a paged list and opens a detail dialog for a
 * tapped ride. onCreate checks the network, user and URLs, then starts MyRidesTask for page 1. The
 * task fetches in the background through CreditCardDAO.myRides, and onPostExecute passes a success
 * code of "1" to setValues. setValues appends the rides to tripList, which is shared with the
 * adapter and onItemClick, and it advances page and sets bLoadMore only when a batch of ten or
 * more arrives. onScroll sends the next page request when the end of the list is reached and
 * bLoadMore is set.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.MyRidesAdapter;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.TripDTO;
import com.it.taxi40.utils.AppSession;

import java.util.ArrayList;
import java.util.List;

public class MyRides extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Set to this in onCreate and used for every dialog, toast and the adapter built here.
	 */
	Context context;
	/**
	 * Holds the most recent ride detail dialog so that the cancel button's listener can dismiss
	 * it.
	 */
	Dialog dialog;
	
	/**
	 * Next page number to request. It starts at 1 and rises only in setValues after a full batch.
	 * Whether it equals 1 decides between the blocking progress dialog and the load-more footer.
	 */
	int page = 1;
	/**
	 * True only between a full batch arriving and the next request being sent, so onScroll starts
	 * at most one request per page.
	 */
	boolean bLoadMore = false;
	ListView lvMyRides;
	/**
	 * All rides fetched so far, across pages. The adapter is built over this same list, so list
	 * positions index it directly.
	 */
	List<TripDTO> tripList = new ArrayList<TripDTO>();
	
	MyRidesAdapter myRidesAdapter;
	
	LinearLayout llLoadMore;
	
	/******** Top Header *************/
	TextView tvDesitioCredit;
	
	@Override
	public void onBackPressed() {
		// Back only closes the slide menu when it is open; otherwise the key does nothing, so back
		// never finishes this screen.
		if(menu==1){
			slideMenu();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The session is re-read on return, so a logout done elsewhere while this screen was
		// stopped closes it.
		appSession = new AppSession(context);
		if(appSession.isLogout()){
			finish();
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and the screen stays in whatever state it had
        // reached.
        try{
	        setContentView(R.layout.my_rides);
	        context = this;
	        initLayout();
	        initHeaderPassenger(context);
	        // Each missing precondition (network, user, URLs) gets its own message, and the first
	        // request is sent only when all three are present.
	        if(!isNetworkAvailable()){
	        	Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	        }else if(appSession.getUser() == null){
        		dialogOK(context, context.getString(R.string.user_info_missing), false);
        	}else if(appSession.getUrls() != null){
	        	// Parameter order is URL, user id, page, language, matching params[0] to params[3]
	        	// in doInBackground.
	        	new MyRidesTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=passengerRidesInfo", appSession.getUser().getUserId(), ""+page, appSession.getLanguage()});
			}else{
				dialogOK(context, context.getString(R.string.url_missing), false);
			}
	        
	        /******** Top Header ********/
	        if(appSession.getUser() != null)
	        tvDesitioCredit.setText(Html.fromHtml(decimalFormat.format(Double.parseDouble(appSession.getUser().getUserDesitioCredit()))));
			
	        // Reports a screen view named after this class to analytics.
	        EasyTracker easyTracker = EasyTracker.getInstance(this);
	   	 	easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
	   	 	easyTracker.send(MapBuilder.createAppView().build());
	    	easyTracker.activityStart(this);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
        
	void initLayout(){
		lvMyRides = (ListView)findViewById(R.id.lv_my_rides);
		lvMyRides.setOnItemClickListener(this);
		lvMyRides.setOnScrollListener(this);
		// The list and footer stay hidden until a first batch arrives or a later page is loading.
		lvMyRides.setVisibility(LinearLayout.GONE);
		llLoadMore = (LinearLayout)findViewById(R.id.ll_load_more);
		llLoadMore.setVisibility(LinearLayout.GONE);
		
		/******** Top Header ********/
		tvDesitioCredit = (TextView)findViewById(R.id.tv_desitio_credit);
	}
	
	void setValues(ResultDTO dto){
		// Page 1 creates the adapter; later pages reuse it and only notify it of appended rows.
		if(page == 1){
			if(dto.getTripList() != null){
				if(tripList == null) tripList = new ArrayList<TripDTO>();
				lvMyRides.setVisibility(LinearLayout.VISIBLE);
				tripList.addAll(dto.getTripList());
				myRidesAdapter = new MyRidesAdapter(context, R.layout.listitem_movements, tripList);
				lvMyRides.setAdapter(myRidesAdapter);
			
				// Ten is treated as a full page. For example, 10 rides set bLoadMore and move page
				// from 1 to 2, while 7 rides stop further loading.
				if(dto.getTripList().size() >= 10){
					bLoadMore = true;
					page += 1;
				}else bLoadMore = false;
			}
		}else{
			// This path needs the adapter from the page 1 branch, which is guaranteed because page
			// only exceeds 1 after that branch has run.
			if(dto.getTripList() != null){
				tripList.addAll(dto.getTripList());
				lvMyRides.setVisibility(LinearLayout.VISIBLE);
				myRidesAdapter.notifyDataSetChanged();
				if(dto.getTripList().size() >= 10){
					bLoadMore = true;
					page += 1;
				}else bLoadMore = false;
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into tripList because the adapter shares that list.
		dialogMovements(context, tripList.get(position));
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(view.getId() == R.id.lv_my_rides && bLoadMore){
			// The request fires when the last visible row reaches the end. For example, first 5 +
			// visible 5 >= total 10. bLoadMore is cleared at once because onScroll keeps firing
			// while scrolling, which would otherwise send the same page repeatedly.
			if((visibleItemCount + firstVisibleItem) >= totalItemCount && this.isNetworkAvailable() && appSession.getUser() != null && appSession.getUrls() != null){
				new MyRidesTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory()+"tripInfo.php?method=passengerRidesInfo", appSession.getUser().getUserId(), ""+page, appSession.getLanguage()});
				bLoadMore = false;
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	class MyRidesTask extends AsyncTask<String, Void, ResultDTO>{

		/**
		 * Created only for page 1; later pages use the footer instead.
		 */
		ProgressDialog mProgressDialog;
        
        @Override
        protected ResultDTO doInBackground(String... params) {
               // A DAO exception leaves the result null, which onPostExecute reports as a server
               // error.
               ResultDTO dto = null;
               try{
                      dto = new CreditCardDAO().myRides(params[0], params[1], params[2], params[3]);
               }catch(Exception e){
                      e.printStackTrace();
               }
               return dto;
        }
        
        @Override
        protected void onPreExecute() {
               super.onPreExecute();
               if(page == 1){
                      mProgressDialog = ProgressDialog.show(context, null, null);
                      mProgressDialog.setContentView(R.layout.progressloader);
               }else{
                      llLoadMore.setVisibility(LinearLayout.VISIBLE);
               }
        }
        
        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(ResultDTO result) {
               try{
	            	   // Page 1 dismisses the progress dialog if it is still showing; otherwise
	            	   // the footer is hidden.
	            	   if((page == 1) && mProgressDialog != null && mProgressDialog.isShowing()){
	            		   mProgressDialog.dismiss();
	            	   }else{
	            		   llLoadMore.setVisibility(LinearLayout.GONE);
	            	   }
	            	   
	            	   // Cleared before dispatch so that only a full batch accepted in setValues
	            	   // re-enables paging, and any error stops further loading.
	            	   bLoadMore = false;
	            	   
	            	   // Success codes: null means a server error, "-2" shows the server message,
	            	   // "0" shows the message on page 1 but silently ends paging on later pages,
	            	   // "1" carries data, and any other code is shown with its value.
	            	   if(result == null){
	            		   dialogOK(context, getString(R.string.server_error), false);
	            		}else if(result.getSuccess().equals("-2")){
	                  	   dialogOK(context, result.getMessage(), false);
	                  	}else if(result.getSuccess().equals("0")){
	                  		if(page == 1) dialogOK(context, result.getMessage(), false);
	                  		else bLoadMore = false;
	                  	}else if(result.getSuccess().equals("1")){
	                  		setValues(result);
	                  	}else{
	                  		dialogOK(context, getString(R.string.unknown_success)+"\n"+result.getSuccess(), false);
	                  	}
	            	   cancel(true);
               }catch(Exception e){
                      e.printStackTrace();
               }
        }
    
	}
	
	/**
	 * Builds a detail dialog for one ride and picks which sections to show from its payment type.
	 */
	public void dialogMovements(Context context, TripDTO tripDTO){
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_movements);
        // A wrap-content window with a transparent background lets the dialog layout's own shape
        // show.
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
        TextView tvPickupAddress = (TextView)window.findViewById(R.id.tv_pickup_address);
        tvPickupAddress.setText(Html.fromHtml(tripDTO.getTripPickUpAddress()));
        TextView tvDestinationAddress = (TextView)window.findViewById(R.id.tv_destination_address);
        tvDestinationAddress.setText(Html.fromHtml(tripDTO.getTripDestinationAddress()));
        
        LinearLayout llCard = (LinearLayout)window.findViewById(R.id.ll_card);
        LinearLayout llTrip = (LinearLayout)window.findViewById(R.id.ll_trip);
        TextView tvPaymentType = (TextView)window.findViewById(R.id.tv_payment_type);
        // Type "0" shows only the payment info text and hides the card section.
        if(tripDTO.getTripPaymentType().equals("0")){
        	tvPaymentType.setText(Html.fromHtml(tripDTO.getDebitCreditInfo()));
        	llCard.setVisibility(LinearLayout.GONE);
        }else if(tripDTO.getTripPaymentType().equals("1") || tripDTO.getTripPaymentType().equals("6")){
        	tvPaymentType.setText(Html.fromHtml(tripDTO.getDebitCreditInfo()));
        	llCard.setVisibility(LinearLayout.VISIBLE);
        	
        	TextView tvCardNumber = (TextView)window.findViewById(R.id.tv_card_number);
            TextView tvCommission = (TextView)window.findViewById(R.id.tv_commission);
            TextView tvDesitioCredit = (TextView)window.findViewById(R.id.tv_desitio_credit);
            TextView tvCard = (TextView)window.findViewById(R.id.tv_card);
            TextView tvTotalAmount = (TextView)window.findViewById(R.id.tv_total_amount);
           
            tvCardNumber.setText(Html.fromHtml(tripDTO.getTripPaymentBy()));
            tvCommission.setText(Html.fromHtml(tripDTO.getCommissionAmount()));
            tvDesitioCredit.setText(Html.fromHtml(tripDTO.getTripPaymentByDesitio()));
            tvCard.setText(Html.fromHtml(tripDTO.getTripPaymentByCard()));
            tvTotalAmount.setText(Html.fromHtml(tripDTO.getTripTotalAmount()));
        	
        }else if(tripDTO.getTripPaymentType().equals("3")){
        	llTrip.setVisibility(LinearLayout.GONE);
        	llCard.setVisibility(LinearLayout.VISIBLE);
        	
        	LinearLayout llCardNumber = (LinearLayout)window.findViewById(R.id.ll_card_number);
            llCardNumber.setVisibility(LinearLayout.GONE);
            LinearLayout llDesitioCredit = (LinearLayout)window.findViewById(R.id.ll_desitio_credit);
            llDesitioCredit.setVisibility(LinearLayout.GONE);
            TextView tv1 = (TextView)window.findViewById(R.id.tv_1);
            TextView tv2 = (TextView)window.findViewById(R.id.tv_2);
            TextView tvCard = (TextView)window.findViewById(R.id.tv_card);
            TextView tvCommission = (TextView)window.findViewById(R.id.tv_commission);
            TextView tvTotalAmount = (TextView)window.findViewById(R.id.tv_total_amount);
           
            tv1.setText(Html.fromHtml(context.getString(R.string.payment_type)));
            tv2.setText(Html.fromHtml(context.getString(R.string.coupon_code)));
            tvCard.setText(Html.fromHtml(tripDTO.getDebitCreditInfo()));
            tvCommission.setText(Html.fromHtml(tripDTO.getTripPaymentBy()));
            tvTotalAmount.setText(Html.fromHtml(tripDTO.getTripTotalAmount()));
        }else if(tripDTO.getTripPaymentType().equals("4") || tripDTO.getTripPaymentType().equals("5")){
        	llTrip.setVisibility(LinearLayout.GONE);
        	llCard.setVisibility(LinearLayout.VISIBLE);
        	
        	LinearLayout llCardNumber = (LinearLayout)window.findViewById(R.id.ll_card_number);
            llCardNumber.setVisibility(LinearLayout.GONE);
            LinearLayout llDesitioCredit = (LinearLayout)window.findViewById(R.id.ll_desitio_credit);
            llDesitioCredit.setVisibility(LinearLayout.GONE);
            TextView tv1 = (TextView)window.findViewById(R.id.tv_1);
            TextView tv2 = (TextView)window.findViewById(R.id.tv_2);
            TextView tvCard = (TextView)window.findViewById(R.id.tv_card);
            TextView tvCommission = (TextView)window.findViewById(R.id.tv_commission);
            TextView tvTotalAmount = (TextView)window.findViewById(R.id.tv_total_amount);
           
            tv1.setText(Html.fromHtml(context.getString(R.string.payment_type)));
            tv2.setText(Html.fromHtml(context.getString(R.string.card_number)));
            tvCard.setText(Html.fromHtml(tripDTO.getDebitCreditInfo()));
            tvCommission.setText(Html.fromHtml(tripDTO.getTripPaymentBy()));
            tvTotalAmount.setText(Html.fromHtml(tripDTO.getTripTotalAmount()));
        }
        
        Button btnCancel = (Button)window.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
        dialog.show();
	}
}
