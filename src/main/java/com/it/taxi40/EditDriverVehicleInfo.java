/*
 * Lets a driver edit their personal and vehicle details, change the two profile photos and submit
 * everything to the server. The form is filled from the values held in AppSession. The city
 * spinner is built from the shared static DriverProfile.cityList, which CityListTask fetches when
 * it is empty. A photo moves through three activity results in order: a gallery pick (111) or
 * camera capture (112), then a crop (113). The crop result goes to the ImageView chosen by
 * imageType and remembers the file path. Save validates the trimmed inputs and runs
 * EditDriverVehicleInfoTask, which uploads and, on success, stores the returned user and vehicle
 * and closes with RESULT_OK.
 */
package com.it.taxi40;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.adapter.CityAdapter;
import com.it.taxi40.dao.CityDAO;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.dto.CityDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;

import java.io.File;

public class EditDriverVehicleInfo extends BaseActivity implements
		OnClickListener, OnItemSelectedListener {

	private TextView tvBack;

	/**
	 * Each view has its own loader, and both must exist before setValues runs because it displays
	 * the remote photos through them.
	 */
	private ImageView ivDriver, ivVehicle;
	private ImageLoader imageLoader1, imageLoader2;
	private Context context = this;
	Bitmap bitmap;
	private Button btnUploadDriver, btnUploadVehicle, btnSave;
	/**
	 * Tags compared against imageType when a cropped picture arrives, to decide whether it
	 * replaces the driver photo or the vehicle photo.
	 */
	private static String DRIVER = "driver", VEHICLE = "vehicle";
	/**
	 * Set by the upload button that opened the picker. When empty at crop time it is restored from
	 * the copy saved in AppSession.
	 */
	private static String imageType = "";

	/**
	 * The edit-text values are copied here on save. driverImagePath and vehicleImagePath stay
	 * empty until a crop succeeds, and whether they are empty decides if the image request is
	 * sent. cityId is set by the spinner, where "-1" marks the placeholder entry.
	 */
	private String mobile = "", firstName = "", lastName = "", model = "",
			brand = "", year = "", driverLicence = "", licencePlate = "",
			driverImagePath = "", vehicleImagePath = "", telephone = "",
			cityId = "", gcmId = "";

	private EditText etFirstName, etLastName, etMobile, etModel, etBrand,
			etYear, etDriverLicence, etLicencePlate, etTelephone;
	boolean isKeyboardOpen = false;
	/**
	 * Output location handed to the camera. It is also saved in AppSession so the camera result
	 * can still find it if this field is null.
	 */
	private Uri cameraUri = null;
	/**
	 * Path of the file the crop app writes to, assigned by getTempFile just before the crop
	 * starts.
	 */
	String cropPicturePath = "";
	/**
	 * Holds the camera picture's path, used as the third fallback when looking for the crop
	 * output. The gallery branch uses its own local variable, so it does not change this field.
	 */
	String picturePath = "";
	RelativeLayout rlUploadImages;
	Spinner sCity;

	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			// The layout is looked up by name, and the inflated root is kept so the layout
			// listener can measure it.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			@SuppressLint("InflateParams")
			final View contentView = inflater.inflate(getResources()
					.getIdentifier("edit_driver_vehicle_info", "layout",
							getPackageName()), null);
			setContentView(contentView);
			// Compares the root view's height with the visible window frame. A gap over 100 px is
			// taken as an open soft keyboard and hides the upload panel, giving the form room. For
			// example, a 1920 px root with a visible frame of 0..1100 gives 820, so the panel
			// hides. A gap of 60 px keeps it visible.
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {
						@SuppressWarnings("deprecation")
						public void onGlobalLayout() {
							Rect r = new Rect();
							contentView.getWindowVisibleDisplayFrame(r);
							int screenHeight = contentView.getRootView()
									.getHeight();
							int heightDiff = screenHeight - (r.bottom - r.top);

							if (heightDiff > 100) {
								isKeyboardOpen = true;
								rlUploadImages.setVisibility(View.GONE);

							} else {
								isKeyboardOpen = false;
								rlUploadImages.setVisibility(View.VISIBLE);
							}
						}
					});

			appSession = new AppSession(context);

			mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			// Views must be bound before setValues and the layout listener use them.
			initLayout();
			gcmId = getGCMId();
			imageLoader1 = new ImageLoader(context);
			imageLoader2 = new ImageLoader(context);

			setValues();

			// Fetches cities only when the shared list is empty and the service URLs are known.
			// The task rebuilds the spinner when it returns, while the next call fills it at once
			// from any cached list.
			if ((DriverProfile.cityList == null || DriverProfile.cityList
					.size() == 0) && appSession.getUrls() != null)
				new CityListTask()
						.execute(
								appSession.getUrls().getWebServicesDirectory()
										+ "mapCityListing.php?", appSession
										.getLanguage());
			setSpinnerCity();
			// Reports this screen to analytics under the activity's simple class name.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the form views and shows the default photos. It registers this activity as the click
	 * handler for back, both upload buttons and save, and as the selection handler for the city
	 * spinner.
	 */
	void initLayout() {

		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		rlUploadImages = (RelativeLayout) findViewById(R.id.rl_upload_images);
		ivDriver = (ImageView) findViewById(R.id.iv_driver);
		ivDriver.setImageResource(R.drawable.default_user);
		ivVehicle = (ImageView) findViewById(R.id.iv_vehicle);
		ivVehicle.setImageResource(R.drawable.default_vehicle);
		btnUploadDriver = (Button) findViewById(R.id.btn_upload_driver);
		btnUploadDriver.setOnClickListener(this);
		btnUploadVehicle = (Button) findViewById(R.id.btn_upload_vehicle);
		btnUploadVehicle.setOnClickListener(this);
		etFirstName = (EditText) findViewById(R.id.et_first_name);
		etLastName = (EditText) findViewById(R.id.et_last_name);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		etTelephone = (EditText) findViewById(R.id.et_telephone_no);
		etModel = (EditText) findViewById(R.id.et_model);
		etBrand = (EditText) findViewById(R.id.et_brand);
		etYear = (EditText) findViewById(R.id.et_year);
		etDriverLicence = (EditText) findViewById(R.id.et_driver_licence);
		etLicencePlate = (EditText) findViewById(R.id.et_licence_plate);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		sCity = (Spinner) findViewById(R.id.s_city);
		sCity.setOnItemSelectedListener(this);
	}

	/**
	 * Requires both a user and a vehicle in the session; otherwise it shows a toast and leaves the
	 * fields empty. Each photo URL is the session's base URL plus the stored file name, with the
	 * default drawable shown when the name is null or empty.
	 */
	void setValues() {
		appSession = new AppSession(this);
		if (appSession.getUser() != null && appSession.getVehicle() != null) {
			if (appSession.getUser().getUserProfileImage() != null
					&& !appSession.getUser().getUserProfileImage().equals(""))
				imageLoader1.DisplayImage(appSession.getUrls().getUserImage()
						+ appSession.getUser().getUserProfileImage(), context,
						ivDriver, 0, 0, 0, R.drawable.default_user, 160, false);
			else
				ivDriver.setImageResource(R.drawable.default_user);
			if (appSession.getVehicle().getVehiclePhoto() != null
					&& !appSession.getVehicle().getVehiclePhoto().equals(""))
				imageLoader2.DisplayImage(appSession.getUrls().getVehicleImage()
						+ appSession.getVehicle().getVehiclePhoto(), context,
						ivVehicle, 0, 0, 0, R.drawable.default_vehicle, 160,
						false);
			else
				ivVehicle.setImageResource(R.drawable.default_vehicle);
			// Html.fromHtml turns HTML-escaped text from the server back into plain text, so
			// "&amp;" is shown as "&".
			etFirstName.setText(Html.fromHtml(appSession.getUser()
					.getUserFirstName()));
			etLastName.setText(Html.fromHtml(appSession.getUser()
					.getUserLastName()));
			etMobile.setText(Html.fromHtml(appSession.getUser()
					.getUserMobileNumber()));
			etTelephone.setText(Html.fromHtml(appSession.getUser()
					.getUserTelephoneNo()));
			etBrand.setText(Html.fromHtml(appSession.getVehicle()
					.getVehicleBrand()));
			etModel.setText(Html.fromHtml(appSession.getVehicle()
					.getVehicleModel()));
			etYear.setText(Html.fromHtml(appSession.getVehicle()
					.getVehicleModelYear()));
			etLicencePlate.setText(Html.fromHtml(appSession.getVehicle()
					.getVehicleLicensePlateNo()));
			etDriverLicence.setText(Html.fromHtml(appSession.getVehicle()
					.getVehicleDriverLicenceNumber()));
		} else
			Toast.makeText(context, getString(R.string.user_info_missing),
					Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both upload buttons store the target in the static field and in the session, so the
		// later crop result can still find it, then open the camera or gallery chooser.
		case R.id.btn_upload_driver:
			imageType = DRIVER;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;
		case R.id.btn_upload_vehicle:
			imageType = VEHICLE;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;
		case R.id.btn_save:
			// Save tries again to fetch the city list if it is still empty, without waiting for
			// it.
			if ((DriverProfile.cityList == null || DriverProfile.cityList
					.size() == 0) && appSession.getUrls() != null)
				new CityListTask()
						.execute(
								appSession.getUrls().getWebServicesDirectory()
										+ "mapCityListing.php?", appSession
										.getLanguage());
			// On an emulator a fixed string is used as the notification id.
			if (isAndroidEmulator())
				gcmId = "qwertyuiopasdfghjklzxcvbnm";
			// Inputs are trimmed, so text made only of spaces counts as empty in isValidate.
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			mobile = etMobile.getText().toString().trim();
			telephone = etTelephone.getText().toString().trim();
			model = etModel.getText().toString().trim();
			brand = etBrand.getText().toString().trim();
			year = etYear.getText().toString().trim();
			driverLicence = etDriverLicence.getText().toString().trim();
			licencePlate = etLicencePlate.getText().toString().trim();
			// After validation the checks run in order: network, then notification id, then a
			// session user. A missing id triggers a new getGCMId call so the next tap can succeed.
			if (isValidate()) {
				mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
				if (!isNetworkAvailable())// Checking Network
					Toast.makeText(context,
							getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				else if (gcmId == null || gcmId.equals("")) {
					Toast.makeText(context,
							getString(R.string.notificationid_validation),
							Toast.LENGTH_SHORT).show();
					gcmId = getGCMId();
				} else if (appSession.getUser() == null)
					dialogOK(context,
							getString(R.string.user_info_missing), false);
				else {
					// doInBackground reads these arguments by position: 0 URL, 1 user id, 2 first
					// name, 3 last name, 4 telephone, 5 brand, 6 model, 7 year, 8 plate, 9
					// licence, 10 driver photo, 11 vehicle photo, 12 language, 13 mobile, 14 city,
					// 15 notification id.
					if (appSession.getUrls() != null)
						new EditDriverVehicleInfoTask()
								.execute(appSession.getUrls()
										.getWebServicesDirectory()
										+ "editProfile.php?method=driverEditProfile",
										appSession.getUser().getUserId(),
										firstName,
										lastName, telephone, brand, model,
										year, licencePlate, driverLicence,
										driverImagePath, vehicleImagePath,
										appSession.getLanguage(), mobile,
										cityId, gcmId + "");
				}
			}
			break;
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
			finish();
			break;
		}
	}

	/**
	 * Refreshes gcmId, then checks the fields in a fixed order and stops at the first failure.
	 * That field gets an error and the focus. For example, a filled first name with an empty last
	 * name marks only the last name and returns false. Errors are cleared, and true returned, only
	 * when every check passes.
	 */
	boolean isValidate() {
		boolean isValid = false;
		if (isAndroidEmulator())
			gcmId = "qwertyuiopasdfghjklzxcvbnm";
		else
			gcmId = getGCMId();
		if (firstName == null || firstName.equals("")) {
			etFirstName.setError(getString(R.string.first_name_enter));
			etFirstName.requestFocus();
		} else if (lastName == null || lastName.equals("")) {
			etLastName.setError(getString(R.string.last_name_enter));
			etLastName.requestFocus();
		} else if (telephone == null || telephone.equals("")) {
			etTelephone.setError(getString(R.string.telephone_enter));
			etTelephone.requestFocus();
		} else if (!checkMobile(telephone)) {
			etTelephone.setError(getString(R.string.telephone_valid));
			etTelephone.requestFocus();
		} else if (cityId == null || cityId.equals("") || cityId.equals("-1")) {
			Toast.makeText(context, getString(R.string.please_select_city),
					Toast.LENGTH_LONG).show();
		} else if (mobile == null || mobile.equals("")) {
			etMobile.setError(getString(R.string.mobileno_enter));
			etMobile.requestFocus();
		} else if (!checkMobile(mobile)) {
			etMobile.setError(getString(R.string.mobileno_valid));
			etMobile.requestFocus();
		} else if (brand == null || brand.equals("")) {
			etBrand.setError(getString(R.string.brand_enter));
			etBrand.requestFocus();
		} else if (model == null || model.equals("")) {
			etModel.setError(getString(R.string.model_enter));
			etModel.requestFocus();
		} else if (year == null || year.equals("")) {
			etYear.setError(getString(R.string.year_enter));
			etYear.requestFocus();
		} else if (licencePlate == null || licencePlate.equals("")) {
			etLicencePlate.setError(getString(R.string.licence_plate_no_enter));
			etLicencePlate.requestFocus();
		} else if (driverLicence == null || driverLicence.equals("")) {
			etDriverLicence
					.setError(getString(R.string.driver_licence_no_enter));
			etDriverLicence.requestFocus();
		} else {
			etFirstName.setError(null);
			etLastName.setError(null);
			etMobile.setError(null);
			etMobile.setError(null);
			etModel.setError(null);
			etBrand.setError(null);
			etYear.setError(null);
			etDriverLicence.setError(null);
			etLicencePlate.setError(null);
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Shows a title-less, transparent-background dialog with camera, gallery and cancel choices.
	 * Touching outside it does not close it.
	 */
	private void dialogBoxImage(Context cxt) {

		final Dialog dialog = new Dialog(cxt);
		final Window window = dialog.getWindow();

		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image);

		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView camera, gallery;
		Button cancelBtn;

		camera = (TextView) window.findViewById(R.id.tv_camera);
		gallery = (TextView) window.findViewById(R.id.tv_gallery);
		cancelBtn = (Button) window.findViewById(R.id.cancelBtn_popup);

		camera.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// The URI from setImageUri is kept both in the field and in the session for the
				// 112 result.
				cameraUri = setImageUri();
				appSession.setImageUri(cameraUri);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent.putExtra("return-data", true);
				// camera request
				startActivityForResult(intent, 112);
				dialog.dismiss();
			}
		});

		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is wrapped in a chooser, and its result arrives as request 111.
				Intent intent = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
				// gallery request
				startActivityForResult(Intent.createChooser(intent, ""),
						111);
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Handles the three request codes. 113 (crop) is checked first and only on RESULT_OK. 111 and
	 * 112 run for any result except RESULT_CANCELED, and both end by starting the crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		appSession = new AppSession(this);
		if (requestCode == 113
				&& resultCode == RESULT_OK) { // crop image result
			try {
				// Looks for the crop output in this order: the field, the session crop path, the
				// camera picture path, then the session image path. The first one that names an
				// existing file is used.
				if (cropPicturePath == null || cropPicturePath.equals("")
						|| !(new File(cropPicturePath)).isFile())
					cropPicturePath = appSession.getCropImagePath();
				if (cropPicturePath == null || cropPicturePath.equals("")
						|| !(new File(cropPicturePath)).isFile())
					cropPicturePath = picturePath;
				if (cropPicturePath == null || cropPicturePath.equals("")
						|| !(new File(cropPicturePath)).isFile())
					cropPicturePath = appSession.getImagePath();
				if (cropPicturePath != null && !cropPicturePath.equals("")
						&& (new File(cropPicturePath)).isFile()) {

					// decodeFile is given 380 by 380 as its target size for the preview bitmap.
					bitmap = decodeFile(new File(cropPicturePath), 380, 380);// decode
					// path
					if (imageType == null || imageType.equals(""))
						imageType = appSession.getImageType();
					// The chosen path is stored so save can upload it. An unknown imageType shows
					// an error and changes neither photo.
					if (imageType.equals(DRIVER)) {// if driver image
						ivDriver.setImageBitmap(bitmap);
						driverImagePath = cropPicturePath;
					} else if (imageType.equals(VEHICLE)) {// if car image
						ivVehicle.setImageBitmap(bitmap);
						vehicleImagePath = cropPicturePath;
					} else
						Toast.makeText(mContext,
								getString(R.string.invalid_value),
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(mContext,
							getString(R.string.crop_action_error),
							Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.crop_action_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (resultCode != RESULT_CANCELED)// Skip cancelled results
		{
			if (requestCode == 111) { // gallery result
				try {
					// Resolves the picked URI to a file path, falling back to the URI's own path,
					// and saves it in the session. If MediaStore has a row whose DATA equals that
					// path, the URI is rebuilt as a media content URI with its id; otherwise the
					// picked URI goes to the crop unchanged.
					Uri uriImage = data.getData();// Returns the URI of
													// selected picture
					if (uriImage != null) {
						String picturePath = getAbsolutePath(uriImage);
						if (picturePath == null || picturePath.equals(""))
							picturePath = uriImage.getPath();
						appSession.setImagePath(picturePath);
						Cursor cursor = getContentResolver().query(
							Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { Images.ImageColumns._ID },
								Images.Media.DATA + "=? ",
								new String[] { picturePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor.getInt(cursor
									.getColumnIndex(Images.ImageColumns._ID));
							uriImage = Uri.parse("content://media/external/images/media/" + id);
						}
						if (cursor != null)
							cursor.close();
						performCrop(uriImage);
					} else
						Toast.makeText(mContext,
								getString(R.string.gallery_pick_error),
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.gallery_pick_error),
							Toast.LENGTH_LONG).show();
				}
			}

			else if (requestCode == 112) { // camera result
				try {
					// Restores the capture URI from the session when the field is null, then
					// resolves it and looks it up in MediaStore the same way as the gallery
					// branch.
					if (cameraUri == null)
						cameraUri = appSession.getImageUri();
					if (cameraUri != null) {
						// Stored in the field rather than a local, so the crop result can fall
						// back to the captured file.
						picturePath = getAbsolutePath(cameraUri);
						if (picturePath == null || picturePath.equals(""))
							picturePath = cameraUri.getPath();
						appSession.setImagePath(picturePath);
						Cursor cursor = getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.ImageColumns._ID },
										MediaStore.Images.Media.DATA + "=? ",
										new String[] { picturePath }, null);
						if (cursor != null && cursor.moveToFirst()) {
							int id = cursor
									.getInt(cursor
											.getColumnIndex(MediaStore.Images.ImageColumns._ID));
							cameraUri = Uri
									.parse("content://media/external/images/media/"
											+ id);
						}
						if (cursor != null)
							cursor.close();
						performCrop(cameraUri);
					} else
						Toast.makeText(mContext,
								getString(R.string.camera_capture_error),
								Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.camera_capture_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Each call creates a new temp file, so every crop writes to a fresh path.
	 */
	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Names the file after the current time in milliseconds. It uses a CROP_PICTURE folder on
	 * external storage when mounted, otherwise the app's files directory. The path is recorded in
	 * the field and the session before the crop starts, so the 113 result can find it.
	 */
	private File getTempFile() {
		File file = null;
		String dirPath = "";
		String TEMP_PHOTO_FILE = System.currentTimeMillis() + ".jpg";

		if (isSDCARDMounted()) {

			dirPath = Environment.getExternalStorageDirectory()
					+ "/CROP_PICTURE";

			File f = new File(dirPath);
			// The return value of mkdirs is not checked; an existing folder is left as is.
			f.mkdirs();
			file = new File(f, TEMP_PHOTO_FILE);
		} else {
			file = new File(getFilesDir(), TEMP_PHOTO_FILE);
		}
		cropPicturePath = file.getPath();
		appSession = new AppSession(this);
		appSession.setCropImagePath(cropPicturePath);
		return file;
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts, so read-only or absent storage uses internal files.
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Sends the picture to an app that handles the crop action, asking for JPEG output at a new
	 * temp URI. If no app can handle it, a toast is shown and neither photo changes.
	 */
	private void performCrop(Uri picUri) {
		try {

			Intent cropIntent = new Intent("com.android.camera.action.CROP");

			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			cropIntent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());

			// crop request
			startActivityForResult(cropIntent, 113);
		}

		catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast toast = Toast.makeText(this,
					getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(this,
					getString(R.string.crop_action_support), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Shows a progress loader while the profile is submitted in the background.
	 */
	class EditDriverVehicleInfoTask extends
			AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... input) {
			// If either photo path is set, it first calls the image endpoint with arguments 1 to
			// 15 and ignores that result. It then sends the profile edit with all 16 arguments and
			// returns the result of that call.
			if ((driverImagePath != null && !driverImagePath.equals(""))
					|| (vehicleImagePath != null && !vehicleImagePath.equals("")))
				new VehicleDAO()
						.addDriverVehicleInfo(appSession.getUrls()
								.getWebServicesDirectory()
								+ "editProfile.php?method=driverEditProfileImage",
								input[1], input[2], input[3], input[4],
								input[5], input[6], input[7], input[8],
								input[9], input[10], input[11], input[12],
								input[13], input[14], input[15]);
			return new VehicleDAO().editDriverProfile(input[0], input[1],
					input[2], input[3], input[4], input[5], input[6],
					input[7], input[8], input[9], input[10], input[11],
					input[12], input[13], input[14], input[15]);
		}

		/**
		 * A null result means a server error. "-2" and "0" show the server message in a dialog.
		 * "1" shows a toast, saves the returned user and vehicle, sets RESULT_OK and closes. Any
		 * other value gives no feedback.
		 */
		@Override
		protected void onPostExecute(ResultDTO result) {

			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				if (result == null)
					dialogOK(context, getString(R.string.server_error),
							false);
				else if (result.getSuccess().equals("-2"))// Checking Success
													// Value
					dialogOK(context, result.getMessage(), false);// Showing
																	// Alert
																	// Message
				else if (result.getSuccess().equals("0"))
					dialogOK(context, result.getMessage(), false);
				else if (result.getSuccess().equals("1")) {
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_LONG).show();
					appSession.setUser(result.getUser());
					appSession.setVehicle(result.getVehicle());
					setResult(RESULT_OK);
					finish();
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Calls deletePicture; any exception is only printed, so destruction carries on.
			deletePicture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes sure the shared list starts with a "-1" "select city" entry, inserting it only when
	 * the first entry is not already one, so repeated calls add no duplicates. For example, [A, B]
	 * becomes [Select, A, B]. Because the list is shared, DriverProfile sees the inserted entry
	 * too. It then binds the adapter and preselects the user's city.
	 */
	private void setSpinnerCity() {
		if (DriverProfile.cityList != null
				&& DriverProfile.cityList.size() > 0) {
			if (!DriverProfile.cityList.get(0).getMapId().equals("-1")) {
				CityDTO cityDTO = new CityDTO();
				cityDTO.setMapId("-1");
				cityDTO.setMapCity(getString(R.string.select_city));
				DriverProfile.cityList.add(0, cityDTO);
			}
			CityAdapter cityAdapter = new CityAdapter(context,
					R.layout.spinner, DriverProfile.cityList);
			sCity.setAdapter(cityAdapter);
			setCitySelection();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The spinner position maps directly to a list index because the adapter wraps this same
		// list. Position 0 sets "-1", which validation rejects.
		cityId = DriverProfile.cityList.get(arg2).getMapId();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Searches for the first entry whose map id equals the user's city id and selects it, which
	 * updates cityId through onItemSelected. With no match the spinner stays on the placeholder.
	 */
	void setCitySelection() {
		if (DriverProfile.cityList != null && appSession.getUser() != null) {
			for (int i = 0; i < DriverProfile.cityList.size(); i++) {
				if (appSession.getUser().getUserCity()
						.equals(DriverProfile.cityList.get(i).getMapId())) {
					sCity.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Fetches cities for the given URL and language. Only a "1" result replaces the shared list
	 * and rebuilds the spinner; other results leave it unchanged.
	 */
	class CityListTask extends AsyncTask<String, Void, ResultDTO> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ResultDTO doInBackground(String... urlpath) {
			return new CityDAO().getCityList(urlpath[0], urlpath[1]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (result != null && !result.getSuccess().equals("-2")
						&& !result.getSuccess().equals("0")
						&& result.getSuccess().equals("1")) {
					DriverProfile.cityList = result.getCityList();
					setSpinnerCity();
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
