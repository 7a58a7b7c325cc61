/*
 * Robolectric tests of the passenger's account screens: profile, editing, saved cards, coupons,
 * and paying off a negative balance. Data is usually set up through the DAOs first (sign-up,
 * cards, coupons, or a whole paid trip) before the screens are opened through login and the menu.
 * A screen started for a result is built by started(), which keeps its intent in request.
 * handBack() later returns that screen's result code and intent to the parent with the same
 * intent, so started() must come before handBack(). After each test, token acceptance in Openpay
 * is turned off again, so enabling it in one test does not carry over.
 */
package com.it.taxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.CreditCardDTO;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mx.lorneno.android.Openpay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The passenger's profile, its edit, cards, coupons and paying a negative balance. */
public class PassengerAccountTest extends AppTest {
	private static final String PIA = "pia@example.com";
	/**
	 * Holds one pending request only; a second started() before handBack() replaces it.
	 */
	private Intent request;

	@After
	public void refuseTokens() {
		Openpay.setAcceptTokens(false);
	}

	@Test
	public void profileShowsAccountAndCardsAndOpensThePhoto() {
		String id = signUp("2", PIA);
		card(id, "4111111111111111");
		new UserDAO().editPassengerProfileImage(services("editProfile.php?method=editPassengerProfileImage"), id, "Ana",
				"Lopez", "5512345678", imageFile().getPath(), "", "en");
		PassengerProfile profile = profile();
		assertEquals("Ana Lopez", text(profile, R.id.tv_name));
		assertEquals("5512345678", text(profile, R.id.tv_mobile));
		assertEquals(PIA, text(profile, R.id.tv_email));
		assertEquals("0.00", text(profile, R.id.tv_desitio_credit));
		// A saved card is shown with its first six and last four digits and Xs between.
		assertEquals("411111XXXXXX1111", cardsShown(profile));
		click(profile, R.id.iv_profile);
		Dialog full = ShadowDialog.getLatestDialog();
		// The full-size dialog loads the photo asynchronously; both the image and the hidden
		// progress bar are waited for.
		waitFor(() -> isPhoto(full.findViewById(R.id.tiv_image)) && full.findViewById(R.id.pb_image).getVisibility() == View.GONE);
	}

