package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import taxi40.server.Backend;

/** Base of the app's tests: a fresh backend replacement per test, the app pointed at it, a phone with an IMEI and a position. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** A backend named on the command line (-Dtaxi40.server=...); else each test starts its own. */
	static final String GIVEN_SERVER = System.getProperty("taxi40.server");
	protected Backend backend;
	protected Application app;
	/**
	 * Pushes already taken from the backend but not yet delivered. A later deliver() for another
	 * type still finds them, in the order they came.
	 */
	private final List<Map<String, String>> pushes = new ArrayList<Map<String, String>>();

	@Before
	public void startBackend() {
		// A new backend per test, so no test sees another test's accounts, mails or pushes.
		// stopBackend() stops it.
		backend = Backend.start(0);
		// GIVEN_SERVER was read once when the class loaded, before this first overwrite. So a
		// command-line server still wins in every later test, instead of the first test's URL.
		System.setProperty("taxi40.server", GIVEN_SERVER != null ? GIVEN_SERVER : backend.url());
		app = RuntimeEnvironment.getApplication();
		// Granted before any screen reads the device id or the position.
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
		// Every test uses this one device id, and moveDriver() sends the same one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		setLocation(19.4326, -99.1332);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Puts the phone at a position, as the GPS and the network report it. */
	protected void setLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled and hold the same fix, so a screen gets that position
		// whichever provider it asks. The fix carries the current time.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, l);
		}
	}

	/** Runs the main looper until the condition holds; AsyncTasks and threads run on their own meanwhile. */
	protected static void waitFor(BooleanSupplier condition) {
		// 20 s in all. Each round idles the main looper, tests the condition, then sleeps 20 ms so
		// background threads can make progress.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs what has been posted to the main looper so far, such as a finished task's
			// result.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next screen that the app starts, checks it, and brings it up as the system would. */
	protected <T extends Activity> T next(Class<T> expected) {
		Intent intent = nextIntent();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume with the started intent, so the screen is up as
		// after a real start.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected Intent nextIntent() {
		// A one-slot array, because the lambda cannot assign a local. The condition both takes the
		// intent and tests it, so each started activity is used once.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper's clock on by that many milliseconds: what is posted for then runs. */
	protected static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The newest dialog once it shows and holds the view (a task's progress dialog may show first). */
	protected static Dialog showingDialog(int view) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(view) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The text of that view in the newest dialog once it shows. */
	protected static String dialogText(int view) {
		return ((TextView) showingDialog(view).findViewById(view)).getText().toString();
	}

	/** The message of the newest dialog_box_ok once it shows (a progress dialog may show first). */
	protected static String dialogMessage() {
		return dialogText(R.id.tv_message);
	}

	/** Presses OK on the newest dialog and waits until it closes. */
	protected static void pressOk() {
		// Kept in d because another dialog may become the newest. The wait is for this one to
		// close.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> !d.isShowing());
	}

	/** The URL of a backend service: path is what follows services/. */
	protected String services(String path) {
		return backend.url() + "services/" + path;
	}

	/** What the URL answers, read as a browser or a mail reader opening it would. */
	protected static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A new account of the given type ("1" driver, "2" passenger), verified with the code the backend mailed. */
	protected String signUp(String userType, String email) {
		UserDTO u = new UserDTO();
		u.setUserType(userType);
		u.setUserEmailAddress(email);
		u.setUserPassword("secret1");
		u.setUserMobileNumber("5512345678");
		u.setUserCity("1");
		u.setUserDeviceType("1");
		// Registered first, so the account carries the registration id that pushes to this device
		// are later sent to.
		GCMRegistrar.register(app, GetGCMID.GCMSenderId);
		u.setUserGcmRegId(GCMRegistrar.getRegistrationId(app));
		u.setUserFirstName("Ana");
		u.setUserLastName("Lopez");
		ResultDTO r = new UserDAO().setUser(services("userRegistration.php?"), u, "en", "");
		List<String> mails = backend.mailsTo(email);
		// The code is every digit of the newest mail to that address. Any other digit in that mail
		// would end up in the code.
		String code = mails.get(mails.size() - 1).replaceAll("[^0-9]", "");
		new UrlDAO().varification(services("userRegistration.php?method=varification"), r.getUser().getUserId(), code, "en");
		return r.getUser().getUserId();
	}

	/** The Login screen, once it has the backend's URLs. */
	protected Login loginScreen() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Waits for the URLs that Login loads, so a later login click has them.
		waitFor(() -> login.appSession.getUrls() != null);
		return login;
	}

	/** Logs in through the Login screen and returns the screen that Login routes to. */
	protected <T extends Activity> T login(String email, String password, Class<T> expected) {
		Login login = loginScreen();
		type(login, R.id.et_login_id, email);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return next(expected);
	}

	/** A driver through sign-up, vehicle, the five documents and bank data, approved by the backend's admin; returns the user id. */
	protected String approvedDriver(String email) {
		String id = signUp("1", email);
		String image = imageFile().getPath();
		new VehicleDAO().editDriverProfile(services("getVehicleInfo.php?method=addVehicleInfo"), id, "Juan", "Perez", "5512345678", "Nissan",
				"Tsuru", "2012", "ABC1234", "LIC123", "", "", "en", "5512345678", "1", GCMRegistrar.getRegistrationId(app));
		// The five document types, in the same order as driverWithDocuments().
		for (String type : new String[] { "OFF", "REC", "TAR", "LIA", "CIR" })
			new VehicleDAO().uploadDocumentPicture(services("driverInfo.php?method=UploadDocumentImage"), id, type, image, "en");
		new CreditCardDAO().addBankInfo(services("driverInfo.php?method=addBankInfo"), id, "Juan Perez", "Banorte", "012180001234567891", "en");
		backend.approveDriver(email);
		return id;
	}

	/** An approved driver, available ("1") or busy ("0"), at a position; returns the user id. */
	protected String driverAt(String email, String status, double lat, double lng) {
		String id = approvedDriver(email);
		new CreditCardDAO().updateDriverStatus(services("driverInfo.php?method=changeDriverAvailableStatus"), id, status, "en");
		moveDriver(id, lat, lng);
		return id;
	}

	/** The driver's phone sends the backend its position. */
	protected void moveDriver(String id, double lat, double lng) {
		new UrlDAO().updateLatLng(services("getLatLongInfo.php?method=userUpdateLatLong"), id, "356938035643809", "" + lat, "" + lng, "en");
	}

	/** A small PNG file, as a picked photo. */
	protected File imageFile() {
		// The same file on every call, rewritten each time. The profile test checks its 4 x 4
		// size.
		File f = new File(app.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	/**
	 * Delivers to GCMIntentService, as the phone would, the first push of this type that the backend sent to this device (passenger
	 * and driver share the device in a test); returns its keys.
	 */
	protected Map<String, String> deliver(String type) {
		String id = GCMRegistrar.getRegistrationId(app);
		Map<String, String> push = null;
		// Everything the backend holds for this device moves into pushes. The first of the type,
		// in arrival order, is taken and removed, so a second call for that type gets the next
		// one.
		pushes.addAll(backend.takePushes(id));
		for (Map<String, String> p : pushes)
			if (p.get("type").equals(type) && push == null)
				push = p;
		if (push == null)
			fail("no push " + type + " among " + pushes);
		pushes.remove(push);
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (Map.Entry<String, String> e : push.entrySet())
			intent.putExtra(e.getKey(), e.getValue());
		// onHandleIntent is called directly on the created service. The looper is then idled so
		// what it posts runs.
		Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return push;
	}

	/** The system reports this activity at the top of the task in front. */
	protected void foreground(String pkg, String cls) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(pkg, cls);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
	}

	/** The intent of the alarm scheduled to start the service, or null. */
	protected Intent alarmIntent(Class<? extends Service> service) {
		// The first alarm whose saved intent names the service. Null when none is scheduled, which
		// tests use to check that an alarm was cancelled.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent().getClassName().equals(service.getName()))
				return i;
		}
		return null;
	}

	/** The scheduled alarm goes off: the service is started with its intent. */
	protected void fireAlarm(Class<? extends Service> service) {
		Intent i = alarmIntent(service);
		assertNotNull("no alarm for " + service.getSimpleName(), i);
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(service, i).create().startCommand(0, 1);
	}
}
