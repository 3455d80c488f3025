/*
 * Builds GET URLs for report servlets under /enterprise/servlet on a given server, carrying login
 * and location details as form-encoded query parameters. All six methods follow the same steps:
 * choose the base URL from the server value, append the five shared parameters in a fixed order,
 * then append one document-number parameter whose key depends on the report. Nothing is fetched
 * here; the returned string is meant to be passed to a downloader. No instance state is read, so
 * one instance can serve any number of requests.
 */
package com.rennovio.android.server.download;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportRequest {

	private static final String TAG = "ReportRequest:";
	String systemUrl = null; 
	public ReportRequest(){}
	
	/**
	 * Returns the URL for the ReceiptReportServlet with the receipt number under the ReceiptNumber
	 * key. The shared parameters come first: UserName, Password, WarehouseName, FacilityName,
	 * CustomerName.
	 */
	public String GetWarehouseReceipt(String systemurl,String username,String pswd,String warehousename,
			String facilityname,String customername,String receiptnumber) throws UnsupportedEncodingException
	{
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/ReceiptReportServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/ReceiptReportServlet?";
			
			// URLEncoder applies form encoding, so a customer name such as "A & B" becomes
			// "A+%26+B" and cannot split the query. The keys are plain ASCII words, so encoding
			// them leaves them unchanged.
			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehousename, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("ReceiptNumber", "UTF-8") + "=" + URLEncoder.encode(receiptnumber, "UTF-8");
			// baseUrl already ends in '?', so joining it to data gives a complete query with no
			// further separator.
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run; if it did, reportUrl would still be null and the method would return null
			// instead of throwing, despite its throws clause.
			uee.printStackTrace();
		}
		
		return reportUrl;
	}
	
	/**
	 * Same steps as the receipt request, aimed at the OrderReportServlet, with the order number
	 * sent under the OrderNumber key.
	 */
	public String GetShipmentOrder(String systemurl,String username,String pswd,String warehousename,
			String facilityname,String customername,String ordernumber) throws UnsupportedEncodingException
	{
		
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/OrderReportServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/OrderReportServlet?";
			
			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehousename, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("OrderNumber", "UTF-8") + "=" + URLEncoder.encode(ordernumber, "UTF-8");
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return reportUrl;

	}

	/**
	 * Targets the BillOfLadingServlet; the bill of lading number travels under the
	 * WarehouseBOLNumber key.
	 */
	public String GetBillofLading(String systemurl,String username,String pswd,String warehouseName,
			String facilityname,String customername,String billofladingNo) throws UnsupportedEncodingException
	{
		
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/BillOfLadingServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/BillOfLadingServlet?";

			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehouseName, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseBOLNumber", "UTF-8") + "=" + URLEncoder.encode(billofladingNo, "UTF-8");
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return reportUrl;
		
	}

	/**
	 * Targets the MasterBillOfLadingServlet; the master number travels under the
	 * WarehouseMBOLNumber key.
	 */
	public String GetMasterBillofLading(String systemurl,String username,String pswd,String warehousename,
			String facilityname,String customername,String masterBillofladingNo) throws UnsupportedEncodingException
	{
		
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/MasterBillOfLadingServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/MasterBillOfLadingServlet?";
			
			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehousename, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseMBOLNumber", "UTF-8") + "=" + URLEncoder.encode(masterBillofladingNo, "UTF-8");
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return reportUrl;
		
	}

	/**
	 * Targets the PickTicketServlet, but the pick ticket number is sent under the OrderNumber key,
	 * the same key the shipment order request uses; only the servlet path tells the two apart.
	 */
	public String GetPickTicket(String systemurl,String username,String pswd,String warehousename,
			String facilityname,String customername,String pickticketNo) throws UnsupportedEncodingException
	{
		
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/PickTicketServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/PickTicketServlet?";

			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehousename, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("OrderNumber", "UTF-8") + "=" + URLEncoder.encode(pickticketNo, "UTF-8");
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return reportUrl;
		
	}
	
	/**
	 * Targets the ReceiptTallySheetServlet with the same ReceiptNumber key as the receipt report,
	 * so the same inputs give two URLs that differ only in the servlet name.
	 */
	public String GetWarehouseReceiptTally(String systemurl,String username,String pswd,String warehousename,
			String facilityname,String customername,String receiptNumber) throws UnsupportedEncodingException
	{
		
		String reportUrl = null;
		
		try
		{
			String baseUrl;
			if(systemurl.contains("://"))
				baseUrl =systemurl+"/enterprise/servlet/ReceiptTallySheetServlet?";
			else
				baseUrl = "http://"+systemurl+"/enterprise/servlet/ReceiptTallySheetServlet?";
			
			String data = URLEncoder.encode("UserName", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("Password", "UTF-8") + "=" + URLEncoder.encode(pswd, "UTF-8");
			data += "&" + URLEncoder.encode("WarehouseName", "UTF-8") + "=" + URLEncoder.encode(warehousename, "UTF-8");
			data += "&" + URLEncoder.encode("FacilityName", "UTF-8") + "=" + URLEncoder.encode(facilityname, "UTF-8");
			data += "&" + URLEncoder.encode("CustomerName", "UTF-8") + "=" + URLEncoder.encode(customername, "UTF-8");
			data += "&" + URLEncoder.encode("ReceiptNumber", "UTF-8") + "=" + URLEncoder.encode(receiptNumber, "UTF-8");
			reportUrl = baseUrl + data;
		}
		catch( UnsupportedEncodingException uee )
		{
			uee.printStackTrace();
		}
		
		return reportUrl;
	}
}
