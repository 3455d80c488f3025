/*
 * Adds success, escape and error screen names and a printer alias to the base screen definition.
 * The name setters trim non-null values and keep null. The alias is lower-cased and trimmed on
 * write, and read back as "default" when it is null or blank.
 */
package com.rennovio.android.base.components;

public class PrinterSelectScreenDefinition extends ScreenDefinition {
    protected String successScreenName;

    protected String escapeScreenName;

    protected String errorScreenName;

    protected String printerNameAlias;

    public String getSuccessScreenName() {
        return successScreenName;
    }

    public void setSuccessScreenName(String successScreenName) {
    	if (successScreenName == null) {
    		this.successScreenName = successScreenName;
    	}
    	else {
    		this.successScreenName = successScreenName.trim();
    	}
    }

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

    /**
     * A null or blank alias is overwritten with "default" on first read, so this getter mutates
     * state and never returns null or an empty string.
     */
    public String getPrinterNameAlias() {
        if ((printerNameAlias == null) || (printerNameAlias.trim().length() == 0)) {
            setPrinterNameAlias("default");
        }
        return printerNameAlias;
    }

    /**
     * Null passes through unchanged. Anything else is lower-cased and then trimmed, so "  LAB2 "
     * becomes "lab2".
     */
    public void setPrinterNameAlias(String printerNameAlias) {
        this.printerNameAlias = (printerNameAlias != null) ? printerNameAlias.toLowerCase().trim() : printerNameAlias;
    }
}
