/*
 * Shows a list of orders passed in through the "anArray" extra and, when one is tapped, fetches
 * that order's picks to load and opens DoDirectedLoadRequest with them. onCreate copies the
 * customer and facility extras into fields and reads connection settings from the same shared
 * preferences as GetOrdersToShipRequest. A tap strips the label prefix to get the order number,
 * stores it in orderNumberExtra, and only then starts GetPicksToLoad, which reads all three
 * fields. The task posts an XML request to the URL built by ServerUrl and parses the reply with
 * XML.getHashMap; a null result shows a toast instead of opening the next screen.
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoadOrderListActivity extends Activity {
	
	private static final String TAG = "GetOrderPicks: ";
	
	/**
	 * Same file name and keys as GetOrdersToShipRequest, so both read the same saved settings.
	 */
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String UrlKey = "cmpUrlKey";
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	SharedPreferences sharedPref;
	
	/**
	 * Set from the launching intent in onCreate and read by GetPicksToLoad on its worker thread.
	 */
	String customerNameExtra = null;
	String facilityNameExtra = null;
	/**
	 * Set by each list tap just before the task starts, so every request uses the most recently
	 * tapped order.
	 */
	String orderNumberExtra = null; 
	String xmlresult = null;
	String requesttype = null;
	String xmlResponse = null;
	
	String url;
	String warehouseName;
	String userName;
	String password;
	
	private ListView mList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.orderlist);

		mList = (ListView) findViewById(R.id.list);
		
		/**Intent is Set**/
		
		Intent intent = getIntent();
		
		// A missing extra gives null here, which leads to the "No Orders Found" toast below.
		ArrayList result = (ArrayList) intent.getSerializableExtra("anArray");
        
        String customer = intent.getStringExtra("customer");
        String facility = intent.getStringExtra("facility");
        String type = intent.getStringExtra("type");
        System.out.println(type);
        
        System.out.println(result);
        
        customerNameExtra = customer;
        facilityNameExtra = facility;
        requesttype = type;    
        
        
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Each lookup falls back to its key string when nothing was saved.
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        
        // An empty list is not null, so it shows an empty list with no toast.
        if(result!=null){
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, result);		
		    mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The cast requires every list item to be a String.
                    String selectedItem = (String) parent.getItemAtPosition(position);
                    
                    // Removes the label to leave the bare number: "Order Number: 1234" becomes
                    // "1234"; every occurrence of the label is removed, not only a leading one.
                    orderNumberExtra = selectedItem.replace("Order Number: ", "");
                    
                    // Each tap starts a new task, so two quick taps send two requests and can open
                    // two screens.
                    new GetPicksToLoad().execute();
            }
            });
       }
       else{
			CharSequence text = "No Orders Found";
			int duration = Toast.LENGTH_LONG;
			
			Toast toast = Toast.makeText(this, text, duration);
    		toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
       }
		
        
    		
	    
	}
	
/**
 * Fetches the picks for the selected order and hands them to the next screen.
 */
public class GetPicksToLoad extends AsyncTask <String, Integer, ArrayList> {
    /**
     * Built when the task is constructed, inside the list's click handler on the UI thread.
     */
    private ProgressDialog dialog = new ProgressDialog(LoadOrderListActivity.this);

    // can use UI thread here
    protected void onPreExecute() {
        this.dialog.setMessage("Searching...");
        this.dialog.setCancelable(true);
        this.dialog.show();
        // The cancel listener does nothing, so cancelling only closes the dialog and the request
        // still completes.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface arg0) {
				
			}
        });
    }

    // automatically done on worker thread (separate from UI thread)
    protected ArrayList doInBackground(final String... args) {
    	
    	// Copies the fields once, so the request uses the values present when the worker starts.
    	String facility = facilityNameExtra;
    	String customer = customerNameExtra;
    	String order = orderNumberExtra;
    	
        ArrayList picks = null;
        
        // With no facility or customer nothing is sent and picks stays null, which onPostExecute
        // reports as "Cannot Connect to Server".
        if (facility == null || customer == null){
    	
        }
        else{
        
            ServerUrl serverurl = new ServerUrl();
            
            String rfGetPicksToLoadUrl = null;
            try {
            	// An encoding failure leaves the URL null, and the post below then fails into the
            	// outer catch.
            	rfGetPicksToLoadUrl = serverurl.GetRFEntryUrl(userName, password, url);
            } catch (UnsupportedEncodingException e1) {
            	e1.printStackTrace();
            }
            String getPicksToLoadRequest = null;
            try {
            	// Unlike the order search, the order number is sent along with the warehouse,
            	// facility and customer.
            	getPicksToLoadRequest = XMLSerializer.getPicksToLoadRequest(warehouseName, facility, customer, order);
            } catch (Exception e) {
        		e.printStackTrace();
            } 
            Log.e(TAG, getPicksToLoadRequest);
        
            try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(rfGetPicksToLoadUrl);

            httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type", "application/xml");

            	StringEntity entity = new StringEntity(getPicksToLoadRequest, "UTF-8");
            	entity.setContentType("application/xml");
            	httpPost.setEntity(entity);
            	HttpResponse response = httpClient.execute(httpPost);
            	
            	// BasicResponseHandler returns the body as a string for a success status and
            	// throws HttpResponseException otherwise, which leaves picks null.
            	BasicResponseHandler handler = new BasicResponseHandler();

            	if (response != null){
            		try {
						xmlResponse = handler.handleResponse(response);
						Log.i(TAG, xmlResponse);
						// The reply is parsed into a DOM and turned into the list passed to
						// DoDirectedLoadRequest.
						picks = XML.getHashMap(XML.loadXMLFromString(xmlResponse));
						

					} catch (HttpResponseException e) {
						
						e.printStackTrace();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
            	}
            	
            	Log.e("WCFTEST", "WCFTEST ********** Response" + xmlResponse);
            	
            	
            	
            } catch (Exception e){
            	
            	// Any failure in sending or parsing ends here with picks still null.
            	e.printStackTrace();
            }
        }
        
        return picks;
    }

    // can use UI thread here
    protected void onPostExecute(final ArrayList result) {
        // Closed first, so the dialog goes away on both outcomes.
        this.dialog.dismiss();
    	Log.i(TAG, "Ran without Error");
        
        // A null result means the request failed: the user is told and no screen opens.
        if (result == null) {
            Toast.makeText(LoadOrderListActivity.this, "Cannot Connect to Server", Toast.LENGTH_LONG).show();
            return;
        }
        // An empty but non-null list still opens the next screen.
        Intent intent = new Intent(LoadOrderListActivity.this, DoDirectedLoadRequest.class);
        intent.putExtra("anArray", result);
        startActivity(intent);
        
            }
        }
    }
