/*
 * Builds a tree of XMLObject nodes from an XML string with a namespace-aware pull parser and
 * returns the root element's node. A stack of tag names tracks nesting. A map keyed by tag name
 * holds the node last opened under each name. On each end tag, the pending text becomes that
 * node's value and the node joins its parent's child list. Null input throws IOException.
 */
package com.rennovio.android.server.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	
	@SuppressWarnings("unchecked")
	public static XMLObject parseXml(String xmlString) throws Exception {
		XMLObject xmlObj = null;

		if (null == xmlString) {
			throw new IOException("XML Response is null from the server");
		}
	
		HashMap map = new HashMap();
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(xmlString));
	
		int eventType = xpp.getEventType();
	
		Stack stack = null;
		String node = null;
		String data = null;
	
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_DOCUMENT) {
				stack = new Stack();
			} else if (eventType == XmlPullParser.START_TAG) {
				node = xpp.getName();
				xmlObj = new XMLObject();
				xmlObj.setName(node);
				stack.push(node);
				// The parent's text or indentation before this tag is not this element's value.
				data = null;
	
				int attribCount = xpp.getAttributeCount();
				if (attribCount > 0) {
					HashMap attribs = new HashMap(attribCount);
	
					for (int i = 0; i < attribCount; i++) {
						attribs.put(xpp.getAttributeName(i),
								xpp.getAttributeValue(i));
					}
					xmlObj.setParams(attribs);
				}
				map.put(node, xmlObj);
			} 
			
			// For <a><b>1</b></a>: when b closes, it is popped, gets the value 1 and joins a's
			// children. When a closes, the stack is empty, so a is fetched, given the pending text
			// (null here) and becomes the returned node.
			if (eventType == XmlPullParser.END_TAG) {
				 node = xpp.getName();
				String prev = (String) stack.pop(); // retrieve the element from
													// stack
	
				if (stack.size() == 0) {
					xmlObj = (XMLObject) map.get(node);
					xmlObj.setValue(data);
					
					map.put(prev, xmlObj);
				} else {
					String peek = (String) stack.get(stack.size()-1);
					if (map.containsKey(node)) {
						XMLObject child = (XMLObject) map.get(node);
						map.remove(child);
						child.setValue(data);
						XMLObject parent = (XMLObject) map.get(peek); // get the parent element
						List child_list = parent.getChilds();
						if (null == child_list) {
							child_list = new ArrayList();
						}
						child_list.add(child);
						parent.setChilds(child_list);
						map.put(peek, parent);
					}
				}
				data = null;
			} else if (eventType == XmlPullParser.TEXT) {
				// Only the last TEXT event before an end tag counts, since each one replaces data.
				data = xpp.getText();
			}
			eventType = xpp.next();
		}
		return xmlObj;
	}
	
}
