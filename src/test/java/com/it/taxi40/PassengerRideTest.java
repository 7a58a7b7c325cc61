/*
 * Drives the passenger side of a ride end to end under Robolectric. home() seeds three drivers and
 * a passenger who has redeemed a coupon and saved a card, then logs her in on PassengerHome. The
 * tests then walk through request, acceptance, arrival, start, finish and payment, each screen
 * reached from the one before it. The driver never runs in the app: request, accepted, started and
 * finished call UrlDAO methods against the services URLs, and the matching push type is handed to
 * deliver. recorder points the taxi40.server property at a local proxy so a test can count
 * requests by method, and closing it restores the property.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.utils.AppSession;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A passenger takes a ride, each step from the screen the previous one reached; the driver acts through the app's DAOs. */
public class PassengerRideTest extends AppTest {
	/**
	 * User ids that home() fills from driverAt and signUp. JUnit builds a new instance for each
	 * test, so a test that skips home() leaves them null.
	 */
	String passenger, near, far;

	/** Two available drivers around the phone, a busy one nearer still, and the passenger logged in on PassengerHome. */
	private PassengerHome home() {
		GCMRegistrar.register(app, GetGCMID.GCMSenderId); // as the app's first screen does, so that the drivers get this device's id
		// The second argument marks a driver available ("1") or busy ("0"). The busy driver at
		// 19.4327, -99.1333 sits closer to the phone's 19.4326, -99.1332 than near does, so a
		// request that reaches near shows that busy drivers are passed over.
		far = driverAt("far@example.com", "1", 19.4500, -99.1500);
		near = driverAt("near@example.com", "1", 19.4330, -99.1340);
		driverAt("busy@example.com", "0", 19.4327, -99.1333);
		passenger = signUp("2", "pia@example.com");
		// The redeemed coupon shows up as an extra entry in MyRides, which is why ten trips there
		// give 11 rows.
		new UrlDAO().couponcode(services("checkCouponCode.php?"), passenger, "WELCOME50", "en");
		// Saves a card so the card spinner on PassengerHome has an entry to choose from.
		new CreditCardDAO().addCreditCard(services("passengerInfo.php?method=addCreditCard"), passenger, "4111111111111111", "12", "2030",
				"123", "Pia Lopez", "en", "tok_1", "ds_1");
		return login("pia@example.com", "secret1", PassengerHome.class);
	}

	/**
	 * Finds the map fragment by R.id.mapView, so it works for any activity whose layout has one;
	 * here that is PassengerHome and RequestedDriver.
	 */
	private static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	private static List<Marker> markers(FragmentActivity a) {
		return map(a).getMarkers();
	}

	/**
	 * A tolerance of 1e-6 degrees is about 0.1 m of latitude, which absorbs double rounding in
	 * LatLng.
	 */
	private static void assertAt(double lat, double lng, LatLng p) {
		assertEquals(lat, p.latitude, 1e-6);
		assertEquals(lng, p.longitude, 1e-6);
	}

	/**
	 * Idling the main looper after the click lets the handlers the click posted run before the
	 * test inspects the result.
	 */
	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Requests a ride at the address PassengerHome found (or the one typed in the pickup dialog). */
	private PairingDriver request(PassengerHome home, String pickup) {
		// The ride is requested at whatever tv_address shows, so this waits until loading is over
		// and the field holds an address containing Mexico.
		waitFor(() -> !PassengerHome.isLoading && text(home, R.id.tv_address).contains("Mexico"));
		click(home, R.id.btn_rerquest_ride);
		// The request button opens the pickup dialog. With pickup null, its prefilled address is
		// kept.
		Dialog d = ShadowDialog.getLatestDialog();
		if (pickup != null)
			((TextView) d.findViewById(R.id.et_address)).setText(pickup);
		clickIn(d, R.id.tv_yes);
		return next(PairingDriver.class);
	}

