/*
 * Adds escape and error screen names to the base screen definition. Both setters keep null as null
 * and trim other values, so a blank name becomes "" rather than null.
 */
package com.rennovio.android.base.components;

public class MenuScreenDefinition extends ScreenDefinition {
    protected String escapeScreenName;

    protected String errorScreenName;

    public String getEscapeScreenName() {
        return escapeScreenName;
    }

    public void setEscapeScreenName(String escapeScreenName) {
    	if (escapeScreenName == null) {
    		this.escapeScreenName = escapeScreenName;
    	}
    	else {
    		this.escapeScreenName = escapeScreenName.trim();
    	}
    }

    public String getErrorScreenName() {
        return errorScreenName;
    }

    public void setErrorScreenName(String errorScreenName) {
    	if (errorScreenName == null) {
    		this.errorScreenName = errorScreenName;
    	}
    	else {
    		this.errorScreenName = errorScreenName.trim();
    	}
    }
}
