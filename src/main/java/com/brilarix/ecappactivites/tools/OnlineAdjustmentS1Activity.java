/*
 * Runs the first step of an online claim: the user types or scans a waybill number, picks sender
 * or receiver, requests an SMS code, and submits. Picking a party sends a GET that caches both
 * parties' phones, companies and shipment details, then shows the chosen party's phone. Getting a
 * code starts a 60-second button countdown and a code request; on success an SMS content observer
 * is registered. Submit checks the fields in a fixed order and POSTs them; if the server accepts,
 * the cached shipment data goes to the second step. All replies go through one Handler that
 * matches msg.arg1 against the request codes 100, 200 and 400.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.ScanActivity;
import com.brilarix.ecappactivites.member.AgreementActivity;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

/**
 * 在线理赔第一页
 * 
 */
public class OnlineAdjustmentS1Activity extends Activity implements View.OnClickListener {
	/** 运单号 */
	public EditText etWaybillNo;
	/** 发件人手机号 */
	private String shipperMobile;
	/** 收件人手机号 */
	private String receiverMobile;
	/** 发件人公司 */
	private String shipCompany;
	/** 收件人公司 */
	private String receiveCompany;
	/** TextView显示发件人或收件人手机号 */
	private TextView tvPhone;
	/** 验证码 */
	public EditText etCode;
	/** 获取验证码按钮 */
	private Button btnGetCode;
	/** 出发站 */
	private String startStation;
	/** 目的站 */
	private String destinationStation;
	/** 运输类型 */
	private String transportType;
	/** 保价金额 */
	private double insurance;
	/** 托运时间 */
	private double shipmentsTime;
	/** 是否快运 */
	private boolean isExpress = false;
	/** A方（发件人或收件人公司） */
	private String partA;
	/** 发件人或者收件人选择按钮 */
	private RadioGroup rgPerson;
	/** 统计进入时间 */
	private double actDate;
	/** 统计结束时间 */
	private double endDate;
	// 接收短信的content observer
	private ContentObserver co;
	/** 显示进度 */
	private LinearLayout loading;

