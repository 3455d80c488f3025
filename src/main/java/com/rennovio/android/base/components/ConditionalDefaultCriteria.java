package com.rennovio.android.base.components;

/**
 * One column=value criterion of a conditional default; same shape as a combo box criterion.
 */
public class ConditionalDefaultCriteria extends ComboBoxCriteria {
}
