/*
 * A screen that searches receipts for a customer at a facility. onCreate reads the server address,
 * warehouse, user, password and facility from shared preferences into fields, and fills the
 * customer box with suggestions from the local customer table. The search button starts a
 * GetReceiptsTask on a worker thread. The task builds an XML request, posts it to a URL built from
 * the stored credentials, and parses the reply into a receipt list. On a non-empty list it opens
 * ReceiptListActivity with the list, customer and facility, and saves the customer name locally;
 * otherwise it shows a "No Receipts Found" toast.
 */
package com.rennovio.android.request.rf.receiving;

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

import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class GetReceiptsRequest extends Activity {
	/** Request to load the list of receipts */
	GetReceiptsTask searchTask;

	String customerName = null;
	String parsedXML = null;
	String xmlResponse = null;
	ArrayList<String> customers = new ArrayList<String>();
	String url;
	String password;
	String userName;
	String warehouseName;
	String facilityName;
	SharedPreferences sharedPref;
	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	private static final String TAG = "BrowseOrders: ";
	EditText facilityNameInput;
	AutoCompleteTextView customerNameInput;
	EditText orderNumberInput;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.browse);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// When a key was never stored, getString returns the fallback, which here is the key's own
		// name. For example, a missing facility gives "facilityKey", and the check below then
		// prefills that text into the facility box.
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		facilityName = sharedPref.getString(FacilityKey, FacilityKey);

		// load customers into autocomplete textview
		loadListData();

		Button searchButton = (Button) findViewById(R.id.searchOrder);
		// Prefill the facility from the stored preferences
		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (facilityNameInput.getText() != null
						&& customerNameInput.getText() != null) {
					facilityName = facilityNameInput.getText()
							.toString();
					customerName = customerNameInput
							.getText().toString();
					try {
						XMLSerializer.getReceiptsRequest(warehouseName,
								facilityName, customerName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast toast = Toast.makeText(GetReceiptsRequest.this,
							"Please Enter a Customer and Facility Name",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

		// Replaces the listener set above
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both boxes need at least one character, and whitespace counts, so a single space
				// passes. A new task is made per click because an AsyncTask instance can only be
				// executed once.
				if (customerNameInput.getText().length() > 0 && facilityNameInput.getText().length() > 0) {
					searchTask = new GetReceiptsTask();
					searchTask.execute();
				} else {
					Toast toast = Toast.makeText(GetReceiptsRequest.this,
							"Error: Missing Required Data", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});
	}

	/**
	 * Reads every stored customer name once and binds the list to the autocomplete box. Names
	 * saved later by insertCustomer only show up after the list is read again, which happens the
	 * next time onCreate runs.
	 */
	private void loadListData() {
		CustomerHandler db = new CustomerHandler(getApplicationContext());
		List<String> allCustomers = db.getAllCustomers();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, allCustomers);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		customerNameInput.setAdapter(dataAdapter);

	}

	/** A screen destroyed while the request runs (a rotation) closes its progress dialog first. */
	@Override
	protected void onDestroy() {
		if (searchTask != null)
			searchTask.dialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Runs the receipt search off the UI thread. The execute() parameters are ignored; all inputs
	 * come from the outer activity's fields and text boxes. The result is the parsed receipt list,
	 * or null on any failure.
	 */
	public class GetReceiptsTask extends AsyncTask<String, Integer, ArrayList> {

		/**
		 * The dialog is tied to the activity, and onDestroy dismisses it through this field.
		 */
		private ProgressDialog dialog = new ProgressDialog(GetReceiptsRequest.this);

		@Override
		protected void onPreExecute() {

			dialog.setMessage("Searching...");
			dialog.setCancelable(true);
			dialog.show();
			// The cancel listener does nothing, so cancelling only closes the dialog: the request
			// keeps running and onPostExecute still fires.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected ArrayList doInBackground(String... params) {

			// The boxes are read again here, so the search uses whatever text they hold when the
			// worker starts, not at click time.
			String facility = facilityNameInput
					.getText().toString();
			String customer = customerNameInput
					.getText().toString();

			ArrayList list = null;

			if (customerNameInput.getText() != null
					&& facilityNameInput.getText() != null) {

				ServerUrl urlBuilder = new ServerUrl();
				String serverUrl = null;

				try {
					// Builds the endpoint from the stored user, password and base address. On an
					// encoding failure the exception is printed and serverUrl stays null.
					serverUrl = urlBuilder.GetRFEntryUrl(userName, password,
							url);
				} catch (UnsupportedEncodingException e2) {
					e2.printStackTrace();
				}

				String request = null;
				try {
					// If serializing the request fails, the task returns null, and onPostExecute
					// shows "No Receipts Found".
					request = XMLSerializer.getReceiptsRequest(
							warehouseName, facility, customer);
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}

				Log.e(TAG, request);

				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(serverUrl);

				httppost.addHeader("Accept", "text/xml");
				httppost.addHeader("Content-Type", "application/xml");

				try {

					// The XML body is encoded as UTF-8 and labelled application/xml both in the
					// header and on the entity.
					StringEntity se = new StringEntity(request, HTTP.UTF_8);
					se.setContentType("application/xml");
					httppost.setEntity(se);

					HttpResponse response = httpclient.execute(httppost);

					ResponseHandler<String> handler = new BasicResponseHandler();
					if (response != null) {
						try {
							// BasicResponseHandler returns the body only for status codes below
							// 300. For 300 or higher it throws HttpResponseException, which leaves
							// list null.
							xmlResponse = handler.handleResponse(response);
							Log.i(TAG, xmlResponse);
							org.w3c.dom.Document doc;
							doc = XML.loadXMLFromString(xmlResponse);
							// The reply text is parsed into a DOM, and the receipt entries are
							// pulled from it. xmlResponse is an activity field, so the log line
							// below may show an earlier reply when this call fails.
							list = XML.getReceiptList(doc);
						} catch (HttpResponseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Log.e("WCFTEST", "WCFTEST ********** Response"
							+ xmlResponse);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			System.out.println(list);
			return list;

		}

		@Override
		protected void onPostExecute(ArrayList array) {
			dialog.dismiss();
			// A null or empty list both lead to the same "No Receipts Found" toast.
			if (array != null && array.size() > 0) {
				// The customer text must be read before insertCustomer, because insertCustomer
				// clears the box.
				customerName = customerNameInput
						.getText().toString();
				String facility = facilityNameInput
						.getText().toString();
				Intent intent = new Intent(GetReceiptsRequest.this, ReceiptListActivity.class);
				// ArrayList is Serializable, so the whole list travels in the intent extra under
				// "anArray".
				intent.putExtra("anArray", array);
				intent.putExtra("customer", customerName);
				intent.putExtra("facility", facility);
				Log.i("facilityExtra", facility);
				insertCustomer();

				startActivity(intent);
			} else {
				Toast toast = Toast.makeText(GetReceiptsRequest.this, "No Receipts Found",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
		}
	}

	// insert customer into SQLite
	public void insertCustomer() {
		String customer = customerNameInput
				.getText().toString();
		// Names that are empty or only whitespace are not saved. A saved name keeps its untrimmed
		// text, e.g. " Acme " is stored with its spaces.
		if (customer.trim().length() > 0) {
			CustomerHandler db = new CustomerHandler(getApplicationContext());
			db.insertCustomer(customer);
			// clear text after saving
			customerNameInput.setText("");
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(customerNameInput.getWindowToken(),
							0);

		}
	}

}
