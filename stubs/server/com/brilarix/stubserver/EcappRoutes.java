// Part of the stand-in for the app's server: the paths the ecapp version's start calls (configuration,
// badges, followed waybills, the usage log and sign-in, device registration), written from its callers.
// State under the data key "ecapp": config rows, update flags, messages, followed waybills, sign-ins.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class EcappRoutes {

	static void register(final StubServer s) {
		s.route("/system/configuration_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject ecapp = ecapp(s);
				JsonArray rows = ecapp.getAsJsonArray("config");
				String latest = "";
				for (JsonElement e : rows)
					if (e.getAsJsonObject().get("config_code").getAsString().equals("LATEST_VERSION_ANDROID"))
						latest = e.getAsJsonObject().get("config_value").getAsString();
				// "<forced>,<text>" when the caller's version is older than the latest one.
				String message = Routes.compareVersions(latest, r.get("version")) > 0
						? ecapp.get("update_forced").getAsBoolean() + "," + ecapp.get("update_text").getAsString() : "";
				JsonObject reply = StubServer.envelope("1000", message, rows);
				reply.add("count", ecapp.get("update_points"));
				return reply;
			}
		});
		s.route("/system/device_register.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				ecapp(s).getAsJsonObject("devices").addProperty(r.get("reg_id"), r.get("logon_user"));
				if (r.member == null) return new JsonObject();
				JsonObject profile = r.member.deepCopy();
				profile.remove("password");
				profile.addProperty("portrait", s.absolute(profile.get("portrait").getAsString()));
				profile.addProperty("completion", EcappAccountRoutes.completion(r.member));
				return profile;
			}
		});
		s.route("/system/badge_count.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = r.member == null ? null : r.member.get("mobile_phone").getAsString();
				JsonArray counts = new JsonArray();
				for (String code : new String[] { "10", "20", "21" }) {
					int n = 0;
					for (JsonElement e : ecapp(s).getAsJsonArray("messages")) {
						JsonObject m = e.getAsJsonObject();
						String to = m.get("phone").getAsString();
						if (m.get("message_code").getAsString().equals(code) && !EcappMoreRoutes.read(m, EcappMoreRoutes.reader(r))
								&& (to.isEmpty() || to.equals(phone)))
							n++;
					}
					JsonObject count = new JsonObject();
					count.addProperty("message_code", code);
					count.addProperty("message_count", n);
					counts.add(count);
				}
				return counts;
			}
		});
		s.route("/system/action_log.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (!r.get("action_type").equals("0")) {
					ecapp(s).getAsJsonArray("action_log").add(r.json);
					return null;
				}
				// action_type 0: the daily sign-in, which gives credits once a day.
				if (r.member == null) throw new StubServer.Fail("1004", "请先登录");
				String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
				JsonObject signIns = ecapp(s).getAsJsonObject("sign_ins");
				String phone = r.member.get("mobile_phone").getAsString();
				JsonObject detail = new JsonObject();
				if (signIns.has(phone) && signIns.get(phone).getAsString().equals(day)) {
					detail.addProperty("result", false);
					detail.addProperty("text", "今天已经签到过了，明天再来吧");
					return detail;
				}
				signIns.addProperty(phone, day);
				int credits = ecapp(s).get("sign_in_credits").getAsInt();
				r.member.addProperty("total_credits", r.member.get("total_credits").getAsInt() + credits);
				detail.addProperty("result", true);
				detail.addProperty("text", "签到成功，获得" + credits + "积分");
				return detail;
			}
		});
		s.route("/order/waybill_following_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonElement no : follows(s, r))
					for (JsonElement e : s.data.getAsJsonArray("waybills"))
						if (e.getAsJsonObject().get("waybillNum").getAsString().equals(no.getAsString()))
							list.add(followed(e.getAsJsonObject(), r.member));
				return list;
			}
		});
		s.route("/order/waybill_follow.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				boolean known = false;
				for (JsonElement e : s.data.getAsJsonArray("waybills"))
					known |= e.getAsJsonObject().get("waybillNum").getAsString().equals(r.get("shipping_no"));
				if (!known) throw new StubServer.Fail("1001", "运单不存在");
				JsonArray follows = follows(s, r);
				for (JsonElement no : follows)
					if (no.getAsString().equals(r.get("shipping_no")))
						return StubServer.envelope("1000", "您已关注过该运单", null);
				follows.add(r.get("shipping_no"));
				return StubServer.envelope("1000", "关注成功", null);
			}
		});
		s.route("/order/waybill_unfollow.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray follows = follows(s, r);
				for (int i = follows.size() - 1; i >= 0; i--)
					if (follows.get(i).getAsString().equals(r.get("shipping_no"))) follows.remove(i);
				return true;
			}
		});
	}

	static JsonObject ecapp(StubServer s) {
		return s.data.getAsJsonObject("ecapp");
	}

	/** The waybill numbers the member follows, newest last. */
	private static JsonArray follows(StubServer s, StubServer.Request r) {
		JsonObject all = ecapp(s).getAsJsonObject("follows");
		String phone = r.member.get("mobile_phone").getAsString();
		if (!all.has(phone)) all.add(phone, new JsonArray());
		return all.getAsJsonArray(phone);
	}

	/** A followed waybill as the list shows it: its latest state and its records, newest first. */
	private static JsonObject followed(JsonObject w, JsonObject member) {
		List<JsonObject> track = new ArrayList<JsonObject>();
		for (JsonElement e : w.getAsJsonArray("shipping_record")) track.add(e.getAsJsonObject());
		Collections.sort(track, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
			}
		});
		String status = track.isEmpty() ? "" : track.get(0).get("status_name").getAsString();
		String phone = member.get("mobile_phone").getAsString();
		JsonObject o = new JsonObject();
		o.addProperty("shipping_no", w.get("waybillNum").getAsString());
		o.addProperty("shipping_status", status);
		// 0 received, 1 in transit, 2 out for delivery, 3 signed (finished).
		o.addProperty("status_no", status.equals("已签收") ? 3 : status.equals("派送中") ? 2 : status.equals("已收件") ? 0 : 1);
		o.add("poster_mobile_no", w.get("shipperMobile"));
		o.add("receiver_mobile_no", w.get("consigneeMobile"));
		o.addProperty("getMyself", w.has("shipperMobile") && w.get("shipperMobile").getAsString().equals(phone));
		o.addProperty("receive", w.has("consigneeMobile") && w.get("consigneeMobile").getAsString().equals(phone));
		o.addProperty("follow", true);
		o.add("shipping_record", StubServer.GSON.toJsonTree(track));
		return o;
	}
}
