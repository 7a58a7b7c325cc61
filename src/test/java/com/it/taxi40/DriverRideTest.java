/*
 * Robolectric tests that run the driver's side of the app against the test backend: going
 * available, taking a ride offer, pickup, the trip, payment, guest charges and the movements list.
 * The helpers build on each other in order. availableDriver and passenger create accounts and log
 * them in on the same device. requestRide posts a trip once the nearest-driver query finds the
 * expected taxis. rideToPickup delivers and accepts the offer, then arrived, startTrip and
 * driveAndFinish move the ride through its screens. The passengerId and tripId fields are filled
 * by passenger() and requestRide() and read by later steps, so those two must run first. Checks
 * rely on the next started intent, values kept in AppSession, and the pushes recorded for this
 * device's GCM id.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CityDAO;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.DriverDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.DistanceService;
import com.it.taxi40.utils.UpdateLatLngService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The driver's jobs: DriverHome and its menu, availability, ride offers, pickup, the trip, its payment, guest charges, movements. */
public class DriverRideTest extends AppTest {
	/**
	 * PICKUP_LAT lies 0.01 degrees of latitude north of LAT, about 1.1 km, which is the distance
	 * the pickup screen is expected to show.
	 */
	static final double LAT = 19.4326, LNG = -99.1332, PICKUP_LAT = 19.4426;
	static final String PICKUP = "Av. Reforma 222";
	/**
	 * Set by passenger() and requestRide(); JUnit creates a fresh instance per test, so they start
	 * null in each test.
	 */
	String passengerId, tripId;

	private String gcm() {
		return GCMRegistrar.getRegistrationId(app);
	}

	/**
	 * Reads whichever user AppSession holds when called, so the answer depends on who last logged
	 * in through the app.
	 */
	private String driverId() {
		return new AppSession(app).getUser().getUserId();
	}

	/** An approved driver who has said he is available, logged in through Login: DriverHome. */
	private DriverHome availableDriver(String email) {
		// The driver is marked available ("1") on the backend before logging in, so nearest-driver
		// queries can find him as soon as his position is known.
		String id = approvedDriver(email);
		new CreditCardDAO().updateDriverStatus(services("driverInfo.php?method=changeDriverAvailableStatus"), id, "1", "en");
		return login(email, "secret1", DriverHome.class);
	}

	/** A passenger on this phone (passenger and driver share the device), logged in through UserDAO as Login does. */
	private void passenger(String email) {
		// The GCM registration comes before the login, so gcm() can pass this device's id to
		// userLogin as the push target.
		passengerId = signUp("2", email);
		GCMRegistrar.register(app, GetGCMID.GCMSenderId);
		new UserDAO().userLogin(services("UserLoginLogout.php?method=userLogin"), email, "secret1", "356938035643809", gcm(), "1", "1.0", "en", "");
	}

	private List<DriverDTO> driversNear(double lat, double lng) {
		ResultDTO r = new CityDAO().getDriverList(services("getLatLongInfo.php?method=getNearestDriverByLoc"), "" + lat, "" + lng, "en");
		// A failed query gives an empty list instead of null, so callers can compare size()
		// directly.
		return r.getSuccess().equals("1") ? r.getDriverList() : List.of();
	}

	/** The passenger asks for a ride at PICKUP as PassengerHome does, once the passenger's map shows n taxis. */
	private void requestRide(String payType, String cardId, int n) {
		// Waiting for exactly n taxis keeps the request from reaching the backend before every
		// driver's position has been stored; with n = 2 both drivers must already be visible.
		waitFor(() -> driversNear(PICKUP_LAT, LNG).size() == n);
		ResultDTO r = new UrlDAO().requestRide(services("tripInfo.php?method=requestTrip"), passengerId, payType, PICKUP, "" + PICKUP_LAT, "" + LNG, cardId,
				"dev-session-1", "en");
		// The backend's message is the assertion text, so a refused request shows its reason.
		assertEquals(r.getMessage(), "1", r.getSuccess());
		tripId = r.getTripId();
	}

