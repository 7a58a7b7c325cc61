// Part of the stand-in for the taxi40 PHP backend, and for the Openpay charges it makes: cards (Openpay token ids stored; the app
// sends the number masked to its first six and last four digits, and no CVV),
// card-trip payment (credit first, then the card; a declined card leaves the rest as a negative balance), rating, coupons,
// paying the balance by card, drivers' movements and passengers' rides (pages of 10), and charging a guest passenger by
// e-mail (the mail holds links to services/guestPayment.php?TripId=N&answer=pay or =decline).
// Cards whose number ends in 0002 are declined, like Openpay's sandbox card 4000000000000002. The backend keeps COMMISSION.
// Seeded coupons (each adds its amount to a user's credit once): WELCOME50 = 50, TAXI40 = 40, RIDE100 = 100.
package taxi40.server;

import static taxi40.server.State.CANCELLED;
import static taxi40.server.State.COMPLETED;
import static taxi40.server.State.FINISHED;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import taxi40.server.Backend.Req;
import taxi40.server.State.Card;
import taxi40.server.State.Trip;
import taxi40.server.State.User;

/**
 * Turns payment requests into changes of users' credit plus Trip records that the history pages
 * list. routes() maps request names to handlers, which check fields in order and answer with the
 * first failure. A card trip takes two calls: paymentRequest() settles the money, then rating()
 * completes the trip and tells the driver. A guest charge stays in status 8 until guestAnswer() or
 * cancelPaymentByDriver closes it.
 */
final class Payments {
	static final double COMMISSION = 0.10, GUEST_MAX = 500;
	/** TripStatus of a guest charge waiting for the passenger. */
	static final String WAITING = "8";
	private final State st;

	Payments(State st) {
		this.st = st;
		st.coupons.put("WELCOME50", 50.0);
		st.coupons.put("TAXI40", 40.0);
		st.coupons.put("RIDE100", 100.0);
	}

	void routes(Map<String, Function<Req, Object>> r) {
		r.put("addCreditCard", this::addCard);
		r.put("removeCreditCard", this::removeCard);
		r.put("paymentRequest", this::paymentRequest);
		r.put("driverRating", this::rating);
		r.put("checkCouponCode", this::coupon);
		r.put("PAYMENT_FOR_DUE_BALANCE", this::payBalance);
		r.put("driverBalanceInfo", q -> page(q, q.get("driver_user_id"), "Amount_info", t -> !t.driver.isEmpty() && t.driver.equals(q.get("driver_user_id"))
				&& (t.payType.equals("1") ? t.paymentRequested : t.status.equals(COMPLETED))));
		r.put("passengerRidesInfo", q -> page(q, q.get("userid"), "passenger_trip_info", t -> t.passenger.equals(q.get("userid"))
				&& (t.status.equals(COMPLETED) || t.status.equals(FINISHED))));
		r.put("PassengerPaymentByDriver2", this::chargeGuest);
		r.put("cancelPaymentByDriver", q -> {
			Trip t = guest(q.get("TripId"));
			if (t == null || t.status.equals(COMPLETED)) {
				return Json.res("0", t == null ? "Transaction not found" : "The passenger already paid");
			}
			if (t.status.equals(WAITING)) {
				t.status = CANCELLED;
				t.guestState = "cancelled";
			}
			return Json.res("1", guestMessage(t), "TripId", t.id);
		});
		r.put("checkPassengerTransactionStatus", q -> {
			Trip t = guest(q.get("TripId"));
			return t == null ? Json.res("0", "Transaction not found")
					: t.status.equals(WAITING) ? Json.res("2", "Waiting for the passenger's payment", "TripId", t.id)
							: Json.res("1", guestMessage(t), "TripId", t.id);
		});
		r.put("guestPayment", this::guestAnswer);
	}

