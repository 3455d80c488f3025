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
import org.apache.http.protocol.HTTP;

/**
 * Collects inquiry filters and posts them as XML to the RF entry URL from a background task. A
 * non-empty result list opens InventoryInquiryResponse; otherwise "Inventory Not Found" is shown.
 */
public class InventoryInquiryRequest extends Activity {
    // ********************************************************************************************************************************************************************
    /*
     * DESCRIPTION: THE FOLLOWING CLASS INTERFACES WITH THE INVENTORY ENTRY URL IN ORDER TO PROVIDE THE RESPECTED SERVER RESPONSE.
     */
    // ********************************************************************************************************************************************************************

    // CREATE VARIABLES
    EditText facilityNameInput;
    AutoCompleteTextView customerNameInput;
    EditText palletIdInput;
    EditText locationNameInput;
    EditText warehouseSkuInput;
    Button search;
    Button clear;
    
    String facilityName;
    String serverUrl = null;
    String xmlResponse = null;
    // DEFINE REQUEST CODES
    static final int REQUEST_BARCODE_PALLET = 200;
    static final int REQUEST_BARCODE_LOCATION = 300;
    static final int REQUEST_BARCODE_WAREHOUSESKU = 400;
    // INITIATE VARIABLES FOR THE SHAREDPREFRENCES
    public static final String MyPREFERENCES = "sharedPref";
    public static final String UrlKey = "cmpUrlKey";
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String FacilityKey = "facilityKey";
    SharedPreferences sharedPref;
	private static final String TAG = "InventoryInquiryRequest: ";
	String url;
    String warehouseName;
	String userName;
    String password;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventoryinquiry);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// SET THE VALUES AND TEXTFIELDS
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);
		locationNameInput = (EditText) findViewById(R.id.locationNameInput);
		warehouseSkuInput = (EditText) findViewById(R.id.warehouseSkuInput);
		search = (Button) findViewById(R.id.search);
		clear = (Button) findViewById(R.id.clear);
		
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Each lookup falls back to its own key name, so these fields are never null here. An
		// unset URL, for example, comes back as the literal text "cmpUrlKey".
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);
		facilityName = sharedPref.getString(FacilityKey, FacilityKey);
		
		// POPULATE THE INPUT FIELD WITH THE STORED CUSTOMERNAME
		loadListData();
		
		if(facilityName != null){
			// When no facility was saved, this shows the fallback text "facilityKey".
			facilityNameInput.setText(facilityName);
		}
		
		// IMPLEMENT THE BUTTON TASK
		search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				if (facilityNameInput.getText().toString().length() > 0 && customerNameInput.getText().toString().length() > 0) {
					// CREATE A NEW SERVERURL
					ServerUrl urlBuilder = new ServerUrl();
					
					// CALL IN THE APPROPRIATE URL
					try {
						serverUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
		            // START ASYNTASK
					new InventoryInquiryTask().execute();
				} else {
					Toast toast=Toast.makeText(InventoryInquiryRequest.this, "Error: Required Data is missing", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
            }
        });
		
		// IMPLEMENT THE BUTTON TASK
		clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		clearData();
            }
        });
		
		// LOCATION BARCODE SCANNER
		locationNameInput.setOnLongClickListener(new View.OnLongClickListener() {
		    // Any exception while starting the scanner is printed and dropped, so the field can
		    // still be filled by hand.
		    public boolean onLongClick(View v) {
		        try {
		            //start the scanning activity from the com.google.zxing.client.android.SCAN intent
		            IntentIntegrator scanIntegrator =  new IntentIntegrator(InventoryInquiryRequest.this);
		            scanIntegrator.addExtra("SCAN_MODE", "CODE_128");
		            scanIntegrator.setRequestCode(REQUEST_BARCODE_LOCATION);
		            scanIntegrator.initiateScan();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    	
		    	// Returning false leaves the long press unconsumed, so the field's own long-press
		    	// handling still runs.
		    	return false;
		    }
		});
		
		// PALLET BARCODE SCANNER
		palletIdInput.setOnLongClickListener(new View.OnLongClickListener() {
		    public boolean onLongClick(View v) {
		        try {
		            //start the scanning activity from the com.google.zxing.client.android.SCAN intent
		            IntentIntegrator scanIntegrator =  new IntentIntegrator(InventoryInquiryRequest.this);
		            scanIntegrator.addExtra("SCAN_MODE", "CODE_128");
		            scanIntegrator.setRequestCode(REQUEST_BARCODE_PALLET);
		            scanIntegrator.initiateScan();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    	
		    	return false;
		    }
		});
		
		// WAREHOUSE SKU BARCODE SCANNER
		warehouseSkuInput.setOnLongClickListener(new View.OnLongClickListener() {
		    public boolean onLongClick(View v) {
		        try {
		            //start the scanning activity from the com.google.zxing.client.android.SCAN intent
		            IntentIntegrator scanIntegrator =  new IntentIntegrator(InventoryInquiryRequest.this);
		            scanIntegrator.addExtra("SCAN_MODE", "CODE_128");
		            scanIntegrator.setRequestCode(REQUEST_BARCODE_WAREHOUSESKU);
		            scanIntegrator.initiateScan();
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    	
		    	return false;
		    }
		});
    }
	
    // OBTAIN THE STUFF FROM THE DATABASE FOR THE AUTOCOMPLETETEXIEW
    private void loadListData() {
        // connecting to database
        CustomerHandler db = new CustomerHandler(getApplicationContext());
 
        // The list goes straight into the adapter, and the dropdown shows each element's
        // toString().
        List allCustomers = db.getAllCustomers();
        
        // Creating an array adapter with the stored customers and the standard dropdown layout resource
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, allCustomers);
         
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        customerNameInput.setAdapter(adapter);
    }

    public void insertCustomer() {
        String customerName = customerNameInput.getText().toString();

        // Whitespace-only input is ignored. Accepted text is stored with its original spacing,
        // because customerName itself is not trimmed.
        if (customerName.trim().length() > 0) {
            CustomerHandler db = new CustomerHandler(getApplicationContext());

            // inserting new customer name into database
            db.insertCustomer(customerName);

            // making input filed text to blank
            customerNameInput.setText("");

            // Hiding the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Each scan branch needs RESULT_OK. A cancel from any request shows "Scan Cancelled", and
     * other result codes change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // get the extras that are returned from the intent
        if (requestCode == REQUEST_BARCODE_LOCATION && Activity.RESULT_OK == resultCode) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");
            locationNameInput.setText(contents);
            
        }  else if (requestCode == REQUEST_BARCODE_PALLET && Activity.RESULT_OK == resultCode) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");
            palletIdInput.setText(contents);
            
        }  else if (requestCode == REQUEST_BARCODE_WAREHOUSESKU && Activity.RESULT_OK == resultCode) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            intent.getStringExtra("SCAN_RESULT_FORMAT");
            warehouseSkuInput.setText(contents);
            
        } else if(resultCode == Activity.RESULT_CANCELED) {
            //handle cancel
            Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
        }   
    }
    
    /**
     * The facility field is left as is, so it keeps the value loaded from preferences.
     */
    public void clearData() {
	    // CLEAR THE TEXTVIEWS
	    customerNameInput.setText(null);
	    warehouseSkuInput.setText(null); 
	    palletIdInput.setText(null);
	    locationNameInput.setText(null);
    }
	
	
	// INITIATE THE SERVER CONNECTION OPERATION CLASS
	public class InventoryInquiryTask extends AsyncTask<String, Integer, ArrayList>
	{
		/**
		 * The dialog is built when the task object is created, which happens on the UI thread
		 * inside the search click handler.
		 */
		private ProgressDialog dialog = new ProgressDialog(InventoryInquiryRequest.this);
		String serverMessage = null;
        String line = "";
        String aReturn = "";
        String parsedResponse = null;
		
		@Override
		protected void onPreExecute() {
	        this.dialog.setMessage("Searching...");
	        // The cancel listener does nothing, so cancelling only hides the dialog. The request
	        // keeps running and onPostExecute still fires.
	        this.dialog.setCancelable(true);
	        this.dialog.show();
	        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	            }
	        });
		}
		
		@SuppressWarnings({ "unchecked"})
		@Override
		protected ArrayList doInBackground(String... strings) {
			// ASSIGN VALUES TO THE VARIABLES
			String customer = customerNameInput.getText().toString();
            String warehouseSku = warehouseSkuInput.getText().toString();
            String palletId = palletIdInput.getText().toString();
            String locationName = locationNameInput.getText().toString();
            // Stays null unless every step below succeeds, and null ends up as "Cannot Connect
            // to Server".
            ArrayList anArray = null;
            
			// CHECK IF THE CUSTOMER AND WAREHOUSESKU EXISTS
			if(customer != null && warehouseSku != null){
				
				// CREATE A NEW SERVERURL WITH ALL USER INFORMATION
				ServerUrl urlBuilder = new ServerUrl();
				String entryUrl = null;
				
				// CALL IN THE APPROPRIATE URL AND CHECK IF THE URL COMES BACK CORRECTLY
				try {
					// The stored user name, password and base URL go into the entry URL. If
					// encoding fails, entryUrl stays null and no request is sent.
					entryUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(entryUrl != null){
					// BUILD THE INVENTORY INQUIRY REQUEST XML
					String inventoryXML = null;
					
					try {
						// Every filter is passed through, and empty fields go in as empty strings.
						inventoryXML = XMLSerializer.inventoryInquiryRequest(warehouseName, facilityName, customer, warehouseSku, palletId, locationName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e(TAG, inventoryXML);
					
				    try {
				    // DEFINE THE NEW APACHE HTTPCLIENT
				    DefaultHttpClient httpClient = new DefaultHttpClient();
				    HttpPost httpPost = new HttpPost(entryUrl);
				    // DEFINE THE HEADERS
				    httpPost.addHeader("Accept", "text/xml");
				    httpPost.addHeader("Content-Type", "application/xml");
				    
				    	// CREATE A STRINGENTITY FROM THE REQUEST XML
			        	StringEntity xmlEntity = new StringEntity(inventoryXML, HTTP.UTF_8);
			        	// Replaces the text/plain type that StringEntity sets by default, so the
			        	// body is labelled application/xml with UTF-8 bytes.
			        	xmlEntity.setContentType("application/xml");
			        	httpPost.setEntity(xmlEntity);
			        	
	
			        	// EXECUTE THE HTTPPOST AND STORE THE RESPONSE
				        HttpResponse response = httpClient.execute(httpPost);
				        
				        // DEFINE THE HANDLRRESPONSE AND USE TO RETRIEVE THE RESPONSE
				        BasicResponseHandler handler = new BasicResponseHandler(); 
				        
				        if(response != null) {
				        	try {
				        		// BasicResponseHandler throws HttpResponseException for any status
				        		// of 300 or above, so an error status leaves anArray null.
				        		xmlResponse = handler.handleResponse(response);
				        		Log.i(TAG, xmlResponse);
				        		// InventoryInquiryResponse casts each row to a HashMap and reads
				        		// the keys CustomerName, WarehouseSku, PalletId, LocationName and
				        		// Qty.
				        		anArray = XML.getResultSet(XML.loadXMLFromString(xmlResponse));
				        		
				        	} catch (HttpResponseException e) {
				        		e.printStackTrace();
				        	} catch (IOException e) {
				        		e.printStackTrace();
				        	}
				        }
	
				        Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
				    } catch (Exception e) {
			        	e.printStackTrace();
				    }
				}
			}
			return anArray;
		}
		
		@Override
		protected void onPostExecute(final ArrayList anArray) {
	        // The dialog is dismissed before branching, so it closes whether or not results were
	        // found.
	        this.dialog.dismiss();
	    	Log.i(TAG,"Ran without Error");
	    	System.out.println(anArray);
	    	// A null list means the request failed; an empty one that nothing was found.
	    	if(anArray != null && !anArray.isEmpty()){
	    		Intent resultIntent = new Intent(InventoryInquiryRequest.this, InventoryInquiryResponse.class);
	    		// The list goes as a Serializable extra, and the key "anArray" must match
	    		// getSerializableExtra in InventoryInquiryResponse.
	    		resultIntent.putExtra("anArray", anArray);
	    		InventoryInquiryRequest.this.startActivity(resultIntent);
	    	} else if (anArray == null) {
				Toast toast=Toast.makeText(InventoryInquiryRequest.this, "Cannot Connect to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
	    	} else {
	    		// DISPLAY THAT NO INVENTORY WAS FOUND
				Toast toast=Toast.makeText(InventoryInquiryRequest.this, "Inventory Not Found", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
	    	}
		}
	}

}
