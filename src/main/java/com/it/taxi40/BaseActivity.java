/*
 * Shared base activity for the passenger and driver screens. Its onCreate caches the connectivity
 * and telephony services in static fields, builds an AppSession, applies the stored language, and
 * fetches the service URLs when none are stored. The static network and device-id helpers read
 * those cached services, so they depend on some BaseActivity having run onCreate first. Subclasses
 * call initHeaderPassenger or initHeaderDriver after their layout exists; each menu item then
 * toggles the menu through slideMenu and the menu field, and starts another screen or logs out.
 * The remaining methods are validation, image, dialog, toast, IP-lookup and duration-formatting
 * helpers.
 */
package com.it.taxi40;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.it.taxi40.asynctask.LogoutTask;
import com.it.taxi40.asynctask.ServiceUrlTask;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;
import com.it.taxi40.utils.BaseInterface;
import com.it.taxi40.utils.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;

@SuppressLint("DefaultLocale")
@SuppressWarnings("deprecation")
public class BaseActivity extends GetGCMID implements BaseInterface, OnClickListener {

	public InputMethodManager mgr;
	/**
	 * Set in onCreate and replaced by the header init methods using their context argument; click
	 * handlers read it when the click happens, not when they were registered.
	 */
	public AppSession appSession;
	/**
	 * Static and overwritten by every onCreate, so the static helpers use whichever BaseActivity
	 * was created last; while still null, those helpers catch the failure and return their
	 * fallback value.
	 */
	private static TelephonyManager tm;
	private static ConnectivityManager cm;
	/**
	 * Menu state for slideMenu: 0 means closed and 1 means open. It starts at 0, which matches the
	 * header init methods hiding the menu.
	 */
	int menu = 0;
	Animation animationIn, animationOut;
	LinearLayout llMenu;
	LinearLayout llBlank;
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("^([a-zA-Z0-9._-]+)@{1}(([a-zA-Z0-9_-]{1,67})|([a-zA-Z0-9-]+\\.[a-zA-Z0-9-]{1,67}))\\.(([a-zA-Z0-9]{2,6})(\\.[a-zA-Z0-9]{2,6})?)$");

	/**
	 * Exactly ten digits with nothing else; checkMobile strips separators before matching.
	 */
	public static final Pattern MOBILE_NUMBER_PATTERN = Pattern
			.compile("^[0-9]{10}$");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		appSession = new AppSession(this);
		// The language is applied before the URL request because that same language value is sent
		// with it.
		BaseActivity.this.setLanguage(appSession.getLanguage());
		// Service URLs are requested only when the session has none stored.
		if (appSession.getUrls() == null)
			new ServiceUrlTask(this, false).execute(
					"https://taxiservice.example/services/baseUrl.php",
					appSession.getLanguage());
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A null email makes matcher throw NullPointerException, which is caught so the method returns
	 * false.
	 */
	public static boolean checkEmail(String email) {
		boolean b = false;

		try {
			b = EMAIL_ADDRESS_PATTERN.matcher(email).matches();
		} catch (NullPointerException e) {
			b = false;
		}
		return b;
	}