	/**
	 * Handles both countdown ticks (what == 10) and network replies; runs on the thread that
	 * created the activity, so it may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");

			// Countdown: arg1 is seconds left, and each tick posts the next one a second later.
			// From 60 the button shows 60, 59, … 1 followed by the second-unit text, then at 0
			// regains its label and is enabled again.
			if (msg.what == 10) {
				// 处理当code = 10 发生时的代码
				// arg1值为当前剩余时间
				if (msg.arg1 == 0) {
					btnGetCode.setText(getString(R.string.text_get_code));
					btnGetCode.setEnabled(true);
				} else {
					btnGetCode.setText(msg.arg1 + getString(R.string.text_second));
					Message m = new Message();
					m.what = 10;
					m.arg1 = msg.arg1 - 1;
					handler.sendMessageDelayed(m, 1000);
				}
				return;
			}

			// Every non-countdown reply, good or bad, hides the progress view shown before the
			// request.
			loading.setVisibility(View.GONE);
			// what other than 0 is treated as a failed request and dropped without a toast here.
			if (msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseText))
				return;

			JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
			if (!WebDataRequestHelper.validateJsonObject(responseJson, OnlineAdjustmentS1Activity.this)) {
				// A failed party lookup clears the radio choice so that clicking a party again
				// repeats the lookup.
				if (msg.arg1 == 200) {
					rgPerson.clearCheck();
				}
				return;
			} // over if

			switch (msg.arg1) {
				case 100: // 提交
				{

					// A true detail means the server accepted the waybill, party, phone and code;
					// anything else keeps the user on this page.
					if (responseJson.optBoolean("detail")) {
						// 验证通过，跳转到下一步
						Intent newpage = new Intent(OnlineAdjustmentS1Activity.this,
								OnlineAdjustmentS2Activity.class);
						Bundle bundle = new Bundle();
						bundle.putString("WaybillNo", etWaybillNo.getText().toString());
						// Insurance and ShipmentsTime come from the party lookup (case 200), so
						// they hold defaults if that reply never arrived.
						bundle.putDouble("Insurance", insurance); // 保价金额
						bundle.putString("Mobile", tvPhone.getText().toString()); // 手机号
						bundle.putString("RecompensePerson",
								rgPerson.getCheckedRadioButtonId() == R.id.onlineAdjustment1_rbSend ? "send"
										: "receive");
						bundle.putString("PartA", partA);
						bundle.putString("StartStation", startStation);
						bundle.putString("DestinationStation", destinationStation);
						bundle.putString("TransportType", transportType);
						bundle.putDouble("ShipmentsTime", shipmentsTime);
						bundle.putBoolean("IsExpress", isExpress);
						newpage.putExtras(bundle);
						startActivity(newpage);
					}
				}
					break;
				case 200: // 获取收件人、发件人 电话号码和 A方信息,得到电话号码之后自动填充
				{
					// Both parties' data is cached, so later switches between sender and receiver
					// need no new request; see the checked-change listener.
					JSONObject json = responseJson.optJSONObject("detail");
					shipperMobile = json.optString("shipperMobilePhone");
					receiverMobile = json.optString("receiveMobilePhone");
					shipCompany = json.optString("shipCompanyName"); // 发件人公司
					receiveCompany = json.optString("receiveCompanyName"); // 收件人公司
					startStation = json.optString("startStation"); // 出发站
					destinationStation = json.optString("destinationStation"); // 目的站
					transportType = json.optString("transportType"); // 运输类型
					insurance = json.optDouble("insurance"); // 保价金额
					shipmentsTime = json.optDouble("shipmentsTime"); // 托运时间
					isExpress = json.optBoolean("isExpress"); // 是否快运

					// The radio button was checked before the request went out, so the current
					// choice decides which phone and company fill in; if neither is checked, only
					// the cache is updated.
					if (rgPerson.getCheckedRadioButtonId() == R.id.onlineAdjustment1_rbSend) {
						tvPhone.setText(shipperMobile);
						partA = shipCompany;
					} else if (rgPerson.getCheckedRadioButtonId() == R.id.onlineAdjustment1_rbReceive) {
						tvPhone.setText(receiverMobile);
						partA = receiveCompany;
					}
				}
					break;
				case 400: // 获取验证码
				{
					// The SMS observer is registered only after the server accepts the code
					// request. An earlier observer is unregistered first, and finish() or
					// onDestroy() unregisters it when one was set.
					if (responseJson.optBoolean("detail")) {
						// 获取验证码 开始监听短信
						if (co != null)
							getContentResolver().unregisterContentObserver(co);
						// The observer watches the SMS provider, including sub-URIs because
						// notifyForDescendants is true.
						co = new SmsReceiver(new Handler(), OnlineAdjustmentS1Activity.this);
						getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, co);
					}
				}
					break;
			} // over switch
		} // over handleMessage()
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OnlineAdjustmentS1Activity");
		MobclickAgent.onResume(this);

		// Start time for the page-duration statistic posted in onPause.
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OnlineAdjustmentS1Activity");

		MobclickAgent.onPause(this);

		endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Posts the span between the last resume and this pause under code 120.
		WebDataRequest.doPost(120, actDate, endDate);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_online_adjustment_s1);

		viewDidLoad();
	}

	@Override
	public void finish() {
		// Unregisters the SMS observer as soon as the page is closed through finish(), not only
		// when it is destroyed.
		super.finish();
		// 注销短信监听的contentObserver
		if (co != null)
			getContentResolver().unregisterContentObserver(co);
	}

	@Override
	protected void onDestroy() {
		// Handles destruction that skips finish() and nulls the field so the observer is not
		// unregistered twice.
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
			co = null;
		}
		super.onDestroy();
	}
	

	/**
	 * Binds views and listeners; must run after setContentView, because every findViewById here
	 * depends on that layout.
	 */
	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

