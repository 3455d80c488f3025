/*
 * Collects a facility, receipt number and customer, then fetches and opens a warehouse receipt
 * PDF. Connection and login values come from the preferences file that Settings writes. The print
 * button builds the download URL with ReportRequest and hands it to the DownloadPDF AsyncTask.
 * That task shows a progress dialog, saves the file under the app's external documents folder and
 * opens it with an ACTION_VIEW intent for "application/pdf".
 */
package com.rennovio.android.reporting.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.server.download.FileDownloader;
import com.rennovio.android.server.download.ReportRequest;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Reports extends Activity {

    private static final String TAG = "Reports";
    String warehouseName;
    String facilityName;
    String url;
    String userName;
    String password;

    String customerName;
    String receiptNumber = null;
    String downloadUrl = null;

    // Application Configuration data
    public static final String MyPREFERENCES = "sharedPref";
    /**
     * These key strings match the ones Settings writes, so both classes read the same entries.
     */
    public static final String WarehouseKey = "cmpNameKey";
    public static final String FacilityKey = "facilityKey";
    public static final String UrlKey = "cmpUrlKey";
    public static final String UserKey = "appUserKey";
    public static final String PasswordKey = "userPasswordKey";
    public static final String SystemKey = "systemKey";
    public static final String ReceiptKey = "receiptKey";

    SharedPreferences sharedPref;

    Button printReceipt;

    AutoCompleteTextView customerNameInput;
    EditText receiptNumberInput;
    AutoCompleteTextView facilityNameInput;



    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warehousereceipt);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Load the views
        facilityNameInput = (AutoCompleteTextView) findViewById(R.id.facilityNameInput);
        receiptNumberInput = (EditText) findViewById(R.id.receiptNumberInput);
        customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
        printReceipt = (Button) findViewById(R.id.printReceipt);

        sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Each default is the key name itself, so a missing entry yields text such as "cmpUrlKey"
        // rather than null.
        url = sharedPref.getString(UrlKey, UrlKey);
        userName = sharedPref.getString(UserKey, UserKey);
        password = sharedPref.getString(PasswordKey, PasswordKey);
        facilityName = sharedPref.getString(FacilityKey, PasswordKey);
        warehouseName = sharedPref.getString(WarehouseKey, "warehouseKey");

        String[] items = getResources().getStringArray(R.array.customerList);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_dropdown_item_1line, items);
        // Suggestions from the customerList resource appear once two characters have been typed.
        customerNameInput.setThreshold(2);
        customerNameInput.setAdapter(adapter);
        if (facilityName != null) {
            facilityNameInput.setText(facilityName);
        }



        printReceipt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Build the receipt report URL for the entered data

                receiptNumber = receiptNumberInput.getText().toString();
                customerName = customerNameInput.getText().toString();
                facilityName = facilityNameInput.getText().toString();

                // The receipt number and facility must be non-empty, but the customer name may be
                // blank.
                if(warehouseName != null && receiptNumber.length() > 0 && facilityName.length() > 0) {
                    // For customer "ACME" and receipt "42" this gives "ACME_ReceiptNumber_42",
                    // which becomes the file name with no extension added.
                    String title = customerName + "_" +"ReceiptNumber" + "_" + receiptNumber;
                    ReportRequest aRequest = new ReportRequest();
                    try {
                        downloadUrl = aRequest.GetWarehouseReceipt(url, userName, password, warehouseName,
                                facilityName, customerName, receiptNumber);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Get the file. Push it to a storage folder. Call the intent, provide the link to the file to open
                    new DownloadPDF().execute(downloadUrl, title);
                    // Logs only the part before the first "?", leaving the query string out of the
                    // log.
                    Log.d("Url:", downloadUrl.split("\\?")[0]);

                }else {

                    Toast toast = Toast.makeText(Reports.this, "Error: Required Data is Missing ", Toast.LENGTH_LONG);

                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }

        });
    }

    public void download(View view) {

    }
    /**
     * params[0] is the download URL and params[1] the file name; the result is the saved file's
     * absolute path.
     */
    public class DownloadPDF extends AsyncTask<String, Integer, String> {

        ProgressDialog mProgressDialog;
        private Context appContext;
        private String downloadURL;

        @Override
        protected void onPreExecute() {

            mProgressDialog = new ProgressDialog(Reports.this);
            mProgressDialog.setMessage("Initialize download...");
            mProgressDialog.setTitle("Download");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog cancels the download task
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background thread; AsyncTask then skips
                    // onPostExecute, so no viewer is launched.
                    cancel(true);
                }
            });
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setMessage("Download is running...");
            // values[0] is read as a percentage, matching setMax(100).
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            String fileName = params[1];

            // Push the file to the External directory
            String dir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString();
            File folder = new File(dir, "TESTPDF");
            // mkdir returns false when TESTPDF already exists; the code continues either way.
            boolean success = folder.mkdir();
            File file = new File(folder, fileName);
            try {
                // createNewFile leaves an existing file with the same title in place rather than
                // recreating it.
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileDownloader.downloadFile(
                    url,
                    file);

            return file.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String filePath) {
            mProgressDialog.dismiss();
            if (filePath != null) {
                Uri uri = null;
                uri = Uri.fromFile(new File(filePath));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getApplicationContext(), "com.rennovio.wms.Android.fileprovider", new File(filePath));
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without this grant the viewer app could not read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    // Raised when no installed app handles PDF viewing.
                    Toast.makeText(Reports.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
                }



            }
        }
    }


}
