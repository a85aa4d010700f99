/*
 * Drives the ecapp on a simulated Device with a fake server to check the start path: the first-run
 * guide, the root screen's tabs and their login redirects, stored configuration and update
 * dialogs, badge counts, the index banner, location fixes, and that each listed screen starts from
 * a bare Intent with its extras. The helpers at the top seed shared state before launch. loggedIn
 * writes the member's uid, phone and a fresh server token into AppConfig. guideSeen stores the
 * running version name so the guide is skipped. Both must run before launch so StartActivity reads
 * them, and each test builds its own Device.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilarix.ecappactivites.common.AdvertismentDetailActivity;
import com.brilarix.ecappactivites.common.BranchSearchActivity;
import com.brilarix.ecappactivites.common.InitGuideActivity;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.common.StartActivity;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappdatamodel.BranchModel;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecappdatamodel.WaybillFollowedModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.Session;
import com.brilarix.host.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EcappStartTest {

	/** The ecapp's stored login of a server member, as its LoginActivity keeps it. */
	private static Device loggedIn(Device d, String phone) {
		// The phone must name a member the fake server holds, since the uid is read from that
		// member's record.
		AppConfig c = AppConfig.sharedInstance();
		c.UID = d.server.member(phone).get("uid").getAsString();
		c.MobilePhone = phone;
		c.Token = d.server.newToken(phone);
		// Saved before any activity launches, so the start path finds a logged-in member.
		c.saveToPreference();
		return d;
	}

	/** A later run: the guide was seen. */
	static Device guideSeen(Device d) {
		// Without this the start path goes to InitGuideActivity, as the first-run test expects.
		AppConfig.sharedInstance().version = AppHelper.getVersionName();
		AppConfig.sharedInstance().saveToPreference();
		return d;
	}

	static void tab(Device d, int index) {
		// When the tab child is a container, its first child takes the click; settle lets the new
		// screen or title finish before assertions run.
		View tab = ((ViewGroup) d.view("root_actions")).getChildAt(index);
		(tab instanceof ViewGroup ? ((ViewGroup) tab).getChildAt(0) : tab).performClick();
		d.settle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the live JsonObject so callers can edit the server row before launch; an unknown
	 * code fails the test with the code as message.
	 */
	private static JsonObject config(Device d, String code) {
		for (JsonElement e : d.server.data.getAsJsonObject("ecapp").getAsJsonArray("config"))
			if (e.getAsJsonObject().get("config_code").getAsString().equals(code)) return e.getAsJsonObject();
		throw new AssertionError(code);
	}

	@Test
	public void firstRunShowsTheGuideThenTheFourTabsAndLaterRunsSkipIt() {
		// No guideSeen here, so this is a first run and the guide comes first.
		Device d = new Device().launch(StartActivity.class);
		d.top(InitGuideActivity.class);
		d.swipe("guidePages").swipe("guidePages").swipe("guidePages").click("guide_btnEnd");
		d.top(RootActivity.class);
		for (String label : new String[] { "首页", "我的运单", "我的中心", "工具", "运单查询" })
			assertTrue(label, d.text().contains(label));
		tab(d, 3);
		assertEquals("工具", d.textOf("root_titleText"));
		tab(d, 1);
		// Logged out, the second tab opens LoginActivity instead of switching, with loginIn 11;
		// the third tab gives 12.
		assertEquals(11, d.top(LoginActivity.class).getIntent().getIntExtra("loginIn", 0));
		d.restart(new Intent(d.app(), StartActivity.class));
		d.top(RootActivity.class);
		// chain records started activity names in order; only names since the last StartActivity
		// are checked, so the guide from the first run doesn't count.
		assertFalse(d.chain.subList(d.chain.lastIndexOf("StartActivity"), d.chain.size()).contains("InitGuideActivity"));
		tab(d, 2);
		assertEquals(12, d.top(LoginActivity.class).getIntent().getIntExtra("loginIn", 0));
	}

	@Test
	public void loggedInTheIndexListsTheFollowedWaybillsAndTheTabsOpen() {
		// Login and guide state are set before launch so the index loads this member's followed
		// waybills.
		Device d = guideSeen(loggedIn(new Device(), "13800000000")).launch(StartActivity.class);
		d.top(RootActivity.class);
		ListAdapter rows = ((PullToRefreshListView) d.view("index_waybillListView")).getRefreshableView().getAdapter();
		// Counts and items come from the wrapped adapter, because the list view wraps the app's
		// adapter for its header or footer rows; the member follows two waybills, the second being
		// 5300000002.
		assertEquals(2, ((HeaderViewListAdapter) rows).getWrappedAdapter().getCount());
		assertEquals("5300000002", ((WaybillFollowedModel) ((HeaderViewListAdapter) rows).getWrappedAdapter().getItem(1)).ShippingNO);
		// Logged in, the second tab stays on RootActivity and only changes the title, unlike the
		// logged-out case above.
		tab(d, 1);
		d.top(RootActivity.class);
		assertEquals("我的运单", d.textOf("root_titleText"));
	}

	@Test
	public void configurationRowsAreStoredAndANewerVersionAsksToUpdateForcedWhenTheServerSaysSo() {
		// Each case is latest version, update_forced, expected dialog layout; an empty layout
		// means no dialog may show.
		String[][] cases = { { "1.0", "false", "" }, { "1.1", "false", "public_my_dialog" }, { "1.1", "true", "public_update_dialog" } };
		for (String[] c : cases) {
			Device d = new Device();
			// config returns the live row, so this edit is what the launched app reads.
			config(d, "LATEST_VERSION_ANDROID").addProperty("config_value", c[0]);
			d.server.data.getAsJsonObject("ecapp").addProperty("update_forced", Boolean.parseBoolean(c[1]));
			guideSeen(d);
			// Clears dialogs from earlier passes so getLatestDialog only sees this launch's
			// dialog.
			ShadowDialog.reset();
			d.launch(StartActivity.class).top(RootActivity.class);
			assertEquals(config(d, "SHARE_APP_TEMPLATE").get("config_value").getAsString(), ConfigRepository.getConfig("SHARE_APP_TEMPLATE"));
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The message names the case, e.g. 1.1/true, so a failing pass can be told apart.
			assertEquals(c[0] + "/" + c[1], !c[2].isEmpty(), dialog != null && dialog.isShowing());
			if (c[2].equals("public_my_dialog")) {
				assertEquals("发现新的版本,现在更新吗？", text(dialog, R.id.myDialog_content));
			} else if (!c[2].isEmpty()) {
				assertTrue(text(dialog, R.id.myDialog_content_update).contains("V1.1"));
				assertTrue(text(dialog, R.id.myDialog_content_update).contains("50积分"));
				// Back must leave the forced dialog showing.
				dialog.onBackPressed();
				assertTrue(dialog.isShowing());
			}
		}
	}

	@Test
	public void badgeCountsComeFromTheServerAndShowTheMarker() {
		Device d = guideSeen(loggedIn(new Device(), "13800000000")).launch(StartActivity.class);
		// Startup is expected to store the server's unread counts under keys 10 and 20 and show
		// the tab marker.
		assertEquals("1", ConfigRepository.getConfig("10"));
		assertEquals("1", ConfigRepository.getConfig("20"));
		assertEquals(View.VISIBLE, d.view("root_action_marker").getVisibility());
		// After every server message is marked read, the tab switch is expected to bring both
		// counts to 0 and hide the marker.
		for (JsonElement m : d.server.data.getAsJsonObject("ecapp").getAsJsonArray("messages"))
			m.getAsJsonObject().addProperty("read", true);
		tab(d, 3);
		assertEquals("0", ConfigRepository.getConfig("10"));
		assertEquals("0", ConfigRepository.getConfig("20"));
		assertEquals(View.GONE, d.view("root_action_marker").getVisibility());
	}

	@Test
	public void theIndexBannerShowsTheServersAdsRotatesAndOpensTheTarget() {
		Device d = guideSeen(new Device()).launch(StartActivity.class);
		// Two indicator dots, one per ad the server returns.
		assertEquals(2, ((ViewGroup) d.view("layout_circle_images")).getChildCount());
		ViewPager pager = (ViewPager) d.view("image_slide_page");
		int page = pager.getCurrentItem();
		// Advancing 3000 ms must change the current page, so the banner rotates within that time.
		d.waitFor(3000);
		assertNotEquals(page, pager.getCurrentItem());
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		d.settle();
		Intent opened = d.top(AdvertismentDetailActivity.class).getIntent();
		assertEquals("网点自提更便捷", opened.getStringExtra("Title"));
		// Built from the fake server's base, so the expectation follows whichever base the Device
		// uses.
		assertEquals(d.server.base() + "/h5/ads/ad2.html", opened.getStringExtra("Target"));
	}

	@Test
	public void aLocationFixIsStoredAndHandedToTheScreenThatAskedForIt() {
		// stub.location is a JVM-wide property; the finally clears it so later tests get no
		// stubbed fix.
		try {
			System.setProperty("stub.location", "none");
			Device d = new Device().launch(BranchSearchActivity.class);
			assertEquals(View.VISIBLE, d.view("branch_locationMarker").getVisibility());
			// Latitude, longitude and address separated by commas; after the restart the fix must
			// be stored in AppConfig and the branch listed.
			System.setProperty("stub.location", "31.2304,121.4737,上海市黄浦区人民路1号");
			d.restart(new Intent(d.app(), BranchSearchActivity.class));
			assertEquals(View.GONE, d.view("branch_locationMarker").getVisibility());
			assertEquals(31.2304, AppConfig.sharedInstance().Latitude, 1e-4);
			assertEquals("上海市黄浦区人民路1号", AppConfig.sharedInstance().Address);
			assertTrue(d.text().contains("上海人民广场营业部"));
		} finally {
			System.clearProperty("stub.location");
		}
	}

	@Test
	public void everyEcappScreenStartsWithTheExtrasItsCallersGive() throws Exception {
		Device d = loggedIn(new Device(), "13800000000");
		// Some screens read the selected branch from the shared Session, so one is stored before
		// any launch.
		BranchModel branch = new BranchModel();
		branch.BranchCode = "SH0001";
		branch.Name = "上海人民广场营业部";
		branch.LocAddress = "上海市黄浦区南京西路100号";
		branch.LocLatitude = 31.233;
		branch.LocLongitude = 121.472;
		branch.Business = "11111";
		Session.getSession().put("SelectedBranch", branch);
		String p = "com.brilarix.ecappactivites.";
		// Each row is a class name relative to p, then extra key/value pairs whose values are
		// Integer, Double or String, matching the three putExtra overloads used below.
		Object[][] screens = {
				{ "common.AdvertismentDetailActivity", "Title", "广告", "Target", d.server.base() + "/h5/ads/ad1.html" },
				{ "common.BranchSearchActivity" }, { "common.BranchDetailActivity" }, { "common.FeedBackActivity" },
				{ "common.FilterActivity" }, { "common.RoutePlanActivity" }, { "common.ScanActivity", "type", 1 },
				{ "coupon.CouponListActivity" }, { "coupon.ExchangeCouponSuccessActivity" },
				{ "coupon.MyCouponListActivity" }, { "coupon.MyCreditsActivity" }, { "coupon.GetCreditsActivity" },
				{ "coupon.MyTradeActivity" }, { "member.LoginActivity", "loginIn", 5 }, { "member.RegisterActivity", "type", 0 },
				{ "member.GetPwdActivity" }, { "member.AgreementActivity", "BulletinId", "20000000000000000003" },
				{ "member.BeforeBindOfficalActivity", "type", 2, "wb_uid", "qq-uid-1", "access_token", "qq-token-1" },
				{ "member.BindingOfficalActivity", "type", 2, "wb_uid", "qq-uid-1", "access_token", "qq-token-1" },
				{ "order.DraftEditActivity", "BranchCode", "SH0001", "BranchName", "上海人民广场营业部", "type", 0 },
				{ "order.MyWaybillDetailActivity", "ShippingNo", "5300000001", "paymentStatus", 10, "TransportMode", "PACKAGE",
						"isExpVitrualSales", "N", "isSalesDepartment", "N" },
				{ "order.OrderSuccessActivity" }, { "order.WaybillFollowActivity", "WaybillNo", "5300000001", "type", 0 },
				{ "order.WaybillSearchActivity" },
				{ "pay.PayConfirmActivity", "WaybillNo", "5300000001", "orderNum", "5300000001", "payFee", "12.5",
						"receivableBillNo", "R1", "accountDate", "2015-11-06", "custNumberId", "C1", "collectionDeptId", "D1" },
				{ "pay.WXPayActivity", "appid", "wx", "partnerid", "p", "prepayid", "pp", "pkg", "Sign=WXPay", "noncestr", "n",
						"timestamp", "1", "sign", "s", "traceid", "t", "order_no", "5300000001", "unWriteAmount", 12.5 },
				{ "pay.UnionPayActivity", "order_no", "5300000001", "unWriteAmount", 12.5, "accountDate", 0.0 },
				{ "pay.PayActivity" }, { "profile.AddressListActivity", "type", 0 },
				{ "profile.AddressEditActivity", "type", 1, "operation", 0 }, { "profile.BindingActivity", "type", 1 },
				{ "profile.DraftEditActivity", "type", 0 }, { "profile.DraftsListActivity" },
				{ "profile.EmployeeRateActivity", "empid", "E1002", "waybillNo", "5300000001" },
				{ "profile.MessageListActivity", "type", 0 }, { "profile.MessageDetailActivity", "MessageId", "2", "Title", "活动" },
				{ "profile.ProfileDetailActivity" }, { "profile.ResetPwdActivity" }, { "profile.ValidatePwdActivity" },
				{ "tools.PriceComputeActivity" }, { "tools.BulletinDetailActivity", "BulletinId", "10000000000000000001" },
				{ "tools.BulletinListActivity", "type", 3 }, { "tools.TransportActivity" }, { "tools.ValueAddedActivity" },
				{ "tools.SettingsActivity" }, { "tools.SelfAnalysisActivity" },
				{ "tools.BillReportListActivity", "year", "2015", "month", "11" }, { "tools.FeedsBackActivity" },
				{ "tools.FeedsBackListActivity" }, { "tools.FeedsBackSuccessActivity" }, { "tools.OnlineAdjustmentS1Activity" },
				{ "tools.OnlineAdjustmentListActivity" }, { "tools.OnlineAdjustmentSuccessActivity" } };
		for (Object[] screen : screens) {
			Intent intent = new Intent().setClassName(d.app(), p + screen[0]);
			// Pairs are read two at a time from index 1, so each row must have odd length.
			for (int i = 1; i < screen.length; i += 2) {
				if (screen[i + 1] instanceof Integer) intent.putExtra((String) screen[i], (Integer) screen[i + 1]);
				else if (screen[i + 1] instanceof Double) intent.putExtra((String) screen[i], (Double) screen[i + 1]);
				else intent.putExtra((String) screen[i], (String) screen[i + 1]);
			}
			// The chain size before the restart is the index where this screen's name must appear.
			int from = d.chain.size();
			d.restart(intent);
			// The chain holds simple class names, so everything up to the last dot is dropped:
			// common.ScanActivity becomes ScanActivity.
			assertEquals(((String) screen[0]).replaceFirst(".*\\.", ""), d.chain.get(from));
			// The screen may have finished or handed over; the layout check runs only when the top
			// activity is this class and still running.
			Activity shown = d.stack.isEmpty() ? null : d.stack.get(0).controller.get();
			// && binds tighter than ||: FilterActivity, or any pay screen except
			// PayConfirmActivity, is excused from the layout check.
			boolean noLayout = screen[0].equals("common.FilterActivity") || screen[0].toString().startsWith("pay.") && !screen[0].equals("pay.PayConfirmActivity");
			if (shown != null && shown.getClass().getName().equals(p + screen[0]) && !shown.isFinishing() && !noLayout)
				assertTrue((String) screen[0], ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
		}
	}
}
