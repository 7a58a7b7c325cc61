// Part of the stand-in for the taxi40 PHP backend: accounts (sign-up with a mailed verification code, login/logout, forgotten
// and changed passwords, profiles with images), cities, the driver's vehicle, documents, bank data and availability, the
// admin panel's approval/rejection, the web pages (terms, privacy, help, support), and the JSON shapes of users the app reads.
package taxi40.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import taxi40.server.Backend.Req;
import taxi40.server.State.Doc;
import taxi40.server.State.User;
import taxi40.server.State.Vehicle;

final class Accounts {
	/** Minimum amount for card rides in every city; "0" lets PassengerHome offer card payment. */
	static final String CITY_CARD_AMOUNT = "0";
	static final SecureRandom RANDOM = new SecureRandom();
	private final State st;

	Accounts(State st) {
		this.st = st;
		st.cities.put("1", new String[] { "Ciudad de México", "19.432608", "-99.133209" });
		st.cities.put("2", new String[] { "Guadalajara", "20.659699", "-103.349609" });
		st.cities.put("3", new String[] { "Monterrey", "25.686614", "-100.316113" });
	}

	void routes(Map<String, Function<Req, Object>> r) {
		r.put("userLogin", this::login);
		r.put("userLogout", this::logout);
		r.put("userRegistration", this::register);
		r.put("checkExistEmail", q -> st.byEmail(q.get("email_address")) == null ? Json.res("1", "E-mail address available")
				: Json.res("0", "This e-mail address is already registered"));
		r.put("forgetPassword", this::forgotPassword);
		r.put("varification", this::verify);
		r.put("resendVerificationCode", this::resendCode);
		r.put("changePassword", this::changePassword);
		r.put("editPassengerProfile", this::passengerProfile);
		r.put("editPassengerProfileImage", this::passengerProfile);
		r.put("mapCityListing", q -> {
			List<Object> l = new ArrayList<>();
			st.cities.forEach((id, c) -> l.add(Json.obj("MapId", id, "MapCity", c[0])));
			return Json.res("1", "Cities", "city_info", l);
		});
		r.put("addVehicleInfo", q -> driverProfile(q, "Vehicle information saved"));
		r.put("driverEditProfile", q -> driverProfile(q, "Profile updated"));
		r.put("driverEditProfileImage", q -> driverProfile(q, "Profile updated"));
		r.put("UploadDocumentImage", this::uploadDocument);
		r.put("addBankInfo", this::bankInfo);
		r.put("changeDriverAvailableStatus", this::availability);
		r.put("page", this::page);
	}

	// ---- JSON shapes ----

	static Map<String, Object> userInfo(State st, User u) {
		State.Trip t = Trips.active(st, u);
		String city = st.cities.containsKey(u.city) ? st.cities.get(u.city)[0] : "";
		return Json.obj("UserId", u.id, "UserDesitioCredit", State.money(u.credit), "UserType", u.type, "UserPassword", "",
				"UserEmailAddress", u.email, "UserFirstName", u.first, "UserLastName", u.last, "UserMobileNumber", u.mobile,
				"UserProfileImage", u.image, "UserLatitude", u.lat, "UserLongitude", u.lng, "UserLoginStatus", u.login, "UserCity", u.city,
				"UserCountry", "Mexico", "UserDeviceType", "1", "UserMobImei", u.imei, "UserGcmRegId", u.gcm, "UserAppVersion", u.appVersion,
				"UserVarificationCode", "", "UserAverageRate", String.format(Locale.US, "%.1f", u.rateCount == 0 ? 0 : u.rateSum / u.rateCount),
				"UserRegistationDate", u.created, "UserAdminStatus", u.admin, "passengerPaymentStatus", u.pendingTrip.isEmpty() ? "0" : "1",
				"passengerPayemntPendingTripId", u.pendingTrip, "UserAddCardStatus", u.cards.isEmpty() ? "0" : "1",
				"UserAddVehicleStatus", u.vehicle == null ? "0" : "1", "UserVarificationStatus", u.verified, "UserDeleteStatus", "0",
				"UserUpdateTimeStamp", u.updated, "UserDocumentStatus", documentStatus(u), "UserBankStatus", u.clabe.isEmpty() ? "0" : "1",
				"UserTelephoneNo", u.telephone, "DriverAcceptTripStatus", t == null ? "0" : "1", "DriverAcceptTripId", t == null ? "" : t.id,
				"UserChatName", name(u), "UserGroupName", city);
	}

	/** "0" documents missing, "1" all five uploaded (waiting or accepted: Splash knows no other value), "2" some rejected. */
	static String documentStatus(User u) {
		boolean rejected = false;
		for (Doc d : u.docs.values()) {
			rejected |= d.verify.equals("2");
		}
		return rejected ? "2" : u.docs.size() < State.DOC_TYPES.size() ? "0" : "1";
	}