	private static void clickDialog(int id) {
		// Idling the main looper after the click runs the work the click posted before the test
		// goes on.
		showingDialog(id).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "type: msg" of each push the backend sent to this phone and no deliver() has taken yet. */
	private List<String> sentPushes() {
		// The list's toString() is later searched with contains(), so each entry joins the push
		// type and text into one string.
		return backend.pushesFor(gcm()).stream().map(p -> p.get("type") + ": " + p.get("msg")).toList();
	}

	/**
	 * After the accept: PairingPassenger, and the GET_TRIP_INFO push delivered to GCMIntentService while it waits. The screen
	 * re-posts its close check on the main looper (every 100 ms), so idling the looper may not end before the
	 * push closes it: the screen is brought up to resumed (visible() idles), the service is created before it (create() idles),
	 * and the looper then runs 100 ms at a time until the screen closes.
	 */
	private void pairingUntilTripInfo() {
		Intent screen = nextIntent();
		assertEquals(PairingPassenger.class.getName(), screen.getComponent().getClassName());
		// Takes the first GET_TRIP_INFO push; get() throws when there is none, which fails the
		// test at this point.
		Map<String, String> push = backend.pushesFor(gcm()).stream().filter(p -> p.get("type").equals("GET_TRIP_INFO")).findFirst().get();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Every key of the recorded push becomes an extra, so the intent looks like a GCM receive
		// broadcast carrying that payload.
		push.forEach(intent::putExtra);
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
		ActivityController<PairingPassenger> pairing = Robolectric.buildActivity(PairingPassenger.class, screen).create().start().resume();
		// onHandleIntent is called directly, after the screen is resumed, so the push arrives
		// while PairingPassenger is waiting.
		service.onHandleIntent(intent);
		waitFor(() -> {
			later(100);
			return pairing.get().isFinishing();
		});
		// Running the rest of the lifecycle stops the screen's repeating close check from posting
		// more work.
		pairing.pause().stop().destroy();
	}

	/** A driver, a passenger 1.1 km away asking for a ride, the offer accepted: RequestedPassenger. */
	private RequestedPassenger rideToPickup(String payType, String cardNumber) {
		availableDriver("dan@example.com");
		passenger("pia@example.com");
		// An empty card id means no saved card; when a number is given, the id of the first card
		// returned by addCreditCard is used.
		String card = "";
		if (cardNumber != null)
			card = new CreditCardDAO().addCreditCard(services("passengerInfo.php?method=addCreditCard"), passengerId, cardNumber, "12", "2030", "123",
					"Ana Lopez", "en", "tok_1", "dev-session-1").getCreditCardList().get(0).getPassengerCardId();
		foreground(app.getPackageName(), DriverHome.class.getName()); // the driver has the app open
		// Only dan is available, so the passenger's map must show exactly one taxi.
		requestRide(payType, card, 1);
		// The new-trip push opens PassengerRequest, which next() then picks up.
		deliver("NEW_TRIP_PASSENGER");
		click(next(PassengerRequest.class), R.id.tv_accept);
		pairingUntilTripInfo();
		return next(RequestedPassenger.class);
	}

	private RideAccepted arrived(RequestedPassenger rp) {
		// Tapping arrived only asks for confirmation; the move to RideAccepted happens after the
		// dialog's yes.
		click(rp, R.id.tv_arrived);
		clickDialog(R.id.tv_yes);
		return next(RideAccepted.class);
	}

	/** Start: the screen waits until the passenger confirms (as PassengerConfirmStart does), then polls again 10 s later. */
	private void startTrip(RideAccepted ra) {
		click(ra, R.id.ll_start);
		Dialog waiting = showingDialog(R.id.rl_gif);
		// Pressing start sends the passenger a confirmation request and leaves the waiting dialog
		// open.
		assertTrue(sentPushes().toString().contains("DRI_TO_PAS_START_CONFIRM"));
		// The passenger's confirmation goes straight to the backend, as it would from the
		// passenger's phone.
		assertEquals("1", new UrlDAO().confirmStart(services("tripInfo.php?method=tripStartConfirmation"), tripId, passengerId, driverId(), "en").getSuccess());
		// Advancing 10 s lets the screen's next poll see the confirmation.
		later(10000);
		// In these tests ride status "-1" follows the accept, "0" the arrival, "1" the start, and
		// "" a closed or cancelled ride.
		waitFor(() -> new AppSession(app).getRideStatus().equals("1"));
		assertFalse(waiting.isShowing());
	}

	/** Drives 1 km north with the distance alarm going off at each end, and finishes: PaymentDriver. */
	private PaymentDriver driveAndFinish(RideAccepted ra) {
		// The alarm fires before and after the move, so DistanceService records both ends: 0.009
		// degrees of latitude is about 1.00 km, checked to within 0.01.
		fireAlarm(DistanceService.class);
		setLocation(LAT + 0.009, LNG);
		fireAlarm(DistanceService.class);
		assertEquals(1.0, Double.parseDouble(new AppSession(app).getRideDistance()), 0.01);
		click(ra, R.id.ll_finish);
		clickDialog(R.id.tv_yes);
		return next(PaymentDriver.class);
	}

	private static void menu(android.app.Activity a, int item) {
		click(a, R.id.tv_menu);
		click(a, item);
	}

	@Test
	public void driverHomeShowsWhereTheDriverIsAndTheMenuOpensEachScreen() {
		approvedDriver("dan@example.com");
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		// The address field is waited on because it fills asynchronously; it is expected to begin
		// with the driver's coordinates to five decimals.
		waitFor(() -> text(home, R.id.tv_address).startsWith("19.43260, -99.13320"));
		click(home, R.id.tv_menu);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu).getVisibility());
		// items[i] must start screens[i]; the location item starts DriverHome again.
		int[] items = { R.id.tv_location, R.id.tv_current_status, R.id.tv_movements, R.id.tv_payment, R.id.tv_profile, R.id.tv_help };
		Class<?>[] screens = { DriverHome.class, CurrentStatus.class, Movements.class, PaymentDriverAccept.class, DriverProfile.class, WebViewClass.class };
		Intent started = null;
		for (int i = 0; i < items.length; i++) {
			click(home, items[i]);
			started = nextIntent();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// After the loop, started holds the help screen's intent, whose url ends with the user
		// type and the session language.
		assertTrue(started.getStringExtra("url").endsWith("help&UserType=1&language=" + new AppSession(app).getLanguage()));
		click(home, R.id.tv_feedback);
		// Feedback starts a chooser; its EXTRA_INTENT is the mail intent, and the scheme-specific
		// part of its data is the address.
		assertEquals("support@taxi40.example", ((Intent) nextIntent().getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
		click(home, R.id.tv_logout);
		next(Login.class);
		// Logout must clear the session user, not only return to Login.
		assertNull(new AppSession(app).getUser());
	}

	@Test
	public void driverHomeTracksThePositionOnlyWhileShown() {
		approvedDriver("dan@example.com");
		Login login = loginScreen();
		type(login, R.id.et_login_id, "dan@example.com");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		// The controller is built from the intent Login started, instead of using next(), so the
		// test can drive DriverHome's lifecycle itself.
		ActivityController<DriverHome> home = Robolectric.buildActivity(DriverHome.class, nextIntent()).setup();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Location listeners must be registered only between resume and pause: present now, gone
		// after pause/stop, back after resume.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		home.pause().stop();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		home.restart().start().resume();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void goingAvailableSendsThePositionSoPassengersFindTheDriverAndGoingBusyStopsIt() {
		approvedDriver("dan@example.com");
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		menu(home, R.id.tv_current_status);
		CurrentStatus status = next(CurrentStatus.class);
		// Waits for the job counts to load before checking them; a busy driver must not appear
		// near his own position.
		waitFor(() -> text(status, R.id.tv_todays_job).equals("0"));
		assertEquals("0", text(status, R.id.tv_completed_job));
		assertEquals("Busy", text(status, R.id.tv_status));
		assertTrue(driversNear(LAT, LNG).isEmpty());

		click(status, R.id.tv_status);
		waitFor(() -> text(status, R.id.tv_status).equals("Available"));
		// The new position reaches the backend only when the UpdateLatLngService alarm fires,
		// which is why the latitude is compared with 19.44.
		setLocation(19.44, -99.14);
		fireAlarm(UpdateLatLngService.class);
		waitFor(() -> driversNear(LAT, LNG).size() == 1 && driversNear(LAT, LNG).get(0).getLatitude() == 19.44);

		click(status, R.id.tv_status);
		waitFor(() -> text(status, R.id.tv_status).equals("Busy"));
		// Going busy must cancel the update alarm and drop the driver from nearest-driver results.
		assertNull(alarmIntent(UpdateLatLngService.class));
		assertTrue(driversNear(LAT, LNG).isEmpty());
	}

	@Test
	public void aRejectedOfferGoesToTheNextDriverWhoAcceptsIt() {
		// The far driver is 0.02 degrees past the pickup and the near one 0.01 degrees before it,
		// so the near driver is offered the trip first.
		setLocation(PICKUP_LAT + 0.02, LNG);
		availableDriver("far@example.com");
		setLocation(LAT, LNG);
		availableDriver("near@example.com");
		passenger("pia@example.com");
		foreground(app.getPackageName(), DriverHome.class.getName()); // the driver has the app open
		// Cash ("0") with no card; both drivers must be visible before the request.
		requestRide("0", "", 2);

		deliver("NEW_TRIP_PASSENGER");
		PassengerRequest offer = next(PassengerRequest.class);
		assertEquals(PICKUP, text(offer, R.id.tv_pickup_address));
		click(offer, R.id.tv_reject);
		waitFor(offer::isFinishing);

		// Logging in as the far driver on the same device makes him the receiver of the re-sent
		// offer.
		login("far@example.com", "secret1", DriverHome.class);
		deliver("NEW_TRIP_PASSENGER");
		click(next(PassengerRequest.class), R.id.tv_accept);
		pairingUntilTripInfo();
		next(RequestedPassenger.class);
		assertEquals(tripId, new AppSession(app).getRideAccepted().getTrip().getTripId());
		// "-1" is the status after an accept and before arrival.
		assertEquals("-1", new AppSession(app).getRideStatus());
	}

	@Test
	public void theDriverSeesThePassengerAndTheRouteThenArrives() {
		RequestedPassenger rp = rideToPickup("0", null);
		assertEquals("Ana Lopez", text(rp, R.id.tv_name));
		assertEquals(PICKUP, text(rp, R.id.tv_pickup_address));
		// 1.1 km is the distance from LAT to PICKUP_LAT; the ETA is checked once the distance has
		// loaded.
		waitFor(() -> text(rp, R.id.tv_distance).equals("Distance : 1.1 km"));
		assertEquals("ETA : 3 minutes", text(rp, R.id.tv_eta));
		// The position update alarm runs while the driver heads to the pickup.
		assertNotNull(alarmIntent(UpdateLatLngService.class));

		click(rp, R.id.tv_arrived);
		assertEquals("Have you arrived at the pickup address?", dialogMessage());
		clickDialog(R.id.tv_yes);
		RideAccepted ra = next(RideAccepted.class);
		assertEquals("0", new AppSession(app).getRideStatus());
		assertEquals("Cash", text(ra, R.id.tv_payment_type));
		assertTrue(sentPushes().toString().contains("DRI_TO_PAS_ARIV"));
	}

	/** The location listeners of RequestedPassenger's trackers that are registered now. */
	private long pickupTrackers() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// distinct() counts each listener object once, even when it is registered for more than
		// one provider.
		return shadowOf(lm).getLocationUpdateListeners().stream().filter(l -> l instanceof RequestedPassenger.MyLocationListener).distinct().count();
	}

	@Test
	public void thePickupScreenTracksOnceAndSetsUpItsMapWithLocationOff() {
		rideToPickup("0", null);
		// After the whole pickup flow there must be one tracker, not one per time the screen was
		// set up.
		assertEquals(1, pickupTrackers());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, a new RequestedPassenger must still build its map from stored
		// positions.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		RequestedPassenger rp = Robolectric.buildActivity(RequestedPassenger.class).setup().get();
		assertNotNull(rp.map);
		assertEquals(2, rp.listLatLng.size()); // the driver's last position that the login gave, and the pick-up
	}

	@Test
	public void arrivingAtARideThePassengerCancelledGoesBackHome() {
		RequestedPassenger rp = rideToPickup("0", null);
		// The passenger cancels through the backend, so the pickup screen does not know until the
		// driver reports arrival.
		new UrlDAO().cancelRide(services("tripInfo.php?method=canceltripRequest"), passengerId, "2", tripId, "Change of plans", "en");
		click(rp, R.id.tv_arrived);
		clickDialog(R.id.tv_yes);
		next(DriverHome.class);
		assertEquals("The passenger cancelled the trip", ShadowToast.getTextOfLatestToast());
		assertEquals("", new AppSession(app).getRideStatus());
	}

	@Test
	public void theTripStartsWhenThePassengerConfirmsAndEndsWithItsDistance() {
		RideAccepted ra = arrived(rideToPickup("0", null));
		startTrip(ra);
		assertFalse(ra.findViewById(R.id.tv_cancel).isEnabled());
		assertTrue(ra.findViewById(R.id.ll_finish).isEnabled());
		PaymentDriver pay = driveAndFinish(ra);
		// Finishing must cancel the distance alarm.
		assertNull(alarmIntent(DistanceService.class));
		assertEquals(PICKUP, text(pay, R.id.tv_pickup));
		// The destination is the finish position, LAT + 0.009 = 19.4416, written to five decimals.
		assertTrue(text(pay, R.id.tv_destination).startsWith("19.44160, -99.13320"));
		assertEquals("1.00 KM", text(pay, R.id.tv_distance));
		double km = Double.parseDouble(new AppSession(app).getRideDistance());
		// The expected fare is 10 + 7 per km; for 1.00 km that is 10 + 7 = 17, written as "$17.00"
		// with Locale.US so the decimal separator is a point.
		assertTrue(sentPushes().toString().contains("DRI_TO_PAS_COMP: You arrived. Please pay $" + String.format(Locale.US, "%.2f", 10 + 7 * km) + " in cash"));

		// cash: OK closes the ride, and the job counts
		assertEquals(View.VISIBLE, pay.findViewById(R.id.tv_trip_info).getVisibility());
		click(pay, R.id.tv_ok);
		DriverHome home = next(DriverHome.class);
		assertEquals("", new AppSession(app).getRideStatus());
		assertNull(new AppSession(app).getRideAccepted());
		menu(home, R.id.tv_current_status);
		CurrentStatus status = next(CurrentStatus.class);
		waitFor(() -> text(status, R.id.tv_todays_job).equals("1"));
		assertEquals("1", text(status, R.id.tv_completed_job));
	}

	@Test
	public void cancellingBeforeTheStartSendsTheReason() {
		RideAccepted ra = arrived(rideToPickup("0", null));
		click(ra, R.id.tv_cancel);
		// The cancel dialog is found through one of its reason buttons; picking a reason fills the
		// text field with it.
		Dialog cancel = showingDialog(R.id.rb_long_wait);
		cancel.findViewById(R.id.rb_long_wait).performClick();
		assertEquals("Long wait", ((TextView) cancel.findViewById(R.id.et_cancel_ride)).getText().toString());
		clickDialog(R.id.tv_yes);
		next(DriverHome.class);
		assertEquals("", new AppSession(app).getRideStatus());
		assertTrue(sentPushes().toString().contains("TRIP_CANCEL_BY_DRIVER: The driver cancelled the trip: Long wait"));
	}

	@Test
	public void aCardTripAsksForItsFareWhichMustBeEnteredAndAboveZero() {
		RideAccepted ra = arrived(rideToPickup("1", "4111111111111111"));
		assertEquals("Card", text(ra, R.id.tv_payment_type));
		startTrip(ra);
		PaymentDriver pay = driveAndFinish(ra);
		assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_enter_amount).getVisibility());

