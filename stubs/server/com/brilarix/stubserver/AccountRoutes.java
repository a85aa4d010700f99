// Part of the stand-in for the app's server: members, their logins and profiles, written from the app's callers.
// Members live in data "members", keyed by mobile phone (a member signed in through Weibo/QQ/WeChat/Renren and
// with no phone yet is keyed "<type>_<account id>"); each holds the UserAccountBean fields plus "password" and
// "wb_<type>" (the bound third-party account). Logins are s.tokens (token -> key), refused after logout. A
// member who changes the phone moves to the new key, with its logins. The name the member edits is real_name;
// display_name follows it. An avatar's bytes are kept in h5/portraits/<uid>.jpg beside data.json (served at
// /app2/h5/portraits/...).
// SMS codes: /system/mobilephone_vcode.jspa prints "[stub server] SMS to <phone>: <code>" (the SMS gateway) and
// keeps it in data "sms_codes" = {phone: {code, expires (ms)}}, valid for 5 minutes. Another route checks a code
// the user typed with AccountRoutes.checkCode(s, phone, code): it throws StubServer.Fail 1002 when the code is
// wrong or expired, and uses the code up when it is right.
package com.brilarix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

class AccountRoutes {

	private static final long CODE_LIFE = 5 * 60 * 1000;
	private static final Random RANDOM = new Random();
	private static final String[] SOCIAL = { "", "微博用户", "QQ用户", "微信用户", "人人用户" };

