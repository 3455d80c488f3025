/*
 * An activity that looks up the picks for one order, given facility, customer and order number,
 * and opens a list screen with them. onCreate reads server, login and default facility from shared
 * preferences and fills the customer field's suggestions from the local customer store. The button
 * checks the three fields in turn, records the customer in a static list, then runs GetPicksTask.
 * The task serializes a request, posts it, and parses the reply into a list. onPostExecute passes
 * a non-empty list to PicksScroll, or shows a toast telling a connection failure apart from no
 * results.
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
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetOrderPicks extends Activity {

	String url;
	String warehouseName, userName, password;

	EditText facilityNameInput;
	AutoCompleteTextView customerNameInput;
	EditText orderNumberInput;
	/**
	 * Static, so it is shared by every instance and outlives this screen; each successful submit
	 * appends the typed customer, duplicates included.
	 */
	public static ArrayList<String> customerList = new ArrayList<String>();
	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	SharedPreferences sharedPref;
	String customerName = null, cust = null;

	String facilityName;
	String parsedXML = null;
	String xmlResponse = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getorderpicks);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);

		// Getting shared preferences
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		// With no facility saved, the default is the key text itself, which is then pre-filled
		// into the facility field.
		facilityName = sharedPref.getString(FacilityKey, FacilityKey);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		loadListData();

		final Button rfGetOrders = (Button) findViewById(R.id.getOrder);

		if (facilityName != null) {
			facilityNameInput.setText(facilityName);
		}
		rfGetOrders.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Fields are checked in the order facility, customer, order number; only the first
				// empty one is reported, and the task starts only when all three hold text.
				if (facilityNameInput.getText() != null
						&& facilityNameInput.getText().length() > 0) {

					if (customerNameInput.getText() != null
							&& customerNameInput.getText().length() > 0) {
						if (orderNumberInput.getText() != null
								&& orderNumberInput.getText().length() > 0) {
							cust = customerNameInput.getText().toString();
							customerList.add(cust);
							GetPicksTask task = new GetPicksTask();
							task.execute();
						} else {
							Toast toast = Toast.makeText(
									GetOrderPicks.this,
									"Please Enter an Order Number",
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER,
									toast.getXOffset() / 2,
									toast.getYOffset() / 2);
							toast.show();
						}

					} else {
						Toast toast = Toast.makeText(GetOrderPicks.this,
								"Please Enter a Customer Name",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
								toast.getYOffset() / 2);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(GetOrderPicks.this,
							"Please Enter a Facility Name", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}
			}
		});

	}

	private void loadListData() {
		// The suggestions come from the customers stored locally through CustomerHandler, loaded
		// once when the screen is created.
		CustomerHandler custHandler = new CustomerHandler(getApplicationContext());
		List allCustomers = custHandler.getAllCustomers();

		ArrayAdapter custAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, allCustomers);

		custAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		customerNameInput.setAdapter(custAdapter);

	}

	public class GetPicksTask extends
			AsyncTask<String, Integer, ArrayList> {

		private ProgressDialog dialog = new ProgressDialog(GetOrderPicks.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Searching...");
			dialog.setCancelable(true);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
				}
			});
		}

		@Override
		protected ArrayList doInBackground(String... args0) {
			String facility = facilityNameInput.getText().toString();
			String customer = customerNameInput.getText().toString();
			String orderNumber = orderNumberInput.getText().toString();
			ArrayList picks = null;
			// A null url from a failed encoding is not checked here; building the post with it
			// fails inside the try below, so picks stays null.
			if ((customerNameInput.getText() != null)
					&& (facilityNameInput.getText() != null)) {

				ServerUrl servUrl = new ServerUrl();

				String url = null;
				try {
					url = servUrl.GetRFEntryUrl(userName, password,
							GetOrderPicks.this.url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				XMLSerializer xmlSerializer = null;
				String orderPicksXml = null;
				xmlSerializer = new XMLSerializer();
				try {
					// If serialization throws, orderPicksXml stays null and no valid entity can be
					// built for the post.
					orderPicksXml = xmlSerializer.getOrderPicksRequest(warehouseName,
							facility, customer, orderNumber);

				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.e(TAG, orderPicksXml);
				try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost postMethod = new HttpPost(url);
				postMethod.addHeader("Accept", "text/xml");
				postMethod.addHeader("Content-Type", "application/xml");
					StringEntity se = new StringEntity(orderPicksXml, "UTF-8");

					se.setContentType("application/xml");

					postMethod.setEntity(se);

					HttpResponse httpResponse = null;
					httpResponse = client.execute(postMethod);
					BasicResponseHandler responseHandler = new BasicResponseHandler();

					if (httpResponse != null) {

						try {
							// BasicResponseHandler throws HttpResponseException for a status of
							// 300 or above. In that case the result set is never parsed and
							// picks stays null.
							xmlResponse = responseHandler
									.handleResponse(httpResponse);
							Log.i(TAG, xmlResponse);
							// The parsed result set becomes the task's result; an empty set yields
							// an empty list, which onPostExecute reports as no picks.
							picks = XML.getResultSet(XML
									.loadXMLFromString(xmlResponse));

						} catch (HttpResponseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Log.e("WCFTEST", "WCFTEST ********** Response"
							+ xmlResponse);
				} catch (Exception ex) {
					// Any failure while building or sending the post lands here and leaves picks
					// null.
					ex.printStackTrace();
				}

			}
			return picks;
		}

		@Override
		protected void onPostExecute(ArrayList picks) {
			dialog.dismiss();

			// A null list (the request failed) and an empty one each show a toast.
			if (picks != null && picks.size() > 0) {

				// customerName is read from the field again at this point rather than using the
				// value captured at click time.
				customerName = customerNameInput.getText().toString();

				String facility = facilityNameInput.getText().toString();

				Intent intent = new Intent(GetOrderPicks.this, PicksScroll.class);
				// These extra keys match the ones DoShipRequest reads from its intent.
				intent.putExtra("anArray", picks);
				intent.putExtra("customer", customerName);
				intent.putExtra("facility", facility);
				startActivity(intent);

			} else if (picks == null) {
				Toast toast = Toast.makeText(GetOrderPicks.this,
						"Cannot Connect to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else {
				Toast toast = Toast.makeText(GetOrderPicks.this,
						"No Picks Found", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();

			}
		}
	}

	/**
	 * Tag for the request and reply logging in GetPicksTask.
	 */
	private static final String TAG = "GetOrderPicks: ";

}
