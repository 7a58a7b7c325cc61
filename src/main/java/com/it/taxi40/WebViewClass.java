/*
 * Opens the page named by the url extra in a WebView with JavaScript on, and uses the text extra
 * as the title when it is present. With no url, or an empty one, it shows the url_missing dialog
 * instead. The tv_back view closes the screen, and a screen view is sent to Google Analytics.
 */
package com.it.taxi40;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class WebViewClass extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.webview);
			String url = getIntent().getStringExtra("url");
			String text = getIntent().getStringExtra("text");
			if (text != null)
				setTitle(text);
			findViewById(R.id.tv_back).setOnClickListener(this);
			webView = (WebView) findViewById(R.id.webView1);
			// A plain WebViewClient keeps followed links inside this WebView instead of handing
			// them to a browser app.
			webView.setWebViewClient(new WebViewClient());
			webView.getSettings().setJavaScriptEnabled(true);
			if (url != null && !url.equals(""))
				webView.loadUrl(url);
			else
				dialogOK(this, getString(R.string.url_missing), true);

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
		if (v.getId() == R.id.tv_back)
			finish();
	}
}
