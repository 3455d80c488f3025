/*
 * Carries the state of a server request (status, message, stack trace, job status, data list and
 * current user) and runs the exchange through the inner AsyncTask BaseSendRequest. That task
 * URL-encodes the CommunicationManager credentials onto the host address, POSTs the request list
 * serialized as XML, and parses a 200 reply for a message, a job status and a list of response
 * objects. Results are written partly to the enclosing object and partly to the
 * BaseBusinessRequest passed in, which is also the task's return value. Being an inner class, the
 * task can only be created through an instance of this class and reads that instance's
 * versionCode.
 */
package com.rennovio.android.base.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.rennovio.android.base.util.AndroidRequest;
import com.rennovio.android.security.User;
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

public class  BaseAndroidRequest {
	
	/**
	 * Outcome codes kept in status; clear() puts it back to NO_STATUS.
	 */
	public static final int NO_STATUS = 0;
	public static final int SUCCESS = 1;
	public static final int ERROR = 2;
	
	/**
	 * Action codes; BaseBusinessRequest declares the same numbers again.
	 */
	public static final int SELECT = 1;
	public static final int SAVE = 2;
	public static final int DELETE = 3;
	public static final int SELECT_ALL = 4;
	public static final int CLONE = 5;
	public static final int IMPORT = 6;
	public static final int EXPORT = 7;
	public static final int REPLACE = 8;
	
	public static final int JOB_STATUS_NONE = 0;
	public static final int JOB_DISCREPANCY = 1;
	public static final int JOB_COMPLETE = 2;
	public static final int JOB_CONFIRMATION_REQUIRED = 3;
	public static final int JOB_ADDITIONAL_INFO_REQUIRED = 4;
	public static final int JOB_PROGRESS_NEXT = 5;
	
	
	/**
	 * Public and written directly by the inner task: the parsed reply message, the HTTP reason
	 * phrase for a non-200 status, or an exception's message.
	 */
	public String responseMessage;
	/**
	 * Assigned whatever the reply parser returns; nothing in this class limits it to the JOB_
	 * constants.
	 */
	public int jobStatus;
	protected String versionCode;
	protected CommunicationManager aCommunicationManager;

	private static final long serialVersionUID = 1L;
	
	protected User currentUser;
	protected transient boolean inTransaction;
	protected int searchRange;
	
	protected String stackTrace;
	
	protected ArrayList data;
	
	// response values
	protected int status;
	protected String message;

	
	
	/**
	 * Resets status, message, stack trace and the transaction flag only; jobStatus, data,
	 * responseMessage and currentUser keep their values.
	 */
	public void clear() {
		setStatus(NO_STATUS);
		setMessage(null);
		setStackTrace(null);
		setInTransaction(false);		
	}
	