	@Test
	public void editedNameMobileAndPhotoReachProfileAndMenu() throws IOException {
		signUp("2", PIA);
		PassengerProfile profile = profile();
		click(profile, R.id.tv_edit);
		PassengerProfileEdit edit = started(PassengerProfileEdit.class);
		type(edit, R.id.et_first_name, "Pia");
		type(edit, R.id.et_mobile, "5587654321");
		click(edit, R.id.btn_upload_passenger);
		// The gallery option starts a picker; the reply gives the test image's file URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		shadowOf(edit).receiveResult(nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile())));
		Intent crop = nextIntent();
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop request names its output file in EXTRA_OUTPUT; copying the image there gives
		// the screen a file to read, since the crop reply carries no data.
		Files.copy(imageFile().toPath(), new java.io.File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		click(edit, R.id.btn_save);
		handBack(profile, edit);
		assertEquals("Pia Lopez", text(profile, R.id.tv_name));
		assertEquals("5587654321", text(profile, R.id.tv_mobile));
		// The menu shows only the first name.
		assertEquals("Pia", text(profile, R.id.tv_name_menu));
		waitFor(() -> isPhoto(profile.findViewById(R.id.iv_profile)));
	}

	@Test
	public void addedCardReachesTheSpinnerAndARemovedOneLeavesIt() throws Exception {
		signUp("2", PIA);
		PassengerHome home = login(PIA, "secret1", PassengerHome.class);
		click(home, R.id.btn_card);
		AddCreditCard add = next(AddCreditCard.class);
		fillCard(add, "4111111111111111");
		// Tokens are accepted only from here on, so the card can be tokenised when done is tapped.
		Openpay.setAcceptTokens(true);
		List<String> requests = new CopyOnWriteArrayList<String>();
		// The recorder keeps the URLs of requests sent while it is open, and is closed by
		// try-with-resources.
		try (AutoCloseable r = PassengerRideTest.recorder(requests)) {
			click(add, R.id.btn_done);
			home = next(PassengerHome.class);
		}
		String saved = requests.stream().filter(r -> r.contains("method=addCreditCard")).findFirst().get();
		// The saved card is expected to reach the backend masked, with an empty cvc, and never
		// with the full number.
		assertTrue(saved, saved.contains("CardNo=411111XXXXXX1111&") && saved.contains("&cvc=&") && !saved.contains("4111111111111111"));
		click(home, R.id.btn_card);
		Spinner spinner = (Spinner) home.findViewById(R.id.s_card);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Two entries with one saved card; the card is at position 1.
		assertEquals(2, spinner.getCount());
		assertEquals("411111XXXXXX1111", ((HashMap<?, ?>) spinner.getItemAtPosition(1)).get("value"));

		click(home, R.id.tv_profile);
		PassengerProfile profile = next(PassengerProfile.class);
		ListView cards = (ListView) profile.findViewById(R.id.lv_card);
		waitFor(() -> cards.getChildCount() == 1);
		cards.getChildAt(0).findViewById(R.id.iv_cross).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		// Removing the only card hides the list; afterwards the card button opens AddCreditCard
		// again.
		waitFor(() -> cards.getVisibility() == View.GONE);
		click(profile, R.id.tv_location);
		home = next(PassengerHome.class);
		click(home, R.id.btn_card);
		next(AddCreditCard.class);
	}

	@Test
	public void couponAddsItsAmountToTheCredit() {
		// The coupon is redeemed through the backend before login, so the profile must already
		// show 40.00.
		new UrlDAO().couponcode(services("checkCouponCode.php?"), signUp("2", PIA), "TAXI40", "en");
		PassengerProfile profile = profile();
		assertEquals("40.00", text(profile, R.id.tv_desitio_credit));
		click(profile, R.id.tv_coupon_code);
		CouponCode coupon = started(CouponCode.class);
		type(coupon, R.id.et_coupon_code, "welcome50");
		click(coupon, R.id.btn_submit);
		handBack(profile, coupon);
		// 40 from TAXI40 plus 50 from welcome50 gives 90.00.
		assertEquals("90.00", text(profile, R.id.tv_desitio_credit));
	}

	@Test
	public void refusalsShowTheirMessages() {
		String id = signUp("2", PIA);
		new UrlDAO().couponcode(services("checkCouponCode.php?"), id, "TAXI40", "en");
		PassengerProfile profile = profile();

		click(profile, R.id.tv_edit);
		PassengerProfileEdit edit = next(PassengerProfileEdit.class);
		// A blank first name must set a field error and keep the screen open.
		type(edit, R.id.et_first_name, " ");
		click(edit, R.id.btn_save);
		assertEquals(edit.getString(R.string.first_name_enter), ((EditText) edit.findViewById(R.id.et_first_name)).getError().toString());
		assertFalse(edit.isFinishing());

		click(profile, R.id.tv_my_cards);
		AddCreditCard add = next(AddCreditCard.class);
		fillCard(add, "4111111111111111");
		click(add, R.id.btn_done);
		assertEquals(add.getString(R.string.declined), dialogMessage());
		pressOk();

		click(profile, R.id.tv_coupon_code);
		CouponCode coupon = next(CouponCode.class);
		type(coupon, R.id.et_coupon_code, "NOPE");
		click(coupon, R.id.btn_submit);
		assertEquals("The coupon code is not valid", dialogMessage());
		pressOk();
		// A valid coupon this account already used is refused with its own message, and the screen
		// stays open.
		type(coupon, R.id.et_coupon_code, "TAXI40");
		click(coupon, R.id.btn_submit);
		assertEquals("You have already used this coupon", dialogMessage());
		pressOk();
		assertFalse(coupon.isFinishing());
	}

	@Test
	public void negativeBalanceIsPaidWithASavedCard() {
		String driver = driverAt("dan@example.com", "1", 19.4330, -99.1330), pia = signUp("2", PIA);
		UrlDAO dao = new UrlDAO();
		// The trip is paid with the declined card, so the $120 request leaves the passenger at
		// -120.00.
		String declined = card(pia, "4000000000000002"), good = card(pia, "4111111111111111");
		String trip = dao.requestRide(services("tripInfo.php?method=requestTrip"), pia, "1", "Zocalo", "19.4326", "-99.1332", declined, "ds1", "en")
				.getTripId();
		dao.requestAccept(services("tripInfo.php?method=tripAcceptedNotification"), trip, driver, pia, "en");
		dao.confirmStart(services("tripInfo.php?method=tripStartConfirmation"), trip, pia, driver, "en");
		dao.startRide(services("tripInfo.php?method=startTrip"), driver, pia, trip, "19.4326", "-99.1332", "en");
		dao.finishRide(services("tripInfo.php?method=finishTrip"), driver, pia, trip, "19.44", "-99.14", "2", "Zocalo", "Reforma", "en");
		dao.paymentRequest(services("tripInfo.php?method=paymentRequest"), driver, pia, trip, "120", "en", "ds1");
		dao.rating(services("tripInfo.php?method=driverRating"), pia, driver, trip, "5", "en");

		PassengerProfile profile = profile();
		assertEquals("-120.00", text(profile, R.id.tv_desitio_credit));
		click(profile, R.id.tv_desitio_credit_add);
		AddDesitioCredit add = started(AddDesitioCredit.class);
		type(add, R.id.et_amount, "50");
		choose(add, declined);
		click(add, R.id.tv_pay_now);
		assertEquals("Your card was declined", dialogMessage());
		pressOk();
		choose(add, good);
		click(add, R.id.tv_pay_now);
		handBack(profile, add);
		// Paying 50 with the good card moves -120 to -70.
		assertEquals("-70.00", text(profile, R.id.tv_desitio_credit));
	}

	/** Saves a card through the backend (as AddCreditCard does with a token) and returns its id. */
	private String card(String userId, String number) {
		// addCreditCard returns all of the user's cards, so the one just saved is the one whose
		// masked number ends with the last four digits (substring(12) of a 16-digit number).
		for (CreditCardDTO c : new CreditCardDAO().addCreditCard(services("passengerInfo.php?method=addCreditCard"), userId, number, "12",
				"30", "123", "Ana Lopez", "en", "tok" + number, "ds1").getCreditCardList())
			if (c.getPassengerCardNo().endsWith(number.substring(12)))
				return c.getPassengerCardId();
		throw new AssertionError("card not saved");
	}

	/** Pia logs in and opens her profile from the menu. */
	private PassengerProfile profile() {
		PassengerHome home = login(PIA, "secret1", PassengerHome.class);
		click(home, R.id.tv_profile);
		return next(PassengerProfile.class);
	}

	/** Like next(), keeping the request, for a screen started for a result. */
	private <T extends Activity> T started(Class<T> expected) {
		request = nextIntent();
		assertEquals(expected.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(expected, request).setup().get();
	}

	/** Once the screen finishes, its result goes back to the one that started it. */
	private void handBack(Activity parent, Activity child) {
		waitFor(child::isFinishing);
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void fillCard(AddCreditCard add, String number) {
		type(add, R.id.et_card_holder_name, "Ana Lopez");
		type(add, R.id.et_card_number, number);
		type(add, R.id.et_cvv_number, "123");
		((Spinner) add.findViewById(R.id.s_month)).setSelection(12);
		((Spinner) add.findViewById(R.id.s_year)).setSelection(5);
	}

	private static void choose(AddDesitioCredit add, String cardId) {
		Spinner s = (Spinner) add.findViewById(R.id.s_card);
		// If several rows have the id, the last match stays selected.
		for (int i = 0; i < s.getCount(); i++)
			if (cardId.equals(((HashMap<?, ?>) s.getItemAtPosition(i)).get("id")))
				s.setSelection(i);
		// The screen's cardId changes only through its selection handling, so this waits for it to
		// follow the spinner.
		waitFor(() -> cardId.equals(add.cardId));
	}

	private static String cardsShown(PassengerProfile profile) {
		ListView cards = (ListView) profile.findViewById(R.id.lv_card);
		// Rows appear only after the cards load; the result joins the shown numbers with commas.
		waitFor(() -> cards.getChildCount() > 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < cards.getChildCount(); i++)
			s.append(i > 0 ? "," : "").append(((TextView) cards.getChildAt(i).findViewById(R.id.tv_card_number)).getText());
		return s.toString();
	}

	/** Whether the view shows the uploaded 4x4 photo rather than a one-pixel placeholder. */
	private static boolean isPhoto(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 4;
	}
}
