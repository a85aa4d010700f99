/*
 * Robolectric tests that drive the shipment, receipt and order record screens through a Device and
 * check what the screens show and what the server's JSON data holds afterwards. Each test starts a
 * fresh Device logged in as MEMBER, moves between screens by view id, and reads list rows from the
 * ListView adapter as maps. Payment outcomes are steered through static test fields on the Alipay
 * PayTask and WeChat WXAPIFactory classes. Helpers look records up in the server's data arrays by
 * field value.
 */
package com.brilarix.dpapp;

import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderSucActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordReceiveDetailActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordSendDetailActivity;
import com.brilarix.dpapp.ui.activity.home.record.ZiMuRecordReceiveDetailActivity;
import com.brilarix.dpapp.ui.activity.home.record.ZiMuRecordSendDetailActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentDetailsActivity;
import com.brilarix.host.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	static final String MEMBER = "13800000000";

	/**
	 * Runs after every test, pass or fail; nulling both fields returns payments to their default
	 * outcome, which the tests below see as "支付失败" until they set a success code, so one test's
	 * success cannot leak into the next.
	 */
	@After
	public void payingIsCancelledAgain() {
		PayTask.testResultStatus = null;
		WXAPIFactory.testErrCode = null;
	}

	private static Device home() {
		return new Device().loggedIn(MEMBER).launch(DesktopActivity.class);
	}

	/**
	 * Counts rows the "recordList" adapter holds now; with paging this is the number loaded so
	 * far, not the total on the server.
	 */
	private static int rows(Device d) {
		return ((ListView) d.view("recordList")).getAdapter().getCount();
	}

	/**
	 * Casts each adapter item to a Map, so rows are read by keys such as "orderNum", "status" and
	 * "rightText"; an item that is not a Map throws ClassCastException.
	 */
	private static Object row(Device d, int pos, String key) {
		return ((Map<?, ?>) ((ListView) d.view("recordList")).getAdapter().getItem(pos)).get(key);
	}

	/**
	 * Linear scan of the named server array returning the first object whose field string equals
	 * value, or null when none matches; unpaid then throws NullPointerException rather than
	 * failing an assertion.
	 */
	private static JsonObject find(Device d, String key, String field, String value) {
		for (JsonElement e : d.server.data.getAsJsonArray(key))
			if (e.getAsJsonObject().get(field).getAsString().equals(value)) return e.getAsJsonObject();
		return null;
	}

	/**
	 * Reads the bill's outstanding amount as a string, e.g. "18.00" before payment and "0.00"
	 * after.
	 */
	private static String unpaid(Device d, String waybill) {
		return find(d, "bills", "waybillNum", waybill).get("unWriteoffAmount").getAsString();
	}

	@Test
	public void shipmentsArePagedAndSearchedByKeyword() {
		Device d = home().click("fhjl");
		d.top(RecordActivity.class);
		assertEquals(5, rows(d));
		assertTrue(d.text().contains("运单号：5300000015"));
		// Each pull loads the next page: the first takes the list from 5 to 7 rows, the second
		// adds none, so the end of the data is reached without duplicating rows.
		d.pull("pullToRefreshView");
		assertEquals(7, rows(d));
		d.pull("pullToRefreshView");
		assertEquals(7, rows(d));
		// A keyword search replaces the list; a keyword with no match shows the empty-state text
		// instead of rows.
		d.type("searchKeywordEt", "杭州").enter("searchKeywordEt");
		assertEquals(1, rows(d));
		assertTrue(d.text().contains("运单号：5300000011"));
		d.type("searchKeywordEt", "拉萨").enter("searchKeywordEt");
		assertTrue(d.text().contains("您还没有发货记录"));
	}

	@Test
	public void receivedWaybillsShowTheirDetailTrackAndPieces() {
		Device d = home().click("shjl");
		assertEquals("收货记录", d.textOf("titleTv"));
		assertEquals(2, rows(d));
		// Row 1 is a single waybill; row 0 below is a parent whose pieces are listed under
		// "ll_zi_detail".
		d.item("recordList", 1).top(RecordReceiveDetailActivity.class);
		assertEquals("5300000021", d.textOf("wayBillNumTv"));
		assertEquals("陈五", d.textOf("receiveNameTv"));
		assertEquals("到付：25.0元", d.textOf("payTypeTv"));
		assertEquals("已签收，签收人：张三", d.textOf("newestGuijiTv"));
		d.back().item("recordList", 0).top(RecordReceiveDetailActivity.class);
		assertEquals("运单编号：5300000022", d.textOf("tv_mu_number"));
		d.item("ll_zi_detail", 0).top(ZiMuRecordReceiveDetailActivity.class);
		assertEquals("5300000023", d.textOf("wayBillNumTv"));
		assertEquals("到付：30元", d.textOf("payTypeTv"));
		// The piece still has an unpaid bill, so the action button is shown.
		assertTrue(d.view("operationBtn").isShown());

		// After one pull the list holds 7 rows, so index 5 is on the second page.
		d = home().click("fhjl").pull("pullToRefreshView").item("recordList", 5);
		d.top(RecordSendDetailActivity.class);
		assertEquals("货物：家具", d.textOf("goodsTv"));
		assertEquals("离开上海转运中心，发往广州转运中心", d.textOf("newestGuijiTv"));
		d.item("ll_zi_detail", 0).top(ZiMuRecordSendDetailActivity.class);
		assertEquals("重量：20.0KG", d.textOf("weightTv"));
		assertEquals("立即支付", d.textOf("operationBtn"));
	}

	@Test
	public void anOrderPlacedInTheAppIsListedAndCanBeCancelledWhileWaiting() {
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class);
		// Fills sender, receiver and weight from the first entry of each picker before committing.
		d.click("useSendAddrBookTv").item("send_list", 0).click("useReceiveAddrBookTv").item("send_list", 0);
		d.click("weightLayout").item("choiceList", 0).click("commitOrderBtn").top(MakeOrderSucActivity.class);
		JsonArray orders = d.server.data.getAsJsonArray("orders");
		// Takes the new order as the last element of the server's orders array, which relies on
		// new orders being appended.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		String number = order.get("orderNumber").getAsString();
		d.click("continueBtn").click("rightView").top(RecordActivity.class);
		assertEquals("订单记录", d.textOf("titleTv"));
		assertEquals("订单号：" + number, row(d, 0, "orderNum"));
		assertEquals("待受理", row(d, 0, "status"));
		d.item("recordList", 0).top(RecordSendDetailActivity.class);
		assertEquals("撤销订单", d.textOf("operationBtn"));
		// Counted before cancelling so the check after it proves the cancellation adds exactly one
		// message.
		int unread = com.brilarix.stubserver.MemberRoutes.unreadMessages(d.server, d.server.member(MEMBER));
		d.click("operationBtn");
		assertEquals("订单取消成功", d.lastToast());
		// order is the server's own JsonObject, so its status is read as the cancellation left it.
		assertEquals("CANCEL", order.get("orderStatus").getAsString());
		assertEquals(unread + 1, com.brilarix.stubserver.MemberRoutes.unreadMessages(d.server, d.server.member(MEMBER)));
		d.back().top(RecordActivity.class);
		assertEquals("订单号：" + number, row(d, 0, "orderNum"));
		assertEquals("已撤销", row(d, 0, "status"));
		// Its waybill has no bill: nothing to pay, in every list and detail.
		assertEquals("已付款", row(d, 0, "rightText"));
		d.item("recordList", 0).top(RecordSendDetailActivity.class);
		assertFalse(d.view("operationBtn").isShown());
	}

	@Test
	public void anOrderTheBranchHasTakenMeanwhileCannotBeCancelled() {
		// rightView on the order screen opens the order record list directly.
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class).click("rightView");
		d.item("recordList", 0).top(RecordSendDetailActivity.class);
		// Changes the status on the server after the detail has loaded, so the screen still offers
		// cancelling but the server refuses it and the status stays ACCEPT.
		find(d, "orders", "orderNumber", "DD00000001").addProperty("orderStatus", "ACCEPT");
		d.click("operationBtn");
		assertEquals("订单已受理，不能撤销", d.lastToast());
		assertEquals("ACCEPT", find(d, "orders", "orderNumber", "DD00000001").get("orderStatus").getAsString());
	}

	@Test
	public void aShipmentPaidWithAlipayIsShownPaid() {
		// Row 4 is waybill 5300000011 with 18.00 unpaid.
		Device d = home().click("fhjl").item("recordList", 4);
		d.top(RecordSendDetailActivity.class);
		d.click("operationBtn").top(PayActivity.class);
		assertEquals("18.00", d.textOf("moneyTv"));
		// With no result status set the payment fails, the detail screen returns and the bill is
		// unchanged.
		d.click("payBtn").top(RecordSendDetailActivity.class);
		assertEquals("支付失败", d.lastToast());
		assertEquals("18.00", unpaid(d, "5300000011"));
		assertTrue(d.view("operationBtn").isShown());

		// With status "9000" the same flow reports success and the server bill drops to 0.00.
		PayTask.testResultStatus = "9000";
		d.click("operationBtn").click("payBtn").top(RecordSendDetailActivity.class);
		assertEquals("支付成功", d.lastToast());
		assertEquals("0.00", unpaid(d, "5300000011"));
		assertFalse(d.view("operationBtn").isShown());
		d.back().top(RecordActivity.class);
		// The list row, reloaded on return, now reads as paid.
		assertEquals("已付款", row(d, 4, "rightText"));
		d.item("recordList", 4).top(RecordSendDetailActivity.class);
		assertFalse(d.view("operationBtn").isShown());
	}

	@Test
	public void aPiecePaidWithWechatIsReportedAndCannotBePaidAgain() {
		Device d = home().click("shjl").item("recordList", 0).item("ll_zi_detail", 0);
		d.click("operationBtn").click("wxLayout").click("payBtn").top(ZiMuRecordReceiveDetailActivity.class);
		assertEquals("支付失败", d.lastToast());
		assertEquals("30.00", unpaid(d, "5300000023"));

		// errCode 0 makes the WeChat flow succeed where the unset value failed.
		WXAPIFactory.testErrCode = 0;
		d.click("operationBtn").click("wxLayout").click("payBtn").top(ZiMuRecordReceiveDetailActivity.class);
		assertEquals("支付成功", d.lastToast());
		assertEquals("0.00", unpaid(d, "5300000023"));
		assertFalse(d.view("operationBtn").isShown());

		// The click still reaches the handler, and the server answers that the piece has no
		// pending bill, so a second payment is refused.
		d.back().item("ll_zi_detail", 0).click("operationBtn").top(ZiMuRecordReceiveDetailActivity.class);
		assertEquals("该运单没有待支付的账单", d.lastToast());
	}

	@Test
	public void aCourierIsRatedFromTheDetailAndTheRatingShowsNextTime() {
		Device d = home().click("shjl").item("recordList", 1).click("commentBtn");
		d.top(CommentDetailsActivity.class);
		assertEquals("王师傅", d.textOf("details_name"));
		// Submitting with no stars is refused with a toast.
		d.click("details_ok");
		assertEquals("请为每一项打分", d.lastToast());
		d.stars("details_rating_one", 5).stars("details_rating_two", 4).stars("details_rating_three", 5);
		d.tap("准时送达").tap("态度热情").click("details_ok");
		JsonObject rating = find(d, "ratings", "bill_number", "5300000021");
		// Ratings are stored at 20 per star: 4 stars on the second item gives 80, and 3 stars
		// gives 60 in the test below.
		assertEquals(80, rating.get("rate_atitude").getAsInt());
		assertEquals("sender", rating.get("shipper").getAsString());
		// Once submitted, the submit button is hidden; reopening shows the saved stars and tag
		// counts read-only.
		assertFalse(d.view("details_ok").isShown());
		d.back().click("commentBtn").top(CommentDetailsActivity.class);
		assertEquals(4f, ((android.widget.RatingBar) d.view("details_rating_two")).getRating(), 0);
		assertTrue(d.text().contains("准时送达+1 | 态度热情+1"));
		assertFalse(d.view("details_ok").isShown());
	}

	@Test
	public void myRatingsListReceivedAndSentWaybillsWithTheirState() {
		Device d = home().click("userLayout").click("user_comment_layout");
		d.top(CommentActivity.class);
		assertTrue(d.text().contains("5300000021 | 2015-11-14 | 未评价"));
		// The first page lists received waybills; swiping shows sent ones.
		d.swipe("comment_viewPager");
		assertTrue(d.text().contains("5300000013 | 2015-11-11 | 未评价"));
		d.tap("5300000013").stars("details_rating_one", 3).stars("details_rating_two", 3).stars("details_rating_three", 3);
		d.click("details_ok");
		assertEquals(60, find(d, "ratings", "bill_number", "5300000013").get("rate_service").getAsInt());
		// Backing out twice and reopening reloads the list, which now marks the waybill as rated.
		d.back().back().click("user_comment_layout").swipe("comment_viewPager");
		assertTrue(d.text().contains("5300000013 | 2015-11-11 | 已评价"));
		d.tap("5300000013").top(CommentDetailsActivity.class);
		assertEquals(3f, ((android.widget.RatingBar) d.view("details_rating_one")).getRating(), 0);
	}
}
