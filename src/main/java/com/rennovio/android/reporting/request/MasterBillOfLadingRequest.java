/*
 * Screen for requesting a master bill of lading report: the user enters a facility, customer and
 * MBOL number (the number can also be scanned with a long press), then downloads the PDF and opens
 * it in an outside viewer, previews it through PDFViewActivity, or starts signature capture.
 * Server URL and credentials are read once in onCreate from the inherited aCommunicationManager
 * and reused by every button, with ReportRequest building the report URL from them. After the
 * downloaded PDF opens in a viewer, the typed customer is stored in the local customer table,
 * which loadListData uses to fill the customer autocomplete when the screen is created.
 */
package com.rennovio.android.reporting.request;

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

public class MasterBillOfLadingRequest extends BaseActivity {

	/**
	 * Name of the private preferences file; of the keys below, only FacilityKey is written here,
	 * holding the last facility typed before a view request.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String FacilityKey = "facilityKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String UserKey = "appUserKey";
	public static final String WarehouseKey = "cmpNameKey";

	public static final String SystemKey = "systemKey";
	public static final String ReceiptKey = "receiptKey";

	AutoCompleteTextView customerNameInput;
	EditText warehouseMBOLNumberInput;
	AutoCompleteTextView facilityNameInput;

	Button printMBOL;
	Button viewMBOL;
	Button getSignature;

	String url;
	String password;
	String userName;
	String warehouseName;

	String facilityName;

	/**
	 * The request fields are re-read from the inputs on each click, so they always hold the values
	 * from the most recent click.
	 */
	String warehouseMBOLNumber = null;
	String customerName;

	/**
	 * Holds the last report URL built by a button; it stays null until the first request is built.
	 */
	String downloadUrl = null;
	/**
	 * Sent as the TYPE extra so CaptureSignature knows the signature belongs to an MBOL.
	 */
	String signatureType = "MBOL";

