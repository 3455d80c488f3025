/*
 * Sends a list to the server as XML on a background thread and returns the list of objects parsed
 * from the reply. onPreExecute reads the app's version name and shows a progress dialog;
 * doInBackground adds URL-encoded credentials to the host address, POSTs the serialized request
 * and, on status 200, parses the message, job status and response objects; onPostExecute closes
 * the dialog. The message and job status are left in the public fields responseMessage and
 * jobStatus for callers to read, and the returned list is null when no reply was parsed.
 */
package com.rennovio.android.base.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rennovio.android.base.util.AndroidRequest;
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

public class BaseSendRequest extends AsyncTask<Void, String, ArrayList> {


	String requestedClassName = null;
	ArrayList aList = null;
	Context ctx = null;
	BaseBusinessRequest aBaseBusinessRequest;
	ArrayList arrayList ;

	public String responseMessage;

	public int jobStatus;

	private ProgressDialog dialog;
	protected String versionCode;

	protected String message;
	protected ArrayList data;

	// response values
	protected int status;

	protected CommunicationManager aCommunicationManager;

	public BaseSendRequest(String httpRequestClassName, ArrayList  anArrayList, Context context) {	
		this.requestedClassName = httpRequestClassName;
		this.aList = anArrayList;
		this.ctx = context.getApplicationContext();
		// The application context serves the package lookup, but the dialog takes the caller's
		// context because it needs a window.
		this.dialog = new ProgressDialog(context);
	}

	/**
	 * Method which sets the dialog to show while the async task runs and does
	 * other stuff in the UI as well as getting the app version
	 */
	@Override
	protected void onPreExecute() {

		try {
			// Read on the UI thread before the task starts, so doInBackground can send the version
			// with the request XML.
			versionCode  = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to a fixed string when the lookup failed or gave no version name, so the
		// serializer never receives null from here.
		if(versionCode == null )
		{
			// fallback when the package version is unavailable
			versionCode ="1.6.6";
		}

		this.dialog.setMessage("Please Wait...");
		this.dialog.setCancelable(true);
		this.dialog.show();

		// Empty listener: cancelling closes the dialog but leaves the background work running.
		this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
	}

	@Override
	protected ArrayList doInBackground(Void... params) {


		String URL = CommunicationManager.getHostAddress();
		String username = CommunicationManager.getUserName();
		String password = CommunicationManager.getPassword();


			// Unlike the inner task in BaseAndroidRequest, an empty request list is allowed; if
			// host, credentials or class name is missing, no call is made and null is returned.
			if (URL != null	&& requestedClassName != null
					&& username != null && password != null ) {
				String requestXML = null;
				String data = null; 
				String xmlResponse = null;

				try {
					// Each name and value is URL-encoded, so a password such as "a b&c" is sent as
					// "a+b%26c" and stays one query value.
					data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
					data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Concatenated straight onto the host address, which must therefore already end
				// with the separator the query needs.
				final String appendedStringURL = URL+data;

				/*
				 * Make Start Request XML
				 */
				XMLSerializer aXMLSerializer = new XMLSerializer();

				try {
					requestXML = aXMLSerializer.rfEntryRequest(aList, requestedClassName, versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				DefaultHttpClient httpclient = new DefaultHttpClient();

				HttpPost httpost = new HttpPost(appendedStringURL);
				httpost.addHeader("Accept", "text/xml");
				httpost.addHeader("Content-Type", "application/xml");

				try {
					StringEntity input = null;
					input = new StringEntity(requestXML, "UTF-8"); 
					input.setContentType("application/xml"); 
					httpost.setEntity(input);
					HttpResponse response = httpclient.execute(httpost);              
					BasicResponseHandler handler = new BasicResponseHandler();
					StatusLine sl = response.getStatusLine();
					String reason = sl.getReasonPhrase();
					int statusCode = sl.getStatusCode();

					// Only 200 counts as success; any other status leaves arrayList null and puts
					// the reason phrase in responseMessage.
					if(response != null && statusCode == 200 ) {
						try {
							// Returns the body as a string; if it throws, xmlResponse stays null
							// and the parsing below receives null.
							xmlResponse = handler.handleResponse(response);
						} catch (HttpResponseException e) {
							e.printStackTrace();
							e.getMessage();
						}
						System.out.println(xmlResponse);

						/*
						 * create XMLParser Class and instances an arrayList which would hold and process the response XML
						 */
						XMLParserRequest aXMLParserRequest = new XMLParserRequest();

						responseMessage= aXMLParserRequest.getResponseMessage(xmlResponse);
						jobStatus = (aXMLParserRequest.getJobStatus(xmlResponse));

						/*****response parser***/
						Document document = XML.loadXMLFromString(xmlResponse);
						if(document != null ) {
							//extracting objects from the xml response 
							AndroidRequest objectsFromServer = new AndroidRequest();

							// The only assignment of arrayList, so a 200 reply whose XML does not
							// load as a document still returns null.
							arrayList = objectsFromServer.buildResponseObject(document);
						}

					} else
					{
						//TODO: handle NON 200 responses!
						// reason will return the reason for error code.
						responseMessage = reason;
					}
				} catch (Exception e) {
					// Exceptions are reduced to their message; the task still completes and
					// returns arrayList as it stands.
					responseMessage = e.getMessage();
				}

			}

		return arrayList;
	}

	@Override
	protected void onPostExecute(ArrayList result) {
		// The result is not forwarded anywhere; a caller obtains the list with get().
		this.dialog.dismiss();
	}

}
