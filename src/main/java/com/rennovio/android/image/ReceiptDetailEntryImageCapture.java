package com.rennovio.android.image;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Screen that photographs a receipt detail and uploads it with the facility, receipt number and
 * pallet ID. Actions come from the action bar menu.
 */
public class ReceiptDetailEntryImageCapture extends ImageCapture {
	Activity activity;
	public static final String MyPREFERENCES = "sharedPref";
	public static final String SystemKey = "systemKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String FacilityKey = "facilityKey";
	public static final String ReceiptKey = "receiptKey";
	EditText facilityNameInput;
	EditText receiptNumberInput;
	EditText palletIdInput;
	String imageFilePath;
	String palletId = null;
	String customerName = null;

	SharedPreferences sharedPref;

	private static final String TAG = "ReceiptDetailImageCapture";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiptentryimage);
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		receiptNumberInput = (EditText) findViewById(R.id.receiptNumberInput);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);
		mImageView = (ImageView) findViewById(R.id.receiptDetailImageView);

		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case R.id.action_camera:
			// check build version to call the proper action for api level >=24
			if (sdkVersion >= Build.VERSION_CODES.N) {
				newDispatchTakePictureIntent(); // look in image parent class
			} else {
				dispatchTakePictureIntent(); // look in image parent class
			}

			return true;
		case R.id.action_upload:
			uploadImage();
			// falls through: the image view is cleared after an upload too
		case R.id.action_delete:
			mImageView.setImageDrawable(null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void goHome(View view) {

		if (mCurrentPhotoPath != null) {
			File imgFile = new File(mCurrentPhotoPath);
			// Removes the photo file before leaving. The result of delete is ignored, so
			// navigation happens either way.
			imgFile.delete();
			Intent intent = new Intent(this, ClientActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ClientActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check caller request, and if okay, launch the following function to
		// set the taken image
		if ((requestCode == REQUEST_IMAGE_CAPTURE)
				&& (resultCode == RESULT_OK)) {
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
	 * The view must already be laid out, since its width and height divide the photo size below.
	 */
	protected void setPic() {
		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Only the bounds are decoded here, so the full-size photo is not loaded just to measure
		// it.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		// Example: 4000x3000 into 800x600 gives min(5, 5) = 5, which the decoder rounds down to 4,
		// giving 1000x750. A ratio of 0 decodes at full size.
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bm = BitmapFactory.decodeFile(getCurrentPhotoPath(), bmOptions);

		// scale to a width of 1024 while keeping the aspect ratio
		double height = bm.getHeight();
		double width = bm.getWidth();
		// With width 1000, scale is 0.977, so a height of 750 becomes 768 and the thumbnail is
		// 1024x768.
		double scale = width / 1024;
		height = height * (1 / scale);

		Bitmap thumbnail = Bitmap.createScaledBitmap(bm, 1024, (int) height,
				true);
		mImageView.setImageBitmap(thumbnail);
	}

	public void uploadImage() {

		String facilityName = facilityNameInput.getText().toString();
		String receiptNumber = receiptNumberInput.getText().toString();
		palletId = palletIdInput.getText().toString();
		String uploadUrl = null;

		// The receipt number, facility and photo must all be there. The pallet ID is not checked and
		// may be sent empty.
		if ((receiptNumber != null && receiptNumber.length() > 0)
				&& (facilityName != null && facilityName.length() > 0)
				&& mCurrentPhotoPath != null) {

			try {
				// Type code sent for this screen. OrderPickImage sends 6 through the same
				// GetPalletImageUrl call.
				int orderType = WAREHOUSE_RECEIPT_DETAIL;
				uploadUrl = aServerUrl.GetPalletImageUrl(url, userName, password,
						warehouseName, facilityName, receiptNumber, palletId,
						orderType);

			} catch (UnsupportedEncodingException e) {
				// If encoding fails, uploadUrl stays null and is still passed to setUploadUrl.
				e.printStackTrace();
			}

			setUploadUrl(uploadUrl);
			setImageView(mImageView);

			new BaseImageUploadTask().execute(getCurrentPhotoPath());
		} else {

			Toast toast = Toast.makeText(this,
					"Error: Required Data is Missing ", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();
		}
	}

}