	/** The nearest driver accepts; the passenger's push opens RequestedDriver. */
	private ActivityController<RequestedDriver> accepted(String tripId) {
		// Only near, the nearest available driver, was offered the trip, so only its acceptance
		// returns "1". The requestOffers test shows far getting "0".
		assertEquals("1", new UrlDAO().requestAccept(services("tripInfo.php?method=tripAcceptedNotification"), tripId, near, passenger, "en").getSuccess());
		// The GET_TRIP_INFO push queues RequestedDriver, and later(200) gives it time to do so.
		// Robolectric only records started intents, so the intent is then built into a live
		// activity with setup().
		deliver("GET_TRIP_INFO");
		later(200);
		ActivityController<RequestedDriver> c = Robolectric.buildActivity(RequestedDriver.class, nextIntent()).setup();
		// The same push queues a CustomDialog with the taxi_on_way text as the next started
		// intent.
		Intent toast = nextIntent();
		assertEquals(CustomDialog.class.getName(), toast.getComponent().getClassName());
		assertEquals(app.getString(R.string.taxi_on_way), toast.getStringExtra("msg"));
		return c;
	}

	/** The driver arrives and starts; the passenger confirms the start (as PassengerConfirmStart sends it). */
	private void started(String trip) {
		UrlDAO dao = new UrlDAO();
		// Arrival answers "1". The first startRide answers "2" because the passenger has not
		// confirmed yet. After confirmStart the same call answers "1", meaning the trip has
		// started.
		assertEquals("1", dao.arrived(services("tripInfo.php?method=getTripArrivedInfo"), trip, near, passenger, "en").getSuccess());
		assertEquals("2", dao.startRide(services("tripInfo.php?method=startTrip"), near, passenger, trip, "19.4326", "-99.1332", "en").getSuccess());
		dao.confirmStart(services("tripInfo.php?method=tripStartConfirmation"), trip, passenger, near, "en");
		assertEquals("1", dao.startRide(services("tripInfo.php?method=startTrip"), near, passenger, trip, "19.4326", "-99.1332", "en").getSuccess());
	}

