// Stand-in for Google Analytics v3's EasyTracker (libGoogleAnalyticsServices): keeps the tracker's fields,
// builds each hit the same way, and sends nothing (the hit is only written to the log).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		Log.v("GAV3", "not sent: " + hit);
	}

	/** Like the real one: names the screen after the activity and sends an app view. */
	public void activityStart(Activity activity) {
		set(Fields.SCREEN_NAME, activity.getClass().getCanonicalName());
		send(MapBuilder.createAppView().build());
	}
}
