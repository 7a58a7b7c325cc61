/*
 * Checks what the app does with each push type the backend sends during a trip. Driver and
 * passenger actions are made through UrlDAO, and deliver passes the resulting push to the app. The
 * test then follows the screens opened, the session fields (ride status, trip id, accepted ride)
 * and the PairingService alarm. The same app plays the passenger or the driver depending on who
 * logs in. request, accept, start, startedRide and finish drive a trip on the server, while
 * requestThroughTheScreen, timeOut, closes and settled cover the pairing screens and their timing.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.PairingService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Pushes that the backend replacement sends during a trip, delivered to GCMIntentService, and where each one leads. */
public class PushTest extends AppTest {
	/**
	 * Pickup address and position that request() sends. availableDriver stands about 50 m away, at
	 * 19.4330, -99.1330.
	 */
	private static final String PICKUP = "Zocalo 1", LAT = "19.4326", LNG = "-99.1332";

	@Test
	public void signUpAndLoginGiveTheBackendTheDevicesCurrentRegistrationId() {
		// Before sign-up the device has no GCM registration.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		Signup s = Robolectric.buildActivity(Signup.class).setup().get();
		// Waits for the session's URLs to load before filling in the form.
		waitFor(() -> new AppSession(app).getUrls() != null);
		type(s, R.id.et_email, "pia@example.com");
		type(s, R.id.et_retype_email, "pia@example.com");
		type(s, R.id.et_password, "secret1");
		type(s, R.id.et_retype_password, "secret1");
		type(s, R.id.et_first_name, "Pia");
		type(s, R.id.et_last_name, "Ruiz");
		type(s, R.id.et_mobile, "5512345678");
		click(s, R.id.btn_signup);
		assertEquals(VerificationCode.class.getName(), nextIntent().getComponent().getClassName());
		// Sign-up both registered the device and sent that id to the backend.
		String first = GCMRegistrar.getRegistrationId(app), p = new AppSession(app).getUser().getUserId();
		assertNotEquals("", first);
		String d = availableDriver();
		// the app is installed anew (its GCM registration is gone); the driver logs in with the new one
		app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
		login("dan@example.com", "secret1", DriverHome.class);
		String second = GCMRegistrar.getRegistrationId(app);
		assertNotEquals(first, second);
		// The first id, sent at sign-up, still receives the passenger's GET_TRIP_INFO. The offer
		// goes only to the second id, which the driver's login sent, so each login reports the
		// current id.
		accept(request(p, "0", ""), d, p);
		assertEquals(List.of("GET_TRIP_INFO"), types(backend.pushesFor(first)));
		assertEquals(List.of("NEW_TRIP_PASSENGER", "GET_TRIP_INFO"), types(backend.pushesFor(second)));
	}

