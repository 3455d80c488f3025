/*
 * Lets a user photograph a warehouse receipt, preview it, and upload it tagged with a facility
 * name and receipt number. The camera menu action starts a capture through one of two dispatchers,
 * chosen by SDK level. A successful capture comes back to onActivityResult, which calls setPic to
 * decode and show a downscaled preview. The upload action checks the two text fields and the
 * inherited photo path, builds an upload URL from the stored account fields and runs
 * BaseImageUploadTask on the photo file. mCurrentPhotoPath, mImageView and the account values come
 * from ImageCapture and are shared across these steps, so a photo must be captured before an
 * upload can start.
 */
package com.rennovio.android.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class ReceiptImageCapture extends ImageCapture {
	EditText facilityNameInput;
	EditText receiptNumberInput;
	Activity activity;
	protected ImageCapture imageCapture;
	String customerName = null;
	String uploadUrl = null;
	String imageFilePath;
	
	SharedPreferences sharedPref;
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String ReceiptKey = "receiptKey";
	public static final String FacilityKey = "facilityKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String SystemKey = "systemKey";
	
	private static final String TAG = "ReceiptImageCapture";
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, otherwise those lookups return
		// null.
		setContentView(R.layout.receiptimage);
		facilityNameInput = (EditText)findViewById(R.id.facilityNameInput);
		receiptNumberInput = (EditText)findViewById(R.id.receiptNumberInput);
		mImageView = (ImageView)findViewById(R.id.receiptImageView);
		
		// facilityName here is the inherited value, not an input; when it is already known the
		// field is prefilled so the user need not retype it.
		if(facilityName != null){
			facilityNameInput.setText(facilityName);
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.image_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) 
		{
		case R.id.action_camera:
		    // API 24 (N) and newer use the new dispatcher and older devices keep the original one;
		    // both start the camera capture.
		    if (sdkVersion >= Build.VERSION_CODES.N) { // use new dispatcher
		        newDispatchTakePictureIntent();
		    }else{
		        dispatchTakePictureIntent(); // use old dispatcher
		    }
		    return true;
		case R.id.action_upload:
		    uploadImage();
		    // falls through: the preview is cleared after an upload
		case R.id.action_delete:
		    mImageView.setImageDrawable(null);
		    return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Only a successful photo result is handled; a cancelled capture or any other request just
		// logs, and the previous preview stays in place.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			try {
				// A failure while decoding or scaling is caught and logged, so the activity keeps
				// running and the preview is simply not updated.
				setPic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{			
			Log.i(TAG,  "Request Code or Result Code mismatch");
		}
	}
	
	
	// Resizes the captured image to fit the imageView
	protected void setPic() 
	{
	    // Get the dimensions of the View
	    int targetW = mImageView.getWidth();
	    int targetH = mImageView.getHeight();

	    // Get the dimensions of the bitmap
	    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
	    // no pixels, so the photo size is read cheaply.
	    bmOptions.inJustDecodeBounds = true;

	    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
	    int photoW = bmOptions.outWidth;
	    int photoH = bmOptions.outHeight;

	    // Determine how much to scale down the image
	    int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

	    // Decode the image file into a Bitmap sized to fill the view
	    bmOptions.inJustDecodeBounds = false;
	    // The sample size is the integer ratio between photo and view, e.g. a 4000x3000 photo in a
	    // 1000x750 view gives min(4, 4) = 4 and decodes a 1000x750 bitmap; BitmapFactory treats
	    // values of 1 or less as 1.
	    bmOptions.inSampleSize = scaleFactor;
	    bmOptions.inPurgeable = true;

	    Bitmap bitmap = BitmapFactory.decodeFile(getCurrentPhotoPath(), bmOptions);
	    
	    // Scale to a width of 1024 while keeping the aspect ratio
	    double imageHeight = (double)bitmap.getHeight() * (1024.0 / (double)bitmap.getWidth());
	    int scaledBitmapWidth = 1024;
	    // Continuing the example, 750 * (1024 / 1000) = 768, so the preview becomes 1024x768; the
	    // cast drops any fraction.
	    int scaledBitmapHeight = (int)imageHeight;
	    
	    // Filtering smooths the resample; only the in-memory bitmap is replaced, and the photo
	    // file on disk is unchanged.
	    bitmap = Bitmap.createScaledBitmap(bitmap, scaledBitmapWidth, scaledBitmapHeight, true);
	    mImageView.setImageBitmap(bitmap);
	}
	
	public void goHome(View view){
		// The captured photo file is deleted before leaving; the delete result is not checked.
		// Both branches then open ClientActivity and finish this activity so Back does not return
		// here.
		if(mCurrentPhotoPath != null) {
	    	File imgFile = new File(mCurrentPhotoPath);
			boolean deleted = imgFile.delete();
			startActivity(new Intent(this, ClientActivity.class));
			finish();
		}else{
			startActivity(new Intent(this, ClientActivity.class));
			finish();
		}
	}
	
	
	/** Check if this device has a camera */
	private boolean checkCameraHardware(Context context) {
	    // The caller's context supplies the PackageManager, which reports whether the device
	    // declares the camera feature.
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        // this device has a camera
	        return true;
	    } else {
	        // no camera on this device
	        return false;
	    }
	}

	
	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(){
	    Camera camera = null;
	    try {
	        // Camera.open throws when the camera is busy or absent; the exception is swallowed, so
	        // callers must check for null.
	        camera = Camera.open(); // attempt to get a Camera instance
	    }catch (Exception e){
	        // Camera is not available (in use or does not exist)
	    }
	    return camera; // returns null if camera is unavailable
	}
	
	
	public void uploadImage(){
		/*Get the Data*/
		String facilityName = facilityNameInput.getText().toString();
		String receiptNumber = receiptNumberInput.getText().toString();
		
		// The checks run in order, so only the first missing item gets its own toast; the combined
		// check below then shows a second, generic toast as well.
		if (facilityName == null || facilityName.length() == 0){
			Toast noFacilityToast = Toast.makeText(this, "Error: Facility Name is Missing", Toast.LENGTH_LONG);
			noFacilityToast.setGravity(Gravity.CENTER, noFacilityToast.getXOffset() / 2, noFacilityToast.getYOffset() / 2);
			noFacilityToast.show();
		}
		else if(receiptNumber == null || receiptNumber.length() == 0) {
			Toast noReceiptToast = Toast.makeText(this, "Error: Receipt Number is Missing ", Toast.LENGTH_LONG);	
			noReceiptToast.setGravity(Gravity.CENTER, noReceiptToast.getXOffset() / 2, noReceiptToast.getYOffset() / 2);
			noReceiptToast.show();
		}
		else if(mCurrentPhotoPath == null) {
			Toast noImageToast = Toast.makeText(this, "Error: Image is Missing", Toast.LENGTH_LONG);
			noImageToast.setGravity(Gravity.CENTER, noImageToast.getXOffset() / 2, noImageToast.getYOffset() / 2);
			noImageToast.show();
		}
		// The full condition is repeated so the upload starts only when all three inputs exist,
		// whichever toast fired above.
		if(receiptNumber != null &&  receiptNumber.length() > 0 && facilityName != null && facilityName.length() > 0  && mCurrentPhotoPath != null){	
			String imageUploadUrl = null; 
			try{
				// The URL combines the inherited server and account fields with the two inputs,
				// and WAREHOUSE_RECEIPT marks the image kind. If encoding fails the exception is
				// only logged and a null URL is passed on.
				imageUploadUrl = aServerUrl.GetImageUploadUrl(url,userName,password,warehouseName,facilityName, receiptNumber,WAREHOUSE_RECEIPT);
			}catch (UnsupportedEncodingException e){
				e.printStackTrace();
			}
			// The upload URL and image view are stored on the base class before the background
			// task starts, and the task receives the photo path as its only argument.
			setUploadUrl(imageUploadUrl);
			setImageView(mImageView);
			new BaseImageUploadTask().execute(getCurrentPhotoPath());
		}
		else{
			Toast requiredToast = Toast.makeText(this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);	
			requiredToast.setGravity(Gravity.CENTER, requiredToast.getXOffset() / 2, requiredToast.getYOffset() / 2);
			requiredToast.show();
		}
	}
}
