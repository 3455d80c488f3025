/*
 * Builds the home screen's options menu from two parallel arrays, TITLES and SCREENS, and opens
 * the screen at the same index when an item is picked. Each item id is Menu.FIRST plus its index,
 * which is how a selection turns back into an array position. Ids outside that range go to
 * RFClient's handling. Both arrays must stay the same length and order, or a title opens the wrong
 * screen.
 */
package com.rennovio.android.main.main;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.rennovio.android.base.main.RFClient;
import com.rennovio.android.image.BrowsePictureActivity;
import com.rennovio.android.image.ImageCapture;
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

/**
 * The home screen after login: the screen.ini menus of RFClient, and an options menu that opens
 * the native screens, the images, the gallery pick, the reports, the settings, and logs out.
 */
public class ClientActivity extends RFClient {
	private static final String[] TITLES = { "Receiving", "Standard Move", "Move By ID", "Inventory Inquiry",
			"Get Orders", "Browse Orders", "Order Picks", "Orders To Ship", "Orders To Load", "Images", "Gallery",
			"Reports", "Settings", "Log Out" };
	private static final Class<?>[] SCREENS = { ReceivingMenu.class, StandardMoveRequest.class, MoveByIdRequest.class,
			InventoryInquiryRequest.class, GetOrdersRequest.class, BrowseOrders.class, GetOrderPicks.class,
			GetOrdersToShipRequest.class, GetOrdersToLoadRequest.class, ImageCapture.class, BrowsePictureActivity.class,
			ReportsMenu.class, Settings.class, LoginActivity.class };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The superclass's menu is built first and kept; returning true lets the menu show.
		super.onCreateOptionsMenu(menu);
		for (int i = 0; i < TITLES.length; i++)
			menu.add(Menu.NONE, Menu.FIRST + i, i, TITLES[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// For example, "Orders To Ship" has index 7 and id Menu.FIRST + 7, so this gives 7 and
		// opens GetOrdersToShipRequest.
		int index = item.getItemId() - Menu.FIRST;
		if (index < 0 || index >= SCREENS.length)
			return super.onOptionsItemSelected(item);
		Intent intent = new Intent(this, SCREENS[index]);
		// Settings receives the connection alias this screen was started with, under the same key.
		if (SCREENS[index] == Settings.class)
			intent.putExtra("connectionAlias", getIntent().getStringExtra("connectionAlias"));
		startActivity(intent);
		// Log Out starts the login screen and finishes the home screen, so it is no longer on the
		// back stack.
		if (SCREENS[index] == LoginActivity.class)
			finish();
		return true;
	}
}
