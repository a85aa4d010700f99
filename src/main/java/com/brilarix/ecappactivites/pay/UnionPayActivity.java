/*
 * Starts a payment for one order: onCreate reads the order number, amount and order time from the
 * launching intent, builds one JSON body and posts it to two server endpoints tagged 200 and 100.
 * Both replies arrive on the shared handler on the main thread. Only a validated tag-100 reply is
 * acted on: its detail XML is handed to the payment library's SplashActivity through
 * startActivityForResult. A failed transport or an invalid body shows a toast and closes the
 * activity.
 */
package com.brilarix.ecappactivites.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.unionpay.upomp.bypay.activity.SplashActivity;

import org.json.JSONObject;

public class UnionPayActivity extends Activity {
 
	private String order_no;
	private double unWriteAmount;
	private double accountDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		order_no = getIntent().getStringExtra("order_no");
		Log.e("unionpaynum",order_no);
		// Both doubles fall back to 1 when the extra is missing.
		unWriteAmount = getIntent().getDoubleExtra("unWriteAmount", 1);
		accountDate= getIntent().getDoubleExtra("accountDate", 1);
		
		// The amount is sent in whole cents: 12.34 * 100 is 1233.9999999999998, and Math.round
		// turns it into 1234. The timestamp double is formatted as yyyyMMddHHmmss.
		String params = String.format(
				"{\"merchantOrderId\":\"%s\",\"merchantOrderTime\":\"%s\",\"merchantOrderAmt\":%d,\"merchantOrderDesc\":\"%s\"}",
				order_no,AppHelper.doubleTimeToString(accountDate, "yyyyMMddHHmmss"),(int) Math.round(unWriteAmount * 100),"303310048990001");
		WebDataRequest.requestPost(200, handler, "/order/payment_transaction.jspa", params);
		WebDataRequest.requestPost(100, handler, "/order/bypay_payxml.jspa",params);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = msg.getData().getString("ResponseText");
			 Log.d("tag",response);
			// A what of 0 marks a completed request. Any other value, or a body that fails
			// validation, takes the else branch. This applies to the tag-200 reply as well.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(response)) {
				JSONObject json = WebDataRequestHelper.getJsonObject(response);
				if (WebDataRequestHelper.validateJsonObject(json, UnionPayActivity.this)) {

					switch (msg.arg1) {
					case 100:
						String xml = json.optString("detail");
						Log.d("tag",xml);
						   Intent intent = new Intent(UnionPayActivity.this,SplashActivity.class);  
		                    Bundle mBundle = new Bundle();    
		                    //压入数据    
		                    mBundle.putString("xml", xml);              
		                    intent.putExtras(mBundle);              
		                    // Request code 1. onActivityResult only calls the default
		                    // implementation.
		                    startActivityForResult(intent, 1); 

						break;
					}

				}
			} else {
				AppHelper.ShowToast("\u6769\u70b4\u5e34\u95be\u60f0\u4ec8\u93c8\u5d85\u59df\u9363\u3125\u3051\u7490\ue684");
				finish();
			}

			super.handleMessage(msg);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

}
