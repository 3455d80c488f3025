/*
 * Collects one case's receipt detail and posts it to the server. The facility comes from shared
 * preferences, while the receipt number and customer are typed in. A ZXing QR scan fills the SKU,
 * quantity, lot, expiry, catalog and GUI code fields, and long-pressing the pallet or location
 * field starts a CODE_128 scan. Every scan returns through onActivityResult, which routes on the
 * request code. The upload button runs ReceiptUploadTask, which serializes the fields to XML and
 * posts them with the stored credentials. A null reply from that task saves the customer name,
 * which feeds the autocomplete list loaded at creation.
 */
package com.rennovio.android.request.rf.receiving;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentIntegrator;
import com.rennovio.android.main.java.com.google.zxing.integration.android.IntentResult;
import com.rennovio.android.request.rf.screens.ReceivingMenu;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.android.sqlite.handlers.CustomerHandler;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles the entry of Receipt Details when scanning QRCodes on cases
 *
 */
public class ReceiptQRScan extends Activity {
	/**
	 * Null until the first upload; onDestroy uses it to reach the running task's progress dialog.
	 */
	ReceiptUploadTask uploadTask;

	// QR code scan request
	static final int REQUEST_BARCODE_SKU = 1;
	/**
	 * Passed to IntentIntegrator.setRequestCode so onActivityResult can tell a case QR scan from a
	 * pallet or location barcode scan.
	 */
	static final int REQUEST_QRCODE = 2;
	static final int REQUEST_NEXT_QRCODE = 3;
	/**
	 * Request codes for the CODE_128 scans started by long-pressing the pallet and location
	 * fields.
	 */
	static final int REQUEST_BARCODE_TOPALLET = 200;
	static final int REQUEST_BARCODE_TOLOCATION = 300;
	static final int DOCUMENT_TYPE = 100;

	// Shared preferences values
	public static final String MyPREFERENCES = "sharedPref";

	/**
	 * Key names in the shared preferences file; onCreate reads each with the key text itself as
	 * the default, so a missing entry yields that text, for example "cmpUrlKey" as the url.
	 */
	public static final String ReceiptKey = "receiptKey";

	public static final String FacilityKey = "facilityKey";

	public static final String SystemKey = "systemKey";

	public static final String WarehouseKey = "cmpNameKey";

	public static final String UrlKey = "cmpUrlKey";

	public static final String UserKey = "appUserKey";

	public static final String PasswordKey = "userPasswordKey";

	String WarehouseReceipt;

	SharedPreferences sharedPref;

	// Server connection values
	String url;
	/**
	 * Loaded once in onCreate and read by ReceiptUploadTask when it builds the destination URL and
	 * the XML body.
	 */
	String warehouseName;
	String userName;
	String password;
	String facilityName;
	

	// Screen widget component references
	EditText facilityNameInput;
	EditText receiptNumberInput;
	AutoCompleteTextView customerNameInput;
	EditText warehouseSkuInput;
	EditText quantityInput;
	EditText lotNumberInput;
	EditText expirationDateInput;
	EditText catalogCodeInput;
	EditText guiCodeInput;
	EditText locationNameInput;
	EditText palletIdInput;

	Button nextReceiptScan;
	Button beginReceiptScan;

	ProgressDialog dialog;

	private static final String TAG = "ReceiptDetailEntry";

