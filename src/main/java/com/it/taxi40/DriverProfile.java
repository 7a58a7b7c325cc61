/*
 * Shows the signed-in driver's personal, vehicle, credit and rating details from AppSession, and
 * routes taps to full-size photo viewers or to the edit, password and bank screens. onCreate binds
 * the views, builds the two image loaders, and then calls setValues, which fills the views and
 * reassigns appSession; the city-list request that follows relies on that. The city list is a
 * static field shared by every instance and is fetched in the background only while it is null or
 * empty. setCity replaces the stored city value in tvCity with the city's name once both the user
 * and the list are present. Returning from the edit screen with RESULT_OK repeats the header and
 * value setup.
 */
package com.it.taxi40;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.CityDAO;
import com.it.taxi40.dto.CityDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.FullViewDig;

import java.util.List;

public class DriverProfile extends BaseActivity implements View.OnClickListener
{

	Button btnEditBankInfo;
	Context context;
	private ImageLoader imageLoader1;
	private ImageLoader imageLoader2;
	ImageView ivProfile, ivVehicle;
	ListView lvCards;
	RatingBar ratingBar;
	ScrollView scrollView;
	/**
	 * Shared by all instances of this screen; it stays null after a failed or non-'1' response, so
	 * the next onCreate requests it again.
	 */
	public static List<CityDTO> cityList;
	TextView tvBrand, tvChangePassword, tvCity, tvDesitioCredit, tvDriverLicence, tvEdit,
			tvEmail, tvFirstName, tvLastName, tvLicencePlate, tvMobile, tvModel, tvName, tvTelephone,
			tvYear;

	@Override
	public void onBackPressed()
	{
		// Acts only when menu equals 1; super is not called, so any other value leaves the press
		// unhandled and this screen stays open.
		if (menu == 1)
			slideMenu();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A new AppSession is built so the logout flag is read again on each restart; if it is
		// set, the screen closes instead of showing stale data.
		appSession = new AppSession(context);
		if (appSession.isLogout())
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.driver_profile);
			context = this;
			initLayout();
			initHeaderDriver(context);
			// Both loaders must exist before setValues, which calls DisplayImage on them: one for
			// the profile photo and one for the vehicle photo.
			imageLoader1 = new ImageLoader(context);
			imageLoader2 = new ImageLoader(context);
			setValues();

