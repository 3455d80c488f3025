/*
 * Shows an Android form for one receipt line: facility, receipt number, customer, SKU, quantity,
 * lot, dates, catalog code, pallet and location. It fills the fields from intent extras and stored
 * preferences, and from scans: a QR scan is split on its tags into several fields, and a long
 * press on the pallet or location field copies a scan straight into it. The spinner sets a static
 * barcode type, and the Next button checks that type before it starts a QR scan. Upload runs
 * ReceiptUploadTask, which reads the fields, posts them to the server as XML and shows the parsed
 * reply. Customer names are saved through CustomerHandler and come back as autocomplete
 * suggestions.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as its own spinner listener, so the scan type choice wired up in onCreate arrives in
 * onItemSelected and onNothingSelected.
 */
public class ReceiptLinePreEntryRequest extends Activity implements AdapterView.OnItemSelectedListener{
    /**
     * The most recent upload started by the Upload button, read by onDestroy to close that task's
     * dialog. Each press replaces it, so only the latest task is tracked.
     */
    ReceiptUploadTask uploadTask;
    
    private static final String TAG = "ReceiptDetailEntry";
    
    AutoCompleteTextView customerNameInput;
    EditText warehouseSkuInput;
    EditText receiptNumberInput;

    EditText facilityNameInput;
    
    EditText quantityInput;
    EditText lotNumberInput;
    EditText mfgDateInput;
    EditText palletIdInput;
    EditText expirationDateInput;
    EditText catalogCodeInput;
    EditText locationNameInput;
    ProgressDialog dialog;
    
  //Shared Preference Data
    SharedPreferences sharedPref;
    /**
     * Name of the private preferences file read in onCreate. The key constants below are also used
     * as lookup defaults, so a missing entry reads back as the key's own text.
     */
    public static final String MyPREFERENCES = "sharedPref" ;
    public static final String UrlKey = "cmpUrlKey";
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String SystemKey = "systemKey";
    public static final String PasswordKey = "userPasswordKey";
    
    public static final String FacilityKey = "facilityKey";
    public static final String ReceiptKey = "receiptKey";
    
    String userName;
    String password;
    String warehouseName;
    String url;
    String facilityName;
    
    Button beginReceiptScan;
    Button nextReceiptScan;
    
    String WarehouseReceipt;
    
    /**
     * Receipt-line maps passed in under the "anArray" extra. onCreate replaces this list with the
     * extra, which is null when the extra is absent.
     */
    List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
    
    /**
     * Spinner position of the chosen scan type (0, 1 or 2), set by onItemSelected. The Next button
     * treats 0 as no type chosen and starts a scan only for 2. Being static, one value is shared
     * by every instance of this screen while the class stays loaded.
     */
    static int BARCODE_TYPE;
    static final int DOCUMENT_TYPE = 100;
    static final int REQUEST_NORMAL_SCAN = 1;
    /**
     * Request codes given to IntentIntegrator.setRequestCode, so onActivityResult can tell which
     * scan came back: 2 for the tagged QR scan, 200 for the pallet and 300 for the location.
     */
    static final int REQUEST_QRCODE = 2; 
    static final int REQUEST_NEXT_QRCODE = 3;
    static final int REQUEST_BARCODE_TOPALLET = 200; 
    static final int REQUEST_BARCODE_TOLOCATION = 300; 
    
