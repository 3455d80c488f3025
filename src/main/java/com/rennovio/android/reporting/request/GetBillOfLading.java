/*
 * Screen that collects a facility, a customer and a bill-of-lading number. It then downloads the
 * BOL PDF to app storage and opens it in an external viewer, shows it through PDFViewActivity, or
 * starts signature capture for it. In onCreate, the server URL, credentials, facility and
 * warehouse come from the inherited aCommunicationManager, and customer suggestions come from
 * CustomerHandler. Long-pressing the BOL field starts a Code 128 barcode scan, whose result
 * returns through onActivityResult. Downloads run in the DownloadPDF task: its background step
 * creates the file under a "BOL" folder in the app's downloads directory, and its completion step
 * opens it by URI.
 */
package com.rennovio.android.reporting.request;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.main.main.BaseActivity;
import com.rennovio.android.reporting.pdfviewer.PDFViewActivity;
import com.rennovio.android.reporting.signature.CaptureSignature;
import com.rennovio.android.server.download.FileDownloader;
import com.rennovio.android.server.download.ReportRequest;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class GetBillOfLading extends BaseActivity {
	
	private static final String TAG = "Reports";
	AutoCompleteTextView facilityNameInput, customerNameInput;
	EditText warehouseBOLNumberInput;
	Button viewBillofLading, printBillofLading, getSignature;
	/**
	 * The barcode scan is started with this code, and onActivityResult accepts scanned text only
	 * when the result carries it.
	 */
	static final int REQUEST_BOLNUMBER = 200;
	
	String userName;
	String password;
	String url;
	String warehouseName;
	String warehouseBOLNumber = null;
	String facilityName;
	String customerName;
	String downloadUrl = null;
	String signatureType = "BOL";
	
	/**
	 * Of these keys, only FacilityKey is written in this class, when the view button is pressed
	 * with a facility entered.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String SystemKey = "systemKey"; 
	public static final String WarehouseKey = "cmpNameKey"; 
	public static final String UrlKey = "cmpUrlKey"; 
	public static final String FacilityKey ="facilityKey";
	public static final String ReceiptKey = "receiptKey";

	SharedPreferences sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.billoflading);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		facilityNameInput = (AutoCompleteTextView) findViewById(R.id.facilityNameInput);
		warehouseBOLNumberInput = (EditText) findViewById(R.id.warehouseBOLNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		printBillofLading = (Button) findViewById(R.id.printBillOfLading);
		viewBillofLading = (Button) findViewById(R.id.viewBillofLading);
		getSignature = (Button) findViewById(R.id.getSignature);
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		url = aCommunicationManager.getServerUrl();
		userName = aCommunicationManager.getUserName();
		password = aCommunicationManager.getPassword();
		facilityName = aCommunicationManager.getFacilityName();
		warehouseName = aCommunicationManager.getWarehouseName();
		
		loadListData();
		
		// Prefills the facility from the communication manager when one is known, and leaves the
		// field empty otherwise.
		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}
		
		warehouseBOLNumberInput.setOnLongClickListener(new View.OnLongClickListener() {
			@Override 
			public boolean onLongClick(View v) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(GetBillOfLading.this);
					integrator.addExtra("SCAN_MODE", "CODE_128" );
					integrator.setRequestCode(REQUEST_BOLNUMBER);
					// The scan result arrives later in onActivityResult. Returning false leaves
					// the long press unconsumed, so the field's default long-press handling can
					// still run.
					integrator.initiateScan();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
					return false;
			}
		});
		
		viewBillofLading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only a non-empty facility overwrites the saved preference, so an empty field
				// never clears it.
				if (facilityNameInput.length() > 0) {
					facilityName = facilityNameInput.getText().toString();
					
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(FacilityKey, facilityName);
					editor.apply();
				}
				
				warehouseBOLNumber = warehouseBOLNumberInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				
				// The view path needs all three fields non-empty. The print path below differs: it
				// accepts an empty customer but needs a non-null warehouse name.
				if ((customerName.length() > 0) && (warehouseBOLNumber.length() > 0) && (facilityName.length() > 0)) {

					// The file name has no extension. For example, customer "Cust" and BOL "42"
					// give "Cust_BOL_42".
					String pdfName = customerName + "_" + "BOL" + "_" + warehouseBOLNumber;
					ReportRequest request = new ReportRequest();
					
					try {
						downloadUrl = request.GetBillofLading(url, userName, password, warehouseName, facilityName, customerName, warehouseBOLNumber);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Only the part before '?' is logged, which keeps the query parameters built
					// with the credentials out of the log.
					Log.i(TAG, downloadUrl.split("\\?")[0]);
					// doInBackground reads these two values as arg0[0] and arg0[1], in this order.
					new DownloadPDF().execute(downloadUrl, pdfName);
					Log.d("Url:", downloadUrl.split("\\?")[0]);
				}
				
				else {
					Toast toast=Toast.makeText(GetBillOfLading.this, "Error: Required Data is Missing ",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}		
			}
		});
		
		getSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				warehouseBOLNumber = warehouseBOLNumberInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				Intent intent = new Intent(GetBillOfLading.this, CaptureSignature.class);
				// The values are trimmed before being passed. TYPE carries signatureType, which
				// nothing in this class changes from "BOL".
				intent.putExtra("facility", facilityName.trim());
				intent.putExtra("customer", customerName.trim());
				intent.putExtra("bol", warehouseBOLNumber.trim());
				intent.putExtra("TYPE", signatureType);
				startActivity(intent);
			}
		});

		printBillofLading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				warehouseBOLNumber = warehouseBOLNumberInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				if ((warehouseName != null) && (warehouseBOLNumber.length() > 0) && (facilityName.length() > 0)) {

					ReportRequest request = new ReportRequest();
					
					try {
						downloadUrl = request.GetBillofLading(url, userName, password, warehouseName, facilityName, customerName, warehouseBOLNumber);
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// The report URL is handed to PDFViewActivity, which shows it through the
					// online viewer instead of downloading it here.
					Intent intent = new Intent(GetBillOfLading.this, PDFViewActivity.class);
					intent.putExtra("url", downloadUrl);
					startActivity(intent);
				}

				else {
					Toast toast=Toast.makeText(GetBillOfLading.this, "Error: Required Data is Missing ",Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});
		


	}
	

	
	/**
	 * Fills the customer suggestions from every customer CustomerHandler returns. insertCustomer
	 * writes only through the handler and does not add to this adapter.
	 */
	private void loadListData(){
		
		CustomerHandler customerHandler = new CustomerHandler(getApplicationContext());
        List<String> allCustomers = customerHandler.getAllCustomers(); 
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        			this,android.R.layout.simple_dropdown_item_1line,allCustomers);
        
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		customerNameInput.setAdapter(adapter);
	}
	
	public void insertCustomer() {	
		
		String customerName = customerNameInput.getText().toString();
		// Whitespace-only input is skipped, but a non-blank name is stored as typed, without
		// trimming.
		if (customerName.trim().length() > 0) {
 
        	CustomerHandler cusHandler = new CustomerHandler(getApplicationContext());
        	cusHandler.insertCustomer(customerName); 

        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);       
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		// SCAN_RESULT holds the decoded barcode text, which replaces the BOL field's contents.
		if (requestCode == REQUEST_BOLNUMBER && resultCode == RESULT_OK ) {
			 String contents = data.getStringExtra("SCAN_RESULT");
			 String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			 warehouseBOLNumberInput.setText(contents);	
		}		
		else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The task takes a download URL and a file name, in that order. It returns the saved file's
	 * absolute path, or null when the target path is refused or cannot be resolved.
	 */
	public class DownloadPDF extends AsyncTask<String, Integer, String> {
		private Context appContext;
		private String downloadURL;
		ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(GetBillOfLading.this);
			mProgressDialog.setMessage("Initialize download...");
			mProgressDialog.setTitle("Download");
			mProgressDialog.setIndeterminate(false);
			// The maximum of 100 lets onProgressUpdate pass percentages straight to setProgress.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog cancels the task with interruption, and a cancelled
					// AsyncTask runs onCancelled instead of onPostExecute, so the file is not
					// opened.
					DownloadPDF.this.cancel(true);
				}
			});
			mProgressDialog.show();
		}

		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setMessage("Downloading...");
			mProgressDialog.setProgress(progress[0]);
		}
		
		@Override
		protected String doInBackground(String... arg0) {

			String downloadURL = arg0[0];
			String fileName = arg0[1];

			// This is app-specific external storage, so it needs no storage permission on API 19
			// and later.
			String path = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
			File dir = new File(path, "BOL");
			// mkdir creates only this one level and returns false if the folder already exists.
			// Its result is not checked.
			dir.mkdir(); // create dir
			File pdfFile = new File(dir, fileName);
			try {
				// The file name is built from user-typed text, so it is resolved canonically and
				// must stay inside the BOL folder. For example, customer "../a" yields
				// "../a_BOL_1", which resolves to the downloads folder itself and is refused with
				// null.
				String dirPath = dir.getCanonicalPath() + File.separator;
				if (!pdfFile.getCanonicalPath().startsWith(dirPath)) {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			try {

				// createNewFile returns false when the file exists, so the same customer and BOL
				// reuse one file. A failure here is only logged, and the download is still
				// attempted.
				pdfFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The path is returned after this call whatever its outcome, and onPostExecute's size
			// check decides whether the file is usable.
			FileDownloader.downloadFile(downloadURL, pdfFile);
			String filePath = pdfFile.getAbsolutePath();
			Log.e("File Path:", filePath);
			return filePath;
		}

		protected void onPostExecute(String filePath) {

			mProgressDialog.dismiss();
			// dismiss is called twice in a row, and the second call has no further visible effect.
			mProgressDialog.dismiss();
			if (filePath != null) {

				try {

					File file = new File(filePath);
					Uri filesUri;
					
					if (sdkVersion >= Build.VERSION_CODES.N) {
						filesUri = FileProvider.getUriForFile(GetBillOfLading.this.getApplicationContext(),
								"com.rennovio.wms.Android.fileprovider", file);
					} else {
						filesUri = Uri.fromFile(file);
					}
					
					// Files of 1 KB or less are not treated as a usable report
					if(file.length() <= 1024) {
						// Returns without any message to the user and without opening the file.
						return;
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(filesUri, "application/pdf");
					// The read and write grants let the external viewer open the content URI
					// without its own storage access.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					try
					{
						startActivity(intent);
					}
					catch(ActivityNotFoundException ex)
					{
						Toast.makeText(GetBillOfLading.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
					}

				}

				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(GetBillOfLading.this,"Error Downloading Report" ,Toast.LENGTH_SHORT).show();
				}
							}
			
			else { 
				// A null path comes only from the canonical-path check in doInBackground, either
				// refusing the path or throwing.
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(GetBillOfLading.this, R.style.AlertDialogCustom));
				builder.setTitle("Attention");
				builder.setMessage("Could not Download BOL");
				builder.setPositiveButton("OK", null);
				builder.show();
			}
		}
	}
 
}
