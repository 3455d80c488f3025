/*
 * Shows one TableDataSet record at a time from a result list, in a form built from entry options,
 * and lets the user step through the records or submit the current one. buildScreen makes an
 * EditText per entry name and keeps it in components. setResults and every navigation path (keys,
 * swipes, toolbar views, contextual menu) move currentIndex and call setDataFields to copy that
 * record's values into those fields. Submitting either opens acceptScreen with the current record
 * or, when requestClassName is set, gathers the field values and posts them as XML on a background
 * BaseXMLRequest. That task's result goes to successScreen, refills the form, or raises an alert.
 * buildScreen has to run before setResults for the first record to appear, because setDataFields
 * needs components.
 */
package com.rennovio.android.base.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.ScreenComponent;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.request.BaseBusinessRequest;
import com.rennovio.android.base.util.AndroidRequest;
import com.rennovio.android.base.util.OnSwipeTouchListener;
import com.rennovio.android.javax.awt.SSpinner;
import com.rennovio.android.javax.awt.table.TableDataSet;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

/**
 * This is the class used for screens which scroll through a result set.
 */
public class ScrollScreen extends Screen implements View.OnFocusChangeListener {
    
    protected String title = null;
    /**
     * List of EntryOption objects; buildScreen returns null when it is null or empty.
     */
    protected ArrayList entryOptions = null;
    
    /**
     * Maps entry name to the EditText built for it, hidden entries included; setDataFields fills
     * these views and executeRequest reads them back.
     */
    protected HashMap components;
    protected TextView recordCounterLabel;
    
    /**
     * Targets passed to executeScreen: accept on submit without a request, escape on Back/F4/back
     * button, success after a request; errorScreen and printScreen are only stored and returned in
     * this class.
     */
    protected ScreenDefinition acceptScreen = null;
    protected ScreenDefinition escapeScreen = null;
    protected ScreenDefinition successScreen = null;
    protected ScreenDefinition errorScreen = null;
    protected ScreenDefinition printScreen = null;

    /**
     * When non-null, submitting posts the form through BaseXMLRequest instead of opening
     * acceptScreen, and the value is handed to the XML serializer as the requested class.
     */
    protected String requestClassName;
    protected BaseBusinessRequest aBaseBusinessRequest;
    /**
     * Supplies the host address, user name and password read in doInBackground.
     */
    protected CommunicationManager aCommunicationManager;
    
    ScrollView scrollView;
    
    protected ArrayList results;
    /**
     * Position in results of the record on screen; each navigation path checks bounds first, so it
     * stays within 0..size-1.
     */
    protected int currentIndex;
    /**
     * Read from the client in buildScreen and sent with every XML request.
     */
    protected String versionCode;
    /**
     * Written by the background task from the server reply or an exception message, then read in
     * onPostExecute to decide which alert to show.
     */
    protected String responseMessage;
    
    public ScrollScreen(RFClient anRFClient) {
        super(anRFClient);
    }  

    View.OnKeyListener myKeyListener = new View.OnKeyListener() 
    {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{   
      
    	// Only key-down events act; every other action is reported as handled, so it goes no
    	// further.
    	if (event.getAction() != KeyEvent.ACTION_DOWN) 
			{
		        return true;
		    }
			
		    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		    {
		    	// Back leaves through escapeScreen with the current record as a one-element list,
		    	// the same as F4 below.
		    	TableDataSet data = (TableDataSet)results.get(currentIndex);
		    	ArrayList output = new ArrayList();
		    	output.add(data);
		    	executeScreen(escapeScreen, output); 
		        return true;
		    }
		    else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
		    {
		    	// At the last record, or with no results, the key is left unhandled and the index
		    	// stays; e.g. with 3 results and index 2 it stops here.
		    	if (results==null || currentIndex>=results.size()-1)
		    	{
		    		return false;
		    	}
		    	
		    	currentIndex++;
	    	    TableDataSet data = (TableDataSet)results.get(currentIndex);
	    	    setDataFields(data); 
		        return true;
		    }
		    else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
		    {
		    	// At the first record the key is left unhandled so something else may process it.
		    	if (currentIndex<=0)
		    	{
		    		return false;
		    	}
		    	
		    	currentIndex--;
	    	    TableDataSet data = (TableDataSet)results.get(currentIndex);
	    	    setDataFields(data);
		        return true;
		    }
		    else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		    {
					
		    	// output is used only on the accept path; with a request class the form fields,
		    	// not this record, are what gets sent.
		    	TableDataSet data = (TableDataSet)results.get(currentIndex);
		    	
		    	ArrayList output = new ArrayList();
		    	output.add(data);
		    	
		    	if (requestClassName!=null)
				{
					executeRequest();
				}
				else
				{
					executeScreen(acceptScreen, output);
				}
		        return true;
		    }
		    else if (event.getKeyCode() == KeyEvent.KEYCODE_F4)
		    {
		    	TableDataSet data = (TableDataSet)results.get(currentIndex);
		    	
		    	ArrayList output = new ArrayList();
		    	output.add(data);
		    	executeScreen(escapeScreen, output);
		        return true;
		    }
		
		    return false;
		}
    };
    
