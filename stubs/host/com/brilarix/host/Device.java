// Stand-in for the Android host: under Robolectric it starts activities as the system would, runs their
// timers, follows each screen they open (with results back to the opener), and lets a run tap, type and
// read through them. Used by the start command (Host) and by the tests.
package com.brilarix.host;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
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
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

public class Device {

	/** One screen on the back stack, with the request code its opener waits on (-1: none). */
	public static class Screen {
		public ActivityController<? extends Activity> controller;
		public int requestCode = -1;
		public Intent intent;
		/** Its last request for a result that went to another app (camera, gallery, crop, contacts), until answered. */
		public ShadowActivity.IntentForResult asked;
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
		phoneApps();
		com.brilarix.dpapp.config.NetConstants.ApiServer = server.base();
		com.brilarix.dpapp.app.page.PageTabs.setServer(server.base());
		newProcess();
	}

	/** What the phone has beside the app, as far as the app asks: the media scanner (the framework has a file it
	 *  hands the camera scanned; the file keeps its Uri), the gallery's crop screen and an accelerometer. Like the camera, gallery
	 *  and contacts, the crop screen answers through answer(). */
	private void phoneApps() {
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		ResolveInfo crop = new ResolveInfo();
		crop.activityInfo = new ActivityInfo();
		crop.activityInfo.packageName = "com.android.gallery3d";
		crop.activityInfo.name = "com.android.gallery3d.filtershow.crop.CropActivity";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("com.android.camera.action.CROP").setType("image/*"), crop);
		shadowOf((android.hardware.SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE))
				.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
	}

	/** A new app process starts with fresh statics: the ones the app keeps its session in. */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(com.brilarix.dpapp.tool.util.SharedUtil.class, "sharedUtil", null);
		com.brilarix.dpapp.control.Config.versionUpdateBean = null;
		com.brilarix.dpapp.control.Config.PushFlag = true;
		ReflectionHelpers.setStaticField(com.brilarix.ecapphelper.AppConfig.class, "_config", null);
	}

	/** A stored login of this server's member, as the app keeps it after signing in. */
	public Device loggedIn(String phone) {
		com.google.gson.JsonObject m = server.member(phone);
		com.brilarix.dpapp.tool.util.SharedUtil.getInstance().saveLogin(phone, server.newToken(phone),
				m.get("uid").getAsString(), m.get("name").getAsString());
		return this;
	}

	/** The same for the ecapp version, which keeps its login in its own AppConfig. */
	public Device ecappLoggedIn(String phone) {
		com.brilarix.ecapphelper.AppConfig c = com.brilarix.ecapphelper.AppConfig.sharedInstance();
		c.UID = server.member(phone).get("uid").getAsString();
		c.MobilePhone = phone;
		c.LoginName = phone;
		c.Token = server.newToken(phone);
		c.saveToPreference();
		return this;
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
			busy |= follow() | background();
			// The phone draws a frame; while a view asks for the next one at once (an animation), it gets it a frame
			// (16 ms) later, to the animation's end or a few seconds past the timers.
			while (!busy && top() != null && SystemClock.uptimeMillis() < virtualLimit + 3000 && frame() != null && !shadowMainLooper().isIdle()) {
				shadowMainLooper().idleFor(Duration.ofMillis(16));
				quietSince = System.currentTimeMillis();
				busy = follow() | background();
			}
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
		// Activity.getCurrentFocus() answers what the window has focused, which the shadow does not follow.
		if (top() != null) shadowOf(top()).setCurrentFocus(top().getWindow().getCurrentFocus());
		report();
		return this;
	}

	/** True while the app's HTTP requests or AsyncTasks still run (their answers are yet to come). */
	private static boolean background() {
		return ((ThreadPoolExecutor) com.brilarix.dpapp.tool.http.HttpUtil.getClient().getThreadPool()).getActiveCount() > 0
				|| ((ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
	}

	/** Starts what the top screen asked for, and closes finished screens with their results. */
	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = next.intent;
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
				log("  (intent " + intent + ")");
				if (next.requestCode >= 0) stack.get(stack.size() - 1).asked = next;
				continue;
			}
			int task = singleTask(intent);
			if (task >= 0) {
				while (stack.size() > task + 1) close(stack.remove(stack.size() - 1));
				stack.get(task).controller.restart().newIntent(intent).resume();
				chain.add(name(top()));
				log("-> " + name(top()) + " (singleTask, new intent)");
				changed = true;
				continue;
			}
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
			} else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && (task = index(intent)) >= 0) {
				// The screen of that class and those above it close; a new one takes its place.
				while (stack.size() > task) close(stack.remove(stack.size() - 1));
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

	/** The stack index of the screen this intent starts when the manifest makes it singleTask, else -1. */
	private int singleTask(Intent intent) {
		try {
			if (app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK)
				return -1;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
		return index(intent);
	}

	/** The stack index of the newest screen of the class this intent starts, else -1. */
	private int index(Intent intent) {
		for (int i = stack.size() - 1; i >= 0; i--)
			if (stack.get(i).controller.get().getClass().getName().equals(intent.getComponent().getClassName())) return i;
		return -1;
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
		if (!v.isEnabled()) log("  (" + idName + " is disabled)");
		else if (!v.performClick()) v.callOnClick();
		return settle();
	}

	public Device type(String idName, String text) {
		log("* type " + idName + " = " + text);
		EditText field = (EditText) view(idName);
		field.requestFocus();
		field.setText(text);
		return settle();
	}

	/** Taps row pos of a list or grid. */
	public Device item(String idName, int pos) {
		log("* item " + idName + " #" + pos);
		AdapterView<?> list = list(idName);
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos + (list instanceof android.widget.ListView
				? ((android.widget.ListView) list).getHeaderViewsCount() : 0), list.getAdapter().getItemId(pos));
		return settle();
	}

	/** Presses row pos of a list and holds it (a long press). */
	public Device hold(String idName, int pos) {
		log("* hold " + idName + " #" + pos);
		AdapterView<?> list = list(idName);
		int at = pos + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
		View row = list.getChildAt(at - list.getFirstVisiblePosition());
		if (row == null) row = list.getAdapter().getView(at, null, list);
		// A row shown that takes long presses itself gets it; else the list does.
		if (row.isLongClickable()) row.performLongClick();
		else list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getAdapter().getItemId(at));
		return settle();
	}

	/** The list or grid with this id name, or the one inside a pull-to-refresh view. */
	private AdapterView<?> list(String idName) {
		View v = view(idName);
		return (AdapterView<?>) (v instanceof com.handmark.pulltorefresh.library.PullToRefreshBase
				? ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) v).getRefreshableView() : v);
	}

	/** Taps the first visible view in the top window whose text is this. */
	public Device tap(String text) {
		log("* tap \"" + text + "\"");
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null) {
				View target = v;
				while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
				// A list's row is tapped through the list, as the finger on it does.
				if (!target.isEnabled()) log("  (\"" + text + "\" is disabled)");
				else if (target.isClickable() && !(target instanceof AdapterView)) target.performClick();
				else touch(roots.get(i), v);
				return settle();
			}
		}
		throw new AssertionError("nothing shows \"" + text + "\" on " + name(top()));
	}

	/** A finger touches the middle of this view and lifts. */
	public Device touch(String idName) {
		log("* touch " + idName);
		View v = view(idName);
		touch(v.getRootView(), v);
		return settle();
	}

	/** A finger on the middle of a label that takes no taps: the view under it gets them. */
	private static void touch(View root, View label) {
		int[] at = new int[2];
		label.getLocationInWindow(at);
		float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
			root.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** Taps marker n (in the order they were added) on a map. */
	public Device marker(String idName, int n) {
		log("* marker " + idName + " #" + n);
		com.baidu.mapapi.map.BaiduMap map = ((com.baidu.mapapi.map.MapView) view(idName)).getMap();
		List<com.baidu.mapapi.map.Marker> markers = new ArrayList<com.baidu.mapapi.map.Marker>();
		for (Object o : map.getOverlays()) if (o instanceof com.baidu.mapapi.map.Marker) markers.add((com.baidu.mapapi.map.Marker) o);
		map.performMarkerClick(markers.get(n));
		return settle();
	}

	/** Turns a wheel by n rows (n < 0: back) as a finger drags it: down, moves, a stop, up. */
	public Device wheel(String idName, int n) {
		log("* wheel " + idName + " " + n);
		View v = view(idName);
		int row = v instanceof android.widget.ScrollView ? ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(0).getHeight()
				: ReflectionHelpers.<Integer>callInstanceMethod(v, "rowHeight");
		// A scroll view moves only after the finger has gone past its slop.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = n * row + Math.signum(n) * android.view.ViewConfiguration.get(app()).getScaledTouchSlop();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 12; i++) {
			int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 12 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + Math.min(i, 10) * 20 + (i > 10 ? 300 : 0), action, x, y - dy * Math.min(i, 10) / 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		return settle();
	}

	/** Opens a screen of the app by explicit intent while it runs, as another app or a shortcut would. */
	public Device open(String className) {
		log("* open " + className);
		top().startActivity(new Intent().setClassName(app(), className));
		return settle();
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
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if ((dialog == null || !dialog.isShowing()) && !handlesBack(top())) {
			// The platform's answer for a screen above another is its finish(), which the screen may override
			// (Robolectric's stand-in for onBackPressed would only mark it finished).
			top().finish();
			return settle();
		}
		for (int action : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP }) {
			android.view.KeyEvent key = new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_BACK);
			if (dialog != null && dialog.isShowing()) dialog.dispatchKeyEvent(key);
			else top().dispatchKeyEvent(key);
		}
		return settle();
	}

	/** Whether the screen's own code (not the framework's) takes the back key. */
	private static boolean handlesBack(Activity a) {
		for (Class<?> c = a.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass())
			for (java.lang.reflect.Method m : c.getDeclaredMethods())
				if (m.getName().matches("onBackPressed|onKeyDown|onKeyUp|dispatchKeyEvent")) return true;
		return false;
	}

	/** Answers the top screen's last request for a result to another app, as that app would. */
	public Device answer(int resultCode, Intent data) {
		Screen s = stack.get(stack.size() - 1);
		if (s.asked == null) throw new AssertionError(name(top()) + " asked no other app for a result");
		log("* answer " + s.asked.intent.getAction() + " with " + resultCode + " " + data);
		Object output = s.asked.intent.getExtras() == null ? null : s.asked.intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
		if (output instanceof Uri && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
			// The camera or crop app writes its picture to the output the screen named.
			java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
			((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			shadowOf(app().getContentResolver()).registerInputStream((Uri) output, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
		}
		ReflectionHelpers.callInstanceMethod(Activity.class, top(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, s.asked.requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data));
		s.asked = null;
		return settle();
	}

	/** The phone receives the newest SMS code the server sent (data "sms_codes"): it lands in the inbox and the
	 *  inbox's observers are told. Returns the code, for the user to type. */
	public String receiveSms() {
		String code = null;
		for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : server.data.getAsJsonObject("sms_codes").entrySet())
			code = e.getValue().getAsJsonObject().get("code").getAsString();
		log("* SMS arrives: " + code);
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(java.util.Arrays.asList("_id", "body"));
		inbox.setResults(new Object[][] { { 1L, "您的验证码是" + code } });
		shadowOf(app().getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		settle();
		return code;
	}

	/** Presses the keyboard's action key (search, done, ...) in a text field. */
	public Device enter(String idName) {
		log("* enter " + idName);
		TextView t = (TextView) view(idName);
		int action = t.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
		if (action != 0) {
			t.onEditorAction(action);
			return settle();
		}
		// A field without an action: the keyboard sends its enter key, which the field reports as IME_NULL.
		for (int a : new int[] { android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP })
			t.dispatchKeyEvent(new android.view.KeyEvent(a, android.view.KeyEvent.KEYCODE_ENTER));
		return settle();
	}

	/** Shakes the phone: its accelerometer reports a jolt of 20 m/s² to the listening screens. */
	public Device shake() {
		log("* shake");
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 20, 0, 9.8f }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		return settle();
	}

	/** Sets a rating bar to this many stars, as a finger sliding over it does. */
	public Device stars(String idName, float stars) {
		log("* stars " + idName + " = " + stars);
		((android.widget.RatingBar) view(idName)).setRating(stars);
		return settle();
	}

	/** Scrolls the list in this view to its end and drags a finger on up, as to load more. */
	public Device pull(String idName) {
		log("* pull " + idName);
		ViewGroup v = (ViewGroup) view(idName);
		for (int i = 0; i < v.getChildCount(); i++)
			if (v.getChildAt(i) instanceof AbsListView) ((AbsListView) v.getChildAt(i)).setSelection(((AbsListView) v.getChildAt(i)).getCount() - 1);
		View inner = v instanceof com.handmark.pulltorefresh.library.PullToRefreshBase
				? ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) v).getRefreshableView() : null;
		if (inner instanceof android.widget.ListView) // its last row is the footer the pull shows, which can't be selected
			((android.widget.ListView) inner).setSelection(((android.widget.ListView) inner).getCount() - 1 - ((android.widget.ListView) inner).getFooterViewsCount());
		settle();
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, h = v.getHeight();
		float[][] moves = { { android.view.MotionEvent.ACTION_DOWN, 0.8f }, { android.view.MotionEvent.ACTION_MOVE, 0.7f },
				{ android.view.MotionEvent.ACTION_MOVE, 0.5f }, { android.view.MotionEvent.ACTION_MOVE, 0.2f }, { android.view.MotionEvent.ACTION_UP, 0.2f } };
		for (float[] m : moves) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, SystemClock.uptimeMillis(), (int) m[0], x, h * m[1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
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

	/** Draws the top screen and the windows over it, as a frame of the phone's display. */
	private Bitmap frame() {
		View root = top().getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View r : roots()) {
			canvas.save();
			canvas.translate(r == root ? 0 : (w - r.getWidth()) / 2f, r == root ? 0 : (h - r.getHeight()) / (isBottom(r) ? 1f : 2f));
			r.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	private void shoot() {
		try {
			Bitmap bitmap = frame();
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

	/** The root views of the top activity and of the windows shown over it (its own dialogs even when shown before it). */
	public List<View> roots() {
		List<View> all = new ArrayList<View>();
		Object global = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		View decor = top() == null ? null : top().getWindow().getDecorView();
		boolean above = false;
		for (View v : new ArrayList<View>(views)) {
			if (v == decor) above = true;
			if (v.isShown() && (above || owner(v) == top())) all.add(v == decor ? 0 : all.size(), v);
		}
		if (all.isEmpty() && decor != null) all.add(decor);
		return all;
	}

	/** The activity whose window this is, or whose context a dialog or popup window has. */
	private static Activity owner(View v) {
		android.content.Context c = v.getContext();
		while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) c = ((android.content.ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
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