			// scroll to top
			scrollView.post(new Runnable()
			{
				public void run()
				{
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});

			// This check reads the appSession that setValues assigned just above, so it depends on
			// that order; with no URLs configured, no request is made and tvCity keeps the raw
			// stored value.
			if (cityList == null || cityList.size() == 0)
			{
				if (appSession.getUrls() != null)
					new CityListTask()
							.execute(appSession.getUrls().getWebServicesDirectory()
									+ "mapCityListing.php?", appSession.getLanguage());
			}

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);

		} catch (Exception e)
		{
			// Any failure during setup is only printed, so the screen may stay open with views
			// that are only partly bound.
			e.printStackTrace();
		}
	}

	void initLayout()
	{
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvEdit.setOnClickListener(this);
		ivProfile = (ImageView) findViewById(R.id.iv_profile);
		ivProfile.setOnClickListener(this);
		ivVehicle = (ImageView) findViewById(R.id.iv_vehicle);
		ivVehicle.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvFirstName = (TextView) findViewById(R.id.tv_first_name);
		tvLastName = (TextView) findViewById(R.id.tv_last_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvModel = (TextView) findViewById(R.id.tv_model);
		tvYear = (TextView) findViewById(R.id.tv_year);
		tvTelephone = (TextView) findViewById(R.id.tv_telephone_no);
		tvLicencePlate = (TextView) findViewById(R.id.tv_licence_plate);
		tvDriverLicence = (TextView) findViewById(R.id.tv_driver_licence);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		btnEditBankInfo = (Button) findViewById(R.id.btn_edit_bank_information);
		btnEditBankInfo.setOnClickListener(this);
		tvDesitioCredit = (TextView) findViewById(R.id.tv_desitio_credit);
		ratingBar = (RatingBar) findViewById(R.id.rb);
		tvChangePassword = (TextView) findViewById(R.id.tv_change_password);
		tvChangePassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_vehicle:
				// The viewer opens only for a non-empty photo name, using the vehicle image base
				// URL plus that name; with no photo, the tap does nothing.
				if (appSession.getVehicle() != null
						&& appSession.getVehicle().getVehiclePhoto() != null
						&& !appSession.getVehicle().getVehiclePhoto().equals(""))
					new FullViewDig(context, appSession.getUrls().getVehicleImage()
							+ appSession.getVehicle().getVehiclePhoto(), R.drawable.default_vehicle)
							.show();
				break;

			case R.id.iv_profile:
				if (appSession.getUser() != null
						&& appSession.getUser().getUserProfileImage() != null
						&& !appSession.getUser().getUserProfileImage().equals(""))
					new FullViewDig(context, appSession.getUrls().getUserImage()
							+ appSession.getUser().getUserProfileImage(), R.drawable.default_user)
							.show();
				break;

			case R.id.tv_change_password:
				startActivity(new Intent(context, ChangePassword.class));
				break;

			case R.id.tv_edit:
				// Request code 1001 is matched in onActivityResult to refresh the shown values
				// after an edit.
				startActivityForResult(new Intent(context, EditDriverVehicleInfo.class), 1001);
				break;

			case R.id.btn_edit_bank_information:
				startActivity(new Intent(context, BankInformation.class).putExtra("className",
						"DriverProfile"));
				break;

		}
	}

	class CityListTask extends AsyncTask<String, Void, ResultDTO>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected ResultDTO doInBackground(String... params)
		{
			// params[0] is the full listing URL and params[1] the language code, in the order
			// passed to execute in onCreate.
			return new CityDAO().getCityList(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if (result != null)
				{
					// Only success code '1' stores the list and updates tvCity; '-2', '0', any
					// other code or a null result leave cityList unchanged and show no message.
					if (!result.getSuccess().equals("-2"))
					{
						if (!result.getSuccess().equals("0"))
						{
							if (result.getSuccess().equals("1"))
							{
								cityList = result.getCityList();
								setCity();
							}
						}
					}
				}
				cancel(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	void setValues()
	{
		try
		{
			appSession = new AppSession(this);

			// Both user and vehicle are required; if either is missing, only a toast appears and
			// every view keeps its layout default.
			if (appSession.getUser() != null && appSession.getVehicle() != null)
			{

				if (appSession.getUser().getUserProfileImage() != null
						&& !appSession.getUser().getUserProfileImage().equals(""))
					imageLoader1.DisplayImage(appSession.getUrls().getUserImage()
							+ appSession.getUser().getUserProfileImage(), context, ivProfile, 0, 0,
							0, R.drawable.default_user, 160, false);
				else
					ivProfile.setImageResource(R.drawable.default_user);

				if (appSession.getVehicle().getVehiclePhoto() != null
						&& !appSession.getVehicle().getVehiclePhoto().equals(""))
					imageLoader2.DisplayImage(appSession.getUrls().getVehicleImage()
							+ appSession.getVehicle().getVehiclePhoto(), context, ivVehicle, 0, 0,
							0, R.drawable.default_vehicle, 160, false);
				else
					ivVehicle.setImageResource(R.drawable.default_vehicle);

				// Values go through Html.fromHtml, so tags and entities in the stored strings are
				// rendered rather than shown literally.
				tvName.setText(Html.fromHtml(appSession.getUser().getUserFirstName() + " "
						+ appSession.getUser().getUserLastName()));
				tvFirstName.setText(Html.fromHtml(appSession.getUser().getUserFirstName()));
				tvLastName.setText(Html.fromHtml(appSession.getUser().getUserLastName()));
				tvMobile.setText(Html.fromHtml(appSession.getUser().getUserMobileNumber()));
				tvEmail.setText(Html.fromHtml(appSession.getUser().getUserEmailAddress()));
				tvTelephone.setText(Html.fromHtml(appSession.getUser().getUserTelephoneNo()));
				tvCity.setText(Html.fromHtml(appSession.getUser().getUserCity()));
				tvBrand.setText(Html.fromHtml(appSession.getVehicle().getVehicleBrand()));
				tvModel.setText(Html.fromHtml(appSession.getVehicle().getVehicleModel()));
				tvYear.setText(Html.fromHtml(appSession.getVehicle().getVehicleModelYear()));
				tvLicencePlate.setText(Html.fromHtml(appSession.getVehicle()
						.getVehicleLicensePlateNo()));
				tvDriverLicence.setText(Html.fromHtml(appSession.getVehicle()
						.getVehicleDriverLicenceNumber()));
				// Numeric credit is parsed and reformatted with decimalFormat; for example, '12.5'
				// becomes 12.5 before formatting, and text that is not a number is shown
				// unchanged.
				try {
					tvDesitioCredit.setText(Html.fromHtml(decimalFormat.format(Double
							.parseDouble(appSession.getUser().getUserDesitioCredit()))));
				} catch (NumberFormatException e) {
					tvDesitioCredit.setText(Html.fromHtml(appSession.getUser().getUserDesitioCredit()));
				}
				// The rating is set only for a non-empty value; otherwise the bar keeps its
				// default.
				if (appSession.getUser().getUserAverageRate() != null
						&& !appSession.getUser().getUserAverageRate().equals(""))
					ratingBar.setRating(Float.parseFloat(appSession.getUser().getUserAverageRate()));
				// tvCity was just set to the stored city value; setCity swaps in the matching name
				// when the list is already loaded, and otherwise CityListTask calls it after the
				// fetch.
				setCity();
			} else
				Toast.makeText(context, getString(R.string.user_info_missing), Toast.LENGTH_LONG)
						.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful return from the edit screen reloads the header and values; a cancelled
		// edit leaves the screen as it was.
		if (requestCode == 1001 && resultCode == RESULT_OK)
		{
			initHeaderDriver(context);
			setValues();
		}
	}

	void setCity()
	{
		// The user's city field is compared with each entry's map id; the first match wins, and
		// with no match tvCity keeps the raw value.
		if (cityList != null && appSession.getUser() != null)
			for (int i = 0; i < cityList.size(); i++)
			{
				if (appSession.getUser().getUserCity().equals(cityList.get(i).getMapId()))
				{
					tvCity.setText(Html.fromHtml(cityList.get(i).getMapCity()));
					break;
				}
			}
	}

	Dialog showLanguageDialog(final Context context)
	{
		// The dialog cannot be dismissed without a choice: Spanish is on the negative button and
		// English on the positive one.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.select_langauge);
		builder.setCancelable(false);
		builder.setNegativeButton(context.getText(R.string.spanish),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						appSession = new AppSession(context);
						// Nothing happens when 'es' is already the session language, so picking
						// the current language does not reload the activity.
						if (!appSession.getLanguage().equals("es"))
						{
							appSession.setLanguage("es");
							appSession.setLanguageDialog(false);
							setLanguage("es");
							updateActivity(getIntent());
						}
					}

				});
		builder.setPositiveButton(context.getText(R.string.english),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						appSession = new AppSession(context);
						// Mirrors the Spanish branch for 'en'; the session is rebuilt from the
						// given context before comparing.
						if (!appSession.getLanguage().equals("en"))
						{
							appSession.setLanguage("en");
							appSession.setLanguageDialog(false);
							setLanguage("en");
							updateActivity(getIntent());
						}
					}
				});
		return builder.create();
	}

}
