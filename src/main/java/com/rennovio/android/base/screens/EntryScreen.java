/*
 * Builds and runs one data-entry form on an RF terminal. buildScreen turns the EntryOption list
 * into labels, text fields and server-filled spinners, and records each one by entry name in
 * components. Function keys, Enter, the submit and previous buttons and the action menu all lead
 * to verifyDataEntry, executeRequest, escapeRequest or executeScreen, which gather the field
 * values into one TableDataSet along with the warehouse and facility names. executeRequest posts
 * that record as XML through the BaseXMLRequest background task. Its onPostExecute chooses the
 * next screen from the returned status, job status and data, or refills this form when the success
 * screen is this one. Records returned that way can be browsed with the next and previous keys
 * through availableData and currentIndex.
 */
package com.rennovio.android.base.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.text.InputType;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennovio.android.base.components.ComboBoxCriteria;
import com.rennovio.android.base.components.ComboBoxDefinition;
import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.EntryScreenDefinition;
import com.rennovio.android.base.components.RuleScreenDefinition;
import com.rennovio.android.base.components.ScreenComponent;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.components.ScrollScreenDefinition;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.request.BaseAndroidRequest;
import com.rennovio.android.base.request.BaseBusinessRequest;
import com.rennovio.android.base.request.BaseDataRequest;
import com.rennovio.android.base.util.AndroidRequest;
import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.android.javax.awt.SSpinner;
import com.rennovio.android.javax.awt.SSpinnerElement;
import com.rennovio.android.javax.awt.table.TableDataSet;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.UnsupportedEncodingException;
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

/**
 * The form's own view is added at the bottom of its layout so it can hold focus when no field
 * does; the Enter handling tests that with hasFocus and grabFocus relies on it.
 */
public class EntryScreen extends Screen implements View.OnFocusChangeListener{
	
	/**
	 * Request status values, compared with BaseBusinessRequest.getStatus(); of these only SUCCESS
	 * is tested in this class, and any other status is reported through the error dialog.
	 */
	public static final int ERROR = 2;
	public static final int SUCCESS = 1;
	public static final int NO_STATUS = 0;
	/**
	 * Job status values, compared with getJobStatus() in BaseXMLRequest.onPostExecute to pick the
	 * complete, confirmation, additional-info, discrepancy or next screen; JOB_COMPLETE shares its
	 * number with ERROR but is read from a different getter.
	 */
	public static final int JOB_COMPLETE = 2;
	public static final int JOB_CONFIRMATION_REQUIRED=3;

	public static final int JOB_ADDITIONAL_INFO_REQUIRED=4;

	public static final int JOB_DISCREPANCY=1;

	public static final int JOB_STATUS_NONE=0;

	public static final int JOB_PROGRESS_NEXT=5;
	/**
	 * Compared case-insensitively with the success screen's name to decide whether a result
	 * reloads this form instead of opening another screen.
	 */
	protected String name;
	protected String title;
	protected String versionCode;
	protected String requestClassName;
	/**
	 * Follow-up screens: success by default, complete, confirm, additional-info, discrepancy and
	 * next chosen by job status, accept after an empty result with a message, exit and escape by
	 * keys and the previous button, error after dismissing a message that has no accept screen.
	 */
	protected ScreenDefinition successScreen;
	protected ScreenDefinition completeScreen;
	protected ScreenDefinition confirmScreen;
	protected ScreenDefinition acceptScreen;
	protected ScreenDefinition additionalInfoScreen;
	protected ScreenDefinition exitScreen;
	protected ScreenDefinition nextScreen;
	protected ScreenDefinition escapeScreen;
	protected ScreenDefinition errorScreen;
	protected ScreenDefinition discrepancyScreen;
	protected ScreenDefinition printScreen;
	/**
	 * When set, executeRequest makes no server call and hands the collected record straight to
	 * successScreen.
	 */
	protected boolean noExecute;
	protected boolean autoExecute;
	/**
	 * With this flag the printer that the client maps to printerNameAlias is sent as PrinterName
	 * in escape and execute records.
	 */
	protected boolean sendPrinterName;
	protected boolean showCustomerAttributes;
	protected boolean showSkuAttributes;
	protected boolean captureCustomerAttributes;
	protected String printerNameAlias;
	protected int customerAttributeIndex;
	protected boolean initializeAttributesBlank;
	protected boolean editAttributesWhenBlank;
	/**
	 * Entry name to field view (EditText or Spinner), rebuilt by buildScreen; every key, submit
	 * and escape path reads values from it, so it stays null, and those paths send only warehouse
	 * and facility, until buildScreen reaches its option loop.
	 */
	protected HashMap components;
	/**
	 * Entry name to option for fields flagged as UOM components; created lazily, so it stays null
	 * when no option carries the flag.
	 */
	protected HashMap specialProcessingComponents;
	protected ArrayList entryOptions;
	/**
	 * Counts options as buildScreen walks them; textId is reset to zero for each option.
	 */
	protected int entry;
	protected BaseBusinessRequest aBaseBusinessRequest;
	protected int textId;
	protected LinearLayout layout;
	protected TextView stateMessage;
	/**
	 * Records from the last request that reloaded this form; currentIndex points at the one shown
	 * and is moved by the next and previous keys.
	 */
	protected ArrayList availableData;
	/**
	 * jobStatus and responseMessage are written by the background tasks from the parsed response;
	 * the combo box loader reads responseMessage to decide whether the load failed.
	 */
	public int jobStatus;
	public String responseMessage;
	protected ArrayList resultData;
	protected String xmlResponse;
	BaseAndroidRequest baseAndroidRequest;
	/**
	 * Supplies the host address, user name and password to every background task, which read it
	 * without a null check, so it must be set before any request runs.
	 */
	protected CommunicationManager aCommunicationManager;
	protected BaseAndroidRequest aBaseAndroidRequest;
	protected int currentIndex;
	
	/**
	 * Adapter and item list of the most recently loaded combo box; each fillComboBox call replaces
	 * the list, and each completed load replaces the adapter, so they refer to one spinner at a
	 * time.
	 */
	ArrayAdapter<String> spinnerAdapter;
	ArrayList<String> spinnerList;

