/*
 * Lists order strings passed in by the starting intent and, when one is tapped, fetches that
 * order's picks from the server and opens the ship request screen with them. onCreate reads the
 * order list, customer, facility and request type extras plus the stored server URL and
 * credentials, then binds the list; a tap stores the order number and starts DoShipRequestTask.
 * The task posts an XML picks request on a worker thread, parses the XML reply into a list, and
 * back on the UI thread either shows an error toast or starts DoShipRequest. Activity fields carry
 * the values between the tap, the worker thread and the result step.
 */
package com.rennovio.android.request.rf.shipping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class ShipOrderListActivity extends Activity {
	
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	
	private static final String	TAG = "GetOrderPicks: ";
	
	String customerNameExtra = null;
	String facilityNameExtra = null;
	String orderNumberExtra = null;
	String url;
	String warehouseName;
	String userName;
	String password;
	String xmlresult = null;
	String requesttype = null;
	/**
	 * Raw text of the server reply, written from the worker thread.
	 */
	String xmlResponse = null;
	
    private ListView mList;
    
    SharedPreferences sharedPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.orderlist);
	    
	    mList = (ListView) findViewById(R.id.list);
	    
	    Intent intent = getIntent();
	    
	    @SuppressWarnings("unchecked")
		ArrayList<String> orders = (ArrayList<String>) intent.getSerializableExtra("anArray");
	    String customerName = intent.getStringExtra("customer");
	    String facilityName = intent.getStringExtra("facility");
	    String typeOfRequest = intent.getStringExtra("type");
	    System.out.println(typeOfRequest);
	    System.out.println(orders);
	    
	    customerNameExtra = customerName;
	    facilityNameExtra = facilityName;
	    requesttype = typeOfRequest;
	    
	    sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	    // Each default is the key string itself, so a missing URL reads as "cmpUrlKey".
	    url = sharedPref.getString(UrlKey, UrlKey);
	    warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
	    userName = sharedPref.getString(UserKey, UserKey);
	    password = sharedPref.getString(PasswordKey, PasswordKey);
	    	    	    
	    // A null list gets a No Orders Found toast and no list binding; an empty but non-null list
	    // binds an empty list with no message.
	    if(orders != null){
	    	ArrayAdapter<String> arrayAdapter = 
	    	        new ArrayAdapter<String>(ShipOrderListActivity.this, android.R.layout.simple_list_item_1, orders);
	    		mList.setAdapter(arrayAdapter);
	    	
	    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 	{
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    	{
		    		/*User taps an order; load its picks and open the ship request screen*/
		    		String selectedFromList = (String) parent.getItemAtPosition(position);
		    		
		    		// Strips the label from the list text, e.g. "Order Number: 1042" becomes
		    		// "1042"; replace removes every occurrence, not only a leading one.
		    		orderNumberExtra = selectedFromList.replace("Order Number: ","");
		    		
		    		// The order number reaches the task through the orderNumberExtra field, not as
		    		// a task parameter, and each tap starts a new task.
		    		new DoShipRequestTask().execute();
		    	}
	    	});
	    }else{
	    			    			
			Toast toast = Toast.makeText(ShipOrderListActivity.this, 
                    "No Orders Found", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                    toast.getYOffset() / 2);						    			
			toast.show();
	    }
	}
	
		/**
		 * Runs the picks lookup off the UI thread; any String parameters passed to execute are not
		 * read, and the result is a raw list of parsed records.
		 */
		public class DoShipRequestTask extends AsyncTask<String, Integer, ArrayList> {
		    /**
		     * Created with the task, so each tap gets its own dialog tied to this activity.
		     */
		    private ProgressDialog dialog = new ProgressDialog(ShipOrderListActivity.this);
		
		    //called before your long task, here you can put up "please wait messages" etc.
		    @Override
		    protected void onPreExecute() {
		    	 dialog.setMessage("Searching...");
			     dialog.setCancelable(true);
			     dialog.show();
			      // Cancelling only closes the dialog: the listener is empty and the task is not
			      // cancelled, so onPostExecute still runs when the request ends.
			      dialog.setOnCancelListener(new OnCancelListener() {
			        public void onCancel(DialogInterface dialog) {
			        }
			      });
		    }
	
		    //step into a worker thread for the long work
		    @Override
		    protected ArrayList doInBackground(String... params) {
		    	
		    	StringEntity entity = null;
		    	String serverUrl = null;
		    	// Copies the shared fields when the background work starts, so the request uses
		    	// the values set by the tap.
		    	final String facilityNameLocal, customerNameLocal, orderNumberLocal;
		    	facilityNameLocal = facilityNameExtra;
		    	customerNameLocal = customerNameExtra;
		    	orderNumberLocal = orderNumberExtra;
		    	String entityRequest = null;
		    	ArrayList result = null;
		    	
		    	// Without both customer and facility no request is made and null is returned,
		    	// which onPostExecute reports as a connection failure.
		    	if((customerNameLocal != null) && (facilityNameLocal != null)){
		    		
		    		/** Get the Server Url*/		    		
		    		ServerUrl urlBuilder = new ServerUrl();
		    		
		    		try {
						serverUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
					} catch (UnsupportedEncodingException e1) {
						// The encoding failure is only printed; serverUrl then stays null for the
						// POST below.
						e1.printStackTrace();
					}
		    		
		    		/** Get the Xml Entity for the Post to Web Service*/
		    		try {		    			
		    			// Builds the request body from the stored warehouse name and the copied
		    			// facility, customer and order number.
		    			entityRequest = XMLSerializer.getOrderPicksRequest(warehouseName,facilityNameLocal,customerNameLocal,orderNumberLocal);
					
					} catch (Exception e) {
						e.printStackTrace();
					}
		    		
		    		Log.e(TAG, entityRequest);
		    		
		    		//make POST request to the given URL
			        try {
			    	DefaultHttpClient httpClient = new DefaultHttpClient();
			    	
			    	HttpPost httpPost = new HttpPost(serverUrl);
			        HttpResponse response = null;		        			        
			        
			        httpPost.addHeader("Accept", "text/xml");
			        httpPost.addHeader("Content-Type", "application/xml");
			        
			        	entity = new StringEntity(entityRequest,HTTP.UTF_8);
			    
			        	// The body is encoded as UTF-8 and labelled application/xml, matching the
			        	// Content-Type header added above.
			        	entity.setContentType("application/xml");
			        	
			        	httpPost.setEntity(entity);
			        	response = httpClient.execute(httpPost);
			        	ResponseHandler<String> responseHandler = new BasicResponseHandler();			        	
			        	
			        	if (response != null) { 
							try {
							    // this reads the result as a string value
							    xmlResponse = responseHandler.handleResponse(response);
							    
							    Log.i(TAG, xmlResponse);
							    // Parses the reply text into an XML document and converts it to
							    // the list of records handed on to DoShipRequest.
							    result = XML.getHashMap(XML.loadXMLFromString(xmlResponse)); 
							    
							} catch (HttpResponseException e) {
								e.printStackTrace(); // error status code - 300 or greater
							} catch (IOException e) {
								e.printStackTrace(); // something went wrong reading the response
							}
						}

						Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);	        
						
					} catch (Exception e) {
						// Any other failure, including network errors from execute, is printed and
						// leaves result null.
						e.printStackTrace();
					}
				}
		    	
		        // Stays null after any failure above; onPostExecute then tells the user and opens
		        // nothing.
		        return result;
		    }
	
		    //called when your work is done, this is back in the UI thread, good place for UI updates.
		    @Override
		    protected void onPostExecute(ArrayList result) {	
				// Dismissed first so the dialog closes on both the error and the success path.
				dialog.dismiss();
				Log.i(TAG, "Ran without Error");
				System.out.println(result);
				if (result == null) {
					Toast toast = Toast.makeText(ShipOrderListActivity.this, "Cannot Connect to Server", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
					return;
				}
				// Passes the parsed records, customer and facility, with the order number under
				// the key "ordernumber".
				Intent intent = new Intent(ShipOrderListActivity.this, DoShipRequest.class);
				intent.putExtra("anArray", result);
				intent.putExtra("customer", customerNameExtra);
				intent.putExtra("facility", facilityNameExtra);
				intent.putExtra("ordernumber", orderNumberExtra);
				startActivity(intent);		      
		    }
		
		  }

}
