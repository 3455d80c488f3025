/*
 * Holds a message for an RFClient together with an optional screen to go to when the message is
 * accepted and an optional data list. Each constructor sets more of these fields, and any field
 * left unset stays null.
 */
package com.rennovio.android.base.screens;

import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.main.RFClient;

import java.util.ArrayList;

public class MessageScreen {

	protected RFClient anRFClient;
	protected String message;
	protected ScreenDefinition acceptScreen; 
	/**
	 * Set only by the four-argument constructor; no accessor for it appears in this class.
	 */
	protected ArrayList data;
	
	public MessageScreen(RFClient anRFClient, String message) {
		this.anRFClient = anRFClient;
		this.message = message;
		
	}

	public MessageScreen(RFClient anRFClient, String message,
			ScreenDefinition acceptScreen) {
		
		this.anRFClient = anRFClient;
		this.message = message;
		this.acceptScreen = acceptScreen;
		
	}
	
	public MessageScreen(RFClient anRFClient, String message,
			ScreenDefinition acceptScreen, ArrayList data) {
		
		this.anRFClient = anRFClient;
		this.acceptScreen = acceptScreen;
		this.message = message;
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ScreenDefinition getAcceptScreen() {
		return acceptScreen;
	}

	public void setAcceptScreen(ScreenDefinition acceptScreen) {
		this.acceptScreen = acceptScreen;
	}

	public void buildScreen() {
			
	}
}
