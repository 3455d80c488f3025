package com.rennovio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the server replacement for each test, and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		installCamera();
	}

	/** The device has a camera app; FileProvider forgets the folders of the previous test's device. */
	public static void installCamera() throws Exception {
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packages.addIntentFilterForActivity(camera, filter);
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

	/** Logs in, picks the home screen's options-menu item of that title, and starts the screen it opens. */
	protected <T extends Activity> T openFromHome(String title, Class<T> type) {
		ClientActivity home = login();
		Menu menu = shadowOf(home).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle()))
				home.onOptionsItemSelected(menu.getItem(i));
		return next(home, type);
	}

	/** Starts the screen that the activity asked for, checking its class. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = waitForStartedActivity(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	/** Starts an activity as the previous screen asked for it. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** The views of that type on the activity's screen, in layout order. */
	public static List<View> find(Activity activity, Class<?> type) {
		List<View> out = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), type, out);
		return out;
	}

	private static void collect(View view, Class<?> type, List<View> out) {
		if (type.isInstance(view))
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, out);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Long-presses the field, and the scanner answers the scan it starts with this text. */
	public static void scanInto(Activity activity, int id, String text) {
		activity.findViewById(id).performLongClick();
		scan(activity, text);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("no view " + id, view != null);
		view.performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work and the server answer. */
	public static void waitFor(String what, BooleanSupplier condition) {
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

	/** The scanner app answers the newest scan that the activity asked for with this text. */
	public static void scan(Activity activity, String text) {
		answer(activity, "com.google.zxing.client.android.SCAN", new Intent().putExtra("SCAN_RESULT", text));
	}

	/** The camera app writes a small PNG to the file that the activity asked for, and answers OK. */
	public static void photo(Activity activity) throws Exception {
		ShadowActivity.IntentForResult request = pending(activity, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			out.write(png());
		}
		reply(activity, request.intent, new Intent());
	}

	/** The gallery answers a pick with a content URI of a small PNG. */
	public static void picture(Activity activity) throws Exception {
		File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.png");
		Files.write(file.toPath(), png());
		Uri uri = FileProvider.getUriForFile(activity, "com.rennovio.wms.Android.fileprovider", file);
		answer(activity, Intent.ACTION_CHOOSER, new Intent().setData(uri));
	}

	/** A small solid PNG, as a camera or the gallery would hand back. */
	public static byte[] png() {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 60, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void answer(Activity activity, String action, Intent data) {
		reply(activity, pending(activity, action).intent, data);
	}

	/** Answers a request and takes it off the started list, so that the next screen started is the newest. */
	private static void reply(Activity activity, Intent request, Intent data) {
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		Intent newest = shadowOf(activity).peekNextStartedActivity();
		if (newest != null && request.getAction().equals(newest.getAction()))
			shadowOf(activity).getNextStartedActivity();
		idle();
	}

	private static ShadowActivity.IntentForResult pending(Activity activity, String action) {
		ShadowActivity.IntentForResult request;
		while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null)
			if (action.equals(request.intent.getAction()))
				return request;
		throw new AssertionError("no pending " + action + " intent");
	}

	protected static String waitForToast() {
		waitFor("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