	/**
	 * Binds the widgets, loads the server settings and customer names, and wires the buttons; the
	 * field lookups must come first because loadListData and the listeners use those references.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrreceiptentry);
		ActionBar bar = getActionBar();

		bar.setDisplayHomeAsUpEnabled(true);

		// Bind screen components with references
		facilityNameInput = (EditText) findViewById(R.id.facilityNameInput);
		receiptNumberInput = (EditText) findViewById(R.id.receiptNumberInput);
		customerNameInput = (AutoCompleteTextView) findViewById(R.id.customerNameInput);
		warehouseSkuInput = (EditText) findViewById(R.id.warehouseSkuInput);
		quantityInput = (EditText) findViewById(R.id.quantityInput);
		lotNumberInput = (EditText) findViewById(R.id.lotNumberInput);
		expirationDateInput = (EditText) findViewById(R.id.expireDateInput);
		catalogCodeInput = (EditText) findViewById(R.id.catalogCodeInput);
		guiCodeInput = (EditText) findViewById(R.id.guiCodeInput);
		locationNameInput = (EditText) findViewById(R.id.locationNameInput);
		palletIdInput = (EditText) findViewById(R.id.palletIdInput);

		// Read data from shared preferences file
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		url = sharedPref.getString(UrlKey, UrlKey);

		// The pattern strips trailing whitespace from the key name before the lookup, not from the
		// stored value; the value is trimmed later, when the XML is built.
		warehouseName = sharedPref.getString(WarehouseKey.replaceFirst(
				"\\s+$", ""), WarehouseKey);

		userName = sharedPref.getString(UserKey, UserKey);
		password = sharedPref.getString(PasswordKey, PasswordKey);

		facilityName = sharedPref.getString(FacilityKey.replaceFirst("\\s+$",
				""), FacilityKey);
		
		// Needs customerNameInput bound, so it has to stay after the findViewById calls.
		loadListData();
		
		if(facilityName != null){
			facilityNameInput.setText(facilityName);
		}

		Button clearScan = (Button) findViewById(R.id.clearScan);
		Button nextScan = (Button) findViewById(R.id.nextScanEntry);
		Button finishScan = (Button) findViewById(R.id.finishScan);
		Button uploadScan = (Button) findViewById(R.id.uploadScan);

		// Clears the receipt, customer and scanned fields but keeps the facility, pallet and
		// location, so several cases can share one pallet and location.
		clearScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				receiptNumberInput.setText(null);
				customerNameInput.setText(null);
				warehouseSkuInput.setText(null);
				quantityInput.setText(null);
				lotNumberInput.setText(null);
				expirationDateInput.setText(null);
				catalogCodeInput.setText(null);
				guiCodeInput.setText(null);
			}
		});

		// A customer name is required. It is stored and the keyboard is hidden before the receipt
		// and facility are checked, so the name is saved even when the scan does not start.
		nextScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String customerName = customerNameInput.getText().toString();
				
				if(customerName.length() > 0){
					CustomerHandler dbCustomer = new CustomerHandler(
							getApplicationContext());
					dbCustomer.insertCustomer(customerName);
							
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);
					
					if (receiptNumberInput.getText().length() > 0
							&& facilityNameInput.getText().length() > 0) {
						try {
							IntentIntegrator scanIntegrator = new IntentIntegrator(
									ReceiptQRScan.this);
							scanIntegrator.setRequestCode(REQUEST_QRCODE);
							scanIntegrator
									.initiateScan(IntentIntegrator.QR_CODE_TYPES);
						} catch (Exception ae) {
							ae.printStackTrace();
						}
					} else {
						Toast toast;
						toast = Toast
								.makeText(ReceiptQRScan.this,
										"Error: Missing Facility Name or Receipt Number",
										Toast.LENGTH_LONG);
						// Centres the toast and halves its default offsets; the same placement is
						// used for every error toast here.
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL,
								toast.getXOffset() / 2,
								toast.getYOffset() / 2);
						toast.show();
					}
				}
				else{
					Toast toast;
					toast = Toast
							.makeText(ReceiptQRScan.this,
									"Error: Missing Customer Name",
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL,
							toast.getXOffset() / 2,
							toast.getYOffset() / 2);
					toast.show();
				}

			}

		});

		// Clears the scanned fields and returns to ReceivingMenu; finish() removes this screen so
		// Back does not return to it.
		finishScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				warehouseSkuInput.setText(null);
				quantityInput.setText(null);
				lotNumberInput.setText(null);
				expirationDateInput.setText(null);
				catalogCodeInput.setText(null);
				guiCodeInput.setText(null);

				Intent goBack = new Intent(ReceiptQRScan.this,
						ReceivingMenu.class);
				startActivity(goBack);
				finish();
			}
		});

		uploadScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				// Facility, receipt, SKU and quantity are required, and the other fields may be
				// empty. A new task is made on each click because an AsyncTask instance can run
				// only once.
				if ((facilityNameInput.getText().length() > 0 && receiptNumberInput.getText().length() > 0 &&  
						warehouseSkuInput.getText().length() > 0 && quantityInput.getText().length() > 0)) {
						uploadTask = new ReceiptUploadTask();
						uploadTask.execute();

				} else {
					Toast toast;
					toast = Toast.makeText(ReceiptQRScan.this,
							"Error: Missing Required Data", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, toast
							.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
				}
			}

		});
		
		// Returning false leaves the long click unconsumed, so the view's default long-press
		// handling can still run after the scanner starts.
		locationNameInput.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only 128 barcode accepted for location
				try{	
				
					IntentIntegrator scanIntegrator = new IntentIntegrator(ReceiptQRScan.this);
					scanIntegrator.addExtra("SCAN_MODE","CODE_128");
					scanIntegrator.setRequestCode(REQUEST_BARCODE_TOLOCATION);
					scanIntegrator.initiateScan();
				    }catch(Exception ae){
					ae.printStackTrace();				
			}
				return false;
			}

		});
		

		palletIdInput.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only 128 barcode accepted for pallet
				try{	
				
					IntentIntegrator scanIntegrator = new IntentIntegrator(ReceiptQRScan.this);
					scanIntegrator.addExtra("SCAN_MODE","CODE_128");
					scanIntegrator.setRequestCode(REQUEST_BARCODE_TOPALLET);
					scanIntegrator.initiateScan();
				    }catch(Exception ae){
					ae.printStackTrace();				
			}
				return false;
			}

		});
		
	}

	/**
	 * Returns from all three scan kinds. After the QR branch, the pallet, location and cancel
	 * checks form one chain, so a canceled scan of any kind shows the cancel toast.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// retrieve scan result
		IntentResult scanningResult = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);

		if (scanningResult != null) {
			// we have a result

			String scanContent = scanningResult.getContents();
			// Fields in the QR content are marked by "(D@nn)" tags. substringBetween gives null
			// when either tag is missing, and setText(null) then empties the field.
			if (requestCode == REQUEST_QRCODE && resultCode == RESULT_OK) {
				
				// Sample scan content:
				// (SUP)D@06000000222204(D@03)12345678901234
				// (D@04)BGM200(D@05)201806071012014308121(D@08)2019/08(D@09)TH1234567890123
				// (D@11)DF1234(D@12)201807287214(D@14)GTIN012345
	
				String receivedQuantity = StringUtils.left(StringUtils.substringAfter(scanContent, "(D@06)"), 5);
				// receivedQuantity holds up to five characters after the first "(D@06)", for example
				// "00012", and is empty when the tag is missing.
				String[] tempString = new String[] {receivedQuantity};
				// Strip leading zeros and, for decimals, trailing zeros
				for (int i = 0; i < tempString.length; i++) {
					// The lookahead keeps a lone zero: "00012" becomes "12" and "00000" becomes
					// "0". With a decimal point, trailing zeros and a bare point go too: "001.500"
					// becomes "1.5" and "002.000" becomes "2".
					tempString[i] = tempString[i].replaceFirst("^0+(?!$)", "");		
					if(tempString[i].indexOf(".")>=0)
						 tempString[i] = tempString[i].replaceAll("\\.?0+$", "");
					receivedQuantity = tempString[i];
				}
			    quantityInput.setText(receivedQuantity);		
								
				// From the sample content this gives "12345678901234".
				String skuCode = StringUtils.substringBetween(scanContent, "(D@03)", "(D@04)");
			    warehouseSkuInput.setText(skuCode);
			    
			    String batchLotNumber = StringUtils.substringBetween(scanContent, "(D@04)", "(D@05)");
			    lotNumberInput.setText(batchLotNumber);
			    
			    String expirationDate = null;
			    try{
			    	// The date is read only when both tags exist. "2019/08" parses to the first of
			    	// the month and shows as "20190801". If parsing fails, the field keeps its
			    	// earlier text.
			    	if(scanContent.contains("(D@08)"))
			    		expirationDate = StringUtils.substringBetween(scanContent, "(D@08)", "(D@09)");
			    	SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy/MM");
			    	if (expirationDate!=null){
			    		Date date = monthFormat.parse(expirationDate);
			    		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");			    		
			    		System.out.println("Expiration Date is: "+dayFormat.format(date));
			    		expirationDateInput.setText(dayFormat.format(date));
			    	}
			    	
			    }catch(ParseException ex){
			    	System.out.println("Exception :"+ex);
			    }			    
			    
				// From the sample content this gives "DF1234".
				String catalogCode = StringUtils.substringBetween(scanContent, "(D@11)", "(D@12)");
			    catalogCodeInput.setText(catalogCode);

				// Takes up to eight characters after the first "(D@14)", and none when the tag is
				// missing; "(D@14)GTIN012345" gives "GTIN0123".
				String guiCode = StringUtils.left(StringUtils.substringAfter(scanContent, "(D@14)"), 8);
			    guiCodeInput.setText(guiCode);
			    
			    // SKU is taken from the GUI code
			    warehouseSkuInput.setText(guiCode);
			}
			
			// Read From pallet
			if (requestCode == REQUEST_BARCODE_TOPALLET && resultCode == RESULT_OK) {
				// Reads the scanner's raw result extra from the returned intent instead of
				// scanningResult.
				String content = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				palletIdInput.setText(content);
			}
			// Read From location
			else if (requestCode == REQUEST_BARCODE_TOLOCATION && resultCode == RESULT_OK) {
				String content = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				locationNameInput.setText(content);
			} else if (resultCode == RESULT_CANCELED) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Scan Cancelled", Toast.LENGTH_LONG);
				toast.show();
			}
		}

	}

	/**
	 * Empties the scanned detail fields, keeping facility, receipt, customer, pallet and location.
	 */
	public void clearData() {

		warehouseSkuInput.setText(null);
		quantityInput.setText(null);
		lotNumberInput.setText(null);
		expirationDateInput.setText(null);
		catalogCodeInput.setText(null);
		guiCodeInput.setText(null);
	}

