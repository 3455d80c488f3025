/*
 * An activity that sends a ship confirmation for one order to the warehouse server and reports the
 * server's answer. onCreate reads the server URL, warehouse and login from shared preferences,
 * takes customer, facility and order number from the launching intent, and pre-fills the order
 * field. The ship button starts DoShipRequestTask, which builds the request XML from the on-screen
 * fields and posts it off the UI thread. The reply is reduced to a single message; onPostExecute
 * clears the inputs and closes the screen only on the exact success text.
 */
package com.rennovio.android.request.rf.shipping;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class DoShipRequest extends Activity {

	String url;
	String warehouseName, userName, password;

	EditText orderNumberInput, customerNameInput, customerPONumber,
			carrierProNumber, sealNumberOne, sealNumberTwo, equipmentNumber,
			temperature, driverName;
	ProgressDialog dialog;
	String facilityName = null;
	String customerName = null;
	String customerOrderNumber = null;
	String ponumber = null;
	String orderNumber = null;
	/**
	 * These preference names and keys must match the ones the settings screens write;
	 * GetOrderPicks declares the same values.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String ReceiptKey = "receiptKey";
	public static final String SystemKey = "systemKey";
	public static final String FacilityKey = "facilityKey";
	SharedPreferences sharedPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doshiprequest);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		customerNameInput = (EditText) findViewById(R.id.customerNameInput);
		customerPONumber = (EditText) findViewById(R.id.customerPONumberInput);
		carrierProNumber = (EditText) findViewById(R.id.carrierProNumberInput);
		sealNumberOne = (EditText) findViewById(R.id.sealNumberOneInput);
		sealNumberTwo = (EditText) findViewById(R.id.sealNumberTwoInput);
		equipmentNumber = (EditText) findViewById(R.id.equipmentNumberInput);
		temperature = (EditText) findViewById(R.id.temperatureInput);
		driverName = (EditText) findViewById(R.id.driverNameInput);

		// Initializing the buttons
		final Button cancelButton = (Button) findViewById(R.id.cancel);
		final Button shipButton = (Button) findViewById(R.id.rfDoShipRequest);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Each lookup falls back to the key string itself, so with no saved settings the URL
		// becomes "cmpUrlKey" rather than null.
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);

		String customer = "";

		// Intent Handling
		Intent intent = getIntent();
		ArrayList<String> anArray = (ArrayList<String>) intent
				.getSerializableExtra("anArray");
		customer = intent.getStringExtra("customer");
		String facility = intent.getStringExtra("facility");
		String orderNumberExtra = intent.getStringExtra("ordernumber");
		// The launching intent must supply the anArray extra, because its size is read here
		// without a null check.
		if (anArray.size() != 0)
			getShipData();

		// facilityName comes only from the "facility" extra; if it is absent, doInBackground skips
		// the post and returns the failure text.
		customerName = customer;
		facilityName = facility;
		orderNumber = orderNumberExtra;
		// If the "ordernumber" extra is missing, setText(null) leaves the field empty and the ship
		// button then asks for an order number.
		orderNumberInput.setText(orderNumber);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}

		});

		shipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the order number is checked here; the facility check happens later in
				// doInBackground.
				if (orderNumberInput.getText().length() > 0) {
					DoShipRequestTask task = new DoShipRequestTask();
					task.execute();
				} else {
					Toast toast = Toast.makeText(DoShipRequest.this,
							"Enter Order Number", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});
	}

	/**
	 * Setting null text shows an empty field; onPostExecute calls this after every non-null
	 * result, so a failed upload also clears what was typed.
	 */
	public void clearData() {
		orderNumberInput.setText(null);
		customerNameInput.setText(null);
		customerPONumber.setText(null);
		carrierProNumber.setText(null);
		sealNumberOne.setText(null);
		sealNumberTwo.setText(null);
		equipmentNumber.setText(null);
		temperature.setText(null);
		driverName.setText(null);
	}

	/**
	 * Re-reads the anArray extra and steps through it without reading any element, so no field or
	 * view changes.
	 */
	public void getShipData() {
		Iterator shipPicks = null;

		Intent intent = getIntent();
		ArrayList<String> anArray = (ArrayList<String>) intent
				.getSerializableExtra("anArray");
		shipPicks = anArray.iterator();

		while (shipPicks != null && shipPicks.hasNext()) {
			shipPicks.next();
		}
	}

	/**
	 * Posts the ship request off the UI thread. The result is the parsed server message, or
	 * "Cannot Connect to Server" when any step fails.
	 */
	public class DoShipRequestTask extends AsyncTask<String, Integer, String> {
		/**
		 * Starts as the failure text and is overwritten only once a reply body has been read and
		 * parsed, so every earlier exit returns it unchanged.
		 */
		String serverMessage = "Cannot Connect to Server";
		String line = "";
		String aReturn = "";

		/**
		 * Each task owns its own dialog, separate from the activity's dialog field; it is shown in
		 * onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(DoShipRequest.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Uploading...");
			dialog.setCancelable(true);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

		@Override
		protected String doInBackground(String... args0) {

			String orderNo = orderNumberInput.getText().toString();
			// The PO and pro fields on screen are not read here; the request carries no such values.
			String sealNumber1 = sealNumberOne.getText().toString();
			String sealNumber2 = sealNumberTwo.getText().toString();
			String equipmentNo = equipmentNumber.getText().toString();
			String temp = temperature.getText().toString();
			if (orderNumberInput.getText() != null && facilityName != null) {
				ServerUrl servUrl = new ServerUrl();

				String url = null;
				try {
					// If the credentials cannot be encoded, url stays null and the check below
					// skips the whole post.
					url = servUrl.GetRFEntryUrl(userName, password,
							DoShipRequest.this.url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				XMLSerializer xmlSerializer = null;
				String doShipXml = "";

				if (url != null) {
					try {
						xmlSerializer = new XMLSerializer();
						// The request carries the warehouse, facility, order, both seals, the
						// equipment number and the temperature text exactly as typed, with empty
						// strings for blank fields.
						doShipXml = xmlSerializer.doShipRequest(warehouseName,
								facilityName, orderNo, sealNumber1, sealNumber2,
								equipmentNo, temp);

						DefaultHttpClient client = new DefaultHttpClient();
						HttpPost postMethod = new HttpPost(url);

						postMethod.addHeader("Accept", "text/xml");
						// The entity below sets the same content type again, so both the header
						// and the entity declare XML.
						postMethod.addHeader("Content-Type", "application/xml");

						try {

							StringEntity se = new StringEntity(doShipXml,
									"UTF-8");

							se.setContentType("application/xml");

							postMethod.setEntity(se);

							HttpResponse httpResponse = null;

							httpResponse = client.execute(postMethod);

							// The status code is read and dropped; status handling is left to the
							// response handler.
							httpResponse.getStatusLine().getStatusCode();

							BasicResponseHandler responseHandler = new BasicResponseHandler();

							if (httpResponse != null) {

								try {
									// BasicResponseHandler throws HttpResponseException for a
									// status of 300 or above. The body is then never parsed and
									// serverMessage keeps its failure text.
									aReturn = responseHandler
											.handleResponse(httpResponse);

									XMLParserRequest parser = new XMLParserRequest();
									serverMessage = parser.onRequestSuccess(aReturn);

								} catch (HttpResponseException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Logs the raw reply, which is still the empty string when no body was
							// read.
							Log.e("WCFTEST", "WCFTEST ********** Response"
									+ aReturn);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The failure text whenever the facility, URL, post or parse step fails.
			return serverMessage;
		}

		@Override
		protected void onPostExecute(String message) {
			dialog.dismiss();

			// The inputs are cleared whenever the task returned a message, whatever its text (the
			// server's, or the failure text).
			if (message != null) {

				clearData();

			}
			// The comparison is exact and case-sensitive, so any other server text, including a
			// differently worded success, keeps the screen open with a toast.
			if (message != null && message.equals("Order Shipped Successfully")) {
				Toast toast = Toast.makeText(DoShipRequest.this, message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
				finish();
			} else {
				Toast toast = Toast.makeText(DoShipRequest.this,
						message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
		}
	}

	private static final String TAG = "OrderPickQRScan";

}
