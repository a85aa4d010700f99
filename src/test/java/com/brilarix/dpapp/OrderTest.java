/*
 * Exercises placing orders and the price and tool screens against the Device's server. Tests fill
 * MakeOrderActivity through its fields and choice lists, submit, and check the last entry the
 * server stored under orders, waybills or drafts. Helpers do the shared steps: sender fills a
 * valid sender, picker opens the area picker and waits for it, spin turns a wheel to a row, route
 * sets a price route, and page checks a shown web page against the server's copy. Contacts answers
 * the lookups made when the sender is taken from the phone's contacts.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderSucActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.brilarix.dpapp.ui.activity.home.tool.PriceActivity;
import com.brilarix.dpapp.ui.activity.home.tool.ToolActivity;
import com.brilarix.dpapp.ui.activity.more.AboutActivity;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.draft.DraftActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionActivity;
import com.brilarix.dpapp.ui.view.timewheelview.WheelView;
import com.brilarix.host.Device;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * The member phone number used to log in and expected in stored orders.
	 */
	static final String MEMBER = "13800000000";

	@Test
	public void aMemberPlacesAnOrderAndItsWaybillIsInTheShipmentRecords() {
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class);
		sender(d, "张三", MEMBER);
		d.click("showMoreLayout").type("receiveNameEt", "李四").type("receivePhoneEt", "13722223333");
		picker(d, "receiveCityTv");
		// Row 3 of the province wheel is expected to give 北京市 with its first city and area.
		spin(d, "city_wheel_one", 3);
		d.click("city_ok").type("receiveAddressEt", "建国路88号").type("goodsNameEt", "图书").type("goodsCountEt", "3");
		// Insured amount 500, then goods-money choice 1 with 200, return-bill choice 1 and
		// delivery choice 2; each choice is expected to be stored as the code checked below.
		d.type("baoJiaMoneyEt", "500").click("goodMoneyChooseLayout").item("choiceList", 1).type("goodsMoneyEt", "200");
		d.click("fanDanLayout").item("choiceList", 1).click("sendGoodsLayout").item("choiceList", 2);
		d.click("commitOrderBtn").top(MakeOrderSucActivity.class);

		JsonObject order = last(d, "orders");
		assertEquals(MEMBER, order.get("member").getAsString());
		assertEquals("北京市 - 北京市 - 东城区", order.get("receiverCustCity").getAsString());
		// Field names as the server stores them. totalWeight 16 is what the weight choice made in
		// sender is expected to store.
		String[][] sent = { { "totalWeight", "16" }, { "goodsNumber", "3" }, { "insuredAmount", "500" },
				{ "reciveLoanType", "INTRADAY" }, { "reviceMoneyAmount", "200" }, { "returnBillType", "CUSTOMER_SIGNED_FAX" },
				{ "deliveryMode", "PICKSELF" }, { "orderStatus", "WAIT_ACCEPT" } };
		for (String[] f : sent) assertEquals(f[0], f[1], order.get(f[0]).getAsString());
		JsonObject waybill = last(d, "waybills");
		String number = waybill.get("waybillNum").getAsString();
		assertEquals(number, order.get("waybillNumber").getAsString());
		// The waybill starts with one shipping record, and its number links it to the order.
		assertEquals(1, waybill.getAsJsonArray("shipping_record").size());

		d.click("otherBtn").top(RecordActivity.class);
		assertTrue(d.text().contains(number));
		d.launch(SearchActivity.class).type("queryEt", number).click("rightView").top(SearchDetailActivity.class);
		assertTrue(d.text().contains("已开单"));
	}

	@Test
	public void addressBooksAndACouponFillTheMembersForm() {
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class);
		// The form shows the server's coupon count for the member, and placing the order is
		// expected to use one coupon.
		int coupons = d.server.member(MEMBER).get("coupon").getAsInt();
		assertEquals(coupons + "张可用", d.textOf("yhqNumTv"));
		d.click("useSendAddrBookTv").top(SendActivity.class);
		// Item 0 of each book fills that side of the form and returns to it.
		d.item("send_list", 0).top(MakeOrderActivity.class);
		d.click("useReceiveAddrBookTv").top(ReceiptActivity.class);
		d.item("send_list", 0).top(MakeOrderActivity.class);
		d.click("yhqLoginLayout").top(CouponActivity.class);
		d.tap("YH00000001").top(MakeOrderActivity.class);
		assertEquals("YH00000001", d.textOf("yhqEt"));
		d.click("weightLayout").item("choiceList", 0).click("commitOrderBtn").top(MakeOrderSucActivity.class);
		JsonObject order = last(d, "orders");
		// The stored fields must come from the first rows of the two books and from the picked
		// coupon.
		String[][] sent = { { "shipperName", "张三" }, { "contactCity", "上海市 - 上海市 - 黄浦区" }, { "receiverCustName", "赵六" },
				{ "receiverCustMobile", "13700000000" }, { "receiverCustAddress", "建国路88号" }, { "couponNumber", "YH00000001" } };
		for (String[] f : sent) assertEquals(f[0], f[1], order.get(f[0]).getAsString());
		// The member's coupon count on the server drops by one.
		assertEquals(coupons - 1, d.server.member(MEMBER).get("coupon").getAsInt());
		// Back from the success page opens a new form, which back then leaves.
		d.back().top(MakeOrderActivity.class);
		d.back();
		assertFalse(d.top() instanceof MakeOrderSucActivity);
	}

	@Test
	public void anAnonymousOrderNeedsTheCodeSentToItsPhone() {
		// Registered as the contacts provider so the lookups for the picked contact reach Contacts
		// below.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Device d = new Device().launch(MakeOrderActivity.class);
		d.click("sendPhoneBookLayout");
		// onActivityResult is protected in Activity, so it is called through reflection with
		// request code 1 and the URI for contact 7, as the contacts picker would answer.
		ReflectionHelpers.callInstanceMethod(Activity.class, d.top(), "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, 1),
				ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
				ReflectionHelpers.ClassParameter.from(Intent.class,
						new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7"))));
		assertEquals("赵六", d.textOf("sendNameEt"));
		// The stored number +86 139-0000-1111 is expected with the country prefix and separators
		// dropped.
		assertEquals("13900001111", d.textOf("sendPhoneEt"));
		// The street comes from the data4 column, where structured postal data keeps the street.
		assertEquals("中山路5号", d.textOf("sendAddressEt"));
		picker(d, "sendCityTv").click("city_ok").click("weightLayout").item("choiceList", 0);
		d.type("phoneEt", "13900001111").click("sendVerifyCodeTv");
		// The code the server stored for the phone when it was sent.
		String code = d.server.data.getAsJsonObject("sms_codes").getAsJsonObject("13900001111").get("code").getAsString();

		int orders = d.server.data.getAsJsonArray("orders").size();
		// Picks whichever of 111111 and 000000 differs from the real code, so the first submit is
		// always wrong.
		d.type("verifyCodeEt", code.equals("000000") ? "111111" : "000000").click("commitOrderBtn");
		assertEquals("验证码错误", d.lastToast());
		// A refused submit must not leave the progress overlay up.
		assertEquals(View.GONE, d.view("progressLayout").getVisibility());
		d.type("verifyCodeEt", code).type("yhqEt", "YH00000001").click("commitOrderBtn");
		// An anonymous order may not use a coupon, and neither refusal stores an order.
		assertEquals("优惠券不可用", d.lastToast());
		assertEquals(orders, d.server.data.getAsJsonArray("orders").size());

		// Clearing the coupon lets the order through. With nobody logged in, the success page
		// offers a login and the order is stored with an empty member.
		d.type("yhqEt", "").click("commitOrderBtn").top(MakeOrderSucActivity.class);
		assertTrue(d.textOf("otherBtn").startsWith("登录"));
		JsonObject order = last(d, "orders");
		assertEquals("", order.get("member").getAsString());
		assertEquals("13900001111", order.get("deliverMobile").getAsString());
		assertEquals("赵六", order.get("shipperName").getAsString());
	}

	@Test
	public void missingOrWrongFieldsGetTheFormsOwnMessages() {
		Device d = new Device().launch(MakeOrderActivity.class);
		int orders = d.server.data.getAsJsonArray("orders").size();
		// Each step applies one input and submits, expecting the toast for the first check that
		// still fails. An empty step changes nothing, field=value types into that field, and city
		// and weight use the picker and the weight list. For example, 12345 is still refused as a
		// phone, insured 50 fails the 100 minimum while 100 passes, and goods money 5 fails the 10
		// minimum.
		String[][] steps = { { "", "请填写发货人姓名！" }, { "sendNameEt=王五", "请填写发货人电话！" },
				{ "sendPhoneEt=12345", "请填写发货人电话！" }, { "sendPhoneEt=13911112222", "请填写发货人城市！" },
				{ "city", "请填写发货人详细地址！" }, { "sendAddressEt=人民路1号", "请选择货物重量！" },
				{ "weight", "请输入验证码！" }, { "baoJiaMoneyEt=50", "保价金额>=100元" },
				{ "baoJiaMoneyEt=100", "请输入验证码！" }, { "goodsMoneyEt=5", "代收货款金额>=10元" } };
		for (String[] step : steps) {
			if (step[0].equals("city")) picker(d, "sendCityTv").click("city_ok");
			else if (step[0].equals("weight")) d.click("weightLayout").item("choiceList", 0);
			else if (!step[0].isEmpty()) d.type(step[0].split("=")[0], step[0].split("=")[1]);
			d.click("commitOrderBtn");
			// The step text is the failure message, so a failure names its step.
			assertEquals(step[0], step[1], d.lastToast());
		}
		d.top(MakeOrderActivity.class);
		// No step may store an order.
		assertEquals(orders, d.server.data.getAsJsonArray("orders").size());
	}

	@Test
	public void leavingTheFormSavesADraftThatReopensIt() {
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class);
		sender(d, "张三", MEMBER);
		d.click("showMoreLayout").type("receiveNameEt", "王小二").type("goodsNameEt", "茶叶");
		d.click("goodMoneyChooseLayout").item("choiceList", 2).click("fanDanLayout").item("choiceList", 2);
		// Back with choice 0 saves the draft and closes the form, which leaves the stack empty.
		d.click("leftView").item("choiceList", 0);
		assertEquals("草稿保存成功", d.lastToast());
		assertTrue(d.stack.isEmpty());

		d.launch(DraftActivity.class);
		ListView list = (ListView) d.view("draft_list");
		// Two drafts, the one just saved and one the member already had, listed newest first.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(d.text().indexOf("王小二") < d.text().indexOf("李四"));
		d.tap("王小二").top(MakeOrderActivity.class);
		assertEquals("张三", d.textOf("sendNameEt"));
		assertEquals("上海市 - 上海市 - 黄浦区", d.textOf("sendCityTv"));
		// Reopening restores each field, including choices, which show as their list text.
		assertEquals("（大于）>15KG", d.textOf("weightTv"));
		assertEquals("茶叶", d.textOf("goodsNameEt"));
		assertEquals("无", d.textOf("goodsMoneyNameTv"));
		assertEquals("签收单原件返回", d.textOf("fandanTv"));

		// The second member is a copy of the first with another uid and phone. Drafts belong to
		// their member, so this member must not see the first member's draft.
		JsonObject other = d.server.member(MEMBER).deepCopy();
		other.addProperty("uid", "10099");
		d.server.data.getAsJsonObject("members").add("13800000099", other);
		d.loggedIn("13800000099").launch(DraftActivity.class);
		assertFalse(d.text().contains("王小二"));
	}

	@Test
	public void theDistrictTreeLoadsOnceThenComesFromTheCache() {
		Device d = new Device().launch(PriceActivity.class);
		picker(d, "price_city_send_layout");
		// Province row 4 and city row 1 are expected to be 广东省 and 深圳市, taken with the first area.
		spin(d, "city_wheel_one", 4);
		spin(d, "city_wheel_two", 1);
		d.click("city_ok");
		assertEquals("广东省 - 深圳市 - 南山区", d.textOf("price_city_send"));
		// Empties the server's districts after the first load. The picker still lists provinces
		// after a restart, so they must come from the app's cache, and confirming at once takes
		// the first area.
		d.server.data.add("districts", new JsonArray());
		d.restart(new Intent(d.app(), MakeOrderActivity.class));
		picker(d, "sendCityTv");
		assertTrue(d.text().contains("广东省"));
		d.click("city_ok");
		assertEquals("上海市 - 上海市 - 黄浦区", d.textOf("sendCityTv"));
	}

	@Test
	public void priceAndTransitTimeWithoutAndWithWeight() {
		Device d = new Device().launch(ToolActivity.class).click("tool_price");
		route(d, 0, 3);
		d.click("price_ok");
		// With no weight, only the rates show. At 20 kg, 2.40×20 = 48.00 and 1.44×20 = 28.80, each
		// above its minimum.
		assertTrue(d.text().contains("各产品参考时效 | 卡车航班 | 2.40元/公斤 480.00元/方 | 最低15.00元 | 2天 | 汽运长途 | 1.44元/公斤 288.00元/方 | 最低10.00元 | 3天"));
		d.type("price_kg", "20").click("price_ok");
		assertTrue(d.text().contains("各产品参考运费及时效 | 卡车航班 | 48.00元 | 48.00元 | 汽运长途 | 28.80元 | 28.80元"));
		d.click("price_right").top(MakeOrderActivity.class);
	}

	@Test
	public void pricesFollowTheRouteTheVolumeAndTheExtras() {
		Device d = new Device().launch(PriceActivity.class);
		route(d, 0, 3);
		// 0.5 cubic metres at 480.00 per cubic metre gives 240.00 for the first product.
		d.type("price_cm", "0.5").click("price_ok");
		assertTrue(d.text().contains("卡车航班 | 240.00元 | 240.00元"));
		d.type("price_more_kg", "1000").click("price_more_type_layout").item("bottom_list", 1);
		d.type("price_more_price", "200").click("price_more_back_layout").item("bottom_list", 2).click("price_ok");
		// Extra weight 1000, type 1, price 200 and return choice 2 raise the second column to
		// 264.00; type 0 gives 262.00 instead.
		assertTrue(d.text().contains("卡车航班 | 240.00元 | 264.00元"));
		d.click("price_more_type_layout").item("bottom_list", 0).click("price_ok");
		assertTrue(d.text().contains("卡车航班 | 240.00元 | 262.00元"));
		// 1000.5 kg must price the same as 1000.
		d.type("price_more_kg", "1000.5").click("price_ok");
		assertTrue(d.text().contains("卡车航班 | 240.00元 | 262.00元"));
		// Route 4 to 1 has no rate, so the answer is a toast.
		route(d, 4, 1);
		d.click("price_ok");
		assertEquals("没有该时效详情，请去当地营业部了解", d.lastToast());
	}

	@Test
	public void toolAgreementAndCreditsPagesOpenTheServersPages() throws Exception {
		Device d = new Device().loggedIn(MEMBER).launch(ToolActivity.class);
		// Each row holds the button id, the title the page must show and the page's path on the
		// server.
		String[][] pages = { { "tool_transport", "运输要求", "/h5/index.html#/requirement" },
				{ "tool_product", "产品介绍", "/h5/index.html#/product" },
				{ "tool_service", "增值服务", "/h5/index.html#/addservices" } };
		for (String[] p : pages) {
			d.click(p[0]);
			page(d, p[1], p[2]);
			d.back();
		}
		d.launch(AboutActivity.class).click("xieyiLayout");
		page(d, "用户协议", "/h5/templates/agreement/agreement.html");
		d.launch(new Intent(d.app(), FractionActivity.class).putExtra("USER_FRACTION", "120")).click("fraction_question");
		page(d, "如何获取积分", "/h5/index.html#/credits");
	}

	@Test
	public void anErrorReplyTakesTheProgressOverlayDown() {
		Device d = new Device().loggedIn(MEMBER).launch(MakeOrderActivity.class);
		sender(d, "张三", MEMBER);
		// Points the API at a path under the server base that is expected to fail, so the submit
		// gets an error reply.
		UrlConfig.ApiServer = d.server.base() + "/gone";
		d.click("commitOrderBtn");
		d.top(MakeOrderActivity.class);
		assertEquals(View.GONE, d.view("progressLayout").getVisibility());
		assertEquals(d.app().getString(R.string.http_failure), d.lastToast());
	}

	/** Fills the sender with the picker's first area and a weight over 15 kg. */
	private static void sender(Device d, String name, String phone) {
		d.type("sendNameEt", name).type("sendPhoneEt", phone);
		picker(d, "sendCityTv").click("city_ok");
		// Choice 1 of the weight list; the first test expects it stored as totalWeight 16.
		d.type("sendAddressEt", "人民路1号").click("weightLayout").item("choiceList", 1);
	}

	/** Chooses departure and arrival by province row in the price screen's pickers. */
	private static void route(Device d, int from, int to) {
		// Departure and arrival each take the first city and area of their province row.
		picker(d, "price_city_send_layout");
		spin(d, "city_wheel_one", from);
		d.click("city_ok");
		picker(d, "price_city_receipt_layout");
		spin(d, "city_wheel_one", to);
		d.click("city_ok");
	}

	/** Opens the province/city/area picker; the app reads its cache on a thread of its own, so this waits for it. */
	private static Device picker(Device d, String id) {
		d.click(id);
		// Polls up to 100 times, sleeping 100 ms and settling each time (about ten seconds), until
		// the picker title shows. It returns d either way, so a slow picker fails at the caller's
		// next step.
		for (int i = 0; i < 100 && !d.text().contains("选择省市区"); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// The interrupt is rethrown unchecked so callers need no throws clause.
				throw new RuntimeException(e);
			}
			d.settle();
		}
		return d;
	}

	/** Turns a wheel of the picker to row n and lets it come to rest. */
	private static void spin(Device d, String wheel, int n) {
		WheelView w = (WheelView) d.view(wheel);
		// Scrolls by n rows of the first row's height; with rows 40 px high, n 3 is 120 px.
		w.scrollTo(0, n * ((ViewGroup) w.getChildAt(0)).getChildAt(0).getHeight());
		// The ACTION_UP ends the scroll as a lifted finger would, and the 200 ms wait gives the
		// wheel time to finish.
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		d.waitFor(200);
	}

	/** The web page shown has this title and the server's address, and the server serves it. */
	private static void page(Device d, String title, String path) throws Exception {
		d.top(WebviewActivity.class);
		assertTrue(d.text().contains(title));
		// uservipwebView is the WebView in WebviewActivity.
		String url = shadowOf((WebView) d.view("uservipwebView")).getLastLoadedUrl();
		assertEquals(d.server.base() + path, url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// The whole body, read as one token, must contain the title, which shows the server serves
		// the page itself.
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(title));
		in.close();
	}

	private static JsonObject last(Device d, String key) {
		JsonArray list = d.server.data.getAsJsonArray(key);
		// The newest entry, which is the one the tested action appended.
		return list.get(list.size() - 1).getAsJsonObject();
	}

	/** The phone's contacts as the picker's answer is read: one contact with a number and a street. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			// Three lookups are told apart by path: the contact itself with its phone flag, its
			// phone number, and its postal data read from data4. Each query gets the same row
			// whatever id or selection it names.
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { "7", "赵六", "1" });
			} else if (uri.getPath().startsWith("/data/phones")) {
				c = new MatrixCursor(new String[] { "data1" });
				c.addRow(new Object[] { "+86 139-0000-1111" });
			} else {
				c = new MatrixCursor(new String[] { "data4" });
				c.addRow(new Object[] { "中山路5号" });
			}
			return c;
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
	}
}
