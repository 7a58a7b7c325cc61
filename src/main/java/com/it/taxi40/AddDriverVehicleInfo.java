/*
 * Collects a driver's name, mobile number, vehicle brand, model, year, plate and licence, plus a
 * driver photo and a vehicle photo, then submits them to the server and, on success, stores the
 * returned user and vehicle in the session and opens UploadDocument. Each photo comes from the
 * camera (request 112) or the gallery (request 111) and is then sent to the system crop action
 * (request 113), whose output file fills whichever slot imageType names. The image type, camera
 * URI and crop and image paths are also written to AppSession, so the result handler can fall back
 * to those copies when its fields are empty. Saving runs isValidate first and then
 * AddDriverVehicleInfoTask, which makes up to two server calls.
 */
package com.it.taxi40;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.utils.AppSession;

import java.io.File;

public class AddDriverVehicleInfo extends BaseActivity implements OnClickListener {
	private TextView tvBack;
	private Button btnUploadDriver, btnUploadVehicle, btnSave;
	private EditText etFirstName, etLastName, etMobile, etBrand, etModel,
			etYear, etDriverLicence, etLicencePlate;
	private ImageView ivDriver, ivVehicle;

	private Context context = this;
	private String mobile = "", firstName = "", lastName = "", model = "",
			brand = "", year = "", driverLicence = "", licencePlate = "";
	/**
	 * Both stay empty until a crop result is assigned to them. isValidate rejects the form while
	 * either is empty, and both are passed to the task as parameters 10 and 11.
	 */
	private String driverImagePath = "", vehicleImagePath = "";
	private String gcmId = "";
	/**
	 * imageType is static, so every instance of this activity shares it. It names the slot, DRIVER
	 * or VEHICLE, that the next cropped image fills.
	 */
	private static String DRIVER = "driver", VEHICLE = "vehicle",
			imageType = "";
	/**
	 * Set by the layout listener each time the layout changes.
	 */
	boolean isKeyboardOpen = false;

