/*
 * Shows one pick record at a time from a list handed over by the starting intent, lets the user
 * step back and forward through it, and opens the shown record for scanning. onCreate reads the
 * list and the customer, facility, order number and request type extras, fills the text fields
 * from the record at currentIndex, and wires the previous and select buttons, while nextScan does
 * the forward step. All three paths share currentIndex, and both step paths keep it between 0 and
 * the last index before re-reading the record's keys into the same text fields.
 */
package com.rennovio.android.request.rf.shipping;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovio.wms.Android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PicksScroll extends Activity {
	
	public static final String MyPREFERENCES = "sharedPref" ;
	public static final String WarehouseKey = "cmpNameKey";
	public static final String UrlKey = "cmpUrlKey";
	public static final String UserKey = "appUserKey";
	public static final String PasswordKey = "userPasswordKey";
	public static final String FacilityKey = "facilityKey";
	public static final String SystemKey = "systemKey";
	public static final String ReceiptKey = "receiptKey";
	
	private static final String TAG = "OrderPickQRScan";
	
	SharedPreferences sharedPref;
	
	/**
	 * Position of the shown record in result; as an int field it starts at 0, so the first record
	 * is shown on creation.
	 */
	protected int currentIndex;
	
	String url;
	String warehouseName = null;
	String userName;
	String password;
	String facilityName = null;
	String customerName = null;
	String orderNumber = null;
	String requesttype = null;
	
	TextView orderNumberInput;
	TextView warehouseSkuInput;
	TextView quantityInput;
	TextView fromLocationInput;
	TextView fromPalletId;
	TextView expirationDateInput;
	TextView customerLotInput;
	/**
	 * Pick records from the intent, each read by string keys such as OrderNumber and QtyRequested
	 * with values treated as strings.
	 */
	protected ArrayList<HashMap> result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			    
	    // Inflate our UI from its XML layout description.
	    setContentView(R.layout.picksscroll);
	    // enable the action bar back button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		customerLotInput = (TextView) findViewById(R.id.lotNumberInput);
		orderNumberInput = (TextView) findViewById(R.id.orderNumberInput);
		warehouseSkuInput = (TextView) findViewById(R.id.warehouseSkuInput);
		expirationDateInput = (TextView) findViewById(R.id.expireDateInput);
		quantityInput = (TextView) findViewById(R.id.quantityInput);
		fromLocationInput = (TextView) findViewById(R.id.locationInput);
		fromPalletId = (TextView) findViewById(R.id.fromPalletId);
		
	    sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Each getString passes its own key as the default, so a missing preference yields the key
        // text itself, e.g. an unset URL reads as "cmpUrlKey".
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        
        Button previousScan = (Button) findViewById(R.id.previousScan);
        Button selectScan = (Button) findViewById(R.id.selectScan);
        
        // Get the Intent that started this activity and extract its extras
        Intent intent = getIntent();
                    
        // The extra is cast unchecked to a list of raw maps; its entries are later assigned to
        // HashMap<String, String> without any check.
        @SuppressWarnings("unchecked")
		ArrayList<HashMap> anArray = (ArrayList<HashMap>) intent.getSerializableExtra("anArray");
        
        String customerExtra = intent.getStringExtra("customer");
        String facilityExtra = intent.getStringExtra("facility");
        String orderNumberExtra = intent.getStringExtra("orderNumber");
        String typeOfRequestExtra = intent.getStringExtra("type");
        
        result = anArray;
        customerName = customerExtra;
        facilityName = facilityExtra;
        orderNumber = orderNumberExtra;
        requesttype = typeOfRequestExtra;

        // With no picks the user is told and the activity is closed; finish() does not return, so
        // execution continues, and the size check below keeps it from reading an element.
        if(result.size() == 0){
            System.out.println("ArrayList is empty");
            Toast toast = Toast.makeText(PicksScroll.this, 
                    "No Picks Found", Toast.LENGTH_LONG);
            // Centers the toast, using half of its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                    toast.getYOffset() / 2);						    			
            toast.show();
            finish();
        }
        if(result.size() > 0)
        {
            // currentIndex is still 0 here, so this shows the first record.
            HashMap<String, String> hMap = result.get(currentIndex);
            orderNumberInput.setText(hMap.get("OrderNumber"));
            warehouseSkuInput.setText(hMap.get("WarehouseSku"));
            customerLotInput.setText(hMap.get("CustomerLotReference"));
            fromPalletId.setText(hMap.get("FromPalletId"));
            fromLocationInput.setText(hMap.get("FromLocationName"));
            quantityInput.setText(hMap.get("QtyRequested"));
        }
        
        previousScan.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View v) {
				
				// Stepping back stops at index 0: at the first record the index is left unchanged
				// and that record is shown again.
				if(currentIndex > 0){	
		        	currentIndex--;
		        }else{			        	
		        	System.out.println("No Previous Picks");		        	
		        }
				
              HashMap<String, String> hMap = result.get(currentIndex);
              orderNumberInput.setText(hMap.get("OrderNumber"));
              warehouseSkuInput.setText(hMap.get("WarehouseSku"));
              customerLotInput.setText(hMap.get("CustomerLotReference"));
              // A pick with no pallet id clears the pallet id shown for the previous pick.
              if(hMap.get("FromPalletId") != null)
              {
            	  fromPalletId.setText(hMap.get("FromPalletId"));
              }
              else
              {
            	  fromPalletId.setText(null);
              }
              fromLocationInput.setText(hMap.get("FromLocationName"));
              quantityInput.setText(hMap.get("QtyRequested"));				        
			}
        });
        
        selectScan.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
				
			// Opens the scan screen for the record now shown, passing that map with the customer
			// and facility names.
			Intent reviewOrder = new Intent(PicksScroll.this, OrderPickQRScan.class);						
			reviewOrder.putExtra("aHashMap", result.get(currentIndex));
			reviewOrder.putExtra("customer", customerName);
			reviewOrder.putExtra("facility", facilityName);
			
			startActivity(reviewOrder);
			
			}
		});
	   }
	
	/**
	 * Advances only while the index is below size - 1 and then shows the record; the View argument
	 * is not read. With 3 records the index goes 0, 1, 2 and then stays at 2, so further taps
	 * re-show the last record.
	 */
	public void nextScan(View view) {
		
		if(currentIndex < result.size() - 1){	
        	currentIndex++;
        }
		
        HashMap<String, String> hMap = result.get(currentIndex);
        orderNumberInput.setText(hMap.get("OrderNumber"));
        warehouseSkuInput.setText(hMap.get("WarehouseSku"));
        customerLotInput.setText(hMap.get("CustomerLotReference"));
        // As with the previous button, a null pallet id here clears the field.
        fromPalletId.setText(hMap.get("FromPalletId"));
        fromLocationInput.setText(hMap.get("FromLocationName"));
        quantityInput.setText(hMap.get("QtyRequested"));
	}

}
