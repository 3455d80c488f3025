/*
 * Holds one rule line as three plain strings behind getters and setters. The class neither
 * compares the row's FieldName value with FieldValue nor checks any field, and each field stays
 * null until it is set.
 */
package com.rennovio.android.base.components;

/**
 * A rule line: when the row's FieldName value equals FieldValue, go to ScreenDefinitionName.
 */
public class RuleOption {
    protected String fieldName;

    protected String fieldValue;

    protected String screenDefinitionName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getScreenDefinitionName() {
        return screenDefinitionName;
    }

    public void setScreenDefinitionName(String screenDefinitionName) {
        this.screenDefinitionName = screenDefinitionName;
    }
}
