/*
 * Shows the logged-in passenger's profile, filled from the stored session user and saved cards,
 * with links to the screens that change them. onCreate binds the views in initLayout, then
 * setValues reads the session and fills those views. The edit, credit, coupon and card screens are
 * started with request code 1001, and onActivityResult refreshes the header and values when one of
 * them returns RESULT_OK. onRestart re-reads the session and closes the screen once it reports a
 * logout. A separate builder makes a language dialog that saves the choice and reloads the
 * activity.
 */
package com.it.taxi40;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.CardAdapter;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.FullViewDig;
import com.it.taxi40.utils.ViewResize;

public class PassengerProfile extends BaseActivity implements View.OnClickListener {

	Context context;
	ImageView ivProfile;
	TextView tvEdit,tvCouponCode,tvDesitioCreditAdd,tvMyCards,tvChangePassword;
	TextView tvName, tvFirstName, tvLastName, tvMobile, tvEmail,tvDesitioCredit;
	ListView lvCards;
	Button btnCash,btnCard,btnRequestRide;
	ScrollView scrollView;
	/**
	 * Created in onCreate before setValues, which uses it to show the profile photo.
	 */
	private ImageLoader imageLoader; 

	@Override
	public void onBackPressed() {
		// the device back button only closes the slide menu
		if (menu == 1) slideMenu();
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// A fresh AppSession is read on every restart, and the screen closes when it reports a
		// logout.
		appSession = new AppSession(context);
		if(appSession.isLogout()) 
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any setup failure is only printed, so a broken layout leaves a partly built screen
		// instead of a crash.
		try {
			setContentView(R.layout.passenger_profile);
			context = this;

			// Views must be bound before setValues writes to them, and imageLoader must exist
			// before setValues shows the photo.
			initLayout();
			initHeaderPassenger(context);
			imageLoader = new ImageLoader(context);
			setValues();

			/*
			 * Scroll up to the top
			 */

			scrollView.post(new Runnable() 
			{
				@Override
				public void run() {
					// Posted to run after the pending layout pass, so the scroll applies to the
					// final content height.
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});


			// google analytics
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME,getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build()); 
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvFirstName = (TextView) findViewById(R.id.tv_first_name);
		tvLastName = (TextView) findViewById(R.id.tv_last_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		tvCouponCode = (TextView) findViewById(R.id.tv_coupon_code);
		tvCouponCode.setOnClickListener(this);
		
		tvMyCards = (TextView) findViewById(R.id.tv_my_cards);
		tvMyCards.setOnClickListener(this);
		lvCards = (ListView) findViewById(R.id.lv_card);
		// Stays hidden until setValues finds at least one saved card.
		lvCards.setVisibility(View.GONE);
		
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		
		tvDesitioCredit = (TextView) findViewById(R.id.tv_desitio_credit);
		
		tvDesitioCreditAdd = (TextView) findViewById(R.id.tv_desitio_credit_add);
		tvDesitioCreditAdd.setOnClickListener(this);
		// Stays hidden until setValues finds a negative credit balance.
		tvDesitioCreditAdd.setVisibility(View.GONE);
		
		tvChangePassword = (TextView) findViewById(R.id.tv_change_password);
		tvChangePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_password:
			startActivity(new Intent(context,ChangePassword.class));
			break;
			
		case R.id.iv_profile:
			// A null or empty image name makes the tap do nothing.
			if(appSession.getUser()!=null && appSession.getUser().getUserProfileImage()!=null
					&& !appSession.getUser().getUserProfileImage().equals("")) {
				// The full URL is the session's image base URL followed by the stored file name.
				String picturePath = appSession.getUrls().getUserImage()+appSession.getUser().getUserProfileImage();
				Dialog ImgDig = new FullViewDig(context, picturePath, R.drawable.default_user);
				ImgDig.show();
			}
			break;
			
		case R.id.tv_edit:
			startActivityForResult(new Intent(context, PassengerProfileEdit.class), 1001);
			break;
			
		case R.id.tv_desitio_credit_add:
			startActivityForResult(new Intent(context, AddDesitioCredit.class), 1001);
			break;
			
		case R.id.tv_coupon_code:
			startActivityForResult(new Intent(context, CouponCode.class).putExtra("className", "PassengerProfile"), 1001);
			break;
		case R.id.tv_my_cards:
			// With a null or empty card list, AddCreditCard gets className "PassengerHome",
			// otherwise "PassengerProfile". Both cases use 1001, so an OK result refreshes this
			// screen.
			if(appSession.getCreditCardList() == null || appSession.getCreditCardList().size() == 0 ) 
				startActivityForResult(new Intent(context, AddCreditCard.class).putExtra("className", "PassengerHome"), 1001);

			else
			startActivityForResult(new Intent(context, AddCreditCard.class).putExtra("className", "PassengerProfile"), 1001);
			break;
		default:
			break;
		}
	}

	void setValues() {
		try {
			// Re-read on each call so a refresh after an edit shows the stored values. With no
			// user, a toast appears and the views keep their contents.
			appSession = new AppSession(this);
			if (appSession.getUser() == null) {
				Toast.makeText(context, getString(R.string.user_info_missing),
						Toast.LENGTH_LONG).show();
			} else {
				
				if(appSession.getUser().getUserProfileImage()!=null 
						&& !appSession.getUser().getUserProfileImage().equals("")) 
				{
					imageLoader.DisplayImage(appSession.getUrls().getUserImage()+appSession.getUser().getUserProfileImage(), 
							context, ivProfile, 0, 0, 0, R.drawable.default_user, 160, false);
				}
				else {
					ivProfile.setImageResource(R.drawable.default_user);
				}
				// With a null list no adapter is set and the list keeps its current visibility.
				if (appSession.getCreditCardList() != null) {
					CardAdapter adap = new CardAdapter(context,
							R.layout.listitem_mycards,
							appSession.getCreditCardList(), lvCards);
					lvCards.setAdapter(adap);
					if(appSession.getCreditCardList().size()>0){
						lvCards.setVisibility(View.VISIBLE);
					}else{
						lvCards.setVisibility(View.GONE);
					}
					ViewResize.getListViewSize(lvCards);
				}
				// Html.fromHtml turns HTML markup or entities stored in these fields into
				// formatted text.
				tvName.setText(Html.fromHtml(appSession.getUser()
						.getUserFirstName() + " "
						+ appSession.getUser().getUserLastName()));
				tvFirstName.setText(Html.fromHtml(appSession.getUser()
						.getUserFirstName()));
				tvLastName.setText(Html.fromHtml(appSession.getUser()
						.getUserLastName()));
				tvMobile.setText(Html.fromHtml(appSession.getUser()
						.getUserMobileNumber()));
				tvEmail.setText(Html.fromHtml(appSession.getUser()
						.getUserEmailAddress()));
				
				// The credit is stored as a string. A null or non-numeric value throws, and the
				// throw is caught below, so the credit text and add link keep their old state
				// while the fields above are already set. For example "-12.5" shows the add link,
				// while "0" hides it.
				double creditAmount = Double.parseDouble(appSession.getUser().getUserDesitioCredit());
				tvDesitioCredit.setText(Html.fromHtml(decimalFormat.format(creditAmount)));
				
				if(creditAmount < 0.0) tvDesitioCreditAdd.setVisibility(View.VISIBLE);
				else tvDesitioCreditAdd.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed return leaves the screen as it was.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			initHeaderPassenger(context);
			setValues();
		}
	}

	/**
	 * The dialog can't be dismissed, so one of the two buttons must be chosen. Picking the
	 * language already stored does nothing. Otherwise the language is saved, the language-dialog
	 * flag is cleared, the language is applied, and the activity is reloaded with its own intent.
	 */
	Dialog showLanguageDialog(final Context context)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(R.string.select_langauge);
		dialog.setCancelable(false);
		dialog.setNegativeButton(context.getText(R.string.spanish), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Read at click time so the check uses the language stored at that moment.
				appSession = new AppSession(context);
				if(!appSession.getLanguage().equals("es"))
				{
					appSession.setLanguage("es");
					appSession.setLanguageDialog(false);
					setLanguage("es");
					updateActivity(getIntent());
				}
			}
		});

		dialog.setPositiveButton(context.getText(R.string.english), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				appSession = new AppSession(context);
				if(!appSession.getLanguage().equals("en"))
				{
					appSession.setLanguage("en");
					appSession.setLanguageDialog(false);
					setLanguage("en");
					updateActivity(getIntent());
				}
			}
		});
		return dialog.create();
	}
}
