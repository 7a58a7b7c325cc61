/*
 * Drives the account screens under Robolectric against the backend replacement that AppTest starts
 * for each test: sign-up with its mailed verification code, field checks, where login sends each
 * kind of user, remember-me, forgotten and changed passwords, logout, and the pages opened from
 * links and menus. Each test moves from screen to screen with the inherited helpers: next() waits
 * for the activity the app starts and builds it, and dialogMessage() reads the newest OK dialog.
 * Mailed codes and passwords are read back through backend.mailsTo. Some accounts are built
 * straight through the DAOs, so that a test can begin at a later stage.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.utils.AppSession;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from Login through the app's own screens, against the backend replacement. */
public class AccountTest extends AppTest {

	@Test
	public void passengerSignsUpAndVerifiesWithTheMailedCode() {
		// Opens Signup through the Login screen's sign-up button, the same way a user reaches it.
		Signup s = signup();
		form(s, "pia@example.com", "pia@example.com", "secret1", "secret1");
		type(s, R.id.et_first_name, "Pia");
		type(s, R.id.et_last_name, "Ruiz");
		click(s, R.id.btn_signup);
		VerificationCode v = next(VerificationCode.class);
		// A wrong code only brings up a dialog and the screen stays open, so the same
		// VerificationCode activity gets the right code next.
		type(v, R.id.et_verification_code, "wrong");
		click(v, R.id.btn_next);
		assertEquals("The verification code is not valid", dialogMessage());
		// mailed() returns the last word of the newest mail to that address, which here is the
		// verification code.
		type(v, R.id.et_verification_code, mailed("pia@example.com"));
		click(v, R.id.btn_next);
		next(PassengerHome.class);
		UserDTO u = v.appSession.getUser();
		// User type "2" is a passenger, as AppTest.signUp documents. A verification status of "1"
		// is expected once the code has been accepted.
		assertEquals("2", u.getUserType());
		assertEquals("1", u.getUserVarificationStatus());
		assertEquals("Pia", u.getUserFirstName());
	}

	@Test
	public void driverSignsUpInACityAfterTheEmailCheck() {
		// pia is registered beforehand as a passenger so that the sign-up form's e-mail check
		// finds the address taken.
		signUp("2", "pia@example.com");
		Signup s = signup();
		// Driver mode brings in the city spinner, which fills asynchronously. Four entries means
		// the list has arrived.
		click(s, R.id.ll_driver);
		Spinner city = s.findViewById(R.id.s_city);
		waitFor(() -> city.getCount() == 4);
		EditText email = s.findViewById(R.id.et_email);
		// The address is checked when focus leaves the e-mail field, so focus goes to it and then
		// on to the password field. The error arrives later, hence the waitFor.
		email.requestFocus();
		type(s, R.id.et_email, "pia@example.com");
		s.findViewById(R.id.et_password).requestFocus();
		waitFor(() -> email.getError() != null);
		assertEquals("This e-mail address is already registered", email.getError().toString());
		form(s, "dan@example.com", "dan@example.com", "secret1", "secret1");
		// Spinner position 2 ends up as city "2" on the signed-up user, as asserted at the end of
		// the test.
		city.setSelection(2);
		click(s, R.id.btn_signup);
		VerificationCode v = next(VerificationCode.class);
		type(v, R.id.et_verification_code, mailed("dan@example.com"));
		click(v, R.id.btn_next);
		// A freshly verified driver has no vehicle yet, so the next screen is
		// AddDriverVehicleInfo.
		next(AddDriverVehicleInfo.class);
		assertEquals("1", v.appSession.getUser().getUserType());
		assertEquals("2", v.appSession.getUser().getUserCity());
	}

