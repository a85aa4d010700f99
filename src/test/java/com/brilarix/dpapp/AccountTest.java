/*
 * Drives the app's account screens under Robolectric through a Device, checking toasts, view texts
 * and the records on its server. Each test reaches a screen by clicking, typing and answering
 * result intents, then reads the server's data, its member records and its token map. That map
 * turns the token held in SharedUtil into the member key the app is logged in as. The flows cover
 * password, social and SMS quick login, registration, password reset and change, logout, the user
 * tab rows, avatar and profile editing, changing the mobile number, SMS code expiry and the server
 * settings screen.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.activity.login.PasswordOkActivity;
import com.brilarix.dpapp.ui.activity.login.PhoneLoginActivity;
import com.brilarix.dpapp.ui.activity.login.UrlActivity;
import com.brilarix.dpapp.ui.activity.user.account.AccountActivity;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;
import com.brilarix.dpapp.ui.activity.user.claims.MyClaimsActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.draft.DraftActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionActivity;
import com.brilarix.dpapp.ui.activity.user.message.MessageActivity;
import com.brilarix.dpapp.ui.view.timewheelview.WheelView;
import com.brilarix.host.Device;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * In these tests MEMBER signs in with 123456 and shows the name 张三; NEW is unregistered until
	 * a test signs it up.
	 */
	static final String MEMBER = "13800000000", NEW = "13912345678";

	/** The User tab of a fresh app, logged in as phone (or logged out for null). */
	private static Device userTab(String phone) {
		Device d = new Device();
		// The login is set before launching, so the desktop starts logged in; the click then opens
		// the user tab.
		if (phone != null) d.loggedIn(phone);
		return d.launch(DesktopActivity.class).click("userLayout");
	}

	/** The phone the app's login is for on the server, or null. */
	private static String loggedIn(Device d) {
		// Null once the token is unknown to the server, as after logout or before any login.
		return d.server.tokens.get(SharedUtil.getInstance().getToken());
	}

	private static void login(Device d, String phone, String password) {
		d.type("login_name", phone).type("login_password", password).click("login_login");
	}

	@Test
	public void logInWithPasswordFromTheUserTab() {
		Device d = userTab(null).click("user_login_layout");
		login(d, MEMBER, "654321");
		assertEquals("密码错误", d.lastToast());
		login(d, "13900000009", "123456");
		assertEquals("该手机号未注册", d.lastToast());
		// A wrong password and an unregistered number both leave no login on the server.
		assertNull(loggedIn(d));
		login(d, MEMBER, "123456");
		d.top(DesktopActivity.class);
		assertEquals(MEMBER, loggedIn(d));
		assertEquals("张三", d.textOf("user_name"));
	}

	@Test
	public void socialSignInMakesAMemberOnceAndSignsItInAgain() {
		Device d = userTab(null).click("user_login_layout").click("login_qq");
		d.top(DesktopActivity.class);
		String key = loggedIn(d);
		// The asserted record holds the sign-in's id under wb_2.
		assertEquals("wb-uid-1", d.server.member(key).get("wb_2").getAsString());
		assertEquals("QQ用户", d.textOf("user_name"));
		// Only the stored token is cleared, so the second sign-in starts logged out while the
		// server keeps the member.
		SharedUtil.getInstance().cleanToken();
		// Counting members before and after shows that the second sign-in reuses the member
		// instead of adding one.
		int members = d.server.data.getAsJsonObject("members").size();
		d.launch(LoginActivity.class).click("login_qq");
		assertEquals(key, loggedIn(d));
		assertEquals(members, d.server.data.getAsJsonObject("members").size());
	}

	@Test
	public void quickLoginWithTheSmsCodeSignsUpANewNumber() {
		Device d = userTab(null).click("user_login_layout").click("login_quick_login");
		d.type("phone_phone", NEW).click("phone_send_code");
		String code = d.receiveSms();
		// Any code other than the sent one must fail: a sent 000000 is answered with 111111, and
		// any other code with 000000.
		d.type("phone_code", code.equals("000000") ? "111111" : "000000").click("phone_login");
		assertEquals("验证码错误", d.lastToast());
		d.type("phone_code", code).click("phone_login").top(DesktopActivity.class);
		assertEquals(NEW, loggedIn(d));
		assertEquals("0", d.server.member(NEW).get("phoneQuickLogin").getAsString());
	}

	@Test
	public void registerInTwoStepsEndsLoggedInOnTheUserTab() {
		Device d = userTab(null).click("user_login_layout").click("login_register");
		d.type("register_phone", MEMBER).click("register_send_code");
		assertEquals("该手机号已注册", d.lastToast());
		d.type("register_phone", NEW).click("register_send_code");
		d.type("registerok_code", d.receiveSms()).type("registerok_password", "abc123").type("registerok_password_two", "abc123");
		d.click("registerok_register").top(DesktopActivity.class);
		// One screen left means both registration steps closed on success.
		assertEquals(1, d.stack.size());
		assertEquals(NEW, loggedIn(d));
		// The server keeps the password as typed, so it can be compared directly.
		assertEquals("abc123", d.server.member(NEW).get("password").getAsString());
	}

	@Test
	public void resetAForgottenPasswordWithTheCodeFromTheSms() {
		Device d = new Device().launch(LoginActivity.class).click("login_forget_password");
		d.type("password_phone", NEW).click("password_send_code");
		assertEquals("该手机号未注册", d.lastToast());
		d.type("password_phone", MEMBER).click("password_send_code").top(PasswordOkActivity.class);
		String code = d.receiveSms();
		// The code field is already filled from the received SMS, without any typing.
		assertEquals(code, d.textOf("passwordok_code"));
		d.type("passwordok_password", "newpass1").type("passwordok_password_two", "newpass1").click("passwordok_ok");
		d.top(LoginActivity.class);
		// The reset closes down to the login screen alone, prefilled with the phone.
		assertEquals(1, d.stack.size());
		assertEquals(MEMBER, d.textOf("login_name"));
		d.type("login_password", "123456").click("login_login");
		// The old password must now fail and the new one succeed.
		assertEquals("密码错误", d.lastToast());
		d.type("login_password", "newpass1").click("login_login");
		assertEquals(MEMBER, loggedIn(d));
	}

	@Test
	public void logOutEndsTheTokenOnTheServerToo() {
		Device d = userTab(MEMBER).click("user_account_layout");
		// Read before quitting, since quitting clears the login locally.
		String token = SharedUtil.getInstance().getToken();
		d.click("account_quit").top(LoginActivity.class);
		assertFalse(d.server.tokens.containsKey(token));
		assertFalse(SharedUtil.getInstance().isLogin());
		d.back().top(DesktopActivity.class);
		// Back from the login screen lands on the desktop in its logged-out state.
		assertTrue(d.text().contains("登录/注册"));
	}

	@Test
	public void theUserTabShowsTheProfileAndUnreadCountAndItsRowsOpenTheirScreens() {
		Device d = userTab(MEMBER);
		// The fraction of 120, one coupon and one unread message come from MEMBER's server data.
		assertEquals("120", d.textOf("user_fraction"));
		assertEquals("1张", d.textOf("user_coupon"));
		assertEquals("1", d.textOf("user_message_number"));
		assertTrue(d.view("user_message_number").isShown());
		// Marking every message under 10001 as read on the server lets the badge hide once the
		// desktop shows again after the rows are visited.
		for (JsonElement m : d.server.data.getAsJsonObject("logistics_messages").getAsJsonArray("10001"))
			m.getAsJsonObject().addProperty("isRead", "1");
		Object[][] rows = { { "user_account_layout", AccountActivity.class }, { "user_fraction_layout", FractionActivity.class },
				{ "user_coupon_layout", CouponActivity.class }, { "user_send_layout", SendActivity.class },
				{ "user_receipt_layout", ReceiptActivity.class }, { "user_draft_layout", DraftActivity.class },
				{ "user_message_layout", MessageActivity.class }, { "user_comment_layout", CommentActivity.class },
				{ "user_claims_layout", MyClaimsActivity.class } };
		// Each row must open its own screen; backing out until the desktop is on top also covers a
		// screen that opened another.
		for (Object[] row : rows) {
			d.click((String) row[0]);
			d.top((Class<? extends Activity>) row[1]);
			while (!(d.top() instanceof DesktopActivity)) d.back();
		}
		d.top(DesktopActivity.class);
		assertEquals("张三", d.textOf("user_name"));
		assertFalse(d.view("user_message_number").isShown());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeTheAvatarFromTheGalleryThroughTheCrop() throws Exception {
		Device d = userTab(MEMBER).click("user_account_layout");
		// Writes a 40×40 transparent PNG to the cache to serve as the gallery pick.
		File picture = new File(d.app().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(new int[40 * 40], 40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		d.click("account_img_layout").tap("从手机相册中选择");
		// The first answer returns the gallery file, the second the crop result: a 300×300 red
		// bitmap in the data extra.
		d.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		d.answer(Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// Downloads the portrait the server now stores for MEMBER.
		InputStream in = new URL(d.server.absolute(d.server.member(MEMBER).get("portrait").getAsString())).openStream();
		Bitmap kept = BitmapFactory.decodeStream(in);
		in.close();
		// A 300 px width and a red centre show that the crop, not the 40×40 pick, was uploaded;
		// the colour bounds allow small shifts.
		assertEquals(300, kept.getWidth());
		assertTrue(Color.red(kept.getPixel(150, 150)) > 240 && Color.green(kept.getPixel(150, 150)) < 16);
	}

	@Test
	public void editNameGenderAndBirthdayKeepsEachOther() {
		Device d = userTab(MEMBER).click("user_account_layout");
		d.click("account_name_layout").type("name_name", "李四").click("name_ok").top(AccountActivity.class);
		d.click("account_sex_layout").tap("女");
		d.click("account_date_layout");
		WheelView year = (WheelView) d.view("date_wheel_one");
		// Scrolls the year wheel by five item heights, measured from its first row, then lifts the
		// finger so it settles; waitFor gives it time before confirming.
		year.scrollTo(0, year.getScrollY() + 5 * ((ViewGroup) year.getChildAt(0)).getChildAt(0).getHeight());
		year.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		d.waitFor(200).click("date_ok");
		assertEquals("1985/01/01", d.textOf("account_date"));
		JsonObject m = d.server.member(MEMBER);
		assertEquals("李四", m.get("real_name").getAsString());
		// The server records 女 as gender 2.
		assertEquals("2", m.get("gender").getAsString());
		// Reopening the screen after leaving it shows that each edit survived the later ones.
		d.click("account_exit").top(DesktopActivity.class);
		assertEquals("李四", d.textOf("user_name"));
		d.click("user_account_layout");
		assertEquals("女", d.textOf("account_sex"));
		assertEquals("1985/01/01", d.textOf("account_date"));
	}

	@Test
	public void changeTheMobileNumberWithACodeSentToTheNewOne() {
		Device d = userTab(MEMBER).click("user_account_layout").click("account_phone_layout");
		d.type("phone_phone_new", MEMBER).click("phone_send_code");
		assertEquals("该手机号已注册", d.lastToast());
		d.type("phone_phone_new", NEW).click("phone_send_code").type("phone_code", d.receiveSms()).click("phone_ok");
		d.top(AccountActivity.class);
		assertEquals(NEW, d.textOf("account_phone"));
		assertEquals(NEW, loggedIn(d));
		// The member moved to the new number: the old key is gone and the old password logs in
		// with NEW.
		assertNull(d.server.member(MEMBER));
		d.click("account_quit");
		login(d, NEW, "123456");
		assertEquals(NEW, loggedIn(d));
	}

	@Test
	public void changeThePasswordThenSetOneAfterAQuickLogin() {
		Device d = userTab(MEMBER).click("user_account_layout").click("account_password_layout");
		d.type("password_password_old", "111111").type("password_password_new", "abcdef").type("password_password_new_again", "abcdef");
		d.click("password_ok");
		// A wrong old password is refused before any new one is set.
		assertEquals("原密码错误", d.lastToast());
		d.type("password_password_old", "123456").click("password_ok").top(AccountActivity.class);
		assertEquals("abcdef", d.server.member(MEMBER).get("password").getAsString());

		// Clears the stored token so that a fresh logged-out Device can quick-login NEW.
		SharedUtil.getInstance().cleanToken();
		d = userTab(null).click("user_login_layout").click("login_quick_login");
		d.type("phone_phone", NEW).click("phone_send_code").type("phone_code", d.receiveSms()).click("phone_login");
		d.click("user_account_layout");
		// A quick-login member sees 设置密码 and sets a password without an old one; afterwards both
		// the row and the screen title read 修改密码.
		assertEquals("设置密码", d.textOf("account_password_name"));
		d.click("account_password_layout").type("password_password_new", "qwerty").type("password_password_new_again", "qwerty");
		d.click("password_ok").top(AccountActivity.class);
		assertEquals("修改密码", d.textOf("account_password_name"));
		assertEquals("qwerty", d.server.member(NEW).get("password").getAsString());
		d.click("account_password_layout");
		assertEquals("修改密码", d.textOf("password_title"));
	}

	@Test
	public void smsCodesExpireAndServeOnce() {
		Device d = new Device().launch(PhoneLoginActivity.class);
		d.type("phone_phone", NEW).click("phone_send_code");
		String code = d.receiveSms();
		JsonObject sent = d.server.data.getAsJsonObject("sms_codes").getAsJsonObject(NEW);
		// An expiry 1 ms in the past must be refused; moving it 60 s ahead lets the same code log
		// in, after which its entry is removed.
		sent.addProperty("expires", System.currentTimeMillis() - 1);
		d.type("phone_code", code).click("phone_login");
		assertEquals("验证码已过期，请重新获取", d.lastToast());
		sent.addProperty("expires", System.currentTimeMillis() + 60000);
		d.click("phone_login");
		assertEquals(NEW, loggedIn(d));
		assertFalse(d.server.data.getAsJsonObject("sms_codes").has(NEW));
	}

	@Test
	public void theServerSettingsScreenOnlyCloses() {
		// url_ok keeps UrlActivity on top; only url_exit returns to login.
		Device d = new Device().launch(LoginActivity.class).click("login_url").click("url_ok");
		d.top(UrlActivity.class);
		d.click("url_exit").top(LoginActivity.class);
	}
}
