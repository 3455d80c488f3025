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

/*
* Browse Orders Activity gathers parameters from UI, passes serialized xml request string to AsyncTask
* */
public class GetOrdersToLoadRequest extends Activity  {

	
	 String customerName = null;
	String parsedXML =null;
	private static final String TAG = "BrowseOrders: ";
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
	 
	 /**
	  * Request code that onActivityResult matches to take a scanned order number.
	  */
	 static final int REQUEST_ORDERNUMBER = 200;
	 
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

		loadListData();
		
		String[] customers = getResources().getStringArray(R.array.customerList);
		ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),android.R.layout.simple_dropdown_item_1line, customers);
		// Suggestions from the customer list resource appear only after two characters are typed.
		customerNameInput.setThreshold(2);
		customerNameInput.setAdapter(adapter);
		
		final Button button = (Button) findViewById(R.id.searchOrder);
		// Set Facility EditText to shared preference name if it isn't null
		if(this.facilityName!=null){
			facilityNameInput.setText(facilityName);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Check both have values
				if(facilityNameInput.getText()!=null && customerNameInput.getText()!=null){
					facilityName=facilityNameInput.getText().toString();
					customerName=customerNameInput.getText().toString();
					
					try {
						// try to get the orders request xml
						XMLSerializer.getOrdersRequestXML(warehouseName, facilityName, customerName);

					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}else{
					Toast error = Toast.makeText(GetOrdersToLoadRequest.this, "Please Enter a Customer and Facility Name", Toast.LENGTH_LONG);
					error.setGravity(Gravity.CENTER, error.getXOffset() / 2, error.getYOffset() / 2);
					error.show();
				}
				
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
				if(customerNameInput != null && facilityNameInput != null){
						// Each click starts a fresh task, since an AsyncTask instance can execute
						// only once.
						new GetOrdersTask().execute();
				}else{
					Toast error = Toast.makeText(GetOrdersToLoadRequest.this, "Error: Missing Required Data", Toast.LENGTH_LONG);
					error.setGravity(Gravity.CENTER, error.getXOffset() / 2, error.getYOffset() / 2);
					error.show();
				}
				
			}
		});

	}
	
	
	private void loadListData()
	{
	    CustomerHandler dbHandler = new CustomerHandler(getApplicationContext());
	    List<String> values = dbHandler.getAllCustomers();
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,values);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
	    customerNameInput.setAdapter(dataAdapter);
	}
	
	/**
	 * Stores the typed customer name only if it has non-whitespace characters, then hides the
	 * keyboard. Unlike the orders screen, the text stays in the field.
	 */
	public void insertCustomer()
    {
        String inputValue = customerNameInput.getText().toString();
        if(inputValue.trim().length() > 0)
        {
        	CustomerHandler dbHandler = new CustomerHandler(getApplicationContext());
            dbHandler.insertCustomer(inputValue);

            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
           
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A scan result is accepted only for REQUEST_ORDERNUMBER with RESULT_OK, and it overwrites
		// the order number field.
		if (requestCode == REQUEST_ORDERNUMBER && resultCode == RESULT_OK) {
		        String contents = intent.getStringExtra("SCAN_RESULT");
			    intent.getStringExtra("SCAN_RESULT_FORMAT");
			    orderNumberInput.setText(contents);
		} else if (resultCode == RESULT_CANCELED) {
		    	Toast toast = Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG);
		    	toast.show();
		}
	}

	/**
	 * <p>Async Task Class</p>
	 */
	public class GetOrdersTask extends AsyncTask<String, Integer, ArrayList> {
		/**
		 * The dialog is tied to this activity and dismissed in onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(GetOrdersToLoadRequest.this);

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
					url = server.GetRFEntryUrl(userName, password, GetOrdersToLoadRequest.this.url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// initialize xml serializer
				XMLSerializer xmlSerializer = new XMLSerializer();
				String xmlInput = null;

				try {
					// try to get the orders to load request xml
					xmlInput = xmlSerializer.getOrdersToLoadRequestXML(warehouseName, inputFacility, inputCustomer);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Log.e(TAG, xmlInput);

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
							result = XML.getOrderList(XML.loadXMLFromString(xmlResponse));
						}
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// xmlResponse is a field, so it can still hold the body from an earlier search
					// when this request fails.
					Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			System.out.println(result);
			return result;
		}

		@Override
		/**
		 * Open the load order list, or report that no orders were found
		 */
		protected void onPostExecute(ArrayList result) {
			// Close dialog from onPreExecute
			this.dialog.dismiss();

			// A null result (the request failed) and an empty one each lead to a toast.
			if (result != null && result.size()>0){		

				// give back the host facility name and customer name.
				customerName = customerNameInput.getText().toString();
				String facility = facilityNameInput.getText().toString();
			

				Intent intent = new Intent(GetOrdersToLoadRequest.this, LoadOrderListActivity.class);
				// Send an extra list of orders to the intent
				// Send a type, so the receiving activity can determine where data came from
				intent.putExtra("anArray", result);
				// The raw response XML goes along with the parsed list, so the receiving activity
				// can read more than the order list.
				intent.putExtra("result", xmlResponse);
				intent.putExtra("customer", customerName);
				intent.putExtra("facility", facility);
				// "ship" tells LoadOrderListActivity that the data came from this shipping screen.
				intent.putExtra("type", "ship");
				Log.i("facilityExtra", facility);
				
				// Open the load order list
				startActivity(intent);
				
			} else if (result == null) {
				Toast.makeText(GetOrdersToLoadRequest.this.getApplicationContext(), "Cannot Connect to Server", Toast.LENGTH_LONG).show();
			} else {
				// Open a toast notifying no orders were found
				Toast alert = Toast.makeText(GetOrdersToLoadRequest.this.getApplicationContext(), "No Orders Found", Toast.LENGTH_LONG);
				alert.show();
			}
		} 

	}
}
