// Part of the test-only replacement of the warehouse server (stubs/); not shipped with the app.
package com.rennovio.stub;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A parsed {@code <ClientRequest>} body (protocol.md §2): class name plus parameters, names ignoring case. */
public final class ClientRequest {
    private final String className;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final String userName;

    public ClientRequest(String className, Map<String, String> params, String userName) {
        this.className = className;
        this.params.putAll(params);
        this.userName = userName;
    }

    /** Parses the POST body; throws on XML that is not well-formed. */
    public static ClientRequest parse(byte[] body, String userName) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        String cls = text(doc.getDocumentElement(), "RequestClassName");
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        NodeList list = doc.getElementsByTagName("Parameter");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            String name = text(p, "Name");
            if (name != null && !name.isBlank()) params.put(name.trim(), text(p, "Value"));
        }
        return new ClientRequest(cls == null ? null : cls.trim(), params, userName);
    }

    private static String text(Element parent, String tag) {
        NodeList l = parent.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    public String className() { return className; }

    /** The UserName of the query string (form-decoded). */
    public String userName() { return userName; }

    /** Parameter value by name, ignoring case; null when not sent. */
    public String get(String name) { return params.get(name); }

    /** True when the parameter was sent with a non-blank value. */
    public boolean has(String name) { String v = params.get(name); return v != null && !v.isBlank(); }

    /** All parameters (read-only, case-insensitive names). */
    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    @Override public String toString() { return className + " " + params; }
}
