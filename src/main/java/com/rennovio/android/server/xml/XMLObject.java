package com.rennovio.android.server.xml;

import java.util.HashMap;
import java.util.List;

/**
 * One element read by XmlParser: its tag name, attributes, text and child elements.
 */
public class XMLObject {
	private String name;
	private HashMap params;
	private String value;
	private List childs;

	public void setName(String name) {
		this.name = name;
	}

	public void setParams(HashMap params) {
		this.params = params;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List getChilds() {
		return childs;
	}

	public void setChilds(List childs) {
		this.childs = childs;
	}
}
