/*
 * Handles GCM push messages: it wakes the screen and, for a logged-in user, routes each message by
 * its "type" extra. A new trip request opens PassengerRequest over the lock screen. Trip status
 * and payment messages open NotificationDialog, and a start confirmation opens
 * PassengerConfirmStart. GET_TRIP_INFO fetches trip details in the background through
 * RideInfoTask. When the top task belongs to the phone app, the prepared intent is posted as a
 * notification instead of being launched. The AppSession field is shared with RideInfoTask, which
 * updates the session before opening the requested-ride screen.
 */
package com.it.taxi40;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.Utilities;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GCMIntentService extends GCMBaseIntentService implements BaseInterface {
	/**
	 * A new instance is created for every message in reactToNotification. RideInfoTask reads this
	 * same field when it finishes, so it sees the session created for the most recent message.
	 */
	AppSession appSession;
	/**
	 * Holds the last intent built; each message overwrites it before it is used.
	 */
	Intent dintent;
	/** The lock that a new trip request disables to show PassengerRequest; PassengerRequest re-enables it. */
	static KeyguardLock keyguardLock;
    public GCMIntentService() {
        // The base class uses this sender id when registering the device with GCM.
        super(GetGCMID.GCMSenderId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The registration id is only logged here and is not stored by this class.
        Log.i(TAG, "onRegistered: " + registrationId);

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {


    }

    @Override
    protected void onMessage(Context context, Intent data) {
        Log.i(TAG, "onMessage: ");
        reactToNotification(context, data);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "onError: " + errorId);
    }

    /**
     * Keeps the screen wake lock held for the whole routing step. The "type" extra is compared
     * with equals whenever a user is logged in, so such messages must carry it. If no user is in
     * the session, nothing is launched and only the wake lock is taken and released.
     */
    private void reactToNotification(Context context, Intent data) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
        // keeps it lit for a short time after the release at the end of the method.
        WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
        wakeLock.acquire();

        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        // Asks for at most as many tasks as there are running processes. The list comes most
        // recent first, so its first entry is the foreground task.
        List<RunningTaskInfo> taskInfo = am.getRunningTasks(am.getRunningAppProcesses().size());
        int cnt = 0;
        boolean isCalling = false;

        // A phone call is in progress if the topmost task belongs to the phone app
        for (RunningTaskInfo task : taskInfo) {
            // Because cnt is 0 only on the first pass, only the foreground task is checked. Either
            // the phone package or its in-call activity class counts as a call in progress.
            if (cnt == 0 && (task.topActivity.getPackageName().equals("com.android.phone") || task.topActivity.getClassName().equals("com.android.phone.InCallScreen"))) {
                isCalling = true;
            }
            cnt++;
        }

        String title = data.getStringExtra("title");
        String msg = data.getStringExtra("msg");
        String type = data.getStringExtra("type");
        String strData = data.getStringExtra("data");

        Log.i(getClass().getName(), "type : " + type);
        Log.i(getClass().getName(), "title : " + title);
        Log.i(getClass().getName(), "msg : " + msg);
        appSession = new AppSession(context);
        if (appSession.getUser() != null) {
            // A trip request is shown only to a user of type "1" whose ride status is empty. For
            // example, a status of "-1" set by RideInfoTask blocks it.
            if (type.equals("NEW_TRIP_PASSENGER") && appSession.getUser().getUserType().equals("1") && appSession.getRideStatus().equals("")) {
                // Resets the PassengerRequest static flag before the new screen starts.
                PassengerRequest.isClear = false;
                dintent = new Intent(context, PassengerRequest.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context rather than from an activity.
                dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                dintent.setAction(Intent.ACTION_MAIN);
                dintent.addCategory(Intent.CATEGORY_HOME);
                dintent.addCategory(Intent.CATEGORY_LAUNCHER);

                Bundle bundle = new Bundle();

                bundle.putString("type", type);
                bundle.putString("title", title);
                bundle.putString("msg", msg);
                bundle.putString("data", strData);
                dintent.putExtras(bundle);

                // send the intent
                if (isCalling) {
                    sendToNotificationArea(context, dintent, title, msg);
                } else {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
                    keyguardLock = keyguardManager.newKeyguardLock("keyguard");
                    // The keyguard is disabled before startActivity so the request screen appears
                    // without unlocking. Each new request replaces the lock stored in the static
                    // field.
                    keyguardLock.disableKeyguard();
                    context.startActivity(dintent);
                }
            } else if (type.equals("TRIP_CANCEL_BY_PASSENGER") || type.equals("TRIP_CANCEL_BY_DRIVER") || type.equals("DRI_TO_PAS_ARIV") || type.equals("DRI_TO_PAS_START") || type.equals("DRI_TO_PAS_COMP") || type.equals("PAYMENT_COMPLETE_BY_PASSENGER") || type.equals("PAYMENT_REQUEST_SEND_BY_DRIVER") || type.equals("PAS_TO_DRI_START_CONFIRM") || type.equals("ERROR_IN_PAYMENT")) {

                // All nine status and payment types share this path and carry the same four
                // extras.
                dintent = new Intent(context.getApplicationContext(), NotificationDialog.class);
                dintent.addCategory(Intent.CATEGORY_HOME);
                // Each setFlags call replaces the earlier value, so after these three lines the
                // intent carries only FLAG_ACTIVITY_NEW_TASK.
                dintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                dintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();

                bundle.putString("type", type);
                bundle.putString("title", title);
                bundle.putString("msg", msg);
                bundle.putString("data", strData);
                dintent.putExtras(bundle);

                // send the intent
                if (isCalling) {
                    sendToNotificationArea(context, dintent, title, msg);
                } else {
                    context.getApplicationContext().startActivity(dintent);
                }
            } else if (type.equals("DRI_TO_PAS_START_CONFIRM")) {
                // Same pattern as the status branch, but it opens the start confirmation screen.
                dintent = new Intent(context.getApplicationContext(), PassengerConfirmStart.class);
                dintent.addCategory(Intent.CATEGORY_HOME);
				dintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				dintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putString("title", title);
                bundle.putString("msg", msg);
                bundle.putString("data", strData);
                dintent.putExtras(bundle);

                // send the intent
                if (isCalling) {
                    sendToNotificationArea(context, dintent, title, msg);
                } else {
                    context.getApplicationContext().startActivity(dintent);
                }
            } else if (type.equals("GET_TRIP_INFO")) {
                try {
                    // The toast shows the raw type string on screen.
                    Toast.makeText(context, type, Toast.LENGTH_LONG).show();
                    Log.i(getClass().getName(), "type : " + type);
                    Log.i(getClass().getName(), "title : " + title);
                    Log.i(getClass().getName(), "msg : " + msg);
                    // Skips a missing payload, the literal text "null" and an empty string.
                    if (strData != null && !strData.equals(null) && !strData.equals("null") && !strData.equals("")) {
                        // nextValue checks that the top-level value is an object before it is
                        // parsed again. An array or a bare value is ignored without any message.
                        Object json = new JSONTokener(strData).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject jsonData = new JSONObject(strData);
                            if (jsonData.has("trip_id")) {
                                String tripId = jsonData.getString("trip_id");
                                Log.i(getClass().getName(), "tripId : " + tripId);
                                if (appSession.getUrls() != null && appSession.getRideStatus().equals("")) {
                                    // The four parameters are the URL, the trip id, the user type
                                    // and the language, in the order rideInfo takes them. The
                                    // fetch runs only when URLs are known and the ride status is
                                    // empty.
                                    new RideInfoTask().execute(new String[]{appSession.getUrls().getWebServicesDirectory() + "tripInfo.php?method=getRequestedTripInfo", tripId, appSession.getUser().getUserType(), appSession.getLanguage()});
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or session errors are only logged, and control still reaches the wake
                    // lock release.
                    e.printStackTrace();
                }

            }

        }

        // The screen stays on briefly after this because of ON_AFTER_RELEASE.
        wakeLock.release();
    }

    void sendToNotificationArea(Context context, Intent dintent, String title, String msg) {
        // With request code 0 and FLAG_UPDATE_CURRENT, a later pending intent that matches this
        // one reuses it with the newest extras.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, dintent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.app_icon).setTicker(title)
                .setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(msg).setContentIntent(pintent).build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // The fixed id 1 makes each new notification replace the one before it.
        manager.notify(1, notification);
    }

    /**
     * Takes four string parameters: the service URL, the trip id, the user type and the language.
     */
    public class RideInfoTask extends AsyncTask<String, Void, ResultDTO> {


        @Override
        protected ResultDTO doInBackground(String... params) {
            ResultDTO result = null;
            try {
                // Any exception leaves the result null, which onPostExecute then ignores.
                result = new UrlDAO().rideInfo(params[0], params[1], params[2], params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResultDTO result) {

            try {
                // Only success "1" with trip status "1" acts. For example, success "0", success
                // "-2", or success "1" with status "2" all change nothing.
                if (result != null && !result.getSuccess().equals("-2")) {
                    if (!result.getSuccess().equals("0")) {
                        if (result.getSuccess().equals("1")) {
                            if (result.getTrip() != null && result.getTrip().getTripStatus() != null) {
                                if (result.getTrip().getTripStatus().equals("1")) {
                                    // Pairing is stopped through the static flags and the service
                                    // before the ride is stored. Ride status "-1" is non-empty, so
                                    // later trip requests and GET_TRIP_INFO messages are ignored
                                    // until it is cleared.
                                    appSession.setLoginAgain(false);
                                    appSession.setPairing(true);
                                    appSession.setTripId("");
                                    PairingDriver.flagStop = true;
                                    PairingPassenger.flagStop = true;
                                    new Utilities(getBaseContext()).stopPairingService();
                                    appSession.setRideAccepted(result);
                                    appSession.setRideStatus("-1");
                                    // The user type chooses the screen. Each screen's isFinish
                                    // flag is reset before it is launched, and the driver screen
                                    // also gets the isToast extra.
                                    if (appSession.getUser().getUserType().equals("1")) {
                                        RequestedPassenger.isFinish = false;
                                        startActivity(new Intent(getBaseContext(), RequestedPassenger.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    } else {
                                        RequestedDriver.isFinish = false;
                                        startActivity(new Intent(getBaseContext(), RequestedDriver.class).setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("isToast", true));
                                    }

                                }
                            }
                        }
                    }

                }


                cancel(true);

            } catch (Exception e) {
                // Exceptions here, such as a session without a user, are only logged.
                e.printStackTrace();
            }

        }
    }


}
