/*
 * Holds one named column value as a string, together with a type code, display metadata and change
 * tracking. The constructors store the value and usually take a snapshot of it as originalValue,
 * normalising the type through convertDataType. setValue captures the value from before the first
 * edit and marks the cell changed. commit clears that flag, so the next edit captures a new
 * original. The remaining methods render the value as an SQL literal or as where-clause fragments,
 * including operators typed into the value and day-range bounds for dates.
 */
package com.rennovio.android.javax.awt.table;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TableCellAttribute extends TableCellData implements Serializable {
	
	protected String displayName;
	protected int displayPosition;
	protected String name;
	protected String value;
	protected String originalValue;
	/**
	 * Set through convertDataType by every constructor that takes a type and by setDataType; the
	 * no-argument constructor leaves it 0.
	 */
	protected int dataType;
	/**
	 * Used by getQualifiedSQLUpperBoundary as the SimpleDateFormat pattern.
	 */
	protected String mask; // only for dates
	protected boolean isChanged; // has been changed since the load or last save
	protected boolean isVerified; // if true, then validation has occured on the value
	protected boolean allowsNullAsText;
	protected boolean disabled;
	protected boolean secondaryTableData;

	public TableCellAttribute() {
	}
	
	public TableCellAttribute( String displayName, int displayPosition, String name, String value, int dataType) {
		this.displayName = displayName;
		this.displayPosition = displayPosition;
		this.name = name;
		this.value = value;
		if( value != null) {
			this.originalValue  = new String( value);
		}
		this.dataType = convertDataType( dataType);
	}
	
	public TableCellAttribute( String name, String value, int dataType) {
		this.name = name;
		this.value = value;
		if( value != null) {
			this.originalValue  = new String( value);
		}		
		this.dataType = convertDataType( dataType);
	}

	/**
	 * Marks a newly inserted value: there is no original, and it starts changed and unverified.
	 */
	public TableCellAttribute( String name, String value, int dataType, boolean isSecondaryTableData) {
		this.name = name;
		this.value = value;
		originalValue = null;
		isChanged = true;
		isVerified = false;
		this.dataType = convertDataType( dataType);
		setSecondaryTableData( isSecondaryTableData);
	}


	
	public TableCellAttribute( String displayName, int displayPosition, String name, String value, int dataType, String mask) {
		this.displayName = displayName;
		this.displayPosition = displayPosition;
		this.name = name;
		this.value = value;
		this.mask = mask;
		if( value != null) {
			this.originalValue  = new String( value);
		}
		this.dataType = convertDataType( dataType);
	}
	
	public TableCellAttribute( String name, String value, int dataType, String mask) {
		this.name = name;
		this.value = value;
		this.mask = mask;
		if( value != null) {
			this.originalValue  = new String( value);
		}		
		this.dataType = convertDataType( dataType);
	}	
	
	public TableCellAttribute( String displayName, int displayPosition, String name, boolean value, int dataType) {
		this.displayName = displayName;
		this.displayPosition = displayPosition;
		this.name = name;
		// Booleans are stored as "1" or "0", so the original is always set.
		if( value) {
			this.value = "1";
		} else {
			this.value = "0";
		}
		if( this.value != null) {
			this.originalValue  = new String( this.value);
		}
		this.dataType = convertDataType( dataType);
	}
	
	public TableCellAttribute( String name, boolean value, int dataType) {
		this.name = name;
		if( value) {
			this.value = "1";
		} else {
			this.value = "0";
		}
		if( this.value != null) {
			this.originalValue  = new String( this.value);
		}		
		this.dataType = convertDataType( dataType);
	}	
	
	/**
	 * An int value always gets the INTEGER type, whatever the column is.
	 */
	public TableCellAttribute( String displayName, int displayPosition, String name, int value) {
		this.displayName = displayName;
		this.displayPosition = displayPosition;
		this.name = name;
		this.value = String.valueOf( value);
		this.originalValue  = new String( this.value);
		this.dataType = convertDataType( TableCellData.INTEGER);
	}
	
	public TableCellAttribute( String name, int value) {
		this.name = name;
		this.value = String.valueOf( value);
		this.originalValue  = new String( this.value);
		this.dataType = convertDataType( TableCellData.INTEGER);
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public int getDisplayPosition() {
		return displayPosition;
	}
	
	public void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {

		// Blank or whitespace-only input becomes null, so "  " clears the value.
		if( value != null && value.trim().length() == 0) {
			value = null;
		}
		
		// The three branches cover value to a different value, value to null, and null to value.
		// Equal values (compared case-sensitively) and null to null leave the flags alone. Because
		// the original is captured only while isChanged is false, the edits "a" to "b" to "c" keep
		// "a" as the original.
		if( this.value != null && value != null && this.value.compareTo( value) != 0){
			if( isChanged() == false) {
				setOriginalValue( this.value);
			}
			this.value = value;
			this.isChanged = true;
			this.isVerified = false;
		} else if( this.value != null && value == null){
			if( isChanged() == false) {
				setOriginalValue( this.value);
			}
			this.value = null;
			this.isChanged = true;
			this.isVerified = false;
		} else if( this.value == null && value != null){
			// Here the captured original is null, so getOriginalValue then reports the new value.
			if( isChanged() == false) {
				setOriginalValue( this.value);
			}
			this.value = value;
			this.isChanged = true;
			this.isVerified = false;
		}
	}
	
	
	public String getOriginalValue() {
		// While no original has been recorded, the current value stands in for it.
		if( originalValue == null && value != null) {
			return getValue();
		} else {
			return originalValue;
		}
	}

	public void setOriginalValue(String originalValue) {
		this.originalValue = originalValue;
	}
	
	
	public String getSQLValue() {
		// Blank values render as NULL, unquoted.
		if( getValue() == null || getValue().trim().length() == 0) {
			return "NULL";
		}
		if( getDataType() == TableCellData.STRING || getDataType() == TableCellData.DATETIME || 
		    getDataType() == TableCellData.TIMESTAMP) {
			// String and date types are quoted with embedded single quotes doubled, so O'Neil
			// becomes 'O''Neil'. Other types are emitted as they are.
			return "\'" + getValue().replace("'", "''") + "\'";
		} else {
			return getValue();
		}
	}

	public String getSQLOriginalValue() {
		// If the original is blank, the current value's literal is used instead.
		if( getOriginalValue() == null || getOriginalValue().trim().length() == 0) {
			if( getValue() == null || getValue().trim().length() == 0) {
				return  "NULL";
			} else {
				return getSQLValue();
			}
		}
		if( getDataType() == TableCellData.STRING || getDataType() == TableCellData.DATETIME || 
			getDataType() == TableCellData.TIMESTAMP) {
			return "\'" + getOriginalValue().replace("'", "''") + "\'";
		} else {
			return getOriginalValue();
		}
	}
	

	public String getQualifiedSQLValue() {
		//using try/catch here, to ensure we always return = 
		try {
			// first see if we are querying one boundary
			if( getValue() != null && getValue().startsWith( "<>")){
				
				if( getDataType() == TableCellData.STRING || 
						getDataType() == TableCellData.DATETIME ||
						getDataType() == TableCellData.TIMESTAMP) {
					if( getValue().length() > 2) {
						// "<>NULL" becomes " IS NOT NULL", while "<>abc" on a STRING becomes "
						// <>'abc'".
						if( getValue().substring( 2).compareToIgnoreCase( "NULL") == 0) {
							return " IS NOT NULL";
						} else {
							return " <>\'"+getValue().substring( 2).trim().replace("'", "''")+"\'";
						}
					} else {
						// A bare "<>" yields " <>''".
						return " <>\'"+getValue().substring( 2).trim().replace("'", "''")+"\'";
					}
				} else {
					return " <> " + getValue().substring( 2).trim();
				}				
			} else if( getValue() != null && getValue().startsWith( ">=")){
				if( getDataType() == TableCellData.STRING || 
						getDataType() == TableCellData.DATETIME ||
						getDataType() == TableCellData.TIMESTAMP) {
					return " >= \'"+getValue().substring( 2).trim().replace("'", "''")+"\'";
				} else {
					return " >= " + getValue().substring( 2).trim();
				}				
			} else if( getValue() != null && getValue().startsWith( "<=")){
				if( getDataType() == TableCellData.STRING || 
						getDataType() == TableCellData.DATETIME ||
						getDataType() == TableCellData.TIMESTAMP) {
					return " <= \'"+getValue().substring( 2).trim().replace("'", "''")+"\'";
				} else {
					return " <= " + getValue().substring( 2).trim();
				}				
			} else if( getValue() != null && getValue().startsWith(">")) {
				if( getDataType() == TableCellData.STRING || 
						getDataType() == TableCellData.DATETIME ||
						getDataType() == TableCellData.TIMESTAMP) {
					return " > \'"+getValue().substring( 1).trim().replace("'", "''")+"\'";
				} else {
					return " > " + getValue().substring( 1).trim();
				}				
			} else if( getValue() != null && getValue().startsWith( "<")) {
				if( getDataType() == TableCellData.STRING || 
						getDataType() == TableCellData.DATETIME ||
						getDataType() == TableCellData.TIMESTAMP) {
					return " < \'"+getValue().substring( 1).trim().replace("'", "''")+"\'";
				} else {
					return " < " + getValue().substring( 1).trim();
				}				
			} else if( getValue() != null && getValue().trim().toUpperCase().startsWith( "LIKE")){
				//we have a "LIKE" query. 
				return " LIKE '"+getValue().substring( 4).trim().replace("'", "''")+"'";
			} else if( getValue() != null && getValue().trim().indexOf( "%") > -1){
				//we have a "LIKE" query. 
				return " LIKE '"+getValue().replace("'", "''")+"'";
			}
			
			// Plain values compare for equality: STRING "x" gives " = 'x'", and null gives " =
			// NULL".
			return " = "+getSQLValue();
		} catch( Exception e) {
			return " = "+getSQLValue();
		}
	}
	
	
	public boolean shouldUseBoundariesForSQL() {
		// Only date and time types with a plain value qualify. Null, the text NULL, and values
		// starting with ">", "<" or "LIKE" (matched case-sensitively) return false.
		if( getDataType() == TableCellData.DATETIME || getDataType() == TableCellData.TIMESTAMP) {
			//need to make sure if we have a comparison operator, that we ignore
			if( getValue() == null) {
				return false;
			}
			if( getValue() != null && getValue().compareToIgnoreCase( "NULL") == 0) {
				return false;
			}
			
			// if any of these commonly used SQL query delineators are present, we are not going to 
			// work with upper and lower boundaries
			if( getValue().startsWith( ">") || getValue().startsWith( "<") || getValue().startsWith( "LIKE")) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	// returns the lower boundary of a qualified range search
	public String getQualifiedSQLLowerBoundary() {
		// Pairs with getQualifiedSQLUpperBoundary to bracket one day.
		return " >= " + getSQLValue();
	}
	
	//returns the upper boundery of a qualified ranged search
	public String getQualifiedSQLUpperBoundary() {
		//using try/catch here, to ensure we always return = 
		try {
			// && binds tighter than ||, so DATETIME always enters this branch, while TIMESTAMP
			// enters only when a mask is set.
			if( getDataType() == TableCellData.DATETIME || 
					getDataType() == TableCellData.TIMESTAMP && getMask() != null) {
				SimpleDateFormat fmt = new SimpleDateFormat();
				fmt.applyPattern( getMask());
				Date date = fmt.parse( getValue());
				Calendar cal = Calendar.getInstance();
				cal.setTime( date);
				// Parses the value with the mask and moves it one day ahead. Calendar is lenient
				// by default, so the last day of a year rolls into the next year. The result is
				// formatted back with the same mask.
				cal.set( Calendar.DAY_OF_YEAR, cal.get( Calendar.DAY_OF_YEAR) + 1);
				return " < '"+fmt.format( cal.getTime())+"'";
			}
		} catch( Exception e) {}
		// A parse failure, or any type outside this branch, falls back to equality.
		return " = "+getSQLValue();
	}	
	
	public int getDataType() {
		return dataType;
	}
	
	public void setDataType(int dataType) {
		this.dataType = convertDataType( dataType);
	}
	
	
	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}	
	
	public boolean isChanged() {
		return isChanged;
	}

	public void setChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	

	public boolean isVerified() {
		return isVerified;
	}

	public void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

	public boolean isAllowsNullAsText() {
		return allowsNullAsText;
	}

	public void setAllowsNullAsText(boolean allowsNullAsText) {
		this.allowsNullAsText = allowsNullAsText;
	}


	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	public boolean isSecondaryTableData() {
		return secondaryTableData;
	}

	public void setSecondaryTableData(boolean secondaryTableData) {
		this.secondaryTableData = secondaryTableData;
	}	

	/**
	 * Only the flag is cleared; originalValue keeps its old text until the next edit overwrites
	 * it.
	 */
	public void commit() {
		isChanged = false;
	}
	
	public Object clone() {
		TableCellAttribute newCellData = new TableCellAttribute();
		
		if( getDisplayName() != null) {
			newCellData.setDisplayName( new String( getDisplayName()));
		}
		newCellData.setDisplayPosition( getDisplayPosition());
		newCellData.setName( new String( getName()));
		newCellData.setDataType ( getDataType());
		
		// setValue on the fresh copy marks it changed; the explicit original and changed copies
		// below then restore the source's state.
		if( value != null)
			newCellData.setValue( new String( getValue()));
		else
			newCellData.setValue (null);
		
		// getOriginalValue's fallback to the current value becomes an explicit original in the
		// copy. isVerified and disabled are not copied.
		if( getOriginalValue() != null) {			
			newCellData.setOriginalValue( new String( getOriginalValue()));
		} else {
			newCellData.setOriginalValue(null);
		}
		
		newCellData.setChanged(isChanged());
		newCellData.setAllowsNullAsText(isAllowsNullAsText());
		newCellData.setMask(getMask());
		newCellData.setSecondaryTableData( isSecondaryTableData());
		
		return newCellData;
	}

	private static final long serialVersionUID = 1L;

}
