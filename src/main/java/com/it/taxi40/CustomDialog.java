/*
 * Activity drawn as a borderless dialog on a transparent background; it shows the text from the
 * "msg" extra with a single OK button. The value "isLoginAgain" acts as a marker: a localized
 * message replaces it, and OK then opens Login before closing. Any other text is shown as given,
 * and OK just closes.
 */
package com.it.taxi40;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class CustomDialog extends Activity {

	Context context = this;
	TextView tvMessage;
	Button btnOK;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_box_ok);

			// The transparent window background leaves only the dialog layout visible over the
			// previous screen.
			this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Declared final so the OK click listener can read the same value to decide whether to
			// open Login.
			final String message = getIntent().getStringExtra("msg");
			tvMessage = (TextView) findViewById(R.id.tv_message);
			if (message.equals("isLoginAgain"))
				tvMessage.setText("" + this.getString(R.string.is_login_again));
			else
				tvMessage.setText("" + message);

			btnOK = (Button) findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (message.equals("isLoginAgain")) {
						startActivity(new Intent(context, Login.class));
					}
					finish();
				}
			});

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, this.getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Back navigation is disabled; the dialog closes only via the OK button. */
	public void onBackPressed() {
	}
}