    /**
     * Repeats the arrow and Enter handling of myKeyListener for key-up events but returns false on
     * every path, so the event is never reported as consumed; Back and F4 are not handled here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	System.out.println("EVENT CODE IS: "+event.getKeyCode());
	  	if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
	    {
	    	if (results==null || currentIndex>=results.size()-1)
	    	{
	    		return false;
	    	}
	    	
	    	currentIndex++;
    	    TableDataSet data = (TableDataSet)results.get(currentIndex);
    	    setDataFields(data);
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
	    {
	    	if (currentIndex<=0)
	    	{
	    		return false;
	    	}
	    	
	    	currentIndex--;
    	    TableDataSet data = (TableDataSet)results.get(currentIndex);
    	    setDataFields(data);
	    }
	    else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
	    {
			
	    	TableDataSet data = (TableDataSet)results.get(currentIndex);
	    	
	    	ArrayList output = new ArrayList();
	    	output.add(data);
	    	
	    	if (requestClassName!=null)
			{
				executeRequest();
			}
			else
			{
				executeScreen(acceptScreen, output);
			}
	    }
	    
    	
		return false;
	}
   
	
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList getEntryOptions() {
		return entryOptions;
	}

	public void setEntryOptions(ArrayList entryOptions) {
		this.entryOptions = entryOptions;
	}

	public ScreenDefinition getAcceptScreen() {
		return acceptScreen;
	}

	public void setAcceptScreen(ScreenDefinition acceptScreen) {
		this.acceptScreen = acceptScreen;
	}

	public ScreenDefinition getEscapeScreen() {
		return escapeScreen;
	}

	public void setEscapeScreen(ScreenDefinition escapeScreen) {
		this.escapeScreen = escapeScreen;
	}

	public ScreenDefinition getSuccessScreen() {
		return successScreen;
	}

	public void setSuccessScreen(ScreenDefinition successScreen) {
		this.successScreen = successScreen;
	}

	public ScreenDefinition getErrorScreen() {
		return errorScreen;
	}

	public void setErrorScreen(ScreenDefinition errorScreen) {
		this.errorScreen = errorScreen;
	}
	
	public ScreenDefinition getPrintScreen() {
		return printScreen;
	}

	public void setPrintScreen(ScreenDefinition printScreen) {
		this.printScreen = printScreen;
	}

	public String getRequestClassName() {
		return requestClassName;
	}

	public void setRequestClassName(String requestClassName) {
		this.requestClassName = requestClassName;
	}

	public BaseBusinessRequest getBaseBusinessRequest() {
		return aBaseBusinessRequest;
	}

	public void setBaseBusinessRequest(BaseBusinessRequest aBaseBusinessRequest) {
		this.aBaseBusinessRequest = aBaseBusinessRequest;
	}

	public ArrayList getResults() {
		return results;
	}

	/**
	 * Shows the first record at once; a null or empty list is stored but leaves the fields and
	 * currentIndex as they were.
	 */
	public void setResults(ArrayList results) {
		this.results = results;
		if (results==null || results.size()==0)
		{
			return;
		}
		
		// If buildScreen has not yet created components, setDataFields returns without showing
		// anything.
		TableDataSet thisRecord = (TableDataSet)results.get(0);
		setDataFields(thisRecord);
		currentIndex=0;
	}

	
	


