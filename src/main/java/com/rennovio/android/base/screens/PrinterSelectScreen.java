/*
 * Shows a screen where a handheld user picks a printer and stores the choice on the RFClient under
 * a printer alias. The names come either from a list fetched from the server or from the screen's
 * configured menu options. buildScreen fills the shared printers list, through getPrinters and the
 * inner BaseXMLRequest task or through addStaticPrinter. Button clicks and digit keys both index
 * into that list and then open the success screen with the current data set. Because both
 * selection paths read the list by position, the order in which names are added decides which key
 * or button picks which printer. The BaseXMLRequest task posts an XML request with the
 * communication manager's credentials and writes responseMessage and jobStatus back into this
 * screen.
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
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennovio.android.base.components.MenuOption;
import com.rennovio.android.base.components.ScreenComponent;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.util.AndroidRequest;
import com.rennovio.android.javax.awt.table.TableDataSet;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;
import com.rennovio.wms.Android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

public class PrinterSelectScreen extends Screen {
	protected String name;
	protected String title;
	protected TableDataSet aTableDataSet;
	protected ScreenDefinition successScreen;
	protected ScreenDefinition escapeScreen;
	protected ScreenDefinition errorScreen;
	/**
	 * Key under which the chosen printer name is stored on the client; a blank value falls back to
	 * "default" in getPrinterNameAlias.
	 */
	protected String printerNameAlias;
	protected ArrayList menuOptions;
	/**
	 * Printer names in display order, so position n-1 belongs to the key or button numbered n. It
	 * stays null until addStaticPrinter adds the first name.
	 */
	protected ArrayList printers;

	protected String versionCode;
	protected String xmlResponse;
	/**
	 * Supplies the host address, user name and password that BaseXMLRequest reads in the
	 * background.
	 */
	protected CommunicationManager aCommunicationManager;
	/**
	 * Written by BaseXMLRequest from the parsed response, so it holds the result of the most
	 * recent request.
	 */
	public int jobStatus;
	/**
	 * Holds the parsed response message, the HTTP reason phrase for a non-200 status, or an
	 * exception message, whichever the last request produced.
	 */
	public String responseMessage;

    public PrinterSelectScreen(RFClient rfClient) {
		super(rfClient);
	}
	
	/**
	 * Handles three key cases: the escape function key, the escape character (with or without Alt,
	 * depending on client settings), and digits that select a printer by number.
	 */
	public void onKeyUp(KeyEvent event) {
		// F9 is the escape key when no escape function is configured
		if(anRFClient.getEscapeFunction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_F9 
				|| anRFClient.getEscapeFunction() != 0 && event.getKeyCode() == anRFClient.getEscapeFunction()) {

		    // With no escape screen configured, control goes back to the client's own
		    // buildScreen(true) instead of a named screen.
		    if(escapeScreen == null) {
                 anRFClient.buildScreen(true);
		     }else{
                 executeScreen(escapeScreen, null);
		   }
		}else if((anRFClient.isUseAltForFunctionChar() && event.isAltPressed() && event.getKeyCode() == anRFClient.getEscapeFunctionChar() ) 
				|| (event.getKeyCode() == anRFClient.getEscapeFunctionChar() && !anRFClient.isUseAltForFunctionChar()))  {
		    if(escapeScreen == null) {
                 anRFClient.buildScreen(true);
		     }else{
                 executeScreen(escapeScreen, null);
		   }
		}else if(Character.isDigit(event.getNumber())) {
			// Accepts only digits from 1 to the list size. For example, with three printers,
			// pressing 2 picks printers.get(1), while 0 or 4 does nothing.
			if(printers != null && Character.getNumericValue(event.getNumber()) <= printers.size() && Character.getNumericValue(event.getNumber()) != 0) {
				anRFClient.setPrinterName(getPrinterNameAlias(), (String)printers.get(Character.getNumericValue(event.getNumber()) - 1));

				// The current data set travels to the success screen as a one-element list, or the
				// list is null when there is no data set.
				ArrayList arr = null;
				if(aTableDataSet != null) {
					arr = new ArrayList();
					arr.add(aTableDataSet);
				}
				executeScreen(successScreen, arr);
			}
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String aTitle) {
		title = aTitle;
	}
	
	public TableDataSet getTableDataSet() {
		return aTableDataSet;
	}

	public void setTableDataSet(TableDataSet aTableDataSet) {
		this.aTableDataSet = aTableDataSet;
	}

	public ScreenDefinition getSuccessScreen() {
		return successScreen;
	}

	public void setSuccessScreen(ScreenDefinition successScreen) {
		this.successScreen = successScreen;
	}

	public ScreenDefinition getEscapeScreen() {
		return escapeScreen;
	}

	public void setEscapeScreen(ScreenDefinition escapeScreen) {
		this.escapeScreen = escapeScreen;
	}

	public ScreenDefinition getErrorScreen() {
		return errorScreen;
	}

	public void setErrorScreen(ScreenDefinition errorScreen) {
		this.errorScreen = errorScreen;
	}

	/**
	 * A null or whitespace-only alias is replaced and stored as "default", so later calls return
	 * the same value without rechecking.
	 */
	public String getPrinterNameAlias() {
		if(printerNameAlias == null || printerNameAlias.trim().length() == 0) {
			setPrinterNameAlias("default");
		}
		return printerNameAlias;
	}

	public void setPrinterNameAlias(String printerNameAlias) {
		this.printerNameAlias = printerNameAlias;
	}

	public ArrayList getMenuOptions() {
		return menuOptions;
	}

	public void setMenuOptions(ArrayList menuOptions) {
		this.menuOptions = menuOptions;
	}

    public View buildScreen(Context context) {
        versionCode = RFClient.getVersionCode();

        // The Previous action is looked up on the client activity and wired to the escape screen
        // at the end of this method.
        View previousButton = anRFClient.findViewById(R.id.action_previous);
        context.getApplicationContext();
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Color.parseColor("#0E3560"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#0E3560"));
        TextView titleView = new TextView(context);
        titleView.setText(getTitle());
        titleView.setTextSize(24F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.WHITE);
        layout.addView(titleView);
        ArrayList screenComponents = null;
        // When any menu option is selectable, those options are the printer list; otherwise the
        // names are fetched from the server.
        if (!hasStaticPrinters()) {
            ArrayList printerNames;
            try {
                // A failed fetch is shown to the user and the list is treated as empty, so no
                // printer buttons are built.
                printerNames = getPrinters();
            } catch (Exception exception) {
                showMessageScreen(exception.getMessage(), getErrorScreen());
                printerNames = null;
            }
            for (int i = 0; printerNames != null && i < printerNames.size(); i++) {
                String printerName = (String) printerNames.get(i);
                StringBuffer buttonText = new StringBuffer();
                // Builds "1: Name" for i = 0; substring(3) below drops that three-character
                // prefix, so the button shows only the name while the digit key still uses the
                // number.
                buttonText.append(String.valueOf(i + 1)).append(": ").append(printerName);
                Button button = new Button(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(layoutParams);
                button.setBackgroundResource(android.R.drawable.btn_default);
                button.setTextColor(Color.BLACK);
                button.setTextSize(18F);
                button.setTypeface(Typeface.DEFAULT_BOLD);
                button.setText(buttonText.toString().substring(3));
                // A final copy per iteration lets each listener select its own row rather than the
                // last value of i.
                final int printerIndex = i;
        		button.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                    	executeSelection(printerIndex);
                    	}
                	});
                ScreenComponent screenComponent = new ScreenComponent();
                screenComponent.setButton(button);
                layout.addView(button);
                if (screenComponents == null) {
                    screenComponents = new ArrayList();
                }
                screenComponents.add(screenComponent);
            }

            // In this branch no option is selectable, so every menu option becomes a plain label
            // under the printer buttons.
            if (menuOptions != null) {
                for (int j = 0; j < menuOptions.size(); j++) {
                    MenuOption menuOption = (MenuOption) menuOptions.get(j);
                    ScreenComponent screenComponent = null;
                    if (menuOption.isDisplayOnly()) {
                        Button label = new Button(context);
                        label.setText(menuOption.getMenuText());
                        layout.addView(label);
                        screenComponent = new ScreenComponent();
                        screenComponent.setLabel(label);
                    }
                    if (screenComponents == null) {
                        screenComponents = new ArrayList();
                    }
                    screenComponents.add(screenComponent);
                }

            }
        } else {
            for (int i = 0; i < menuOptions.size(); i++) {
                MenuOption menuOption = (MenuOption) menuOptions.get(i);
                ScreenComponent screenComponent = null;
                if (menuOption.isDisplayOnly()) {
                    Button label = new Button(context);
                    label.setText(menuOption.getMenuText());
                    layout.addView(label);
                    screenComponent = new ScreenComponent();
                    screenComponent.setLabel(label);
                } else {
                	// Captures the list size before this option's name is appended below. For the
                	// first printer option, printers is null, the index is 0, and addStaticPrinter
                	// then puts the name at position 0.
                	final int printerIndex = printers == null ? 0 : printers.size();
                	String buttonText = (new StringBuffer()).append(String.valueOf(i + 1)).append(": ").append(menuOption.getMenuText()).toString();
                    Button button = new Button(context);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    button.setLayoutParams(layoutParams);
                    button.setBackgroundResource(android.R.drawable.btn_default);
                    button.setTextColor(Color.BLACK);
                    button.setTextSize(18F);
                    button.setTypeface(Typeface.DEFAULT_BOLD);
                    button.setText(buttonText.substring(3));

                    button.setOnClickListener(new View.OnClickListener() {
                    	
                    	public void onClick(View view) {
                    		executeSelection(printerIndex);
                    	}
                	});
                    screenComponent = new ScreenComponent();
                    screenComponent.setButton(button);
                    layout.addView(button);
                    // Only options flagged as printer names are added to the list that selections
                    // index into.
                    if (menuOption.isPrinterName()) {
					addStaticPrinter(menuOption.getMenuText());
                    }
                }
                if (screenComponents == null) {
                    screenComponents = new ArrayList();
                }
                screenComponents.add(screenComponent);
            }

        }
        previousButton.setOnClickListener(new View.OnClickListener() {

          public void onClick(View view) {
        	    executeScreen(escapeScreen, null);
          }
      	});
        scrollView.addView(layout);
        return scrollView;
    }

	/**
	 * Returns true as soon as it finds any option that is not display-only; a null or empty option
	 * list gives false.
	 */
	protected boolean hasStaticPrinters() {
		boolean result = false;
		if(menuOptions != null && menuOptions.size() != 0) {
			for(int i = 0; i < menuOptions.size(); i++) {
				MenuOption option = (MenuOption)menuOptions.get(i);
				if(!option.isDisplayOnly()) {
						return true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Sends the warehouse and facility names to the GetPrinterList request and appends each
	 * returned row's PrinterName to the shared list. The return value is that shared list, which
	 * stays null if nothing was added.
	 */
	protected ArrayList getPrinters() throws Exception {
		TableDataSet aRequestDataSet = new TableDataSet();
		aRequestDataSet.setStringAttribute("WarehouseName", anRFClient.getWarehouseName());
		aRequestDataSet.setStringAttribute("FacilityName", anRFClient.getFacilityName());
		ArrayList aList = new ArrayList();
		aList.add(aRequestDataSet);
		// get() blocks until the background work finishes and returns whatever doInBackground
		// produced: the response rows when the reply parsed into a document, otherwise the request
		// list itself.
		ArrayList rows = new BaseXMLRequest("com.rennovio.application.wms.request.rf.print.GetPrinterList", aList, anRFClient.getApplicationContext()).execute().get();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			addStaticPrinter(((TableDataSet) rows.get(i)).getValue("PrinterName"));
		}
		return printers;
	}
	
	/**
	 * Creates the list on first use. Duplicates are kept, so the same name can appear at two
	 * positions with two numbers.
	 */
	protected void addStaticPrinter(String name) {
		if(printers == null) {
			printers = new ArrayList();
		}
		printers.add(name);
	}
	
	/**
	 * Builds the message screen, optionally signals the user by vibration and the notification
	 * sound, and then shows a modal alert with the same message.
	 */
	protected void showMessageScreen(String message, ScreenDefinition errorScreen) {
		new MessageScreen(anRFClient, message, errorScreen).buildScreen();
		if(anRFClient.isEnableNotify()) {
			Vibrator vibrator = (Vibrator) anRFClient.getSystemService(Context.VIBRATOR_SERVICE);
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(anRFClient.getApplicationContext(), notification);
			// Android reads this array as alternating wait and vibrate durations in milliseconds
			// starting with a 0 ms wait, and repeat index -1 plays the pattern once.
			long[] notify = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
			try {   
				vibrator.vibrate(notify, -1);
			    ringtone.play();
			} 
			catch (Exception e) {e.printStackTrace(); }
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(anRFClient, R.style.AlertDialogCustom));
		builder.setTitle("Attention");
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	    }

	/**
	 * Starts the request and returns without waiting for a result; only errors raised while
	 * starting the task are caught and printed.
	 */
	protected void sendRequest(String classname, ArrayList aList)
			throws Exception {
			Context ctx = anRFClient.getApplicationContext();
			try {
				new BaseXMLRequest(classname, aList, ctx).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 * Posts one XML request for the named server class on a background thread, shows a progress
	 * dialog during the call, and returns the response rows or the original list.
	 */
	public class BaseXMLRequest extends AsyncTask<Void, String, ArrayList> {
		String requestedClassName = null;
		ArrayList aList = null;
		Context ctx = null;
		private ProgressDialog dialog = new ProgressDialog(anRFClient);

		public BaseXMLRequest(String classname, ArrayList list, Context context) {
			requestedClassName = classname;
			aList = list;
			// Keeps the application context rather than the caller's context.
			ctx = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please Wait...");
			dialog.setCancelable(true);
			dialog.show();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected ArrayList doInBackground(Void... params) {

			String completeUrl = aCommunicationManager.getHostAddress();
			String username = aCommunicationManager.getUserName();
			String password = aCommunicationManager.getPassword();

			// Sends nothing unless host, user, password and class name are present and the list is
			// non-empty; otherwise the input list is returned unchanged.
			if (completeUrl != null && aList.size() > 0 && requestedClassName != null && username != null && password != null) {
				String data = "";

				try {
					// The encoded credentials form a query string such as UserName=a&Password=b.
					data += URLEncoder.encode("UserName", "UTF-8") + "="
							+ URLEncoder.encode(username, "UTF-8");
					data += "&" + URLEncoder.encode("Password", "UTF-8") + "="
							+ URLEncoder.encode(password, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// The credentials are appended directly to the host address, with no separator
				// added here.
				completeUrl += data;
				String requestXML = "";
				XMLSerializer xmlSerializer = new XMLSerializer();

				try {

					// A serialization failure leaves requestXML null, and building the entity from
					// it then fails inside the outer try.
					requestXML = xmlSerializer.rfEntryRequest(aList,requestedClassName, versionCode);

				} catch (Exception e1) {
					requestXML = null;
					e1.printStackTrace();
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(completeUrl);
				String responseBody = null;
				httpPost.addHeader("Accept", "text/xml");
				httpPost.addHeader("Content-Type", "application/xml");
				try {
					StringEntity stringEntity = new StringEntity(
							requestXML, "UTF-8");
					stringEntity.setContentType("application/xml");

					httpPost.setEntity(stringEntity);
					HttpResponse response = httpClient.execute(httpPost);

					BasicResponseHandler responseHandler = new BasicResponseHandler();
					StatusLine statusLine = response.getStatusLine();
					String responseMsg = statusLine.getReasonPhrase();
					int statusCode = statusLine.getStatusCode();

					// Only status 200 reads and parses the body; any other status records the
					// reason phrase and leaves the list unchanged.
					if (response != null && statusCode == 200) {
						try {
							responseBody = responseHandler
									.handleResponse(response);
						} catch (HttpResponseException e) {
							e.printStackTrace();
							e.getMessage();
						}

						XMLParserRequest xmlParserRequest = new XMLParserRequest();
						responseMessage = xmlParserRequest.getResponseMessage(responseBody);
						jobStatus = xmlParserRequest.getJobStatus(responseBody);
						// A body that loads as an XML document replaces aList with the rows built
						// from it; otherwise the request list is returned.
						Document document = XML.loadXMLFromString(responseBody);
						if (document != null) {
							AndroidRequest androidRequest = new AndroidRequest();
							aList = androidRequest.buildResponseObject(document);
						}
					} else {
						responseMessage = responseMsg;
						
					}
				} catch (Exception e) {
					// Any failure during the call or while parsing is reduced to its message,
					// which is stored for the screen instead of being thrown.
					responseMessage = e.getMessage();
					
				}
			}
			return aList;
		}

		@Override
		protected void onPostExecute(ArrayList list) {

			dialog.dismiss();
			// Runs on the UI thread after the call. It closes the progress dialog and warns when
			// no rows came back.
			if (list == null || list.size() <= 0) {
				showMessageScreen("No Data Found",null);
			}

		}

	}
	
	/**
	 * Called by the printer buttons. It stores the name at printerIndex under the alias and moves
	 * to the success screen exactly as the digit keys do.
	 */
	protected void executeSelection(int printerIndex) {
		System.out.println(printerIndex);
	    anRFClient.setPrinterName(getPrinterNameAlias(), (String)printers.get(printerIndex));
	   
		ArrayList arr = null;
		if(aTableDataSet != null) {
			arr = new ArrayList();
			arr.add(aTableDataSet);
		}
		executeScreen(successScreen, arr);
	}
}
