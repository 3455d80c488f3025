package com.rennovio.android.reporting.request;

import android.app.ActionBar;
import android.app.Activity;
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
import com.rennovio.android.server.download.FileDownloader;
import com.rennovio.android.server.download.ReportRequest;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Screen that requests a warehouse receipt or tally PDF for one receipt. The receipt number can be
 * scanned from a barcode, and customer names that were used are saved.
 */
public class GetWarehouseReceipt extends BaseActivity {
	static final int REQUEST_RECEIPTNUMBER = 200;

	AutoCompleteTextView facilityNameInput;
	EditText receiptNumberInput;
	AutoCompleteTextView customerNameInput;
	Button printReceipt;
	Button printTally;

	public static final String MyPREFERENCES = "sharedPref";
	public static final String SystemKey = "systemKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String ReceiptKey = "receiptKey";
	public static final String FacilityKey = "facilityKey";

	private static final String TAG = "Reports";

	SharedPreferences sharedPref;

	String receiptNumber = null;
	String customerName;
	String warehouseName;
	String facilityName;
	String url;
	String userName;
	String password;
	String downloadUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the view to the warehouse receipt screen
		setContentView(R.layout.warehousereceipt);

		// Enable the back button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (AutoCompleteTextView) findViewById(R.id.facilityNameInput);
		receiptNumberInput = (EditText) findViewById(R.id.receiptNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		printReceipt = (Button) findViewById(R.id.printReceipt);
		printTally = (Button) findViewById(R.id.printWarehouseReceiptTally);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		url = aCommunicationManager.getServerUrl();
		userName = aCommunicationManager.getUserName();
		password = aCommunicationManager.getPassword();
		facilityName = aCommunicationManager.getFacilityName();
		warehouseName = aCommunicationManager.getWarehouseName();

		// This sets the adapter on customerNameInput, so it must run after that field is bound
		// above.
		loadListData();

		final String[] customerNames = getResources().getStringArray(R.array.customerList);
		ArrayAdapter<String> customerNamesList = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_dropdown_item_1line,
				customerNames);

		customerNameInput.setThreshold(2);
		// This replaces the database-backed adapter set by loadListData, so suggestions come from
		// R.array.customerList.
		customerNameInput.setAdapter(customerNamesList);

		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

