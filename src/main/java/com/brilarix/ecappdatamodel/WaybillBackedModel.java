/*
 * Holds one waybill's details as public fields and fills them from org.json objects through one of
 * two loaders. loadWithJson reads the summary keys (order and shipping numbers, payment state,
 * follow and receive flags), while loadBackedJson reads the full sender, receiver and cargo
 * detail, trimming addresses after their last hyphen and blanking receiver values that contain
 * "APP". Both rebuild ShippingRecords from the "shipping_record" array, handing each element to
 * ShippingRecordModel.loadWithJson. Each loader overwrites only the fields it reads, so fields it
 * skips keep whatever an earlier call left.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaybillBackedModel {

	public int StatusNO;
	public String OrderNO;
	public String ShippingNO;
	public boolean GetMyself;
	public boolean IsReceived;
	public boolean IsFollowed;
	public double TotalAmount;
	public String PaymentType;
	public String paymentStatus;
	public boolean Payable;
	/**
	 * Stays null until a loader runs; each load replaces it with a fresh list, so entries never
	 * pile up across calls.
	 */
	public ArrayList<ShippingRecordModel> ShippingRecords;

	public String PosterCity;
	public String PosterArea;
	public String PosterAddress;
	public String PosterName;
	public String PosterMobile;

	public String ReceiverName;
	public String ReceiverMobile;
	public String ReceiverCity;
	public String ReceiverArea;
	public String ReceiverAddress;

	public String CargoName;
	public int CargoCount;
	public double CargoWeight;
	public double CargoVolume;
	public String CargoPackage;
	public String ShippingStatus;
	public double InsuranceValue;
	public double RefundValue;
	public String ReturnBill;
	public String DeliverType;

	public String TransType;
	public String Status;
	public String PredictNextStation;
	public String FetcherEmployeeId;
	public String SenderEmployeeId;

	/**
	 * Reads the summary keys only; missing keys give 0 from optInt, NaN from optDouble and false
	 * from optBoolean, and the sender, receiver and cargo fields are left untouched.
	 */
	public void loadWithJson(JSONObject json) {
		PosterMobile = AppHelper.computeString(json
				.optString("poster_mobile_no"));
		ReceiverMobile = AppHelper.computeString(json
				.optString("receiver_mobile_no"));
		ShippingStatus = AppHelper.computeString(json
				.optString("shipping_status"));
		OrderNO = AppHelper.computeString(json.optString("order_no"));
		ShippingNO = AppHelper.computeString(json.optString("shipping_no"));
		StatusNO = json.optInt("status_no");
		GetMyself = json.optBoolean("getMyself");
		IsReceived = json.optBoolean("receive");
		IsFollowed = json.optBoolean("follow");
		// optDouble yields NaN rather than 0 for a missing key, so TotalAmount needs a
		// Double.isNaN check before arithmetic.
		TotalAmount = json.optDouble("total_amount");
		paymentStatus = AppHelper
				.computeString(json.optString("payment_status"));
		PaymentType = AppHelper.computeString(json.optString("payment_type"));
		Payable = json.optBoolean("payable");

		ShippingRecords = new ArrayList<ShippingRecordModel>();
		JSONArray ja = json.optJSONArray("shipping_record");
		// The null test is checked before every pass, so a missing or non-array "shipping_record"
		// leaves an empty list instead of throwing.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			ShippingRecordModel srm = new ShippingRecordModel();
			srm.loadWithJson(ja.optJSONObject(i));
			ShippingRecords.add(srm);
		}
	}

	/**
	 * Reads the detailed payload, whose keys differ from loadWithJson's: status comes from
	 * "status" rather than "shipping_status", and cities from "sender_city_name" and
	 * "consignee_city_name"; OrderNO, GetMyself, IsReceived, IsFollowed, TotalAmount and
	 * paymentStatus are not set here.
	 */
	public void loadBackedJson(JSONObject json) {
		ShippingStatus = AppHelper.computeString(json.optString("status"));
		ShippingNO = AppHelper.computeString(json.optString("shipping_no"));
		PosterName = AppHelper.computeString(json.optString("poster_name"));
		PosterMobile = AppHelper.computeString(json
				.optString("poster_mobile_no"));
		PosterCity = AppHelper.computeString(json.optString("sender_city_name"));
		PosterArea = AppHelper.computeString(json.optString("sender_area"));
		PosterAddress = AppHelper.computeString(json
				.optString("poster_address"));
		// Keeps only the text after the last hyphen, e.g. "A-B-12 Road" becomes "12 Road"; with no
		// hyphen lastIndexOf returns -1 and the whole string is kept.
		PosterAddress = PosterAddress.substring(PosterAddress.lastIndexOf("-") + 1);

		ReceiverName = AppHelper.computeString(json.optString("receiver_name"));
		// Any receiver value containing "APP" is cleared to the empty string; the same test
		// follows for city, area and address.
		if (ReceiverName.contains("APP")) {
			ReceiverName = "";
		}
		ReceiverMobile = AppHelper.computeString(json
				.optString("receiver_mobile_no"));
		// This exact value, compared case-insensitively, is cleared to the empty string.
		if (ReceiverMobile.equalsIgnoreCase("12345678901")) {
			ReceiverMobile = "";
		}
		ReceiverCity = AppHelper.computeString(json.optString("consignee_city_name"));
		if (ReceiverCity.contains("APP")) {
			ReceiverCity = "";
		}
		ReceiverArea = AppHelper.computeString(json.optString("receiver_area"));
		if (ReceiverArea.contains("APP")) {
			ReceiverArea = "";
		}
		ReceiverAddress = AppHelper.computeString(json
				.optString("receiver_address"));
		// The address is either blanked or trimmed after its last hyphen, never both, whereas
		// PosterAddress is always trimmed.
		if (ReceiverAddress.contains("APP")) {
			ReceiverAddress = "";
		} else{
			ReceiverAddress = ReceiverAddress.substring(ReceiverAddress.lastIndexOf("-") + 1);
		}

		CargoName = AppHelper.computeString(json.optString("cargo_name"));
		CargoCount = json.optInt("cargo_count");
		CargoWeight = json.optDouble("cargo_weight");
		CargoVolume = json.optDouble("cargo_volume");
		InsuranceValue = json.optDouble("insurance_value");
		CargoPackage = AppHelper.computeString(json.optString("cargo_package"));

		RefundValue = json.optDouble("refund_value");
		// These fields take optString directly without computeString, so a missing key leaves
		// optString's empty-string default.
		DeliverType = json.optString("delivery_type");
		PaymentType = AppHelper.computeString(json.optString("payment_type"));
		ReturnBill = AppHelper.computeString(json
				.optString("sign_bill_back_way"));
		TransType = json.optString("trance_type");
		StatusNO = json.optInt("status_no");
		Payable = json.optBoolean("payable");
		TransType = json.optString("trance_type");
		PredictNextStation = json.optString("predict_next_station_time");
		FetcherEmployeeId = json.optString("fetcher_employee_id");
		SenderEmployeeId = json.optString("sender_employee_id");
		// Status and ShippingStatus come from the same "status" key; only ShippingStatus goes
		// through computeString.
		Status = json.optString("status");

		ShippingRecords = new ArrayList<ShippingRecordModel>();
		// Same rebuild as in loadWithJson, so after either loader the list reflects only the
		// current payload.
		JSONArray ja = json.optJSONArray("shipping_record");
		for (int i = 0; ja != null && i < ja.length(); i++) {
			ShippingRecordModel srm = new ShippingRecordModel();
			srm.loadWithJson(ja.optJSONObject(i));
			ShippingRecords.add(srm);
		}
	}
}
