package com.it.taxi40.asynctask;

import android.os.AsyncTask;

import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;

/** Sends the user's position; params: url, userId, IMEI, latitude, longitude, language. The answer is not used. */
public class UpdateLatLngTask extends AsyncTask<String, Void, ResultDTO> {

	@Override
	protected ResultDTO doInBackground(String... params) {
		return new UrlDAO().updateLatLng(params[0], params[1], params[2], params[3], params[4], params[5]);
	}
}
