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
import org.w3c.dom.Document;

/**
 * Screen that takes a facility and a customer, posts an orders request to the server and opens
 * OrderListActivity with the orders it returns.
 */
public class GetOrdersRequest extends Activity  {

	
	 String customerName = null;
	String parsedXML =null;
	private static final String TAG = "GetOrdersRequest: ";
	 String xmlResponse =null;
	 EditText facilityNameInput;
	 EditText orderNumberInput;
	 AutoCompleteTextView customerNameInput;
	 public static final String MyPREFERENCES = "sharedPref";
	  ArrayList<String> customers = new ArrayList<String>();

	 // Shared preference keys
	 public static final String UrlKey = "cmpUrlKey";
	 public static final String WarehouseKey = "cmpNameKey";
	 public static final String UserKey = "appUserKey";
	 public static final String PasswordKey = "userPasswordKey";
	 public static final String FacilityKey = "facilityKey";
	 
	 // Shared preferences and the values read from them
	 SharedPreferences sharedPref;
	 String url;
	 String warehouseName;
	 String userName;
	 String password;
	 String facilityName;

	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Change XML to activity created
		setContentView(R.layout.browseorders);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Link UI changes (EditText, Button) to these vars
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		// Retrieve shared preferences
		sharedPref = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
		// Each default is the key name itself, so a missing preference yields that key string
		// rather than null.
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		facilityName = sharedPref.getString(FacilityKey, FacilityKey);	

		// Suggestions come from the local customer table, which insertCustomer fills after each
		// search that returns orders.
		loadListData();
		
