/*
 * Covers the login screen: a correct login reaching the main menu, refusals for a wrong password
 * and for no chosen server, remembered credentials, the URLs built by ServerUrl, and the exit
 * prompt on back. Refusals are checked through the toast text and the test server's request log.
 */
package com.rennovio.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rennovio.android.AppTestCase;
import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.server.connection.ServerUrl;
import com.rennovio.wms.Android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestCase {
	@Test
	public void rightPasswordOpensTheHomeScreenWithTheMainMenu() {
		ClientActivity home = login();
		List<String> buttons = new ArrayList<>();
		// find collects every Button on the home screen, and the main menu is recognised by the
		// buttons' text.
		for (View button : find(home, Button.class))
			buttons.add(((Button) button).getText().toString());
		assertTrue(buttons.toString(), buttons.toString().contains("Inventory Inquiry"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		addConnection();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameInput, "ADMIN");
		type(login, R.id.passwordInput, "wrong");
		tap(login, R.id.loginButton);
		assertEquals("Invalid UserName or Password", waitForToast());
		// The first request the server sees is the authentication-only check, so a wrong password
		// is caught before anything else is requested.
		assertTrue(server.requestLog().get(0).contains("AuthenticateOnly"));
	}

	@Test
	public void noServerChosenIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.loginButton);
		assertEquals("Please Select a Server", waitForToast());
		// An empty request log shows that the missing server is caught on the device before any
		// network call.
		assertTrue(server.requestLog().isEmpty());
	}

	@Test
	public void rememberMeFillsTheFieldsNextTime() {
		// No connection is added, as in noServerChosenIsRefused, so the remembered fields are
		// saved even though this tap does not log in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.userNameInput, "ADMIN");
		type(login, R.id.passwordInput, "secret");
		((CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
		tap(login, R.id.loginButton);

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("ADMIN", ((TextView) next.findViewById(R.id.userNameInput)).getText().toString());
		assertEquals("secret", ((TextView) next.findViewById(R.id.passwordInput)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.rememberMe)).isChecked());
	}

	@Test
	public void urlsKeepASecureSchemeEncodeThePasswordAndFindTheFacilityScreen() throws Exception {
		// The password is never sent as typed: both URLs carry the same encoded form, with its "+"
		// percent-escaped as %2B, and the https scheme passes through unchanged. GetRFEntryUrl
		// takes the server last and leaves off AuthenticateOnly.
		ServerUrl urls = new ServerUrl();
		assertEquals("https://h:1/enterprise/servlet/ClientXMLRequestServlet?UserName=ADMIN&Password=c2VjcmV0Pz4%2B&AuthenticateOnly=TRUE",
				urls.GetLoginUrl("https://h:1", "ADMIN", "secret?>>"));
		assertEquals("https://h:1/enterprise/servlet/ClientXMLRequestServlet?UserName=ADMIN&Password=c2VjcmV0Pz4%2B",
				urls.GetRFEntryUrl("ADMIN", "secret?>>", "https://h:1"));
		String host = "127.0.0.1:" + server.port();
		assertEquals("http://" + host + "/enterprise/rf/android/F1/screen.ini", urls.getScreenUrl(host, "ADMIN", "secret", "F1", null));
	}

	@Test
	public void backAsksToExit() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Exit Ramp Mobile?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button takes effect only after the main looper runs.
		idle();
		assertTrue(login.isFinishing());
	}
}