	/** Until closed, the app's requests go through a recorder that keeps each one's URL and body in requests and passes it on. */
	static AutoCloseable recorder(List<String> requests) throws IOException {
		// Keeps the real base URL: the proxy forwards to it and the returned closer puts it back.
		String server = System.getProperty("taxi40.server");
		// Port 0 lets the system pick a free port, which is read back with getAddress() when the
		// property is set.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at / receives every path. Its handler runs on the server's thread, so
		// requests must tolerate a concurrent add, as the CopyOnWriteArrayList the test passes
		// does.
		recorder.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// Each entry is the path with its query, a space, then the body, for example
			// "/tripInfo.php?method=getDriverLatLong …". A method name is therefore found whether
			// it was sent in the URL or in a form body.
			requests.add(ex.getRequestURI() + " " + new String(body, StandardCharsets.UTF_8));
			// substring(1) drops the leading slash because the base URLs here end in one:
			// /tripInfo.php?… becomes server + tripInfo.php?….
			HttpURLConnection c = (HttpURLConnection) new URL(server + ex.getRequestURI().toString().substring(1)).openConnection();
			// With doOutput set and the output stream written, HttpURLConnection forwards the call
			// as a POST carrying the copied body.
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			c.getOutputStream().write(body);
			// Reading the whole answer first gives sendResponseHeaders the exact length to
			// announce.
			byte[] answer = c.getInputStream().readAllBytes();
			ex.getResponseHeaders().set("Content-Type", c.getContentType());
			ex.sendResponseHeaders(c.getResponseCode(), answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		recorder.start();
		// From here on, URLs built from this property reach the proxy.
		System.setProperty("taxi40.server", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/");
		// Closing restores the base URL first, then stops the server with no delay for exchanges
		// in progress.
		return () -> {
			System.setProperty("taxi40.server", server);
			recorder.stop(0);
		};
	}

	/** How many of the requests asked for the method, counted half a second from now (the main looper running meanwhile). */
	private static long asked(List<String> requests, String method) {
		// Half a second of wall-clock time lets the app's background requests reach the proxy. The
		// count covers everything since recording began, so consecutive checks expect 1, then 2.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		return requests.stream().filter(r -> r.contains("method=" + method)).count();
	}

	private void finished(String trip) {
		// Ends the trip at 19.4400, -99.1332 with 2.0 as the distance and Reforma 222 as the
		// destination, which the MyRides detail dialog later shows. The empty argument sits where
		// PushTest passes the pickup address.
		assertEquals("1", new UrlDAO().finishRide(services("tripInfo.php?method=finishTrip"), near, passenger, trip, "19.4400", "-99.1332", "2.0",
				"", "Reforma 222", "en").getSuccess());
	}

	/**
	 * Only the two available drivers get markers, nearest first; the busy one is left out. The
	 * cash and card buttons switch between each other, and the card spinner is visible only with
	 * card chosen.
	 */
	@Test
	public void homeShowsPositionNearestAvailableDriversAddressAndPayment() {
		PassengerHome home = home();
		// The camera centres on the phone's fixed position.
		assertAt(19.4326, -99.1332, map(home).getCameraPosition().target);
		waitFor(() -> markers(home).size() == 2);
		// Index 0 is near, about 95 m away. Index 1 is far, at 19.4500, -99.1500.
		assertAt(19.4330, -99.1340, markers(home).get(0).getPosition());
		assertAt(19.4500, -99.1500, markers(home).get(1).getPosition());
		// Before an address arrives, tv_address shows the position to five decimals.
		waitFor(() -> text(home, R.id.tv_address).startsWith("19.43260, -99.13320"));
		click(home, R.id.btn_card);
		assertEquals(View.VISIBLE, home.findViewById(R.id.s_card).getVisibility());
		// The chosen payment button is disabled until the other one is chosen.
		assertFalse(home.findViewById(R.id.btn_card).isEnabled());
		click(home, R.id.btn_cash);
		assertEquals(View.GONE, home.findViewById(R.id.s_card).getVisibility());
		assertFalse(home.findViewById(R.id.btn_cash).isEnabled());
	}

	@Test
	public void homeAndRequestedDriverPollOncePerInterval() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		try (AutoCloseable r = recorder(requests)) {
			PassengerHome home = home();
			waitFor(() -> markers(home).size() == 2);
			// Exactly one nearest-driver request on reaching home.
			assertEquals(1, asked(requests, "getNearestDriverByLoc"));
			later(60000); // IdealPassenger, 120 s, halved
			// One more after a single interval, to 2. Any extra timer, or a request repeated per
			// reply, would push the count higher.
			assertEquals(2, asked(requests, "getNearestDriverByLoc"));

			request(home, null);
			RequestedDriver rd = accepted(new AppSession(app).getTripId()).get();
			// Once RequestedDriver opens, it asks for the driver's position once, and then once
			// per 20 s interval.
			assertEquals(1, asked(requests, "getDriverLatLong"));
			later(20000); // ConnectPassenger, 20 s
			assertEquals(2, asked(requests, "getDriverLatLong"));
			// The poll reply does not close the screen.
			assertFalse(rd.isFinishing());
		}
	}

	@Test
	public void requestOffersTheTripToTheNearestAvailableDriver() {
		PairingDriver pairing = request(home(), "Zocalo 1, Centro");
		// Ten seconds on, with no acceptance, the pairing screen is still open.
		later(10000);
		assertFalse(pairing.isFinishing());
		String trip = new AppSession(app).getTripId();
		// home() registered this device once for everyone, so the drivers' offer push is among its
		// pushes. Index 0 is the first one sent.
		Map<String, String> offer = backend.pushesFor(GCMRegistrar.getRegistrationId(app)).get(0);
		assertEquals("NEW_TRIP_PASSENGER", offer.get("type"));
		assertTrue(offer.get("data").contains("\"trip_id\":\"" + trip + "\""));
		assertTrue(offer.get("data").contains("\"passengerId\":\"" + passenger + "\""));
		// The typed pickup text travels in the offer's data.
		assertTrue(offer.get("data").contains("Zocalo 1, Centro"));
		String url = services("tripInfo.php?method=tripAcceptedNotification");
		assertEquals("0", new UrlDAO().requestAccept(url, trip, far, passenger, "en").getSuccess());
		assertEquals("1", new UrlDAO().requestAccept(url, trip, near, passenger, "en").getSuccess());
	}

	@Test
	public void cancelWithAReasonWhileWaitingAndOnceADriverComes() {
		PassengerHome home = home();
		PairingDriver pairing = request(home, null);
		click(pairing, R.id.btn_close_paring_driver);
		Dialog d = ShadowDialog.getLatestDialog();
		View yes = d.findViewById(R.id.tv_yes);
		// Yes stays disabled until a reason is chosen. rb_other disables it again, and that reason
		// is then typed into et_cancel_ride.
		assertFalse(yes.isEnabled());
		clickIn(d, R.id.rb_long_wait);
		assertTrue(yes.isEnabled());
		clickIn(d, R.id.rb_other);
		assertFalse(yes.isEnabled());
		((TextView) d.findViewById(R.id.et_cancel_ride)).setText("Found another taxi");
		clickIn(d, R.id.tv_yes);
		// Advances the clock 100 ms per check until the cancel reply closes the pairing screen.
		waitFor(() -> {
			later(100);
			return pairing.isFinishing();
		});
		List<Map<String, String>> pushes = backend.pushesFor(GCMRegistrar.getRegistrationId(app));
		// The latest push to the shared device id is the cancel, and its msg ends with the typed
		// reason.
		assertEquals("TRIP_CANCEL_BY_PASSENGER", pushes.get(pushes.size() - 1).get("type"));
		assertTrue(pushes.get(pushes.size() - 1).get("msg").endsWith("Found another taxi"));

		// The second request is cancelled after acceptance, from RequestedDriver. Confirming the
		// "Your trip was cancelled" dialog returns to PassengerHome.
		request(home, null);
		RequestedDriver driver = accepted(new AppSession(app).getTripId()).get();
		click(driver, R.id.iv_cancel);
		d = ShadowDialog.getLatestDialog();
		clickIn(d, R.id.rb_change_plan);
		clickIn(d, R.id.tv_yes);
		assertEquals("Your trip was cancelled", dialogMessage());
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_ok);
		next(PassengerHome.class);
		pushes = backend.pushesFor(GCMRegistrar.getRegistrationId(app));
		assertEquals("TRIP_CANCEL_BY_PASSENGER", pushes.get(pushes.size() - 1).get("type"));
	}