	static Map<String, Object> vehicleInfo(User u) {
		Vehicle v = u.vehicle;
		return Json.obj("VehicleId", v.id, "VehicleUserId", u.id, "VehicleLicensePlateNo", v.plate, "VehicleModel", v.model,
				"VehicleModelYear", v.year, "VehicleBrand", v.brand, "VehiclePhoto", v.photo, "VehicleLicenceNumber", v.licence,
				"VehicleDriverLicenceNumber", v.licence, "VehicleAdminStatus", u.admin.equals("1") ? "1" : "0", "VehicleDeleteStatus", "0");
	}

	static Map<String, Object> driverInfo(State st, User u) {
		return Json.obj("DriverId", u.id, "DriverUserId", u.id, "DriverRecipientId", "", "DriverCustomerId", "",
				"DriverBankAccountId", u.clabe.isEmpty() ? "" : "ba" + u.id, "DriverBankName", u.bankName, "DriverAccuountName", u.bankHolder,
				"DriverAccuountNumber", u.clabe, "UserNameInBankAcc", u.bankHolder, "DriverlicenceImage", "",
				"DriverlicenceNumber", u.vehicle == null ? "" : u.vehicle.licence, "DriverCompanyName", "", "DriverlicenceExpireDate", "",
				"DriverAddress", "", "DriverTotalEarn", State.money(u.credit), "DriverDesitioAmount", State.money(u.credit),
				"DriverTransferAmount", "0.00", "DriverAvailableStatus", u.available, "DriverAcountStatus", u.admin,
				"DriverOnRideStatus", Trips.active(st, u) == null ? "0" : "1", "DriverOnSharedStatus", "0");
	}

	static List<Object> cards(User u) {
		List<Object> l = new ArrayList<>();
		for (State.Card c : u.cards) {
			l.add(Json.obj("passengerCardId", c.id, "passengerCustomerId", "cus" + u.id, "OpenPayCardId", c.openpayId,
					"passengerCardType", c.type, "PassengerCardNo", c.number, "passengerUserId", u.id, "passengerCardStatus", "1"));
		}
		return l;
	}

	/** The login reply: user_info and, for a driver, vehicle, account and documents; for a passenger, the cards. */
	Map<String, Object> full(User u, String msg) {
		Map<String, Object> m = Json.res("1", msg, "user_info", userInfo(st, u), "CityCardAmount", CITY_CARD_AMOUNT);
		if (u.driver()) {
			if (u.vehicle != null) {
				m.put("user_vehicle_info", vehicleInfo(u));
			}
			m.put("driver_account_info", driverInfo(st, u));
			List<Object> docs = new ArrayList<>();
			for (Doc d : u.docs.values()) {
				docs.add(Json.obj("DriverDocumentId", d.id, "DriverDocumentType", d.type, "DriverDocumentUserId", u.id,
						"DriverDocumentFileName", d.file, "DriverDocumentDateTime", d.time, "DriverDocumentVerifyStatus", d.verify,
						"DriverDocumentComment", d.comment, "DriverDocumentStatus", "1", "DriverDocumentDeleteStatus", "0"));
			}
			m.put("driver_document_rejected_image_info", docs);
		} else {
			m.put("passenger_account_info", cards(u));
		}
		return m;
	}

	static String name(User u) {
		String n = (u.first + " " + u.last).trim();
		return n.isEmpty() ? u.email : n;
	}

	// ---- accounts ----

	private Object login(Req r) {
		User u = st.byEmail(r.get("UserEmailAddress"));
		if (u == null || !u.password.equals(r.params.getOrDefault("UserPassword", ""))) {
			return Json.res("0", "Invalid e-mail address or password");
		}
		device(u, r);
		u.login = "1";
		return full(u, "Login successful");
	}

	private void device(User u, Req r) {
		u.gcm = r.get("UserNotificationId").isEmpty() ? u.gcm : r.get("UserNotificationId");
		u.imei = r.get("UserMobIMEI").isEmpty() ? u.imei : r.get("UserMobIMEI");
		u.appVersion = r.get("UserAppVersion").isEmpty() ? u.appVersion : r.get("UserAppVersion");
	}

	private Object logout(Req r) {
		User u = st.user(r.get("UserId"));
		if (u == null) {
			return Json.res("0", "Unknown user");
		}
		u.login = "0";
		u.available = "0";
		return Json.res("1", "Logout successful");
	}

