package com.rennovio.android.base.util;

import android.os.AsyncTask;

import com.rennovio.android.base.components.ComboBoxCriteria;
import com.rennovio.android.base.components.ComboBoxDefinition;
import com.rennovio.android.base.components.ConditionalDefaultCriteria;
import com.rennovio.android.base.components.ConditionalDefaultDefinition;
import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.EntryScreenDefinition;
import com.rennovio.android.base.components.MenuOption;
import com.rennovio.android.base.components.MenuScreenDefinition;
import com.rennovio.android.base.components.PrintScreenDefinition;
import com.rennovio.android.base.components.PrinterSelectScreenDefinition;
import com.rennovio.android.base.components.RuleOption;
import com.rennovio.android.base.components.RuleScreenDefinition;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.components.ScrollScreenDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Keeps track of all screen, combo box and conditional default definitions.
 * Reads the screen.ini file from the screen url and builds the definitions from what was found.
 * If no data is found, building fails with an exception.
 *
 */

public class ScreenBuilder
{
	private static final String TAG = "ScreenBuilder: ";
	/**
	 * These maps are static and shared by all callers. Each is created on the first definition
	 * stored and is never cleared. Running build again adds to the maps and replaces entries with
	 * the same trimmed name. A map stays null when the file defines nothing of its kind.
	 */
	protected static URL screenUrl;			//The url to the screen.ini file
	protected static HashMap screens;		//The screens and their definitions, by name
	protected static HashMap comboBoxes;	//All the combo boxes, by name
	protected static HashMap conditionalDefaults; //All the conditional defaults, by name
	
	//Protected constructor, forces use of static methods
	protected ScreenBuilder() {
		
	}
	
	/**
	 * Gets the screen.ini definition file and loads the screen, combobox and conditional default data
	 * @throws Exception If there is a problem getting/loading the screen.ini file
	 */
	public static void build() throws Exception {
		
		//Read the file lines on a background task and wait for the result
		ArrayList fileData = new GetFileData().execute().get();
		
		//Nope, no data found
		if(fileData == null || fileData.size() == 0) {
			// get() blocks the calling thread until the background read returns. The list is null
			// when the URL is unset, the file could not be opened or read to its end, or the file
			// has only blank lines. The three passes below each scan every line and
			// skip lines that are not theirs. An exception in one pass stops the passes after it.
			throw new Exception("Screen.ini File Is Missing Or Invalid");
		}
		
		//Build the screens
		ScreenBuilder.buildScreens(fileData);

		//Build the combo boxes
		ScreenBuilder.buildComboBoxes(fileData);
		
		//Build the conditional defaults
		ScreenBuilder.buildConditionalDefaults(fileData);				
	}
	
	public static URL getScreenUrl() {
		// Read by the background task when it starts.
		return ScreenBuilder.screenUrl;
	}
	
	public static void setScreenUrl(URL screenUrl) {
		// Must be set before build(). Otherwise the background read returns null and build throws.
		ScreenBuilder.screenUrl = screenUrl;
	}
	
	/**
	 * Gets the screen definition for the given screen name
	 * @param screenName The name of the screen
	 * @return The stored ScreenDefinition, or null if there is none
	 */
	public static ScreenDefinition getScreen(String screenName) {
		//Try to retrieve the screen by the name
		return (ScreenDefinition)ScreenBuilder.screens.get(screenName);
	}
	
	public static HashMap getScreens() {
		return ScreenBuilder.screens;
	}
	
	public static void setScreens(HashMap screens) {
		ScreenBuilder.screens = screens;
	}
	
	/**
	 * Gets a combo box instance by name
	 * @param comboBoxName The name of the combo box
	 * @return A copy of the ComboBoxDefinition, or null if there is none
	 */
	public static ComboBoxDefinition getComboBox(String comboBoxName) {
		//No combo boxes defined
		if(ScreenBuilder.comboBoxes == null) {
			// Null is returned both when no combo box was ever stored and when the name is
			// unknown.
			return null;
		} else {
			ComboBoxDefinition comboBox = (ComboBoxDefinition)ScreenBuilder.comboBoxes.get(comboBoxName);
			if(comboBox == null) {
				return comboBox;
			} else {
				// Callers receive the result of clone(), not the stored instance. The lookup uses
				// the trimmed name the definition was stored under.
				return (ComboBoxDefinition)comboBox.clone();
			}
		}
	}
	
	public static HashMap getComboBoxes() {
		return ScreenBuilder.comboBoxes;
	}
	
	public static void setComboBoxes(HashMap comboBoxes) {
		ScreenBuilder.comboBoxes = comboBoxes;
	}
	
