/*
 * Pairs a display text with a string data value for spinner entries. The int constructors and the
 * int setter store numbers through String.valueOf, and getDataValueInt parses them back. Entries
 * sort by display text, ignoring case.
 */
package com.rennovio.android.javax.awt;

public class SSpinnerElement implements Comparable {
	
	protected String displayText;
	protected String dataValue;
	
	public SSpinnerElement() {
		super();
	}
	
	public SSpinnerElement(String displayText, String dataValue) {
		this();	
		this.displayText = displayText;
		this.dataValue = dataValue;
	}
	
	/**
	 * Chains to the string constructor, so 7 is stored as "7".
	 */
	public SSpinnerElement(String displayText, int dataValue) {
		this(displayText, String.valueOf( dataValue));
	}
	
	public SSpinnerElement(int displayText, int dataValue) {
		this(String.valueOf( displayText), String.valueOf( dataValue));
	}
	
	public String getDisplayText() {
		return displayText;
	}
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	public String getDataValue() {
		return dataValue;
	}
	
	/**
	 * Any parse failure, such as null or "12a", returns 0, so 0 also stands for an unparsable
	 * value.
	 */
	public int getDataValueInt() {
		try {
			return Integer.parseInt( this.dataValue);
		} catch ( Exception e) {
			return 0;
		}
	}
	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}
	
	public void setDataValue( int dataValue) {
		this.dataValue = String.valueOf( dataValue);
	}

	@Override
	public int compareTo( Object other) {
		// Any other kind of object compares as equal (0).
		if( other instanceof SSpinnerElement) {
			SSpinnerElement otherElement = ( SSpinnerElement) other;
			String text = getDisplayText();
			String otherText = otherElement.getDisplayText();
			// A null text is treated as "", so an entry with no text sorts before any entry with
			// text.
			if( text == null) {
				text = "";
			}
			if( otherText == null) {
				otherText = "";
			}
			return text.compareToIgnoreCase( otherText);
		} else {
			return 0;
		}
	}

    @Override
    public Object clone() {
        // The data value keeps null as null. The display text is always copied with new String.
        SSpinnerElement newElement = new SSpinnerElement();
        if (dataValue != null)
            newElement.setDataValue(new String(dataValue));
        else
            newElement.setDataValue(null);
        newElement.setDisplayText(new String(displayText));

        return newElement;
    }
}
