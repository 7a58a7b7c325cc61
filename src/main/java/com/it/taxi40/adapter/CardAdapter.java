/*
 * Lists the passenger's saved cards, each row showing its number and a remove cross. Tapping the
 * cross opens a yes/no dialog; yes starts RemoveCardTask with the web services URL, user id, card
 * id and language. On a "1" answer the card is removed from the adapter, the list that backs it is
 * saved to the session, and the list view is hidden once no card is left; otherwise a toast gives
 * the server message or a generic error.
 */
package com.it.taxi40.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.taxi40.R;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dto.CreditCardDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.ViewResize;

import java.util.List;

/** PassengerProfile's saved cards (listitem_mycards); iv_cross removes a card after a confirmation. */
public class CardAdapter extends ArrayAdapter<CreditCardDTO> {
	private int resource;
	private List<CreditCardDTO> cardList;
	private ListView listView;

	public CardAdapter(Context context, int resource, List<CreditCardDTO> cardList, ListView listView) {
		super(context, resource, cardList);
		this.resource = resource;
		this.cardList = cardList;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		final CreditCardDTO card = getItem(position);
		((TextView) view.findViewById(R.id.tv_card_number)).setText(Html.fromHtml(card.getPassengerCardNo()));
		// The listener is set on every bind, not only on inflation, because a recycled row must
		// remove the card now at this position, not the one it showed before.
		view.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRemove(card);
			}
		});
		return view;
	}

	void confirmRemove(final CreditCardDTO card) {
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		((TextView) dialog.findViewById(R.id.tv_message)).setText(Html.fromHtml(getContext().getString(R.string.card_delete_confirm)));
		dialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppSession appSession = new AppSession(getContext());
				// Without a session user or URLs nothing is sent and the generic remove error is
				// shown.
				if (appSession.getUser() == null || appSession.getUrls() == null) {
					Toast.makeText(getContext(), getContext().getString(R.string.remove_card_error), Toast.LENGTH_LONG).show();
				} else {
					new RemoveCardTask(card).execute(appSession.getUrls().getWebServicesDirectory() + "passengerInfo.php?method=removeCreditCard",
							appSession.getUser().getUserId(), card.getPassengerCardId(), appSession.getLanguage());
				}
			}
		});
		dialog.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	class RemoveCardTask extends AsyncTask<String, Void, ResultDTO> {
		CreditCardDTO card;
		ProgressDialog mProgressDialog;

		RemoveCardTask(CreditCardDTO card) {
			this.card = card;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(getContext(), null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO result = null;
			try {
				// Any exception in the request becomes a null result, which onPostExecute reports
				// with the generic error.
				result = new CreditCardDAO().removeCreditCard(params[0], params[1], params[2], params[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result != null && result.getSuccess().equals("1")) {
					// ArrayAdapter removes from the list it was built with, which is cardList, so
					// the session receives the list without this card.
					remove(card);
					new AppSession(getContext()).setCreditCardList(cardList);
					// getCount is read after the removal, so deleting the last card hides the
					// list.
					listView.setVisibility(getCount() > 0 ? View.VISIBLE : View.GONE);
					ViewResize.getListViewSize(listView);
				} else {
					// A non-"1" answer leaves the card in the list and shows the server's message.
					Toast.makeText(getContext(), result == null ? getContext().getString(R.string.remove_card_error) : result.getMessage(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
