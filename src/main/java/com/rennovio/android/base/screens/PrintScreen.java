/*
 * Runs a print job for one configured TableDataSet. execute works on a cloned data set, sets the
 * resolved printer name on it and passes it as a one-element list to sendRequest. sendRequest
 * starts a BaseXMLRequest task. In the background that task serializes the list to XML, posts it
 * to the host from aCommunicationManager with the user name and password in the query string, and
 * reads the response message, the job status and the returned rows. When the task finishes, a
 * non-empty responseMessage opens an alert with errorScreen as its accept screen; otherwise the
 * task moves on to successScreen with the returned rows. aCommunicationManager must be set before
 * execute is called.
 */
package com.rennovio.android.base.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;

import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.request.BaseBusinessRequest;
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

public class PrintScreen extends Screen {

	protected TableDataSet aTableDataSet;
	protected ScreenDefinition successScreen;
	protected ScreenDefinition errorScreen;
	protected String printerNameAlias;
	protected String requestClassName;
	protected BaseBusinessRequest aBaseBusinessRequest;
	protected String versionCode;
	/**
	 * Written by the background task and read back on the UI thread in onPostExecute; it decides
	 * whether the run ends in the error path or the success path.
	 */
	protected String xmlResponse;
	protected ScreenDefinition escapeScreen;
	protected CommunicationManager aCommunicationManager;
	public String responseMessage;
	public int jobStatus;
	
	public PrintScreen(RFClient anRFClient) {
		super(anRFClient);
		
	}

