/*
 * Base type for screen definitions, with a name, a title and a list of components whose element
 * type depends on the subclass. getInstance maps the six type constants to a new subclass
 * instance, and returns null for any other number. Name and title are trimmed when set, with null
 * kept as null.
 */
package com.rennovio.android.base.components;

import java.util.ArrayList;

public abstract class ScreenDefinition {
    public static final int MENU = 1;

    public static final int ENTRY = 2;

    public static final int SCROLL = 3;

    public static final int PRINT_SELECT = 4;

    public static final int PRINT = 5;

    public static final int RULE = 6;

    protected String name;

    protected String title;

    //list of screen components
    protected ArrayList screenComponents;

    /**
     * Protected, so outside the package and subclasses new instances come from getInstance.
     */
    protected ScreenDefinition() {
    }

    /**
     * Example: getInstance(RULE) returns a new RuleScreenDefinition, while getInstance(0) or
     * getInstance(7) returns null, so callers must check the result for null.
     */
    public static ScreenDefinition getInstance(int type) {
        if (type == MENU) {
            return new MenuScreenDefinition();
        }
        else if (type == ENTRY) {
            return new EntryScreenDefinition();
        }
        else if (type == SCROLL) {
            return new ScrollScreenDefinition();
        }
        else if (type == PRINT_SELECT) {
            return new PrinterSelectScreenDefinition();
        }
        else if (type == PRINT) {
            return new PrintScreenDefinition();
        }
        else if (type == RULE) {
            return new RuleScreenDefinition();
        }
        
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
    	if (title == null) {
    		this.title = title;
    	}
    	else {
    		this.title = title.trim();
    	}
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
    	if (name == null) {
    		this.name = name;
    	}
    	else {
    		this.name = name.trim();
    	}
    }
    
    public ArrayList getScreenComponents() {
        return screenComponents;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * here.
     */
    public void setScreenComponents(ArrayList screenComponents) {
      this.screenComponents = screenComponents;
    }

    /**
     * Creates the list on first use, so adding works even before setScreenComponents is called.
     * Elements are appended in call order, and that order is the one
     * RuleScreenDefinition.getScreen walks.
     */
    public void addScreenComponent(Object screenComponent) {
      if (this.screenComponents == null) {
        this.screenComponents = new ArrayList();
      }

      this.screenComponents.add(screenComponent);
    }
}
