/*
 * A focusable Android view that stores one OnCustomEventListener given through
 * setCustomEventListener.
 */
package com.rennovio.android.base.screens;

import android.content.Context;
import android.view.View;

import com.rennovio.android.base.util.OnCustomEventListener;

public class CustomView extends View {

    OnCustomEventListener mListener;

    @SuppressWarnings("deprecation")
	public CustomView(Context context) {
        super(context);
        // Focusable so the view can receive key events and focus.
        setFocusable(true);
    }
    
    public void setCustomEventListener(OnCustomEventListener eventListener) {
        mListener= eventListener;
    }
}
