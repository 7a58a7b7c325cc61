/*
 * Lets a driver attach images for five required documents and send them to the server in one
 * batch. onCreate lays out the screen; when the incoming status is "2", setValues shows what the
 * server already holds and marks each slot accepted or rejected. Tapping a document image records
 * which slot is active in imageType and in the session, then offers camera or gallery;
 * onActivityResult stores the chosen file path in that slot and sets its flag. Save runs
 * isValidate and then UploadDocumentTask, which uploads the slots one after another. After a
 * successful upload the screen moves on to the next step and finishes.
 */
package com.it.taxi40;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.it.taxi40.dao.VehicleDAO;
import com.it.taxi40.dto.DriverDocumentDTO;
import com.it.taxi40.dto.ResultDTO;
import com.it.taxi40.dto.UserDTO;
import com.it.taxi40.lazyloading.ImageLoader;
import com.it.taxi40.utils.AppSession;

import java.io.File;
import java.util.List;

public class UploadDocument extends BaseActivity implements OnClickListener {

	private Context context = this;
	/**
	 * TextView
	 */
	private TextView tvBack;
	/**
	 * ImageView
	 */
	private ImageView ivOfficialIdentification, ivReceipt, ivTarjeton,
			ivLiabilityInsurance, ivCardCirculation;
	/**
	 * Status badges beside each document image: accept_doc or reject_doc as set in setValues;
	 * tapping an enabled badge shows the reviewer comment.
	 */
	private ImageView ivOfficialIdentificationCK, ivReceiptCK, ivTarjetonCK,
			ivLiabilityInsuranceCK, ivCardCirculationCK;
	/**
	 * Button
	 */
	private Button btnSave;
	/***
	 * string value
	 */
	private String officialIdentification = "", receipt = "", tarjeton = "",
			liabilityInsurance = "", cardCirculation = "";
	/**
	 * Slot keys written to imageType and to the session; onActivityResult matches against them
	 * with equals, so each must stay distinct.
	 */
	private static String  OFFICIAL_IDENTIFICATION = "officialIdentification",
			RECEIPT = " receipt", TARJETON = "tarjeton",
			LIABILITY_INSURANCE = "liabilityInsurance",
			CARD_CIRCULATION = "cardCirculation";
	/**
	 * Bitmap
	 */
	Bitmap bitmap;
	/**
	 * imageType is the slot the next picked image goes to. userDocumentStatus comes from the
	 * launching intent, and only "2" triggers the prefill in setValues.
	 */
	private String imageType = "", userDocumentStatus = "0";
	/**
	 * Reviewer comments per slot, filled from the server list and shown by the badge click
	 * handlers.
	 */
	private String officialIdentificationMsg = "", receiptMsg = "",
			tarjetonMsg = "", liabilityInsuranceMsg = "", cardCirculationMsg = "";
	/**
	 * List<DriverDocumentDTO>
	 */
	List<DriverDocumentDTO> documentList;
	/**
	 * ImageLoader
	 */
	ImageLoader imageLoader;

	/**
	 * True when a slot needs no new upload: either a fresh image was chosen or the server copy was
	 * not rejected. isValidate requires all five.
	 */
	boolean isOfficialIdentification = false, isReceipt = false,
			isTarjeton = false, isLiabilityInsurance = false,
			isCardCirculation = false;

	/**
	 * Output location handed to the camera app; it is also kept in the session so the result can
	 * still be read if this field is null when the camera returns.
	 */
	private Uri cameraUri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// initLayout must run before setValues, because setValues writes into the views it
			// looks up.
			setContentView(R.layout.upload_document);
			appSession = new AppSession(context);
			userDocumentStatus = getIntent().getStringExtra(
					"userDocumentStatus");
			initLayout();
			setValues();

