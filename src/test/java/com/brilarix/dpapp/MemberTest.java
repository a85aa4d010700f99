/*
 * Checks the member screens (credits, coupons, messages, address books and claims) by driving a
 * logged-in Device and comparing the screen with the server's data. Tests read that data through
 * rows, which follows a data key to the array stored under the member's uid. They often keep the
 * returned array across later actions, expecting the server's later changes to show in it. row
 * maps a list position to its child view on screen, and Contacts answers the contact query made
 * when a receiver is picked from the phone's contacts.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.brilarix.dpapp.ui.activity.user.address.AddressNewReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.AddressNewSendActivity;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;
import com.brilarix.dpapp.ui.activity.user.claims.MyClaimsActivity;
import com.brilarix.dpapp.ui.activity.user.claims.OnLineClaimsThreeActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionChangeActivity;
import com.brilarix.dpapp.ui.activity.user.message.MessageActivity;
import com.brilarix.host.Device;
import com.brilarix.stubserver.MemberRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	/**
	 * The phone number the member logs in with and is looked up by on the server.
	 */
	static final String MEMBER = "13800000000";

	private static Device home() {
		return new Device().loggedIn(MEMBER).launch(DesktopActivity.class);
	}

	private static JsonObject member(Device d) {
		return d.server.member(MEMBER);
	}

	/** The member's rows under a data key of MemberRoutes. */
	private static JsonArray rows(Device d, String key) {
		// Keyed by the member's uid; for example, rows(d, "coupons") is the array at
		// data.coupons.<uid>.
		return d.server.data.getAsJsonObject(key).getAsJsonArray(member(d).get("uid").getAsString());
	}

	/** The row view at pos of a list on the screen. */
	private static View row(Device d, String list, int pos) {
		ListView v = (ListView) d.view(list);
		// Children exist only for visible rows, and headers count as positions. For example, pos 1
		// with one header and first visible position 0 is child 2.
		return v.getChildAt(pos + v.getHeaderViewsCount() - v.getFirstVisiblePosition());
	}

	@Test
	public void findShowsTheMembersCreditsAndUsableCoupons() {
		Device d = home().click("findLayout");
		// The member starts with 120 credits and one usable coupon; the +5 is the sign-in score
		// the next test adds.
		assertEquals("120", d.textOf("find_fraction_text"));
		assertEquals("1张", d.textOf("find_coupon_text"));
		assertTrue(d.text().contains("+5"));
	}

	@Test
	public void theFirstSignInOfADayAddsItsScoreAndASecondIsRefused() {
		Device d = home().click("findLayout").click("find_sign_layout");
		// Signing in shows the day's 5 in the dialog and raises the total from 120 to 125, both on
		// screen and on the server.
		assertEquals("5", d.textOf("dialog_bottom"));
		assertEquals("125", d.textOf("find_fraction_text"));
		assertEquals(125, member(d).get("total_credits").getAsInt());
		// A second sign-in on the same day is refused with a toast and leaves the server total at
		// 125; after a restart, the find page still shows the day as signed.
		d.click("dialog_delete").click("find_qian");
		assertEquals("今日已签到，明天再来吧", d.lastToast());
		assertEquals(125, member(d).get("total_credits").getAsInt());
		d.restart(new Intent(d.app(), DesktopActivity.class)).click("findLayout");
		assertEquals("今日已签到", d.textOf("find_sign_content"));
	}

	@Test
	public void creditHistoryShowsTheTotalAndNewestFirst() {
		Device d = home().click("findLayout").click("find_fraction_layout");
		d.top(FractionActivity.class);
		assertEquals("共 120 积分", d.textOf("fraction_text"));
		String text = d.text();
		// Newest first: the order reward must come before the coupon exchange in the screen text.
		assertTrue(text.indexOf("下单奖励, 获得60 积分") < text.indexOf("兑换5元运费券, 消耗50 积分"));
	}

	@Test
	public void creditsBuyACouponUntilTooFewAreLeft() {
		Device d = home().click("findLayout").click("find_fraction_layout").click("fraction_change");
		d.top(FractionChangeActivity.class);
		assertFalse("an offer past its offline date is not listed", d.text().contains("双十一"));
		// Buying the first offer costs 50 credits, taking 120 to 70; it appends a coupon to the
		// member's coupons and raises the coupon count to 2.
		d.tap("兑换");
		assertTrue(d.text().contains("兑换成功"));
		assertEquals(70, member(d).get("total_credits").getAsInt());
		JsonObject bought = rows(d, "coupons").get(rows(d, "coupons").size() - 1).getAsJsonObject();
		assertEquals("5元运费券", bought.get("couponName").getAsString());
		assertEquals(2, member(d).get("coupon").getAsInt());
		d.tap("返回我的积分").top(FractionActivity.class);
		assertEquals("共 70 积分", d.textOf("fraction_text"));
		d.click("fraction_change");
		// The second offer's button is reached through row, since the button text repeats on every
		// row. The 70 credits left are not enough, so it is refused and the total stays.
		row(d, "change_list", 1).findViewById(R.id.change_change).performClick();
		d.settle();
		assertEquals("积分不足，无法兑换", d.lastToast());
		assertEquals(70, member(d).get("total_credits").getAsInt());
	}

	@Test
	public void couponsAreListedByStatusAndAnExpiredOneCannotBePicked() {
		Device d = home().click("findLayout").click("find_coupon_layout");
		String text = d.text();
		// The default tab holds only the usable coupon; the used tab and the expired tab each show
		// their own.
		assertTrue(text.contains("YH00000001"));
		assertFalse(text.contains("YH00000002") || text.contains("YH00000003"));
		assertTrue(d.click("coupon_use").text().contains("YH00000002"));
		assertTrue(d.click("coupon_expired").text().contains("YH00000003"));

		// type 1 opens the list as a picker; tapping an expired coupon there gives a toast, and
		// the picker stays open.
		CouponActivity picker = d.launch(new Intent(d.app(), CouponActivity.class).putExtra("type", 1)).top(CouponActivity.class);
		d.click("coupon_expired").tap("YH00000003");
		assertEquals("当前优惠券不可用", d.lastToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void logisticsMessagesAreReadDeletedAndOpenTheTrack() {
		Device d = new Device().loggedIn(MEMBER);
		// Ten logistics messages for one waybill are added before launch, so the first screen
		// already counts them.
		for (int i = 0; i < 10; i++) MemberRoutes.addLogisticsMessage(d.server, MEMBER, "5300000001", "", "快件动态" + i);
		d.launch(DesktopActivity.class).click("userLayout");
		// The badge is expected at 11 with the ten messages added.
		assertEquals("11", d.textOf("user_message_number"));
		d.click("user_message_layout").top(MessageActivity.class);
		ListView list = (ListView) d.view("logistics_list");
		// A page shows ten rows; the footer is left out of the count.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		String content = ((TextView) row(d, "logistics_list", 0).findViewById(R.id.logistics_text)).getText().toString();
		// The server row is found by its content, since the list order need not match the order
		// the rows were added in.
		JsonObject first = null;
		for (JsonElement e : rows(d, "logistics_messages"))
			if (e.getAsJsonObject().get("content").getAsString().equals(content)) first = e.getAsJsonObject();
		row(d, "logistics_list", 0).findViewById(R.id.logistics_layout).performClick();
		d.settle().top(SearchDetailActivity.class);
		// Opening the message's track sets the stored row's isRead to "1".
		assertEquals("1", first.get("isRead").getAsString());
		d.back();
		// A long click asks before deleting; after confirmation the row leaves the server array,
		// and the next message moves up so the page again shows ten.
		row(d, "logistics_list", 0).findViewById(R.id.logistics_layout).performLongClick();
		d.settle().click("delete_ok");
		assertEquals("删除成功", d.lastToast());
		assertFalse(rows(d, "logistics_messages").contains(first));
		assertEquals("the next one fills the page", 10, list.getAdapter().getCount() - list.getFooterViewsCount());
		d.back().top(DesktopActivity.class);
		// The badge drops to 10 on return.
		assertEquals("10", d.textOf("user_message_number"));
	}

	@Test
	public void aSystemMessageWithAnAddressOpensIt() {
		Device d = new Device().loggedIn(MEMBER).launch(MessageActivity.class).click("message_system");
		assertTrue(d.text().contains("系统维护通知"));
		d.tap("新用户下单立减");
		// The ad's address is expected as the server base plus its path, passed as the url extra.
		assertEquals(d.server.base() + "/h5/ads/ad1.html", d.top(WebviewActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void senderAddressesAreAddedEditedAndDeletedWithOneDefault() {
		Device d = home().click("userLayout").click("user_send_layout");
		d.click("send_new").top(AddressNewSendActivity.class);
		// The city picker's default area and the toggle make the new address the default.
		d.type("new_name", "李雷").type("new_phone", "13900001111").click("new_city").click("city_ok");
		d.type("new_address", "南京西路100号").click("new_toggle").click("new_ok").top(SendActivity.class);
		// book is the server's live array; later assertions read it again without a new rows call,
		// so they rely on edits changing it in place.
		JsonArray book = rows(d, "posters");
		assertEquals(2, book.size());
		assertFalse("only one address is the default", book.get(0).getAsJsonObject().get("is_default").getAsBoolean());
		assertTrue(book.get(1).getAsJsonObject().get("is_default").getAsBoolean());
		assertEquals("上海市 - 上海市 - 黄浦区", book.get(1).getAsJsonObject().get("poster_area_name").getAsString());

		// Clicking row 1, the new address, opens the same form in edit mode.
		d.item("send_list", 1);
		assertEquals("编辑发件地址", d.textOf("new_title"));
		d.type("new_address", "南京西路200号").click("new_ok").top(SendActivity.class);
		assertEquals("南京西路200号", book.get(1).getAsJsonObject().get("poster_address").getAsString());

		// Swiping row 0 left shows its menu; the first child of the row's second child is the
		// button that deletes the row.
		swipeLeft(row(d, "send_list", 0));
		((ViewGroup) ((ViewGroup) row(d, "send_list", 0)).getChildAt(1)).getChildAt(0).performClick();
		d.settle();
		assertEquals(1, book.size());
		// Only the new address remains after the delete.
		assertEquals("李雷", book.get(0).getAsJsonObject().get("real_name").getAsString());
	}

	private static void swipeLeft(View row) {
		ListView list = (ListView) row.getParent();
		long t = SystemClock.uptimeMillis();
		// Four events 20 ms apart, each 100 px further left, starting at 90% of the list width and
		// at the row's middle height. With a width of 480, x goes 432, 332, 232, 132.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x - i * 100, y, 0);
			// The events go to the list, which handles the swipe for its rows; each event is
			// recycled once dispatched.
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void aReceiverComesFromTheContactsAndIsDeletedAfterAsking() {
		// Registered as the com.android.contacts provider so the app's lookup of the picked URI
		// reaches Contacts below.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Device d = home().click("userLayout").click("user_receipt_layout");
		d.click("send_new").top(AddressNewReceiptActivity.class);
		// Answers the contact pick with a phone data URI. The name and number come from Contacts,
		// and the number is expected with its dashes removed.
		d.click("new_img").answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/5")));
		assertEquals("韩梅梅", d.textOf("new_name"));
		assertEquals("13900002222", d.textOf("new_phone"));
		d.click("new_city").click("city_ok").type("new_address", "淮海路1号").click("new_ok").top(ReceiptActivity.class);
		JsonArray book = rows(d, "receivers");
		assertEquals("韩梅梅", book.get(1).getAsJsonObject().get("real_name").getAsString());

		ListView list = (ListView) d.view("send_list");
		// Calls the list's long-click listener directly with position 1, the new receiver, rather
		// than dispatching a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, row(d, "send_list", 1), 1, 0);
		d.settle();
		assertEquals("删除收货地址", d.textOf("delete_title"));
		d.click("delete_ok");
		assertEquals(1, book.size());
		assertFalse(d.text().contains("韩梅梅"));
	}

	@Test
	public void myClaimsAreListedAndAFailedPaymentsBankIsChangedFromTheServersList() {
		Device d = home().click("userLayout").click("user_claims_layout");
		d.top(MyClaimsActivity.class);
		// The refresh text must be gone once the first load is done.
		assertFalse(d.text().contains("正在刷新"));
		assertEquals(2, ((ListView) d.view("lv_claims")).getAdapter().getCount());
		// The expected string relies on the screen text joining the views' texts with " | ", with
		// claim 5300000002 before 5300000001.
		assertTrue(d.text().contains("理赔单号 5300000002 | 索赔金额 80元 | 2015-11-12 | 已付款 | 理赔单号 5300000001 | 索赔金额 150元"));
		d.pull("pullToRefreshView");
		// Pulling to refresh reloads the list without duplicating its two claims.
		assertEquals(2, ((ListView) d.view("lv_claims")).getAdapter().getCount());
		d.tap("修改").top(OnLineClaimsThreeActivity.class);
		assertEquals("LP00000101", d.textOf("tv_claims_num"));
		assertEquals("中国工商银行", d.textOf("tv_bank"));
		d.click("ll");
		// Polls up to 100 times at 50 ms each, about five seconds, until the bank chooser's title
		// shows.
		for (int i = 0; i < 100 && !d.text().contains("选择银行"); i++) d.waitFor(50);
		d.click("tv_ok");
		// Confirming without turning the list takes the server's first bank.
		assertEquals(d.server.data.getAsJsonArray("banks").get(0).getAsJsonObject().get("bank_name").getAsString(), d.textOf("tv_bank"));
	}

	/** The phone's contacts: 韩梅梅, 139-0000-2222, without a photo. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "contact_id" });
			// Any /data/phones path gets the one phone row, and every other path gets an empty
			// cursor; projection, selection and arguments are ignored.
			if (uri.getPath().startsWith("/data/phones")) c.addRow(new Object[] { "韩梅梅", "139-0000-2222", 5L });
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
