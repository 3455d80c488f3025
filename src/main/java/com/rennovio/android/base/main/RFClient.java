/*
 * An Android activity that starts an RF terminal client: it reads connection settings from the
 * communication manager, loads the screen configuration from a URL and shows the "MAIN" menu. It
 * also fetches attribute definitions from the server for a customer or a customer/SKU pair and
 * caches them as EntryOption lists in two HashMaps. Each fetch goes through an AsyncTask that
 * POSTs an XML request and turns the XML reply into TableDataSet rows, while the caller blocks
 * until the task ends. init(String[]) offers a second way to configure, reading TAG=VALUE pairs
 * from arguments or an rf.ini file. The class also holds key-function codes and characters,
 * printer names and the current WMSUser for other code to read and set.
 */
package com.rennovio.android.base.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.screens.ActionBarActivity;
import com.rennovio.android.base.screens.MenuScreen;
import com.rennovio.android.base.user.WMSUser;
import com.rennovio.android.base.util.AndroidRequest;
import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.android.javax.awt.table.TableDataSet;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

public class RFClient extends ActionBarActivity implements KeyEvent.Callback {

	protected WMSUser aWMSUser;
	protected ScreenDefinition escapeScreen;

	/**
	 * Set to this activity in onCreate and handed to doMainMenu.
	 */
	private Context mContext;

	/**
	 * Opened in onCreate only when init left enteredFacilityName null.
	 */
	SharedPreferences sharedPref;
	/**
	 * Frame width
	 */
	protected int width;

	/**
	 * Name of the private SharedPreferences file that holds the stored facility.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String FacilityKey = "facilityKey";

	/**
	 * Frame height
	 */
	protected int height;

	/**
	 * Entry field width
	 */
	protected int fieldWidth;

	/**
	 * Entry field height
	 */
	protected int fieldHeight;

	/**
	 * Screen configuration url
	 */
	protected String screenUrl;

	protected String rfUrl;

	/**
	 * Main screen instance
	 */

	protected TextView mainPanel;

	/**
	 * Filled by init(String[]) with each FACILITY value in the order read, so duplicates are kept.
	 */
	protected ArrayList facilityNames;
	protected ArrayList warehouseNames;
	/**
	 * Maps a printer key to a printer name; setPrinterName and getPrinterName store a null or
	 * blank key as "default".
	 */
	protected HashMap printerNames;
	protected String enteredFacilityName;
	protected String enteredWarehouseName;
	protected String printerName;

	protected EditText userName;
	protected EditText password;

	protected int keyPressed;

	protected boolean maximizeOnStartUp;

	protected boolean autoEnter;

	/**
	 * Cache from a buildKey(customer, sku) key to an ArrayList of EntryOption; init drops it and
	 * getSkuAttributes fills it.
	 */
	protected HashMap skuAttributes;

	/**
	 * Cache from customer name to an ArrayList of EntryOption; getCustomerSkuAttributes(String)
	 * rebuilds it on every call.
	 */
	protected HashMap customerSkuAttributes;

	protected boolean isAutoEnter;
	protected boolean isEnableNotify;
	protected boolean isEnableScandit;

	protected int enterFunction;
	protected int exitFunction;
	protected int escapeFunction;
	protected int previousFunction;
	protected int nextFunction;
	protected int clearCurrentFunction;
	protected int clearAllFunction;

	protected int printFunction;

	protected boolean useAltForFunctionChar; // use alt key as part of function key

    protected boolean enableDynamicAttributes;
    
	protected char escapeFunctionChar;
	protected char exitFunctionChar;
	protected char enterFunctionChar;
	protected char clearAllFunctionChar;
	protected char clearCurrentFunctionChar;
	protected char printFunctionChar;

	/**
	 * Passed to XMLSerializer.rfEntryRequest with every request that BaseClientRequest or
	 * CustomerAttributeRequest sends.
	 */
	protected static String versionCode;

	/**
	 * Called when this activity is created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The base layout shows until doMainMenu replaces the content view, and stays if the
		// screen setup fails.
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.base);

		// Init WMSERequest Server and Warehouse
		init();
		if (enteredFacilityName ==null){
			sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

			// When FacilityKey is absent from preferences, getString returns the default, which
			// here is the key text itself, so enteredFacilityName is no longer null after this
			// line.
			enteredFacilityName = sharedPref.getString(FacilityKey.replaceFirst("\\s+$",""), FacilityKey);
		}
		/* Get Screen Configuration File **/
		if (screenUrl != null) {
			try {
				// The URL must be set before build(), and build() must finish before doMainMenu
				// asks ScreenBuilder for the "MAIN" screen.
				ScreenBuilder.setScreenUrl(new URL(screenUrl));
				ScreenBuilder.build();
				doMainMenu(mContext);
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed URL, a failed build or a failure in doMainMenu all end here, so the
				// user sees one message for every cause.
				Toast toast = Toast.makeText(this, "Screen Configuration Not Found!", Toast.LENGTH_LONG);
				// The toast's default offsets are halved to move it toward the centre.
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, "Cannot find URL - Please Check Server", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
		}

	}

