/*
 * Base class carrying edit-mode constants and a small set of column type codes. convertDataType
 * maps java.sql.Types codes into that set, so TableCellAttribute only ever has to branch on these
 * codes.
 */
package com.rennovio.android.javax.awt.table;

import java.io.Serializable;
import java.sql.Types;

public abstract class TableCellData implements Serializable{
	
	public static final int EDITABLE     = 0; //Fully editable cell
	public static final int EDIT_ON_NEW  = 1; //cell editable when doing record inserts
	public static final int EDIT_DISALLOWED  = 2; //not editable ever
	
	
	/**
	 * STRING, INTEGER, FLOAT, DOUBLE, DECIMAL, TIMESTAMP, BLOB and CLOB share the numbers of
	 * java.sql.Types CHAR, INTEGER, FLOAT, DOUBLE, DECIMAL, TIMESTAMP, BLOB and CLOB, so those
	 * JDBC codes pass through convertDataType unchanged.
	 */
	public static final int STRING = 1;
	public static final int INTEGER = 4;
	public static final int FLOAT = 6;
	public static final int DOUBLE = 8;
	public static final int DECIMAL = 3;
	public static final int DATETIME = 11;
	public static final int TIMESTAMP = 93;
	public static final int BLOB = 2004;
	public static final int CLOB = 2005;
	
	
	/* does that annoying java.sql.Types --> TableCellData.DATATYPE conversion. 
	 */
	public static int convertDataType( int dataType) {
		// Codes already in the set return first, so Types.TIMESTAMP (93) comes back as is.
		if( dataType == TableCellData.STRING || dataType == TableCellData.INTEGER || dataType == TableCellData.FLOAT ||
			dataType == TableCellData.DOUBLE || dataType == TableCellData.DECIMAL || dataType == TableCellData.DATETIME ||
			dataType == TableCellData.TIMESTAMP || dataType == TableCellData.BLOB || dataType == TableCellData.CLOB) {
			return dataType;
		}
		
		//large objects
		if( dataType == Types.LONGVARCHAR) {
			return TableCellData.CLOB;
		} else if( dataType == Types.LONGVARBINARY) {
			return TableCellData.BLOB;
		}
		
		//string 
		if( dataType == Types.VARCHAR) {
			return TableCellData.STRING;
		} else if( dataType == Types.CHAR) {
			return TableCellData.STRING;	
		}
		
		//integer numbers
		if( dataType == Types.BIGINT) {
			return TableCellData.INTEGER;
		}
		
		//real
		if( dataType == Types.REAL) {
			return TableCellData.FLOAT;
		}

		//floating point numbers
		if( dataType == Types.FLOAT) {
			return TableCellData.FLOAT;
		} else if( dataType == Types.DOUBLE) {
			return TableCellData.DOUBLE;	
		}
			
		//decimal numbers
		if( dataType == Types.DECIMAL) {
			return  TableCellData.DECIMAL;
		}
				
		//integer numbers
		if( dataType == Types.INTEGER) {
			return TableCellData.INTEGER;					
		} else if( dataType == Types.SMALLINT) {
			return TableCellData.INTEGER;
		} else if( dataType == Types.TINYINT) {
			return TableCellData.INTEGER;
		}
		
		//now work with date/time data types
		
		if( dataType == Types.DATE) {
			// DATE and TIME both become DATETIME, so a time-only column is handled like a date.
			return TableCellData.DATETIME;
		} else if( dataType == Types.TIME) {
			return TableCellData.DATETIME;
		}

		// Any other code, such as Types.NUMERIC or Types.BIT, becomes STRING, so its values are
		// quoted in SQL.
		return TableCellData.STRING;
	}

	
	private static final long serialVersionUID = 1L;
}
