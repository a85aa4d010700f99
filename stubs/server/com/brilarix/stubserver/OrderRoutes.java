// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
// Ordering: "orders" holds each order as the app sent it (MakeOrderBean fields) plus orderNumber,
// orderStatus, paymentStatus, createTime (ms), waybillNumber and "member" (the ordering member's phone,
// "" when anonymous); each order also gets a waybill in "waybills". "drafts" = {member uid: [UserDraftBean]},
// "districts" = the province/city/area tree, "prices" = the rate table (modes, routes between provinces,
// fees for insurance, collection and sign-back).
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class OrderRoutes {

	static void register(final StubServer s) {
		s.route("/system/district_lists.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return s.data.getAsJsonArray("districts");
			}
		});
		s.route("/order/draft_add.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject draft = EcappOrderRoutes.given(r.json);
				JsonArray drafts = drafts(s, r.member);
				draft.addProperty("item_id", "d" + System.nanoTime());
				draft.addProperty("create_date", String.valueOf(System.currentTimeMillis()));
				drafts.add(draft);
				return true;
			}
		});
		s.route("/order/draft_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray drafts = drafts(s, r.member), newestFirst = new JsonArray();
				for (int i = drafts.size() - 1; i >= 0; i--) newestFirst.add(drafts.get(i));
				return newestFirst;
			}
		});
		s.route("/order/submits.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = r.member == null ? "" : s.tokens.get(r.token);
				for (String field : new String[] { "shipperName", "contactMobile", "contactCity", "contactAddress" })
					if (r.get(field).trim().isEmpty()) throw new StubServer.Fail("1001", "请填写发货人信息");
				if (!r.get("totalWeight").equals("14") && !r.get("totalWeight").equals("16"))
					throw new StubServer.Fail("1001", "请选择货物重量");
				if (!r.get("couponNumber").isEmpty() && (r.member == null || !MemberRoutes.useCoupon(s, r.member, r.get("couponNumber"))))
					throw new StubServer.Fail("1001", "优惠券不可用");
				if (r.member == null) AccountRoutes.checkCode(s, r.get("deliverMobile"), r.get("vcode"));
				return place(s, r.json.deepCopy(), phone);
			}
		});
		s.route("/tools/price_computes.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return prices(s.data, r);
			}
		});
	}

	/** Stores the order (as the app sent it) of the member with this phone ("" when anonymous) with its
	 * number, status and a new waybill; answers both numbers. */
	static JsonObject place(StubServer s, JsonObject order, String phone) {
		JsonArray orders = list(s, "orders");
		order.addProperty("orderNumber", String.format("DD%08d", orders.size() + 1));
		order.addProperty("orderStatus", "WAIT_ACCEPT");
		order.addProperty("paymentStatus", 0);
		order.addProperty("createTime", System.currentTimeMillis());
		order.addProperty("orderResource", "ANDROID");
		order.addProperty("member", phone);
		order.addProperty("waybillNumber", newWaybill(s, order));
		orders.add(order);
		JsonObject detail = new JsonObject();
		detail.addProperty("orderNumber", order.get("orderNumber").getAsString());
		detail.addProperty("waybillNumber", order.get("waybillNumber").getAsString());
		return detail;
	}

	static JsonArray list(StubServer s, String key) {
		if (!s.data.has(key)) s.data.add(key, new JsonArray());
		return s.data.getAsJsonArray(key);
	}

	/** A waybill for the order (the shape WaybillRoutes describes), with its number and a first track record. */
	private static String newWaybill(StubServer s, JsonObject order) {
		JsonArray waybills = list(s, "waybills");
		String number = String.valueOf(5400000001L + waybills.size());
		while (WaybillRoutes.waybill(s, number) != null) number = String.valueOf(Long.parseLong(number) + 1);
		String[][] fields = { { "orderNum", "orderNumber" }, { "member", "member" }, { "shipperName", "shipperName" },
				{ "shipperMobile", "contactMobile" }, { "shipperAddress", "contactAddress" }, { "departureCityName", "contactCity" },
				{ "consigneeName", "receiverCustName" }, { "consigneeMobile", "receiverCustMobile" },
				{ "consigneeAddress", "receiverCustAddress" }, { "destinationCityName", "receiverCustCity" },
				{ "goodsName", "goodsName" }, { "weight", "totalWeight" }, { "cubage", "totalVolume" }, { "pieces", "goodsNumber" }, { "insurance", "insuredAmount" },
				{ "refund", "reviceMoneyAmount" }, { "deliveryMode", "deliveryMode" }, { "returnBillType", "returnBillType" } };
		JsonObject w = new JsonObject(), record = new JsonObject();
		w.addProperty("waybillNum", number);
		for (String[] f : fields)
			if (order.has(f[1]) && !order.get(f[1]).getAsString().isEmpty()) w.add(f[0], order.get(f[1]));
		w.addProperty("wayBillState", "EFFECTIVE");
		w.addProperty("sendDate", order.get("createTime").getAsLong());
		record.addProperty("date", order.get("createTime").getAsLong());
		record.addProperty("status_name", "已开单");
		record.addProperty("remark", "您的订单已提交，运单已开单，等待网点收货");
		JsonArray track = new JsonArray();
		track.add(record);
		w.add("shipping_record", track);
		waybills.add(w);
		MemberRoutes.addLogisticsMessage(s, order.get("member").getAsString(), number, order.get("orderNumber").getAsString(),
				"您的快件" + number + "已开单，等待网点收货");
		return number;
	}

	static JsonArray drafts(StubServer s, JsonObject member) {
		if (!s.data.has("drafts")) s.data.add("drafts", new JsonObject());
		JsonObject all = s.data.getAsJsonObject("drafts");
		String uid = member.get("uid").getAsString();
		if (!all.has(uid)) all.add(uid, new JsonArray());
		return all.getAsJsonArray(uid);
	}

	/** Each product of the rate table on the route between the two areas' provinces: rates, days and, for the
	 * weight or volume given, the transport cost and the total with insurance, collection and sign-back fees. */
	static JsonArray prices(JsonObject data, StubServer.Request r) {
		String from = provinceOf(data, r.get("leavedAreaCode")), to = provinceOf(data, r.get("arrivedAreaCode"));
		if (from == null || to == null) throw new StubServer.Fail("1001", "请选择出发城市和到达城市");
		JsonObject table = data.getAsJsonObject("prices"), route = null;
		for (JsonElement e : table.getAsJsonArray("routes")) {
			JsonObject o = e.getAsJsonObject();
			String a = o.get("from").getAsString(), b = o.get("to").getAsString();
			if (a.equals(from) && b.equals(to) || a.equals(to) && b.equals(from)) route = o;
		}
		JsonArray list = new JsonArray();
		if (route == null) return list;
		double factor = route.get("factor").getAsDouble();
		double weight = number(r.get("weight")), volume = number(r.get("volume"));
		double fees = 0, insured = number(r.get("insured_money")), agent = number(r.get("agent_money"));
		if (insured > 0) fees += Math.max(table.get("insuranceMinimum").getAsDouble(), insured * table.get("insuranceRate").getAsDouble());
		JsonObject agentRates = table.getAsJsonObject("agentRates");
		if (agentRates.has(r.get("agent_type"))) fees += agent * agentRates.get(r.get("agent_type")).getAsDouble();
		JsonArray signBack = table.getAsJsonArray("signBackFees");
		int sign = (int) number(r.get("sign_back"));
		if (sign > 0 && sign < signBack.size()) fees += signBack.get(sign).getAsDouble();
		for (JsonElement e : table.getAsJsonArray("modes")) {
			JsonObject mode = e.getAsJsonObject();
			double perKg = mode.get("perKg").getAsDouble() * factor, perM3 = mode.get("perM3").getAsDouble() * factor;
			double minimum = mode.get("minimum").getAsDouble();
			double transport = Math.max(minimum, Math.max(weight * perKg, volume * perM3));
			JsonObject price = new JsonObject();
			price.addProperty("modeCode", mode.get("modeCode").getAsString());
			price.addProperty("shippingMode", mode.get("shippingMode").getAsString());
			price.addProperty("priceList", money(perKg) + "元/公斤 " + money(perM3) + "元/方");
			price.addProperty("shippingPrice", "最低" + money(minimum) + "元");
			price.addProperty("daysCost", (route.get("days").getAsInt() + mode.get("days").getAsInt()) + "天");
			price.addProperty("transCost", money(transport) + "元");
			price.addProperty("countMoney", money(transport + fees) + "元");
			list.add(price);
		}
		return list;
	}

	private static String provinceOf(JsonObject data, String areaCode) {
		for (JsonElement p : data.getAsJsonArray("districts"))
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("citys"))
				for (JsonElement a : c.getAsJsonObject().getAsJsonArray("areas"))
					if (a.getAsJsonObject().get("area_code").getAsString().equals(areaCode))
						return p.getAsJsonObject().get("province_code").getAsString();
		return null;
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