	SharedPreferences sharedPref;
	private static final String TAG = "Reports";
	/**
	 * Request code given to the scanner and matched in onActivityResult, so only scan results fill
	 * the MBOL number field.
	 */
	static final int REQUEST_MBOLNUMBER = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.masterbilloflading);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		facilityNameInput = findViewById(R.id.facilityNameInput);
		warehouseMBOLNumberInput = findViewById(R.id.warehouseMBOLNumberInput);
		customerNameInput = findViewById(R.id.customerNameInput);

		printMBOL = findViewById(R.id.printMBOL);
		viewMBOL = findViewById(R.id.viewMBOL);
		getSignature = findViewById(R.id.getSignature);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// Credentials are read once here; changes made to the communication manager while this
		// screen is open are not seen.
		url = aCommunicationManager.getServerUrl();
		userName = aCommunicationManager.getUserName();
		password = aCommunicationManager.getPassword();
		facilityName = aCommunicationManager.getFacilityName();
		warehouseName = aCommunicationManager.getWarehouseName();

		// Must run after customerNameInput is bound, since it attaches the adapter to that view.
		loadListData();


		if(facilityName != null){
			facilityNameInput.setText(facilityName);
		}

		// A long press starts a barcode scan limited to CODE_128 through the SCAN_MODE extra; the
		// result comes back to onActivityResult. Returning false leaves the event unconsumed, so
		// the view's default long-click handling also runs.
		warehouseMBOLNumberInput.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {

				try {
					IntentIntegrator integrator = new IntentIntegrator(MasterBillOfLadingRequest.this);
					integrator.addExtra("SCAN_MODE", "CODE_128");
					integrator.setRequestCode(REQUEST_MBOLNUMBER);
					integrator.initiateScan();
				}  catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

		});

		viewMBOL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The facility is saved before validation, so it is stored even when the customer
				// or MBOL number is missing.
				if(facilityNameInput.length()>0){
					facilityName = facilityNameInput.getText().toString();
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(FacilityKey, facilityName);
					editor.apply();
				}

				warehouseMBOLNumber = warehouseMBOLNumberInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				if (customerName.length()>0 &&
						warehouseMBOLNumber.length()>0  && facilityName.length()>0) {
					// For example, customer "ACME" and number "123" give "ACME_BOL_123"; no
					// extension is added, and a repeat request for the same pair targets the same
					// file.
					String fileName = customerName + "_BOL_" + warehouseMBOLNumber ;

					ReportRequest reportRequest = new ReportRequest();
					try {
						downloadUrl = reportRequest.GetMasterBillofLading(url, userName, password,
								warehouseName, facilityName, customerName, warehouseMBOLNumber);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Only the part before the first '?' is logged, keeping the query string out
					// of the log.
					Log.i(TAG, downloadUrl.split("\\?")[0]);

					// The URL and file name arrive in doInBackground as param[0] and param[1].
					new DownloadPDF().execute(downloadUrl, fileName);
					Log.d("Url:", downloadUrl.split("\\?")[0]);
				} else {
					Toast toast = Toast.makeText(MasterBillOfLadingRequest.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

		getSignature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No fields are checked here; values are trimmed, and empty inputs are passed on
				// as empty strings.
				warehouseMBOLNumber = warehouseMBOLNumberInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				Intent intent = new Intent(MasterBillOfLadingRequest.this, CaptureSignature.class);
				intent.putExtra("facility", facilityName.trim());
				intent.putExtra("customer", customerName.trim());
				intent.putExtra("bol",warehouseMBOLNumber.trim());
				intent.putExtra("TYPE", signatureType);
				startActivity(intent);
			}
		});

		printMBOL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warehouseMBOLNumber = warehouseMBOLNumberInput.getText().toString();
				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();
				// Requires a known warehouse, an MBOL number and a facility; the customer may be
				// empty on this path.
				if (warehouseName != null &&
						warehouseMBOLNumber.length()>0 && facilityName.length()>0) {

					ReportRequest reportRequest = new ReportRequest();
					try {
						downloadUrl = reportRequest.GetMasterBillofLading(url, userName, password,
								warehouseName, facilityName, customerName, warehouseMBOLNumber);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The viewer receives the full report URL rather than a local file, so nothing
					// is saved to storage on this path.
					Intent intent = new Intent(MasterBillOfLadingRequest.this, PDFViewActivity.class);
					intent.putExtra("url", downloadUrl);
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(MasterBillOfLadingRequest.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

	}

	/**
	 * Fills the customer autocomplete from every name returned by the customer table, using the
	 * same one-line layout for items and dropdown.
	 */
	private void loadListData() {
		CustomerHandler customerHandler = new CustomerHandler(getApplicationContext());
		List<String> customers = customerHandler.getAllCustomers();
		ArrayAdapter<String> customerAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_dropdown_item_1line, customers);
		customerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		customerNameInput.setAdapter(customerAdapter);
	}

	/**
	 * Saves the typed customer only when it is not blank, then hides the keyboard; called after a
	 * downloaded report opens in a viewer.
	 */
	public void insertCustomer() {
		String customer = customerNameInput.getText().toString();

		if (customer.trim().length() > 0) {
			CustomerHandler customerHandler = new CustomerHandler(getApplicationContext());
			customerHandler.insertCustomer(customer);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
		}
	}

	/**
	 * Downloads a report on a background thread given (url, fileName) and returns the saved file's
	 * absolute path. Cancelling the dialog cancels the task, and a cancelled AsyncTask skips
	 * onPostExecute, so no viewer opens.
	 */
	public class DownloadPDF extends AsyncTask<String, Integer, String> {

		private String downloadURL;
		private Context appContext;

		ProgressDialog mProgressDialog;

		@Override
		protected void  onPreExecute() {
			mProgressDialog = new ProgressDialog(MasterBillOfLadingRequest.this);
			mProgressDialog.setMessage("Initialize download...");
			mProgressDialog.setTitle("Download");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);

			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// ASync will be canceled in this case
					cancel(true);
				}
			});

			mProgressDialog.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setMessage("Downloading...");
			mProgressDialog.setProgress(progress[0]);
		}

		protected String doInBackground(String... param) {

			String requestUrl = param[0];
			String fileName = param[1];

			// Files go under the app's own external Downloads folder in a PDF subfolder; mkdir
			// simply returns false when the folder already exists.
			String path = MasterBillOfLadingRequest.this.getExternalFilesDir(
					android.os.Environment.DIRECTORY_DOWNLOADS).toString();

			File dir = new File(path, "PDF");
			dir.mkdir();
			File pdf = new File(dir, fileName);

			try {
				// A failure to create the file is only logged; the download is still attempted.
				pdf.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
			FileDownloader.downloadFile(requestUrl, pdf);
			String filePath = pdf.getAbsolutePath();
			Log.e("File Path:", filePath);
			// The path is returned even when the download failed, which is why onPostExecute
			// checks the file size before opening it.
			return filePath;
		}
		protected void onPostExecute(String filePath) {
			mProgressDialog.dismiss();

			if (null != filePath) {
				try {
					File pdfFile = new File(filePath);
					// Any exception other than ActivityNotFoundException falls to the outer catch and
					// shows the download error toast.
					Uri fileUri = Uri.fromFile(pdfFile);
					if (sdkVersion >= Build.VERSION_CODES.N) {
						fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.rennovio.wms.Android.fileprovider", pdfFile);
					}

					// Files of 1024 bytes or less are treated as no report: for a 500-byte file
					// nothing opens and no message is shown.
					if (pdfFile.length() > 1024) {
						Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
						pdfIntent.setDataAndType(fileUri, "application/pdf");
						pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The read grant lets the outside viewer open the content URI, which it
						// could not access otherwise.
						pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						try {
							startActivity(pdfIntent);
							// The customer is saved only when a viewer starts; if startActivity
							// throws ActivityNotFoundException, this line is skipped.
							insertCustomer();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(MasterBillOfLadingRequest.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MasterBillOfLadingRequest.this, "Error Downloading Report", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	/**
	 * Same download and open flow as DownloadPDF, but it saves into a TESTPDF subfolder, never
	 * stores the customer, and has no outer catch, so a FileProvider error is not turned into a
	 * toast.
	 */
	public class DownloadTestPDF extends AsyncTask<String, Integer, String> {

		private String downloadURL;
		private Context appContext;

		ProgressDialog mProgressDialog;

		@Override
		protected void  onPreExecute() {
			mProgressDialog = new ProgressDialog(MasterBillOfLadingRequest.this);
			mProgressDialog.setMessage("Initialize download...");
			mProgressDialog.setTitle("Download");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);

			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					// ASync will be canceled in this case
					cancel(true);
				}
			});

			mProgressDialog.show();

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mProgressDialog.setMessage("Download is running...");
			mProgressDialog.setProgress(progress[0]);
		}

		protected String doInBackground(String... param) {

			String requestUrl = param[0];
			String fileName = param[1];
			String path = MasterBillOfLadingRequest.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

			File dir = new File(path, "TESTPDF");
			dir.mkdir();
			File pdf = new File(dir, fileName);

			try {
				pdf.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}


			FileDownloader.downloadFile(requestUrl, pdf);
			return pdf.getAbsolutePath();
		}
		protected void onPostExecute(String filePath) {
			mProgressDialog.dismiss();

			if (null != filePath) {
				File pdfFile = new File(filePath);

				Uri fileUri = Uri.fromFile(pdfFile);

				if (sdkVersion >= Build.VERSION_CODES.N) {
					fileUri = FileProvider.getUriForFile(
							MasterBillOfLadingRequest.this.getApplicationContext(),
							"com.rennovio.wms.Android.fileprovider",
							pdfFile);
				}

				if (pdfFile.length() > 1024) {
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(fileUri, "application/pdf");
					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					try {
						// Unlike DownloadPDF, a successful open here does not add the customer to
						// the local table.
						startActivity(pdfIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MasterBillOfLadingRequest.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
					}
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A scanned MBOL number is delivered with RESULT_OK
		if (requestCode == REQUEST_MBOLNUMBER && resultCode == Activity.RESULT_OK) {
			// The decoded text replaces whatever was in the MBOL number field.
			String contents = data.getStringExtra("SCAN_RESULT");
			String format = data.getStringExtra("SCAN_RESULT_FORMAT");
			warehouseMBOLNumberInput.setText(contents);
		} else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
		}
	}

}
