/*
 * Lets a user search a server for orders to ship by facility and customer, then opens
 * ShipOrderListActivity with the orders it finds. onCreate reads connection settings and a default
 * facility from shared preferences, fills the customer field's suggestions and wires the search
 * button to GetOrdersTask. The task posts an XML request to the URL built by ServerUrl, parses the
 * reply into a list with XML.getOrderList, and keeps the raw reply in xmlResponse so onPostExecute
 * can forward both. insertCustomer saves a typed customer name to the local database, and
 * onActivityResult copies a scan result into the order-number field.
 */
package com.rennovio.android.request.rf.shipping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetOrdersToShipRequest extends Activity {

	private static final String TAG = "BrowseOrders: ";
	
	/**
	 * The preference file name and these keys are the same strings LoadOrderListActivity uses, so
	 * both screens read the same saved connection settings.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	SharedPreferences sharedPref;
	AutoCompleteTextView customerNameInput; 
	EditText orderNumberInput;
	EditText facilityNameInput;
	/**
	 * customerName and facilityName are overwritten from the input fields on each search, so they
	 * hold the last values used, not the saved ones.
	 */
	String customerName = null;
	/**
	 * Set on the worker thread by GetOrdersTask and read later in onPostExecute, which forwards it
	 * as the "result" extra.
	 */
	String xmlResponse = null;
	String parsedXML = null;
	String url;
	String warehouseName;
	String userName;
	String password;
	String facilityName;
	ArrayList<String> customers = new ArrayList<String>();
    
    /**
     * Request code that onActivityResult matches before it accepts a scan result.
     */
    static final int REQUEST_ORDERNUMBER = 200;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.browseorders); 


        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        facilityNameInput = (EditText)findViewById(R.id.facilityNameInput);
        orderNumberInput = (EditText)findViewById(R.id.orderNumberInput);
        customerNameInput = (AutoCompleteTextView)findViewById(R.id.customerNameInput);
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    
        
        // Each lookup falls back to its key string when nothing was saved, so an unset URL comes
        // back as "cmpUrlKey" rather than null.
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        facilityName = sharedPref.getString(FacilityKey, FacilityKey);
        
		// Must run after customerNameInput is found, because it sets an adapter on that view.
		loadListData();
		
	    Resources res = getResources();
	    
	    
	    String[] customerarray = res.getStringArray(R.array.customerList);
	    
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>
	    (getApplicationContext(),android.R.layout.simple_dropdown_item_1line,customerarray);
	    
	    // Suggestions appear only once two characters have been typed.
	    customerNameInput.setThreshold(2);
	    // Replaces the adapter that loadListData set a few lines earlier, so the dropdown offers
	    // the entries of the customerList string array.
	    customerNameInput.setAdapter(adapter);

        
        
		
        Button button = (Button) findViewById(R.id.searchOrder);
        
               
        // Prefills the facility field with the saved facility, or with the key string when none
        // was saved.
        if (facilityName != null){
        	facilityNameInput.setText(facilityName);
        }
       
     	              
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	if (facilityNameInput.getText() == null || customerNameInput.getText() == null){
            		CharSequence text = "Please Enter a Customer and Facility Name";
            		int duration = Toast.LENGTH_LONG;

            		Toast toast = Toast.makeText(GetOrdersToShipRequest.this, text, duration);
            		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            		toast.show();
            	}
            	else{
            		facilityName = facilityNameInput.getText().toString();
                	customerName = customerNameInput.getText().toString();
                	
	                try{
	                	XMLSerializer xmlserializer = new XMLSerializer();
	                	xmlserializer.getOrdersRequestXML(warehouseName, facilityName, customerName);
		    	
	                }
		    	catch(Exception e) {
		    		
		    		e.printStackTrace();
		    	} 	
                
                }
            }
        });
        // Replaces the listener set above
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Shows an error toast if either input view was not found in the layout; otherwise
            	// runs the search off the UI thread.
            	if (customerNameInput == null || facilityNameInput == null){
            		
            		CharSequence text = "Error: Missing Required Data";
            		int duration = Toast.LENGTH_LONG;

            		Toast toast = Toast.makeText(GetOrdersToShipRequest.this, text, duration);
            		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            		toast.show();
            	}else
                new GetOrdersTask().execute();
            }
        });


    }
    
    
    /**
     * Runs one order search: the request is built and sent in doInBackground, and onPostExecute
     * decides between opening the list and showing a toast.
     */
    public class GetOrdersTask extends AsyncTask <String, Integer, ArrayList> {
        /**
         * Built when the task is constructed, which happens in the button's click handler on the
         * UI thread.
         */
        private ProgressDialog dialog = new ProgressDialog(GetOrdersToShipRequest.this);

        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("Searching...");
            this.dialog.setCancelable(true);
            this.dialog.show();
            // The cancel listener does nothing, so cancelling only closes the dialog; the request
            // keeps running and onPostExecute still runs.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
            {
				public void onCancel(DialogInterface arg0) {
					
				}
            });
        }

        // automatically done on worker thread (separate from UI thread)
        protected ArrayList doInBackground(final String... args) {
            // Reads both fields as they are when the worker starts; edits made after that are not
            // part of this request.
            String facility = facilityNameInput.getText().toString();
            String customer = customerNameInput.getText().toString(); 
            ArrayList result = null;
            
            if (customerNameInput.getText() == null || facilityNameInput.getText() == null){
            	//Handled by failed post execute
            }
            else{
            
                ServerUrl serverurl = new ServerUrl();
                
                String rfGetOrdersToShipUrl = null;
                try {
                	// The URL is built from the saved user name, password and base URL; an
                	// encoding failure leaves it null and the post below then fails into the outer
                	// catch.
                	rfGetOrdersToShipUrl = serverurl.GetRFEntryUrl(userName, password, url);
                } catch (UnsupportedEncodingException e1) {
                	e1.printStackTrace();
                }
                
                String getOrdersToShipRequest = null;
                try {
                	// Builds the request body from the saved warehouse name and the typed facility
                	// and customer; any failure leaves it null.
                	getOrdersToShipRequest = XMLSerializer.getOrdersToShipRequest(warehouseName, facility, customer, null);
                } catch (Exception e) {
            		e.printStackTrace();
                } 
                
                Log.e(TAG, getOrdersToShipRequest);
            
                try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(rfGetOrdersToShipUrl);

                // The request is sent as XML and asks for an XML reply.
                httpPost.addHeader("Accept", "text/xml");
                httpPost.addHeader("Content-Type", "application/xml");

                	StringEntity entity = new StringEntity(getOrdersToShipRequest, "UTF-8");
                	entity.setContentType("application/xml");
                	httpPost.setEntity(entity);
                	HttpResponse response = httpClient.execute(httpPost);
                	
                	// BasicResponseHandler returns the body as a string for a success status and
                	// throws HttpResponseException otherwise, which leaves result null.
                	BasicResponseHandler handler = new BasicResponseHandler();

                	if (response != null){
                		try {
							xmlResponse = handler.handleResponse(response);
							Log.i(TAG, xmlResponse);
							// The raw reply is parsed into a DOM and turned into the list of order
							// lines shown on the next screen.
							result = XML.getOrderList(XML.loadXMLFromString(xmlResponse));
   
						} catch (HttpResponseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
                	}
                	
                	Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
                	
                	
                	
                } catch (Exception e){
                	
                	// Any failure in building, sending or parsing ends here with result still
                	// null, which onPostExecute reports as "Cannot Connect to Server".
                	e.printStackTrace();
                }
            }

            System.out.println(result);
            
            return result;
        }

        // can use UI thread here
        protected void onPostExecute(final ArrayList result) {
            // The dialog is closed before any branch, so it goes away even when no screen opens.
            this.dialog.dismiss();
            
            

    
            // A null result (the request failed) and an empty one each show a toast instead of
            // opening the list.
            if (result != null && result.size() > 0){

                
                // Reads the fields again at this point, so a value edited while the search ran is
                // the one passed on.
                customerName = customerNameInput.getText().toString();   
                String facility = facilityNameInput.getText().toString();
                
                Intent intent = new Intent(GetOrdersToShipRequest.this, ShipOrderListActivity.class);
                // The list is passed as a Serializable extra; these keys match the ones
                // LoadOrderListActivity reads in onCreate.
                intent.putExtra("anArray", result);
                intent.putExtra("result", xmlResponse);
                intent.putExtra("customer", customerName);
                intent.putExtra("facility", facility);
                intent.putExtra("type", "ship");
                Log.i("facilityExtra", facility);
                startActivity(intent);
            }
            else if (result == null) {
                Toast.makeText(getApplicationContext(), "Cannot Connect to Server", Toast.LENGTH_LONG).show();
            }
            else{
            	Context context = getApplicationContext();
        		CharSequence text = "No Orders Found";
        		int duration = Toast.LENGTH_LONG;

        		Toast toast = Toast.makeText(context, text, duration);
        		toast.show();
            }

        }
    }
    
	     /* Fills the customer field's suggestions from the customers stored
	      * in the SQLite database
	      */
	     private void loadListData() {
	         CustomerHandler store = new CustomerHandler(getApplicationContext());
			 // The raw List goes straight into the adapter, and each item is shown by its toString
			 // value.
			 List allCustomers = store.getAllCustomers();
			 
			 ArrayAdapter <String> adapter = new ArrayAdapter<String>(this,  
			         android.R.layout.simple_dropdown_item_1line, allCustomers);
			 adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			 
			 customerNameInput.setAdapter(adapter);
	         
	     }
	     
	     /**
	      * Saves the typed customer name so later calls to loadListData include it.
	      */
	     public void insertCustomer() {

	    	 // The name is trimmed only for the blank check and is stored as typed, so " abc " is
	    	 // saved with its spaces while "   " is not saved at all.
	    	 String customer = customerNameInput.getText().toString();

	         /* Store a non-blank customer name in the database and
	          * hide the keyboard
	          */
	         if(customer.trim().length()>0)
	            {
	        	 	CustomerHandler store = new CustomerHandler(getApplicationContext());
	        	 	
	                store.insertCustomer(customer);
	                
	                // Hides the keyboard only after a name was stored; a blank name leaves it
	                // open.
	                InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
	            }
	         

	     }
	     
	 	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Only a successful result for request code 200 fills the field; a cancel with any
			// request code shows the toast below.
			if (requestCode == REQUEST_ORDERNUMBER && resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				intent.getStringExtra("SCAN_RESULT_FORMAT");
				
				orderNumberInput.setText(contents);
				
				// Handle successful scan
			} else if (resultCode == RESULT_CANCELED) {
				Context context = getApplicationContext();
				CharSequence text = "Scan Cancelled";
				int duration = Toast.LENGTH_LONG;
				
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			} // Handle cancel

		}

	
}
