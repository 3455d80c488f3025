/*
 * Builds the XML request strings the client sends, each a ClientRequest root holding a
 * RequestClassName and a Parameters list of Parameter elements with Name, Value and DataType
 * children. Two methods append raw text to a StringBuffer and take their parameters from
 * TableDataSet attributes, escaping values with StringEscapeUtils. The rest drive a fresh Android
 * XmlSerializer over a StringWriter, with fixed parameter names and values taken straight from
 * their arguments. No state is shared between calls: every method is static, creates its own
 * buffer or serializer and returns the finished string. In the serializer methods the calls must
 * come in order: setOutput, startDocument, balanced start and end tags, then endDocument before
 * the writer is read.
 */
package com.rennovio.android.server.xml;

import android.util.Xml;

import com.rennovio.android.base.request.BaseDataRequest;
import com.rennovio.android.javax.awt.table.TableCellAttribute;
import com.rennovio.android.javax.awt.table.TableDataSet;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Has no instance fields, so the static builders can be called from anywhere without setup, and
 * one call's output never depends on an earlier call.
 */
public class XMLSerializer {

	private static final String TAG = "XMLSerializer: ";

	/**
	 * Serializes only the first element of countedData; later elements are ignored. An empty list
	 * throws IndexOutOfBoundsException, and a first element that is not a TableDataSet throws
	 * ClassCastException. ClientVersion is written before RequestClassName, and both arguments are
	 * appended verbatim: a null becomes the text null, and markup characters are not escaped, so
	 * these two strings must already be valid element text.
	 */
	public static String rfEntryRequest(ArrayList countedData, String requestClassName, String clientVersion) throws Exception {

		// The raw ArrayList gives Object, so this cast is where a wrong element type fails, before
		// any XML has been built.
		TableDataSet tds = (TableDataSet) countedData.get(0);

		// The whole document is built as one line with no whitespace between tags, unlike the
		// serializer methods, which indent their output.
		StringBuffer sb = new StringBuffer();

	    // The declaration is plain text inside a Java String, so the UTF-8 it declares only holds
	    // if the caller encodes the returned string as UTF-8 when it sends it.
	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    sb.append("<ClientRequest>");
	    sb.append("<ClientVersion>"); sb.append(clientVersion);  sb.append("</ClientVersion>");
	    sb.append("<RequestClassName>"); sb.append(requestClassName); sb.append("</RequestClassName>");
	    sb.append("<Parameters>");

	    // Parameters are written in the iteration order of the key set that getAttributes()
	    // returns, so the order in the output follows that collection's order, not the order in
	    // which attributes were added unless the collection keeps it.
	    Iterator iterator = tds.getAttributes().keySet().iterator();

        while (iterator.hasNext()) {

        	// The raw Iterator returns Object; a key that is not a String throws
        	// ClassCastException here, partway through the build, and no string is returned.
        	String titleEntry = (String) iterator.next();
        	// The attribute is looked up by its key, but the Name written below comes from
        	// getName(), not from titleEntry, so the key and the sent name may differ.
        	TableCellAttribute tableCellAttribute = tds.getAttribute(titleEntry);
        	// A null value drops the whole Parameter, but an empty string does not. With
        	// attributes A holding null and B holding an empty string, only B is written, as a
        	// Parameter whose Value element is empty.
        	if (tableCellAttribute.getValue() == null) { continue; }

        	sb.append("<Parameter>");
        	// The name is appended unescaped, unlike the value on the next line, so attribute
        	// names must contain no markup characters.
        	sb.append("<Name>"); sb.append(tableCellAttribute.getName()); sb.append("</Name>");
        	// StringEscapeUtils.escapeXml turns the five XML special characters into entities. For
        	// example, the value A&B <1> is sent as A&amp;B &lt;1&gt;. Escaping is needed here
        	// because the surrounding tags are plain string appends and nothing else escapes the
        	// value. A value that is already escaped gets escaped again: &amp; becomes &amp;amp;.
        	sb.append("<Value>"); sb.append(StringEscapeUtils.escapeXml(tableCellAttribute.getValue())); sb.append("</Value>");
        	// DataType is the literal 1 for every parameter, whatever the value holds; every
        	// Parameter this class writes carries the same DataType.
        	sb.append("<DataType>"); sb.append("1"); sb.append("</DataType>");
        	sb.append("</Parameter>");

        }

        // The closing tags come after the loop, so if every value is null the result still has an
        // empty Parameters element inside a complete ClientRequest.
        sb.append("</Parameters>");
        sb.append("</ClientRequest>");

		// The buffer holds the complete document at this point; nothing is flushed or closed
		// beyond this conversion.
		return sb.toString();
	}