	/**
	 * Builds up the definitions of the screens
	 * @param fileData The lines of the screen.ini file
	 * @throws Exception Thrown if there is a problem processing the file
	 */
	protected static void buildScreens(ArrayList fileData) throws Exception {
		
		//State information
		ScreenDefinition screenDefinition = null;
		// Per-screen state, filled from key lines and cleared at every start or end tag.
		String screenName = null;
		String screenType = null;
		String screenTitle = null;
		ArrayList screenComponents = null;
		String screenSuccess = null;
		String screenComplete = null;
		String screenConfirm = null;
		String screenAdditionalInfo = null;
		String screenError = null;
		String screenAccept = null;
		String screenDiscrepancy = null;
		String screenEscape = null;
		String screenNext = null;
		String screenExit = null;
		String screenPrint = null;
		String printerNameAlias = null;
		String sendPrinterName = null;
		String sortOptions = null;
		String noExecute = null;

		String requestClass = null;
		String defaultScreenName = null;
		String autoExecute = null;

		String showCustomerAttributes = null;
		String showSkuAttributes = null;
		String captureCustomerAttributes = null;
					
		String customerAttributeIndex = null;
		String initializeAttributesBlank = null;
		String editAttributesWhenBlank = null;
		
		//Go through the definition file line by line
		for(int dataIndex = 0; dataIndex < fileData.size(); dataIndex++) {
			
			// Lines arrive untrimmed. A tag must equal the whole line, ignoring case, so a tag
			// with trailing spaces is not recognized. Keys are matched with startsWith and are
			// case-sensitive.
			String line = (String)fileData.get(dataIndex);
			
			//Start or end tag, add to screens and reset the state
			if(line.compareToIgnoreCase("SCREENSTART:") == 0 || line.compareToIgnoreCase("SCREENEND:") == 0) {
				
				//This is a working definition
				if(screenDefinition != null) {
					
					//Fill the instance
					screenDefinition.setName(screenName);
					screenDefinition.setTitle(screenTitle);
					// Stays null when the block has no option lines.
					screenDefinition.setScreenComponents(screenComponents);
					
					//What type of screen is this?
					if(screenDefinition instanceof MenuScreenDefinition) {
						// Fields that the matched screen type does not use are read from the file
						// and then ignored.
						MenuScreenDefinition menuScreenDefinition = (MenuScreenDefinition)screenDefinition;
						menuScreenDefinition.setErrorScreenName(screenError);
						menuScreenDefinition.setEscapeScreenName(screenEscape);
					} else if(screenDefinition instanceof EntryScreenDefinition) {
						EntryScreenDefinition entryScreenDefinition = (EntryScreenDefinition)screenDefinition;
						entryScreenDefinition.setErrorScreenName(screenError);
						entryScreenDefinition.setDiscrepancyScreenName(screenDiscrepancy);
						entryScreenDefinition.setEscapeScreenName(screenEscape);
						entryScreenDefinition.setAcceptScreenName(screenAccept);
						entryScreenDefinition.setRequestClassName(requestClass);
						entryScreenDefinition.setSuccessScreenName(screenSuccess);
						entryScreenDefinition.setCompleteScreenName(screenComplete);
						entryScreenDefinition.setConfirmScreenName(screenConfirm);
						entryScreenDefinition.setAdditionalInfoScreenName(screenAdditionalInfo);
						entryScreenDefinition.setExitScreenName(screenExit);
						entryScreenDefinition.setNextScreenName(screenNext);
						entryScreenDefinition.setPrintScreenName(screenPrint);
						entryScreenDefinition.setPrinterNameAlias(printerNameAlias);
						
						// Boolean.parseBoolean never throws. It gives true only for "true",
						// ignoring case. Values keep everything after the colon, so
						// "SendPrinterName: true" gives false. The value is parsed only when the
						// key was present, so the definition keeps its own default otherwise.
						if(sendPrinterName != null) {
							try {
								entryScreenDefinition.setSendPrinterName(Boolean.parseBoolean(sendPrinterName));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(noExecute != null) {
							try {
								entryScreenDefinition.setNoExecute(Boolean.parseBoolean(noExecute));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(autoExecute != null) {
							try {
								entryScreenDefinition.setAutoExecute(Boolean.parseBoolean(autoExecute));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(showCustomerAttributes != null) {
							try {
								entryScreenDefinition.setShowCustomerAttributes(Boolean.parseBoolean(showCustomerAttributes));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(showSkuAttributes != null) {
							try {
								entryScreenDefinition.setShowSkuAttributes(Boolean.parseBoolean(showSkuAttributes));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(captureCustomerAttributes != null) {
							try {
								entryScreenDefinition.setCaptureCustomerAttributes(Boolean.parseBoolean(captureCustomerAttributes));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(customerAttributeIndex != null) {
							try {
								// Integer.parseInt rejects surrounding spaces and non-digits, so
								// "CustomerAttributeIndex: 3" fails. The failure is caught and the
								// definition's own value is left as it was.
								entryScreenDefinition.setCustomerAttributeIndex(Integer.parseInt(customerAttributeIndex));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(initializeAttributesBlank != null) {
							try {
								entryScreenDefinition.setInitializeAttributesBlank(Boolean.parseBoolean(initializeAttributesBlank));
							} catch(Exception e) {
								//Do nothing
							}
						}
						if(editAttributesWhenBlank != null) {
							try {
								entryScreenDefinition.setEditAttributesWhenBlank(Boolean.parseBoolean(editAttributesWhenBlank));
							} catch(Exception e) {
								//Do nothing
							}
						}
					} else if(screenDefinition instanceof ScrollScreenDefinition) {
						ScrollScreenDefinition scrollScreenDefinition = (ScrollScreenDefinition)screenDefinition;
						scrollScreenDefinition.setEscapeScreenName(screenEscape);
						scrollScreenDefinition.setAcceptScreenName(screenAccept);
						scrollScreenDefinition.setRequestClassName(requestClass);
						scrollScreenDefinition.setSuccessScreenName(screenSuccess);
						scrollScreenDefinition.setErrorScreenName(screenError);
						scrollScreenDefinition.setPrintScreenName(screenPrint);
						scrollScreenDefinition.setSortOptions(sortOptions);
					} else if (screenDefinition instanceof PrinterSelectScreenDefinition) {
						PrinterSelectScreenDefinition printerSelectScreenDefinition = (PrinterSelectScreenDefinition)screenDefinition;
						printerSelectScreenDefinition.setSuccessScreenName(screenSuccess);
						printerSelectScreenDefinition.setErrorScreenName(screenError);
						printerSelectScreenDefinition.setEscapeScreenName(screenEscape);
						printerSelectScreenDefinition.setPrinterNameAlias(printerNameAlias);
					} else if (screenDefinition instanceof PrintScreenDefinition) {
						PrintScreenDefinition printScreenDefinition = (PrintScreenDefinition)screenDefinition;
						printScreenDefinition.setSuccessScreenName(screenSuccess);
						printScreenDefinition.setErrorScreenName(screenError);
						printScreenDefinition.setRequestClassName(requestClass);
						printScreenDefinition.setPrinterNameAlias(printerNameAlias);
					}else if (screenDefinition instanceof RuleScreenDefinition) {
						RuleScreenDefinition ruleScreenDefinition = (RuleScreenDefinition)screenDefinition;
						ruleScreenDefinition.setDefaultScreenName(defaultScreenName);
					} 
					
					//OK, add to screens
					if(screens == null) {
						// The map key is the trimmed name, while setName above receives the
						// untrimmed value. Lookups must therefore pass a trimmed name.
						screens = new HashMap();
					}
					
					//Add the definition
					screens.put(screenName.trim(), screenDefinition);
					
				} 
				
				//Reset the screen data, prepare for the next screen definition
				screenDefinition = null;
				// State is reset at every tag, whether or not a screen was saved. Any run of lines
				// that sets a ScreenType forms a screen when the next tag arrives, even without a
				// preceding SCREENSTART. A missing SCREENEND is covered by the next SCREENSTART.
				screenName = null;
				screenType = null;
				screenTitle = null;
				screenComponents = null;
				screenSuccess = null;
				screenComplete = null;
				screenConfirm = null;
				screenAdditionalInfo = null;
				screenError = null;
				screenAccept = null;
				screenDiscrepancy = null;
				screenEscape = null;
				screenNext = null;
				screenExit = null;
				screenPrint = null;
				printerNameAlias = null;
				sendPrinterName = null;
				sortOptions = null;
				noExecute = null;
				requestClass = null;
				defaultScreenName = null;
				autoExecute = null;
				showCustomerAttributes = null;
				showSkuAttributes = null;
				
				captureCustomerAttributes = null;
				customerAttributeIndex = null;
				initializeAttributesBlank = null;
				editAttributesWhenBlank = null;
				
				//No more state information, exit context
				continue;
			}
			
			//Screen name?
			else if(line.startsWith("ScreenName:")) {
				// Each substring offset in this chain equals the length of its key, for example 11
				// for "ScreenName:". Renaming a key means changing its offset too. The value keeps
				// any leading spaces, and the name is trimmed only when used as the map key.
				screenName = line.substring(11);
			}
			
			//Screen type?
			else if(line.startsWith("ScreenType:")) {
				// Only the type value is trimmed. An unrecognized type throws and aborts the whole
				// build, so combo boxes and conditional defaults are not built either. A second
				// ScreenType line in the same block replaces the definition made by the first.
				screenType = line.substring(11).trim();				
				if(screenType.compareToIgnoreCase("Menu") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.MENU);
				} else if(screenType.compareToIgnoreCase("Entry") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.ENTRY);
				} else if(screenType.compareToIgnoreCase("Scroll") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.SCROLL);
				} else if(screenType.compareToIgnoreCase("PrinterSelect") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.PRINT_SELECT);
				} else if(screenType.compareToIgnoreCase("Print") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.PRINT);
				} else if(screenType.compareToIgnoreCase("Rule") == 0) {
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.RULE);
				} else {
					throw new Exception("Unrecognized Screen Type: " + screenType);
				}
			}
			
			//Screen title?
			else if(line.startsWith("ScreenTitle:")) {
				screenTitle = line.substring(12);
			}
			
			//Screen success?
			else if(line.startsWith("ScreenSuccess:")) {
				screenSuccess = line.substring(14);
			}
			
			//Screen complete?
			else if(line.startsWith("ScreenComplete:")) {
				screenComplete = line.substring(15);
			}
			
			//Screen confirm?
			else if(line.startsWith("ScreenConfirm:")) {
				screenConfirm = line.substring(14);
			}

			//Screen additional info?
			else if(line.startsWith("ScreenAdditionalInfo:")) {
				screenAdditionalInfo = line.substring(21);
			}
			
			//Screen error?
			else if(line.startsWith("ScreenError:")) {
				screenError = line.substring(12);
			}
			
			//Screen discrepancy?
			else if(line.startsWith("ScreenDiscrepancy:")) {
				screenDiscrepancy = line.substring(18);
			}
			
			//Screen escape?
			else if(line.startsWith("ScreenEscape:")) {
				screenEscape = line.substring(13);
			}
			
			//Screen accept?
			else if(line.startsWith("ScreenAccept:")) {
				screenAccept = line.substring(13);
			}
			
			//Screen exit?
			else if(line.startsWith("ScreenExit:")) {
				screenExit = line.substring(11);
			}
			
			//Screen next?
			else if(line.startsWith("ScreenNext:")) {
				screenNext = line.substring(11);
			}
			
			//Screen print?
			else if(line.startsWith("ScreenPrint:")) {
				screenPrint = line.substring(12);
			}

			else if (line.startsWith("ScreenDefault:")) {
				defaultScreenName = line.substring(14);
			}
			else if (line.startsWith("ScreenNoExecute:")) {
				noExecute = line.substring(16);
			}	
			else if (line.startsWith("ScreenAutoExecute:")) {
				autoExecute = line.substring(18);
			}	
			else if (line.startsWith("SendPrinterName:")) {
				sendPrinterName = line.substring(16);
			}	
			else if (line.startsWith("PrinterNameAlias:")) {
				printerNameAlias = line.substring(17);
			}
			else if (line.startsWith("RequestClassName:")) {
				requestClass = line.substring(17);
			}
			else if (line.startsWith("SortOptions:")) {
				sortOptions = line.substring(12);
			}
			else if (line.startsWith("ShowCustomerAttributes:")) {
				showCustomerAttributes = line.substring(23);
			}
			else if (line.startsWith("ShowSkuAttributes:")) {
				showSkuAttributes = line.substring(18);
			}
			else if (line.startsWith("CaptureCustomerAttributes:")) {
				captureCustomerAttributes = line.substring(26);
			}
			else if (line.startsWith("CustomerAttributeIndex:")) {
				customerAttributeIndex = line.substring(23);
			}
			else if (line.startsWith("InitializeAttributesBlank:")) {
				initializeAttributesBlank = line.substring(26);
			}
			else if (line.startsWith("EditAttributesWhenBlank:")) {
				editAttributesWhenBlank = line.substring(24);
			}

			// Menu option of a menu screen?
			else if(line.startsWith("MenuOption:")) {
				// Menu, entry and rule options all go into one list in file order, whatever the
				// screen type. Option lines before the ScreenType line are collected as well.
				MenuOption menu = ScreenBuilder.parseMenuOption(line.substring(11));
				if(screenComponents == null) {
					screenComponents = new ArrayList();
				}
				
				//Add the menu option
				screenComponents.add(menu);
			}
			
			//Entry option of an entry or scroll screen?
			else if(line.startsWith("EntryOption:")) {
				EntryOption entry = ScreenBuilder.parseEntryOption(line.substring(12));
				if(screenComponents == null) {
					screenComponents = new ArrayList();
				}
				
				//Add the entry option
				screenComponents.add(entry);
			}
			
			else if(line.startsWith("RuleOption:")) {
				RuleOption rule = ScreenBuilder.parseRuleOption(line.substring(11));
				if(screenComponents == null) {
					screenComponents = new ArrayList();
				}
				
				//Add the rule option
				screenComponents.add(rule);
			}
		}
	}
	
	/**
	 * Builds up the combo boxes
	 * @param fileData The lines of the screen.ini file
	 * @throws Exception Thrown if their is a problem processing the file
	 */
	protected static void buildComboBoxes(ArrayList fileData) throws Exception {
		
		//State information for the combo box definitions
		ComboBoxDefinition comboBoxDefinition = null;
		// Per-combo-box state. The two flags default to false rather than null.
		String comboBoxName = null;
		String comboBoxTableName = null;
		String comboBoxCode = null;
		String comboBoxDisplay = null;
		ArrayList<ComboBoxCriteria> comboBoxCriteria = null;
		boolean comboBoxInitializeOnce = false;
		boolean comboBoxIncludeNullOption = false;

		//Go through the definition file line by line
		for(int dataIndex = 0; dataIndex < fileData.size(); dataIndex++) {
			
			String line = (String)fileData.get(dataIndex);
			
			//Start or end tag, add to combo boxes and start a new definition
			if(line.compareToIgnoreCase("COMBOBOXSTART:") == 0 || line.compareToIgnoreCase("COMBOBOXEND:") == 0) {
				
				//This is a working definition, we have a combo box name
				if(comboBoxDefinition != null && comboBoxName != null) {
					
					//Fill the instance
					comboBoxDefinition.setComboBoxName(comboBoxName);
					comboBoxDefinition.setTableName(comboBoxTableName);
					comboBoxDefinition.setCode(comboBoxCode);
					comboBoxDefinition.setDisplay(comboBoxDisplay);
					comboBoxDefinition.setInitializeOnce(comboBoxInitializeOnce);
					comboBoxDefinition.setIncludeNullOption(comboBoxIncludeNullOption);
					comboBoxDefinition.setCriteria(comboBoxCriteria);
								
					//OK, add to combo boxes
					if(comboBoxes == null) {
						comboBoxes = new HashMap();
					}
					
					//Add the definition
					comboBoxes.put(comboBoxName.trim(), comboBoxDefinition);
				} 
				
				//Prepare for the next combo box definition
				comboBoxDefinition = new ComboBoxDefinition();
				// A fresh definition is made at every tag, and a block is stored only if it has a
				// ComboBoxName. Combo lines before the first tag are discarded at that tag,
				// because no definition existed yet.
				comboBoxName = null;
				comboBoxTableName = null;
				comboBoxCode = null;
				comboBoxDisplay = null;
				comboBoxCriteria = null;
				comboBoxInitializeOnce = false;
				comboBoxIncludeNullOption = false;
								
				//No more state information, exit context
				continue;
			}
			
			//Combo box name?
			else if(line.startsWith("ComboBoxName:")) {
				comboBoxName = line.substring(13);
			}
			
			else if(line.startsWith("ComboBoxTableName:")) {
				comboBoxTableName = line.substring(18);
			}
			
			else if(line.startsWith("ComboBoxCode:")) {
				comboBoxCode = line.substring(13);
			}
			
			else if(line.startsWith("ComboBoxDisplay:")) {
				comboBoxDisplay = line.substring(16);
			}
			
			else if(line.startsWith("ComboBoxInitializeOnce:")) {
				try {
					// The flag goes back to false at every tag. A value with a leading space, such
					// as " true", parses as false.
					comboBoxInitializeOnce = Boolean.parseBoolean(line.substring(23));
				} catch (Exception e) {
					//Do nothing, just use the default
				}
			}
			
			else if(line.startsWith("ComboBoxIncludeNullOption:")) {
				try {
					comboBoxIncludeNullOption = Boolean.parseBoolean(line.substring(26));
				} catch (Exception e) {
					//Do nothing, just use the default
				}
			}

			else if(line.startsWith("ComboBoxCriteria:")) {
				// Criteria keep file order. A malformed criterion throws out of the whole build.
				ComboBoxCriteria comboBoxCriterion = ScreenBuilder.parseComboBoxCriteria(line.substring(17));
				if(comboBoxCriteria == null) {
					comboBoxCriteria = new ArrayList<ComboBoxCriteria>();
				}
				
				//Add the criterion
				comboBoxCriteria.add(comboBoxCriterion);
			}
		}
	}

	/**
	 * Builds up the conditional defaults definitions
	 * @param fileData Definitions file data to parse
	 * @throws Exception Thrown if there is a problem processing the file
	 */
	protected static void buildConditionalDefaults(ArrayList fileData) throws Exception {
		
		//State information
		ConditionalDefaultDefinition conditionalDefaultDefinition = null;
		String conditionalDefaultName = null;
		String conditionalDefaultTableName = null;
		String conditionalDefaultEntryName = null;
		String conditionalDefaultValue = null;
		ArrayList<ConditionalDefaultCriteria> conditionalDefaultCriteria = null;
		
		//Go through the definition file line by line
		for(int dataIndex = 0; dataIndex < fileData.size(); dataIndex++) {
			
			String line = (String)fileData.get(dataIndex);
			
			//Start or end tag, add to conditional defaults list and start a new definition
			if(line.compareToIgnoreCase("CONDITIONALDEFAULTSTART:") == 0
					|| line.compareToIgnoreCase("CONDITIONALDEFAULTEND:") == 0) {
				
				//This is a working definition, we have a name
				if(conditionalDefaultDefinition != null && conditionalDefaultName != null) {
					
					//Fill the instance
					conditionalDefaultDefinition.setConditionalDefaultName(conditionalDefaultName);
					conditionalDefaultDefinition.setTableName(conditionalDefaultTableName);
					conditionalDefaultDefinition.setEntryName(conditionalDefaultEntryName);
					conditionalDefaultDefinition.setDefaultValue(conditionalDefaultValue);
					conditionalDefaultDefinition.setCriteria(conditionalDefaultCriteria);
								
					//OK, add to conditional defaults
					if(conditionalDefaults == null) {
						conditionalDefaults = new HashMap();
					}
					
					//Add the definition
					conditionalDefaults.put(conditionalDefaultName.trim(), conditionalDefaultDefinition);
				} 
				
				//Prepare for the next definition
				conditionalDefaultDefinition = new ConditionalDefaultDefinition();
				// Same block rules as combo boxes: a fresh definition at every tag, blocks without
				// a name dropped, and lines before the first tag discarded.
				conditionalDefaultName = null;
				conditionalDefaultTableName = null;
				conditionalDefaultEntryName = null;
				conditionalDefaultValue = null;
				conditionalDefaultCriteria = null;
								
				//No more state information, exit context
				continue;
			}
			
			//Conditional default name?
			else if(line.startsWith("ConditionalDefaultName:")) {
				conditionalDefaultName = line.substring(23);
			}
			
			//Conditional default table name?
			else if(line.startsWith("ConditionalDefaultTableName:")) {
				conditionalDefaultTableName = line.substring(28);
			}
			
			//Conditional default entry field name?
			else if(line.startsWith("ConditionalDefaultEntryName:")) {
				conditionalDefaultEntryName = line.substring(28);
			}
			
			//Conditional default value name?
			else if(line.startsWith("ConditionalDefaultValue:")) {
				conditionalDefaultValue = line.substring(24);
			}
			
			//Conditional default criteria?
			else if(line.startsWith("ConditionalDefaultCriteria:")) {
				ConditionalDefaultCriteria defaultCriterion = ScreenBuilder.parseConditionalDefaultCriteria(line.substring(27));
				if(conditionalDefaultCriteria == null) {
					conditionalDefaultCriteria = new ArrayList<ConditionalDefaultCriteria>();
				}
				
				//Add the conditional default condition
				conditionalDefaultCriteria.add(defaultCriterion);
			}
		}
	}
	
	/**
	 * Takes a menu option line and parses the values out
	 * @param menuDefinition The menu definition in string form
	 * @returns A new instance of the MenuOption
	 * @throws Exception Thrown if there is a problem processing the menu option string
	 */
	protected static MenuOption parseMenuOption(String menuDefinition) throws Exception {

		//State information
		String menuText = null;
		// Holds the values found on one MenuOption line. Unset values stay null.
		String screenName = null;
		String displayOnly = null;
		String isPrinterName = null;
		
		//MenuText=?|ScreenName=?
		StringTokenizer parts = new StringTokenizer(menuDefinition, "|");
		// StringTokenizer skips empty tokens, so "||" and leading or trailing bars add nothing.
		// Parts without '=' are ignored. Keys compare ignoring case, and a repeated key keeps its
		// last value.
		while(parts.hasMoreTokens()) {
			String part = parts.nextToken();
			
			//Find the equals
			int index = part.indexOf("=");
			if(index == -1) {
				continue;
			}
			
			// The part is split at the first '=', so "MenuText=A=B" gives the value "A=B". Keys
			// are trimmed, so " MenuText =X" matches MenuText.
			String key = part.substring(0, index).trim();
			String value = part.substring(index + 1);
			
			//Try to figure out what this is
			if(key.compareToIgnoreCase("DisplayOnly") == 0) {
				displayOnly = value;
			} else if(key.compareToIgnoreCase("IsPrinterName") == 0) {
				isPrinterName = value;
			} else if(key.compareToIgnoreCase("MenuText") == 0) {
				menuText = value;
			} else if(key.compareToIgnoreCase("ScreenName") == 0) {
				screenName = value;
			}
		}
		
		//Did we learn what we wanted?
		if(menuText == null || screenName == null) {
			//Allowed only for display only or printer name options
			if( (displayOnly != null && displayOnly.compareToIgnoreCase("TRUE") == 0) ||
					(isPrinterName != null && isPrinterName.compareToIgnoreCase("TRUE") == 0) )  {
			}
			else {	
				// MenuText or ScreenName may be missing only when DisplayOnly or IsPrinterName is
				// "TRUE", ignoring case. In that case the missing value is passed on as null.
				throw new Exception("Malformed Menu Definition On Line MenuOption:" + menuDefinition);
			}
		}
		
		//Looks fine, create
		MenuOption menuOption = new MenuOption();
		menuOption.setMenuText(menuText);
		menuOption.setScreenName(screenName);
		if(displayOnly != null) {
			menuOption.setDisplayOnly(Boolean.parseBoolean(displayOnly));
		}
		if(isPrinterName != null) {
			menuOption.setIsPrinterName(Boolean.parseBoolean(isPrinterName));
		}
		
		return menuOption;	
	}
		
	/**
	 * Takes an entry option line and parses the values out
	 * @param entryDefinition The entry definition in string form
	 * @returns A new instance of the EntryOption
	 * @throws Exception Thrown if there is a problem processing the entry definition string
	 */
	protected static EntryOption parseEntryOption(String entryDefinition) throws Exception {
		
		//State information
		String entryLabel = null;
		// No key is required, and any value not given stays null.
		String defaultValue = null;
		String comboBoxName = null;
		String sourceName = null;
		String entryName = null;
		String displayOnly = null;
		String initializeBlank = null;
		String initializeDefault = null;
		String editable = null;
		String isHidden = null;
		String isMandatory = null;
		String isRepeatPrevious = null;
		String isUpperCase = null;
		String skip = null;
		String parseShift = null;
		String isNumeric = null;
		
		//EntryLabel=?|DefaultValue=?|ComboBoxName
		StringTokenizer parts = new StringTokenizer(entryDefinition, "|");
		while(parts.hasMoreTokens()) {
			String part = parts.nextToken();
			
			//Find the equals
			int index = part.indexOf("=");
			if(index == -1) {
				continue;
			}
			
			String key = part.substring(0, index).trim();
			String value = part.substring(index + 1);
			
			//Try to figure out what this is
			if(key.compareToIgnoreCase("Editable") == 0) {
				editable = value;
			} else if(key.compareToIgnoreCase("DisplayOnly") == 0) {
				displayOnly = value;
			} else if(key.compareToIgnoreCase("IsHidden") == 0) {
				isHidden = value;
			} else if(key.compareToIgnoreCase("IsMandatory") == 0) {
				isMandatory = value;
			} else if(key.compareToIgnoreCase("RepeatPrevious") == 0) {
				isRepeatPrevious = value;
			} else if(key.compareToIgnoreCase("UpperCase") == 0) {
				isUpperCase = value;
			} else if(key.compareToIgnoreCase("Skip") == 0) {
				skip = value;
			} else if(key.compareToIgnoreCase("InitializeBlank") == 0) {
				initializeBlank = value;
			} else if(key.compareToIgnoreCase("InitializeDefault") == 0) {
				initializeDefault = value;
			} else if(key.compareToIgnoreCase("EntryLabel") == 0) {
				entryLabel = value;
			} else if(key.compareToIgnoreCase("EntryName") == 0) {
				entryName = value;
			} else if(key.compareToIgnoreCase("SourceName") == 0) {
				sourceName = value;
			} else if(key.compareToIgnoreCase("DefaultValue") == 0) {
				defaultValue = value;
			} else if(key.compareToIgnoreCase("ComboBoxName") == 0) {
				comboBoxName = value;
			} else if(key.compareToIgnoreCase("ParseShift") == 0) {
				parseShift = value;
			} else if(key.compareToIgnoreCase("IsNumeric") == 0) {
				isNumeric= value;
			}
		}
		
		//Looks fine, create
		EntryOption entryOption = new EntryOption();
		entryOption.setEntryLabel(entryLabel);
		entryOption.setDefaultValue(defaultValue);
		entryOption.setComboBoxName(comboBoxName);
		entryOption.setSourceName(sourceName);
		if(entryName != null) {
			entryOption.setEntryName(entryName);
		} else {
			// With no EntryName the option defaults to display-only. An explicit DisplayOnly below
			// overrides this, so that setter must stay after this one.
			entryOption.setDisplayOnly(true);
		}
		if(displayOnly != null) {
			entryOption.setDisplayOnly(Boolean.parseBoolean(displayOnly));
		}
		if(initializeBlank != null) {
			entryOption.setInitializeBlank(Boolean.parseBoolean(initializeBlank));
		}
		if(initializeDefault != null) {
			entryOption.setInitializeDefault(Boolean.parseBoolean(initializeDefault));
		}
		if(parseShift != null) {
			entryOption.setParseShift(Boolean.parseBoolean(parseShift));
		}
		if(editable != null) {
			entryOption.setEditable(Boolean.parseBoolean(editable));
		} else {
			// Editable defaults to true when the key is absent.
			entryOption.setEditable(true);
		}
		if(isHidden != null) {
			entryOption.setHidden(Boolean.parseBoolean(isHidden));
		}
		if(isMandatory != null) {
			entryOption.setMandatory(Boolean.parseBoolean(isMandatory));
		}
		if(isRepeatPrevious != null) {
			entryOption.setRepeatPrevious(Boolean.parseBoolean(isRepeatPrevious));
		}
		if(isUpperCase != null) {
			entryOption.setUpperCase(Boolean.parseBoolean(isUpperCase));
		}
		if(skip != null) {
			entryOption.setSkip(Boolean.parseBoolean(skip));
		}
		if(isNumeric != null) {
			entryOption.setNumeric(Boolean.parseBoolean(isNumeric));
		}
		
		return entryOption;	
	}
	
	/**
	 * Takes a rule option line and parses the values out
	 * @param ruleDefinition The rule definition in string form
	 * @returns A new instance of the RuleOption
	 * @throws Exception Thrown if there is a problem processing the rule definition string
	 */
	protected static RuleOption parseRuleOption(String ruleDefinition) throws Exception {
		
		//State information
		String fieldName = null;
		// No key is required. Missing values are passed to the RuleOption as null.
		String fieldValue = null;
		String screenDefinitionName = null;
		
		//FieldName=?|FieldValue=?|ScreenDefinitionName=?
		StringTokenizer parts = new StringTokenizer(ruleDefinition, "|");
		while(parts.hasMoreTokens()) {
			String part = parts.nextToken();
			
			//Find the equals
			int index = part.indexOf("=");
			if(index == -1) {
				continue;
			}
			
			String key = part.substring(0, index).trim();
			String value = part.substring(index + 1);
			
			//Try to figure out what this is
			if(key.compareToIgnoreCase("FieldName") == 0) {
				fieldName = value;
			} else if(key.compareToIgnoreCase("FieldValue") == 0) {
				fieldValue = value;
			} else if(key.compareToIgnoreCase("ScreenDefinitionName") == 0) {
				screenDefinitionName = value;
			}
		}
		
		//Looks fine, create
		RuleOption ruleOption = new RuleOption();
		ruleOption.setFieldName(fieldName);
		ruleOption.setFieldValue(fieldValue);
		ruleOption.setScreenDefinitionName(screenDefinitionName);
		
		return ruleOption;	
	}
	
	/**
	 * Takes a combo box criteria string and parses the values out
	 * @param comboBoxCriteria The combo box criteria in string form
	 * @return A new instance of ComboBoxCriteria
	 * @throws Exception Thrown if there is a problem processing the criteria string
	 */
	protected static ComboBoxCriteria parseComboBoxCriteria(String comboBoxCriteria) 
		throws Exception {
		
		//<column name>=<value>
		StringTokenizer parts = new StringTokenizer(comboBoxCriteria, "=");
		// For "STATUS=A" the column is "STATUS" and the value is "A". StringTokenizer skips empty
		// tokens, so "=A" yields column "A" and then throws NoSuchElementException here. A string
		// with no '=' throws the same way, and for "A=B=C" the value is "B" and the rest is
		// ignored. Nothing is caught here, so the exception ends the whole build.
		String columnName = parts.nextToken();
		String value = parts.nextToken();
		
		//A new instance
		ComboBoxCriteria newCriteria = new ComboBoxCriteria();
		newCriteria.setColumnName(columnName);
		newCriteria.setValue(value);
		
		//Done
		return newCriteria;
	}
	
	/**
	 * Takes a conditional default criteria string and parses the values out
	 * @param conditionalDefaultCriteria The conditional default criteria in string form
	 * @return A new instance of ConditionalDefaultCriteria
	 * @throws Exception Thrown if there is a problem processing the criteria string
	 */
	protected static ConditionalDefaultCriteria parseConditionalDefaultCriteria(
			String conditionalDefaultCriteria) throws Exception {
			
			//<column name>=<value>
			StringTokenizer parts = new StringTokenizer(conditionalDefaultCriteria, "=");
			// Same splitting rules as the combo box criteria: one token per side of '=', empty
			// tokens skipped, and NoSuchElementException when the second token is missing.
			String columnName = parts.nextToken();
			String value = parts.nextToken();
			
			//A new instance
			ConditionalDefaultCriteria newCriteria = new ConditionalDefaultCriteria();
			newCriteria.setColumnName(columnName);
			newCriteria.setValue(value);
			
			//Done
			return newCriteria;
		}
	
	/**
	 * Reads the non-blank lines of the screen.ini file from the screen url via an async task
	 *
	 */
	public static class GetFileData extends AsyncTask<String, Integer, ArrayList> {
		
		//The resulting file data
		ArrayList fileData = null;
	
		/**
		 * Reads the lines of the file at the screen url, skipping blank lines
		 */
		@Override
		protected ArrayList doInBackground(String... keys) {
			
			//Read the data from the url, if one is set
			if(ScreenBuilder.getScreenUrl() != null) {
				
				// Each AsyncTask instance runs only once, so the fileData field starts null for
				// every build.
				BufferedReader reader = null;
				
				try {
					// Bytes are decoded with the platform default charset, and lines are kept
					// untrimmed.
					reader = new BufferedReader(new InputStreamReader(ScreenBuilder.getScreenUrl().openStream()));
					
					//Go through the definition file line by line
					while(true) {
						String line = reader.readLine();
						
						//End of file?
						if(line == null) {
							break;
						}
						
						//Check for blank
						if(line.trim().length() == 0) {
							// Lines that are only whitespace are skipped, so the returned list
							// never holds a blank line.
							continue;
						}
						
						//New array list?
						if(fileData == null) {
							fileData = new ArrayList();
						}

						//Add the line of data
						fileData.add(line);
					}
				} catch (IOException e) {
					// The lines read before the failure are dropped, so the build fails as for
					// a missing file.
					e.printStackTrace();
					fileData = null;
				} finally {
					try {
						// The reader is null when opening the stream failed, and the resulting
						// exception is swallowed here.
						reader.close();
					} catch (Exception e) {
						//Do nothing
					}
				}
			}
			
			//Return whatever we found
			return fileData;
		}
	}
}
