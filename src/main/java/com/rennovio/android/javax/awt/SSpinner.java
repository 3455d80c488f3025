/*
 * Extends the Android Spinner with its own list of SSpinnerElement entries, so a spinner position
 * can be mapped to a data value and back. addItem appends entries in order. setSelectedDataValue
 * selects the first entry whose data value matches. getSelectedDataValue reads the entry at the
 * selected position, so the list's order must match the spinner's item order.
 */
package com.rennovio.android.javax.awt;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class SSpinner extends Spinner  implements AdapterView.OnItemSelectedListener {

	/**
	 * Created on the first addItem call; index i is read as the entry for spinner position i by
	 * both selection methods.
	 */
	protected ArrayList spinnerElements;
	/**
	 * When true, a null value passed to setSelectedDataValue that matches nothing falls back to
	 * position 0 if the first entry's data value is "0".
	 */
	protected boolean treatNullAsZero = true;
    ArrayAdapter<CharSequence> adapter;
	Spinner spinner;



    public SSpinner(Context context) {
		super(context);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The looked-up item is not used, so a selection change has no effect here and is only
		// read later through getSelectedDataValue.
		parent.getItemAtPosition(position);
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}
	
	public void addItem( SSpinnerElement spinnerElement) {
		if (spinnerElements == null) {
			spinnerElements = new ArrayList();
		}
		spinnerElements.add( spinnerElement);
		
	}
	
	public void addItem( Object spinnerElement) {
		// Uses toString for both display text and data value, so Integer 5 becomes an entry with
		// "5" and "5".
		addItem( new SSpinnerElement( spinnerElement.toString(), spinnerElement.toString()));
	}
	
	public void setSelectedDataValue( String dataValue) {
		// With no entries, only the edit-mode preview path selects anything, by looking the raw
		// value up in the adapter.
		if (spinnerElements == null || spinnerElements.size() == 0) {
            if(isInEditMode()){
               super.setSelection(adapter.getPosition(dataValue));
            }
			return;
		}
		SSpinnerElement spinnerElement;
		for (int i = 0; i < spinnerElements.size(); i++) {
			spinnerElement = ( SSpinnerElement) spinnerElements.get( i);
			// A null on only one side can never match, so that entry is skipped.
			if (( spinnerElement.getDataValue() == null && dataValue != null) || 
					(spinnerElement.getDataValue() != null && dataValue == null)) {
				continue;
			}
			if (spinnerElement.getDataValue() == null && dataValue == null) {
				setSelection( i);
				return;
			}
			// The comparison ignores case, so "abc" selects an entry whose data value is "ABC".
			if ( spinnerElement.getDataValue().compareToIgnoreCase( dataValue) == 0) {
				setSelection( i);
				return;
			}
		}

		if( treatNullAsZero == false) {
			return;
		}
		// This is reached only when no entry had a null data value. For example, a first entry "0"
		// with a null argument selects position 0.
		spinnerElement = ( SSpinnerElement) spinnerElements.get( 0);
		if( spinnerElement.getDataValue() != null && spinnerElement.getDataValue().compareTo( "0") == 0) {
			if( dataValue == null) {
				setSelection( 0);
			}
		}
	}
	
	public String getSelectedDataValue() {
		int pos = getSelectedItemPosition();
        // In edit mode with no valid position, it falls back to the selected item's text.
        if( pos == INVALID_POSITION && isInEditMode()  && getSelectedItem() != null)
            return getSelectedItem().toString();
        if( pos == INVALID_POSITION)
			return null;
		SSpinnerElement spinnerElement = ( SSpinnerElement) spinnerElements.get( pos);
		return spinnerElement.getDataValue();
	}
}
