package com.it.taxi40.adapter;

import android.content.Context;

import com.it.taxi40.dto.TripDTO;

import java.util.List;

/** Passenger's rides, in the movements row: payment text, date and the ride's total. */
public class MyRidesAdapter extends MovementsAdapter {

	public MyRidesAdapter(Context context, int resource, List<TripDTO> tripList) {
		super(context, resource, tripList);
	}

	@Override
	String getAmount(TripDTO trip) {
		return trip.getTripTotalAmount();
	}
}
