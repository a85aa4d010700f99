/*
 * Robolectric tests for ordering: the order form, drafts, the sender address book, the price
 * calculator, branch search and sharing. root() also opens the screens for EcappMoreTest. Each
 * test builds a Device, logs in when asked, and moves through screens by view id. It then checks
 * the UI and d.server.data, where orders sit in one array and coupons, drafts and senders sit in
 * arrays keyed by the member's uid. Helpers count list rows, read the newest order, pick an area
 * on a wheel and read the SMS share text.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.MapView;
import com.brilarix.dpapp.ui.view.wheelview.WheelView;
import com.brilarix.ecappactivites.common.BranchDetailActivity;
import com.brilarix.ecappactivites.common.BranchListAdapter;
import com.brilarix.ecappactivites.common.BranchSearchActivity;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.common.RoutePlanActivity;
import com.brilarix.ecappactivites.common.StartActivity;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappactivites.order.OrderSuccessActivity;
import com.brilarix.ecappactivites.order.MyWaybillDetailActivity;
import com.brilarix.ecappactivites.order.PostedListAdapter;
import com.brilarix.ecappactivites.profile.AddressEditActivity;
import com.brilarix.ecappactivites.profile.AddressListActivity;
import com.brilarix.ecappactivites.profile.DraftsListActivity;
import com.brilarix.ecappactivites.tools.PriceComputeActivity;
import com.brilarix.ecappdatamodel.PostedWaybillModel;
import com.brilarix.ecappdatamodel.ProvinceRepository;
import com.brilarix.host.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.brilarix.dpapp.EcappStartTest.guideSeen;
import static com.brilarix.dpapp.EcappStartTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EcappOrderTest {
	/**
	 * Phone used for login and to look up the member's uid in mine().
	 */
	private static final String MEMBER = "13800000000";

	/** A later run of the ecapp version (the guide was seen), logged in as phone unless null, on its root screen. */
	static Device root(String phone) {
		Device d = new Device();
		if (phone != null) d.ecappLoggedIn(phone);
		return guideSeen(d).launch(StartActivity.class);
	}

	/**
	 * Returns the unwrapped adapter itself rather than its count, so callers can cast it to the
	 * app's own adapter types.
	 */
	private static ListAdapter rows(Device d, String list) {
		ListAdapter a = ((PullToRefreshListView) d.view(list)).getRefreshableView().getAdapter();
		return ((HeaderViewListAdapter) a).getWrappedAdapter();
	}

	/**
	 * Looks up the data object under key, then the array under the member's uid; yields null when
	 * that uid has no array.
	 */
	private static JsonArray mine(Device d, String key) {
		return d.server.data.getAsJsonObject(key).getAsJsonArray(d.server.member(MEMBER).get("uid").getAsString());
	}

	/**
	 * The newest order is taken to be the last element appended; throws on an empty array.
	 */
	private static JsonObject lastOrder(Device d) {
		JsonArray orders = d.server.data.getAsJsonArray("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}

	/**
	 * The area picker reuses the wheel named "year" for the province, and only that wheel is
	 * moved, so city and district keep their defaults. Index 0 gives 上海市-上海市-黄浦区, index 2
	 * 浙江省-杭州市-西湖区 and index 3 北京市-北京市-东城区.
	 */
	private static void pickArea(Device d, String opener, int province) {
		d.click(opener);
		((WheelView) d.view("year")).setCurrentItem(province, false);
		d.click("btn_datetime_sure");
	}

	@Test
	public void anOrderTakesTheSenderFromTheShakeAndTheReceiverAndCouponFromTheMemberAndBecomesAWaybill() {
		Device d = root(MEMBER);
		d.click("index_btnOrder").top(DraftEditActivity.class);
		// The shake fills the sender address and area after name and phone are typed.
		d.type("order_etPosterName", "张三").type("order_etPosterPhone", MEMBER).shake();
		assertEquals("上海市黄浦区人民路1号", d.textOf("order_etPosterAddress"));
		assertEquals("上海市-上海市-黄浦区", d.textOf("order_tvPosterAreaName"));
		// Popup item 0 picks the receiver from the address list, whose first row is 赵六.
		d.click("order_btnAddReceiver").item("popupwindow", 0).top(AddressListActivity.class);
		d.item("address_listView", 0).top(DraftEditActivity.class);
		assertEquals("赵六", d.textOf("order_etReceiverName"));
		d.click("order_btnAddCoupon");
		AlertDialog coupons = (AlertDialog) ShadowDialog.getLatestDialog();
		// Only one coupon is offered to this member.
		assertEquals(1, coupons.getListView().getCount());
		shadowOf(coupons).clickOnItem(0);
		// A volume of 50*40*30 is 60000 cubic centimetres, sent as 0.06 cubic metres.
		d.type("order_etCargoName", "图书").type("order_etCargoWeight", "12.5").type("order_etCargoVolume", "50*40*30");
		d.click("btn_Submit").top(OrderSuccessActivity.class);

		JsonObject order = lastOrder(d);
		String[][] sent = { { "shipperName", "张三" }, { "contactCity", "上海市-上海市-黄浦区" }, { "receiverCustName", "赵六" },
				{ "receiverCustAddress", "建国路88号" }, { "couponNumber", "YH00000001" }, { "member", MEMBER },
				{ "userAddress", "上海市黄浦区人民路1号" } };
		// The field name is the failure message, so a mismatch names the field.
		for (String[] f : sent) assertEquals(f[0], f[1], order.get(f[0]).getAsString());
		assertEquals(12.5, order.get("totalWeight").getAsDouble(), 1e-9);
		assertEquals(0.06, order.get("totalVolume").getAsDouble(), 1e-9);
		// The member's first coupon has status "2" after the order uses it.
		assertEquals("2", mine(d, "coupons").get(0).getAsJsonObject().get("status").getAsString());

		d.click("orderSuccess_btnScan").top(RootActivity.class);
		assertEquals("我的运单", d.textOf("root_titleText"));
		PostedListAdapter posted = (PostedListAdapter) rows(d, "myWaybill_listView");
		int row = 0;
		while (!order.get("waybillNumber").getAsString().equals(((PostedWaybillModel) posted.getItem(row)).WaybillNumber)) row++;
		d.item("myWaybill_listView", row).top(MyWaybillDetailActivity.class);
		assertTrue(d.textOf("posted_weight"), d.textOf("posted_weight").startsWith("12.5"));
		d.back();
		tab(d, 0);
		d.click("index_btnOrder");
		// A new order form shows the sender name from the last order.
		assertEquals("张三", d.textOf("order_etPosterName"));
	}

	@Test
	public void theFormNamesTheFirstMissingFieldAsksLoggedOutUsersToLogInAndImportsContacts() {
		Device d = new Device().launch(DraftEditActivity.class);
		// Submitting while logged out offers the relogin dialog, which leads to the login screen;
		// the test then logs in and restarts the form.
		d.click("btn_Submit").click("dialog_relogin").top(LoginActivity.class);
		d.ecappLoggedIn(MEMBER).restart(new Intent(d.app(), DraftEditActivity.class));
		// Each step is an action and the toast expected after submitting: "" submits unchanged,
		// "id=value" types into a field and "area" picks province 0. The last two steps share a
		// toast because the receiver's data is still incomplete.
		String[][] steps = { { "", "请填写发货人姓名！" }, { "order_etPosterName=张三", "请填写正确的发件人手机号！" },
				{ "order_etPosterPhone=" + MEMBER, "请选择发货人城市" }, { "area", "请填写发货人详细地址" },
				{ "order_etPosterAddress=人民路1号", "请填写收货人信息" }, { "order_etReceiverName=李四", "请填写收货人信息" } };
		int orders = d.server.data.getAsJsonArray("orders").size();
		for (String[] step : steps) {
			if (step[0].equals("area")) pickArea(d, "order_btnAddPosterArea", 0);
			else if (!step[0].isEmpty()) d.type(step[0].split("=")[0], step[0].split("=")[1]);
			d.click("btn_Submit");
			// step[0] is the failure message, so a failure names the step.
			assertEquals(step[0], step[1], d.lastToast());
		}
		d.type("order_etReceiverPhone", "12345").click("btn_Submit");
		assertEquals("请填写正确的收件人联系电话！", d.lastToast());
		// No order reaches the server while the form is invalid.
		assertEquals(orders, d.server.data.getAsJsonArray("orders").size());

		// Registers OrderTest.Contacts under the contacts authority, so the picked contact URI
		// resolves.
		Robolectric.setupContentProvider(OrderTest.Contacts.class, "com.android.contacts");
		d.click("order_btnAddReceiver").item("popupwindow", 1);
		d.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("赵六", d.textOf("order_etReceiverName"));
		// The phone is filled with its +86 prefix kept.
		assertEquals("+8613900001111", d.textOf("order_etReceiverPhone"));
		assertEquals("中山路5号", d.textOf("order_etReceiverAddress"));
	}

	@Test
	public void draftsAreSavedListedReopenedEditedDeletedAndASubmittedDraftIsGone() {
		Device d = root(MEMBER);
		// The left button's popup item 0 saves the form as a draft.
		d.click("index_btnOrder").type("order_etReceiverName", "王五").click("leftBtn").item("popupwindow", 0);
		assertEquals("保存草稿成功", d.lastToast());
		d.top(RootActivity.class);
		tab(d, 2);
		d.click("myBrilarix_tvDrafts").top(DraftsListActivity.class);
		// The new draft is listed with one draft already in the data.
		assertEquals(2, rows(d, "drafts_listView").getCount());
		assertTrue(d.text().contains("收件人：王五"));

		d.item("drafts_listView", 0).top(DraftEditActivity.class);
		assertEquals("草稿箱", d.textOf("title"));
		assertEquals("王五", d.textOf("order_etReceiverName"));
		d.type("order_etReceiverName", "王小五").click("leftBtn").item("popupwindow", 0).top(DraftsListActivity.class);
		assertTrue(d.text().contains("收件人：王小五"));
		// Saving an edited draft replaces it, so the server still holds two.
		assertEquals(2, mine(d, "drafts").size());

		d.hold("drafts_listView", 0).click("myDialog_confirm");
		assertEquals("删除成功", d.lastToast());
		assertEquals(1, rows(d, "drafts_listView").getCount());
		d.item("drafts_listView", 0).top(DraftEditActivity.class);
		assertEquals("李四", d.textOf("order_etReceiverName"));
		d.click("btn_Submit").top(OrderSuccessActivity.class);
		// Submitting the remaining draft creates an order with its receiver and removes that
		// draft, leaving none.
		assertEquals("李四", lastOrder(d).get("receiverCustName").getAsString());
		assertEquals(0, mine(d, "drafts").size());
	}

	@Test
	public void theAddressBookListsAddsViewsEditsAndDeletesSenders() {
		Device d = root(MEMBER);
		tab(d, 2);
		d.click("myBrilarix_tvSent").top(AddressListActivity.class);
		// One sender address is listed before the test adds one.
		assertEquals(1, rows(d, "address_listView").getCount());
		d.click("rightBtn").top(AddressEditActivity.class);
		d.type("addressDetail_name", "王五").type("addressDetail_phone", "13600000000");
		pickArea(d, "addressDetail_area", 2);
		d.type("addressDetail_locAddress", "曙光路50号").click("rightBtn").top(AddressListActivity.class);
		assertEquals(2, rows(d, "address_listView").getCount());
		// Province index 2 gives the Hangzhou Xihu area, written in front of the street.
		assertTrue(d.text().contains("地址：浙江省杭州市西湖区曙光路50号"));

		d.item("address_listView", 1).top(AddressEditActivity.class);
		// An opened address is read-only until the right button switches to editing; saving turns
		// the button back to 编辑.
		assertFalse(d.view("addressDetail_name").isEnabled());
		d.click("rightBtn").type("addressDetail_name", "王小五").click("rightBtn");
		assertEquals("编辑", d.textOf("rightBtn"));
		d.back().top(AddressListActivity.class);
		assertTrue(d.text().contains("王小五"));

		d.hold("address_listView", 0).click("myDialog_confirm");
		assertEquals(1, rows(d, "address_listView").getCount());
		JsonArray posters = mine(d, "posters");
		assertEquals(1, posters.size());
		// Deleting row 0 leaves only the edited sender on the server.
		assertEquals("王小五", posters.get(0).getAsJsonObject().get("real_name").getAsString());
	}

	@Test
	public void thePriceComesFromTheRateTableAndOrderNowLogsInFirstWithCachedDistricts() {
		Device d = root(null);
		tab(d, 3);
		d.click("myTool_btnPriceCompute").top(PriceComputeActivity.class);
		pickArea(d, "priceCompute_posterArea", 0);
		pickArea(d, "priceCompute_receiverArea", 3);
		// E.g. 20 kg × 2.0 per kg × 1.2 = 48 for the first service, and 2 + 1 = 3 days for the
		// second.
		d.type("priceCompute_weight", "20").click("priceCompute_btnSearch");
		// Shanghai to Beijing: factor 1.2, 2 days; per kg 2.0 and 1.2 (minimum 15 and 10), +0 and +1 day.
		String shown = d.text();
		for (String s : new String[] { "卡车航班 | 2天 | 48元", "汽运长途 | 3天 | 28元" }) assertTrue(shown, shown.contains(s));
		// Picking the areas has cached five provinces.
		assertEquals(5, ProvinceRepository.getProvinces().size());

		d.click("priceCompute_btnOrder");
		// Ordering while logged out opens login with loginIn 10; after login the form carries both
		// areas.
		assertEquals(10, d.top(LoginActivity.class).getIntent().getIntExtra("loginIn", 0));
		d.type("login_etPhone", MEMBER).type("login_etPwd", "123456").click("loginBtn").top(DraftEditActivity.class);
		assertEquals("上海市-上海市-黄浦区", d.textOf("order_tvPosterAreaName"));
		assertEquals("北京市-北京市-东城区", d.textOf("order_tvReceiverAreaName"));
		// With districts gone from the server, picking a receiver area still works, so the names
		// come from what was cached earlier.
		d.server.data.remove("districts");
		pickArea(d, "order_btnAddReceiverArea", 2);
		assertEquals("浙江省-杭州市-西湖区", d.textOf("order_tvReceiverAreaName"));
	}

	@Test
	public void branchesAreFoundNearestFirstByKeywordOnTheMapWithDetailAndRoute() {
		Device d = root(null);
		d.click("index_btnDepartureSearch").top(BranchSearchActivity.class);
		BranchListAdapter list = (BranchListAdapter) rows(d, "departureListView");
		// Eight branches are listed, nearest first, starting with SH0001.
		assertEquals(8, list.getCount());
		assertEquals("SH0001", list.dataSources.get(0).BranchCode);
		for (int i = 1; i < list.getCount(); i++) assertTrue(list.dataSources.get(i - 1).Distance <= list.dataSources.get(i).Distance);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, null);
			// Each row's order button is enabled exactly when the branch's Business string starts
			// with '1'.
			assertEquals(list.dataSources.get(i).Business.charAt(0) == '1', row.findViewById(R.id.branch_btnOrder).isEnabled());
		}

		d.type("branchSearch_keywords", "西湖").enter("branchSearch_keywords");
		// The keyword filters the same adapter down to one branch.
		assertEquals(1, list.getCount());
		d.click("rightBtn");
		// The right button switches to the map and hides the list; back restores the list instead
		// of leaving the screen.
		assertEquals(View.GONE, d.view("departureListView").getVisibility());
		d.back().top(BranchSearchActivity.class);
		assertEquals(View.VISIBLE, d.view("departureListView").getVisibility());
		d.click("rightBtn").marker("bmapView", 0);
		// The map's info window is held in a non-public field, so its view is fetched by
		// reflection and clicked.
		Object infoWindow = ReflectionHelpers.getField(((MapView) d.view("bmapView")).getMap(), "infoWindow");
		((View) ReflectionHelpers.getField(infoWindow, "view")).performClick();
		d.settle();
		assertTrue(d.text().contains("浙江省杭州市西湖区曙光路50号"));
		d.click("branchPopup_btnNav").top(RoutePlanActivity.class);
		// The route screen's title is the branch name and address.
		assertEquals("杭州西湖营业部 浙江省杭州市西湖区曙光路50号", d.top().getTitle().toString());
		d.back().top(BranchSearchActivity.class);
		d.click("branchPopup_btnOrder");
		Intent login = d.top(LoginActivity.class).getIntent();
		// Ordering from the popup while logged out opens login with loginIn 1 and the branch code.
		assertEquals(1, login.getIntExtra("loginIn", 0));
		assertEquals("HZ0001", login.getStringExtra("BranchCode"));

		d.restart(new Intent(d.app(), BranchDetailActivity.class));
		// Only checks that the distance text contains a digit.
		assertTrue(d.textOf("branchDetail_distance").matches(".*\\d.*"));
		d.click("branchDetail_btnOrder").top(DraftEditActivity.class);
		// The branch detail's order button opens the form with the branch filled in.
		assertEquals("始发网点：杭州西湖营业部", d.textOf("order_branch"));
	}

	@Test
	public void theRootMenuAndTheOrderSuccessScreenShareTheServersTemplates() {
		Device d = root(MEMBER);
		String[] templates = new String[2];
		// Reads the app and order share templates from the server's config rows by config_code.
		for (JsonElement e : d.server.data.getAsJsonObject("ecapp").getAsJsonArray("config")) {
			String code = e.getAsJsonObject().get("config_code").getAsString();
			if (code.equals("SHARE_APP_TEMPLATE")) templates[0] = e.getAsJsonObject().get("config_value").getAsString();
			if (code.equals("SHARE_ORDER_TEMPLATE")) templates[1] = e.getAsJsonObject().get("config_value").getAsString();
		}
		JsonArray log = d.server.data.getAsJsonObject("ecapp").getAsJsonArray("action_log");
		d.click("root_rightBtn").item("popupwindow", 0);
		assertTrue(d.text().contains("朋友圈"));
		assertEquals(templates[0], sms(d));
		d.click("root_rightBtn").item("popupwindow", 0).item("gv_home_share", 0);
		// Grid item 0 starts WXEntryActivity, the second-to-last entry in d.chain.
		assertEquals("WXEntryActivity", d.chain.get(d.chain.size() - 2));
		int shared = log.size();
		d.top(RootActivity.class);
		d.click("root_rightBtn").item("popupwindow", 0).item("gv_home_share", 2);
		// Grid item 2 adds one action_log row with action_type "1".
		assertEquals(shared + 1, log.size());
		assertEquals("1", log.get(log.size() - 1).getAsJsonObject().get("action_type").getAsString());

		d.restart(new Intent(d.app(), OrderSuccessActivity.class)).click("orderSuccess_btnShare");
		// The order success screen shares with the order template instead of the app one.
		assertEquals(templates[1], sms(d));
	}

	/** Taps SMS in the open share menu; the body of the message the phone's SMS app is asked to send. */
	private static String sms(Device d) {
		AdapterView<?> grid = (AdapterView<?>) d.view("gv_home_share");
		// Position 4 in the share grid is the SMS entry.
		grid.performItemClick(null, 4, 4);
		// The started Intent is read before settle(); its data must be "smsto:".
		Intent sent = shadowOf(d.top()).getNextStartedActivity();
		d.settle();
		assertEquals("smsto:", sent.getDataString());
		return sent.getStringExtra("sms_body");
	}
}