		final Button button = (Button) findViewById(R.id.searchOrder);
		// Set Facility EditText to shared preference name if it isn't null
		if(this.facilityName!=null){
			facilityNameInput.setText(facilityName);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Check both have values
				if(facilityNameInput.getText()!=null && facilityNameInput.length()>0){
					if(customerNameInput.getText()!=null && customerNameInput.getText().length()>0){
						new GetOrdersTask().execute();	
					}else{
						Toast error = Toast.makeText(GetOrdersRequest.this, "Please Enter a Customer Name", Toast.LENGTH_LONG);
						// Centres the toast and halves its default offsets.
						error.setGravity(Gravity.CENTER, error.getXOffset() / 2, error.getYOffset() / 2);
						error.show();
					}
				}else{
					Toast error = Toast.makeText(GetOrdersRequest.this, "Please Enter a Facility Name", Toast.LENGTH_LONG);
					error.setGravity(Gravity.CENTER, error.getXOffset() / 2, error.getYOffset() / 2);
					error.show();
				}
				
			}
		});
	}
	
	
	/**
	 * Fills the customer field's drop-down with every customer name stored locally.
	 */
	private void loadListData()
	{
	    CustomerHandler dbHandler = new CustomerHandler(getApplicationContext());
	    List<String> values = dbHandler.getAllCustomers();
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,values);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	    customerNameInput.setAdapter(dataAdapter);
	}
	
	/**
	 * Stores the typed customer name only if it has non-whitespace characters, then clears the
	 * field and hides the keyboard. Blank input leaves both the table and the field unchanged.
	 */
	public void insertCustomer()
    {
        String inputValue = customerNameInput.getText().toString();
        if(inputValue.trim().length() > 0)
        {
        	CustomerHandler dbHandler = new CustomerHandler(getApplicationContext());
            dbHandler.insertCustomer(inputValue);

            customerNameInput.setText("");
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
           
        }
    }

	/**
	 * <p>Async Task Class</p>
	 */
	public class GetOrdersTask extends AsyncTask<String, Integer, ArrayList> {
		/**
		 * The dialog is tied to this activity. A new task is created on every click because an
		 * AsyncTask can run only once.
		 */
		private ProgressDialog dialog = new ProgressDialog(GetOrdersRequest.this);

		@Override
		/**
		 * Show a dialog with a message
		 */
		protected void onPreExecute() {
			this.dialog.setMessage("Searching...");
			this.dialog.setCancelable(true);
			this.dialog.show();
			// Cancelling only closes the dialog; the task keeps running
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

		}

		private String inputCustomer;
		private String inputFacility;

		@Override
		/**
		 * Query webservice on background thread
		 */
		protected ArrayList doInBackground(String... params) {

			
			// get Facility name and Customer name from topbar UI, store as local var
			inputFacility = facilityNameInput.getText().toString();
			inputCustomer = customerNameInput.getText().toString();
						
			// Result after parsing XML
			ArrayList<String> result=null;
			// URL to refer during the request
			String url = null;
			if (customerNameInput.getText() != null && facilityNameInput.getText() != null) {
				// Creates a new ServerUrl
				ServerUrl server = new ServerUrl();

				try {
					// Get the URL used in request
					url = server.GetRFEntryUrl(userName, password, GetOrdersRequest.this.url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// initialize xml serializer
				XMLSerializer xmlSerializer = new XMLSerializer();
				String xmlInput = null;

				try {
					// try to get the orders request xml
					xmlInput = xmlSerializer.getOrdersRequestXML(warehouseName, inputFacility, inputCustomer);

				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
				// initialize a new DefaultHttpClient
				HttpClient httpclient = new DefaultHttpClient();
				// initialize a new Post with the URL
				HttpPost httppost = new HttpPost(url);
				// Add XML data headers
				httppost.addHeader("Accept", "text/xml");
				httppost.addHeader("Content-Type", "application/xml");
				

					// Create input and make as Entity to be sent
					StringEntity data = new StringEntity(xmlInput, HTTP.UTF_8);
					// Replaces the entity's default text/plain type so that it matches the
					// Content-Type header.
					data.setContentType("application/xml");
					httppost.setEntity(data);

					HttpResponse httpResponse = httpclient.execute(httppost);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					try {
						// Try to get the response and parse the XML
						if (httpResponse != null) {
							// BasicResponseHandler throws HttpResponseException for any status of
							// 300 or above, which leaves result null.
							xmlResponse = responseHandler.handleResponse(httpResponse);
							Log.i(TAG, xmlResponse);
							Document doc = XML.loadXMLFromString(xmlResponse);
							// An unparsable response gives no document, so result stays null and
							// the user sees "Cannot Connect to Server".
							if(doc!=null){							
								result = XML.getOrderList(doc);
							}
						}
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return result;
		}

		@Override
		/**
		 * Open the order list, or report that no orders were found
		 */
		protected void onPostExecute(ArrayList result) {
			// Close dialog from onPreExecute
			this.dialog.dismiss();

			if (result != null && result.size()>0){		

				// give back the host facility name and customer name.
				customerName = customerNameInput.getText().toString();
				String facility = facilityNameInput.getText().toString();
			

				Intent intent = new Intent(GetOrdersRequest.this, OrderListActivity.class);
				// Send an extra list of orders to the intent
				intent.putExtra("anArray", result);
				intent.putExtra("customer", customerName);
				intent.putExtra("facility", facility);
				Log.i("facilityExtra", facility);
				
				
				// Must follow the read of customerName above; afterwards the field is empty.
				insertCustomer();
				
				// Open the order list
				startActivity(intent);
				
			} else if (result == null) {
				Toast alert = Toast.makeText(GetOrdersRequest.this, "Cannot Connect to Server", Toast.LENGTH_LONG);
				alert.setGravity(Gravity.CENTER, alert.getXOffset() / 2, alert.getYOffset() / 2);
				alert.show();
			} else {
				// Open a toast notifying no orders were found
				Toast alert = Toast.makeText(GetOrdersRequest.this, "No Orders Found", Toast.LENGTH_LONG);
				alert.setGravity(Gravity.CENTER, alert.getXOffset() / 2, alert.getYOffset() / 2);
				alert.show();
			}
		} 

	}
}
