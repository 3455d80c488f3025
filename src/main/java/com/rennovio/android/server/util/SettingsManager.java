/*
 * Keeps auto-enter and notify flags whose getters read this class's fields, while the setters
 * write CommunicationManager's fields, so a value set here is read back through
 * CommunicationManager.
 */
package com.rennovio.android.server.util;

public class SettingsManager {
	
	protected static boolean isAutoEnter = false;
	protected static boolean isEnableNotify = false;

	public static boolean isAutoEnter(){
		  return isAutoEnter;
	  }
	  
	  public static void setAutoEnter(boolean autEnter){
		  CommunicationManager.isAutoEnter = autEnter;
	  }
	  
	  public static boolean isEnableNotify(){
		  return isEnableNotify;
	  }
	  
	  public static void setEnableNotify(boolean enableNfy){
		  CommunicationManager.isEnableNotify = enableNfy;
	  }
}
