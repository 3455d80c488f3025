/*
 * Lets a user photograph the picking of a shipment order and upload it tagged with facility, order
 * number and pallet ID. The camera menu item starts the inherited capture intent chosen by API
 * level, and onActivityResult shows a 1024-pixel-wide preview through setPic. The upload item runs
 * uploadImage, which requires all three fields and a photo. It builds a pallet image URL with
 * order type SHIPMENT_ORDER_PICK and starts a BaseImageUploadTask on the photo path, after which
 * the preview is cleared. goHome returns to ClientActivity and marks any photo for deletion on
 * exit.
 */
package com.rennovio.android.image;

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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class OrderPickImage extends ImageCapture {

	/**
	 * Preferences file name and keys, the same strings as in the other capture activities.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String SystemKey = "systemKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String FacilityKey = "facilityKey";
	public static final String ReceiptKey = "receiptKey";

	private static final String TAG = "OrderImageCapture";

	AutoCompleteTextView customerNameInput;
	EditText facilityNameInput;
	EditText orderNumberInput;
	EditText palletIdInput;

	String imageFilePath;
	Button uploadImage;
	Button getImage;
	String customerName = null;
	String palletId = null;
	SharedPreferences sharedPref;
	ArrayList<String> customers = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderpickimage);
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);
		// The preview view that setPic fills and that is handed to the upload task.
		mImageView = (ImageView) findViewById(R.id.orderPickImageView);
		// Pre-fills the facility from the inherited value when set; the user can still edit it
		// before upload.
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
			// Whatever uploadImage does, including showing a missing-data toast, the preview is
			// cleared next.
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
			// deleteOnExit only marks the file; it is removed when the virtual machine ends
			// normally, not before the jump home.
			imgFile.deleteOnExit();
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
				// Exceptions from setPic are printed and the preview is left unchanged; for
				// example, decodeFile returns null for a missing photo file.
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
	 * Reads the photo bounds, subsamples by the smaller whole-number ratio of photo to view, then
	 * rescales to 1024 wide. Example: a 2048x1536 photo in a 1024x600 view gives min(2, 2) = 2, a
	 * 1024x768 bitmap, a scale of 1 and a 1024x768 preview.
	 */
	protected void setPic() {
		// Get the dimensions of the View
		int targetW = mImageView.getWidth();
		int targetH = mImageView.getHeight();

		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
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
		double scale = width / 1024;
		// Equal to height*1024/width; a 600-wide, 800-high bitmap gives 800*1024/600 = 1365.33,
		// truncated to 1365 below.
		height = height * (1 / scale);

		Bitmap thumbnail = Bitmap.createScaledBitmap(bm, 1024, (int) height,
				true);
		mImageView.setImageBitmap(thumbnail);
	}

	public void uploadImage() {

		String facilityName = facilityNameInput.getText().toString();
		String orderNumber = orderNumberInput.getText().toString();
		// palletId is stored in the field as well as checked below.
		palletId = palletIdInput.getText().toString();
		String uploadUrl = null;

		// Unlike the plain order upload, the pallet ID is required here, and one message covers
		// every missing item.
		if (orderNumber.length() == 0 || facilityName.length() == 0 || mCurrentPhotoPath == null
				|| palletId.length() == 0) {

			Toast toast = Toast.makeText(this,
					"Error: Required Data is Missing ", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();

		} else {

			try {
				// SHIPMENT_ORDER_PICK marks the request as a pick image; the pallet ID goes into
				// the URL alongside the order number.
				int orderType = SHIPMENT_ORDER_PICK;
				uploadUrl = aServerUrl.GetPalletImageUrl(url, userName,
						password, warehouseName, facilityName, orderNumber,
						palletId, orderType);

			} catch (UnsupportedEncodingException e) {
				// On an encoding failure, uploadUrl stays null and the task below still starts.
				e.printStackTrace();
			}

			// The URL and view are set on the parent before the task is started with the photo
			// path.
			setUploadUrl(uploadUrl);
			setImageView(mImageView);

			new BaseImageUploadTask().execute(mCurrentPhotoPath);
		}
	}

}
