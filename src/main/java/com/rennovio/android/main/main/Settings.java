/*
 * Lets the user view and edit the server connection and login settings, then stores them in up to
 * three places. onCreate takes a connection alias from the launching intent or, failing that, from
 * the inherited aCommunicationManager. With a non-empty alias the form is filled from the
 * ConnectionHelper record; with a null alias it is filled from the "sharedPref" preferences file.
 * doSave runs from the save menu action: it writes the form to those preferences, copies it into
 * aCommunicationManager and, when an alias is set, updates the stored connection record. Reports
 * reads the same preference file and key strings, so these values must stay in step with it.
 */
package com.rennovio.android.main.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

import java.util.HashMap;

public class Settings extends BaseActivity {
	// Application Configuration data
	public static final String MyPREFERENCES = "sharedPref";
	public static final String Name = "cmpNameKey";
	public static final String Facility = "facilityKey";
	public static final String Url = "cmpUrlKey";
	public static final String User = "appUserKey";
	public static final String Password = "userPasswordKey";
	public static final String notifyKey = "notifyKey";
	public static final String autoEntryKey = "autoEntryKey";
	public static final String ConnectionAlias = "connectionAlias";


	/**
	 * Chosen in onCreate and written back by doSave. It can still be null after onCreate when no
	 * alias exists anywhere.
	 */
	String connectionAlias = null;

	SharedPreferences sharedPref;

	EditText facilityName, warehouseName, cmpUrl, userName, userPassword, connectionAliasInput;
	CheckBox autoEnter, enableNotify;
	Button btnSave;

	/**
	 * Kept as "true"/"false" strings because the preferences store them with putString; onCreate
	 * turns them back into booleans with Boolean.parseBoolean.
	 */
	String notify = "false";
	String enter = "false";



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		getActionBar().setDisplayHomeAsUpEnabled(true);


		connectionAliasInput = (EditText) findViewById(R.id.connectionAliasInput);
		warehouseName= (EditText) findViewById(R.id.warehouseNameInput);
		facilityName=(EditText) findViewById(R.id.facilityNameInput);
		cmpUrl=(EditText) findViewById(R.id.editUrl);
		userName=(EditText) findViewById(R.id.editUsername);
		userPassword=(EditText) findViewById(R.id.editPassword);
		autoEnter = (CheckBox) findViewById(R.id.autoEnter);
		enableNotify = (CheckBox) findViewById(R.id.enableNotify);



		// Opened before the alias is resolved, because the null-alias branch below reads from it.
		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		String facility = sharedPref.getString(Facility, "");

		Intent intent = getIntent();
		// A non-empty intent extra takes precedence; an empty extra counts as absent and falls
		// back to the manager's alias.
		if(intent.getStringExtra("connectionAlias") != null && intent.getStringExtra("connectionAlias").length() > 0){
			connectionAlias = intent.getStringExtra("connectionAlias");
		}else {
			connectionAlias = aCommunicationManager.getConnectionAlias();
		}

