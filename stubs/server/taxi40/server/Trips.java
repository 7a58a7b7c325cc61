// Part of the stand-in for the taxi40 PHP backend: positions, the nearest available drivers, and trips through all their
// states with the GCM pushes the real backend sends. A request goes to the nearest available driver (NEW_TRIP_PASSENGER); a
// rejection, or no answer within OFFER_MS, moves it to the next one; no driver left makes it NO_DRIVER.
// TripStatus: 0 requested, 1 accepted, 5 arrived, 3 started, 4 finished awaiting the card payment, 2 completed, 6 cancelled,
// 7 no driver. Cash trips complete at finishTrip with a fare of FARE_BASE + FARE_KM per km.
package taxi40.server;

import static taxi40.server.State.ACCEPTED;
import static taxi40.server.State.ARRIVED;
import static taxi40.server.State.CANCELLED;
import static taxi40.server.State.COMPLETED;
import static taxi40.server.State.FINISHED;
import static taxi40.server.State.NO_DRIVER;
import static taxi40.server.State.PENDING;
import static taxi40.server.State.STARTED;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import taxi40.server.Backend.Req;
import taxi40.server.State.Trip;
import taxi40.server.State.User;

final class Trips {
	static final double RADIUS_KM = 30, FARE_BASE = 10, FARE_KM = 7;
	static final long OFFER_MS = 60_000;
	private final State st;

	Trips(State st) {
		this.st = st;
	}

	void routes(Map<String, Function<Req, Object>> r) {
		r.put("userUpdateLatLong", this::updateLatLong);
		r.put("getNearestDriverByLoc", this::nearest);
		r.put("getDriverLatLong", q -> {
			User u = st.user(q.get("userId"));
			return u == null ? Json.res("0", "Unknown user") : Json.res("1", "Location", "user_info", Accounts.userInfo(st, u));
		});
		r.put("requestTrip", this::request);
		r.put("driverRejectNotificationResponse", this::reject);
		r.put("tripAcceptedNotification", this::accept);
		r.put("canceltripRequest", this::cancel);
		r.put("getRequestedTripInfo", q -> {
			Trip t = ride(q.get("TripId"));
			return t == null ? Json.res("0", "Trip not found") : rideInfo(t, q.get("UserType"));
		});
		r.put("pairedRideInfo", this::paired);
		r.put("getTripArrivedInfo", this::arrived);
		r.put("startTrip", this::start);
		r.put("checkPassengerStartConfirmStatus", q -> {
			Trip t = ride(q.get("TripId"));
			return t == null || t.status.equals(CANCELLED) ? Json.res("0", "The trip was cancelled")
					: t.confirmed ? Json.res("1", "The passenger confirmed the start") : Json.res("2", "Waiting for the passenger");
		});
		r.put("tripStartConfirmation", this::confirm);
		r.put("finishTrip", this::finish);
		r.put("driverStatus", this::driverStatus);
	}

	/** The user's accepted and not yet paid-for trip (DriverAcceptTripStatus "1"), or null. */
	static Trip active(State st, User u) {
		for (Trip t : st.trips.values()) {
			if (isRide(t) && (u.id.equals(t.driver) || u.id.equals(t.passenger)) && (List.of(ACCEPTED, ARRIVED, STARTED).contains(t.status)
					|| t.status.equals(FINISHED) && !t.paymentRequested)) {
				return t;
			}
		}
		return null;
	}

	static boolean isRide(Trip t) {
		return t.payType.equals("0") || t.payType.equals("1");
	}

