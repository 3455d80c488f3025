/*
 * Sends a business request's data to the server as XML on a background thread and puts the parsed
 * reply back into the same request object. The constructor copies the class name, data list and
 * context from the request and creates the progress dialog. onPreExecute reads the app version and
 * shows the dialog, doInBackground serializes, posts and parses, and onPostExecute dismisses the
 * dialog. Response rows replace aList and are written back with setData, while failures are
 * recorded as status and message on the request.
 */
package com.rennovio.android.base.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rennovio.android.base.request.BaseBusinessRequest;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.server.xml.XML;
import com.rennovio.android.server.xml.XMLParserRequest;
import com.rennovio.android.server.xml.XMLSerializer;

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

public class BaseSendRequest extends AsyncTask <Void, String, BaseBusinessRequest>
{
	protected BaseBusinessRequest 	aBaseBusinessRequest ;
	protected String 				requestedClassName = null;	
	protected ArrayList 			aList = null;	
	protected Context		 		ctx =  null;	
	protected String 				versionCode;	
	protected String 				xmlResponse;
	public String 					responseMessage;
	public int 						jobStatus;
	
	private ProgressDialog dialog;
	
	public BaseSendRequest(BaseBusinessRequest aBaseBusinessRequest) {
		
		this.aBaseBusinessRequest = aBaseBusinessRequest ;
		requestedClassName = aBaseBusinessRequest.getRequestedClassName();
		aList = aBaseBusinessRequest.getData(); 
		ctx = aBaseBusinessRequest.getContext();
		dialog = new ProgressDialog(ctx);

	}

	//reads the app version and shows a progress dialog
	@Override
    protected void onPreExecute(){
		try{
	    // try to get version
	    versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
		}
		 // If the version name cannot be read, a fixed fallback string is sent as the version.
		 if(versionCode==null){
	    	versionCode = "1.6.6";
	    }

        dialog.setMessage("Please Wait...");
        dialog.setCancelable(true);
        dialog.show();
        // The cancel listener does nothing, so cancelling the dialog leaves the background request
        // running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
           
            @Override
            public void onCancel(DialogInterface arg0) {
                
            }
        });
    }
	
	
	@Override
	protected BaseBusinessRequest doInBackground(Void... params) {
		
		String hostaddress = CommunicationManager.getHostAddress();
		
		String userName = CommunicationManager.getUserName();
		String password = CommunicationManager.getPassword();

		String dataString=null;
		
		// When the host, data, class name or credentials are missing, nothing is sent, and the
		// request is returned with its original data and status.
		if(hostaddress!= null && aList.size()>0 && requestedClassName!=null && userName!=null && password!=null) {
		
		//append user credential parameters to posturl       
		String data = null;
		
		try {
			
				data  = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(userName, "UTF-8");
				data  += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
			
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} 
		
			// The encoded UserName and Password pair is appended with no separator, so the host
			// address must already end with the query delimiter.
			hostaddress=hostaddress+data;
		
			XMLSerializer serializer = new XMLSerializer();
			String requestXML=null;
			
			try {
				requestXML=serializer.rfEntryRequest(aList,requestedClassName, versionCode);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			System.out.println(requestXML);
			
			// post the request
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost=new HttpPost(hostaddress);
			
			httpPost.addHeader("Accept", "text/xml");
			httpPost.addHeader("Content-Type", "application/xml");
					
			try {  
					StringEntity entity = new StringEntity(requestXML,"UTF-8");
					entity.setContentType("application/xml");
					httpPost.setEntity(entity);
				   
					//make request
					HttpResponse response = httpclient.execute(httpPost);
					// Create a response handler
					BasicResponseHandler responseHandler = new BasicResponseHandler();
				  
					StatusLine statusLine=response.getStatusLine();
					String reason= statusLine.getReasonPhrase();
					int statusCode=statusLine.getStatusCode();
				  
					// On status 200 the message comes from the reply XML, and when the reply
					// parses to a document, aList is replaced by one TableDataSet per Result; the
					// status is not changed here. Any other status stores the reason phrase with
					// ERROR.
					if(response!=null && statusCode==200)					
					{
					   try {
						   dataString = responseHandler.handleResponse(response);
					   }
					   catch (HttpResponseException exception) {
						   exception.printStackTrace();
						   exception.getMessage();						   
				      }
					   	System.out.println(dataString);
					 
					    XMLParserRequest parser=new XMLParserRequest();
					    responseMessage= parser.getResponseMessage(dataString);
					    aBaseBusinessRequest.setMessage(responseMessage);
					   					   
						Document doc = XML.loadXMLFromString(dataString);
						
						if (doc != null) {
							AndroidRequest aRequestHandler = new AndroidRequest();	
							aList = aRequestHandler.buildResponseObject(doc);

						}
						
					   }
				else{
						responseMessage=reason;
						aBaseBusinessRequest.setStatus(BaseBusinessRequest.ERROR);
						aBaseBusinessRequest.setMessage(responseMessage);
					}
			}catch(Exception e){
				
				// Any exception while posting or parsing ends here with its message and ERROR
				// status, leaving aList as it was.
				responseMessage=e.getMessage();
				aBaseBusinessRequest.setStatus(BaseBusinessRequest.ERROR);
				aBaseBusinessRequest.setMessage(responseMessage);
				}	
		}
		
		// The returned request is the same object passed in, holding the response rows or, when
		// the send failed or was skipped, the original list.
		aBaseBusinessRequest.setData(aList);
		return aBaseBusinessRequest;
	}
	
	@Override
    protected void onPostExecute(BaseBusinessRequest result) {
		
        // Runs on the UI thread once the background work has finished, whatever its outcome.
        dialog.dismiss();

	}
	
	
}
