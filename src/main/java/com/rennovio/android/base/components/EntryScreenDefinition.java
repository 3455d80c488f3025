/*
 * Extends the screen definition with the names of the screens reached on each outcome, a request
 * class name, execution and printer flags, and customer and SKU attribute options. Every name
 * setter keeps null as null and trims anything else. The printer alias setter also lower-cases.
 * Its getter fills in "default" whenever the stored alias is null or blank, so reading the alias
 * can change it.
 */
package com.rennovio.android.base.components;

public class EntryScreenDefinition extends ScreenDefinition {
    protected String successScreenName;

    protected String completeScreenName;

    protected String confirmScreenName;

    protected String exitScreenName;

    protected String nextScreenName;

    protected String escapeScreenName;

    protected String acceptScreenName;

    protected String errorScreenName;

    protected String discrepancyScreenName;

    protected String additionalInfoScreenName;

    protected String printScreenName;

    protected String requestClassName;

    /**
     * noExecute and autoExecute are independent flags; this class neither relates them nor checks
     * them against each other.
     */
    protected boolean noExecute;

    protected boolean autoExecute;

    protected boolean sendPrinterName;

    protected String printerNameAlias;

    protected boolean showCustomerAttributes;

    protected boolean showSkuAttributes;

    protected boolean captureCustomerAttributes;

    /**
     * Starts at 0 in a new instance. The setter accepts any int, including negatives, with no
     * range check.
     */
    protected int customerAttributeIndex;

    protected boolean initializeAttributesBlank;

    protected boolean editAttributesWhenBlank;

    public String getSuccessScreenName() {
        return successScreenName;
    }

    /**
     * Null is stored as null; any other value is trimmed, so " Main " becomes "Main". A blank
     * string such as "   " becomes "" rather than null. Every screen-name setter below follows
     * this same pattern.
     */
    public void setSuccessScreenName(String successScreenName) {
    	if (successScreenName == null) {
    		this.successScreenName = successScreenName;
    	}
    	else {
    		this.successScreenName = successScreenName.trim();
    	}
    }

    public String getCompleteScreenName() {
        return completeScreenName;
    }

    public void setCompleteScreenName(String completeScreenName) {
    	if (completeScreenName == null) {
    		this.completeScreenName = completeScreenName;
    	}
    	else {
    		this.completeScreenName = completeScreenName.trim();
    	}
    }
    
    public String getConfirmScreenName() {
        return confirmScreenName;
    }

    public void setConfirmScreenName(String confirmScreenName) {
    	if (confirmScreenName == null) {
    		this.confirmScreenName = confirmScreenName;
    	}
    	else {
    		this.confirmScreenName = confirmScreenName.trim();
    	}
    }
    
    public String getExitScreenName() {
        return exitScreenName;
    }

    public void setExitScreenName(String exitScreenName) {
    	if (exitScreenName == null) {
    		this.exitScreenName = exitScreenName;
    	}
    	else {
    		this.exitScreenName = exitScreenName.trim();
    	}
    }

    public String getNextScreenName() {
        return nextScreenName;
    }

