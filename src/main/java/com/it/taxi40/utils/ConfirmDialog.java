package com.it.taxi40.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.it.taxi40.R;

/** A message with an OK button that closes it (layout dialog_box_ok). */
public class ConfirmDialog extends Dialog {

	/** @param userType the home screen's user ("Passenger" or "Driver"); the dialog is the same for both */
	public ConfirmDialog(Context context, String message, String userType) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_box_ok);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView tvMessage = (TextView) findViewById(R.id.tv_message);
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
