/*
 * Takes a driver account through onboarding: vehicle data with photos, the five documents, bank
 * data, waiting for approval, and then the profile and its edit screen. Each test first brings the
 * account to a stage through the DAOs and AppTest helpers, then logs in and checks that Login
 * routes to the screen for that stage. Photo steps are answered by hand: takePhoto or
 * pickFromGallery clicks the screen's image dialog and feeds back the activity result, and crop
 * answers the crop intent that follows. MediaStoreProvider, created before each test, records
 * scanned files so that media Uris can be resolved back to paths. served() fetches stored images
 * from the backend so their bytes can be compared with the picked file.
 */
package com.it.taxi40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gcm.GCMRegistrar;
import com.it.taxi40.dao.CreditCardDAO;
import com.it.taxi40.dao.UrlDAO;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.FullViewDig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new driver from sign-up to the road: vehicle, documents, bank, approval, profile and its edit. */
public class DriverOnboardingTest extends AppTest {
	/**
	 * This is the provider registered for the test; takePhoto and crop resolve Uris to files
	 * through it.
	 */
	private MediaStoreProvider media;

	@Before
	public void setUpPhone() {
		// cityList is static, so a list loaded in an earlier test would otherwise carry over into
		// this one. Resetting it makes each profile load its cities again.
		DriverProfile.cityList = null;
		// Registered under MediaStore.AUTHORITY so that the media calls made during the camera
		// step reach this provider.
		media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
	}

	@Test
	public void vehicleInfoWithPhotosLeadsToDocuments() throws IOException {
		signUp("1", "val@example.com");
		AddDriverVehicleInfo add = login("val@example.com", "secret1", AddDriverVehicleInfo.class);
		// An empty form stops at the first name, as a field error.
		click(add, R.id.btn_save);
		assertEquals(app.getString(R.string.first_name_enter), String.valueOf(((EditText) add.findViewById(R.id.et_first_name)).getError()));
		type(add, R.id.et_first_name, "Juan");
		type(add, R.id.et_last_name, "Perez");
		type(add, R.id.et_mobile, "5512345678");
		type(add, R.id.et_brand, "Nissan");
		type(add, R.id.et_model, "Tsuru");
		type(add, R.id.et_year, "2012");
		type(add, R.id.et_licence_plate, "ABC1234");
		type(add, R.id.et_driver_licence, "LIC123");
		click(add, R.id.btn_save);
		// With every text field filled in, the missing driver photo is reported in a toast.
		assertEquals(app.getString(R.string.driver_image_upload), ShadowToast.getTextOfLatestToast());

		// The driver photo comes from the camera and the vehicle photo from the gallery. Each is
		// followed by the crop step.
		takePhoto(add, R.id.btn_upload_driver);
		crop(add);
		pickFromGallery(add, R.id.btn_upload_vehicle);
		crop(add);
		click(add, R.id.btn_save);
		UploadDocument docs = next(UploadDocument.class);
		AppSession s = new AppSession(docs);
		assertEquals("Nissan", s.getVehicle().getVehicleBrand());
		// Both stored images must match, byte for byte, the file that imageFile writes.
		byte[] picked = Files.readAllBytes(imageFile().toPath());
		assertArrayEquals(picked, served(s.getUser().getUserProfileImage()));
		assertArrayEquals(picked, served(s.getVehicle().getVehiclePhoto()));
	}