	static Card card(User u, String id) {
		for (Card c : u.cards) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static boolean declined(Card c) {
		return c == null || c.digits.endsWith("0002");
	}

	private static double amount(String s) {
		try {
			double v = Double.parseDouble(s);
			return Double.isFinite(v) ? State.cents(v) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Trip record(String payType, User passenger, String info, double total) {
		Trip t = new Trip();
		t.id = st.nextId();
		t.payType = payType;
		t.passenger = passenger == null ? "" : passenger.id;
		t.info = info;
		t.total = total;
		t.status = COMPLETED;
		t.completed = State.now();
		st.trips.put(t.id, t);
		return t;
	}

	private Object addCard(Req r) {
		User u = st.user(r.get("userid"));
		String digits = r.get("CardNo").replaceAll("[^0-9X]", "");
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (r.get("token_Id").isEmpty()) {
			return Json.res("0", "The card token is missing");
		} else if (digits.length() < 13 || digits.length() > 19) {
			return Json.res("0", "The card number is not valid");
		} else if (r.get("card_holder_name").isEmpty()) {
			return Json.res("0", "Enter the card holder's name");
		}
		String number = digits.substring(0, 6) + "X".repeat(digits.length() - 10) + digits.substring(digits.length() - 4);
		for (Card c : u.cards) {
			if (c.number.equals(number)) {
				return Json.res("0", "This card is already registered");
			}
		}
		Card c = new Card();
		c.id = st.nextId();
		c.openpayId = r.get("token_Id");
		c.digits = digits;
		c.number = number;
		c.type = digits.startsWith("4") ? "visa" : digits.matches("5[1-5].*|2[2-7].*") ? "mastercard"
				: digits.matches("3[47].*") ? "american_express" : digits.matches("3[068].*") ? "diners_club"
						: digits.matches("6011.*|65.*") ? "discover" : digits.startsWith("35") ? "JCB" : "card";
		u.cards.add(c);
		return Json.res("1", "Card added", "passenger_account_info", Accounts.cards(u), "user_info", Accounts.userInfo(st, u));
	}

	private Object removeCard(Req r) {
		User u = st.user(r.get("userid"));
		Card c = u == null ? null : card(u, r.get("card_Id"));
		Trip t = u == null ? null : Trips.active(st, u);
		if (c == null) {
			return Json.res("0", "Card not found");
		} else if (t != null && t.cardId.equals(c.id)) {
			return Json.res("0", "This card pays for your trip in progress");
		}
		u.cards.remove(c);
		return Json.res("1", "Card removed", "passenger_account_info", Accounts.cards(u), "user_info", Accounts.userInfo(st, u));
	}

	/** The driver asks for a card trip's amount: charged now (credit, then card); PAYMENT_REQUEST_SEND_BY_DRIVER to the passenger. */
	private Object paymentRequest(Req r) {
		Trip t = st.trips.get(r.get("tripId"));
		double amount = amount(r.get("amount"));
		if (t == null || !Trips.isRide(t) || !t.driver.equals(r.get("driverId"))) {
			return Json.res("0", "Trip not found");
		} else if (!t.payType.equals("1")) {
			return Json.res("0", "This trip is paid in cash");
		} else if (t.paymentRequested) {
			return Json.res("0", "The payment was already requested");
		} else if (!t.status.equals(FINISHED)) {
			return Json.res("0", "The trip has not finished");
		} else if (amount <= 0) {
			return Json.res("0", "Enter a valid amount");
		}
		User p = st.user(t.passenger), d = st.user(t.driver);
		t.oldCredit = p.credit;
		t.byCredit = Math.min(Math.max(p.credit, 0), amount);
		double rest = amount - t.byCredit;
		// No Openpay charge is made here. Only the stored digits decide whether the card is
		// declined, and this handler never uses the token id that addCard saved.
		t.cardRejected = rest > 0 && declined(card(p, t.cardId));
		t.byCard = t.cardRejected ? 0 : rest;
		p.credit = State.cents(p.credit - (t.cardRejected ? amount : t.byCredit));
		t.newCredit = p.credit;
		t.total = amount;
		t.commission = State.cents(amount * COMMISSION);
		d.credit = State.cents(d.credit + amount - t.commission);
		t.balance = d.credit;
		t.info = t.cardRejected ? "Card rejected" : "Card";
		t.paymentRequested = true;
		p.pendingTrip = t.id;
		st.push(p, "PAYMENT_REQUEST_SEND_BY_DRIVER", "Payment", "Your trip costs $" + State.money(amount), "trip_id", t.id,
				"TripPaymentType", t.payType, "driver_id", t.driver);
		return Json.res("1", "Payment requested", "TripId", t.id, "DesitioAmount", d.credit);
	}

	/** The passenger rates the driver (and so closes a card trip's payment: PAYMENT_COMPLETE_BY_PASSENGER or ERROR_IN_PAYMENT). */
	private Object rating(Req r) {
		Trip t = st.trips.get(r.get("TripId"));
		double rating = amount(r.get("rating"));
		if (t == null || !Trips.isRide(t) || !t.passenger.equals(r.get("fromUserId")) || !t.driver.equals(r.get("toUserId"))) {
			return Json.res("0", "Trip not found");
		} else if (t.rated) {
			return Json.res("0", "You already rated this trip");
		} else if (!t.status.equals(COMPLETED) && !(t.status.equals(FINISHED) && t.paymentRequested)) {
			return Json.res("0", "The trip has not finished");
		} else if (rating <= 0 || rating > 5) {
			return Json.res("0", "Rate your trip from 1 to 5 stars");
		}
		User p = st.user(t.passenger), d = st.user(t.driver);
		d.rateSum += rating;
		d.rateCount++;
		t.rated = true;
		if (t.status.equals(FINISHED)) {
			t.status = COMPLETED;
			p.pendingTrip = p.pendingTrip.equals(t.id) ? "" : p.pendingTrip;
			if (t.cardRejected) {
				st.push(d, "ERROR_IN_PAYMENT", "Payment", "The passenger's card was declined; the trip was charged to the passenger's balance",
						"TripId", t.id);
			} else {
				st.push(d, "PAYMENT_COMPLETE_BY_PASSENGER", "Payment", Accounts.name(p) + " paid $" + State.money(t.total), "TripId", t.id);
			}
		}
		return Json.res("1", "Thank you for your rating", "TripId", t.id, "DesitioAmount", p.credit);
	}

	private Object coupon(Req r) {
		User u = st.user(r.get("userid"));
		String code = r.get("coupon_code").toUpperCase(Locale.ROOT);
		Double value = st.coupons.get(code);
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (value == null) {
			return Json.res("0", "The coupon code is not valid");
		} else if (!u.coupons.add(code)) {
			return Json.res("0", "You have already used this coupon");
		}
		Trip t = record("3", u, "Coupon " + code, value);
		t.oldCredit = u.credit;
		u.credit = State.cents(u.credit + value);
		t.newCredit = u.credit;
		return Json.res("1", "$" + State.money(value) + " were added to your credit", "DesitioAmount", value);
	}

	private Object payBalance(Req r) {
		User u = st.user(r.get("userId"));
		Card c = u == null ? null : card(u, r.get("cardId"));
		double amount = amount(r.get("amount"));
		if (c == null) {
			return Json.res("0", "Choose one of your cards");
		} else if (amount <= 0) {
			return Json.res("0", "Enter a valid amount");
		} else if (r.get("deviceSession_Id").isEmpty()) {
			// Openpay uses the device session id in a charge for its fraud checks. Here the id
			// only has to be present, and the card's digits alone decide whether it is declined.
			return Json.res("0", "The device session id is missing");
		} else if (declined(c)) {
			return Json.res("0", "Your card was declined");
		}
		Trip t = record("4", u, "Balance payment", amount);
		t.cardId = c.id;
		t.cardNo = c.number;
		t.byCard = amount;
		t.oldCredit = u.credit;
		u.credit = State.cents(u.credit + amount);
		t.newCredit = u.credit;
		return Json.res("1", "Payment received", "DesitioAmount", u.credit);
	}

	/** Newest first, 10 (or limit) a page; an empty page is "0", except a driver's first page, which carries the balance. */
	private Object page(Req r, String userId, String key, Predicate<Trip> mine) {
		User u = st.user(userId);
		if (u == null) {
			return Json.res("0", "Unknown user");
		}
		int page = Math.max(1, (int) amount(r.get("page"))), limit = Math.max(1, (int) amount(r.get("limit")));
		List<Trip> all = new ArrayList<>(st.trips.values().stream().filter(mine).toList());
		java.util.Collections.reverse(all);
		List<Object> l = new ArrayList<>();
		for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
			l.add(Trips.tripInfo(all.get(i)));
		}
		boolean driver = key.equals("Amount_info");
		if (l.isEmpty() && (page > 1 || !driver)) {
			return Json.res("0", page > 1 ? "No more entries" : "You have no rides yet");
		}
		Map<String, Object> m = Json.res("1", "History", key, l);
		if (driver) {
			m.put("driver_total_bal_info", Json.obj("DriverTotalEarn", State.money(u.credit)));
		}
		return m;
	}

	private Trip guest(String id) {
		Trip t = st.trips.get(id);
		return t != null && t.payType.equals("7") ? t : null;
	}

	private static String guestMessage(Trip t) {
		return Map.of("paid", "The passenger paid $" + State.money(t.total), "declined", "The passenger declined the payment")
				.getOrDefault(t.guestState, "The payment request was cancelled");
	}

	private Object chargeGuest(Req r) {
		User d = st.user(r.get("DriverId"));
		String email = r.get("PassengerEmail");
		double amount = amount(r.get("Amount"));
		if (d == null || !d.driver()) {
			return Json.res("0", "Unknown driver");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Json.res("0", "Enter a valid e-mail address");
		} else if (amount <= 0 || amount > GUEST_MAX) {
			return Json.res("0", "The amount must be more than 0 and at most " + State.money(GUEST_MAX));
		}
		Trip t = record("7", null, "Guest passenger", amount);
		t.driver = d.id;
		t.status = WAITING;
		t.completed = "";
		String link = st.url + "services/guestPayment.php?TripId=" + t.id + "&answer=";
		st.mail(email, r.get("languageMail").equals("en")
				? Accounts.name(d) + " asks you for $" + State.money(amount) + " for your taxi40 ride. Pay: " + link + "pay Decline: " + link + "decline"
				: Accounts.name(d) + " te solicita $" + State.money(amount) + " por tu viaje en taxi40. Pagar: " + link + "pay Rechazar: " + link + "decline");
		return Json.res("1", "We sent the payment request of $" + State.money(amount) + " to " + email, "TripId", t.id);
	}

	/** The guest answers from the mail's link: PAYMENT_COMPLETE_BY_PASSENGER or ERROR_IN_PAYMENT to the driver. */
	private Object guestAnswer(Req r) {
		Trip t = guest(r.get("TripId"));
		String answer = r.get("answer");
		if (t == null || !t.status.equals(WAITING) || !answer.equals("pay") && !answer.equals("decline")) {
			return "<html><body><p>This payment request is no longer valid.</p></body></html>";
		}
		User d = st.user(t.driver);
		if (answer.equals("pay")) {
			t.status = COMPLETED;
			t.guestState = "paid";
			t.completed = State.now();
			t.byCard = t.total;
			t.commission = State.cents(t.total * COMMISSION);
			d.credit = State.cents(d.credit + t.total - t.commission);
			t.balance = d.credit;
			st.push(d, "PAYMENT_COMPLETE_BY_PASSENGER", "Payment", guestMessage(t), "TripId", t.id);
		} else {
			t.status = CANCELLED;
			t.guestState = "declined";
			st.push(d, "ERROR_IN_PAYMENT", "Payment", guestMessage(t), "TripId", t.id);
		}
		return "<html><body><p>" + guestMessage(t) + ".</p></body></html>";
	}
}
