package com.it.taxi40.adapter;

import android.content.Context;

import com.it.taxi40.dto.CityDTO;

import java.util.List;

/** City spinner of Signup and EditDriverVehicleInfo; item 0 is the "-1" placeholder. */
public class CityAdapter extends SpinnerTextAdapter<CityDTO> {

	public CityAdapter(Context context, int resource, List<CityDTO> cityList) {
		super(context, resource, cityList);
	}

	@Override
	String getText(CityDTO city) {
		return city.getMapCity();
	}
}
