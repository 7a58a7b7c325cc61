/*
 * Fills each movement row with its debit or credit text, date and amount, all rendered as HTML;
 * rows inflated from the constructor's layout are reused when Android passes one back.
 */
package com.it.taxi40.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.taxi40.R;
import com.it.taxi40.dto.TripDTO;

import java.util.List;

/** Driver's movements (listitem_movements): what the movement is, its date and the amount it moved on the balance. */
public class MovementsAdapter extends ArrayAdapter<TripDTO> {
	private int resource;

	public MovementsAdapter(Context context, int resource, List<TripDTO> tripList) {
		super(context, resource, tripList);
		this.resource = resource;
	}

	/**
	 * Amount shown in the row; movements use the balance, and MyRidesAdapter overrides this to
	 * show a ride's total.
	 */
	String getAmount(TripDTO trip) {
		return trip.getBalance();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		TripDTO trip = getItem(position);
		((TextView) view.findViewById(R.id.tv_debit_credit)).setText(Html.fromHtml(trip.getDebitCreditInfo()));
		((TextView) view.findViewById(R.id.tv_date_time)).setText(Html.fromHtml(trip.getTripCreateDateTime()));
		((TextView) view.findViewById(R.id.tv_amount)).setText(Html.fromHtml(getAmount(trip)));
		return view;
	}
}
