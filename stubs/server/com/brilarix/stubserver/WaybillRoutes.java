// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
// Waybill lookup. data "waybills" is an array of waybills, one object each, shared with the order and record
// areas (an order placed through the app appends one):
//   waybillNum (required), shipping_record (required: [{date (ms), status_name, remark, gps_record: [{date, remark}]}],
//   any order), parent (the waybillNum of the parent piece, on a child piece of a parent/child group),
//   return_of (on a return bill: the waybillNum it returns for),
//   trance_type, fetcher_employee_id, sender_employee_id (keys of "employees"),
//   and the RecordCommBean fields of the record lists (orderNum, member, shipperName, shipperMobile, shippertel,
//   shipperAddress, departureCityName, consigneeName, consigneeMobile, consigneeAddress, destinationCityName,
//   goodsName, packing, pieces, weight, cubage, insurance, refund, totalCharge, transportMode, deliveryMode,
//   returnBillType, paymentType, sendDate ...).
// A waybill's status is the status_name of its newest track record; its waybillType (normal/parent/child)
// follows from "parent" (waybillType() below). "employees" = {emp_id: EmployeeBean fields, portrait a path
// under h5/}. QR web login: "match_codes" = {code: {expires (ms), uid (set once used)}}; the codes in
// "web_login_codes" are the ones PC login pages show when the server starts, valid for 5 minutes.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

class WaybillRoutes {
	static final long MATCH_CODE_LIFE = 5 * 60 * 1000;
	private static final String[][] PIECE_FIELDS = { { "waybillNum", "number" }, { "orderNum", "orderNumber" },
			{ "shipperName", "sender" }, { "shipperMobile", "senderMobile" }, { "shippertel", "senderPhone" },
			{ "shipperAddress", "senderAddress" }, { "departureCityName", "senderCityName" },
			{ "consigneeName", "consignee" }, { "consigneeMobile", "consigneeMobile" },
			{ "consigneeAddress", "consigneeAddress" }, { "destinationCityName", "consigneeCityName" },
			{ "goodsName", "goodName" }, { "packing", "packing" }, { "pieces", "pieces" }, { "weight", "weight" },
			{ "cubage", "cubage" }, { "insurance", "insurance" }, { "refund", "refund" },
			{ "totalCharge", "totalCharge" }, { "transportMode", "tranProperty" },
			{ "deliveryMode", "deliveryType" }, { "returnBillType", "signBackType" }, { "paymentType", "payment" } };

	private static final String[][] LOCUS_FIELDS = { { "orderNum", "order_no" }, { "shipperName", "poster_name" },
			{ "shipperMobile", "poster_mobile_no" }, { "departureCityName", "sender_city_name" },
			{ "shipperAddress", "poster_address" }, { "consigneeName", "receiver_name" },
			{ "consigneeMobile", "receiver_mobile_no" }, { "destinationCityName", "consignee_city_name" },
			{ "consigneeAddress", "receiver_address" }, { "goodsName", "cargo_name" }, { "pieces", "cargo_count" },
			{ "weight", "cargo_weight" }, { "cubage", "cargo_volume" }, { "insurance", "insurance_value" },
			{ "packing", "cargo_package" }, { "refund", "refund_value" }, { "paymentType", "payment_type" } };

