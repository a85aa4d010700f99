/*
 * Drives the app's home screen under Robolectric through a Device helper and the page bridge: each
 * test starts an activity, acts as the user or as the page's JavaScript, and then checks what the
 * app loaded back into the WebView. The page helper calls a method of the object registered as
 * "Android" on a thread named JavaBridge, and callback parses the last javascript: URL the WebView
 * loaded into the JSON the app handed to the page. Contacts serves fixed contact rows for the pick
 * flow. The stub.location system property is set by the GPS test before the device starts and is
 * cleared after each test.
 */
package com.brilarix.dpapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.brilarix.dpapp.app.HomeMainActivity;
import com.brilarix.dpapp.app.page.JSInterface;
import com.brilarix.dpapp.app.page.PageTabs;
import com.brilarix.host.Camera;
import com.brilarix.host.Device;
import com.yanling.android.scanlibrary.ScanCameraActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class HybridTest {

	/**
	 * Runs after every test so that a location value set by one test cannot carry into the next;
	 * clearing a property that was never set does nothing.
	 */
	@After
	public void resetSettings() {
		System.clearProperty("stub.location");
	}

	@Test
	public void firstRunShowsTheWelcomePagesThenLaterRunsGoStraightToTheMainScreen() {
		Device d = new Device().launch(HomeMainActivity.class);
		// With no saved welcome flag, the main view starts INVISIBLE and the welcome pager is
		// shown; the enter button stays GONE until two swipes reach the last page.
		assertEquals(View.INVISIBLE, d.view("main").getVisibility());
		d.view("welcome_viewPager");
		assertEquals(View.GONE, d.view("welcome_goto").getVisibility());
		d.swipe("welcome_viewPager").swipe("welcome_viewPager");
		d.click("welcome_goto");
		assertEquals(View.VISIBLE, d.view("main").getVisibility());
		assertEquals(View.INVISIBLE, d.view("launcher").getVisibility());
		assertTrue(d.text().contains("寄件"));

		// After a restart the flag is saved, so main is expected to show at once and
		// launcher_welcome to hold no pages.
		d.restart(new Intent(d.app(), HomeMainActivity.class));
		assertEquals(View.VISIBLE, d.view("main").getVisibility());
		assertEquals(0, ((android.view.ViewGroup) d.view("launcher_welcome")).getChildCount());
	}

	@Test
	public void throughLauncherActivityALeftSwipeOnTheLastWelcomePageOpensTheMainScreen() {
		Device d = new Device().launch(LauncherActivity.class);
		d.swipe("welcome_viewPager").swipe("welcome_viewPager");
		View pager = d.view("welcome_viewPager");
		// A left fling on the last page must also open the main screen: DOWN at x 400 and UP at x
		// 200, 100 ms later, is a 200 px move to the left. The single stack entry that follows
		// shows the launcher is gone.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 200, 500, 0));
		d.settle();
		d.top(HomeMainActivity.class);
		assertEquals(1, d.stack.size());
		assertEquals(View.VISIBLE, d.view("main").getVisibility());

		d.restart(new Intent(d.app(), LauncherActivity.class));
		d.top(HomeMainActivity.class);
		assertEquals(View.VISIBLE, d.view("main").getVisibility());
	}

	@Test
	public void leavingTheLauncherWithinItsTwoSecondsOpensNothing() {
		// The launcher is finished and destroyed before its delay ends; idling the looper for
		// three seconds passes that two-second delay, so any start still queued would show up as
		// the next started activity.
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
		launcher.get().finish();
		launcher.pause().stop().destroy();
		shadowMainLooper().idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(launcher.get()).getNextStartedActivity());
	}

	@Test
	public void theHomeTabPageIsLoadedFromTheServerWithTheBridge() throws Exception {
		Device d = seen();
		assertEquals(PageTabs.HOME_PAGE, shadowOf(web(d)).getLastLoadedUrl());
		assertTrue(PageTabs.HOME_PAGE.startsWith(d.server.base()));
		assertTrue(shadowOf(web(d)).getJavascriptInterface("Android") instanceof JSInterface);
		// Fetches the home page from the server to prove it is served and calls tab(0); the \A
		// delimiter makes the Scanner return the whole body as one token.
		InputStream in = new URL(PageTabs.HOME_PAGE).openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("tab(0)"));
		in.close();
		// Icons are given in cell order: home, send, query, me. In every call here, the
		// highlighted cell is the one named without the 2 suffix.
		assertIcons(d, "bar_home", "bar_send2", "bar_search2", "bar_me2");
	}

	@Test
	public void tabsSwitchOncePerHalfSecondAndHighlightTheirIcon() {
		Device d = seen();
		// Two clicks with no settle between them: only the first, cellQuery, is expected to switch
		// the tab, because the second lands within half a second of the first.
		d.view("cellQuery").performClick();
		d.view("cellMe").performClick();
		d.settle();
		assertEquals(PageTabs.QUERY_PAGE, shadowOf(web(d)).getLastLoadedUrl());
		assertIcons(d, "bar_home2", "bar_send2", "bar_search", "bar_me2");
		// After the settle, the click on cellSend is outside that window and switches the tab
		// again.
		d.click("cellSend");
		assertEquals(PageTabs.SEND_PAGE, shadowOf(web(d)).getLastLoadedUrl());
		assertIcons(d, "bar_home2", "bar_send", "bar_search2", "bar_me2");
	}

	@Test
	public void thePageHidesOrShowsTheTabBarAndSetsItsTab() throws Exception {
		Device d = seen();
		// status out hides the tab bar; status in shows it, and type picks the tab by index, so 3
		// highlights the fourth cell, me.
		page(d, "Brilarix_Home_Page", "{\"status\":\"out\"}");
		assertEquals(View.GONE, d.view("main_tab").getVisibility());
		page(d, "Brilarix_Home_Page", "{\"status\":\"in\",\"type\":3}");
		assertEquals(View.VISIBLE, d.view("main_tab").getVisibility());
		assertIcons(d, "bar_home2", "bar_send2", "bar_search2", "bar_me");
		// The back key makes a javascript: callback the last load; clicking cellMe, already the
		// page's tab, must keep it the last load rather than loading the tab page again.
		backKey(d);
		d.click("cellMe");
		assertTrue("the page's tab is not loaded again", shadowOf(web(d)).getLastLoadedUrl().startsWith("javascript:"));
	}

	@Test
	public void aPickedContactGoesBackToThePageOnceThePermissionIsGranted() throws Exception {
		// Registered before the device starts so the app's contact queries reach the Contacts
		// provider below.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
		Device d = seen();
		HomeMainActivity home = d.top(HomeMainActivity.class);
		page(d, "Brilarix_Contact", "sender");
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		// The app is expected to ask for READ_CONTACTS with request code 666, the code that both
		// results below feed back.
		assertEquals(666, asked.requestCode);
		assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
		// Clears earlier starts so the peek below sees only what the denial might start.
		shadowOf(home).clearNextStartedActivities();
		home.onRequestPermissionsResult(666, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("请同意该权限后再操作", d.lastToast());
		assertNull(shadowOf(home).peekNextStartedActivity());

		// The permission is granted on the application before the granted result arrives, so a
		// permission check by the app sees it.
		shadowOf(d.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		home.onRequestPermissionsResult(666, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// Contact 1's number is stored as 139-1234 5678; the answer is expected with the
		// separators removed.
		pick(d, 1);
		JSONObject answer = callback(d, "Brilarix_Contact_CallBack");
		assertEquals("success", answer.getString("status"));
		JSONObject result = answer.getJSONObject("result");
		assertEquals("sender", result.getString("type"));
		assertEquals("李四", result.getString("contactName"));
		assertEquals("13912345678", result.getString("phoneNumber"));

		// Contact 2 has has_phone_number 0 and no phone rows, so the answer is expected as fail
		// with the contact error message, while still carrying the type.
		page(d, "Brilarix_Contact", "receiver");
		pick(d, 2);
		answer = callback(d, "Brilarix_Contact_CallBack");
		assertEquals("fail", answer.getString("status"));
		assertEquals(home.getString(R.string.message_contact_error), answer.getString("message"));
		assertEquals("receiver", answer.getJSONObject("result").getString("type"));
	}

	@Test
	public void theLocationGoesBackToThePageAsAddressParts() throws Exception {
		// Latitude, longitude and address, separated by commas. The answer is expected to hold
		// province, city and district joined with '-' as addressHead, and the rest of the street
		// text as addressBody.
		System.setProperty("stub.location", "30.2741,120.1551,浙江省杭州市西湖区文三路90号");
		Device d = seen();
		page(d, "Brilarix_GPS", "sender");
		JSONObject answer = callback(d, "Brilarix_GPS_CallBack");
		assertEquals("success", answer.getString("status"));
		JSONObject result = answer.getJSONObject("result");
		assertEquals("sender", result.getString("type"));
		assertEquals("浙江省-杭州市-西湖区", result.getString("addressHead"));
		assertEquals("文三路90号", result.getString("addressBody"));

		// The value none is expected to produce fail with an empty addressHead.
		System.setProperty("stub.location", "none");
		page(d, "Brilarix_GPS", "receiver");
		answer = callback(d, "Brilarix_GPS_CallBack");
		assertEquals("fail", answer.getString("status"));
		assertEquals(d.app().getString(R.string.message_location_error), answer.getString("message"));
		assertEquals("", answer.getJSONObject("result").getString("addressHead"));
	}

	@Test
	public void aScannedCodeGoesBackToThePageAndACancelSendsFail() throws Exception {
		Device d = seen();
		page(d, "Brilarix_Scan", "waybill");
		d.top(ScanCameraActivity.class);
		// An empty scan is expected to leave the scanner open, which the next top check confirms.
		Camera.scan(d, "");
		d.top(ScanCameraActivity.class);
		Camera.scan(d, "5300000002");
		JSONObject answer = callback(d, "Brilarix_Scan_CallBack");
		assertEquals("success", answer.getString("status"));
		assertEquals("waybill", answer.getJSONObject("result").getString("type"));
		assertEquals("5300000002", answer.getJSONObject("result").getString("code"));

		page(d, "Brilarix_Scan", "waybill");
		d.top(ScanCameraActivity.class);
		// Leaving the scanner with back counts as a cancel: fail, the cancel message and an empty
		// code.
		d.back();
		answer = callback(d, "Brilarix_Scan_CallBack");
		assertEquals("fail", answer.getString("status"));
		assertEquals(d.app().getString(R.string.message_scan_cancel), answer.getString("message"));
		assertEquals("", answer.getJSONObject("result").getString("code"));
	}

	@Test
	public void dialOpensTheDialerWithTheNumber() throws Exception {
		Device d = seen();
		page(d, "Brilarix_Tel", "4000000000");
		// The dial request must start ACTION_DIAL with a tel: URI built from the argument
		// unchanged.
		Intent dial = shadowOf(d.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void theBackKeyGoesToThePageAndExitAsksFirst() throws Exception {
		Device d = seen();
		// A back key on the home screen is passed to the page as a success callback with no result
		// field.
		backKey(d);
		JSONObject answer = callback(d, "Brilarix_Android_BackBtn");
		assertEquals("success", answer.getString("status"));
		assertFalse(answer.has("result"));

		page(d, "Brilarix_Exit");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// While the exit dialog is up, the back key goes to the dialog, so no new callback reaches
		// the page and the last loaded URL stays the same.
		String before = shadowOf(web(d)).getLastLoadedUrl();
		backKey(d);
		assertEquals(before, shadowOf(web(d)).getLastLoadedUrl());
		// 取消 closes the dialog and keeps the activity; 退出 in the second round finishes it, which
		// leaves the stack empty.
		d.tap("取消");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(d.top().isFinishing());

		page(d, "Brilarix_Exit");
		d.tap("退出");
		assertTrue(d.stack.isEmpty());
	}

	@Test
	public void alipayAnswersUnpaidWithTheOrderNumberAndBadJsonSendsFail() throws Exception {
		Device d = seen();
		// orderInfo is a string that holds quoted values, so its quotes are escaped twice, once
		// for JSON and once for Java. The answer is expected as a cancel, code 6001, with the
		// order number carried through.
		page(d, "Brilarix_Pay_Ali", "{\"orderNo\":\"H1001\",\"orderInfo\":\"out_trade_no=\\\"H1001\\\"&total_fee=\\\"12.00\\\"\"}");
		JSONObject answer = callback(d, "Brilarix_Pay_CallBack_Ali");
		assertEquals("用户取消", answer.getString("message"));
		assertEquals("6001", answer.getJSONObject("result").getString("errCode"));
		assertEquals("H1001", answer.getJSONObject("result").getString("orderNo"));

		// Arguments that are not JSON give fail with an empty errCode.
		page(d, "Brilarix_Pay_Ali", "not json");
		answer = callback(d, "Brilarix_Pay_CallBack_Ali");
		assertEquals("fail", answer.getString("status"));
		assertEquals("获取支付信息出错，请重试", answer.getString("message"));
		assertEquals("", answer.getJSONObject("result").getString("errCode"));
	}

	@Test
	public void wechatPayAnswersUnpaidWithTheOrderNumberAndBadJsonSendsFail() throws Exception {
		Device d = seen();
		// An object with the pay request fields plus orderNo; the app is expected to go through
		// WXPayEntryActivity and then return to the home screen.
		page(d, "Brilarix_Pay_WeChat", "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"packageValue\":\"Sign=WXPay\","
				+ "\"noncestr\":\"n1\",\"timestamp\":\"1446854400\",\"sign\":\"s1\",\"orderNo\":\"H1002\"}");
		assertTrue(d.chain.contains("WXPayEntryActivity"));
		d.top(HomeMainActivity.class);
		JSONObject answer = callback(d, "Brilarix_Pay_CallBack_WeChat");
		assertEquals("success", answer.getString("status"));
		assertEquals("-2", answer.getJSONObject("result").getString("errCode"));
		assertEquals("H1002", answer.getJSONObject("result").getString("orderNo"));

		// An array is valid JSON but not an object, and is still expected to give fail.
		page(d, "Brilarix_Pay_WeChat", "[]");
		answer = callback(d, "Brilarix_Pay_CallBack_WeChat");
		assertEquals("fail", answer.getString("status"));
		assertEquals("获取支付信息出错，请重试", answer.getString("message"));
	}

	// ---- the user, the page and the system ----

	/** The main screen of a later run (the welcome pages were seen before). */
	private static Device seen() {
		Device d = new Device();
		// commit writes synchronously, so the flag is stored before launch reads it; the value 1
		// marks the welcome pages as seen.
		d.app().getSharedPreferences("welcome", 0).edit().putInt("welcome_first", 1).commit();
		return d.launch(HomeMainActivity.class);
	}

	private static WebView web(Device d) {
		return d.top(HomeMainActivity.class).getWebFragment().getWebView();
	}

	/** What the page's JavaScript does: Android.method(args...), run on the WebView's JavaBridge thread. */
	private static void page(Device d, String method, final String... args) throws Exception {
		// The object the app registered under the name Android, which is window.Android in the
		// page.
		final Object bridge = shadowOf(web(d)).getJavascriptInterface("Android");
		// Every bridge parameter is a String, so the argument count alone picks the method.
		// page(d, "Brilarix_Exit") looks up a method with no arguments; page(d, "Brilarix_Tel",
		// "4000000000") looks up one that takes a single String.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		final Method m = bridge.getClass().getMethod(method, types);
		// Page script can call only methods marked @JavascriptInterface, so a method without the
		// mark fails here.
		assertTrue(method + " is not visible to the page", m.isAnnotationPresent(JavascriptInterface.class));
		// A one-slot array lets the anonymous Runnable hand its exception out, since the Runnable
		// cannot assign to a local variable.
		final Exception[] failed = new Exception[1];
		Thread bridgeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The cast passes args as the parameter array rather than as one argument.
					m.invoke(bridge, (Object[]) args);
				} catch (Exception e) {
					// Reflection wraps anything the method throws in InvocationTargetException;
					// that wrapper is rethrown after join.
					failed[0] = e;
				}
			}
		}, "JavaBridge");
		bridgeThread.start();
		// join waits for the call to end, so all the work it posted to the main thread is queued
		// before settle runs it.
		bridgeThread.join();
		if (failed[0] != null) throw failed[0];
		d.settle();
	}

	/** The argument of the last callback into the page, which must be fn('<json>'). */
	private static JSONObject callback(Device d, String fn) throws Exception {
		String url = shadowOf(web(d)).getLastLoadedUrl();
		String start = "javascript:" + fn + "('";
		// The URL is the failure message, so a failure shows what the page was last given.
		assertTrue(url, url.startsWith(start) && url.endsWith("')"));
		StringBuilder json = new StringBuilder();
		// Removes the prefix and the closing '), then undoes backslash escapes: each backslash is
		// dropped and the character after it is kept as is. For example, {\"status\":\"success\"}
		// becomes {"status":"success"}.
		String quoted = url.substring(start.length(), url.length() - 2);
		for (int i = 0; i < quoted.length(); i++) {
			char c = quoted.charAt(i);
			json.append(c == '\\' ? quoted.charAt(++i) : c);
		}
		return new JSONObject(json.toString());
	}

	private static void backKey(Device d) {
		// Both events go to the top activity, as a press and release would; settle then runs what
		// the release posted.
		d.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d.settle();
	}

	private static void assertIcons(Device d, String... icons) {
		// The cell order matches the icons argument; the source resource id of each cell's
		// drawable is compared with the mipmap that has the given name.
		String[] cells = { "cellHomeImage", "cellSendImage", "cellQueryImage", "cellMeImage" };
		for (int i = 0; i < cells.length; i++) {
			int shown = shadowOf(((ImageView) d.view(cells[i])).getDrawable()).getCreatedFromResId();
			// getIdentifier returns 0 for an unknown name, so a misspelt icon fails unless the
			// drawable also has no resource id.
			assertEquals(cells[i], d.app().getResources().getIdentifier(icons[i], "mipmap", d.app().getPackageName()), shown);
		}
	}

	/** The contacts app that the app asked to pick a contact answers with this one. */
	private static void pick(Device d, long id) {
		// Settles first so the pick request the app started is on the stack.
		d.settle();
		// The intent recorded on the newest stack entry, which must be a pick from the contacts
		// list.
		Intent asked = d.stack.get(d.stack.size() - 1).asked.intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, asked.getData());
		// The result carries the contacts URI with the id appended, for example .../contacts/1,
		// whose last segment Contacts reads back.
		d.answer(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id))));
	}

	/** The phone's contacts: 1 李四 with a number, 2 王五 without one. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c;
			// Phone-number queries are told apart by their URI prefix. The contact id arrives as
			// the first selection argument, and only id 1 gets a number row.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				if ("1".equals(args[0])) c.addRow(new Object[] { "139-1234 5678" });
			} else {
				// Any other URI is a contact lookup: one row whose id is the URI's last path
				// segment, with a name and a has-number flag that differ for id 1.
				c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				String id = uri.getLastPathSegment();
				c.addRow(new Object[] { id, "1".equals(id) ? "李四" : "王五", "1".equals(id) ? "1" : "0" });
			}
			return c;
		}

		/**
		 * Only query is used; the other operations return nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
