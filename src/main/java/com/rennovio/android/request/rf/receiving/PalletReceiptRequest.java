/*
 * Shows one pallet receipt line taken from the lookup screen's result list, lets the user edit or
 * scan it, and posts it to the server as a receipt line entry. onCreate reads connection settings
 * from shared preferences and the list, receipt number and facility from the starting intent, and
 * then getReceiptDetail copies map values into the text fields. Submit checks the required fields
 * and runs ReceiptUploadTask, which serializes every field plus the customer name from the list to
 * XML, posts it and parses the reply. A null parsed result closes the screen; any other message is
 * shown and the screen stays open.
 */
package com.rennovio.android.request.rf.receiving;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PalletReceiptRequest extends Activity {
    ReceiptUploadTask uploadTask;
    EditText receiptNumberInput, warehouseSkuInput, lotNumberInput, lotCodeInput, dateCodeInput, locationInput, expectedPalletId;
    EditText quantityExpected;
    /**
     * facilityName and receiptnumber come from the intent, not from preferences, and customerName
     * is set only by getReceiptDetail from the pallet list.
     */
    String warehouseName, userName, password, url, facilityName = null, customerName = null, receiptnumber = null;
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String UrlKey = "cmpUrlKey";
    public static final String SystemKey = "systemKey";
    public static final String FacilityKey = "facilityKey";
    public static final String ReceiptKey = "receiptKey";
    public static final String MyPREFERENCES = "sharedPref";
    SharedPreferences sharedPref;
    ProgressDialog dialog;
    /**
     * Both scan codes have the value 300, so onActivityResult treats any OK result with code 300
     * as a location scan.
     */
    static final int REQUEST_BARCODE_PALLETID = 300; // The request code
    static final int REQUEST_BARCODE_LOCATION = 300; // The request code


    private static final String TAG = "PalletReceiptRequest";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.palletreceiving);

        receiptNumberInput = (EditText) findViewById(R.id.receiptNumber);
        warehouseSkuInput = (EditText) findViewById(R.id.warehouseSku);
        dateCodeInput = (EditText) findViewById(R.id.date);
        lotNumberInput = (EditText) findViewById(R.id.lot);
        lotCodeInput = (EditText) findViewById(R.id.lotCodeInput);
        quantityExpected = (EditText) findViewById(R.id.qtyExpected);
        expectedPalletId = (EditText) findViewById(R.id.palletId);
        locationInput = (EditText) findViewById(R.id.location);
        final Button clearScan = (Button) findViewById(R.id.clearScan);
        final Button rfSubmit = (Button) findViewById(R.id.rfSubmit);

        //Receive preferences
        sharedPref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Missing settings fall back to their key names, as on the lookup screen; only the
        // warehouse name is trimmed here.
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey).trim();
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);

        Intent intent = getIntent();
        // The cast is unchecked: the list is whatever the lookup screen put under "anArray".
        ArrayList<HashMap<String, String>> pallets = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("anArray");
        String receiptNumber = intent.getStringExtra("receiptnumber");
        // The facility is trimmed once here and then sent as is by the upload.
        String facility = intent.getStringExtra("facility").trim();
        receiptnumber = receiptNumber;
        facilityName = facility;

        // A missing or empty list only shows a warning. The screen stays open, getReceiptDetail
        // still runs, and the fields stay empty.
        if (pallets == null || pallets.size()==0) {
            System.out.println("ArrayList is empty");
            // Send an error message to the user
            Toast toast = Toast.makeText(this, "No Pallets Found", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();

        }

        rfSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // facilityName was set from a trimmed string in onCreate, so it is non-null by
                // now. Receipt number, expected quantity and location must each be non-empty,
                // while SKU, lot, date code and pallet ID may be blank.
                if (facilityName != null && receiptNumberInput.getText().length() > 0 && quantityExpected.getText().length() > 0 && locationInput.getText().length() > 0) {
                    // A new task is made on each submit because an AsyncTask can be executed only
                    // once; the field lets onDestroy close its dialog.
                    uploadTask = new ReceiptUploadTask();
                    uploadTask.execute();
                }
                else {
                    Toast toast = Toast.makeText(PalletReceiptRequest.this, "Error: Missing Required Data", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }

            }
        });

        clearScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All eight fields are cleared, but customerName is not, so a later submit still
                // sends the customer from the pallet list.
                receiptNumberInput.setText(null);
                warehouseSkuInput.setText(null);
                dateCodeInput.setText(null);
                lotNumberInput.setText(null);
                lotCodeInput.setText(null);
                quantityExpected.setText(null);
                expectedPalletId.setText(null);
                locationInput.setText(null);
            }
        });

        locationInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // A long press starts the zxing scanner limited to CODE_128 with code 300, and
                    // onActivityResult writes the result into the location field.
                    IntentIntegrator integrator = new IntentIntegrator(PalletReceiptRequest.this);
                    integrator.setRequestCode(REQUEST_BARCODE_LOCATION);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


        getReceiptDetail();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Any OK result with code 300 puts the scanned text into the location field.
        if (requestCode == REQUEST_BARCODE_LOCATION && resultCode == Activity.RESULT_OK) {
            locationInput.setText(intent.getStringExtra("SCAN_RESULT"));
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the list again from the intent, because onCreate kept it only in a local variable.
     */
    public void getReceiptDetail() {

        //retrieve an instance of the intent associated with the extras in this activity;
        Intent intent = getIntent();

        ArrayList<HashMap<String, String>> pallets = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("anArray");
        if (pallets == null) {
            return;
        }


        //Fill the text fields from the pallet list
        for (Iterator<HashMap<String,String>> iterator = pallets.iterator(); iterator != null && iterator.hasNext();) {
            iterator.next();
             for( int i=0; i<pallets.size(); i++) {
                 HashMap<String, String> map = pallets.get(i);
                 receiptNumberInput.setText(map.get("ReceiptNumber"));
                 warehouseSkuInput.setText(map.get("WarehouseSku"));
                 // Fields map to these keys exactly as written, spaces and "#" included: lot
                 // number from "Pallet Serial#", date from "Best By Date", lot code from "LOT
                 // CODE". A missing key gives null, which setText shows as an empty field.
                 lotNumberInput.setText(map.get("Pallet Serial#"));
                 dateCodeInput.setText(map.get("Best By Date"));
                 lotCodeInput.setText(map.get("LOT CODE"));
                 expectedPalletId.setText(map.get("PalletId"));
                 locationInput.setText(map.get("LocationName"));
                 quantityExpected.setText(map.get("QtyExpected"));
                 customerName = map.get("CustomerName");
             }
        }
    }


    /** A screen destroyed while the request runs (a rotation) closes its progress dialog first. */
    @Override
    protected void onDestroy() {
        if (uploadTask != null)
            uploadTask.dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Posts the edited fields as a receipt line. It returns the message parsed from the server
     * reply (null for a success), or a failure text if any step fails.
     */
    public class ReceiptUploadTask extends AsyncTask<String, Integer, String> {
        String serverMessage = null;
        String line = "";
        String aReturn = "";
        /**
         * doInBackground stores a second parse of the reply here, but onPostExecute's parameter of
         * the same name shadows this field and receives the returned result instead.
         */
        String uploadStatus = null;
        /**
         * Created with the task, so onDestroy can dismiss it even before onPreExecute has run.
         */
        private ProgressDialog dialog = new ProgressDialog(PalletReceiptRequest.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Uploading...");
            dialog.setCancelable(true);
            dialog.show();
            // Cancelling closes only the dialog; the upload goes on, and onPostExecute still shows
            // a message or closes the screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        @Override
        protected String doInBackground(String... params) {

            String data = null, receiptNumber;
            String result = "Upload Failed: Check Data and Retry";

            // The field values are sent untrimmed, unlike on the lookup screen; only the warehouse
            // name is trimmed below.
            receiptNumber = receiptNumberInput.getText().toString();

            String warehouseSkuString = warehouseSkuInput.getText().toString();

            String lotNumber = lotNumberInput.getText().toString();

            String lotCode = lotCodeInput.getText().toString();

            String quantityExpectedString = quantityExpected.getText().toString();

            String dateCodeString = dateCodeInput.getText().toString();

            String palletIdString = expectedPalletId.getText().toString();

            String locationNameString = locationInput.getText().toString();


            // Without a facility no request is made, and the failure text is returned.
            if (receiptNumberInput.getText() != null && facilityName != null ) {

                ServerUrl urlBuilder = new ServerUrl();
                String entryUrl = null;

                try {
                    // If encoding fails, entryUrl stays null, nothing is posted and the failure
                    // text is returned.
                    entryUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }


                if (entryUrl != null) {


                    try {

                        // The arguments go in the serializer's order: warehouse, facility,
                        // customer, receipt number, SKU, quantity, lot number, date code, lot
                        // code, pallet ID, location.
                        String xml = XMLSerializer.palletReceiptLinePreEntryRequest(warehouseName.trim(), facilityName, customerName, receiptNumber, warehouseSkuString, quantityExpectedString, lotNumber, dateCodeString, lotCode, palletIdString, locationNameString);
                        String xml2 = XMLSerializer.palletReceiptLinePreEntryRequest(warehouseName.trim(), facilityName, customerName, receiptNumber, warehouseSkuString, quantityExpectedString, lotNumber, dateCodeString, lotCode, palletIdString, locationNameString);
                        // A URL without "?" makes substring throw here; the outer catch takes it
                        // before anything is posted, and result keeps its failure text.
                        Log.e(TAG, entryUrl.substring(0, entryUrl.indexOf("?")));

                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(entryUrl);
                        httpPost.addHeader("Accept", "text/xml");
                        httpPost.addHeader("Content-Type", "application/xml");

                        try {
                            // The posted body is xml2, built with the same arguments as xml and
                            // encoded as UTF-8.
                            StringEntity se = new StringEntity(xml2, "UTF-8");
                            se.setContentType("application/xml");

                            httpPost.setEntity(se);

                            HttpResponse response = httpClient.execute(httpPost);
                            int statusCode = response.getStatusLine().getStatusCode();
                            BasicResponseHandler handler = new BasicResponseHandler();

                            if (response != null) {
                                try {
                                    // handleResponse throws for status 300 and above. In that case
                                    // data stays null and result keeps its failure text.
                                    data = handler.handleResponse(response);
                                    // The parser turns the reply body into the message this task
                                    // returns; null from it counts as success and closes the
                                    // screen.
                                    result = new XMLParserRequest().onRequestSuccess(data);
                                } catch (HttpResponseException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                XMLParserRequest requestParser = new XMLParserRequest();
                                try {
                                    // If reading the reply failed, data is still null here, and
                                    // any exception from parsing it is caught.
                                    uploadStatus = requestParser.onRequestSuccess(data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Logs the raw reply, or "null" when reading it failed.
                            Log.e("WCFTEST", "WCFTEST ********** Response"+ data);
                        }catch (Exception e) {

                            e.printStackTrace();
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }


                }
            }
            return result;

        }

        @Override
        protected void onPostExecute(String uploadStatus) {
            // The dialog is dismissed before either outcome, so it never stays over a toast or a
            // finished screen.
            dialog.dismiss();
            // A non-null message, including the failure text, is shown and the screen stays open
            // for another try. A null result, the server's success, closes the screen.
            if (uploadStatus != null){
                Toast toast = Toast.makeText(PalletReceiptRequest.this, uploadStatus, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
            else {
            PalletReceiptRequest.this.finish();
            }

        }
    }

}
