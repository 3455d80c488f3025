/*
 * Pairs a field name with a sort direction and renders the two as text such as "name DESC".
 */
package com.rennovio.android.base.components;

public class SortOption {
	
	protected String fieldName;
	protected int sortDirection;
	
	public static final int ASCENDING_SORT = 1;
	public static final int DESCENDING_SORT = 2;
	
	 
	public int getSortDirection() {
		return sortDirection;
	}
	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
		
	public String getDisplayText() {
		// Only DESCENDING_SORT (2) yields " DESC"; ASCENDING_SORT, the unset default 0 and any
		// other value all produce " ASC".
		if (getSortDirection() == SortOption.DESCENDING_SORT) {
			return fieldName + " DESC";
		} else {
			return fieldName + " ASC";
		}
	}
	
}