	@Test
	public void acceptedRideShowsTheDriverComing() {
		request(home(), null);
		RequestedDriver rd = accepted(new AppSession(app).getTripId()).get();
		assertEquals("Juan Perez", text(rd, R.id.tv_name));
		assertTrue(text(rd, R.id.tv_licence_plate).endsWith("ABC1234"));
		List<Marker> m = markers(rd);
		// Marker 0 is the passenger at the phone's position; marker 1 is the driver near.
		assertAt(19.4326, -99.1332, m.get(0).getPosition());
		assertAt(19.4330, -99.1340, m.get(1).getPosition());
		// 95 m is the straight-line gap: 0.0004° of latitude is about 44 m, 0.0008° of longitude
		// at this latitude about 84 m, and √(44² + 84²) ≈ 95.
		waitFor(() -> text(rd, R.id.tv_distance).endsWith(" 95 m"));
		assertTrue(text(rd, R.id.tv_eta).endsWith(" 1 minute"));
		// At 19.4400, -99.1332 only latitude differs, by 0.0074°, which is about 823 m.
		moveDriver(near, 19.4400, -99.1332);
		// Advances a second at a time until polling moves the driver's marker to the new latitude.
		waitFor(() -> {
			later(1000);
			return Math.abs(m.get(1).getPosition().latitude - 19.44) < 1e-6;
		});
		waitFor(() -> text(rd, R.id.tv_distance).endsWith(" 823 m"));
		assertTrue(text(rd, R.id.tv_eta).endsWith(" 2 minutes"));
	}

	@Test
	public void startedRideFollowsThePhoneOnceLocationIsOn() {
		PassengerHome home = home();
		request(home, null);
		String trip = new AppSession(app).getTripId();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // the phone's location is off from here on
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<RequestedDriver> rd = accepted(trip);
		started(trip);
		deliver("DRI_TO_PAS_START");
		// DRI_TO_PAS_START opens a NotificationDialog over RequestedDriver. Pausing and resuming
		// RequestedDriver around the OK click plays out its return to the front.
		NotificationDialog start = next(NotificationDialog.class);
		rd.pause();
		click(start, R.id.btn_ok);
		rd.resume();
		// One 20 s position interval passes while location is still off.
		later(20000);
		// Turning location on now, the car marker (index 1) must move to the phone's new position.
		setLocation(19.4400, -99.1400);
		Marker car = markers(rd.get()).get(1);
		waitFor(() -> {
			later(1000);
			return Math.abs(car.getPosition().latitude - 19.44) < 1e-6;
		});
		assertAt(19.4400, -99.1400, car.getPosition());
	}