	static Map<String, Object> tripInfo(Trip t) {
		return Json.obj("TripId", t.id, "TripDriverUserId", t.driver, "TripPaymentType", t.payType, "TripCardNo", t.cardNo,
				"TripCardId", t.cardId, "TripPickUpAddress", t.pickup, "TripDestinationAddress", t.dest, "TripDestinationLat", t.destLat,
				"TripDestinationLong", t.destLng, "TripPassengerUserId", t.passenger, "TripLatitude", t.lat, "TripLongitude", t.lng,
				"TripCreateDateTime", t.created, "TripStatus", t.status, "TripCancelUserId", t.cancelUser, "TripCancelUserType", t.cancelType,
				"TripFeedbackMessage", t.reason, "TripStartTime", t.started,
				"TripPaymentStatus", t.status.equals(COMPLETED) || t.paymentRequested ? "1" : "0", "TripCancelTime", t.cancelTime,
				"TripNotificationSendStatus", t.offeredTo.isEmpty() && t.driver.isEmpty() ? "0" : "1", "TripCompletedDateTime", t.completed,
				"TripPassengerPaidAmountByDesitioCredit", State.money(t.byCredit), "TripPassengerPaidAmountByCard", State.money(t.byCard),
				"TripTotalPaidByPassenger", State.money(t.byCredit + t.byCard), "TripDriverPaidAmount", State.money(t.total - t.commission),
				"TripTotalAmount", State.money(t.total), "TripCancelStatus", t.status.equals(CANCELLED) ? "1" : "0", "TripDeleteStatus", "0",
				"debit_credit_info", t.info, "balance", State.money(t.balance), "time", t.completed.isEmpty() ? t.created : t.completed,
				"TripPaymentByDesitio", State.money(t.byCredit), "TripPaymentByCard", State.money(t.byCard),
				"CommissionAmount", State.money(t.commission), "TripPaymentBy", t.cardNo.isEmpty() ? t.info : t.cardNo,
				"TripAdminCommission", State.money(t.commission), "OldDesitioCredit", State.money(t.oldCredit),
				"NewDesitioCredit", State.money(t.newCredit), "TripCardRejectStatus", t.cardRejected ? "1" : "0");
	}

	/** TripInfo with the other party's user_info (and the driver's vehicle when a passenger asks). */
	private Map<String, Object> rideInfo(Trip t, String userType) {
		Map<String, Object> m = Json.res("1", "Trip information", "TripId", t.id, "TripInfo", tripInfo(t));
		User other = st.user(userType.equals("1") ? t.passenger : t.driver);
		if (other != null) {
			m.put("user_info", Accounts.userInfo(st, other));
			if (other.driver() && other.vehicle != null) {
				m.put("user_vehicle_info", Accounts.vehicleInfo(other));
			}
		}
		return m;
	}

	/** The ride, after moving a request that its driver left unanswered for OFFER_MS to the next driver; null if none. */
	Trip ride(String id) {
		Trip t = st.trips.get(id);
		if (t == null || !isRide(t)) {
			return null;
		}
		if (t.status.equals(PENDING) && System.currentTimeMillis() - t.offeredAt > OFFER_MS) {
			t.refused.add(t.offeredTo);
			offer(t);
		}
		return t;
	}

	/** Approved, available drivers without a ride or an open offer, within RADIUS_KM, nearest first. */
	private List<User> drivers(double lat, double lng, Trip t) {
		List<User> l = new ArrayList<>();
		for (User d : st.users.values()) {
			double[] p = Google.point(d.lat + "," + d.lng);
			if (d.driver() && d.admin.equals("1") && d.available.equals("1") && p != null && (p[0] != 0 || p[1] != 0)
					&& Google.km(lat, lng, p[0], p[1]) <= RADIUS_KM && active(st, d) == null && (t == null || !t.refused.contains(d.id))
					&& st.trips.values().stream().noneMatch(o -> o != t && o.status.equals(PENDING) && o.offeredTo.equals(d.id)
							&& System.currentTimeMillis() - o.offeredAt <= OFFER_MS)) {
				l.add(d);
			}
		}
		l.sort(Comparator.comparingDouble(d -> Google.km(lat, lng, Double.parseDouble(d.lat), Double.parseDouble(d.lng))));
		return l;
	}

	private void offer(Trip t) {
		List<User> l = drivers(Double.parseDouble(t.lat), Double.parseDouble(t.lng), t);
		if (l.isEmpty()) {
			t.status = NO_DRIVER;
			t.offeredTo = "";
			return;
		}
		User d = l.get(0);
		t.offeredTo = d.id;
		t.offeredAt = System.currentTimeMillis();
		st.push(d, "NEW_TRIP_PASSENGER", "New trip request", Accounts.name(st.user(t.passenger)) + " needs a taxi at " + t.pickup,
				"trip_id", t.id, "passengerId", t.passenger, "TripPickUpAddress", t.pickup);
	}

