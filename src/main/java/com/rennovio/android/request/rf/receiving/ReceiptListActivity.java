/*
 * Shows a list of receipt strings handed in by the launching intent and, when a row is tapped,
 * fetches that receipt's lines from the server in the background, then opens the line pre-entry
 * screen with them. onCreate reads the list, customer and facility extras and the connection
 * settings from shared preferences. The click handler strips the label prefix into
 * receiptNumberExtra and starts GetReceiptsLinesTask. The task reads those activity fields on its
 * background thread, posts an XML request, parses the reply, and in onPostExecute dismisses its
 * dialog and forwards the result.
 */
package com.rennovio.android.request.rf.receiving;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class ReceiptListActivity extends Activity {
	public static final String MyPREFERENCES = "sharedPref";
    public static final String UrlKey = "cmpUrlKey";
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String FacilityKey = "facilityKey";   
    public static final String PasswordKey = "userPasswordKey"; 
	SharedPreferences sharedPref;
    private static final String TAG = "GetOrderPicks: ";
    String warehouseName,url,userName,password;
    
	String customerNameExtra = null;
	String facilityNameExtra = null;
	String receiptNumberExtra = null;
	
    private ListView mList;
    String xmlResponse = null;
    /**
     * Holds only the most recent task; a second tap replaces it, so onDestroy can dismiss only the
     * last task's dialog.
     */
    GetReceiptsLinesTask linesTask;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_simple);
        
        mList = (ListView) findViewById(R.id.list);
        
		Intent intent = getIntent();
		
		// The String field receiptNumberExtra stays null until a row is tapped.
		ArrayList receiptList = (ArrayList) intent.getSerializableExtra("anArray");
		String customerExtra = intent.getStringExtra("customer");
		String facilityExtra = intent.getStringExtra("facility");
		
		System.out.println(receiptList);
		
		customerNameExtra = customerExtra;
		facilityNameExtra = facilityExtra;
		
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	    // Each lookup uses its own key string as the default, so an unset URL reads back as the
	    // literal text of UrlKey rather than null.
	    url = sharedPref.getString(UrlKey, UrlKey);
	    warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
	    userName = sharedPref.getString(UserKey, UserKey);
	    password = sharedPref.getString(PasswordKey, PasswordKey);
		
		// A missing "anArray" extra leaves the list without an adapter or click handler and only
		// shows a toast.
		if(receiptList != null){

	        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, receiptList);
	        mList.setAdapter(adapter);
	        mList.setOnItemClickListener(new AdapterView.OnItemClickListener () {
	        	@Override
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		String clicked = (String) parent.getItemAtPosition(position);
	        		// Rows are expected as "Receipt Number: X"; for example "Receipt Number: 1042"
	        		// yields "1042", while a row without that prefix is used unchanged.
	        		ReceiptListActivity.this.receiptNumberExtra = clicked.replace("Receipt Number: ", "");
	        		linesTask = new GetReceiptsLinesTask();
	        		linesTask.execute();
	        		}
	        });
	        
		} else {
		
			Toast toast = Toast.makeText(this, "No Receipts Found", Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
	        toast.show();
		}

	}

	/** A screen destroyed while the lines are fetched (a rotation) closes its progress dialog first. */
	@Override
	protected void onDestroy() {
		// linesTask is set only after a tap, so this is skipped when no row was ever chosen; a
		// finished task's dialog is dismissed again.
		if (linesTask != null)
			linesTask.dialog.dismiss();
		super.onDestroy();
	}
	

	public class GetReceiptsLinesTask extends AsyncTask<String, Integer, ArrayList> {

	    /**
	     * Built when the task object is constructed inside the click handler on the UI thread,
	     * bound to this activity.
	     */
	    private ProgressDialog dialog = new ProgressDialog(ReceiptListActivity.this);

	    @Override
	    protected void onPreExecute() {
	        this.dialog.setMessage("Searching...");
	        this.dialog.setCancelable(true);
	        this.dialog.show();
	        // The listener does nothing, so cancelling only hides the dialog; the request keeps
	        // running and onPostExecute still opens the next screen.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

	            @Override
	            public void onCancel(DialogInterface dialog) {
	                // can do some interruption here      
	            }
	        }); 
	    }

	    @Override
	    protected ArrayList doInBackground(String... args) {
			// The activity fields are read here on the background thread, so a later tap can
			// change receiptNumberExtra before this copy is taken.
			String facName = facilityNameExtra;
			String custName = customerNameExtra;
			String receiptNum = receiptNumberExtra;
			ArrayList receiptLines = null;
			
			// Without both customer and facility extras no request is sent and null is returned,
			// yet onPostExecute still starts the next screen.
			if((custName != null) && (facName != null)){
				
				String xmlRequest = null;
				
				ServerUrl urlBuilder = new ServerUrl();
				
				String posturl = null;
				 try {
					posturl = urlBuilder.GetRFEntryUrl(userName, password, url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					// A failure while building the request returns null at once, skipping the
					// network call.
					xmlRequest = XMLSerializer.getReceiptLinesRequest(warehouseName, facName, custName, receiptNum, null, null);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				
				Log.e(TAG, xmlRequest);
				
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(posturl);
				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");
				try {
					StringEntity se;
					se = new StringEntity(xmlRequest, HTTP.UTF_8);
					
				se.setContentType("application/xml");
				
				httpPost.setEntity(se);
				
				HttpResponse httpResponse;
				
				// Any exception from building the entity or sending the request lands in the outer
				// catch and leaves receiptLines null.
				httpResponse = httpClient.execute(httpPost);
				BasicResponseHandler responseHandler = new BasicResponseHandler();
				if(httpResponse != null)
					try {
						// BasicResponseHandler throws HttpResponseException for status 300 and
						// above, which leaves receiptLines null.
						xmlResponse = responseHandler.handleResponse(httpResponse);
						Log.i(TAG, xmlResponse);
						// xmlResponse is an activity field, so the raw reply remains available
						// after the task ends.
						receiptLines = XML.getHashMap(XML.loadXMLFromString(xmlResponse));
						
					} catch (HttpResponseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				Log.e("WCFTEST", "WCFTEST ********** Response"+xmlResponse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return receiptLines;
	    }

	    @Override
	    protected void onPostExecute(final ArrayList result) {
	        // Runs on the UI thread whether or not the fetch succeeded, so result may be null
	        // here.
	        this.dialog.dismiss();
	        Intent intent = new Intent(ReceiptListActivity.this, ReceiptLinePreEntryRequest.class);
	        // Uses the same "anArray" key this screen reads and forwards customer and facility,
	        // but not the receipt number.
	        intent.putExtra("anArray", result);
	        intent.putExtra("customer",customerNameExtra);
			intent.putExtra("facility",facilityNameExtra);
	        startActivity(intent);
	    }

	}

}
