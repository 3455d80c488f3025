/*
 * Builds a scrollable menu from a list of MenuOption entries under a bold title. Display-only
 * entries become centred labels. Every other entry becomes a full-width button that opens, through
 * executeSelection, the screen registered in ScreenBuilder under the option's screen name. The
 * client's previous action is enabled and wired to escapeScreen when one is set. title,
 * menuOptions and escapeScreen must be set before buildScreen is called.
 */
package com.rennovio.android.base.screens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennovio.android.base.components.MenuOption;
import com.rennovio.android.base.components.ScreenComponent;
import com.rennovio.android.base.components.ScreenDefinition;
import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.base.util.ScreenBuilder;
import com.rennovio.wms.Android.R;

import java.util.ArrayList;

public class MenuScreen extends Screen implements KeyEvent.Callback{

	protected String title;
	/**
	 * Raw list expected to hold MenuOption objects. A button's position in this list is the index
	 * that executeSelection reads later, so the list must not change after the screen is built.
	 */
	protected ArrayList menuOptions;
	protected ScreenDefinition escapeScreen;
	ScrollView sv;
		
	public MenuScreen(RFClient anRFClient) {
		super(anRFClient);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList getMenuOptions() {
		return menuOptions;
	}

	public void setMenuOptions(ArrayList menuOptions) {
		this.menuOptions = menuOptions;
	}
	
	public ScreenDefinition getEscapeScreen() {
		return escapeScreen;
	}

	public void setEscapeScreen(ScreenDefinition escapeScreen) {
		this.escapeScreen = escapeScreen;
	}

	public View  buildScreen(Context context) {
		anRFClient.setEnterEnabled(false);
		// The previous action belongs to the client's own layout. It is only enabled here and
		// never disabled, so without an escape screen it keeps whatever state it already had.
		final View esc = anRFClient.findViewById(R.id.action_previous);
        if (escapeScreen != null) { 
           esc.setEnabled(true);
        }
		
		sv = new ScrollView(context);
		sv.setBackgroundColor(Color.parseColor("#0E3560"));
		LinearLayout vertical = new LinearLayout(context);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.setBackgroundColor(Color.parseColor("#0E3560"));
		final TextView txtTitle = new TextView(context);
		txtTitle.setText(getTitle());
		txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
		txtTitle.setTextSize(30);
		txtTitle.setTextColor(Color.WHITE);
		txtTitle.setGravity(Gravity.CENTER);
		vertical.addView(txtTitle);
		final int plen;		
		// plen is assigned inside the condition. With a null or empty option list the method
		// returns null: the title built above is discarded and no escape handler is attached.
		if (menuOptions != null && (plen = menuOptions.size()) != 0) {
			int index = 0;
			ArrayList array = new ArrayList(plen);
			while (index < plen) {
				// A fresh final copy of the index for each iteration, so every click listener
				// keeps the position of its own option.
				final int position = index;
				ScreenComponent component;
				Button menuButton;
				MenuOption aMenuOption = (MenuOption) menuOptions.get(index);
				if (aMenuOption.isDisplayOnly() == true) {
					// display-only entries get a label instead of a button
					TextView tv = new TextView(context);
					tv.setText(aMenuOption.getMenuText());
					tv.setTextSize(18);
					tv.setTextColor(Color.WHITE);
					tv.setGravity(Gravity.CENTER);
					ScreenComponent scrCom = new ScreenComponent();
					component = scrCom;
					menuButton = null;
					scrCom.setLabel(tv);
					vertical.addView(tv);
					array.add(component);
				} else {
				    StringBuffer buttonText = new StringBuffer();
					// Numbering uses the list index, so display-only entries also use up a number.
					buttonText.append(String.valueOf(index + 1)).append(": ").append(aMenuOption.getMenuText());
					menuButton = new Button(context);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					menuButton.setLayoutParams(layoutParams);
					menuButton.setBackgroundResource(android.R.drawable.btn_default);
					menuButton.setTextColor(Color.BLACK);
					menuButton.setTextSize(18);
					menuButton.setTypeface(Typeface.DEFAULT_BOLD);
					// substring(3) removes the first three characters of the numbered text. For
					// the first option "1: Receive" becomes "Receive", and for the tenth "10:
					// Pick" becomes " Pick".
					final String menuLabel = buttonText.toString().substring(3);
					menuButton.setText(menuLabel);
					Button.generateViewId();
					menuButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							executeSelection(position);
						}
					});
					vertical.addView(menuButton);
					ScreenComponent sCom = new ScreenComponent();
					component = sCom;
					sCom.setButton(menuButton);
					array.add(component);
				}	
				++index;
			}
			// The escape handler opens escapeScreen with no data.
			if (escapeScreen != null) {
				View.OnClickListener escHandler = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						executeScreen(escapeScreen,null);
					}
				};
		        esc.setOnClickListener(escHandler);
			}
			sv.addView(vertical);
			return sv;
		}
		return null;
	}

	protected void executeSelection(int selection) {
	    // The index is looked up again in menuOptions. An index outside the list throws, and a
	    // screen name that ScreenBuilder does not resolve causes the method to return without
	    // doing anything.
	    String screenDefinition = ((MenuOption) menuOptions.get(selection)).getScreenName();
	    ScreenDefinition menuScreen = ScreenBuilder.getScreen(screenDefinition);
	    if (menuScreen == null) { return; }
	    this.executeScreen(menuScreen,null);
	}
}