	public static boolean checkMobile(String mobno) {
		boolean b = false;
		try {
			// Non-digits are removed first, so "012-345-6789" becomes "0123456789" and passes. A
			// null input throws here and the method returns false.
			mobno = mobno.replaceAll("[^0-9]", "");
			b = MOBILE_NUMBER_PATTERN.matcher(mobno).matches();
		} catch (Exception e) {
			b = false;
		}
		return b;
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when cm was
	 * never set.
	 */
	public static boolean isNetworkAvailable() {
		try {
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns "" if tm is unset or the call throws; otherwise it returns whatever getDeviceId
	 * returns.
	 */
	public static String getIMEIorDeviceId() {
		String deviceId = "";
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Reads versionName from the package manager for this app; "" if the package lookup fails.
	 */
	public String getAppVersion() {
		String version = "";
		PackageManager manager = BaseActivity.this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Launches the home screen as a new task, then finishes mContext, which must be an Activity
	 * for the cast to succeed.
	 */
	public void exit(Context mContext) {
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(setIntent);
		((Activity) mContext).finish();
	}

	/**
	 * Compares Build.PRODUCT with "sdk" exactly, or checks whether it contains "_sdk" or "sdk_".
	 */
	public boolean isAndroidEmulator() {
		String product = Build.PRODUCT;
		boolean isEmulator = false;
		if (product != null) {
			isEmulator = product.equals("sdk") || product.contains("_sdk")
					|| product.contains("sdk_");
		}
		return isEmulator;
	}

	public void dialogOK(final Context context, String message,
			final boolean isFinish) {
		// The dialog cannot be dismissed by back or an outside tap, so the OK button is its only
		// exit.
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Window features must be requested before setContentView, so this order is required.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_box_ok);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));

		TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
		// The message is parsed as HTML so markup in it renders; the "" + prefix turns a null
		// message into the text "null" rather than failing.
		tvMessage.setText(Html.fromHtml("" + message));
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		Button ok = (Button) window.findViewById(R.id.btn_ok);

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// When isFinish is true, context must be an Activity, because it is cast in order
				// to close the calling screen.
				if (isFinish) {
					((Activity) context).finish();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Builds a file Uri under external storage DCIM/PICTURES named IMG_ plus the current epoch
	 * milliseconds and ".jpg". Only the folder is created here, not the file.
	 */
	public static Uri setImageUri() {
		Uri imgUri;
		String folder = Environment.getExternalStorageDirectory()
				+ "/" + Environment.DIRECTORY_DCIM
				+ "/PICTURES";
		File file = new File(folder);
		file.mkdirs();

		File mFileTemp = new File(folder, "IMG_"
				+ new Date().getTime() + ".jpg");
		imgUri = Uri.fromFile(mFileTemp);
		return imgUri;
	}

	/**
	 * Looks up the MediaStore DATA column for the Uri and returns the first row's value, or null
	 * when the query returns no cursor.
	 */
	public String getAbsolutePath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * Returns a bitmap downsampled by a power of two to roughly the required size and rotated
	 * upright per EXIF. It returns null on any exception or OutOfMemoryError, so callers must
	 * handle null.
	 */
	public static Bitmap decodeFile(File f, int REQUIRED_WIDTH,
			int REQUIRED_HEIGHT) {
		try {
			// Rotate according to the EXIF orientation
			ExifInterface exif = new ExifInterface(f.getPath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int angle = 0;

			// Only the three pure rotations are mapped; every other orientation value, including
			// flips, leaves angle at 0 and therefore uses the identity matrix.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			Matrix mat = new Matrix();
			mat.postRotate(angle);

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are allocated, so the size can be read cheaply before choosing a sample size.
			o.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			// Swap the required bounds for landscape images
			if (width_tmp > height_tmp) {
				int REQUIRED_SIZE = REQUIRED_HEIGHT;
				REQUIRED_HEIGHT = REQUIRED_WIDTH;
				REQUIRED_WIDTH = REQUIRED_SIZE;
			}

			// Find the scale value as a power of 2
			while (true) {
				if (width_tmp / 2 < REQUIRED_WIDTH
						&& height_tmp / 2 < REQUIRED_HEIGHT)
					break;
				width_tmp = width_tmp / 2;
				height_tmp = height_tmp / 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize makes the decoder keep every scale-th pixel in each direction, so scale
			// 4 yields about 1000x750 from 4000x3000.
			o2.inSampleSize = scale;
			o2.inPurgeable = true;
			in = new FileInputStream(f);
			Bitmap correctBmp = BitmapFactory.decodeStream(in, null, o2);
			in.close();

			// The matrix applies the EXIF rotation; the final true enables filtering while the
			// bitmap is transformed.
			return Bitmap.createBitmap(correctBmp, 0, 0,
					correctBmp.getWidth(), correctBmp.getHeight(), mat, true);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the CROP_PICTURE folder under external storage together with the plain files inside
	 * it. The directory delete succeeds only when nothing else, such as a subfolder, remains in
	 * it.
	 */
	public void deletePicture() {
		try {
			File f1 = null;
			String root = Environment.getExternalStorageDirectory().toString();
			File file = new File(root + "/CROP_PICTURE");
			// Creating the folder first means listFiles sees an existing directory and returns an
			// array rather than null.
			file.mkdirs();

			File mFileTemp = new File(root + "/CROP_PICTURE");

			File[] files = mFileTemp.listFiles();
			for (int i = 0; i < files.length; i++) {
				f1 = files[i];
				if (f1.isFile()) {
					f1.delete();
				}
			}
			mFileTemp.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A CHANGE_FLAG of 1 broadcasts an enable request when GPS is off, and 2 broadcasts a disable
	 * request when it is on. Any other value, or a matching state, sends nothing.
	 */
	public void defaultGPSSettings(Context mContext, final int CHANGE_FLAG) {
		try {
			LocationManager manager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = manager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (CHANGE_FLAG == 2 && isGPSEnabled) {
				Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
				intent.putExtra("enabled", false);
				sendBroadcast(intent);
			} else if (CHANGE_FLAG == 1 && !isGPSEnabled) {
				Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
				intent.putExtra("enabled", true);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after the subclass has set a layout containing every id looked up here, or
	 * findViewById returns null and the calls below fail. It wires the passenger menu: navigation
	 * items, feedback, help and logout.
	 */
	public void initHeaderPassenger(final Context context) {
		TextView tvMenu = (TextView) findViewById(R.id.tv_menu);

		llMenu = (LinearLayout) findViewById(R.id.ll_menu);
		// Both panels route clicks to this activity's onClick, which is empty here. Registering a
		// listener makes them clickable, so they consume taps instead of passing them to views
		// beneath.
		llMenu.setOnClickListener(this);

		llBlank = (LinearLayout) findViewById(R.id.ll_blank);
		llBlank.setOnClickListener(this);
		llBlank.setVisibility(View.GONE);
		llMenu.setVisibility(View.GONE);

		tvMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
			}
		});

		TextView tvNameMenu = (TextView) findViewById(R.id.tv_name_menu);
		ImageView ivProfileMenu = (ImageView) findViewById(R.id.iv_profile_menu);
		ImageLoader imageLoader = new ImageLoader(context);
		appSession = new AppSession(context);
		if (appSession.getUser() != null) {
			tvNameMenu.setText(Html
					.fromHtml(appSession.getUser().getUserFirstName()));
			// The avatar loads only when a non-empty image name and stored URLs both exist; its
			// address is the user-image base URL followed by the file name. Otherwise the default
			// circle image is shown.
			if (appSession.getUser().getUserProfileImage() != null
					&& !appSession.getUser().getUserProfileImage().equals("") && appSession.getUrls() != null)
				imageLoader.DisplayImage(appSession.getUrls().getUserImage()
						+ appSession.getUser().getUserProfileImage(), context,
						ivProfileMenu, 0, 6, context.getResources().getColor(
								R.color.border_yellow),
						R.drawable.default_profile_circle, 160, true);
			else
				ivProfileMenu.setImageResource(R.drawable.default_profile_circle);
		}

		LinearLayout llUser = (LinearLayout) findViewById(R.id.ll_user);
		// Navigation items close the menu, open their screen and finish this one, so screens
		// replace each other instead of piling up on the back stack.
		llUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, PassengerProfile.class));
				finish();
			}
		});

		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, PassengerHome.class));
				finish();
			}
		});

		TextView tvMyRides = (TextView) findViewById(R.id.tv_my_rides);
		tvMyRides.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, MyRides.class));
				finish();
			}
		});

		TextView tvProfile = (TextView) findViewById(R.id.tv_profile);
		tvProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, PassengerProfile.class));
				finish();
			}
		});

		TextView tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				// Opens the mail chooser only when a non-empty support address is stored;
				// otherwise it shows the url_missing dialog.
				if (appSession.getUrls() != null
						&& appSession.getUrls().getSupportEmailAddress() != null
						&& !appSession.getUrls().getSupportEmailAddress()
								.equals(""))
					feedback(context, appSession.getUrls()
							.getSupportEmailAddress());
				else
					dialogOK(context, getString(R.string.url_missing), false);
			}
		});

		TextView tvHelp = (TextView) findViewById(R.id.tv_help);
		tvHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				Intent intent = new Intent(context, WebViewClass.class);
				// The url extra is added only when URLs are known. It appends UserType and
				// language query parameters to the help page address, which is assumed to already
				// contain a query string.
				if (appSession.getUrls() != null)
					intent.putExtra("url",
							appSession.getUrls().getHelpHtmlPage()
									+ "&UserType="
									+ appSession.getUser().getUserType()
									+ "&language=" + appSession.getLanguage());
				intent.putExtra("text", "Help");
				startActivity(intent);
			}
		});

		TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
		tvLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logging out requires a network connection. With a stored user id, the server
				// logout runs through LogoutTask, and only when URLs are known. Without a user id,
				// the session is cleared locally and the app goes to Login.
				if (isNetworkAvailable()) {
					if (appSession.getUser() != null
							&& appSession.getUser().getUserId() != null
							&& !appSession.getUser().getUserId().equals("")) {
						if (appSession.getUrls() != null) {
							new LogoutTask(context).execute(appSession
									.getUrls().getWebServicesDirectory()
									+ "UserLoginLogout.php?method=userLogout",
									appSession.getUser()
									.getUserId(), appSession.getLanguage());
						}
					} else {
						slideMenu();
						// This local AppSession shadows the field, so the clearing below goes
						// through a fresh instance built from context.
						AppSession appSession = new AppSession(context);
						appSession.setLogout(true);
						// The location update service is stopped only when the driver's available
						// status is "1".
						if (appSession.getDriverOther() != null
								&& appSession.getDriverOther()
										.getDriverAvailableStatus().equals("1"))
							new Utilities(context).stopUpdateLatLngService();
						appSession.setUser(null);
						appSession.setCreditCardList(null);
						appSession.setVehicle(null);
						appSession.setDriverOther(null);
						appSession.setRideAccepted(null);
						appSession.setRideStatus("");
						context.startActivity(new Intent(context, Login.class));
						((Activity) context).finish();
					}
				} else
					Toast.makeText(context,
							getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Same wiring and preconditions as initHeaderPassenger, but the destinations are driver
	 * screens, with extra items for current status, movements and payment.
	 */
	public void initHeaderDriver(final Context context) {
		TextView tvMenu = (TextView) findViewById(R.id.tv_menu);

		llMenu = (LinearLayout) findViewById(R.id.ll_menu);
		llMenu.setOnClickListener(this);

		llBlank = (LinearLayout) findViewById(R.id.ll_blank);
		llBlank.setOnClickListener(this);
		llBlank.setVisibility(View.GONE);
		llMenu.setVisibility(View.GONE);

		tvMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
			}
		});

		TextView tvNameMenu = (TextView) findViewById(R.id.tv_name_menu);
		ImageView ivProfileMenu = (ImageView) findViewById(R.id.iv_profile_menu);
		ImageLoader imageLoader = new ImageLoader(context);
		appSession = new AppSession(context);
		if (appSession.getUser() != null) {
			// With a stored vehicle, the licence plate appears on a second line through an HTML
			// line break.
			if (appSession.getVehicle() == null)
				tvNameMenu.setText(Html
						.fromHtml(appSession.getUser().getUserFirstName()));
			else
				tvNameMenu.setText(Html.fromHtml(appSession.getUser()
						.getUserFirstName()
						+ "<br>"
						+ appSession.getVehicle().getVehicleLicensePlateNo()));

			if (appSession.getUser().getUserProfileImage() != null
					&& !appSession.getUser().getUserProfileImage().equals("") && appSession.getUrls() != null)
				imageLoader.DisplayImage(appSession.getUrls().getUserImage()
						+ appSession.getUser().getUserProfileImage(), context,
						ivProfileMenu, 0, 6, context.getResources().getColor(
								R.color.border_yellow),
						R.drawable.default_profile_circle, 160, true);
			else
				ivProfileMenu.setImageResource(R.drawable.default_profile_circle);
		}

		LinearLayout llUser = (LinearLayout) findViewById(R.id.ll_user);
		llUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, DriverProfile.class));
				finish();
			}
		});

		TextView tvLocation = (TextView) findViewById(R.id.tv_location);
		tvLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, DriverHome.class));
				finish();
			}
		});
		TextView tvCurrentStatus = (TextView) findViewById(R.id.tv_current_status);
		tvCurrentStatus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, CurrentStatus.class));
				finish();
			}
		});

		TextView tvMovements = (TextView) findViewById(R.id.tv_movements);
		tvMovements.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, Movements.class));
				finish();
			}
		});

		TextView tvProfile = (TextView) findViewById(R.id.tv_profile);
		tvProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, DriverProfile.class));
				finish();
			}
		});

		TextView tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		tvFeedback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				if (appSession.getUrls() != null
						&& appSession.getUrls().getSupportEmailAddress() != null
						&& !appSession.getUrls().getSupportEmailAddress()
								.equals(""))
					feedback(context, appSession.getUrls()
							.getSupportEmailAddress());
				else
					dialogOK(context, getString(R.string.url_missing), false);
			}
		});

		TextView tvPayment = (TextView) findViewById(R.id.tv_payment);
		tvPayment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				startActivity(new Intent(context, PaymentDriverAccept.class));
				finish();
			}
		});

		TextView tvHelp = (TextView) findViewById(R.id.tv_help);
		tvHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideMenu();
				Intent intent = new Intent(context, WebViewClass.class);
				if (appSession.getUrls() != null)
					intent.putExtra("url",
							appSession.getUrls().getHelpHtmlPage()
									+ "&UserType="
									+ appSession.getUser().getUserType()
									+ "&language=" + appSession.getLanguage());
				intent.putExtra("text", "Help");
				startActivity(intent);
			}
		});

		// Same logout flow as the passenger header: a server logout when a user id exists,
		// otherwise local clearing and a jump to Login.
		TextView tvLogout = (TextView) findViewById(R.id.tv_logout);
		tvLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					if (appSession.getUser() != null
							&& appSession.getUser().getUserId() != null
							&& !appSession.getUser().getUserId().equals("")) {
						if (appSession.getUrls() != null) {
							new LogoutTask(context).execute(appSession
									.getUrls().getWebServicesDirectory()
									+ "UserLoginLogout.php?method=userLogout",
									appSession.getUser()
									.getUserId(), appSession.getLanguage());
						}
					} else {
						slideMenu();
						AppSession appSession = new AppSession(context);
						appSession.setLogout(true);
						if (appSession.getDriverOther() != null
								&& appSession.getDriverOther()
										.getDriverAvailableStatus().equals("1"))
							new Utilities(context).stopUpdateLatLngService();
						appSession.setUser(null);
						appSession.setCreditCardList(null);
						appSession.setVehicle(null);
						appSession.setDriverOther(null);
						appSession.setRideAccepted(null);
						appSession.setRideStatus("");
						context.startActivity(new Intent(context, Login.class));
						((Activity) context).finish();
					}
				} else
					Toast.makeText(context,
							getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Requires llMenu and llBlank to have been set by a header init method. Opening shows both
	 * panels before the slide-in starts so the animation is visible. Closing keeps them visible
	 * until the slide-out ends, then hides them in onAnimationEnd; hiding them right away would
	 * cut the animation off.
	 */
	@SuppressLint("NewApi")
	void slideMenu() {
		if (menu == 0) {
			menu = 1;
			animationIn = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.slide_in_left);
			animationIn.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			llMenu.setVisibility(View.VISIBLE);
			llBlank.setVisibility(View.VISIBLE);
			llMenu.startAnimation(animationIn);
		} else {
			menu = 0;
			animationOut = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.slide_out_right);
			animationOut.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llMenu.setVisibility(View.GONE);
					llBlank.setVisibility(View.GONE);
				}
			});
			llMenu.startAnimation(animationOut);
		}
	}

	/**
	 * Builds a mailto Uri for the support address with an empty subject and body, and shows it
	 * through a chooser. If no mail app exists, the email_client_error dialog appears instead.
	 */
	public void feedback(Context context, String supportMailId) {
		Intent i1 = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
				"" + supportMailId, null));
		i1.putExtra(Intent.EXTRA_SUBJECT, "");
		i1.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(Intent.createChooser(i1, "Email:"));
		} catch (ActivityNotFoundException exception) {
			dialogOK(context, getString(R.string.email_client_error), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the locale in the resources configuration, so strings loaded afterwards use the new
	 * language. Views already inflated keep their text. A failure, such as a null language, is
	 * only logged.
	 */
	public void setLanguage(String language) {
		try {
			Locale myLocale = new Locale(language);
			Resources res = getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			conf.locale = myLocale;
			res.updateConfiguration(conf, dm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the screen with the given intent and no transition. The zero-animation override is
	 * called around finish, and FLAG_ACTIVITY_NO_ANIMATION covers the incoming activity.
	 */
	public void updateActivity(Intent intent) {
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Inflates R.layout.toast, puts the message in its text view, and shows it centred for the
	 * long duration; "" + message turns null into "null".
	 */
	public void showCustomToast(final Context context, String message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, null);
		TextView tvToast = (TextView) layout.findViewById(R.id.tv_toast_message);
		tvToast.setText("" + message);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Prefers the IPv4 address of a wlan interface; if that lookup yields empty or the "IP NOT
	 * FOUND" sentinel, it falls back to the first non-loopback address on any interface.
	 */
	public static String getIPAddressNow() {
		String ipAddress = getIPAddress();
		if (ipAddress == null || ipAddress.equals("")
				|| ipAddress.equals("IP NOT FOUND")) {
			ipAddress = getLocalIpAddress();
		}
		return ipAddress;
	}

	/**
	 * Returns as soon as it meets the first non-loopback address. IPv4 is formatted by
	 * getDottedDecimalIP and anything else by getHostAddress, so an IPv6 address seen first is
	 * returned as is. The sentinel is returned when no such address exists or enumeration throws.
	 */
	public static String getLocalIpAddress() {
		String ipAddress = "IP NOT FOUND";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							ipAddress = getDottedDecimalIP(inetAddress
									.getAddress());
							return ipAddress;
						}
						ipAddress = inetAddress.getHostAddress().toString();
						return ipAddress;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ipAddress;
	}

	public static String getDottedDecimalIP(byte[] ipAddr) {
		String ipAddrStr = "";
		for (int i = 0; i < ipAddr.length; i++) {
			if (i > 0) {
				ipAddrStr += ".";
			}
			ipAddrStr += ipAddr[i] & 0xFF;
		}
		return ipAddrStr;
	}

	@SuppressLint("DefaultLocale")
	public static String getIPAddress() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (isIPv4 && intf.getDisplayName().startsWith("wlan"))
							return sAddr;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "IP NOT FOUND";
	}

	/**
	 * Rounds seconds up to whole minutes and formats them as singular or plural minutes, or as
	 * hours plus remaining minutes. For example, 61 s gives "2 minutes", 3600 s gives "1 hour",
	 * and 3725 s gives 63 minutes, which is "1 hour 3 minutes".
	 */
	public String expectedTime(long totalSecond) {
		String expectedTime = "";
		long minutes = totalSecond / 60;
		if ((totalSecond % 60) != 0)
			minutes = minutes + 1;
		long hours = minutes / 60;

		// A zero total gives 0 minutes and is shown as "1 minute". A negative total such as -30 s
		// also ends as 1 minute, because -30 % 60 is nonzero and adds one.
		if (minutes <= 0) {
			expectedTime = 1 + " " + getResources().getString(R.string.minute);
		} else if (minutes < 60) {
			if (minutes == 1)
				expectedTime = minutes + " "
						+ getResources().getString(R.string.minute);
			else
				expectedTime = minutes + " "
						+ getResources().getString(R.string.minutes);
		} else {
			if (hours == 1)
				expectedTime = hours + " "
						+ getResources().getString(R.string.hour);
			else
				expectedTime = hours + " "
						+ getResources().getString(R.string.hours);
			// Any remainder after whole hours is appended; 120 minutes leaves 0 and prints hours
			// only.
			long remainMinutes = minutes % 60;
			if (remainMinutes != 0)
				if (minutes % 60 == 1)
					expectedTime = expectedTime + " " + remainMinutes + " "
							+ getResources().getString(R.string.minute);
				else
					expectedTime = expectedTime + " " + remainMinutes + " "
							+ getResources().getString(R.string.minutes);
		}
		return expectedTime;
	}
}
