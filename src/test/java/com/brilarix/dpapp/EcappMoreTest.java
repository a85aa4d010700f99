/*
 * Robolectric tests drive the payment, message, coupon and credit, bulletin, settings, feedback,
 * claim and self-analysis screens through a Device host. Each test starts from root(MEMBER), which
 * is shared with EcappOrderTest. It moves by view id names and then checks view text, toasts and
 * the JSON rows held in d.server.data. Some tests set PayTask.testResultStatus and
 * WXAPIFactory.testErrCode to steer how a payment ends, and the @After method puts both back to
 * null. Small helpers look up JSON rows, count list rows below the pull-to-refresh wrapper, and
 * read the HTML last loaded into a WebView.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.alipay.sdk.app.PayTask;
import com.brilarix.dpapp.ui.view.wheelview.WheelView;
import com.brilarix.ecappactivites.common.FeedBackActivity;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.coupon.CouponListActivity;
import com.brilarix.ecappactivites.coupon.GetCreditsActivity;
import com.brilarix.ecappactivites.coupon.MyCouponListActivity;
import com.brilarix.ecappactivites.coupon.MyCreditsActivity;
import com.brilarix.ecappactivites.coupon.MyTradeActivity;
import com.brilarix.ecappactivites.member.AgreementActivity;
import com.brilarix.ecappactivites.order.WaybillFollowActivity;
import com.brilarix.ecappactivites.pay.PayConfirmActivity;
import com.brilarix.ecappactivites.pay.UnionPayActivity;
import com.brilarix.ecappactivites.profile.MessageDetailActivity;
import com.brilarix.ecappactivites.profile.MessageListActivity;
import com.brilarix.ecappactivites.tools.BillReportDetailActivity;
import com.brilarix.ecappactivites.tools.BillReportListActivity;
import com.brilarix.ecappactivites.tools.BulletinDetailActivity;
import com.brilarix.ecappactivites.tools.BulletinListActivity;
import com.brilarix.ecappactivites.tools.FeedsBackActivity;
import com.brilarix.ecappactivites.tools.FeedsBackListActivity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentListActivity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentS1Activity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentS2Activity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentS3Activity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentSuccessActivity;
import com.brilarix.ecappactivites.tools.SelfAnalysisActivity;
import com.brilarix.ecappactivites.tools.SettingsActivity;
import com.brilarix.ecappactivites.tools.TransportActivity;
import com.brilarix.ecappactivites.tools.ValueAddedActivity;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PieView;
import com.brilarix.host.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.brilarix.dpapp.EcappOrderTest.root;
import static com.brilarix.dpapp.EcappStartTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EcappMoreTest {
	/**
	 * Phone number each test logs in with; it is also the key for d.server.member when credits are
	 * checked.
	 */
	static final String MEMBER = "13800000000";

	/**
	 * Both hooks are static, so a value set in one test would carry into every later test in the
	 * same JVM unless it is cleared here.
	 */
	@After
	public void payingIsCancelledAgain() {
		PayTask.testResultStatus = null;
		WXAPIFactory.testErrCode = null;
	}

	/**
	 * Linear scan that returns the first array element whose field, read as a string, equals
	 * value, or null when none matches; the null lets tests assertNull a deleted row. An element
	 * without the field makes get return null and getAsString throw.
	 */
	private static JsonObject find(JsonElement list, String field, String value) {
		for (JsonElement e : list.getAsJsonArray())
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
		return null;
	}

	/**
	 * Outstanding amount of a bill as the server stores it, e.g. "18.00" before payment and "0.00"
	 * after; throws if the bill number has no row.
	 */
	private static String unpaid(Device d, String bill) {
		return find(d.server.data.get("bills"), "accountStatementDetailNo", bill).get("unWriteoffAmount").getAsString();
	}

	/**
	 * The inner ListView wraps its adapter in a HeaderViewListAdapter, so unwrapping it counts
	 * data rows only and leaves out header or footer rows; the cast fails if no wrapper is
	 * present.
	 */
	private static int rows(Device d, String list) {
		ListAdapter rows = ((PullToRefreshListView) d.view(list)).getRefreshableView().getAdapter();
		return ((HeaderViewListAdapter) rows).getWrappedAdapter().getCount();
	}

	/**
	 * Reads the Robolectric shadow's record of the last loadDataWithBaseURL call, so it only sees
	 * content loaded that way.
	 */
	private static String html(Device d, String webView) {
		return shadowOf((WebView) d.view(webView)).getLastLoadDataWithBaseURL().data;
	}

	/** The pay page of a waybill, opened from its track. */
	private static Device track(String waybill) {
		Device d = root(MEMBER);
		// The caller asserts which screen is on top after the pay button is clicked.
		return d.launch(new Intent(d.app(), WaybillFollowActivity.class).putExtra("WaybillNo", waybill)).click("waybillFollow_btnPay");
	}

	@Test
	public void aWaybillIsPaidWithAlipayFromItsTrack() {
		Device d = track("5300000011");
		d.top(PayConfirmActivity.class);
		// The fee is shown as "18.0", while the server keeps the same amount as "18.00".
		assertEquals("18.0", d.textOf("tex_fee_confirm_pay"));
		// With testResultStatus still null, the Alipay attempt leaves the bill at 18.00 and the
		// statement text empty.
		d.click("bnt_confirm_pay_zhifubaopay").top(PayConfirmActivity.class);
		assertEquals("18.00", unpaid(d, "YS0000011"));
		assertEquals("", d.textOf("tex_paystatement_confirm_pay"));

		// With status "9000" the same click pays the bill, and the pay button is then disabled.
		PayTask.testResultStatus = "9000";
		d.click("bnt_confirm_pay_zhifubaopay").top(PayConfirmActivity.class);
		assertEquals("0.00", unpaid(d, "YS0000011"));
		assertFalse(d.view("bnt_confirm_pay_zhifubaopay").isEnabled());
		d.click("bnt_confirm_pay_exit").top(WaybillFollowActivity.class);
		// Back on the tracking screen the pay button is no longer shown for the paid waybill.
		assertFalse(d.view("waybillFollow_btnPay").isShown());
	}

	@Test
	public void aPaymentBegunWithOneChannelLocksTheBillForTheOtherAndWechatReportsItsOwn() {
		Device d = track("5300000011");
		// The unfinished WeChat attempt locks the bill, so the Alipay click that follows is
		// refused with a toast, the loading view is hidden and the amount is untouched.
		d.click("bnt_confirm_pay_wx").top(PayConfirmActivity.class);
		d.click("bnt_confirm_pay_zhifubaopay").top(PayConfirmActivity.class);
		assertEquals("订单在锁定中，请稍后重试", d.lastToast());
		assertFalse(d.view("loading_view").isShown());
		assertEquals("18.00", unpaid(d, "YS0000011"));

		// testErrCode 0 lets the second WeChat attempt settle the same bill to 0.00.
		WXAPIFactory.testErrCode = 0;
		d.click("bnt_confirm_pay_wx").top(PayConfirmActivity.class);
		assertEquals("0.00", unpaid(d, "YS0000011"));
	}

	@Test
	public void unionPayHandsTheServersOrderToThePluginWhichLeavesItUnpaid() {
		Device d = root(MEMBER);
		// unWriteAmount 18.0 matches the bill's 18.00; accountDate is given as epoch milliseconds
		// in a double.
		Intent pay = new Intent(d.app(), UnionPayActivity.class).putExtra("order_no", "5300000011")
				.putExtra("unWriteAmount", 18.0).putExtra("accountDate", 1447027200000.0);
		d.launch(pay);
		// d.chain holds activity names; the entry right after UnionPayActivity must be
		// SplashActivity.
		assertEquals("SplashActivity", d.chain.get(d.chain.indexOf("UnionPayActivity") + 1));
		// A payment row with the UnionPay channel is recorded for the waybill, yet the bill stays
		// at 18.00.
		assertEquals("PAYMENT_CHANNEL_UNIONPAY", find(d.server.data.get("payments"), "waybill_no", "5300000011").get("channel_code").getAsString());
		assertEquals("18.00", unpaid(d, "YS0000011"));

		// putExtra changes the same Intent, so only the amount differs; 10.0 against the bill's
		// 18.00 gives the mismatch toast.
		d.launch(pay.putExtra("unWriteAmount", 10.0));
		assertEquals("支付金额与账单不符", d.lastToast());
	}

	@Test
	public void messagesAreListedByTypeClearedDeletedAndOpened() {
		Device d = root(MEMBER);
		tab(d, 2);
		d.click("myBrilarix_rlMyMessage").top(MessageListActivity.class);
		// Two rows are listed for the member on the first tab.
		assertEquals(2, rows(d, "message_listView"));
		assertTrue(d.text().contains("运单5300000001已签收") && d.text().contains("评价派送员"));
		// Config key "10" reads "0" once the list is shown, and message 1 is marked read on the
		// server.
		assertEquals("0", ConfigRepository.getConfig("10"));
		assertTrue(find(d.server.data.getAsJsonObject("ecapp").get("messages"), "message_id", "1").get("read").getAsBoolean());

		// Long-pressing row 1 and confirming deletes message 3 on the server, leaving one row.
		d.hold("message_listView", 1).click("myDialog_confirm");
		assertEquals("消息删除成功！", d.lastToast());
		assertNull(find(d.server.data.getAsJsonObject("ecapp").get("messages"), "message_id", "3"));
		assertEquals(1, rows(d, "message_listView"));

		// A campaign text with a '<' that no '>' closes is shown as it is.
		d.server.data.getAsJsonObject("ecapp").getAsJsonArray("messages").add(JsonParser.parseString("{\"message_id\": 5, "
				+ "\"message_code\": \"20\", \"message_type\": 10, \"push_date\": 1446000000000, \"content\": \"满100<200元立减\"}"));
		d.tap("优惠活动");
		assertTrue(d.text().contains("满100<200元立减"));
		// Config key "20" reads "0" once that tab has been shown.
		assertEquals("0", ConfigRepository.getConfig("20"));
		d.item("message_listView", 0).top(MessageDetailActivity.class);
		assertTrue(html(d, "message_content").contains("新用户首次下单立减5元"));
		// The order button on the detail screen is enabled for this message.
		assertTrue(d.view("message_btnOrder").isEnabled());

		// A delete confirmed on the cargo tab leaves the cargo list, though the other tab shows before the reply.
		d.back().back().click("myBrilarix_rlMyMessage").hold("message_listView", 0);
		// performClick fires the dialog's confirm directly, and the tab is switched before the
		// delete reply is handled.
		d.view("myDialog_confirm").performClick();
		d.tap("优惠活动");
		assertEquals("消息删除成功！", d.lastToast());
		assertNull(find(d.server.data.getAsJsonObject("ecapp").get("messages"), "message_id", "1"));
		// The count is taken on the 优惠活动 tab now shown; message 1, a first-tab message, is gone
		// from the server.
		assertEquals(2, rows(d, "message_listView"));
	}

	@Test
	public void aMarketingBannerOpensItsMessage() {
		Device d = root(MEMBER);
		tab(d, 2);
		d.click("myBrilarix_rlMyMessage");
		ViewGroup pager = (ViewGroup) d.view("image_slide_page");
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		d.settle().top(MessageDetailActivity.class);
		// The banner hands MessageId "2" to the detail screen as a string extra.
		assertEquals("2", d.top().getIntent().getStringExtra("MessageId"));
		assertTrue(html(d, "message_content").contains("新用户首次下单立减5元"));
	}

	@Test
	public void creditsAreExchangedForACouponThatShowsAmongMyCoupons() {
		Device d = root(MEMBER).click("index_btnCouponExchange");
		d.top(CouponListActivity.class);
		d.tap("立即兑换");
		d.click("btn_Submit").top(MyCouponListActivity.class);
		// The member starts with the 120 credits shown by the next test, so the exchange costs 50
		// and leaves 70, matching the -50 record listed there.
		assertEquals(70, d.server.member(MEMBER).get("total_credits").getAsInt());
		assertTrue(d.text().contains("编码：YH00000004"));
		// The new coupon YH00000004 is listed with one other unused coupon; the used and expired
		// tabs each show their own coupon code.
		assertEquals(2, rows(d, "myCoupon_listView"));
		d.tap("已使用");
		assertTrue(d.text().contains("编码：YH00000002"));
		d.tap("已过期");
		assertTrue(d.text().contains("编码：YH00000003"));
	}

	@Test
	public void myCreditsHowToGetThemAndTheirRecords() {
		// The right button's popup gives my credits at item 0 and the trade records at item 1.
		Device d = root(MEMBER).click("index_btnCouponExchange").click("rightBtn").item("popupwindow", 0);
		d.top(MyCreditsActivity.class);
		assertEquals("120", d.textOf("myCredits_credit"));
		d.click("myCredits_btnGet").top(GetCreditsActivity.class);
		assertTrue(html(d, "getCredits_content").contains("每日签到得5积分"));
		d.back().back().click("rightBtn").item("popupwindow", 1).top(MyTradeActivity.class);
		// Five credit records are listed, including the +100 for registering and the -50 exchange.
		assertEquals(5, rows(d, "myTrade_listView"));
		assertTrue(d.text().contains("注册赠送  +100") && d.text().contains("兑换5元运费券  -50"));
	}

	@Test
	public void theToolsTabAndSettingsOpenTheirBulletins() {
		Device d = root(MEMBER);
		tab(d, 3);
		// Tab 3 is the tools tab; the forbidden-goods button opens a bulletin detail directly.
		d.click("myTool_btnProductForbiden").top(BulletinDetailActivity.class);
		assertEquals("禁运品目录", d.textOf("bulletin_title"));
		d.back().click("myTool_btnBussinessIntro").top(TransportActivity.class);
		// A product picked on the transport screen opens its own bulletin with the product name as
		// its title.
		d.tap("3.60特惠件").top(BulletinDetailActivity.class);
		assertEquals("3.60特惠件", d.textOf("bulletin_title"));
		d.back().back().click("myTool_btnIncrement").top(ValueAddedActivity.class);
		d.tap("代收货款");
		assertTrue(html(d, "bulletin_content").contains("代卖家向收货人收取货款"));

		// Two backs return to the root before the settings screen is launched over it.
		d.back().back().launch(SettingsActivity.class).click("settings_tvHelper").top(BulletinListActivity.class);
		assertTrue(d.text().contains("如何在线下单 | 如何查询运单"));
		d.item("bulletin_listView", 1).top(BulletinDetailActivity.class);
		assertEquals("如何查询运单", d.textOf("bulletin_title"));
		// The controller of the activity on top of d.stack is recreated, so the title must be
		// rebuilt from the saved state or intent.
		d.stack.get(d.stack.size() - 1).controller.recreate();
		assertEquals("如何查询运单", d.settle().textOf("bulletin_title"));
		// Three backs leave detail, list and settings; opening the same bulletin again still shows
		// its title.
		d.back().back().back().top(RootActivity.class);
		d.click("myTool_btnProductForbiden");
		assertEquals("禁运品目录", d.textOf("bulletin_title"));
	}

	@Test
	public void settingsShowTheVersionAndOfferANewerOne() {
		Device d = root(MEMBER).launch(SettingsActivity.class);
		// The version label ends with the name AppHelper reports.
		assertTrue(d.textOf("settings_tvVersion").endsWith(AppHelper.getVersionName()));
		d.click("settings_version");
		// Only the presence of a toast is checked, not its text.
		assertNotNull(d.lastToast());
		// With LATEST_VERSION_ANDROID set to 9.0, a freshly launched settings screen shows the
		// marker, and the version click opens a dialog instead of a toast.
		ConfigRepository.updateConfig("LATEST_VERSION_ANDROID", "9.0");
		d.launch(SettingsActivity.class);
		assertTrue(d.view("settings_marker").isShown());
		d.click("settings_version");
		assertTrue(d.view("myDialog_content").isShown());
	}

	@Test
	public void feedbackIsSentAndListedWithItsReplies() {
		Device d = root(MEMBER).launch(FeedsBackActivity.class);
		// Submitting with empty content only raises the toast.
		d.click("btn_Submit");
		assertEquals("请写下你的问题或意见!", d.lastToast());
		d.type("feedback_etContent", "希望可以预约取件时间").click("btn_Submit");
		d.click("rightBtn").top(FeedsBackListActivity.class);
		// The list holds the new entry and one older entry that has a reply; config key "21" reads
		// "0" once it is shown.
		assertEquals(2, rows(d, "feedsBack_list"));
		assertTrue(d.text().contains("希望可以预约取件时间"));
		assertTrue(d.text().contains("回复：感谢建议，部分城市已开通晚间取件服务。"));
		assertEquals("0", ConfigRepository.getConfig("21"));
	}

	@Test
	public void theOlderFeedbackFormSendsItsTypeAndText() {
		Device d = root(MEMBER);
		tab(d, 2);
		d.click("myBrilarix_Feedback").top(FeedBackActivity.class);
		d.click("bnt_feedback");
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		d.type("edit_feedback", "查件 很方便&快").click("ok_feedback");
		// The input_confirm view is shown once the feedback is sent.
		assertTrue(d.view("input_confirm").isShown());
		// Index 1 is the row added after the one already in the data.
		JsonObject sent = d.server.data.getAsJsonArray("feedback").get(1).getAsJsonObject();
		assertEquals("服务投诉", sent.get("type").getAsString());
		// The space typed in the text is sent as a comma, while the '&' is kept as it is.
		assertEquals("查件,很方便&快", sent.get("content").getAsString());
	}

	/** Steps 1 and 2 of a claim by the sender of 5300000011, up to step 3. */
	private static Device claim(Device d, String amount) {
		// Step 1 takes the waybill number and the sender role, then needs the SMS code and the
		// agreement box before it moves to step 2.
		d.launch(OnlineAdjustmentS1Activity.class).type("onlineAdjustment1_etShippingNo", "5300000011");
		d.click("onlineAdjustment1_rbSend").click("onlineAdjustment1_btnGetCode").receiveSms();
		d.click("onlineAdjustment1_cbAgreement").click("btn_Submit").top(OnlineAdjustmentS2Activity.class);
		d.type("onlineAdjustment2_etAmount", amount).type("onlineAdjustment2_etName", "张三").type("onlineAdjustment2_etId", "310101198001010011");
		d.type("onlineAdjustment2_etBankAccount", "6222020000000001").type("onlineAdjustment2_etAccountName", "张三");
		// Bank name comes from popup item 0; the branch bank needs two clicks and a confirmed
		// picker before popup item 1 is chosen.
		d.click("onlineAdjustment2_etBankName").item("popupwindow", 0);
		d.click("onlineAdjustment2_etBranchBankName").click("onlineAdjustment2_etBranchBankName").click("btn_datetime_sure").item("popupwindow", 1);
		// A 40x30 bitmap stands for the photographed ID side.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		for (String side : new String[] { "onlineAdjustment2_ivIdFront", "onlineAdjustment2_ivIdBack" }) {
			// Each ID side receives two results in turn: first a content image URI, then an Intent
			// whose "data" extra is the bitmap.
			d.click(side).item("popupwindow", 1).answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			d.answer(Activity.RESULT_OK, new Intent().putExtra("data", picture));
		}
		// Returns after step 2 is submitted; callers check the screen or toast that follows.
		return d.click("btn_Submit");
	}

	@Test
	public void aClaimGoesThroughItsThreeStepsAndShowsInTheList() {
		Device d = claim(root(MEMBER), "300");
		d.top(OnlineAdjustmentS3Activity.class);
		String letter = html(d, "onlineAdjustmentS3_content");
		// The letter joins the claimant name, the shipping time, the waybill and its two areas;
		// the first argument prints the whole letter on failure.
		assertTrue(letter, letter.contains("索赔人张三于2015-11-09 00:00托运的货物（运单号5300000011，上海-上海市-黄浦区至浙江-杭州市-西湖区）"));
		// Bank name and branch name are printed one after the other with no separator.
		assertTrue(letter.contains("开户银行：中国工商银行中国工商银行上海静安支行"));
		d.click("btn_Submit").top(OnlineAdjustmentSuccessActivity.class);
		JsonObject saved = find(d.server.data.get("recompenses"), "waybillNumber", "5300000011");
		// The saved claim carries the waybill's insured value of 500, not the 300 claimed, and
		// status "Submited".
		assertEquals(500.0, saved.get("insurAmount").getAsDouble(), 0);
		assertEquals("Submited", saved.get("status").getAsString());
		d.click("rightBtn").top(OnlineAdjustmentListActivity.class);
		// The list shows the claimed 300.0 and the submitted label.
		assertTrue(d.text().contains("5300000011 | ") && d.text().contains("300.0"));
		assertTrue(d.text().contains("已提交"));

		d.back().back();
		// A second claim for the same waybill passes steps 1 and 2 and is refused only when step 3
		// is submitted.
		claim(d, "200").top(OnlineAdjustmentS3Activity.class);
		d.click("btn_Submit");
		assertEquals("该运单已申请理赔", d.lastToast());
	}

	@Test
	public void claimAmountsAreHeldToTheInsuranceAndTheExpressLimit() {
		Device d = root(MEMBER).launch(OnlineAdjustmentS1Activity.class).click("onlineAdjustment1_readAgreement");
		d.top(AgreementActivity.class);
		assertTrue(html(d, "bulletin_content").contains("理赔人须为运单的发货人或收货人"));
		// Two backs leave the agreement and step 1; 600 exceeds the insured 500, so step 2 is
		// refused with a toast.
		claim(d.back().back(), "600");
		assertEquals("理赔金额不能超过保价金额", d.lastToast());
		// Removing the insurance field on the server makes the general express limit apply
		// instead.
		find(d.server.data.get("waybills"), "waybillNum", "5300000011").remove("insurance");
		claim(d.back().back(), "1200");
		// 1200 exceeds the 1000 limit, which the toast prints with six decimals.
		assertEquals("快递理赔金额不能超过1000.000000元！", d.lastToast());
	}

	@Test
	public void selfAnalysisShowsAMonthsSpendingByProductAndItsBills() {
		Device d = root(MEMBER).launch(SelfAnalysisActivity.class).click("tvCurrentMonth");
		((WheelView) d.view("year")).setCurrentItem(2015 - 1900, false);
		((WheelView) d.view("month")).setCurrentItem(10, false);
		d.click("btn_datetime_sure");
		assertTrue(d.textOf("tvCurrentMonth").matches("2015\\D+11\\D*"));
		PieView pie = (PieView) d.view("pie_view");
		// The canvas is backed by a bitmap the size of the pie view.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawing five times while the clock advances 1600 ms each time, 8000 ms in all, runs the
		// pie's timed drawing on before the legend is read.
		for (int i = 0; i < 5; i++) {
			pie.draw(canvas);
			d.waitFor(1600);
		}
		assertEquals("标准快递\t\t\t\t\t\t\t\t38%", d.textOf("txt1"));
		// Down and up events at (c, c), with c half the width, tap a point inside the pie that
		// opens the bill list.
		float c = pie.getWidth() / 2f;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			pie.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, c, c, 0));
		d.settle().top(BillReportListActivity.class);
		// Eight bills are listed for that month; the first one's detail shows its waybill, date,
		// product and a 25.
		assertEquals(8, rows(d, "billReport_list"));
		d.item("billReport_list", 0).top(BillReportDetailActivity.class);
		assertTrue(d.text().contains("5300000021 | ") && d.text().contains("2015-11-14 00:00:00 | ") && d.text().contains("标准快递"));
		assertTrue(d.text().contains("25"));
	}
}
