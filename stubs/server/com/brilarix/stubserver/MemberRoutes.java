// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
// Credits, daily sign-in, coupons, messages and address books of the logged-in member. Per-member data is
// keyed by the member's "uid" (its phone may change):
//   member "total_credits" (int) is the credit balance; "credits" = {uid: [{item_id, credits_count (+/-),
//   remark, ovner_uid, occurred_date (ms)}]} its history; "sign_in_score" = credits a day's first sign-in
//   gives; "signins" = {uid: "yyyy-MM-dd" of the last sign-in};
//   "coupon_offers" = [{message_code, title, icon, fine_print, credits_cost, online_date, offline_date (ms),
//   valid_days, fee, requestfee}] (coupons to exchange credits for; listed while online);
//   "coupons" = {uid: [{code (offer), coucode, couponName, fee, requestfee, rule, startdate, enddate,
//   getdate (ms), status "1" unused | "2" used}]} (an unused coupon past its enddate counts as expired, "3");
//   member "coupon" is kept at the number of its unused coupons;
//   "logistics_messages" = {uid: [{messageId, pushDate (ms as a string), billNumber, orderId, content,
//   isRead "0" unread | "1" read}]}: unreadMessages(s, member) counts the unread ones, and
//   addLogisticsMessage(s, phone, billNumber, orderId, content) writes one when a waybill or order changes;
//   "system_messages" = [{messageId, title, pushDate, offLineDate, content, imageUrl, messageType,
//   messageUrl (a path of this server or an address; "" opens nothing)}], the same for every member;
//   "posters" / "receivers" = {uid: [address book rows, UserSendBean / UserReceiptBean fields]};
//   "banks" = [{bank_name}].
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MemberRoutes {

	private static final long DAY = 24 * 60 * 60 * 1000L;
	/** The exchange and owned-coupon routes of the server last registered (ecapp's paths hand over to them). */
	static StubServer.Route exchanges, ownedCoupons;

	static void register(final StubServer s) {
		s.route("/member/credit_Coupon.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject detail = new JsonObject();
				detail.addProperty("credit", r.member.get("total_credits").getAsInt());
				detail.addProperty("coupon", unusedCoupons(s, r.member));
				detail.addProperty("score", s.data.get("sign_in_score").getAsInt());
				return detail;
			}
		});
		s.route("/system/isSigned.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (signedToday(s, r.member)) throw new StubServer.Fail("1012", "今日已签到");
				return StubServer.envelope("1000", "今日未签到", null);
			}
		});
		s.route("/system/action_logs.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (signedToday(s, r.member)) throw new StubServer.Fail("1012", "今日已签到，明天再来吧");
				int score = s.data.get("sign_in_score").getAsInt();
				obj(s, "signins").addProperty(uid(r.member), LocalDate.now().toString());
				addCredits(s, r.member, score, "签到");
				JsonObject env = StubServer.envelope("1000", "签到成功", null);
				env.addProperty("score", String.valueOf(score));
				return env;
			}
		});
		s.route("/coupon/summary_lists.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject env = StubServer.envelope("1000", "成功", StubServer.GSON.toJsonTree(
						page(of(s, "credits", r.member), "occurred_date", r.get("page_size"), r.get("page_index"))));
				env.addProperty("totalCredits", r.member.get("total_credits").getAsString());
				return env;
			}
		});
		s.route("/coupon/message_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				long now = System.currentTimeMillis();
				JsonArray list = new JsonArray();
				for (JsonElement e : s.data.getAsJsonArray("coupon_offers")) {
					JsonObject o = e.getAsJsonObject().deepCopy();
					if (!online(o, now)) continue;
					o.addProperty("valid_from", now);
					o.addProperty("valid_to", now + o.get("valid_days").getAsLong() * DAY);
					o.addProperty("will_expired", o.get("offline_date").getAsLong() - now < 7 * DAY);
					list.add(o);
				}
				return list;
			}
		});
		s.route("/coupon/exchanges.jspa", true, exchanges = new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject offer = null;
				long now = System.currentTimeMillis();
				for (JsonElement e : s.data.getAsJsonArray("coupon_offers"))
					if (str(e.getAsJsonObject(), "message_code").equals(r.get("activityCode"))) offer = e.getAsJsonObject();
				if (offer == null || !online(offer, now))
					throw new StubServer.Fail("1001", "该兑换活动不存在或已下线");
				int cost = offer.get("credits_cost").getAsInt();
				if (r.member.get("total_credits").getAsInt() < cost)
					throw new StubServer.Fail("1013", "积分不足，无法兑换");
				addCredits(s, r.member, -cost, "兑换" + str(offer, "title"));
				int next = 1;
				for (JsonElement e : allCoupons(s))
					next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "coucode").substring(2)) + 1);
				JsonObject c = new JsonObject();
				c.addProperty("code", str(offer, "message_code"));
				c.addProperty("coucode", String.format("YH%08d", next));
				c.addProperty("couponName", str(offer, "title"));
				c.addProperty("fee", str(offer, "fee"));
				c.addProperty("requestfee", str(offer, "requestfee"));
				c.addProperty("rule", str(offer, "fine_print"));
				c.addProperty("phone", str(r.member, "mobile_phone"));
				c.addProperty("startdate", now);
				c.addProperty("enddate", now + offer.get("valid_days").getAsLong() * DAY);
				c.addProperty("getdate", now);
				c.addProperty("status", "1");
				list(s, "coupons", r.member).add(c);
				unusedCoupons(s, r.member);
				return StubServer.envelope("1000", "兑换成功", null);
			}
		});
		s.route("/coupon/owned_lists.jspa", true, ownedCoupons = new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				long now = System.currentTimeMillis();
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : of(s, "coupons", r.member)) {
					JsonObject row = c.deepCopy();
					long start = c.get("startdate").getAsLong(), end = c.get("enddate").getAsLong();
					if ("1".equals(str(c, "status")) && end < now) row.addProperty("status", "3");
					if (!str(row, "status").equals(r.get("status"))) continue;
					int toEnd = (int) ((end - now + DAY - 1) / DAY), toStart = (int) ((start - now + DAY - 1) / DAY);
					row.addProperty("will_used_days", start > now ? toStart : 0);
					row.addProperty("will_expired_days", start > now || end < now ? 0 : toEnd);
					row.addProperty("will_expired", start <= now && end >= now && toEnd <= 7);
					rows.add(row);
				}
				return page(rows, "getdate", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/tools/getLogisticsMessage.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return page(of(s, "logistics_messages", r.member), "pushDate", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/tools/updateLogisticsMessage.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				message(s, r).addProperty("isRead", "1");
				return true;
			}
		});
		s.route("/tools/delLogisticsMessage.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				list(s, "logistics_messages", r.member).remove(message(s, r));
				// page_index is the number of rows the app had loaded: the row after them now fills the gap.
				List<JsonObject> rest = sorted(of(s, "logistics_messages", r.member), "pushDate");
				int loaded = Math.max(1, parse(r.get("page_index"), 1));
				return new ArrayList<JsonObject>(rest.subList(Math.min(loaded - 1, rest.size()), Math.min(loaded, rest.size())));
			}
		});
		s.route("/tools/getSystemMessage.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : s.data.getAsJsonArray("system_messages")) {
					JsonObject m = e.getAsJsonObject().deepCopy();
					if (!str(m, "messageUrl").isEmpty()) m.addProperty("messageUrl", s.absolute(str(m, "messageUrl")));
					rows.add(m);
				}
				return sorted(rows, "pushDate");
			}
		});
		addressBook(s, "poster", "posters", "poster_area_name", "poster_address");
		addressBook(s, "receiver", "receivers", "receiver_area_name", "receiver_address");
		s.route("/system/bank_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return s.data.getAsJsonArray("banks");
			}
		});
	}

	/** list, add, edit and delete of one address book (poster: sender addresses, with a default one). */
	private static void addressBook(final StubServer s, final String name, final String key, final String area, final String address) {
		s.route("/member/" + name + "_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return list(s, key, r.member);
			}
		});
		StubServer.Route save = new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				for (String field : new String[] { "real_name", "mobile_phone", area, address })
					if (r.get(field).trim().isEmpty()) throw new StubServer.Fail("1001", "请填写完整的地址信息");
				JsonObject row;
				if (r.path.endsWith("_add.jspa")) {
					int next = 1;
					for (JsonObject o : of(s, key, r.member)) next = Math.max(next, Integer.parseInt(str(o, "item_id")) + 1);
					row = new JsonObject();
					row.addProperty("item_id", String.valueOf(next));
					list(s, key, r.member).add(row);
				} else {
					row = address(s, key, r);
				}
				for (String field : new String[] { "real_name", "mobile_phone", area, address })
					row.addProperty(field, r.get(field).trim());
				if (name.equals("poster")) {
					boolean isDefault = "true".equals(r.get("is_default"));
					if (isDefault) for (JsonObject o : of(s, key, r.member)) o.addProperty("is_default", false);
					row.addProperty("is_default", isDefault);
				}
				return StubServer.envelope("1000", "保存成功", null);
			}
		};
		s.route("/member/" + name + "_add.jspa", true, save);
		s.route("/member/" + name + "_edit.jspa", true, save);
		s.route("/member/" + name + "_delete.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				list(s, key, r.member).remove(address(s, key, r));
				return StubServer.envelope("1000", "删除成功", StubServer.GSON.toJsonTree(true));
			}
		});
	}

	/** Writes a logistics message to the member with this phone (none when no member has it). */
	public static void addLogisticsMessage(StubServer s, String phone, String billNumber, String orderId, String content) {
		JsonObject member = s.member(phone);
		if (member == null) return;
		int next = 1;
		for (JsonObject o : of(s, "logistics_messages", member)) next = Math.max(next, Integer.parseInt(str(o, "messageId")) + 1);
		JsonObject m = new JsonObject();
		m.addProperty("messageId", String.valueOf(next));
		m.addProperty("pushDate", String.valueOf(System.currentTimeMillis()));
		m.addProperty("billNumber", billNumber == null ? "" : billNumber);
		m.addProperty("orderId", orderId == null ? "" : orderId);
		m.addProperty("content", content);
		m.addProperty("isRead", "0");
		list(s, "logistics_messages", member).add(m);
	}

	/** How many of the member's logistics messages are unread. */
	public static int unreadMessages(StubServer s, JsonObject member) {
		int count = 0;
		for (JsonObject o : of(s, "logistics_messages", member)) if ("0".equals(str(o, "isRead"))) count++;
		return count;
	}

	/** Marks the member's unused coupon with this number used (placing an order with it); false when there is none. */
	public static boolean useCoupon(StubServer s, JsonObject member, String coucode) {
		long now = System.currentTimeMillis();
		for (JsonObject c : of(s, "coupons", member)) {
			if (!str(c, "coucode").equals(coucode) || !"1".equals(str(c, "status"))) continue;
			if (c.get("startdate").getAsLong() > now || c.get("enddate").getAsLong() < now) return false;
			c.addProperty("status", "2");
			unusedCoupons(s, member);
			return true;
		}
		return false;
	}

	/** The number of the member's unused coupons, also kept in its "coupon" field. */
	private static int unusedCoupons(StubServer s, JsonObject member) {
		int count = 0;
		for (JsonObject c : of(s, "coupons", member))
			if ("1".equals(str(c, "status")) && c.get("enddate").getAsLong() >= System.currentTimeMillis()) count++;
		member.addProperty("coupon", count);
		return count;
	}

	private static JsonArray allCoupons(StubServer s) {
		JsonArray all = new JsonArray();
		for (Map.Entry<String, JsonElement> e : obj(s, "coupons").entrySet()) all.addAll(e.getValue().getAsJsonArray());
		return all;
	}

	private static void addCredits(StubServer s, JsonObject member, int count, String remark) {
		member.addProperty("total_credits", member.get("total_credits").getAsInt() + count);
		int next = 1;
		for (JsonObject o : of(s, "credits", member)) next = Math.max(next, Integer.parseInt(str(o, "item_id")) + 1);
		JsonObject row = new JsonObject();
		row.addProperty("item_id", String.valueOf(next));
		row.addProperty("credits_count", count);
		row.addProperty("remark", remark);
		row.addProperty("ovner_uid", uid(member));
		row.addProperty("occurred_date", System.currentTimeMillis());
		list(s, "credits", member).add(row);
	}

	private static boolean online(JsonObject offer, long now) {
		return offer.get("online_date").getAsLong() <= now && now <= offer.get("offline_date").getAsLong();
	}

	private static boolean signedToday(StubServer s, JsonObject member) {
		return LocalDate.now().toString().equals(str(obj(s, "signins"), uid(member)));
	}

	private static JsonObject message(StubServer s, StubServer.Request r) {
		for (JsonObject o : of(s, "logistics_messages", r.member))
			if (str(o, "messageId").equals(r.get("messageId"))) return o;
		throw new StubServer.Fail("1001", "消息不存在");
	}

	private static JsonObject address(StubServer s, String key, StubServer.Request r) {
		for (JsonObject o : of(s, key, r.member))
			if (str(o, "item_id").equals(r.get("item_id"))) return o;
		throw new StubServer.Fail("1001", "地址不存在");
	}

	/** Page page_index (1-based) of page_size rows, newest first by the field. */
	private static List<JsonObject> page(List<JsonObject> rows, String field, String size, String index) {
		List<JsonObject> sorted = sorted(rows, field);
		int n = Math.max(1, parse(size, 20)), from = (Math.max(1, parse(index, 1)) - 1) * n;
		return new ArrayList<JsonObject>(sorted.subList(Math.min(from, sorted.size()), Math.min(from + n, sorted.size())));
	}

	private static List<JsonObject> sorted(List<JsonObject> rows, final String field) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
			}
		});
		return sorted;
	}

	/** The member's rows under data key (created empty when missing). */
	private static JsonArray list(StubServer s, String key, JsonObject member) {
		JsonObject all = obj(s, key);
		if (!all.has(uid(member))) all.add(uid(member), new JsonArray());
		return all.getAsJsonArray(uid(member));
	}

	private static List<JsonObject> of(StubServer s, String key, JsonObject member) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : list(s, key, member)) rows.add(e.getAsJsonObject());
		return rows;
	}

	private static JsonObject obj(StubServer s, String key) {
		if (!s.data.has(key)) s.data.add(key, new JsonObject());
		return s.data.getAsJsonObject(key);
	}

	private static String uid(JsonObject member) {
		return member.get("uid").getAsString();
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : "";
	}

	private static int parse(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
