// Part of the stand-in for the taxi40 PHP backend: what its database held (users with their vehicle, documents, cards and
// bank data; trips and credit movements; cities; coupons; uploaded images), plus the outboxes of the GCM and mail servers
// (each push and mail kept per recipient). All in memory; callers hold the State's lock.
package taxi40.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class State {
	/** Document FileType names; the index is the DriverDocumentType. */
	static final List<String> DOC_TYPES = List.of("OFF", "REC", "TAR", "LIA", "CIR");

	/** TripStatus values (the app routes on 1, 3, 4, 5). */
	static final String PENDING = "0", ACCEPTED = "1", COMPLETED = "2", STARTED = "3", FINISHED = "4", ARRIVED = "5",
			CANCELLED = "6", NO_DRIVER = "7";

	static final class User {
		String id, type, email, password, first = "", last = "", mobile = "", telephone = "", city = "", imei = "", gcm = "",
				appVersion = "", lat = "0.0", lng = "0.0", code = "", verified = "0", admin = "0", login = "0", image = "",
				created = now(), updated = now(), available = "0", bankHolder = "", bankName = "", clabe = "", pendingTrip = "";
		double credit, rateSum;
		int rateCount;
		Vehicle vehicle;
		/** By DriverDocumentType "0".."4". */
		final Map<String, Doc> docs = new TreeMap<>();
		final List<Card> cards = new ArrayList<>();
		final Set<String> coupons = new HashSet<>();

		boolean driver() {
			return "1".equals(type);
		}
	}

	static final class Vehicle {
		String id, brand = "", model = "", year = "", plate = "", licence = "", photo = "";
	}

	static final class Doc {
		String id, type, file, time = now(), verify = "0", comment = "";
	}

	static final class Card {
		String id, openpayId, type, number, digits;
	}

	/** A trip, or a credit movement shown with the trips (payType 3 coupon, 4 due balance paid by card, 7 guest charge). */
	static final class Trip {
		String id, passenger = "", driver = "", payType = "0", cardId = "", cardNo = "", pickup = "", lat = "0.0", lng = "0.0",
				dest = "", destLat = "", destLng = "", status = PENDING, created = now(), started = "", completed = "",
				cancelUser = "", cancelType = "", cancelTime = "", reason = "", offeredTo = "", info = "", guestState = "";
		double total, byCredit, byCard, commission, balance, oldCredit, newCredit;
		boolean cardRejected, paymentRequested, rated, confirmed;
		long offeredAt;
		final Set<String> refused = new HashSet<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Trip> trips = new LinkedHashMap<>();
	/** MapId -> {MapCity, latitude, longitude}. */
	final Map<String, String[]> cities = new LinkedHashMap<>();
	final Map<String, Double> coupons = new LinkedHashMap<>();
	final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
	final Map<String, List<String>> mails = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final String url;
	private int seq = 1000;

	State(String url) {
		this.url = url;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	User user(String id) {
		return users.get(id);
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** Sends a GCM message to the user's device (the id given at login or sign-up), as GCMIntentService reads it. */
	void push(User to, String type, String title, String msg, Object... data) {
		if (to == null || to.gcm.isEmpty()) {
			return;
		}
		Map<String, String> m = new LinkedHashMap<>();
		m.put("title", title);
		m.put("msg", msg);
		m.put("type", type);
		m.put("data", Json.write(Json.obj(data)));
		pushes.computeIfAbsent(to.gcm, k -> new ArrayList<>()).add(m);
	}

	void mail(String to, String body) {
		mails.computeIfAbsent(to.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(body);
	}
}
