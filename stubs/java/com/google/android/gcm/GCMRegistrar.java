// Stand-in for the GCM client library's GCMRegistrar (gcm.jar r3). There is no GCM server: register() gives this
// device a generated registration id at once, keeps it in SharedPreferences ("com.google.android.gcm", key "regId",
// as the real library does) and, as GCM would, delivers the registration to the app's GCMBroadcastReceiver.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Throws UnsupportedOperationException when the device cannot use GCM (API level below 8). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException when the manifest does not define the permission <package>.permission.C2D_MESSAGE. */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** Registers this device: keeps its id (a new one the first time) and hands the registration to the app. */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
			prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		Intent registration = new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		new GCMBroadcastReceiver().onReceive(context, registration);
	}

	/** The registration id, or "" when this device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