	private Object updateLatLong(Req r) {
		User u = st.user(r.get("user_id"));
		double[] p = Google.point(r.get("lat") + "," + r.get("long"));
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (p == null) {
			return Json.res("0", "Invalid location");
		}
		u.lat = r.get("lat");
		u.lng = r.get("long");
		return Json.res("1", "Location updated");
	}

	private Object nearest(Req r) {
		double[] p = Google.point(r.get("sourceLat") + "," + r.get("sourceLong"));
		List<Object> l = new ArrayList<>();
		for (User d : p == null ? List.<User>of() : drivers(p[0], p[1], null)) {
			l.add(Json.obj("driverUserId", d.id, "driverLat", d.lat, "driverLong", d.lng, "DriverOnRideStatus", "0"));
		}
		return l.isEmpty() ? Json.res("0", "There are no taxis near you") : Json.res("1", "Taxis near you", "driver_info", l);
	}

	private Object request(Req r) {
		User u = st.user(r.get("TripPassengerUserId"));
		String pay = r.get("TripPaymentType");
		double[] p = Google.point(r.get("TripLatitude") + "," + r.get("TripLongitude"));
		if (u == null || u.driver()) {
			return Json.res("0", "Unknown passenger");
		} else if (active(st, u) != null) {
			return Json.res("0", "You already have a trip in progress");
		} else if (!u.pendingTrip.isEmpty()) {
			return Json.res("0", "Please pay your last trip first");
		} else if (!pay.equals("0") && !pay.equals("1")) {
			return Json.res("0", "Choose cash or card");
		} else if (p == null) {
			return Json.res("0", "Choose the pick-up location");
		} else if (pay.equals("1") && Payments.card(u, r.get("TripCardId")) == null) {
			return Json.res("0", "Choose one of your cards");
		} else if (pay.equals("1") && u.credit < 0) {
			return Json.res("0", "Pay your negative balance before paying by card");
		} else if (pay.equals("1") && r.get("deviceSession_Id").isEmpty()) {
			return Json.res("0", "The device session id is missing");
		}
		for (Trip old : st.trips.values()) {
			if (old.passenger.equals(u.id) && old.status.equals(PENDING)) {
				close(old, u, "2", "Replaced by a new request");
			}
		}
		Trip t = new Trip();
		t.id = st.nextId();
		t.passenger = u.id;
		t.payType = pay;
		t.info = pay.equals("0") ? "Cash" : "Card";
		if (pay.equals("1")) {
			t.cardId = r.get("TripCardId");
			t.cardNo = Payments.card(u, t.cardId).number;
		}
		t.pickup = r.get("TripPickUpAddress");
		t.lat = r.get("TripLatitude");
		t.lng = r.get("TripLongitude");
		st.trips.put(t.id, t);
		offer(t);
		return t.status.equals(NO_DRIVER) ? Json.res("0", "No taxi is available near you right now")
				: Json.res("1", "We are looking for your taxi", "TripId", t.id);
	}

	private Object reject(Req r) {
		Trip t = ride(r.get("tripid"));
		if (t == null || !t.status.equals(PENDING) || !t.offeredTo.equals(r.get("driver_id"))) {
			return Json.res("0", "This request is no longer available");
		}
		t.refused.add(t.offeredTo);
		offer(t);
		return Json.res("1", "Request rejected");
	}

	private Object accept(Req r) {
		Trip t = ride(r.get("TripId"));
		User d = st.user(r.get("DriverUserId"));
		if (t == null || d == null || !t.status.equals(PENDING) || !t.offeredTo.equals(d.id)) {
			return Json.res("0", "This request is no longer available");
		}
		t.status = ACCEPTED;
		t.driver = d.id;
		t.offeredTo = "";
		User p = st.user(t.passenger);
		st.push(p, "GET_TRIP_INFO", "Your taxi is on its way", Accounts.name(d) + " accepted your request", "trip_id", t.id);
		st.push(d, "GET_TRIP_INFO", "Trip accepted", "Go to " + t.pickup, "trip_id", t.id);
		return Json.res("1", "Trip accepted", "TripId", t.id);
	}

