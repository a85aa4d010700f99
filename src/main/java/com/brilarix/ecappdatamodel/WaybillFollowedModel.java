/*
 * Holds a waybill as public fields for a followed-bill view and fills them from org.json objects
 * through loadWithJson (summary keys) or loadPostedJson (full sender, receiver and cargo detail).
 * Both loaders rebuild ShippingRecords from "shipping_record" via
 * ShippingRecordModel.loadWithJson, then set the isExpVitrualSales and isSalesDepartment flags,
 * defaulting each to "N" when the computed value is empty. loadPostedJson applies the same address
 * trimming and "APP" blanking as the detailed loader, and also reads paymentStatus. Fields a
 * loader does not read keep their previous values.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaybillFollowedModel {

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
	public ArrayList<ShippingRecordModel> ShippingRecords;
	/**
	 * Empty before any load; after either loader runs it holds "N" or the payload's non-empty
	 * value.
	 */
	public String isExpVitrualSales = "";
	public String isSalesDepartment = "";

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
	 * Reads the summary keys plus the two flags; missing numbers give 0 from optInt or NaN from
	 * optDouble, missing booleans false, and address and cargo fields stay untouched.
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
		TotalAmount = json.optDouble("total_amount");
		paymentStatus = AppHelper
				.computeString(json.optString("payment_status"));
		PaymentType = AppHelper.computeString(json.optString("payment_type"));
		Payable = json.optBoolean("payable");

		ShippingRecords = new ArrayList<ShippingRecordModel>();
		JSONArray ja = json.optJSONArray("shipping_record");
		// The null test guards each pass, so an absent "shipping_record" yields an empty list
		// rather than an exception.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			ShippingRecordModel srm = new ShippingRecordModel();
			srm.loadWithJson(ja.optJSONObject(i));
			ShippingRecords.add(srm);
		}

		// 增加isExpVitrualSales和isSalesDepartment标识
		if (AppHelper
				.computeString(json.optString("isExpVitrualSales")).equals("")) {
			isExpVitrualSales = "N";
		} else {
			isExpVitrualSales = AppHelper.computeString((json
					.optString("isExpVitrualSales")));
		}

		// Same defaulting for isSalesDepartment; the key is read twice, once for the test and once
		// for the stored value.
		if (AppHelper
				.computeString(json.optString("isSalesDepartment")).equals("")) {
			isSalesDepartment = "N";
		} else {
			isSalesDepartment = AppHelper.computeString((json
					.optString("isSalesDepartment")));
		}
	}

	/**
	 * Reads the detailed payload; unlike loadWithJson it leaves OrderNO, GetMyself, IsReceived,
	 * IsFollowed and TotalAmount untouched, and takes status from "status" and cities from
	 * "sender_city_name" and "consignee_city_name".
	 */
	public void loadPostedJson(JSONObject json) {
		ShippingStatus = AppHelper.computeString(json.optString("status"));
		ShippingNO = AppHelper.computeString(json.optString("shipping_no"));
		PosterName = AppHelper.computeString(json.optString("poster_name"));
		PosterMobile = AppHelper.computeString(json
				.optString("poster_mobile_no"));
		PosterCity = AppHelper.computeString(json.optString("sender_city_name"));
		PosterArea = AppHelper.computeString(json.optString("sender_area"));
		PosterAddress = AppHelper.computeString(json
				.optString("poster_address"));
		// Keeps only the text after the last hyphen, e.g. "X-Y-5 Lane" becomes "5 Lane"; without a
		// hyphen lastIndexOf gives -1 and the full string stays.
		PosterAddress = PosterAddress.substring(PosterAddress.lastIndexOf("-") + 1);
		
		ReceiverName = AppHelper.computeString(json.optString("receiver_name"));
		// A receiver value containing "APP" is cleared; city, area and address below get the same
		// test.
		if (ReceiverName.contains("APP")) {
			ReceiverName = "";
		}
		ReceiverMobile = AppHelper.computeString(json
				.optString("receiver_mobile_no"));
		// This exact value, compared case-insensitively, is replaced by the empty string.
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
		// Either blanked or trimmed after the last hyphen, never both; PosterAddress is always
		// trimmed.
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
		// Read with plain optString, without computeString, so a missing key gives the empty
		// string.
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
		// Status and ShippingStatus share the "status" key; only ShippingStatus is passed through
		// computeString.
		Status = json.optString("status");

		ShippingRecords = new ArrayList<ShippingRecordModel>();
		JSONArray ja = json.optJSONArray("shipping_record");
		// Rebuilt from scratch on each call, so records from an earlier load never remain.
		for (int i = 0; ja != null && i < ja.length(); i++) {
			ShippingRecordModel srm = new ShippingRecordModel();
			srm.loadWithJson(ja.optJSONObject(i));
			ShippingRecords.add(srm);
		}
		paymentStatus = AppHelper
				.computeString(json.optString("payment_status"));
		// 增加isExpVitrualSales和isSalesDepartment标识
		if (AppHelper
				.computeString(json.optString("isExpVitrualSales")).equals("")) {
			isExpVitrualSales = "N";
		} else {
			isExpVitrualSales = AppHelper.computeString((json
					.optString("isExpVitrualSales")));
		}

		if (AppHelper
				.computeString(json.optString("isSalesDepartment")).equals("")) {
			isSalesDepartment = "N";
		} else {
			isSalesDepartment = AppHelper.computeString((json
					.optString("isSalesDepartment")));
		}
	}
}
