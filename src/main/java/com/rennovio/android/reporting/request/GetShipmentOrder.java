/*
 * Lets the user fetch a shipment order or a pick ticket for one order as a PDF and open it in a
 * PDF viewer. onCreate copies the server URL, credentials, facility and warehouse from
 * aCommunicationManager and sets up the form. Each button checks the inputs, builds a report URL
 * through ReportRequest, and starts a DownloadPDF task with that URL and a file name. The task
 * shows a cancelable progress dialog and saves the file under a ShipmentOrder folder in the app's
 * external Downloads directory on a background thread. Back on the UI thread, it opens the file
 * with a viewer through a content or file URI.
 */
package com.rennovio.android.reporting.request;

import android.app.ActionBar;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.main.main.BaseActivity;
import com.rennovio.android.server.download.FileDownloader;
import com.rennovio.android.server.download.ReportRequest;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class GetShipmentOrder extends BaseActivity {
	AutoCompleteTextView facilityNameInput;
	EditText orderNumberInput;
	AutoCompleteTextView customerNameInput;
	/**
	 * The two buttons share the same checks, file name and download path; they differ only in the
	 * ReportRequest method that builds the URL.
	 */
	Button printOrder;
	Button printPickTicket;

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

	/**
	 * url, the credentials and warehouseName are set once in onCreate, while orderNumber,
	 * customerName and facilityName are re-read from the views on every click.
	 */
	String customerName;
	String orderNumber = null;
	String warehouseName;
	String facilityName;
	String url;
	String userName;
	String password;
	/**
	 * Each click overwrites this with the URL it built, just before the task is started with it.
	 */
	String downloadUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the view to the shipment order screen
		setContentView(R.layout.shipmentorder);

		// Enable the back button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (AutoCompleteTextView) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		printOrder = (Button) findViewById(R.id.printOrder);
		printPickTicket = (Button) findViewById(R.id.printPickTicket);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// These values are copied once when the screen is created, so later clicks use the copies.
		url = aCommunicationManager.getServerUrl();
		userName = aCommunicationManager.getUserName();
		password = aCommunicationManager.getPassword();
		facilityName = aCommunicationManager.getFacilityName();
		warehouseName = aCommunicationManager.getWarehouseName();

		final String[] customerNames = getResources().getStringArray(R.array.customerList);
		ArrayAdapter<String> customerNamesList = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_dropdown_item_1line,
				customerNames);

		// Suggestions from the customer list appear only once at least two characters have been
		// typed.
		customerNameInput.setThreshold(2);
		customerNameInput.setAdapter(customerNamesList);

		// The stored facility only pre-fills the field; the click handlers use whatever text the
		// field holds at click time.
		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

		// Setup click listener for print order button
		printOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				orderNumber = orderNumberInput.getText().toString();

				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();

				// The warehouse is checked only for null, while the order number and facility must
				// be non-empty; the customer name is not checked.
				if (warehouseName != null && orderNumber.length() > 0 && facilityName.length() > 0) {

					// For example, customer "Acme" and order "5001" give "Acme_OrderNumber_5001",
					// and an empty customer gives "_OrderNumber_5001".
					String fileName = customerName + "_OrderNumber_" + orderNumber;

					// Create an object to add the parameters to
					// and build the url for the report
					ReportRequest reportRequest = new ReportRequest();

					try {
						downloadUrl = reportRequest.GetShipmentOrder(url, userName, password, warehouseName, facilityName, customerName, orderNumber);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Fire off the report download
					new DownloadPDF().execute(downloadUrl, fileName);

					// Only the part before the first '?' is logged, so the query string is left
					// out of the log.
					Log.d("Url:", downloadUrl.split("\\?")[0]);

				} else {
					Toast toast = Toast.makeText(GetShipmentOrder.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

		// Setup click listener for print pick ticket button
		printPickTicket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				orderNumber = orderNumberInput.getText().toString();

				customerName = customerNameInput.getText().toString();
				facilityName = facilityNameInput.getText().toString();

				// Same checks as the print order button.
				if (warehouseName != null && orderNumber.length() > 0 && facilityName.length() > 0) {
					// A pick ticket gets the same name as the order report, so both go to the same
					// path in the ShipmentOrder folder.
					String fileName = customerName + "_OrderNumber_" + orderNumber;

					// Create an object to add the parameters to
					// and build the url for the report
					ReportRequest reportRequest = new ReportRequest();

					try {
						downloadUrl = reportRequest.GetPickTicket(url, userName, password, warehouseName, facilityName, customerName, orderNumber);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Fire off the report download
					new DownloadPDF().execute(downloadUrl, fileName);

					Log.d("Url:", downloadUrl.split("\\?")[0]);

				} else {
					Toast toast = Toast.makeText(GetShipmentOrder.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}
		});
	}

	/**
	 * Being an inner class, the task uses the activity's getExternalFilesDir and startActivity.
	 */
	public class DownloadPDF extends AsyncTask<String, Integer, String> {
		private Context appContext;
		private String downloadURL;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// Show progress dialog
			mProgressDialog = new ProgressDialog(GetShipmentOrder.this);
			mProgressDialog.setMessage("Initialize download...");
			mProgressDialog.setTitle("Download");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					// cancel(true) interrupts the background thread, and AsyncTask then skips
					// onPostExecute.
					cancel(true);
				}
			});
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Keep updated as the progress changes
			mProgressDialog.setMessage("Download is running...");
			// The value is read against the maximum of 100 set in onPreExecute.
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(String... arg) {
			String urlString = arg[0];
			String fileName = arg[1];

			// Store pdf file in the app's external downloads directory
			String rootPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();

			// Folder name to store the reports on the device
			File dir = new File(rootPath, "ShipmentOrder");

			// mkdir creates only the last folder, and its result is ignored, so an existing folder
			// is simply reused.
			dir.mkdir();

			File file = new File(dir, fileName);

			// Create a file object to store the pdf file
			try {
				// If the file already exists, createNewFile leaves it in place, and the download
				// then writes into that same file.
				file.createNewFile();

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			FileDownloader.downloadFile(urlString, file);

			// The path is returned whatever the download did, so the size check in onPostExecute
			// decides whether anything is opened.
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
					// The authority string must match the FileProvider declared for the app, or
					// getUriForFile throws.
					fileUri = FileProvider.getUriForFile(getApplicationContext(), "com.rennovio.wms.Android.fileprovider", pdfFile);

				} else {
					fileUri = Uri.fromFile(pdfFile);
				}

				// A file of 1024 bytes or less, such as the empty file from createNewFile, is not
				// opened, and no message is shown.
				long fileSize = pdfFile.length();

				// Only open files large enough to hold a downloaded report
				if (fileSize > 1024) {
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
					pdfIntent.setDataAndType(fileUri, "application/pdf");

					pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The grant flags let the viewer read the file through the content URI, which
					// it could not open otherwise.
					pdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						startActivity(pdfIntent);

					} catch (ActivityNotFoundException e) {
						// The file stays saved on the device when no viewer is installed.
						Toast.makeText(GetShipmentOrder.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
