/*
 * Collects Name and Value pairs from a reply as a SAX handler, turning each Parameter element into
 * an OrderList item. startElement opens a new item per Parameter and a new buffer per Name or
 * Value. characters fills the buffer, and endElement copies it into the item and adds the item
 * when its Parameter closes. Each Result start replaces the list, and getParsedItems returns null
 * if no Result was seen.
 */
package com.rennovio.android.server.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResponseHandler extends DefaultHandler {

	// ===========================================================
    // Fields
    // ===========================================================
    private boolean inItem = false;
    private StringBuffer buf;
    private OrderList parameter;
    private ArrayList<OrderList> feedItems;

    // ===========================================================
    // Getter & Setter
    // ===========================================================

   public ArrayList<OrderList> getParsedItems() {
        return this.feedItems;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {
        // Names are matched on localName, which SAX fills in only when the parser is
        // namespace-aware.
        if ("Result".equals(localName)) {
                feedItems = new ArrayList<OrderList>();
        } else if ("Parameter".equals(localName)) {
        		parameter = new OrderList();
                this.inItem = true;
        } else if ("Name".equals(localName) && inItem) {
                this.buf = new StringBuffer();
        } else if ("Value".equals(localName) && inItem) {
                this.buf = new StringBuffer();
        }
}

@Override
public void endElement(String uri, String localName, String qName) {
        if ("Parameter".equals(localName) && inItem) {
                // Each Parameter's OrderList is added when it closes, giving one item per Parameter.
                feedItems.add(parameter);
        } else if ("Result".equals(localName)) {
                this.inItem = false;
        } else if ("Name".equals(localName) && inItem) {
                this.parameter.name= this.buf.toString();
        } else if ("Value".equals(localName) && inItem) {
                this.parameter.value= this.buf.toString();
        }
        // Clearing the buffer after every end tag stops characters from collecting text outside a
        // Name or Value element.
        this.buf = null;
}

@Override
public void characters(char[] ch, int start, int length) {
        // SAX may split one text node across several characters calls, so text is appended rather
        // than assigned.
        if (this.buf != null)
            for (int i = start; i < start + length; i++) {
                    this.buf.append(ch[i]);
            }
}
    
    
    
    
    // ===========================================================
    // Inner Class
    // ===========================================================
    public class OrderList {
        public String name;
        public String value;
        public String dataType;

        @Override
        public String toString() {
                return this.name;
        }
    }
    
}
