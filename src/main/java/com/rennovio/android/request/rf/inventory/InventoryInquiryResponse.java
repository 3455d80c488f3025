/*
 * Displays the rows of an inventory inquiry result one at a time. onCreate binds five text views,
 * reads the connection settings from shared preferences, takes the result list from the launching
 * intent's "anArray" extra and shows the row at currentIndex. The next and previous buttons call
 * getNext and getPrevious, which move currentIndex by one within the list's bounds and copy the
 * same five map keys into the views. onCreate must run before either of them, because it sets
 * result and the views they use.
 */
package com.rennovio.android.request.rf.inventory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rennovio.wms.Android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryInquiryResponse extends Activity {
    // ********************************************************************************************************************************************************************
    /*
     * DESCRIPTION: THE FOLLOWING CLASS DISPLAYS THE INVENTORY INQUIRY RESULTS ONE AT A TIME.
     */
    // ********************************************************************************************************************************************************************
    
    // CREATE VARIABLES
    EditText facilityNameInput;
    /**
     * Display-only views for the current row; onCreate binds them to the layout's "...Input" ids.
     */
    TextView customerName;
    TextView palletId;
    TextView locationName;
    TextView warehouseSku;
    TextView quantity;
    
    String facilityName;
    String serverUrl = null;
    String xmlResponse = null;
    Button buttons;
    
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
    
    /**
     * Each entry maps column keys such as "CustomerName" or "Qty" to a value cast to CharSequence
     * when shown; it is set once in onCreate and only read afterwards.
     */
    protected ArrayList<HashMap> result;
    
    private static final String TAG = "StandardMoveRequest: ";
    String url;
    String warehouseName;
    String userName;
    String password;
    int i = 0;
    List aList = new ArrayList();
    Button next;
    Button previous;
    /**
     * Index of the row on screen; as an int field it starts at 0, and getNext and getPrevious keep
     * it between 0 and result.size() - 1.
     */
    protected int currentIndex;
    
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventoryinquiry_result);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // SET THE VALUES AND TEXTFIELDS
        customerName = (TextView) findViewById(R.id.customerNameInput);
        palletId = (TextView) findViewById(R.id.palletIdInput);
        locationName = (TextView) findViewById(R.id.locationNameInput);
        warehouseSku = (TextView) findViewById(R.id.warehouseSkuInput);
        quantity = (TextView) findViewById(R.id.quantityInput);
        next = (Button) findViewById(R.id.next);
        previous = (Button) findViewById(R.id.previous);
        
        // OBTAIN THE VALUES FROM THE SHAREDPREFERENCES
        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // The default is the key text itself, so a missing preference yields, for example,
        // "cmpUrlKey" rather than null.
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        facilityName = sharedPref.getString(FacilityKey, FacilityKey);
        
        // OBTAIN THE RESULTS PASSED IN THE INTENT
        Intent intent = getIntent();
        // The launcher must supply this extra; without it result is null and the size check below
        // throws a NullPointerException. InventoryInquiryTask starts this activity only with a
        // non-empty list.
        result = (ArrayList) intent.getSerializableExtra("anArray");
        
        // SHOW THE FIRST RESULT
        if(result.size() > 0){
            HashMap resultSet = result.get(currentIndex);
            
            // A stored value that is not a CharSequence makes these casts throw a
            // ClassCastException.
            customerName.setText((CharSequence) resultSet.get("CustomerName"));
            warehouseSku.setText((CharSequence) resultSet.get("WarehouseSku"));
            palletId.setText((CharSequence) resultSet.get("PalletId"));
            locationName.setText((CharSequence) resultSet.get("LocationName"));
            quantity.setText((CharSequence) resultSet.get("Qty"));
        }
        
        // IMPLEMENT THE NEXT BUTTON TASK
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getNext();
            }
        });
        
        // IMPLEMENT THE BUTTON TASK
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getPrevious();
            }
        });
    }
    
    // THIS METHOD IS USED TO LOAD THE NEXT ITEM IN THE ARRAY
    public void getNext(){
        CharSequence customer, sku, pallet, location, qty;
        
        // The index advances only while a later row exists; at the last row it stays put and that
        // row is redrawn. Example: with 3 rows and index 2, the check 3 < 3 fails and row 2 is
        // shown again.
        if ((currentIndex+1) < result.size()) currentIndex++;
        
        // An empty list would make get(0) throw an IndexOutOfBoundsException, since the bound
        // check above leaves the index at 0.
        HashMap resultSet = result.get(currentIndex);
        
        customer = (CharSequence) resultSet.get("CustomerName");
        sku = (CharSequence) resultSet.get("WarehouseSku");
        pallet = (CharSequence) resultSet.get("PalletId");
        location = (CharSequence) resultSet.get("LocationName");
        qty = (CharSequence) resultSet.get("Qty");
        
        // The keys read above must match those in onCreate and getPrevious, or a view is left
        // blank or shows a stale value.
        customerName.setText(customer);
        warehouseSku.setText(sku);
        palletId.setText(pallet);
        locationName.setText(location);
        quantity.setText(qty);
    }
    
    // THIS METHOD IS USED TO LOAD THE PREVIOUS ITEM IN THE ARRAY
    public void getPrevious(){
        CharSequence customer, sku, pallet, location, qty;
        
        // The index stops at 0, so from index 1 one press shows row 0 and later presses redraw row
        // 0.
        if (currentIndex > 0) currentIndex--;
        
        HashMap resultSet = result.get(currentIndex);
        
        customer = (CharSequence) resultSet.get("CustomerName");
        sku = (CharSequence) resultSet.get("WarehouseSku");
        pallet = (CharSequence) resultSet.get("PalletId");
        location = (CharSequence) resultSet.get("LocationName");
        qty = (CharSequence) resultSet.get("Qty");
        
        customerName.setText(customer);
        warehouseSku.setText(sku);
        palletId.setText(pallet);
        locationName.setText(location);
        quantity.setText(qty);
    }
}