	@Test
	public void documentsUploadAndRejectedOnesShowTheReviewersComment() {
		driverWithVehicle("doc@example.com");
		// With vehicle data but no documents, login goes to UploadDocument.
		UploadDocument docs = login("doc@example.com", "secret1", UploadDocument.class);
		click(docs, R.id.btn_save);
		// The first missing document reported is the official identification.
		assertEquals(app.getString(R.string.official_identification_upload), ShadowToast.getTextOfLatestToast());
		for (int id : DOCS)
			pickFromGallery(docs, id);
		click(docs, R.id.btn_save);
		next(BankInformation.class);

		// Only the receipt is rejected, with a reviewer comment. On reopening, only its check icon
		// is enabled, and it shows reject_doc.
		backend.rejectDocuments("doc@example.com", "The receipt is blurred", "REC");
		docs = login("doc@example.com", "secret1", UploadDocument.class);
		assertTrue(docs.findViewById(R.id.iv_receipt_ck).isEnabled());
		assertFalse(docs.findViewById(R.id.iv_official_identification_ck).isEnabled());
		assertEquals(R.drawable.reject_doc, shadowOf(((ImageView) docs.findViewById(R.id.iv_receipt_ck)).getDrawable()).getCreatedFromResId());
		// Tapping the enabled check icon shows the reviewer's comment.
		click(docs, R.id.iv_receipt_ck);
		assertEquals("The receipt is blurred", dialogMessage());
		click(docs, R.id.btn_save);
		// The rejected receipt must be uploaded again before saving goes through.
		assertEquals(app.getString(R.string.receipt_upload), ShadowToast.getTextOfLatestToast());
		pickFromGallery(docs, R.id.iv_receipt);
		click(docs, R.id.btn_save);
		// After the resubmission the screen shows WaitToVerify, but bank data is still missing, so
		// the next login goes to BankInformation.
		next(WaitToVerify.class);
		login("doc@example.com", "secret1", BankInformation.class);
	}

	@Test
	public void bankInformationFromSignUpAndFromTheProfile() {
		driverWithDocuments("bank@example.com");
		BankInformation bank = login("bank@example.com", "secret1", BankInformation.class);
		type(bank, R.id.et_name_account_holder, "Juan Perez");
		type(bank, R.id.et_name_bank, "Banorte");
		// An 11-digit CLABE is rejected, where the 18-digit one below is accepted.
		type(bank, R.id.et_clabe, "01218000123");
		click(bank, R.id.btn_save);
		assertEquals(app.getString(R.string.clabe_valid), String.valueOf(((EditText) bank.findViewById(R.id.et_clabe)).getError()));
		type(bank, R.id.et_clabe, "012180001234567891");
		click(bank, R.id.btn_save);
		next(WaitToVerify.class);

		backend.approveDriver("bank@example.com");
		DriverProfile profile = profile(login("bank@example.com", "secret1", DriverHome.class));
		// When opened from the profile, the bank screen is filled with the stored data. Saving
		// finishes it, and opening it again shows the edited bank name.
		click(profile, R.id.btn_edit_bank_information);
		bank = next(BankInformation.class);
		assertEquals("012180001234567891", text(bank, R.id.et_clabe));
		type(bank, R.id.et_name_bank, "BBVA");
		click(bank, R.id.btn_save);
		waitFor(bank::isFinishing);
		click(profile, R.id.btn_edit_bank_information);
		assertEquals("BBVA", text(next(BankInformation.class), R.id.et_name_bank));
	}

	@Test
	public void waitToVerifyUntilTheAdminApproves() {
		String id = driverWithDocuments("wait@example.com");
		// Bank data is added directly so that the account is complete apart from approval.
		new CreditCardDAO().addBankInfo(services("driverInfo.php?method=addBankInfo"), id, "Juan Perez", "Banorte",
				"012180001234567891", "en");
		WaitToVerify wait = login("wait@example.com", "secret1", WaitToVerify.class);
		// The driver goes back to Login from WaitToVerify and is approved while that screen is
		// open. The same screen then logs in to DriverHome.
		click(wait, R.id.btn_back_login);
		Login login = next(Login.class);
		backend.approveDriver("wait@example.com");
		type(login, R.id.et_login_id, "wait@example.com");
		type(login, R.id.et_password, "secret1");
		click(login, R.id.btn_login);
		next(DriverHome.class);
	}

