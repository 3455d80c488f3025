/*
 * Android screen for a general inventory move: facility, customer, source and target pallet,
 * source and target location, and quantity. onCreate fills the facility input from shared
 * preferences and the customer suggestions from the local customer table. A confirm click builds
 * the server URL and starts StandardMoveTask, which reads every input, puts the values into XML,
 * posts it and parses the reply. A null parsed reply counts as success: the move inputs are
 * cleared and the customer name is stored locally. Any other reply is shown as a toast.
 * Long-pressing a pallet or location input starts a barcode scan whose result onActivityResult
 * writes into that input.
 */
package com.rennovio.android.request.rf.inventory;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class StandardMoveRequest extends Activity {

	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";

	SharedPreferences sharedPref;
	String url, warehouseName, password, userName;

	EditText facilityNameInput, fromPalletId, fromLocationName,
			toPalletIdInput, toLocationName, quantityMoved;
	AutoCompleteTextView customerNameInput;

	/**
	 * Only the starting value of the facility input; the task sends whatever text the input holds
	 * when it runs.
	 */
	String facilityName;
	Button confirmMove;
	private static final String TAG = "StandardMoveRequest: ";

	String serverUrl = null, xmlResponse = null;

	/**
	 * Request codes passed to the scanner and matched in onActivityResult to route the scanned
	 * text to one of the four inputs.
	 */
	static final int REQUEST_BARCODE_FROMLOCATION = 300;
	static final int REQUEST_BARCODE_TOLOCATION = 350;
	static final int REQUEST_BARCODE_FROMPALLET = 200;
	static final int REQUEST_BARCODE_TOPALLET = 250;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moverequest);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		fromPalletId = (EditText) findViewById(R.id.fromPalletInput);
		fromLocationName = (EditText) findViewById(R.id.fromLocationInput);
		toPalletIdInput = (EditText) findViewById(R.id.toPalletIdInput);
		toLocationName = (EditText) findViewById(R.id.toLocationInput);
		quantityMoved = (EditText) findViewById(R.id.quantityMovedInput);
		confirmMove = (Button) findViewById(R.id.confirm);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		url = sharedPref.getString(UrlKey, "cmpUrlKey");
		warehouseName = sharedPref.getString(WarehouseKey, "cmpNameKey");
		userName = sharedPref.getString(UserKey, "appUserKey");
		password = sharedPref.getString(PasswordKey, "userPasswordKey");
		// With a missing key getString returns the default, so facilityName is the saved facility
		// or the text "facilityKey", and the null check below passes in both cases.
		facilityName = sharedPref.getString(FacilityKey, "facilityKey");

		// Must run after customerNameInput is looked up, because it installs that view's adapter.
		loadListData();

		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

		confirmMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only facility and quantity are required; customer, pallet and location inputs
				// may be empty and are then sent as empty strings.
				if (facilityNameInput.getText().toString().length() > 0 && quantityMoved.getText().toString().length() > 0) {
					ServerUrl urlBuilder = new ServerUrl();
					try {
						// On an encoding failure serverUrl keeps its earlier value, null on the
						// first attempt, and the task's post then ends with the failure text.
						serverUrl = urlBuilder.GetRFEntryUrl(userName,
								password, url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new StandardMoveTask().execute();
				} else {
					Toast toast = Toast.makeText(StandardMoveRequest.this,
							"Error: Required Data is missing", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

		fromLocationName.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {

				try {
					IntentIntegrator integrator = new IntentIntegrator(
							StandardMoveRequest.this);
					// All four scan handlers pass the same SCAN_MODE extra and differ only in
					// request code, so a new scannable input needs its own code and a branch in
					// onActivityResult.
					integrator.addExtra("SCAN_MODE", "CODE_128");
					integrator.setRequestCode(REQUEST_BARCODE_FROMLOCATION);
					integrator.initiateScan();

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the long press unconsumed, so the input's own long-press
				// behaviour also runs.
				return false;
			}
		});

		toLocationName.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(
							StandardMoveRequest.this);
					integrator.addExtra("SCAN_MODE", "CODE_128");
					integrator.setRequestCode(REQUEST_BARCODE_TOLOCATION);
					integrator.initiateScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		fromPalletId.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(
							StandardMoveRequest.this);
					integrator.addExtra("SCAN_MODE", "CODE_128");
					integrator.setRequestCode(REQUEST_BARCODE_FROMPALLET);
					integrator.initiateScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		toPalletIdInput.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(
							StandardMoveRequest.this);
					integrator.addExtra("SCAN_MODE", "CODE_128");
					integrator.setRequestCode(REQUEST_BARCODE_TOPALLET);
					integrator.initiateScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	private void loadListData() {
		// The customer list is loaded once, here in onCreate; names stored later by insertCustomer
		// appear only when this runs again.
		CustomerHandler repo = new CustomerHandler(getApplicationContext());

		List<String> values;

		values = repo.getAllCustomers();

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, values);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		// The AutoCompleteTextView filters these names as the user types but still accepts a name
		// that is not in the list.
		customerNameInput.setAdapter(dataAdapter);

	}

	// Stores the entered customer name in the database, clears the field and hides the keyboard
	public void insertCustomer() {

		String customerName = customerNameInput.getText().toString();

		// Whitespace-only names are skipped and left in the input; a name that passes is stored as
		// typed, without trimming.
		if (customerName.trim().length() > 0) {

			CustomerHandler handler = new CustomerHandler(getApplicationContext());

			handler.insertCustomer(customerName);

			customerNameInput.setText("");

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
		}
	}

	// Async class to run the XML Serializer, Server connection and XML parser
	public class StandardMoveTask extends AsyncTask<String, Integer, String> {
		/**
		 * Created with the activity as context, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(StandardMoveRequest.this);
		String serverMessage = null, line = "", aReturn = "",
				parsedResponse = null;

		// executes before doInBackground
		protected void onPreExecute() {
			this.dialog.setMessage("Searching...");
			// Cancelling only closes the dialog; the empty listener leaves the task running, so
			// its result is still handled.
			this.dialog.setCancelable(true);
			this.dialog.show();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			// Convert data input fields into string for XML Serializer
			String facility = facilityNameInput.getText().toString();
			String customerName = customerNameInput.getText().toString();
			String fromPallet = fromPalletId.getText().toString();
			String fromLocation = fromLocationName.getText().toString();
			String quantity = quantityMoved.getText().toString();
			String toPallet = toPalletIdInput.getText().toString();
			String toLocation = toLocationName.getText().toString();

			// An EditText's text is never null, so this return is not taken; the click handler
			// has already checked that both fields hold text.
			if (quantityMoved.getText() == null
					|| facilityNameInput.getText() == null) {
				return null;
			}

			String xml;

			// Any exception from building the XML or sending it is printed and swallowed, and
			// parsedResponse then keeps this failure text.
			parsedResponse = "Cannot Connect to Server";
			try {
				// The argument order here must match the parameter order of
				// XMLSerializer.inventoryMoveRequest, since all values are plain strings.
				xml = XMLSerializer.inventoryMoveRequest(warehouseName, facility,
						customerName, fromPallet, fromLocation, toPallet,
						toLocation, quantity);

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(serverUrl);

				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");
				try {
					StringEntity xmlEntity = new StringEntity(xml, "UTF-8");
					xmlEntity.setContentType("application/xml");
					httpPost.setEntity(xmlEntity);
					HttpResponse response = httpClient.execute(httpPost);

					BasicResponseHandler handler = new BasicResponseHandler();

					try {
						if (response != null) {
							// handleResponse returns the body as a string and throws
							// HttpResponseException for error status codes, which leaves the
							// failure text in place.
							xmlResponse = handler.handleResponse(response);
							Log.i(TAG, xmlResponse);
							XMLParserRequest parserRequest = new XMLParserRequest();
							// Whatever onRequestSuccess returns, null included, replaces the
							// failure text and becomes the task result.
							parsedResponse = parserRequest
									.onRequestSuccess(xmlResponse);
						}
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e3) {
				e3.printStackTrace();
			}

			return parsedResponse;
		}

		protected void onPostExecute(String serverMessage) {
			// Dismisses the loading dialog
			this.dialog.dismiss();

			// A non-null reply (the server's message or the failure text) is only shown. The
			// fields are cleared and the customer name saved only on the server's success (null).
			if (serverMessage != null) {
				Toast toast = Toast.makeText(StandardMoveRequest.this,
						serverMessage, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else {
				// clearData runs first but leaves customerNameInput alone, so insertCustomer can
				// still read the name; facility also stays for the next move.
				clearData();
				insertCustomer();
			}

		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Each scan branch needs the matching request code and RESULT_OK; a cancel from any
		// request falls through to the final branch and shows a toast.
		if (requestCode == REQUEST_BARCODE_FROMLOCATION
				&& resultCode == Activity.RESULT_OK) {

			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			fromLocationName.setText(contents);

		} else if (requestCode == REQUEST_BARCODE_TOLOCATION
				&& resultCode == Activity.RESULT_OK) {

			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			toLocationName.setText(contents);

		} else if (requestCode == REQUEST_BARCODE_FROMPALLET
				&& resultCode == RESULT_OK) {

			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			fromPalletId.setText(contents);

		} else if (requestCode == REQUEST_BARCODE_TOPALLET
				&& resultCode == RESULT_OK) {

			String contents = intent.getStringExtra("SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			toPalletIdInput.setText(contents);

		} else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplicationContext(), "Scan Cancelled",
					Toast.LENGTH_LONG).show();
		}
	}

	public void clearData() {

		// Clears the five move inputs only; facility and customer stay, so several moves for one
		// customer need no retyping.
		quantityMoved.setText(null);
		fromPalletId.setText(null);
		toPalletIdInput.setText(null);
		fromLocationName.setText(null);
		toLocationName.setText(null);
	}
}