	/**
	 * Returns the root ScrollView for the form, or null when there are no entry options, in which
	 * case the toolbar views also get no listeners.
	 */
	public View buildScreen(Context context) {
		
		RFClient theClient = anRFClient;
		versionCode = theClient.getVersionCode();
		
		// These views come from the client's own layout, not from this screen, and are wired to
		// previous, submit and next below.
		View actionPrevious 	= theClient.findViewById(R.id.action_previous);
		View actionSubmit 		= theClient.findViewById(R.id.action_submit);
		View actionNext 		= theClient.findViewById(R.id.action_next);
		
		context.getApplicationContext();
		scrollView = new ScrollView(context);
		scrollView.setFocusable(true);
		scrollView.setClickable(true);
		scrollView.setFocusableInTouchMode(true);
	    scrollView.setBackgroundColor(Color.parseColor("#0E3560"));
		
	    LinearLayout split = new LinearLayout(context);
        split.setOrientation(LinearLayout.VERTICAL);
        split.setBackgroundColor(Color.parseColor("#0E3560"));

        // create the title
        TextView label = new TextView(context);
        label.setText(getTitle());
        label.setTextSize(24);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextColor(Color.WHITE);
        label.setPadding(1, 1, 1, 10);
        split.addView(label);
        
        // The early return happens after the title label is made but before anything is added to
        // scrollView.
        if (entryOptions==null || entryOptions.size()==0) {
        	return null;
        }

        ArrayList aList = new ArrayList();
        components = new HashMap();
            
    	for (int i = 0; i < entryOptions.size(); i++) {

    		EntryOption anEntryOption = (EntryOption)entryOptions.get(i);
    		
    		// Hidden entries get a non-focusable EditText that is never added to the layout, yet
    		// it sits in components, so setDataFields fills it and executeRequest sends its value.
    		if (anEntryOption.isHidden()) {
    			EditText aEditText = new EditText(context);
    			aEditText.setFocusable(false);
    			if (anEntryOption.getDefaultValue()!=null)
    			{
    				aEditText.setText(anEntryOption.getDefaultValue());
    			}
    			components.put(anEntryOption.getEntryName(), aEditText);
    			continue;	// no label and control data needs to be sent back as a hidden field
            }
    		
    		// Display-only labels go only into aList; the one labelled "@RecordCounter" is the
    		// only one placed on screen, and its text is replaced by setDataFields.
    		if (anEntryOption.isDisplayOnly()) {
    			label = new TextView(context);
    	        label.setText(anEntryOption.getEntryLabel());
    	        label.setTextSize(18);
    	        label.setTypeface(Typeface.DEFAULT_BOLD);
    	        label.setTextColor(Color.WHITE);
    	        
    	        ScreenComponent aScreenComponent = new ScreenComponent();
    			aScreenComponent.setLabel(label);
    			aList.add(aScreenComponent);
    			
    			if (anEntryOption.getEntryLabel().compareToIgnoreCase("@RecordCounter")==0) {
    				recordCounterLabel = label;
    		        split.addView(label);
    			}
    			continue;
    		}
    		
    		// Other entries get a label ending in a colon and a single-line field; read-only ones
    		// are disabled and unfocusable but are still filled and sent.
    		StringBuffer labelText = new StringBuffer();
    		labelText.append(anEntryOption.getEntryLabel()).append(":");
    		label = new TextView(context);
	        label.setText(labelText.toString());
	        label.setTextSize(18);
	        label.setTypeface(Typeface.DEFAULT_BOLD);
	        label.setTextColor(Color.WHITE);

	        EditText anEditText = new EditText(context);
	        anEditText.setTextSize(18);
	        anEditText.setBackgroundColor(Color.WHITE);
	        anEditText.setTextColor(Color.BLACK);
	        anEditText.setSingleLine();
	        
	        if (anEntryOption.isEditable()==false) {
	        	anEditText.setEnabled(false);
	        	anEditText.setFocusable(false);
	        }
	        
			if (anEntryOption.getDefaultValue()!=null)
			{
				anEditText.setText(anEntryOption.getDefaultValue());
			}
			
			// A repeated entry name replaces the earlier map entry, so only the last field with
			// that name is filled and sent, though both are shown.
			components.put(anEntryOption.getEntryName(), anEditText);
	        
	        ScreenComponent aTextEntryComponent = new ScreenComponent();
			aTextEntryComponent.setLabel(label);
			aTextEntryComponent.setView(anEditText);
			aList.add(aTextEntryComponent);
			
			split.addView(label);
	        split.addView(anEditText);
		}
    	
    	LinearLayout buttonWrapper = new LinearLayout(context);
    	buttonWrapper.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams buttonWrapperParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	buttonWrapperParam.setMargins(20, 30, 20, 0);

        // Added only when escapeScreen is set; it escapes with a null output list, unlike the Back
        // and F4 keys, which pass the current record.
        Button backButton = new Button(context);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backButton.setLayoutParams(params);
        backButton.setBackgroundResource(android.R.drawable.btn_default);
        backButton.setTextColor(Color.BLACK);
        backButton.setTextSize(18);
        backButton.setTypeface(Typeface.DEFAULT_BOLD);
        backButton.setText("Back");
        
        backButton.setFocusableInTouchMode(false);
        
        // Does nothing at index 0; otherwise it steps back one record and refreshes the fields.
        actionPrevious.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v)
			{
        		if (currentIndex<=0)
        		{
        			return;
        		}
        		
        		currentIndex--;
        	    TableDataSet data = (TableDataSet)results.get(currentIndex);
        	    setDataFields(data);
			}
        });
        
        // Same rule as Enter: with a request class set, post the form; otherwise open acceptScreen
        // with the current record.
        actionSubmit.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v)
			{
			    TableDataSet data = (TableDataSet)results.get(currentIndex);
				    
			    ArrayList output = new ArrayList();
			    output.add(data);
			    	
			    if (requestClassName!=null)
				{
			    	executeRequest();
				}
				else
				{
					executeScreen(acceptScreen, output); 
				}
			}
        });
        
        actionNext.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v)
			{
        		if (results==null || currentIndex>=results.size()-1)
        		{
        			return;
        		}
        				
        		currentIndex++;
        	    TableDataSet data = (TableDataSet)results.get(currentIndex);
        	    setDataFields(data);
        			
			}
        });
   
        backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				executeScreen(escapeScreen, null);
			}
        });
        
		
		// An empty focusable frame carries myKeyListener, so hardware keys reach it while the
		// frame holds focus.
		FrameLayout innerContainer = new FrameLayout(context);
		innerContainer.setFocusable(true);
		innerContainer.requestFocus();
		
        innerContainer.setOnKeyListener(myKeyListener);
		
		split.addView(innerContainer);

		if (escapeScreen!=null) {
	        split.addView(backButton, buttonWrapperParam);
		}

		// Swiping right goes to the previous record and swiping left to the next, each with the
		// same bound checks as the keys.
		split.setOnTouchListener(new OnSwipeTouchListener(anRFClient) {
	        public void onSwipeRight() {        	
	        	System.out.println(currentIndex);
	        	if (currentIndex<=0)
        		{
        			return;
        		}
        		
        		currentIndex--;
        	    TableDataSet data = (TableDataSet)results.get(currentIndex);
        	    setDataFields(data);
	        }
	        public void onSwipeLeft() {
	        	System.out.println(currentIndex);
	        	if (results==null || currentIndex>=results.size()-1)
        		{
        			return;
        		}
        				
        		currentIndex++;
        	    TableDataSet data = (TableDataSet)results.get(currentIndex);
        	    setDataFields(data);	        	
	        }
	    });
		
		scrollView.addView(split);
			
	    return scrollView;
		
	}
	
	/**
	 * Used by the contextual menu; same bound check and refresh as the other previous paths.
	 */
	protected void getPreviousScreen() {
		if (currentIndex<=0)
		{
			return;
		}
		
		currentIndex--;
	    TableDataSet data = (TableDataSet)results.get(currentIndex);
	    setDataFields(data);
	}
	
	protected void getNextScreen() {
		if (results==null || currentIndex>=results.size()-1)
		{
			return;
		}
				
		currentIndex++;
	    TableDataSet data = (TableDataSet)results.get(currentIndex);
	    setDataFields(data);
	}
	
	/**
	 * Used by the contextual menu; same submit rule as Enter and the submit view.
	 */
	protected void getSelectedScreen() {
	   TableDataSet data = (TableDataSet)results.get(currentIndex);
		    
	   ArrayList output = new ArrayList();
	   output.add(data);
		    	
	   if (requestClassName!=null)
		{
	    	executeRequest();
		}
		else
		{
			executeScreen(acceptScreen, output); 
		}
	}

	/**
	 * Copies the record's value for each component key into its EditText, then updates the
	 * counter; e.g. currentIndex 2 with 5 results gives "Record 3 Of 5". A null record or missing
	 * components leaves everything unchanged.
	 */
	protected void setDataFields(TableDataSet record)
	{
		if (record==null || components==null)
		{
			return;
		}

		Set keys = components.keySet();
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			EditText anEditText = (EditText)components.get(key);
			anEditText.setText(record.getValue(key));
		}
		
		if (recordCounterLabel!=null) {
			recordCounterLabel.setText("Record "+String.valueOf(currentIndex+1)+" Of "+results.size());
		}
	}

	
	/**
	 * Builds a single TableDataSet holding WarehouseName, FacilityName and one attribute per
	 * component, then hands it to sendRequest as a one-element list.
	 */
	protected void executeRequest()
	{
		TableDataSet aTableDataSet = new TableDataSet();
		aTableDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
		aTableDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
		
		if (components!=null)
		{
			Set keys = components.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				String value = null;
				
				View component = (View)components.get(key);
				if (component instanceof EditText)
				{
					EditText anEditText = (EditText)component;
					value = anEditText.getText().toString();
				}
				else if (component instanceof SSpinner)
				{
					SSpinner aSpinner = (SSpinner)component;
					value = aSpinner.getSelectedItem().toString();
				}
				
				// Blank or whitespace-only input is sent as null rather than as empty text; e.g. "
				// " becomes null while " 12 " is kept untrimmed.
				if (value!=null && value.trim().length()==0)
				{
					value = null;
				}
				
				aTableDataSet.setStringAttribute(key, value);
			}
		}
		
		ArrayList aDataList = new ArrayList();
		aDataList.add(aTableDataSet);


		try
		{
			sendRequest(requestClassName, aDataList);
		}
		catch( Exception e ) {
			// Errors that reach here show a message screen with no follow-on screen definition.
			showMessageScreen (e.getMessage(), null);
		}
	}
	
	protected void showMessageScreen(String theMessage, ScreenDefinition functionDefinition ) {
		MessageScreen aMessageScreen = new MessageScreen(anRFClient, theMessage, functionDefinition);
		aMessageScreen.buildScreen();
	}
	
	/**
	 * Starts the background task and returns at once; results arrive later in onPostExecute.
	 * Exceptions from starting the task are printed and not passed on to the caller.
	 */
	protected void sendRequest(String requestedClassName, ArrayList aList) throws Exception
	{
		
	    Context appContext = anRFClient.getApplicationContext();
	    try
	    {
				new BaseXMLRequest(requestedClassName,aList,appContext).execute();
			}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}
	
	/**
	 * Posts the list as XML off the UI thread and turns the reply into a new list for
	 * onPostExecute; as an inner class it reads and writes the screen's fields.
	 */
	public class BaseXMLRequest extends AsyncTask<Void, Void, ArrayList> {
			String requestedClassName = null;
			ArrayList aList = null;
			Context ctx = null;
			/**
			 * Built on the client activity, since a dialog needs an activity window rather than
			 * the application context kept in ctx.
			 */
			private ProgressDialog dialog = new ProgressDialog(anRFClient);
			
			public BaseXMLRequest(String requestedClassName, ArrayList aList,Context ctx)
			{
				this.requestedClassName = requestedClassName;	
				this.aList = aList;
				this.ctx = ctx.getApplicationContext();
			}
			//Runs on the UI thread before doInBackground(Params...). 
			@Override
		    protected void onPreExecute()
		    {
		        
		    	this.dialog.setMessage("Please Wait...");
		        // The cancel listener is empty, so cancelling only hides the dialog; the task
		        // keeps running and onPostExecute still acts on its result.
		        this.dialog.setCancelable(true);
		        this.dialog.show();
		        
		        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });

		    }
			protected ArrayList doInBackground(Void... voids) {

					String strURL = aCommunicationManager.getHostAddress();
					String username = aCommunicationManager.getUserName();
					String password = aCommunicationManager.getPassword();

					// With no host, an empty list or no request class, the input list is returned
					// as is, so onPostExecute treats the request data as the result.
					if (strURL==null || aList.size()<=0 || requestedClassName==null)
					{
							return aList;
					}
					
					// Credentials are form-encoded as UserName=...&Password=...; UTF-8 is always
					// supported, so the catch below is not expected to run.
					StringBuffer params = new StringBuffer();
					try {
						params.append(URLEncoder.encode("UserName", "UTF-8"))
					     .append("=")
					     .append(URLEncoder.encode(username, "UTF-8"));
					     params.append("&");
					     params.append(URLEncoder.encode("Password", "UTF-8"))
					     .append("=")
					     .append(URLEncoder.encode(password, "UTF-8"));
					} catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
					
					
					
					// The params are joined with no separator added here, so any '?' before the
					// query has to be part of the host address already.
					strURL = strURL + params.toString();
					
				  	String requestXML = null;
					XMLSerializer aXMLSerializer = new XMLSerializer();
					try {
						// If serialization fails, requestXML stays null and the StringEntity below
						// throws, which the outer catch turns into a null list and a message.
						requestXML = aXMLSerializer.rfEntryRequest(aList, requestedClassName, versionCode);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(strURL);
					//Set header to ensure the server is recognizing the text as XML
					httppost.addHeader("Accept", "text/xml");
					httppost.addHeader("Content-Type", "application/xml");
					
					HttpResponse response = null;
					try
					{
						
						StringEntity input = new StringEntity(requestXML,"UTF-8");
						 input.setContentType("application/xml");
						httppost.setEntity(input);
						response = httpclient.execute(httppost);

						BasicResponseHandler responseHandler = new BasicResponseHandler();
						try {
							if (response!=null)
							{
								// handleResponse throws HttpResponseException for status 300 or
								// above, which clears the list and keeps the exception text as the
								// message.
								String responseBody = responseHandler.handleResponse(response);
								XMLParserRequest  aXMLParserRequest = new XMLParserRequest();
								// The message is taken before the document is parsed, so it is set
								// even when the reply also yields records.
								ScrollScreen.this.responseMessage = aXMLParserRequest.getResponseMessage(responseBody);
								
								Document doc = XML.loadXMLFromString(responseBody);
								// If doc is null, aList still holds the request data and is
								// returned as the result.
								if (doc!=null)
								{
									AndroidRequest anAndroidRequest = new AndroidRequest();
									aList = anAndroidRequest.buildResponseObject(doc);
								}
							}
						} catch (HttpResponseException e) {
							e.printStackTrace();
							ScrollScreen.this.responseMessage = e.getMessage();
							aList = null;
						} catch (IOException e) 
						{
							e.printStackTrace();
							ScrollScreen.this.responseMessage = e.getMessage();
							aList = null;
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
						ScrollScreen.this.responseMessage = e.getMessage();
						aList = null;
					}
										
					return aList;
					
			}	

			/**
			 * Since && binds tighter than ||, the message alert shows when a message exists and
			 * the list is either null or empty with acceptScreen set; e.g. an empty list with
			 * acceptScreen null falls to the else branch, shows "No Data Found", then still goes
			 * on to successScreen.
			 */
			protected void onPostExecute(ArrayList aList)
			{
				
				
				this.dialog.dismiss();
				if ((aList ==null || aList.size()==0 && acceptScreen!=null) && responseMessage!=null)
				{
					 AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(anRFClient,R.style.AlertDialogCustom));
				     builder.setTitle("Attention");
				     builder.setMessage(responseMessage);
					 builder.setPositiveButton("OK", null);
					 builder.show();
				}
				else
				{
					if (aList == null || aList.size()==0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(anRFClient,R.style.AlertDialogCustom));
						builder.setTitle("Attention");
						builder.setMessage("No Data Found");
						builder.setPositiveButton("OK", null);
						builder.show();
			        }
					// A success screen named "0" means stay on this form: it is refilled from the
					// first returned record, or left as is when there is none.
					if ("0".equals(successScreen.getName()))
					{
						TableDataSet dataSet = null;
						if (aList!=null && aList.size()>0) 
						{
							dataSet = (TableDataSet)aList.get(0);
						}
						setDataFields(dataSet);	
					}
					else
					{
						// Otherwise the whole returned list, possibly null or empty, goes to
						// successScreen.
						executeScreen(successScreen,aList);
					}
				}
							
			}
		}
	
	 /**
	  * Required by OnFocusChangeListener; focus changes have no effect here.
	  */
	 @Override
	 public void onFocusChange(View view, boolean state) {
	 }
	    
    /**
     * Contextual action bar that handles the same previous/submit/next ids as the toolbar views
     * wired in buildScreen.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
    	// Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            mode.getMenuInflater().inflate(R.menu.rf_activity_scroll, menu);
                return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        	return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	switch (item.getItemId()) {
        	case R.id.action_previous:
 			   getPreviousScreen();
 			   return true;
 		    case R.id.action_submit:
 			   getSelectedScreen();
 			   mode.finish(); // Action picked, so close the CAB
 			   return true;
 		    case R.id.action_next:
 			   getNextScreen();
 			   return true;
        	default:
        		return false;
        	}
        }
        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	// Any close of the bar, including the finish after submit, opens escapeScreen with no
        	// data.
        	executeScreen(escapeScreen, null);
        	mode.finish();
        }
     };

}