	@Test
	public void offersOpenPassengerRequestForAnIdleDriverOnlyAndACancelFreesHim() {
		String d = availableDriver(), p = signUp("2", "pia@example.com");
		login("dan@example.com", "secret1", DriverHome.class);
		String t1 = request(p, "0", "");
		deliver("NEW_TRIP_PASSENGER");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld()); // the screen is kept on only while the push is handled
		PassengerRequest offer = next(PassengerRequest.class);
		assertEquals(PICKUP, text(offer, R.id.tv_pickup_address));
		foreground(app.getPackageName(), PassengerRequest.class.getName());
		click(offer, R.id.tv_accept);
		assertEquals(PairingPassenger.class.getName(), nextIntent().getComponent().getClassName());
		deliver("GET_TRIP_INFO");
		// Handling GET_TRIP_INFO sets ride status "-1" and opens RequestedPassenger.
		waitFor(() -> "-1".equals(new AppSession(app).getRideStatus()));
		assertEquals(RequestedPassenger.class.getName(), nextIntent().getComponent().getClassName());
		// the passenger cancels and asks again; the new offer comes before the cancel is read, while the driver still drives
		new UrlDAO().cancelRide(services("tripInfo.php?method=canceltripRequest"), p, "2", t1, "Change of plans", "en");
		request(p, "0", "");
		deliver("NEW_TRIP_PASSENGER");
		// The second offer opens nothing while the driver still holds a ride.
		assertNull(shadowOf(app).getNextStartedActivity());
		deliver("TRIP_CANCEL_BY_PASSENGER");
		NotificationDialog dialog = next(NotificationDialog.class);
		// The cancel push clears the ride status and flags RequestedPassenger to finish before the
		// dialog is even answered.
		assertEquals("", new AppSession(app).getRideStatus());
		assertTrue(RequestedPassenger.isFinish);
		click(dialog, R.id.btn_ok);
		assertEquals(DriverHome.class.getName(), nextIntent().getComponent().getClassName());
		// Back on DriverHome the accepted ride is gone from the session, leaving the driver free
		// for offers.
		assertNull(new AppSession(app).getRideAccepted());
	}

	@Test
	public void acceptancePushEndsThePassengersPairingAndSaysTheTaxiIsOnItsWay() {
		String d = availableDriver();
		String p = signUp("2", "pia@example.com");
		PassengerHome home = login("pia@example.com", "secret1", PassengerHome.class);
		PairingDriver pairing = requestThroughTheScreen(home);
		String trip = new AppSession(app).getTripId();
		accept(trip, d, p);
		deliver("GET_TRIP_INFO");
		closes(pairing);
		// Pairing leaves no PairingService alarm behind.
		assertNull(alarmIntent(PairingService.class));
		AppSession session = new AppSession(app);
		assertEquals("-1", session.getRideStatus());
		// The pending trip id is cleared, and the trip moves into the accepted ride.
		assertEquals("", session.getTripId());
		assertEquals(trip, session.getRideAccepted().getTrip().getTripId());
		next(RequestedDriver.class);
		CustomDialog onItsWay = next(CustomDialog.class);
		assertEquals(app.getString(R.string.taxi_on_way), text(onItsWay, R.id.tv_message));
	}

	@Test
	public void pollEndsTheDriversPairingWhenItComesBeforeThePush() {
		availableDriver();
		String p = signUp("2", "pia@example.com");
		login("dan@example.com", "secret1", DriverHome.class);
		request(p, "0", "");
		deliver("NEW_TRIP_PASSENGER");
		PassengerRequest offer = next(PassengerRequest.class);
		foreground(app.getPackageName(), PassengerRequest.class.getName());
		click(offer, R.id.tv_accept);
		PairingPassenger pairing = next(PairingPassenger.class);
		fireAlarm(PairingService.class); // the pairing alarm goes off: PairingService polls the trip once
		closes(pairing);
		assertNull(alarmIntent(PairingService.class));
		assertEquals(RequestedPassenger.class.getName(), nextIntent().getComponent().getClassName());
		deliver("GET_TRIP_INFO");
		settled();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pairingTimeOutsSayNoTaxiOrLogInAgain() {
		availableDriver();
		signUp("2", "pia@example.com");
		PassengerHome home = login("pia@example.com", "secret1", PassengerHome.class);
		// the server answered a poll (still waiting): no taxi
		PairingDriver pairing = requestThroughTheScreen(home);
		fireAlarm(PairingService.class);
		// The poll's answer clears the login-again flag, which decides which message the timeout
		// shows.
		waitFor(() -> !new AppSession(app).isLoginAgain());
		CustomDialog noTaxi = timeOut(pairing);
		assertEquals(app.getString(R.string.no_taxi), text(noTaxi, R.id.tv_message));
		click(noTaxi, R.id.btn_ok);
		assertTrue(noTaxi.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// no answer at all: the user is logged out
		pairing = requestThroughTheScreen(home);
		// Without a fired alarm no poll answers, so the timeout logs the user out.
		CustomDialog loginAgain = timeOut(pairing);
		assertNull(new AppSession(app).getUser());
		assertEquals(app.getString(R.string.is_login_again), text(loginAgain, R.id.tv_message));
		click(loginAgain, R.id.btn_ok);
		assertEquals(Login.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void finishedCashTripCompletesAndCardTripAsksForThePayment() {
		String d = availableDriver(), p = signUp("2", "pia@example.com");
		login("pia@example.com", "secret1", PassengerHome.class);
		// Reset so that the later check proves the completion push set the flag.
		RequestedDriver.isFinish = false;
		String cash = startedRide(d, p, "0", "");
		finish(cash, d, p);
		deliver("DRI_TO_PAS_START");
		next(NotificationDialog.class);
		// The start push sets ride status "-3".
		assertEquals("-3", new AppSession(app).getRideStatus());
		deliver("DRI_TO_PAS_COMP");
		NotificationDialog done = next(NotificationDialog.class);
		// Completion of a cash trip clears the status and flags RequestedDriver to finish.
		assertEquals("", new AppSession(app).getRideStatus());
		assertTrue(RequestedDriver.isFinish);
		click(done, R.id.btn_ok);
		Intent complete = nextIntent();
		assertEquals(CompleteRide.class.getName(), complete.getComponent().getClassName());
		assertEquals(cash, complete.getStringExtra("tripId"));
		assertEquals(d, complete.getStringExtra("userId"));

		String card = new CreditCardDAO().addCreditCard(services("passengerInfo.php?method=addCreditCard"), p, "4111111111111111", "12", "2030",
				"123", "Pia Ruiz", "en", "tok_1", "dev-1").getCreditCardList().get(0).getPassengerCardId();
		String byCard = startedRide(d, p, "1", card);
		finish(byCard, d, p);
		deliver("DRI_TO_PAS_START");
		next(NotificationDialog.class);
		deliver("DRI_TO_PAS_COMP");
		click(next(NotificationDialog.class), R.id.btn_ok);
		// For a card trip the completion OK leaves status "-3" and opens nothing; payment waits
		// for the driver's request.
		assertEquals("-3", new AppSession(app).getRideStatus());
		assertNull(shadowOf(app).getNextStartedActivity());
		new UrlDAO().paymentRequest(services("tripInfo.php?method=paymentRequest"), d, p, byCard, "55", "en", "");
		deliver("PAYMENT_REQUEST_SEND_BY_DRIVER");
		NotificationDialog pay = next(NotificationDialog.class);
		// The payment request marks the user with payment status "1" and the card trip as pending.
		assertEquals("1", new AppSession(app).getUser().getPassengerPaymentStatus());
		assertEquals(byCard, new AppSession(app).getUser().getPassengerPayemntPendingTripId());
		click(pay, R.id.btn_ok);
		assertEquals(PaymentPassenger.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void driverCancelSendsThePassengerHome() {
		String d = availableDriver(), p = signUp("2", "pia@example.com");
		login("pia@example.com", "secret1", PassengerHome.class);
		String t = request(p, "0", "");
		accept(t, d, p);
		deliver("GET_TRIP_INFO");
		waitFor(() -> "-1".equals(new AppSession(app).getRideStatus()));
		Intent ride = nextIntent();
		assertEquals(RequestedDriver.class.getName(), ride.getComponent().getClassName());
		// RequestedDriver is opened with isToast set.
		assertTrue(ride.getBooleanExtra("isToast", false));
		// The driver cancels (role "1") with a reason that the dialog's message repeats.
		new UrlDAO().cancelRide(services("tripInfo.php?method=canceltripRequest"), d, "1", t, "Flat tyre", "en");
		deliver("TRIP_CANCEL_BY_DRIVER");
		NotificationDialog dialog = next(NotificationDialog.class);
		assertTrue(text(dialog, R.id.tv_message).contains("Flat tyre"));
		assertEquals("", new AppSession(app).getRideStatus());
		assertTrue(RequestedDriver.isFinish);
		click(dialog, R.id.btn_ok);
		assertEquals(PassengerHome.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void driverIsToldOfTheStartConfirmationAndOfGuestPayments() {
		String d = availableDriver(), p = signUp("2", "pia@example.com");
		login("dan@example.com", "secret1", DriverHome.class);
		String t = request(p, "0", "");
		accept(t, d, p);
		new UrlDAO().confirmStart(services("tripInfo.php?method=tripStartConfirmation"), t, p, d, "en");
		deliver("PAS_TO_DRI_START_CONFIRM");
		NotificationDialog confirmed = next(NotificationDialog.class);
		assertTrue(text(confirmed, R.id.tv_message).contains("confirmed"));
		click(confirmed, R.id.btn_ok);
		assertTrue(confirmed.isFinishing());
		// Confirming the start notice only closes the dialog.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Two guests: one pays and yields PAYMENT_COMPLETE_BY_PASSENGER, the other declines and
		// yields ERROR_IN_PAYMENT.
		for (String[] answer : new String[][] { { "pay", "PAYMENT_COMPLETE_BY_PASSENGER" }, { "decline", "ERROR_IN_PAYMENT" } }) {
			String guest = answer[0] + "@example.com";
			new UrlDAO().paymentDriverAccept(services("tripInfo.php?method=PassengerPaymentByDriver2"), d, guest, "120", "en", "en");
			// The regex keeps the mail's first link up to and including "answer=", and the guest's
			// answer is appended, giving for example "…answer=pay".
			fetch(backend.mailsTo(guest).get(0).replaceAll(".*?(http\\S*answer=).*", "$1") + answer[0]); // the guest opens the link of the mail
			// Reset each round so the check proves this push finished Transaction.
			Transaction.isFinish = false;
			deliver(answer[1]);
			NotificationDialog result = next(NotificationDialog.class);
			assertTrue(Transaction.isFinish);
			click(result, R.id.btn_ok);
			assertTrue(result.isFinishing());
		}
	}

	@Test
	public void duringACallThePushWaitsInTheNotificationArea() {
		String d = availableDriver(), p = signUp("2", "pia@example.com");
		login("pia@example.com", "secret1", PassengerHome.class);
		String t = request(p, "0", "");
		accept(t, d, p);
		new UrlDAO().arrived(services("tripInfo.php?method=getTripArrivedInfo"), t, d, p, "en");
		// With the phone's call screen in front, the push opens no screen.
		foreground("com.android.phone", "com.android.phone.InCallScreen");
		deliver("DRI_TO_PAS_ARIV");
		assertNull(shadowOf(app).getNextStartedActivity());
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Instead, one notification titled "Your taxi has arrived", whose intent opens
		// NotificationDialog with the push type.
		assertEquals(1, shown.size());
		assertEquals("Your taxi has arrived", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(NotificationDialog.class.getName(), open.getComponent().getClassName());
		assertEquals("DRI_TO_PAS_ARIV", open.getStringExtra("type"));
		// The ride status stays unchanged while the push waits in the notification area.
		assertEquals("", new AppSession(app).getRideStatus());
	}

	private static List<String> types(List<Map<String, String>> pushes) {
		// Keeps the pushes' order, so the lists compare in the sequence they were sent.
		return pushes.stream().map(m -> m.get("type")).toList();
	}

	/** An approved driver (dan@example.com), available beside the pick-up point. */
	private String availableDriver() {
		return driverAt("dan@example.com", "1", 19.4330, -99.1330);
	}

	/**
	 * In this class payType "0" goes with an empty card id, and "1" with a saved card id.
	 */
	private String request(String p, String payType, String cardId) {
		return new UrlDAO().requestRide(services("tripInfo.php?method=requestTrip"), p, payType, PICKUP, LAT, LNG, cardId, "dev-1", "en").getTripId();
	}

	private void accept(String t, String d, String p) {
		assertEquals("1", new UrlDAO().requestAccept(services("tripInfo.php?method=tripAcceptedNotification"), t, d, p, "en").getSuccess());
	}

	/**
	 * Returns the success code so callers can tell the pre-confirmation answer from the started
	 * one.
	 */
	private String start(String t, String d, String p) {
		return new UrlDAO().startRide(services("tripInfo.php?method=startTrip"), d, p, t, LAT, LNG, "en").getSuccess();
	}

	/** A trip accepted by the driver, started once the passenger confirmed. */
	private String startedRide(String d, String p, String payType, String cardId) {
		String t = request(p, payType, cardId);
		accept(t, d, p);
		// This first start comes before the passenger's confirmation and only asks for it. Once
		// confirmStart is sent, the second call must answer "1".
		start(t, d, p);
		new UrlDAO().confirmStart(services("tripInfo.php?method=tripStartConfirmation"), t, p, d, "en");
		assertEquals("1", start(t, d, p));
		return t;
	}

	private void finish(String t, String d, String p) {
		new UrlDAO().finishRide(services("tripInfo.php?method=finishTrip"), d, p, t, "19.4400", "-99.1400", "1.5", PICKUP, "Reforma 10", "en");
	}

	/** Requests a cash ride on PassengerHome and brings up the pairing screen it opens. */
	private PairingDriver requestThroughTheScreen(PassengerHome home) {
		// Waits only for loading, not for an address, because the pickup is typed in.
		waitFor(() -> !PassengerHome.isLoading);
		click(home, R.id.btn_rerquest_ride);
		Dialog address = ShadowDialog.getLatestDialog();
		((TextView) address.findViewById(R.id.et_address)).setText(PICKUP);
		address.findViewById(R.id.tv_yes).performClick();
		return next(PairingDriver.class);
	}

	/** The pairing screen's 80 s pass without an acceptance; returns the CustomDialog it opens. */
	private CustomDialog timeOut(Activity pairing) {
		// Runs the pairing screen's full 80 s.
		later(80000);
		assertTrue(pairing.isFinishing());
		return next(CustomDialog.class);
	}

	/** Once the acceptance has reached the app, the pairing screen's close check (every 100 ms) closes it. */
	private static void closes(Activity pairing) {
		// Status "-1" is written when the acceptance is handled. later(100) then gives the screen
		// one close check.
		waitFor(() -> "-1".equals(new AppSession(pairing).getRideStatus()));
		later(100);
		assertTrue(pairing.isFinishing());
	}

	/** Waits until the AsyncTasks started so far have run and their results have reached the main thread. */
	private static void settled() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it. Idling the main looper then delivers their onPostExecute.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

}
