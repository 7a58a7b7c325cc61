/*
 * Collects device helpers for the app: a process-wide SQLite chat table opened on first
 * construction, a connectivity check, sound and vibration alerts, a device-id lookup, a timestamp
 * formatter, and start/stop pairs that schedule or cancel background services through
 * AlarmManager. Each start method builds a PendingIntent with the same service class, data URI and
 * request code as its stop method, so the stop call resolves to that PendingIntent and cancels it.
 * Sound flows from playSound through setSound, which leaves the player and AudioManager in fields
 * that playSound then reads. Methods catch and print their exceptions rather than propagating
 * them.
 */
package com.it.taxi40.utils;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint({ "DefaultLocale", "Wakelock" })
public class Utilities {
	private ConnectivityManager cm;
	Context context;
	MediaPlayer mMediaPlayer;
	AudioManager am;
	// Static, so all instances share one handle; it is opened by whichever constructor runs first
	// in the process.
	public static SQLiteDatabase database;
	AppSession appSession;

	public Utilities(Context context) {
		this.context = context;
		try {
			// Only the first instance opens the file and runs CREATE TABLE; later instances reuse
			// the open handle.
			if (database == null) {
				database = context.openOrCreateDatabase("Desitio",
						SQLiteDatabase.CREATE_IF_NECESSARY, null);
				// IF NOT EXISTS makes this harmless when the database file already exists from an
				// earlier process; id auto-increments and every other column holds text.
				database.execSQL("CREATE TABLE IF NOT EXISTS desitio_chat(id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_name varchar," + "from_name varchar,"
						+ "message varchar," + "type varchar,"
						+ "date_time varchar," + "status varchar,"
						+ "sendstatus varchar)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNetworkAvailable() {
		try {
			cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A null result means there is no active network, and a network can exist without
			// being connected; both cases return false.
			if (netInfo != null && netInfo.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void showPopup(String message, String button) {
	}

	// The player left in mMediaPlayer is the one returned by MediaPlayer.create, which is already
	// prepared, so playSound can start it directly; any earlier player is released first, and the
	// new one releases itself when playback completes.
	public void setSound(int res) {
		try {
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int v = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Writes back the volume just read with flags 0, so the music stream level is
			// unchanged and no volume UI appears.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setVolume(v, v);
			mMediaPlayer.release();
			mMediaPlayer = MediaPlayer.create(context, res);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSound(int res) {
		try {
			setSound(res);
			// Depends on am having been assigned inside setSound. Sound plays only in normal
			// ringer mode, while vibrate also runs in vibrate mode, so silent mode gets neither.
			if (mMediaPlayer != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				mMediaPlayer.start();
			}
			vibrate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void vibrate() {
		try {
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
					|| am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// A single vibration lasting 1000 ms.
				vibrator.vibrate(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getIMEIorDeviceId() {
		String deviceId = "";
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			// If the lookup throws, the initial value is returned unchanged.
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	public void startPairingService() {
		try {
			AppSession session=new AppSession(context);
			// The session flag is set before the alarm is scheduled, so it is set even if
			// scheduling fails.
			session.setLoginAgain(true);
			Calendar cal = Calendar.getInstance();
			Intent networkIntent = new Intent(context, PairingService.class);
			// The data URI separates this PendingIntent from others for the same service and must
			// match the one used in stopPairingService.
			networkIntent.setData(Uri.parse("PAIRING_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// On KitKat and below the alarm repeats every 3000 * 3 = 9000 ms starting now; on
			// newer versions a single exact alarm fires 9000 ms from now and does not repeat.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
				Log.i("setRepeating","setRepeating");
				alarm.setRepeating(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), 3000 * 3, pintent);
			}else{
				Log.i("setExact","setExact");
				alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+(3000 * 3), 
						pintent);
			}

			Log.i("startPairingService", "startPairingService");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void stopPairingService() {
		try {
			Intent networkIntent = new Intent(context, PairingService.class);
			networkIntent.setData(Uri.parse("PAIRING_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Cancel matches by intent equality, which includes the data URI, so only the alarm
			// built with the same URI is removed.
			alarm.cancel(pintent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void startDistanceService() {
		try {
			appSession=new AppSession(context);
			Calendar cal = Calendar.getInstance();
			Intent networkIntent = new Intent(context, DistanceService.class);
			networkIntent.setData(Uri.parse("DISTANCE_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
				// The session value is multiplied by 1000 as milliseconds, so a value of 30 gives
				// a 30000 ms interval or delay.
				alarm.setRepeating(AlarmManager.RTC_WAKEUP,
						cal.getTimeInMillis(), appSession.getTimeDistance()*1000, pintent);
			}else{
				alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+(appSession.getTimeDistance()*1000), 
						pintent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopDistanceService() {
		try {
			Intent networkIntent = new Intent(context, DistanceService.class);
			networkIntent.setData(Uri.parse("DISTANCE_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startUpdateLatLngService() {
		try {
			appSession=new AppSession(context);
			Calendar cal = Calendar.getInstance();
			Intent networkIntent = new Intent(context,
					UpdateLatLngService.class);
			networkIntent.setData(Uri.parse("LAT_LON_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Unlike the pairing and distance schedules, this one uses setRepeating on every
			// Android version.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					appSession.getTimeDriverUpdate()*1000, pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopUpdateLatLngService() {
		try {
			Intent networkIntent = new Intent(context,
					UpdateLatLngService.class);
			networkIntent.setData(Uri.parse("LAT_LON_S1001"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);

			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startUpdateLatLngService2() {
		try {
			appSession=new AppSession(context);
			Calendar cal = Calendar.getInstance();
			Intent networkIntent = new Intent(context,
					UpdateLatLngService.class);
			// A different data URI makes this a second, independent schedule for the same service;
			// both can run at once, and each stop method cancels only its own.
			networkIntent.setData(Uri.parse("LAT_LON_S1002"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					 appSession.getTimeDriverRide()*1000, pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopUpdateLatLngService2() {
		try {
			Intent networkIntent = new Intent(context,
					UpdateLatLngService.class);
			networkIntent.setData(Uri.parse("LAT_LON_S1002"));
			PendingIntent pintent = PendingIntent.getService(context, 0,
					networkIntent, 0);

			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pintent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getCurrentDateTime() {
		// Returned as is if creating or formatting the date throws.
		String dateTime = "2013-01-01 00:00:00";
		try {
			Date d = new Date();
			// Zero-padded fields with a 24-hour clock, using the device's default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
			dateTime = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateTime;
	}
}
