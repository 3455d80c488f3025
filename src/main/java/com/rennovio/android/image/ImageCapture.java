/*
 * Shows a menu that opens one of six image-capture screens, and provides protected helpers for
 * taking a photo and uploading it. onCreate resolves the server URL, warehouse, facility and
 * credentials from the communication manager, falling back to shared preferences, then wires each
 * button to its screen. A capture starts with dispatchTakePictureIntent or
 * newDispatchTakePictureIntent, which create a timestamped file through createImageFile and record
 * its path in mCurrentPhotoPath. BaseImageUploadTask later reads that path, downsamples the photo
 * with decodeFile and POSTs it as PNG bytes to uploadUrl. The photo path survives activity
 * recreation through the saved instance state.
 */
package com.rennovio.android.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.main.BaseActivity;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.wms.Android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageCapture extends BaseActivity {
	
	SharedPreferences sharedPref;
	/**
	 * Request code handed to the camera activity by both dispatch methods.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	protected String uploadUrl;
	protected String mCurrentPhotoPath;
	protected ImageView imageView;
	protected ServerUrl aServerUrl;
	/**
	 * Connection settings resolved in onCreate; the upload task does not read them and builds its
	 * request from uploadUrl alone.
	 */
	String url;
	String warehouseName;
	String facilityName;
	String userName;
	String password;
	
	/**
	 * Keys into the MyPREFERENCES store; the first five serve as fallbacks in onCreate.
	 */
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String FacilityKey = "facilityKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String ReceiptKey = "receiptKey";
	public static final String MyPREFERENCES = "sharedPref";
	public static final String SystemKey = "systemKey";
	
	Button receiptImageCapture ;
	Button orderImageCapture;
	Button inventoryImageCapture;
	Button orderPickImage;
	Button receiptDetailImage;
	Button skuImage;
	
	public static final int SKU = 1;
	public static final int WAREHOUSE_RECEIPT = 2;
	public static final int SHIPMENT_ORDER = 3;
	public static final int INVENTORY = 4;
	public static final int WAREHOUSE_RECEIPT_DETAIL = 5;
	public static final int SHIPMENT_ORDER_PICK = 6;
	ImageView mImageView;

	private static final String TAG = "ImageCapture";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagecapture);
        // A screen recreated while the camera was open keeps the file the photo goes to.
        if (savedInstanceState != null) {
        	mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        receiptImageCapture = (Button) findViewById(R.id.receiptImageCapture);
        receiptDetailImage = (Button) findViewById(R.id.receiptDetailImage);
        orderImageCapture = (Button) findViewById(R.id.orderImageCapture);
        orderPickImage = (Button) findViewById(R.id.orderPickImage);
        inventoryImageCapture = (Button) findViewById(R.id.inventoryImageCapture);
        skuImage = (Button) findViewById(R.id.skuImage);
        
        aServerUrl = new ServerUrl();
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        
		// Values from the communication manager take priority; an exception from any getter leaves
		// the remaining fields null, so the preference fallbacks below apply.
		try {
			url = aCommunicationManager.getServerUrl();
			warehouseName = aCommunicationManager.getWarehouseName();
			facilityName = aCommunicationManager.getFacilityName();
			userName = aCommunicationManager.getUserName();
			password = aCommunicationManager.getPassword();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // An empty or missing value falls back to shared preferences. If that preference is absent
        // too, url, user name and password default to their key strings, while warehouse and
        // facility default to empty.
        if(url == null || url.length()==0){
        	url = sharedPref.getString(UrlKey, UrlKey) ;
    	}
		
		if(warehouseName == null || warehouseName.length()==0){
			warehouseName = sharedPref.getString(WarehouseKey, "") ;
    	}
		
		if(facilityName == null || facilityName.length()==0){
			facilityName = sharedPref.getString(FacilityKey, "") ;
    	}
		
		if(userName == null || userName.length()==0){
			userName = sharedPref.getString(UserKey, UserKey) ;
    	}
		
		if(password == null || password.length()==0){
			password = sharedPref.getString(PasswordKey, PasswordKey) ;
    	}
        
        // Each button only opens its own capture screen; no result is expected back.
        receiptImageCapture.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, ReceiptImageCapture.class);
                
                startActivity(intent);	
			}
        });
        
        receiptDetailImage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, ReceiptDetailEntryImageCapture.class);
                
                startActivity(intent);	
			}
        });
        
        orderImageCapture.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, OrderImageCapture.class);
                
                startActivity(intent);	
			}
        });
        
        orderPickImage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, OrderPickImage.class);
                
                startActivity(intent);	
			}
        });
        
        inventoryImageCapture.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, InventoryImageCapture.class);
                
                startActivity(intent);	
			}
        });
        
        skuImage.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(ImageCapture.this, SkuImageCapture.class);
                
                startActivity(intent);	
			}
        });
    }
	
	/**
	 * Reads only the image bounds first, allocating no pixels. It then decodes again with a
	 * power-of-two inSampleSize, so the larger side lands near 550 px.
	 */
	private Bitmap decodeFile(File picture) {
		Bitmap scaledBmp = null;
		try {
			BitmapFactory.Options imgOptions = new BitmapFactory.Options();
			imgOptions.inJustDecodeBounds = true;
			FileInputStream imgStream = new FileInputStream(picture);
			BitmapFactory.decodeStream(imgStream, null, imgOptions);
			imgStream.close();

			final int REQUIRED_SIZE = 550;

			// Power-of-two sample size that brings the larger side near REQUIRED_SIZE
			int sampleSize = 1;
			// For 2200x1650, ratio is 550/2200 = 0.25 and log(0.25)/log(0.5) = 2, so sampleSize is
			// 4 and the result is about 550x412. For 1000x800, ratio 0.55 gives 0.86, which rounds
			// to 1, so sampleSize is 2 and the result is 500x400. Rounding to the nearest step can
			// leave a side above 550: 1500 gives sampleSize 2 and 750. Images with both sides at
			// or under 550 keep sampleSize 1.
			if (imgOptions.outHeight > REQUIRED_SIZE
					|| imgOptions.outWidth > REQUIRED_SIZE) {
				final double ratio = REQUIRED_SIZE
						/ (double) Math.max(imgOptions.outHeight,
								imgOptions.outWidth);
				sampleSize = (int) Math.pow(2,
						(int) Math.round(Math.log(ratio) / Math.log(0.5)));
			}

			// Fresh options are required, because the first set has inJustDecodeBounds on and
			// would make this decode return no bitmap.
			imgOptions = new BitmapFactory.Options();
			imgOptions.inSampleSize = sampleSize;
			imgStream = new FileInputStream(picture);
			scaledBmp = BitmapFactory
					.decodeStream(imgStream, null, imgOptions);
			imgStream.close();
			return scaledBmp;
		} catch (IOException e) {
			return scaledBmp;
		}
	}
	
	/**
	 * Creates an empty file in the app's external Pictures directory, named JPEG_ plus a timestamp
	 * plus the characters createTempFile adds. Its absolute path is stored as the current photo
	 * path. Failure to create the file propagates as IOException.
	 */
	protected File createImageFile() throws IOException {
	    // Create an image file name
		
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    
	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	    File image;
	    
		image = File.createTempFile(
		        imageFileName,  /* prefix */
		        ".jpg",         /* suffix */
		        storageDir      /* directory */
		    );

	    // A failure to record the path only shows a toast; the file is still returned.
	    try{
	    	this.setCurrentPhotoPath(image.getAbsolutePath());
	    }catch(Exception e){
	    	e.printStackTrace();
	    	this.displayToastMessage(e.getMessage());
	    }
	    return image;
	}
	
	/**
	 * Starts the camera with a file URI as its output. If no app handles image capture, nothing
	 * happens; if the file cannot be created, only a log line is written.
	 */
	protected void dispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(photoFile));
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        }else{
	        	Log.i(TAG, "Error occured while creating the File");
	        }
	    }
	}
	
	/**
	 * Works like dispatchTakePictureIntent, but hands the camera a content URI from FileProvider
	 * instead of a file URI.
	 */
	protected void newDispatchTakePictureIntent() {
	    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Ensure that there's a camera activity to handle the intent
	    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
	        // Create the File where the photo should go
	        File photoFile = null;
	        try {
	            photoFile = createImageFile();
	        } catch (IOException ex) {
	            // Error occurred while creating the File
	            
	        }
	        // Continue only if the File was successfully created
	        if (photoFile != null) {
	            // The authority string must match the one the FileProvider is configured with, or
	            // no URI can be built for the file.
	            Uri photoURI = FileProvider.getUriForFile(this, "com.rennovio.wms.Android.fileprovider", photoFile);
	            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
	            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
	        }else{
	        	Log.i(TAG, "Error occured while creating the File");
	        }
	    }
	}
	
	/**
	 * Null messages are ignored; a shown toast is centred with its default offsets halved.
	 */
	protected void displayToastMessage(String message){
        if (null != message){
            Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
            msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), (msg.getYOffset() / 2));
            msg.show();
        }
    }
	
	/**
	 * Must be set before BaseImageUploadTask runs, because doInBackground builds its URL from this
	 * value; a null or malformed value leaves the result code at 0.
	 */
	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/**
	 * Uploads the current photo. onPreExecute shows a progress dialog, doInBackground sends the
	 * bytes and returns the HTTP status, and onPostExecute reports the outcome. The string params
	 * are not read; the target and file come from the enclosing activity's uploadUrl and
	 * mCurrentPhotoPath.
	 */
	public class BaseImageUploadTask extends AsyncTask<String, Void, Integer> {

		String serverMessage = null;
		String line = "";
		String aReturn = "";
		
		private ProgressDialog dialog = new ProgressDialog(ImageCapture.this);

		@Override
		protected void onPreExecute() {
			
			dialog.setMessage("Uploading...");
            dialog.setCancelable(true);
            dialog.show();
            // Cancelling only closes the dialog; the upload keeps running in the background.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                	
                }
            });
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			HttpURLConnection conn = null;
			OutputStream os = null;
			InputStream is = null;
			ByteArrayInputStream bis = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Stays 0 when the URL is malformed or connecting fails, and becomes 500 when
			// decoding, encoding or sending fails. Otherwise it holds the server's status code.
			int resCode = 0;
			byte[] buffer = null;
			Bitmap bitmap = null;
			File picture = null;

			try {
				URL connectURL = new URL(uploadUrl);
				conn = (HttpURLConnection) connectURL.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				// The request body is the raw encoded image, with no multipart wrapping.
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				
				conn.connect();

				os = conn.getOutputStream();
				buffer = new byte[1024];

				try{
					picture = new File(mCurrentPhotoPath);
					bitmap = decodeFile(picture);
					// The downsampled bitmap is re-encoded as PNG, which is lossless, so the
					// quality value has no effect. A null bitmap from decodeFile throws here and
					// ends in the 500 path.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();
					bis = new ByteArrayInputStream(bitmapdata);

					int bytesRead;
					// Copies the in-memory PNG into the request body in 1024-byte chunks.
					while ((bytesRead = bis.read(buffer, 0, 1024)) != -1) {
						os.write(buffer, 0, bytesRead);
					}

					os.flush();
					os.close();
					bis.close();
					is = conn.getInputStream();
					// The response body is drained and discarded before the status code is read.
					while (is.read(buffer) != -1)
    					;
					is.close();
					is = null;
					conn.getResponseMessage();
					resCode = conn.getResponseCode();
					conn.disconnect();
				}catch(Exception e){
					e.printStackTrace();
					resCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			return resCode;
		}

		@Override
		protected void onPostExecute(Integer resCode) {
			// Any code other than 200, including 0 and 500, is reported as a failure and leaves
			// the photo file in place for a retry.
			dialog.dismiss();
			System.out.println(resCode);
			if (resCode == HttpURLConnection.HTTP_OK) {
				displayToastMessage("Upload Successful");
				// On success the local photo is deleted and the preview is cleared, so imageView
				// must already have been set through setImageView.
				File pictureFile = new File(mCurrentPhotoPath);
				pictureFile.delete();
				imageView.setImageDrawable(null);
			} else {
				Toast msg = Toast.makeText(ImageCapture.this, "Upload Failed: Check Data and Retry", Toast.LENGTH_LONG);
				msg.setGravity(Gravity.CENTER, (msg.getXOffset() / 2), (msg.getYOffset() / 2));
				msg.show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that, after the activity is recreated, the camera result can still be matched
		// to the file it was written to.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	public String getCurrentPhotoPath() {
		return mCurrentPhotoPath;
	}

	public void setCurrentPhotoPath(String mCurrentPhotoPath) {
		this.mCurrentPhotoPath = mCurrentPhotoPath;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
