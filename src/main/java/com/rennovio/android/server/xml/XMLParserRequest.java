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

/**
 * Reads status fields from a response string by matching tag text rather than parsing XML; each
 * value comes from the first matching pair of tags.
 */
public class XMLParserRequest extends BaseBusinessRequest {

    private static final String TAG = "XMLParserRequest";

    protected BaseBusinessRequest aBaseBusinessRequest;

    /**
     * Returns null when Status is 0. Otherwise it returns the Message text, or a fixed failure
     * text when Message is empty.
     */
    public String onRequestSuccess(String paramString) {
    	
        String response = "";
        String paramString1 = paramString;
        
        Log.e(TAG,paramString1);
        	
        	/* Split Stuff */
        	int index = paramString1.indexOf("<JobStatus>");
        	// indexOf gives -1 when <JobStatus> is absent, and substring(0, -1) then throws
        	// StringIndexOutOfBoundsException, so the response must contain the tag.
        	String firstPart = paramString1.substring(0, index);
        	
        	int lastIndex = paramString1.lastIndexOf("</JobStatus>");
        	// 12 is the length of "</JobStatus>", so lastPart starts just after the closing tag.
        	String lastPart = paramString1.substring(lastIndex+12);
        	
        	int newIndex = paramString1.indexOf("<JobStatus>");
        	int newLastIndex = paramString1.lastIndexOf("</JobStatus>");
        	// Spans from the opening tag through the end of the closing tag, both tags included.
        	String secondPart = paramString1.substring(newIndex, newLastIndex+12);
        	
        	Log.e(TAG,firstPart);
        	Log.e(TAG,lastPart);
        	Log.e(TAG,secondPart);
        	/* End Splitting String Stuff */
        
        String statusText = StringUtils.substringBetween(paramString1, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(paramString1, "<Message>", "</Message>");
        String jobStatusText = StringUtils.substringBetween(paramString1, "<JobStatus>", "</JobStatus>");
        String receiptNumber = StringUtils.substringBetween(paramString1, "<ReceiptNumber>", "</ReceiptNumber>");
        
        // substringBetween returns null when either tag is missing, and parseInt throws
        // NumberFormatException on null or non-numeric text.
        int status = Integer.parseInt(statusText);
        
        if (status != 0) {
        	
                
                // A missing Message tag leaves null here, and length() throws
                // NullPointerException.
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
     * Returns "Upload Successful" for JobStatus 0, the ReceiptNumber text for JobStatus 2 and "No
     * Response Received" for any other value.
     */
    public String getReceiptNumber(String paramString) {
    	String response = "";
    	String paramString1 = paramString;
    	Log.e(TAG,paramString1);
        
        /* Split Stuff */
        int index = paramString1.indexOf("<ReceiptNumber>");
        // A success response may hold no ReceiptNumber; then there is nothing to split.
        if (index >= 0) {
            String firstPart = paramString1.substring(0, index);
        
            int lastIndex = paramString1.lastIndexOf("</ReceiptNumber>");
            String lastPart = paramString1.substring(lastIndex+12);
        
            int newIndex = paramString1.indexOf("<ReceiptNumber>");
            int newLastIndex = paramString1.lastIndexOf("</ReceiptNumber>");
            String secondPart = paramString1.substring(newIndex, newLastIndex+13);
        
            Log.e(TAG,firstPart);
            Log.e(TAG,lastPart);
            Log.e(TAG,secondPart);
        }
        /* End Splitting String Stuff */
        
        String statusText = StringUtils.substringBetween(paramString1, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(paramString1, "<Message>", "</Message>");
        String jobStatusText = StringUtils.substringBetween(paramString1, "<JobStatus>", "</JobStatus>");
        String receiptNumber = StringUtils.substringBetween(paramString1, "<ReceiptNumber>", "</ReceiptNumber>");
        
        // JobStatus, not Status, decides the result; a missing or non-numeric JobStatus throws.
        int jobStatus = Integer.parseInt(jobStatusText);
        
        if(jobStatus == 0) {
        	response = "Upload Successful";
        } else if (jobStatus == 2) {
        	response = receiptNumber;
        } else
        	response = "No Response Received";
    	
    	return response;
    	
    }
    
    /**
     * Parses the first JobStatus value, stores it on this request and returns it. Throws
     * NumberFormatException when the tag is missing or not numeric.
     */
    public int getJobStatus(String paramString){
        String jobStatusText = StringUtils.substringBetween(paramString, "<JobStatus>", "</JobStatus>");
        int jobStatus = Integer.parseInt(jobStatusText);
        this.setJobStatus(jobStatus);
    	return jobStatus;
    }
    
    /**
     * Parses the first Status value, stores it on this request and returns it, with the same
     * failure cases as getJobStatus.
     */
    public int getStatus(String paramString){
    	String statusText = StringUtils.substringBetween(paramString, "<Status>", "</Status>");
        int status = Integer.parseInt(statusText);
        this.setStatus(status);
    	return status;
    }

    
    /**
     * Copies JobStatus, Status and Message from the response into baseRequest and returns that
     * same object; this request's own fields are left unchanged.
     */
    public BaseBusinessRequest processRequest(BaseBusinessRequest baseRequest, String paramString){

        String paramString1 = paramString;
        
        
        /* Split Stuff */
    	int index = paramString1.indexOf("<JobStatus>");
    	String firstPart = paramString1.substring(0, index);
    	
    	int lastIndex = paramString1.lastIndexOf("</JobStatus>");
    	String lastPart = paramString1.substring(lastIndex+12);
    	/* End Splitting String Stuff */
    	
        String jobStatusText = StringUtils.substringBetween(paramString1, "<JobStatus>", "</JobStatus>");
        String statusText = StringUtils.substringBetween(paramString1, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(paramString1, "<Message>", "</Message>");
        

        int status = Integer.parseInt(statusText);
        int jobStatus = Integer.parseInt(jobStatusText);
        
        // a zero status without a message is reported as status 1
        if((status == 0) && (message.length() == 0)){
            status = 1;
        }
        
        baseRequest.setJobStatus(jobStatus);
        baseRequest.setStatus(status);
        
        // Message is set only when non-empty, so any earlier message on baseRequest is kept
        // otherwise. A missing Message tag gives null, and length() throws here at the latest.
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
     * Stores JobStatus, Status and Message on this request. Returns Message when Status is 0,
     * Message when Status is 2 and Message is non-empty, and null in every other case.
     */
    public String getResponseMessage(String paramString) {
    	String response = null;
    	String paramString1 = paramString;    
        
    	
    	/* Split Stuff */
        int index = paramString1.indexOf("<JobStatus>");
        String firstPart = paramString1.substring(0, index);
        
        int lastIndex = paramString1.lastIndexOf("</JobStatus>");
        String lastPart = paramString1.substring(lastIndex+12);
        /* End Splitting String Stuff */
        
        String jobStatusText = StringUtils.substringBetween(paramString1, "<JobStatus>", "</JobStatus>");
        String statusText = StringUtils.substringBetween(paramString1, "<Status>", "</Status>");
        String message = StringUtils.substringBetween(paramString1, "<Message>", "</Message>");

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
     * Collects OrderNumber values like XML.getOrderList, and also prints the Result count to
     * standard output.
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
