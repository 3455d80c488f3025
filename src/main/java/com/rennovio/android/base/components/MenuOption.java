/*
 * Describes one menu item: the screen it leads to, the text shown for it, and two flags. All four
 * fields have plain accessors.
 */
package com.rennovio.android.base.components;

public class MenuOption {
    protected String screenName;

    protected String menuText;

    protected boolean isDisplayOnly;

    protected boolean isPrinterName;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

	public boolean isDisplayOnly() {
		return isDisplayOnly;
	}

	public void setDisplayOnly(boolean isDisplayOnly) {
        this.isDisplayOnly = isDisplayOnly;
	}

    public boolean isPrinterName() {
		return isPrinterName;
	}

	/**
	 * The setter is named setIsPrinterName, not setPrinterName as with setDisplayOnly, so callers
	 * and any reflective binding must use this exact name.
	 */
	public void setIsPrinterName(boolean isPrinterName) {
        this.isPrinterName = isPrinterName;
	}
}
