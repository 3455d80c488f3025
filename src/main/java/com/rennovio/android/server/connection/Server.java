/*
 * Screen for adding a new server connection. On Add it reads the form, requires a non-blank alias,
 * stores the row through ConnectionHelper.insertConnection and then goes to LoginActivity. Finish
 * goes there without saving anything.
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

import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

public class Server extends Activity {

	EditText connectionAlias, warehouseName, facilityName, serverUrl, portNumberInput, userName, userPassword;
	Button addServer, finish;
	SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.server);
		connectionAlias = (EditText) findViewById(R.id.connectionAliasInput);
		warehouseName = (EditText) findViewById(R.id.warehouseNameInput);
		facilityName = (EditText) findViewById(R.id.facilityNameInput);
		serverUrl = (EditText) findViewById(R.id.editUrl);
		portNumberInput = (EditText) findViewById(R.id.portNumberInput);
		userName = (EditText) findViewById(R.id.editUsername);
		userPassword = (EditText) findViewById(R.id.editPassword);
		addServer = (Button) findViewById(R.id.addServer);
		finish = (Button) findViewById(R.id.finish);
		
		addServer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addServer();
			}
		});
		
		finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goHome();
			}
		});
	}
	
	/**
	 * Opens the login screen and finishes this one, so Back does not return to the add form.
	 */
	public void goHome(){
		
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	public void addServer(){
		
		// Works only if the needed fields were found in the layout; otherwise the click does
		// nothing.
		if (connectionAlias != null && warehouseName != null && serverUrl != null && portNumberInput != null) {

			// Unlike EditServerActivity, alias, warehouse and facility are stored untrimmed, so
			// trailing spaces are saved as typed.
			String alias = connectionAlias.getText().toString();
			String warehouse = warehouseName.getText().toString();
			String facility = facilityName.getText().toString();
			String url = serverUrl.getText().toString();
			// Every space is removed from the URL, so "srv :8080" becomes "srv:8080".
			url = url.replace(" ", "");
			String port = portNumberInput.getText().toString();

			// A blank or space-only alias is rejected with a toast and nothing is stored.
			if (alias.trim().length() > 0) {

				ConnectionHelper helper = new ConnectionHelper(
						getApplicationContext());

				helper.insertConnection(alias, warehouse, facility, url, port);
				
				// reset input boxes to blank
				connectionAlias.setText("");
				// Only alias, URL and port are cleared; warehouse and facility keep their text.
				serverUrl.setText("");
				portNumberInput.setText("");
				
				// close keyboard after adding connection
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the warehouse field's window token; any view in the same window serves to
				// hide the keyboard.
				imm.hideSoftInputFromWindow(warehouseName.getWindowToken(), 0);
				
				goHome();
			}else{
				Toast.makeText(getApplicationContext(), "Please enter connection details", Toast.LENGTH_SHORT).show();
			}
		}		
	}
}
