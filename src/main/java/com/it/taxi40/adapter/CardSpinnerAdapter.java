package com.it.taxi40.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/** Card spinner of PassengerHome, PaymentPassenger and AddDesitioCredit: maps with "value" (card number), "id" ("-1" = placeholder), "type". */
public class CardSpinnerAdapter extends SpinnerTextAdapter<HashMap<String, String>> {

	public CardSpinnerAdapter(Context context, int resource, List<HashMap<String, String>> cardList) {
		super(context, resource, cardList);
	}

	@Override
	String getText(HashMap<String, String> card) {
		return card.get("value");
	}
}
