package com.rennovio.android.base.components;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Bundles a label, a button, a spinner and a general view for one on-screen item. All four start
 * null until set.
 */
public class ScreenComponent {
    protected TextView aLabel;
    protected Button aButton;
    protected Spinner aSpinner;
    protected View aView;
    public ScreenComponent() {
        super();
    }

    public TextView getLabel() {
        return aLabel;
    }

    public void setLabel(TextView label) {
        this.aLabel = label;
    }

    public Button getButton() {
        return aButton;
    }

    public void setButton(Button aButton) {
        this.aButton = aButton;
    }

    public View getView() {
        return aView;
    }

    public void setView(View aView) {
        this.aView = aView;
    }

	/**
	 * Returns the spinner typed as View, so callers must cast to Spinner to use spinner methods.
	 */
	public View getSpinner() {
		return aSpinner;
	}

	public void setSpinner(Spinner aSpinner) {
		this.aSpinner = aSpinner;
	}
}
