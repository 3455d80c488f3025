/*
 * Drives the connection screens end to end under Robolectric: adding a connection from the login
 * screen, listing, editing and deleting saved connections, and refusing a rename onto an alias
 * already in use. Each test reaches the next screen by taking the intent the previous screen
 * started and starting the named activity from it. It then reads the outcome back through
 * ConnectionHelper, the login spinner or CommunicationManager. The list tests pick rows through a
 * context-menu item built by row, so no real long-press menu is opened.
 */
package com.rennovio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.server.connection.EditServerActivity;
import com.rennovio.android.server.connection.Server;
import com.rennovio.android.server.connection.ServerListActivity;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

public class ConnectionsTest extends AppTestCase {
	@Test
	public void serverButtonAddsAConnectionThatTheLoginSpinnerShows() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Calling settings with a null view opens the server screen, which the next line picks up
		// as a started activity.
		login.settings(null);
		Server add = start(Server.class, waitForStartedActivity(login));
		// The first tap is made with every field empty, and the screen refuses it with a toast
		// instead of saving.
		tap(add, R.id.addServer);
		assertEquals("Please enter connection details", waitForToast());

		type(add, R.id.connectionAliasInput, "Stub");
		type(add, R.id.warehouseNameInput, "WH1");
		type(add, R.id.facilityNameInput, "F1");
		type(add, R.id.editUrl, "127.0.0.1 ");
		// The port is the test server's, so the saved connection points at the running replacement
		// server.
		type(add, R.id.portNumberInput, String.valueOf(server.port()));
		tap(add, R.id.addServer);
		// Saving starts the login screen again, and that screen must offer and select the new
		// alias in its spinner.
		LoginActivity again = start(LoginActivity.class, waitForStartedActivity(add));
		assertEquals("Stub", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals("127.0.0.1", new ConnectionHelper(again).getConnection("Stub").get("Url"));
	}

	@Test
	public void listEditAndDeleteConnections() {
		addConnection();
		ConnectionHelper helper = new ConnectionHelper(RuntimeEnvironment.getApplication());
		// A second row is inserted directly, so the list holds the addConnection row first and
		// "Other" at position 1.
		helper.insertConnection("Other", "WH2", "F2", "127.0.0.1", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.settings(null);
		ServerListActivity list = start(ServerListActivity.class, waitForStartedActivity(login));
		// The list is the first child of the activity's content view, so its adapter shows exactly
		// the stored aliases.
		Adapter shown = ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getAdapter();
		assertEquals(2, shown.getCount());
		assertEquals("Other", shown.getItem(1));

		list.onContextItemSelected(row(R.id.menu_edit, 1));
		Intent edit = waitForStartedActivity(list);
		// The editor learns which connection to edit only from the "aString" extra, which carries
		// the chosen alias.
		assertEquals("Other", edit.getStringExtra("aString"));
		EditServerActivity editor = start(EditServerActivity.class, edit);
		type(editor, R.id.connectionAliasInput, "Renamed");
		type(editor, R.id.portNumberInput, "2");
		tap(editor, R.id.saveChanges);
		// Only the alias and port change. The WarehouseName and CommunicationManager assertions
		// check that saving keeps the untouched fields and makes the edited connection's warehouse
		// and facility current.
		assertEquals("2", helper.getConnection("Renamed").get("Port"));
		assertEquals("WH2", helper.getConnection("Renamed").get("WarehouseName"));
		assertEquals("WH2", CommunicationManager.getWarehouseName());
		assertEquals("F2", CommunicationManager.getFacilityName());

		ServerListActivity again = start(ServerListActivity.class, waitForStartedActivity(editor));
		// After the rename, position 0 is still the connection that addConnection created.
		// Deleting it leaves only "Renamed", and the list screen closes itself.
		again.onContextItemSelected(row(R.id.menu_delete, 0));
		assertEquals(Arrays.asList("Renamed"), helper.getAllConnections());
		assertTrue(again.isFinishing());
	}

	@Test
	public void renamingToATakenAliasLeavesBothConnectionsAsTheyWere() {
		addConnection();
		ConnectionHelper helper = new ConnectionHelper(RuntimeEnvironment.getApplication());
		helper.insertConnection("Other", "WH2", "F2", "127.0.0.1", "1");
		// The editor is started straight from an intent carrying the alias, without going through
		// the list.
		EditServerActivity editor = start(EditServerActivity.class, new Intent().putExtra("aString", "Other"));
		type(editor, R.id.connectionAliasInput, "Stub");
		tap(editor, R.id.saveChanges);
		// Both aliases survive in their original order and with their own warehouses, so the
		// refused rename neither overwrote "Stub" nor changed "Other".
		assertEquals(Arrays.asList("Stub", "Other"), helper.getAllConnections());
		assertEquals("WH2", helper.getConnection("Other").get("WarehouseName"));
		assertEquals("WH1", helper.getConnection("Stub").get("WarehouseName"));
	}

	/**
	 * Builds a context-menu item whose menu info points at the given row, with position and id
	 * both set to that row, so onContextItemSelected acts on it as if the row had been
	 * long-pressed.
	 */
	private static RoboMenuItem row(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}
}