	/**
	 * Initialize the class
	 **/
	private void init() {
		// Copies flags, names and URLs from the communication manager into this activity's fields.
		setAutoEnter(aCommunicationManager.isAutoEnter());
		setEnableNotify(aCommunicationManager.isEnableNotify());
		isEnableScandit = aCommunicationManager.isEnableScandit();
		enteredWarehouseName = aCommunicationManager.getWarehouseName();
		enteredFacilityName = aCommunicationManager.getFacilityName();
		screenUrl = aCommunicationManager.getScreenUrl();
		rfUrl = aCommunicationManager.getRFUrl();

		// Dropping both caches forces the next attribute lookups to query the server again.
		if (skuAttributes != null) {
			skuAttributes.clear();
			skuAttributes = null;
		}
		if (customerSkuAttributes != null) {
			customerSkuAttributes.clear();
			customerSkuAttributes = null;
		}
	}

	/**
	 * Asks the server for every attribute row of customerName and returns the EntryOption list
	 * cached for the customer named in the last row, or null when the request gives no rows or
	 * fails.
	 */
	public ArrayList getCustomerSkuAttributes(String customerName) {
		TableDataSet dataPairs = new TableDataSet();
		dataPairs.setStringAttribute("CustomerName", customerName);

		ArrayList arrSkuAttributes = new ArrayList();
		// first clear the hash map
		if (customerSkuAttributes != null) {
			// The cache is emptied before the request, so after this call it holds only the
			// customers in this reply.
			customerSkuAttributes.clear();
			customerSkuAttributes = null;
		}

		try {
			final ArrayList arrayList = new ArrayList();
			arrayList.add(dataPairs);
			String serverAddress = aCommunicationManager.getHostAddress();
			String password = aCommunicationManager.getPassword();
			String userName = aCommunicationManager.getUserName();

			// Execute Request in the background
			RFClient.BaseClientRequest worker = new RFClient.BaseClientRequest(
					"com.rennovio.application.wms.request.rf.util.PopulateSkuAttributesRequest", arrayList,
					getApplicationContext()) {
				// Overriding onPostExecute replaces BaseClientRequest's version, so its caching
				// does not run; the rows are cached by the loop below on the calling thread.
				protected void onPostExecute(ArrayList arrayList) {
					if (arrayList != null && arrayList.size() > 0)
						if (responseMessage != null && responseMessage.length() > 0)
							;
						else {

						}
				}
			};
			ArrayList result = null;
			// get() blocks this thread until doInBackground returns, so the result is ready on the
			// next line.
			result = worker.execute().get();

			arrSkuAttributes = result;
			// A toast appears only when no rows came back and the task recorded a message, such as
			// an HTTP reason phrase or an exception text.
			if ((result == null || result.size() == 0) && worker.responseMessage != null && worker.responseMessage.length() > 0)
				Toast.makeText(this, worker.responseMessage, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An exception from get() leaves arrSkuAttributes as the empty list set above, so this
		// returns null as well.
		if (arrSkuAttributes == null || arrSkuAttributes.size() == 0)
			return null;

		for (int i = 0; i < arrSkuAttributes.size(); i++) {
			TableDataSet attributePairs = (TableDataSet) arrSkuAttributes.get(i);
			String keyed = null;
			keyed = attributePairs.getValue("CustomerName");
			// Overwrites the request's CustomerName with each row's value, so after the loop it
			// names the last row's customer, and that is the key used on the return line.
			dataPairs.setStringAttribute("CustomerName", keyed);

			if (customerSkuAttributes == null)
				customerSkuAttributes = new HashMap();

			// Rows for the same customer append to one list: two rows for "C1" give a single list
			// of two EntryOptions under "C1".
			ArrayList arrAttribute = (ArrayList) customerSkuAttributes.get(keyed);
			if (arrAttribute == null) {
				arrAttribute = new ArrayList();
			}
			EntryOption entryAttribute = new EntryOption();
			// The abbreviated label wins when it has non-blank text; otherwise the full
			// AttributeLabel is used, even if it is null.
			if (attributePairs.getValue("AbbreviatedLabel") != null
					&& attributePairs.getValue("AbbreviatedLabel").trim().length() > 0) {
				entryAttribute.setEntryLabel(attributePairs.getValue("AbbreviatedLabel"));
			} else {
				entryAttribute.setEntryLabel(attributePairs.getValue("AttributeLabel"));
			}
			entryAttribute.setEntryName(attributePairs.getValue("AttributeName"));
			entryAttribute.setInitializeBlank(false);
			entryAttribute.setHidden(false);
			entryAttribute.setDisplayOnly(false);
			entryAttribute.setEditable(true);

			arrAttribute.add(entryAttribute);

			customerSkuAttributes.put(keyed, arrAttribute);

		}

		arrSkuAttributes = new ArrayList();
		// Looks up the cache with dataPairs, whose CustomerName the loop set to the last row's
		// customer.
		arrSkuAttributes = getCustomerSkuAttributes(dataPairs);
		return arrSkuAttributes;
	}

	/**
	 * Returns the EntryOption list for the CustomerName and WarehouseSku in dataPairs, from the
	 * cache or else from a blocking server request; returns null when neither gives rows.
	 */
	public ArrayList getSkuAttributes(TableDataSet dataPairs) {

		String customerName = dataPairs.getValue("CustomerName");
		String sku = dataPairs.getValue("WarehouseSku");
		ArrayList arrSkuAttributes = new ArrayList();

		// For example, customer "C1" with SKU "S9" gives the key "C1-S9".
		String key = buildKey(customerName, sku);

		if (skuAttributes == null)
			skuAttributes = new HashMap();
		// A cache hit returns the same list instance that is stored, so changes the caller makes
		// to it show up in the cache.
		if (skuAttributes != null && skuAttributes.containsKey(key))
			return (ArrayList) skuAttributes.get(key);

		try {
			final ArrayList arrayList = new ArrayList();

			arrayList.add(dataPairs);
			String serverAddress = aCommunicationManager.getHostAddress();
			String password = aCommunicationManager.getPassword();
			String userName = aCommunicationManager.getUserName();

			// Execute Request in the background
			RFClient.BaseClientRequest worker = new RFClient.BaseClientRequest(
					"com.rennovio.application.wms.request.rf.util.PopulateSkuAttributesRequest", arrayList,
					getApplicationContext()) {
				protected void onPostExecute(ArrayList arrayList) {
					System.out.println(String.valueOf(arrayList));
					if (arrayList != null && arrayList.size() > 0)
						if (responseMessage != null && responseMessage.length() > 0)
							;
						else {
						}
				}
			};
			ArrayList result = null;
			// Blocks until the background request ends; InterruptedException or ExecutionException
			// falls into the catch below.
			result = worker.execute().get();

			arrSkuAttributes = result;
			if ((result == null || result.size() == 0) && worker.responseMessage != null && worker.responseMessage.length() > 0)
				Toast.makeText(this, worker.responseMessage, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Empty replies are not cached, so the next call with the same key goes to the server
		// again.
		if (arrSkuAttributes == null || arrSkuAttributes.size() == 0)
			return null;

		for (int i = 0; i < arrSkuAttributes.size(); i++) {
			TableDataSet attributePairs = (TableDataSet) arrSkuAttributes.get(i);
			// The caller's dataPairs is changed here: after the loop, its CustomerName and
			// WarehouseSku hold the last row's values.
			customerName = attributePairs.getValue("CustomerName");
			dataPairs.setStringAttribute("CustomerName", customerName);

			sku = attributePairs.getValue("WarehouseSku");
			dataPairs.setStringAttribute("WarehouseSku", sku);

			if (skuAttributes == null)
				skuAttributes = new HashMap();

			// Rows are filed under their own customer and SKU, so one reply can fill several cache
			// entries.
			ArrayList arrAttribute = (ArrayList) skuAttributes.get(buildKey(customerName, sku));
			if (arrAttribute == null) {
				arrAttribute = new ArrayList();
			}
			EntryOption entryAttribute = new EntryOption();
			if (attributePairs.getValue("AbbreviatedLabel") != null
					&& attributePairs.getValue("AbbreviatedLabel").trim().length() > 0) {
				entryAttribute.setEntryLabel(attributePairs.getValue("AbbreviatedLabel"));
			} else {
				entryAttribute.setEntryLabel(attributePairs.getValue("AttributeLabel"));
			}
			entryAttribute.setEntryName(attributePairs.getValue("AttributeName"));
			entryAttribute.setInitializeBlank(false);
			entryAttribute.setHidden(false);
			entryAttribute.setDisplayOnly(false);
			entryAttribute.setEditable(true);

			arrAttribute.add(entryAttribute);

			// Appends to any list that is already cached under the same key.
			skuAttributes.put(buildKey(customerName, sku), arrAttribute);
		}

		arrSkuAttributes = new ArrayList();
		// Reads with the key built before the request, so the result is null if the server's rows
		// carried other customer or SKU values.
		arrSkuAttributes = (ArrayList) skuAttributes.get(key);
		return arrSkuAttributes;
	}

	public String getWarehouseName() {
		return enteredWarehouseName;
	}

	public String getFacilityName() {
		return enteredFacilityName;
	}

	/**
	 * A width of 0 means unset and becomes 150 on first read; the stored value then stays 150.
	 */
	public int getFieldWidth() {
		if (fieldWidth == 0)
			setFieldWidth(150);
		return fieldWidth;
	}

	public void setFieldWidth(int fieldWidth) {
		this.fieldWidth = fieldWidth;
	}

	/**
	 * A height of 0 means unset and becomes 20 on first read.
	 */
	public int getFieldHeight() {
		if (fieldHeight == 0)
			setFieldHeight(20);
		return fieldHeight;
	}

	public void setFieldHeight(int fieldHeight) {
		this.fieldHeight = fieldHeight;
	}

	/**
	 * A null or blank key becomes "default"; returns null when no printer was ever set or none is
	 * set for that key.
	 */
	public String getPrinterName(String printerKey) {
		if (printerKey == null || printerKey.trim().length() == 0)
			printerKey = "default";

		if (printerNames == null || printerNames.size() == 0)
			return null;
		else
			return (String) printerNames.get(printerKey);
	}

	/**
	 * Creates the map on first use; a second call with the same key replaces the earlier name.
	 */
	public void setPrinterName(String printerKey, String aPrinterName) {
		if (printerKey == null || printerKey.trim().length() == 0)
			printerKey = "default";
		if (printerNames == null)
			printerNames = new HashMap();
		printerNames.put(printerKey, aPrinterName);
	}

	public int getEscapeFunction() {
		return escapeFunction;
	}

	public void setEscapeFunction(int escapeFunction) {
		this.escapeFunction = escapeFunction;
	}

	public int getExitFunction() {
		return exitFunction;
	}

	public void setExitFunction(int exitFunction) {
		this.exitFunction = exitFunction;
	}

	public int getEnterFunction() {
		return enterFunction;
	}

	public void setEnterFunction(int enterFunction) {
		this.enterFunction = enterFunction;
	}

	public boolean isUseAltForFunctionChar() {
		return useAltForFunctionChar;
	}

	public void setUseAltForFunctionChar(boolean useAltForFunctionChar) {
		this.useAltForFunctionChar = useAltForFunctionChar;
	}

	public char getExitFunctionChar() {
		return exitFunctionChar;
	}

	public void setExitFunctionChar(char exitFunctionChar) {
		this.exitFunctionChar = exitFunctionChar;
	}

	public char getEnterFunctionChar() {
		return enterFunctionChar;
	}

	public void setEnterFunctionChar(char enterFunctionChar) {
		this.enterFunctionChar = enterFunctionChar;
	}

	public char getClearAllFunctionChar() {
		return clearAllFunctionChar;
	}

	public void setClearAllFunctionChar(char clearAllFunctionChar) {
		this.clearAllFunctionChar = clearAllFunctionChar;
	}

	public char getClearCurrentFunctionChar() {
		return clearCurrentFunctionChar;
	}

	public void setClearCurrentFunctionChar(char clearCurrentFunctionChar) {
		this.clearCurrentFunctionChar = clearCurrentFunctionChar;
	}

	public char getEscapeFunctionChar() {
		return escapeFunctionChar;
	}

	public void setEscapeFunctionChar(char escapeFunctionChar) {
		this.escapeFunctionChar = escapeFunctionChar;
	}

	public char getPrintFunctionChar() {
		return printFunctionChar;
	}

	public void setPrintFunctionChar(char printFunctionChar) {
		this.printFunctionChar = printFunctionChar;
	}

	public int getClearCurrentFunction() {
		return clearCurrentFunction;
	}

	public void setClearCurrentFunction(int clearCurrentFunction) {
		this.clearCurrentFunction = clearCurrentFunction;
	}

	public int getClearAllFunction() {
		return clearAllFunction;
	}

	public void setClearAllFunction(int clearAllFunction) {
		this.clearAllFunction = clearAllFunction;
	}

	public WMSUser getWMSUser() {
		return aWMSUser;
	}

	public void setWMSUser(WMSUser aWMSUser) {
		this.aWMSUser = aWMSUser;
	}

	/**
	 * With logout true, finish() is requested first and buildScreen() still runs afterwards.
	 */
	public void buildScreen(boolean logout) {
		if (logout)
			doLogout();
		buildScreen();
	}

	/**
	 * Does nothing here; this is the hook that buildScreen(boolean) calls.
	 */
	public void buildScreen() {
		// Nothing to build here
	}

	public int getPrintFunction() {
		return printFunction;
	}

	public void setPrintFunction(int aPrintFunction) {
		printFunction = aPrintFunction;
	}

	public int getNextFunction() {
		return nextFunction;
	}

	public void setNextFunction(int aNextFunction) {
		nextFunction = aNextFunction;
	}

	public int getPreviousFunction() {
		return previousFunction;
	}

	public void setPreviousFunction(int aPreviousFunction) {
		previousFunction = aPreviousFunction;
	}

	/**
	 * Reads the cache only, without any server call; returns null for an unknown customer or an
	 * empty cache.
	 */
	public ArrayList getCustomerSkuAttributes(TableDataSet dataPairs) {
		String keyed = null;

		keyed = dataPairs.getValue("CustomerName");
		if (customerSkuAttributes != null && customerSkuAttributes.containsKey(keyed))
			return (ArrayList) customerSkuAttributes.get(keyed);
		else
			return null;
	}

	/**
	 * Reads the cache only, keyed by buildKey, so it finds only pairs that getSkuAttributes
	 * already loaded.
	 */
	public ArrayList getSkuAttributes(String customerName, String sku) {
		String keyed = buildKey(customerName, sku);
		if (skuAttributes != null && skuAttributes.containsKey(keyed))
			return (ArrayList) skuAttributes.get(keyed);
		else
			return null;
	}

	protected void doMainMenu(Context ctx) {
		// Requires ScreenBuilder.build() to have run; the MAIN definition gives the menu title and
		// options.
		final ScreenDefinition def = ScreenBuilder.getScreen("MAIN");

		final MenuScreen menu = new MenuScreen(this);
		menu.setTitle(def.getTitle());
		menu.setMenuOptions(def.getScreenComponents());
		// Replaces the whole content view with the view that the menu builds.
		setContentView(menu.buildScreen(getApplicationContext()));
	}

	/**
	 * Initialize the class
	 **/
	protected void init(String[] args) throws Exception {
		// Collects host-to-port pairs from SERVER entries; for "SERVER=host:8080" it stores "host"
		// to "8080".
		HashMap hmServer = new HashMap();

		// read the ini file only when no parameters are given
		boolean isini = false;
		// The ini file is read only when there are no arguments; any arguments are used instead of
		// the file.
		if (args == null || args.length == 0)
			isini = true;

		if (isini == true) {
			FileInputStream is = null;
			StringReader sr = null;
			BufferedReader br = null;
			try {
				is = new FileInputStream("rf.ini");
				byte[] byteArray = null;
				// The buffer is sized by available() and filled with a single read, and the stream
				// is closed and nulled at once so the finally block does not close it again.
				int size = is.available();
				byteArray = new byte[size];
				is.read(byteArray);
				try {
					is.close();
				} catch (Exception e) {
				}
				is = null;
				// An empty file counts as a missing configuration and stops init with this
				// exception.
				if (size == 0)
					throw new Exception("Missing or Invalid .ini File.  Please Contact Admistrator");
				// parse the buffer
				sr = new StringReader(new String(byteArray));
				// The bytes are decoded with the platform default charset.
				br = new BufferedReader(sr);

				// Reads line by line until the reader has no more data or readLine returns null;
				// blank lines and lines without "=" are skipped.
				while (br.ready()) {
					String strLine = br.readLine();
					if (strLine == null)
						break;

					if (strLine.trim().length() == 0)
						continue;

					// look for "="
					int iPos = strLine.indexOf("=");
					if (iPos == -1)
						continue;
					// The line splits at the first "=" only, so "A=b=c" gives tag "A" and value
					// "b=c"; the tag is not trimmed, so "WIDTH =5" matches no tag.
					String tag = strLine.substring(0, iPos);
					String val = strLine.substring(iPos + 1);

					// Tags compare without regard to case; PROTOCOL is accepted and ignored, and
					// unknown tags are skipped.
					if (tag.compareToIgnoreCase("PROTOCOL") == 0)
						continue;
					else if (tag.compareToIgnoreCase("SERVER") == 0) {

						// The value must hold a colon, which separates host from port.
						iPos = val.indexOf(":");
						String varHost = val.substring(0, iPos);
						String varPort = val.substring(iPos + 1);
						hmServer.put(varHost, varPort);
					} else if (tag.compareToIgnoreCase("WAREHOUSE") == 0) {
						// Lists are created on first use and grow with each matching line.
						if (warehouseNames == null)
							warehouseNames = new ArrayList();
						warehouseNames.add(val);
					} else if (tag.compareToIgnoreCase("FACILITY") == 0) {
						if (facilityNames == null)
							facilityNames = new ArrayList();
						facilityNames.add(val);
					} else if (tag.compareToIgnoreCase("WIDTH") == 0)
						width = Integer.parseInt(val);
					else if (tag.compareToIgnoreCase("HEIGHT") == 0)
						height = Integer.parseInt(val);
					else if (tag.compareToIgnoreCase("FIELDHEIGHT") == 0)
						fieldHeight = Integer.parseInt(val);
					else if (tag.compareToIgnoreCase("FIELDWIDTH") == 0)
						fieldWidth = Integer.parseInt(val);
					else if (tag.compareToIgnoreCase("FONTSIZE") == 0) {
						// font size is parsed but not used
						Integer.parseInt(val);
					} else if (tag.compareToIgnoreCase("MAXIMIZEONSTARTUP") == 0 && val != null) {
						try {
							// Boolean.parseBoolean gives true only for "true" in any case and
							// false for anything else; a non-numeric WIDTH, HEIGHT, FIELDHEIGHT,
							// FIELDWIDTH or FONTSIZE value throws NumberFormatException out of
							// init.
							maximizeOnStartUp = Boolean.parseBoolean(val);

						} catch (Exception e) {
						}
					} else if (tag.compareToIgnoreCase("AUTOENTER") == 0 && val != null) {
						try {
							autoEnter = Boolean.parseBoolean(val);
						} catch (Exception e) {
						}
					} else if (tag.compareToIgnoreCase("USEALTFORFUNCTIONCHAR") == 0 && val != null) {
						try {
							useAltForFunctionChar = Boolean.parseBoolean(val);
						} catch (Exception e) {
						}
					}
				}
			} finally {
				// Closes whatever is still open, whether parsing ended normally or by exception,
				// and ignores errors from close.
				if (is != null)
					try {
						is.close();
					} catch (Exception e) {
					}
				if (br != null)
					try {
						br.close();
					} catch (Exception e) {
					}
				if (sr != null)
					try {
						sr.close();
					} catch (Exception e) {
					}
			}
		} else {
			// Loop through the parameters
			for (int i = 0; i < args.length; i++) {
				// Each argument is one TAG=VALUE pair, handled in the same way as an ini line.
				String strLine = args[i];

				// look for "="
				int iPos = strLine.indexOf("=");
				if (iPos == -1)
					continue;
				String tag = strLine.substring(0, iPos);
				String val = strLine.substring(iPos + 1);

				// SCREENINI is accepted only from arguments and sets the ScreenBuilder URL
				// straight away.
				if (tag.compareToIgnoreCase("PROTOCOL") == 0)
					;
				else if (tag.compareToIgnoreCase("SERVER") == 0) {
					iPos = val.indexOf(":");
					String varHost = val.substring(0, iPos);
					String varPort = val.substring(iPos + 1);
					hmServer.put(varHost, varPort);
				} else if (tag.compareToIgnoreCase("WAREHOUSE") == 0) {
					if (warehouseNames == null)
						warehouseNames = new ArrayList();
					warehouseNames.add(val);
				} else if (tag.compareToIgnoreCase("FACILITY") == 0) {
					if (facilityNames == null)
						facilityNames = new ArrayList();
					facilityNames.add(val);
				} else if (tag.compareToIgnoreCase("WIDTH") == 0)
					width = Integer.parseInt(val);
				else if (tag.compareToIgnoreCase("HEIGHT") == 0)
					height = Integer.parseInt(val);
				else if (tag.compareToIgnoreCase("FIELDHEIGHT") == 0)
					fieldHeight = Integer.parseInt(val);
				else if (tag.compareToIgnoreCase("FIELDWIDTH") == 0)
					fieldWidth = Integer.parseInt(val);
				else if (tag.compareToIgnoreCase("FONTSIZE") == 0) {
					// font size is parsed but not used
					Integer.parseInt(val);
				} else if (tag.compareToIgnoreCase("MAXIMIZEONSTARTUP") == 0 && val != null) {
					try {
						maximizeOnStartUp = Boolean.parseBoolean(val);
					} catch (Exception e) {
					}
				} else if (tag.compareToIgnoreCase("AUTOENTER") == 0 && val != null) {
					try {
						autoEnter = Boolean.parseBoolean(val);
					} catch (Exception e) {
					}
				} else if (tag.compareToIgnoreCase("USEALTFORFUNCTIONCHAR") == 0 && val != null) {
					try {
						useAltForFunctionChar = Boolean.parseBoolean(val);
					} catch (Exception e) {
					}
				} else if (tag.compareToIgnoreCase("SCREENINI") == 0) {
					// A malformed URL throws MalformedURLException out of init.
					ScreenBuilder.setScreenUrl(new URL(val));
				}
			}
		}
	}

	/**
	 * Maps "F1" to "F12" in any case, for example "f5", to the matching KeyEvent key code; any
	 * other text throws.
	 */
	protected int parseFunctionKey(String val) throws Exception {
		if (val.compareToIgnoreCase("F1") == 0)
			return KeyEvent.KEYCODE_F1;
		else if (val.compareToIgnoreCase("F2") == 0)
			return KeyEvent.KEYCODE_F2;
		else if (val.compareToIgnoreCase("F3") == 0)
			return KeyEvent.KEYCODE_F3;
		else if (val.compareToIgnoreCase("F4") == 0)
			return KeyEvent.KEYCODE_F4;
		else if (val.compareToIgnoreCase("F5") == 0)
			return KeyEvent.KEYCODE_F5;
		else if (val.compareToIgnoreCase("F6") == 0)
			return KeyEvent.KEYCODE_F6;
		else if (val.compareToIgnoreCase("F7") == 0)
			return KeyEvent.KEYCODE_F7;
		else if (val.compareToIgnoreCase("F8") == 0)
			return KeyEvent.KEYCODE_F8;
		else if (val.compareToIgnoreCase("F9") == 0)
			return KeyEvent.KEYCODE_F9;
		else if (val.compareToIgnoreCase("F10") == 0)
			return KeyEvent.KEYCODE_F10;
		else if (val.compareToIgnoreCase("F11") == 0)
			return KeyEvent.KEYCODE_F11;
		else if (val.compareToIgnoreCase("F12") == 0)
			return KeyEvent.KEYCODE_F12;
		else
			throw new Exception("Unrecognized Function Key");
	}

	/**
	 * finish() ends this activity once control returns to the framework, not at once.
	 */
	protected void doLogout() {
		// Close this activity

		finish();
	}

	public boolean isAutoEnter() {
		return autoEnter;
	}

	public void setAutoEnter(boolean autoEnter) {
		this.autoEnter = autoEnter;
	}

	public boolean isEnableNotify() {
		return isEnableNotify;
	}

	public void setEnableNotify(boolean isEnableNotify) {
		this.isEnableNotify = isEnableNotify;
	}

	/**
	 * StringBuffer.append writes a null string as "null", so a null customer with SKU "S9" gives
	 * "null-S9".
	 */
	protected static String buildKey(String customerName, String sku) {
		StringBuffer str = new StringBuffer();
		str.append(customerName).append("-").append(sku);
		return str.toString();
	}

	/**
	 * Runs one server request off the UI thread: doInBackground sends the serialized request and
	 * parses the reply, and onPostExecute caches customer attributes on the UI thread.
	 */
	public class BaseClientRequest extends AsyncTask<Void, String, ArrayList> {
		String requestedClassName = null;
		/**
		 * The progress dialog is made with the application context when the task object is
		 * constructed.
		 */
		ProgressDialog dialog = new ProgressDialog(RFClient.this.getApplicationContext());
		ArrayList aList;
		ArrayList<String> list;
		/**
		 * Supplies host address, user name and password to doInBackground.
		 */
		protected CommunicationManager aCommunicationManager;
		/**
		 * Holds the server's response message, an HTTP reason phrase or an exception message;
		 * callers read it after get() returns.
		 */
		public String responseMessage;
		/**
		 * Job status parsed from a successful reply; left at 0 otherwise.
		 */
		public int jobStatus;
		ArrayList arrayList;
		Context ctx;
		protected int status;
		protected String message;
		protected ArrayList data;

		/**
		 * aList holds the TableDataSet rows to serialize, and requestedClassName names the
		 * server-side request.
		 */
		public BaseClientRequest(String requestedClassName, ArrayList aList, Context ctx) {
			this.requestedClassName = requestedClassName;
			this.aList = aList;
			// Keeps the application context rather than the activity.
			this.ctx = ctx.getApplicationContext();
		}

		/**
		 * Sets the dialog's message, lets the user cancel it and attaches a cancel listener with
		 * an empty body.
		 */
		protected void onPreExecute() {
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

		}

		/**
		 * Returns the rows parsed from the reply, or null when a required value is missing, the
		 * status is not 200 or parsing fails.
		 */
		protected ArrayList doInBackground(Void... args) {
			String urlServer = aCommunicationManager.getHostAddress();
			String userName = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();

			// With any of the four values null, no request is sent and null comes back with
			// responseMessage unset.
			if (urlServer != null && requestedClassName != null && userName != null && password != null) {
				String newURL = null;
				String data = null;
				try {
					// Builds URL-encoded "UserName=...&Password=..." pairs; UTF-8 is always
					// supported, so the catch is not expected to run.
					data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
					data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The query pairs are appended straight to the host address with no separator, so
				// the address must already end where the query starts.
				newURL = urlServer + data;

				XMLSerializer aSerializer = new XMLSerializer();
				String xmlRequestDataObject = null;
				try {
					// Serializes the rows, class name and versionCode into an XML body; a failure
					// leaves it null and the request below then fails.
					xmlRequestDataObject = aSerializer.rfEntryRequest(aList, requestedClassName, versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				// Both headers mark the POST body as XML and ask for an XML reply.
				HttpPost httpPost = new HttpPost(newURL);
				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");

				StringEntity stringEntity;
				String responseBody = null;

				try {
					// Any failure from here on, such as an I/O error, is caught below and its
					// message kept in responseMessage.
					stringEntity = new StringEntity(xmlRequestDataObject, "UTF-8");
					stringEntity.setContentType("application/xml");
					httpPost.setEntity(stringEntity);
					HttpResponse response = httpClient.execute(httpPost);
					BasicResponseHandler handler = new BasicResponseHandler();
					StatusLine statusLine = response.getStatusLine();
					String reason = statusLine.getReasonPhrase();
					int code = statusLine.getStatusCode();
					// Only a 200 status is parsed; other statuses return their reason phrase as
					// responseMessage and give no rows.
					if (response != null && code == 200) {
						try {
							// If the handler throws, responseBody stays null for the parsing steps
							// below.
							responseBody = handler.handleResponse(response);
						} catch (HttpResponseException e) {
							e.printStackTrace();
							String errorMessage = e.getMessage();
						}
						
						System.out.println(responseBody);
						XMLParserRequest parser = new XMLParserRequest();
						// A successful reply can still carry a message, and onPostExecute treats
						// any non-empty message as an error.
						responseMessage = parser.getResponseMessage(responseBody);
						jobStatus = parser.getJobStatus(responseBody);
						// The rows are built from the parsed DOM only when a document comes back.
						Document doc = XML.loadXMLFromString(responseBody);
						if (doc != null) {
							arrayList = new AndroidRequest().buildResponseObject(doc);
						}
					} else {
						// For example, a 500 status stores its reason phrase text here.
						responseMessage = reason;
					}
				} catch (Exception e) {
					// An exception sets responseMessage to its message, which may be null.
					responseMessage = e.getMessage();
				}

			}
			// The returned list is the arrayList field, so it stays null unless a reply was
			// parsed.
			return arrayList;
		}

		/**
		 * Caches rows only when there are rows and no response message; otherwise nothing is
		 * cached.
		 */
		protected void onPostExecute(ArrayList arrayList) {
			if (arrayList != null && arrayList.size() > 0)
				if (responseMessage != null && responseMessage.length() > 0)
					;
				else {
					if (arrayList == null || arrayList.size() == 0)
						return;

					for (int i = 0; i < arrayList.size(); i++) {
						TableDataSet attributePairs = (TableDataSet) arrayList.get(i);
						// Rows are grouped by their own CustomerName, and each is appended to any
						// list already cached for that customer.
						String keyed = attributePairs.getValue("CustomerName");
						if (customerSkuAttributes == null)
							customerSkuAttributes = new HashMap();

						// Looks up the existing list so that rows for the same customer add to it.
						ArrayList arrAttribute = (ArrayList) customerSkuAttributes.get(keyed);
						if (arrAttribute == null) {
							arrAttribute = new ArrayList();
						}
						// Label choice follows the same rule as getSkuAttributes: a non-blank
						// AbbreviatedLabel, else AttributeLabel.
						EntryOption entryAttribute = new EntryOption();
						if (attributePairs.getValue("AbbreviatedLabel") != null
								&& attributePairs.getValue("AbbreviatedLabel").trim().length() > 0) {
							entryAttribute.setEntryLabel(attributePairs.getValue("AbbreviatedLabel"));
						} else {
							entryAttribute.setEntryLabel(attributePairs.getValue("AttributeLabel"));
						}
						entryAttribute.setEntryName(attributePairs.getValue("AttributeName"));
						entryAttribute.setInitializeBlank(false);
						entryAttribute.setHidden(false);
						entryAttribute.setDisplayOnly(false);
						entryAttribute.setEditable(true);

						// Each row adds one editable, visible entry that does not start blank.
						arrAttribute.add(entryAttribute);

						customerSkuAttributes.put(keyed, arrAttribute);
						System.out.println(customerSkuAttributes);
					}
				}
			// Dismisses the dialog in every case, with or without rows.
			dialog.dismiss();
		}
	}

	/**
	 * Sends a request and caches customer attributes in the same way as BaseClientRequest, with
	 * the same fields and the same steps.
	 */
	public class CustomerAttributeRequest extends AsyncTask<Void, String, ArrayList> {
		String requestedClassName = null;
		ProgressDialog dialog = new ProgressDialog(RFClient.this.getApplicationContext());
		ArrayList aList;
		ArrayList<String> list;
		protected CommunicationManager aCommunicationManager;
		public String responseMessage;
		public int jobStatus;
		ArrayList arrayList;
		Context ctx;
		protected int status;
		protected String message;
		protected ArrayList data;

		/**
		 * Stores the class name, the rows to send and the application context, as
		 * BaseClientRequest does.
		 */
		public CustomerAttributeRequest(String requestedClassName, ArrayList aList, Context ctx) {
			this.requestedClassName = requestedClassName;
			this.aList = aList;
			this.ctx = ctx.getApplicationContext();
		}

		protected void onPreExecute() {
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});

		}

		/**
		 * Same flow as BaseClientRequest.doInBackground: encode credentials, serialize, POST, and
		 * parse only a 200 reply.
		 */
		protected ArrayList doInBackground(Void... args) {
			String urlServer = aCommunicationManager.getHostAddress();
			String userName = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();

			if (urlServer != null && requestedClassName != null && userName != null && password != null) {
				String newURL = null;
				String data = null;
				try {
					data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
					data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				newURL = urlServer + data;

				XMLSerializer aSerializer = new XMLSerializer();
				String xmlRequestDataObject = null;
				try {
					xmlRequestDataObject = aSerializer.rfEntryRequest(aList, requestedClassName, versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(newURL);
				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");

				StringEntity stringEntity;
				String responseBody = null;

				try {
					stringEntity = new StringEntity(xmlRequestDataObject, "UTF-8");
					stringEntity.setContentType("application/xml");
					httpPost.setEntity(stringEntity);
					HttpResponse response = httpClient.execute(httpPost);
					BasicResponseHandler handler = new BasicResponseHandler();
					StatusLine statusLine = response.getStatusLine();
					String reason = statusLine.getReasonPhrase();
					int code = statusLine.getStatusCode();
					// Statuses other than 200 store only the reason phrase and return null.
					if (response != null && code == 200) {
						try {
							responseBody = handler.handleResponse(response);
						} catch (HttpResponseException e) {
							e.printStackTrace();
							String errorMessage = e.getMessage();
						}
			 
						System.out.println(responseBody);
						XMLParserRequest parser = new XMLParserRequest();
						responseMessage = parser.getResponseMessage(responseBody);
						jobStatus = parser.getJobStatus(responseBody);
						Document doc = XML.loadXMLFromString(responseBody);
						if (doc != null) {
							arrayList = new AndroidRequest().buildResponseObject(doc);
						}
					} else {
						responseMessage = reason;
					}
				} catch (Exception e) {
					responseMessage = e.getMessage();
				}

			}
			return arrayList;
		}

		/**
		 * Fills customerSkuAttributes on the UI thread when rows came back with no response
		 * message.
		 */
		protected void onPostExecute(ArrayList arrayList) {
			if (arrayList != null && arrayList.size() > 0)
				if (responseMessage != null && responseMessage.length() > 0)
					;
				else {
					if (arrayList == null || arrayList.size() == 0)
						return;

					for (int i = 0; i < arrayList.size(); i++) {
						TableDataSet attributePairs = (TableDataSet) arrayList.get(i);
						String keyed = attributePairs.getValue("CustomerName");
						if (customerSkuAttributes == null)
							customerSkuAttributes = new HashMap();

						ArrayList arrAttribute = (ArrayList) customerSkuAttributes.get(keyed);
						if (arrAttribute == null) {
							arrAttribute = new ArrayList();
						}
						EntryOption entryAttribute = new EntryOption();
						if (attributePairs.getValue("AbbreviatedLabel") != null
								&& attributePairs.getValue("AbbreviatedLabel").trim().length() > 0) {
							entryAttribute.setEntryLabel(attributePairs.getValue("AbbreviatedLabel"));
						} else {
							entryAttribute.setEntryLabel(attributePairs.getValue("AttributeLabel"));
						}
						entryAttribute.setEntryName(attributePairs.getValue("AttributeName"));
						entryAttribute.setInitializeBlank(false);
						entryAttribute.setHidden(false);
						entryAttribute.setDisplayOnly(false);
						entryAttribute.setEditable(true);

						arrAttribute.add(entryAttribute);

						customerSkuAttributes.put(keyed, arrAttribute);
						System.out.println(customerSkuAttributes );
					}
				}
			// Runs whether or not any rows were cached.
			dialog.dismiss();
		}
	}

	/**
	 * Starts false; nothing in this class reads or sets it after that.
	 */
	boolean doubleBackToExitPressedOnce = false;
}
