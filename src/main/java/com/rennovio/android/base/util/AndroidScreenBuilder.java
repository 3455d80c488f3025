/*
 * Reads a screen definition file and turns it into a static map from screen name to
 * ScreenDefinition objects. build fetches the non-blank lines through getFileData, from screenUrl
 * when it is set or else from screen.ini in the working directory, and hands them to buildScreens.
 * buildScreens walks the lines as blocks between SCREENSTART: and SCREENEND: markers, collecting
 * keyed properties and option lines, and commits each block when the next marker appears.
 * getScreen and getScreens read the shared map afterwards, and setScreenUrl must be called before
 * build for a URL source to be used.
 */
package com.rennovio.android.base.util;

import com.rennovio.android.base.components.EntryOption;
import com.rennovio.android.base.components.EntryScreenDefinition;
import com.rennovio.android.base.components.MenuOption;
import com.rennovio.android.base.components.MenuScreenDefinition;
import com.rennovio.android.base.components.PrintScreenDefinition;
import com.rennovio.android.base.components.PrinterSelectScreenDefinition;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.components.ScrollScreenDefinition;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class AndroidScreenBuilder
{
	
	/**
	 * Source of the definition text; when null, getFileData reads the local screen.ini instead.
	 */
	protected static URL 		screenUrl;
	/**
	 * Screen name to ScreenDefinition, created lazily on the first committed block and never
	 * cleared, so a later build adds to or replaces entries.
	 */
	protected static HashMap 	screens;
	
	protected static HashMap 	comboBoxes;
	
	/**
	 * Protected so the class is used through its static members while subclasses can still be
	 * declared.
	 */
	protected AndroidScreenBuilder(){}

	/**
	 * getFileData returns null when the source has no non-blank line, and that case is reported
	 * here as a missing or invalid file.
	 */
	public static void build() throws Exception
	{
		ArrayList theData = getFileData();
		
		if(theData == null || theData.size() == 0)
		{
			throw new Exception("Screen.ini File Is Missing Or Invalid");			
		}
		
		buildScreens(theData);
	}

	public static URL getScreenUrl()
	{
		return(screenUrl);
	}
	
	public static void setScreenUrl(URL theScreenUrl)
	{
		screenUrl = theScreenUrl;
	}	
	
	/**
	 * Keeps one set of pending values per block. A ScreenType: line creates the definition, but
	 * property lines may come before or after it, because nothing is applied until the next
	 * SCREENSTART: or SCREENEND: line. Lines with no recognised prefix are skipped. Prefix
	 * matching is case-sensitive, while marker lines are compared whole and without regard to
	 * case, so a marker followed by trailing spaces is not recognised.
	 */
	protected static void buildScreens(ArrayList theData) throws Exception
	{
		ArrayList screenComponents = null;
		String line = null;

		ScreenDefinition screenDefinition = null;
		String screenName = null;
		String title = null;
		String errorScreen = null;
		String discrepancyScreen = null;
		String escapeScreen = null;
		String acceptScreen = null;
		String requestClassName = null;
		String successScreen = null;
		String completeScreen = null;
		String confirmScreen = null;
		String additionalInfoScreen = null;
		String exitScreen = null;
		String printScreen = null;
		String sendPrinterName = null;
		String noExecute = null;
		
		for(int i=0;i<theData.size();++i)
		{
			line = (String)theData.get(i);
			// Both markers commit the pending block, so either may separate screens; a marker
			// reached before any ScreenType: commits nothing and only resets the pending values.
			if(line.compareToIgnoreCase("SCREENSTART:") == 0 || line.compareToIgnoreCase("SCREENEND:") == 0)
			{
				if(screenDefinition != null)
				{
					// Name, title and components go on every kind; the branches below apply only
					// the properties each kind accepts, and any other collected property is
					// dropped.
					screenDefinition.setName(screenName);
					screenDefinition.setTitle(title);
					screenDefinition.setScreenComponents(screenComponents);
					
					if(screenDefinition instanceof MenuScreenDefinition)
					{
						MenuScreenDefinition theScreen = (MenuScreenDefinition)screenDefinition;

						theScreen.setErrorScreenName(errorScreen);
						theScreen.setEscapeScreenName(escapeScreen);
					}

					else if(screenDefinition instanceof EntryScreenDefinition)
					{
						EntryScreenDefinition theScreen = (EntryScreenDefinition)screenDefinition;

						theScreen.setErrorScreenName(errorScreen);
						theScreen.setDiscrepancyScreenName(discrepancyScreen);
						theScreen.setEscapeScreenName(escapeScreen);
						theScreen.setAcceptScreenName(acceptScreen);
						theScreen.setRequestClassName(requestClassName);
						theScreen.setSuccessScreenName(successScreen);
						theScreen.setCompleteScreenName(completeScreen);
						theScreen.setConfirmScreenName(confirmScreen);
						theScreen.setAdditionalInfoScreenName(additionalInfoScreen);
						theScreen.setExitScreenName(exitScreen);						
						theScreen.setPrintScreenName(printScreen);
						
						// Boolean.parseBoolean does not throw and yields true only for "true" in
						// any case; the value keeps any space after the colon, so
						// "SendPrinterName: true" gives " true" and therefore false.
						if(sendPrinterName != null)
						{
							try
							{
								theScreen.setSendPrinterName(Boolean.parseBoolean(sendPrinterName));
							}
							catch(Exception ex)
							{/*ignore*/}
						}
						

						if(noExecute != null)
						{
							try
							{
								theScreen.setNoExecute(Boolean.parseBoolean(noExecute));
							}
							catch(Exception ex)
							{/*ignore*/}
						}
					}

					else if(screenDefinition instanceof ScrollScreenDefinition)
					{
						ScrollScreenDefinition theScreen = (ScrollScreenDefinition)screenDefinition;

						theScreen.setEscapeScreenName(escapeScreen);
						theScreen.setAcceptScreenName(acceptScreen);
						theScreen.setRequestClassName(requestClassName);
						theScreen.setSuccessScreenName(successScreen);
						theScreen.setErrorScreenName(errorScreen);
						theScreen.setPrintScreenName(printScreen);
					}

					else if(screenDefinition instanceof PrinterSelectScreenDefinition)
					{
						PrinterSelectScreenDefinition theScreen = (PrinterSelectScreenDefinition)screenDefinition;
						
						theScreen.setSuccessScreenName(successScreen);
						theScreen.setErrorScreenName(errorScreen);
						theScreen.setEscapeScreenName(escapeScreen);
					}
					else if(screenDefinition instanceof PrintScreenDefinition)
					{
						PrintScreenDefinition theScreen = (PrintScreenDefinition)screenDefinition;

						theScreen.setSuccessScreenName(successScreen);
						theScreen.setErrorScreenName(errorScreen);
						theScreen.setRequestClassName(requestClassName);
					}

					
					
					if(screens == null)
					{
						screens = new HashMap();
					}
					
					// A block with a ScreenType: also needs a ScreenName:, since the name is
					// trimmed here; the trim removes any space after the colon. A repeated name
					// replaces the earlier screen.
					screens.put(screenName.trim(), screenDefinition);
				}
				
				// Resetting after each marker keeps one block's values from carrying into the
				// next.
				screenComponents = null;
				screenDefinition = null;
				screenName = null;
				title = null;
				errorScreen = null;
				discrepancyScreen = null;
				escapeScreen = null;
				acceptScreen = null;
				requestClassName = null;
				successScreen = null;
				completeScreen = null;
				confirmScreen = null;
				additionalInfoScreen = null;
				exitScreen = null;
				printScreen = null;
				sendPrinterName = null;
				noExecute = null;
			}
			else if(line.startsWith("ScreenName:"))
			{
				// Each substring offset equals the length of its prefix, for example 11 for
				// "ScreenName:", so the value is the rest of the line, untrimmed.
				screenName = line.substring(11);
			}
			else if(line.startsWith("ScreenType:"))
			{
				// The type is trimmed and matched without regard to case; any other value aborts
				// the whole build.
				String type = line.substring(11);
				type = type.trim();
				if(type.compareToIgnoreCase("Menu") == 0)
				{
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.MENU);
				}
				else if(type.compareToIgnoreCase("Entry") == 0)
				{
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.ENTRY);
				}
				else if(type.compareToIgnoreCase("Scroll") == 0)
				{
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.SCROLL);
				}
				else if(type.compareToIgnoreCase("PrinterSelect") == 0)
				{
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.PRINT_SELECT);
				}
				else if(type.compareToIgnoreCase("Print") == 0)
				{
					screenDefinition = ScreenDefinition.getInstance(ScreenDefinition.PRINT);
				}
				else
				{
					throw new Exception("Unrecognized Screen Type: " + type);
				}
			}
			else if(line.startsWith("ScreenTitle:"))
			{
				title = line.substring(12);
			}
			else if(line.startsWith("ScreenSuccess:"))
			{
				successScreen = line.substring(14);
			}
			else if(line.startsWith("ScreenComplete:"))
			{
				completeScreen = line.substring(15);
			}
			else if(line.startsWith("ScreenConfirm:"))
			{
				confirmScreen = line.substring(14);
			}
			else if(line.startsWith("ScreenAdditionalInfo:"))
			{
				additionalInfoScreen = line.substring(21);
			}			
			else if(line.startsWith("ScreenError:"))
			{
				errorScreen = line.substring(12);
			}
			else if(line.startsWith("ScreenDiscrepancy:"))
			{
				discrepancyScreen = line.substring(18);
			}
			else if(line.startsWith("ScreenEscape:"))
			{
				escapeScreen = line.substring(13);
			}
			else if(line.startsWith("ScreenAccept:"))
			{
				acceptScreen = line.substring(13);
			}
			else if(line.startsWith("ScreenExit:"))
			{
				exitScreen = line.substring(11);
			}			
			else if(line.startsWith("ScreenPrint:"))
			{
				printScreen = line.substring(12);
			}			
			else if(line.startsWith("ScreenNoExecute:"))
			{
				noExecute = line.substring(16);
			}				
			else if(line.startsWith("SendPrinterName:"))
			{
				sendPrinterName = line.substring(16);
			}
			else if(line.startsWith("RequestClassName:"))
			{
				requestClassName = line.substring(17);
			}
			else if(line.startsWith("MenuOption:"))
			{
				// Options keep the order of their lines in the file; the list stays null for a
				// block with none.
				MenuOption option = parseMenuOption(line.substring(11));
				if(screenComponents == null)
				{
					screenComponents = new ArrayList();
				}
				screenComponents.add(option);
			}
			else if(line.startsWith("EntryOption:"))
			{
				EntryOption option = parseEntryOption(line.substring(12));
				if(screenComponents == null)
				{
					screenComponents = new ArrayList();
				}
				screenComponents.add(option);
			}
		}
	}
	
	/**
	 * Valid only after build or setScreens, as the map is null until then; the name must match the
	 * trimmed ScreenName value exactly.
	 */
	public static ScreenDefinition getScreen(String theName)
	{
		return((ScreenDefinition)screens.get(theName));
	}
	
	public static HashMap getScreens()
	{
		return(screens);
	}
	
	public static void setScreens(HashMap theScreens)
	{
		screens = theScreens;
	}
		
	/**
	 * Splits the text after "MenuOption:" on "|" into key=value pairs. Tokens without "=" are
	 * skipped, keys are trimmed and matched without regard to case, and values are split at the
	 * first "=" and kept untrimmed, so "ScreenName=A=B" gives "A=B". A repeated key keeps its last
	 * value.
	 */
	protected static MenuOption parseMenuOption(String theOption) throws Exception
	{
		
		//	MenuOption:	MenuText=Stock Utilities|ScreenName=MENU
		
		StringTokenizer tokens = new StringTokenizer(theOption, "|");
    	String key = null;
    	String value = null;
    	String token = null;
    	int index = -1;
    	
    	String menuText = null;
    	String screenName = null;
    	String displayOnly = null;
    	
    	while(tokens.hasMoreTokens())
    	{
    		token = tokens.nextToken();
    		
    		index = token.indexOf("=");
    		
    		if(index == -1)
    		{
    			continue;
    		}
    		
    		key = token.substring(0,index).trim();
    		value = token.substring(index+1);
    		
    		if(key.compareToIgnoreCase("DisplayOnly") == 0)
    		{
    			displayOnly = value;
    		}
    		else if(key.compareToIgnoreCase("MenuText") == 0)
    		{
    			menuText = value;
    		}
    		else if(key.compareToIgnoreCase("ScreenName") == 0)
    		{
    			screenName = value;
    		}
    	}
    	
    	// Both text and target screen are required unless DisplayOnly is true, which allows a
    	// label with no target.
    	if(menuText == null || screenName == null)
    	{
    		if(displayOnly == null || displayOnly.compareToIgnoreCase("TRUE") != 0)
    		{
    			throw new Exception("Malformed Menu Definition On Line MenuOption:" + theOption);
    		}
    	}
    	
    	MenuOption option = new MenuOption();
    	
		option.setMenuText(menuText);
		option.setScreenName(screenName);
		
		// Without a DisplayOnly key the option keeps MenuOption's own default.
		if(displayOnly != null)
		{
			option.setDisplayOnly(Boolean.parseBoolean(displayOnly));
		}
		
		return option;
	}	

	/**
	 * Uses the same key=value rules as parseMenuOption; unknown keys are ignored and no key is
	 * required.
	 */
	protected static EntryOption parseEntryOption(String theOption) throws Exception
	{
		StringTokenizer tokens = new StringTokenizer(theOption, "|");
    	String key = null;
    	String value = null;
    	String token = null;
    	int index = -1;
    	
    	String entryLabel = null;
    	String defaultValue = null;
    	String comboBoxName = null;
    	String sourceName = null;
    	String entryName = null;
    	String displayOnly = null;
    	String initializeBlank = null;
    	String initializeDefault = null;
    	String parseShift = null;
    	
    	String editable = null;
    	String isHidden = null;
    	String repeatPrevious = null;
    	String upperCase = null;
    	String skip = null;
    	
    	while(tokens.hasMoreTokens())
    	{
    		token = tokens.nextToken();
    		
    		index = token.indexOf("=");
    		
    		if(index == -1)
    		{
    			continue;
    		}
    		
    		key = token.substring(0,index).trim();
    		value = token.substring(index+1);

    		if(key.compareToIgnoreCase("Editable") == 0)
    		{
    			editable = value;
    		}
    		else if(key.compareToIgnoreCase("DisplayOnly") == 0)
    		{
    			displayOnly = value;
    		}
    		else if(key.compareToIgnoreCase("IsHidden") == 0)
    		{
    			isHidden = value;
    		}
    		else if(key.compareToIgnoreCase("RepeatPrevious") == 0)
    		{
    			repeatPrevious = value;
    		}
    		else if(key.compareToIgnoreCase("UpperCase") == 0)
    		{
    			upperCase = value;
    		}
    		else if(key.compareToIgnoreCase("Skip") == 0)
    		{
    			skip = value;
    		}
    		else if(key.compareToIgnoreCase("InitializeBlank") == 0)
    		{
    			initializeBlank = value;
    		}    		
    		else if(key.compareToIgnoreCase("InitializeDefault") == 0)
    		{
    			initializeDefault = value;
    		}
    		else if(key.compareToIgnoreCase("EntryLabel") == 0)
    		{
    			entryLabel = value;
    		}
    		else if(key.compareToIgnoreCase("EntryName") == 0)
    		{
    			entryName = value;
    		}
    		else if(key.compareToIgnoreCase("SourceName") == 0)
    		{
    			sourceName = value;
    		}
    		else if(key.compareToIgnoreCase("DefaultValue") == 0)
    		{
    			defaultValue = value;
    		}
    		else if(key.compareToIgnoreCase("ComboBoxName") == 0)
    		{
    			comboBoxName = value;
    		}
    		else if(key.compareToIgnoreCase("ParseShift") == 0)
    		{
    			parseShift = value;
    		}
    	}
    	
    	EntryOption option = new EntryOption();
		
		option.setEntryLabel(entryLabel);
		option.setDefaultValue(defaultValue);
		option.setComboBoxName(comboBoxName);
		option.setSourceName(sourceName);
		
		// A nameless entry is made display-only, but an explicit DisplayOnly key below still
		// overrides that, so DisplayOnly=false leaves it not display-only.
		if(entryName != null)
		{
			option.setEntryName(entryName);
		}
		else
		{
			option.setDisplayOnly(true);
		}
		
		if(displayOnly != null)
		{
			option.setDisplayOnly(Boolean.parseBoolean(displayOnly));
		}		
		if(initializeBlank != null)
		{
			option.setInitializeBlank(Boolean.parseBoolean(initializeBlank));
		}
		if(initializeDefault != null)
		{
			option.setInitializeDefault(Boolean.parseBoolean(initializeDefault));
		}		
		
		if(parseShift != null)
		{
			option.setParseShift(Boolean.parseBoolean(parseShift));
		} 
		
		
		// Unlike the other flags, Editable defaults to true when the key is absent.
		if(editable != null)
		{
			option.setEditable(Boolean.parseBoolean(editable));
		}
		else
		{
			option.setEditable(true);
		}
		
		if(isHidden != null)
		{
			option.setHidden(Boolean.parseBoolean(isHidden));
		}		
		
		if(repeatPrevious != null)
		{
			option.setRepeatPrevious(Boolean.parseBoolean(repeatPrevious));
		}  

		if(upperCase != null)
		{
			option.setUpperCase(Boolean.parseBoolean(upperCase));
		}	
		
		if(skip != null)
		{
			option.setSkip(Boolean.parseBoolean(skip));
		}
		
		return option;
	}
	
	
	/**
	 * Returns the non-blank lines of the source in order, or null when there are none;
	 * whitespace-only lines are dropped, but kept lines are not trimmed.
	 */
	protected static ArrayList getFileData() throws Exception
	{
		ArrayList fileData = null; 
		
		URL url = getScreenUrl();
		
		BufferedReader reader = null;
		StringReader sr = null;
		FileInputStream is = null;
		String line = null;
		
		byte bytes[] = null;
		int size = 0;
		
		if(url == null)
		{
			try
			{
				is = new FileInputStream("screen.ini");
			
				// The buffer is sized from available() and filled by one read; an empty file
				// raises an exception here rather than later in build.
				size = is.available();
				
				bytes = new byte[size];
				size = is.read(bytes);
				
				if(bytes.length == 0)
				{
					throw new Exception("Missing or Invalid .ini File.  Please Contact Admistrator");
				}
				
				try
				{
					// The bytes are decoded with the platform default charset, as is the URL
					// stream below.
					sr = new StringReader(new String(bytes));
					
					try
					{
						reader = new BufferedReader(sr);
						
						// Reading stops once the in-memory reader reports no more data or readLine
						// returns null.
						while(reader.ready())
						{
							line = reader.readLine();
							
							if(line == null)
							{
								break;
							}
							else if(line.trim().length() == 0)
							{
								continue;
							}
							else
							{
								if(fileData == null)
								{
									fileData = new ArrayList();
								}
								fileData.add(line);
							}
						}
					}
					finally
					{
						try
						{
							reader.close();
						}
						catch(Exception e)
						{
							//DO NOTHING
						}
					}
				}
				finally
				{
					try
					{
						sr.close();
					}
					catch(Exception e)
					{
						//DO NOTHING
					}
				}
			}
			finally
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					//DO NOTHING
				}
			}
		}
		else
		{			
			try
			{
				// When a URL is set, the local file is not consulted at all.
				reader = new BufferedReader(new InputStreamReader(url.openStream()));
				
				while(true)
				{
					line = reader.readLine();
					
					if(line == null)
					{
						break;
					}
					else if(line.trim().length() == 0)
					{
						continue;
					}
					else
					{
						if(fileData == null)
						{
							fileData = new ArrayList();
						}
						fileData.add(line);
					}
				}
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch(Exception e)
				{
					//DO NOTHING
				}
			}
		}

		return(fileData);
	}	
}
