/*
 * Runs one Alipay payment as soon as it is created, and has no layout of its own. onCreate reads
 * the order number and amount from the launching intent and calls pay. pay builds the quoted order
 * string, signs it with the RSA key and hands it to the SDK's PayTask on a worker thread. The raw
 * result comes back to the main thread through mHandler, which parses it, sets the static
 * PayConfirmActivity.aliPay flag only for status 9000, and finishes after any result.
 */
package com.brilarix.ecappactivites.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brilarix.ecappdatamodel.Result;
import com.brilarix.ecapphelper.AppHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AliPayActivity extends Activity{
	
	public static final String PARTNER = "";
	public static final String SELLER = "";
	public static final String RSA_PRIVATE = "";
	public static final String RSA_PUBLIC = "";
	/**
	 * Placed in the order string as notify_url.
	 */
	public static final String NOTIFY_URL = "http://203.0.113.10:8080/app2/order/alipay_notify.jspa";
	
	private String order_no;
	private double unWriteAmount;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		order_no = getIntent().getStringExtra("order_no");
		// Falls back to 0.01 when the extra is absent; PayConfirmActivity always puts this value
		// as a double.
		unWriteAmount = getIntent().getDoubleExtra("unWriteAmount", 0.01);
		

			pay();
		
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there; the worker thread in pay posts its
	 * result here so that finish and Toast run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:
				// Result parses the raw string returned by PayTask.pay to get the status code.
				Result resultObj = new Result((String)msg.obj);
				String resultStatus = resultObj.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Must be set before finish, because PayConfirmActivity.onActivityResult reads
					// this static flag to decide whether to report the payment.
					PayConfirmActivity.aliPay = true;
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// For 8000 a toast is shown, but aliPay stays false, so the caller sends no
					// payment report.
					Toast.makeText(AliPayActivity.this, "", Toast.LENGTH_SHORT)
					.show();
				}
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	public void pay(){
		
		// order_no is used as both subject and body; the + "" turns the double into its text form,
		// for example 12.5 becomes "12.5".
		String orderInfo = getOrderInfo(order_no + "", order_no + "", unWriteAmount + "");
		
		// The signature covers orderInfo only, before the sign and sign_type pairs are appended.
		String sign = sign(orderInfo);
		
		// If encoding throws, the exception is logged and the unencoded signature is used.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo
				+ "&sign=" + "\"" + sign + "\"" + "&"
				+ getSignType();
		
		// PayTask.pay is run off the main thread.
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				//构造PayTask对象
				PayTask alipay = new PayTask(AliPayActivity.this);
				//调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				
				// what = 10 matches the only handled case in mHandler; obj carries the raw result
				// string.
				Message msg = new Message();
				msg.what = 10;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	//生成订单
	public String getOrderInfo(String subject, String body, String price) {
		// Each pair is key="value" joined by &; with order_no "A1" and price "0.01" the string
		// starts
		// partner="YOUR_PARTNER_ID"&out_trade_no="APPxA1"&subject="A1"&body="A1"&total_fee="0.01".
		String orderInfo = "";

		// 合作者身份ID
		orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		orderInfo += "";
		
		// Uses the field order_no, not the subject or body arguments.
		orderInfo += "&out_trade_no=\"APPx"+order_no+"\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";

		// 接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付完成后跳转的页面
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	/**
	 * Joins the formatted current time with a Random int, which may be negative and so add a minus
	 * sign, then keeps the first 15 characters; substring throws if the joined text is shorter
	 * than that.
	 */
	public String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}
	
	public String sign(String content) {
		// Delegates to AppHelper.sign with RSA_PRIVATE as the key.
		return AppHelper.sign(content, RSA_PRIVATE);
	}
	
	public String getSignType() {
		// Appended after the sign pair in payInfo; it names the algorithm used by sign.
		return "sign_type=\"RSA\"";
	}

}