	/**
	 * Fills the autocomplete from all stored customer names once; insertCustomer writes to the
	 * database but does not add to this adapter.
	 */
	private void loadListData() {
		CustomerHandler customerDatabase = new CustomerHandler(
				getApplicationContext());

		List<String> customerList = customerDatabase.getAllCustomers();

		ArrayAdapter<String> customerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, customerList);

		customerAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

		customerNameInput.setAdapter(customerAdapter);
	}

	/**
	 * Checks the trimmed text but stores the name untrimmed, then hides the keyboard; names that
	 * are empty or only spaces are not stored.
	 */
	public void insertCustomer() {
		String customer = customerNameInput.getText().toString();
		if (customer.trim().length() > 0) {

			CustomerHandler customerDatabase = new CustomerHandler(
					getApplicationContext());

			customerDatabase.insertCustomer(customer);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(customerNameInput.getWindowToken(), 0);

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
	 * Reads the activity's input fields and settings directly, so it must be created from an
	 * instance of this screen.
	 */
	public class ReceiptUploadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Stays the returned failure text unless the server reply is read and parsed; the parser's
		 * result then replaces it.
		 */
		String serverMessage = "Upload Failed: Check Data and Retry";

		String line = "";

		String aReturn = "";

		/**
		 * One dialog per task: shown in onPreExecute and dismissed in onPostExecute or in the
		 * activity's onDestroy.
		 */
		private ProgressDialog dialog = new ProgressDialog(ReceiptQRScan.this);

		String uploadStatus = null;

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Uploading...");
			// Cancelling only closes the dialog; the listener does nothing, so the request keeps
			// running and its result is still shown.
			dialog.setCancelable(true);
			dialog.show();

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected String doInBackground(String... args) {

			facilityNameInput.getText().toString();
			String receiptNumber = receiptNumberInput.getText().toString();
			String customerName = customerNameInput.getText().toString();
			String warehouseSkuValue = warehouseSkuInput.getText().toString();	
			String lotNumberValue = lotNumberInput.getText().toString();
			String expirationDateValue = expirationDateInput.getText().toString();
			String receivedQuantityValue = quantityInput.getText().toString();
			String catalogCodeValue = catalogCodeInput.getText().toString();
			String guiCodeValue = guiCodeInput.getText().toString();
			String palletIdValue = palletIdInput.getText().toString();
			String locationNameValue = locationNameInput.getText().toString();

			Editable receiptNum = receiptNumberInput.getText();
			
			if ((receiptNum != null && facilityNameInput
					.getText() != null)) {
				// upload receipt once first validation complete
				ServerUrl urlBuilder = new ServerUrl();
				String destUrl = null;

				try {
					// Builds the endpoint from the stored user, password and base url. An encoding
					// failure leaves destUrl null, so nothing is posted and the failure text is
					// returned.
					destUrl = urlBuilder.GetRFEntryUrl(userName, password,
							url);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				if (destUrl != null) {
					try {

						// Facility comes from the stored preferences, not the input field
						String xmlData = XMLSerializer.createReceiptEntryXML(
								warehouseName.trim(), ReceiptQRScan.this.facilityName.trim(),
								receiptNumber, customerName, warehouseSkuValue, receivedQuantityValue, 
								lotNumberValue, expirationDateValue, catalogCodeValue, guiCodeValue,
								palletIdValue, locationNameValue);
	

						Log.e(TAG, xmlData);

						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(destUrl);
						// Asks for an XML reply and declares the XML body; the entity below sets
						// the same content type on the body itself.
						httpPost.addHeader("Accept", "text/xml");
						httpPost.addHeader("Content-Type", "application/xml");

						try {
							// Encodes the body as UTF-8 so non-ASCII names and codes reach the
							// server intact.
							StringEntity se = new StringEntity(xmlData, "UTF-8");
							se.setContentType("application/xml");
							// Add the xml entity body to the post request
							httpPost.setEntity(se);

							HttpResponse response = httpClient
									.execute(httpPost);
							int statusCode = response.getStatusLine()
									.getStatusCode();

							BasicResponseHandler handler = new BasicResponseHandler();

							String res = null;

							if (response != null) {
								try {
									// BasicResponseHandler throws HttpResponseException for status
									// codes of 300 and above, leaving res null and serverMessage at
									// its failure text.
									res = handler.handleResponse(response);

									XMLParserRequest parser = new XMLParserRequest();
									serverMessage = parser.onRequestSuccess(res);

								} catch (HttpResponseException e) {

									e.printStackTrace();
								} catch (IOException e) {

									e.printStackTrace();
								}

								// Parses the same reply again into uploadStatus; any error here is
								// caught and does not change serverMessage.
								XMLParserRequest statusParser = new XMLParserRequest();

								try {
									uploadStatus = statusParser
											.onRequestSuccess(res);
								} catch (Exception e) {

									e.printStackTrace();
								}

							}
						} catch (Exception exe) {
							exe.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Null only when the reply was read and parsed as a success; every caught failure above
			// keeps the failure text.
			return serverMessage;
		}

		/**
		 * Runs on the UI thread. A string result, either the failure text or the server's message,
		 * is shown as a toast, while null saves the customer name for the autocomplete.
		 */
		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			if (result != null) {
				Toast toast;
				toast = Toast.makeText(ReceiptQRScan.this, result,
						Toast.LENGTH_LONG);
				toast
						.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL,
								toast.getXOffset() / 2,
								toast.getYOffset() / 2);
				toast.show();
			} else {
				insertCustomer();
			}
		}

	}

}