	static void register(final StubServer s) {
		JsonObject codes = new JsonObject();
		s.data.add("match_codes", codes);
		if (s.data.has("web_login_codes"))
			for (JsonElement e : s.data.getAsJsonArray("web_login_codes")) issue(s, e.getAsString());

		s.route("/order/waybill_locus.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray legs = new JsonArray();
				JsonObject w = waybill(s, r.get("shipping_no").trim());
				if (w == null) return legs;
				// A return bill (a waybill whose "return_of" names this one) comes first.
				for (JsonElement e : s.data.getAsJsonArray("waybills"))
					if (e.getAsJsonObject().has("return_of") && e.getAsJsonObject().get("return_of").equals(w.get("waybillNum")))
						legs.add(leg(s, e.getAsJsonObject()));
				legs.add(leg(s, w));
				return legs;
			}
		});
		s.route("/order/record_waybill_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray pieces = new JsonArray();
				JsonObject w = waybill(s, r.get("waybillNo").trim());
				if (w == null) return pieces;
				String group = w.has("parent") ? w.get("parent").getAsString() : w.get("waybillNum").getAsString();
				for (JsonElement e : s.data.getAsJsonArray("waybills")) {
					JsonObject o = e.getAsJsonObject();
					String number = o.get("waybillNum").getAsString();
					if (o == w || number.equals(group) || o.has("parent") && o.get("parent").getAsString().equals(group))
						pieces.add(piece(s, o));
				}
				return pieces;
			}
		});
		s.route("/tools/employee_profile_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject employees = s.data.getAsJsonObject("employees");
				if (!employees.has(r.get("emp_id"))) throw new StubServer.Fail("1001", "没有此员工");
				JsonObject e = employees.getAsJsonObject(r.get("emp_id")).deepCopy();
				e.addProperty("portrait", s.absolute(e.get("portrait").getAsString()));
				return e;
			}
		});
		s.route("/tools/autologin_code.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String code = issue(s, "PC" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
				JsonObject detail = new JsonObject();
				detail.addProperty("match_code", code);
				detail.add("expire_date", s.data.getAsJsonObject("match_codes").getAsJsonObject(code).get("expires"));
				return detail;
			}
		});
		s.route("/tools/autologin_match.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return live(s, r.get("match_code")) != null;
			}
		});
		s.route("/tools/autologin.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject code = live(s, r.get("match_code"));
				if (code == null) throw new StubServer.Fail("1001", "二维码已失效，请刷新网页");
				JsonObject m = s.tokens.containsKey(r.get("token")) ? s.member(s.tokens.get(r.get("token"))) : null;
				if (m == null || !r.get("uid").isEmpty() && !r.get("uid").equals(m.get("uid").getAsString()))
					throw new StubServer.Fail("1004", "请先登录");
				code.addProperty("uid", m.get("uid").getAsString());
				System.out.println("[stub server] web login " + r.get("match_code") + " signed in as " + m.get("uid").getAsString());
				return true;
			}
		});
	}

	static JsonObject waybill(StubServer s, String number) {
		if (!s.data.has("waybills")) return null;
		for (JsonElement e : s.data.getAsJsonArray("waybills"))
			if (e.getAsJsonObject().get("waybillNum").getAsString().equals(number)) return e.getAsJsonObject();
		return null;
	}

	/** The waybill as waybill_locus shows it: state, parties, goods, payment and its track, newest first. */
	private static JsonObject leg(StubServer s, JsonObject w) {
		List<JsonObject> track = new ArrayList<JsonObject>();
		for (JsonElement e : w.getAsJsonArray("shipping_record")) track.add(e.getAsJsonObject());
		Collections.sort(track, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong());
			}
		});
		JsonObject leg = new JsonObject();
		leg.addProperty("shipping_no", w.get("waybillNum").getAsString());
		String status = track.get(0).get("status_name").getAsString();
		leg.addProperty("status", status);
		// 3 signed (finished), 2 out for delivery, 0 received, 1 in transit.
		leg.addProperty("status_no", status.equals("已签收") ? 3 : status.equals("派送中") ? 2 : status.equals("已收件") ? 0 : 1);
		for (String key : new String[] { "trance_type", "fetcher_employee_id", "sender_employee_id" })
			if (w.has(key)) leg.add(key, w.get(key));
		for (String[] f : LOCUS_FIELDS)
			if (w.has(f[0])) leg.add(f[1], w.get(f[0]));
		for (String f : new String[] { "cargo_count", "cargo_weight", "cargo_volume", "insurance_value", "refund_value" })
			if (!leg.has(f)) leg.addProperty(f, 0);
		int paid = RecordRoutes.paymentStatus(s, w.get("waybillNum").getAsString());
		leg.addProperty("payment_status", String.valueOf(paid));
		leg.addProperty("payable", paid != 10);
		leg.add("shipping_record", StubServer.GSON.toJsonTree(track));
		return leg;
	}

	/** "child" for a piece that names its parent, "parent" for a piece that others name, else "normal". */
	static String waybillType(StubServer s, JsonObject w) {
		if (w.has("parent")) return "child";
		for (JsonElement e : s.data.getAsJsonArray("waybills")) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("parent") && o.get("parent").getAsString().equals(w.get("waybillNum").getAsString())) return "parent";
		}
		return "normal";
	}

	/** A waybill under the names of the app's ZiMuDetail. */
	private static JsonObject piece(StubServer s, JsonObject w) {
		JsonObject p = new JsonObject();
		for (String[] f : PIECE_FIELDS)
			if (w.has(f[0])) p.add(f[1], w.get(f[0]));
		p.addProperty("waybillType", waybillType(s, w));
		return p;
	}

	private static String issue(StubServer s, String code) {
		JsonObject c = new JsonObject();
		c.addProperty("expires", System.currentTimeMillis() + MATCH_CODE_LIFE);
		s.data.getAsJsonObject("match_codes").add(code, c);
		System.out.println("[stub server] web login page shows QR code " + code);
		return code;
	}

	/** The match code if the server issued it, it has not expired and no one has signed in with it yet. */
	private static JsonObject live(StubServer s, String code) {
		JsonObject codes = s.data.getAsJsonObject("match_codes");
		if (!codes.has(code)) return null;
		JsonObject c = codes.getAsJsonObject(code);
		return c.has("uid") || c.get("expires").getAsLong() < System.currentTimeMillis() ? null : c;
	}
}