	/** Cancels: type "1" driver, "2" passenger; the other side gets TRIP_CANCEL_BY_DRIVER / TRIP_CANCEL_BY_PASSENGER. */
	private void close(Trip t, User by, String type, String reason) {
		User other = st.user(type.equals("1") ? t.passenger : t.driver.isEmpty() ? t.offeredTo : t.driver);
		st.push(other, type.equals("1") ? "TRIP_CANCEL_BY_DRIVER" : "TRIP_CANCEL_BY_PASSENGER", "Trip cancelled",
				(type.equals("1") ? "The driver" : "The passenger") + " cancelled the trip" + (reason.isEmpty() ? "" : ": " + reason),
				"trip_id", t.id, "Message", reason);
		t.status = CANCELLED;
		t.offeredTo = "";
		t.cancelUser = by.id;
		t.cancelType = type;
		t.cancelTime = State.now();
		t.reason = reason;
	}

	private Object cancel(Req r) {
		Trip t = ride(r.get("TripId"));
		User u = st.user(r.get("userid"));
		if (t == null || u == null || !u.id.equals(t.passenger) && !u.id.equals(t.driver)) {
			return Json.res("0", "Trip not found");
		} else if (t.status.equals(CANCELLED) || t.status.equals(NO_DRIVER)) {
			return Json.res("1", "The trip was already cancelled");
		} else if (t.status.equals(FINISHED) || t.status.equals(COMPLETED)) {
			return Json.res("2", "The trip has already finished", "TripId", t.id, "TripPaymentType", t.payType, "driver_id", t.driver);
		} else if (t.status.equals(STARTED) && !u.driver()) {
			return Json.res("0", "The trip has already started");
		}
		close(t, u, u.driver() ? "1" : "2", r.get("Message"));
		return Json.res("1", "Your trip was cancelled", "TripId", t.id);
	}

	private Object paired(Req r) {
		Trip t = ride(r.get("TripId"));
		if (t == null) {
			return Json.res("0", "Trip not found");
		} else if (t.status.equals(PENDING)) {
			return Json.res("2", "Waiting for a driver", "TripId", t.id);
		} else if (t.status.equals(NO_DRIVER)) {
			return Json.res("0", "No taxi accepted your request", "TripId", t.id);
		} else if (t.status.equals(CANCELLED)) {
			return Json.res("0", "The trip was cancelled", "TripId", t.id);
		}
		return rideInfo(t, r.get("TripUserType"));
	}

	/** The ride if the named driver drives it, else null. */
	private Trip driven(Req r, String driverKey, String tripKey) {
		Trip t = ride(r.get(tripKey));
		return t != null && t.driver.equals(r.get(driverKey)) ? t : null;
	}

	private Object arrived(Req r) {
		Trip t = driven(r, "TripDriverUserId", "TripId");
		if (t == null) {
			return Json.res("0", "Trip not found");
		} else if (t.status.equals(CANCELLED)) {
			return Json.res("2", "The passenger cancelled the trip");
		} else if (t.status.equals(ACCEPTED)) {
			t.status = ARRIVED;
			st.push(st.user(t.passenger), "DRI_TO_PAS_ARIV", "Your taxi has arrived", "Your taxi is waiting for you at " + t.pickup,
					"trip_id", t.id, "driver_id", t.driver);
		} else if (!t.status.equals(ARRIVED)) {
			return Json.res("0", "The trip has already started");
		}
		return Json.res("1", "The passenger knows you have arrived", "TripId", t.id, "TripInfo", tripInfo(t));
	}

