// Stand-in for the Android host: under Robolectric it starts activities as the system would, runs their
// timers, follows each screen they open (with results back to the opener), and lets a run tap, type and
// read through them. Used by the start command (Host) and by the tests.
package com.brilarix.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class Device {

	/** One screen on the back stack, with the request code its opener waits on (-1: none). */
	static class Screen {
		ActivityController<? extends Activity> controller;
		int requestCode = -1;
		Intent intent;
	}

	private static StubServer running;
	public final StubServer server;
	public final List<Screen> stack = new ArrayList<Screen>();
	public final List<String> chain = new ArrayList<String>();
	public boolean print = true;
	private String shotDir;
	private int shots;
	private int toasts;

	/** Starts a fresh stub server and points the app at it. */
	public Device() {
		try {
			if (running != null) running.stop();
			running = server = StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		UrlConfig.ApiServer = server.base();
		newProcess();
	}

	/** A new app process starts with fresh statics: the ones the app keeps its session in. */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(com.brilarix.dpapp.tool.util.SharedUtil.class, "sharedUtil", null);
		com.brilarix.dpapp.control.Config.versionUpdateBean = null;
	}

	public Device screenshots(String dir) {
		shotDir = dir;
		new File(dir).mkdirs();
		for (File old : new File(dir).listFiles()) old.delete();
		return this;
	}

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity a = top();
		if (!type.isInstance(a)) throw new AssertionError("on " + name(a) + ", not " + type.getSimpleName());
		return (T) a;
	}

	/** Starts an activity by explicit intent, as the host would, then lets it run. */
	public Device launch(Intent intent) {
		push(intent, -1);
		return settle();
	}

	/** Closes every screen and starts this one again, as a later run of the app would. */
	public Device restart(Intent intent) {
		log("* restart");
		while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
		newProcess();
		return launch(intent);
	}

	public Device launch(Class<? extends Activity> type) {
		return launch(new Intent(app(), type));
	}

	/** Runs the main looper, timers due within a few seconds, and answers from the server, until quiet. */
	public Device settle() {
		long virtualLimit = SystemClock.uptimeMillis() + 6000;
		long quietSince = System.currentTimeMillis();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			boolean busy = false;
			shadowMainLooper().idle();
			busy |= follow();
			Duration next = shadowMainLooper().getNextScheduledTaskTime();
			long now = SystemClock.uptimeMillis();
			if (!busy && next.toMillis() > 0 && next.toMillis() <= Math.min(now + 3000, virtualLimit)) {
				shadowMainLooper().idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - now)));
				busy = true;
			}
			if (busy) quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince > 400) break;
			sleep(15);
		}
		report();
		return this;
	}

	/** Starts what the top screen asked for, and closes finished screens with their results. */
	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = next.intent;
			if (intent.getComponent() == null) {
				log("  (intent " + intent + ")");
				continue;
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
			} else if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.pause().stop();
			}
			push(intent, next.requestCode);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (!s.controller.get().isFinishing()) continue;
			stack.remove(i);
			boolean wasTop = i == stack.size();
			close(s);
			changed = true;
			if (wasTop && !stack.isEmpty()) {
				Screen parent = stack.get(stack.size() - 1);
				parent.controller.restart();
				if (s.requestCode >= 0) {
					Activity child = s.controller.get();
					ReflectionHelpers.callInstanceMethod(Activity.class, parent.controller.get(), "onActivityResult",
							ReflectionHelpers.ClassParameter.from(int.class, s.requestCode),
							ReflectionHelpers.ClassParameter.from(int.class, shadowOf(child).getResultCode()),
							ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
				}
				parent.controller.resume();
				chain.add(name(parent.controller.get()));
				log("<- back to " + name(parent.controller.get()));
			}
		}
		return changed;
	}

	private void push(Intent intent, int requestCode) {
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			s.controller = Robolectric.buildActivity(type, intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		stack.add(s);
		s.controller.setup();
		chain.add(name(s.controller.get()));
		log("-> " + name(s.controller.get()) + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
		report();
	}

	private void close(Screen s) {
		try {
			s.controller.pause().stop().destroy();
		} catch (RuntimeException e) {
			log("  (" + name(s.controller.get()) + " on close: " + e + ")");
		}
	}

	// ---- what a user does ----

	/** The view with this id name in the top window (a dialog or popup over the screen comes first). */
	public View view(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null) return v;
		}
		throw new AssertionError("no view " + idName + " on " + name(top()));
	}

	public Device click(String idName) {
		log("* click " + idName);
		View v = view(idName);
		if (!v.performClick()) v.callOnClick();
		return settle();
	}

	public Device type(String idName, String text) {
		log("* type " + idName + " = " + text);
		((EditText) view(idName)).setText(text);
		return settle();
	}

	/** Taps row pos of a list or grid. */
	public Device item(String idName, int pos) {
		log("* item " + idName + " #" + pos);
		AdapterView<?> list = (AdapterView<?>) view(idName);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos + (list instanceof android.widget.ListView
				? ((android.widget.ListView) list).getHeaderViewsCount() : 0), list.getAdapter().getItemId(pos));
		return settle();
	}

	/** Taps the first visible view in the top window whose text is this. */
	public Device tap(String text) {
		log("* tap \"" + text + "\"");
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
				v.performClick();
				return settle();
			}
		}
		throw new AssertionError("nothing shows \"" + text + "\" on " + name(top()));
	}

	/** Swipes a pager to its next page. */
	public Device swipe(String idName) {
		log("* swipe " + idName);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view(idName);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		return settle();
	}

	public Device back() {
		log("* back");
		top().onBackPressed();
		return settle();
	}

	/** Lets virtual time pass (timers, countdowns). */
	public Device waitFor(long ms) {
		shadowMainLooper().idleFor(Duration.ofMillis(ms));
		return settle();
	}

	// ---- what a user reads ----

	/** All text that the top screen and any window over it show. */
	public String text() {
		StringBuilder b = new StringBuilder();
		for (View root : roots()) collect(root, b);
		return b.toString();
	}

	public String textOf(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	public String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void report() {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			log("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (top() == null) return;
		log("  [" + name(top()) + "] " + text().replace('\n', ' '));
		if (shotDir != null) shoot();
	}

	private void shoot() {
		try {
			View root = top().getWindow().getDecorView();
			List<View> roots = roots();
			int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			for (View r : roots) {
				canvas.save();
				canvas.translate(r == root ? 0 : (w - r.getWidth()) / 2f, r == root ? 0 : (h - r.getHeight()) / (isBottom(r) ? 1f : 2f));
				r.draw(canvas);
				canvas.restore();
			}
			String file = String.format("%s/%02d-%s.png", shotDir, ++shots, name(top()));
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			log("  (screenshot failed: " + e + ")");
		}
	}

	private static boolean isBottom(View r) {
		android.view.ViewGroup.LayoutParams lp = r.getLayoutParams();
		return lp instanceof android.view.WindowManager.LayoutParams
				&& (((android.view.WindowManager.LayoutParams) lp).gravity & android.view.Gravity.BOTTOM) == android.view.Gravity.BOTTOM;
	}

	/** The root views of the top activity and of the windows shown over it. */
	public List<View> roots() {
		List<View> all = new ArrayList<View>();
		Object global = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		View decor = top() == null ? null : top().getWindow().getDecorView();
		boolean above = false;
		for (View v : new ArrayList<View>(views)) {
			if (v == decor) above = true;
			if (above && v.isShown()) all.add(v);
		}
		if (all.isEmpty() && decor != null) all.add(decor);
		return all;
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : (t instanceof EditText ? t.getHint() : null);
			if (s != null && s.toString().trim().length() > 0) b.append(s.toString().trim()).append(" | ");
		}
		if (v instanceof ViewGroup && !(v instanceof AbsListView && ((AbsListView) v).getAdapter() == null)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static String name(Activity a) {
		return a == null ? "-" : a.getClass().getSimpleName();
	}

	private void log(String s) {
		if (print) System.out.println(s);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
