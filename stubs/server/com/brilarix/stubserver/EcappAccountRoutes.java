// Part of the stand-in for the app's server: the account paths only the ecapp version calls (third-party
// check, a phone and password for a third-party account, e-mail codes and binding, the password check, the
// profile edit, the version report), written from its callers. Members, SMS codes and logins are
// AccountRoutes'. An e-mail code is kept with the SMS codes under the address and printed to the log as
// "[stub server] mail to <email>: <code>" (the mail gateway).
package com.brilarix.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

class EcappAccountRoutes {

	private static final Random RANDOM = new Random();
	private static final String[] PROFILE = { "real_name", "gender", "birthday", "mobile_phone", "email", "interest", "portrait" };

	static void register(final StubServer s) {
		s.route("/sso/weibo_check.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				boolean bound = false;
				for (Map.Entry<String, JsonElement> e : AccountRoutes.members(s).entrySet()) {
					JsonElement account = e.getValue().getAsJsonObject().get("wb_" + r.get("type"));
					bound |= account != null && account.getAsString().equals(r.get("wb_uid"));
				}
				JsonObject detail = new JsonObject();
				detail.addProperty("wb_status", bound ? 1 : 0);
				return detail;
			}
		});
		s.route("/sso/create_pwd.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (!string(r.member, "mobile_phone").isEmpty()) throw new StubServer.Fail("1003", "该账号已绑定手机");
				String phone = AccountRoutes.mobile(r.get("mobile_phone"));
				if (s.member(phone) != null) throw new StubServer.Fail("1003", "该手机号已注册");
				String password = AccountRoutes.password(r.get("password"));
				AccountRoutes.checkCode(s, phone, r.get("vcode"));
				// The member moves to the phone's key, with its logins.
				String old = s.tokens.get(r.token);
				AccountRoutes.members(s).remove(old);
				AccountRoutes.members(s).add(phone, r.member);
				for (Map.Entry<String, String> e : s.tokens.entrySet())
					if (e.getValue().equals(old)) e.setValue(phone);
				r.member.addProperty("name", phone);
				r.member.addProperty("mobile_phone", phone);
				AccountRoutes.setPassword(r.member, password);
				return true;
			}
		});
		s.route("/system/email_vcode.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String email = email(r.get("email"));
				if ("true".equals(r.get("check_exist")) && byEmail(s, email) != null)
					throw new StubServer.Fail("1003", "该邮箱已被绑定");
				if ("true".equals(r.get("check_not_exist")) && byEmail(s, email) == null)
					throw new StubServer.Fail("1003", "该邮箱未注册");
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				JsonObject sent = new JsonObject();
				sent.addProperty("code", code);
				sent.addProperty("expires", System.currentTimeMillis() + 5 * 60 * 1000);
				AccountRoutes.codes(s).remove(email);
				AccountRoutes.codes(s).add(email, sent);
				System.out.println("[stub server] mail to " + email + ": " + code);
				return true;
			}
		});
		s.route("/member/email_change.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String email = email(r.get("email"));
				if (byEmail(s, email) != null) throw new StubServer.Fail("1003", "该邮箱已被绑定");
				AccountRoutes.checkCode(s, email, r.get("vcode"));
				r.member.addProperty("email", email);
				return true;
			}
		});
		s.route("/member/email_password.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject m = byEmail(s, r.get("email"));
				if (m == null) throw new StubServer.Fail("1003", "该邮箱未注册");
				String password = AccountRoutes.password(r.get("new_password"));
				AccountRoutes.checkCode(s, r.get("email"), r.get("vcode"));
				AccountRoutes.setPassword(m, password);
				return true;
			}
		});
		s.route("/sso/login_validate.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject m = r.get("name").isEmpty() ? r.member : s.member(key(s, r.get("name")));
				if (m == null) throw new StubServer.Fail("1003", "该账号未注册");
				if (!string(m, "password").equals(r.get("password"))) throw new StubServer.Fail("1005", "密码错误");
				return true;
			}
		});
		s.route("/member/profile_edit.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				r.member.addProperty("real_name", r.get("real_name").trim());
				r.member.addProperty("display_name", r.get("real_name").trim());
				if (r.get("gender").matches("[012]")) r.member.addProperty("gender", r.get("gender"));
				long birthday = (long) Double.parseDouble(r.get("birthday").isEmpty() ? "0" : r.get("birthday").replace(',', '.'));
				r.member.addProperty("birthday", birthday == 0 ? "" : String.valueOf(birthday));
				r.member.addProperty("interest", r.get("interest").trim());
				JsonObject detail = r.member.deepCopy();
				detail.remove("password");
				detail.addProperty("portrait", s.absolute(detail.get("portrait").getAsString()));
				detail.addProperty("completion", completion(r.member));
				return detail;
			}
		});
		s.route("/system/update_version.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				// A member who reports the latest version after an older one gets the update's credits once.
				JsonObject m = s.member(key(s, r.get("userName")));
				if (m == null) return false;
				String latest = "";
				for (JsonElement e : EcappRoutes.ecapp(s).getAsJsonArray("config"))
					if (e.getAsJsonObject().get("config_code").getAsString().equals("LATEST_VERSION_ANDROID"))
						latest = e.getAsJsonObject().get("config_value").getAsString();
				String version = r.get("version"), before = string(m, "app_version");
				boolean granted = !before.isEmpty() && Routes.compareVersions(version, before) > 0
						&& Routes.compareVersions(version, latest) >= 0;
				if (granted)
					m.addProperty("total_credits", m.get("total_credits").getAsInt() + EcappRoutes.ecapp(s).get("update_points").getAsInt());
				m.addProperty("app_version", version);
				return granted;
			}
		});
	}

	/** The key of the member a user name means: the phone it is, or the member whose bound e-mail it is. */
	static String key(StubServer s, String name) {
		for (Map.Entry<String, JsonElement> e : AccountRoutes.members(s).entrySet())
			if (!name.isEmpty() && string(e.getValue().getAsJsonObject(), "email").equals(name)) return e.getKey();
		return name;
	}

	/** The share of the profile's fields the member has filled in, 0..1. */
	static double completion(JsonObject m) {
		int filled = 0;
		for (String field : PROFILE)
			if (!string(m, field).isEmpty() && !string(m, field).equals("0")) filled++;
		return filled / (double) PROFILE.length;
	}

	private static JsonObject byEmail(StubServer s, String email) {
		String key = key(s, email);
		return key.equals(email) ? null : s.member(key);
	}

	private static String email(String email) {
		if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new StubServer.Fail("1001", "请输入正确的邮箱");
		return email;
	}

	private static String string(JsonObject m, String field) {
		return m.has(field) ? m.get(field).getAsString() : "";
	}
}