	/** "2" (and DRI_TO_PAS_START_CONFIRM to the passenger) until the passenger confirms, then "1" and DRI_TO_PAS_START; "3" if cancelled. */
	private Object start(Req r) {
		Trip t = driven(r, "driver_id", "TripId");
		if (t == null) {
			return Json.res("0", "Trip not found");
		} else if (t.status.equals(CANCELLED)) {
			return Json.res("3", "The passenger cancelled the trip");
		} else if (t.status.equals(FINISHED) || t.status.equals(COMPLETED)) {
			return Json.res("0", "The trip has already finished");
		}
		User d = st.user(t.driver), p = st.user(t.passenger);
		if (Google.point(r.get("cur_lat") + "," + r.get("cur_long")) != null) {
			d.lat = r.get("cur_lat");
			d.lng = r.get("cur_long");
		}
		if (t.status.equals(STARTED)) {
			return Json.res("1", "The trip has started", "TripId", t.id);
		} else if (!t.confirmed) {
			st.push(p, "DRI_TO_PAS_START_CONFIRM", "Start the trip?", Accounts.name(d) + " wants to start the trip. Are you in the taxi?",
					"trip_id", t.id, "driver_id", t.driver);
			return Json.res("2", "Waiting for the passenger to confirm", "TripId", t.id);
		}
		t.status = STARTED;
		t.started = State.now();
		st.push(p, "DRI_TO_PAS_START", "Trip started", "Your trip has started", "trip_id", t.id, "driver_id", t.driver);
		return Json.res("1", "The trip has started", "TripId", t.id);
	}

	private Object confirm(Req r) {
		Trip t = ride(r.get("TripId"));
		if (t == null || !t.passenger.equals(r.get("passenger_id"))) {
			return Json.res("0", "Trip not found");
		} else if (!List.of(ACCEPTED, ARRIVED, STARTED).contains(t.status)) {
			return Json.res("0", t.status.equals(CANCELLED) ? "The trip was cancelled" : "The trip has already finished");
		} else if (!t.confirmed) {
			t.confirmed = true;
			st.push(st.user(t.driver), "PAS_TO_DRI_START_CONFIRM", "Passenger on board", "The passenger confirmed the start of the trip",
					"trip_id", t.id);
		}
		return Json.res("1", "Have a good trip", "TripId", t.id);
	}

	private Object finish(Req r) {
		Trip t = driven(r, "driver_id", "trip_id");
		if (t == null) {
			return Json.res("0", "Trip not found");
		} else if (t.status.equals(STARTED)) {
			double km;
			try {
				km = Math.max(0, Double.parseDouble(r.get("total_distance")));
			} catch (NumberFormatException e) {
				km = 0;
			}
			t.pickup = r.get("TripPickUpAddress").isEmpty() ? t.pickup : r.get("TripPickUpAddress");
			t.dest = r.get("TripDestinationAddress");
			if (Google.point(r.get("cur_lat") + "," + r.get("cur_long")) != null) {
				t.destLat = r.get("cur_lat");
				t.destLng = r.get("cur_long");
				st.user(t.driver).lat = t.destLat;
				st.user(t.driver).lng = t.destLng;
			}
			t.completed = State.now();
			if (t.payType.equals("0")) {
				t.status = COMPLETED;
				t.total = State.cents(FARE_BASE + FARE_KM * km);
			} else {
				t.status = FINISHED;
			}
			st.push(st.user(t.passenger), "DRI_TO_PAS_COMP", "Trip finished",
					t.payType.equals("0") ? "You arrived. Please pay $" + State.money(t.total) + " in cash" : "You arrived. Your driver will request the payment",
					"trip_id", t.id, "TripPaymentType", t.payType, "driver_id", t.driver);
		} else if (!t.status.equals(FINISHED) && !t.status.equals(COMPLETED)) {
			return Json.res("0", t.status.equals(CANCELLED) ? "The trip was cancelled" : "The trip has not started");
		}
		Map<String, Object> m = rideInfo(t, "1");
		m.put("msg", "Trip finished");
		return m;
	}

	private Object driverStatus(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null || !u.driver()) {
			return Json.res("0", "Unknown driver");
		}
		int today = 0, all = 0;
		for (Trip t : st.trips.values()) {
			if (isRide(t) && t.driver.equals(u.id) && (t.status.equals(FINISHED) || t.status.equals(COMPLETED))) {
				all++;
				today += t.completed.startsWith(State.now().substring(0, 10)) ? 1 : 0;
			}
		}
		return Json.res("1", "Your jobs", "status_info", Json.obj("DriverAvailableStatus", u.available,
				"totalTodayFinishJobs", String.valueOf(today), "totalCompletedJobs", String.valueOf(all)));
	}
}