		receiptNumberInput.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					IntentIntegrator scanIntegrator = new IntentIntegrator(GetWarehouseReceipt.this);
					// Asks the scanner for Code 128 barcodes only.
					scanIntegrator.addExtra("SCAN_MODE", "CODE_128");
					scanIntegrator.setRequestCode(REQUEST_RECEIPTNUMBER);
					scanIntegrator.initiateScan();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Returning false leaves the long press unconsumed, so the field's own long-press
				// handling still runs after the scan starts.
				return false;
			}
		});

		// Setup click listener for print button
		printReceipt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				receiptNumber = receiptNumberInput.getText().toString();

				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();

				// For example, customer "Acme" and receipt "R1" give the file name
				// "Acme_ReceiptNumber_R1".
				if (warehouseName != null && receiptNumber.length() > 0 && facilityName.length() > 0) {
					// The report is saved under this file name
					String fileName = customerName + "_ReceiptNumber_" + receiptNumber;

					// Create an object to add the parameters to and build the url for the report
					ReportRequest reportRequest = new ReportRequest();

					try {
						downloadUrl = reportRequest.GetWarehouseReceipt(url, userName, password, warehouseName, facilityName, customerName, receiptNumber);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Fire off the report download
					new DownloadPDF().execute(downloadUrl, fileName);

					Log.d("Url:", downloadUrl.split("\\?")[0]);

				} else {
					Toast toast = Toast.makeText(GetWarehouseReceipt.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

		printTally.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				receiptNumber = receiptNumberInput.getText().toString();

				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();

				// The tally uses the same file name as the receipt, so both share one file in the
				// Receipts folder.
				if (warehouseName != null && receiptNumber.length() > 0 && facilityName.length() > 0) {
					// The report is saved under this file name
					String fileName = customerName + "_ReceiptNumber_" + receiptNumber;

					// Create an object to add the parameters to and build the url for the report
					ReportRequest reportRequest = new ReportRequest();

					try {
						downloadUrl = reportRequest.GetWarehouseReceiptTally(url, userName, password, warehouseName, facilityName, customerName, receiptNumber);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Fire off the report download
					new DownloadPDF().execute(downloadUrl, fileName);

					Log.d("Url:", downloadUrl.split("\\?")[0]);

				} else {
					Toast toast = Toast.makeText(GetWarehouseReceipt.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});
	}

	// Load customer name data into the Auto Complete Text List
	private void loadListData() {
		// Suggestions here come from customers saved earlier by insertCustomer.
		List<String> customers = new CustomerHandler(getApplicationContext()).getAllCustomers();

		// Creating adapter for the customer name input
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, customers);

		// Drop down layout style - single line list item
		dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		// Attach data adapter to the customer name input
		customerNameInput.setAdapter(dataAdapter);
	}

	// Insert new customer name into the database
	public void insertCustomer() {
		// Blank or whitespace-only names are not saved. The keyboard is hidden only when a name is
		// saved. The name is stored as typed, untrimmed.
		String customer = customerNameInput.getText().toString();

		if (customer.trim().length() > 0) {
			CustomerHandler db = new CustomerHandler(getApplicationContext());

			db.insertCustomer(customer);

			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a result with this request code and RESULT_OK fills the receipt field.
		if (requestCode == REQUEST_RECEIPTNUMBER && resultCode == Activity.RESULT_OK) {
			// Get receipt number returned from scan
			String scannedReceiptNumber = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

			// Set the result back to the screen
			receiptNumberInput.setText(scannedReceiptNumber);

		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled result from any request code shows this toast.
			Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Downloads a receipt report on a background thread, then opens it. execute takes the download
	 * URL first and the file name second.
	 */
	public class DownloadPDF extends AsyncTask<String, Integer, String> {
		private Context appContext;
		private String downloadURL;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// Show progress dialog
			mProgressDialog = new ProgressDialog(GetWarehouseReceipt.this);
			mProgressDialog.setMessage("Initialize download...");
			mProgressDialog.setTitle("Download");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// Cancelling the dialog cancels the task. onPostExecute is then skipped, so
					// nothing opens and no customer is saved.
					cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Keep updated as the progress changes
			mProgressDialog.setMessage("Download is running...");
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(String... arg) {
			String urlString = arg[0];
			String fileName = arg[1];

			// Store pdf file in the app's external downloads directory
			String rootPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

			// Folder name to store the receipts on the device
			File dir = new File(rootPath, "Receipts");

			// The result is ignored. A false return only means the Receipts folder already exists.
			dir.mkdir();

			File file = new File(dir, fileName);

			// Create a file object to store the pdf file
			try {
				// This returns false when the file already exists. The existing file is then
				// reused for the download.
				file.createNewFile();

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			FileDownloader.downloadFile(urlString, file);

			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String fileLocation) {
			mProgressDialog.dismiss();

			// Open the PDF file using Intent
			if (fileLocation != null) {
				File pdfFile = new File(fileLocation);

				Uri fileUri = null;

				// From Android N on, file:// URIs may not be exposed to other apps,
				// so a content URI from the FileProvider is used instead
				if (sdkVersion >= Build.VERSION_CODES.N) {
					// This authority must match the FileProvider declared in the manifest, or
					// getUriForFile throws.
					fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.rennovio.wms.Android.fileprovider", pdfFile);

				} else {
					fileUri = Uri.fromFile(pdfFile);
				}

				// A file of 1024 bytes or less is not opened, and no message is shown. That
				// includes the empty file made by createNewFile.
				long fileSize = pdfFile.length();

				// Only open files large enough to hold a downloaded report
				if (fileSize > 1024) {
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(fileUri, "application/pdf");

					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The read grant lets the viewer open the FileProvider content URI.
					pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						// The customer name is saved only when a viewer was found. If
						// startActivity throws, insertCustomer is skipped.
						startActivity(pdfIntent);

						// Save the entered customer name into the database
						insertCustomer();

					} catch (ActivityNotFoundException e) {
						Toast.makeText(GetWarehouseReceipt.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