    /**
     * Binds the views, reads preferences and extras, then fills the fields in a fixed order. The
     * list from getNext is applied first, then the customer and facility extras, then a stored
     * facility, so each later source overwrites the earlier ones.
     */
    @Override
     public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);      
      setContentView(R.layout.receiptentry);
      
      facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
      receiptNumberInput =(EditText) findViewById(R.id.receiptNumberInput);
      customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
      warehouseSkuInput = (EditText) findViewById(R.id.warehouseSkuInput);

      quantityInput =(EditText) findViewById(R.id.quantityInput);
      
      lotNumberInput =(EditText) findViewById(R.id.lotNumberInput);
      mfgDateInput =(EditText) findViewById(R.id.mfgDateInput);
      expirationDateInput =(EditText) findViewById(R.id.expireDateInput);
      catalogCodeInput =(EditText) findViewById(R.id.catalogCodeInput);

      locationNameInput =(EditText) findViewById(R.id.locationNameInput);
      palletIdInput =(EditText) findViewById(R.id.palletIdInput);
      
      getActionBar();
      Spinner spinner = (Spinner) findViewById(R.id.spinner);
      spinner.setOnItemSelectedListener(this);
      
      //Shared Preference for User Login
      sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
      
      // Each lookup passes its own key as the default, so an absent preference returns the key
      // string rather than null.
      url = sharedPref.getString(UrlKey, UrlKey);
      warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
      userName = sharedPref.getString(UserKey, UserKey);
      password = sharedPref.getString(PasswordKey, PasswordKey);
      
      facilityName = sharedPref.getString(FacilityKey, FacilityKey);
      Intent intent = getIntent();

      // The extra is cast to a list of string maps without a check, and a missing extra leaves
      // aList null. The size test below guards that case before getNext reads the list.
      aList = (ArrayList)intent.getSerializableExtra("anArray"); 
      String PassedCustomerName = intent.getStringExtra("customer");
      String PassedFacilityName = intent.getStringExtra("facility");
      
      if (aList != null && aList.size()>0) {
    	  getNext();
      }
      
      customerNameInput.setText(PassedCustomerName);
      facilityNameInput.setText(PassedFacilityName);
      
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
              R.array.scan_type, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner.setAdapter(adapter);
      // Loads the stored customer names into the autocomplete field, so suggestions come from the
      // local store.
      loadListData();
      //Set received Data
      if (! facilityName.equals(FacilityKey) ){
    	  facilityNameInput.setText(facilityName);
      }
                
              final Button clearButton = (Button) findViewById(R.id.clearScan);
              final Button nextButton = (Button) findViewById(R.id.nextScanEntry);
              final Button finishButton = (Button) findViewById(R.id.finishScan);
              final Button uploadButton = (Button) findViewById(R.id.uploadScan);

              // Empties receipt, customer, SKU, quantity, lot, manufacture date and pallet.
              // Facility, expiration date, catalog code and location keep their text.
              clearButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                	  receiptNumberInput.setText(null);
                      customerNameInput.setText(null);
                      warehouseSkuInput.setText(null);
                      quantityInput.setText(null);
                      lotNumberInput.setText(null);
                      mfgDateInput.setText(null);
                      palletIdInput.setText(null);                  
                  }
              });
              
              // Checks in order: a scan type is chosen, the customer name is non-empty, then, for
              // type 2 only, the receipt number and facility are filled. The first failed check
              // shows its toast and stops. With type 1 the name is saved and the keyboard hidden,
              // but no scan starts.
              nextButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                      String customerName = customerNameInput.getText().toString();
                      
                      if (BARCODE_TYPE == 0) {
                          //No barcode type selected
                          Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Please Enter Barcode Type", Toast.LENGTH_LONG);
                          toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                          toast.show();             
                      } else {
                      
                      // The name is not trimmed for this length test, so text made only of spaces
                      // passes and is saved.
                      if (customerName.length() > 0 && BARCODE_TYPE != 0 ) {
                          
                          //Save Customer Name
                          CustomerHandler handler = new CustomerHandler(getApplicationContext());
                          // The name is stored before any scan is attempted, so it is kept even if
                          // the scan is cancelled or fails to start.
                          handler.insertCustomer(customerName);
                        
                          //This method is to hide keyboard after processing input
                          InputMethodManager imm = (InputMethodManager) getSystemService(
                                  Context.INPUT_METHOD_SERVICE);
                          imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
                          
                          //if 2D Barcode button is selected. 
                          if (BARCODE_TYPE == 2) {
                              if (receiptNumberInput.getText().length() > 0 ) {
                                  
                                  if (facilityNameInput.getText().length() > 0 ) {
                                      try {
                                          // REQUEST_QRCODE sends the result to the tag parsing in
                                          // onActivityResult. The SCAN_MODE extra is passed to the
                                          // scanner intent to request QR mode.
                                          IntentIntegrator integrator = new IntentIntegrator(ReceiptLinePreEntryRequest.this);
                                          integrator.addExtra("SCAN_MODE", "QR_CODE_MODE");
                                          integrator.setRequestCode(REQUEST_QRCODE);
                                          integrator.initiateScan();
                                      } catch (Exception ex) {
                                          ex.printStackTrace();                                           
                                      }                               
                                  } else {
                                      //if Facility Name Field is Empty
                                      Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Facility Name", Toast.LENGTH_LONG);
                                      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                                      toast.show();                                   
                                  }                               
                              } else {
                                  //if Receipt Number Field is Empty
                                  Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Receipt Number", Toast.LENGTH_LONG);
                                  toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                                  toast.show();                              
                              }
                          
                          }
                      } else {
                          Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Customer Name", Toast.LENGTH_LONG);
                          toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                          toast.show();
                      }
                  }
                }
              });
              
              // Clears the same set of line fields as clearData, then finish() closes this screen.
              finishButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                      warehouseSkuInput.setText(null);
                      quantityInput.setText(null);
                      lotNumberInput.setText(null);
                      expirationDateInput.setText(null);
                      catalogCodeInput.setText(null);
                      mfgDateInput.setText(null);
                      palletIdInput.setText(null);
                      
                      finish();
                  }
              });
              
              uploadButton.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                    //Upload button
                    if (facilityNameInput.getText().length() > 0 && receiptNumberInput.getText().length() > 0 && warehouseSkuInput.getText().length() > 0 && quantityInput.getText().length() > 0) {
                      
                      //Execute Upload
                      uploadTask = new ReceiptUploadTask();
                      uploadTask.execute();
                    } else {
                      //Required data is missing
                      Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Required Data", Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                      toast.show();
                    }                      
                  }
              });

              // A long press opens the scanner with REQUEST_BARCODE_TOLOCATION, and
              // onActivityResult writes the scanned text into this field unchanged. Returning
              // false leaves the long click unconsumed, so the view's own long-press handling
              // still runs.
              locationNameInput.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View v) {

                      try {
                          IntentIntegrator integrator = new IntentIntegrator(ReceiptLinePreEntryRequest.this);
                          integrator.setRequestCode(REQUEST_BARCODE_TOLOCATION);

                          integrator.initiateScan();
                      } catch (Exception ex) {
                          ex.printStackTrace();

                      }

                      return false;
                  }
                 
              });
              
              // Same flow as the location field, with REQUEST_BARCODE_TOPALLET sending the result
              // to the pallet field.
              palletIdInput.setOnLongClickListener(new View.OnLongClickListener() {
                  @Override
                  public boolean onLongClick(View v) {

                      try {
                          IntentIntegrator integrator = new IntentIntegrator(ReceiptLinePreEntryRequest.this);
                          integrator.setRequestCode(REQUEST_BARCODE_TOPALLET);

                          integrator.initiateScan();
                      } catch (Exception ex) {
                          ex.printStackTrace();

                      }

                      return false;
                  }
              });  
     }     

    /**
     * Copies each map into the fields in turn, so with several maps every one overwrites the
     * previous one and only the last stays visible. Keys must match exactly, including the spaces
     * in "Lot Number" and "Manufacture Date". A missing key yields null, which empties that field.
     * Expiration, catalog code, pallet and location are not touched.
     */
    public void getNext(){
    	  for(int i=0;i<aList.size();i++){
    		  HashMap<String, String> receiptLine = aList.get(i);
    		  facilityNameInput.setText(receiptLine.get("FacilityName"));
    		  customerNameInput.setText(receiptLine.get("CustomerName"));
    		  receiptNumberInput.setText(receiptLine.get("ReceiptNumber"));
    		  warehouseSkuInput.setText(receiptLine.get("WarehouseSku"));
    		  lotNumberInput.setText(receiptLine.get("Lot Number"));
    		  mfgDateInput.setText(receiptLine.get("Manufacture Date"));
    		  quantityInput.setText(receiptLine.get("QtyExpected"));
    	 }
     }
    
    /**
     * Positions 0, 1 and 2 become the same BARCODE_TYPE values. Any other position leaves the
     * previous type in place. Comparing the decimal text gives the same result as comparing the
     * int directly.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        parent.getItemAtPosition(position);
        Log.d("Spinnter Position: ", String.valueOf(position));

        if (String.valueOf(position).equals("0")) {
            BARCODE_TYPE = 0;
        } else if (String.valueOf(position).equals("1") ) {
            BARCODE_TYPE = 1;
            
        } else if (String.valueOf(position).equals("2") ) {
            BARCODE_TYPE = 2; 
        }

    }
    
    /**
     * Starts a QR scan without setting a request code. Unlike the Next button, it tests the field
     * text for null rather than for length.
     */
    public void scanQRCode() {
        if (receiptNumberInput.getText() != null ) {
            
            if (facilityNameInput.getText() != null ) {
                
                try {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.addExtra("SCAN_MODE", "QR_CODE_MODE");
                    
                    integrator.initiateScan();
                } catch (Exception ex) {
                    ex.printStackTrace();                                           
                }
                
            } else {
                //if Facility Name Field is Empty
                Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Facility Name", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
               
            }
            
        } else {
            //if Receipt Number Field is Empty
            Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Receipt Number", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            
        }
    }
    
    /**
     * Has the same effect as scanQRCode, including the QR-only scan mode and the null checks.
     */
    public void scanBarcode() {
        if (receiptNumberInput.getText() != null ) {
            
            if (facilityNameInput.getText() != null ) {
                try {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.addExtra("SCAN_MODE", "QR_CODE_MODE");                       
                    integrator.initiateScan();
                } catch(Exception ex) {
                    ex.printStackTrace(); 
                }                                                               
            } else {
                //if Facility Name Field is Empty
                Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Facility Name", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
              
            }
            
        } else {
            //if Receipt Number Field is Empty
            Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, "Error: Missing Receipt Number", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            
        }
    }

    /**
     * BARCODE_TYPE keeps its last value when the spinner reports no selection.
     */
    public void onNothingSelected(AdapterView<?> parent) {
        parent.getItemAtPosition(1);
    }

    /**
     * Empties the line fields but keeps facility, receipt number, customer and location.
     */
    public void clearData() {
        warehouseSkuInput.setText(null);
        quantityInput.setText(null);
        lotNumberInput.setText(null);
        expirationDateInput.setText(null);
        catalogCodeInput.setText(null);
        mfgDateInput.setText(null);
        palletIdInput.setText(null);        
    }
    
    // load a list of customer name from data base
    private void loadListData(){ 

        //Read all the customers data
        CustomerHandler handler = new CustomerHandler(getApplicationContext());
        List<String> list = handler.getAllCustomers();
                
        //set adapter to autocomplete textview
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        customerNameInput.setAdapter(dataAdapter);
    }
     
    // insert the customer name 
    public void insertCustomer(){
        // The text is trimmed only for the emptiness test, and the untrimmed text is what gets
        // stored. onPostExecute calls this when the upload task returns null.
        String customerName = customerNameInput.getText().toString();
     
        if (customerName.trim().length() > 0) {
            //Save the customer name
            CustomerHandler handler = new CustomerHandler(getApplicationContext());
            handler.insertCustomer(customerName);
            //And now we clear that text editor
            customerNameInput.setText("");
            //This method is to hide keyboard after processing input
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
        }
    }
        
    /**
     * Dispatches on request code: a QR result fills several fields, while pallet and location
     * results are copied as they are. A cancelled result for any request shows a toast, and other
     * result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Scans started by scanQRCode and scanBarcode set no request code. They reach this tag
        // parsing only if IntentIntegrator's default code equals REQUEST_QRCODE (2).
        if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            
             Log.i(TAG, format);
             
//             QR code fields:
//             (D@06)    Total Quantity per Pallet
//             (D@03)    Warehouse SKU
//             (D@04)    Lot number
//             (D@08)    Expiry date (yyyy/MM)
//             (D@11)    Part Number
//             (D@14)    Date of manufacture
    
    //**************************** QTY ********************************************************          
            
            String qty = StringUtils.left(StringUtils.substringAfter(contents, "(D@06)"), 5);
            
            //Remove leading zeros
            String[] arr = { qty };
            
            // The loop runs exactly once, over the single-element array.
            for (int i=0; i<=0; i++) {
                 // Strips leading zeros but keeps one zero when the text is all zeros: "00120"
                 // becomes "120" and "000" becomes "0".
                 String result = arr[i].replaceFirst("^0+(?!$)", "");
                 if (result.indexOf(".") >= 0){
                     // Only when a decimal point is present, trailing zeros and a bare trailing
                     // point are removed: "12.50" becomes "12.5" and "12.00" becomes "12". Without
                     // a point, trailing zeros are part of the number and stay.
                     result = result.replaceAll("\\.?0+$", "");
                     quantityInput.setText(result);
                 } else {
                     quantityInput.setText(result);
                 }
                 
                 
             }
            
    //**************************** Warehouse SKU ***************************************************           
            String WarehouseSKU = StringUtils.substringBetween(contents, "(D@03)", "(D@04)");
            warehouseSkuInput.setText(WarehouseSKU);

    //**************************** Batch/Lot ********************************************************           
            String lotNumber = StringUtils.substringBetween(contents, "(D@04)", "(D@05)");
            lotNumberInput.setText(lotNumber);
            
    //**************************** Expirity ********************************************************           
            String expiredDate = null;
            
            //If Expiration is contained in Barcode, Date will be provide
            if (contents.contains("(D@08)")) {                
                // The date runs up to (D@09). If (D@09) is missing the value stays null, and the
                // expiration field keeps its old text instead of being cleared.
                expiredDate = StringUtils.substringBetween(contents, "(D@08)", "(D@09)");
            }
             
            
            try {
                //Getting expired date from Barcode                
                SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM");

                if (expiredDate != null) {
                   // The parsed text gives year and month only, so the date falls on the first of
                   // that month and the yyyyMMdd output always ends in 01. Any text after the
                   // month is ignored by parse.
                   Date date = monthFormat.parse(expiredDate);
                   SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
                   System.out.println("Expiration Date is: "+dayFormat.format(date));

                   expirationDateInput.setText(dayFormat.format(date));
                }
            }
            catch (ParseException ex){
                // A date that does not fit yyyy/MM is only printed, and the expiration field keeps
                // its previous text.
                System.out.println("Exception :"+ex);
            }            
            
    //****************** Part Number ******************************************************************           
            String partNumber = StringUtils.substringBetween(contents, "(D@11)", "(D@12)");
            catalogCodeInput.setText(partNumber);
            
    //****************** Date of manufacture *********************************************************
            String dateManufacture = StringUtils.left(StringUtils.substringAfter(contents, "(D@14)"), 8);
            mfgDateInput.setText(dateManufacture);
        } else if (requestCode == REQUEST_BARCODE_TOPALLET && resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            // The whole scan text becomes the pallet ID, with no parsing.
            palletIdInput.setText(contents);
        } else if (requestCode == REQUEST_BARCODE_TOLOCATION && resultCode == RESULT_OK) {
            {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                locationNameInput.setText(contents);
            }
           } else if (resultCode == RESULT_CANCELED) {
              	// Reached for any cancelled scan, including those with request codes not listed
              	// above.
              	Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();            	
          }
    }
   
    /** A screen destroyed while the request runs (a rotation) closes its progress dialog first. */
    @Override
    protected void onDestroy() {
        if (uploadTask != null)
            uploadTask.dialog.dismiss();
        super.onDestroy();
    }

   // AsyncTask to Upload XML
  public class ReceiptUploadTask extends AsyncTask<String, Integer, String>{

      String serverMessage = null;
      /**
       * Created when the task is constructed in the Upload button handler, with the activity as
       * its context.
       */
      private ProgressDialog dialog = new ProgressDialog(ReceiptLinePreEntryRequest.this);
      String line = "";
      String aReturn = "";
      String uploadStatus = null;
      /**
       * The dialog can be cancelled with the back key, but the cancel listener is empty, so
       * closing it does not stop the request.
       */
      protected void onPreExecute(){
        dialog.setMessage("Uploading...");
        dialog.setCancelable(true);
        dialog.show();
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
              }
          });
      }
      
      /**
       * The result starts as the failure text and is replaced only when a reply body is parsed, so
       * every error before that point returns the failure text. When the receipt or facility text
       * is null it returns null, which onPostExecute handles the same way as a null parser result.
       */
      protected String doInBackground(String... args) {
          String xmlOuterMessage = "";
          String aReturn = "Upload Failed: Check Data and Retry";

          // The facility is upper-cased here. It is trimmed along with warehouse and customer when
          // passed to the serializer, while the receipt number, SKU and other values go as typed.
          String FacilityName = facilityNameInput.getText().toString().toUpperCase();
          String ReceiptNumber = receiptNumberInput.getText().toString();
          String CustomerName = customerNameInput.getText().toString();
          
          String WarehouseSku = warehouseSkuInput.getText().toString();
          String LotNumber = lotNumberInput.getText().toString();
          String ManufactureDate = mfgDateInput.getText().toString();
          String QtyExpected = quantityInput.getText().toString();
      
          String PalletID = palletIdInput.getText().toString(); 
          String LocationName = locationNameInput.getText().toString(); 
        
        if ((receiptNumberInput.getText() != null)  &&  (facilityNameInput.getText() != null)) {
  
        //Http Client
        //Got Response and Convert to XML
        //Parse the XML Response
        ServerUrl urlBuilder = new ServerUrl();
        String entryUrl = null;
        try {
          // If building the URL throws, entryUrl stays null, no request is sent, and the failure text is
          // returned.
          entryUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
        } catch (UnsupportedEncodingException e1) {
          e1.printStackTrace();
        }
        if (entryUrl != null){
          try {
            
            // Argument order matters to the serializer: warehouse, facility, customer, receipt,
            // SKU, quantity, lot, manufacture date, pallet, location.
            xmlOuterMessage = XMLSerializer.receiptLinePreEntryRequest( warehouseName.trim(), FacilityName.trim(), CustomerName.trim(), ReceiptNumber, WarehouseSku, QtyExpected, LotNumber, ManufactureDate, PalletID, LocationName);

            Log.e(TAG , xmlOuterMessage);
            
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Posts to the URL built from the stored user, password and server address, and asks
            // for a text/xml reply.
            HttpPost httpPost = new HttpPost(entryUrl); 
            httpPost.addHeader("Accept", "text/xml");
            httpPost.addHeader("Content-Type", "application/xml");
            
            HttpResponse response = null;  
            
            //Execute and get the response.
            try {
              // The body is encoded as UTF-8, and its content type is set on the entity as well as
              // in the header.
              StringEntity postingString = new StringEntity(xmlOuterMessage, "UTF-8");
              postingString.setContentType("application/xml");
              httpPost.setEntity(postingString);
              
              response = httpClient.execute(httpPost);
              // The status code is read here but not used; the status is checked by handleResponse
              // below.
              response.getStatusLine().getStatusCode();
            
              BasicResponseHandler responseHandler = new BasicResponseHandler();
                
              String responseOutput = null;
              if (response != null) {
                  try {
                      // BasicResponseHandler throws HttpResponseException for a status of 300 or
                      // above. The reply is then left null and aReturn keeps its failure text.
                      responseOutput = responseHandler.handleResponse(response);
                  
                  XMLParserRequest parser = new XMLParserRequest();
                  // Runs only when handleResponse returned a body. The parser's answer becomes the
                  // task result passed to onPostExecute.
                  aReturn = parser.onRequestSuccess(responseOutput);
                      
                  }catch (HttpResponseException e) {
                      e.printStackTrace();
                  }catch (IOException e) {
                      e.printStackTrace();
                  }
                    
                  // Parses the same reply again into uploadStatus. If the status was 300 or above,
                  // responseOutput is still null here, and any exception the parser throws on it
                  // is caught.
                  XMLParserRequest statusParser = new XMLParserRequest();
                  try {
                      uploadStatus = statusParser.onRequestSuccess(responseOutput);
                     } catch (Exception e) {
                       e.printStackTrace();
                     }
              }
  
              Log.e("WCFTEST", "WCFTEST ********** Response"+responseOutput);
                        
            }catch (Exception ex){
               ex.printStackTrace();
            }
            
          } catch (Exception ex){
            ex.printStackTrace();
            aReturn = "Upload Failed: Check Data and Retry";
          }
        }
      
        return aReturn;
        
      } else {
        aReturn = null;
        return aReturn;
      }         
    }
     
      /**
       * A non-null result, the server's message or the failure text, is shown as the toast text.
       * Null, the parser's answer to a success, instead saves the customer name and clears that field.
       */
      protected void onPostExecute(String aReturn) {
        // The dialog is closed first, so it goes away whichever branch follows.
        dialog.dismiss();
        if (aReturn != null ) {
          Toast toast = Toast.makeText(ReceiptLinePreEntryRequest.this, aReturn, Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
          toast.show();
        } else{
          //Insert the Customer Data on sqlite 
          insertCustomer();
        }
        
      }
  }
}
