package com.rennovio.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rennovio.android.main.main.ClientActivity;
import com.rennovio.android.main.main.LoginActivity;
import com.rennovio.android.sqlite.handlers.ConnectionHelper;
import com.rennovio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Starts the server replacement for each test, and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Adds the connection "Stub" to this test's server. */
	protected void addConnection() {
		new ConnectionHelper(RuntimeEnvironment.getApplication()).insertConnection("Stub", "WH1", "F1", "127.0.0.1",
				String.valueOf(server.port()));
	}

	/** Logs in through the login screen and returns the home screen it opens. */
	protected ClientActivity login() {
		addConnection();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, com.rennovio.wms.Android.R.id.userNameInput, "ADMIN");
		type(login, com.rennovio.wms.Android.R.id.passwordInput, "secret");
		login.findViewById(com.rennovio.wms.Android.R.id.loginButton).performClick();
		Intent next = waitForStartedActivity(login);
		return Robolectric.buildActivity(ClientActivity.class, next).setup().get();
	}

	/** Starts an activity as the previous screen asked for it. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work and the server answer. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static Intent waitForStartedActivity(Activity activity) {
		waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String waitForToast() {
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
