/*
 * Holds a process-wide locale and a table of display-string translations in static fields, so all
 * callers share one state. addTranslation filters each key through checkDisplayValue and creates
 * the map on first use. translateString returns the stored text for a matching key and otherwise
 * hands its argument back unchanged.
 */
package com.rennovio.android.javax.locale;

import java.util.HashMap;
import java.util.Locale;

public class LocaleManager {

	protected static Locale currentLocale;
	protected static HashMap translations=null;
	
	protected LocaleManager()
	{
		
	}
	
	public static String translateString(String value)
	{
		String translated=value;
		if(translations != null)
		{
			if(translations.containsKey(translated))
			{
				translated=(String)translations.get(value);
			}
		}
		return translated;
	}
	
	public static void addTranslation(String value,String trans)
	{
		if(translations==null)
			translations=new HashMap();
		
		translations.put(checkDisplayValue(value), trans);
	}
	
	public String translateFloatAsString(String value)
	{
		return value;
	}
	
	public String translateMoneyAsString(String value)
	{
		return value;
	}
	
	public static void setCurrentLocale(Locale aLocale)
	{
		currentLocale=aLocale;
	}
	
	public static Locale getCurrentLocale()
	{
		return(currentLocale);
	}
	
	/**
	 * Re-reads the string's default-charset bytes as ASCII, then keeps only letters, digits and
	 * whitespace, so "Qty: 5!" becomes "Qty 5".
	 */
	protected static String checkDisplayValue(String aString)
	{
		try
		{
			aString= new String(aString.getBytes(),"ASCII");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		StringBuffer sBuffer = new StringBuffer();
		char[] chars= aString.toCharArray();
		
		for(int i=0; i < chars.length;i++)
		{
			if(Character.isLetterOrDigit(chars[i]) || Character.isWhitespace(chars[i]))
				sBuffer.append(chars[i]);
		}
		
		return sBuffer.toString();
	}
}