	/**
	 * Works like rfEntryRequest but writes no ClientVersion element, and it walks every
	 * TableDataSet in request.getData() instead of only the first. The attributes of all data sets
	 * are flattened into one Parameters list, in data-set order and then key-set order within each
	 * set. The same name in two data sets produces two Parameter elements; nothing is merged. An
	 * empty list yields an empty Parameters element.
	 */
	public static String getCustomerRequest(String requestClassName, BaseDataRequest request) throws Exception {

		// The same one-line, unindented layout as rfEntryRequest; the requestClassName argument is
		// appended verbatim, so a null becomes the text null.
		StringBuffer sb = new StringBuffer();

	    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    sb.append("<ClientRequest>");
	    sb.append("<RequestClassName>");   sb.append(requestClassName); sb.append("</RequestClassName>");
	    sb.append("<Parameters>");

	    // The unchecked cast only checks the list type here; an element that is not a TableDataSet
	    // throws ClassCastException in the for-each below, when that element is assigned to
	    // parameterData.
	    ArrayList<TableDataSet> parameters = (ArrayList<TableDataSet>)request.getData();

	    // One iterator variable is reused: it is reassigned at the start of each data set, so no
	    // state carries over between sets.
	    Iterator iterator;

	    // A null element in the list throws NullPointerException when getAttributes() is called on
	    // it.
	    for (TableDataSet parameterData : parameters) {

	    	 // Each pass covers one data set's keys in its key-set order before the next set
	    	 // starts.
	    	 iterator = parameterData.getAttributes().keySet().iterator();

	        while (iterator.hasNext()) {

	        	TableCellAttribute tableCellAttribute = parameterData.getAttribute((String) iterator.next());
	        	// The same null-value rule as rfEntryRequest: a null value drops the parameter and
	        	// an empty string keeps it with an empty Value.
	        	if (tableCellAttribute.getValue() == null) { continue; }

	        	sb.append("<Parameter>");
	        	sb.append("<Name>");  sb.append(tableCellAttribute.getName()); sb.append("</Name>");
	        	sb.append("<Value>"); sb.append(StringEscapeUtils.escapeXml(tableCellAttribute.getValue())); sb.append("</Value>");
	        	sb.append("<DataType>"); sb.append("1"); sb.append("</DataType>");
	        	sb.append("</Parameter>");
	        }

	    }

	    // Closing tags are written once, after every data set
	    sb.append("</Parameters>");
	    sb.append("</ClientRequest>");

		// The buffer already holds the closed root, so the string is a complete document.
		return sb.toString();
	}