			@Override
			public void RightBtnClicked() {
				// 理赔中心
				Intent newpage = new Intent(OnlineAdjustmentS1Activity.this, OnlineAdjustmentListActivity.class);
				startActivity(newpage);
			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});

		// 运单号
		etWaybillNo = (EditText) findViewById(R.id.onlineAdjustment1_etShippingNo);
		etWaybillNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the waybill drops the cached phones, so the next party click
				// triggers a fresh lookup instead of showing another waybill's numbers.
				shipperMobile = null;
				receiverMobile = null;
				rgPerson.clearCheck();
				tvPhone.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 发件人或者收件人
		rgPerson = (RadioGroup) findViewById(R.id.onlineAdjustment1_rgPerson);
		((RadioButton) findViewById(R.id.onlineAdjustment1_rbSend)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.onlineAdjustment1_rbReceive)).setOnClickListener(this);
		// On a party switch, fills in the cached phone and company; before the lookup returns they
		// are still null and the phone view shows nothing.
		rgPerson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id of -1 (no selection, as after clearCheck) is not rbSend, so it takes the
				// receiver values.
				tvPhone.setText(checkedId == R.id.onlineAdjustment1_rbSend ? shipperMobile : receiverMobile);
				partA = checkedId == R.id.onlineAdjustment1_rbSend ? shipCompany : receiveCompany;
			}
		});

		// 发送验证码的电话号码
		tvPhone = (TextView) findViewById(R.id.onlineAdjustment1_etPhone);
		// 验证码
		etCode = (EditText) findViewById(R.id.onlineAdjustment1_etCode);
		// 获取验证码按钮
		btnGetCode = (Button) findViewById(R.id.onlineAdjustment1_btnGetCode);

		((Button) findViewById(R.id.onlineAdjustment1_btnScan)).setOnClickListener(this);
		((TextView) findViewById(R.id.onlineAdjustment1_readAgreement)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_Submit)).setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

		// 进度条
		loading = (LinearLayout) findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Request code 10 is what onActivityResult checks to take the scanned waybill number.
			case R.id.onlineAdjustment1_btnScan: // 扫描
				Intent newpage = new Intent(this, ScanActivity.class);
				newpage.putExtra("type", 2);
				startActivityForResult(newpage, 10);
				break;
			case R.id.btn_Submit: // 提交
				doSubmit();
				break;
			case R.id.onlineAdjustment1_rbSend: // 发件人
				getPerson();
				break;
			case R.id.onlineAdjustment1_rbReceive: // 收件人
				getPerson();
				break;
			case R.id.onlineAdjustment1_btnGetCode: // 获取验证码
				onClickGetCode();
				break;
			case R.id.onlineAdjustment1_readAgreement: // 阅读协议
			{
				Intent newpage2 = new Intent(this, AgreementActivity.class);
				newpage2.putExtra("BulletinId", "20000000100010001000100000000002");
				startActivity(newpage2);
			}
				break;
		}
	}

	/** 获取收件人、发件人 电话号码和 A方信息,得到电话号码之后自动填充 */
	private void getPerson() {
		String waybillNo = etWaybillNo.getText().toString();
		if (AppHelper.isNullOrEmpty(waybillNo)) {
			etWaybillNo.requestFocus();
			AppHelper.ShowToast("请输入运单号");
			return;
		}

		// Requests only when a phone is missing. With both phones cached (say after picking
		// sender), clicking receiver sends no request and the listener shows the cached receiver
		// phone.
		if (AppHelper.isNullOrEmpty(shipperMobile) || AppHelper.isNullOrEmpty(receiverMobile)) {
			loading.setVisibility(View.VISIBLE);
			WebDataRequest.requestGet(200, handler, "/tools/recompense_prepare.jspa?waybill_no=" + Uri.encode(waybillNo));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 10) {
			// Setting the text fires the waybill watcher, which clears the party choice and cached
			// phones.
			etWaybillNo.setText(data.getStringExtra("WaybillNo"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 点击获取验证码，倒计时步骤 */
	private void onClickGetCode() {
		String phone = tvPhone.getText().toString();
		// Only a value that passes isMobileNO starts the countdown and the request. The countdown
		// starts before the server replies and runs even if the request fails.
		if (AppHelper.isMobileNO(phone)) {
			// 如果为手机号，倒计时功能
			btnGetCode.setEnabled(false);
			// 倒计时1分钟
			Message msg1 = new Message();
			msg1.what = 10;
			msg1.arg1 = 60;
			handler.sendMessage(msg1);

			WebDataRequest.requestGet(400, handler, "/system/mobilephone_vcode.jspa?mobile_phone=" + phone);

		} else {
			AppHelper.ShowToast(getString(R.string.toast_text1));
		}
	}

	// 提交
	private void doSubmit() {
		// Checks stop at the first failure, each with its own toast: waybill, party chosen, valid
		// phone, code entered, agreement box ticked.
		if (AppHelper.isNullOrEmpty(etWaybillNo.getText().toString())) {
			Toast.makeText(this, getString(R.string.toast_text12), Toast.LENGTH_LONG).show();
		} else if (!((RadioButton) rgPerson.getChildAt(0)).isChecked()
				&& !((RadioButton) rgPerson.getChildAt(1)).isChecked()) {
			Toast.makeText(this, getString(R.string.toast_text13), Toast.LENGTH_LONG).show();
		} else if (!AppHelper.isMobileNO(tvPhone.getText().toString())) {
			Toast.makeText(this, getString(R.string.toast_text1), Toast.LENGTH_LONG).show();
		} else if (AppHelper.isNullOrEmpty(etCode.getText().toString())) {
			Toast.makeText(this, getString(R.string.toast_text3), Toast.LENGTH_LONG).show();
		} else if (!((CheckBox) findViewById(R.id.onlineAdjustment1_cbAgreement)).isChecked()) {
			Toast.makeText(this, getString(R.string.toast_text24), Toast.LENGTH_LONG).show();
		} else {
			// Hidden again by the handler when the reply arrives.
			loading.setVisibility(View.VISIBLE);
			// 用户输入经JSONObject.quote转义后写入
			String body = String
					.format("{\"waybill_no\": %s,\"recompense_person\": \"%s\",\"mobilephone\": \"%s\",\"vcode\": %s}",
							JSONObject.quote(etWaybillNo.getText().toString()),
							rgPerson.getCheckedRadioButtonId() == R.id.onlineAdjustment1_rbSend ? "send"
									: "receive", tvPhone.getText().toString(), JSONObject.quote(etCode.getText().toString()));
			// Party and phone go into quoted slots as they are. For waybill 123, sender, phone
			// 13800000000 and code 4567 the body is {"waybill_no": "123","recompense_person":
			// "send","mobilephone": "13800000000","vcode": "4567"}.
			WebDataRequest.requestPost(100, handler, "/tools/recompense_verify.jspa", body);
		}
	}
}
