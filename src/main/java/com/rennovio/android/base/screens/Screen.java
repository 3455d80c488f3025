/*
 * Abstract base for screens of the RF client: executeScreen turns a ScreenDefinition into a
 * concrete screen and shows it on the client activity. The concrete screen type depends on the
 * definition's type. Follow-on screens (success, escape, error and others) are looked up by name
 * through ScreenBuilder and attached before the view is built. Rule definitions recurse into
 * executeScreen with a definition picked from the first result, and entry screens may get customer
 * or SKU attribute options spliced into their entry list. lastSortOption is state shared between
 * screens and is applied by checkSort to re-order result lists.
 */
package com.rennovio.android.base.screens;

import android.view.KeyEvent;
import android.view.View;

import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.EntryScreenDefinition;
import com.rennovio.android.base.components.MenuScreenDefinition;
import com.rennovio.android.base.components.PrintScreenDefinition;
import com.rennovio.android.base.components.PrinterSelectScreenDefinition;
import com.rennovio.android.base.components.RuleScreenDefinition;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.components.ScrollScreenDefinition;
import com.rennovio.android.base.components.SortOption;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.android.javax.awt.table.TableDataSet;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base screen that dispatches definitions to concrete screens and holds the client and the last
 * sort choice.
 */
public abstract class Screen extends CustomView implements KeyEvent.Callback {

    /**
     * Client activity used to build views, install them with setContentView and fetch attribute
     * options.
     */
    protected RFClient anRFClient;

    /**
     * Sort chosen most recently; null means checkSort leaves results in their given order.
     */
    protected SortOption lastSortOption;

    protected Screen(RFClient aClient) {
        super(aClient);
        anRFClient = aClient;
        // Focusable so the view can take the key events it handles as a KeyEvent.Callback.
        setFocusable(true);
    }

    public SortOption getLastSortOption() {
        return lastSortOption;
    }

    public void setLastSortOption(SortOption aLastSortOption) {
        lastSortOption = aLastSortOption;
    }