	public void execute() {
		try {
			if (requestClassName == null) {
				throw new Exception("No Business Request Defined For Screen");
			}

			// PrinterName is set on the object returned by clone, not on the one held in the
			// field. A null data set throws here and ends up in the error message below.
			TableDataSet aTableDataSet = (TableDataSet) getTableDataSet().clone();
			
			// The alias comes from getPrinterNameAlias, so a blank alias is looked up as
			// "default". A null or empty printer name stops the job before any request is sent.
			if (anRFClient.getPrinterName(getPrinterNameAlias()) == null || anRFClient.getPrinterName(getPrinterNameAlias()).length() == 0) {
				throw new Exception("Printer Name Not Defined");
			}
			
			aTableDataSet.setStringAttribute("PrinterName", anRFClient.getPrinterName(getPrinterNameAlias()));

			ArrayList data = new ArrayList();
			data.add(aTableDataSet);

			sendRequest(requestClassName, data);

		} catch(Exception anException)  {
			// Every failure before sending, including a missing request class, is reported through
			// the same error dialog.
			showMessageScreen(anException.getMessage(), errorScreen);
		}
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

	public ScreenDefinition getErrorScreen() {
		return errorScreen;
	}

	public void setErrorScreen(ScreenDefinition errorScreen) {
		this.errorScreen = errorScreen;
	}

	public String getPrinterNameAlias() {
		// Null, empty or whitespace-only aliases are replaced with "default" and stored, so this
		// getter can change the field.
		if (printerNameAlias == null || printerNameAlias.trim().length() == 0) {
			setPrinterNameAlias("default");
		}
		return printerNameAlias;
	}

	public void setPrinterNameAlias(String printerNameAlias) {
		this.printerNameAlias = printerNameAlias;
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
	
    protected void showMessageScreen(String message,ScreenDefinition acceptScreen) {
    	
	   // The message and accept screen are handed to MessageScreen. The alert dialog built below
	   // is what actually shows the message to the user.
	   MessageScreen aMessageScreen = new MessageScreen(anRFClient,message,acceptScreen);
	   aMessageScreen.buildScreen();
	   if (anRFClient.isEnableNotify() == true) {
	       Vibrator vibrator = (Vibrator) anRFClient.getSystemService(Context.VIBRATOR_SERVICE);
		   Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		   Ringtone ringtone = RingtoneManager.getRingtone(anRFClient.getApplicationContext(), notification);
		   //vibration
		   long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
		   // If vibrating or playing the sound fails, the stack trace is printed and the dialog is
		   // still shown.
		   try {
			   vibrator.vibrate(pattern, -1);
			   ringtone.play();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	   }
	   AlertDialog.Builder builder;
	   builder = new AlertDialog.Builder(new ContextThemeWrapper(anRFClient, R.style.AlertDialogCustom));
	   builder.setTitle("Attention");
	   builder.setMessage(message);
	   builder.setPositiveButton("OK",null);
	   builder.show(); 
   }

   protected void sendRequest(String className,ArrayList data) throws Exception {
	  Context ctx = anRFClient.getApplicationContext(); 
	  // The version code is stored in the field before the task starts, because doInBackground
	  // reads it when it builds the XML.
	  versionCode = RFClient.getVersionCode();
	  try {
	     // execute returns at once and the result arrives later in onPostExecute. The catch only
	     // covers failures while starting the task.
	     new BaseXMLRequest(className,data,ctx).execute();
	  }
	  catch(Exception e) {
		e.printStackTrace();
	  }
   }
   
   /**
    * An inner class, so the task reads the screen's fields and writes responseMessage and
    * jobStatus back to the enclosing PrintScreen.
    */
   public class BaseXMLRequest extends AsyncTask<Void, String, ArrayList> {
   		String requestedClassName = null;
   		ArrayList aList = null;
   		Context ctx = null;
   		private ProgressDialog dialog = new ProgressDialog(anRFClient);

    	public BaseXMLRequest(String requestedClassName,ArrayList aList,Context ctx) {
       		this.requestedClassName = requestedClassName;
        	this.aList = aList;
        	this.ctx = ctx.getApplicationContext();
       }
       
       @Override
       protected void onPreExecute() {
          dialog.setMessage("Please Wait...");
          // The cancel listener is empty, so cancelling only closes the dialog. The request keeps
          // running and onPostExecute still follows.
          dialog.setCancelable(true);
          dialog.show();
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface dialog) {

            }
          });
       
       }
       @Override
       protected ArrayList doInBackground(Void... params) {
      	   int statusCode;
       	   String message;
       	   
       	   String uri = aCommunicationManager.getHostAddress();
       	   String userId = aCommunicationManager.getUserName();
       	   String password = aCommunicationManager.getPassword();
       	   
       	   // A request is sent only when the host, user name, password and class name are all
       	   // non-null and the list has at least one element. Otherwise the input list is returned
       	   // unchanged and responseMessage is left as it is.
       	   if ((uri != null) && (aList.size() > 0) && (requestedClassName != null) && (userId != null) && (password != null)) {
               String query = null;
               try {
            	   // Builds "UserName=<user>&Password=<password>" with URL encoding, so a user "a
            	   // b" becomes "UserName=a+b". The string is appended directly to the host
            	   // address, so that address must already end where a query string can start.
            	   query = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(userId,"UTF-8");
            	   query = query + "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password,"UTF-8");
               } catch (UnsupportedEncodingException e) {
            	   e.printStackTrace();
               }
               uri = uri + query;
               XMLSerializer toXML = new XMLSerializer();
               String xml = null;
               try {
                  xml = toXML.rfEntryRequest(aList,requestedClassName,versionCode);
               }
               catch(Exception e) {
                  e.printStackTrace();
               }
               System.out.println(xml);
               DefaultHttpClient  httpClient = new DefaultHttpClient();
               // Prepare a request object
               HttpResponse httpResponse = null;
               HttpPost httpPost = new HttpPost(uri);  
               
               httpPost.addHeader("Accept", "text/xml");
               httpPost.addHeader("Content-Type", "application/xml");
               
               try {  
                  StringEntity xmlEnt = new StringEntity(xml,"UTF-8");
                  xmlEnt.setContentType("application/xml");
                  httpPost.setEntity(xmlEnt);
                  // Execute the request
                  httpResponse = httpClient.execute(httpPost);
                  //Check response message
                  BasicResponseHandler rspHandler =new BasicResponseHandler();
                  StatusLine statusRsp = httpResponse.getStatusLine();
                  message = statusRsp.getReasonPhrase();
                  statusCode = statusRsp.getStatusCode();
                  // Only status 200 has its body parsed. Any other status passes the reason phrase
                  // on as responseMessage, for example 404 gives "Not Found" and leads to the
                  // error dialog.
                  if (httpResponse != null && statusCode == 200){
                     String response = null;
                     try {
                		 response = rspHandler.handleResponse(httpResponse);
                     } catch(HttpResponseException e) {
                        e.printStackTrace();  
                        message = e.getMessage();
                     }
                     
                    System.out.println(response);
                    XMLParserRequest xmlParser = new XMLParserRequest();
                    // A non-empty message from the server sends onPostExecute down the error path
                    // even after a successful HTTP exchange.
                    responseMessage = xmlParser.getResponseMessage(response);
                    jobStatus = xmlParser.getJobStatus(response);
                    Document doc = XML.loadXMLFromString(response);
                    if (doc != null) {
                        AndroidRequest androidReq = new AndroidRequest();
                  		// The request list is replaced by the rows built from the response
                  		// document. When the document cannot be loaded, the request list is
                  		// returned instead.
                  		aList = androidReq.buildResponseObject(doc);
                  	}  
                  } else  {
                    responseMessage = message;
                  }
               
               }
               catch (Exception e) { 
                  // Network, entity or parsing exceptions all end up in responseMessage, so they
                  // are shown through the same error dialog.
                  message = e.getMessage();
                  responseMessage = message;
               }
       	  }
          	
       	  return aList;
       }
       
       @Override
       protected void onPostExecute(ArrayList results) {
           // Runs on the UI thread after the background work has finished, so it is safe to
           // dismiss the dialog and open screens here.
           dialog.dismiss();
           if (responseMessage != null && responseMessage.length() > 0) {
        	   showMessageScreen(responseMessage, errorScreen);
           } else {
        	   executeScreen(successScreen, results);
           }
           
       }
      
	}	   
}
