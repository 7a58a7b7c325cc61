package com.it.taxi40;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gcm.GCMRegistrar;

public class GetGCMID extends FragmentActivity {

	// GCM sender id (the Google API project number); the original value is not in the source
	public static final String GCMSenderId = "YOUR_GCM_PROJECT_NUMBER";

	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			if (GCMRegistrar.getRegistrationId(this).equals(""))
				GCMRegistrar.register(this, GCMSenderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The GCM registration id of this device, "" while it is not registered. */
	public String getGCMId() {
		return GCMRegistrar.getRegistrationId(this);
	}
}