	/**
	 * Output URI handed to the camera. A copy goes into the session so the 112 handler can recover
	 * it when this field is null.
	 */
	private Uri cameraUri = null;
	RelativeLayout rlUploadImages;
	/**
	 * cropPicturePath is set by getTempFile to the crop output file. picturePath is set only by
	 * the camera branch and is the third fallback when a crop result is handled.
	 */
	String cropPicturePath = "", picturePath = "";
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater;
		try {
			inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View contentView = inflater.inflate(getResources().getIdentifier("add_driver_vehicle_info", "layout", getPackageName()), null);
			setContentView(contentView);

			// Keyboard detection compares the root view height with the visible frame. For
			// example, a root of 1920 with a frame from 0 to 1100 gives 820, which is over 100, so
			// the upload row is hidden. A frame from 0 to 1850 gives 70, so the row stays visible.
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									Rect r = new Rect();
									contentView.getWindowVisibleDisplayFrame(r);
									int screenHeight = contentView.getRootView().getHeight();
									int keypadHeight = screenHeight- (r.bottom - r.top);
									
									if (keypadHeight > 100) {
										isKeyboardOpen = true;
										rlUploadImages.setVisibility(View.GONE);
									} else {
										isKeyboardOpen = false;
										rlUploadImages.setVisibility(View.VISIBLE);
									}
								}
							});

			// gcmId is read here and read again in each isValidate call unless running on an
			// emulator.
			gcmId = getGCMId();
			appSession = new AppSession(context);
			mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

			initLayout();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after setContentView. It also assigns rlUploadImages, which the global layout
	 * listener reads.
	 */
	void initLayout() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.GONE);

		rlUploadImages=(RelativeLayout) findViewById(R.id.rl_upload_images);
		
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
		etModel = (EditText) findViewById(R.id.et_model);
		etBrand = (EditText) findViewById(R.id.et_brand);
		etYear = (EditText) findViewById(R.id.et_year);
		etDriverLicence = (EditText) findViewById(R.id.et_driver_licence);
		etLicencePlate = (EditText) findViewById(R.id.et_licence_plate);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both upload buttons store the target slot in the field and the session before opening
		// the chooser, so the crop result can be routed even if the field is lost.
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
			// On an emulator gcmId becomes a fixed string, and isValidate then leaves it
			// unchanged.
			if (isAndroidEmulator()) {
				gcmId = "qwertyuiopasdfghjklzxcvbnm";
			}
			// Values are trimmed, so entries made only of spaces count as empty in isValidate.
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			mobile = etMobile.getText().toString().trim();
			model = etModel.getText().toString().trim();
			brand = etBrand.getText().toString().trim();
			year = etYear.getText().toString().trim();
			driverLicence = etDriverLicence.getText().toString().trim();
			licencePlate = etLicencePlate.getText().toString().trim();

			// Checks run in order: validation, hiding the keyboard, network, then user. If
			// getUrls() is null nothing is sent and no message is shown.
			if (isValidate()) {
				mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
				} else if (appSession.getUser() == null) {
					dialogOK(context, getString(R.string.user_info_missing),
							false);
				} else if (appSession.getUrls() != null) {
					// Parameter order, which doInBackground relies on: 0 URL, 1 user id, 2 first
					// name, 3 last name, 4 mobile, 5 brand, 6 model, 7 year, 8 plate, 9 driver
					// licence, 10 driver image, 11 vehicle image, 12 language, 13 gcm id.
					new AddDriverVehicleInfoTask()
							.execute(appSession.getUrls()
									.getWebServicesDirectory()
									+ "getVehicleInfo.php?method=addVehicleInfo",
									appSession.getUser().getUserId(),
									firstName, lastName, mobile, brand, model,
									year, licencePlate, driverLicence,
									driverImagePath, vehicleImagePath,
									appSession.getLanguage(), gcmId);
				}
			}
			break;
		}
	}

	class AddDriverVehicleInfoTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown with a custom layout and is dismissed in onPostExecute.
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... params) {
			ResultDTO uploadResult = null, addResult = null;

			// The first call runs only when at least one image path is non-empty. After isValidate
			// has passed, both are set.
			if ((driverImagePath != null && !driverImagePath.equals(""))
					|| (vehicleImagePath != null && !vehicleImagePath.equals(""))) {
				uploadResult = new VehicleDAO().editDriverProfile(params[0],
						params[1], params[2], params[3], params[4], params[5],
						params[6], params[7], params[8], params[9], params[10],
						params[11], params[12], "", "", params[13]);
			}

			// The second call runs only if the first returned success "1". Its URL is built from
			// the session rather than taken from params[0].
			if (uploadResult != null && uploadResult.getSuccess().equals("1")) {
				addResult = new VehicleDAO()
						.addDriverVehicleInfo(appSession.getUrls()
								.getWebServicesDirectory()
								+ "editProfile.php?method=driverEditProfileImage",
								params[1], params[2], params[3], params[4],
								params[5], params[6], params[7], params[8],
								params[9], params[10], params[11], params[12],
								"", "", params[13]);
			}
			// Returns the second result when it succeeded and the first otherwise. For example,
			// first "1" and second "0" returns the first result, so onPostExecute takes its
			// success path with that result's user and vehicle. If the first call was skipped or
			// failed, its result is returned, and that may be null.
			return (addResult != null && addResult.getSuccess().equals("1")) ? addResult
					: uploadResult;
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// null gives a generic server error. "-2" and "0" show the server's message. "1"
				// saves the user and vehicle, opens UploadDocument with status "0" and finishes
				// this screen. Any other code only dismisses the progress dialog.
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					appSession.setUser(result.getUser());
					appSession.setVehicle(result.getVehicle());
					startActivity(new Intent(context, UploadDocument.class)
							.putExtra("userDocumentStatus", "0"));
					finish();
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Checks the fields in form order and stops at the first failure, setting an error on that
	 * field and focusing it. The two images are checked last and reported with a toast after the
	 * keyboard is hidden. Only a full pass clears every field error and returns true. It also
	 * refreshes gcmId as a side effect.
	 */
	boolean isValidate() {
		boolean value = false;
		if (!isAndroidEmulator())
			gcmId = getGCMId();
		if (firstName == null || firstName.equals("")) {
			etFirstName.setError(getString(R.string.first_name_enter));
			etFirstName.requestFocus();
		} else if (lastName == null || lastName.equals("")) {
			etLastName.setError(getString(R.string.last_name_enter));
			etLastName.requestFocus();
		} else if (mobile == null || mobile.equals("")) {
			etMobile.setError(getString(R.string.telephone_enter));
			etMobile.requestFocus();
		} else if (!checkMobile(mobile)) {
			etMobile.setError(getString(R.string.telephone_valid));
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
		} else if (driverImagePath == null || driverImagePath.equals("")) {
			mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
			Toast.makeText(context,
					getString(R.string.driver_image_upload), Toast.LENGTH_SHORT).show();
		} else if (vehicleImagePath == null || vehicleImagePath.equals("")) {
			mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
			Toast.makeText(context,
					getString(R.string.vehicle_image_upload), Toast.LENGTH_SHORT).show();
		} else {
			etFirstName.setError(null);
			etLastName.setError(null);
			etMobile.setError(null);
			etModel.setError(null);
			etBrand.setError(null);
			etYear.setError(null);
			etDriverLicence.setError(null);
			etLicencePlate.setError(null);
			value = true;
		}
		return value;
	}

	/**
	 * Offers camera, gallery or cancel. Touching outside does not dismiss the dialog.
	 */
	private void dialogBoxImage(Context context) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		TextView camera = (TextView) window.findViewById(R.id.tv_camera);
		TextView gallery = (TextView) window.findViewById(R.id.tv_gallery);
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn_popup);

		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The output URI from setImageUri is kept in the field and the session before the
				// capture starts.
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				cameraUri = setImageUri();
				appSession.setImageUri(cameraUri);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				cameraIntent.putExtra("return-data", true);
				startActivityForResult(cameraIntent, 112);
				dialog.dismiss();
			}
		});

		gallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens a chooser with an empty title over the external image store.
				Intent galleryIntent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(
						Intent.createChooser(galleryIntent, ""),
						111);
				dialog.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A fresh AppSession is built before the stored image type, URI and paths are read.
		appSession = new AppSession(this);
		// 113: crop result, 111: gallery pick, 112: camera capture
		if (requestCode == 113 && resultCode == RESULT_OK) {
			try {
				if (cropPicturePath == null || cropPicturePath.equals("")
						|| !new File(cropPicturePath).isFile()) {
					cropPicturePath = appSession.getCropImagePath();
				}
				if (cropPicturePath == null
						|| cropPicturePath.equals("")
						|| !new File(cropPicturePath).isFile()) {
					cropPicturePath = picturePath;
				}
				if (cropPicturePath == null
						|| cropPicturePath.equals("")
						|| !new File(cropPicturePath).isFile()) {
					cropPicturePath = appSession.getImagePath();
				}

				if (cropPicturePath == null || cropPicturePath.equals("")
						|| !new File(cropPicturePath).isFile()) {
					Toast.makeText(mContext,
							getString(R.string.crop_action_error),
							Toast.LENGTH_LONG).show();
				} else {
					// The image is decoded at 380 by 380 for the preview, but the full file path
					// is what gets stored and submitted.
					bitmap = decodeFile(new File(cropPicturePath), 380, 380);
					// When the static field is empty, the slot is taken from the session copy
					// saved at button click.
					if (imageType == null || imageType.equals("")) {
						imageType = appSession.getImageType();
					}
					if (imageType.equals(DRIVER)) {
						ivDriver.setImageBitmap(bitmap);
						driverImagePath = cropPicturePath;
					} else if (imageType.equals(VEHICLE)) {
						ivVehicle.setImageBitmap(bitmap);
						vehicleImagePath = cropPicturePath;
					} else
						Toast.makeText(mContext,
								getString(R.string.invalid_value),
								Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.crop_action_error),
						Toast.LENGTH_LONG).show();
			}

		} else if (resultCode == RESULT_CANCELED) {

		} else if (requestCode == 111) {
			try {
				Uri selectedImageUri = data.getData();

				if (selectedImageUri != null) {
					String picturePath = getAbsolutePath(selectedImageUri);

					if (picturePath == null || picturePath.equals(""))
						picturePath = selectedImageUri.getPath();

					appSession.setImagePath(picturePath);
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media._ID },
									MediaStore.Images.Media.DATA + "=? ",
									new String[] { picturePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						selectedImageUri = Uri
								.parse("content://media/external/images/media/"
										+ id);
					}
					if (cursor != null)
						cursor.close();
					performCrop(selectedImageUri);
				} else {
					Toast.makeText(mContext,
							getString(R.string.gallery_pick_error),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.gallery_pick_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 112) {
			// The field can be null, for example after the activity is recreated, so the session
			// copy saved at capture time is used.
			try {
				if (cameraUri == null)
					cameraUri = appSession.getImageUri();
				if (cameraUri != null) {
					// Unlike the gallery branch, this assigns the picturePath field, which the
					// crop handler uses as a fallback.
					picturePath = getAbsolutePath(cameraUri);

					if (picturePath == null || picturePath.equals(""))
						picturePath = cameraUri.getPath();

					appSession.setImagePath(picturePath);
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr
							.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[] { MediaStore.Images.Media._ID },
									MediaStore.Images.Media.DATA + "=? ",
									new String[] { picturePath }, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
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

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Each call builds a new name from the current time in milliseconds plus .jpg. The file goes
	 * in CROP_PICTURE on external storage when it is mounted, and otherwise in the app files
	 * directory. Its path is recorded in the field and the session for the 113 handler.
	 */
	private File getTempFile() {
		File file = null;
		String TEMP_PHOTO_FILE = System.currentTimeMillis() + ".jpg";

		if (isSDCARDMounted()) {
			final String TEMP_PHOTO_FILE_PATH = Environment
					.getExternalStorageDirectory() + "/CROP_PICTURE";
			File CROP_PIC_DIR = new File(TEMP_PHOTO_FILE_PATH);
			CROP_PIC_DIR.mkdirs();
			file = new File(CROP_PIC_DIR, TEMP_PHOTO_FILE);
		} else {
			file = new File(getFilesDir(), TEMP_PHOTO_FILE);
		}
		cropPicturePath = file.getPath();
		appSession = new AppSession(this);
		appSession.setCropImagePath(cropPicturePath);

		return file;
	}

	// Check if sdCard mounted
	private boolean isSDCARDMounted() {

		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Sends the image to the system crop action with output to a new temp file, and the result
	 * returns as 113. If no app handles the action, or any other error occurs, a toast reports
	 * that cropping is not supported.
	 */
	private void performCrop(Uri picUri) {
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");

			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 

			startActivityForResult(cropIntent, 113);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Failures while deleting are only printed, so destruction still completes.
			deletePicture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