	@Test
	public void signupChecksItsFieldsBeforeSending() {
		Signup s = signup();
		EditText email = s.findViewById(R.id.et_email), password = s.findViewById(R.id.et_password);
		// An empty e-mail fails first and shows as a field error.
		form(s, "", "", "secret1", "secret1");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.email_enter), String.valueOf(email.getError()));
		// "pia@example", which has no dot in its domain, fails the validity check.
		form(s, "pia@example", "pia@example", "secret1", "secret1");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.email_valid), String.valueOf(email.getError()));
		// Unlike the single-field checks, mismatched e-mails and passwords are reported in a
		// dialog.
		form(s, "pia@example.com", "pio@example.com", "secret1", "secret1");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.email_not_match), dialogMessage());
		form(s, "pia@example.com", "pia@example.com", "secret1", "secret2");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.password_not_match), dialogMessage());
		// A password mismatch also clears the password field.
		assertEquals("", password.getText().toString());
		// A five-character password is rejected where "secret1" (seven characters) is accepted.
		form(s, "pia@example.com", "pia@example.com", "short", "short");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.password_length), String.valueOf(password.getError()));
		// In driver mode a form that is valid in every other way is still stopped by the missing
		// city, with a toast.
		click(s, R.id.ll_driver);
		form(s, "pia@example.com", "pia@example.com", "secret1", "secret1");
		click(s, R.id.btn_signup);
		assertEquals(s.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast());
		// No mail went to the address, which shows that none of the rejected attempts completed a
		// registration.
		assertTrue(backend.mailsTo("pia@example.com").isEmpty());
	}

	@Test
	public void loginRoutesEachKindOfUser() {
		signUp("2", "pia@example.com");
		login("pia@example.com", "secret1", PassengerHome.class);
		Login l = loginScreen();
		type(l, R.id.et_login_id, "pia@example.com");
		// The wrong password gets a generic message that does not reveal which of the two fields
		// is wrong.
		type(l, R.id.et_password, "secret9");
		click(l, R.id.btn_login);
		assertEquals("Invalid e-mail address or password", dialogMessage());

		// This account is registered through UserDAO but never verified, so Login routes it to
		// VerificationCode.
		UserDTO u = new UserDTO();
		u.setUserType("2");
		u.setUserEmailAddress("una@example.com");
		u.setUserPassword("secret1");
		u.setUserMobileNumber("5512345678");
		new UserDAO().setUser(services("userRegistration.php?"), u, "en", "");
		login("una@example.com", "secret1", VerificationCode.class);

		// The driver is walked through each onboarding stage, and at each one Login routes to the
		// screen for the next missing step: vehicle info, then WaitToVerify once the vehicle, five
		// documents and bank data exist, then DriverHome after admin approval.
		String id = signUp("1", "dan@example.com");
		login("dan@example.com", "secret1", AddDriverVehicleInfo.class);
		new VehicleDAO().editDriverProfile(services("getVehicleInfo.php?method=addVehicleInfo"), id, "Dan", "Perez", "5512345678",
				"Nissan", "Tsuru", "2012", "ABC1234", "LIC123", "", "", "en", "5512345678", "1", GCMRegistrar.getRegistrationId(app));
		for (String type : new String[] { "OFF", "REC", "TAR", "LIA", "CIR" })
			new VehicleDAO().uploadDocumentPicture(services("driverInfo.php?method=UploadDocumentImage"), id, type, imageFile().getPath(), "en");
		new CreditCardDAO().addBankInfo(services("driverInfo.php?method=addBankInfo"), id, "Dan Perez", "Banorte", "012180001234567891", "en");
		login("dan@example.com", "secret1", WaitToVerify.class);
		backend.approveDriver("dan@example.com");
		login("dan@example.com", "secret1", DriverHome.class);
	}

	@Test
	public void rememberMeKeepsTheLoginIdButNoPassword() {
		signUp("2", "pia@example.com");
		Login l = loginScreen();
		((CheckBox) l.findViewById(R.id.remembars_me)).setChecked(true);
		type(l, R.id.et_login_id, "pia@example.com");
		type(l, R.id.et_password, "secret1");
		click(l, R.id.btn_login);
		next(PassengerHome.class);
		// The preferences file that AppSession writes must not hold the password anywhere among
		// its values.
		assertFalse(app.getSharedPreferences("com.it.desitio.utils.AppSession", Context.MODE_PRIVATE).getAll().toString().contains("secret1"));
		Login again = loginScreen();
		// A new Login screen is filled in with the remembered id, while the password field stays
		// empty.
		assertEquals("pia@example.com", text(again, R.id.et_login_id));
		assertEquals("", text(again, R.id.et_password));
	}

	@Test
	public void menuHeaderWithAPhotoOpensBeforeTheUrlsAreFetched() {
		// Both menu screens are covered, MyRides as a passenger (type "2") and CurrentStatus as a
		// driver (type "1"). Each has a user with a profile image.
		for (Class<? extends Activity> screen : List.of(MyRides.class, CurrentStatus.class)) {
			UserDTO u = new UserDTO();
			u.setUserId("7");
			u.setUserType(screen == MyRides.class ? "2" : "1");
			u.setUserFirstName("Ana");
			u.setUserProfileImage("ana.png");
			// The preferences are wiped so that the session holds only this user and no backend
			// URLs. The screen therefore opens before any URLs exist and must show url_missing
			// instead of failing.
			app.getSharedPreferences("com.it.desitio.utils.AppSession", Context.MODE_PRIVATE).edit().clear().commit();
			new AppSession(app).setUser(u);
			Robolectric.buildActivity(screen).setup();
			assertEquals(app.getString(R.string.url_missing), dialogMessage());
			// The dialog is closed so that the next round's dialogMessage waits for that screen's
			// own dialog.
			pressOk();
		}
	}

	@Test
	public void otherScreensCheckTheirFieldsBeforeSending() {
		Login l = loginScreen();
		EditText loginId = l.findViewById(R.id.et_login_id), pw = l.findViewById(R.id.et_password);
		// Without an "@" the login id fails as an e-mail address.
		type(l, R.id.et_login_id, "pia.example.com");
		click(l, R.id.btn_login);
		assertEquals(l.getString(R.string.email_valid), String.valueOf(loginId.getError()));
		type(l, R.id.et_login_id, "pia@example.com");
		type(l, R.id.et_password, "short");
		click(l, R.id.btn_login);
		assertEquals(l.getString(R.string.password_length), String.valueOf(pw.getError()));

		click(l, R.id.tv_forgot_password);
		ForgotPassword f = next(ForgotPassword.class);
		type(f, R.id.et_email, "pia@example");
		click(f, R.id.btn_submit);
		assertEquals(f.getString(R.string.email_valid), String.valueOf(((EditText) f.findViewById(R.id.et_email)).getError()));
		// With an invalid address no dialog shows at all, neither a progress dialog nor a message.
		assertNull(ShadowDialog.getLatestDialog());

		signUp("2", "pia@example.com");
		PassengerHome h = login("pia@example.com", "secret1", PassengerHome.class);
		click(h, R.id.tv_profile);
		click(next(PassengerProfile.class), R.id.tv_change_password);
		ChangePassword c = next(ChangePassword.class);
		// Mismatched new passwords are refused. The login that follows with the old password shows
		// that nothing was changed.
		assertEquals(c.getString(R.string.new_password_not_match), changePassword(c, "secret1", "newpass1", "newpass2"));
		login("pia@example.com", "secret1", PassengerHome.class);
	}

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() {
		signUp("2", "pia@example.com");
		click(loginScreen(), R.id.tv_forgot_password);
		ForgotPassword f = next(ForgotPassword.class);
		type(f, R.id.et_email, "nobody@example.com");
		click(f, R.id.btn_submit);
		// An address with no account gets a message dialog, and the screen stays open for another
		// try.
		assertEquals("There is no account with this e-mail address", dialogMessage());
		pressOk();
		type(f, R.id.et_email, "pia@example.com");
		click(f, R.id.btn_submit);
		assertEquals("We sent a new password to pia@example.com", dialogMessage());
		pressOk();
		// Pressing OK after a successful reset closes ForgotPassword.
		assertTrue(f.isFinishing());
		// The new password is the last word of the newest mail, and it works for logging in.
		login("pia@example.com", mailed("pia@example.com"), PassengerHome.class);
	}

	@Test
	public void passwordChangesFromEitherProfile() {
		signUp("2", "pia@example.com");
		click(login("pia@example.com", "secret1", PassengerHome.class), R.id.tv_profile);
		click(next(PassengerProfile.class), R.id.tv_change_password);
		ChangePassword c = next(ChangePassword.class);
		// A wrong old password is refused by the backend, and the same screen is then used for the
		// correct attempt.
		assertEquals("The old password is not correct", changePassword(c, "secret9", "newpass1", "newpass1"));
		pressOk();
		assertEquals("Your password was changed", changePassword(c, "secret1", "newpass1", "newpass1"));
		pressOk();
		assertTrue(c.isFinishing());
		login("pia@example.com", "newpass1", PassengerHome.class);

		// The driver half runs the same change from DriverProfile, with a driver that is already
		// approved.
		approvedDriver("dan@example.com");
		click(login("dan@example.com", "secret1", DriverHome.class), R.id.tv_profile);
		click(next(DriverProfile.class), R.id.tv_change_password);
		assertEquals("Your password was changed", changePassword(next(ChangePassword.class), "secret1", "newpass2", "newpass2"));
		login("dan@example.com", "newpass2", DriverHome.class);
	}

	@Test
	public void logoutFromEitherMenuClearsTheSession() {
		signUp("2", "pia@example.com");
		approvedDriver("dan@example.com");
		AppSession session = new AppSession(app);
		// Each home screen is tried in turn, with pia as the passenger and dan as the driver.
		for (Class<? extends Activity> home : List.of(PassengerHome.class, DriverHome.class)) {
			String email = home == PassengerHome.class ? "pia@example.com" : "dan@example.com";
			Activity h = login(email, "secret1", home);
			click(h, R.id.tv_logout);
			next(Login.class);
			// Logging out finishes the home screen, opens Login, removes the user from the session
			// and sets the logout flag.
			assertTrue(h.isFinishing());
			assertNull(session.getUser());
			assertTrue(session.isLogout());
			// Logging in again after a logout still reaches the same home screen.
			login(email, "secret1", home);
		}
	}

	@Test
	public void pagesOpenOnTheBackendsUrlsAndFeedbackMailsSupport() {
		Signup s = signup();
		TextView tandc = s.findViewById(R.id.tv_tandc);
		// The terms text must carry exactly two clickable links. Each one opens WebViewClass, and
		// its "text" extra, starting with "terms" or not, picks the page expected.
		ClickableSpan[] links = ((Spanned) tandc.getText()).getSpans(0, tandc.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			link.onClick(tandc);
			WebViewClass w = next(WebViewClass.class);
			String name = w.getIntent().getStringExtra("text").startsWith("terms") ? "terms" : "privacy";
			// Pages are requested with language=es.
			assertPage(w, "page.php?name=" + name + "&language=es");
		}

		signUp("2", "pia@example.com");
		PassengerHome h = login("pia@example.com", "secret1", PassengerHome.class);
		click(h, R.id.tv_help);
		// For a passenger the help page URL also carries UserType=2.
		assertPage(next(WebViewClass.class), "page.php?name=help&UserType=2&language=es");
		click(h, R.id.tv_feedback);
		// Feedback starts a chooser wrapped around an ACTION_SENDTO intent with a mailto Uri that
		// addresses support.
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@taxi40.example", mail.getData().getSchemeSpecificPart());
	}

	// ---- helpers ----

	private Signup signup() {
		// Every call starts from a fresh Login screen that already has its URLs.
		click(loginScreen(), R.id.btn_signup);
		return next(Signup.class);
	}

	private static void form(Signup s, String email, String retypeEmail, String password, String retypePassword) {
		type(s, R.id.et_email, email);
		type(s, R.id.et_retype_email, retypeEmail);
		type(s, R.id.et_password, password);
		type(s, R.id.et_retype_password, retypePassword);
		// The mobile number is always the same valid value, so only the four e-mail and password
		// fields vary between calls.
		type(s, R.id.et_mobile, "5512345678");
	}

	/**
	 * Fills in the three fields, saves, and returns the message of the dialog that follows.
	 */
	private static String changePassword(ChangePassword c, String old, String password, String retype) {
		type(c, R.id.et_old_password, old);
		type(c, R.id.et_new_password, password);
		type(c, R.id.et_retype_password, retype);
		click(c, R.id.btn_save);
		return dialogMessage();
	}

	/** The last word of the newest mail to the address: the code or the new password. */
	private String mailed(String email) {
		List<String> mails = backend.mailsTo(email);
		// For example, a newest mail of "Your code is 123456" gives "123456". A mail with no space
		// comes back whole, and an address with no mail throws.
		String m = mails.get(mails.size() - 1);
		return m.substring(m.lastIndexOf(' ') + 1);
	}

	private void assertPage(WebViewClass w, String page) {
		// The WebView must have loaded exactly the backend's services URL. Fetching that URL again
		// must return a page with the "<h1>taxi40: " heading.
		String url = shadowOf(w.webView).getLastLoadedUrl();
		assertEquals(services(page), url);
		String html = new String(fetch(url), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<h1>taxi40: "));
	}
}
