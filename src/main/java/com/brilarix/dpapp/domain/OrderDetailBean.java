/*
 * Serializable order detail as returned by the server, mixing strings with numeric fields for
 * dates, amounts and cargo figures. It nests the shipping record list and two EmployeeBean
 * objects, and parseJson turns a JSON array into a list of these beans.
 */
package com.brilarix.dpapp.domain;

import com.brilarix.dpapp.tool.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 订单详情
 *
 */
@SuppressWarnings("serial")
public class OrderDetailBean implements Serializable {
	public String order_no;
	public String shipping_no;
	/**
	 * Dates in this bean, like estmated_arrive_date and order_create_date, are held as long
	 * numbers rather than text.
	 */
	public long shipping_date;
	public int total_amount;
	public String shipping_status;
	public String shipping_status_name;
	public String sign_bill_back_way;
	public String trance_type;
	public String payment_type; // 付款方式
	public int status_no;
	public String status;

	/**
	 * Each OrderDetailRecordBean is one step of the shipping history, filled from the same JSON.
	 */
	public ArrayList<OrderDetailRecordBean> shipping_record;

	public String payment_type_name;
	public String payment_status;
	public int refund_value;
	public int insurance_value;
	public String call_center_number;
	public String poster_name;
	public String departure_branch_code;
	public String departure_branch_name;
	public String arrival_branch_code;
	public String arrival_branch_name;
	public String sender_area;
	public String receiver_area;
	public String predict_next_station_time;
	public String sender_employee_id;
	public String poster_mobile_no;
	public String poster_address;
	public String cargo_name;
	public int cargo_count;
	public float cargo_weight;
	public float cargo_volume;
	public String fetcher_employee_id;
	public String isSalesDepartment;
	public String delivery_type;
	public String isExpVitrualSales;
	public String payable;
	public String sender_city_name;
	public String consignee_city_name;
	public String receiver_name;
	public String receiver_mobile_no;
	public String receiver_address;
	public long estmated_arrive_date;
	public long order_create_date;
	/**
	 * Nested employees are parsed from JSON like the rest; their transient portrait Bitmap stays
	 * null until set.
	 */
	public EmployeeBean sendEmployee;
	public EmployeeBean receiveEmployee;
	public boolean follow;
	public boolean receive;
	public boolean getMyself;
	public String cargo_package;

	/**
	 * A TypeToken keeps the ArrayList element type at runtime, since a plain class literal would
	 * lose it; the result is cast unchecked.
	 */
	public static ArrayList<OrderDetailBean> parseJson(String jsonStr) {
		Type type = new TypeToken<ArrayList<OrderDetailBean>>() {
		}.getType();
		return (ArrayList<OrderDetailBean>) JsonUtil.paraseObject(jsonStr, type);
	}
}
