/*
 * Lists the stored connection aliases in a ListView built in code, backed by an ArrayAdapter over
 * the list that ConnectionHelper.getAllConnections returns. A long press on a row opens a context
 * menu. Delete removes that alias and closes the screen, while Edit passes the alias to
 * EditServerActivity under "aString". The action bar opens Server for a new connection or goes
 * back to LoginActivity. Each of these exits starts the next activity and finishes this one.
 */
package com.rennovio.android.server.connection;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

import java.util.List;

public class ServerListActivity extends Activity {

	private static final String TAG = "ServerListActivity: ";
	// data source
	String[] SERVERS = null;
	SQLiteDatabase mDb;

	/**
	 * List handed to mAdapter; loadAliases must fill it before the adapter is built over it.
	 */
	List<String> aliases;
	ListView mList;

	// database stuff go here
	ConnectionHelper mHelper;

	// adapter for data
	ArrayAdapter<String> mAdapter;

	Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mList = new ListView(this);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// load the connection names
		loadAliases();

		// create adapter to map data to list
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, aliases);

		// bind adpater to list
		mList.setAdapter(mAdapter);

		// Registering the list makes a long press on a row open the context menu; the list then
		// becomes the whole content view.
		registerForContextMenu(mList);
		setContentView(mList);

		mHelper = new ConnectionHelper(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contextmenu, menu);
		menu.setHeaderTitle("Choose an option");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the pressed row's index in the adapter, used to look up its alias.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = info.position;

		switch (item.getItemId()) {
		case R.id.menu_delete:

			// Deletes by alias, which also finishes this activity; loadListData afterwards
			// refreshes only SERVERS.
			deleteConnection(position);

			loadListData();
			break;

		case R.id.menu_edit:

			String selectedAlias = mAdapter.getItem(position);

			Intent intent = new Intent(this, EditServerActivity.class);
			// EditServerActivity reads the alias back under this same key.
			intent.putExtra("aString", selectedAlias);

			startActivity(intent);

			finish();
			break;

		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	// reload the connection names into SERVERS
	private void loadListData() {

		// Copies each name into a new array sized to the list, keeping its order.
		ConnectionHelper helper = new ConnectionHelper(getApplicationContext());
		List<String> servers = helper.getAllConnections();

		SERVERS = new String[servers.size()];

		int i = 0;
		for (String server : servers) {
			SERVERS[i] = server;
			i++;
		}
	}

	private void loadAliases() {

		// get database access

		ConnectionHelper helper = new ConnectionHelper(getApplicationContext());

		aliases = helper.getAllConnections();
	}

	// delete function for contextMenu
	public void deleteConnection(int position) {

		// Deletion goes by the alias text shown in the row, not by a row id.
		String alias = mAdapter.getItem(position);

		Log.i(TAG, alias);

		// get database access
		ConnectionHelper helper = new ConnectionHelper(getApplicationContext());

		helper.deleteConnection(alias);

		// The helper is closed after this single use.
		helper.close();

		mAdapter.notifyDataSetChanged();

		// The activity finishes right after the delete; a new ServerListActivity reads the
		// connections again in onCreate.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.server_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Opens the add-connection screen and closes this list.
		case R.id.action_new:
			startActivity(new Intent(this, Server.class));

			finish();
			return true;

		// Returns to the login screen without changing anything.
		case R.id.action_cancel:
			startActivity(new Intent(this, LoginActivity.class));

			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
