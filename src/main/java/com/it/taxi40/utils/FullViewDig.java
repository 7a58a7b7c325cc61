/*
 * The constructor builds a borderless full-window dialog: the image_fullview layout fills the
 * window on black, and an ImageLoader loads the image URL into the image view, given the screen
 * width and the pb_image view.
 */
package com.it.taxi40.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.it.taxi40.R;
import com.it.taxi40.lazyloading.ImageLoader;

/** Full-screen view of an image URL (the placeholder and a progress bar while it loads); a tap closes it. */
public class FullViewDig extends Dialog {

	public FullViewDig(Context context, String imageUrl, int placeholderRes) {
		super(context);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_fullview);
		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// Replaces the dialog's default window background, so the area around the image is black.
		window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		setCanceledOnTouchOutside(true);

		ImageView ivImage = (ImageView) findViewById(R.id.tiv_image);
		// A tap on the image itself also closes it; touches there land inside the dialog, so
		// cancel-on-outside-touch would not catch them.
		ivImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		new ImageLoader(context).DisplayImage(imageUrl, ivImage, placeholderRes,
				context.getResources().getDisplayMetrics().widthPixels, findViewById(R.id.pb_image));
	}
}