    public void setNextScreenName(String nextScreenName) {
    	if (nextScreenName == null) {
    		this.nextScreenName = nextScreenName;
    	}
    	else {
    		this.nextScreenName = nextScreenName.trim();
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

    public String getAcceptScreenName() {
        return acceptScreenName;
    }

    public void setAcceptScreenName(String acceptScreenName) {
    	if (acceptScreenName == null) {
    		this.acceptScreenName = acceptScreenName;
    	}
    	else {
    		this.acceptScreenName = acceptScreenName.trim();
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

    public String getDiscrepancyScreenName() {
        return discrepancyScreenName;
    }

    public void setDiscrepancyScreenName(String discrepancyScreenName) {
    	if (discrepancyScreenName == null) {
    		this.discrepancyScreenName = discrepancyScreenName;
    	}
    	else {
    		this.discrepancyScreenName = discrepancyScreenName.trim();
    	}
    }

    public String getAdditionalInfoScreenName() {
        return additionalInfoScreenName;
    }

    public void setAdditionalInfoScreenName(String additionalInfoScreenName) {
    	if (additionalInfoScreenName == null) {
    		this.additionalInfoScreenName = additionalInfoScreenName;
    	}
    	else {
    		this.additionalInfoScreenName = additionalInfoScreenName.trim();
    	}
    }

    public String getPrintScreenName() {
        return printScreenName;
    }

    public void setPrintScreenName(String printScreenName) {
    	if (printScreenName == null) {
    		this.printScreenName = printScreenName;
    	}
    	else {
    		this.printScreenName = printScreenName.trim();
    	}
    }


    public String getRequestClassName() {
        return requestClassName;
    }

    /**
     * Stored trimmed, so a name padded with spaces is kept without them.
     */
    public void setRequestClassName(String requestClassName) {
        if (requestClassName == null) {
          this.requestClassName = requestClassName;
        }
        else {
          this.requestClassName = requestClassName.trim();
        }
    }

    public boolean isNoExecute() {
        return noExecute;
    }

    public void setNoExecute(boolean noExecute) {
        this.noExecute = noExecute;
    }

    public boolean isAutoExecute() {
        return autoExecute;
    }

    public void setAutoExecute(boolean autoExecute) {
        this.autoExecute = autoExecute;
    }

    public boolean isSendPrinterName() {
        return sendPrinterName;
    }

    public void setSendPrinterName(boolean sendPrinterName) {
        this.sendPrinterName = sendPrinterName;
    }

    /**
     * Reading has a side effect: a null or all-space alias is replaced through the setter by
     * "default", which is then stored and returned. As a result this getter never returns null or
     * blank, and a non-blank alias comes back in the lower-case, trimmed form the setter stored.
     */
    public String getPrinterNameAlias() {
        if ((printerNameAlias == null) || (printerNameAlias.trim().length() == 0)) {
            setPrinterNameAlias("default");
        }
        return printerNameAlias;
    }

    /**
     * Lower-cases, then trims, so " Zebra1 " becomes "zebra1"; null is kept. toLowerCase() with no
     * argument uses the default locale.
     */
    public void setPrinterNameAlias(String printerNameAlias) {
        this.printerNameAlias = (printerNameAlias != null) ? printerNameAlias.toLowerCase().trim() : printerNameAlias;
    }

    public boolean isShowCustomerAttributes() {
        return showCustomerAttributes;
    }

    public void setShowCustomerAttributes(boolean showCustomerAttributes) {
        this.showCustomerAttributes = showCustomerAttributes;
    }

    public boolean isShowSkuAttributes() {
        return showSkuAttributes;
    }

    public void setShowSkuAttributes(boolean showSkuAttributes) {
        this.showSkuAttributes = showSkuAttributes;
    }

    public boolean isCaptureCustomerAttributes() {
        return captureCustomerAttributes;
    }

    public void setCaptureCustomerAttributes(boolean captureCustomerAttributes) {
        this.captureCustomerAttributes = captureCustomerAttributes;
    }

    public int getCustomerAttributeIndex() {
        return customerAttributeIndex;
    }

    public void setCustomerAttributeIndex(int customerAttributeIndex) {
        this.customerAttributeIndex = customerAttributeIndex;
    }

    public boolean isInitializeAttributesBlank() {
        return initializeAttributesBlank;
    }

    public void setInitializeAttributesBlank(boolean initializeAttributesBlank) {
        this.initializeAttributesBlank = initializeAttributesBlank;
    }

    public boolean isEditAttributesWhenBlank() {
        return editAttributesWhenBlank;
    }

    public void setEditAttributesWhenBlank(boolean editAttributesWhenBlank) {
        this.editAttributesWhenBlank = editAttributesWhenBlank;
    }
}
