/*
 * Drives the waybill features of the ecapp against the fake server's data: search history, the
 * track screen, following, the member's posted and received lists, order detail and cancel,
 * copying into the order form, deletion, courier rating and scanning. Each test starts from
 * EcappOrderTest.root, which gives a later run, logged in when a phone is given, then waits for
 * RootActivity. Helpers read list rows through the wrapped adapter of a pull-to-refresh list and
 * find server orders by number. Assertions then check both the screens and the server JSON the app
 * changed.
 */
package com.brilarix.dpapp;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.common.ScanActivity;
import com.brilarix.ecappactivites.common.StartActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappactivites.order.MyWaybillDetailActivity;
import com.brilarix.ecappactivites.order.WaybillFollowActivity;
import com.brilarix.ecappactivites.order.WaybillSearchActivity;
import com.brilarix.ecappactivites.profile.EmployeeRateActivity;
import com.brilarix.ecappactivites.tools.OnlineAdjustmentS1Activity;
import com.brilarix.ecappdatamodel.PostedWaybillModel;
import com.brilarix.ecappdatamodel.ReceivedWaybillModel;
import com.brilarix.ecappdatamodel.TagModel;
import com.brilarix.host.Camera;
import com.brilarix.host.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.brilarix.dpapp.EcappOrderTest.root;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EcappWaybillTest {
	/**
	 * The member whose orders, follows and received waybills the fake server data holds.
	 */
	private static final String MEMBER = "13800000000";

	/** A later run of the ecapp (the guide was seen), logged in as the member when one is given. */
	private static Device started(String phone) {
		// A null phone leaves the app logged out.
		Device d = root(phone);
		d.top(RootActivity.class);
		return d;
	}

	private static Device search(Device d, String number) {
		// Must start on the index; a known number leaves WaybillFollowActivity on top.
		return d.click("index_btnWaybillSearch").type("waybill_etWaybillNo", number).click("waybill_btnSearch");
	}

	private static ListAdapter rows(Device d, String id) {
		// Unwraps the HeaderViewListAdapter so counts and positions skip header and footer rows.
		return ((HeaderViewListAdapter) ((PullToRefreshListView) d.view(id)).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static PostedWaybillModel posted(Device d, int row) {
		// Only valid while the posted list shows; the received list holds ReceivedWaybillModel and
		// the cast would fail.
		return (PostedWaybillModel) rows(d, "myWaybill_listView").getItem(row);
	}

	private static JsonObject order(Device d, String number) {
		// Returns the live server order, so assertions see the app's changes; an unknown number
		// fails with it as message.
		for (com.google.gson.JsonElement e : d.server.data.getAsJsonArray("orders"))
			if (e.getAsJsonObject().get("orderNumber").getAsString().equals(number)) return e.getAsJsonObject();
		throw new AssertionError(number);
	}

	@Test
	public void searchKeepsTheLastFiveDifferentNumbersAndOpensThem() {
		Device d = started(null);
		// History keeps distinct numbers, newest first, at most five. After the first five it is
		// 13,12,11,02,01; the repeated 01 is not moved; 14 then pushes out the oldest, 01, giving
		// 14,13,12,11,02.
		for (String n : new String[] { "5300000001", "5300000002", "5300000011", "5300000012", "5300000013", "5300000001", "5300000014" }) {
			search(d, n);
			d.top(WaybillFollowActivity.class);
			// Two backs leave the track and the search screen, so each search starts again from
			// the index.
			d.back().back();
		}
		d.click("index_btnWaybillSearch");
		ViewGroup history = (ViewGroup) d.view("waybill_searchedBills");
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < history.getChildCount(); i++) shown.append(((TextView) history.getChildAt(i)).getText()).append(' ');
		assertEquals("5300000014 5300000013 5300000012 5300000011 5300000002 ", shown.toString());
		d.tap("5300000012");
		assertEquals("5300000012", d.top(WaybillFollowActivity.class).getIntent().getStringExtra("WaybillNo"));
		assertEquals("运单查询", d.textOf("title"));
	}

	@Test
	public void theTrackShowsRecordsGpsRowsCourierCardsAndTheReturnBillAndAnUnknownNumberCloses() {
		Device d = search(started(null), "5300000001");
		assertEquals("已签收", d.textOf("waybillFollow_status1"));
		String text = d.text();
		assertTrue(text.contains("欢迎再次光临！"));
		assertTrue(text.contains("离开上海转运中心，发往北京转运中心"));
		assertTrue(text.contains("工作人员【李四】正在为您派送 | 13900000002"));
		assertTrue(text.contains("工作人员【王师傅】将上门取件 | 13900000001"));
		// The collapsed track hides this record until the expand label is tapped, after which the
		// label changes.
		assertFalse(text.contains("车辆行驶至江苏省徐州市"));
		d.tap("展开");
		assertTrue(d.text().contains("收起 | 11-06 14:00 | 车辆行驶至江苏省徐州市"));
		assertTrue(d.text().contains("该运单暂时没有返货记录！"));
		// 5300000012 has a return bill, unlike 5300000001.
		search(d.back().back(), "5300000012");
		assertEquals("返货单号：5300000032", d.textOf("waybillFollow_tvWaybillNO3"));
		assertTrue(d.text().contains("苏州园区营业部 返单已收件"));
		assertTrue(d.text().contains("工作人员【李四】将上门取件"));
		// An unknown number toasts and closes the track, leaving the search screen on top.
		search(d.back().back(), "5399999999");
		assertEquals("您查询的运单不存在！", d.lastToast());
		d.top(WaybillSearchActivity.class);
	}

	@Test
	public void followingAddsToTheIndexListAndALongPressUnfollows() {
		Device d = search(started(MEMBER), "5300000021");
		d.click("waybillFollow_btnFollow");
		assertEquals("关注成功", d.lastToast());
		// A second follow is refused, so the index later shows 3 rows, not 4.
		d.click("waybillFollow_btnFollow");
		assertEquals("您已关注过该运单", d.lastToast());
		d.restart(new android.content.Intent(d.app(), StartActivity.class)).top(RootActivity.class);
		assertEquals(3, rows(d, "index_waybillListView").getCount());
		// Unfollowing row 0 removes it on the server too; the two follows left are 5300000002 and
		// 5300000021.
		d.hold("index_waybillListView", 0).click("myDialog_confirm");
		assertEquals(2, rows(d, "index_waybillListView").getCount());
		JsonArray follows = d.server.data.getAsJsonObject("ecapp").getAsJsonObject("follows").getAsJsonArray(MEMBER);
		assertEquals("[\"5300000002\",\"5300000021\"]", follows.toString());
	}

	@Test
	public void postedWaybillsAreTheMembersOrdersAndShipmentsPagedAndFiltered() {
		Device d = started(MEMBER);
		// Copies numbered DD00000005 to DD00000007 get createTime 1446000000000 minus 5, 6 and 7,
		// so DD00000007 is the oldest and sorts last, past the first page of 10.
		for (int i = 5; i <= 7; i++) {
			JsonObject copy = order(d, "DD00000003").deepCopy();
			copy.addProperty("orderNumber", "DD0000000" + i);
			copy.addProperty("createTime", 1446000000000L - i);
			d.server.data.getAsJsonArray("orders").add(copy);
		}
		d.click("index_btnMore");
		assertEquals(10, rows(d, "myWaybill_listView").getCount());
		assertEquals("DD00000001", posted(d, 0).OrderNumber);
		assertEquals("5300000015", posted(d, 1).WaybillNumber);
		// Shipments without an order have an empty OrderNumber.
		assertEquals("", posted(d, 1).OrderNumber);
		assertEquals("武汉市", posted(d, 1).ReceiverCustCity);
		d.type("myWaybill_keyWords", "杭州");
		// The keyword filter runs on Enter; 杭州 matches two rows.
		d.view("myWaybill_keyWords").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		d.settle();
		assertEquals(2, rows(d, "myWaybill_listView").getCount());
		assertEquals("DD00000002", posted(d, 1).OrderNumber);
		d.type("myWaybill_keyWords", "");
		d.view("myWaybill_keyWords").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// With the filter cleared, pull is expected to load the next page: 12 rows, the oldest
		// copy last.
		d.settle().pull("myWaybill_listView");
		assertEquals(12, rows(d, "myWaybill_listView").getCount());
		assertEquals("DD00000007", posted(d, 11).OrderNumber);
	}

	@Test
	public void aPostedWaybillShowsItsPartiesGoodsTrackAndReturnBill() {
		Device d = started(MEMBER).click("index_btnMore");
		assertEquals("5300000012", posted(d, 4).WaybillNumber);
		d.item("myWaybill_listView", 4).top(MyWaybillDetailActivity.class);
		assertEquals("张三\n13800000000\n人民路1号", d.textOf("posted_poster"));
		// This receiver has no address, so the text ends with a newline.
		assertEquals("周九\n13400000000\n", d.textOf("posted_receiver"));
		assertEquals("样品", d.textOf("posted_name"));
		assertEquals("月结", d.textOf("posted_paymentType"));
		// A signed waybill can't be cancelled.
		assertFalse(d.view("posted_btnCancel").isEnabled());
		assertTrue(d.text().contains("已签收，签收人：周九"));
		assertTrue(d.text().contains("苏州园区营业部 返单已收件"));
	}

	@Test
	public void aWaitingOrderCancelsFromItsDetail() {
		Device d = started(MEMBER).click("index_btnMore");
		// Row 0 is DD00000001, a waiting order that can still be cancelled.
		d.item("myWaybill_listView", 0).top(MyWaybillDetailActivity.class);
		assertTrue(d.textOf("posted_receiver").startsWith("钱八\n13500000000"));
		d.click("posted_btnCancel");
		assertEquals("撤销成功!", d.lastToast());
		d.top(RootActivity.class);
		// getView builds a fresh row view, so the label reflects the adapter's current item after
		// the cancel.
		assertEquals("已撤销", ((TextView) rows(d, "myWaybill_listView").getView(0, null, null).findViewById(R.id.postedItem_status)).getText().toString());
		assertEquals("CANCEL", order(d, "DD00000001").get("orderStatus").getAsString());
	}

	@Test
	public void copyingAnOrderFillsTheOrderForm() {
		// The order button on the detail opens DraftEditActivity filled with that order's parties.
		Device d = started(MEMBER).click("index_btnMore").item("myWaybill_listView", 0).click("posted_btnOrder");
		d.top(DraftEditActivity.class);
		assertEquals("张三", d.textOf("order_etPosterName"));
		assertEquals("钱八", d.textOf("order_etReceiverName"));
		assertEquals("13500000000", d.textOf("order_etReceiverPhone"));
		assertEquals("文三路10号", d.textOf("order_etReceiverAddress"));
	}

	@Test
	public void receivedWaybillsComeByTheMembersPhoneAndOpenTheirDetail() {
		// Received rows are waybills sent to the member's phone; two are expected.
		Device d = started(MEMBER).click("index_btnMore").click("myWaybill_receivedBtn");
		ListAdapter list = rows(d, "myWaybill_listView");
		assertEquals(2, list.getCount());
		ReceivedWaybillModel first = (ReceivedWaybillModel) list.getItem(0);
		assertEquals("5300000021", first.WaybillNo);
		assertEquals("北京市", first.Departure);
		assertEquals("SIGNSUCCESS", first.WaybillStatus);
		d.item("myWaybill_listView", 0);
		// Received rows open the track with type 2.
		assertEquals(2, d.top(WaybillFollowActivity.class).getIntent().getIntExtra("type", 0));
		assertEquals("运单号：5300000021", d.textOf("waybillFollow_tvWaybillNO2"));
		assertEquals("支付方式：到付", d.textOf("waybillFollow_tvPayment"));
	}

	@Test
	public void deletedRowsLeaveTheMembersListsForGood() {
		Device d = started(MEMBER).click("index_btnMore");
		assertEquals("DD00000003", posted(d, 6).OrderNumber);
		d.hold("myWaybill_listView", 6).click("myDialog_confirm");
		d.hold("myWaybill_listView", 0).click("myDialog_confirm");
		assertEquals(7, rows(d, "myWaybill_listView").getCount());
		d.click("myWaybill_receivedBtn").hold("myWaybill_listView", 1).click("myDialog_confirm");
		assertEquals(1, rows(d, "myWaybill_listView").getCount());
		// Deletions survive a restart: 7 rows, no DD00000003, starting with shipment 5300000015.
		d.restart(new android.content.Intent(d.app(), StartActivity.class)).click("index_btnMore");
		assertEquals(7, rows(d, "myWaybill_listView").getCount());
		for (int i = 0; i < 7; i++) assertNotEquals("DD00000003", posted(d, i).OrderNumber);
		assertEquals("5300000015", posted(d, 0).WaybillNumber);
		d.click("myWaybill_receivedBtn");
		assertEquals("5300000021", ((ReceivedWaybillModel) rows(d, "myWaybill_listView").getItem(0)).WaybillNo);
		// Deleting only hides the row; the server order keeps its WAIT_ACCEPT status.
		assertEquals("WAIT_ACCEPT", order(d, "DD00000001").get("orderStatus").getAsString());
	}

	@Test
	public void aCourierIsRatedFromTheTrack() {
		Device d = search(started(MEMBER), "5300000021").click("emp_portrait");
		d.top(EmployeeRateActivity.class);
		assertEquals("王师傅", d.textOf("employee_name"));
		assertEquals("4.5星", d.textOf("employee_rated"));
		// Stars 5, 4 and 3 are sent as 100, 80 and 60, 20 points a star, and grid item 1 sends tag
		// T2.
		d.stars("service_ratingbar", 5).stars("atitude_ratingbar", 4).stars("professional_ratingbar", 3).item("gridv_tags", 1);
		d.click("employee_btnCommit");
		assertEquals("评论提交成功！", d.lastToast());
		d.top(WaybillFollowActivity.class);
		JsonArray ratings = d.server.data.getAsJsonArray("ratings");
		// The newest rating is the last element of the server array.
		JsonObject rating = ratings.get(ratings.size() - 1).getAsJsonObject();
		assertEquals("E1001|5300000021|100|80|60|[\"T2\"]", rating.get("emp_id").getAsString() + "|" + rating.get("bill_number").getAsString()
				+ "|" + rating.get("rate_service") + "|" + rating.get("rate_atitude") + "|" + rating.get("rate_professional") + "|" + rating.get("tag_list"));
	}

	@Test
	public void theEarlierRatingShowsAndOnlyTheWaybillsPartiesRateItsCouriersOnce() {
		Device d = started(MEMBER);
		// Launched with extras: E1002 already has a rating for 5300000001, so its stars and tag
		// state load.
		d.launch(new android.content.Intent(d.app(), EmployeeRateActivity.class).putExtra("empid", "E1002").putExtra("waybillNo", "5300000001"));
		assertEquals(5f, ((RatingBar) d.view("service_ratingbar")).getRating(), 0.01);
		assertEquals(4f, ((RatingBar) d.view("atitude_ratingbar")).getRating(), 0.01);
		TagModel first = (TagModel) ((android.widget.GridView) d.view("gridv_tags")).getAdapter().getItem(0);
		assertTrue(first.IsActive);
		assertEquals(1, first.TotalCount);
		// Three rejections follow, each with its own toast: a repeat rating, a waybill the member
		// isn't party to, and a missing score; none adds a server row.
		d.click("employee_btnCommit");
		assertEquals("该运单已评价过了", d.lastToast());
		d.launch(new android.content.Intent(d.app(), EmployeeRateActivity.class).putExtra("empid", "E1002").putExtra("waybillNo", "5300000002"));
		d.stars("service_ratingbar", 5).stars("atitude_ratingbar", 5).stars("professional_ratingbar", 5).click("employee_btnCommit");
		assertEquals("只能评价您收发运单的快递员", d.lastToast());
		d.launch(new android.content.Intent(d.app(), EmployeeRateActivity.class).putExtra("empid", "E1002").putExtra("waybillNo", "5300000021"));
		d.stars("service_ratingbar", 5).click("employee_btnCommit");
		assertEquals("请为每一项打分", d.lastToast());
		assertEquals(1, d.server.data.getAsJsonArray("ratings").size());
	}

	@Test
	public void scanningOpensTheTrackOrHandsTheNumberToTheClaimsForm() {
		// The root's right button opens a popup whose item 2 starts ScanActivity with type 0.
		Device d = started(null).click("root_rightBtn").item("popupwindow", 2);
		assertEquals(0, d.top(ScanActivity.class).getIntent().getIntExtra("type", -1));
		Camera.scan(d, "5300000001");
		assertEquals("运单号：5300000001", d.textOf("waybillFollow_tvWaybillNO1"));
		d.back().click("index_btnWaybillSearch").click("waybillSearch_btnScan");
		// An empty scan leaves the scanner open.
		Camera.scan(d, "");
		d.top(ScanActivity.class);
		Camera.scan(d, "5300000002");
		assertEquals("运输中", d.textOf("waybillFollow_status1"));
		// From the claims form, the scanned number fills its waybill field instead of opening the
		// track.
		d.launch(OnlineAdjustmentS1Activity.class).click("onlineAdjustment1_btnScan");
		Camera.scan(d, "5300000021");
		assertEquals("5300000021", d.top(OnlineAdjustmentS1Activity.class).etWaybillNo.getText().toString());
	}
}
