// Part of the stand-in for the app's server: the paths it serves, written from the app's callers.
// Records, payment and courier ratings of the logged-in member, built from the stored data:
// "waybills" (WaybillRoutes; a waybill is the member's shipment when its "member" or "shipperMobile" is the
// member's phone, and received when its "consigneeMobile" is; its courier to rate is sender_employee_id, as
// on the app's detail screens, when trance_type is 标准快递 or 3.60特惠件), "orders" (OrderRoutes: the app's
// MakeOrderBean fields plus orderNumber, orderStatus, paymentStatus, createTime, waybillNumber and "member"),
// "bills" = payable bills [PayBean: waybillNum, accountStatementDetailNo, totalAmount, writeoffAmount,
// unWriteoffAmount, ...], "payment_channels" = [{channel_code, channel_name, enable, account | appid,
// partnerid}] (the first enabled one is the default), "payments" = [{payment_record_id, waybill_no,
// receivableBillNo, channel_code, amount, status PREPARED|PAID, prepared (ms), remitDate}], "rate_tags" = [{tag_id,
// tag_name, is_active}], "ratings" = [{member, emp_id, bill_number, rate_service, rate_atitude,
// rate_professional (0-100), tag_list: [tag_id], shipper, rate_date (ms)}].
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class RecordRoutes {

	static void register(final StubServer s) {
		s.route("/order/record_post_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return page(records(s, phone(s, r), r.get("keywords"), true), "sendDate", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/order/record_receive_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return page(records(s, phone(s, r), r.get("keywords"), false), "sendDate", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/order/poster_list_order.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonElement e : OrderRoutes.list(s, "orders")) {
					JsonObject o = e.getAsJsonObject();
					if (!str(o, "member").equals(phone(s, r))) continue;
					if (!matches(o, r.get("keywords"), "orderNumber", "waybillNumber", "shipperName", "receiverCustName",
							"goodsName", "contactCity", "receiverCustCity")) continue;
					JsonObject row = o.deepCopy();
					if (number(str(o, "reviceMoneyAmount")) == null) row.addProperty("reviceMoneyAmount", "0");
					row.addProperty("paymentStatus", paymentStatus(s, str(o, "waybillNumber")));
					rows.add(row);
				}
				return page(rows, "createTime", r.get("page_size"), r.get("page_index"));
			}
		});
		s.route("/order/cancel.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				for (JsonElement e : OrderRoutes.list(s, "orders")) {
					JsonObject o = e.getAsJsonObject();
					if (!str(o, "orderNumber").equals(r.get("order_no")) || !str(o, "member").equals(phone(s, r))) continue;
					if (!str(o, "orderStatus").contains("WAIT")) throw new StubServer.Fail("1001", "订单已受理，不能撤销");
					o.addProperty("orderStatus", "CANCEL");
					MemberRoutes.addLogisticsMessage(s, phone(s, r), str(o, "waybillNumber"), str(o, "orderNumber"),
							"您的订单" + str(o, "orderNumber") + "已撤销");
					return true;
				}
				throw new StubServer.Fail("1001", "订单不存在");
			}
		});
		s.route("/order/payment_check.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray unpaid = new JsonArray();
				for (JsonObject bill : billsOf(s, r.get("waybill_no")))
					if (amount(bill, "unWriteoffAmount").signum() > 0) unpaid.add(bill);
				if (unpaid.size() == 0) throw new StubServer.Fail("1001", "该运单没有待支付的账单");
				return unpaid;
			}
		});
		s.route("/order/payment_channel_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				String first = null;
				for (JsonElement e : OrderRoutes.list(s, "payment_channels")) {
					JsonObject c = e.getAsJsonObject(), row = new JsonObject();
					for (String f : new String[] { "channel_code", "channel_name", "enable" }) row.add(f, c.get(f));
					list.add(row);
					if (first == null && str(c, "enable").equals("true")) first = str(c, "channel_code");
				}
				JsonObject env = StubServer.envelope("1000", "成功", list);
				if (first != null) env.addProperty("default", first);
				return env;
			}
		});
		s.route("/order/payment_prepare.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject bill = unpaidBill(s, r.get("waybill_no"), r.get("receivableBillNo"));
				JsonObject channel = null;
				for (JsonElement e : OrderRoutes.list(s, "payment_channels"))
					if (str(e.getAsJsonObject(), "channel_code").equals(r.get("payment_channel_code"))
							&& str(e.getAsJsonObject(), "enable").equals("true")) channel = e.getAsJsonObject();
				if (channel == null) throw new StubServer.Fail("1001", "不支持该支付方式");
				JsonArray payments = OrderRoutes.list(s, "payments");
				// A payment begun on another channel locks the bill until it times out (30 minutes, as Alipay's it_b_pay).
				for (JsonElement e : payments) {
					JsonObject p = e.getAsJsonObject();
					if (str(p, "receivableBillNo").equals(r.get("receivableBillNo")) && str(p, "status").equals("PREPARED")
							&& !str(p, "channel_code").equals(str(channel, "channel_code")) && number(str(p, "prepared")) != null
							&& System.currentTimeMillis() - number(str(p, "prepared")) < 30 * 60 * 1000L)
						throw new StubServer.Fail("10002", "订单在锁定中，请稍后重试");
				}
				String id = String.format("P%08d", payments.size() + 1);
				JsonObject payment = new JsonObject();
				payment.addProperty("payment_record_id", id);
				payment.addProperty("waybill_no", r.get("waybill_no"));
				payment.addProperty("receivableBillNo", r.get("receivableBillNo"));
				payment.addProperty("channel_code", str(channel, "channel_code"));
				payment.addProperty("amount", str(bill, "unWriteoffAmount"));
				payment.addProperty("status", "PREPARED");
				payment.addProperty("prepared", System.currentTimeMillis());
				payments.add(payment);
				JsonObject prepare = new JsonObject();
				prepare.addProperty("payment_record_id", id);
				prepare.addProperty("channel_code", str(channel, "channel_code"));
				prepare.addProperty("channel_name", str(channel, "channel_name"));
				if (channel.has("account")) {
					prepare.addProperty("receive_account", str(channel, "account"));
					prepare.addProperty("alipaya_ccount", str(channel, "account"));
				} else {
					prepare.addProperty("appid", str(channel, "appid"));
					prepare.addProperty("partnerid", str(channel, "partnerid"));
					prepare.addProperty("prepayid", "wx" + id);
					prepare.addProperty("pkg", "Sign=WXPay");
					prepare.addProperty("noncestr", Long.toHexString(System.nanoTime()));
					prepare.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
					prepare.addProperty("traceid", id);
				}
				prepare.addProperty("sign", md5(prepare.toString()));
				return prepare;
			}
		});
		s.route("/order/payment_inform.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return paid(s, r, "PAYMENT_CHANNEL_ALIPAY_ENABLED");
			}
		});
		s.route("/order/wxpay_status.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return paid(s, r, "PAYMENT_CHANNEL_WECHAT_ENABLED");
			}
		});
		s.route("/tools/rate_tag_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray tags = new JsonArray();
				for (JsonElement e : OrderRoutes.list(s, "rate_tags"))
					if (e.getAsJsonObject().get("is_active").getAsBoolean()) tags.add(tag(s, e.getAsJsonObject(), null));
				return tags;
			}
		});
		s.route("/tools/employee_profile_rate_details.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject rating = rating(s, phone(s, r), r.get("bill_no"), r.get("emp_id")), detail = new JsonObject();
				JsonArray tags = new JsonArray();
				if (rating != null) {
					for (String f : new String[] { "rate_service", "rate_atitude", "rate_professional" }) detail.add(f, rating.get(f));
					for (JsonElement id : rating.getAsJsonArray("tag_list")) tags.add(tag(s, tagById(s, id.getAsString()), r.get("emp_id")));
				}
				detail.add("tag_list", tags);
				return detail;
			}
		});
		s.route("/tools/employee_profile_rates.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String phone = phone(s, r), bill = r.get("bill_number"), emp = r.get("emp_id");
				if (!rateable(s, phone, bill, emp)) throw new StubServer.Fail("1001", "只能评价您收发运单的快递员");
				if (rating(s, phone, bill, emp) != null) throw new StubServer.Fail("1001", "该运单已评价过了");
				JsonObject rating = new JsonObject();
				rating.addProperty("member", phone);
				rating.addProperty("emp_id", emp);
				rating.addProperty("bill_number", bill);
				for (String f : new String[] { "rate_service", "rate_atitude", "rate_professional" }) {
					Double v = number(r.get(f));
					if (v == null || v < 20 || v > 100) throw new StubServer.Fail("1001", "请为每一项打分");
					rating.addProperty(f, v.intValue());
				}
				JsonArray ids = new JsonArray();
				if (r.json.has("tag_list") && r.json.get("tag_list").isJsonArray())
					for (JsonElement t : r.json.getAsJsonArray("tag_list")) {
						String id = str(t.getAsJsonObject(), "tag_id");
						if (tagById(s, id) == null) throw new StubServer.Fail("1001", "标签不存在");
						ids.add(id);
					}
				if (ids.size() > 5) throw new StubServer.Fail("1001", "最多选择五个标签");
				rating.add("tag_list", ids);
				rating.addProperty("shipper", r.get("shipper"));
				rating.addProperty("rate_date", System.currentTimeMillis());
				OrderRoutes.list(s, "ratings").add(rating);
				return true;
			}
		});
		s.route("/tools/emplyee_rate_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				boolean send = r.get("index").equals("send");
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject w : records(s, phone(s, r), "", send)) {
					JsonObject row = rateRow(s, phone(s, r), w, send);
					if (row != null) rows.add(row);
				}
				Double index = number(r.get("page_index"));
				return page(rows, "createDate", r.get("page_size"), String.valueOf(index == null ? 0 : index.intValue() - 1));
			}
		});
	}

	private static String phone(StubServer s, StubServer.Request r) {
		return s.tokens.get(r.token);
	}

	/** The member's shipments (send) or received waybills, as list rows, filtered by keywords. */
	static List<JsonObject> records(StubServer s, String phone, String keywords, boolean send) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : OrderRoutes.list(s, "waybills")) {
			JsonObject w = e.getAsJsonObject();
			boolean mine = send ? str(w, "member").equals(phone) || str(w, "shipperMobile").equals(phone)
					: str(w, "consigneeMobile").equals(phone);
			if (!mine || !matches(w, keywords, "waybillNum", "orderNum", "shipperName", "consigneeName",
					"goodsName", "departureCityName", "destinationCityName")) continue;
			JsonObject row = w.deepCopy();
			row.addProperty("waybillType", WaybillRoutes.waybillType(s, w));
			if (number(str(w, "refund")) == null) row.addProperty("refund", 0);
			if (number(str(w, "totalCharge")) == null) row.addProperty("totalCharge", 0);
			row.addProperty("paymentStatus", paymentStatus(s, str(w, "waybillNum")));
			if (!row.has("wayBillState")) row.addProperty("wayBillState", newestStatus(w));
			rows.add(row);
		}
		return rows;
	}

	/** Newest first by the date field, then the page page_index (0-based) of page_size rows. */
	static JsonArray page(List<JsonObject> rows, final String dateField, String pageSize, String pageIndex) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(dateField).getAsLong(), a.get(dateField).getAsLong());
			}
		});
		Double size = number(pageSize), index = number(pageIndex);
		int n = size == null || size < 1 ? 10 : size.intValue(), from = (index == null ? 0 : index.intValue()) * n;
		JsonArray page = new JsonArray();
		for (int i = Math.max(0, from); i < Math.min(rows.size(), from + n); i++) page.add(rows.get(i));
		return page;
	}

	private static boolean matches(JsonObject o, String keywords, String... fields) {
		if (keywords.trim().isEmpty()) return true;
		for (String f : fields)
			if (str(o, f).contains(keywords.trim())) return true;
		return false;
	}

	private static List<JsonObject> billsOf(StubServer s, String waybill) {
		List<JsonObject> bills = new ArrayList<JsonObject>();
		for (JsonElement e : OrderRoutes.list(s, "bills"))
			if (!waybill.isEmpty() && str(e.getAsJsonObject(), "waybillNum").equals(waybill)) bills.add(e.getAsJsonObject());
		return bills;
	}

	/** From the waybill's bills, the one rule of every list and detail: 10 (paid) when none is open (nothing to
	 * pay, also without bills), else 20 when one is (partly) paid, else 0. */
	static int paymentStatus(StubServer s, String waybill) {
		int paid = 0, open = 0;
		for (JsonObject b : billsOf(s, waybill)) {
			if (amount(b, "writeoffAmount").signum() > 0) paid++;
			if (amount(b, "unWriteoffAmount").signum() > 0) open++;
		}
		return open == 0 ? 10 : paid > 0 ? 20 : 0;
	}

	private static String newestStatus(JsonObject w) {
		JsonObject newest = null;
		for (JsonElement e : w.getAsJsonArray("shipping_record"))
			if (newest == null || e.getAsJsonObject().get("date").getAsLong() > newest.get("date").getAsLong()) newest = e.getAsJsonObject();
		return newest == null ? "" : str(newest, "status_name");
	}

	private static JsonObject unpaidBill(StubServer s, String waybill, String billNo) {
		for (JsonObject b : billsOf(s, waybill))
			if (str(b, "accountStatementDetailNo").equals(billNo)) {
				if (amount(b, "unWriteoffAmount").signum() <= 0) throw new StubServer.Fail("1001", "该账单已支付");
				return b;
			}
		throw new StubServer.Fail("1001", "账单不存在");
	}

	/** The channel reports the prepared payment of this bill done: the bill is written off for the amount. */
	private static boolean paid(StubServer s, StubServer.Request r, String channel) {
		// The waybill: waybill_no, or billNum in the ecapp version's report.
		JsonObject bill = unpaidBill(s, r.get("waybill_no").isEmpty() ? r.get("billNum") : r.get("waybill_no"), r.get("receivableBillNo"));
		JsonObject payment = null;
		for (JsonElement e : OrderRoutes.list(s, "payments")) {
			JsonObject p = e.getAsJsonObject();
			if (str(p, "receivableBillNo").equals(r.get("receivableBillNo")) && str(p, "channel_code").equals(channel)
					&& str(p, "status").equals("PREPARED")) payment = p;
		}
		if (payment == null || number(r.get("remitTance")) == null
				|| new BigDecimal(r.get("remitTance")).compareTo(amount(payment, "amount")) != 0) return false;
		payment.addProperty("status", "PAID");
		payment.addProperty("remitDate", r.get("remitDate"));
		bill.addProperty("writeoffAmount", amount(bill, "writeoffAmount").add(amount(payment, "amount")).setScale(2).toPlainString());
		bill.addProperty("unWriteoffAmount", amount(bill, "unWriteoffAmount").subtract(amount(payment, "amount")).setScale(2).toPlainString());
		return true;
	}

	/** The rating row of the member's waybill when its courier can be rated. */
	private static JsonObject rateRow(StubServer s, String phone, JsonObject w, boolean send) {
		String product = str(w, "trance_type").trim(), emp = str(w, "sender_employee_id");
		if (emp.isEmpty() || !product.equals("标准快递") && !product.equals("3.60特惠件")) return null;
		JsonObject rating = rating(s, phone, str(w, "waybillNum"), emp), row = new JsonObject();
		row.addProperty("billNumber", str(w, "waybillNum"));
		row.addProperty("orderNumber", str(w, "orderNum"));
		row.addProperty("empId", emp);
		row.addProperty("createDate", str(w, "sendDate"));
		row.addProperty("recordStatus", rating == null ? "0" : "1");
		if (rating != null) row.addProperty("rateDate", str(rating, "rate_date"));
		row.addProperty("type", send ? 0 : 1);
		return row;
	}

	private static boolean rateable(StubServer s, String phone, String bill, String emp) {
		for (boolean send : new boolean[] { true, false })
			for (JsonObject w : records(s, phone, "", send)) {
				JsonObject row = rateRow(s, phone, w, send);
				if (row != null && str(row, "billNumber").equals(bill) && str(row, "empId").equals(emp)) return true;
			}
		return false;
	}

	private static JsonObject rating(StubServer s, String phone, String bill, String emp) {
		for (JsonElement e : OrderRoutes.list(s, "ratings")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "member").equals(phone) && str(o, "bill_number").equals(bill) && str(o, "emp_id").equals(emp)) return o;
		}
		return null;
	}

	private static JsonObject tagById(StubServer s, String id) {
		for (JsonElement e : OrderRoutes.list(s, "rate_tags"))
			if (str(e.getAsJsonObject(), "tag_id").equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** The tag with how often ratings (of this employee, or of all) chose it. */
	private static JsonObject tag(StubServer s, JsonObject tag, String emp) {
		int count = 0;
		for (JsonElement e : OrderRoutes.list(s, "ratings")) {
			JsonObject o = e.getAsJsonObject();
			if ((emp == null || str(o, "emp_id").equals(emp)) && o.getAsJsonArray("tag_list").contains(tag.get("tag_id"))) count++;
		}
		JsonObject row = tag.deepCopy();
		row.addProperty("total_count", String.valueOf(count));
		return row;
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() && o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : "";
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static BigDecimal amount(JsonObject o, String field) {
		return number(str(o, field)) == null ? BigDecimal.ZERO : new BigDecimal(str(o, field).trim());
	}

	private static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
