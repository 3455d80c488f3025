/*
 * Converts an XML response document into a list of TableDataSet rows, one per Result element,
 * setting each Parameter's Name and Value on the row as a string attribute. Two variants do this,
 * and they differ only in how a Parameter with an empty Value is handled.
 */
package com.rennovio.android.base.util;

import com.rennovio.android.javax.awt.table.TableDataSet;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class AndroidRequest extends DefaultHandler{

//this method returns dynamic TableDataSet collection from XML response 

public ArrayList  buildResponseObject(Document doc){

	// Rows come out in document order, and the list is empty when there is no Result element;
	// getElementsByTagName searches all descendants, so nested Result or Parameter elements are
	// picked up too.
	ArrayList tableDataSets=new ArrayList();
	Element element = doc.getDocumentElement();

	NodeList resultList = element.getElementsByTagName("Result");

	NodeList nl = doc.getDocumentElement().getElementsByTagName("Result");
	// Result node represents a row of TableDataSet
	if (nl != null && nl.getLength() > 0) {
		NodeList paramList =null;
		for (int j = 0; j < nl.getLength(); j++) 
		{
			TableDataSet aTableDataSet = new TableDataSet();

			Node aNode = resultList.item(j);

			if (aNode.getNodeType() == Node.ELEMENT_NODE) 
			{
				Element eElement = (Element) aNode;
				paramList = eElement.getElementsByTagName("Parameter");

			}

			if(paramList!=null && paramList.getLength()>0){

				for (int i = 0; i < paramList.getLength(); i++) {

					Node aParamListNode = paramList.item(i);

					if (aParamListNode.getNodeType() == Node.ELEMENT_NODE) {

						Element aParameterElement = (Element) aParamListNode;

						// Get column name using Name value inside Name/Value node for Parameter
						String columnName = aParameterElement.getElementsByTagName("Name").item(0).getChildNodes().item(0).getTextContent();
						// A Value element with no child leaves the column unset, so <Value/> adds
						// nothing to the row; a missing Name or Value element makes item(0) null
						// and the chained call throws.
						Node columnValueNode =aParameterElement.getElementsByTagName("Value").item(0).getChildNodes().item(0);

						if(columnValueNode!=null)
						{
							String columnValue = columnValueNode.getTextContent();
							aTableDataSet.setStringAttribute(columnName,columnValue);
						}
					}

				}
			}

			tableDataSets.add(aTableDataSet);
		}

	}
	return tableDataSets;

}

/**
 * Same conversion as buildResponseObject but read through getValue, so an empty Value is stored as
 * a null attribute instead of being skipped.
 */
public ArrayList abuildResponseObject(Document doc) { 
ArrayList lstTableDataSet = new ArrayList(); 
TableDataSet aTable = null; 
NodeList nodelist = doc.getDocumentElement().getElementsByTagName("Result"); 

for (int s = 0; s < nodelist.getLength(); s++) { 
                                
  if(aTable == null)
aTable = new TableDataSet();

Element element = (Element) nodelist.item(s); 

element.normalize(); 

NodeList colList = element.getElementsByTagName("Parameter"); 

for (int i = 0; i < colList.getLength(); i++) { 
Node node = colList.item(i); 

if (node.getNodeType() == Node.ELEMENT_NODE) { 

Element ecol = (Element) node; 

String colName =getValue("Name", ecol);

String colValue =getValue("Value", ecol); 

aTable.setStringAttribute(colName,colValue); 

} 

} 

lstTableDataSet.add(aTable); 
aTable = null; 

} 

return lstTableDataSet; 

} 

             

/**
 * Returns the node value of the first child of the first matching tag under element, or null when
 * that tag element has no child; the tag must be present.
 */
private static String getValue(String tag, Element element) { 

        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes(); 

        Node node = nodes.item(0); 

        return node == null ? null : node.getNodeValue(); 

      } 

}
