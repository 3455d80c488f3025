/*
 * Chooses a screen name from a row of table data by checking rule options held in the inherited
 * component list. Options are tested in list order, and the first match wins; if none matches, the
 * default screen name is used.
 */
package com.rennovio.android.base.components;

import com.rennovio.android.javax.awt.table.TableDataSet;

public class RuleScreenDefinition extends ScreenDefinition {
    protected String defaultScreenName;

    public String getDefaultScreenName() {
        return defaultScreenName;
    }

    /**
     * Unlike the other screen-name setters, this one stores the value without trimming.
     */
    public void setDefaultScreenName(String defaultScreenName) {
        this.defaultScreenName = defaultScreenName;
    }

    /**
     * Returns null, not the default name, when the component list is null or empty. Each component
     * is cast to RuleOption. The comparison ignores case, and a null field value never matches.
     * Example: with options [status=OPEN → "A", status=open → "B"] and a row whose status is
     * "Open", the result is "A".
     */
    public String getScreen(TableDataSet table) {
        if ((screenComponents == null) || (screenComponents.size() == 0)) {
            return null;
        }

        for (int i = 0; i < screenComponents.size(); i++) {
            RuleOption option = (RuleOption)screenComponents.get(i);
            String fieldValue = table.getValue(option.getFieldName());

            if ((fieldValue != null) &&
            (fieldValue.compareToIgnoreCase(option.getFieldValue()) == 0)) {
                return option.getScreenDefinitionName();
            }
        }
        return defaultScreenName;
    }
}