	private Object register(Req r) {
		String email = r.get("UserEmailAddress").toLowerCase(Locale.ROOT), type = r.get("UserType"), pw = r.params.getOrDefault("UserPassword", "");
		if (!type.equals("1") && !type.equals("2")) {
			return Json.res("0", "Invalid user type");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Json.res("0", "Enter a valid e-mail address");
		} else if (pw.length() < 6) {
			return Json.res("0", "The password must have at least 6 characters");
		} else if (st.byEmail(email) != null) {
			return Json.res("0", "This e-mail address is already registered");
		} else if (type.equals("1") && !st.cities.containsKey(r.get("UserCity"))) {
			return Json.res("0", "Select your city");
		}
		User u = new User();
		u.id = st.nextId();
		u.type = type;
		u.email = email;
		u.password = pw;
		u.first = r.get("UserFirstName");
		u.last = r.get("UserLastName");
		u.mobile = r.get("UserMobileNumber");
		u.city = r.get("UserCity");
		u.admin = type.equals("2") ? "1" : "0";
		u.login = "1";
		if (Google.point(r.get("UserLatitude") + "," + r.get("UserLongitude")) != null) {
			u.lat = r.get("UserLatitude");
			u.lng = r.get("UserLongitude");
		}
		device(u, r);
		u.code = String.format("%04d", RANDOM.nextInt(10000));
		st.users.put(u.id, u);
		mailCode(u);
		return Json.res("1", "Registration successful. We sent a verification code to " + email, "user_info", userInfo(st, u),
				"CityCardAmount", CITY_CARD_AMOUNT);
	}

	private void mailCode(User u) {
		st.mail(u.email, "Welcome! Your verification code is: " + u.code);
	}

	private Object verify(Req r) {
		User u = st.user(r.get("UserId"));
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (!u.verified.equals("1") && !u.code.equals(r.get("UserVarificationCode"))) {
			return Json.res("0", "The verification code is not valid");
		}
		u.verified = "1";
		return full(u, "Your account is verified");
	}

	private Object resendCode(Req r) {
		User u = st.user(r.get("UserId"));
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (u.verified.equals("1")) {
			return Json.res("0", "Your account is already verified");
		}
		mailCode(u);
		return Json.res("1", "We sent the verification code again to " + u.email);
	}