	/**
	 * Key handler attached to each regular text field. Only ACTION_DOWN is acted on; any other
	 * action returns true, so key-up events on these fields are consumed. Each function key uses
	 * the client's configured code, or a default F-key when that code is 0: with getExitFunction()
	 * returning 0, F2 exits, while with 131 only key code 131 does.
	 */
	View.OnKeyListener myKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() != KeyEvent.ACTION_DOWN){
				return true;
			}
			EditText focusEditText = null;
			// Back gathers the field values, sending blank ones as null, without the trimming,
			// printer name or UOM split that escapeRequest applies, and opens escapeScreen;
			// returning true marks the key as handled.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				TableDataSet tableDataSet=new TableDataSet();
				tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
				tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
				if (components != null){
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						String fieldValue=null;
						View aView=(View) components.get(keyStr);
						if (aView instanceof EditText) {
							EditText anEditText=(EditText) aView;
							fieldValue=anEditText.getText().toString();
						}
						else if (aView instanceof Spinner) {
							Spinner aSpinner = (Spinner) aView;
							fieldValue=(String) aSpinner.getSelectedItem();
						}
						if (fieldValue != null) {
							if (fieldValue.trim().length() == 0) {
								fieldValue=null;
							}
						}
						tableDataSet.setStringAttribute(keyStr, fieldValue);
					}
				}
				ArrayList aList=new ArrayList();
				aList.add(tableDataSet);
				executeScreen(escapeScreen, aList);
				return true;
			}
			// && binds tighter than ||, so this reads as (no configured key and F8) or (configured
			// key and that key); only the focused text field is emptied and keeps focus.
			if (anRFClient.getClearCurrentFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F8
					|| anRFClient.getClearCurrentFunction() != 0 && event.getKeyCode() == anRFClient.getClearCurrentFunction()){
				if (components != null){
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						View aView=(View) components.get(keyStr);
						if (aView instanceof EditText && aView.hasFocus()) {
							EditText anEditText=(EditText) aView;
							anEditText.setText("");
							anEditText.requestFocus();
							break;
						}
					}
				}
			}
			else if (anRFClient.getExitFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F2
					|| anRFClient.getExitFunction() != 0 && event.getKeyCode() == anRFClient.getExitFunction()){
				TableDataSet tableDataSet=new TableDataSet();
				tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
				tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
				if (components != null){
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						String fieldValue=null;
						View aView=(View) components.get(keyStr);
						if (aView instanceof EditText) {
							EditText anEditText=(EditText) aView;
							fieldValue=anEditText.getText().toString();
						}
						else if (aView instanceof Spinner) {
							Spinner aSpinner = (Spinner) aView;
							fieldValue=(String) aSpinner.getSelectedItem();
						}
						if (fieldValue != null) {
							if (fieldValue.trim().length() == 0) {
								fieldValue=null;
							}
						}
						tableDataSet.setStringAttribute(keyStr, fieldValue);
					}
				}
				ArrayList aList=new ArrayList();
				aList.add(tableDataSet);
				executeScreen(exitScreen, aList);
			}
			else if (anRFClient.getEscapeFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F4
					|| anRFClient.getEscapeFunction() != 0 && event.getKeyCode() == anRFClient.getEscapeFunction()){
				TableDataSet tableDataSet=new TableDataSet();
				tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
				tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
				if (components != null){
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						String fieldValue=null;
						View aView=(View) components.get(keyStr);
						if (aView instanceof EditText) {
							EditText anEditText=(EditText) aView;
							fieldValue=anEditText.getText().toString();
						}
						else if (aView instanceof Spinner) {
							Spinner aSpinner = (Spinner) aView;
							fieldValue=(String) aSpinner.getSelectedItem();
						}
						if (fieldValue != null) {
							if (fieldValue.trim().length() == 0) {
								fieldValue=null;
							}
						}
						tableDataSet.setStringAttribute(keyStr, fieldValue);
					}
				}
				ArrayList aList=new ArrayList();
				aList.add(tableDataSet);
				executeScreen(escapeScreen, aList);
			}
			else if (anRFClient.getClearAllFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F10
					|| anRFClient.getClearAllFunction() != 0 && event.getKeyCode() == anRFClient.getClearAllFunction()){
				if (components != null){
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						View aView=(View) components.get(keyStr);
						if (aView instanceof EditText) {
							EditText anEditText=(EditText) aView;
							if (focusEditText == null) {
								focusEditText = anEditText;
							}
							if (anEditText.isEnabled()) {
								anEditText.setText("");
							}
						}
					}
					if (focusEditText != null) {
						// This hands the field to onFocusChange rather than requesting focus, so
						// what happens to focus here depends on that method.
						EntryScreen.this.onFocusChange(focusEditText, true);
					}
				}
			}
			else if (anRFClient.getEnterFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F1
					|| anRFClient.getEnterFunction() != 0 && event.getKeyCode() == anRFClient.getEnterFunction()){
				if (verifyDataEntry()){
					executeRequest();
				}
			}
			else if (anRFClient.getNextFunction() != 0 && event.getKeyCode() == anRFClient.getNextFunction()){
				if (availableData == null || availableData.size() == 0){
					return true;
				}
				if (currentIndex < availableData.size() -1 ){
					currentIndex++;
				}
				else{
					currentIndex=0;
				}
				setDataFields((TableDataSet) availableData.get(currentIndex));
			}
			else if (anRFClient.getPreviousFunction() != 0 && event.getKeyCode() == anRFClient.getPreviousFunction()){
				// Previous stops at the first record instead of wrapping, so at index 0 the key is
				// swallowed.
				if (availableData == null || availableData.size() == 0 || currentIndex <= 0){
					return true;
				}
				currentIndex--;
				setDataFields((TableDataSet) availableData.get(currentIndex));
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				// Plain Enter first submits when the form view itself holds focus, then moves
				// focus from the focused field to the next option that is not skipped.
				if (EntryScreen.this.hasFocus()) {
					if (verifyDataEntry()) executeRequest();
				}
				for (int f=0; f < entryOptions.size(); f++){
					EntryOption anEntryOption = (EntryOption) entryOptions.get(f);
					View aView=(View) components.get(anEntryOption.getEntryName());
					if (aView == null){
						continue;
					}
					if (aView.hasFocus()){
						// Without a following option the focused option itself is used
						EntryOption anEntryOptionNext = anEntryOption;
						// offset is the distance from f of the candidate after f+1; when f is the
						// last option, get(f+1) throws and the focused option itself stays the
						// candidate.
						int offset = 2;
						try{
							anEntryOptionNext = (EntryOption) entryOptions.get(f+1);
						}catch(Exception E){
							System.out.println("Catching NULL Entry Option"+offset);
							offset++;
						}
						// Skipped options are passed over until a non-skipped one is found or the
						// search runs past the end and falls back to the focused option. Example:
						// options A, B(skip), C with focus on A give C, while A, B(skip) with
						// focus on A give A.
						while (anEntryOptionNext.isSkip() && anEntryOptionNext != anEntryOption){
							anEntryOptionNext = f+offset < entryOptions.size() ? (EntryOption) entryOptions.get(f+offset) : anEntryOption;
							offset++;
						}
						View aViewNext=(View) components.get(anEntryOptionNext.getEntryName());
						// A visible text field or spinner just takes focus and the key is left
						// unhandled; any other visible view sends focus to the form and submits
						// when the client or the next option has auto-enter.
						if (aViewNext != null && !anEntryOptionNext.isHidden()){
							if (aViewNext instanceof EditText) {
								((EditText) aViewNext).requestFocus();
								return false;
							}
							if (aViewNext instanceof SSpinner){
								((SSpinner) aViewNext).requestFocus();
								return false;
							}
							EntryScreen.super.requestFocus();
							if (anRFClient.isAutoEnter()){
								if (verifyDataEntry()) executeRequest();
							}
							else if (anEntryOptionNext.isAutoEnter()){
								if (verifyDataEntry()) executeRequest();
							}
							return false;
						}
						// When the next option is hidden or has no view, the same auto-enter rule
						// decides whether to submit, and the key is then reported as handled.
						if (anRFClient.isAutoEnter()){
							if (verifyDataEntry()) executeRequest();
						}
						else if (anEntryOptionNext.isAutoEnter()){
							if (verifyDataEntry()) executeRequest();
						}
						return true;
					}
				}
				return false;
			}
			return false;
		}
	};

	/**
	 * Action-bar menu for the form, inflated from the entry menu resource.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.rf_activity_entry, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Only the submit item is handled; unlike the submit button it calls executeRequest
			// without running verifyDataEntry first.
			if (item.getItemId() != R.id.action_submit) {
				return false;
			}
			executeRequest();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Closing the action mode leaves the form: through escapeRequest when an escape screen
			// is set, otherwise by finishing the client activity.
			if (escapeScreen != null) {
				escapeRequest();
			}
			else {
				anRFClient.finish();
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};

	protected int LAST_TEXT =100;

	public EntryScreen(RFClient anRFClient) {
		super(anRFClient);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the noExecute
	 */
	public boolean isNoExecute() {
		return noExecute;
	}

	/**
	 * @param noExecute the noExecute to set
	 */
	public void setNoExecute(boolean noExecute) {
		this.noExecute = noExecute;
	}

	/**
	 * @return the autoExecute
	 */
	public boolean isAutoExecute() {
		return autoExecute;
	}

	/**
	 * @param autoExecute the autoExecute to set
	 */
	public void setAutoExecute(boolean autoExecute) {
		this.autoExecute = autoExecute;
	}

	/**
	 * @return the sendPrinterName
	 */
	public boolean isSendPrinterName() {
		return sendPrinterName;
	}

	/**
	 * @param sendPrinterName the sendPrinterName to set
	 */
	public void setSendPrinterName(boolean sendPrinterName) {
		this.sendPrinterName = sendPrinterName;
	}

	/**
	 * @return the printerNameAlias
	 */
	public String getPrinterNameAlias() {
		// A missing or empty alias is replaced by, and stored as, default, so later calls and
		// every escape or execute record use that alias.
		if (printerNameAlias == null || printerNameAlias.length() == 0) {
			this.setPrinterNameAlias("default");
		}
		return printerNameAlias;
	}

	/**
	 * @param printerNameAlias the printerNameAlias to set
	 */
	public void setPrinterNameAlias(String printerNameAlias) {
		this.printerNameAlias = printerNameAlias;
	}

	/**
	 * @return the showCustomerAttributes
	 */
	public boolean isShowCustomerAttributes() {
		return showCustomerAttributes;
	}

	/**
	 * @param showCustomerAttributes the showCustomerAttributes to set
	 */
	public void setShowCustomerAttributes(boolean showCustomerAttributes) {
		this.showCustomerAttributes = showCustomerAttributes;
	}

	/**
	 * @return the showSkuAttributes
	 */
	public boolean isShowSkuAttributes() {
		return showSkuAttributes;
	}

	/**
	 * @param showSkuAttributes the showSkuAttributes to set
	 */
	public void setShowSkuAttributes(boolean showSkuAttributes) {
		this.showSkuAttributes = showSkuAttributes;
	}

	/**
	 * @return the captureCustomerAttributes
	 */
	public boolean isCaptureCustomerAttributes() {
		return captureCustomerAttributes;
	}

	/**
	 * @param captureCustomerAttributes the captureCustomerAttributes to set
	 */
	public void setCaptureCustomerAttributes(boolean captureCustomerAttributes) {
		this.captureCustomerAttributes = captureCustomerAttributes;
	}

	/**
	 * @return the customerAttributeIndex
	 */
	public int getCustomerAttributeIndex() {
		return customerAttributeIndex;
	}

	/**
	 * @param customerAttributeIndex the customerAttributeIndex to set
	 */
	public void setCustomerAttributeIndex(int customerAttributeIndex) {
		this.customerAttributeIndex = customerAttributeIndex;
	}

	/**
	 * @return the initializeAttributesBlank
	 */
	public boolean isInitializeAttributesBlank() {
		return initializeAttributesBlank;
	}

	/**
	 * @param initializeAttributesBlank the initializeAttributesBlank to set
	 */
	public void setInitializeAttributesBlank(boolean initializeAttributesBlank) {
		this.initializeAttributesBlank = initializeAttributesBlank;
	}

	/**
	 * @return the editAttributesWhenBlank
	 */
	public boolean isEditAttributesWhenBlank() {
		return editAttributesWhenBlank;
	}

	/**
	 * @param editAttributesWhenBlank the editAttributesWhenBlank to set
	 */
	public void setEditAttributesWhenBlank(boolean editAttributesWhenBlank) {
		this.editAttributesWhenBlank = editAttributesWhenBlank;
	}

	/**
	 * @return the entryOptions
	 */
	public ArrayList getEntryOptions() {
		return entryOptions;
	}

	/**
	 * @param entryOptions the entryOptions to set
	 */
	public void setEntryOptions(ArrayList entryOptions) {
		this.entryOptions = entryOptions;
	}

	/**
	 * @return the successScreen
	 */
	public ScreenDefinition getSuccessScreen() {
		return successScreen;
	}

	/**
	 * @param successScreen the successScreen to set
	 */
	public void setSuccessScreen(ScreenDefinition successScreen) {
		this.successScreen = successScreen;
	}

	/**
	 * @return the completeScreen
	 */
	public ScreenDefinition getCompleteScreen() {
		return completeScreen;
	}

	/**
	 * @param completeScreen the completeScreen to set
	 */
	public void setCompleteScreen(ScreenDefinition completeScreen) {
		this.completeScreen = completeScreen;
	}

	/**
	 * @return the confirmScreen
	 */
	public ScreenDefinition getConfirmScreen() {
		return confirmScreen;
	}

	/**
	 * @param confirmScreen the confirmScreen to set
	 */
	public void setConfirmScreen(ScreenDefinition confirmScreen) {
		this.confirmScreen = confirmScreen;
	}

	/**
	 * @return the additionalInfoScreen
	 */
	public ScreenDefinition getAdditionalInfoScreen() {
		return additionalInfoScreen;
	}

	/**
	 * @param additionalInfoScreen the additionalInfoScreen to set
	 */
	public void setAdditionalInfoScreen(ScreenDefinition additionalInfoScreen) {
		this.additionalInfoScreen = additionalInfoScreen;
	}

	/**
	 * @return the exitScreen
	 */
	public ScreenDefinition getExitScreen() {
		return exitScreen;
	}

	/**
	 * @param exitScreen the exitScreen to set
	 */
	public void setExitScreen(ScreenDefinition exitScreen) {
		this.exitScreen = exitScreen;
	}

	/**
	 * @return the nextScreen
	 */
	public ScreenDefinition getNextScreen() {
		return nextScreen;
	}

	/**
	 * @param nextScreen the nextScreen to set
	 */
	public void setNextScreen(ScreenDefinition nextScreen) {
		this.nextScreen = nextScreen;
	}

	/**
	 * @return the escapeScreen
	 */
	public ScreenDefinition getEscapeScreen() {
		return escapeScreen;
	}

	/**
	 * @param escapeScreen the escapeScreen to set
	 */
	public void setEscapeScreen(ScreenDefinition escapeScreen) {
		this.escapeScreen = escapeScreen;
	}


	/**
	 * @return the acceptScreen
	 */
	public ScreenDefinition getAcceptScreen() {
		return acceptScreen;
	}


	/**
	 * @param acceptScreen the acceptScreen to set
	 */
	public void setAcceptScreen(ScreenDefinition acceptScreen) {
		this.acceptScreen = acceptScreen;
	}


	/**
	 * @return the errorScreen
	 */
	public ScreenDefinition getErrorScreen() {
		return errorScreen;
	}

	/**
	 * @param errorScreen the errorScreen to set
	 */
	public void setErrorScreen(ScreenDefinition errorScreen) {
		this.errorScreen = errorScreen;
	}

	/**
	 * @return the discrepancyScreen
	 */
	public ScreenDefinition getDiscrepancyScreen() {
		return discrepancyScreen;
	}

	/**
	 * @param discrepancyScreen the discrepancyScreen to set
	 */
	public void setDiscrepancyScreen(ScreenDefinition discrepancyScreen) {
		this.discrepancyScreen = discrepancyScreen;
	}


	/**
	 * @return the printScreen
	 */
	public ScreenDefinition getPrintScreen() {
		return printScreen;
	}

	/**
	 * @param printScreen the printScreen to set
	 */
	public void setPrintScreen(ScreenDefinition printScreen) {
		this.printScreen = printScreen;
	}

	/**
	 * @return the requestClassName
	 */
	public String getRequestClassName() {
		return requestClassName;
	}

	/**
	 * @param requestClassName the requestClassName to set
	 */
	public void setRequestClassName(String requestClassName) {
		this.requestClassName = requestClassName;
	}	

	/**
	 * @return the aBaseBusinessRequest
	 */
	public BaseBusinessRequest getBaseBusinessRequest() {
		return aBaseBusinessRequest;
	}


	/**
	 * @param aBaseBusinessRequest the aBaseBusinessRequest to set
	 */
	public void setBaseBusinessRequest(BaseBusinessRequest aBaseBusinessRequest) {
		this.aBaseBusinessRequest = aBaseBusinessRequest;
	}

	/**
	 * Sends focus to the form view, then to the field of the first option that is editable, not
	 * display-only and not skipped. The loop stops at that option even when its view is neither a
	 * text field nor a spinner, or is an unfocusable hidden field, and focus then stays on the
	 * form.
	 */
	public void grabFocus(){

		super.requestFocus();
		EntryOption anEntryOption=null;
		for (int i=0; i < entryOptions.size(); i++){
			anEntryOption = (EntryOption) entryOptions.get(i);

			if (anEntryOption.isDisplayOnly() || !anEntryOption.isEditable() || anEntryOption.isSkip()){
				continue;
			}

			View aView=(View) this.components.get(anEntryOption.getEntryName());
			if (aView instanceof EditText) {
				((EditText) aView).requestFocus();
			}
			else if (aView instanceof SSpinner) {
				((SSpinner)aView).requestFocus();
			}
			break;
		}

	}

	/**
	 * Builds the scrollable form and wires the previous and submit buttons, returning the scroll
	 * view. Each option yields one entry in components except display-only ones, which only add a
	 * label; with no options it returns null and the built layout is never placed in a scroll
	 * view.
	 */
	public View buildScreen(Context ctx){

		ctx.getApplicationContext();
		layout = new LinearLayout(ctx);
		versionCode=anRFClient.getVersionCode();
		// Both buttons are looked up in the client's layout and used without a null check, so the
		// client layout must contain them.
		final View previousButton = anRFClient.findViewById(R.id.action_previous);
		final View submitButton = anRFClient.findViewById(R.id.action_submit);
		EditText rfEditText=null;
		submitButton.setEnabled(true);
		anRFClient.setEnterEnabled(true);
		// entry is reset here so it counts options from one for each build.
		entry=0;
		ScrollView scrollView = new ScrollView(ctx);
		scrollView.setBackgroundColor(Color.parseColor("#0E3560"));
		layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#0E3560"));

		TextView entryScreenTitle = new TextView(ctx);
		entryScreenTitle.setText(getTitle());
		entryScreenTitle.setTextSize(24);
		entryScreenTitle.setTypeface(Typeface.DEFAULT_BOLD);
		entryScreenTitle.setTextColor(Color.WHITE);
		entryScreenTitle.setPadding(1,1,1,10);
		layout.addView(entryScreenTitle);
		if (entryOptions == null || entryOptions.size() == 0){
			return null;
		}

		ScreenComponent aScreenComponent = null;
		ArrayList rfTagComponentArray = new ArrayList();
		// components is replaced on every build, so views from an earlier build are no longer read
		// by any handler.
		components = new HashMap();
		EntryOption anEntryOption=null;

		Spinner rfSpinner;
		boolean setFocus=false;

		for (int f=0; f < entryOptions.size(); f++){
			textId=0;
			entry++;//Increment identifier
			anEntryOption = (EntryOption) entryOptions.get(f);
			// UOM options are remembered separately so escapeRequest and executeRequest can split
			// letters off their value into a UOM column.
			if (anEntryOption.isUomComponent()){
				if (specialProcessingComponents == null)
					specialProcessingComponents = new HashMap();
				specialProcessingComponents.put(anEntryOption.getEntryName(), anEntryOption);
			}
			// Hidden options still get an invisible, unfocusable text field, so their default
			// value is sent with the record and can be filled by setDataFields.
			if (anEntryOption.isHidden()){
				rfEditText = new EditText(ctx);
				rfEditText.setId(f);
				if (anEntryOption.getDefaultValue() != null)
					rfEditText.setText(anEntryOption.getDefaultValue());
				rfEditText.setVisibility(View.INVISIBLE);
				components.put(anEntryOption.getEntryName(), rfEditText);
				rfEditText.setFocusable(false);
			}
			else if (anEntryOption.isDisplayOnly()){
				// Display-only options add just a label; they have no entry in components and
				// therefore send no value.
				TextView tagTitle = new TextView(ctx);
				tagTitle.setText(anEntryOption.getEntryLabel());
				tagTitle.setTextSize(18);
				tagTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tagTitle.setTextColor(Color.WHITE);
				tagTitle.setFocusable(false);

				aScreenComponent = new ScreenComponent();
				aScreenComponent.setLabel(tagTitle);

				rfTagComponentArray.add(aScreenComponent);
				// The label literally reading @StateMessage becomes the live status line that
				// setDataFields updates.
				if (anEntryOption.getEntryLabel() != null && anEntryOption.getEntryLabel().trim().compareToIgnoreCase("@StateMessage") == 0){
					stateMessage=tagTitle;
				}

				layout.addView(tagTitle);
			}
			else if (anEntryOption.getComboBoxName() != null && ScreenBuilder.getComboBox(anEntryOption.getComboBoxName()) != null){


				StringBuffer sb = new StringBuffer();
				sb.append(anEntryOption.getEntryLabel());
				sb.append(":");
				TextView tagTitle = new TextView(ctx);
				tagTitle.setText(sb.toString());
				tagTitle.setTextSize(18);
				tagTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tagTitle.setTextColor(Color.WHITE);
				rfSpinner = new Spinner(ctx);
				try{
					rfSpinner = buildComboBox(ScreenBuilder.getComboBox(anEntryOption.getComboBoxName()));
					
					if (anEntryOption.getDefaultValue() != null){
						// selected once the request has filled the box (fillComboBox)
						rfSpinner.setTag(anEntryOption.getDefaultValue());
					}
					components.put(anEntryOption.getEntryName(), rfSpinner);

					aScreenComponent = new ScreenComponent();
					aScreenComponent.setLabel(tagTitle);
					aScreenComponent.setView(rfSpinner);

					rfTagComponentArray.add(aScreenComponent);
					layout.addView(tagTitle);
					layout.addView(rfSpinner);

					
				}catch(Exception E){
					E.printStackTrace();
					EditText entryEditText;
					entryEditText = new EditText(ctx);
					entryEditText.setId(f);
					entryEditText.setTextSize(18);
					entryEditText.setBackgroundColor(Color.WHITE);
					entryEditText.setTextColor(Color.BLACK);
					entryEditText.setSingleLine();
					if (!anEntryOption.isEditable()){
						entryEditText.setEnabled(false);
						entryEditText.setFocusable(false);
					}

					if (anEntryOption.getDefaultValue() != null){
						entryEditText.setText(anEntryOption.getDefaultValue());
					}
					components.put(anEntryOption.getEntryName(), entryEditText);

					aScreenComponent = new ScreenComponent();
					aScreenComponent.setLabel(tagTitle);
					aScreenComponent.setView(entryEditText);

					rfTagComponentArray.add(aScreenComponent);
					layout.addView(tagTitle);
					layout.addView(entryEditText);

				}
			}
			else{
				StringBuffer sb = new StringBuffer();
				sb.append(anEntryOption.getEntryLabel());
				sb.append(":");
				TextView tagTitle = new TextView(ctx);
				tagTitle.setText(sb.toString());
				tagTitle.setTextSize(18);
				tagTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tagTitle.setTextColor(Color.WHITE);
				EditText entryEditText = new EditText(ctx);
				entryEditText.setTextSize(18);
				entryEditText.setBackgroundColor(Color.WHITE);
				entryEditText.setTextColor(Color.BLACK);
				entryEditText.setSingleLine();
				// Only these regular text fields carry the function-key listener; key handling
				// elsewhere goes through onKeyUp on the form view.
				entryEditText.setOnKeyListener(myKeyListener);
				// The first editable regular field asks for focus; setFocus keeps later fields
				// from taking it over.
				if (setFocus==false && anEntryOption.isEditable()){
					entryEditText.requestFocus();
					
					setFocus=true;
				}				

				if (!anEntryOption.isEditable()){
					entryEditText.setEnabled(false);								
				}

				if (anEntryOption.getDefaultValue() != null){
					entryEditText.setText(anEntryOption.getDefaultValue());
				}

				// When an option is both numeric and upper-case, the second setInputType call
				// replaces the phone input type.
				if (anEntryOption.isNumeric()){
					entryEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				}

				if (anEntryOption.isUpperCase()){
					entryEditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}
				// The last option's field gets the IME Go action, which clicks the submit button
				// and so runs verifyDataEntry before executeRequest.
				if ((f+1) == entryOptions.size()){
					entryEditText.setId(R.id.editText);
					entryEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
					entryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_GO)
							{
								 submitButton.performClick();
							
								
								return true;
							}
							return false;
						}
					});
				}
				components.put(anEntryOption.getEntryName(), entryEditText);

				aScreenComponent = new ScreenComponent();
				aScreenComponent.setLabel(tagTitle);
				aScreenComponent.setView(entryEditText);
				// With client auto-enter this listener replaces the Go listener set just above,
				// since a TextView keeps only one editor action listener; it then submits only
				// when the action carries an Enter key event.
				if (f == (entryOptions.size() - 1) && anRFClient.isAutoEnter()){
					entryEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (event == null) {
								return false;
							} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
								submitButton.performClick();
								return true;
							} else {
								return false;
							}
						}
					});
				}
				rfTagComponentArray.add(aScreenComponent);
				layout.addView(tagTitle);
				layout.addView(entryEditText);
			}
		}

		ScreenComponent aScreenComponent_end = new ScreenComponent();
		rfTagComponentArray.add(aScreenComponent_end);

		// The previous button always leaves through escapeRequest, sending the trimmed field
		// values to escapeScreen.
		previousButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EntryScreen.this.escapeRequest();

			}
		});


		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (verifyDataEntry()){
					//Execute Request
					EntryScreen.this.executeRequest();
				}
			}
		});

		// The form view goes last in the layout so it can take focus; the Enter handling and
		// grabFocus rely on it being attached.
		layout.addView(this);
		scrollView.addView(layout);
		return scrollView;
	}

	public void setAvailableData(ArrayList aList){
		this.availableData=aList;
	}

	/**
	 * Loads one record into the form, or resets the status line when record is null or the form is
	 * not built. Text fields are set in a first pass and spinners in a second, so that spinner
	 * criteria that refer to other fields read the new values.
	 */
	public void setDataFields(TableDataSet record){
		EntryOption anEntryOption;
		View aView;
		SSpinner aSpinner;
		EditText anEditText = null;
		EditText focusEditText = null;
		String attributeValue = null;
		ComboBoxDefinition aComboBoxDefinition=null;

		if (record != null && this.components != null){
			for (int f=0; f < this.entryOptions.size(); f++){
				anEntryOption = (EntryOption) this.entryOptions.get(f);
				if (anEntryOption.isDisplayOnly()){
					if (anEntryOption.getEntryLabel() != null && anEntryOption.getEntryLabel().trim().compareToIgnoreCase("@StateMessage") == 0){
						if (this.stateMessage != null && record.getValue("@StateMessage") != null){
							this.stateMessage.setText(record.getValue("@StateMessage"));
						}
						else{
							this.stateMessage.setText(record.getValue("@StateMessage"));
						}
					}
					continue;
				}
				aView=(View) this.components.get(anEntryOption.getEntryName());
				// sourceName, when set, names the record column read instead of the entry name;
				// the spinner pass below reads by entry name only.
				if (anEntryOption.getSourceName() != null){
					attributeValue = record.getValue(anEntryOption.getSourceName());
				}
				else{
					attributeValue=record.getValue(anEntryOption.getEntryName());
				}
				if (aView instanceof EditText) {
					anEditText=(EditText) aView;
					// Enabled fields are cleared first, so a value absent from the record leaves
					// them empty; disabled fields keep what they held unless the record supplies a
					// value.
					if (anEditText.isEnabled()){
						if (focusEditText == null){
							focusEditText = anEditText;
						}
						anEditText.setText("");
					}

					// Focus goes to the first enabled text field once one has been found, and is
					// requested again for each later option.
					if (focusEditText != null){
						focusEditText.requestFocus();
					}
					// Blank takes precedence over default, and default over the record value;
					// record values that are empty after trimming or read NULL in any case are
					// ignored, so a value of " null " leaves the field as cleared above.
					if (anEntryOption.isInitializeBlank()){
						anEditText.setText(null);
					}
					else if (anEntryOption.isInitializeDefault()){
						anEditText.setText(anEntryOption.getDefaultValue());
					}
					else if (attributeValue != null && attributeValue.trim().length() > 0 && attributeValue.trim().compareToIgnoreCase("NULL") != 0) {
						anEditText.setText(attributeValue);
					}
				}
			}//End Loop

			//Loop Through with SSpinners
			for (int f=0; f < this.entryOptions.size(); f++){
				anEntryOption = (EntryOption) this.entryOptions.get(f);
				if (anEntryOption.isDisplayOnly()){
					continue;
				}
				aView=(View) this.components.get(anEntryOption.getEntryName());
				attributeValue=record.getValue(anEntryOption.getEntryName());
				if (aView instanceof TextView){

				}
				else if (aView instanceof Spinner) {
					aSpinner = (SSpinner) aView;
					// A disabled, empty spinner is one buildComboBox left unloaded for an
					// unresolved @ criterion; it is loaded now with criteria taken from the
					// current field values.
					if (!aSpinner.isEnabled() && aSpinner.getCount() == 0){
						aComboBoxDefinition=ScreenBuilder.getComboBox(anEntryOption.getComboBoxName());
						aComboBoxDefinition = setComboBoxCriteria(aComboBoxDefinition);
						try{
							fillComboBox(aSpinner, aComboBoxDefinition);
						}catch(Exception E){
							System.out.println("Fill Combo Box Exception");
						}
					}
					// Blank selects the first item, default selects the option's default value,
					// otherwise a usable record value is selected by data value.
					if (anEntryOption.isInitializeBlank()){
						aSpinner.setSelection(0);
					}
					else if (anEntryOption.isInitializeDefault()){
						aSpinner.setSelectedDataValue(anEntryOption.getDefaultValue());
					}
					else if (attributeValue != null && attributeValue.trim().length() > 0 && attributeValue.trim().compareToIgnoreCase("NULL") != 0) {
						aSpinner.setSelectedDataValue(attributeValue);
					}
				}
			}//End Loop
		}
		else{
			// With no record, the status line returns to the option's default text, or to an empty
			// string when it has none.
			if (this.stateMessage != null){
				for (int f=0; f < this.entryOptions.size(); f++){
					anEntryOption = (EntryOption) this.entryOptions.get(f);
					if (anEntryOption.isDisplayOnly() && anEntryOption.getEntryLabel() != null && anEntryOption.getEntryLabel().trim().compareToIgnoreCase("@StateMessage") == 0){
						if (anEntryOption.getDefaultValue() != null){
							this.stateMessage.setText(anEntryOption.getDefaultValue());
						}
						else{
							this.stateMessage.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * Creates an SSpinner for a combo definition and starts loading it, unless a criterion names
	 * another field.
	 */
	protected Spinner buildComboBox(ComboBoxDefinition aComboBoxDefinition) throws Exception{
		ComboBoxCriteria aComboBoxCriteria=null;
		SSpinner rfSpinner = new SSpinner(anRFClient.getApplicationContext());

		//Init Criteria
		if (aComboBoxDefinition.getCriteria() != null){
			for (int f=0; f < aComboBoxDefinition.getCriteria().size(); f++){
				aComboBoxCriteria = (ComboBoxCriteria) aComboBoxDefinition.getCriteria().get(f);
				// Warehouse and facility placeholders are replaced by the client's values; the
				// replacement is written into the criterion object itself, so anyone reading the
				// same definition later sees the value, not the placeholder.
				if (aComboBoxCriteria.getValue().compareToIgnoreCase("@WarehouseName") == 0){
					aComboBoxCriteria.setValue(anRFClient.getWarehouseName());
				}
				else if (aComboBoxCriteria.getValue().compareToIgnoreCase("@FacilityName") == 0){
					aComboBoxCriteria.setValue(anRFClient.getFacilityName());
				}
				else if (aComboBoxCriteria.getValue().startsWith("@")){
					rfSpinner.setEnabled(false);
					return rfSpinner;
				}
			}
		}

		return fillComboBox(rfSpinner, aComboBoxDefinition);
	}

	/**
	 * Starts an asynchronous load and returns the same spinner at once; the items arrive later in
	 * onPostExecute on the UI thread. The request record holds TableName, DisplayCode and one
	 * column per criterion, keyed by the criterion's column name.
	 */
	protected SSpinner fillComboBox(SSpinner aComboBox, ComboBoxDefinition aComboBoxDefinition) throws Exception{
		ComboBoxCriteria aComboBoxCriteria=null;
		TableDataSet tableDataSet=null;
		ArrayList requestData=new ArrayList();
		// The shared list is replaced here, so it belongs to the spinner most recently passed in.
		spinnerList = new ArrayList<String>();
		Context ctx=anRFClient.getApplicationContext();
		if (aComboBoxDefinition.isIncludeNullOption()){
			aComboBox.addItem(new SSpinnerElement("N/A", null));
		}
		tableDataSet=new TableDataSet();
		tableDataSet.setStringAttribute("TableName", aComboBoxDefinition.getTableName());
		tableDataSet.setStringAttribute("DisplayCode", aComboBoxDefinition.getDisplay());

		if (aComboBoxDefinition.getCriteria() != null){
			for (int f=0; f < aComboBoxDefinition.getCriteria().size(); f++){
				aComboBoxCriteria = (ComboBoxCriteria) aComboBoxDefinition.getCriteria().get(f);
				tableDataSet.setStringAttribute(aComboBoxCriteria.getColumnName(), aComboBoxCriteria.getValue());
			}
		}

		requestData.add(tableDataSet);

		try{
			// The anonymous subclass overrides the task's onPostExecute, so the base version that
			// appends to spinnerList does not run for combo loads.
			new BuildComboBoxRequest("com.rennovio.application.wms.request.rf.util.PopulateComboBoxRequest", requestData, ctx) {

				@Override
				public void onPostExecute(ArrayList list){
					// A null or empty result leaves the spinner as it was; a non-empty
					// responseMessage from the parsed response is shown in a dialog and the
					// spinner disabled.
					if (list != null && list.size() > 0){
						if (EntryScreen.this.responseMessage != null && EntryScreen.this.responseMessage.length() > 0){
							showMessageScreen(EntryScreen.this.responseMessage, null, null);
							aComboBox.setEnabled(false);
						}
						else{
							// Items are the Code column of each returned record, with N/A appended
							// last when the definition allows a null option; the list filled here
							// is the task's own aList, created in onPreExecute.
							for (int f=0; f < list.size(); f++){
								if (f == 0) {
									aComboBox.setEnabled(true);									
								}
								TableDataSet aTableDataSet = (TableDataSet) list.get(f);
								aList.add(aTableDataSet.getValue(aComboBoxDefinition.getCode()));
							}
							if (aComboBoxDefinition.isIncludeNullOption()){
								aList.add("N/A");
							}
							spinnerAdapter=new ArrayAdapter<String>(anRFClient.getApplicationContext(),R.layout.a_layout_file,aList);
							aComboBox.setAdapter(spinnerAdapter);
							// The tag holds the option's default from buildScreen; its position in
							// the new adapter becomes the selection.
							if (aComboBox.getTag() != null){
								aComboBox.setSelection(spinnerAdapter.getPosition((String) aComboBox.getTag()));
							}
							spinnerAdapter.notifyDataSetChanged();
						}
					}
				}
			}.execute();
		}catch(Exception E){
			E.printStackTrace();
		}
		return aComboBox;
	}

	protected ComboBoxDefinition setComboBoxCriteria(ComboBoxDefinition aComboBoxDefinition){
		ComboBoxCriteria aComboBoxCriteria=null;
		View aView;
		EditText anEditText;
		SSpinner aSpinner;
		String attributeValue=null;
		//Init Criteria
		if (aComboBoxDefinition.getCriteria() != null){
			for (int f=0; f < aComboBoxDefinition.getCriteria().size(); f++){
				aComboBoxCriteria = (ComboBoxCriteria) aComboBoxDefinition.getCriteria().get(f);
				if (aComboBoxCriteria.getValue().compareToIgnoreCase("@WarehouseName") == 0){
					aComboBoxCriteria.setValue(anRFClient.getWarehouseName());
				}
				else if (aComboBoxCriteria.getValue().compareToIgnoreCase("@FacilityName") == 0){
					aComboBoxCriteria.setValue(anRFClient.getFacilityName());
				}
				else if (aComboBoxCriteria.getValue().startsWith("@")){
					attributeValue=null;
					for (Object key : components.keySet()) {
						String keyStr = (String)key;
						// The name after @ matches an entry name case-insensitively, so @Sku finds
						// a field called SKU; with no matching field the criterion value becomes
						// null.
						if (aComboBoxCriteria.getValue().substring(1).compareToIgnoreCase(keyStr) == 0) {
							aView=(View) this.components.get(keyStr);
							if (aView instanceof TextView) {
								anEditText=(EditText) aView;
								attributeValue=anEditText.getText().toString();
							}
							else if (aView instanceof SSpinner) {
								aSpinner = (SSpinner) aView;
								attributeValue=aSpinner.getSelectedDataValue();
							}
							break;
						}
					}	
					aComboBoxCriteria.setValue(attributeValue);
				}
			}
		}

		return aComboBoxDefinition;
	}

	/**
	 * Returns false after showing a message for the first mandatory option without a value, and
	 * true when all have one or when the form has no fields or options.
	 */
	protected boolean verifyDataEntry(){
		boolean isVerified=true;
		EntryOption anEntryOption=null;
		View aView=null;
		TextView aTextView;
		String textContent=null;

		if (components == null || entryOptions == null){
			return isVerified;
		}
		for (int f=0; f < this.entryOptions.size(); f++){
			anEntryOption = (EntryOption) this.entryOptions.get(f);
			if (anEntryOption.isMandatory()){
				aView=(View) this.components.get(anEntryOption.getEntryName());
				textContent = null;
				// Text fields count as empty when their trimmed text is empty, spinners when
				// nothing is selected; an option without a view also counts as empty.
				if (aView instanceof TextView) {
					aTextView=(EditText) aView;
					textContent=aTextView.getText().toString();
				}
				else if (aView instanceof SSpinner) {
					Spinner aSpinner = (Spinner) aView;
					if (aSpinner.getSelectedItem() != null){
						textContent=aSpinner.getSelectedItem().toString();
					}
					else{
						textContent = null;	
					}
				}
				// Only the first missing mandatory field is reported, for example "Location Is
				// Mandatory, Please Scan or Enter a Value", and the loop stops there.
				if (textContent == null || textContent.trim().length() == 0){
					showMessageScreen(anEntryOption.getEntryLabel()+" Is Mandatory, Please Scan or Enter a Value", null, null);
					
					isVerified=false;
					break;
				}
			}
		}
		return isVerified;
	}

	/**
	 * Leaves the form for escapeScreen, carrying the field values prepared the same way as for a
	 * request; no server call is made.
	 */
	protected void escapeRequest(){
		EntryOption anEntryOption=null;
		View aView;
		EditText anEditText;
		Spinner aSpinner;
		TableDataSet tableDataSet=null;
		ArrayList aList=new ArrayList();
		String fieldValue=null;

		tableDataSet=new TableDataSet();

		tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
		tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());

		//Set Values From Text Fields
		if (components != null){
			for (Object key : components.keySet()) {
				String keyStr = (String)key;
				fieldValue=null;
				aView=(View) this.components.get(keyStr);
				if (aView instanceof EditText) {
					anEditText=(EditText) aView;
					fieldValue=anEditText.getText().toString();
				}
				else if (aView instanceof Spinner) {
					aSpinner = (Spinner) aView;
					if (aSpinner.getSelectedItem() != null){
						fieldValue=aSpinner.getSelectedItem().toString();
					}

				}
				// Blank values are sent as null and others are trimmed, so "  12 " is sent as
				// "12".
				if (fieldValue != null) {
					if (fieldValue.trim().length() == 0) {
						fieldValue=null;
					}
					else {
						fieldValue=fieldValue.trim();
					}
				}
				// For UOM fields the letters are cut out of the value and sent under UOM as well;
				// "24CS" sends 24 under the field name and CS under UOM.
				if (specialProcessingComponents != null && specialProcessingComponents.containsKey(keyStr)) {
					anEntryOption = (EntryOption) specialProcessingComponents.get(keyStr);
					if (anEntryOption.isUomComponent()) {
						String uom = getUomComponent(fieldValue);
						if (uom != null) {
							fieldValue = fieldValue.replace(uom, "");
							tableDataSet.setStringAttribute("UOM", uom);
						}
					}
				}
				tableDataSet.setStringAttribute(keyStr, fieldValue);
			}
		}

		// The printer name is looked up through getPrinterNameAlias, so an unset alias falls back
		// to default.
		if (isSendPrinterName()){
			String printerName=anRFClient.getPrinterName(getPrinterNameAlias());
			tableDataSet.setStringAttribute("PrinterName", printerName);
		}

		aList.add(tableDataSet);
		executeScreen(escapeScreen, aList);	
	}

	/**
	 * Sends the current field values to the server class named by requestClassName, or, with
	 * noExecute, straight to the success screen. Values are trimmed, blanks become null and UOM
	 * letters are split off as in escapeRequest.
	 */
	protected void executeRequest(){
		EntryOption anEntryOption=null;

		View aView;
		EditText anEditText;
		Spinner aSpinner;
		TableDataSet tableDataSet=null;
		ArrayList aList=new ArrayList();
		String fieldValue=null;
		// The business request is created once and reused for later submits of this form.
		if (aBaseBusinessRequest == null){
			aBaseBusinessRequest=new BaseBusinessRequest();
		}

		tableDataSet=new TableDataSet();

		tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
		tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());

		//Set Values From Text Fields
		if (components != null){
			for (Object key : components.keySet()) {
				String keyStr = (String)key;
				fieldValue=null;
				aView=(View) this.components.get(keyStr);
				if (aView instanceof EditText) {
					anEditText=(EditText) aView;
					fieldValue=anEditText.getText().toString();

				}
				else if (aView instanceof Spinner) {
					aSpinner = (Spinner) aView;
					if (aSpinner.getSelectedItem() != null){
						fieldValue=aSpinner.getSelectedItem().toString();
					}
					//Values from Spinner
				}
				if (fieldValue != null) {
					if (fieldValue.trim().length() == 0) {
						fieldValue=null;
					}
					else {
						fieldValue=fieldValue.trim();
					}
				}
				if (specialProcessingComponents != null && specialProcessingComponents.containsKey(keyStr)) {
					anEntryOption = (EntryOption) specialProcessingComponents.get(keyStr);
					if (anEntryOption.isUomComponent()) {
						String uom = getUomComponent(fieldValue);
						if (uom != null) {
							fieldValue = fieldValue.replace(uom, "");
							tableDataSet.setStringAttribute("UOM", uom);
						}
					}
				}
				tableDataSet.setStringAttribute(keyStr, fieldValue);
			}
		}

		// The record is added before PrinterName is set; the printer still reaches the request
		// because the list holds the same object.
		aList.add(tableDataSet);
		if (isSendPrinterName()){
			String printerName=anRFClient.getPrinterName(getPrinterNameAlias());
			tableDataSet.setStringAttribute("PrinterName", printerName);
		}
		if (isNoExecute()){
			executeScreen(successScreen, aList);
		}
		else{
			try{
				if (aBaseBusinessRequest == null) {
					aBaseBusinessRequest=new BaseBusinessRequest();

					if (requestClassName != null && aList.size() > 0){
						try{
							aBaseBusinessRequest.setRequestedClassName(requestClassName);
							aBaseBusinessRequest.setData(aList);
						}catch(Exception E){
							System.out.println("No Business Request Defined For Screen");
						}
					}
					else{
						System.out.println("Generic Exception!!");
					}
				}	
				// The signed-in user goes with each request when the client has one.
				if (anRFClient.getWMSUser() != null){
					aBaseBusinessRequest.setCurrentUser(anRFClient.getWMSUser());
				}
				// Class name and data are set on every call, replacing whatever an earlier submit
				// left in the reused request object.
				aBaseBusinessRequest.setRequestedClassName(requestClassName);
				aBaseBusinessRequest.setData(aList); //Re-inject the request
				// The call returns at once; the reply is handled later in
				// BaseXMLRequest.onPostExecute.
				sendRequest(aBaseBusinessRequest);
			}catch(Exception E){
				E.printStackTrace();
			}	
		}
	}

	/**
	 * Returns every letter of the value joined in order, or null when there are none. Example:
	 * "24CS" gives "CS", while "24" gives null and the caller keeps the value unchanged.
	 */
	protected String getUomComponent(String fieldValue) {
		if (fieldValue == null || fieldValue.trim().length() == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		char[] chars = fieldValue.toCharArray();
		for (int f=0; f < chars.length; f++) {
			if (Character.isLetter(chars[f])) {
				sb.append(chars[f]);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
	/**
	 * Shows an Attention dialog with one OK button, first vibrating and playing the notification
	 * sound when the client enables notification. OK opens acceptScreenDefinition with data, or,
	 * when no accept screen is given and an error screen exists, opens the error screen with the
	 * current field values.
	 */
	protected void showMessageScreen(String message, final ScreenDefinition acceptScreenDefinition, final ArrayList data){
		if (anRFClient.isEnableNotify()) {
			Vibrator vibrator = (Vibrator) anRFClient.getSystemService(Context.VIBRATOR_SERVICE);
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(anRFClient.getApplicationContext(), notification);
			long milli=100;
			// The pattern alternates wait and vibrate times in milliseconds from no wait: 1000 on,
			// 300 off, 200 on, 100 off, 500 on, 200 off, 100 on; repeat index -1 plays it once.
			long[] pattern = { 0, milli*1, milli*10, milli*3,
					milli*2, milli*1, milli*5, milli*2, milli*1 };
			try {
				// Vibration and sound failures are printed and do not stop the dialog from
				// showing.
				vibrator.vibrate(pattern, -1);
				ringtone.play();    
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(anRFClient, R.style.AlertDialogCustom));
		builder.setTitle("Attention");
		builder.setMessage(message);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The error screen gets the raw field values, blank ones as null, without trimming
				// or UOM split.
				if (acceptScreenDefinition == null && EntryScreen.this.errorScreen != null) {
					TableDataSet tableDataSet=new TableDataSet();
					tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
					tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
					if (components != null){
						for (Object key : components.keySet()) {
							String keyStr = (String)key;
							String fieldValue=null;
							View aView=(View) EntryScreen.this.components.get(keyStr);
							if (aView instanceof EditText) {
								EditText anEditText=(EditText) aView;
								fieldValue=anEditText.getText().toString();

							}
							else if (aView instanceof Spinner) {
								Spinner aSpinner = (Spinner) aView;
								fieldValue=(String) aSpinner.getSelectedItem();
							}
							if (fieldValue != null) {
								if (fieldValue.trim().length() == 0) {
									fieldValue=null;
								}
							}
							tableDataSet.setStringAttribute(keyStr, fieldValue);
						}
					}
					ArrayList aList=new ArrayList();
					aList.add(tableDataSet);
					EntryScreen.this.executeScreen(EntryScreen.this.errorScreen, aList);					
				}
				else {
					EntryScreen.this.executeScreen(acceptScreenDefinition, data);					
				}
			}});
		builder.show();
		
	}

	/**
	 * Attaches the application context to the request and runs it on BaseXMLRequest; the progress
	 * dialog and the screen choice come from that task.
	 */
	protected void sendRequest(BaseBusinessRequest requestData) throws Exception{
		requestData.setContext(anRFClient.getApplicationContext());
		try{
			new BaseXMLRequest(requestData).execute();
		}catch(Exception E){

			E.printStackTrace();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

	}


	/**
	 * Key-up handling on the form view itself, parallel to the field listener. It differs in
	 * places: exit has no default key, escape defaults to F9 and Back also escapes, clear-all
	 * requests focus directly, and Enter treats spinners as never focused. It returns true only
	 * when next or previous has nothing to show.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (anRFClient.getClearCurrentFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F8
				|| anRFClient.getClearCurrentFunction() != 0 && event.getKeyCode() == anRFClient.getClearCurrentFunction()){
			if (components != null){
				for (Object key : components.keySet()) {
					String keyStr = (String)key;
					View aView=(View) this.components.get(keyStr);
					if (aView instanceof EditText && aView.hasFocus()) {
						EditText anEditText=(EditText) aView;
						anEditText.setText("");
						anEditText.requestFocus();
						break;
					}
				}
			}
			return false;
		}
		else if (anRFClient.getExitFunction() != 0 && event.getKeyCode() == anRFClient.getExitFunction()){
			// Exit here fires only for a configured key code, since there is no default F-key
			// test.
			TableDataSet tableDataSet=new TableDataSet();
			tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
			tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
			if (components != null){
				for (Object key : components.keySet()) {
					String keyStr = (String)key;
					String fieldValue=null;
					View aView=(View) this.components.get(keyStr);
					if (aView instanceof EditText) {
						EditText anEditText=(EditText) aView;
						fieldValue=anEditText.getText().toString();

					}
					else if (aView instanceof Spinner) {
						Spinner aSpinner = (Spinner) aView;
						fieldValue=(String) aSpinner.getSelectedItem();
					}
					if (fieldValue != null) {
						if (fieldValue.trim().length() == 0) {
							fieldValue=null;
						}
					}
					tableDataSet.setStringAttribute(keyStr, fieldValue);
				}
			}
			ArrayList aList=new ArrayList();
			aList.add(tableDataSet);
			executeScreen(exitScreen, aList);	
		}
		else if (anRFClient.getEscapeFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F9
				|| anRFClient.getEscapeFunction() != 0 && event.getKeyCode() == anRFClient.getEscapeFunction()
				|| event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			// Escape defaults to F9 here rather than F4 as in the field listener, and Back always
			// escapes.
			TableDataSet tableDataSet=new TableDataSet();
			tableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
			tableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
			if (components != null){
				for (Object key : components.keySet()) {
					String keyStr = (String)key;
					String fieldValue=null;
					View aView=(View) this.components.get(keyStr);
					if (aView instanceof EditText) {
						EditText anEditText=(EditText) aView;
						fieldValue=anEditText.getText().toString();

					}
					else if (aView instanceof Spinner) {
						Spinner aSpinner = (Spinner) aView;
						fieldValue=(String) aSpinner.getSelectedItem();
					}
					if (fieldValue != null) {
						if (fieldValue.trim().length() == 0) {
							fieldValue=null;
						}
					}
					tableDataSet.setStringAttribute(keyStr, fieldValue);

				}
			}
			ArrayList aList=new ArrayList();
			aList.add(tableDataSet);
			executeScreen(this.escapeScreen, aList);	
		}
		else if (anRFClient.getClearAllFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F10
				|| anRFClient.getClearAllFunction() != 0 && event.getKeyCode() == anRFClient.getClearAllFunction()){

			// Enabled text fields are emptied and the first text field met in HashMap order takes
			// focus.
			EditText focusEditText = null;
			if (components != null){
				for (Object key : components.keySet()) {
					String keyStr = (String)key;
					View aView=(View) this.components.get(keyStr);
					if (aView instanceof EditText) {
						EditText anEditText=(EditText) aView;
						if (focusEditText == null) {
							focusEditText = anEditText;							
						}
						if (anEditText.isEnabled()) {
							anEditText.setText("");
						}
					}
				}
				if (focusEditText != null) {
					focusEditText.requestFocus();
				}
			}
		}
		else if (anRFClient.getEnterFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F1
				|| anRFClient.getEnterFunction() != 0 && event.getKeyCode() == anRFClient.getEnterFunction()){
			if (verifyDataEntry()){
				executeRequest();
			}

		}
		else if (anRFClient.getNextFunction() != 0 && event.getKeyCode() == anRFClient.getNextFunction()){
			// Next wraps to the first record after the last, as in the field listener.
			if (this.availableData == null || this.availableData.size() == 0){
				return true;
			}

			if (this.currentIndex < this.availableData.size() -1 ){
				this.currentIndex++;
			}
			else{
				this.currentIndex=0;
			}
			setDataFields((TableDataSet) this.availableData.get(this.currentIndex));
		}
		else if (anRFClient.getPreviousFunction() != 0 && event.getKeyCode() == anRFClient.getPreviousFunction()){
			// Previous at the first record does nothing and reports the key as handled.
			if (this.availableData == null || this.availableData.size() == 0){
				return true;
			}

			if (this.currentIndex > 0){
				this.currentIndex--;
			}
			else{
				return true;
			}
			setDataFields((TableDataSet) this.availableData.get(this.currentIndex));		
		}
		else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			EntryOption anEntryOption;
			View aView;
			boolean hasFocus;
			for (int f=0; f < entryOptions.size(); f++){
				anEntryOption = (EntryOption) entryOptions.get(f);
				aView=(View) this.components.get(anEntryOption.getEntryName());
				if (aView == null){
					continue;
				}
				// Spinners are not taken as focused here
				if (aView instanceof SSpinner){
					hasFocus=false;
				}
				else {
					hasFocus=aView.hasFocus();
				}

				if (hasFocus){
					int offset = 2;
					// The next candidate is bounds-checked directly; past the end it falls back to
					// the focused option, which ends the skip loop.
					EntryOption anEntryOptionNext = f+1 < entryOptions.size() ? (EntryOption) entryOptions.get(f+1) : anEntryOption;
					while (anEntryOptionNext.isSkip() && anEntryOptionNext != anEntryOption){
						anEntryOptionNext = f+offset < entryOptions.size() ? (EntryOption) entryOptions.get(f+offset) : anEntryOption;
						offset++;
					}
					View aViewNext=(View) this.components.get(anEntryOptionNext.getEntryName());
					if (aViewNext != null && !anEntryOptionNext.isHidden()){
						if (aViewNext instanceof EditText) {
							EditText aEditText = (EditText) aViewNext;
							aEditText.requestFocus();
							return false;
						}
						else if (aViewNext instanceof Spinner){
							Spinner aSpinnerObject = (Spinner) aViewNext;
							aSpinnerObject.requestFocus();
							return false;
						}
						else {
							// For a visible view that is neither text nor spinner, the form takes
							// focus, the Enter event is dispatched again to it, and only the
							// client's auto-enter, not the option's, triggers a submit.
							super.requestFocus();
							dispatchKeyEvent(event);
							if (anRFClient.isAutoEnter()){
								if (verifyDataEntry()) executeRequest();
							}
							return false;
						}
					}
					// When the next option is hidden or has no view, the form takes focus and may
					// submit under client auto-enter.
					super.requestFocus();
					if (anRFClient.isAutoEnter()){
						if (verifyDataEntry()) executeRequest();
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}
	/**
	 * Background task that posts a customer request built from a BaseDataRequest and turns the XML
	 * reply into a list of records. It writes responseMessage and jobStatus on the screen from the
	 * worker thread; its onPostExecute only reads the list size.
	 */
	public class BaseDataXMLRequest extends AsyncTask<Void, String, ArrayList>{
		ArrayList aList=null;
		String requestedClassName=null;
		Context ctx=null; 
		BaseDataRequest aBaseDataRequest=null;
		public BaseDataXMLRequest(String requestedClassName, BaseDataRequest aBaseDataRequest, Context ctx){
			this.requestedClassName = requestedClassName;
			this.ctx=ctx.getApplicationContext();
			this.aBaseDataRequest=aBaseDataRequest;

		}


		@Override
		protected ArrayList doInBackground(Void... params) {

			String hostAddress = aCommunicationManager.getHostAddress();
			String userName = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();
			// we need this check
			if (hostAddress == null || requestedClassName == null || userName == null || password == null){
				return aList;
			}
			Document doc = null;
			String param = null;
			try {
				// User name and password are URL-encoded as UserName and Password query parameters
				// and appended to the host address directly, with no separator added here.
				param = java.net.URLEncoder.encode("UserName",
						"UTF-8")
						+ "="
						+ java.net.URLEncoder.encode(userName,
								"UTF-8");
				param += "&"
						+ java.net.URLEncoder.encode("Password",
								"UTF-8")
								+ "=" + java.net.URLEncoder.encode(password,
										"UTF-8");
			} catch (
					UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			hostAddress = hostAddress + param;
			XMLSerializer anXMLSerializer = new XMLSerializer();
			String xmlRequest = null;
			try {
				// A serialisation failure is printed and the post continues with a null body,
				// whose failure lands in the catch below.
				xmlRequest = anXMLSerializer.getCustomerRequest(requestedClassName, aBaseDataRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DefaultHttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(hostAddress);
			httppost.addHeader("Accept",
					"text/xml");
			httppost.addHeader("Content-Type", "application/xml");
			try {
				StringEntity requestEntity = new StringEntity(xmlRequest,
						"UTF-8");
				requestEntity.setContentType("application/xml");

				httppost.setEntity(requestEntity);
				HttpResponse response = httpclient
						.execute(httppost);

				BasicResponseHandler myHandler = new BasicResponseHandler();
				String xmlResponse = null;
				StatusLine aStatusLine=response.getStatusLine();
				String reasonPhrase=aStatusLine.getReasonPhrase();
				int statusCode=aStatusLine.getStatusCode();

				// Only status 200 is parsed; any other status stores the reason phrase in
				// responseMessage and returns the list as it was.
				if (response != null && statusCode == 200){
					try {
						xmlResponse = myHandler
								.handleResponse(response);
					} catch (HttpResponseException e) {
						e.printStackTrace();
						e.getMessage();
					}
					XMLParserRequest aXMLParserRequest = new XMLParserRequest();
					responseMessage = aXMLParserRequest.getResponseMessage(xmlResponse);
					jobStatus = aXMLParserRequest.getJobStatus(xmlResponse);
					doc = XML.loadXMLFromString(xmlResponse); // load xml
					// string
					// from service
					// and convert
					// to document
					if (doc != null) {

						aList = new AndroidRequest().buildResponseObject(doc);

					}

				}
				else{
					responseMessage=reasonPhrase;
				}
			} catch (Exception e) {
				// Network or parsing errors leave their message in responseMessage and the list
				// unchanged.
				responseMessage = e.getMessage();
				
			}


			return aList;
		}

		@Override
		protected void onPostExecute(ArrayList list){
			if (list != null){
				list.size();
			}

		}
	}

	/**
	 * Background task that posts a combo box request and returns the records parsed from the
	 * reply. fillComboBox replaces its onPostExecute to fill the spinner; the version here appends
	 * aList to the shared spinnerList.
	 */
	public class BuildComboBoxRequest extends AsyncTask<Void, String, ArrayList>{
		ArrayList processedList;
		ArrayList<String> aList;
		String requestedClassName=null;
		ArrayList requestData = null;
		Context ctx=null;

		public BuildComboBoxRequest(String requestedClassName, ArrayList requestData, Context ctx){
			this.requestedClassName = requestedClassName;
			this.requestData = requestData;
			this.ctx=ctx.getApplicationContext();

		}

		@Override
		protected void onPreExecute(){
			// aList is created here on the UI thread before doInBackground runs, so onPostExecute
			// always has a list to fill.
			aList=new ArrayList<String>();
		}

		@Override
		protected ArrayList doInBackground(Void... params) {

			String hostAddress = aCommunicationManager.getHostAddress();
			String userName = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();
			// we need this check
			if (hostAddress == null || requestData.size() <= 0 || requestedClassName == null || userName == null || password == null){
				return processedList;
			}
			Document doc = null;
			String param = null;
			try {
				param = java.net.URLEncoder.encode("UserName",
						"UTF-8")
						+ "="
						+ java.net.URLEncoder.encode(userName,
								"UTF-8");
				param += "&"
						+ java.net.URLEncoder.encode("Password",
								"UTF-8")
								+ "=" + java.net.URLEncoder.encode(password,
										"UTF-8");
			} catch (
					UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			hostAddress = hostAddress + param;
			XMLSerializer anXMLSerializer = new XMLSerializer();
			String xmlRequest = null;
			try {
				// The request body is the same entry-request XML used for form submits, carrying
				// the client's version code.
				xmlRequest = anXMLSerializer.rfEntryRequest(requestData, requestedClassName, versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DefaultHttpClient httpclient = new DefaultHttpClient();
			final HttpPost httppost = new HttpPost(hostAddress);
			httppost.addHeader("Accept",
					"text/xml");
			httppost.addHeader("Content-Type", "application/xml");
			try {
				StringEntity requestEntity = new StringEntity(xmlRequest,
						"UTF-8");
				requestEntity.setContentType("application/xml");

				httppost.setEntity(requestEntity);
				HttpResponse response = httpclient
						.execute(httppost);

				BasicResponseHandler myHandler = new BasicResponseHandler();
				String xmlResponse = null;
				StatusLine aStatusLine=response.getStatusLine();
				String reasonPhrase=aStatusLine.getReasonPhrase();
				int statusCode=aStatusLine.getStatusCode();

				if (response != null && statusCode == 200){
					try {
						xmlResponse = myHandler
								.handleResponse(response);
					} catch (HttpResponseException e) {
						e.printStackTrace();
						e.getMessage();
					}
					XMLParserRequest aXMLParserRequest = new XMLParserRequest();
					responseMessage = aXMLParserRequest.getResponseMessage(xmlResponse);
					jobStatus = aXMLParserRequest.getJobStatus(xmlResponse);
					doc = XML.loadXMLFromString(xmlResponse); // load xml
					// string
					// from service
					// and convert
					// to document
					if (doc != null) {
						// The parsed records become the task result handed to onPostExecute.
						processedList = new AndroidRequest().buildResponseObject(doc);
					}

				}
				else{
					responseMessage=reasonPhrase;
				}
			} catch (Exception e) {
				responseMessage = e.getMessage();

			}


			return processedList;
		}

		@Override
		protected void onPostExecute(ArrayList processedList){
			spinnerList.addAll(aList);
			spinnerAdapter.notifyDataSetChanged();
		}

	}
	/**
	 * Background task that submits the form's business request behind a progress dialog.
	 * doInBackground posts the entry XML and lets XMLParserRequest fill status, job status and
	 * message into the request, then puts the parsed records in its data. onPostExecute picks the
	 * next screen from those values and clears the request at the end.
	 */
	public class BaseXMLRequest extends AsyncTask<Void, String, BaseBusinessRequest>{
		String requestedClassName=null;
		BaseBusinessRequest aBaseBusinessRequest=null;
		Context ctx=null; 
		ArrayList aList=null;
		/**
		 * The dialog is created with the client activity when the task object is built, so the
		 * task must be created on the UI thread.
		 */
		private ProgressDialog dialog = new ProgressDialog(anRFClient);
		public BaseXMLRequest(BaseBusinessRequest aBaseBusinessRequest){
			this.aBaseBusinessRequest=aBaseBusinessRequest;
			this.aList = aBaseBusinessRequest.getData();
			this.ctx=aBaseBusinessRequest.getContext();
			this.requestedClassName=aBaseBusinessRequest.getRequestedClassName();

		}
		@Override
		protected void onPreExecute(){
			dialog.setMessage("Please Wait...");
			// Cancelling only closes the dialog; the empty listener leaves the request running and
			// its result is still handled.
			dialog.setCancelable(true);      
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}
			});
		}

		@Override
		protected BaseBusinessRequest doInBackground(Void... params) {

			String hostAddress = aCommunicationManager.getHostAddress();
			String userName = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();
			// we need this check
			if (hostAddress == null || aBaseBusinessRequest.getData().size() <= 0 || requestedClassName == null || userName == null || password == null){
				aBaseBusinessRequest.setData(aList);
				return aBaseBusinessRequest;
			}

			Document doc = null;
			String param = null;
			try {
				param = java.net.URLEncoder.encode("UserName",
						"UTF-8")
						+ "="
						+ java.net.URLEncoder.encode(userName,
								"UTF-8");
				param += "&"
						+ java.net.URLEncoder.encode("Password",
								"UTF-8")
								+ "=" + java.net.URLEncoder.encode(password,
										"UTF-8");
			} catch (
					UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			hostAddress = hostAddress + param;
			XMLSerializer anXMLSerializer = new XMLSerializer();
			String xmlRequest = null;
			try {
				// Serialises the request data with the class name and version code into the
				// entry-request XML body.
				xmlRequest = anXMLSerializer.rfEntryRequest(aBaseBusinessRequest.getData(), requestedClassName, versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			final HttpPost httpPost = new HttpPost(hostAddress);
			httpPost.addHeader("Accept",
					"text/xml");
			httpPost.addHeader("Content-Type", "application/xml");
			String xmlResponse = null;

			try {
				StringEntity requestEntity = new StringEntity(xmlRequest,
						"UTF-8");
				requestEntity.setContentType("application/xml");

				httpPost.setEntity(requestEntity);
				HttpResponse response = httpClient
						.execute(httpPost);

				BasicResponseHandler myHandler = new BasicResponseHandler();

				StatusLine aStatusLine=response.getStatusLine();
				String reasonPhrase=aStatusLine.getReasonPhrase();
				int statusCode=aStatusLine.getStatusCode();

				if (response != null && statusCode == 200){
					try {
						xmlResponse = myHandler
								.handleResponse(response);

					} catch (HttpResponseException e) {
						e.printStackTrace();
						e.getMessage();
					}
					System.out.println(xmlResponse);
					XMLParserRequest aXMLParserRequest = new XMLParserRequest();
					// The parser returns the request object to use from here on, with the status,
					// job status and message taken from the reply.
					aBaseBusinessRequest = aXMLParserRequest.processRequest(aBaseBusinessRequest, xmlResponse);
					doc = XML.loadXMLFromString(xmlResponse); // load xml

					if (doc != null) {
						aList  = new AndroidRequest().buildResponseObject(doc);
					}

				}
				else{
					// A non-200 reply stores only its reason phrase in responseMessage; status,
					// job status and message of the request stay as they were.
					responseMessage=reasonPhrase;
				}
			} catch (Exception e) {
				responseMessage = e.getMessage();

			}


			// aList still holds the input list when the call failed or no document was parsed, so
			// the request then carries back what was sent.
			aBaseBusinessRequest.setData(aList);
			return aBaseBusinessRequest;
		}

		@Override
		protected void onPostExecute(BaseBusinessRequest aBaseBusinessRequest){
			dialog.dismiss();			
			ScreenDefinition aScreenDefinition = null;
			try{
				// Any status other than SUCCESS is thrown with the request's message and shown by
				// the catch block below.
				if (aBaseBusinessRequest.getStatus() != SUCCESS){
					throw new Exception(aBaseBusinessRequest.getMessage());
				}
				else if ((aBaseBusinessRequest.getData() == null || aBaseBusinessRequest.getData().size() == 0)
						&& aBaseBusinessRequest.getMessage() != null && acceptScreen != null){
					/** The Execution was successful, however there were no records to be displayed as a result */
					showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(acceptScreen.getName()), null);
				}
				else if ((aBaseBusinessRequest.getData() == null || aBaseBusinessRequest.getData().size() == 0)
						&& aBaseBusinessRequest.getMessage() != null && successScreen instanceof ScrollScreenDefinition){
					// With no accept screen, a scroll success screen sends the user to that scroll
					// screen's escape screen after the message.
					ScrollScreenDefinition aScrollScreenDefinition = (ScrollScreenDefinition) successScreen;
					showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(aScrollScreenDefinition.getEscapeScreenName()), null);
				}
				else if (aBaseBusinessRequest.getJobStatus() == JOB_COMPLETE && getCompleteScreen() !=null){

					// With no data the complete screen itself is not opened; after the message the
					// user goes to its escape or default screen according to its definition type,
					// else to this form's escape screen.
					if (aBaseBusinessRequest.getData() == null || aBaseBusinessRequest.getData().size() == 0){
						aScreenDefinition = getCompleteScreen();


						if (aScreenDefinition instanceof ScrollScreenDefinition){
							ScrollScreenDefinition aScrollScreenDefinition = (ScrollScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(aScrollScreenDefinition.getEscapeScreenName()), null);
						}
						else if (aScreenDefinition instanceof EntryScreenDefinition){
							EntryScreenDefinition anEntryScreenDefinition = (EntryScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(anEntryScreenDefinition.getEscapeScreenName()), null);
						}
						else if (aScreenDefinition instanceof RuleScreenDefinition){
							RuleScreenDefinition aRuleScreenDefinition=(RuleScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(aRuleScreenDefinition.getDefaultScreenName()), null);
						}
						else if (escapeScreen != null){
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(escapeScreen.getName()), null);
						}
						else {
							throw new Exception("No Data Found");
						}
					}
					else if (aBaseBusinessRequest.getMessage() != null && aBaseBusinessRequest.getMessage().trim().length() > 0){
						showMessageScreen(aBaseBusinessRequest.getMessage(), getCompleteScreen(), null);
					}
					else {
						executeScreen(getCompleteScreen(), aBaseBusinessRequest.getData());
					}
				}

				else if (aBaseBusinessRequest.getJobStatus() == JOB_PROGRESS_NEXT && (getNextScreen() != null || getCompleteScreen() != null) ){
					// Progress-next prefers the next screen and falls back to the complete screen;
					// with no data it routes by definition type exactly as the complete case does.
					if (aBaseBusinessRequest.getData() == null || aBaseBusinessRequest.getData().size() == 0){
						if (getNextScreen() != null){
							aScreenDefinition = getNextScreen();
						}
						else{
							aScreenDefinition = getCompleteScreen();
						}

						if (aScreenDefinition instanceof ScrollScreenDefinition){
							ScrollScreenDefinition aScrollScreenDefinition = (ScrollScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(aScrollScreenDefinition.getEscapeScreenName()), null);
						}
						else if (aScreenDefinition instanceof EntryScreenDefinition){
							EntryScreenDefinition anEntryScreenDefinition = (EntryScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(anEntryScreenDefinition.getEscapeScreenName()), null);
						}
						else if (aScreenDefinition instanceof RuleScreenDefinition){
							RuleScreenDefinition aRuleScreenDefinition=(RuleScreenDefinition) aScreenDefinition;
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(aRuleScreenDefinition.getDefaultScreenName()), null);
						}
						else if (escapeScreen != null){
							showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(escapeScreen.getName()), null);
						}
						else {
							throw new Exception("No Data Found");
						}
					}
					else{
						if (getNextScreen() != null){
							//Show intermediate result and follow up with next screen
							if (aBaseBusinessRequest.getMessage() != null && aBaseBusinessRequest.getMessage().trim().length() > 0){
								// A message is shown before the next screen, and that screen then
								// opens without the data.
								showMessageScreen(aBaseBusinessRequest.getMessage(), getNextScreen(), null);
							}
							else {
								executeScreen(getNextScreen(), aBaseBusinessRequest.getData());
							}
						}
						else{
							executeScreen(getCompleteScreen(), aBaseBusinessRequest.getData());

						}
					}			
				}
				else if (aBaseBusinessRequest.getData() == null || aBaseBusinessRequest.getData().size() == 0){
					// Any other status with no records is reported as No Data Found.
					throw new Exception("No Data Found");
				}
				else if (aBaseBusinessRequest.getJobStatus() == JOB_CONFIRMATION_REQUIRED && getConfirmScreen() != null){
					// Confirmation and additional-info statuses open their screens with the
					// returned records; additional info without a screen becomes an error that
					// includes the server message.
					aScreenDefinition=getConfirmScreen();
					executeScreen(aScreenDefinition, aBaseBusinessRequest.getData());
				}
				else if (aBaseBusinessRequest.getJobStatus() == JOB_ADDITIONAL_INFO_REQUIRED && getAdditionalInfoScreen() != null){
					aScreenDefinition=getAdditionalInfoScreen();
					executeScreen(aScreenDefinition, aBaseBusinessRequest.getData());
				}
				else if (aBaseBusinessRequest.getJobStatus() == JOB_ADDITIONAL_INFO_REQUIRED && getAdditionalInfoScreen() == null){
					throw new Exception("Additional Information Required, Error Was "+aBaseBusinessRequest.getMessage());
				}
				else if (aBaseBusinessRequest.getJobStatus() == JOB_DISCREPANCY && getDiscrepancyScreen() != null){
					// A discrepancy with a message opens the discrepancy screen from the dialog,
					// passing the records on; without a message it opens directly.
					if (aBaseBusinessRequest.getMessage() != null && aBaseBusinessRequest.getMessage().trim().length() > 0){
						showMessageScreen(aBaseBusinessRequest.getMessage(), ScreenBuilder.getScreen(getDiscrepancyScreen().getName()), aBaseBusinessRequest.getData());
					}
					else {
						executeScreen(getDiscrepancyScreen(), aBaseBusinessRequest.getData());
					}
				}
				else if (successScreen.getName().compareToIgnoreCase(getName()) == 0 ) {
					TableDataSet aTableDataSet=null;
					if (aBaseBusinessRequest.getData() != null && aBaseBusinessRequest.getData().size() > 0){
						// The record at currentIndex is kept only when it lies strictly between
						// the first and last; with five records, index 2 shows record 2, while
						// index 0 or 4 shows record 0.
						if (currentIndex >0 && currentIndex < aBaseBusinessRequest.getData().size() -1){
							aTableDataSet=(TableDataSet) aBaseBusinessRequest.getData().get(currentIndex);
						}
						else{
							aTableDataSet=(TableDataSet) aBaseBusinessRequest.getData().get(0);
						}

					}
					setDataFields(aTableDataSet);
					setAvailableData(aBaseBusinessRequest.getData());
					grabFocus();
				}
				else {
					// In every other case the success screen opens with the returned records.
					executeScreen(successScreen, aBaseBusinessRequest.getData());
				}

			}
			catch(Exception E){
				// Errors from any test above, including the thrown status messages, are shown in a
				// dialog; a discrepancy job status with a discrepancy screen also passes the
				// records on after OK.
				if (aBaseBusinessRequest.getJobStatus() == JOB_DISCREPANCY && getDiscrepancyScreen() != null){
					showMessageScreen(E.getMessage(), ScreenBuilder.getScreen(getDiscrepancyScreen().getName()), aBaseBusinessRequest.getData());
				}
				else{
					showMessageScreen(E.getMessage(), null, null);
				}
			}
			finally{

				try{
					// The request is cleared after each reply so the reused object starts empty;
					// any failure while clearing is ignored.
					aBaseBusinessRequest.clear();
				}catch(Exception e){
				}				
			}
		}
	}

}