	@Test
	public void driverArrivesAndThePassengerConfirmsTheStart() {
		request(home(), null);
		String trip = new AppSession(app).getTripId();
		ActivityController<RequestedDriver> rd = accepted(trip);
		UrlDAO dao = new UrlDAO();
		dao.arrived(services("tripInfo.php?method=getTripArrivedInfo"), trip, near, passenger, "en");
		deliver("DRI_TO_PAS_ARIV");
		NotificationDialog arrived = next(NotificationDialog.class);
		// Reading the arrival push stores ride status "-2".
		assertEquals("-2", new AppSession(app).getRideStatus());
		click(arrived, R.id.btn_ok);
		assertTrue(arrived.isFinishing());
		String start = services("tripInfo.php?method=startTrip");
		// startRide answers "2" while the passenger's confirmation is still pending.
		assertEquals("2", dao.startRide(start, near, passenger, trip, "19.4326", "-99.1332", "en").getSuccess());
		deliver("DRI_TO_PAS_START_CONFIRM");
		PassengerConfirmStart confirm = next(PassengerConfirmStart.class);
		click(confirm, R.id.tv_yes);
		waitFor(confirm::isFinishing);
		// checkConfirmStart answers "1", so the Yes on PassengerConfirmStart reached the server.
		assertEquals("1", dao.checkConfirmStart(services("tripInfo.php?method=checkPassengerStartConfirmStatus"), near, passenger, trip, "en").getSuccess());
		assertEquals("1", dao.startRide(start, near, passenger, trip, "19.4326", "-99.1332", "en").getSuccess());
		deliver("DRI_TO_PAS_START");
		NotificationDialog started = next(NotificationDialog.class);
		rd.pause();
		click(started, R.id.btn_ok);
		rd.resume();
		// After the start, RequestedDriver shows its ll_start section in place of ll_paired.
		assertEquals(View.VISIBLE, rd.get().findViewById(R.id.ll_start).getVisibility());
		assertEquals(View.GONE, rd.get().findViewById(R.id.ll_paired).getVisibility());
	}

	@Test
	public void cashRideEndsOnCompleteRideWithARating() {
		request(home(), null);
		String trip = new AppSession(app).getTripId();
		accepted(trip);
		started(trip);
		finished(trip);
		deliver("DRI_TO_PAS_COMP");
		click(next(NotificationDialog.class), R.id.btn_ok);
		CompleteRide done = next(CompleteRide.class);
		// Waits for CompleteRide to load the trip's charge.
		waitFor(() -> text(done, R.id.tv_ride_charges).equals("$24.00"));
		((RatingBar) done.findViewById(R.id.ratingBar_CompletedRde)).setRating(4);
		click(done, R.id.tv_ok);
		next(PassengerHome.class);
		// The rating given on CompleteRide is stored as near's average: 4.0 from a single rating
		// of 4.
		assertEquals("4.0", new UserDAO().getUser(services("getLatLongInfo.php?method=getDriverLatLong"), near, "en").getUser().getUserAverageRate());
	}

