/*
 * Lets a user photograph stock and upload the photo with the facility, customer, warehouse SKU and
 * pallet ID typed into the form. onCreate wires two buttons. The first starts the camera through
 * the inherited newDispatchTakePictureIntent, and onActivityResult then shows a downscaled preview
 * through setPic, read from the saved photo path. The second reads the fields, checks that SKU,
 * facility and a photo path are present, builds the upload URL and starts a BaseImageUploadTask on
 * the photo path. goHome returns to ClientActivity, deleting the photo file first if one was
 * taken.
 */
package com.rennovio.android.image;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class InventoryImageCapture extends ImageCapture {

	/**
	 * Name of the preferences file and the keys kept in it; the same strings are declared in each
	 * of these capture activities, so a change must be made in all of them.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String SystemKey = "systemKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String FacilityKey = "facilityKey";
	public static final String ReceiptKey = "receiptKey";

	private static final String TAG = "InventoryImageCapture";

	EditText facilityNameInput;
	EditText customerNameInput;
	EditText warehouseSkuInput;
	EditText palletIdInput;

	ImageView mImageView;
	Button uploadPicture;
	Button takePicture;
	String uploadUrl = null;
	Button itemCodeButton;
	Button palletIdButton;
	SharedPreferences sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventoryimage);
		getActionBar();

		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		warehouseSkuInput = (EditText) findViewById(R.id.warehouseSkuInput);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);
		customerNameInput = (EditText) findViewById(R.id.customerNameInput);

		mImageView = (ImageView) findViewById(R.id.inventoryImageView);
		takePicture = (Button) findViewById(R.id.takePicture);
		uploadPicture = (Button) findViewById(R.id.uploadPicture);

		// facilityName here is the inherited field, not the listener field below; a known facility
		// pre-fills the form.
		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

		// Starts the camera with newDispatchTakePictureIntent directly, without the API-level
		// check that the menu-driven capture activities make.
		takePicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newDispatchTakePictureIntent();
				
			}
		});

		uploadPicture.setOnClickListener(new View.OnClickListener() {
			// These fields hide the inherited facilityName and are refilled from the form on every
			// click, so the URL is built from what is typed now, not from what onCreate
			// pre-filled.
			String customerName = null;
			String facilityName = null;
			String warehouseSku = null;
			String palletId = null;

			@Override
			public void onClick(View v) {

				facilityName = facilityNameInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				warehouseSku = warehouseSkuInput.getText().toString();
				palletId = palletIdInput.getText().toString();

				// SKU, facility and a taken photo are required; customer name and pallet ID may be
				// empty and are passed on as empty strings.
				if (warehouseSku.length() == 0 || facilityName.length() == 0 || mCurrentPhotoPath == null) {
					Toast toast = Toast
							.makeText(
									InventoryImageCapture.this,
									"Error: Required Data is Missing ",
									Toast.LENGTH_LONG);
					// Centres the toast and halves its default offsets.
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();

				} else {

					ServerUrl aServerUrl = new ServerUrl();
					String uploadUrl = null;
					// If encoding fails, uploadUrl stays null and is still handed to setUploadUrl;
					// the upload task is started either way.
					try {
						uploadUrl = aServerUrl.GetInventoryImageUrl(url, userName,
								password, warehouseName, facilityName, customerName,
								warehouseSku, palletId);
				
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// The URL and target view are set on the parent before the task is started
					// with the photo path.
					setUploadUrl(uploadUrl);
					setImageView(mImageView);

					new BaseImageUploadTask().execute(mCurrentPhotoPath);
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check caller request, and if okay, launch the following function to
		// set the taken image
		if ((requestCode == REQUEST_IMAGE_CAPTURE)
				&&  (resultCode == RESULT_OK)) {

			try {
				setPic();
			} catch (Exception e) {
				// A view not laid out yet (size 0) leaves the preview empty.
				e.printStackTrace();
			}
		} else {
			Log.i(TAG, "Request Code or Result Code mismatch");
		}
	}

	/**
	 * Decodes the photo twice: first only its size, then its pixels subsampled by the whole-number
	 * ratio of photo to view, taking the smaller axis ratio so the result still covers the view.
	 * It then rescales to 1024 pixels wide, keeping the aspect ratio. Example: a 4032x3024 photo
	 * in a 512x384 view gives scaleFactor min(7, 7) = 7 and ends as a 1024x768 preview.
	 */
	protected void setPic() {
		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
		// pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bm = BitmapFactory.decodeFile(getCurrentPhotoPath(), bmOptions);

		// scale to a width of 1024 while keeping the aspect ratio
		double height = bm.getHeight();
		double width = bm.getWidth();
		// A decoded bitmap narrower than 1024 gives a scale below 1, so the image is enlarged
		// rather than shrunk.
		double scale = width / 1024;
		height = height * (1 / scale);

		Bitmap thumbnail = Bitmap.createScaledBitmap(bm, 1024, (int) height,
				true);
		mImageView.setImageBitmap(thumbnail);
	}
	
	public void goHome(View view) {

		// go to the Main page of application

		if (mCurrentPhotoPath != null) {
			File imgFile = new File(mCurrentPhotoPath);
			// The photo file is removed at once, so it is not kept after a return home.
			imgFile.delete();
			Intent intent = new Intent(this, ClientActivity.class);
			startActivity(intent);
			// finish closes this screen, so Back from ClientActivity does not return to it.
			finish();
		} else {
			Intent intent = new Intent(this, ClientActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
