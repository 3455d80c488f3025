/*
 * Reads a server reply to a business request by pulling tag text straight out of the raw XML
 * string, with no DOM built. Each method extracts Status, JobStatus, Message or ReceiptNumber with
 * StringUtils.substringBetween and parses the numeric ones with Integer.parseInt. It then turns
 * the codes into user-facing text or copies them onto a BaseBusinessRequest. getJobStatus,
 * getStatus and getResponseMessage also store what they parse on this instance. A reply missing a
 * parsed tag hands null to parseInt, which throws NumberFormatException.
 */
package com.rennovio.android.server.xml;

import android.util.Log;

import com.rennovio.android.base.request.BaseBusinessRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParserRequest extends BaseBusinessRequest {

    private static final String TAG = "XMLParserRequest";

    protected BaseBusinessRequest aBaseBusinessRequest;

    /**
     * Returns null when Status is 0, meaning there is no error text to show. Any other status
     * returns the Message text, or a fixed support notice when Message is empty. For example,
     * Status 3 with Message Busy returns Busy.
     */
    public String onRequestSuccess(String responseXml) {
    	
        String response = "";
        
        Log.e(TAG,responseXml);
        	
        	/* Split Stuff */
        	int index = responseXml.indexOf("<JobStatus>");
        	// When the reply has no <JobStatus>, indexOf gives -1 and this substring throws
        	// StringIndexOutOfBoundsException before any status is read.
        	String firstPart = responseXml.substring(0, index);
        	
        	int lastIndex = responseXml.lastIndexOf("</JobStatus>");
        	// Adding 12, the length of </JobStatus>, starts lastPart just past the closing tag,
        	// while secondPart runs from the opening tag through that closing tag.
        	String lastPart = responseXml.substring(lastIndex+12);
        	
        	int newIndex = responseXml.indexOf("<JobStatus>");
        	int newLastIndex = responseXml.lastIndexOf("</JobStatus>");
        	String secondPart = responseXml.substring(newIndex, newLastIndex+12);
        	
        	Log.e(TAG,firstPart);
        	Log.e(TAG,lastPart);
        	Log.e(TAG,secondPart);
        	/* End Splitting String Stuff */
        
        String statusText = StringUtils.substringBetween(responseXml, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(responseXml, "<Message>", "</Message>");
        String jobStatusText = StringUtils.substringBetween(responseXml, "<JobStatus>", "</JobStatus>");
        String receiptNumber = StringUtils.substringBetween(responseXml, "<ReceiptNumber>", "</ReceiptNumber>");
        
        int status = Integer.parseInt(statusText);
        
        if (status != 0) {
        	
                
                if (message.length() > 0) {
                        response = message;
                } else
                        response = "Upload Failed. Please Contact Example Support";
        } else {
                response = null;
        }
        return response;
    }
    
    /**
     * Picks the result from JobStatus alone. JOB_STATUS_NONE yields Upload Successful,
     * JOB_COMPLETE yields the ReceiptNumber text, and any other code yields No Response Received.
     * If the job is complete but no ReceiptNumber tag exists, substringBetween returns null and so
     * does this method.
     */
    public String getReceiptNumber(String responseXml) {
    	String response = "";
    	Log.e(TAG,responseXml);
        
        /* Split Stuff */
        int index = responseXml.indexOf("<ReceiptNumber>");
        // A success response may hold no ReceiptNumber; then there is nothing to split.
        if (index >= 0) {
            String firstPart = responseXml.substring(0, index);
        
            int lastIndex = responseXml.lastIndexOf("</ReceiptNumber>");
            String lastPart = responseXml.substring(lastIndex+12);
        
            int newIndex = responseXml.indexOf("<ReceiptNumber>");
            int newLastIndex = responseXml.lastIndexOf("</ReceiptNumber>");
            String secondPart = responseXml.substring(newIndex, newLastIndex+13);
        
            Log.e(TAG,firstPart);
            Log.e(TAG,lastPart);
            Log.e(TAG,secondPart);
        }
        /* End Splitting String Stuff */
        
        String statusText = StringUtils.substringBetween(responseXml, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(responseXml, "<Message>", "</Message>");
        String jobStatusText = StringUtils.substringBetween(responseXml, "<JobStatus>", "</JobStatus>");
        String receiptNumber = StringUtils.substringBetween(responseXml, "<ReceiptNumber>", "</ReceiptNumber>");
        
        int jobStatus = Integer.parseInt(jobStatusText);
        
        if(jobStatus == JOB_STATUS_NONE) {
        	response = "Upload Successful";
        } else if (jobStatus == JOB_COMPLETE) {
        	response = receiptNumber;
        } else
        	response = "No Response Received";
    	
    	return response;
    	
    }
    
    /**
     * Also records the parsed value through setJobStatus, so calling it changes this request's
     * state.
     */
    public int getJobStatus(String responseXml){
        String jobStatusText = StringUtils.substringBetween(responseXml, "<JobStatus>", "</JobStatus>");
        int jobStatus = Integer.parseInt(jobStatusText);
        this.setJobStatus(jobStatus);
    	return jobStatus;
    }
    
    /**
     * Also records the parsed value through setStatus before returning it.
     */
    public int getStatus(String responseXml){
    	String statusText = StringUtils.substringBetween(responseXml, "<Status>", "</Status>");
        int status = Integer.parseInt(statusText);
        this.setStatus(status);
    	return status;
    }

    
    /**
     * Copies JobStatus, Status and a non-empty Message onto the given request and returns that
     * same object, changing the caller's instance in place. Status 0 with an empty Message is
     * stored as 1, while Status 0 with Message Saved stays 0.
     */
    public BaseBusinessRequest processRequest(BaseBusinessRequest baseRequest, String responseXml){

        
        
        /* Split Stuff */
    	int index = responseXml.indexOf("<JobStatus>");
    	// With no <JobStatus> in the reply, this substring throws StringIndexOutOfBoundsException
    	// before any setter runs, leaving the request untouched.
    	String firstPart = responseXml.substring(0, index);
    	
    	int lastIndex = responseXml.lastIndexOf("</JobStatus>");
    	String lastPart = responseXml.substring(lastIndex+12);
    	/* End Splitting String Stuff */
    	
        String jobStatusText = StringUtils.substringBetween(responseXml, "<JobStatus>", "</JobStatus>");
        String statusText = StringUtils.substringBetween(responseXml, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(responseXml, "<Message>", "</Message>");
        

        int status = Integer.parseInt(statusText);
        int jobStatus = Integer.parseInt(jobStatusText);
        
        // a zero status without a message is reported as status 1
        if((status == 0) && (message.length() == 0)){
            status = 1;
        }
        
        baseRequest.setJobStatus(jobStatus);
        baseRequest.setStatus(status);
        
        // An empty Message is not stored, so any message already on the request stays as it was.
        if(message.length() > 0)
        	baseRequest.setMessage(message);
       
        
        if (status != 0){
            if(status == 2){
                if((message != null)&&(message.length() > 0)){
                    
                }
            }
        }
        
    	return baseRequest;
    }
    
    
    /**
     * Stores JobStatus, Status and Message on this instance. It returns the Message only for
     * Status 0, or for Status 2 with a non-empty Message; for example, Status 2 with Message Retry
     * returns Retry, and Status 1 returns null.
     */
    public String getResponseMessage(String responseXml) {
    	String response = null;
        
    	
    	/* Split Stuff */
        int index = responseXml.indexOf("<JobStatus>");
        String firstPart = responseXml.substring(0, index);
        
        int lastIndex = responseXml.lastIndexOf("</JobStatus>");
        String lastPart = responseXml.substring(lastIndex+12);
        /* End Splitting String Stuff */
        
        String jobStatusText = StringUtils.substringBetween(responseXml, "<JobStatus>", "</JobStatus>");
        String statusText = StringUtils.substringBetween(responseXml, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(responseXml, "<Message>", "</Message>");

        int status = Integer.parseInt(statusText); 
        
        
        int jobStatus = Integer.parseInt(jobStatusText);
        
        this.setJobStatus(jobStatus);
        
        this.setStatus(status);
        this.setMessage(message);
        
        if (status != 0){
            if(status == 2){
                if((message != null)&&(message.length() > 0)){
                    response = message;
                }
            }
             
        } else{
            response = message;  
        }
    	return response;
    }
    
    
    
    /**
     * Prints how many Result elements exist, then collects an Order Number: <value> string for
     * each Parameter named OrderNumber anywhere under the root. A document with no match gives an
     * empty list.
     */
    public static ArrayList getResponse(Document xmlDoc) {
        ArrayList al = new ArrayList();
        HashMap map = new HashMap();
        Element root = xmlDoc.getDocumentElement();
        NodeList result = root.getElementsByTagName("Result");
        System.out.println("Total of elements: "+result.getLength());
        NodeList params = root.getElementsByTagName("Parameter");
        if ((params != null) && (params.getLength() > 0)) {
                        for (int z = 0; z < params.getLength(); z++) {
                                Node param = params.item(z);
                                Element paramElement;
                                if (param.getNodeType() == Node.ELEMENT_NODE) {
                                        paramElement = (Element) param;
                                        Node nValue = paramElement.getElementsByTagName("Name").item(0).getChildNodes().item(0);
                                        if(nValue != null && nValue.getTextContent().equals("OrderNumber")){
                                                        String paramName = nValue.getTextContent();
                                                        Node paramValue = paramElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);
                                                        if (paramValue != null) { // possible NUL value
                                                                map.put(paramName, paramValue.getTextContent());
                                                                if(map.containsKey("OrderNumber")){
                                                                        al.add("Order Number: " + (String)map.get("OrderNumber"));
                                                                        }
                                                        }
                                        }
                                }
                                
                                
                        }
        }
        return al;
    }
    
}
