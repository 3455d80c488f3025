/*
 * Checks the home screen reached through login: its action-bar buttons, every entry of its options
 * menu, and the settings screen that menu opens. Menu entries are looked up by title with itemId
 * and clicked through the activity's shadow. The started intent is then checked against the
 * expected activity class. The settings tests save values and prove they stick by building fresh
 * LoginActivity and Settings screens, which must read those values back into CommunicationManager
 * and the form.
 */
package com.rennovio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.CheckBox;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.image.BrowsePictureActivity;
import com.rennovio.android.image.ImageCapture;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.main.main.Settings;
import com.rennovio.android.reporting.menu.ReportsMenu;
import com.rennovio.android.request.rf.inventory.InventoryInquiryRequest;
import com.rennovio.android.request.rf.inventory.MoveByIdRequest;
import com.rennovio.android.request.rf.inventory.StandardMoveRequest;
import com.rennovio.android.request.rf.screens.ReceivingMenu;
import com.rennovio.android.request.rf.shipping.BrowseOrders;
import com.rennovio.android.request.rf.shipping.GetOrderPicks;
import com.rennovio.android.request.rf.shipping.GetOrdersRequest;
import com.rennovio.android.request.rf.shipping.GetOrdersToLoadRequest;
import com.rennovio.android.request.rf.shipping.GetOrdersToShipRequest;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {
	@Test
	public void actionBarHoldsPreviousSubmitAndNextAndSubmitFollowsSetEnterEnabled() {
		ClientActivity home = login();
		assertNotNull(home.findViewById(R.id.action_previous));
		assertNotNull(home.findViewById(R.id.action_next));
		// The submit button starts disabled on the main screen, and only setEnterEnabled turns it
		// on.
		assertFalse("MAIN is a menu", home.findViewById(R.id.action_submit).isEnabled());
		home.setEnterEnabled(true);
		assertTrue(home.findViewById(R.id.action_submit).isEnabled());
		// The options-menu item keeps its own enabled state, so the menu is rebuilt and the looper
		// idled before checking that the item follows the view.
		home.invalidateOptionsMenu();
		idle();
		assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_submit).isEnabled());
	}

	@Test
	public void optionsMenuOpensTheNativeScreensImagesReportsSettingsAndLogsOut() {
		ClientActivity home = login();
		// Expected classes and titles are paired by index, so both arrays must keep the same order
		// and length. "Log Out" comes last because it finishes the home screen.
		Class<?>[] expected = { ReceivingMenu.class, StandardMoveRequest.class, MoveByIdRequest.class,
				InventoryInquiryRequest.class, GetOrdersRequest.class, BrowseOrders.class, GetOrderPicks.class,
				GetOrdersToShipRequest.class, GetOrdersToLoadRequest.class, ImageCapture.class, BrowsePictureActivity.class,
				ReportsMenu.class, Settings.class, LoginActivity.class };
		String[] titles = { "Receiving", "Standard Move", "Move By ID", "Inventory Inquiry", "Get Orders",
				"Browse Orders", "Order Picks", "Orders To Ship", "Orders To Load", "Images", "Gallery", "Reports",
				"Settings", "Log Out" };
		Menu menu = shadowOf(home).getOptionsMenu();
		for (int i = 0; i < titles.length; i++) {
			// Ids are found by title, so the test depends on neither the menu's item order nor its
			// resource ids.
			int id = itemId(menu, titles[i]);
			assertTrue(shadowOf(home).clickMenuItem(id));
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(titles[i], expected[i].getName(), started.getComponent().getClassName());
			// Settings is checked only for the alias it is given; every other screen is started
			// from its intent to show that it opens.
			if (expected[i] == Settings.class)
				assertEquals("Stub", started.getStringExtra("connectionAlias"));
			else
				start(expected[i].asSubclass(android.app.Activity.class), started);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsShowsAndSavesWhatLoginAndTheScreensReadBack() {
		ClientActivity home = login();
		// Login stores the chosen connection's facility in the "sharedPref" preferences under
		// "facilityKey".
		assertEquals("F1", home.getSharedPreferences("sharedPref", Context.MODE_PRIVATE).getString("facilityKey", null));
		shadowOf(home).clickMenuItem(itemId(shadowOf(home).getOptionsMenu(), "Settings"));
		Settings settings = start(Settings.class, shadowOf(home).getNextStartedActivity());
		assertEquals("Stub", text(settings, R.id.connectionAliasInput));
		assertEquals("127.0.0.1:" + server.port(), text(settings, R.id.editUrl));
		type(settings, R.id.warehouseNameInput, "WH9");
		((CheckBox) settings.findViewById(R.id.autoEnter)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.enableNotify)).setChecked(true);
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertTrue(settings.isFinishing());

		// Clearing both flags first means the next assertions pass only if building LoginActivity
		// reads the saved settings back.
		CommunicationManager.setAutoEnter(false);
		CommunicationManager.setEnableNotify(false);
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertTrue(CommunicationManager.isAutoEnter());
		assertTrue(CommunicationManager.isEnableNotify());
		// A fresh Settings screen opened for the same alias must show the saved warehouse and
		// checkbox, not just values held in memory.
		Settings reopened = Robolectric.buildActivity(Settings.class, new Intent().putExtra("connectionAlias", "Stub")).setup().get();
		assertEquals("WH9", text(reopened, R.id.warehouseNameInput));
		assertTrue(((CheckBox) reopened.findViewById(R.id.autoEnter)).isChecked());
	}

	@Test
	public void settingsWithoutAConnectionShowTheSavedUrlAndFacilityAndRefuseAUrlWithoutPort() {
		login();
		// With no alias set, Settings has no connection to load and falls back to the saved URL
		// and facility checked next.
		CommunicationManager.setConnectionAlias(null);
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("127.0.0.1:" + server.port(), text(settings, R.id.editUrl));
		assertEquals("F1", text(settings, R.id.facilityNameInput));
		// A URL without ":port" is refused with a toast, and the screen stays open, so nothing is
		// saved.
		type(settings, R.id.editUrl, "127.0.0.1");
		shadowOf(settings).clickMenuItem(R.id.action_save);
		assertEquals("Settings Not Saved: enter the URL as host:port", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
	}

	/**
	 * Searches the menu linearly by title. contentEquals is used because menu titles are
	 * CharSequences, and a missing title fails the test with that title in the message.
	 */
	private static int itemId(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle()))
				return menu.getItem(i).getItemId();
		throw new AssertionError("no menu item " + title);
	}
}
