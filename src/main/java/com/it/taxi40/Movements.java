/*
 * Shows a driver's balance and trip history, fetched page by page from a web service and listed in
 * a scrolling list. onCreate checks network, user and URLs, then starts MovementsTask for page 1.
 * The task calls CreditCardDAO off the main thread and passes successful results to setValues.
 * setValues appends trips to the shared tripList and advances page. onScroll starts the next task
 * when the list end is visible and bLoadMore allows it, and tapping a row opens dialogMovements
 * with that trip's details.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import com.it.taxi40.adapter.MovementsAdapter;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.TripDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;

import java.util.ArrayList;
import java.util.List;

public class Movements extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
	Context context;
	LinearLayout llLoadMore;
	
	TextView tvBalance;
	ListView lvMovements;
	
	/**
	 * Next page to request, starting at 1; it only advances when a returned page holds 10 or more
	 * trips.
	 */
	int page = 1;
	/**
	 * Gate for onScroll: true only after a full page arrived, and cleared as soon as a request
	 * starts or any response is handled.
	 */
	boolean bLoadMore = false;
	MovementsAdapter movementsAdapter;
	/**
	 * Same list instance that the adapter is built on, so appending to it and calling
	 * notifyDataSetChanged shows later pages.
	 */
	List<TripDTO> tripList = new ArrayList<TripDTO>();
	
	@Override
	public void onBackPressed() 
	{
		// super is not called, so back never closes this screen; it only slides the menu away when
		// menu is 1.
		if(menu == 1)
		{
			slideMenu();
		}
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		
		// The session is re-read on restart so that a logout made elsewhere closes this screen.
		appSession = new AppSession(context);
		if(appSession.isLogout())
		{
			finish();
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

		try 
		{
			setContentView(R.layout.movements);
			
			// Set before initHeaderDriver and the task, which both use it.
			context = this;
			
			initLayout();
			
			initHeaderDriver(context);

			// The first request is only started when network, user and URLs are all present; each
			// failing check shows its own message instead.
			if (!isNetworkAvailable()) 
			{ 
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
			else if(appSession.getUser() == null)
			{
				dialogOK(context, context.getString(R.string.user_info_missing), false);
			}
			else if(appSession.getUrls() == null)
			{
				dialogOK(context, context.getString(R.string.url_missing), false);
			}
			else
			{
				// Parameter order matters: URL, user id, page as text, language, read by index in
				// doInBackground.
				new MovementsTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory() + "driverInfo.php?method=driverBalanceInfo", appSession.getUser().getUserId(), ""+page, appSession.getLanguage()});
			}
			
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

	void initLayout()
	{
		tvBalance = (TextView) findViewById(R.id.tv_balance);
		
		// Hidden until the first page with trips arrives; the footer stays hidden until a later
		// page is loading.
		lvMovements = (ListView) findViewById(R.id.lv_movementes);
		lvMovements.setOnItemClickListener(Movements.this);
		lvMovements.setOnScrollListener(Movements.this);
		lvMovements.setVisibility(View.GONE);

		llLoadMore = (LinearLayout) findViewById(R.id.ll_load_more);
		llLoadMore.setVisibility(View.GONE);
	}
	
	/**
	 * Page 1 builds the adapter and sets the balance, while later pages only append and refresh.
	 * Example: page 1 returns 10 trips, so page becomes 2 and bLoadMore true; a later page of 4
	 * leaves page unchanged and stops loading.
	 */
	void setValues(ResultDTO result)
	{
		try 
		{
			if(page == 1)
			{
				if(result.getTripList() != null)
				{
					if(tripList == null) tripList = new ArrayList<TripDTO>();
					tripList.addAll(result.getTripList());
					
					lvMovements.setVisibility(View.VISIBLE);
					
					movementsAdapter = new MovementsAdapter(context, R.layout.listitem_movements, tripList);
					lvMovements.setAdapter(movementsAdapter);
					
					// Fewer than 10 trips is taken as the last page.
					if(result.getTripList().size() >= 10)
					{
						bLoadMore = true;
						page++;
					}
					else
					{
						bLoadMore = false;
					}
				}
				
				// The balance is only shown and saved from the first page's response.
				tvBalance.setText(Html.fromHtml(result.getDriverTotalEarn()));
				
				UserDTO user = appSession.getUser();
				user.setUserDesitioCredit(""+result.getDriverTotalEarn());
				appSession.setUser(user);
				
			}
			else
			{
				// page only advances inside the non-null page-1 branch, so reaching here means
				// movementsAdapter already exists.
				if(result.getTripList() != null)
				{
					tripList.addAll(result.getTripList());
					
					lvMovements.setVisibility(View.VISIBLE);
					
					movementsAdapter.notifyDataSetChanged();
					
					if(result.getTripList().size() >= 10)
					{
						bLoadMore = true;
						page++;
					}
					else
					{
						bLoadMore = false;
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// position maps straight into tripList because the adapter is backed by that list.
		dialogMovements(context, tripList.get(position));
	}
	
	/**
	 * Kept as a field so the cancel button's listener can dismiss it; replaced on each row tap.
	 */
	Dialog dialog;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// Load the next page once the end of the list is reached
		if (view.getId() == R.id.lv_movementes &&
				bLoadMore &&	
				visibleItemCount+firstVisibleItem >= totalItemCount &&
				isNetworkAvailable() &&
				appSession.getUser() != null &&
				appSession.getUrls() != null) 
		{
			new MovementsTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory() + "driverInfo.php?method=driverBalanceInfo", appSession.getUser().getUserId(), ""+page, appSession.getLanguage()});
			// Cleared right after starting so further scroll events don't start a second request
			// for the same page.
			bLoadMore = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	
	/**
	 * Fills one shared layout per payment type code, reusing the same view ids with different
	 * labels and values. Codes other than 0, 1, 6, 2 and 7 match no branch and leave the layout's
	 * defaults. getTripPaymentType must not be null, since equals is called on it.
	 */
	public void dialogMovements(Context context, TripDTO tripDTO)
	{
		dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_movements);

		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView tvPickupAddress = (TextView) window.findViewById(R.id.tv_pickup_address);
		tvPickupAddress.setText(Html.fromHtml(tripDTO.getTripPickUpAddress()));
		
		TextView tvDestinationAddress = (TextView) window.findViewById(R.id.tv_destination_address);
		tvDestinationAddress.setText(Html.fromHtml(tripDTO.getTripDestinationAddress()));

		
		TextView tvPaymentType = (TextView) window.findViewById(R.id.tv_payment_type);
		// Cash shows the card row but hides card number, credit, credit card and commission rows,
		// leaving only the total.
		if(tripDTO.getTripPaymentType().equals("0")) //Cash
		{
			tvPaymentType.setText(Html.fromHtml(context.getString(R.string.cash)));
	
			LinearLayout llCard = (LinearLayout) window.findViewById(R.id.ll_card);
			llCard.setVisibility(View.VISIBLE);
			
			LinearLayout llCardNumber = (LinearLayout) window.findViewById(R.id.ll_card_number);
			llCardNumber.setVisibility(View.GONE);
			
			LinearLayout llDesitioCredit = (LinearLayout) window.findViewById(R.id.ll_desitio_credit);
			llDesitioCredit.setVisibility(View.GONE);

			LinearLayout llCreditCard = (LinearLayout) window.findViewById(R.id.ll_credit_card);
			llCreditCard.setVisibility(View.GONE);
			
			LinearLayout llCommission = (LinearLayout) window.findViewById(R.id.ll_commission);
			llCommission.setVisibility(View.GONE);
			
			
			TextView tvTotalAmount = (TextView) window.findViewById(R.id.tv_total_amount);
			tvTotalAmount.setText(Html.fromHtml(tripDTO.getTripTotalAmount()));
		}
		else if(tripDTO.getTripPaymentType().equals("1") || tripDTO.getTripPaymentType().equals("6")) //Card
		{
			tvPaymentType.setText(Html.fromHtml(context.getString(R.string.card)));

			LinearLayout llCard = (LinearLayout) window.findViewById(R.id.ll_card);
			llCard.setVisibility(View.VISIBLE);
			
			LinearLayout llCardNumber = (LinearLayout) window.findViewById(R.id.ll_card_number);
			llCardNumber.setVisibility(View.GONE);
			
			LinearLayout llDesitioCredit = (LinearLayout) window.findViewById(R.id.ll_desitio_credit);
			llDesitioCredit.setVisibility(View.GONE);
			
			TextView tv1 = (TextView) window.findViewById(R.id.tv_1);
			TextView tv2 = (TextView) window.findViewById(R.id.tv_2);
			
			TextView tvCard = (TextView) window.findViewById(R.id.tv_card);
			
			TextView tvCommission = (TextView) window.findViewById(R.id.tv_commission);
			
			TextView tvTotalAmount = (TextView) window.findViewById(R.id.tv_total_amount);

			tv1.setText(Html.fromHtml(context.getString(R.string.desitio_credit)));
			tv2.setText(Html.fromHtml(context.getString(R.string.commission)));
			
			tvCard.setText(Html.fromHtml(tripDTO.getBalance()));

			tvCommission.setText(Html.fromHtml(tripDTO.getTripAdminCommission()));
			tvTotalAmount.setText(Html.fromHtml(tripDTO.getTripTotalAmount()));
		}
		else if(tripDTO.getTripPaymentType().equals("2")) //DesitioCredit
		{
			LinearLayout llCard = (LinearLayout) window.findViewById(R.id.ll_card);
			LinearLayout llTrip = (LinearLayout) window.findViewById(R.id.ll_trip);
			llTrip.setVisibility(View.GONE);
			
			llCard.setVisibility(View.VISIBLE);
			
			LinearLayout llCardNumber = (LinearLayout) window.findViewById(R.id.ll_card_number);
			llCardNumber.setVisibility(View.GONE);
			
			TextView tv0 = (TextView) window.findViewById(R.id.tv_0);
			TextView tv1 = (TextView) window.findViewById(R.id.tv_1);
			TextView tv2 = (TextView) window.findViewById(R.id.tv_2);
			TextView tv3 = (TextView) window.findViewById(R.id.tv_3);
			
			TextView tvDesitioCredit = (TextView) window.findViewById(R.id.tv_desitio_credit);
			TextView tvCard = (TextView) window.findViewById(R.id.tv_card);
			TextView tvCommission = (TextView) window.findViewById(R.id.tv_commission);			
			TextView tvTotalAmount = (TextView) window.findViewById(R.id.tv_total_amount);

			tv0.setText(Html.fromHtml(context.getString(R.string.payment_type)));
			tv1.setText(Html.fromHtml(context.getString(R.string.transfer_amount)));
			tv2.setText(Html.fromHtml(context.getString(R.string.old_desitio_credit)));
			tv3.setText(Html.fromHtml(context.getString(R.string.new_desitio_credit)));
			
			tvDesitioCredit.setText(Html.fromHtml(tripDTO.getDebitCreditInfo()));
			tvCard.setText(Html.fromHtml(tripDTO.getBalance()));
			tvCommission.setText(Html.fromHtml(tripDTO.getOldDesitioCredit()));
			tvTotalAmount.setText(Html.fromHtml(tripDTO.getNewDesitioCredit()));
		}
		else if(tripDTO.getTripPaymentType().equals("7")) //guest_passenger
		{
			LinearLayout llCard = (LinearLayout) window.findViewById(R.id.ll_card);
			LinearLayout llTrip = (LinearLayout) window.findViewById(R.id.ll_trip);
			llTrip.setVisibility(View.GONE);
			
			llCard.setVisibility(View.VISIBLE);
			
			LinearLayout llCardNumber = (LinearLayout) window.findViewById(R.id.ll_card_number);
			llCardNumber.setVisibility(View.GONE);
			
			LinearLayout llDesitioCredit = (LinearLayout) window.findViewById(R.id.ll_desitio_credit);
			llDesitioCredit.setVisibility(View.GONE);
			
			TextView tv1 = (TextView) window.findViewById(R.id.tv_1);
			TextView tvCard = (TextView) window.findViewById(R.id.tv_card);

			tv1.setText(Html.fromHtml(context.getString(R.string.payment_type)));
			tvCard.setText(Html.fromHtml(context.getString(R.string.guest_passenger)));
			
			TextView tvCommission = (TextView) window.findViewById(R.id.tv_commission);
			TextView tvTotalAmount = (TextView) window.findViewById(R.id.tv_total_amount);
			tvCommission.setText(Html.fromHtml(tripDTO.getTripAdminCommission()));
			tvTotalAmount.setText(Html.fromHtml(tripDTO.getBalance()));
		}
		

		Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Refers to the field, which holds the dialog most recently shown.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	class MovementsTask extends AsyncTask<String, Void, ResultDTO>
	{
		/**
		 * Only created for page 1; later pages use the load-more footer instead.
		 */
		ProgressDialog mProgressDialog;
		
		@Override
		protected ResultDTO doInBackground(String... data) 
		{
			ResultDTO result = null;
			try 
			{
				// Any exception here leaves result null, which onPostExecute reports as a server
				// error on page 1.
				result = new CreditCardDAO().movements(data[0],data[1],data[2],data[3]); 
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// Page 1 blocks with a full-screen loader; later pages show only the footer.
			if(page == 1)
			{
				mProgressDialog = ProgressDialog.show(context, null, null);
				mProgressDialog.setContentView(R.layout.progressloader);
			}
			else
			{
				llLoadMore.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPostExecute(ResultDTO result) 
		{
			try 
			{
				// Hides whichever indicator onPreExecute showed; page has not yet been advanced
				// because setValues runs later.
				if(page == 1 && mProgressDialog != null && mProgressDialog.isShowing())
				{
					mProgressDialog.dismiss();
				}
				else
				{
					llLoadMore.setVisibility(View.GONE);
				}
				// Reset before checking the result, so only setValues with a full page turns
				// loading back on; a failed later page stops further loading.
				bLoadMore = false;
				// Errors are only shown for page 1; failures on later pages are silent.
				if (result == null) 
				{
					if(page == 1)
					{
						dialogOK(context, getString(R.string.server_error), false);
					}
				}
				else if (result.getSuccess().equals("-2")) 
				{ 
					if(page == 1)
					{
						dialogOK(context, result.getMessage(), false);
					}
				} 
				else if (result.getSuccess().equals("0")) 
				{ 
					if(page == 1)
					{
						dialogOK(context, result.getMessage(), false);
					}
					else
					{
						bLoadMore = false;
					}
				}
				else if (result.getSuccess().equals("1")) 
				{ 
					// Only code "1" updates the list and balance.
					setValues(result);
				}
				else		
				{
					if(page == 1)
					{
						dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
					}
				}
				cancel(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