	private Object forgotPassword(Req r) {
		User u = st.byEmail(r.get("UserEmailAddress"));
		if (u == null) {
			return Json.res("0", "There is no account with this e-mail address");
		}
		StringBuilder pw = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
		}
		u.password = pw.toString();
		st.mail(u.email, "Your new password is: " + u.password);
		return Json.res("1", "We sent a new password to " + u.email);
	}

	private Object changePassword(Req r) {
		User u = st.user(r.get("UserId"));
		String pw = r.params.getOrDefault("NewPassword", "");
		if (u == null) {
			return Json.res("0", "Unknown user");
		} else if (!u.password.equals(r.params.getOrDefault("OldPassword", ""))) {
			return Json.res("0", "The old password is not correct");
		} else if (pw.length() < 6) {
			return Json.res("0", "The new password must have at least 6 characters");
		}
		u.password = pw;
		u.updated = State.now();
		return Json.res("1", "Your password was changed", "user_info", userInfo(st, u));
	}

	/** Stores an uploaded image part under a new name (served at url()+"images/"+name), or returns null if there is none. */
	private String image(Req r, String part, String prefix) {
		byte[] b = r.files.get(part);
		if (b == null || b.length == 0) {
			return null;
		}
		String f = r.fileNames.get(part).toLowerCase(Locale.ROOT);
		String name = prefix + "_" + st.nextId() + (f.endsWith(".png") ? ".png" : ".jpg");
		st.images.put(name, b);
		return name;
	}

	private void profile(User u, Req r) {
		u.first = r.get("UserFirstName").isEmpty() ? u.first : r.get("UserFirstName");
		u.last = r.get("UserLastName").isEmpty() ? u.last : r.get("UserLastName");
		u.mobile = r.get("UserMobileNumber").isEmpty() ? u.mobile : r.get("UserMobileNumber");
		u.gcm = r.get("UserNotificationId").isEmpty() ? u.gcm : r.get("UserNotificationId");
		String img = image(r, "UserProfileImage", "user" + u.id);
		u.image = img == null ? u.image : img;
		u.updated = State.now();
	}

	private Object passengerProfile(Req r) {
		User u = st.user(r.get("UserId"));
		if (u == null) {
			return Json.res("0", "Unknown user");
		}
		profile(u, r);
		return Json.res("1", "Profile updated", "user_info", userInfo(st, u), "passenger_account_info", cards(u));
	}

	// ---- drivers ----

	private User driver(Req r) {
		User u = st.user(r.get("UserId", "VehicleUserId"));
		return u != null && u.driver() ? u : null;
	}

	/** addVehicleInfo, driverEditProfile (forms) and driverEditProfileImage (multipart): empty fields keep their value. */
	private Object driverProfile(Req r, String msg) {
		User u = driver(r);
		if (u == null) {
			return Json.res("0", "Unknown driver");
		}
		Vehicle v = u.vehicle == null ? new Vehicle() : u.vehicle;
		String[] f = { r.get("brand"), r.get("model"), r.get("year"), r.get("vehicle_lic_plate_no"), r.get("VehicleLicenceNumber") };
		String[] now = { v.brand, v.model, v.year, v.plate, v.licence };
		for (int i = 0; i < f.length; i++) {
			if (f[i].isEmpty() && now[i].isEmpty()) {
				return Json.res("0", "Fill in the brand, model, year, licence plate and driving licence number");
			}
			f[i] = f[i].isEmpty() ? now[i] : f[i];
		}
		String city = r.get("UserCity");
		if (!city.isEmpty() && !st.cities.containsKey(city)) {
			return Json.res("0", "Select your city");
		}
		profile(u, r);
		u.city = city.isEmpty() ? u.city : city;
		u.telephone = r.get("UserTelephoneNo").isEmpty() ? u.telephone : r.get("UserTelephoneNo");
		v.id = v.id == null ? st.nextId() : v.id;
		v.brand = f[0];
		v.model = f[1];
		v.year = f[2];
		v.plate = f[3];
		v.licence = f[4];
		String photo = image(r, "VehiclePhoto", "vehicle" + u.id);
		v.photo = photo == null ? v.photo : photo;
		u.vehicle = v;
		return Json.res("1", msg, "user_info", userInfo(st, u), "user_vehicle_info", vehicleInfo(u));
	}

	private Object uploadDocument(Req r) {
		User u = driver(r);
		int type = State.DOC_TYPES.indexOf(r.get("FileType"));
		if (u == null) {
			return Json.res("0", "Unknown driver");
		} else if (type < 0) {
			return Json.res("0", "Unknown document type " + r.get("FileType"));
		}
		String file = image(r, "File", "doc" + u.id + "_" + State.DOC_TYPES.get(type));
		if (file == null) {
			return Json.res("0", "Choose the image of the document");
		}
		Doc d = new Doc();
		d.id = st.nextId();
		d.type = String.valueOf(type);
		d.file = file;
		u.docs.put(d.type, d);
		if (u.admin.equals("2") && !documentStatus(u).equals("2")) {
			u.admin = "0";
		}
		return Json.res("1", "Document uploaded");
	}

	private Object bankInfo(Req r) {
		User u = driver(r);
		String holder = r.get("holder_name"), bank = r.get("bankname"), clabe = r.get("clabe").replace(" ", "");
		if (u == null) {
			return Json.res("0", "Unknown driver");
		} else if (holder.isEmpty() || bank.isEmpty()) {
			return Json.res("0", "Enter the account holder and the bank");
		} else if (!clabe.matches("\\d{18}")) {
			return Json.res("0", "The CLABE must have 18 digits");
		}
		u.bankHolder = holder;
		u.bankName = bank;
		u.clabe = clabe;
		return Json.res("1", "Bank information saved", "user_info", userInfo(st, u), "driver_account_info", driverInfo(st, u));
	}

	private Object availability(Req r) {
		User u = driver(r);
		String s = r.get("DriverAvailableStatus");
		if (u == null) {
			return Json.res("0", "Unknown driver");
		} else if (!s.equals("0") && !s.equals("1")) {
			return Json.res("0", "Invalid status");
		} else if (s.equals("1") && !u.admin.equals("1")) {
			return Json.res("0", "Your account has not been approved yet");
		}
		u.available = s;
		return Json.res("1", s.equals("1") ? "You are available" : "You are busy", "driver_account_info", driverInfo(st, u));
	}

	void approve(User u) {
		if (!u.driver()) {
			throw new IllegalArgumentException(u.email + " is not a driver");
		}
		u.admin = "1";
		for (Doc d : u.docs.values()) {
			d.verify = "1";
			d.comment = "";
		}
	}

	void reject(User u, String comment, String... fileTypes) {
		List<String> types = List.of(fileTypes);
		for (Doc d : u.docs.values()) {
			String name = State.DOC_TYPES.get(Integer.parseInt(d.type));
			if (types.isEmpty() ? !d.verify.equals("1") : types.contains(name)) {
				d.verify = "2";
				d.comment = comment;
			}
		}
		u.admin = "2";
	}

	private Object page(Req r) {
		String title = Map.of("terms", "Terms and conditions", "privacy", "Privacy policy", "help", "Help", "support", "Support")
				.getOrDefault(r.get("name"), "Page not found");
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>taxi40: " + title + "</h1><p>Language: "
				+ r.get("language") + (r.get("UserType").isEmpty() ? "" : ", user type " + r.get("UserType"))
				+ ". Write to support@taxi40.example for anything else.</p></body></html>";
	}
}
