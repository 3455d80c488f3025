/*
 * Sends a directed load request for one pallet to the server and reports the reply. onCreate reads
 * saved settings and the "anArray" intent extra; a non-empty list prefills the order, source
 * location, source pallet and requested quantity from its map entries. The user types the pallet
 * id, load-to location and quantity. The load button then starts DoLoadRequestTask, which
 * serializes these values with the warehouse and facility into XML and posts it to the ServerUrl
 * address. The parsed reply is toasted, and a null reply counts as success.
 */
package com.rennovio.android.request.rf.shipping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class DoDirectedLoadRequest extends Activity {
		
	//Layout Widgets
	EditText orderNumberInput;
	/**
	 * From-location, from-pallet and requested quantity are filled from the intent data. The
	 * pallet id, load-to location and load quantity fields are typed by the user and sent in the
	 * request.
	 */
	EditText fromLocationName;
	EditText fromPalletId;
	EditText qtyRequested;
	EditText palletIdInput;
	EditText loadToLocationName;
	EditText qtyLoad;
	EditText customerponumber;
		
	/**
	 * Read from preferences in onCreate. warehouseName and facilityName go into the load XML;
	 * userName, password and url build the server address.
	 */
	String warehouseName;
	String facilityName = null;
	String customerName = null;
	String userName;
	String password;
	String url;
	String customerOrderNumber = null;
	String ponumber = null;
	String orderNumber = null;
	
	
    // Used for logging
    private static final String TAG = "OrderPickQRScan";
    
	/**
	 * Same file and key strings as BrowseOrders, so this screen uses the settings saved for the
	 * whole app.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String SystemKey = "systemKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String ReceiptKey = "receiptKey";
	public static final String FacilityKey = "facilityKey";
	
	//Other Variables
	SharedPreferences sharedPref;
	
	/**
	 * Binds the widgets, loads settings, prefills from the intent and wires the cancel and load
	 * buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doloadrequest);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Widget Instances
		orderNumberInput = (EditText) findViewById(R.id.orderNumberInput);
		fromLocationName = (EditText) findViewById(R.id.fromLocationInput);
		fromPalletId = (EditText) findViewById(R.id.fromPalletId);
		qtyRequested = (EditText) findViewById(R.id.qtyRequested);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);
		loadToLocationName = (EditText) findViewById(R.id.loadToLocationNameInput);
		qtyLoad = (EditText) findViewById(R.id.loadQuantity);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		Button doLoadRequest = (Button) findViewById(R.id.rfDoLoadRequest);
		
		//Get saved preferences
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		url = sharedPref.getString(UrlKey, UrlKey);
		warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
		// Unlike the other keys, a missing facility falls back to the text "cmpFacilityKey"
		// instead of the key's own name.
		facilityName = sharedPref.getString(FacilityKey, "cmpFacilityKey");
		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);	
		
		//Get Load data from Intent
		@SuppressWarnings("unchecked")
		ArrayList<String> anArray = (ArrayList<String>)getIntent().getSerializableExtra("anArray");
		System.out.println(anArray);
		
		// Only a non-empty list prefills the fields; otherwise they stay as the layout defines
		// them.
		if(anArray.size() > 0){
			getLoadData();	
		}
		
		// Cancel just finishes this activity without sending anything.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		doLoadRequest.setOnClickListener( new View.OnClickListener(){

			public void onClick(View v) {
				// Send the load request
				if(orderNumberInput.getText().toString().length() > 0){
					new DoLoadRequestTask().execute();
				}else{
					 Toast toast = Toast.makeText(DoDirectedLoadRequest.this, "Enter Order Number", Toast.LENGTH_LONG);
					 toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				     toast.show();
				}
			}

		});
		
		
	}
	
	/**
	 * Reads the "anArray" extra again, this time as a list of maps keyed by field name.
	 */
	public void getLoadData(){
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String,String>>loadArray = (ArrayList<HashMap<String,String>>)getIntent().getSerializableExtra("anArray");
		Iterator<HashMap<String,String>> iterator = loadArray.iterator();
		
		// The outer loop runs once per entry and the inner loop writes every entry in turn, so the
		// fields end up showing the last entry. For example, with entries A and B the fields show
		// B's values.
		while(iterator!=null && iterator.hasNext()){
			iterator.next();
			for(int i=0; i<loadArray.size(); i++){
				HashMap<String, String>entry = loadArray.get(i);
				// The map keys OrderNumber, FromLocationName, FromPalletId and QtyRequested must
				// match what the sender put in each entry; a missing key sets the field to null.
				orderNumberInput.setText(entry.get("OrderNumber"));
				fromLocationName.setText(entry.get("FromLocationName"));
				fromPalletId.setText(entry.get("FromPalletId"));
				qtyRequested.setText(entry.get("QtyRequested"));
			}	
		}
		
	}
	
	/*
	 * AsyncTask<Params, Progress, Result>
	 */
	public class DoLoadRequestTask extends AsyncTask<String, Integer, String>
	{
		// The dialog that appears while we are loading
		private ProgressDialog dialog;
		
		String serverMessage = null;
		String line = "";
		String aReturn = "";
		
		/**
		 * The dialog belongs to this activity and is closed in onPostExecute.
		 */
		public DoLoadRequestTask()
		{
			this.dialog = new ProgressDialog(DoDirectedLoadRequest.this);
		}
		
		@Override
	    protected void onPreExecute()
	    {
			this.dialog.setMessage("Uploading...");
			this.dialog.setCancelable(true);
			this.dialog.show();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					// TODO cancel the asyncTask
				}
			});
	    }

		/*
		 * Sends the load request. The returned message, if any, is shown
		 * in a toast when execution is finished.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			
			/*
			 * Input Handling
			 */
			String orderNum = orderNumberInput.getText().toString();
			// All four request values are read from the fields here, before any network work
			// starts.
			String palletId = palletIdInput.getText().toString();
			String toLocationName = loadToLocationName.getText().toString();
			String qty = qtyLoad.getText().toString();
			
			if(orderNumberInput.getText() == null){
				return null;
			}
			
			// This failure text is what is returned unless the server's reply is parsed
			// successfully, so a missing URL or any exception below ends with it.
			String responseString = "Cannot Connect to Server";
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

			// A null URL returns at once and skips building and posting the request.
			if (serverURL == null) {
				return responseString;
			}

			try {

				/*
				 * Gets the XML Request
				 */
				XMLSerializer xmlSerializer = new XMLSerializer();
				// The warehouse and facility come from preferences; the order number, pallet,
				// location and quantity come from the fields.
				String loadXml = xmlSerializer.doDirectedLoadRequest(warehouseName, facilityName, orderNum, palletId, toLocationName, qty);

				Log.e(TAG, loadXml);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(serverURL);

				// Logs only the part of the URL before the first '?', leaving the query string out
				// of the log.
				Log.e(TAG, serverURL.substring(0, serverURL.indexOf('?')));
				postRequest.addHeader("Accept", "text/xml");
				postRequest.addHeader("Content-Type", "application/xml");

				// The load XML is sent as a UTF-8 application/xml body.
				StringEntity input = new StringEntity(loadXml, HTTP.UTF_8);
				input.setContentType("application/xml");
				postRequest.setEntity(input);

				HttpResponse response = httpClient.execute(postRequest);
				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				
				BasicResponseHandler handler = new BasicResponseHandler();
				String aResponse = null;
				if (response != null) {

					try {
						// BasicResponseHandler throws for status 300 and above, which leaves
						// responseString at its failure text.
						aResponse = handler.handleResponse(response);
						XMLParserRequest parser = new XMLParserRequest();
						// The parser's return value replaces the failure text and becomes the
						// task's result.
						responseString = parser.onRequestSuccess(aResponse);							
						

					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				// aResponse is still null here if the handler threw.
				Log.e("WCFTEST", "WCFTEST ********** Response" + aResponse);

			} catch (Exception e) {
				// Network and serialization failures land here and leave responseString at its
				// failure text.
				e.printStackTrace();
			}

			return responseString;
		}


		protected void onPostExecute(final String result){
			// Dismiss dialog
			this.dialog.dismiss();

			// Null (the server's success status) shows "Pallet Loaded Successfully". A non-null
			// string, the server's message or the failure text, is shown as it is.
			if (result != null) {
				// The toast is centered, and its offsets are halved from the defaults.
				Toast toast = Toast.makeText(DoDirectedLoadRequest.this, result, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			} else {
				Toast	toast = Toast.makeText(DoDirectedLoadRequest.this, "Pallet Loaded Successfully", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}

		}

	}
}