			if (connectionAlias != null && connectionAlias.length() > 0) {
				ConnectionHelper aConnectionHelper = new ConnectionHelper(getApplicationContext());
				HashMap<String, String> aConnectionProperties = aConnectionHelper.getConnection(connectionAlias);

				connectionAliasInput.setText(aConnectionProperties.get("ConnectionAlias"));
				warehouseName.setText(aConnectionProperties.get("WarehouseName"));
				facilityName.setText(aConnectionProperties.get("FacilityName"));
				String url = aConnectionProperties.get("Url") + ":"
						+ aConnectionProperties.get("Port");

				cmpUrl.setText(url);

			}else if(connectionAlias == null){

			System.out.println("Connection Alias is null!");
				if(sharedPref.contains(ConnectionAlias) ){
					connectionAliasInput.setText(sharedPref.getString(ConnectionAlias, ""));
					connectionAlias = sharedPref.getString(ConnectionAlias, "");
				}

			if(sharedPref.contains(Name)){
				// The manager's warehouse name wins. The stored preference is used only when the
				// manager's value comes back empty.
				warehouseName.setText(aCommunicationManager.getWarehouseName());

				if(warehouseName.getText() == null || warehouseName.getText().length() == 0) {
					warehouseName.setText(sharedPref.getString(Name, ""));
				}
			}
			facilityName.setText(facility);
			if(sharedPref.contains(Url) ){
				cmpUrl.setText(sharedPref.getString(Url, ""));
			}else{
				connectionAliasInput.setText(connectionAlias);
			}
		}
		// Runs on every path, so the user, password and checkboxes always come from the
		// preferences file, never from the connection record.
		if (sharedPref.contains(User)) {
			userName.setText(sharedPref.getString(User, ""));
		}
		if (sharedPref.contains(Password)) {
			userPassword.setText(sharedPref.getString(Password, ""));
		}
		autoEnter.setChecked(Boolean.parseBoolean(sharedPref.getString(autoEntryKey, "false")));
		enableNotify.setChecked(Boolean.parseBoolean(sharedPref.getString(notifyKey, "false")));
	}

	public void doSave()
	{
		try {
			String tempWarehouseName = warehouseName.getText().toString().trim();
			String tempFacilityName = facilityName.getText().toString().trim();
			// The full "host:port" text goes to the preferences unchanged; only the connection
			// record gets the split parts.
			String url = cmpUrl.getText().toString();
			// The URL field holds "host:port"; split at the last colon
			String urlName = cmpUrl.getText().toString().substring(0, cmpUrl.getText().toString().lastIndexOf(":"));
			String portNumber = cmpUrl.getText().toString().substring(cmpUrl.getText().toString().lastIndexOf(":") + 1, cmpUrl.getText().length());
			String tempUser = userName.getText().toString();
			String tempPassword = userPassword.getText().toString();


			if (enableNotify.isChecked()) {
				notify = "true";
			}
			if (autoEnter.isChecked()) {
				enter = "true";
			}

			// commit writes synchronously. If a later step throws, the preferences are already
			// saved even though the activity stays open.
			SharedPreferences.Editor editor = sharedPref.edit();

			editor.putString(ConnectionAlias, connectionAlias);
			editor.putString(Name, tempWarehouseName);
			editor.putString(Facility, tempFacilityName);
			editor.putString(Url, url);
			editor.putString(User, tempUser);
			editor.putString(Password, tempPassword);
			editor.putString(notifyKey, notify);
			editor.putString(autoEntryKey, enter);
			editor.commit();

			aCommunicationManager.setConnectionAlias(connectionAlias);
			aCommunicationManager.setWarehouseName(tempWarehouseName);
			aCommunicationManager.setFacilityName(tempFacilityName);
			aCommunicationManager.setUserName(tempUser);
			// The preferences keep the plain password, while the manager gets it Base64-encoded.
			// NO_WRAP keeps the encoded value free of line breaks.
			aCommunicationManager.setPassword(Base64.encodeToString(tempPassword.getBytes(), Base64.NO_WRAP));

			// The record id is looked up by alias, so the row whose alias matches is the one
			// updated with the split host and port.
			if(connectionAlias != null) {

				ConnectionHelper aConnectionHelper = new ConnectionHelper(getApplicationContext());

				Integer id = aConnectionHelper.getConnectionId(connectionAlias);

				aConnectionHelper.updateConnection(id, connectionAlias, tempWarehouseName,
						tempFacilityName, urlName, portNumber);
			}
			// Pushes the checkbox states into the manager so the rest of the app sees them without
			// rereading the preferences.
			if (autoEnter.isChecked()) {
				autoEnter.setChecked(true);
				aCommunicationManager.setAutoEnter(true);
			} else {
				autoEnter.setChecked(false);
				aCommunicationManager.setAutoEnter(false);
			}
			if (enableNotify.isChecked()) {
				enableNotify.setChecked(true);
				aCommunicationManager.setEnableNotify(true);
			} else {
				enableNotify.setChecked(false);
				aCommunicationManager.setEnableNotify(false);
			}
		} catch (Exception e){
			e.printStackTrace();
			Toast.makeText(this, "Settings Not Saved: enter the URL as host:port", Toast.LENGTH_LONG).show();
			// Returning here skips finish(), so the screen stays open and the user can correct the
			// URL.
			return;
		}
		finish();
	}

	private void returnHome() {
		Intent home_intent = new Intent(this, ClientActivity.class);
		startActivity(home_intent);
		finish();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_activity_actions, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Cancel discards unsaved edits and goes back to ClientActivity.
			case R.id.action_cancel:
				startActivity(new Intent(this, ClientActivity.class));
				finish();
				return true;
			case R.id.action_save:
				// doSave closes the screen only when saving succeeds.
				doSave();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


}