	@Test
	public void profileShowsDriverVehicleCityCreditAndFullSizePhotos() throws IOException {
		String id = approvedDriver("pro@example.com");
		String image = imageFile().getPath();
		// Sets the profile and vehicle photos through the edit-profile endpoint, using the same
		// picked file for both.
		new VehicleDAO().addDriverVehicleInfo(services("editProfile.php?method=driverEditProfileImage"), id, "Juan", "Perez", "5512345678",
				"Nissan", "Tsuru", "2012", "ABC1234", "LIC123", image, image, "en", "", "", GCMRegistrar.getRegistrationId(app));
		// A payment of 100 from a guest mails a "Pay: <url>" line. The regex pulls out that URL,
		// and fetching it completes the payment.
		new UrlDAO().paymentDriverAccept(services("tripInfo.php?method=PassengerPaymentByDriver2"), id, "guest@example.com", "100", "en", "en");
		List<String> mail = backend.mailsTo("guest@example.com");
		fetch(mail.get(0).replaceAll("(?s).*Pay: (\\S+).*", "$1"));

		DriverProfile profile = profile(login("pro@example.com", "secret1", DriverHome.class));
		// The city name arrives asynchronously. The account's city "1", set by signUp, shows as
		// "Ciudad de México".
		waitFor(() -> text(profile, R.id.tv_city).equals("Ciudad de México"));
		assertEquals("Juan Perez", text(profile, R.id.tv_name));
		assertEquals("Tsuru", text(profile, R.id.tv_model));
		assertEquals("ABC1234", text(profile, R.id.tv_licence_plate));
		// After the payment of 100, the credit shown is "90.00".
		assertEquals("90.00", text(profile, R.id.tv_desitio_credit));
		// Each photo opens a FullViewDig. Once its progress bar is hidden, the image must be 4
		// pixels wide, the width of imageFile's PNG, and tapping the image closes the dialog.
		for (int photo : new int[] { R.id.iv_profile, R.id.iv_vehicle }) {
			click(profile, photo);
			Dialog full = ShadowDialog.getLatestDialog();
			assertTrue(full instanceof FullViewDig && full.isShowing());
			waitFor(() -> full.findViewById(R.id.pb_image).getVisibility() != View.VISIBLE);
			assertEquals(4, ((BitmapDrawable) ((ImageView) full.findViewById(R.id.tiv_image)).getDrawable()).getBitmap().getWidth());
			full.findViewById(R.id.tiv_image).performClick();
			assertFalse(full.isShowing());
		}
	}

	@Test
	public void editedDataCityAndPhotoShowInTheProfile() throws IOException {
		approvedDriver("edit@example.com");
		DriverProfile profile = profile(login("edit@example.com", "secret1", DriverHome.class));
		click(profile, R.id.tv_edit);
		// The intent is taken by hand rather than through next() because it is needed again later
		// to hand the edit screen's result back to the profile.
		Intent editIntent = nextIntent();
		assertEquals(EditDriverVehicleInfo.class.getName(), editIntent.getComponent().getClassName());
		EditDriverVehicleInfo edit = Robolectric.buildActivity(EditDriverVehicleInfo.class, editIntent).setup().get();
		Spinner city = edit.findViewById(R.id.s_city);
		// Four entries means the cities have arrived, and position 1 is the account's city "1".
		// Position 0 then counts as no city and is refused with a toast.
		waitFor(() -> city.getCount() == 4 && city.getSelectedItemPosition() == 1);
		city.setSelection(0);
		click(edit, R.id.btn_save);
		assertEquals(app.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast());
		// Position 2 appears on the profile as "Guadalajara" once the edit is saved.
		city.setSelection(2);
		type(edit, R.id.et_brand, "Chevrolet");
		pickFromGallery(edit, R.id.btn_upload_driver);
		crop(edit);
		click(edit, R.id.btn_save);
		waitFor(edit::isFinishing);
		// The edit screen's result is delivered to the profile by hand, and the profile then shows
		// the new brand, city and photo.
		shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Chevrolet", text(profile, R.id.tv_brand));
		assertEquals("Guadalajara", text(profile, R.id.tv_city));
		String photo = new AppSession(profile).getUser().getUserProfileImage();
		assertNotEquals("", photo);
		assertArrayEquals(Files.readAllBytes(imageFile().toPath()), served(photo));
	}

