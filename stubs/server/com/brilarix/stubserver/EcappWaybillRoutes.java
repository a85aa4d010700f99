// Part of the stand-in for the app's server: the waybill paths only the ecapp version calls, written from its
// callers: the member's posted waybills (its "orders", see OrderRoutes, and its other shipments in "waybills")
// and received waybills (by its phone), their removal from those lists, and the courier rating of
// EmployeeRateActivity (on "ratings" and "rate_tags", see RecordRoutes). State: "waybill_removals" =
// {phone: {posted: [order number, or waybill number of a shipment without order], received: [waybill number]}}.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class EcappWaybillRoutes {
	/** A waybill's newest track status as the order and waybill state codes the app shows by name. */
	private static final String[][] STATES = { { "已开单", "EFFECTIVE" }, { "已收件", "GOT" }, { "运输中", "IN_TRANSIT" },
			{ "派送中", "DELIVERING" }, { "已签收", "SIGNSUCCESS" } };
	private static final String[][] POSTED_FIELDS = { { "shipperName", "shipperName" }, { "shipperMobile", "contactMobile" },
			{ "shippertel", "shippertel" }, { "shipperAddress", "contactAddress" }, { "consigneeName", "receiverCustName" },
			{ "consigneeMobile", "receiverCustMobile" }, { "consigneeAddress", "receiverCustAddress" },
			{ "goodsName", "goodsName" }, { "weight", "totalWeight" }, { "cubage", "totalVolume" }, { "pieces", "goodsNumber" },
			{ "packing", "packing" }, { "transportMode", "transportMode" }, { "deliveryMode", "deliveryMode" },
			{ "paymentType", "paymentType" }, { "returnBillType", "returnBillType" }, { "insurance", "insuredAmount" },
			{ "refund", "reviceMoneyAmount" }, { "sendDate", "createTime" }, { "waybillNum", "waybillNumber" },
			{ "paymentStatus", "paymentStatus" }, { "isExpVitrualSales", "isExpVitrualSales" },
			{ "isSalesDepartment", "isSalesDepartment" } };
	private static final String[][] RECEIVED_FIELDS = { { "shipperName", "shipperName" }, { "waybillNum", "waybillNum" },
			{ "refund", "refund" }, { "paymentType", "payWay" }, { "totalCharge", "totalCharge" },
			{ "transportMode", "transportMode" }, { "paymentStatus", "paymentStatus" },
			{ "isExpVitrualSales", "isExpVitrualSales" }, { "isSalesDepartment", "isSalesDepartment" } };
	private static final String[] RATES = { "rate_service", "rate_atitude", "rate_professional" };

	static void register(final StubServer s) {
		s.route("/order/poster_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject o : posted(s, r.member))
					if (matches(o, r.get("keywords"), "waybillNumber", "orderNumber", "receiverCustName", "receiverCustMobile",
							"receiverCustCity")) rows.add(o);
				return RecordRoutes.page(rows, "createTime", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/order/received_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject w : received(s, r.member))
					if (matches(w, r.get("keywords"), "waybillNum", "shipperName", "shipperMobile", "departureCityName"))
						rows.add(receivedRow(w));
				return RecordRoutes.page(rows, "predictArriveTime", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/order/poster_remove.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String key = r.get("order_no").isEmpty() ? r.get("shipping_no") : r.get("order_no");
				for (JsonObject o : posted(s, r.member))
					if (!key.isEmpty() && key.equals(str(o, r.get("order_no").isEmpty() ? "waybillNumber" : "orderNumber"))) {
						removals(s, r.member, "posted").add(key);
						return true;
					}
				throw new StubServer.Fail("1001", "运单不存在");
			}
		});
		s.route("/order/receiver_remove.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				for (JsonObject w : received(s, r.member))
					if (str(w, "waybillNum").equals(r.get("shipping_no"))) {
						removals(s, r.member, "received").add(r.get("shipping_no"));
						return true;
					}
				throw new StubServer.Fail("1001", "运单不存在");
			}
		});
		s.route("/tools/employee_profile_rate_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject earlier = r.member == null ? null : rating(s, r.member, r.get("bill_no"), r.get("emp_id"));
				JsonObject detail = new JsonObject();
				if (earlier != null)
					for (String f : RATES) detail.add(f, earlier.get(f));
				JsonArray tags = new JsonArray();
				for (JsonElement e : OrderRoutes.list(s, "rate_tags")) {
					JsonObject t = e.getAsJsonObject(), tag = new JsonObject();
					if (!t.get("is_active").getAsBoolean()) continue;
					int count = 0;
					for (JsonElement g : OrderRoutes.list(s, "ratings"))
						if (str(g.getAsJsonObject(), "emp_id").equals(r.get("emp_id"))
								&& g.getAsJsonObject().getAsJsonArray("tag_list").contains(t.get("tag_id"))) count++;
					tag.add("tag_id", t.get("tag_id"));
					tag.add("tag_name", t.get("tag_name"));
					tag.addProperty("is_active", earlier != null && earlier.getAsJsonArray("tag_list").contains(t.get("tag_id")));
					tag.addProperty("total_count", count);
					tags.add(tag);
				}
				detail.add("tag_list", tags);
				return detail;
			}
		});
		s.route("/tools/employee_profile_rate.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String bill = r.get("bill_number"), emp = r.get("emp_id"), phone = phone(r.member);
				JsonObject w = WaybillRoutes.waybill(s, bill);
				boolean party = w != null && (str(w, "member").equals(phone) || str(w, "shipperMobile").equals(phone)
						|| str(w, "consigneeMobile").equals(phone));
				if (!party || emp.isEmpty() || !emp.equals(str(w, "fetcher_employee_id")) && !emp.equals(str(w, "sender_employee_id")))
					throw new StubServer.Fail("1001", "只能评价您收发运单的快递员");
				if (rating(s, r.member, bill, emp) != null) throw new StubServer.Fail("1001", "该运单已评价过了");
				JsonObject rating = new JsonObject();
				rating.addProperty("member", phone);
				rating.addProperty("emp_id", emp);
				rating.addProperty("bill_number", bill);
				for (String f : RATES) {
					int v;
					try {
						v = (int) Double.parseDouble(r.get(f));
					} catch (NumberFormatException e) {
						v = 0;
					}
					if (v < 20 || v > 100) throw new StubServer.Fail("1001", "请为每一项打分");
					rating.addProperty(f, v);
				}
				JsonArray ids = new JsonArray();
				if (r.json.has("tag_list") && r.json.get("tag_list").isJsonArray())
					for (JsonElement t : r.json.getAsJsonArray("tag_list")) {
						JsonObject tag = t.getAsJsonObject();
						if (!tag.has("is_active") || !tag.get("is_active").getAsBoolean()) continue;
						boolean known = false;
						for (JsonElement e : OrderRoutes.list(s, "rate_tags"))
							known |= str(e.getAsJsonObject(), "tag_id").equals(str(tag, "tag_id"));
						if (!known) throw new StubServer.Fail("1001", "标签不存在");
						ids.add(str(tag, "tag_id"));
					}
				if (ids.size() > 5) throw new StubServer.Fail("1001", "最多选择五个标签");
				rating.add("tag_list", ids);
				rating.addProperty("shipper", emp.equals(str(w, "sender_employee_id")) ? "sender" : "fetcher");
				rating.addProperty("rate_date", System.currentTimeMillis());
				OrderRoutes.list(s, "ratings").add(rating);
				return true;
			}
		});
	}

	private static String phone(JsonObject member) {
		return member.get("mobile_phone").getAsString();
	}

	/** The member's orders, then its other shipments as orders without a number, less the ones it removed. */
	private static List<JsonObject> posted(StubServer s, JsonObject member) {
		String phone = phone(member), uid = member.get("uid").getAsString();
		JsonArray removed = removals(s, member, "posted");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		Set<String> ordered = new HashSet<String>();
		for (JsonElement e : OrderRoutes.list(s, "orders")) {
			JsonObject o = e.getAsJsonObject();
			if (!str(o, "member").equals(phone) && !str(o, "member").equals(uid)) continue;
			ordered.add(str(o, "orderNumber"));
			ordered.add(str(o, "waybillNumber"));
			if (removed.contains(o.get("orderNumber"))) continue;
			JsonObject row = o.deepCopy();
			row.addProperty("contactCity", area(str(o, "contactCity")));
			row.addProperty("receiverCustCity", area(str(o, "receiverCustCity")));
			row.addProperty("paymentStatus", RecordRoutes.paymentStatus(s, str(o, "waybillNumber")));
			rows.add(row);
		}
		for (JsonObject w : RecordRoutes.records(s, phone, "", true)) {
			if (ordered.contains(str(w, "waybillNum")) || w.has("orderNum") && ordered.contains(str(w, "orderNum"))
					|| removed.contains(w.get("waybillNum")))
				continue;
			JsonObject row = new JsonObject();
			for (String[] f : POSTED_FIELDS)
				if (w.has(f[0])) row.add(f[1], w.get(f[0]));
			row.addProperty("contactCity", area(str(w, "departureCityName")));
			row.addProperty("receiverCustCity", area(str(w, "destinationCityName")));
			row.addProperty("orderNumber", "");
			row.addProperty("orderStatus", state(w));
			rows.add(row);
		}
		return rows;
	}

	/** The waybills sent to the member's phone, less the ones it removed. */
	private static List<JsonObject> received(StubServer s, JsonObject member) {
		JsonArray removed = removals(s, member, "received");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject w : RecordRoutes.records(s, phone(member), "", false))
			if (!removed.contains(w.get("waybillNum"))) rows.add(w);
		return rows;
	}

	private static JsonObject receivedRow(JsonObject w) {
		JsonObject row = new JsonObject();
		for (String[] f : RECEIVED_FIELDS)
			if (w.has(f[0])) row.add(f[1], w.get(f[0]));
		row.addProperty("departureCityName", city(str(w, "departureCityName")));
		row.addProperty("destinationCityName", city(str(w, "destinationCityName")));
		row.addProperty("wayBillState", state(w));
		row.add("predictArriveTime", newest(w).get("date"));
		return row;
	}

	private static JsonArray removals(StubServer s, JsonObject member, String list) {
		if (!s.data.has("waybill_removals")) s.data.add("waybill_removals", new JsonObject());
		JsonObject all = s.data.getAsJsonObject("waybill_removals");
		if (!all.has(phone(member))) all.add(phone(member), new JsonObject());
		JsonObject mine = all.getAsJsonObject(phone(member));
		if (!mine.has(list)) mine.add(list, new JsonArray());
		return mine.getAsJsonArray(list);
	}

	private static JsonObject newest(JsonObject w) {
		JsonObject newest = null;
		for (JsonElement e : w.getAsJsonArray("shipping_record"))
			if (newest == null || e.getAsJsonObject().get("date").getAsLong() > newest.get("date").getAsLong()) newest = e.getAsJsonObject();
		return newest;
	}

	private static String state(JsonObject w) {
		String name = str(newest(w), "status_name");
		for (String[] st : STATES)
			if (st[0].equals(name)) return st[1];
		return name;
	}

	/** "Province-City-Area", the form the app splits, or "" for a place given otherwise. */
	private static String area(String place) {
		return place.split("-").length == 3 ? place : "";
	}

	private static String city(String place) {
		return place.split("-").length == 3 ? place.split("-")[1] : place;
	}

	private static JsonObject rating(StubServer s, JsonObject member, String bill, String emp) {
		for (JsonElement e : OrderRoutes.list(s, "ratings")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "member").equals(phone(member)) && str(o, "bill_number").equals(bill) && str(o, "emp_id").equals(emp)) return o;
		}
		return null;
	}

	private static boolean matches(JsonObject o, String keywords, String... fields) {
		for (String f : fields)
			if (str(o, f).contains(keywords.trim())) return true;
		return false;
	}

	private static String str(JsonObject o, String field) {
		return o != null && o.has(field) && o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : "";
	}
}
