/*
 * Shows one shipment-order pick and lets the user enter the picked quantity, pallets and
 * locations, by typing or by barcode scan, then posts the pick to the server. onCreate loads the
 * server URL, warehouse and credentials from shared preferences, and the pick, customer and
 * facility from the launching intent. Long-pressing a pallet or location field starts a Code 128
 * scan, and onActivityResult routes the result to a field by its request code. Upload runs
 * OrderPickUploadTask, which turns the on-screen values into XML and shows the server's message.
 * If that message is the "No New Picks Found" text the screen closes; any other message makes
 * GetPicksTask fetch the order's remaining picks and open PicksScroll with them.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class OrderPickQRScan extends Activity {

    private static final String TAG = "OrderPickQRScan";
    /**
     * Name of the private shared-preferences file that the keys below are read from. Each
     * getString in onCreate falls back to the key name itself, so an unset URL reads as
     * "cmpUrlKey" rather than null.
     */
    public static final String MyPREFERENCES = "sharedPref";
    public static final String FacilityKey = "facilityKey";
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UrlKey = "cmpUrlKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String ReceiptKey = "receiptKey";
    public static final String SystemKey = "systemKey";
    /**
     * Position, in the "anArray" extra, of the pick on screen. It starts at the default 0 and only
     * getNextPick advances it.
     */
    protected int currentIndex;
    protected ArrayList results;
    /**
     * Request codes are passed to IntentIntegrator.setRequestCode and matched again in
     * onActivityResult, which uses them to decide which field receives the scanned text.
     */
    static final int REQUEST_QRCODE = 2;
    static final int REQUEST_NEXT_QRCODE = 3;
    static final int REQUEST_BARCODE_FROMPALLET = 200;
    static final int REQUEST_BARCODE_FROMLOCATION = 300;
    static final int REQUEST_BARCODE_TOLOCATION = 350;
    static final int REQUEST_BARCODE_TOPALLET = 250;
    static final int DOCUMENT_TYPE = 20;

    TextView orderNumberInput;
    TextView warehouseSkuInput;
    TextView customerLotInput;
    TextView expirationDateInput;
    TextView quantityInput;
    TextView fromPalletId;
    TextView fromLocationInput;
    EditText quantityPickedInput;
    EditText palletId;
    EditText toPalletId;
    EditText toLocationInput;
    /**
     * facilityName and customerName come from the launching intent. orderNumber is set once from
     * the initial pick and is what GetPicksTask forwards, not the current on-screen text.
     */
    String facilityName = null;
    String customerName = null;
    String orderNumber = null;
    String warehouseName = null;
    /**
     * Read from shared preferences in onCreate; both tasks pass them to ServerUrl and the XML
     * serializer.
     */
    String url = null;
    String userName = null;
    String password = null;
    String shipmentorder = null;

    SharedPreferences sharedPref = null;
    ProgressDialog dialog;

    /**
     * Binds the views, loads settings and the initial pick, and wires the buttons and scan
     * listeners. Every field the background tasks read is set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipmentorderpick);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        orderNumberInput = (TextView) findViewById(R.id.orderNumberInput);
        warehouseSkuInput = (TextView) findViewById(R.id.warehouseSkuInput);
        customerLotInput = (TextView) findViewById(R.id.lotNumberInput);
        expirationDateInput = (TextView) findViewById(R.id.expireDateInput);
        quantityInput = (TextView) findViewById(R.id.quantityInput);
        fromPalletId = (TextView) findViewById(R.id.fromPalletId);
        fromLocationInput = (TextView) findViewById(R.id.fromLocationName);
        quantityPickedInput = (EditText) findViewById(R.id.quantityPickedInput);
        palletId = (EditText) findViewById(R.id.palletId);
        toPalletId = (EditText) findViewById(R.id.toPalletIdInput);
        toLocationInput = (EditText) findViewById(R.id.toLocationInput);

        final Button clearButton = (Button) findViewById(R.id.clearScan);
        final Button uploadButton = (Button) findViewById(R.id.uploadScan);

        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);

        Intent intent = getIntent();
        // The pick arrives as a Serializable map under "aHashMap". If the extra is absent the cast
        // yields null, and every pick field keeps its layout text.
        HashMap<String, String> pick = (HashMap<String, String>)intent.getSerializableExtra("aHashMap");
        String customer = intent.getStringExtra("customer");
        String facility = intent.getStringExtra("facility");
        customerName = customer;
        facilityName = facility;

        // The expiration date is not filled from the pick, so the upload sends whatever
        // expirationDateInput already holds.
        if (pick != null){
            System.out.println("THIS IS THE RESULT: " + pick);
            orderNumber = pick.get("OrderNumber");
            orderNumberInput.setText(pick.get("OrderNumber"));
            warehouseSkuInput.setText(pick.get("WarehouseSku"));
            customerLotInput.setText(pick.get("CustomerLotReference"));
            // FromPalletId is written only when the key is present; otherwise the layout's text
            // stays.
            if (pick.get("FromPalletId") != null)
                fromPalletId.setText(pick.get("FromPalletId"));
            fromLocationInput.setText(pick.get("FromLocationName"));
            quantityInput.setText(pick.get("QtyRequested"));
        }

        clearButton.setOnClickListener(new View.OnClickListener(){
            /**
             * This method clears the scanned and entered pick fields on screen
             */
            public void onClick(View view){
                clearData();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            /**
             * This method uploads the current pick to the server
             */
            public void onClick(View view) {
                // This tests facilityName and whether the view references are null, not whether
                // the fields hold text, so an empty order number still reaches the upload task.
                if (facilityName == null || orderNumberInput == null || quantityInput == null
                        || fromLocationInput == null) {
                    Toast toast = Toast.makeText(OrderPickQRScan.this, "Error: Missing Required Data",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                } else {
                    // A fresh task is created on each click, because an AsyncTask instance can
                    // execute only once.
                    new OrderPickUploadTask().execute();
                }
            }
        });

        // Long-pressing starts the scanner limited to Code 128, tagged with this field's request
        // code so onActivityResult writes the result here. Returning false leaves the long click
        // unconsumed.
        toLocationInput.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    IntentIntegrator integrator = new IntentIntegrator(OrderPickQRScan.this);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.setRequestCode(REQUEST_BARCODE_TOLOCATION);
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // From-pallet scans land in palletId, which the upload sends as the from pallet.
        palletId.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    IntentIntegrator integrator = new IntentIntegrator(OrderPickQRScan.this);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.setRequestCode(REQUEST_BARCODE_FROMPALLET);
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        toPalletId.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    IntentIntegrator integrator = new IntentIntegrator(OrderPickQRScan.this);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.setRequestCode(REQUEST_BARCODE_TOPALLET);
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Resets only the entry fields and the from location. Order number, SKU, lot and requested
     * quantity stay, so the same pick can be entered again.
     */
    public void clearData(){
        quantityPickedInput.setText(null);
        palletId.setText(null);
        toPalletId.setText(null);
        fromLocationInput.setText(null);
        toLocationInput.setText(null);

    }

    /**
     * Re-reads the whole pick list from the launch intent's "anArray" extra on every call and
     * shows the entry after currentIndex. Example: with three picks and currentIndex 0, two calls
     * show entries 1 and then 2, and a third call changes nothing.
     */
    public void getNextPick() {
        Intent intent = getIntent();
        ArrayList<HashMap<String, String>> results = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("anArray");
        if (currentIndex < results.size() - 1) {
            HashMap<String, String> anItem = results.get(++currentIndex);
            orderNumberInput.setText(anItem.get("OrderNumber"));
            warehouseSkuInput.setText(anItem.get("WarehouseSku"));
            customerLotInput.setText(anItem.get("CustomerLotReference"));
            fromPalletId.setText(anItem.get("FromPalletId"));
            fromLocationInput.setText(anItem.get("FromLocationName"));
            quantityInput.setText(anItem.get("QtyRequested"));
        }
    }

    /**
     * This posts the on-screen pick as XML and returns the server's parsed message. It returns
     * "Cannot Connect to Server" when the URL, request or response fails.
     */
    public class OrderPickUploadTask extends AsyncTask<String, Integer, String> {
        String serverMessage = null;
        String line = "";
        String aReturn = "";
        /**
         * Each task owns its own progress dialog, separate from the activity's dialog field.
         */
        private ProgressDialog dialog = new ProgressDialog(OrderPickQRScan.this);

        /**
         * The dialog is cancelable and its cancel listener is empty, so Back hides the dialog
         * while the upload keeps running.
         */
        protected void onPreExecute() {
            dialog.setMessage("Uploading...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        /**
         * Reads every field's text, builds the directed-pick XML, posts it to the RF entry
         * endpoint and returns the server's parsed message. Any failure before the parse leaves
         * the default failure text as the result.
         */
        @Override
        protected String doInBackground(String... strings) {
            String orderNumber = orderNumberInput.getText().toString();
            String warehouseSku = warehouseSkuInput.getText().toString();
            String customerLot = customerLotInput.getText().toString();
            String expirationDate = expirationDateInput.getText().toString();
            String fromPallet = palletId.getText().toString();
            String toPallet = toPalletId.getText().toString();
            String quantityPicked = quantityPickedInput.getText().toString();
            String fromLocation = fromLocationInput.getText().toString();
            String toLocation = toLocationInput.getText().toString();

            // Returned unchanged when the order number or facility is missing, the endpoint can't
            // be built, the post throws, or the status is 300 or above.
            String endResult = "Cannot Connect to Server";

            if (orderNumberInput.getText() != null && facilityName != null) {
                ServerUrl serverUrlConnection = new ServerUrl();
                String endPointUrl = null; // Endpoint API's URL
                try {
                    // On UnsupportedEncodingException the endpoint stays null and the whole post
                    // is skipped.
                    endPointUrl = serverUrlConnection.GetRFEntryUrl(userName, password, url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (endPointUrl != null) {
                    try {
                        XMLSerializer aSerializer = new XMLSerializer();
                        String sendThis = aSerializer.directedPickXMLDocument(warehouseName, facilityName,
                                orderNumber, customerName, warehouseSku, customerLot, expirationDate,
                                quantityPicked, fromPallet, toPallet, fromLocation, toLocation);
                        // Log the request XML document (for debugging)
                        Log.e(TAG, sendThis);
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(endPointUrl);
                        // The XML content type is set both as a header and on the entity.
                        httpPost.addHeader("Accept", "text/xml");
                        httpPost.addHeader("Content-Type", "application/xml");
                        StringEntity se = null;

                        try {
                            // The body is encoded as UTF-8.
                            se = new StringEntity(sendThis, "UTF-8");
                            se.setContentType("application/xml");
                            httpPost.setEntity(se);
                            HttpResponse aResponse = httpClient.execute(httpPost);
                            aResponse.getStatusLine().getStatusCode();
                            BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                            String response = null;
                            if (aResponse != null) {
                                try {
                                    // BasicResponseHandler throws HttpResponseException for status
                                    // codes of 300 or above. In that case endResult keeps its failure
                                    // text and no server message is parsed.
                                    response = basicResponseHandler.handleResponse(aResponse);
                                    XMLParserRequest aParser = new XMLParserRequest();
                                    // onRequestSuccess turns the response XML into the message
                                    // that onPostExecute shows and compares.
                                    endResult = aParser.onRequestSuccess(response);

                                } catch (HttpResponseException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("WCFTEST", "WCFTEST ********** Response" + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return endResult;
        }

        /**
         * Runs on the UI thread. An exact, case-sensitive match of the "No New Picks Found" text
         * closes this screen. Any other non-null message refreshes the pick list through
         * returnToScroll.
         */
        @Override
        protected void onPostExecute (String response) {
            dialog.dismiss();
            if (response != null && response.equals("Pick Completed Successfully - No New Picks Found")) {
                Toast toast = Toast.makeText(OrderPickQRScan.this, response, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
            } else if (response != null){
                Toast toast = Toast.makeText(OrderPickQRScan.this, response, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                returnToScroll();
            }
            Toast toast = Toast.makeText(OrderPickQRScan.this, response, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Routes a scanner result to a field by request code; only RESULT_OK fills anything. A
     * cancelled scan of any request code falls through to the last branch and shows the toast.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {// call when scan action happens
        String quantityFromScan = null;
        if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

            // The requested quantity is the text between the "(D@06)" and "(D@07)" markers in the
            // scanned contents.
            quantityFromScan = StringUtils.substringBetween(contents, "(D@06)", "(D@07)");
            String[] quantFromScan = {quantityFromScan};

            // The loop runs exactly once, over the one-element array.
            for (int j = 0; j < 1; j++) {
                // strip leading zeros, then trailing decimal zeros
                quantityFromScan = quantFromScan[j].replaceFirst("^0+(?!$)", "");

                // Trailing zeros are stripped only when a decimal point exists, so "120" stays
                // "120". With a point, "12.500" becomes "12.5" and "5.000" becomes "5", because
                // the point goes too when only zeros follow it.
                int index = quantityFromScan.indexOf(".");
                if (index >= 0) {
                    quantityFromScan = quantityFromScan.replaceAll("\\.?0+$", "");
                }
            }
            quantityInput.setText(quantityFromScan);

            // The SKU is the text between the "(D@03)" and "(D@04)" markers.
            warehouseSkuInput.setText(StringUtils.substringBetween(contents, "(D@03)", "(D@04)"));

        } else if (requestCode == REQUEST_BARCODE_FROMLOCATION && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            fromLocationInput.setText(contents);
        } else if (requestCode == REQUEST_BARCODE_TOLOCATION && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            toLocationInput.setText(contents);
        } else if (requestCode == REQUEST_BARCODE_FROMPALLET && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            palletId.setText(contents);
        } else if (requestCode == REQUEST_BARCODE_TOPALLET && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            toPalletId.setText(contents);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Toast toast = Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * AsyncTask.execute must be called on the UI thread. runOnUiThread runs the Runnable at once
     * when called from onPostExecute, which is already on that thread, and otherwise posts it
     * there.
     */
    private void returnToScroll () {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GetPicksTask().execute();
            }
        });
    }

    /**
     * This fetches the order's remaining picks and opens PicksScroll with them. It needs both
     * customer and facility; without either, or when the request fails, the user is told and
     * nothing opens.
     */
    public class GetPicksTask extends AsyncTask<String, Integer, List> {
        /**
         * The dialog is cancelable with an empty listener, so cancelling hides it but the search
         * keeps running.
         */
        private ProgressDialog dialog = new ProgressDialog(OrderPickQRScan.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Searching...");
            dialog.setCancelable(true);
            dialog.show();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

        /**
         * Builds an order-picks request for the current customer, facility and on-screen order
         * number, posts it, and parses the response into a list. It returns null when customer or
         * facility is missing or when any step fails.
         */
        @Override
        protected List doInBackground(String... params) {
            String facName = facilityName;
            String custName = customerName;
            String ordNum = orderNumberInput.getText().toString();
            String response = null;
            List aList = null;

            if (custName != null && facName != null) {
                ServerUrl serverUrlConnection = new ServerUrl();
                String endPointUrl = null; // Endpoint API's URL
                try {
                    endPointUrl = serverUrlConnection.GetRFEntryUrl(userName, password, url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                XMLSerializer aSerializer = new XMLSerializer();
                String sendThis = null;
                try {
                    // If serialization throws, sendThis stays null and the request below fails
                    // into the outer catch.
                    sendThis = aSerializer.getOrderPicksRequest(warehouseName, facName, custName, ordNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any exception while building or sending the post, including one from a null
                // endpoint or body, is caught below and leaves aList null.
                try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(endPointUrl);
                httpPost.addHeader("Accept","text/xml");
                httpPost.addHeader("Content-Type", "application/xml");
                StringEntity se = null;
                    se = new StringEntity(sendThis, "UTF-8");
                    se.setContentType("application/xml");
                    httpPost.setEntity(se);

                    HttpResponse aResponse = httpClient.execute(httpPost);
                    BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                    if (aResponse != null) {
                        try {
                            response = basicResponseHandler.handleResponse(aResponse);
                            // Responses with status 300 or above throw HttpResponseException
                            // before parsing, so aList stays null.
                            aList = XML.getResultSet(XML.loadXMLFromString(response));
                        } catch (HttpResponseException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("WCFTEST", "WCFTEST ********** Response" + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return aList;
        }

        /**
         * A null list means the request failed or customer or facility was missing; the user sees
         * the connection error and no screen opens.
         */
        @Override
        protected void onPostExecute (List result) {
            dialog.dismiss();
            if (result == null) {
                Toast.makeText(OrderPickQRScan.this, "Cannot Connect to Server", Toast.LENGTH_LONG).show();
                return;
            }
            Intent aNewIntent = new Intent(OrderPickQRScan.this, PicksScroll.class);
            // The list travels as a Serializable extra.
            aNewIntent.putExtra("anArray", (Serializable) result);
            aNewIntent.putExtra("customer", customerName);
            aNewIntent.putExtra("facility", facilityName);
            // This is the order number from the initial pick, set in onCreate.
            aNewIntent.putExtra("orderNumber", orderNumber);

            // finish is not called here, so this screen remains under PicksScroll.
            OrderPickQRScan.this.startActivity(aNewIntent);

        }
    }
}
