package com.rennovio.android.base.components;

/**
 * One column=value criterion of a combo box; the value may be a placeholder such as
 * "@WarehouseName", so a screen fills in a clone and the stored definition keeps it.
 */
public class ComboBoxCriteria implements Cloneable {
    protected String columnName;

    protected String value;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public ComboBoxCriteria clone() {
        try {
            return (ComboBoxCriteria) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
