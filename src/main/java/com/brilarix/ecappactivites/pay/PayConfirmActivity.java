/*
 * Shows the fee and waybill number for one bill and lets the user pay it by Alipay or WeChat.
 * onCreate copies the bill fields from the intent. A button press sends a payment_prepare GET, and
 * payHandler reads the reply and starts AliPayActivity or WXPayActivity for a result. On return,
 * onActivityResult uses the static aliPay and wixinPay flags to post either a payment_inform
 * record or a wxpay_status check. The replies to those posts come back through the same
 * payHandler, which updates the status label and the pay buttons. payKind records which button
 * started the current prepare request.
 */
package com.brilarix.ecappactivites.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmActivity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Replaced in onCreate by the parsed payFee; sent as the amount to the payment activities and
	 * as remitTance.
	 */
	private double unWriteAmount = 0.01;
	TextView payMent, texPayFee, texBillNo;
	/**
	 * Filled from intent extras and sent both in the prepare URL and in the payment JSON.
	 */
	String payKind,wayBillNo,receivableBillNo,custNumberId,accountDate,collectionDeptId;
	Button confirmBntZhifubao, confirmBntWeiXin;
	private LinearLayout loadingView;
	String payFee = "";
	/**
	 * Starts as the intent value; an Alipay prepare reply replaces it, and it is then sent as
	 * remitAccount.
	 */
	String alipayCount = "";
	private String order_no;
	/**
	 * Static, so AliPayActivity can set it before finishing and onActivityResult here can read it;
	 * both flags are cleared before each new payment activity starts.
	 */
	public static boolean aliPay = false;
	public static boolean wixinPay = false;
	
	private PageTopBar topbar;

	/**
	 * Equal to the literal 17 and 18 passed to startActivityForResult; onActivityResult branches
	 * on the static flags, not on these codes.
	 */
	public static final int AliPayCODE = 17;
	public static final int WXPayCODE = 18;

	ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();


	@Override
	public void onResume() {
		super.onResume();
		// Page tracking paired with the calls in onPause.
		MobclickAgent.onPageStart("PayConfirmActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayConfirmActivity");
		MobclickAgent.onPause(this);
		// Clears the spinner when the screen is left, for example when a payment activity opens
		// over it.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_confirm_pay_detial);

		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		confirmBntZhifubao = (Button) findViewById(R.id.bnt_confirm_pay_zhifubaopay);
		confirmBntZhifubao.setOnClickListener(this);
		confirmBntWeiXin = (Button) findViewById(R.id.bnt_confirm_pay_wx);
		confirmBntWeiXin.setOnClickListener(this);
		Button confirmBntExit = (Button) findViewById(R.id.bnt_confirm_pay_exit);
		confirmBntExit.setOnClickListener(this);

		payMent = (TextView) findViewById(R.id.tex_paystatement_confirm_pay);
		payMent.setTextColor(Color.RED);
		texBillNo = (TextView) findViewById(R.id.tex_waybillnum_confirm_pay);
		texPayFee = (TextView) findViewById(R.id.tex_fee_confirm_pay);

		wayBillNo = getIntent().getStringExtra("WaybillNo");
		payFee = getIntent().getStringExtra("payFee");
		receivableBillNo = getIntent().getStringExtra("receivableBillNo");
		accountDate = getIntent().getStringExtra("accountDate");
		custNumberId = getIntent().getStringExtra("custNumberId");
		collectionDeptId = getIntent().getStringExtra("collectionDeptId");
		
		order_no = getIntent().getStringExtra("orderNum");
		// Without an orderNum extra, the waybill number serves as the order number.
		if (order_no == null) {
			order_no = wayBillNo;
		}

		alipayCount = getIntent().getStringExtra("alipaycount");
		texPayFee.setText(payFee + "" + "");
		texBillNo.setText("" + wayBillNo);
		// payFee must be present and numeric, or Double.parseDouble throws; for example "12.50"
		// gives 12.5.
		unWriteAmount = Double.parseDouble(payFee);
		
		topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				PayConfirmActivity.this.finish();
			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bnt_confirm_pay_zhifubaopay: {
			// Stays visible until payHandler receives a reply, because payHandler hides it at the
			// start of every message.
			loadingView.setVisibility(View.VISIBLE);
			// payKind tells payHandler which branch of the 400 reply to take; this value selects
			// the Alipay branch, "weixin" the WeChat one.
			payKind = "";

			// Values are inserted unencoded, and a null becomes "null"; with order_no "A1" and
			// waybill "W9" the path begins /order/payment_prepare.jspa?order_no=A1&waybill_no=W9.
			String url_zhifubaopay = String.format("/order/payment_prepare.jspa?order_no=%s&waybill_no=%s&receivableBillNo=%s&accountDate=%s&custNumber=%s"
					+ "&payment_channel_code=%s", order_no,wayBillNo,receivableBillNo,accountDate,custNumberId,
					"PAYMENT_CHANNEL_ALIPAY_ENABLED" );

			// 400 matches case 400 in payHandler's switch on msg.arg1.
			WebDataRequest.requestGet(400,
					payHandler, url_zhifubaopay);

			break;
		}
		case R.id.bnt_confirm_pay_wx: {
			final IWXAPI wxApi = WXAPIFactory.createWXAPI(
					PayConfirmActivity.this, "");
			// The app is registered and WeChat's presence is checked before any request is sent.
			wxApi.registerApp(getString(R.string.wechat_appid));

			Boolean isPaySupported = wxApi.isWXAppInstalled();

			if (isPaySupported) {
				loadingView.setVisibility(View.VISIBLE);
				payKind = "weixin";

				String url_weixinpay = String.format("/order/payment_prepare.jspa?order_no=%s&waybill_no=%s&receivableBillNo=%s&accountDate=%s&custNumber=%s"
						+ "&payment_channel_code=%s", order_no,wayBillNo,receivableBillNo,accountDate,custNumberId, "PAYMENT_CHANNEL_WECHAT_ENABLED");

				WebDataRequest.requestGet(400,
						payHandler, url_weixinpay);
			} else {
				// With WeChat not installed, only a toast is shown and no prepare request goes
				// out.
				Toast.makeText(PayConfirmActivity.this, "", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case R.id.bnt_confirm_pay_exit:
			PayConfirmActivity.this.finish();
			break;
		}

	}

	/**
	 * Handles the replies to requests 400, 500 and 600; msg.what 0 is the only case parsed, and
	 * any other value only hides the spinner.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String response = bundle.getString("ResponseText");
			// Hidden before any checks, so even failed or rejected replies clear the spinner.
			loadingView.setVisibility(View.GONE);

			if (msg.what == 0) {
				if (WebDataRequestHelper.validateJsonResponse(response)) {
					JSONObject jsonResponse = WebDataRequestHelper
							.getJsonObject(response);
					String payStatus;

					try {
						JSONObject jsonObject = new JSONObject(jsonResponse.toString());	
						payStatus = jsonObject.getString("code");
						// A code of 10002 shows a toast and stops here, so no payment activity is
						// started.
						if (payStatus.equals("10002")) {
							Toast.makeText(PayConfirmActivity.this, "\u8ba2\u5355\u5728\u9501\u5b9a\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
									0).show();
							return;
						}

					} catch (JSONException e) {
						// A reply without "code" is logged and processing continues to
						// validateJsonObject.
						e.printStackTrace();
					}

					if (WebDataRequestHelper.validateJsonObject(jsonResponse,
							PayConfirmActivity.this)) {
						Intent newpage;
						try {
							switch (msg.arg1) {
							case 400:

								// Cleared before a payment activity starts, so a true left from an
								// earlier payment cannot trigger a report on return.
								aliPay = false;
								wixinPay = false;

								if (payKind.equals("")) {

									JSONObject jsonObject = new JSONObject(
											jsonResponse.toString());
									JSONObject jsonObjectDetail = jsonObject
											.getJSONObject("detail");

									// The server's account value replaces alipayCount; an empty
									// value stops with a toast instead of opening AliPayActivity.
									alipayCount = jsonObjectDetail
											.getString("alipaya_ccount");
									if (alipayCount.equals("")) {
										Toast.makeText(
												PayConfirmActivity.this,
												"\u4eb2\uff0c\u4e0d\u80fd\u652f\u4ed8\u54e6\uff01\u8bf7\u8054\u7cfb\u5f53\u5730\u8425\u4e1a\u90e8\uff01",
												0).show();
										return;
									} else {
										newpage = new Intent(PayConfirmActivity.this,
												AliPayActivity.class);
										newpage.putExtra("order_no", order_no);
										newpage.putExtra("unWriteAmount",
												unWriteAmount);
										// 17 equals AliPayCODE.
										PayConfirmActivity.this
												.startActivityForResult(newpage,
														17);
									}

								} else if (payKind.equals("weixin")) {
									JSONObject jsonObject = new JSONObject(
											jsonResponse.toString());
									JSONObject jsonObjectDetail = jsonObject
											.getJSONObject("detail");
									// Each detail field is copied into extras; if any key is
									// missing, getString throws, the outer catch logs it and no
									// activity starts.
									newpage = new Intent(PayConfirmActivity.this,
											WXPayActivity.class);

									newpage.putExtra("sign",
											jsonObjectDetail.getString("sign"));
									newpage.putExtra("timestamp",
											jsonObjectDetail.getString("timestamp"));
									newpage.putExtra("partnerid",
											jsonObjectDetail.getString("partnerid"));
									newpage.putExtra("noncestr",
											jsonObjectDetail.getString("noncestr"));
									newpage.putExtra("prepayid",
											jsonObjectDetail.getString("prepayid"));
									newpage.putExtra("pkg",
											jsonObjectDetail.getString("pkg"));
									newpage.putExtra("appid",
											jsonObjectDetail.getString("appid"));
									newpage.putExtra("traceid",
											jsonObjectDetail.getString("traceid"));
									newpage.putExtra("order_no", order_no);
									newpage.putExtra("unWriteAmount",
											unWriteAmount);

									// 18 equals WXPayCODE.
									PayConfirmActivity.this.startActivityForResult(
											newpage, 18);
								}
								break;
							// Reply to the payment_inform post from paySuccess; "true" disables
							// both pay buttons so the bill cannot be paid again here, otherwise
							// both are re-enabled for a retry.
							case 500:

								JSONObject jsonObject500 = new JSONObject(
										jsonResponse.toString());
								payStatus = jsonObject500.getString("detail");

								if (payStatus.equals("true")) {
									Toast.makeText(PayConfirmActivity.this, "",
											0).show();
									payMent.setText("");
									payMent.setTextColor(Color.BLACK);
									confirmBntZhifubao.setEnabled(false);
									confirmBntWeiXin.setEnabled(false);
								} else {
									Toast.makeText(PayConfirmActivity.this,
											"\u652f\u4ed8\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b",
											0).show();
									payMent.setText("");
									payMent.setTextColor(Color.RED);
									confirmBntZhifubao.setEnabled(true);
									confirmBntWeiXin.setEnabled(true);
								}
								loadingView.setVisibility(View.GONE);
								break;

							// 微信
							case 600:

								// Parses the raw response text rather than the object from
								// getJsonObject; unlike case 500, a "true" result shows no toast.
								JSONObject jsonObject600 = new JSONObject(
										response);
								String payWxStatus = jsonObject600
										.getString("detail");

								if (payWxStatus.equals("true")) {
									payMent.setText("");
									payMent.setTextColor(Color.BLACK);
									confirmBntZhifubao.setEnabled(false);
									confirmBntWeiXin.setEnabled(false);
								} else {
									Toast.makeText(PayConfirmActivity.this,
											"\u652f\u4ed8\u6b63\u5728\u5904\u7406\u4e2d\uff0c\u8bf7\u7a0d\u540e\u67e5\u770b",
											0).show();
									payMent.setText("");
									payMent.setTextColor(Color.RED);
									confirmBntZhifubao.setEnabled(true);
									confirmBntWeiXin.setEnabled(true);
								}

								loadingView.setVisibility(View.GONE);

								break;
							default:
								break;
							}
						} catch (Exception e) {
							// Any JSON error in these branches is only logged; the spinner was
							// already hidden above.
							e.printStackTrace();
						}
					}
				
				}
			}

			super.handleMessage(msg);
		}

	};

	
	/**
	 * Builds the payment record as JSON and posts it to payment_inform under request code 500.
	 * orderNumber and billNum both take the waybill number, remitDept and fundDept both take
	 * collectionDeptId, and remitTance is the amount as text, for example 12.5 gives "12.5".
	 */
	public void paySuccess(){
				// 订单号
				String orderNumber = wayBillNo;
				// 运单号
				String billNum = wayBillNo;
				// 缴款日期
				SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String remitDate = sm.format(new Date());
				// 交款网点(部门编码)
				String remitDept = collectionDeptId;
				// 总公司部门编码
				String fundDept = collectionDeptId;
				// 交款总额
				String remitTance = String.valueOf(unWriteAmount);
				// 交款账号
				String remitAccount = alipayCount;
				// 交款类型
				String accountType = "APP";
				// 已到账金额
				String alreadyAmount = "0";
				// 交款人
				String remitPerson = "";
				String body = "";
				try {
					JSONObject obj = new JSONObject();// 向obj中加入所有参数
					obj.put("orderNumber", orderNumber);
					obj.put("receivableBillNo", receivableBillNo);
					obj.put("billNum", billNum);
					obj.put("remitDate", remitDate);
					obj.put("remitDept", remitDept);
					obj.put("fundDept", fundDept);
					obj.put("remitTance", remitTance);
					obj.put("remitAccount", remitAccount);
					obj.put("accountType", accountType);
					obj.put("alreadyAmount", alreadyAmount);
					obj.put("remitPerson", remitPerson);
					body = obj.toString();// 将obj的值转换为字符串
				} catch (JSONException e) {
					// On a JSON error the body stays empty, but the post is still sent.
					e.printStackTrace();
				}
				
				
				// The reply is handled by case 500 in payHandler.
				WebDataRequest.requestPost(500, payHandler,
						"/order/payment_inform.jspa", body);
	}
	
	/**
	 * resultCode and requestCode are not checked; each static flag is tested on its own.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (aliPay == true) {

			// The spinner is shown after the post is queued and hidden when payHandler gets the
			// reply.
			paySuccess();

			loadingView.setVisibility(View.VISIBLE);

		}

		// Builds the same record as paySuccess, but posts it to wxpay_status with the waybill
		// number in the query.
		if (wixinPay == true) {
			loadingView.setVisibility(View.VISIBLE);
			
			// 订单号
			String orderNumber = wayBillNo;
			// 运单号
			String billNum = wayBillNo;
			// 缴款日期
			SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String remitDate = sm.format(new Date());
			// 交款网点(部门编码)
			String remitDept = collectionDeptId;
			// 总公司部门编码
			String fundDept = collectionDeptId;
			// 交款总额
			String remitTance = String.valueOf(unWriteAmount);
			// 交款账号
			String remitAccount = alipayCount;
			// 交款类型
			String accountType = "APP";
			// 已到账金额
			String alreadyAmount = "0";
			// 交款人
			String remitPerson = "";
			String body = "";
			
			
			try {
				JSONObject obj = new JSONObject();// 向obj中加入所有参数
				obj.put("orderNumber", orderNumber);
				obj.put("receivableBillNo", receivableBillNo);
				obj.put("billNum", billNum);
				obj.put("remitDate", remitDate);
				obj.put("remitDept", remitDept);
				obj.put("fundDept", fundDept);
				obj.put("remitTance", remitTance);
		   		obj.put("remitAccount", remitAccount);
				obj.put("accountType", accountType);
				obj.put("alreadyAmount", alreadyAmount);
				obj.put("remitPerson", remitPerson);
				body = obj.toString();// 将obj的值转换为字符串
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply is handled by case 600 in payHandler.
			WebDataRequest.requestPost(600, payHandler,
					"/order/wxpay_status.jspa?waybill_no=" + wayBillNo, body);

		}

	}
}
