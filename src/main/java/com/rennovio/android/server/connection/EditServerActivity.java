/*
 * Lets the user change a stored server connection. The alias picked in the list arrives as the
 * "aString" extra, and loadConnection fills the form from ConnectionHelper. Save then writes the
 * edited values back to the same row and returns to ServerListActivity. The row is found by the
 * alias as it was before editing, which selectedAlias keeps, so renaming a connection updates that
 * row instead of adding one.
 */
package com.rennovio.android.server.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

import java.util.HashMap;

public class EditServerActivity extends Activity {

	EditText connectionAlias, serverUrl, portNumberInput, userName,
			userPassword, facilityName;
	EditText warehouseName = null;
	Button save, cancel;
	SQLiteDatabase db;

	String connection = null;
	String warehouse = null;
	String facility = null;
	String server = null;
	String portNumber = null;
	/**
	 * Alias the screen was opened for; it stays unchanged while the alias field is edited, so
	 * getId can still find the stored row.
	 */
	String selectedAlias = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editserver);

		connectionAlias = (EditText) findViewById(R.id.connectionAliasInput);
		warehouseName = (EditText) findViewById(R.id.warehouseNameInput);
		facilityName = (EditText) findViewById(R.id.facilityNameInput);
		serverUrl = (EditText) findViewById(R.id.editUrl);
		portNumberInput = (EditText) findViewById(R.id.portNumberInput);
		userName = (EditText) findViewById(R.id.editUsername);
		userPassword = (EditText) findViewById(R.id.editPassword);
		save = (Button) findViewById(R.id.saveChanges);
		cancel = (Button) findViewById(R.id.cancel);
		connection = connectionAlias.getText().toString();
		warehouse = warehouseName.getText().toString().replaceFirst("\\s+$", "");
		facility = facilityName.getText().toString().replaceFirst("\\s+$", "");
		server = serverUrl.getText().toString();
		portNumber = portNumberInput.getText().toString();

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editServer();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});

		// ServerListActivity stores the chosen alias under this key; clicks are handled only after
		// onCreate returns, so the form is filled before any save.
		selectedAlias = getIntent().getStringExtra("aString");
		loadConnection(selectedAlias);
	}

	/**
	 * Starts the connection list and finishes this screen, so Back does not return to the edit
	 * form.
	 */
	public void goHome() {
		startActivity(new Intent(this, ServerListActivity.class));
		finish();
	}

	public void editServer() {

		// Guards against layout fields that findViewById did not find; if one is null, Save does
		// nothing and shows no message.
		if (connectionAlias != null && warehouseName != null && serverUrl != null && portNumberInput != null) {
			// Only trailing whitespace is removed, so " Main  " is stored as " Main"; the URL
			// instead loses every space, so "srv :8080" becomes "srv:8080".
			String modifiedAlias = connectionAlias.getText().toString().replaceFirst("\\s+$", "");
			String warehouse = warehouseName.getText().toString().replaceFirst("\\s+$", "");
			String facility = facilityName.getText().toString().replaceFirst("\\s+$", "");
			String url = serverUrl.getText().toString().replace(" ", "");
			String port = portNumberInput.getText().toString();

			// An alias made only of spaces counts as empty and is rejected with a toast instead of
			// being saved.
			if (modifiedAlias.trim().length() > 0) {

				ConnectionHelper helper = new ConnectionHelper(
						getApplicationContext());
				
				// getId runs before the update, while the stored row still carries the old alias.
				helper.updateConnection(getId(selectedAlias),
						modifiedAlias, warehouse, facility, url, port);
				
				// Besides writing them to the database, the new warehouse and facility names are
				// also passed to CommunicationManager's static setters.
				CommunicationManager.setWarehouseName(warehouse);
				CommunicationManager.setFacilityName(facility);
				
				// close keyboard after editing the connection
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(connectionAlias.getWindowToken(), 0);

				// return user to the activity that has the list of connections
				goHome();
			} else {
				Toast.makeText(getApplicationContext(),
						"Please enter connection details", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Turns whatever ConnectionHelper.getConnectionId returns for the alias into text with
	 * String.valueOf, the form updateConnection takes.
	 */
	public String getId(String name) {

		ConnectionHelper helper = new ConnectionHelper(getApplicationContext());
		return String.valueOf(helper.getConnectionId(name));
	}

	/**
	 * Copies the stored row into the form; the map keys must match those
	 * ConnectionHelper.getConnection uses, and the user name and password fields keep whatever the
	 * layout set.
	 */
	public void loadConnection(String name) {
		ConnectionHelper helper = new ConnectionHelper(getApplicationContext());
		HashMap<String, String> connection = helper.getConnection(name);

		connectionAlias.setText(connection.get("ConnectionAlias"));
		warehouseName.setText(connection.get("WarehouseName"));
		facilityName.setText(connection.get("FacilityName"));
		serverUrl.setText(connection.get("Url"));
		portNumberInput.setText(connection.get("Port"));

	}

}
