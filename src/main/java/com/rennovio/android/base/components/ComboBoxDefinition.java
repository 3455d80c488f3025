/*
 * Holds the settings for one combo box: its name, source table, code and display columns, two
 * flags, and a list of criteria objects. clone() builds a new instance by copying each field
 * through the setters. The criteria list is rebuilt element by element using each element's own
 * clone(), so the copy gets its own list.
 */
package com.rennovio.android.base.components;

import java.util.ArrayList;

public class ComboBoxDefinition {
    protected String comboBoxName;

    protected String tableName;

    protected String code;

    protected String display;

    protected boolean initializeOnce;

    protected boolean includeNullOption;

    //list of ComboBoxCriteria objects
    protected ArrayList criteria;

    public String getComboBoxName() {
        return comboBoxName;
    }

    public void setComboBoxName(String comboBoxName) {
        this.comboBoxName = comboBoxName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public boolean isInitializeOnce() {
        return initializeOnce;
    }

    public void setInitializeOnce(boolean initializeOnce) {
        this.initializeOnce = initializeOnce;
    }

    public boolean isIncludeNullOption() {
        return includeNullOption;
    }

    public void setIncludeNullOption(boolean includeNullOption) {
        this.includeNullOption = includeNullOption;
    }

    public ArrayList getCriteria() {
        return criteria;
    }

    public void setCriteria(ArrayList criteria) {
      this.criteria = criteria;
    }

	/**
	 * Builds the copy by hand rather than through Object.clone(), and the class does not implement
	 * Cloneable. It returns Object, so callers must cast. String fields are shared by reference,
	 * which is harmless because strings are immutable.
	 */
	public Object clone() {
		ComboBoxDefinition clonedComboBoxDefinition = new ComboBoxDefinition();

		clonedComboBoxDefinition.setComboBoxName(this.getComboBoxName());
		clonedComboBoxDefinition.setTableName(this.getTableName());
		clonedComboBoxDefinition.setCode(this.getCode());
		clonedComboBoxDefinition.setDisplay(this.getDisplay());
		clonedComboBoxDefinition.setInitializeOnce(this.isInitializeOnce());
		clonedComboBoxDefinition.setIncludeNullOption(this.isIncludeNullOption());

    // A null criteria list stays null in the copy; it is not turned into an empty list.
    if (this.getCriteria() == null) {
      return clonedComboBoxDefinition;
    }

		// A fresh list means adding to or removing from the copy's criteria leaves the original's
		// list unchanged.
		ArrayList clonedCriteria = new ArrayList();

		for (int i = 0; i < this.getCriteria().size(); i++) {
			ComboBoxCriteria cbCrit = (ComboBoxCriteria)this.getCriteria().get(i);

			clonedCriteria.add(cbCrit.clone());
		}

		clonedComboBoxDefinition.setCriteria(clonedCriteria);

		return clonedComboBoxDefinition;
	}
}
