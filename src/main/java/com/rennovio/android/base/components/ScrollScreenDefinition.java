/*
 * Stores plain string settings for a scrolling screen on top of ScreenDefinition: the screens to
 * go to on accept, error, escape, success and print, a request class name, and a sort options
 * string. Each screen-name and class-name setter trims surrounding whitespace and passes null
 * through unchanged, so those getters return either null or a trimmed string.
 */
package com.rennovio.android.base.components;

public class ScrollScreenDefinition extends  ScreenDefinition {
	
	protected String acceptScreenName;
	protected String errorScreenName;
	protected String escapeScreenName;
	protected String requestClassName;
	protected String successScreenName; 
	protected String printScreenName;
	/**
	 * Kept as one raw string; setSortOptions stores it without trimming, so any leading or
	 * trailing whitespace survives.
	 */
	protected String sortOptions;
		
	public String getAcceptScreenName() {
		return acceptScreenName;
	}
	
	public void setAcceptScreenName(String acceptScreenName) {
		// The null check comes first because calling trim() on null would throw; null is stored as
		// is.
		if (acceptScreenName == null)
			this.acceptScreenName = acceptScreenName;
		else
			this.acceptScreenName = acceptScreenName.trim();	
	}
	
	public String getEscapeScreenName() {
		return escapeScreenName;
	}

	public void setEscapeScreenName(String escapeScreenName) {
		if (escapeScreenName == null)
			this.escapeScreenName = escapeScreenName;
		else
			this.escapeScreenName = escapeScreenName.trim();	
	}

	public String getSuccessScreenName() {
		return successScreenName;
	}
	
	public void setSuccessScreenName(String successScreenName) {
		if (successScreenName == null)
			this.successScreenName = successScreenName;
		else
			this.successScreenName = successScreenName.trim();	
	}
	
	public String getErrorScreenName() {
		return errorScreenName;
	}

	public void setErrorScreenName(String errorScreenName) {
		if (errorScreenName == null)
			this.errorScreenName = errorScreenName;
		else
			this.errorScreenName = errorScreenName.trim();	
	}
	
	public String getPrintScreenName() {
		return printScreenName;
	}

	public void setPrintScreenName(String printScreenName) {
		if (printScreenName == null)
			this.printScreenName = printScreenName;
		else
			this.printScreenName = printScreenName.trim();	
	}

	public String getRequestClassName() {
		return requestClassName;
	}

	public void setRequestClassName(String requestClassName) {
		if (requestClassName == null)
			this.requestClassName = requestClassName;
		else
			this.requestClassName = requestClassName.trim();	
	}

	public String getSortOptions() {
		return sortOptions;
	}

	public void setSortOptions(String sortOptions) {
		// Both branches store the same value, so null and non-null input are kept exactly as
		// given.
		if (sortOptions == null)
			this.sortOptions = sortOptions;
		else
			this.sortOptions = sortOptions;
	}
	
}
