/*
 * Searches a server for orders by facility and customer name and opens the order list when any are
 * found. onCreate loads the server address, credentials and warehouse from SharedPreferences into
 * fields, prefills the facility box and sets up customer autocomplete. A click on the search
 * button starts GetOrdersTask. On a worker thread the task builds a request XML, posts it to the
 * URL from ServerUrl.GetRFEntryUrl and parses the reply into an order list. onPostExecute then
 * either starts OrderListActivity with that list or shows a toast.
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
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;

public class BrowseOrders extends Activity {

	//Layout Widgets
	EditText facilityNameInput;
	EditText orderNumberInput;
	/**
	 * Suggests names from the customerList string-array resource rather than from server data.
	 */
	AutoCompleteTextView customerNameInput;
	
	String facilityName;
	/**
	 * userName, password and url are passed to ServerUrl.GetRFEntryUrl to build the address each
	 * search posts to.
	 */
	String userName;
	String password;
	String url;
	/**
	 * Put into the request XML together with the facility and customer names typed on screen.
	 */
	String warehouseName;
	String customerName = null;
	String parsedXML = null;
	/**
	 * Holds the raw body of the last response the handler accepted, so after a failed call it can
	 * still hold an earlier search's reply.
	 */
	String xmlResponse = null;
	
    // Used for logging
    private static final String TAG = "BrowseOrders: ";
    
	/**
	 * DoDirectedLoadRequest declares the same preference file and key strings, so both screens
	 * read the same saved settings.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";

	
	SharedPreferences sharedPref;


	ArrayList<String> customers = new ArrayList<String>();
	
	/**
	 * Binds the widgets, reads saved settings and wires the search button; no network call happens
	 * until GetOrdersTask runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browseorders);
		
	    getActionBar().setDisplayHomeAsUpEnabled(true);

		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
					
		//Get saved preferences
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Each getString default is the key name itself, so a missing setting yields that text,
		// for example "cmpUrlKey" for the url, rather than null.
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		facilityName = sharedPref.getString(FacilityKey, FacilityKey);

        // Get the string array
        String[] customersList = getResources().getStringArray(R.array.customerList);
        // Create the adapter and set it to the AutoCompleteTextView
        ArrayAdapter<String> adapter  = new ArrayAdapter<String> (getApplicationContext(), android.R.layout.simple_dropdown_item_1line, customersList);
        // Suggestions appear only after two characters have been typed.
        customerNameInput.setThreshold(2);
        customerNameInput.setAdapter(adapter);
		
        Button searchOrder = (Button) findViewById(R.id.searchOrder);
		
		//Prefill the facility name
		if(facilityName != null){
			facilityNameInput.setText(facilityName);
		}

		searchOrder.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
			if(facilityNameInput.getText() != null && customerNameInput.getText() != null){
				facilityName = facilityNameInput.getText().toString();
                customerName = customerNameInput.getText().toString();

                
				/*
				 * Gets the XML Request
				 */
    			XMLSerializer xmlSerializer = new XMLSerializer();
    			String getOrdersXml;
    			try{
    				getOrdersXml = xmlSerializer.getOrdersRequestXML(warehouseName, facilityName, customerName);
    			}catch(Exception e){
    				e.printStackTrace();
    			}
			
			}
			else{
				Toast toast = Toast.makeText(BrowseOrders.this, "Please Enter a Customer and Facility Name", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}

				
			}
		});
			
			
		// Each click starts a new GetOrdersTask, which reads the two text fields itself instead of
		// taking parameters.
		searchOrder.setOnClickListener( new View.OnClickListener(){

		public void onClick(View v) {
		// Load order data
			if(customerNameInput!=null && facilityNameInput!=null){
				new GetOrdersTask().execute();
			}else{
				 Toast toast = Toast.makeText(BrowseOrders.this, "Error: Missing Required Data", Toast.LENGTH_LONG);
				 toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			     toast.show();
			}
		}

		});
	
	
}
	
	
	/*
	 * AsyncTask<Params, Progress, Result>
	 */
	public class GetOrdersTask extends AsyncTask<String, Integer, ArrayList>
	{
		// The dialog that appears while we are loading
		private ProgressDialog dialog;
		
		/**
		 * The dialog is tied to this activity, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		public GetOrdersTask()
		{
			this.dialog = new ProgressDialog(BrowseOrders.this);
		}
		
		@Override
	    protected void onPreExecute()
	    {
			this.dialog.setMessage("Searching...");
			this.dialog.setCancelable(true);
			this.dialog.show();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					// TODO cancel the asyncTask
					
				}
			});
	   
	    }

		/**
		 * Returns the parsed order list, or null if the request or the parse fails; onPostExecute
		 * uses null versus an empty list to pick its message.
		 */
		@Override
		protected ArrayList doInBackground(String... arg0) {
			
			String fName = facilityNameInput.getText().toString();
			String cName = customerNameInput.getText().toString();
			ArrayList returnArray = null;
			/*
			 * Input Handling
			 */
			if(customerNameInput.getText() != null && facilityNameInput.getText() != null){
			
				/*
				 * Gets the RFEntry URL
				 */
				ServerUrl serverUrl = new ServerUrl();
				String serverURL = null;

				try {
					serverURL = serverUrl.GetRFEntryUrl(userName, password, url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				/*
				 * Gets the XML Request
				 */
				XMLSerializer xmlSerializer = new XMLSerializer();
				String getOrdersXml = null;
				try {
					getOrdersXml = xmlSerializer.getOrdersRequestXML(warehouseName, fName, cName);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.e(TAG, getOrdersXml);

				try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(serverURL);

				// Logs only the part of the URL before the first '?', leaving the query string out
				// of the log.
				Log.e(TAG, serverURL.substring(0, serverURL.indexOf('?')));
				postRequest.addHeader("Accept", "text/xml");
				postRequest.addHeader("Content-Type", "application/xml");


					// The request XML is sent as a UTF-8 application/xml body, and text/xml is
					// asked for in return.
					StringEntity input = new StringEntity(getOrdersXml, HTTP.UTF_8);
					input.setContentType("application/xml");
					postRequest.setEntity(input);
					

					HttpResponse response = httpClient.execute(postRequest);
					BasicResponseHandler handler = new BasicResponseHandler();
					
					if (response != null){

						try {
							// The handler throws HttpResponseException for status 300 or higher.
							// For example, a 500 reply is caught below, returnArray stays null,
							// and the user sees "Cannot Connect to Server".
							xmlResponse = handler.handleResponse(response);
							Log.i(TAG, xmlResponse);
							Document doc = XML.loadXMLFromString(xmlResponse);
							// A body that does not load as XML leaves doc null, so the result is
							// again null rather than an empty list.
							if(doc != null){
								returnArray = XML.getOrderList(doc);
							}
							
						} catch (HttpResponseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
		
					Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);

				} catch (Exception e) {
					// Any other failure, such as a refused connection, also ends here and yields
					// null.
					e.printStackTrace();
				}
			}

			Log.e("BROWSE ORDERS: ", "ResponseArray: " + returnArray);
			return returnArray;
		}


		/**
		 * The dialog is dismissed before the check, so it closes even when nothing was found.
		 */
		protected void onPostExecute(final ArrayList result){
			
			// Dismiss dialog
			this.dialog.dismiss();
			// Only a non-empty list opens the next screen. The names are read again from the
			// fields, so they match what was searched unless edited during the wait.
			if (result != null && result.size() > 0) {
				customerName = customerNameInput.getText().toString();
				String fName = facilityNameInput.getText().toString();
				//Call Order List Activity
			    Intent intent = new Intent(BrowseOrders.this, OrderListActivity.class);
				// The order list goes under "anArray", with the customer and facility names as
				// separate extras.
				intent.putExtra("anArray", result);
				intent.putExtra("customer", customerName);
				intent.putExtra("facility", fName);
				
				BrowseOrders.this.startActivity(intent);
					
			} else if (result == null) {
				Toast toast = Toast.makeText(BrowseOrders.this, "Cannot Connect to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			} else {
				Toast toast = Toast.makeText(BrowseOrders.this, "No Orders Found", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}
		}

}
}
