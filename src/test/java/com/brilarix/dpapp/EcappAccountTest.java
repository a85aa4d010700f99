/*
 * Drives the ecapp member screens under Robolectric through a Device, starting each test from the
 * root screen after the guide was seen. Login state lives in AppConfig.sharedInstance(), and the
 * server's token map turns its Token into a member key; tests compare that state, the UID and
 * other fields with the server's member records after each flow. The flows cover password and
 * saved-user login with the update credit award, Weibo, QQ and WeChat sign-in with or without
 * binding, registration and phone binding, email password reset and binding, password change and
 * phone rebinding, profile editing with the date picker and portrait, the member centre, daily
 * sign-in and push notifications.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.baidu.android.pushservice.PushManager;
import com.brilarix.dpapp.ui.view.wheelview.WheelView;
import com.brilarix.ecappactivites.common.FeedBackActivity;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.common.StartActivity;
import com.brilarix.ecappactivites.coupon.MyCouponListActivity;
import com.brilarix.ecappactivites.member.BeforeBindOfficalActivity;
import com.brilarix.ecappactivites.member.BindingOfficalActivity;
import com.brilarix.ecappactivites.member.GetPwdActivity;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.member.RegisterActivity;
import com.brilarix.ecappactivites.profile.AddressListActivity;
import com.brilarix.ecappactivites.profile.BindingActivity;
import com.brilarix.ecappactivites.profile.DraftsListActivity;
import com.brilarix.ecappactivites.profile.MessageListActivity;
import com.brilarix.ecappactivites.profile.ProfileDetailActivity;
import com.brilarix.ecappactivites.profile.ResetPwdActivity;
import com.brilarix.ecappactivites.profile.ValidatePwdActivity;
import com.brilarix.ecappactivites.tools.FeedsBackActivity;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.host.Device;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.brilarix.dpapp.EcappStartTest.guideSeen;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EcappAccountTest {
	/**
	 * In these tests MEMBER logs in with 123456 as 张三, uid 10001, with 120 credits.
	 */
	static final String MEMBER = "13800000000";

	/** A later run of the ecapp (the guide was seen), at its root screen. */
	private static Device root(Device d) {
		guideSeen(d).launch(StartActivity.class).top(RootActivity.class);
		return d;
	}

	/** The login screen, as the right menu's sign-in opens it when logged out. */
	private static Device loginScreen(Device d) {
		// Item 1 of the right menu is the daily sign-in; when logged out it opens the login
		// screen, which carries loginIn 7.
		d.click("root_rightBtn").item("popupwindow", 1).top(LoginActivity.class);
		return d;
	}

	private static Device login(Device d, String name, String password) {
		return d.type("login_etPhone", name).type("login_etPwd", password).click("loginBtn");
	}

	/** The member the ecapp's stored login is for on the server, or null. */
	private static JsonObject member(Device d) {
		String key = d.server.tokens.get(AppConfig.sharedInstance().Token);
		// Null when the stored token is unknown to the server.
		return key == null ? null : d.server.member(key);
	}

	private static Device logout(Device d) {
		return d.tap("我的中心").click("myBrilarix_btnLogout");
	}

	private static String mailed(Device d, String email) {
		// Email codes sit in the same sms_codes map, keyed by address, and are read straight from
		// the server because no SMS arrives.
		return d.server.data.getAsJsonObject("sms_codes").getAsJsonObject(email).get("code").getAsString();
	}

	@Test
	public void logInKeepsTheSavedUserAndGetsTheUpdateCreditsOnce() {
		Device d = root(new Device());
		// An old app_version makes the first login award the update credits: 120 becomes 170, and
		// a second login leaves it at 170.
		d.server.member(MEMBER).addProperty("app_version", "0.9");
		d.tap("我的中心").top(LoginActivity.class);
		login(d, MEMBER, "12345").top(LoginActivity.class);
		assertEquals("密码错误", d.lastToast());
		login(d, MEMBER, "123456").top(RootActivity.class);
		assertEquals("我的中心", d.textOf("root_titleText"));
		assertEquals("张三", d.textOf("myBrilarix_tvName"));
		assertEquals("积分获取成功", d.lastToast());
		assertEquals(170, d.server.member(MEMBER).get("total_credits").getAsInt());
		assertEquals("10001", member(d).get("uid").getAsString());
		// A restart shows the saved phone and password; clicking the save box before logging in
		// leaves LoginPwd empty.
		d.restart(new Intent(d.app(), LoginActivity.class));
		assertEquals(MEMBER, d.textOf("login_etPhone"));
		assertEquals("123456", d.textOf("login_etPwd"));
		d.click("login_cbSaveUser").click("loginBtn");
		assertEquals("", AppConfig.sharedInstance().LoginPwd);
		assertEquals(170, d.server.member(MEMBER).get("total_credits").getAsInt());
	}

	@Test
	public void aNewWeiboAccountSignsInWithoutBindingAndNextTimeDirectly() {
		Device d = root(new Device());
		Activity opener = d.top();
		loginScreen(d).click("WeiboLoginBtn").top(BeforeBindOfficalActivity.class);
		// The root screen must stay directly below the bind prompt.
		assertSame(opener, d.stack.get(d.stack.size() - 2).controller.get());
		d.click("beforeBindOffical_btnNotBind").top(RootActivity.class);
		// Skipping the bind creates member 1_wb-uid-1 with the Weibo id under wb_1, and the next
		// Weibo login goes straight to root with the same UID.
		assertEquals("wb-uid-1", member(d).get("wb_1").getAsString());
		String uid = d.server.member("1_wb-uid-1").get("uid").getAsString();
		assertEquals(uid, AppConfig.sharedInstance().UID);
		loginScreen(logout(d)).click("WeiboLoginBtn").top(RootActivity.class);
		assertEquals(uid, AppConfig.sharedInstance().UID);
	}

	@Test
	public void qqAndWechatAccountsBindToAnExistingAccountAndTheBindScreensClose() {
		Device d = loginScreen(root(new Device()));
		d.click("QQLoginBtn").click("beforeBindOffical_btnBind").top(BindingOfficalActivity.class);
		// Choosing to bind closes the prompt: no screen on the stack is still a
		// BeforeBindOfficalActivity.
		for (Device.Screen s : d.stack) assertFalse(s.controller.get() instanceof BeforeBindOfficalActivity);
		d.type("bindOffical_etPhone", MEMBER).type("bindOffical_etPwd", "654321").click("bindBtn").top(BindingOfficalActivity.class);
		// A wrong password keeps the binding screen open.
		assertEquals("密码错误", d.lastToast());
		d.type("bindOffical_etPwd", "123456").click("bindBtn").top(RootActivity.class);
		// Binding the QQ id to MEMBER signs in with MEMBER's uid and stores the id under wb_2.
		assertEquals("10001", AppConfig.sharedInstance().UID);
		assertEquals("qq-uid-1", d.server.member(MEMBER).get("wb_2").getAsString());
		loginScreen(logout(d)).click("WeiXinLoginBtn").top(BeforeBindOfficalActivity.class);
		// WeChat opens the prompt with type 3.
		assertEquals(3, d.top().getIntent().getIntExtra("type", 0));
		// Cancel on the prompt, and back on the binding screen, each close their screen and leave
		// the user logged out.
		d.tap("取消");
		assertFalse(d.top() instanceof BeforeBindOfficalActivity);
		loginScreen(d).click("WeiXinLoginBtn").click("beforeBindOffical_btnBind").top(BindingOfficalActivity.class);
		d.back();
		assertFalse(d.top() instanceof BindingOfficalActivity);
		assertFalse(AppConfig.sharedInstance().isUserLogin());
	}

	@Test
	public void registerChecksCodePasswordAndAgreementThenLogsIn() {
		Device d = loginScreen(root(new Device()));
		// The register screen first refuses MEMBER's number as already registered.
		d.tap("注册").top(RegisterActivity.class);
		d.type("register_etPhone", MEMBER).click("register_btnGetCode");
		assertEquals("该手机号已注册", d.lastToast());
		d.type("register_etPhone", "13900000001").click("register_btnGetCode").receiveSms();
		// The code field is filled from the SMS, so the real code is read back from it.
		String code = d.textOf("register_etCode");
		// A letters-only password fails the format rule; differing entries fail the match.
		String[][] cases = { { "abcdef", "abcdef", "请输入6-16位包含数字和字母的密码！" }, { "abc123", "abc124", "密码输入不一致！" } };
		for (String[] c : cases) {
			d.type("register_etPwd", c[0]).type("register_etRepwd", c[1]).click("register_btnRegist");
			assertEquals(c[2], d.lastToast());
		}
		// Clicking the agreement box unticks it, so registering is refused with the agreement
		// toast; the next line ticks it again and spoils the code with a trailing 1.
		d.type("register_etRepwd", "abc123").click("register_cbAgreement").click("register_btnRegist");
		assertTrue(d.lastToast().endsWith("注册协议！"));
		d.click("register_cbAgreement").type("register_etCode", code + "1").click("register_btnRegist");
		assertEquals("验证码错误", d.lastToast());
		// No member exists until registration succeeds.
		assertNull(d.server.member("13900000001"));
		d.type("register_etCode", code).click("register_btnRegist").top(RootActivity.class);
		assertEquals("abc123", d.server.member("13900000001").get("password").getAsString());
		assertEquals("13900000001", AppConfig.sharedInstance().MobilePhone);
		assertEquals("13900000001", d.server.tokens.get(AppConfig.sharedInstance().Token));
	}

	@Test
	public void aThirdPartyAccountBindsAPhoneWithAPassword() {
		Device d = loginScreen(root(new Device()));
		// A QQ member made without binding goes to the register screen with type 1 to bind a
		// phone.
		d.click("QQLoginBtn").click("beforeBindOffical_btnNotBind").click("index_btnBindingMobile");
		d.click("profile_btnBindPhone").top(RegisterActivity.class);
		assertEquals(1, d.top().getIntent().getIntExtra("type", 0));
		d.type("register_etPhone", "13900000002").click("register_btnGetCode").receiveSms();
		// The code is left as it was filled from the SMS.
		d.type("register_etPwd", "abc123").type("register_etRepwd", "abc123").click("register_btnRegist").top(RootActivity.class);
		// The QQ member merges into the phone member: wb_2 moves over, 2_qq-uid-1 is gone and the
		// phone password logs in to the same uid.
		JsonObject m = d.server.member("13900000002");
		assertEquals("qq-uid-1", m.get("wb_2").getAsString());
		assertNull(d.server.member("2_qq-uid-1"));
		assertEquals("13900000002", AppConfig.sharedInstance().MobilePhone);
		assertEquals("13900000002", d.server.tokens.get(AppConfig.sharedInstance().Token));
		login(loginScreen(logout(d)), "13900000002", "abc123");
		assertEquals(m.get("uid").getAsString(), AppConfig.sharedInstance().UID);
	}

	@Test
	public void aForgottenPasswordIsResetByEmailAndTheEmailLogsIn() {
		Device d = root(new Device());
		// Giving MEMBER an email lets the reset run by email and lets that email serve as the
		// login name.
		d.server.member(MEMBER).addProperty("email", "zhang@example.com");
		loginScreen(d).click("btnGetPassword").top(GetPwdActivity.class);
		d.type("getPwd_etPhoneMail", "zhang@example.com").click("getPwd_btnGetCode");
		d.type("getPwd_etCode", mailed(d, "zhang@example.com")).type("getPwd_etNewPwd", "new123").type("getPwd_etRePwd", "new123");
		d.click("getPwd_btnDone").top(LoginActivity.class);
		assertEquals("密码修改成功", d.lastToast());
		// An unknown email is refused; back returns to the login screen.
		d.click("btnGetPassword").type("getPwd_etPhoneMail", "nobody@example.com").click("getPwd_btnGetCode");
		assertEquals("该邮箱未注册", d.lastToast());
		d.back();
		login(d, "zhang@example.com", "new123").top(RootActivity.class);
		assertEquals("10001", AppConfig.sharedInstance().UID);
	}

	@Test
	public void thePasswordIsChangedAndRecheckedBeforeThePhoneIsRebound() {
		Device d = root(new Device().ecappLoggedIn(MEMBER));
		d.tap("我的中心").click("myBrilarix_tvModifyPwd").top(ResetPwdActivity.class);
		d.type("resetPwd_etOriginalPwd", "111111").type("resetPwd_etNewPwd", "abc123").type("resetPwd_etConfirmPwd", "abc123").tap("完成");
		assertEquals("原密码错误", d.lastToast());
		d.type("resetPwd_etOriginalPwd", "123456").tap("完成").top(RootActivity.class);
		assertEquals("abc123", d.server.member(MEMBER).get("password").getAsString());
		d.click("myBrilarix_rlMember").click("profile_btnBindPhone").top(ValidatePwdActivity.class);
		// ValidatePwd checks the changed password: 123456 now fails and abc123 passes.
		d.type("validatePwd_etPassword", "123456").click("validatePwd_btnNext").top(ValidatePwdActivity.class);
		assertEquals("密码错误", d.lastToast());
		d.type("validatePwd_etPassword", "abc123").click("validatePwd_btnNext").top(BindingActivity.class);
		d.type("binding_etPhoneMail", "13900000009").click("binding_btnGetCode").receiveSms();
		// Confirm works without typing, since the code is filled from the SMS; the member and its
		// token move to the new number.
		d.click("binding_btnConfirm").top(ProfileDetailActivity.class);
		assertEquals("13900000009", d.textOf("profile_tvPhone"));
		assertNull(d.server.member(MEMBER));
		assertEquals("13900000009", d.server.tokens.get(AppConfig.sharedInstance().Token));
	}

	@Test
	public void anEmailIsBoundOnlyWithItsCodeAndOnlyOnce() {
		Device d = new Device();
		d.server.member(MEMBER).addProperty("email", "zhang@example.com");
		root(d.ecappLoggedIn(MEMBER)).tap("我的中心").click("myBrilarix_rlMember");
		// An existing email shows 更改绑定, and rebinding that same address is refused.
		assertEquals("更改绑定", d.textOf("profile_btnBindEmail"));
		d.click("profile_btnBindEmail").top(BindingActivity.class);
		d.type("binding_etPhoneMail", "zhang@example.com").click("binding_btnGetCode");
		assertEquals("该邮箱已被绑定", d.lastToast());
		d.type("binding_etPhoneMail", "zhang3@example.com").click("binding_btnGetCode");
		String code = mailed(d, "zhang3@example.com");
		// A code with an extra 1 stays on the binding screen.
		d.type("binding_etCode", code + "1").click("binding_btnConfirm").top(BindingActivity.class);
		assertEquals("验证码错误", d.lastToast());
		d.type("binding_etCode", code).click("binding_btnConfirm").top(ProfileDetailActivity.class);
		assertEquals("zhang3@example.com", d.textOf("profile_tvEmail"));
		assertEquals("zhang3@example.com", d.server.member(MEMBER).get("email").getAsString());
	}

	@Test
	public void theProfileIsEditedWithBirthdayAndPortrait() throws Exception {
		Device d = root(new Device().ecappLoggedIn(MEMBER));
		d.tap("我的中心").click("myBrilarix_rlMember").top(ProfileDetailActivity.class);
		// 57% before the edits; 85% once name, gender, interest, birthday and portrait are filled.
		assertEquals("资料完整度：57%", d.textOf("profile_tvCompletion"));
		d.type("profile_etName", "李四").click("profile_rbFemale").type("profile_etInterest", "旅行");
		// A picker left on a short month of another year opens again on the birthday's own day.
		d.click("profile_rlBirthday");
		((WheelView) d.view("year")).setCurrentItem(1990 - 1900, false);
		((WheelView) d.view("month")).setCurrentItem(2, false);
		((WheelView) d.view("day")).setCurrentItem(30, false);
		d.click("btn_datetime_sure").click("profile_rlBirthday");
		((WheelView) d.view("year")).setCurrentItem(1991 - 1900, false);
		((WheelView) d.view("month")).setCurrentItem(1, false);
		// Reopening must start from the saved 1990-03-31, not from the abandoned February 1991,
		// where the day wheel would have clamped the 31st to the 28th.
		d.click("btn_datetime_cancel").click("profile_rlBirthday").click("btn_datetime_sure");
		assertEquals("1990-03-31", d.textOf("profile_tvBirthday"));
		// Index 85 is 1985, month index 5 is June and day index 14 is the 15th.
		d.click("profile_rlBirthday");
		((WheelView) d.view("year")).setCurrentItem(1985 - 1900, false);
		((WheelView) d.view("month")).setCurrentItem(5, false);
		((WheelView) d.view("day")).setCurrentItem(14, false);
		d.click("btn_datetime_sure");
		assertEquals("1985-06-15", d.textOf("profile_tvBirthday"));
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Item 1 of the portrait menu is answered first with an image URI, then with the 200×200
		// blue crop in the data extra.
		d.click("profile_ivPortrait").item("popupwindow", 1);
		d.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		d.answer(Activity.RESULT_OK, new Intent().putExtra("data", photo));
		d.click("profile_btnSubmit");
		assertEquals("修改成功！", d.lastToast());
		// Every field edited above reaches the server on submit.
		JsonObject m = d.server.member(MEMBER);
		assertEquals("李四", m.get("real_name").getAsString());
		assertEquals("2", m.get("gender").getAsString());
		assertEquals("旅行", m.get("interest").getAsString());
		// The server keeps the birthday as epoch milliseconds.
		assertEquals("1985-06-15", new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.get("birthday").getAsLong())));
		assertTrue(m.get("portrait").getAsString().startsWith("/h5/portraits/10001.jpg"));
		// The server keeps a relative path, while AppConfig holds its absolute address.
		assertEquals(d.server.absolute(m.get("portrait").getAsString()), AppConfig.sharedInstance().Portrait);
		assertEquals("资料完整度：85%", d.textOf("profile_tvCompletion"));
		// Back on the centre, the new name is shown.
		d.back().top(RootActivity.class);
		assertEquals("李四", d.textOf("myBrilarix_tvName"));
	}

	@Test
	public void myCentreShowsTheMemberOpensItsRowsAndLogsOut() {
		Device d = root(new Device().ecappLoggedIn(MEMBER));
		d.tap("我的中心");
		assertEquals("张三", d.textOf("myBrilarix_tvName"));
		assertEquals(MEMBER, d.textOf("myBrilarix_tvPhoneMail"));
		assertEquals("积分：120", d.textOf("myBrilarix_tvCredits"));
		assertEquals("资料完成度：57%", d.textOf("myBrilarix_tvCompletion"));
		Object[][] rows = { { "myBrilarix_rlMember", ProfileDetailActivity.class }, { "myBrilarix_tvSent", AddressListActivity.class },
				{ "myBrilarix_tvInbox", AddressListActivity.class }, { "myBrilarix_tvDrafts", DraftsListActivity.class },
				{ "myBrilarix_rlMyMessage", MessageListActivity.class }, { "myBrilarix_tvMyCoupon", MyCouponListActivity.class },
				{ "myBrilarix_tvModifyPwd", ResetPwdActivity.class }, { "myBrilarix_Feedback", FeedBackActivity.class } };
		for (Object[] row : rows) {
			d.click((String) row[0]);
			// The row id is the failure message, so a failure names the row that opened the wrong
			// screen.
			assertEquals((String) row[0], row[1], d.top().getClass());
			d.back().top(RootActivity.class);
		}
		String token = AppConfig.sharedInstance().Token;
		d.click("myBrilarix_btnLogout").top(RootActivity.class);
		// The assertion expects SplashActivity second to last in the chain, so logging out passes
		// through the splash screen before the root.
		assertEquals("SplashActivity", d.chain.get(d.chain.size() - 2));
		assertFalse(AppConfig.sharedInstance().isUserLogin());
		// The logout ends the token on the server as well as locally.
		assertFalse(d.server.tokens.containsKey(token));
		d.tap("我的中心").top(LoginActivity.class);
	}

	@Test
	public void theDailySignInAsksToLogInFirstAndCountsOncePerDay() {
		Device d = loginScreen(root(new Device()));
		// The sign-in entry sends a logged-out user to login with loginIn 7; logging in then
		// carries out the sign-in.
		assertEquals(7, d.top().getIntent().getIntExtra("loginIn", 0));
		login(d, MEMBER, "123456").top(RootActivity.class);
		assertTrue(d.text().contains("签到成功，获得5积分"));
		// Signing in adds 5 credits, taking 120 to 125; a second sign-in on the same day fails and
		// adds nothing.
		assertEquals(125, d.server.member(MEMBER).get("total_credits").getAsInt());
		d.tap("确定");
		d.click("root_rightBtn").item("popupwindow", 1);
		assertTrue(d.text().contains("签到失败"));
		assertEquals(125, d.server.member(MEMBER).get("total_credits").getAsInt());
	}

	@Test
	public void pushRegistersTheDeviceAndATappedNotificationOpensItsScreen() {
		Device d = root(new Device().ecappLoggedIn(MEMBER));
		String regId = AppConfig.sharedInstance().deviceRegID;
		// Registration maps the push id deviceRegID to uid 10001 on the server.
		assertEquals("10001", d.server.data.getAsJsonObject("ecapp").getAsJsonObject("devices").get(regId).getAsString());
		assertEquals("张三", AppConfig.sharedInstance().RealName);
		// Each case gives the messageType, the expected screen and the expected type extra, with
		// -1 meaning none.
		Object[][] cases = { { 21, FeedsBackActivity.class, -1 }, { 2, MessageListActivity.class, 0 }, { 20, MessageListActivity.class, 1 } };
		for (Object[] c : cases) {
			PushManager.clickNotification(d.app(), "示例快运", "", "{\"messageType\":" + c[0] + "}");
			// Settling lets the notification's screen come up before the check.
			d.settle();
			assertEquals(c[1], d.top().getClass());
			assertEquals(c[2], d.top().getIntent().getIntExtra("type", -1));
			d.back();
		}
	}
}
