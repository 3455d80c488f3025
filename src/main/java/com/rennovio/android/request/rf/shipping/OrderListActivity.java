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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Shows the list of orders for a customer and facility; clicking an order
 * requests its picks from the server and opens them in the picks page
 */
public class OrderListActivity extends Activity{
	
	private ListView mList;
	String customerNameExtra = null;
	String facilityNameExtra = null;
	String orderNumberExtra = null;
	String requesttype = null;
	
	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
      
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.orderlist);	// GUI
	    
	    // Get reference to the list in the GUI
		mList = (ListView) findViewById(R.id.list); 
		
		// Retrieve the serialized list that holds our orders, customerId, and facilityId
		Intent intent = getIntent();
		// This is null when the extra is absent, which leads to the "No Orders Found" branch.
		ArrayList anArray = (ArrayList)intent.getSerializableExtra("anArray");
		String customer = intent.getStringExtra("customer");
		String facility = intent.getStringExtra("facility");
		String type = intent.getStringExtra("type");
		System.out.println(type);
		System.out.println(anArray);
		customerNameExtra = customer;
		facilityNameExtra = facility;
		requesttype = type;
		
		/** BUILDING THE SharedPreferences **/
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);	// Open shared preferences
		
		// USER INPUT
		url = sharedPref.getString(UrlKey, UrlKey);
		// As with url, a missing preference falls back to its own key name, so an unset value is
		// passed on as that literal key string and never as null.
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		
		if (anArray != null)
		{
	        //Defining our adapter for the list
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, anArray);
			mList.setAdapter(adapter); // Setting the adapter to the list
	        
			//Here we are linking an event to the ListView so when a user clicks on one of the items in the list the program responds
	        mList.setOnItemClickListener(new OnItemClickListener() {
	          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		       
	        	  // The cast assumes every element of the list passed in is a String.
	        	  String parentItem = (String) parent.getItemAtPosition(position);	// Figure out what was clicked
	        	  
	        	  // The prefix is stripped to get the bare number, e.g. "Order Number: 1234"
	        	  // becomes "1234". Items without the prefix pass through unchanged.
	        	  orderNumberExtra = parentItem.replace("Order Number: ", "");
	        	  
	        	  // An AsyncTask instance can run only once, so every click needs a new task.
	        	  new GetPicksTask().execute();	// Activate server communication
	        	  
	            }
	          });
		}
						
		else 
		{
			Toast notfound = Toast.makeText(OrderListActivity.this, "No Orders Found" ,Toast.LENGTH_LONG);
			// The default toast offsets are halved, which moves it nearer the centre.
			notfound.setGravity(Gravity.CENTER, notfound.getXOffset() / 2, notfound.getYOffset() / 2);
			notfound.show();
		}
		
	}	// End of OnCreate
	
	// Keys for the shared preferences
	public static final String MyPREFERENCES = "sharedPref";
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    // Will hold user data read from the preferences
	String url;
	String warehouseName;
	String userName;
	String password;
	SharedPreferences sharedPref;
    // For debugging
	private static final String TAG = "GetOrderPicks: ";
	// Raw XML response from the server
	String xmlResponse = null;
    
	public class GetPicksTask extends AsyncTask<String, Integer, ArrayList> {

		private ProgressDialog dialog = new ProgressDialog(OrderListActivity.this);	// Should be self explanatory
		// The tapped order, kept when the task is created so a later tap can't relabel this one
		private String orderNumber = orderNumberExtra;
		
        protected void onPreExecute() {
            dialog.setMessage("Searching...");
            // Cancelling only hides the dialog; the request keeps running and onPostExecute still
            // opens the picks page.
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
    }
		
        protected ArrayList doInBackground(String... args)
		{
        	// Catch our values
        	String facility = facilityNameExtra;
        	String customer = customerNameExtra;
        	// These fields are read on the background thread; the order number was kept when the
        	// task was created.
        	String ordNum = orderNumber;       	
            
            ArrayList picks = null;
            
        	// If either ID is missing, the server is never contacted and null is returned.
        	if((customer != null) && (facility != null)) { 	// Check to make sure Customer ID and Facility ID made it here okay
        		
        		// MAKE THAT URL BABY!
    			ServerUrl urlBuilder = new ServerUrl();
    			String serverUrl = null;
    			try {
    				// An encoding failure is only printed, and serverUrl stays null for the steps
    				// below.
    				serverUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
    			} catch (UnsupportedEncodingException e2) {
    				e2.printStackTrace();
    			}
    			
    			// LETS BUILD THAT XML
    			XMLSerializer xmlSerializer = new XMLSerializer();
    			String xmlString = null;
    	    	try {
    				xmlString = xmlSerializer.getOrderPicksRequest(warehouseName, facility, customer, ordNum);
    			} catch (Exception e1) {
    				e1.printStackTrace();
    			}
		
    	    	
    			try {
    	    	DefaultHttpClient searchHttpClient = new DefaultHttpClient();	// New client object
    	    	HttpPost httppost = new HttpPost(serverUrl);	// New POST object in which to send out the order picks request
    			
    			httppost.addHeader("Accept", "text/xml");
    			httppost.addHeader("Content-Type", "application/xml");
    			
    				StringEntity se = new StringEntity(xmlString, "UTF-8");	// Package up the request
    				se.setContentType("application/xml");
    				httppost.setEntity(se);										// Load the newly created object

    				HttpResponse searchResponse = searchHttpClient.execute(httppost);	// Send the client that is armed with a POST

    				BasicResponseHandler searchResponseHandler = new BasicResponseHandler();	// New object that handles our return
    				if(searchResponse != null){
        				try{
        				// BasicResponseHandler throws HttpResponseException for a status of 300 or
        				// above, so any non-success reply leaves picks null.
        				xmlResponse = searchResponseHandler.handleResponse(searchResponse);	// More of the same
        				Log.i(TAG, xmlResponse);
        				// Take the result set and place it in an array
        				picks = XML.getResultSet(XML.loadXMLFromString(xmlResponse));	// This is where our data is stored
        				} catch (HttpResponseException e) {
        					e.printStackTrace();	// Most likely 404 not found
        				} catch (IOException e) {
    						e.printStackTrace();	// Most likely cannot connect
    					}
        			}

				// xmlResponse is a field, so when this request fails it still holds the previous
				// click's response, and that older text is what gets logged here.
				Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
        	}	// end of null check
        // On any failure above this is still null.
        return picks;	// Return the data for the next page
		}

	        
		/**
		 * This runs on the UI thread and opens the picks page, or tells the user when the list is
		 * null because the request failed.
		 */
		protected void onPostExecute(ArrayList picks) {
			dialog.dismiss(); // Remove loading bar
			if (picks == null) {
				Toast failed = Toast.makeText(OrderListActivity.this, "Cannot Connect to Server", Toast.LENGTH_LONG);
				failed.setGravity(Gravity.CENTER, failed.getXOffset() / 2, failed.getYOffset() / 2);
				failed.show();
				return;
			}
			// CLASS OPEN AND SEND VALUES TO PICKS ACTIVITY
  		    Intent openPicksActivity = new Intent(OrderListActivity.this, PicksScroll.class);
  		    openPicksActivity.putExtra("anArray", picks);
  		    openPicksActivity.putExtra("customer", customerNameExtra);
  		    openPicksActivity.putExtra("facility", facilityNameExtra);
  		    openPicksActivity.putExtra("orderNumber", orderNumber);

  		    startActivity(openPicksActivity);
		}
		
	}
	
}
