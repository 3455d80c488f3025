/*
 * Callback that receives a key code together with its key event.
 */
package com.rennovio.android.base.util;

import android.view.KeyEvent;

public interface OnCustomEventListener {
	public void onEvent(int keyCode, KeyEvent event);
}
