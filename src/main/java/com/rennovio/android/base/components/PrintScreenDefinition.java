/*
 * Adds success and error screen names, a request class name and a printer alias to the base screen
 * definition. The three name setters keep null and trim anything else. The alias setter
 * lower-cases and trims, and the alias getter substitutes "default" whenever the stored value is
 * null or blank.
 */
package com.rennovio.android.base.components;

public class PrintScreenDefinition extends ScreenDefinition {
    protected String successScreenName;

    protected String errorScreenName;

    protected String requestClassName;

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

    public String getRequestClassName() {
        return requestClassName;
    }

    public void setRequestClassName(String requestClassName) {
    	if (requestClassName == null) {
    		this.requestClassName = requestClassName;
    	}
    	else {
    		this.requestClassName = requestClassName.trim();
    	}
    }

    /**
     * Calling this getter can write the field: a null or blank alias is replaced by "default"
     * through the setter before it is returned. It therefore never returns null or an empty
     * string.
     */
    public String getPrinterNameAlias() {
        if ((printerNameAlias == null) || (printerNameAlias.trim().length() == 0)) {
            setPrinterNameAlias("default");
        }
        return printerNameAlias;
    }

    /**
     * " Office " is stored as "office"; null stays null and is later replaced by the getter.
     */
    public void setPrinterNameAlias(String printerNameAlias) {
        this.printerNameAlias = (printerNameAlias != null) ? printerNameAlias.toLowerCase().trim() : printerNameAlias;
    }
}
