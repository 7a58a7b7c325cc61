/*
 * Shows the wait_to_verify layout, whose one button opens Login and closes this screen, and
 * records a screen view in Google Analytics under the class's simple name when created.
 */
package com.it.taxi40;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class WaitToVerify extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	Button btnBackLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure in the layout, button or analytics setup is only printed, so the screen may
		// open without its button listener.
		try {
			setContentView(R.layout.wait_to_verify);
			btnBackLogin = (Button) findViewById(R.id.btn_back_login);
			btnBackLogin.setOnClickListener(this);

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_login:
			startActivity(new Intent(context, Login.class));
			// Finishing here keeps Back on Login from returning to this screen.
			finish();
			break;
		}
	}
}