	@Test
	public void cardRideIsPaidOnPaymentPassenger() {
		PassengerHome home = home();
		click(home, R.id.btn_card);
		((Spinner) home.findViewById(R.id.s_card)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		request(home, null);
		String trip = new AppSession(app).getTripId();
		accepted(trip);
		started(trip);
		finished(trip);
		// The driver asks for 30, which PaymentPassenger shows as $30.00.
		assertEquals("1", new UrlDAO().paymentRequest(services("tripInfo.php?method=paymentRequest"), near, passenger, trip, "30", "en", "").getSuccess());
		deliver("PAYMENT_REQUEST_SEND_BY_DRIVER");
		click(next(NotificationDialog.class), R.id.btn_ok);
		PaymentPassenger pay = next(PaymentPassenger.class);
		waitFor(() -> text(pay, R.id.tv_ride_charges).equals("$30.00"));
		click(pay, R.id.tv_pay_now);
		// Paying without a rating is refused with the rating_valid toast, and no screen opens.
		assertEquals(app.getString(R.string.rating_valid), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		((RatingBar) pay.findViewById(R.id.ratingBar_CompletedRde)).setRating(5);
		click(pay, R.id.tv_pay_now);
		next(PassengerHome.class);
		assertEquals(20.0, Double.parseDouble(new AppSession(app).getUser().getUserDesitioCredit()), 1e-9);
	}

	@Test
	public void myRidesListsTheRidesTenAPageWithTheirDetails() {
		PassengerHome home = home();
		UrlDAO dao = new UrlDAO();
		for (int i = 1; i <= 10; i++) { // with the coupon that home() redeemed, 11 entries
			// Each trip is requested, accepted by near, started and finished straight through
			// UrlDAO, with "Street i" as its pickup to mark the order.
			String trip = dao.requestRide(services("tripInfo.php?method=requestTrip"), passenger, "0", "Street " + i, "19.4326", "-99.1332", "", "ds", "en").getTripId();
			dao.requestAccept(services("tripInfo.php?method=tripAcceptedNotification"), trip, near, passenger, "en");
			started(trip);
			finished(trip);
		}
		click(home, R.id.tv_my_rides);
		MyRides rides = next(MyRides.class);
		ListView list = rides.findViewById(R.id.lv_my_rides);
		// The first page holds 10 rows, and not all of them fit on screen.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertTrue(list.getLastVisiblePosition() < 9);
		// Selecting row 9, the last loaded, makes the list fetch the next page, which holds the
		// one remaining entry.
		list.setSelection(9);
		waitFor(() -> {
			later(20);
			return list.getAdapter().getCount() == 11;
		});
		// Row 0 is Street 10, the latest trip, so the list runs newest first.
		list.performItemClick(null, 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Street 10", ((TextView) d.findViewById(R.id.tv_pickup_address)).getText().toString());
		assertEquals("Reforma 222", ((TextView) d.findViewById(R.id.tv_destination_address)).getText().toString());
		assertEquals("Cash", ((TextView) d.findViewById(R.id.tv_payment_type)).getText().toString());
	}

	/**
	 * Sets up its own drivers instead of using home(): a busy one beside the phone, and an
	 * available one at 19.8000, about 40 km north (0.3674° of latitude). The server therefore
	 * finds no free taxi nearby.
	 */
	@Test
	public void noAvailableTaxiNearRefusesTheRequestWithTheServersMessage() {
		GCMRegistrar.register(app, GetGCMID.GCMSenderId);
		driverAt("busy@example.com", "0", 19.4327, -99.1333);
		driverAt("away@example.com", "1", 19.8000, -99.1332);
		signUp("2", "pia@example.com");
		PassengerHome home = login("pia@example.com", "secret1", PassengerHome.class);
		waitFor(() -> !PassengerHome.isLoading && text(home, R.id.tv_address).contains("Mexico"));
		click(home, R.id.btn_rerquest_ride);
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_yes);
		assertEquals("No taxi is available near you right now", dialogMessage());
		// The refusal opens no screen and sends no push to the device.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		assertTrue(backend.pushesFor(GCMRegistrar.getRegistrationId(app)).isEmpty());
	}

	@Test
	public void cancellingATripTheDriverHasFinishedOpensCompleteRide() {
		request(home(), null);
		String trip = new AppSession(app).getTripId();
		RequestedDriver rd = accepted(trip).get();
		started(trip);
		finished(trip);
		// Cancelling after the driver has finished the trip leads to CompleteRide for that trip
		// and driver instead of a cancellation.
		click(rd, R.id.iv_cancel);
		Dialog d = ShadowDialog.getLatestDialog();
		clickIn(d, R.id.rb_testing_app);
		clickIn(d, R.id.tv_yes);
		Intent complete = nextIntent();
		assertEquals(CompleteRide.class.getName(), complete.getComponent().getClassName());
		assertEquals(trip, complete.getStringExtra("tripId"));
		assertEquals(near, complete.getStringExtra("userId"));
	}
}
