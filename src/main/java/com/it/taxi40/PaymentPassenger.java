/*
 * Shows the fare of a passenger's completed trip that still awaits payment, lets the passenger
 * pick a stored card and give a star rating, and sends that rating to the server. onCreate builds
 * the views and the card spinner, then RideInfoTask fetches the trip for the pending trip id held
 * in the session. Its result fills the shared fields tripId, userId, date, amount, cardId and
 * tripCardRejectStatus, which setvalues and setCardSelected then render. The pay button starts
 * PaymentConfirmTask only after onRatingChanged has stored a non-empty rating, and a success
 * clears the pending trip in the session and opens PassengerHome. The retry button and onRestart
 * repeat the trip fetch.
 */
package com.it.taxi40;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.CardSpinnerAdapter;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentPassenger extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, AdapterView.OnItemSelectedListener
{
	Context			context = this;
	TextView		tvDate, tvAmount, tvPayNow, tvMenu, tvFeedback, tvRejectedString;
	RatingBar		ratingBar;
	ImageView ivCard;
	Button btnRetry;
	/**
	 * Trip fields start empty and are filled by RideInfoTask; the reject flag starts at "0", so
	 * the first render shows a plain black amount.
	 */
	String			tripId = "", userId = "", rating = "", cardId = "",date="",amount="",tripCardRejectStatus="0";
	Spinner				sCard;
	/**
	 * Spinner rows, each a map with the keys value, id and type; row 0 is always the placeholder
	 * row with id "-1".
	 */
	List<HashMap<String, String>>	cardList;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.payment_passenger);
			context = this;
			appSession = new AppSession(this);
			initLayout();
			// Checks run in order (network, then user, then URLs); the first failure shows a
			// dialog and no fetch is started.
			if (!isNetworkAvailable())
			{
				dialogOK(context, getString(R.string.network_error), false);
				btnRetry.setVisibility(View.VISIBLE);
			} else
			{
				if (appSession.getUser() == null)
				{
					dialogOK(context, context.getString(R.string.user_info_missing), false);
				} else
				{
					if (appSession.getUrls() != null)
					{
						// Parameters are URL, pending trip id, user type and language, in the
						// order RideInfoTask passes them to rideInfo.
						new RideInfoTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=getRequestedTripInfo",
								appSession.getUser().getPassengerPayemntPendingTripId(), appSession.getUser().getUserType(), appSession.getLanguage());
					} else
					{
						dialogOK(context, context.getString(R.string.url_missing), false);
					}
				}
			}
			// Runs whether or not a fetch started; the fetch is asynchronous, so setvalues here
			// shows the empty initial date and amount until RideInfoTask calls it again.
			setSpinnercard(appSession.getCreditCardList());
			setvalues();
			// Sends a screen view to Google Analytics named after this activity's simple class
			// name.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void initLayout()
	{
		tvDate = (TextView) findViewById(R.id.tv_date);
		tvAmount = (TextView) findViewById(R.id.tv_ride_charges);
		tvPayNow = (TextView) findViewById(R.id.tv_pay_now);
		tvPayNow.setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar_CompletedRde);
		ratingBar.setOnRatingBarChangeListener(this);
		sCard = (Spinner) findViewById(R.id.s_card);
		tvMenu = (TextView) findViewById(R.id.tv_menu);
		tvMenu.setVisibility(View.INVISIBLE);
		tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(this);
		btnRetry = (Button) findViewById(R.id.btn_retry);
		btnRetry.setOnClickListener(this);
		btnRetry.setVisibility(View.VISIBLE);
		ivCard=(ImageView)findViewById(R.id.iv_card);
		tvRejectedString=(TextView)findViewById(R.id.tv_rejected_string);
	}
	void setvalues()
	{
		// The date text is parsed as HTML, so any markup it holds is rendered rather than shown as
		// text.
		tvDate.setText(Html.fromHtml(date));
		// Status "1" shows the amount as a negative in red with the rejected text on a second
		// line, e.g. amount "12.50" gives "-$12.50"; any other status, including "0", gives
		// "$12.50" in black.
		if(tripCardRejectStatus.equals("1"))
		{
			tvAmount.setText(Html.fromHtml("-$"+amount+"<br>"+getString(R.string.rejected)));
			tvAmount.setTextColor(Color.RED);
			tvRejectedString.setVisibility(View.VISIBLE);
		}
		else
		{
			tvAmount.setText(Html.fromHtml("$"+amount));
			tvAmount.setTextColor(Color.BLACK);
			tvRejectedString.setVisibility(View.GONE);
		}
		
	}
	private void setSpinnercard(List<CreditCardDTO> creditCardList)
	{
		try
		{
			// The placeholder is added first so that position 0 never maps to a real card; its
			// empty type makes setCardImage show the generic icon.
			cardList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> hm2 = new HashMap<String, String>();
			hm2.put("value", getString(R.string.payment_by_card));
			hm2.put("id", "-1");
			hm2.put("type", "");
			cardList.add(hm2);
			// A null card list throws here and is caught below, leaving cardList with only the
			// placeholder and no adapter set on the spinner.
			for (int i = 0; i < creditCardList.size(); i++)
			{
				HashMap<String, String> hm = new HashMap<String, String>();
				// Appending "" turns each value into a string, so a null getter result is stored
				// as the text "null".
				hm.put("value", creditCardList.get(i).getPassengerCardNo() + "");
				hm.put("id", creditCardList.get(i).getPassengerCardId()+"");
				hm.put("type", creditCardList.get(i).getPassengerCardType()+"");
				cardList.add(hm);
			}
			CardSpinnerAdapter adapterCard = new CardSpinnerAdapter(PaymentPassenger.this, R.layout.spinner, cardList);
			sCard.setAdapter(adapterCard);
			sCard.setOnItemSelectedListener(this);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Searches cardList for the row whose id equals the trip's cardId, selects it and shows its
	 * card image; with no match the selection is unchanged and the empty type gives the generic
	 * icon.
	 */
	void setCardSelected()
	{
		if(cardList!=null  && sCard!=null)
		{
			String cardType="";
	    for(int i=0;i<cardList.size();i++)
	    {
	    	// Every row has an "id" key, so this lookup never returns null.
	    	if(cardList.get(i).get("id").equals(cardId))
	    	{
	    		sCard.setSelection(i);
	    		cardType=cardList.get(i).get("type");
	    		break;
	    	}
	    }
	    setCardImage(ivCard,cardType);

		}
	}
	/**
	 * Maps a card type name to an icon without regard to case, accepting both spaced and
	 * underscored spellings; e.g. "VISA_ELECTRON" matches "visa_electron" and shows the Visa icon,
	 * and an unknown or empty type shows card_icon. A null type would throw.
	 */
	void setCardImage(ImageView ivCard,String cardType)
	{
		if(cardType.equalsIgnoreCase("visa"))
		{
			ivCard.setImageResource(R.drawable.cj_visa);
		}
		else if(cardType.equalsIgnoreCase("Visa Electron"))
		{
			ivCard.setImageResource(R.drawable.cj_visa);
		}
		else if(cardType.equalsIgnoreCase("visa_electron"))
		{
			ivCard.setImageResource(R.drawable.cj_visa);
		}
		else if(cardType.equalsIgnoreCase("mastercard"))
		{
			ivCard.setImageResource(R.drawable.cj_mastercrd);
		}
		else if(cardType.equalsIgnoreCase("American Express"))
		{
			ivCard.setImageResource(R.drawable.cj_american);
		}
		else if(cardType.equalsIgnoreCase("american_express"))
		{
			ivCard.setImageResource(R.drawable.cj_american);
		}
		else if(cardType.equalsIgnoreCase("Diners Club Carte Blanche"))
		{
			ivCard.setImageResource(R.drawable.cj_dinersclub);
		}
		else if(cardType.equalsIgnoreCase("diners_club_carte_blanche"))
		{
			ivCard.setImageResource(R.drawable.cj_dinersclub);
		}
		else if(cardType.equalsIgnoreCase("diners_club"))
		{
			ivCard.setImageResource(R.drawable.cj_dinersclub);
		}
		else if(cardType.equalsIgnoreCase("Diners Club"))
		{
			ivCard.setImageResource(R.drawable.cj_dinersclub);
		}
		else if(cardType.equalsIgnoreCase("Discover"))
		{
			ivCard.setImageResource(R.drawable.cj_discover);
		}
		else if(cardType.equalsIgnoreCase("JCB"))
		{
			ivCard.setImageResource(R.drawable.cj_jcb);
		}
		else
		{
			ivCard.setImageResource(R.drawable.card_icon);
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		switch (parent.getId())
		{
		// Only the card spinner is handled; picking the placeholder sets cardId to "-1".
		case R.id.s_card:
			cardId = cardList.get(position).get("id");
			setCardImage(ivCard,cardList.get(position).get("type"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	/**
	 * A fresh AppSession picks up any logout made while this screen was stopped; otherwise the
	 * trip is fetched again when tripId, userId or cardId is still empty.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		appSession = new AppSession(context);
		if (appSession.isLogout())
		{
			finish();
		}
		else if (tripId == null || tripId.equals("") || userId == null || userId.equals("") || cardId == null || cardId.equals(""))
		{
			if (!isNetworkAvailable())
			{
				dialogOK(context, getString(R.string.network_error), false);
				btnRetry.setVisibility(View.VISIBLE);
			} 
			else
			{
				if (appSession.getUser() == null)
				{
					dialogOK(context, context.getString(R.string.user_info_missing), false);
				} 
				else
				{
					if (appSession.getUrls() != null)
					{
						new RideInfoTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=getRequestedTripInfo",
								appSession.getUser().getPassengerPayemntPendingTripId(), appSession.getUser().getUserType(), appSession.getLanguage());
					} 
					else
					{
						dialogOK(context, context.getString(R.string.url_missing), false);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.tv_pay_now:
			// Validation comes first, so no request is made until a rating is set.
			if (isValidate())
			{
				if (!isNetworkAvailable())
				{
					dialogOK(context, getString(R.string.network_error), false);
				} else
				{
					if (appSession.getUser() == null)
					{
						dialogOK(context, context.getString(R.string.user_info_missing), false);
					} else
					{
						if (appSession.getUrls() != null)
						{
							// Parameters are URL, the signed-in user's id, the trip's driver user
							// id, trip id, rating and language, matching the order
							// PaymentConfirmTask passes them to rating.
							new PaymentConfirmTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=driverRating",
									appSession.getUser().getUserId(), userId, tripId, rating, appSession.getLanguage());
						} else
						{
							dialogOK(context, context.getString(R.string.url_missing), false);
						}
					}
				}
			}
			break;
		case R.id.tv_feedback:
			// Feedback needs a non-empty support email address from the session URLs.
			if (appSession.getUrls() == null || appSession.getUrls().getSupportEmailAddress() == null || appSession.getUrls().getSupportEmailAddress().equals(""))
			{
				dialogOK(context, getString(R.string.url_missing), false);
			} 
			else
			{
				feedback(context, appSession.getUrls().getSupportEmailAddress());
			}
			break;
		case R.id.btn_retry:
			if (!isNetworkAvailable())
			{
				dialogOK(context, getString(R.string.network_error), false);
			} else
			{
				if (appSession.getUser() == null)
				{
					dialogOK(context, context.getString(R.string.user_info_missing), false);
				} else
				{
					if (appSession.getUrls() != null)
					{
						new RideInfoTask().execute(appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=getRequestedTripInfo",
								appSession.getUser().getPassengerPayemntPendingTripId(), appSession.getUser().getUserType(), appSession.getLanguage());
					} else
					{
						dialogOK(context, context.getString(R.string.url_missing), false);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for a non-empty rating; otherwise shows a toast and returns false.
	 */
	private boolean isValidate()
	{
		boolean valid = false;
		if (rating != null && !rating.equals(""))
		{
			valid = true;
		}
		else
		{
			Toast.makeText(context, getResources().getString(R.string.rating_valid), Toast.LENGTH_SHORT).show();
		}
		return valid;
	}

	/**
	 * Fetches the trip in the background; any exception gives a null result, which onPostExecute
	 * reports as a server error.
	 */
	class RideInfoTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog	mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params)
		{
			ResultDTO result = null;
			try
			{
				result = new UrlDAO().rideInfo(params[0], params[1], params[2], params[3]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Retry is hidden while the request runs and shown again for a null, "-2" or "0"
			// result.
			btnRetry.setVisibility(View.GONE);
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				// A null result is a server error, "-2" and "0" show the server's message, and "1"
				// with trip data updates the fields; "1" with no trip changes nothing, and any
				// other code is shown next to the unknown-code text.
				if (result == null)
				{
					btnRetry.setVisibility(View.VISIBLE);
					dialogOK(context, getString(R.string.server_error), false);
				} 
				else if (result.getSuccess().equals("-2"))
				{
					btnRetry.setVisibility(View.VISIBLE);
					dialogOK(context, result.getMessage(), false);
				} 
				else if (result.getSuccess().equals("0"))
				{
					btnRetry.setVisibility(View.VISIBLE);
					dialogOK(context, result.getMessage(), false);
				} 
				else if (result.getSuccess().equals("1"))
				{
					if (result.getTrip() != null)
					{
						tripId = result.getTrip().getTripId();
						userId = result.getTrip().getTripDriverUserId();
						date=result.getTrip().getTripCreateDateTime();
						amount=result.getTrip().getTripTotalAmount();
						cardId=result.getTrip().getTripCardId();
						tripCardRejectStatus=result.getTrip().getTripCardRejectStatus();
						// Renders date and amount first, then selects the spinner row matching the
						// trip's card.
						setvalues();
						setCardSelected();
					}
				} 
				else
				{
					dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the rating in the background; as in RideInfoTask, an exception gives a null result
	 * that is reported as a server error.
	 */
	class PaymentConfirmTask extends AsyncTask<String, Void, ResultDTO>
	{
		ProgressDialog	mProgressDialog;

		@Override
		protected ResultDTO doInBackground(String... params)
		{
			ResultDTO result = null;
			try
			{
				result = new UrlDAO().rating(params[0], params[1], params[2], params[3], params[4], params[5]);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected void onPostExecute(ResultDTO result)
		{
			try
			{
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				if (result == null)
				{
					dialogOK(context, getString(R.string.server_error), false);
				} 
				else if (result.getSuccess().equals("-2"))
				{
					dialogOK(context, result.getMessage(), false);
				} 
				else if (result.getSuccess().equals("0"))
				{
					dialogOK(context, result.getMessage(), false);
				} 
				else if (result.getSuccess().equals("1"))
				{
					// The session is reread to get the latest user, then its pending trip id is
					// cleared, payment status is set to "0", credit is set from the returned
					// amount and the ride status is cleared, all before leaving.
					appSession = new AppSession(context);
					UserDTO user = appSession.getUser();
					user.setPassengerPayemntPendingTripId("");
					user.setPassengerPaymentStatus("0");
					user.setUserDesitioCredit(result.getAmount()+"");
					appSession.setUser(user);
					appSession.setRideStatus("");
					startActivity(new Intent(context, PassengerHome.class));
					// finish removes this screen so that going back from PassengerHome does not
					// return to it.
					finish();
				} 
				else
				{
					dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back is ignored; this screen closes through finish on payment success or on logout seen in
	 * onRestart.
	 */
	@Override
	public void onBackPressed()
	{
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Zero stars are stored as an empty rating so that isValidate rejects them; otherwise the
	 * float becomes text, e.g. 3.5 stars gives "3.5" and 4 stars gives "4.0".
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float strVote, boolean fromUser)
	{
		rating = "";
		if (strVote == 0)
		{
			rating = "";
		} else
			rating = strVote + "";
	}
}
