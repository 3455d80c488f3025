/*
 * A form screen that submits a new receipt with facility, customer, order number, PO number and
 * expected pallet count. Connection settings come from shared preferences in onCreate. The submit
 * button needs a facility and a customer. It builds the endpoint URL on the UI thread into
 * serverUrl and then starts a NewReceiptTask. The task serializes the five inputs with the
 * warehouse into XML, posts it, and hands the reply to XMLParserRequest. The parser's message, or
 * a fixed failure text, is shown in a toast when the task ends. serverUrl must be set before the
 * task runs, because doInBackground reads it.
 */
package com.rennovio.android.request.rf.receiving;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class NewReceiptRequest extends Activity {
	/** Request to add a new receipt */
	NewReceiptTask receiptTask;

	String facilityName = null;
	String customerName = null;
	String serverUrl = null;
	SharedPreferences sharedPref;
	EditText facilityNameInput;
	EditText customerNameInput;
	EditText custOrderNumber;
	EditText custPONumber;
	EditText palletsExpected;
	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	private static final String TAG = "NewReceiptRequest";
	String url;
	String password;
	String userName;
	String warehouseName;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.newreceipt);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		customerNameInput = (EditText) findViewById(R.id.customerNameInput);
		custOrderNumber = (EditText) findViewById(R.id.custOrderNumber);
		custPONumber = (EditText) findViewById(R.id.poNumberInput);
		palletsExpected = (EditText) findViewById(R.id.palletInput);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// A missing key yields the key's own name as the value, e.g. "cmpUrlKey" for the address.
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);

		Button clearEntry = (Button) findViewById(R.id.clearEntry);
		Button rfSubmit = (Button) findViewById(R.id.rfSubmit);

		// Empties all five inputs; setting null text shows an empty box.
		clearEntry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facilityNameInput.setText(null);
				customerNameInput.setText(null);
				custOrderNumber.setText(null);
				custPONumber.setText(null);
				palletsExpected.setText(null);
			}
		});

		rfSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only facility and customer are required; the order, PO and pallet boxes may be
				// empty.
				if (facilityNameInput.getText().length() > 0 && customerNameInput.getText().length() > 0) {
					ServerUrl urlBuilder = new ServerUrl();
					// Stored in the field that doInBackground uses for the POST. On an encoding
					// failure the field keeps its previous value, which is null on the first
					// submit.
					try {
						serverUrl = urlBuilder.GetRFEntryUrl(userName, password,
								url);
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}

					receiptTask = new NewReceiptTask();
					receiptTask.execute();
				} else {
					Toast toast = Toast.makeText(NewReceiptRequest.this,
							"Error: Required Data is missing", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

	}

	/** A screen destroyed while the request runs (a rotation) closes its progress dialog first. */
	@Override
	protected void onDestroy() {
		if (receiptTask != null)
			receiptTask.dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Sends the new receipt off the UI thread. The message to show is passed through the
	 * parsedResponse field, not through the return value.
	 */
	public class NewReceiptTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog dialog = new ProgressDialog(NewReceiptRequest.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage("Searching...");
			dialog.setCancelable(true);
			dialog.show();
			// The cancel listener does nothing, so cancelling only hides the dialog: the upload
			// continues and onPostExecute still runs.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		String serverMessage = null;
		String line = "";
		String aReturn = "";
		/**
		 * Starts as the failure text and is replaced only when the parser returns without
		 * throwing. Each submit makes a new task, so the text resets for each attempt.
		 */
		String parsedResponse = "Upload Failed: Check Data and Retry";

		@Override
		protected String doInBackground(String... params) {

			String facility = facilityNameInput.getText().toString();
			String customer = customerNameInput.getText().toString();
			String orderNum = custOrderNumber.getText().toString();
			String poNum = custPONumber.getText().toString();
			String palletNum = palletsExpected.getText().toString();

			if (customerNameInput.getText() != null
					&& facilityNameInput.getText() != null) {

				try {
					// The optional fields are passed as entered, so empty boxes arrive as empty
					// strings. The pallet count is sent as text with no numeric check here.
					String request = XMLSerializer.newReceiptXML(warehouseName, facility, customer, orderNum, poNum, palletNum);

					Log.e(TAG, request);

					HttpClient httpclient = new DefaultHttpClient();

					HttpPost httppost = new HttpPost(serverUrl);

					httppost.addHeader("Accept", "text/xml");
					httppost.addHeader("Content-Type", "application/xml");

					try {

						StringEntity se = new StringEntity(request, HTTP.UTF_8);
						se.setContentType("application/xml");
						httppost.setEntity(se);

						HttpResponse response = httpclient.execute(httppost);
						ResponseHandler<String> handler = new BasicResponseHandler();
						String xmlResponse = null;
						if (response != null) {
							try {
								// For a status of 300 or higher, handleResponse throws.
								// xmlResponse then stays null and is still passed to the parser
								// below.
								xmlResponse = handler.handleResponse(response);
							} catch (HttpResponseException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							XMLParserRequest parserRequest = new XMLParserRequest();
							try {
								// If the parser throws, parsedResponse keeps its failure text.
								parsedResponse = parserRequest.onRequestSuccess(xmlResponse);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Log.e("XMLParserRequest", "Response from Parser: " + parsedResponse);
						Log.e("WCFTEST", "WCFTEST ********** Response"
								+ xmlResponse);

					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Always null; onPostExecute ignores its argument and reads parsedResponse.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the toast, so the message is not hidden behind it.
			dialog.dismiss();
			// The toast shows the parser's message. parsedResponse keeps its failure text when the
			// request, the HTTP call or the parse failed.
			Toast toast = Toast.makeText(NewReceiptRequest.this, parsedResponse, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();
		}
	}
}
