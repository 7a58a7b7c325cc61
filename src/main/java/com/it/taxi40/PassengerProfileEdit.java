/*
 * Edits the signed-in passenger's name, mobile number and photo. The form starts from the session
 * user; the photo goes through a chain of activity results: the chooser dialog launches the camera
 * (112) or gallery (111), that result resolves an image URI and launches a crop (113), and the
 * crop result sets imagePath and the preview. Save validates the fields, then EditProfileTask
 * posts them, choosing the image or plain endpoint by whether imagePath is set. On success the
 * returned user replaces the session user and RESULT_OK goes back to the caller. Paths and the
 * camera URI are also kept in AppSession so results can still be matched if the fields are lost.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.UserDAO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;

import java.io.File;

public class PassengerProfileEdit extends BaseActivity implements View.OnClickListener {

	private Context context = this;
	private TextView tvBack;
	private EditText etFirstName, etLastName, etMobile;
	private ImageView ivPassenger;
	/**
	 * Trimmed copies of the fields, taken on save and read by isValidate.
	 */
	private String firstName = "", lastName = "", mobile = "";
	/**
	 * imagePath stays "" until a crop succeeds, and that empty value selects the endpoint without
	 * an image; cropPicturePath is the crop's output file.
	 */
	private String imagePath = "", cropPicturePath = "";
	/**
	 * Camera output target, set just before the capture starts.
	 */
	private Uri cameraUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.passenger_profile_edit);
			appSession = new AppSession(context);
			mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			initLayout();
			setValues();

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initLayout() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		ivPassenger = (ImageView) findViewById(R.id.iv_passenger);
		findViewById(R.id.ll_passenger_image).setOnClickListener(this);
		findViewById(R.id.btn_upload_passenger).setOnClickListener(this);
		etFirstName = (EditText) findViewById(R.id.et_first_name);
		etLastName = (EditText) findViewById(R.id.et_last_name);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	void setValues() {
		UserDTO user = appSession.getUser();
		if (user == null) {
			Toast.makeText(context, getString(R.string.user_info_missing), Toast.LENGTH_LONG).show();
			return;
		}
		// The remote photo is loaded only when the user has an image name and URLs are known; its
		// URL is the session's user image base followed by that name.
		if (!user.getUserProfileImage().equals("") && appSession.getUrls() != null)
			new ImageLoader(context).DisplayImage(appSession.getUrls().getUserImage() + user.getUserProfileImage(),
					context, ivPassenger, 0, 0, 0, R.drawable.default_user, 160, false);
		else
			ivPassenger.setImageResource(R.drawable.default_user);
		etFirstName.setText(Html.fromHtml(user.getUserFirstName()));
		etLastName.setText(Html.fromHtml(user.getUserLastName()));
		etMobile.setText(Html.fromHtml(user.getUserMobileNumber()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
			finish();
			break;
		case R.id.ll_passenger_image:
		case R.id.btn_upload_passenger:
			dialogBoxImage(context);
			break;
		case R.id.btn_save:
			// Validation runs on the trimmed values, so a field of only spaces counts as empty.
			firstName = etFirstName.getText().toString().trim();
			lastName = etLastName.getText().toString().trim();
			mobile = etMobile.getText().toString().trim();
			if (isValidate()) {
				mgr.hideSoftInputFromWindow(etFirstName.getWindowToken(), 0);
				// Checks run in the order network, user, URLs; the request carries eight values:
				// url, user id, first and last name, mobile, imagePath, GCM id and language.
				if (!isNetworkAvailable())
					Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
				else if (appSession.getUser() == null)
					dialogOK(context, getString(R.string.user_info_missing), false);
				else if (appSession.getUrls() == null)
					dialogOK(context, getString(R.string.url_missing), false);
				else
					new EditProfileTask().execute(appSession.getUrls().getWebServicesDirectory() + "editProfile.php?method="
							+ (imagePath.equals("") ? "editPassengerProfile" : "editPassengerProfileImage"),
							appSession.getUser().getUserId(), firstName, lastName, mobile, imagePath, getGCMId(),
							appSession.getLanguage());
			}
			break;
		}
	}

	boolean isValidate() {
		boolean value = false;
		// Only the first failing field gets an error and focus; the mobile number is checked for
		// emptiness before checkMobile is applied.
		if (firstName.equals("")) {
			etFirstName.setError(getString(R.string.first_name_enter));
			etFirstName.requestFocus();
		} else if (lastName.equals("")) {
			etLastName.setError(getString(R.string.last_name_enter));
			etLastName.requestFocus();
		} else if (mobile.equals("")) {
			etMobile.setError(getString(R.string.mobileno_enter));
			etMobile.requestFocus();
		} else if (!checkMobile(mobile)) {
			etMobile.setError(getString(R.string.mobileno_valid));
			etMobile.requestFocus();
		} else {
			value = true;
		}
		return value;
	}

	class EditProfileTask extends AsyncTask<String, Void, ResultDTO> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, null, null);
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		@Override
		protected ResultDTO doInBackground(String... p) {
			// p[5] is imagePath; the same empty test that chose the URL method picks the DAO call
			// here, keeping the two in step.
			if (p[5].equals(""))
				return new UserDAO().editPassengerProfile(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
			return new UserDAO().editPassengerProfileImage(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7]);
		}

		@Override
		protected void onPostExecute(ResultDTO result) {
			try {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				if (result == null) {
					dialogOK(context, getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2") || result.getSuccess().equals("0")) {
					dialogOK(context, result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					appSession.setUser(result.getUser());
					setResult(RESULT_OK);
					finish();
				} else {
					dialogOK(context, getString(R.string.unknown_success) + "\n" + result.getSuccess(), false);
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void dialogBoxImage(Context context) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_image);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		window.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URI is copied to the session before the capture so the result handler can
				// still find it if cameraUri was reset meanwhile.
				cameraUri = setImageUri();
				appSession.setImageUri(cameraUri);
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
						.putExtra("return-data", true), 112);
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.tv_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(Intent.createChooser(galleryIntent, ""), 111);
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.cancelBtn_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		appSession = new AppSession(this);
		// 113: crop result, 111: gallery pick, 112: camera capture
		if (resultCode != RESULT_OK) {
			// A cancelled or failed pick, capture or crop ends here and leaves the current photo
			// and imagePath untouched.
			return;
		}
		// The crop output is looked for in three places in turn: the field, the session's crop
		// path, then the session's last picked image path; the first that names an existing file
		// is used.
		if (requestCode == 113) {
			if (!isFile(cropPicturePath))
				cropPicturePath = appSession.getCropImagePath();
			if (!isFile(cropPicturePath))
				cropPicturePath = appSession.getImagePath();
			if (!isFile(cropPicturePath)) {
				Toast.makeText(context, getString(R.string.crop_action_error), Toast.LENGTH_LONG).show();
			} else {
				imagePath = cropPicturePath;
				ivPassenger.setImageBitmap(decodeFile(new File(imagePath), 380, 380));
			}
		} else if (requestCode == 111 || requestCode == 112) {
			// Gallery picks return the image in data; camera captures are written to the
			// EXTRA_OUTPUT URI, so that URI is taken from the field or, failing that, from the
			// session.
			Uri uri = requestCode == 111 ? (data == null ? null : data.getData())
					: (cameraUri != null ? cameraUri : appSession.getImageUri());
			if (uri == null) {
				Toast.makeText(context, getString(requestCode == 111 ? R.string.gallery_pick_error : R.string.camera_capture_error),
						Toast.LENGTH_LONG).show();
				return;
			}
			try {
				// When no absolute path is resolved, the URI's own path is used instead.
				String picturePath = getAbsolutePath(uri);
				if (picturePath == null || picturePath.equals(""))
					picturePath = uri.getPath();
				appSession.setImagePath(picturePath);
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
						new String[] { picturePath }, null);
				if (cursor != null && cursor.moveToFirst())
					uri = Uri.parse("content://media/external/images/media/"
							+ cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID)));
				if (cursor != null)
					cursor.close();
				performCrop(uri);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(requestCode == 111 ? R.string.gallery_pick_error : R.string.camera_capture_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private static boolean isFile(String path) {
		// Null, empty, or a path that is not an existing regular file all count as no file.
		return path != null && !path.equals("") && new File(path).isFile();
	}

	private void performCrop(Uri picUri) {
		try {
			// Output goes to CROP_PICTURE on external storage when it is mounted, otherwise to the
			// app's private files directory; the file is named after the current time in
			// milliseconds.
			File dir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					? new File(Environment.getExternalStorageDirectory() + "/CROP_PICTURE") : getFilesDir();
			dir.mkdirs();
			cropPicturePath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
			// Saved to the session as well, so the crop result can find the file if the field is
			// lost.
			appSession.setCropImagePath(cropPicturePath);
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.setDataAndType(picUri, "image/*");
			cropIntent.putExtra("crop", "true");
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropPicturePath)));
			cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(cropIntent, 113);
		} catch (ActivityNotFoundException e) {
			// Devices without an activity for the crop action get a toast, and the picked image is
			// not used.
			Toast.makeText(this, getString(R.string.crop_action_support), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deletePicture();
	}
}
