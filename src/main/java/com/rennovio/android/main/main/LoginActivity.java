/*
 * Login screen: the user picks a saved server connection from a spinner, types credentials and
 * taps the login button. The click first stores or clears the remember-me credentials, then runs
 * LoginTask, whose onPreExecute loads the chosen connection into this activity's fields and the
 * shared preferences. When a URL is known, its background step configures the CommunicationManager
 * with endpoint URLs and credentials, posts to the login URL and chooses a screen.ini address. The
 * HTTP status it returns decides whether ClientActivity starts or a toast is shown.
 */
package com.rennovio.android.main.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennovio.android.base.user.WMSUser;
import com.rennovio.android.server.connection.Server;
import com.rennovio.android.server.connection.ServerListActivity;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.android.server.util.CommunicationManager;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.wms.Android.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class LoginActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	private static final String TAG = "LoginActivity: ";
	private Button loginButton;
	protected WMSUser aWMSUser;
	public static final String enterKey = "enterKey";
	public static final String autoEnterKey = "autoEntryKey";
	public static final String notifyKey = "notifyKey";

	private EditText userNameInput = null, passwordInput = null;
	/**
	 * Connection and credential state filled by loadConnection and read by LoginTask; url holds
	 * the stored server address joined to its port.
	 */
	String warehouseName = null, facilityName = null, connectionAlias = null,
			url = null, password = null, userName = null, rememberUser = null,
			rememberPassword = null, isRemember = null;
	CheckBox rememberMe;
	SharedPreferences sharedPref;
	Spinner spinner;

	/**
	 * These repeat BaseActivity's file name and keys, so both classes address the same stored
	 * entries.
	 */
	public static final String MyPREFERENCES = "sharedPref";
	public static final String Url = "cmpUrlKey";
	public static final String Name = "cmpNameKey";
	public static final String Port = "portKey";
	public static final String User = "appUserKey";
	public static final String Password = "userPasswordKey";
	public static final String RememberUser = "userKey";
	public static final String RememberPassword = "passKey";
	public static final String IsRemember = "rememberKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		userNameInput = (EditText) super.findViewById(R.id.userNameInput);
		passwordInput = (EditText) super.findViewById(R.id.passwordInput);
		rememberMe = (CheckBox) super.findViewById(R.id.rememberMe);
		loginButton = (Button) findViewById(R.id.loginButton);

		sharedPref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// Each default is the key string itself, so on first run isRemember is "rememberKey", not
		// "1", and the box stays unchecked.
		rememberUser = sharedPref.getString(RememberUser, RememberUser);
		rememberPassword = sharedPref.getString(RememberPassword,
				RememberPassword);
		isRemember = sharedPref.getString(IsRemember, IsRemember);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);
		if (isRemember.equals("1")) {
			rememberMe.setChecked(true);
			userNameInput.setText(rememberUser);
			passwordInput.setText(rememberPassword);
			userNameInput.clearFocus();
		}
		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				checkSaveLogin();
				login();
			}
		});

		// These optional flags are applied only when present. Boolean.parseBoolean yields true
		// only for "true" in any letter case, so any other stored text passes false.
		if (sharedPref.contains(notifyKey)) {
			String enableNotification = sharedPref.getString(notifyKey,
					notifyKey);
			aCommunicationManager
					.setEnableNotify(Boolean.parseBoolean(enableNotification));
		}
		if (sharedPref.contains(autoEnterKey)) {
			String autoEnter = sharedPref.getString(autoEnterKey, "false");
			aCommunicationManager.setAutoEnter(Boolean.parseBoolean(autoEnter));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume lets connections added or edited in other activities appear
		// when the user returns here.
		loadSpinnerData();
	}

	private void loadSpinnerData() {
		ConnectionHelper connection = new ConnectionHelper(
				getApplicationContext());
		List<String> existing = connection.getAllConnections();
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, existing);
		// Defaults the alias to the first saved connection. With none saved it keeps its previous
		// value, and while that is null, login asks the user to select a server.
		if (existing.size() > 0) {
			connectionAlias = existing.get(0);
		}
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	public void login() {
		// A null alias means no connection was ever chosen or loaded, so the task is not started.
		if (connectionAlias != null) {
			try {
				new LoginTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast toast = Toast.makeText(LoginActivity.this,
					"Please Select a Server", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
					toast.getYOffset() / 2);
			toast.show();
		}
	}

	public class LoginTask extends AsyncTask<String, Void, Integer> {

		String responseMessage = null;
		/**
		 * Built when the task is constructed, which login does on the UI thread.
		 */
		private ProgressDialog dialog = new ProgressDialog(LoginActivity.this);

		protected void onPreExecute() {
			// loadConnection runs on the UI thread before doInBackground, so url, userName,
			// password and the names are set before the background step reads them.
			aCommunicationManager.setConnectionAlias(connectionAlias);
			loadConnection(connectionAlias);
			this.dialog.setMessage("Logging in...");
			// Cancelling only dismisses the dialog; the listener is empty, so the request keeps
			// running and onPostExecute still acts on its result.
			this.dialog.setCancelable(true);
			this.dialog.show();
			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {

				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 0;

			ServerUrl aServerUrl = new ServerUrl();

			if (url != null) {
				if (url.contains("http://")) {
					aCommunicationManager.setServerUrl(url);
					aCommunicationManager.setHostAddress(url
							+ "/enterprise/servlet/ClientXMLRequestServlet?");
					aCommunicationManager.setScreenUrl(url
							+ "/enterprise/rf/android/screen.ini");
				} else if (url.contains("https://")) {
					aCommunicationManager.setServerUrl(url);
					aCommunicationManager.setHostAddress(url
							+ "/enterprise/servlet/ClientXMLRequestServlet?");
				} else {
					aCommunicationManager.setServerUrl("http://" + url);
					aCommunicationManager
							.setHostAddress("http://"
									+ url
									+ "/enterprise/servlet/ClientXMLRequestServlet?");
					aCommunicationManager.setScreenUrl("http://" + url
							+ "/enterprise/rf/android/screen.ini");
				}
				aCommunicationManager.setProtocol(CommunicationManager.HTTP);
				aCommunicationManager.setWarehouseName(warehouseName);
				aCommunicationManager.setFacilityName(facilityName);
				aCommunicationManager.setUserName(userName);
				// The manager and the user object receive the password Base64-encoded without line
				// breaks, while GetLoginUrl receives the text as typed.
				aCommunicationManager.setPassword(Base64.encodeToString(
						password.getBytes(), Base64.NO_WRAP));
				aCommunicationManager.setEnableScandit(false);

				aWMSUser = new WMSUser();
				aWMSUser.setUserName(userName);
				aWMSUser.setPassword(Base64.encodeToString(password.getBytes(),
						Base64.NO_WRAP));
				String loginUrl = null;

				try {
					loginUrl = aServerUrl.GetLoginUrl(url,
							userName, password);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(loginUrl);
				try {
					HttpResponse response;
					response = httpClient.execute(httpPost);
					// result becomes the HTTP status code. An IOException ends the task with 0,
					// which onPostExecute reports as no connection. An IllegalArgumentException
					// leaves result at 0 but still runs the screen lookup.
					responseMessage = response.getStatusLine().getReasonPhrase();
					result = response.getStatusLine().getStatusCode();
				} catch (IOException e) {
					e.printStackTrace();
					return 0;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} else {
				Toast toast = Toast.makeText(LoginActivity.this,
						"Cannot find URL - Please Select Server",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
			// Prefers a facility-specific screen file. Spaces, hyphens and slashes are stripped
			// from the name, so "North - A/1" becomes "NorthA1" and the probe goes to
			// .../enterprise/rf/android/NorthA1/screen.ini.
			if (facilityName != null) {
				String facName = facilityName.replace(" ", "");
				facName = facName.replace("-", "");
				facName = facName.replace("/", "");
				facName = facName.replace("\\", "");
				StringBuffer screenPath = new StringBuffer();
				if (LoginActivity.this.url.contains("://")) {
					screenPath.append(LoginActivity.this.url
							+ "/enterprise/rf/android/");
				} else {
					screenPath.append("http://" + LoginActivity.this.url
							+ "/enterprise/rf/android/");
				}
				String screenUrl = screenPath.append(facName).append("/screen.ini")
						.toString();
				HttpURLConnection urlc = null;
				try {
					urlc = (HttpURLConnection) (new URL(screenUrl)
							.openConnection());
					urlc.setRequestMethod("GET");
					urlc.connect();
					// Only a 200 reply to the GET keeps the facility file. Any other status falls
					// back to the common screen.ini, and an exception leaves whatever screen URL
					// was set earlier.
					if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
						aCommunicationManager.setScreenUrl(screenUrl);
					} else if (LoginActivity.this.url.contains("://")) {
						aCommunicationManager
								.setScreenUrl(LoginActivity.this.url
										+ "/enterprise/rf/android/screen.ini");
					} else {
						aCommunicationManager.setScreenUrl("http://"
								+ LoginActivity.this.url
								+ "/enterprise/rf/android/screen.ini");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (urlc != null) {
						// Disconnecting in finally releases the connection whether or not the
						// probe succeeds.
						urlc.disconnect();
					}
				}
			} else {
				// Without a facility, the common screen.ini under the server's base address is
				// used.
				if (LoginActivity.this.url.contains("://")) {
					aCommunicationManager
							.setScreenUrl(LoginActivity.this.url
									+ "/enterprise/rf/android/screen.ini");
				} else {
					aCommunicationManager.setScreenUrl("http://"
							+ LoginActivity.this.url
							+ "/enterprise/rf/android/screen.ini");
				}
			}
			return result;
		}

		protected void onPostExecute(Integer result) {
			dialog.dismiss();
			// A 200 opens ClientActivity with the alias and finishes login, so Back does not
			// return here. A 404 is read as rejected credentials; 0 and every other code show the
			// same connection message.
			if (result != null && result == HttpURLConnection.HTTP_OK) {
				Intent intent = new Intent(LoginActivity.this,
						ClientActivity.class);
				intent.putExtra("connectionAlias", LoginActivity.this.connectionAlias);
				LoginActivity.this.startActivity(intent);
				LoginActivity.this.finish();

			} else if (result == HttpURLConnection.HTTP_NOT_FOUND) {
				Toast toast = Toast.makeText(LoginActivity.this,
						"Invalid UserName or Password", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else if (result == 0) {
				Toast toast = Toast.makeText(LoginActivity.this,
						"Cannot Connect to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			} else {
				Toast toast = Toast.makeText(LoginActivity.this,
						"Cannot Connect to Server", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
						toast.getYOffset() / 2);
				toast.show();
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A spinner choice overrides the default set in loadSpinnerData.
		connectionAlias = parent.getItemAtPosition(position).toString();
	}

	/**
	 * Falls back to the first saved connection; with an empty list the alias is left as it was.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		ConnectionHelper connection = new ConnectionHelper(
				getApplicationContext());
		List<String> existing = connection.getAllConnections();
		if (existing.size() > 0) {
			connectionAlias = existing.get(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back asks for confirmation and consumes the key. For other keys, returning false reports
		// them as not handled instead of passing them to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Attention").setMessage("Exit Ramp Mobile?")
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							LoginActivity.this.finish();
						}

					}).setNegativeButton("NO", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							return;
						}

					}).show();
			return true;
		}
		return false;

	}

	public void loadConnection(String alias) {
		ConnectionHelper connection = new ConnectionHelper(
				getApplicationContext());
		// Reads the stored connection map by its column names; the alias stored in the map
		// replaces the one passed in.
		HashMap connectionObj = connection.getConnection(alias);
		this.connectionAlias = (String) connectionObj.get("ConnectionAlias");
		String warehouseName = (String) connectionObj.get("WarehouseName");
		String facilityName = (String) connectionObj.get("FacilityName");
		String serverUrl = (String) connectionObj.get("Url");
		String port = (String) connectionObj.get("Port");
		String userName = userNameInput.getText().toString();
		String password = passwordInput.getText().toString();
		// The port is appended after a colon, so a stored Url "host" and Port "8080" give
		// "host:8080".
		String url = serverUrl + ":" + port;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.warehouseName = warehouseName;
		this.facilityName = facilityName;

		// Persists the active connection and the typed credentials under the shared keys; apply
		// writes them asynchronously.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(Url, url);
		editor.putString(Name, warehouseName);
		editor.putString(Settings.Facility, facilityName);
		editor.putString(User, userName);
		editor.putString(Password, password);
		editor.apply();

	}

	public void settings(View view) {
		// With no connection known, the Server activity opens and this screen finishes. Otherwise
		// the connection list opens on top of login.
		if (this.connectionAlias == null) {
			Intent intent = new Intent(this, Server.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(this, ServerListActivity.class);
			startActivity(intent);
		}
	}

	public void checkSaveLogin() {
		// IsRemember is written as "1" or "0", matching the check in onCreate; unchecking also
		// blanks the stored name and password.
		if (rememberMe.isChecked()) {
			String userName = userNameInput.getText().toString();
			String password = passwordInput.getText().toString();

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(RememberUser, userName);
			editor.putString(RememberPassword, password);
			editor.putString(IsRemember, "1");
			editor.apply();
		} else {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(RememberUser, "");
			editor.putString(RememberPassword, "");
			editor.putString(IsRemember, "0");
			editor.apply();
		}
	}
	
	protected String getScreenUrl(String url,String basePath,String facility) throws Exception
	{
		String facName;
		
		// Returns basePath/screen.ini when that file exists on the device; a null basePath or a
		// missing file returns url unchanged.
		if(basePath!=null)
		{
			facName=facility;
			facName=facName.replace(" ", "");
			facName=facName.replace("-", "");
			facName=facName.replace("/", "");
			facName=facName.replace("\\","");
			
			String screenFile=new StringBuffer().append(basePath).append("/screen.ini").toString();
			
			File fNew = new File(screenFile);
			if(fNew.exists())
			{
				return screenFile;
			}
		}
		return url; 
	}
}