    /**
     * Builds and shows the screen for theDefinition, using the first element of theResults, when
     * there is one, as the data that fills or selects it; a null definition does nothing.
     */
    public void executeScreen(ScreenDefinition theDefinition, ArrayList theResults) {
        View aView;

        if(theDefinition == null) {
            return;
        }

        if(theDefinition instanceof MenuScreenDefinition) {
            MenuScreenDefinition aMenuScreenDefinition = (MenuScreenDefinition) theDefinition;

            MenuScreen aScreen = new MenuScreen(anRFClient);
            aScreen.setTitle(aMenuScreenDefinition.getTitle());
            aScreen.setMenuOptions(aMenuScreenDefinition.getScreenComponents());
            aScreen.setEscapeScreen(ScreenBuilder.getScreen(aMenuScreenDefinition.getEscapeScreenName()));
            // The view is built from the application context and then installed; only the menu
            // branch also asks the activity to rebuild its options menu.
            aView = aScreen.buildScreen(anRFClient.getApplicationContext());
            anRFClient.setContentView(aView);
            anRFClient.invalidateOptionsMenu();
        }          else if(theDefinition instanceof PrinterSelectScreenDefinition) {
            PrinterSelectScreenDefinition aScreenDefinition = (PrinterSelectScreenDefinition) theDefinition;

            PrinterSelectScreen aScreen = new PrinterSelectScreen(anRFClient);
            aScreen.setTitle(aScreenDefinition.getTitle());
            aScreen.setMenuOptions(aScreenDefinition.getScreenComponents());
            aScreen.setSuccessScreen(ScreenBuilder.getScreen(aScreenDefinition.getSuccessScreenName()));
            aScreen.setEscapeScreen(ScreenBuilder.getScreen(aScreenDefinition.getEscapeScreenName()));
            aScreen.setErrorScreen(ScreenBuilder.getScreen(aScreenDefinition.getErrorScreenName()));
            aScreen.setPrinterNameAlias(aScreenDefinition.getPrinterNameAlias());

            aView = aScreen.buildScreen(anRFClient.getApplicationContext());
            anRFClient.setContentView(aView);
        }
        else if(theDefinition instanceof PrintScreenDefinition) {
            PrintScreenDefinition aPrintScreenDefinition = (PrintScreenDefinition) theDefinition;

            // A print screen builds no view here: it is configured and executed straight away, and
            // its success or error screen takes over from there.
            PrintScreen aScreen = new PrintScreen(anRFClient);
            aScreen.setSuccessScreen(ScreenBuilder.getScreen(aPrintScreenDefinition.getSuccessScreenName()));
            aScreen.setErrorScreen(ScreenBuilder.getScreen(aPrintScreenDefinition.getErrorScreenName()));
            aScreen.setPrinterNameAlias(aPrintScreenDefinition.getPrinterNameAlias());
            // The first result, if any, is the data set to print; with no results the print screen
            // gets null.
            TableDataSet aTableDataSet= (theResults != null && theResults.size() > 0) ? (TableDataSet) theResults.get(0) : null;
            aScreen.setTableDataSet(aTableDataSet);
            aScreen.setRequestClassName(aPrintScreenDefinition.getRequestClassName());
            aScreen.execute();
        }
        else if(theDefinition instanceof ScrollScreenDefinition) {
            ScrollScreenDefinition aScrollDefinition = (ScrollScreenDefinition) theDefinition;

            ScrollScreen aScrollScreen = new ScrollScreen(anRFClient);

            aScrollScreen.setTitle(aScrollDefinition.getTitle());
            aScrollScreen.setEntryOptions(aScrollDefinition.getScreenComponents());
            aScrollScreen.setAcceptScreen(ScreenBuilder.getScreen(aScrollDefinition.getAcceptScreenName()));
            aScrollScreen.setEscapeScreen(ScreenBuilder.getScreen(aScrollDefinition.getEscapeScreenName()));
            aScrollScreen.setSuccessScreen(ScreenBuilder.getScreen(aScrollDefinition.getSuccessScreenName()));
            aScrollScreen.setErrorScreen(ScreenBuilder.getScreen(aScrollDefinition.getErrorScreenName()));
            aScrollScreen.setPrintScreen(ScreenBuilder.getScreen(aScrollDefinition.getPrintScreenName()));
            // A request class is set only when the definition names one; a failure while setting
            // it is printed and the screen is still shown.
            if(aScrollDefinition.getRequestClassName() != null) {
                try {
                    aScrollScreen.setRequestClassName(aScrollDefinition.getRequestClassName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The scroll screen is built and shown only when there are results; with none nothing
            // is installed and the current view stays.
            if(theResults != null && theResults.size() > 0) {
                View theView = aScrollScreen.buildScreen(anRFClient.getApplicationContext());
                // Results are applied after buildScreen and before the view goes on screen.
                aScrollScreen.setResults(theResults);
                anRFClient.setContentView(theView);
            }
        }
        else if(theDefinition instanceof RuleScreenDefinition) {
            RuleScreenDefinition aRuleScreenDefinition = (RuleScreenDefinition) theDefinition;

            // With no results the rule cannot inspect data, so its default screen is run with the
            // same (empty or null) results.
            if(theResults == null || theResults.size() == 0) {
                executeScreen(ScreenBuilder.getScreen(aRuleScreenDefinition.getDefaultScreenName()), theResults);
                return;
            }
            // The rule definition maps the first result to a screen name, and that definition is
            // run with the full result list unchanged.
            executeScreen(ScreenBuilder.getScreen(aRuleScreenDefinition.getScreen((TableDataSet)theResults.get(0))), theResults);
        }
        else {
            // Any definition not matched above is treated as an entry definition and cast
            // accordingly.
            EntryScreenDefinition aScreenDefinition = (EntryScreenDefinition) theDefinition;

            EntryScreen aScreen = new EntryScreen(anRFClient);
            aScreen.setName(aScreenDefinition.getName());
            aScreen.setTitle(aScreenDefinition.getTitle());
            aScreen.setNoExecute(aScreenDefinition.isNoExecute());
            aScreen.setAutoExecute(aScreenDefinition.isAutoExecute());
            aScreen.setSendPrinterName(aScreenDefinition.isSendPrinterName());
            aScreen.setPrinterNameAlias(aScreenDefinition.getPrinterNameAlias());
            aScreen.setEntryOptions(aScreenDefinition.getScreenComponents());
            aScreen.setShowCustomerAttributes(aScreenDefinition.isShowCustomerAttributes());
            aScreen.setShowSkuAttributes(aScreenDefinition.isShowSkuAttributes());
            aScreen.setCaptureCustomerAttributes(aScreenDefinition.isCaptureCustomerAttributes());
            aScreen.setCustomerAttributeIndex(aScreenDefinition.getCustomerAttributeIndex());
            aScreen.setInitializeAttributesBlank(aScreenDefinition.isInitializeAttributesBlank());
            aScreen.setEditAttributesWhenBlank(aScreenDefinition.isEditAttributesWhenBlank());
            aScreen.setSuccessScreen(ScreenBuilder.getScreen(aScreenDefinition.getSuccessScreenName()));
            aScreen.setCompleteScreen(ScreenBuilder.getScreen(aScreenDefinition.getCompleteScreenName()));
            aScreen.setConfirmScreen(ScreenBuilder.getScreen(aScreenDefinition.getConfirmScreenName()));
            aScreen.setExitScreen(ScreenBuilder.getScreen(aScreenDefinition.getExitScreenName()));
            aScreen.setEscapeScreen(ScreenBuilder.getScreen(aScreenDefinition.getEscapeScreenName()));
            aScreen.setNextScreen(ScreenBuilder.getScreen(aScreenDefinition.getNextScreenName()));
            aScreen.setAcceptScreen(ScreenBuilder.getScreen(aScreenDefinition.getAcceptScreenName()));
            aScreen.setErrorScreen(ScreenBuilder.getScreen(aScreenDefinition.getErrorScreenName()));
            aScreen.setPrintScreen(ScreenBuilder.getScreen(aScreenDefinition.getPrintScreenName()));
            aScreen.setDiscrepancyScreen(ScreenBuilder.getScreen(aScreenDefinition.getDiscrepancyScreenName()));
            aScreen.setAdditionalInfoScreen(ScreenBuilder.getScreen(aScreenDefinition.getAdditionalInfoScreenName()));
            if(aScreenDefinition.getRequestClassName() != null) {
                try {
                    aScreen.setRequestClassName(aScreenDefinition.getRequestClassName());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only the first result is used as defaults for the entry screen.
            TableDataSet aTableDataSet = null;
            if(theResults != null && theResults.size() > 0) {
                aTableDataSet = (TableDataSet) theResults.get(0);
            }
            // SKU attributes win when capture and show-SKU are both set and both CustomerName and
            // WarehouseSku are present; otherwise customer attributes are added when capture or
            // show-customer is set and CustomerName is present. For example, capture on and
            // show-SKU off with a CustomerName takes the second branch.
            if(aScreen.isCaptureCustomerAttributes() && aScreen.isShowSkuAttributes() && aTableDataSet != null
                    && aTableDataSet.getValue("CustomerName") != null && aTableDataSet.getValue("WarehouseSku") != null) {
                aScreen = updateEntryScreenWithSkuAttributes(aScreen, aTableDataSet);
            }
            else if((aScreen.isCaptureCustomerAttributes() || aScreen.isShowCustomerAttributes())
                     && aTableDataSet != null && aTableDataSet.getValue("CustomerName") != null) {
                aScreen = updateEntryScreenWithAttributes(aScreen, aTableDataSet);
            }
            // Attribute options must be in place before buildScreen so their fields are part of
            // the built view.
            aView = aScreen.buildScreen(anRFClient.getApplicationContext());
            anRFClient.setContentView(aView);
            // Fields are filled from the first result after the view is installed.
            if(aTableDataSet != null) {
                aScreen.setDataFields(aTableDataSet);
            }
            // Auto-execute runs the request last, once the screen is shown and filled.
            if(aScreen.isAutoExecute()) {
                aScreen.executeRequest();
            }
        }
    }

    /**
     * Adds the customer's SKU attribute options, looked up by the CustomerName in theDefaults, to
     * the screen's entry options and returns the same screen; with no defaults or no attributes
     * the screen is returned unchanged.
     */
    protected EntryScreen updateEntryScreenWithAttributes(EntryScreen theScreen, TableDataSet theDefaults) {
        if(theDefaults == null) {
            return theScreen;
        }
        String aCustomerName = theDefaults.getValue("CustomerName");
        ArrayList theCustomerSkuAttributes = anRFClient.getCustomerSkuAttributes(aCustomerName);
        if(theCustomerSkuAttributes != null && theCustomerSkuAttributes.size() != 0) {
            // Works on clones of the options rather than on the objects returned by the client, so
            // the flags set below touch only this screen's copies.
            ArrayList theEntryOptions = new ArrayList();
            for(int i = 0; i < theCustomerSkuAttributes.size(); i++) {
                theEntryOptions.add(((EntryOption)theCustomerSkuAttributes.get(i)).clone());
            }
            // Because && binds tighter than ||, attributes are editable when capturing, or when
            // neither customer nor SKU attributes are only being shown; otherwise they fall to the
            // read-only branch.
            if(theScreen.isCaptureCustomerAttributes() || !theScreen.isShowCustomerAttributes() && !theScreen.isShowSkuAttributes()) {
                // Initialize-blank takes precedence over edit-when-blank: every attribute starts
                // empty and does not repeat its previous value.
                if(theScreen.isInitializeAttributesBlank()) {
                    for(int i = 0; i < theEntryOptions.size(); i++) {
                        EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                        theOption.setRepeatPrevious(false);
                        theOption.setInitializeBlank(true);
                    }
                }
                else if(theScreen.isEditAttributesWhenBlank()) {
                    for(int i = 0; i < theEntryOptions.size(); i++) {
                        EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                        // An attribute whose default in theDefaults is non-blank becomes read-only
                        // and repeats that value; blank or missing ones keep the flags they were
                        // cloned with.
                        if(theDefaults.getValue(theOption.getEntryName()) != null                                 && theDefaults.getValue(theOption.getEntryName()).trim().length() > 0) {
                            theOption.setEditable(false);
                            theOption.setRepeatPrevious(true);
                        }
                    }
                }
            }
            else {
                // Show-only mode: every attribute is read-only and repeats its previous value.
                for(int i = 0; i < theEntryOptions.size(); i++) {
                    EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                    theOption.setEditable(false);
                    theOption.setRepeatPrevious(true);
                }
            }
            ArrayList theFinalOptions = new ArrayList();
            ArrayList theScreenOptions = theScreen.getEntryOptions();
            // With no screen options of its own, the screen's entry list becomes just the
            // attributes.
            if(theScreenOptions == null || theScreenOptions.size() == 0) {
                theFinalOptions.addAll(theEntryOptions);
                theScreen.setEntryOptions(theFinalOptions);
                return theScreen;
            }
            // Attributes are inserted before the screen option at customerAttributeIndex, e.g.
            // options [A,B,C], index 1 and attributes [X,Y] give [A,X,Y,B,C]; an index outside
            // 0..size-1 never matches, so the attributes are left out.
            for(int i = 0; i < theScreenOptions.size(); i++) {
                if(theScreen.getCustomerAttributeIndex() == i) {
                    theFinalOptions.addAll(theEntryOptions);
                }
                theFinalOptions.add(theScreenOptions.get(i));
            }
            theScreen.setEntryOptions(theFinalOptions);
        }
        return theScreen;
    }

    /**
     * Same as updateEntryScreenWithAttributes, except the attribute options come from the client's
     * SKU lookup on the whole defaults data set and a null or blank CustomerName returns the
     * screen unchanged.
     */
    protected EntryScreen updateEntryScreenWithSkuAttributes(EntryScreen theScreen, TableDataSet theDefaults) {
        if(theDefaults == null) {
            return theScreen;
        }
        ArrayList theSkuAttributes = null;
        String aCustomerName = theDefaults.getValue("CustomerName");
        theDefaults.getValue("WarehouseSku");

        if(aCustomerName == null || aCustomerName.trim().length() == 0) {
            return theScreen;
        }
        // The client receives the whole data set, so the lookup can use any of its fields, not
        // just the customer name.
        theSkuAttributes = anRFClient.getSkuAttributes(theDefaults);
        if(theSkuAttributes != null && theSkuAttributes.size() != 0) {
            ArrayList theEntryOptions = new ArrayList();
            for(int i = 0; i < theSkuAttributes.size(); i++) {
                theEntryOptions.add(((EntryOption)theSkuAttributes.get(i)).clone());
            }
            // Same editability rule as the customer variant: capture, or neither show flag set,
            // allows editing.
            if(theScreen.isCaptureCustomerAttributes() || !theScreen.isShowCustomerAttributes() && !theScreen.isShowSkuAttributes()) {
                if(theScreen.isInitializeAttributesBlank()) {
                    for(int i = 0; i < theEntryOptions.size(); i++) {
                        EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                        theOption.setRepeatPrevious(false);
                        theOption.setInitializeBlank(true);
                    }
                }
                else if(theScreen.isEditAttributesWhenBlank()) {
                    for(int i = 0; i < theEntryOptions.size(); i++) {
                        EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                        // Non-blank defaults lock the attribute and repeat its value; blank ones
                        // stay editable.
                        if(theDefaults.getValue(theOption.getEntryName()) != null                                 && theDefaults.getValue(theOption.getEntryName()).trim().length() > 0) {
                            theOption.setEditable(false);
                            theOption.setRepeatPrevious(true);
                        }
                    }
                }
            }
            else {
                // Show-only mode locks every SKU attribute and repeats its previous value.
                for(int i = 0; i < theEntryOptions.size(); i++) {
                    EntryOption theOption = (EntryOption) theEntryOptions.get(i);
                    theOption.setEditable(false);
                    theOption.setRepeatPrevious(true);
                }
            }
            ArrayList theFinalOptions = new ArrayList();
            ArrayList theScreenOptions = theScreen.getEntryOptions();
            if(theScreenOptions == null || theScreenOptions.size() == 0) {
                theFinalOptions.addAll(theEntryOptions);
                theScreen.setEntryOptions(theFinalOptions);
                return theScreen;
            }
            // Splices the attributes before the option at customerAttributeIndex, exactly as in
            // the customer variant.
            for(int i = 0; i < theScreenOptions.size(); i++) {
                if(theScreen.getCustomerAttributeIndex() == i) {
                    theFinalOptions.addAll(theEntryOptions);
                }
                theFinalOptions.add(theScreenOptions.get(i));
            }
            theScreen.setEntryOptions(theFinalOptions);
        }
        return theScreen;
    }

    /**
     * Re-sorts theResults in place by the last chosen sort and returns the same list; with no sort
     * option the list is returned as given, otherwise it must be non-null and hold only
     * TableDataSet elements.
     */
    protected ArrayList checkSort(ArrayList theResults) {
        if(lastSortOption == null) {
            return theResults;
        }
        // Each data set is told the field and direction to compare on, so their natural ordering
        // follows the chosen sort.
        for(int i = 0; i < theResults.size(); i++) {
            TableDataSet aDataSet = (TableDataSet) theResults.get(i);
            aDataSet.setSortName(lastSortOption.getFieldName());
            aDataSet.setSortDirection(lastSortOption.getSortDirection());
        }
        // Collections.sort uses the elements' compareTo, which is why every element had the sort
        // settings stamped on it first.
        Collections.sort(theResults);
        return theResults;
    }
}