			// Reports this screen to analytics under the class's simple name.
			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
			easyTracker.send(MapBuilder.createAppView().build());
			easyTracker.activityStart(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Initialize Layout. */
	void initLayout() {
		// The back link is hidden.
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setVisibility(View.GONE);

		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		ivOfficialIdentification = (ImageView) findViewById(R.id.iv_official_identification);
		ivOfficialIdentification.setOnClickListener(this);

		ivReceipt = (ImageView) findViewById(R.id.iv_receipt);
		ivReceipt.setOnClickListener(this);

		ivTarjeton = (ImageView) findViewById(R.id.iv_tarjeton);
		ivTarjeton.setOnClickListener(this);

		ivLiabilityInsurance = (ImageView) findViewById(R.id.iv_liability_insurance);
		ivLiabilityInsurance.setOnClickListener(this);

		ivCardCirculation = (ImageView) findViewById(R.id.iv_card_circulation);
		ivCardCirculation.setOnClickListener(this);

		ivOfficialIdentificationCK = (ImageView) findViewById(R.id.iv_official_identification_ck);
		ivOfficialIdentificationCK.setOnClickListener(this);

		ivReceiptCK = (ImageView) findViewById(R.id.iv_receipt_ck);
		ivReceiptCK.setOnClickListener(this);

		ivTarjetonCK = (ImageView) findViewById(R.id.iv_tarjeton_ck);
		ivTarjetonCK.setOnClickListener(this);

		ivLiabilityInsuranceCK = (ImageView) findViewById(R.id.iv_liability_insurance_ck);
		ivLiabilityInsuranceCK.setOnClickListener(this);

		ivCardCirculationCK = (ImageView) findViewById(R.id.iv_card_circulation_ck);
		ivCardCirculationCK.setOnClickListener(this);
	}

	/**
	 * Prefills the slots from appSession.getDocumentList, but only for status "2". Each entry's
	 * document type "0" to "4" picks the slot: official identification, receipt, tarjeton,
	 * liability insurance, card circulation. The stored image is loaded from getUserDocumentImages
	 * plus the file name, with default_licence as the placeholder. Verify status "2" marks the
	 * slot rejected: reject_doc badge, badge enabled, flag false, so a new image must be picked.
	 * Any other status marks it accepted with the flag true. Entries with other type codes are
	 * ignored, and a null list leaves every flag false.
	 */
	public void setValues() {
		try {
			if (userDocumentStatus.equals("2")) {
				imageLoader = new ImageLoader(context);
				documentList = appSession.getDocumentList();
				if (documentList != null) {
					for (int i = 0; i < documentList.size(); i++) {
						// For example, an entry with type "3" and verify status "1" shows the
						// image in ivLiabilityInsurance and sets isLiabilityInsurance true. Its
						// path field stays empty, so the upload skips it.
						if (documentList.get(i).getDriverDocumentType()
								.equals("0")) {
							ivOfficialIdentificationCK
									.setVisibility(View.VISIBLE);
							officialIdentificationMsg = documentList.get(i)
									.getDriverDocumentComment();
							imageLoader.DisplayImage(
									appSession.getUrls()
											.getUserDocumentImages()
											+ documentList.get(i)
													.getDriverDocumentFileName(),
									context, ivOfficialIdentification, 0, 0, 0,
									R.drawable.default_licence, 160, false);

							if (documentList.get(i)
									.getDriverDocumentVerifyStatus()
									.equals("2")) {
								ivOfficialIdentificationCK
										.setVisibility(View.VISIBLE);
								ivOfficialIdentificationCK
										.setImageResource(R.drawable.reject_doc);
								// Left enabled so a tap on the badge opens the reviewer comment
								// explaining the rejection.
								ivOfficialIdentificationCK.setEnabled(true);
								isOfficialIdentification = false;
							} else {
								ivOfficialIdentificationCK
										.setVisibility(View.VISIBLE);
								ivOfficialIdentificationCK
										.setImageResource(R.drawable.accept_doc);
								// Disabled, so taps on an accepted badge do not reach onClick.
								ivOfficialIdentificationCK.setEnabled(false);
								isOfficialIdentification = true;
							}
						} else if (documentList.get(i).getDriverDocumentType()
								.equals("1")) {
							ivReceiptCK.setVisibility(View.VISIBLE);
							receiptMsg = documentList.get(i)
									.getDriverDocumentComment();
							imageLoader.DisplayImage(
									appSession.getUrls()
											.getUserDocumentImages()
											+ documentList.get(i)
													.getDriverDocumentFileName(),
									context, ivReceipt, 0, 0, 0,
									R.drawable.default_licence, 160, false);

							if (documentList.get(i)
									.getDriverDocumentVerifyStatus()
									.equals("2")) {
								ivReceiptCK.setVisibility(View.VISIBLE);
								ivReceiptCK
										.setImageResource(R.drawable.reject_doc);
								ivReceiptCK.setEnabled(true);
								isReceipt = false;
							} else {
								ivReceiptCK.setVisibility(View.VISIBLE);
								ivReceiptCK
										.setImageResource(R.drawable.accept_doc);
								ivReceiptCK.setEnabled(false);
								isReceipt = true;
							}
						} else if (documentList.get(i).getDriverDocumentType()
								.equals("2")) {
							ivTarjetonCK.setVisibility(View.VISIBLE);
							tarjetonMsg = documentList.get(i)
									.getDriverDocumentComment();
							imageLoader.DisplayImage(
									appSession.getUrls()
											.getUserDocumentImages()
											+ documentList.get(i)
													.getDriverDocumentFileName(),
									context, ivTarjeton, 0, 0, 0,
									R.drawable.default_licence, 160, false);
							if (documentList.get(i)
									.getDriverDocumentVerifyStatus()
									.equals("2")) {
								ivTarjetonCK.setVisibility(View.VISIBLE);
								ivTarjetonCK
										.setImageResource(R.drawable.reject_doc);
								ivTarjetonCK.setEnabled(true);
								isTarjeton = false;
							} else {
								ivTarjetonCK.setVisibility(View.VISIBLE);
								ivTarjetonCK
										.setImageResource(R.drawable.accept_doc);
								ivTarjetonCK.setEnabled(false);
								isTarjeton = true;
							}
						} else if (documentList.get(i).getDriverDocumentType()
								.equals("3")) {
							ivLiabilityInsuranceCK.setVisibility(View.VISIBLE);
							liabilityInsuranceMsg = documentList.get(i)
									.getDriverDocumentComment();
							imageLoader.DisplayImage(
									appSession.getUrls()
											.getUserDocumentImages()
											+ documentList.get(i)
													.getDriverDocumentFileName(),
									context, ivLiabilityInsurance, 0, 0, 0,
									R.drawable.default_licence, 160, false);
							if (documentList.get(i)
									.getDriverDocumentVerifyStatus()
									.equals("2")) {
								ivLiabilityInsuranceCK
										.setVisibility(View.VISIBLE);
								ivLiabilityInsuranceCK
										.setImageResource(R.drawable.reject_doc);
								ivLiabilityInsuranceCK.setEnabled(true);
								isLiabilityInsurance = false;
							} else {
								ivLiabilityInsuranceCK
										.setVisibility(View.VISIBLE);
								ivLiabilityInsuranceCK
										.setImageResource(R.drawable.accept_doc);
								ivLiabilityInsuranceCK.setEnabled(false);
								isLiabilityInsurance = true;
							}
						} else if (documentList.get(i).getDriverDocumentType()
								.equals("4")) {
							ivCardCirculationCK.setVisibility(View.VISIBLE);
							cardCirculationMsg = documentList.get(i)
									.getDriverDocumentComment();
							imageLoader.DisplayImage(
									appSession.getUrls()
											.getUserDocumentImages()
											+ documentList.get(i)
													.getDriverDocumentFileName(),
									context, ivCardCirculation, 0, 0, 0,
									R.drawable.default_licence, 160, false);

							if (documentList.get(i)
									.getDriverDocumentVerifyStatus()
									.equals("2")) {
								ivCardCirculationCK.setVisibility(View.VISIBLE);
								ivCardCirculationCK
										.setImageResource(R.drawable.reject_doc);
								ivCardCirculationCK.setEnabled(true);
								isCardCirculation = false;
							} else {
								ivCardCirculationCK.setVisibility(View.VISIBLE);
								ivCardCirculationCK
										.setImageResource(R.drawable.accept_doc);
								ivCardCirculationCK.setEnabled(false);
								isCardCirculation = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Save only starts the upload if validation passes, the network is up, a user is in the
		// session and URLs are loaded. A missing URL set does nothing. The task receives eight
		// strings in this order: endpoint, user id, the five paths and the language.
		// doInBackground reads them by index, so the order must match.
		case R.id.btn_save:
			if (isValidate()) {
				if (!isNetworkAvailable()) {
					Toast.makeText(context, getString(R.string.network_error),
							Toast.LENGTH_LONG).show();
					break;
				}
				if (appSession.getUser() == null) {
					dialogOK(context,
							getString(R.string.user_info_missing), false);
					break;
				}
				if (appSession.getUrls() != null) {
					new UploadDocumentTask()
					.execute(appSession.getUrls()
							.getWebServicesDirectory()
							+ "driverInfo.php?method=UploadDocumentImage",
							appSession.getUser().getUserId(),
							officialIdentification, receipt, tarjeton,
							liabilityInsurance, cardCirculation,appSession.getLanguage());
				}
			}
			break;
			
		case R.id.iv_official_identification_ck:
			dialogOK(context, officialIdentificationMsg, false);
			break;
		// Each image tap stores the slot key both in the field and in the session before opening
		// the source dialog; the result handler reads either one.
		case R.id.iv_official_identification:
			imageType = OFFICIAL_IDENTIFICATION;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;

		case R.id.iv_receipt_ck:
			dialogOK(context, receiptMsg, false);
			break;
		case R.id.iv_receipt:
			imageType = RECEIPT;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;

		case R.id.iv_tarjeton_ck:
			dialogOK(context, tarjetonMsg, false);
			break;
		case R.id.iv_tarjeton:
			imageType = TARJETON;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;

		case R.id.iv_liability_insurance_ck:
			dialogOK(context, liabilityInsuranceMsg, false);
			break;
		case R.id.iv_liability_insurance:
			imageType = LIABILITY_INSURANCE;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;

		case R.id.iv_card_circulation_ck:
			dialogOK(context, cardCirculationMsg, false);
			break;
		case R.id.iv_card_circulation:
			imageType = CARD_CIRCULATION;
			appSession.setImageType(imageType);
			dialogBoxImage(context);
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the slots in a fixed order and toasts only the first one missing. For example, if
	 * identification and receipt are set but tarjeton is not, only tarjeton_upload is shown.
	 * Returns true only when all five flags are true.
	 */
	boolean isValidate() {
		boolean flag = false;
		if (!isOfficialIdentification) {
			Toast.makeText(context,
					getString(R.string.official_identification_upload),
					Toast.LENGTH_LONG).show();
		} else if (!isReceipt) {
			Toast.makeText(context, getString(R.string.receipt_upload),
					Toast.LENGTH_LONG).show();
		} else if (!isTarjeton) {
			Toast.makeText(context, getString(R.string.tarjeton_upload),
					Toast.LENGTH_LONG).show();
		} else if (!isLiabilityInsurance) {
			Toast.makeText(context,
					getString(R.string.liability_insurance_upload),
					Toast.LENGTH_LONG).show();
		} else if (!isCardCirculation) {
			Toast.makeText(context,
					getString(R.string.card_circulation_upload),
					Toast.LENGTH_LONG).show();
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Shows a borderless, transparent, title-less dialog offering camera, gallery or cancel. It
	 * does not close on outside touches. Camera uses request code 112 and gallery uses 111, which
	 * onActivityResult matches on.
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
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView camera = (TextView) window.findViewById(R.id.tv_camera);
		TextView gallery = (TextView) window.findViewById(R.id.tv_gallery);
		Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn_popup);

		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

		        // setImageUri provides the file URI the camera writes into. It is kept in both the
		        // field and the session before launching.
		        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		        cameraUri = setImageUri();
		        appSession.setImageUri(cameraUri);
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		        intent.putExtra("return-data", true);
		        startActivityForResult(intent, 112);
		        dialog.dismiss();
			}
		});
		gallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				// Wraps the pick intent in a chooser with an empty title; the result arrives with
				// code 111.
				startActivityForResult(Intent.createChooser(i, ""), 111);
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
	 * Handles results from both pickers the same way once a URI is known. The path comes from
	 * getAbsolutePath, falling back to Uri.getPath. It must name an existing file. The bitmap is
	 * then decoded with 380 by 380 and assigned to the slot named by imageType, which also stores
	 * the path and sets the flag. Cancelled results and unknown request codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The session is rebuilt here, so the fallback reads of the image type and camera URI
		// below come from a fresh AppSession.
		appSession = new AppSession(UploadDocument.this);
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == 111) {
				try {
					// Gallery results carry the picked image in the intent data. A null URI, an
					// unresolved path or a missing file all show gallery_pick_error.
					Uri uriImage = data.getData();
					if (uriImage != null) {
						String picturePath = getAbsolutePath(uriImage);
						if (picturePath == null || picturePath.equals("")) {
							picturePath = uriImage.getPath();
						}
						if (picturePath != null && !picturePath.equals("")
								&& (new File(picturePath).isFile())) {
							bitmap = decodeFile(new File(picturePath), 380, 380);
							// An empty imageType means this instance lost the chosen slot, so the
							// value saved in the session before the picker opened is used.
							if (imageType == null || imageType.equals("")) {
								imageType = appSession.getImageType();
							}
							if (imageType.equals(OFFICIAL_IDENTIFICATION)) {
								ivOfficialIdentification
										.setImageBitmap(bitmap);
								officialIdentification = picturePath;
								isOfficialIdentification = true;
							} else if (imageType.equals(RECEIPT)) {
								ivReceipt.setImageBitmap(bitmap);
								receipt = picturePath;
								isReceipt = true;
							} else if (imageType.equals(TARJETON)) {
								ivTarjeton.setImageBitmap(bitmap);
								tarjeton = picturePath;
								isTarjeton = true;
							} else if (imageType.equals(LIABILITY_INSURANCE)) {
								ivLiabilityInsurance.setImageBitmap(bitmap);
								liabilityInsurance = picturePath;
								isLiabilityInsurance = true;
							} else if (imageType.equals(CARD_CIRCULATION)) {
								ivCardCirculation.setImageBitmap(bitmap);
								cardCirculation = picturePath;
								isCardCirculation = true;
							} else {
								Toast.makeText(mContext,
										getString(R.string.invalid_value),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(mContext,
									getString(R.string.gallery_pick_error),
									Toast.LENGTH_LONG).show();
						}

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
				try {
					// The camera returns no data URI; the image is at the URI chosen before
					// launch, read from the session if the field is null.
					if(cameraUri == null){
						cameraUri = appSession.getImageUri();
					}
					if (cameraUri != null) {
						String picturePath = getAbsolutePath(cameraUri);
						if (picturePath == null || picturePath.equals("")) {
							picturePath = cameraUri.getPath();
						}
						if (picturePath != null && !picturePath.equals("")
								&& (new File(picturePath).isFile())) {
							bitmap = decodeFile(new File(picturePath), 380, 380);
							if (imageType == null || imageType.equals("")) {
								imageType = appSession.getImageType();
							}
							if (imageType.equals(OFFICIAL_IDENTIFICATION)) {
								ivOfficialIdentification
										.setImageBitmap(bitmap);
								officialIdentification = picturePath;
								isOfficialIdentification = true;
							} else if (imageType.equals(RECEIPT)) {
								ivReceipt.setImageBitmap(bitmap);
								receipt = picturePath;
								isReceipt = true;
							} else if (imageType.equals(TARJETON)) {
								ivTarjeton.setImageBitmap(bitmap);
								tarjeton = picturePath;
								isTarjeton = true;
							} else if (imageType.equals(LIABILITY_INSURANCE)) {
								ivLiabilityInsurance.setImageBitmap(bitmap);
								liabilityInsurance = picturePath;
								isLiabilityInsurance = true;
							} else if (imageType.equals(CARD_CIRCULATION)) {
								ivCardCirculation.setImageBitmap(bitmap);
								cardCirculation = picturePath;
								isCardCirculation = true;
							} else {
								Toast.makeText(mContext,
										getString(R.string.invalid_value),
										Toast.LENGTH_LONG).show();
							}
						} else {
							// Camera failures show camera_capture_error instead of the gallery
							// message.
							Toast.makeText(mContext,
									getString(R.string.camera_capture_error),
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(mContext,
								getString(R.string.camera_capture_error),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext,
							getString(R.string.camera_capture_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		try
		{
			// Removes the captured picture when the screen is destroyed; any exception from it is
			// only logged.
			deletePicture();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Upload driver documents on server.
	 */
	class UploadDocumentTask extends AsyncTask<String, Void, ResultDTO> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {

			mProgressDialog = ProgressDialog.show(context, null, null);
			// Replaces the default progress content with the app's loader layout.
			mProgressDialog.setContentView(R.layout.progressloader);
		}

		/**
		 * Uploads the five slots in a fixed chain: OFF, REC, TAR, LIA, CIR, each with the
		 * endpoint, user id, path and language. A slot with an empty path counts as success
		 * without a request. The next slot runs only after the previous result reports success
		 * "1". For example, if REC returns "0", TAR, LIA and CIR are never sent, and the REC
		 * result is returned. When CIR's path is empty, the last success result from LIA is
		 * returned.
		 */
		@Override
		protected ResultDTO doInBackground(String... params) {

			ResultDTO result;
			if (params[2] != null && !params[2].equals("")) {
				result = new VehicleDAO().uploadDocumentPicture(params[0],
						params[1], "OFF", params[2], params[7]);
			} else {
				result = new ResultDTO();
				result.setSuccess("1");
			}
			if (result != null && result.getSuccess().equals("1")) {

				if (params[3] != null && !params[3].equals("")) {
					result = new VehicleDAO().uploadDocumentPicture(params[0],
							params[1], "REC", params[3], params[7]);
				} else {
					result = new ResultDTO();
					result.setSuccess("1");
				}
				if (result != null && result.getSuccess().equals("1")) {

					if (params[4] != null && !params[4].equals("")) {
						result = new VehicleDAO().uploadDocumentPicture(
								params[0], params[1], "TAR", params[4],
								params[7]);
					} else {
						result = new ResultDTO();
						result.setSuccess("1");
					}
					if (result != null && result.getSuccess().equals("1")) {

						if (params[5] != null && !params[5].equals("")) {
							result = new VehicleDAO().uploadDocumentPicture(
									params[0], params[1], "LIA", params[5],
									params[7]);
						} else {
							result = new ResultDTO();
							result.setSuccess("1");
						}
						if (result != null && result.getSuccess().equals("1")) {

							if (params[6] != null && !params[6].equals("")) {
								result = new VehicleDAO().uploadDocumentPicture(
										params[0], params[1], "CIR", params[6],
										params[7]);
							}
						}
					}
				}
			}
			return result;
		}

		/**
		 * Interprets the final result. Null shows server_error, while "-2" and "0" show the
		 * server's message and stay on this screen. "1" sets the cached user's document status to
		 * "1" and leaves for the next screen. Any other code does nothing visible.
		 */
		@Override
		protected void onPostExecute(ResultDTO result) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				if (result == null) {
					dialogOK(context,
							getString(R.string.server_error), false);
				} else if (result.getSuccess().equals("-2")) {

					dialogOK(context, result.getMessage(), false);

				} else if (result.getSuccess().equals("0")) {
					dialogOK(context,
							result.getMessage(), false);
				} else if (result.getSuccess().equals("1")) {
					UserDTO userDTO = appSession.getUser();
					if (userDTO != null) {
						userDTO.setUserDocumentStatus("1");
						appSession.setUser(userDTO);
					}

					// A resubmission after rejection, status "2", goes to WaitToVerify; a first
					// upload goes on to BankInformation.
					if (userDocumentStatus.equals("2")) {
						startActivity(new Intent(context, WaitToVerify.class));
					} else {
						startActivity(new Intent(context, BankInformation.class));
					}
					// Closes this screen so back navigation does not return to the submitted form.
					finish();
				}
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