	/**
	 * These are the document views, in the same order as the type codes OFF, REC, TAR, LIA and CIR
	 * used for the uploads.
	 */
	private static final int[] DOCS = { R.id.iv_official_identification, R.id.iv_receipt, R.id.iv_tarjeton, R.id.iv_liability_insurance,
			R.id.iv_card_circulation };

	/** A verified driver with the vehicle data saved (no photos). */
	private String driverWithVehicle(String email) {
		String id = signUp("1", email);
		// The empty strings leave the profile and vehicle photos unset.
		new VehicleDAO().editDriverProfile(services("getVehicleInfo.php?method=addVehicleInfo"), id, "Juan", "Perez",
				"5512345678", "Nissan", "Tsuru", "2012", "ABC1234", "LIC123", "", "", "en", "", "", GCMRegistrar.getRegistrationId(app));
		return id;
	}

	/** A driver with the vehicle and the five documents uploaded. */
	private String driverWithDocuments(String email) {
		String id = driverWithVehicle(email);
		for (String type : new String[] { "OFF", "REC", "TAR", "LIA", "CIR" })
			new VehicleDAO().uploadDocumentPicture(services("driverInfo.php?method=UploadDocumentImage"), id, type,
					imageFile().getPath(), "en");
		return id;
	}

	/** Opens the profile from the driver menu. */
	private DriverProfile profile(DriverHome home) {
		// The profile entry sits in the menu, so the menu is opened first.
		click(home, R.id.tv_menu);
		click(home, R.id.tv_profile);
		return next(DriverProfile.class);
	}

	/** Chooses the camera in the screen's image dialog; the camera writes its photo to the Uri it was given. */
	private void takePhoto(Activity a, int button) throws IOException {
		// The camera intent must be ACTION_IMAGE_CAPTURE. Its EXTRA_OUTPUT Uri is resolved to a
		// file, the PNG is copied there, and RESULT_OK comes back with no data, as a camera that
		// was given an output returns.
		click(a, button);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
		Intent camera = nextIntent();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(imageFile().toPath(), Paths.get(media.path(out)), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Chooses the gallery in the screen's image dialog; the gallery answers with the picked file's Uri. */
	private void pickFromGallery(Activity a, int view) {
		// Gallery picking goes through a chooser, and the answer carries a file Uri of the PNG as
		// its data.
		click(a, view);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gallery).performClick();
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile())));
	}

	/** Answers the crop step as the system's cropper would: the cropped picture written to EXTRA_OUTPUT, RESULT_OK. */
	private void crop(Activity a) throws IOException {
		// The crop input, taken from the intent's data as either a media Uri or a file Uri, is
		// copied to EXTRA_OUTPUT. The output is read with getPath, so it must be a file Uri.
		Intent crop = nextIntent();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(media.path(crop.getData())), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Stands in for the platform's MediaStore as far as the camera step of a targetSdk-22 app needs it: Instrumentation scans
	 * the file Uri given as EXTRA_OUTPUT into a media Uri (scan_file) that the camera writes to, and the app looks the file up.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Holds the scanned paths in order. A path's index plus one is its media id.
		 */
		private final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Each call appends the path and returns the next id. The first scan gives .../media/1
			// and the second gives .../media/2, and scanning a path again gives it a new id.
			files.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		/** The file that a media (or file) Uri names, as the camera and the cropper open it. */
		String path(Uri uri) {
			// A content Uri maps its last segment minus one to a list index, so media/2 gives
			// files.get(1). Any other Uri gives its own path.
			return "content".equals(uri.getScheme()) ? files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) : uri.getPath();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Returns at most one row, with the _ID of the first match for args[0]. Null args or
			// an unknown path give an empty cursor.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });
			if (args != null && files.contains(args[0]))
				c.addRow(new Object[] { files.indexOf(args[0]) + 1 });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/jpeg.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Inserts, like the delete and update below, throw UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	/** The image that the backend serves under that name. */
	private byte[] served(String name) {
		// Images are served under images/ at the backend's root.
		return fetch(backend.url() + "images/" + name);
	}
}
