/*
 * Android screen that moves a pallet, found by its id, to a destination location through the
 * warehouse server. A confirm click copies the pallet and location fields into activity fields and
 * builds the server URL from the saved user name, password and base URL. MoveByIdTask then puts
 * those values, with the warehouse and facility names from shared preferences, into XML, posts it
 * and parses the reply. Long-pressing either input starts a barcode scan, and onActivityResult
 * writes the result back into that input. The reply is shown as a toast, and only the exact text
 * "Move Complete" clears both inputs.
 */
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoveByIdRequest extends Activity {
	
	/**
	 * Preference file name and keys read in onCreate; each key constant's value also serves as the
	 * fallback returned when that key is absent.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
    public static final String UrlKey = "cmpUrlKey";
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String FacilityKey = "facilityKey";
    
	SharedPreferences sharedPref;
	String url, warehouseName, password, userName;
	
	EditText fromPalletId, toLocationName;
	EditText facilityNameInput, fromLocationName, quantityMoved, toPalletIdInput;
	AutoCompleteTextView customerNameInput;
	/**
	 * palletId and toLocationText are set by the confirm click and read later by MoveByIdTask;
	 * facilityName is only ever taken from preferences, not from an input.
	 */
	String facilityName, palletId, locationName, toLocationText, toPalletId;
		
	private static final String TAG = "StandardMoveRequest: ";
	
	/**
	 * serverUrl must be set before the task runs because doInBackground posts to it; xmlResponse
	 * holds the latest raw reply.
	 */
	String serverUrl = null, xmlResponse = null;
	
	Button confirmMove;
	
	Button clear;
	
	/**
	 * Request codes handed to the scanner and matched again in onActivityResult to decide which
	 * input receives the scanned text.
	 */
	static final int REQUEST_BARCODE_FROMLOCATION = 300;
	static final int REQUEST_BARCODE_TOLOCATION = 350;
	static final int REQUEST_BARCODE_FROMPALLET = 200;
	static final int REQUEST_BARCODE_TOPALLET = 250;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.palletmove);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        fromPalletId = (EditText) findViewById(R.id.palletIdInput);
		toLocationName = (EditText) findViewById(R.id.toLocationInput);
		confirmMove = (Button) findViewById(R.id.confirm);
		clear = (Button) findViewById(R.id.clearEntry);
		
   	 	sharedPref = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
			
		// getString returns the given default when a key is missing, so each value falls back to
		// the key's own name rather than null.
		url = sharedPref.getString(UrlKey, "cmpUrlKey");
		warehouseName = sharedPref.getString(WarehouseKey, "cmpNameKey");
		userName = sharedPref.getString(UserKey, "appUserKey");
		password = sharedPref.getString(PasswordKey, "userPasswordKey");
		facilityName = sharedPref.getString(FacilityKey, "facilityKey");
		
		confirmMove.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Both inputs need at least one character, and whitespace counts; otherwise a
				// centered error toast is shown and nothing is sent.
				if (fromPalletId.getText().toString().length() > 0 && toLocationName.getText().toString().length() > 0) {
					palletId = fromPalletId.getText().toString();
					toLocationText = toLocationName.getText().toString();
					ServerUrl urlBuilder = new ServerUrl();
					try {
						// If encoding fails the exception is only printed and serverUrl keeps its
						// earlier value, which is null before the first successful build.
						serverUrl = urlBuilder.GetRFEntryUrl(userName, password, url);	
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A fresh task is created per click because an AsyncTask instance can be
					// executed only once.
					new MoveByIdTask().execute();
				} else {
					Toast toast = Toast.makeText(MoveByIdRequest.this,"Error: Required Data is missing", Toast.LENGTH_LONG);
					// Halving the toast's default offsets keeps it close to the screen center.
					toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2,toast.getYOffset() / 2);
					toast.show();
				}
			}
		});	
		
		clear.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				clearData();
			}
		});	
		
		toLocationName.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(
							MoveByIdRequest.this);
					integrator.setRequestCode(REQUEST_BARCODE_TOLOCATION);
					integrator.initiateScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false leaves the long press unconsumed, so the view's own long-press
				// handling still runs after the scan is started.
				return false;
			}
		});
		
		fromPalletId.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					IntentIntegrator integrator = new IntentIntegrator(
							MoveByIdRequest.this);
					integrator.setRequestCode(REQUEST_BARCODE_FROMPALLET);
					integrator.initiateScan();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
             
	}
	
protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		
		// Each scan branch needs both the matching request code and RESULT_OK; a cancelled result
		// from any request falls through to the last branch and shows a toast.
		if(requestCode == REQUEST_BARCODE_TOLOCATION && resultCode == RESULT_OK){
			
			String contents = intent.getStringExtra(
					"SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			toLocationName.setText(contents);
			
		}	else if(requestCode == REQUEST_BARCODE_FROMPALLET && resultCode == RESULT_OK){
			
			String contents = intent.getStringExtra(
					"SCAN_RESULT");
			String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
			fromPalletId.setText(contents);
			
		}	
		
		else if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplicationContext(), "Scan Cancelled",
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void clearData(){
		
		// Only the two inputs are reset; the cached palletId, toLocationText and preference values
		// stay as they were.
		fromPalletId.setText(null);
		toLocationName.setText(null);
				
	}
	
	//Async class used to run the XML Serializer, Server connection and XML parser // 
	public class MoveByIdTask extends AsyncTask<String, Integer, String> {
		/**
		 * Built with the activity as context, shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(MoveByIdRequest.this);
		String serverMessage = null, line = "", aReturn = "",parsedResponse = null;
			
		// executes before doInBackground
		protected void onPreExecute() 
		{
			this.dialog.setMessage("Searching...");
			// Cancelling only closes the dialog; the empty listener does not stop the task, so its
			// result still reaches onPostExecute.
			this.dialog.setCancelable(true);
			this.dialog.show();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					
					
				}
			});
		}
		
		@Override
		protected String doInBackground(
				String... params) {
			
			//Collect the entered values for the XML Serializer
			String facility = facilityName;
			String fromPallet = palletId;
			String toLocation = toLocationText;
			
			// If any value is null no request is made and the method returns null, since
			// parsedResponse starts as null.
			if(fromPallet != null && facility != null && toLocation != null)
			{
				String xml;
				
				// Any exception from building the XML or sending it is printed and swallowed, and
				// parsedResponse then keeps this failure text.
				parsedResponse = "Cannot Connect to Server";
				try {
					xml = XMLSerializer.moveByIdRequest(warehouseName, facility, fromPallet, toLocation);
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(serverUrl);
	
					 httpPost.addHeader("Accept","text/xml");
				     httpPost.addHeader("Content-Type", "application/xml");
				     try {
				    	  StringEntity xmlEntity = new StringEntity(xml, "UTF-8");
				          xmlEntity.setContentType("application/xml");
				          httpPost.setEntity(xmlEntity);
				          HttpResponse response = httpClient.execute(httpPost);
				          
				          BasicResponseHandler handler = new BasicResponseHandler();
				          
				          try {	        	  
				        	  	  if(response != null)
						          {
				        	  		  // handleResponse returns the body as a string and throws
				        	  		  // HttpResponseException for error status codes, which leaves
				        	  		  // the failure text in place.
				        	  		  xmlResponse = handler.handleResponse(response);
				        	  		  Log.i(TAG, xmlResponse);
				        	  		  XMLParserRequest parserRequest = new XMLParserRequest();
				        	  		  parsedResponse = parserRequest.onRequestSuccess(xmlResponse);
						          }
						      } catch (HttpResponseException e) {
						    	  e.printStackTrace();
						      } catch (IOException e) {
						    	  e.printStackTrace();
						      }
				      } catch (Exception e) {
				    	  	e.printStackTrace();
				      }
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
			return parsedResponse;
		}
		
		protected void onPostExecute(String serverMessage)
	    {   
	    	//Dismisses the loading dialog
	    	this.dialog.dismiss();
		
	    	Toast toast = Toast.makeText(MoveByIdRequest.this, serverMessage, Toast.LENGTH_LONG);
	    	toast.setGravity(Gravity.CENTER,toast.getXOffset() / 2,toast.getYOffset() / 2);
	    	toast.show();
	    	
	    	// Any other reply, including the failure text, keeps the inputs so the same move can
	    	// be retried.
	    	if("Move Complete".equals(serverMessage)){
	    		clearData();
	    	}
	    }
	}	
}