	static void register(final StubServer s) {
		s.route("/system/mobilephone_vcode.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = mobile(r.get("mobile_phone"));
				if ("true".equals(r.get("check_exist")) && s.member(phone) != null)
					throw new StubServer.Fail("1003", "该手机号已注册");
				if ("true".equals(r.get("check_not_exist")) && s.member(phone) == null)
					throw new StubServer.Fail("1003", "该手机号未注册");
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				JsonObject sent = new JsonObject();
				sent.addProperty("code", code);
				sent.addProperty("expires", System.currentTimeMillis() + CODE_LIFE);
				codes(s).remove(phone);
				codes(s).add(phone, sent);
				System.out.println("[stub server] SMS to " + phone + ": " + code);
				return StubServer.envelope("1000", "验证码已发送", new JsonPrimitive(true));
			}
		});
		s.route("/sso/login.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String key = EcappAccountRoutes.key(s, r.get("name"));
				JsonObject m = s.member(key);
				if (m == null) throw new StubServer.Fail("1003", "该手机号未注册");
				if (!m.has("password") || !m.get("password").getAsString().equals(r.get("password")))
					throw new StubServer.Fail("1005", "密码错误");
				return login(s, key);
			}
		});
		s.route("/sso/weibo_binding.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String type = r.get("type"), account = r.get("wb_uid");
				if (account.isEmpty() || r.get("token").isEmpty() || !type.matches("[1-4]"))
					throw new StubServer.Fail("1001", "授权信息不完整");
				if (!r.get("name").isEmpty()) {
					// Binds the third-party account to the member whose name and password these are.
					String key = EcappAccountRoutes.key(s, r.get("name"));
					JsonObject m = s.member(key);
					if (m == null) throw new StubServer.Fail("1003", "该账号未注册");
					if (!m.has("password") || !m.get("password").getAsString().equals(r.get("password")))
						throw new StubServer.Fail("1005", "密码错误");
					for (Map.Entry<String, JsonElement> e : members(s).entrySet()) e.getValue().getAsJsonObject().remove("wb_" + type);
					m.addProperty("wb_" + type, account);
					return login(s, key);
				}
				for (Map.Entry<String, JsonElement> e : members(s).entrySet()) {
					JsonObject m = e.getValue().getAsJsonObject();
					if (m.has("wb_" + type) && m.get("wb_" + type).getAsString().equals(account)) return login(s, e.getKey());
				}
				String key = type + "_" + account;
				JsonObject m = newMember(s, key, "");
				m.addProperty("display_name", SOCIAL[Integer.parseInt(type)]);
				m.addProperty("wb_" + type, account);
				return login(s, key);
			}
		});
		s.route("/member/quickLogin.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String[] phoneCode = r.get("mobile_phone").split("_", 2);
				String phone = mobile(phoneCode[0]);
				checkCode(s, phone, phoneCode.length > 1 ? phoneCode[1] : "");
				if (s.member(phone) == null) newMember(s, phone, phone);
				return login(s, phone);
			}
		});
		s.route("/member/register.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = mobile(r.get("mobile_phone"));
				if (s.member(phone) != null) throw new StubServer.Fail("1003", "该手机号已注册");
				String password = password(r.get("password"));
				checkCode(s, phone, r.get("vcode"));
				setPassword(newMember(s, phone, phone), password);
				return login(s, phone);
			}
		});
		s.route("/member/mobilephone_password.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject m = s.member(r.get("mobile_phone"));
				if (m == null) throw new StubServer.Fail("1003", "该手机号未注册");
				String password = password(r.get("new_password"));
				checkCode(s, r.get("mobile_phone"), r.get("vcode"));
				setPassword(m, password);
				return StubServer.envelope("1000", "密码已重置", new JsonPrimitive(true));
			}
		});
		s.route("/sso/logout.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				s.tokens.remove(r.get("token"));
				s.tokens.remove(r.token);
				return StubServer.envelope("1000", "已退出", null);
			}
		});
		s.route("/member/profile_detail.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject detail = r.member.deepCopy();
				detail.remove("password");
				detail.addProperty("portrait", s.absolute(detail.get("portrait").getAsString()));
				detail.addProperty("completion", EcappAccountRoutes.completion(r.member));
				return detail;
			}
		});
		s.route("/tools/getIsReadMessage.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return MemberRoutes.unreadMessages(s, r.member);
			}
		});
		s.route("/member/profile_portrait_edit.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (r.body.length == 0) throw new StubServer.Fail("1001", "请选择头像图片");
				String name = r.member.get("uid").getAsString() + ".jpg";
				try {
					File dir = new File(new File(System.getProperty("stub.data", "stubs/server/data.json"))
							.getAbsoluteFile().getParentFile(), "h5/portraits");
					dir.mkdirs();
					Files.write(new File(dir, name).toPath(), r.body);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				r.member.addProperty("portrait", "/h5/portraits/" + name + "?t=" + System.currentTimeMillis());
				JsonObject detail = new JsonObject();
				detail.addProperty("image_url", s.absolute(r.member.get("portrait").getAsString()));
				return detail;
			}
		});
		s.route("/member/profile_edits.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (r.json.has("real_name")) {
					r.member.addProperty("real_name", r.get("real_name").trim());
					r.member.addProperty("display_name", r.get("real_name").trim());
				}
				if (r.get("gender").matches("[012]")) r.member.addProperty("gender", r.get("gender"));
				if (r.json.has("birthday"))
					r.member.addProperty("birthday", r.get("birthday").matches("-?[1-9]\\d*") ? r.get("birthday") : "");
				return StubServer.envelope("1000", "修改成功", null);
			}
		});
		s.route("/member/mobilephone_change.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = mobile(r.get("mobile_phone")), old = s.tokens.get(r.token);
				if (s.member(phone) != null) throw new StubServer.Fail("1003", "该手机号已注册");
				checkCode(s, phone, r.get("vcode"));
				members(s).remove(old);
				members(s).add(phone, r.member);
				r.member.addProperty("name", phone);
				r.member.addProperty("mobile_phone", phone);
				for (Map.Entry<String, String> e : s.tokens.entrySet())
					if (e.getValue().equals(old)) e.setValue(phone);
				return StubServer.envelope("1000", "绑定成功", new JsonPrimitive(true));
			}
		});
		s.route("/member/change_password.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (!"0".equals(r.member.get("phoneQuickLogin").getAsString())
						&& !r.member.get("password").getAsString().equals(r.get("original_password")))
					throw new StubServer.Fail("1005", "原密码错误");
				setPassword(r.member, password(r.get("new_password")));
				return StubServer.envelope("1000", "密码已修改", new JsonPrimitive(true));
			}
		});
	}

	/** Checks the code last sent to phone: wrong or expired throws 1002; a right one is used up. */
	static void checkCode(StubServer s, String phone, String code) {
		JsonObject sent = codes(s).has(phone) ? codes(s).getAsJsonObject(phone) : null;
		if (sent == null || code.isEmpty() || !sent.get("code").getAsString().equals(code))
			throw new StubServer.Fail("1002", "验证码错误");
		if (sent.get("expires").getAsLong() < System.currentTimeMillis())
			throw new StubServer.Fail("1002", "验证码已过期，请重新获取");
		codes(s).remove(phone);
	}

	static JsonObject codes(StubServer s) {
		if (!s.data.has("sms_codes")) s.data.add("sms_codes", new JsonObject());
		return s.data.getAsJsonObject("sms_codes");
	}

	static JsonObject members(StubServer s) {
		return s.data.getAsJsonObject("members");
	}

	static String mobile(String phone) {
		if (!phone.matches("1\\d{10}")) throw new StubServer.Fail("1001", "请输入正确的手机号码");
		return phone;
	}

	/** A new member under key with the next uid, no password yet, and an empty profile. */
	private static JsonObject newMember(StubServer s, String key, String phone) {
		int uid = 10000;
		for (Map.Entry<String, JsonElement> e : members(s).entrySet())
			uid = Math.max(uid, e.getValue().getAsJsonObject().get("uid").getAsInt());
		JsonObject m = new JsonObject();
		m.addProperty("uid", String.valueOf(uid + 1));
		m.addProperty("name", key);
		m.addProperty("mobile_phone", phone);
		for (String field : new String[] { "display_name", "real_name", "birthday", "portrait" }) m.addProperty(field, "");
		m.addProperty("gender", "0");
		m.addProperty("total_credits", 0);
		m.addProperty("coupon", 0);
		m.addProperty("phoneQuickLogin", "0");
		members(s).add(key, m);
		return m;
	}

	static String password(String password) {
		if (password.length() < 6) throw new StubServer.Fail("1001", "密码不能少于六位");
		return password;
	}

	/** phoneQuickLogin "0": the member has no password yet (signed up by SMS code or a third-party account). */
	static void setPassword(JsonObject m, String password) {
		m.addProperty("password", password);
		m.addProperty("phoneQuickLogin", "1");
	}

	/** Signs the member in: a new token, and the login detail {name, token, uid}. */
	private static JsonObject login(StubServer s, String key) {
		JsonObject m = s.member(key), detail = new JsonObject();
		m.addProperty("last_login_date", String.valueOf(System.currentTimeMillis()));
		detail.addProperty("name", m.get("name").getAsString());
		detail.addProperty("token", s.newToken(key));
		detail.addProperty("uid", m.get("uid").getAsString());
		return detail;
	}
}
