/*
 * Lets a user look up pallets by receipt number, customer, pallet ID and location, and passes the
 * server's answer to the pallet receipt screen. onCreate reads connection settings from shared
 * preferences, fills the customer autocomplete from the local customer table, and wires the search
 * button and two long-press barcode scans. A search runs PalletLookupTask, which serializes the
 * inputs to XML, posts them to the RF entry URL and parses the reply into a list. When that list
 * is non-null, the screen clears the pallet field, saves the typed customer name locally and
 * starts PalletReceiptRequest with the list, receipt number and facility as extras.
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

public class PalletLookupRequest  extends Activity {
    PalletLookupTask lookupTask;
    EditText receiptNumberInput, locationNameInput, palletIdInput;
    AutoCompleteTextView customerNameInput;
    SharedPreferences sharedPref;

    private static final String TAG = "ReceiptDetailEntry";
    String warehouseName, facilityName, userName, password, url;
    public static final String WarehouseKey = "cmpNameKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String UrlKey = "cmpUrlKey";
    public static final String SystemKey = "systemKey";
    public static final String FacilityKey = "facilityKey";
    public static final String ReceiptKey = "receiptKey";
    public static final String MyPREFERENCES = "sharedPref";
    /**
     * The two request codes differ (300 for location, 200 for pallet), so onActivityResult can
     * tell which field a returned scan belongs to.
     */
    static final int REQUEST_BARCODE_LOCATION = 300;
    static final int REQUEST_BARCODE_PALLET = 200;

    /**
     * Holds the last raw reply text, written from the background task each time a response body is
     * read.
     */
    String xmlResponse = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.palletlookup);


        receiptNumberInput = (EditText) findViewById(R.id.receiptNumberInput);
        customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
        palletIdInput = (EditText) findViewById(R.id.palletIdInput);
        locationNameInput = (EditText) findViewById(R.id.locationNameInput);
        final Button searchPallet = (Button) findViewById(R.id.searchPallet);




        getActionBar();

        sharedPref = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        // Each setting falls back to its own key name when missing, so an unset facility reads as
        // "facilityKey" rather than null; the task calls toUpperCase on facilityName and the
        // receipt screen trims the facility extra, both of which need a non-null value.
        url = sharedPref.getString(UrlKey, UrlKey);
        warehouseName = sharedPref.getString(WarehouseKey, WarehouseKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        facilityName = sharedPref.getString(FacilityKey, FacilityKey);
        // This has to run after customerNameInput is bound above, because it attaches the adapter
        // to that view.
        loadListData();

        facilityName.equals(FacilityKey);

        searchPallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is made on each click because an AsyncTask can be executed only once;
                // the field keeps the latest task so onDestroy can close its dialog.
                lookupTask = new PalletLookupTask();
                lookupTask.execute();
            }
        });


        locationNameInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // A long press starts the zxing scanner limited to CODE_128 with request code
                    // 300, so the result lands in the location field; returning false reports the
                    // long press as not consumed.
                    IntentIntegrator integrator = new IntentIntegrator(PalletLookupRequest.this);
                    integrator.setRequestCode(REQUEST_BARCODE_LOCATION);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        palletIdInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    // Same scan as for location, but request code 200 routes the result into the
                    // pallet ID field.
                    IntentIntegrator integrator = new IntentIntegrator(PalletLookupRequest.this);
                    integrator.setRequestCode(REQUEST_BARCODE_PALLET);
                    integrator.addExtra("SCAN_MODE", "CODE_128");
                    integrator.initiateScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

    }



    /** A screen destroyed while the request runs (a rotation) closes its progress dialog first. */
    @Override
    protected void onDestroy() {
        if (lookupTask != null)
            lookupTask.dialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs the lookup off the UI thread and returns the parsed reply list, or null when the URL
     * cannot be built, any step throws, or the HTTP status makes the response handler throw.
     */
    public class PalletLookupTask extends AsyncTask<String, Integer, ArrayList> {
        String serverMessage = null;
        String line = "";
        String aReturn = "";
        String uploadStatus = null;
        /**
         * The dialog is created together with the task, so onDestroy can reach it even if
         * onPreExecute has not yet shown it.
         */
        private ProgressDialog dialog = new ProgressDialog(PalletLookupRequest.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Uploading...");
            dialog.setCancelable(true);
            dialog.show();
            // Cancelling closes only the dialog; the empty listener leaves the task running, and
            // onPostExecute still acts on its result.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        @Override
        protected ArrayList doInBackground(String... params) {

            String facilityString = null;
            ArrayList data = null;

            // Only the facility is upper-cased; for example " main " becomes "MAIN". The other
            // inputs are trimmed but keep their case.
            facilityString = facilityName.toUpperCase().trim();
            String receiptNumb = receiptNumberInput.getText().toString().trim();
            String customerNameTrim = customerNameInput.getText().toString().trim();
            String palletId = palletIdInput.getText().toString().trim();
            String locationName = locationNameInput.getText().toString().trim();

            if (palletIdInput.getText() != null && locationNameInput.getText() != null) {


                ServerUrl urlBuilder = new ServerUrl();
                String entryUrl = null;

                try {
                    // The endpoint is built from the stored user name, password and base URL; if
                    // encoding fails, entryUrl stays null, no request is sent and the method
                    // returns null.
                    entryUrl = urlBuilder.GetRFEntryUrl(userName, password, url);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }


                if (entryUrl != null) {
                    try {
                        // The arguments go in the serializer's order: warehouse, facility,
                        // customer, receipt number, pallet ID, location.
                        String xml = XMLSerializer.palletLookupRequest(warehouseName.trim(), facilityString.trim(), customerNameTrim.trim(),  receiptNumb, palletId,  locationName);
                        Log.e(TAG, xml);
                        // Logs only the part of the URL before "?". A URL without "?" makes
                        // indexOf return -1, substring throws, the outer catch takes it, and data
                        // stays null, so the user sees "Cannot Connect to Server".
                        Log.e(TAG, entryUrl.substring(0, entryUrl.indexOf("?")));
                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpPost httpPost = new HttpPost(entryUrl);
                        httpPost.addHeader("Accept", "text/xml");
                        httpPost.addHeader("Content-Type", "application/xml");

                        try {
                            StringEntity se = new StringEntity(xml, "UTF-8");
                            se.setContentType("application/xml");

                            httpPost.setEntity(se);

                            // execute blocks this background thread until the server replies or
                            // the connection fails.
                            HttpResponse response = httpClient.execute(httpPost);
                            int statusCode = response.getStatusLine().getStatusCode();
                            BasicResponseHandler handler = new BasicResponseHandler();
                            try {

                                if (response != null) {
                                    // The handler returns the body as a string for a success
                                    // status and throws for a status of 300 or more, which leaves
                                    // data null.
                                    xmlResponse = handler.handleResponse(response);
                                    Log.i(TAG, xmlResponse);
                                    // The reply text is parsed into an XML document and then into
                                    // the list that the receipt screen reads as a list of string
                                    // maps.
                                    data = XML.getHashMap(XML.loadXMLFromString(xmlResponse));
                                }

                            }catch ( HttpResponseException e) {
                                e.printStackTrace();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList data) {
            dialog.dismiss();
            // Null stands for every failure path in doInBackground, not only connection errors. An
            // empty list is non-null, so it still opens the receipt screen, which then shows "No
            // Pallets Found".
            if (data == null) {
                Toast.makeText(PalletLookupRequest.this, "Cannot Connect to Server", Toast.LENGTH_LONG).show();
                return;
            }
            Log.i(TAG, "Ran without Error");
            System.out.println(data);
            // Only the pallet field is cleared, so the receipt number read below for the extra is
            // still the one that was searched.
            clearData();
            insertCustomer();
            Intent intent = new Intent(PalletLookupRequest.this, PalletReceiptRequest.class);
            // These extra keys have to match the ones PalletReceiptRequest reads: "anArray",
            // "receiptnumber" and "facility".
            intent.putExtra("anArray", data);
            intent.putExtra("receiptnumber", receiptNumberInput.getText().toString());
            intent.putExtra("facility", facilityName);
            startActivity(intent);

        }
    }

    /**
     * Receipt number, customer and location are kept, so the next lookup needs only a new pallet
     * ID.
     */
    public void clearData() {
        palletIdInput.setText(null);


    }

    /**
     * Fills the autocomplete with every customer name stored through CustomerHandler. It runs only
     * in onCreate, so names saved later by insertCustomer appear only when the screen is created
     * again.
     */
    private void loadListData() {
        CustomerHandler db = new CustomerHandler(getApplicationContext());
        List<String> customers = db.getAllCustomers();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, customers);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        customerNameInput.setAdapter(dataAdapter);
    }

    public void insertCustomer() {
        String customerName = customerNameInput.getText().toString();
        // A blank or whitespace-only name is not saved, and the keyboard stays open.
        if (customerName.trim().length() > 0)
        {
            CustomerHandler db = new CustomerHandler(getApplicationContext());

            db.insertCustomer(customerName);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            // Hides the soft keyboard attached to the customer field's window once the name has
            // been stored.
            imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
        }
    }

    //gets the bar code result after scan
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // An OK result copies the SCAN_RESULT text into the field that matches the request code;
        // the format is read but not used.
        if (requestCode == REQUEST_BARCODE_LOCATION && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            locationNameInput.setText(contents);
        }
        else if (requestCode == REQUEST_BARCODE_PALLET && resultCode == Activity.RESULT_OK) {
            String contents = intent.getStringExtra("SCAN_RESULT");
            String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
            palletIdInput.setText(contents);
        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), "Scan Cancelled", Toast.LENGTH_LONG).show();
        }
    }

}
