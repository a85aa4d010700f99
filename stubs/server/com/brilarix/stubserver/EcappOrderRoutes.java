// Part of the stand-in for the app's server: the paths only the ecapp version calls for ordering (order form,
// drafts, districts, price compute), written from its callers. They work on the native version's data (see
// OrderRoutes): an order goes to "orders" with its waybill, drafts to "drafts", the districts and the rate
// table are the same.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class EcappOrderRoutes {

	static void register(final StubServer s) {
		s.route("/order/submit.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				for (String field : new String[] { "shipperName", "contactMobile", "contactCity", "contactAddress" })
					if (r.get(field).trim().isEmpty()) throw new StubServer.Fail("1001", "请填写发货人信息");
				for (String field : new String[] { "receiverCustName", "receiverCustCity", "receiverCustAddress" })
					if (r.get(field).trim().isEmpty()) throw new StubServer.Fail("1001", "请填写收货人信息");
				if (r.get("receiverCustMobile").trim().isEmpty() && r.get("receiverCustPhone").trim().isEmpty())
					throw new StubServer.Fail("1001", "请填写收货人联系电话");
				if (!r.get("couponNumber").isEmpty() && !MemberRoutes.useCoupon(s, r.member, r.get("couponNumber")))
					throw new StubServer.Fail("1001", "优惠券不可用");
				return OrderRoutes.place(s, given(r.json), s.tokens.get(r.token));
			}
		});
		s.route("/order/draft_edit.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject draft = draft(s, r);
				if (draft == null) throw new StubServer.Fail("1001", "草稿不存在");
				for (Map.Entry<String, JsonElement> e : given(r.json).entrySet()) draft.add(e.getKey(), e.getValue());
				return true;
			}
		});
		s.route("/order/draft_delete.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return OrderRoutes.drafts(s, r.member).remove(draft(s, r));
			}
		});
		s.route("/system/district_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return s.data.getAsJsonArray("districts");
			}
		});
		s.route("/tools/price_compute.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				// The native rows, with the starting price and the total as numbers and the days as transCost,
				// the way this version shows them.
				JsonArray list = OrderRoutes.prices(s.data, r);
				for (JsonElement e : list) {
					JsonObject price = e.getAsJsonObject();
					price.addProperty("shippingPrice", amount(price.get("shippingPrice").getAsString()));
					price.addProperty("countMoney", amount(price.get("countMoney").getAsString()));
					price.add("transCost", price.get("daysCost"));
				}
				return list;
			}
		});
	}

	/** The values the app gave: this version sends the text "null" for a value it does not have (and takes any
	 * reply holding that text for a failure). */
	static JsonObject given(JsonObject json) {
		JsonObject values = new JsonObject();
		for (Map.Entry<String, JsonElement> e : json.entrySet())
			if (!(e.getValue().isJsonPrimitive() && e.getValue().getAsString().equals("null"))) values.add(e.getKey(), e.getValue());
		return values;
	}

	/** The member's draft with the request's item_id, or null. */
	private static JsonObject draft(StubServer s, StubServer.Request r) {
		for (JsonElement e : OrderRoutes.drafts(s, r.member))
			if (e.getAsJsonObject().get("item_id").getAsString().equals(r.get("item_id"))) return e.getAsJsonObject();
		return null;
	}

	/** The number in a price text such as "最低15.00元". */
	private static double amount(String text) {
		return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
	}
}
