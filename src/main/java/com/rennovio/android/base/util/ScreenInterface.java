/*
 * Declares one no-argument method, showTextView, that implementers must provide.
 */
package com.rennovio.android.base.util;

public interface ScreenInterface {

	public void showTextView();
}
