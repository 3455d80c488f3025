/*
 * Lets a user photograph a product SKU, tag it with a customer name and warehouse SKU, and upload
 * it. Customer names are loaded from the local CustomerHandler store into an autocomplete field. A
 * long press on the SKU field starts a CODE_128 barcode scan whose result fills that field. Camera
 * and scan results both return to onActivityResult, told apart by request code, and a photo result
 * goes to setPic for a downscaled preview. The upload action checks the inputs and the inherited
 * photo path, builds a SKU image URL and runs BaseImageUploadTask on the file.
 */
package com.rennovio.android.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class SkuImageCapture extends ImageCapture {
	/**
	 * Request code for barcode scans; it must differ from REQUEST_IMAGE_CAPTURE so
	 * onActivityResult can tell a scan from a photo.
	 */
	static final int REQUEST_BARCODE_SKU = 300;
	AutoCompleteTextView customerNameInput;
	EditText warehouseSkuInput;
	int imageType = SKU;
	String imageFilePath;
	String customerName = null;
	String uploadUrl = null;
	
	SharedPreferences sharedPref;
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String ReceiptKey = "receiptKey";
	public static final String FacilityKey = "facilityKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String SystemKey = "systemKey";
	
	private static final String TAG = "SkuImageCapture";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.skuimage);
			customerNameInput = (AutoCompleteTextView)findViewById(R.id.customerNameInput);
			warehouseSkuInput = (EditText)findViewById(R.id.warehouseSkuInput);
			mImageView = (ImageView)findViewById(R.id.skuImageView);
			
			getActionBar();
			// Runs after the view lookups because it fills customerNameInput's adapter; a null
			// field here would throw.
			loadListData();
			
			// Long press on the SKU field starts a barcode scan
			warehouseSkuInput.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					try {
						IntentIntegrator integrator = new IntentIntegrator(SkuImageCapture.this);
						// Restricts the scanner to CODE_128 barcodes, and the request code set
						// next routes the result to the REQUEST_BARCODE_SKU branch.
						integrator.addExtra("SCAN_MODE", "CODE_128");
						integrator.setRequestCode(REQUEST_BARCODE_SKU);
						integrator.initiateScan();
						
					} catch (Exception e) {
						// Any exception while starting the scan is logged, and the long press then
						// does nothing.
						e.printStackTrace();
					}
					// Returning false leaves the long click unconsumed, so the view's default
					// long-press handling still runs.
					return false;
				}
				
			});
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
				
			    // API 24 (N) and newer use the new dispatcher; older devices keep the original
			    // one.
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

		
		private void loadListData(){
			CustomerHandler handler = new CustomerHandler(getApplicationContext());
			// Every stored customer name is read each time the activity is created; the adapter
			// shows them in one-line dropdown rows as the user types.
			List<String> customerList = handler.getAllCustomers();
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, customerList);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			customerNameInput.setAdapter(dataAdapter);
		}
		
		public void goHome(View view){
			// The captured photo file is deleted before leaving, and its result is ignored. Both
			// branches open ClientActivity and finish this activity so Back does not return here.
			if(mCurrentPhotoPath != null) {
		    	File imgFile = new File(mCurrentPhotoPath);
				imgFile.delete();
				startActivity(new Intent(this, ClientActivity.class));
				finish();
			}else{
				startActivity(new Intent(this, ClientActivity.class));
				finish();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
			// A successful photo result is decoded into the preview; any other result that is
			// neither this nor a successful scan is only logged.
			if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) 
			{
				try {
					setPic();
				} catch (Exception e) {
					// A view not laid out yet (size 0) leaves the preview empty.
					e.printStackTrace();
				}
			}else if (requestCode == REQUEST_BARCODE_SKU && resultCode == Activity.RESULT_OK)
				{
					// SCAN_RESULT holds the decoded barcode text, which replaces whatever was
					// typed in the SKU field.
					String contents = data.getStringExtra("SCAN_RESULT");
					String format = data.getStringExtra("SCAN_RESULT_FORMAT");
					warehouseSkuInput.setText(contents);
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
		    // Bounds-only decode: just outWidth and outHeight are filled, and no pixel memory is
		    // allocated.
		    bmOptions.inJustDecodeBounds = true;

		    BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
		    int photoW = bmOptions.outWidth;
		    int photoH = bmOptions.outHeight;

		    // Determine how much to scale down the image
		    int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

		    // Decode the image file into a Bitmap sized to fill the view
		    bmOptions.inJustDecodeBounds = false;
		    // E.g. a 3264x2448 photo in an 816x612 view gives min(4, 4) = 4, decoding roughly
		    // 816x612; a ratio of 0 or 1 leaves the image at full size.
		    bmOptions.inSampleSize = scaleFactor;
		    bmOptions.inPurgeable = true;

		    Bitmap bitmap = BitmapFactory.decodeFile(getCurrentPhotoPath(), bmOptions);
		    
		    // Scale to a width of 1024 while keeping the aspect ratio
		    double imageHeight = (double)bitmap.getHeight() * (1024.0 / (double)bitmap.getWidth());
		    int scaledBitmapWidth = 1024;
		    // Height keeps the aspect ratio: 612 * (1024 / 816) = 768, so the preview is 1024x768,
		    // with any fraction dropped by the cast.
		    int scaledBitmapHeight = (int)imageHeight;
		    
		    // Only the in-memory bitmap is rescaled; the file that will be uploaded keeps its
		    // original size.
		    bitmap = Bitmap.createScaledBitmap(bitmap, scaledBitmapWidth, scaledBitmapHeight, true);
		    mImageView.setImageBitmap(bitmap);
		}
		
		
		
		public void insertCustomer(){
			String customerName = customerNameInput.getText().toString();
			// Blank or whitespace-only names are skipped; otherwise the name is stored as typed,
			// untrimmed, and the soft keyboard is hidden.
			if(customerName.trim().length() > 0){
				CustomerHandler customerHandler = new CustomerHandler(getApplicationContext());
				customerHandler.insertCustomer(customerName);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
				
			}
		}
		
		
		// Uploads the image with the user defined metadata
		public void uploadImage(){
			/*Get the Data*/
			String customerName = customerNameInput.getText().toString();
			String warehouseSku = warehouseSkuInput.getText().toString();
			
			// The checks run in order, so only the first missing item gets a specific toast; a
			// failed check also shows the generic toast further down.
			if (customerName == null || customerName.length() == 0){
				Toast noCustomerToast = Toast.makeText(this, "Error: Customer Name is Missing", Toast.LENGTH_LONG);
				noCustomerToast.setGravity(Gravity.CENTER, noCustomerToast.getXOffset() / 2, noCustomerToast.getYOffset() / 2);
				noCustomerToast.show();
			}
			else if(warehouseSku == null || warehouseSku.length() == 0) {
				Toast noSkuToast = Toast.makeText(this, "Error: WarehouseSku is Missing ", Toast.LENGTH_LONG);	
				noSkuToast.setGravity(Gravity.CENTER, noSkuToast.getXOffset() / 2, noSkuToast.getYOffset() / 2);
				noSkuToast.show();
			}
			else if(mCurrentPhotoPath == null) {
				Toast noImageToast = Toast.makeText(this, "Error: Image is Missing", Toast.LENGTH_LONG);
				noImageToast.setGravity(Gravity.CENTER, noImageToast.getXOffset() / 2, noImageToast.getYOffset() / 2);
				noImageToast.show();
			}
			// The full condition is repeated so the upload runs only with a customer, a SKU and a
			// photo path all present.
			if(customerName != null && customerName.length() > 0 && warehouseSku != null && warehouseSku.length() > 0  && mCurrentPhotoPath != null){	
				String skuImageUrl = null; 
				try {
					// Built from the inherited server URL and credentials plus the customer and
					// SKU; no warehouse name is passed. An encoding failure is only logged, and
					// the null URL is still passed on.
					skuImageUrl = aServerUrl.GetSkuImageUrl(url,userName,password,customerName,warehouseSku);
				} catch (UnsupportedEncodingException e){
					e.printStackTrace();
				}
				setUploadUrl(skuImageUrl);
				setImageView(mImageView);
				// The task receives the photo file path; the URL and view it works with were
				// stored just before it starts.
				new BaseImageUploadTask().execute(getCurrentPhotoPath());
			}
			else{
				Toast requiredToast = Toast.makeText(this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);	
				requiredToast.setGravity(Gravity.CENTER, requiredToast.getXOffset() / 2, requiredToast.getYOffset() / 2);
				requiredToast.show();
			}
		}	
}
