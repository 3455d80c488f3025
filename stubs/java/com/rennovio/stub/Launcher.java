// The device's part of a start (not a test): it hosts the app in Robolectric from LoginActivity against the
// server replacement, plays the steps file named by -Dsteps and answers scanner, camera and gallery intents:
//   mvn -q test -Dtest=Launcher -Dsteps=stubs/steps/login.txt
// Steps, a line each (# comments, ${port} = the server's port): type FIELD TEXT (FIELD: id, label or hint),
// tap ID-or-text, hold ID-or-text (long press: a scan, or a list row's context menu), choose TEXT (a spinner's
// entry), key NAME (ENTER, F1 ... on the focused field), draw ID (a stroke), menu TITLE, scan TEXT, photo,
// picture, back, start CLASS, wait, screenshot FILE.png
package com.rennovio.stub;

import static com.rennovio.android.AppTestCase.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import com.rennovio.android.main.main.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private Toast shownToast;
	private String settled; // the screen as it was since settledSince, while waiting
	private long settledSince;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps", "");
		assertTrue("give a steps file: -Dsteps=FILE", !steps.isEmpty());
		dalvik.system.CloseGuard.setEnabled(false); // quiet: the app leaves its SQLite helpers open
		StubServer server = StubServer.start(0);
		installCamera();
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
		assertTrue("no screen is open (the app has exited)", !screens.isEmpty() || w[0].equals("start"));
		switch (w[0]) {
		case "type" -> { // the field named by the most words, then the text
			String[] words = arg.split(" ");
			int n = words.length;
			while (n > 0 && field(String.join(" ", Arrays.copyOf(words, n))) == null)
				n--;
			assertTrue("no such field on this screen", n > 0);
			TextView field = field(String.join(" ", Arrays.copyOf(words, n)));
			field.requestFocus();
			field.setText(String.join(" ", Arrays.copyOfRange(words, n, words.length)));
		}
		case "tap", "hold" -> press(arg, w[0].equals("hold"));
		case "choose" -> { // the first shown spinner with that entry
			List<Spinner> chosen = new ArrayList<>();
			roots().forEach(root -> walk(root, v -> {
				for (int i = 0; v instanceof Spinner s && chosen.isEmpty() && i < s.getCount(); i++)
					if (arg.equals(String.valueOf(s.getItemAtPosition(i)))) {
						s.setSelection(i);
						chosen.add(s);
					}
			}));
			assertTrue("no spinner has the entry " + arg, !chosen.isEmpty());
		}
		case "draw" -> { // a zigzag stroke across the view
			View pad = current().findViewById(id(arg));
			assertTrue("no view " + arg, pad != null);
			long t = SystemClock.uptimeMillis();
			int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
			for (int i = 0; i < actions.length; i++)
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], pad.getWidth() * (i + 1) / 5f,
						pad.getHeight() * (i % 2 + 1) / 3f, 0));
		}
		case "menu" -> {
			Menu menu = shadowOf(current()).getOptionsMenu();
			MenuItem item = null;
			for (int i = 0; menu != null && i < menu.size(); i++)
				item = item == null && arg.equals(String.valueOf(menu.getItem(i).getTitle())) ? menu.getItem(i) : item;
			assertTrue("no menu item " + arg, item != null);
			current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		}
		case "scan" -> scan(current(), arg);
		case "photo" -> photo(current());
		case "picture" -> picture(current());
		case "back", "key" -> { // the window in front gets the key, and its focused view first
			int code = w[0].equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			assertTrue("no key " + arg, code != KeyEvent.KEYCODE_UNKNOWN);
			Window.Callback front = dialog() != null ? dialog() : current();
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		case "start" -> show(Class.forName(arg).asSubclass(Activity.class), null);
		case "wait" -> { // until no AsyncTask runs and the screen stays the same for half a second
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			settled = null;
			waitFor("the screens to settle", () -> {
				follow();
				String now = state();
				if (!now.equals(settled) || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
					settled = now;
					settledSince = System.currentTimeMillis();
				}
				return System.currentTimeMillis() - settledSince > 500;
			});
		}
		case "screenshot" -> screenshot(arg);
		default -> throw new AssertionError("unknown action " + w[0]);
		}
		idle();
		follow();
	}

	private Activity current() { return screens.peek().get(); }

	/** Starts an activity as the device would, covering the current one. */
	private void show(Class<? extends Activity> type, Intent intent) {
		if (!screens.isEmpty())
			screens.peek().pause().stop();
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	/** Starts the activities the app started, and goes back to the previous screen when one finishes. */
	private void follow() {
		for (boolean changed = true; changed; idle()) {
			changed = false;
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				Class<? extends Activity> type = inApp(next);
				System.out.println(type != null ? "  starts " + type.getName() : "  asks another app: " + next);
				if (type != null)
					show(type, next);
				changed |= type != null;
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
		}
	}

	private static Class<? extends Activity> inApp(Intent intent) {
		try { return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class); }
		catch (NullPointerException | ClassNotFoundException e) { return null; } // an intent for another app
	}

	/** The id of a view by its name in the app's R.id (or android.R.id); NO_ID if none. */
	private static int id(String name) {
		for (Class<?> ids : new Class<?>[] { com.rennovio.wms.Android.R.id.class, android.R.id.class })
			try { return ids.getField(name).getInt(null); } catch (ReflectiveOperationException e) { /* not there */ }
		return View.NO_ID;
	}

	/** Taps (or holds) a view by id name, else the first shown view with this text (an open dialog first). */
	private void press(String what, boolean hold) {
		int id = id(what);
		View byId = id == View.NO_ID ? null : current().findViewById(id);
		if (byId != null && !hold) {
			tap(current(), id);
			return;
		}
		List<View> hits = new ArrayList<>(byId != null ? List.of(byId) : List.of());
		roots().forEach(root -> walk(root, v -> {
			if (v instanceof TextView t && what.equals(t.getText().toString()))
				hits.add(v);
		}));
		assertTrue("no view with id or text " + what, !hits.isEmpty());
		for (View v = hits.get(0); v != null; v = v.getParent() instanceof View p ? p : null)
			if (v.getParent() instanceof AdapterView<?> list) { // a list row
				int position = list.getPositionForView(v);
				if (hold) list.showContextMenuForChild(v); else list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			} else if (hold ? v.isLongClickable() : v.isClickable()) {
				if (hold) v.performLongClick(); else v.performClick();
				return;
			}
		throw new AssertionError(what + " can't be " + (hold ? "held" : "tapped"));
	}

	/** A shown field by its id name, else the field after the label with this text (a colon may follow), or with this hint. */
	private TextView field(String name) {
		if (current().findViewById(id(name)) instanceof TextView byId)
			return byId;
		List<View> shown = new ArrayList<>();
		roots().forEach(root -> walk(root, shown::add));
		boolean labelled = false;
		for (View v : shown)
			if (v instanceof EditText e && (labelled || name.equals(String.valueOf(e.getHint()))))
				return e;
			else if (v instanceof TextView t && !(v instanceof Button))
				labelled |= t.getText().toString().equals(name) || t.getText().toString().equals(name + ":");
		return null;
	}

	private static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The open dialog's window, then the current activity's. */
	private List<View> roots() {
		View screen = current().getWindow().getDecorView();
		return dialog() != null ? List.of(dialog().getWindow().getDecorView(), screen) : List.of(screen);
	}

	private static void walk(View v, Consumer<View> visit) {
		if (!v.isShown())
			return;
		visit.accept(v);
		for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++)
			walk(g.getChildAt(i), visit);
	}

	/** What a user sees: the screen and any open dialog, with their texts, fields (* the focused one) and buttons. */
	private String state() {
		if (screens.isEmpty())
			return "no screen (the app has exited)\n";
		StringBuilder out = new StringBuilder("screen: " + current().getClass().getName() + "\n");
		for (View root : roots()) {
			out.append(root == current().getWindow().getDecorView() ? "" : "dialog: " + shadowOf(dialog()).getTitle() + "\n");
			List<String> texts = new ArrayList<>(), fields = new ArrayList<>(), buttons = new ArrayList<>();
			walk(root, v -> {
				String text = v instanceof TextView t ? t.getText().toString() : "";
				if (v instanceof EditText)
					fields.add((v.isFocused() ? "*" : "") + (v.getId() == View.NO_ID ? "?" : v.getResources().getResourceEntryName(v.getId()))
							+ " = " + text);
				else if (v instanceof TextView && (v instanceof Button || v.isClickable()))
					buttons.add(text);
				else if (!text.isEmpty())
					texts.add(text);
			});
			out.append("  texts: " + texts + "\n  fields: " + fields + "\n  buttons: " + buttons + "\n");
		}
		return out.toString();
	}

	private void report(String step) {
		Toast toast = ShadowToast.getLatestToast();
		System.out.println("> " + step + "\n" + state()
				+ (toast != null && toast != shownToast ? "  toast: " + ShadowToast.getTextOfLatestToast() + "\n" : ""));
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
		Path path = Path.of(file).toAbsolutePath();
		Files.createDirectories(path.getParent());
		try (var out = Files.newOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + path);
	}
}