	public User getCurrentUser() {
		return currentUser;
	}
	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getStackTrace() {
		return stackTrace;
	}
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}
	public boolean isInTransaction() {
		return inTransaction;
	}
	public void setInTransaction(boolean inTransaction) {
		this.inTransaction = inTransaction;
	}
	
	public int getJobStatus() {
		return jobStatus;
	}
	public void setJobStatus(int jobStatus) {
		this.jobStatus = jobStatus;
	}
	
	public ArrayList getData() {
		return data;
	}
	public void setData(ArrayList data) {
		this.data = data;
	}
	
	/**
	 * Runs the exchange off the UI thread with a progress dialog shown from onPreExecute until
	 * onPostExecute. Unlike the top-level BaseSendRequest, its result is the business request
	 * object it was given rather than the parsed list.
	 */
	public class BaseSendRequest extends AsyncTask<Void, String, BaseBusinessRequest> {


		String requestedClassName = null;
		ArrayList aList = null;
		Context ctx = null;
		BaseBusinessRequest aBaseBusinessRequest;
		
		private ProgressDialog dialog;


		/**
		 * constructor which sets the http request class and arraylist to send and stores them into private objects for use
		 * @param httpRequestClassName
		 * @param anArrayList
		 */

		public BaseSendRequest(BaseBusinessRequest aBaseBusinessRequest, String httpRequestClassName, ArrayList  anArrayList, Context context) {	
			this.requestedClassName = httpRequestClassName;
			this.aList = anArrayList;
			// Only the application context is kept, while the dialog is built from the caller's
			// context, since a dialog needs a window that the application context lacks.
			this.ctx = context.getApplicationContext();
			this.aBaseBusinessRequest = aBaseBusinessRequest;
			this.dialog = new ProgressDialog(context);

		}

		/**
		 * Method which sets the dialog to show while the async task runs
		 */
		@Override
		protected void onPreExecute() {
			this.dialog.setMessage("Please Wait...");
			this.dialog.setCancelable(true);
			this.dialog.show();

			// The listener body is empty, so cancelling just closes the dialog and the background
			// work keeps running.
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
		}

		@Override
		protected BaseBusinessRequest doInBackground(Void... params) {

			String URL = CommunicationManager.getHostAddress();
			String username = CommunicationManager.getUserName();
			String password = CommunicationManager.getPassword();
			// Host, both credentials and class name must be present and the request list must be
			// non-empty; otherwise no network call is made and the given list is set as data
			// unchanged.
			if (URL != null  && aList.size()  > 0  && requestedClassName != null
					&& username != null && password != null ) {
				String requestXML = null;
				String data = null; 
				String xmlResponse = null;

				try {
					// Builds the pair UserName=...&Password=..., encoding each name and value, so
					// a password "a b&c" is sent as "a+b%26c".
					data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
					data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The pair is concatenated directly onto the host address, so any separator before
				// it must already end the address.
				final String appendedStringURL = URL+data;

				/*
				 * Make Start Request XML
				 */
				XMLSerializer aXMLSerializer = new XMLSerializer();
				try {
					// A serialization failure is only printed, and requestXML then stays null when
					// the entity is built below.
					requestXML = aXMLSerializer.rfEntryRequest(aList, requestedClassName, versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				System.out.println(requestXML);
			DefaultHttpClient httpclient = new DefaultHttpClient();

			HttpPost httpost = new HttpPost(appendedStringURL);
			httpost.addHeader("Accept", "text/xml");
			httpost.addHeader("Content-Type", "application/xml");
			
			try {
				StringEntity input = null;
				input = new StringEntity(requestXML, "UTF-8"); 
				input.setContentType("application/xml"); 
				httpost.setEntity(input);
				// A blocking call, which is why it has to stay inside doInBackground rather than
				// on the UI thread.
				HttpResponse response = httpclient.execute(httpost);              
				BasicResponseHandler handler = new BasicResponseHandler();
				StatusLine sl = response.getStatusLine();
				String reason = sl.getReasonPhrase();
				int statusCode = sl.getStatusCode();

				// Only status 200 reaches the parser; any other code, 201 or 204 included, takes
				// the error branch with the reason phrase as the message.
				if(response != null && statusCode == 200 ) {
					try {
						// BasicResponseHandler returns the body as a string; if it throws,
						// xmlResponse stays null and parsing goes on with that null.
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
					// This setMessage belongs to the enclosing object, so on success the message
					// lands there and only the job status is copied onto the business request.
					setMessage(responseMessage);
					jobStatus = (aXMLParserRequest.getJobStatus(xmlResponse));
					aBaseBusinessRequest.setJobStatus(jobStatus);

					/*****response parser***/
					Document document = XML.loadXMLFromString(xmlResponse);
					if(document != null ) {
						//extracting objects from the xml response 
						AndroidRequest objectsFromServer = new AndroidRequest();

						// On a parsed reply the request list is replaced by the response objects,
						// which then become the business request's data.
						aList = objectsFromServer.buildResponseObject(document);
					}

				} else
				{
					// a NON 200 response fails the request;
					// reason will return the reason for error code.
					responseMessage = reason;
					// On failure status and message go to the business request, whose data still
					// receives the original request list at the end.
					aBaseBusinessRequest.setStatus(ERROR);
					aBaseBusinessRequest.setMessage(responseMessage);
				}
			} catch (Exception e) {
				// Any exception from building, sending or parsing ends here, its message (possibly
				// null) becoming the response message.
				responseMessage = e.getMessage();
				aBaseBusinessRequest.setStatus(ERROR);
				aBaseBusinessRequest.setMessage(responseMessage);
			}

			}
			
			// Reached on every path that gets this far, including when the preconditions failed,
			// so data is set before the object is returned.
			aBaseBusinessRequest.setData(aList);
			return aBaseBusinessRequest;

		}

		@Override
		protected void onPostExecute(BaseBusinessRequest result) {
			// Only closes the dialog; the result is not passed on, so callers read the outcome
			// from the business request they supplied.
			this.dialog.dismiss();

		}

	}
	
	/**
	 * Empty here, yet declared to throw Exception, so every caller must handle that checked
	 * exception.
	 */
	public void processRequest() throws Exception {
		
	}
	
public void setHostAddress(String hostAddress) {
		
		
	}

}
