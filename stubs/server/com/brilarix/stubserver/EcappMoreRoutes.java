// Part of the stand-in for the app's server: the paths only the ecapp version calls for messages, coupons and
// credits, bulletins, feedback, online claims (and the native version's list of them), bill reports and UnionPay,
// written from its callers.
// Data: "ecapp"."messages" = [{message_id, message_code "10" cargo | "20" market | "21" feedback reply, phone
// ("" = to every member), title, message_type (<10 cargo; 2 asks to rate the courier emp_id of bill_no), content
// (HTML), push_date (ms), show_order_button, show_share_button, read, read_by / deleted_by (who read or deleted a
// message to every member: phone, or reg_id when logged out)}];
// "bulletins" = [{bulletinId, group_code, title, content}] (20000000100010001000100000000001 is the claim letter,
// {0}..{10} filled by the app); "feedback" = [{feedback_id, uid, content, create_date (ms), reply_content}] (shared
// with the older form, SiteRoutes); "bank_branches" = [{bank, province, city, bank_name}];
// "recompenses" = [claims: the app's fields plus uid, recompenseNumber, recompenseDate, status (a name of CLAIM_STATUS)];
// uploaded images go to h5/uploads/ beside data.json. A member's spending (self analysis, bill reports) is the
// charge of the waybills it pays: those it sent unless freight collect (FC), and those it receives with FC.
package com.brilarix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class EcappMoreRoutes {

	private static final long VERIFIED_LIFE = 30 * 60 * 1000L;
	/** A claim's status as the app shows it (its string of that name). */
	private static final Map<String, String> CLAIM_STATUS = new LinkedHashMap<String, String>();
	static {
		String[] names = { "WaitAccept", "待受理", "Submited", "已提交", "Rejected", "已驳回", "Approved", "已审批", "OnlineRefused", "在线理赔被拒",
				"InPayment", "付款中", "Paid", "已付款", "OnlinePayFailed", "付款失败", "PaymentReturned", "付款退回", "Invalid", "已作废" };
		for (int i = 0; i < names.length; i += 2) CLAIM_STATUS.put(names[i], names[i + 1]);
	}
	private static final String[][] PAY_TYPES = { { "CH", "现金" }, { "FC", "到付" }, { "CT", "月结" }, { "DT", "支票" },
			{ "CD", "银行卡" }, { "OL", "网上支付" } };

	static void register(final StubServer s) {
		s.route("/tools/member_message_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String code = r.get("type").equals("1") ? "20" : "10";
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject m : messages(s, r))
					if (str(m, "message_code").equals(code)) rows.add(message(s, m, r.member));
				return sorted(rows, "push_date");
			}
		});
		s.route("/tools/member_message_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return message(s, find(messages(s, r), "message_id", r.get("ID"), "消息不存在"), r.member);
			}
		});
		s.route("/tools/member_message_delete.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject m = find(messages(s, r), "message_id", r.get("item_id"), "消息不存在");
				if (str(m, "phone").isEmpty()) add(m, "deleted_by", reader(r));
				else EcappRoutes.ecapp(s).getAsJsonArray("messages").remove(m);
				return true;
			}
		});
		s.route("/system/badge_clear.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				for (JsonObject m : messages(s, r)) {
					if (!str(m, "message_code").equals(r.get("message_code"))) continue;
					if (str(m, "phone").isEmpty()) add(m, "read_by", reader(r));
					else m.addProperty("read", true);
				}
				return true;
			}
		});

		final StubServer.Route exchanges = MemberRoutes.exchanges, ownedCoupons = MemberRoutes.ownedCoupons;
		s.route("/coupon/exchange.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				exchanges.handle(r);
				JsonArray mine = s.data.getAsJsonObject("coupons").getAsJsonArray(str(r.member, "uid"));
				JsonObject detail = new JsonObject();
				detail.addProperty("couponCode", str(mine.get(mine.size() - 1).getAsJsonObject(), "coucode"));
				return StubServer.envelope("1000", "兑换成功", detail);
			}
		});
		s.route("/coupon/owned_list.jspa", true, new StubServer.Route() {
			@SuppressWarnings("unchecked")
			public Object handle(StubServer.Request r) {
				// ecapp names the status (the native app numbers it 1 unused, 2 used, 3 expired) and reads the name as "name".
				r.params.put("status", String.valueOf(Arrays.asList("ABLE_USE", "USED", "OUT_USE").indexOf(r.get("status")) + 1));
				List<JsonObject> rows = (List<JsonObject>) ownedCoupons.handle(r);
				for (JsonObject row : rows) row.addProperty("name", str(row, "couponName"));
				return rows;
			}
		});
		s.route("/coupon/summary_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				JsonObject all = s.data.getAsJsonObject("credits");
				if (all.has(str(r.member, "uid")))
					for (JsonElement e : all.getAsJsonArray(str(r.member, "uid"))) {
						JsonObject row = e.getAsJsonObject().deepCopy();
						row.addProperty("owner_uid", str(r.member, "uid"));
						rows.add(row);
					}
				return sorted(rows, "occurred_date");
			}
		});

		s.route("/tools/bulletin_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonObject b : rows(s, "bulletins"))
					if (str(b, "group_code").equals(r.get("group_code"))) list.add(b);
				return list;
			}
		});
		s.route("/tools/bulletin_detail.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				return find(rows(s, "bulletins"), "bulletinId", r.get("bulletin_id"), "公告不存在");
			}
		});

		s.route("/tools/feedback_add.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String content = r.get("content").trim();
				if (content.isEmpty()) throw new StubServer.Fail("1001", "请写下你的问题或意见");
				if (content.length() > 500) throw new StubServer.Fail("1001", "反馈内容不能超过500字");
				JsonObject feedback = new JsonObject();
				feedback.addProperty("feedback_id", "F" + System.nanoTime());
				feedback.addProperty("uid", str(r.member, "uid"));
				feedback.addProperty("content", content);
				feedback.addProperty("create_date", System.currentTimeMillis());
				OrderRoutes.list(s, "feedback").add(feedback);
				return true;
			}
		});
		s.route("/tools/feedback_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject f : rows(s, "feedback")) {
					if (!str(f, "uid").equals(str(r.member, "uid"))) continue;
					JsonObject row = new JsonObject();
					row.addProperty("feedback_id", str(f, "feedback_id"));
					row.addProperty("poster_uid", str(f, "uid"));
					row.addProperty("content", str(f, "content"));
					row.addProperty("reply_content", str(f, "reply_content"));
					row.addProperty("status", str(f, "reply_content").isEmpty() ? 0 : 1);
					row.addProperty("time", f.get("create_date").getAsLong());
					row.addProperty("create_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(f.get("create_date").getAsLong())));
					rows.add(row);
				}
				return page(sorted(rows, "time"), number(r.get("page_index")) - 1, r.get("page_size"));
			}
		});

		s.route("/tools/recompense_prepare.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject w = waybill(s, r.get("waybill_no").trim()), detail = new JsonObject();
				detail.addProperty("shipperMobilePhone", str(w, "shipperMobile"));
				detail.addProperty("receiveMobilePhone", str(w, "consigneeMobile"));
				detail.addProperty("shipCompanyName", str(w, "shipperName"));
				detail.addProperty("receiveCompanyName", str(w, "consigneeName"));
				detail.addProperty("startStation", str(w, "departureCityName"));
				detail.addProperty("destinationStation", str(w, "destinationCityName"));
				detail.addProperty("transportType", str(w, "trance_type"));
				detail.addProperty("insurance", number(str(w, "insurance")));
				detail.addProperty("shipmentsTime", w.get("sendDate").getAsLong());
				detail.addProperty("isExpress", express(w));
				return detail;
			}
		});
		s.route("/tools/recompense_verify.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject w = waybill(s, r.get("waybill_no").trim());
				String person = r.get("recompense_person"), mobile = r.get("mobilephone");
				if (!mobile.equals(str(w, person.equals("send") ? "shipperMobile" : "consigneeMobile")))
					throw new StubServer.Fail("1001", "该手机号不是此运单的" + (person.equals("send") ? "发货人" : "收货人"));
				AccountRoutes.checkCode(s, mobile, r.get("vcode"));
				obj(s, "recompense_verified").addProperty(str(w, "waybillNum") + "|" + person + "|" + mobile,
						System.currentTimeMillis() + VERIFIED_LIFE);
				return true;
			}
		});
		s.route("/system/bank_branch_list.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonArray list = new JsonArray();
				for (JsonObject b : rows(s, "bank_branches"))
					if (str(b, "bank").equals(r.get("bank_name")) && str(b, "province").equals(r.get("province_name"))
							&& str(b, "city").equals(r.get("city_name"))) {
						JsonObject row = new JsonObject();
						row.addProperty("bank_name", str(b, "bank_name"));
						list.add(row);
					}
				return list;
			}
		});
		s.route("/system/upload_image.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				if (r.body.length == 0) throw new StubServer.Fail("1001", "请选择图片");
				String path = "/h5/uploads/" + str(r.member, "uid") + "-" + System.nanoTime() + ".jpg";
				try {
					File file = new File(new File(System.getProperty("stub.data", "stubs/server/data.json"))
							.getAbsoluteFile().getParentFile(), path.substring(1));
					file.getParentFile().mkdirs();
					Files.write(file.toPath(), r.body);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				JsonObject detail = new JsonObject();
				detail.addProperty("image_path", path);
				detail.addProperty("image_url", s.absolute(path));
				return detail;
			}
		});
		s.route("/tools/recompense_create.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject w = waybill(s, r.get("waybillNumber"));
				String key = str(w, "waybillNum") + "|" + r.get("recompensePerson") + "|" + r.get("mobile");
				JsonObject verified = obj(s, "recompense_verified");
				if (!verified.has(key) || verified.get(key).getAsLong() < System.currentTimeMillis())
					throw new StubServer.Fail("1001", "请先验证理赔人身份");
				for (JsonObject c : rows(s, "recompenses"))
					if (str(c, "waybillNumber").equals(str(w, "waybillNum")) && !str(c, "status").equals("Rejected"))
						throw new StubServer.Fail("1001", "该运单已申请理赔");
				for (String f : new String[] { "claimant", "idCard", "account", "openName", "bankName", "branchName" })
					if (r.get(f).trim().isEmpty()) throw new StubServer.Fail("1001", "请填写完整的理赔信息");
				for (String f : new String[] { "overPICsrc", "backPICsrc" })
					if (!r.get(f).startsWith("/h5/uploads/" + str(r.member, "uid") + "-")) throw new StubServer.Fail("1001", "请上传身份证照片");
				double amount = number(r.get("recompenseAmount")), insurance = number(str(w, "insurance"));
				String max = config(s, express(w) ? "EXPRESS_RECOMPENSE_MAX_AMOUNT" : "LOAN_RECOMPENSE_MAX_AMOUNT");
				if (amount <= 0) throw new StubServer.Fail("1001", "请输入正确的理赔金额");
				if (insurance > 0 && amount > insurance) throw new StubServer.Fail("1001", "理赔金额不能超过保价金额");
				if (amount > number(max)) throw new StubServer.Fail("1001", "理赔金额不能超过" + max + "元");
				JsonObject claim = r.json.deepCopy();
				claim.addProperty("uid", str(r.member, "uid"));
				claim.addProperty("waybillNumber", str(w, "waybillNum"));
				claim.addProperty("recompenseDate", System.currentTimeMillis());
				claim.addProperty("recompenseNumber", String.format("LP%08d", rows(s, "recompenses").size() + 1));
				claim.addProperty("status", "Submited");
				OrderRoutes.list(s, "recompenses").add(claim);
				verified.remove(key);
				return true;
			}
		});
		s.route("/tools/recompense_list.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : rows(s, "recompenses")) {
					if (!str(c, "uid").equals(str(r.member, "uid"))) continue;
					JsonObject row = new JsonObject();
					for (String f : new String[] { "status", "waybillNumber", "recompenseAmount", "recompenseDate" }) row.add(f, c.get(f));
					rows.add(row);
				}
				return page(sorted(rows, "recompenseDate"), number(r.get("page_index")), r.get("page_size"));
			}
		});
		// The native version's list of the same claims, in its ClaimsRecord fields, status as shown text.
		s.route("/tools/recompense_lists.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject c : rows(s, "recompenses")) {
					if (!str(c, "uid").equals(str(r.member, "uid"))) continue;
					JsonObject row = new JsonObject();
					for (String f : new String[] { "recompenseNumber", "waybillNumber", "account", "bankName", "bankCode", "openName",
							"branchName", "branchCode" })
						row.addProperty(f, str(c, f));
					row.addProperty("recompenseAmout", str(c, "recompenseAmount"));
					row.addProperty("status", CLAIM_STATUS.containsKey(str(c, "status")) ? CLAIM_STATUS.get(str(c, "status")) : str(c, "status"));
					row.add("startTime", c.get("recompenseDate"));
					rows.add(row);
				}
				return page(sorted(rows, "startTime"), number(r.get("page_index")), r.get("page_size"));
			}
		});

		s.route("/tools/report_by_component.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				long from = time(r.get("date_from")), to = time(r.get("date_to"));
				Map<String, BigDecimal> parts = new LinkedHashMap<String, BigDecimal>();
				BigDecimal total = BigDecimal.ZERO;
				int count = 0;
				for (JsonObject w : spending(s, r.member, from, to)) {
					BigDecimal charge = new BigDecimal(String.valueOf(number(str(w, "totalCharge"))));
					String name = str(w, "trance_type").isEmpty() ? "其他" : str(w, "trance_type");
					parts.put(name, parts.containsKey(name) ? parts.get(name).add(charge) : charge);
					total = total.add(charge);
					count++;
				}
				JsonArray components = new JsonArray();
				for (Map.Entry<String, BigDecimal> e : parts.entrySet()) {
					JsonObject c = new JsonObject();
					c.addProperty("component_name", e.getKey());
					c.addProperty("amount", e.getValue().intValue());
					components.add(c);
				}
				JsonObject detail = new JsonObject();
				detail.addProperty("total_amount", total.intValue());
				detail.addProperty("total_count", count);
				detail.add("componentList", components);
				return detail;
			}
		});
		s.route("/tools/report_ebill.jspa", true, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				String month = r.get("month");
				if (!month.matches("\\d{6}")) throw new StubServer.Fail("1001", "月份不正确");
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(Integer.parseInt(month.substring(0, 4)), Integer.parseInt(month.substring(4)) - 1, 1);
				long from = c.getTimeInMillis();
				c.add(Calendar.MONTH, 1);
				List<JsonObject> rows = new ArrayList<JsonObject>();
				for (JsonObject w : spending(s, r.member, from, c.getTimeInMillis() - 1)) {
					JsonObject row = new JsonObject();
					row.addProperty("waybillNo", str(w, "waybillNum"));
					row.addProperty("poster_name", str(w, "shipperName"));
					row.addProperty("receiver_name", str(w, "consigneeName"));
					row.addProperty("cargo_name", str(w, "goodsName"));
					row.addProperty("cargo_count", w.has("pieces") ? w.get("pieces").getAsInt() : 0);
					row.addProperty("sender_city_name", str(w, "departureCityName"));
					row.addProperty("consignee_city_name", str(w, "destinationCityName"));
					row.addProperty("total_amount", (int) Math.round(number(str(w, "totalCharge"))));
					row.addProperty("pay_type_name", payType(str(w, "paymentType")));
					row.addProperty("trans_type", str(w, "trance_type"));
					row.addProperty("time", w.get("sendDate").getAsLong());
					row.addProperty("shipping_date", ZonedDateTime.ofInstant(Instant.ofEpochMilli(w.get("sendDate").getAsLong()),
							ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
					rows.add(row);
				}
				return page(sorted(rows, "time"), number(r.get("page_index")), r.get("page_size"));
			}
		});

		s.route("/order/payment_transaction.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject bill = unionPayBill(s, r);
				JsonArray payments = OrderRoutes.list(s, "payments");
				JsonObject payment = new JsonObject();
				payment.addProperty("payment_record_id", String.format("P%08d", payments.size() + 1));
				payment.addProperty("waybill_no", str(bill, "waybillNum"));
				payment.addProperty("receivableBillNo", str(bill, "accountStatementDetailNo"));
				payment.addProperty("channel_code", "PAYMENT_CHANNEL_UNIONPAY");
				payment.addProperty("amount", str(bill, "unWriteoffAmount"));
				payment.addProperty("status", "PREPARED");
				payments.add(payment);
				return true;
			}
		});
		s.route("/order/bypay_payxml.jspa", false, new StubServer.Route() {
			public Object handle(StubServer.Request r) {
				JsonObject bill = unionPayBill(s, r);
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upbp application=\"LanchPay.Req\" version=\"1.0.0\">"
						+ "<merchantId>" + r.get("merchantOrderDesc") + "</merchantId><merchantOrderId>" + r.get("merchantOrderId")
						+ "</merchantOrderId><merchantOrderTime>" + r.get("merchantOrderTime") + "</merchantOrderTime><merchantOrderAmt>"
						+ r.get("merchantOrderAmt") + "</merchantOrderAmt><receivableBillNo>" + str(bill, "accountStatementDetailNo")
						+ "</receivableBillNo></upbp>";
			}
		});
	}

	/** Whether a message to every member was read (or deleted) by this reader, or a member's message was read. */
	static boolean read(JsonObject m, String reader) {
		for (String by : new String[] { "read_by", "deleted_by" })
			if (m.has(by) && m.getAsJsonArray(by).contains(new JsonPrimitive(reader))) return true;
		return m.get("read").getAsBoolean();
	}

	/** Who reads: the member's phone, or the device's reg_id when logged out. */
	static String reader(StubServer.Request r) {
		return r.member != null ? str(r.member, "mobile_phone") : r.get("reg_id");
	}

	/** The messages this reader sees: its own and those to every member it has not deleted. */
	private static List<JsonObject> messages(StubServer s, StubServer.Request r) {
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonElement e : EcappRoutes.ecapp(s).getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			String to = str(m, "phone");
			boolean deleted = m.has("deleted_by") && m.getAsJsonArray("deleted_by").contains(new JsonPrimitive(reader(r)));
			if (to.isEmpty() ? !deleted : r.member != null && to.equals(str(r.member, "mobile_phone"))) mine.add(m);
		}
		return mine;
	}

	/** A message as the app reads it; a rating request knows whether the member has rated that courier. */
	private static JsonObject message(StubServer s, JsonObject m, JsonObject member) {
		JsonObject row = new JsonObject();
		row.addProperty("item_id", str(m, "message_id"));
		for (String f : new String[] { "title", "message_type", "bill_no", "emp_id", "content", "push_date", "show_order_button", "show_share_button" })
			if (m.has(f)) row.add(f, m.get(f));
		boolean rated = false;
		for (JsonObject o : rows(s, "ratings"))
			rated |= member != null && str(o, "member").equals(str(member, "mobile_phone")) && str(o, "bill_number").equals(str(m, "bill_no"))
					&& str(o, "emp_id").equals(str(m, "emp_id"));
		row.addProperty("already_rating", rated);
		return row;
	}

	/** The waybills the member paid for with a send date in [from, to]. */
	private static List<JsonObject> spending(StubServer s, JsonObject member, long from, long to) {
		String phone = str(member, "mobile_phone");
		List<JsonObject> paid = new ArrayList<JsonObject>();
		for (JsonObject w : rows(s, "waybills")) {
			boolean collect = str(w, "paymentType").equals("FC");
			boolean sent = str(w, "member").equals(phone) || str(w, "shipperMobile").equals(phone);
			long date = w.get("sendDate").getAsLong();
			if ((collect ? str(w, "consigneeMobile").equals(phone) : sent) && date >= from && date <= to) paid.add(w);
		}
		return paid;
	}

	/** The open bill of the UnionPay order (a waybill number), whose amount in cents the order must match. */
	private static JsonObject unionPayBill(StubServer s, StubServer.Request r) {
		for (JsonObject b : rows(s, "bills")) {
			if (!str(b, "waybillNum").equals(r.get("merchantOrderId")) || number(str(b, "unWriteoffAmount")) <= 0) continue;
			if (Math.round(number(str(b, "unWriteoffAmount")) * 100) != Math.round(number(r.get("merchantOrderAmt"))))
				throw new StubServer.Fail("1001", "支付金额与账单不符");
			return b;
		}
		throw new StubServer.Fail("1001", "该运单没有待支付的账单");
	}

	private static JsonObject waybill(StubServer s, String number) {
		JsonObject w = WaybillRoutes.waybill(s, number);
		if (w == null || !w.has("sendDate")) throw new StubServer.Fail("1001", "运单不存在");
		return w;
	}

	private static boolean express(JsonObject w) {
		return Arrays.asList("标准快递", "3.60特惠件").contains(str(w, "trance_type"))
				|| Arrays.asList("PACKAGE", "RCP").contains(str(w, "transportMode"));
	}

	private static String config(StubServer s, String code) {
		return str(find(rows(EcappRoutes.ecapp(s), "config"), "config_code", code, code), "config_value");
	}

	private static String payType(String code) {
		for (String[] t : PAY_TYPES) if (t[0].equals(code)) return t[1];
		return code;
	}

	private static JsonObject find(List<JsonObject> rows, String field, String value, String missing) {
		for (JsonObject o : rows) if (str(o, field).equals(value)) return o;
		throw new StubServer.Fail("1001", missing);
	}

	private static void add(JsonObject m, String field, String value) {
		if (!m.has(field)) m.add(field, new JsonArray());
		m.getAsJsonArray(field).add(value);
	}

	private static List<JsonObject> rows(StubServer s, String key) {
		return rows(s.data, key);
	}

	private static List<JsonObject> rows(JsonObject data, String key) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (data.has(key)) for (JsonElement e : data.getAsJsonArray(key)) rows.add(e.getAsJsonObject());
		return rows;
	}

	private static JsonObject obj(StubServer s, String key) {
		if (!s.data.has(key)) s.data.add(key, new JsonObject());
		return s.data.getAsJsonObject(key);
	}

	/** Newest first by the (ms) field. */
	private static List<JsonObject> sorted(List<JsonObject> rows, final String field) {
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get(field).getAsLong(), a.get(field).getAsLong());
			}
		});
		return rows;
	}

	/** Page index (0-based) of page_size rows (10 when not given). */
	private static List<JsonObject> page(List<JsonObject> rows, double index, String size) {
		int n = number(size) >= 1 ? (int) number(size) : 10, from = Math.max(0, (int) index) * n;
		return new ArrayList<JsonObject>(rows.subList(Math.min(from, rows.size()), Math.min(from + n, rows.size())));
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(text.trim()).getTime();
		} catch (Exception e) {
			throw new StubServer.Fail("1001", "日期不正确");
		}
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) && o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : "";
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
