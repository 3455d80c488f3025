// The device's part of a start (not a test): it hosts the app in Robolectric from LoginActivity against the
// server replacement, plays the steps file named by -Dsteps, and answers scanner, camera and gallery intents.
//   mvn -q test -Dtest=Launcher -Dsteps=stubs/steps/login.txt
// Steps, one a line (# comments; ${port} = the server's port): type ID TEXT, tap ID-or-text, hold ID-or-text
// (long press, where the app starts a scan), menu TITLE, scan TEXT, photo, picture, back, start CLASS, wait,
// screenshot FILE.png.
package com.rennovio.stub;

import static com.rennovio.android.AppTestCase.idle;
import static com.rennovio.android.AppTestCase.photo;
import static com.rennovio.android.AppTestCase.picture;
import static com.rennovio.android.AppTestCase.scan;
import static com.rennovio.android.AppTestCase.tap;
import static com.rennovio.android.AppTestCase.type;
import static com.rennovio.android.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovio.android.main.main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private Toast shownToast;
	private String settled;
	private long settledSince;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps", "");
		check(!steps.isEmpty(), "give a steps file: -Dsteps=FILE");
		dalvik.system.CloseGuard.setEnabled(false); // quiet: the app leaves its SQLite helpers open
		StubServer server = StubServer.start(0);
		System.out.println("server replacement on 127.0.0.1:" + server.port());
		try {
			show(LoginActivity.class, null);
			report("start");
			for (String line : Files.readAllLines(Path.of(steps))) {
				line = line.trim().replace("${port}", String.valueOf(server.port()));
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				try {
					step(line);
				} catch (Throwable e) {
					throw new AssertionError("step '" + line + "' can't be done: " + e.getMessage(), e);
				}
				report(line);
			}
		} finally {
			server.stop();
		}
	}

	private void step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		String arg = line.substring(w[0].length()).trim();
		check(!screens.isEmpty() || w[0].equals("start"), "no screen is open (the app has exited)");
		switch (w[0]) {
		case "type":
			check(w.length > 1 && current().findViewById(id(w[1])) instanceof TextView, "no field " + arg);
			type(current(), id(w[1]), w.length > 2 ? w[2] : "");
			break;
		case "tap":
		case "hold":
			press(arg, w[0].equals("hold"));
			break;
		case "menu":
			MenuItem item = menuItem(shadowOf(current()).getOptionsMenu(), arg);
			check(item != null, "no menu item " + arg);
			current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			break;
		case "scan":
			scan(current(), arg);
			break;
		case "photo":
			photo(current());
			break;
		case "picture":
			picture(current());
			break;
		case "back":
			Window.Callback target = dialog() != null ? dialog() : current(); // the window in front gets the key
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "start":
			show(Class.forName(arg).asSubclass(Activity.class), null);
			break;
		case "wait":
			settled = null;
			waitFor("the screens to settle", () -> {
				follow();
				String now = state();
				if (!now.equals(settled) || busy()) {
					settled = now;
					settledSince = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - settledSince > 500;
			});
			break;
		case "screenshot":
			screenshot(arg);
			break;
		default:
			throw new AssertionError("unknown action " + w[0]);
		}
		idle();
		follow();
	}

	/** Whether an AsyncTask is running or queued, or the main looper has due work. */
	private static boolean busy() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
	}

	private Activity current() {
		return screens.peek().get();
	}

	/** Starts an activity as the device would, covering the current one. */
	private void show(Class<? extends Activity> type, Intent intent) {
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Starts what the app started, and goes back to the previous screen when the current one finishes. */
	private void follow() {
		for (boolean changed = true; changed;) {
			changed = false;
			Intent next;
			while ((next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				Class<? extends Activity> type = inApp(next);
				System.out.println(type != null ? "  starts " + type.getSimpleName() : "  asks another app: " + next);
				if (type != null) {
					show(type, next);
					changed = true;
				}
			}
			for (ActivityController<? extends Activity> c : new ArrayList<>(screens))
				if (c.get().isFinishing()) {
					boolean top = c == screens.peek();
					screens.remove(c);
					(top ? c.pause().stop() : c).destroy();
					if (top && !screens.isEmpty())
						screens.peek().restart().resume();
					changed = true;
				}
			idle();
		}
	}

	private static Class<? extends Activity> inApp(Intent intent) {
		try {
			return intent.getComponent() == null ? null
					: Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The id of a view by its name in the app's R.id (or android.R.id). */
	private static int id(String name) {
		for (Class<?> ids : new Class<?>[] { com.rennovio.wms.Android.R.id.class, android.R.id.class })
			try {
				return ids.getField(name).getInt(null);
			} catch (ReflectiveOperationException e) {
				// not in this one
			}
		return View.NO_ID;
	}

	/** Taps (or holds) a view by id name, else the first shown view with this text (an open dialog first). */
	private void press(String what, boolean hold) {
		int id = id(what);
		if (!hold && id != View.NO_ID && current().findViewById(id) != null) {
			tap(current(), id);
			return;
		}
		List<View> hits = new ArrayList<>();
		if (id != View.NO_ID && current().findViewById(id) != null)
			hits.add(current().findViewById(id));
		for (View root : roots())
			walk(root, v -> {
				if (v instanceof TextView && what.equals(((TextView) v).getText().toString()))
					hits.add(v);
			});
		check(!hits.isEmpty(), "no view with id or text " + what);
		for (View v = hits.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (hold && v.isLongClickable()) {
				v.performLongClick();
				return;
			}
			if (!hold && v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (!hold && v.isClickable()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(what + " can't be " + (hold ? "held" : "tapped"));
	}

	private static MenuItem menuItem(Menu menu, String title) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			MenuItem found = title.equals(String.valueOf(item.getTitle())) ? item : menuItem(item.getSubMenu(), title);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The open dialog's window, then the current activity's. */
	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		if (dialog() != null)
			roots.add(dialog().getWindow().getDecorView());
		roots.add(current().getWindow().getDecorView());
		return roots;
	}

	private static void walk(View v, java.util.function.Consumer<View> visit) {
		if (!v.isShown())
			return;
		visit.accept(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				walk(((ViewGroup) v).getChildAt(i), visit);
	}

	/** What a user sees: the screen, its texts, fields and buttons, and any open dialog. */
	private String state() {
		if (screens.isEmpty())
			return "no screen (the app has exited)\n";
		StringBuilder out = new StringBuilder("screen: " + current().getClass().getName() + "\n");
		Dialog dialog = dialog();
		for (View root : roots()) {
			if (root != current().getWindow().getDecorView())
				out.append("dialog: ").append(shadowOf(dialog).getTitle()).append("\n");
			List<String> texts = new ArrayList<>(), fields = new ArrayList<>(), buttons = new ArrayList<>();
			walk(root, v -> {
				if (!(v instanceof TextView))
					return;
				String text = ((TextView) v).getText().toString();
				if (v instanceof EditText)
					fields.add((v.getId() == View.NO_ID ? "?" : v.getResources().getResourceEntryName(v.getId())) + " = " + text);
				else if (v instanceof Button || v.isClickable())
					buttons.add(text);
				else if (!text.isEmpty())
					texts.add(text);
			});
			out.append("  texts: ").append(texts).append("\n  fields: ").append(fields).append("\n  buttons: ")
					.append(buttons).append("\n");
		}
		return out.toString();
	}

	private void report(String step) {
		System.out.println("> " + step + "\n" + state());
		Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != shownToast)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		shownToast = toast;
	}

	/** A PNG of the current activity's window, with an open dialog drawn over it in the middle. */
	private void screenshot(String file) throws Exception {
		View screen = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		screen.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		Path path = Path.of(file);
		if (path.getParent() != null)
			Files.createDirectories(path.getParent());
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + path.toAbsolutePath());
	}

	private static void check(boolean ok, String message) {
		if (!ok)
			throw new AssertionError(message);
	}
}