		click(pay, R.id.tv_ok);
		assertEquals("Please enter the ride amount.", ShadowToast.getTextOfLatestToast());
		// "0." is accepted as input and shown as $0 in the confirmation; answering no keeps the
		// screen open for a new amount.
		type(pay, R.id.et_amount, "0.");
		click(pay, R.id.tv_ok);
		assertEquals("Do you want to request the amount of $0?", dialogMessage());
		clickDialog(R.id.tv_no);
		type(pay, R.id.et_amount, "0");
		click(pay, R.id.tv_ok);
		// Confirming 0 brings up a validity error instead of sending the request.
		clickDialog(R.id.tv_yes);
		assertEquals("Enter a valid amount", dialogMessage());

		type(pay, R.id.et_amount, "150");
		click(pay, R.id.tv_ok);
		assertEquals("Do you want to request the amount of $150?", dialogMessage());
		clickDialog(R.id.tv_yes);
		next(DriverHome.class);
		assertFalse(pay.deviceSessionId.isEmpty());
		assertEquals("", new AppSession(app).getRideStatus());
		// The driver's credit after a $150 request is expected to be 135.0, which is 90% of the
		// amount.
		assertEquals("135.0", new AppSession(app).getUser().getUserDesitioCredit());
		assertTrue(sentPushes().toString().contains("PAYMENT_REQUEST_SEND_BY_DRIVER: Your trip costs $150.00"));
	}

	/** The guest's answer through the link in the mail. */
	private void guestAnswers(String email, String answer) {
		List<String> mails = backend.mailsTo(email);
		// Uses the newest mail to the address and the first link in it that ends in
		// answer=<answer>; assertTrue fails the test when there is no such link.
		Matcher m = Pattern.compile("http\\S+answer=" + answer).matcher(mails.get(mails.size() - 1));
		assertTrue(m.find());
		// Opening the link stands for the guest's click.
		fetch(m.group());
	}

	private Transaction charge(android.app.Activity from, String amount) {
		requestCharge(from, amount);
		return next(Transaction.class);
	}

	private void requestCharge(android.app.Activity from, String amount) {
		// Both email fields get the same address, so the match check passes and only the amount is
		// tested.
		type(from, R.id.et_email, "guest@example.com");
		type(from, R.id.et_retype_email, "guest@example.com");
		type(from, R.id.et_amount, amount);
		click(from, R.id.btn_pay_now);
		clickDialog(R.id.tv_yes);
	}

	@Test
	public void theDriverChargesAGuestByMailAndWaitsUntilThePayment() {
		approvedDriver("dan@example.com");
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		menu(home, R.id.tv_payment);
		Transaction tx = charge(next(PaymentDriverAccept.class), "120");
		assertEquals("We sent the payment request of $120.00 to guest@example.com", text(tx, R.id.tv_message));

		// After 60 s the status check task must have finished and closed its progress dialog; the
		// guest pays only after that.
		later(60000);
		waitFor(() -> tx.taskTransaction.getStatus() == android.os.AsyncTask.Status.FINISHED);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		guestAnswers("guest@example.com", "pay");
		// The next check, 30 s later, must report the payment.
		later(30000);
		assertEquals("The passenger paid $120.00", dialogMessage());
		clickDialog(R.id.btn_ok);
		next(DriverHome.class);
	}

	@Test
	public void aGuestChargeIsCheckedAndCanBeCancelled() {
		approvedDriver("dan@example.com");
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		click(home, R.id.tv_card_payment_2);
		PaymentDriverAccept charge = next(PaymentDriverAccept.class);
		type(charge, R.id.et_email, "guest@example.com");
		// The retyped address differs by one letter, so the mismatch message comes before any
		// amount check.
		type(charge, R.id.et_retype_email, "gest@example.com");
		type(charge, R.id.et_amount, "50");
		click(charge, R.id.btn_pay_now);
		assertEquals("The email addresses do not match.", dialogMessage());
		// 0 is below the allowed minimum and 501 above the maximum; 500 is accepted below, so the
		// maximum is at least 500.
		String[][] amounts = { { "0", "The amount is lower than the minimum allowed." }, { "501", "The amount is higher than the maximum allowed." } };
		for (String[] a : amounts) {
			type(charge, R.id.et_retype_email, "guest@example.com");
			type(charge, R.id.et_amount, a[0]);
			click(charge, R.id.btn_pay_now);
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
		}

		Transaction tx = charge(charge, "500");
		// The paused executor holds the cancel request and the status check that comes due during
		// the 60 s, so both are queued before runAll() runs them.
		PausedExecutorService requests = new PausedExecutorService(); // the status check comes due while the cancel is sent
		ShadowPausedAsyncTask.overrideExecutor(requests);
		click(tx, R.id.tv_cancel_trasaction);
		later(60000);
		requests.runAll();
		// The override is removed so later async tasks use the default executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("The payment request was cancelled", dialogMessage());
		// Once both requests have run, no progress dialog may still be showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		clickDialog(R.id.btn_ok);
		next(DriverHome.class);
	}

	@Test
	public void aClosedGuestChargeScreenStopsCheckingThePayment() {
		approvedDriver("dan@example.com");
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		menu(home, R.id.tv_payment);
		requestCharge(next(PaymentDriverAccept.class), "120");
		// A controller is built from the started intent so the screen can be destroyed right away.
		ActivityController<Transaction> tx = Robolectric.buildActivity(Transaction.class, nextIntent()).setup();
		tx.pause().stop().destroy();
		later(90000);
		// 90 s after the screen is destroyed the status task is still null, so no check was
		// started.
		assertNull(tx.get().taskTransaction);
	}

	@Test
	public void movementsShowTheBalanceAndPagesOfEarningsWithTheirDetail() {
		String id = approvedDriver("dan@example.com");
		// Eleven paid guest charges of 10, 20, ... 110 make 660 in all.
		for (int i = 1; i <= 11; i++) {
			new UrlDAO().paymentDriverAccept(services("tripInfo.php?method=PassengerPaymentByDriver2"), id, "guest@example.com", "" + i * 10, "en", "en");
			guestAnswers("guest@example.com", "pay");
		}
		DriverHome home = login("dan@example.com", "secret1", DriverHome.class);
		menu(home, R.id.tv_movements);
		Movements movements = next(Movements.class);
		// The expected balance 594.00 is 90% of 660.
		waitFor(() -> text(movements, R.id.tv_balance).equals("594.00"));
		ListView list = (ListView) movements.findViewById(R.id.lv_movementes);
		// The list first shows ten rows; selecting the tenth row is expected to load the next
		// page, giving 11.
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() == 11);

		list.performItemClick(null, 0, 0);
		assertEquals("Guest passenger", dialogText(R.id.tv_card));
		// The expected commission 11.00 is a tenth of the largest charge, 110.
		assertEquals("11.00", dialogText(R.id.tv_commission));
		assertEquals("594.00", dialogText(R.id.tv_total_amount));
	}
}
