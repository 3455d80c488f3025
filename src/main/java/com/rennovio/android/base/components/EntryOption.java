/*
 * Describes one entry on a screen: fifteen boolean flags plus five strings holding its label,
 * name, source, default value and combo box name. Every field has a plain getter and setter with
 * no checks or trimming. clone() copies all twenty fields into a new instance, so any field added
 * later must also be copied there, or copies will silently fall back to false or null.
 */
package com.rennovio.android.base.components;

public class EntryOption {
    /**
     * Every boolean field starts false in a new instance, so a flag that is never set reads as
     * off.
     */
    protected boolean isHidden;

    protected boolean isMandatory;

    protected boolean isEditable;

    protected boolean isUomComponent;

    protected boolean isDisplayOnly;

    protected boolean isInitializeBlank;

    protected boolean isResetOnError;

    protected boolean isInitializeDefault;

    protected boolean isRepeatPrevious;

    protected boolean isUpperCase;

    protected boolean isTrim;

    protected boolean isSkip;

    /**
     * This is the only boolean field without the "is" prefix, yet its accessors are isParseShift
     * and setParseShift. A rename must keep that pair consistent.
     */
    protected boolean parseShift;

    protected boolean isAutoEnter;

    /**
     * The string fields start null. Unlike the screen definition setters, these setters store
     * values untrimmed, so surrounding spaces are kept.
     */
    protected String entryLabel;

    protected String entryName;

    protected String sourceName;

    protected String defaultValue;

    protected String comboBoxName;

    /**
     * Declared after the strings, and copied last in clone().
     */
    protected boolean isNumeric;

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * The setters drop the "is" prefix: setHidden(true) assigns the isHidden field. The same holds
     * for every flag except parseShift.
     */
    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isUomComponent() {
        return isUomComponent;
    }

    public void setUomComponent(boolean isUomComponent) {
        this.isUomComponent = isUomComponent;
    }

    public boolean isDisplayOnly() {
        return isDisplayOnly;
    }

    public void setDisplayOnly(boolean isDisplayOnly) {
        this.isDisplayOnly = isDisplayOnly;
    }

    public boolean isInitializeBlank() {
        return isInitializeBlank;
    }

    public void setInitializeBlank(boolean isInitializeBlank) {
        this.isInitializeBlank = isInitializeBlank;
    }

    public boolean isResetOnError() {
        return isResetOnError;
    }

    public void setResetOnError(boolean isResetOnError) {
        this.isResetOnError = isResetOnError;
    }

    public boolean isInitializeDefault() {
        return isInitializeDefault;
    }

    public void setInitializeDefault(boolean isInitializeDefault) {
        this.isInitializeDefault = isInitializeDefault;
    }

    public boolean isRepeatPrevious() {
        return isRepeatPrevious;
    }

    public void setRepeatPrevious(boolean isRepeatPrevious) {
        this.isRepeatPrevious = isRepeatPrevious;
    }

    public boolean isParseShift() {
        return parseShift;
    }

    public void setParseShift(boolean parseShift) {
        this.parseShift = parseShift;
    }

    public boolean isUpperCase() {
        return isUpperCase;
    }

    public void setUpperCase(boolean isUpperCase) {
        this.isUpperCase = isUpperCase;
    }

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean isSkip) {
        this.isSkip = isSkip;
    }

    public boolean isTrim() {
        return isTrim;
    }

    public void setTrim(boolean isTrim) {
        this.isTrim = isTrim;
    }

    public boolean isAutoEnter() {
        return isAutoEnter;
    }

    public void setAutoEnter(boolean isAutoEnter) {
        this.isAutoEnter = isAutoEnter;
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public void setEntryLabel(String entryLabel) {
        this.entryLabel = entryLabel;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getComboBoxName() {
        return comboBoxName;
    }

    public void setComboBoxName(String comboBoxName) {
        this.comboBoxName = comboBoxName;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    public void setNumeric(boolean isNumeric) {
        this.isNumeric = isNumeric;
    }

	/**
	 * Copies every field through the getter and setter pairs. The copy is always a plain
	 * EntryOption, even when called on a subclass, and any subclass fields are not copied. Strings
	 * are shared, which is harmless because they are immutable.
	 */
	public Object clone() {
		EntryOption clonedEntryOption = new EntryOption();

		clonedEntryOption.setEditable(this.isEditable());
		clonedEntryOption.setUomComponent(this.isUomComponent());
		clonedEntryOption.setHidden(this.isHidden());
		clonedEntryOption.setMandatory(this.isMandatory());
		clonedEntryOption.setDisplayOnly(this.isDisplayOnly());
		clonedEntryOption.setInitializeBlank(this.isInitializeBlank());
		clonedEntryOption.setResetOnError(this.isResetOnError());
		clonedEntryOption.setInitializeDefault(this.isInitializeDefault());
		clonedEntryOption.setRepeatPrevious(this.isRepeatPrevious());
		clonedEntryOption.setUpperCase(this.isUpperCase());
		clonedEntryOption.setTrim(this.isTrim());
		clonedEntryOption.setSkip(this.isSkip());
        clonedEntryOption.setParseShift(this.isParseShift());
		clonedEntryOption.setAutoEnter(this.isAutoEnter());
		clonedEntryOption.setEntryLabel(this.getEntryLabel());
		clonedEntryOption.setEntryName(this.getEntryName());
		clonedEntryOption.setSourceName(this.getSourceName());
		clonedEntryOption.setDefaultValue(this.getDefaultValue());
		clonedEntryOption.setComboBoxName(this.getComboBoxName());
		clonedEntryOption.setNumeric(this.isNumeric());

		return clonedEntryOption;
	}
}