	/**
	 * Builds a GetReceiptsRequest with three parameters, all written unconditionally and named in
	 * lower camel case (warehouseName, facilityName, customerName). A call with W1, F1 and C1
	 * yields three Parameter elements in that order, each with its argument as Value and DataType
	 * 1. It opens the sequence that every serializer method here repeats: a new serializer, output
	 * to a StringWriter, indentation on, the declaration, the ClientRequest tree, then
	 * endDocument.
	 */
	public static String getReceiptsRequest(String _warehouseName, String _facilityName, String _customerName) throws Exception {

	    // Each call gets its own serializer, so concurrent calls share nothing and there is
	    // nothing to reset afterwards.
	    XmlSerializer serializer  = Xml.newSerializer();
	    // The StringWriter collects the serialized text in memory; its content becomes the return
	    // value once endDocument has run.
	    StringWriter writer       = new StringWriter();

	    // setOutput must come before startDocument or any tag call, since those calls write into
	    // this writer.
	    serializer.setOutput(writer);
		// The indent-output feature makes the serializer put newlines and indentation between
		// elements, so the result is multi-line, unlike the one-line text of rfEntryRequest and
		// getCustomerRequest. It is set before any content is written.
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		// Writes the XML declaration with encoding UTF-8 and, because the second argument is true,
		// a standalone attribute set to yes.
		serializer.startDocument("UTF-8", true);
			   // An empty namespace string writes the tags unprefixed and adds no namespace
			   // declaration, matching the plain tag names in the StringBuffer methods.
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					// The RequestClassName text is a fixed string per method, so the parameter
					// list and this string together are all that set one request apart from
					// another.
					serializer.text("com.rennovio.application.wms.request.rf.receiving.GetReceiptsRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Parameter names are sent exactly as written, so their case matters.
							// This method uses lower camel case, while getReceiptLinesRequest
							// sends the same concepts as WarehouseName, FacilityName and
							// CustomerName; keep each method's spelling when editing it.
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							// XmlSerializer.text escapes markup characters itself, so values are
							// passed to it raw throughout this class. Running them through
							// StringEscapeUtils first would double-escape them: an input of A&B
							// would arrive as A&amp;amp;B.
							serializer.text(_warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							// DataType is passed as the string 1 because text() takes a String;
							// the number itself is never computed.
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				// Every startTag needs a matching endTag in reverse order; closing Parameters
	   				// before the last Parameter would make the serializer throw instead of
	   				// producing malformed output.
	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		// endDocument closes any tags still open and flushes the serializer, so the writer is read
		// only after this call; reading it earlier could return a truncated document.
		serializer.endDocument();

		// toString returns everything written so far; the writer is not closed, which a
		// StringWriter does not need.
		return writer.toString();
	}

	/**
	 * Builds a GetReceiptLinesRequest with four required parameters and two optional ones, names
	 * capitalized. orderNumber and customerPoNumber are added only when non-null, each on its own,
	 * so the request carries four, five or six parameters. For example, an orderNumber of O1 with
	 * a null customerPoNumber gives five parameters, the last being CustomerOrderNumber O1.
	 */
	public static String getReceiptLinesRequest(String _warehouseName, String _facilityName, String _customerName, String _receiptNumber, String orderNumber, String customerPoNumber) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.receiving.GetReceiptLinesRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Capitalized here, although getReceiptsRequest writes warehouseName
							// in lower camel case for the same argument.
							serializer.text("WarehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");


	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("FacilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("CustomerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("ReceiptNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(_receiptNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// Only null is tested, so an empty orderNumber still produces a
	   					// CustomerOrderNumber parameter with an empty Value; pass null to leave it
	   					// out.
	   					if (orderNumber != null) {

	   						serializer.startTag("", "Parameter");
			   					serializer.startTag("", "Name");
								serializer.text("CustomerOrderNumber");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(orderNumber);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");

	   					}

	   					// Independent of the order-number check: when both are present,
	   					// CustomerOrderNumber always comes before CustomerPONumber because of the
	   					// order of these two blocks.
	   					if (customerPoNumber != null) {

	   						serializer.startTag("", "Parameter");
			   					serializer.startTag("", "Name");
								serializer.text("CustomerPONumber");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(customerPoNumber);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");

	   					}

	   				// Parameters closes after the optional blocks, so omitted parameters leave no
	   				// empty placeholder elements.
	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		// The returned document holds between four and six Parameter elements, depending on the
		// two null checks.
		return writer.toString();
	}

	/**
	 * Builds a PalletLookupRequest. WarehouseName and FacilityName are always written,
	 * CustomerName and ReceiptNumber only when non-null, and ExpectedPalletID and LocationName
	 * always come last. With customerName null and receiptNumber R1, the order is WarehouseName,
	 * FacilityName, ReceiptNumber, ExpectedPalletID, LocationName. An empty string counts as
	 * present and is sent with an empty Value.
	 */
	public static String palletLookupRequest(String warehouseName, String facilityName, String customerName, String receiptNumber, String expectedPalletID, String locationName) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.receiving.PalletLookupRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("WarehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("FacilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");


	   					// Null is the only test; an empty customerName still emits CustomerName
	   					// with an empty Value.
	   					if (customerName != null) {
	   						serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("CustomerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   					// ReceiptNumber is checked on its own, so it can be sent with or without
	   					// CustomerName.
	   					if (receiptNumber != null) {
	   						serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("ReceiptNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(receiptNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   					// Written unconditionally, after the optional blocks, so ExpectedPalletID
	   					// keeps the same place relative to LocationName whichever optional
	   					// parameters are present.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("ExpectedPalletID");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(expectedPalletID);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// LocationName is the last parameter in every pallet lookup document.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("LocationName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(locationName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a document with eleven parameters, all written unconditionally in argument order. It
	 * sends the same RequestClassName string as receiptLinePreEntryRequest; the two differ only in
	 * their lot fields. This one adds Pallet Serial#, Best By Date and LOT CODE, where the other
	 * sends Lot Number and Manufacture Date. The first three names are lower camel case while the
	 * rest are capitalized.
	 */
	public static String palletReceiptLinePreEntryRequest(String warehouseName, String facilityName, String customerName, String receiptNumber, String warehouseSku, String qty, String palletSerialNumber, String bestByDate, String lotCode, String palletID, String locationName) throws Exception {
	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					// This class-name string is also written by receiptLinePreEntryRequest, so
					// changing it here does not change the other method.
					serializer.text("com.rennovio.application.wms.request.rf.receiving.ReceiptLinePreEntryRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Lower camel case for the first three names, then capitalized names
							// from ReceiptNumber on; the casing is kept exactly as sent.
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("ReceiptNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(receiptNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("WarehouseSku");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseSku);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("Qty");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(qty);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");


	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Spaces and the hash sign are ordinary characters in element text, so
							// this Name needs no escaping; it is sent exactly as Pallet Serial#.
							serializer.text("Pallet Serial#");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(palletSerialNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// The Value is the bestByDate string as passed; no date parsing or
							// formatting happens here, so its format is whatever the caller
							// supplies.
							serializer.text("Best By Date");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(bestByDate);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Sent in upper case with a space; it must match the receiver's
							// expected name character for character.
							serializer.text("LOT CODE");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(lotCode);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("PalletId");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(palletID);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("LocationName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(locationName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		// The result holds exactly eleven Parameter elements, because no block in this method is
		// conditional.
		return writer.toString();
	}

	/**
	 * Builds a document with ten parameters, all unconditional and written in argument order,
	 * under the same RequestClassName string as palletReceiptLinePreEntryRequest. In place of that
	 * method's serial number, best-by date and LOT CODE it sends Lot Number and Manufacture Date,
	 * so it has one parameter fewer. The other parameters match in name, case and order.
	 */
	public static String receiptLinePreEntryRequest(String warehouseName, String facilityName, String customerName, String receiptNumber, String warehouseSku, String qty, String lotNumber, String manufactureDate, String palletID, String locationName) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					// Identical to the class-name string in palletReceiptLinePreEntryRequest; the
					// two documents are told apart only by their parameter sets.
					serializer.text("com.rennovio.application.wms.request.rf.receiving.ReceiptLinePreEntryRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("ReceiptNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(receiptNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("WarehouseSku");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseSku);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("Qty");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(qty);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// The name has a space and mixed case, which differs from the LOT CODE
							// name in palletReceiptLinePreEntryRequest.
							serializer.text("Lot Number");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(lotNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// manufactureDate is written as given; like the other date fields in
							// this class, no conversion or validation happens here.
							serializer.text("Manufacture Date");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(manufactureDate);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("PalletId");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(palletID);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("LocationName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(locationName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a StandardPreReceiptRequest with ten parameters, all unconditional. The written order
	 * does not match the argument order: receiptNumber is the third argument but is written after
	 * customerName, and expirationDate is written before the lot argument that comes before it in
	 * the list. A positional call with receiptNumber R1 and customerName C1 therefore emits
	 * customerName C1 and then receiptNumber R1. Only the arguments named in the blocks below
	 * appear in the output.
	 */
	public static String createReceiptEntryXML(String warehouseName, String facilityName, String receiptNumber, String customerName, String warehouseSku, String qty, String asahiLot, String expirationDate, String catalogCode, String possibleDuplicate, String palletID, String locationName) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.receiving.StandardPreReceiptRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Lower camel case here, unlike the ReceiptNumber name that the
							// pre-entry methods send.
							serializer.text("receiptNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(receiptNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("WarehouseSku");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseSku);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("Qty");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(qty);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							// Expiration Date is written before the lot parameter, although the
							// lot argument comes first in the method signature.
							serializer.text("Expiration Date");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(expirationDate);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("Asahi Lot#");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(asahiLot);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("Catalog Code");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(catalogCode);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("PalletId");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(palletID);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("LocationName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(locationName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a NewReceiptRequest with five unconditional parameters: three lower camel case names,
	 * then CustomerOrderNumber and CustomerPONumber. These are the names getReceiptLinesRequest
	 * uses for its optional order and PO parameters, but here neither is null-checked, so both are
	 * written on every call.
	 */
	public static String newReceiptXML(String warehouseName, String facilityName, String customerName, String orderNumber, String customerPoNumber, String locationName) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.receiving.NewReceiptRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// Written without a null check, unlike the same parameter in
	   					// getReceiptLinesRequest.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("CustomerOrderNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(orderNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// The last parameter written; only the arguments used in these blocks
	   					// appear in the output.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("CustomerPONumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerPoNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

		   			serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");


		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a DoDirectedPickRequest. Seven parameters are always written: warehouseName,
	 * facilityName, CustomerName, OrderNumber, WarehouseSku, QtyPicked and LocationName, the last
	 * taken from binLocationName. Five are optional and are tested with length() > 0:
	 * CustomerLotReference, WarehouseLotReference, PalletId, ToLocationName from moveToLocation
	 * and ToPalletId from moveToPallet. Because the test calls length() directly, a null optional
	 * argument throws NullPointerException and no string is returned; callers pass an empty string
	 * to leave a parameter out.
	 */
	public static String directedPickXMLDocument(String warehouseName, String facilityName, String orderNumber, String customerName, String warehouseSku, String customerLotReference, String warehouseLotReference, String qtyPicked, String palletID, String moveToPallet, String binLocationName, String moveToLocation) throws Exception{

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.shipping.DoDirectedPickRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("CustomerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("OrderNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(orderNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("WarehouseSku");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseSku);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// Only an empty string omits the parameter: a single space has length 1
	   					// and is sent as a one-space Value.
	   					if (customerLotReference.length() > 0) {
		   					serializer.startTag("", "Parameter");
		   						serializer.startTag("", "Name");
								serializer.text("CustomerLotReference");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(customerLotReference);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   					// Checked separately from the customer lot, so either lot reference, both
	   					// or neither can be sent, always customer before warehouse.
	   					if (warehouseLotReference.length() > 0) {
		   					serializer.startTag("", "Parameter");
		   						serializer.startTag("", "Name");
								serializer.text("WarehouseLotReference");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(warehouseLotReference);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");

	   					}

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("QtyPicked");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(qtyPicked);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// LocationName is unconditional and takes binLocationName, the argument
	   					// listed just before moveToLocation in the signature.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("LocationName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(binLocationName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// The optional PalletId comes after LocationName, so its position shifts
	   					// only through the two optional lot parameters before it.
	   					if (palletID.length() > 0) {
		   					serializer.startTag("", "Parameter");
		   						serializer.startTag("", "Name");
								serializer.text("PalletId");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(palletID);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   					// ToLocationName is written before ToPalletId, the reverse of the argument
	   					// order (moveToPallet comes before moveToLocation in the signature).
	   					if (moveToLocation.length() > 0) {
		   					serializer.startTag("", "Parameter");
		   						serializer.startTag("", "Name");
								serializer.text("ToLocationName");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(moveToLocation);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   					// With moveToPallet P2 and moveToLocation empty, the document ends with
	   					// PalletId, if given, followed by ToPalletId P2.
	   					if (moveToPallet.length() > 0) {
		   					serializer.startTag("", "Parameter");
		   						serializer.startTag("", "Name");
								serializer.text("ToPalletId");
			   					serializer.endTag("", "Name");
			   					serializer.startTag("", "Value");
								serializer.text(moveToPallet);
			   					serializer.endTag("", "Value");
				   				serializer.startTag("", "DataType");
								serializer.text("1");
			   					serializer.endTag("", "DataType");

		   					serializer.endTag("", "Parameter");
	   					}

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a GetOrdersRequest with three unconditional lower camel case parameters. The body is
	 * the same as getOrdersToShipRequestXML and getOrdersToLoadRequestXML except for the
	 * RequestClassName string.
	 */
	public static String getOrdersRequestXML(String _warehouseName, String _facilityName, String _customerName) throws Exception {

		// The local is named serialier here and in two sibling methods; it is an ordinary per-call
		// serializer like the others.
		XmlSerializer serialier = Xml.newSerializer();
		StringWriter writer     = new StringWriter();

		serialier.setOutput(writer);
		serialier.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		serialier.startDocument("UTF-8", true);

			serialier.startTag("", "ClientRequest");
				serialier.startTag("", "RequestClassName");
				serialier.text("com.rennovio.application.wms.request.rf.shipping.GetOrdersRequest");
				serialier.endTag("", "RequestClassName");
				serialier.startTag("", "Parameters");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("warehouseName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_warehouseName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("facilityName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_facilityName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					// The source indentation of this block has no effect on the output; the
					// serializer indents by element depth, so this Parameter comes out at the same
					// depth as the two above it.
					serialier.startTag("", "Parameter");
					serialier.startTag("", "Name");
					serialier.text("customerName");
					serialier.endTag("", "Name");
					serialier.startTag("", "Value");
					serialier.text(_customerName);
					serialier.endTag("", "Value");
					serialier.startTag("", "DataType");
					serialier.text("1");
					serialier.endTag("", "DataType");
				serialier.endTag("", "Parameter");

				serialier.endTag("", "Parameters");
			serialier.endTag("", "ClientRequest");

		serialier.endDocument();


		return writer.toString();

	}

	/**
	 * Builds a document under the same RequestClassName string as getOrdersToShipRequest, but with
	 * lower camel case names and no WaveNumber. Callers that need the wave filter use the other
	 * method; this one always sends exactly three parameters.
	 */
	public static String getOrdersToShipRequestXML(String _warehouseName, String _facilityName, String _customerName) throws Exception {

		XmlSerializer serialier = Xml.newSerializer();
		StringWriter writer     = new StringWriter();

		serialier.setOutput(writer);
		serialier.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		serialier.startDocument("UTF-8", true);

			serialier.startTag("", "ClientRequest");
				serialier.startTag("", "RequestClassName");
				// The same class-name string that getOrdersToShipRequest writes.
				serialier.text("com.rennovio.application.wms.request.rf.shipping.GetOrdersToShipRequest");
				serialier.endTag("", "RequestClassName");
				serialier.startTag("", "Parameters");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("warehouseName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_warehouseName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("facilityName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_facilityName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					serialier.startTag("", "Parameter");
					serialier.startTag("", "Name");
					serialier.text("customerName");
					serialier.endTag("", "Name");
					serialier.startTag("", "Value");
					serialier.text(_customerName);
					serialier.endTag("", "Value");
					serialier.startTag("", "DataType");
					serialier.text("1");
					serialier.endTag("", "DataType");
				serialier.endTag("", "Parameter");

				serialier.endTag("", "Parameters");
			serialier.endTag("", "ClientRequest");

		serialier.endDocument();


		return writer.toString();

	}

	/**
	 * Builds a GetPicksRequest with four unconditional lower camel case parameters ending in
	 * orderNumber. The parameter set matches getPicksToLoadRequest; only the RequestClassName
	 * string differs.
	 */
	public static String getOrderPicksRequest(String warehouseName, String facilityName, String customerName, String orderNumber) throws Exception {

		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.shipping.GetPicksRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");

		   				serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("warehouseName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(warehouseName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   					// orderNumber is lower camel case here, while directedPickXMLDocument and
	   					// addOrdersToBillOfLadingRequest send OrderNumber.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("orderNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(orderNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");

	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a GetOrdersToLoadRequest from the same three parameters as getOrdersRequestXML; only
	 * the RequestClassName text differs.
	 */
	public static String getOrdersToLoadRequestXML(String _warehouseName, String _facilityName, String _customerName) throws Exception {

		XmlSerializer serialier = Xml.newSerializer();
		StringWriter writer     = new StringWriter();

		serialier.setOutput(writer);
		serialier.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		serialier.startDocument("UTF-8", true);

			serialier.startTag("", "ClientRequest");
				serialier.startTag("", "RequestClassName");
				// The only line that sets this document apart from getOrdersRequestXML and
				// getOrdersToShipRequestXML.
				serialier.text("com.rennovio.application.wms.request.rf.shipping.GetOrdersToLoadRequest");
				serialier.endTag("", "RequestClassName");
				serialier.startTag("", "Parameters");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("warehouseName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_warehouseName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					serialier.startTag("", "Parameter");
						serialier.startTag("", "Name");
						serialier.text("facilityName");
						serialier.endTag("", "Name");
						serialier.startTag("", "Value");
						serialier.text(_facilityName);
						serialier.endTag("", "Value");
						serialier.startTag("", "DataType");
						serialier.text("1");
						serialier.endTag("", "DataType");
					serialier.endTag("", "Parameter");

					serialier.startTag("", "Parameter");
					serialier.startTag("", "Name");
					serialier.text("customerName");
					serialier.endTag("", "Name");
					serialier.startTag("", "Value");
					serialier.text(_customerName);
					serialier.endTag("", "Value");
					serialier.startTag("", "DataType");
					serialier.text("1");
					serialier.endTag("", "DataType");
				serialier.endTag("", "Parameter");

				serialier.endTag("", "Parameters");
			serialier.endTag("", "ClientRequest");

		serialier.endDocument();


		return writer.toString();

	}

	/**
	 * Builds a GetPicksToLoadRequest with the same four parameters, names and order as
	 * getOrderPicksRequest; only the RequestClassName text differs.
	 */
	public static String getPicksToLoadRequest(String warehouseName, String facilityName, String customerName, String orderNumber) throws Exception {

		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.shipping.GetPicksToLoadRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						serializer.text("warehouseName");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(warehouseName);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
							serializer.text("facilityName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(facilityName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("customerName");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(customerName);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					// orderNumber is the last of four unconditional parameters; a null or
	   					// empty value is passed straight to text() without any check.
	   					serializer.startTag("", "Parameter");
		   					serializer.startTag("", "Name");
							serializer.text("orderNumber");
		   					serializer.endTag("", "Name");
		   					serializer.startTag("", "Value");
							serializer.text(orderNumber);
		   					serializer.endTag("", "Value");
			   				serializer.startTag("", "DataType");
							serializer.text("1");
		   					serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a DoDirectedLoadRequest. Five parameters are always written: warehouseName,
	 * facilityName, orderNumber, palletId and LoadToLocationName from moveToLocation. QtyPicked is
	 * added last, only when qtyPicked is non-null. There is no customer parameter. For example,
	 * qtyPicked 0 is still sent, because only null is tested.
	 */
	public static String doDirectedLoadRequest(String warehouseName, String facilityName, String orderNumber, String palletID, String moveToLocation, String qtyPicked) throws Exception {
		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);
			   serializer.startTag("", "ClientRequest");
	   				serializer.startTag("", "RequestClassName");
					serializer.text("com.rennovio.application.wms.request.rf.shipping.DoDirectedLoadRequest");
	   				serializer.endTag("", "RequestClassName");
	   				serializer.startTag("", "Parameters");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						serializer.text("warehouseName");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(warehouseName);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						serializer.text("facilityName");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(facilityName);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						serializer.text("orderNumber");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(orderNumber);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						// The name is palletId with a lower-case p and d, unlike the PalletId
	   						// written by the pick and move methods; the receiver gets it exactly
	   						// as written.
	   						serializer.text("palletId");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(palletID);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");

	   					// moveToLocation is sent as LoadToLocationName, not the ToLocationName
	   					// used by the move and pick methods.
	   					serializer.startTag("", "Parameter");
	   						serializer.startTag("", "Name");
	   						serializer.text("LoadToLocationName");
	   						serializer.endTag("", "Name");
	   						serializer.startTag("", "Value");
	   						serializer.text(moveToLocation);
	   						serializer.endTag("", "Value");
	   						serializer.startTag("", "DataType");
	   						serializer.text("1");
	   						serializer.endTag("", "DataType");
	   					serializer.endTag("", "Parameter");


	   					// Null is the only test, so an empty qtyPicked is still sent with an empty
	   					// Value; pass null to omit it.
	   					if (qtyPicked != null) {

	   						serializer.startTag("", "Parameter");
	   							serializer.startTag("", "Name");
	   							serializer.text("QtyPicked");
	   							serializer.endTag("", "Name");
	   							serializer.startTag("", "Value");
	   							serializer.text(qtyPicked);
	   							serializer.endTag("", "Value");
	   							serializer.startTag("", "DataType");
	   							serializer.text("1");
	   							serializer.endTag("", "DataType");
	   						serializer.endTag("", "Parameter");

	   					}

	   				serializer.endTag("", "Parameters");
			   serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a StandardMoveRequest with eight unconditional parameters. The order is
	 * WarehouseName, FacilityName, CustomerName, PalletId from receivedPalletID, LocationName from
	 * binLocation, Qty, ToPalletId from moveToPalletID and ToLocationName from moveToBinLocation.
	 * qty is the last argument but the sixth parameter, so the written order does not follow the
	 * signature.
	 */
	public static String standardMoveXML(String warehouseName, String facilityName, String customerName, String receivedPalletID, String binLocation, String moveToPalletID, String moveToBinLocation, String qty) throws Exception {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

		serializer.startTag("", "RequestClassName");
		serializer.text("com.rennovio.application.wms.request.rf.inventory.StandardMoveRequest");
		serializer.endTag("", "RequestClassName");

		serializer.startTag("", "Parameters");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("WarehouseName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(warehouseName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("FacilityName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(facilityName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("CustomerName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(customerName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("PalletId");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(receivedPalletID);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("LocationName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(binLocation);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				// Qty is placed between the source location and the destination pallet, although
				// the qty argument comes last in the method signature.
				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("Qty");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(qty);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				// Destination pallet is written before destination location, matching the argument
				// order for these two.
				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("ToPalletId");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(moveToPalletID);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("ToLocationName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(moveToBinLocation);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

		serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a MoveByIdRequest with four unconditional parameters: WarehouseName, FacilityName,
	 * PalletId from receivedPalletID and ToLocationName from moveToBinLocation. Unlike
	 * standardMoveXML it sends no customer, source location, quantity or destination pallet.
	 */
	public static String moveByIdRequest(String warehouseName, String facilityName, String receivedPalletID, String moveToBinLocation) throws Exception {
		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

			serializer.startTag("", "RequestClassName");
			serializer.text("com.rennovio.application.wms.request.rf.inventory.MoveByIdRequest");
			serializer.endTag("", "RequestClassName");

			serializer.startTag("", "Parameters");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WarehouseName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(warehouseName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("FacilityName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(facilityName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("PalletId");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(receivedPalletID);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("ToLocationName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(moveToBinLocation);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

			serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Writes the same eight parameters, with the same names and order, as standardMoveXML; only
	 * the RequestClassName text differs. The argument list is also identical, so the two methods
	 * can be swapped at a call site with no change other than the request class sent.
	 */
	public static String inventoryMoveRequest(String warehouseName, String facilityName, String customerName, String receivedPalletID, String binLocation, String moveToPalletID, String moveToBinLocation, String qty) throws Exception {

		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

			serializer.startTag("", "RequestClassName");
			serializer.text("com.rennovio.application.wms.request.rf.inventory.MoveByIdRequest");
			serializer.endTag("", "RequestClassName");

			// From here on the body matches standardMoveXML parameter for parameter.
			serializer.startTag("", "Parameters");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WarehouseName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(warehouseName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("FacilityName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(facilityName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("CustomerName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(customerName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("PalletId");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(receivedPalletID);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("LocationName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(binLocation);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("Qty");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(qty);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("ToPalletId");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(moveToPalletID);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("ToLocationName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(moveToBinLocation);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

			serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds an InventoryInquiryRequest. WarehouseName, FacilityName and CustomerName are always
	 * written. The three filters WarehouseSku, PalletId and LocationName are each written only
	 * when their argument is non-null and non-empty. With sku ABC, a null pallet and an empty
	 * location, only WarehouseSku is added, giving four parameters.
	 */
	public static String inventoryInquiryRequest(String warehouseName, String facilityName, String customerName, String warehouseSku, String picksToBePickedPallet, String picksToBePickedLocation) throws Exception {
		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

		serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

			serializer.startTag("", "RequestClassName");
			serializer.text("com.rennovio.application.wms.request.rf.inventory.InventoryInquiryRequest");
			serializer.endTag("", "RequestClassName");

			serializer.startTag("", "Parameters");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WarehouseName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(warehouseName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("FacilityName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(facilityName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");


					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("CustomerName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(customerName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");


					// The null test runs first and && short-circuits, so a null sku skips length()
					// and throws nothing, unlike the length-only checks in
					// directedPickXMLDocument.
					if (warehouseSku != null && warehouseSku.length() > 0) {
						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("WarehouseSku");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(warehouseSku);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");
					}


					// picksToBePickedPallet is sent under the name PalletId when present; the
					// filters are independent and keep this fixed order.
					if (picksToBePickedPallet != null && picksToBePickedPallet.length() > 0) {
						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("PalletId");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(picksToBePickedPallet);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");
					}


					// picksToBePickedLocation is sent as LocationName; with all three filters
					// empty the request carries only the three scope parameters.
					if (picksToBePickedLocation != null && picksToBePickedLocation.length() > 0) {
						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("LocationName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(picksToBePickedLocation);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");
					}

			serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds an AddOrdersToBillOfLadingRequest with four unconditional parameters ending in
	 * OrderNumber. One order number per call is sent; there is no loop or list here.
	 */
	public static String addOrdersToBillOfLadingRequest(String warehouseName, String facilityName, String customerName, String orderNumber) throws Exception {
		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

			serializer.startTag("", "RequestClassName");
			serializer.text("com.rennovio.application.wms.request.task.AddOrdersToBillOfLadingRequest");
			serializer.endTag("", "RequestClassName");

			serializer.startTag("", "Parameters");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WarehouseName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(warehouseName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("FacilityName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(facilityName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("CustomerName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(customerName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					// A single OrderNumber element carries whatever string is passed, written as
					// given.
					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("OrderNumber");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(orderNumber);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

			serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a document under the GetOrdersToShipRequest class name with capitalized names and an
	 * optional fourth parameter, WaveNumber, added only when waveNumber is non-null. With a null
	 * waveNumber it sends the same three concepts as getOrdersToShipRequestXML, but capitalized.
	 */
	public static String getOrdersToShipRequest(String warehouseName, String facilityName, String customerName, String waveNumber) throws Exception {

		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "ClientRequest");

		serializer.startTag("", "RequestClassName");
		serializer.text("com.rennovio.application.wms.request.rf.shipping.GetOrdersToShipRequest");
		serializer.endTag("", "RequestClassName");

		serializer.startTag("", "Parameters");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("WarehouseName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(warehouseName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("FacilityName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(facilityName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				serializer.startTag("", "Parameter");
					serializer.startTag("", "Name");
					serializer.text("CustomerName");
					serializer.endTag("", "Name");
					serializer.startTag("", "Value");
					serializer.text(customerName);
					serializer.endTag("", "Value");
					serializer.startTag("", "DataType");
					serializer.text("1");
					serializer.endTag("", "DataType");
				serializer.endTag("", "Parameter");

				// Null omits WaveNumber; an empty string still sends it with an empty Value.
				if (waveNumber != null) {
					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WaveNumber");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(waveNumber);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");
				}

		serializer.endTag("", "Parameters");

		serializer.endTag("", "ClientRequest");
		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a DoDirectedShipRequest. WarehouseName, FacilityName and OrderNumber are always
	 * written; SealNumberOne, SealNumberTwo, EquipmentNumber and Temperature are each added only
	 * when non-null, in that fixed order. For example, with only sealNumberOne S1 and temperature
	 * 34 given, the result has five parameters: the three required ones, then SealNumberOne S1,
	 * then Temperature 34.
	 */
	public static String doShipRequest(String warehouseName, String facilityName, String orderNumber, String sealNumberOne, String sealNumberTwo, String equipmentNumber, String temperature) throws Exception {

		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

			serializer.startTag("", "ClientRequest");

				serializer.startTag("", "RequestClassName");
				serializer.text("com.rennovio.application.wms.request.rf.shipping.DoDirectedShipRequest");
				serializer.endTag("", "RequestClassName");

					serializer.startTag("", "Parameters");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("WarehouseName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(warehouseName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("FacilityName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(facilityName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("OrderNumber");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(orderNumber);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						// Each optional block tests only its own argument, so SealNumberTwo can be
						// sent without SealNumberOne.
						if (sealNumberOne != null) {

							serializer.startTag("", "Parameter");
								serializer.startTag("", "Name");
								serializer.text("SealNumberOne");
								serializer.endTag("", "Name");
								serializer.startTag("", "Value");
								serializer.text(sealNumberOne);
								serializer.endTag("", "Value");
								serializer.startTag("", "DataType");
								serializer.text("1");
								serializer.endTag("", "DataType");
							serializer.endTag("", "Parameter");

						}

						// An empty sealNumberTwo passes the null test and is sent with an empty
						// Value.
						if (sealNumberTwo != null) {

							serializer.startTag("", "Parameter");
								serializer.startTag("", "Name");
								serializer.text("SealNumberTwo");
								serializer.endTag("", "Name");
								serializer.startTag("", "Value");
								serializer.text(sealNumberTwo);
								serializer.endTag("", "Value");
								serializer.startTag("", "DataType");
								serializer.text("1");
								serializer.endTag("", "DataType");
							serializer.endTag("", "Parameter");

						}

						// EquipmentNumber follows the seals whenever it is present, regardless of
						// which seals were sent.
						if (equipmentNumber != null) {

							serializer.startTag("", "Parameter");
								serializer.startTag("", "Name");
								serializer.text("EquipmentNumber");
								serializer.endTag("", "Name");
								serializer.startTag("", "Value");
								serializer.text(equipmentNumber);
								serializer.endTag("", "Value");
								serializer.startTag("", "DataType");
								serializer.text("1");
								serializer.endTag("", "DataType");
							serializer.endTag("", "Parameter");

						}

						// temperature is sent as a string exactly as given; no unit or number
						// format is applied here.
						if (temperature != null) {

							serializer.startTag("", "Parameter");
								serializer.startTag("", "Name");
								serializer.text("Temperature");
								serializer.endTag("", "Name");
								serializer.startTag("", "Value");
								serializer.text(temperature);
								serializer.endTag("", "Value");
								serializer.startTag("", "DataType");
								serializer.text("1");
								serializer.endTag("", "DataType");
							serializer.endTag("", "Parameter");

						}


					serializer.endTag("", "Parameters");

			serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a ShipmentOrderNoteRequest. The note is passed raw to text(), which escapes it: a
	 * note of a < b & c arrives as a &lt; b &amp; c.
	 */
	public static String shipmentOrderNote(String warehouseName, String facilityName, String orderNumber, String customerName, String note) throws Exception {

		// Follows the same serializer sequence as the other builders, with five unconditional
		// parameters and the note last.
		XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

			serializer.startTag("", "ClientRequest");

				serializer.startTag("", "RequestClassName");
				serializer.text("com.rennovio.application.wms.request.business.ShipmentOrderNoteRequest");
				serializer.endTag("", "RequestClassName");

				serializer.startTag("", "Parameters");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("WarehouseName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(warehouseName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("FacilityName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(facilityName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");


					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("OrderNumber");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(orderNumber);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					// CustomerName comes after OrderNumber here, whereas
					// addOrdersToBillOfLadingRequest writes CustomerName first; each method's
					// order is fixed by its statement sequence.
					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("CustomerName");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(customerName);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");

					serializer.startTag("", "Parameter");
						serializer.startTag("", "Name");
						serializer.text("Note");
						serializer.endTag("", "Name");
						serializer.startTag("", "Value");
						serializer.text(note);
						serializer.endTag("", "Value");
						serializer.startTag("", "DataType");
						serializer.text("1");
						serializer.endTag("", "DataType");
					serializer.endTag("", "Parameter");


				serializer.endTag("", "Parameters");

			serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a RunBillingRequest with seven unconditional parameters: the usual three scope
	 * parameters, then DateOption, BillOption, StartDate and EndDate. Every value, dates included,
	 * is written as the caller's string; this method neither checks that startDate is before
	 * endDate nor enforces a date format.
	 */
	public static String runBillingRequest(String warehouseName, String facilityName, String customerName, String dateOption, String billOption, String startDate, String endDate) throws Exception{

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

			serializer.startTag("", "ClientRequest");

				serializer.startTag("", "RequestClassName");
				serializer.text("com.rennovio.application.wms.request.task.RunBillingRequest");
				serializer.endTag("", "RequestClassName");


					serializer.startTag("", "Parameters");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("WarehouseName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(warehouseName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("FacilityName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(facilityName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");


						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("CustomerName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(customerName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("DateOption");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(dateOption);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("BillOption");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(billOption);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						// StartDate and EndDate are written as given; any range check or format
						// rule belongs to the caller or the receiver, not to this builder.
						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("StartDate");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(startDate);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

						serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("EndDate");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(endDate);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

					serializer.endTag("", "Parameters");

			serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

	/**
	 * Builds a CustomerSkuAttributeRequest with a single CustomerName parameter and no warehouse
	 * or facility parameters, the shortest document in this class.
	 */
	public static String getCustomerAttributes(String customerName) throws Exception {

	    XmlSerializer serializer  = Xml.newSerializer();
	    StringWriter writer       = new StringWriter();

	    serializer.setOutput(writer);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		serializer.startDocument("UTF-8", true);

			serializer.startTag("", "ClientRequest");

				serializer.startTag("", "RequestClassName");
				serializer.text("com.rennovio.application.wms.request.business.CustomerSkuAttributeRequest");
				serializer.endTag("", "RequestClassName");

					serializer.startTag("", "Parameters");

							// The Parameters element always holds exactly this one Parameter,
							// whatever customerName contains.
							serializer.startTag("", "Parameter");
							serializer.startTag("", "Name");
							serializer.text("CustomerName");
							serializer.endTag("", "Name");
							serializer.startTag("", "Value");
							serializer.text(customerName);
							serializer.endTag("", "Value");
							serializer.startTag("", "DataType");
							serializer.text("1");
							serializer.endTag("", "DataType");
						serializer.endTag("", "Parameter");

					serializer.endTag("", "Parameters");

			serializer.endTag("", "ClientRequest");

		serializer.endDocument();

		return writer.toString();
	}

}
