/*
 * Turns server XML into Java collections. loadXMLFromString parses a string into a DOM Document.
 * The static getters then walk that Document's Parameter, Result or ClientResponse elements to
 * build lists and maps. Each Parameter is read as a pair: the text of its first Name child is the
 * key and the text of its first Value child is the value, and a Value with no child node adds
 * nothing. The getters call getDocumentElement at once, so the Document passed in must not be the
 * null that loadXMLFromString returns on missing or unparsable input.
 */
package com.rennovio.android.server.xml;

import android.util.Log;

import com.rennovio.android.javax.awt.table.TableDataSet;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XML {

	private static final String ns = null;
	
	private OrderNumber item;
	
	/**
	 * Holds three text fields of an order. toString yields only orderNumber, so wherever an
	 * instance is shown as text only that field appears. As a non-static inner class it can only
	 * be created through an XML instance.
	 */
	public class OrderNumber {

		public String orderNumber;
		public String customerName;
		public String customerOrderNumber;
		
	    public String toString() {
	        return this.orderNumber;
	    }
		
	}

	
	
	/**
	 * Returns the parsed Document, or null in two cases: a null string, which is logged under the
	 * tag Error, or any failure while building or parsing, whose stack trace is printed and then
	 * swallowed. Callers must check for null before passing the result to the getters below.
	 */
	@SuppressWarnings("unused")
	public static Document loadXMLFromString(String xml) throws Exception{
            Document doc = null;
            if ( xml != null ) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    try {
                            // Turns off external general and parameter entities so the parser does
                            // not load outside resources they refer to. A parser that rejects a
                            // feature throws ParserConfigurationException, which is ignored; if
                            // the first call throws, the second one is skipped too.
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch ( ParserConfigurationException e ) {
                            // feature not supported by this parser
                    }
                    DocumentBuilder db;
                    try {
                            db = dbf.newDocumentBuilder(); 
                            doc = db.parse(new InputSource(new StringReader(xml)));
                    } catch ( Exception e ){
                            e.printStackTrace();
                    }
            } else {
                    Log.e("Error","No String Provided");
            }
            return doc;
    }
	
	/**
	 * getElementsByTagName searches every descendant of the root in document order. Parameter
	 * elements at any depth, including those inside separate Result elements, therefore feed one
	 * map, and a repeated Name overwrites the earlier value.
	 */
	public static ArrayList getHashMap(Document xmlDoc) {
		ArrayList al = new ArrayList();
		HashMap map = new HashMap();
		Element root = xmlDoc.getDocumentElement();
		NodeList params = root.getElementsByTagName("Parameter");
		
		if ((params != null) && (params.getLength() > 0)) {
                for (int z = 0; z < params.getLength(); z++) {
                        Node param = params.item(z);
                        Element paramElement;
                        if (param.getNodeType() == Node.ELEMENT_NODE) {
                                paramElement = (Element) param;
                                // If a Parameter has no Name element, or its Name is empty,
                                // item(0) or the first child is null and this chained call throws
                                // NullPointerException.
                                String paramName = paramElement.getElementsByTagName("Name").item(0).getChildNodes().item(0).getTextContent();
                                // An empty Value such as <Value/> has no child node, so paramValue
                                // is null and the pair is left out of the map instead of being
                                // stored as an empty string.
                                Node paramValue = paramElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);
                                if (paramValue != null) { // possible NUL value
                                        map.put(paramName, paramValue.getTextContent());
                                }
                        }
                        al.add(map);
                }
		}
		return al;
}
	
	/**
	 * Builds one TableDataSet per Result element, storing each Parameter's name and value as a
	 * string attribute. The list is created lazily, so zero Result elements return null rather
	 * than an empty list, while three Results return a list of three.
	 */
	public static ArrayList getTableDataSet(Document xmlDoc) {
		Element root = xmlDoc.getDocumentElement();
		
		ArrayList list = null;
		
		NodeList results = root.getElementsByTagName("Result");
		
		for(int u = 0; u < results.getLength(); u++) {
		        NodeList params = root.getElementsByTagName("Parameter");
		        TableDataSet tds = new TableDataSet();
		        if ((params != null) && (params.getLength() > 0)) {
		                for (int z = 0; z < params.getLength(); z++) {
		                        Node param = params.item(z);
		                        Element paramElement;
		                        if (param.getNodeType() == Node.ELEMENT_NODE) {
		                                paramElement = (Element) param;
		                                String paramName = paramElement.getElementsByTagName("Name").item(0).getChildNodes().item(0).getTextContent();
		                                Node paramValue = paramElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);
		                                if (paramValue != null) // possible NUL value
		                                {
		                                        tds.setStringAttribute(paramName, paramValue.getTextContent());
		                                }
		                        }
		                }
		        }
		        if(list == null) {
		                list = new ArrayList();
		        }
		        list.add(tds);
		}
		
		return list;
}

	
	/**
	 * Builds one HashMap per Result from the Parameters inside that Result. For example, two
	 * Results with two Parameters each give a list of two maps with two entries each. A document
	 * with no Result elements gives an empty list, never null.
	 */
	public static ArrayList getResultSet(Document xmlDoc) {
		ArrayList al = new ArrayList();
		Element root = xmlDoc.getDocumentElement();
		
		NodeList results = root.getElementsByTagName("Result");
		
		NodeList params = null;
		
		if ((results != null) && (results.getLength() > 0)) {
		        for (int s = 0; s < results.getLength(); s++) {
		        	// A fresh map per Result keeps one Result's pairs from leaking into the next.
		        	HashMap map = new HashMap();
		        	
		        	Node resultNode = results.item(s);
		        	if (resultNode.getNodeType() == Node.ELEMENT_NODE) {
		                    Element eElement = (Element) resultNode;
		        		params = eElement.getElementsByTagName("Parameter");
		        	}
		        		
		                
		                if ((params != null) && (params.getLength() > 0)) {
		                        for (int z = 0; z < params.getLength(); z++) {
		                                Node param = params.item(z);
		                                Element paramElement;
		                                if (param.getNodeType() == Node.ELEMENT_NODE) {
		                                        paramElement = (Element) param;
		                                        String paramName = paramElement.getElementsByTagName(
		                                                "Name").item(0).getChildNodes().item(0)
		                                                .getTextContent();
		                                        Node paramValue = paramElement.getElementsByTagName(
		                                                "Value").item(0).getChildNodes().item(0);
		                                        if (paramValue != null) // possible NUL value
		                                        {
		                                                map.put(paramName, paramValue.getTextContent());
		                                        }
		                                }
		                        }
		                }
		                al.add(map);
		        }
		}
		
		return al;
	}

	
	/**
	 * Keeps only Parameters whose Name text is exactly OrderNumber and adds one display string per
	 * match. Name OrderNumber with Value 1001 gives the entry Order Number: 1001. An empty list
	 * results when nothing matches.
	 */
	public static ArrayList getOrderList(Document xmlDoc) {
		ArrayList al = new ArrayList();
		HashMap map = new HashMap();
		Element root = xmlDoc.getDocumentElement();
		NodeList params = root.getElementsByTagName("Parameter");
		if ((params != null) && (params.getLength() > 0)) {
	                for (int z = 0; z < params.getLength(); z++) {
	                        Node param = params.item(z);
	                        Element paramElement;
	                        if (param.getNodeType() == Node.ELEMENT_NODE) {
	                                paramElement = (Element) param;
	                                // Unlike getHashMap, an empty Name is tolerated here because
	                                // nValue is null-checked. A Parameter with no Name element at
	                                // all still throws NullPointerException.
	                                Node nValue = paramElement.getElementsByTagName("Name").item(0).getChildNodes().item(0);
	                                if(nValue != null && nValue.getTextContent().equals("OrderNumber")){
	                                		String paramName = nValue.getTextContent();
	                                		Node paramValue = paramElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);
	                                		if (paramValue != null) { // possible NUL value
	                                                map.put(paramName, paramValue.getTextContent());
	                                                // The map serves only as a scratch holder:
	                                                // OrderNumber was just put, so this check passes and
	                                                // the value read back is the one stored in this same
	                                                // iteration.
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
	
	
	/**
	 * Works like getOrderList but for Parameters named ReceiptNumber, producing entries such as
	 * Receipt Number: 555 in document order.
	 */
	public static ArrayList getReceiptList(Document xmlDoc) {
		ArrayList al = new ArrayList();
		HashMap map = new HashMap();
		Element root = xmlDoc.getDocumentElement();
		NodeList params = root.getElementsByTagName("Parameter");
		if ((params != null) && (params.getLength() > 0)) {
	        		for (int z = 0; z < params.getLength(); z++) {
	                        Node param = params.item(z);
	                        Element paramElement;
	                        if (param.getNodeType() == Node.ELEMENT_NODE) {
	                                paramElement = (Element) param;
	                                Node nValue = paramElement.getElementsByTagName("Name").item(0).getChildNodes().item(0);
	                                if(nValue != null && nValue.getTextContent().equals("ReceiptNumber")){
	                                		String paramName = nValue.getTextContent();
	                                		Node paramValue = paramElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);
	                                		if (paramValue != null) { // possible NUL value
	                                                map.put(paramName, paramValue.getTextContent());
	                                                if(map.containsKey("ReceiptNumber")){
	                                                	al.add("Receipt Number: " + (String)map.get("ReceiptNumber"));
	                                                	}
	                                        }
	                                }
	                        }
	                }
		}
		return al;
}

/**
 * Maps each ClientResponse's Status text to its Message text, or to Success when the Message
 * element is empty. Because Status is the key, two responses with the same status keep only the
 * later message. For example, Status 0 with an empty Message gives {0=Success}. The map is also
 * printed to standard output.
 */
public static HashMap getResponseList(Document xmlDoc) {
	HashMap map = new HashMap();
	Node node;
	Element root = xmlDoc.getDocumentElement();
	NodeList response = root.getElementsByTagName("ClientResponse");
	if ((response != null) && (response.getLength() > 0)) {
        for (int n = 0; n < response.getLength(); n++) {
        	 node = response.item(n);
             Element responseElement;
             if (node.getNodeType() == Node.ELEMENT_NODE) {
            	 responseElement = (Element) node;
                                String status = responseElement.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                                Node message = responseElement.getElementsByTagName("Message").item(0).getChildNodes().item(0);
                                if (message != null) {
                                        map.put(status, message.getTextContent());
                                }else {
                                	map.put(status, "Success");
                                }
                        }
                        
                        
                }
        	}
        System.out.println(map);
	return map;
}
	
/**
 * Searches RequestClassName elements anywhere under the root and reads Status and Message inside
 * each one. When there are no ClientResponse elements, the outer loop never runs and an empty list
 * is returned.
 */
public static ArrayList getResponse(Document xmlDoc) {
    ArrayList al = new ArrayList();
    HashMap map = new HashMap();
    Element root = xmlDoc.getDocumentElement();
    //Parse ClientResponse
    NodeList responses = root.getElementsByTagName("ClientResponse");
    NodeList params = null;
    
    for(int r = 0; r < responses.getLength(); r++) { //Response Loop

    	//Parse for RequestClassName
            params = root.getElementsByTagName("RequestClassName");
            if ((params != null) && (params.getLength() > 0)) {
                    for (int p = 0; p < params.getLength(); p++) {
                    	Node param = params.item(p);
                        Element paramElement;
                        if (param.getNodeType() == Node.ELEMENT_NODE) {
                                paramElement = (Element) param;
                                String status = paramElement.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                                Node message = paramElement.getElementsByTagName("Message").item(0).getChildNodes().item(0);
                                if (message != null) {
                                        map.put(status, message.getTextContent());
                                        al.add(map);
                                }else {
                                	map.put(status, "Success");
                                	al.add(map);
                                }
                        	
                        	}
                        
                        
                }
        	}
     }
    return al;
	}

}
