/*
 * Holds a named default value for one entry of a table, plus a list of criteria objects. clone()
 * copies the four string fields through the setters. It then rebuilds the criteria list by calling
 * clone() on each element, so the copy owns a separate list.
 */
package com.rennovio.android.base.components;

import java.util.ArrayList;

public class ConditionalDefaultDefinition {
    protected String conditionalDefaultName;

    protected String tableName;

    protected String entryName;

    protected String defaultValue;

    //list of ConditionalDefaultCriteria objects
    protected ArrayList criteria;

    public String getConditionalDefaultName() {
        return conditionalDefaultName;
    }

    public void setConditionalDefaultName(String conditionalDefaultName) {
        this.conditionalDefaultName = conditionalDefaultName;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ArrayList getCriteria() {
        return criteria;
    }

    public void setCriteria(ArrayList criteria) {
      this.criteria = criteria;
    }

	/**
	 * Returns Object, so callers must cast. It creates the copy with new rather than
	 * Object.clone(), so a subclass instance comes back as a plain ConditionalDefaultDefinition.
	 */
	public Object clone() {
		ConditionalDefaultDefinition clonedConditionalDefaultDefinition =
		   new ConditionalDefaultDefinition();

		clonedConditionalDefaultDefinition.setConditionalDefaultName(
		   this.getConditionalDefaultName());
		clonedConditionalDefaultDefinition.setTableName(this.getTableName());
		clonedConditionalDefaultDefinition.setEntryName(this.getEntryName());
		clonedConditionalDefaultDefinition.setDefaultValue(this.getDefaultValue());

    // With no criteria the copy keeps a null list instead of an empty one.
    if (this.getCriteria() == null) {
      return clonedConditionalDefaultDefinition;
    }

		// A separate list, so later changes to the copy's criteria do not reach the original.
		ArrayList clonedCriteria = new ArrayList();

		for (int i = 0; i < this.getCriteria().size(); i++) {
			ConditionalDefaultCriteria cdCrit =
			   (ConditionalDefaultCriteria)this.getCriteria().get(i);

			clonedCriteria.add(cdCrit.clone());
		}

		clonedConditionalDefaultDefinition.setCriteria(clonedCriteria);

		return clonedConditionalDefaultDefinition;
	}
}
