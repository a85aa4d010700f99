/*
 * Checks waybill lookups end to end. A number typed into queryEt and sent with rightView opens
 * SearchDetailActivity with its track, lands in SearchActivity's history, or gets a toast for a
 * bad length or unknown number. Other tests cover child pieces, the dialer, and scans fed through
 * Camera, which either search a barcode or sign a web session in with a QR code. Some tests add
 * waybills or match codes to d.server.data before acting. piecesAfterTrack replaces two server
 * routes to force the order of their replies.
 */
package com.brilarix.dpapp;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.home.search.ScanActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.brilarix.dpapp.ui.activity.home.search.ZiMuDetailActivity;
import com.brilarix.host.Camera;
import com.brilarix.host.Device;
import com.brilarix.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WaybillTest {

	/**
	 * Both steps settle, so the returned Device already shows the detail screen or the toast.
	 */
	private static Device search(Device d, String number) {
		return d.type("queryEt", number).click("rightView");
	}

	@Test
	public void aSearchShowsTheTrackAndGoesIntoTheHistory() {
		Device d = new Device().launch(SearchActivity.class);
		search(d, "5300000001").top(SearchDetailActivity.class);
		assertEquals("运单编号：5300000001", d.textOf("orderIdTv"));
		assertTrue(d.textOf("orderStatusTv").contains("已签收"));
		assertTrue(d.text().contains("李四 正在为您派送 | 联系电话： | 13900000002"));
		// Row 0 is the first laid-out row of the track, and its status icon must be created from
		// the finish drawable.
		ImageView first = (ImageView) ((ListView) d.view("searchDetailList")).getChildAt(0).findViewById(R.id.statusIv);
		assertEquals(R.drawable.ic_search_guiji_finish, shadowOf(first.getDrawable()).getCreatedFromResId());

		// Going back, the history now lists the searched number, and tapping that row reopens the
		// detail.
		d.back().top(SearchActivity.class);
		assertTrue(d.text().contains("运单号 5300000001"));
		d.item("searchHistoryList", 0).top(SearchDetailActivity.class);
		d.back();
		ListView list = (ListView) d.view("searchHistoryList");
		View row = list.getChildAt(0);
		// A finger goes down 20 px inside the list's right edge at the row's vertical middle, then
		// moves 200 px left and lifts, with events 50 ms apart. A positive getScrollX shows the
		// row slid open to reveal deleteItem.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 200, y, 0));
		assertTrue(row.getScrollX() > 0);
		// Deleting the only entry leaves the history's empty text.
		d.click("deleteItem");
		assertTrue(d.text().contains("暂无查询记录"));
	}

	@Test
	public void theDesktopTitleBarSearchesAWaybill() {
		// fakeTv in the desktop title bar opens the search screen.
		Device d = new Device().launch(DesktopActivity.class).click("fakeTv");
		search(d, "5300000002").top(SearchDetailActivity.class);
		assertTrue(d.textOf("orderStatusTv").contains("运输中"));
	}

	@Test
	public void wrongLengthAndUnknownNumbersGetTheirMessages() {
		Device d = new Device().launch(SearchActivity.class);
		// Seven and eleven digits fall on either side of the 8-10 range named in the toast.
		search(d, "1234567");
		assertEquals("请输入8-10位的运单号!", d.lastToast());
		search(d, "53000000011");
		assertEquals("请输入8-10位的运单号!", d.lastToast());
		// This ten-digit number is not in the server's data, so the screen stays on SearchActivity
		// and no history entry is added.
		search(d, "5399999999").top(SearchActivity.class);
		assertEquals("没有查询到相关的运单信息", d.lastToast());
		assertTrue(d.text().contains("暂无查询记录"));
	}

	@Test
	public void aWaybillOfTheSharedShapeShowsItsNewestRecordFirst() {
		Device d = new Device();
		// The added waybill has a nine-digit number and two records, the later date
		// (1446900000000) listed first. The test checks that this order reaches the screen and
		// that the newest status is shown.
		d.server.data.getAsJsonArray("waybills").add(JsonParser.parseString("{\"waybillNum\": \"500000009\", \"shipping_record\": ["
				+ "{\"date\": 1446900000000, \"status_name\": \"运输中\", \"remark\": \"离开上海转运中心\"},"
				+ "{\"date\": 1446800000000, \"status_name\": \"已下单\", \"remark\": \"您的订单已提交\"}]}"));
		search(d.launch(SearchActivity.class), "500000009").top(SearchDetailActivity.class);
		assertTrue(d.textOf("orderStatusTv").contains("运输中"));
		assertTrue(d.text().indexOf("离开上海转运中心") < d.text().indexOf("您的订单已提交"));
		// For a waybill outside any parent/child group, rl_search_zimu only shows a toast.
		d.click("rl_search_zimu");
		assertEquals(" 亲！此运单不是子母件,无法查询", d.lastToast());
	}

	/** The parent/child reply comes after the track's, as it may on a slow network (wait() lets the server
	 *  answer the track meanwhile). */
	private static void piecesAfterTrack(final Device d) {
		// The original handlers are taken by reflection so that the replacements can delegate to
		// them.
		Map<String, StubServer.Route> routes = ReflectionHelpers.getField(d.server, "routes");
		final StubServer.Route pieces = routes.get("/order/record_waybill_detail.jspa"), track = routes.get("/order/waybill_locus.jspa");
		// This is a one-element array so that both anonymous handlers can share the flag.
		final boolean[] tracked = { false };
		d.server.route("/order/waybill_locus.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				tracked[0] = true;
				// This wakes the pieces handler if it is waiting on the server.
				d.server.notifyAll();
				return track.handle(r);
			}
		});
		d.server.route("/order/record_waybill_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				try {
					// The handler waits up to 5 s for the track to be answered, then 50 ms more,
					// so the parent/child reply arrives after the track's.
					if (!tracked[0]) d.server.wait(5000);
					d.server.wait(50);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return pieces.handle(r);
			}
		});
	}

	@Test
	public void aChildPieceListsItsGroupAndEachPieceOpensItsTrack() {
		Device d = new Device().launch(SearchActivity.class);
		piecesAfterTrack(d);
		search(d, "5300000003").top(SearchDetailActivity.class);
		// A visible iv_child showing icon_zi marks 5300000003 as a child piece.
		assertEquals(View.VISIBLE, d.view("iv_child").getVisibility());
		assertEquals(R.drawable.icon_zi, shadowOf(((ImageView) d.view("iv_child")).getDrawable()).getCreatedFromResId());
		d.click("rl_search_zimu").top(ZiMuDetailActivity.class);
		// The group lists three numbers, so item 2 below opens the third one, 5300000004.
		assertTrue(d.text().contains("运单号 5300000002 | 运单号 5300000003 | 运单号 5300000004"));
		d.item("lv_zimu", 2).top(SearchDetailActivity.class);
		assertEquals("运单编号：5300000004", d.textOf("orderIdTv"));
		assertTrue(d.textOf("orderStatusTv").contains("已收件"));
	}

	@Test
	public void theTrackShowsThePickupCourierWithTheServersPortrait() {
		Device d = new Device().launch(SearchActivity.class);
		search(d, "5300000001");
		ListView list = (ListView) d.view("searchDetailList");
		// The last position is built through the adapter's getView, since that row may not be
		// among the laid-out children. It should be the pickup entry.
		View row = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertTrue(((TextView) row.findViewById(R.id.guijiTv)).getText().toString().endsWith("工作人员 王师傅 将上门取件"));
		assertEquals("13900000001", ((TextView) row.findViewById(R.id.phoneTv)).getText().toString());
		BitmapDrawable portrait = (BitmapDrawable) ((ImageView) row.findViewById(R.id.peopleIcon)).getDrawable();
		// The portrait's 64 px width shows that the bitmap came from the server.
		assertEquals(64, portrait.getBitmap().getWidth());
	}

	@Test
	public void callingTheCourierOrTheHotlineOpensTheDialer() {
		Device d = new Device().launch(SearchActivity.class);
		// Tapping the courier's number brings up the call button, which view() finds in the window
		// on top.
		search(d, "5300000001").tap("13900000002");
		d.view("call").performClick();
		assertEquals("tel:13900000002", dialled(d));
		// A new Device starts again from the desktop, where leftView leads to the hotline's call
		// button.
		d = new Device().launch(DesktopActivity.class).click("leftView");
		d.view("call").performClick();
		assertEquals("tel:400-000-0000", dialled(d));
	}

	private static String dialled(Device d) {
		// The helper takes the next activity the top screen started, requires ACTION_DIAL, and
		// returns its tel: data.
		Intent dial = shadowOf(d.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		return dial.getDataString();
	}

	@Test
	public void aScannedBarcodeSearchesItsWaybillAndANothingFrameKeepsScanning() {
		Device d = new Device().launch(ScanActivity.class);
		// An empty text gives a frame with nothing readable, so the screen stays and
		// progressLayout remains GONE.
		Camera.scan(d, "").top(ScanActivity.class);
		assertEquals(View.GONE, d.view("progressLayout").getVisibility());
		Camera.scan(d, "5300000001").top(SearchDetailActivity.class);
		assertEquals("运单编号：5300000001", d.textOf("orderIdTv"));
	}

	@Test
	public void scanningTheWebPagesCodeSignsTheMemberInThere() throws Exception {
		Device d = new Device().loggedIn("13800000000").launch(ScanActivity.class);
		// The test fetches a code from the server's web page over HTTP. The "\\A" delimiter reads
		// the whole stream as one token.
		String page = new Scanner(new URL(d.server.base() + "/tools/autologin_code.jspa").openStream(), "UTF-8").useDelimiter("\\A").next();
		String issued = JsonParser.parseString(page).getAsJsonObject().getAsJsonObject("detail").get("match_code").getAsString();
		Camera.scan(d, issued);
		assertEquals("扫码登录成功", d.lastToast());
		// An empty stack means the scan screen finished, and it was the only screen.
		assertTrue(d.stack.isEmpty());
		// The code's record on the server now carries uid 10001.
		assertEquals("10001", code(d, issued).get("uid").getAsString());
	}

	private static JsonObject code(Device d, String code) {
		return d.server.data.getAsJsonObject("match_codes").getAsJsonObject(code);
	}

	@Test
	public void webLoginRefusesCodesNotIssuedExpiredOrUsedAndNeedsALogin() {
		Device d = new Device().launch(ScanActivity.class);
		// Before any login, even a code the server knows is refused with a toast.
		Camera.scan(d, "PCLOGIN0001");
		assertEquals("暂未登录", d.lastToast());
		d.loggedIn("13800000000");
		String[] refused = { "PCNOTISSUED", "PCEXPIRED", "PCUSED" };
		// PCEXPIRED expired 1 ms ago, PCUSED is valid for another minute but already holds a uid,
		// and PCNOTISSUED is absent from match_codes.
		d.server.data.getAsJsonObject("match_codes").add("PCEXPIRED", JsonParser.parseString("{\"expires\": " + (System.currentTimeMillis() - 1) + "}"));
		d.server.data.getAsJsonObject("match_codes").add("PCUSED", JsonParser.parseString("{\"expires\": " + (System.currentTimeMillis() + 60000) + ", \"uid\": \"10002\"}"));
		for (String c : refused) {
			Camera.scan(d, c).top(ScanActivity.class);
			// Using c as the assertion message names the code that was wrongly accepted.
			assertEquals(c, "二维码不合法", d.lastToast());
		}
		// PCLOGIN0001 was refused without a login, so it never gained a uid.
		assertFalse(code(d, "PCLOGIN0001").has("uid"));
	}
}
