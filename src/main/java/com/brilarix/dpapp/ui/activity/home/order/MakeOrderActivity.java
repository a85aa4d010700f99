/*
 * Builds and sends a shipment order from a form that collects sender, receiver, goods and service
 * options. Values come from text fields, choice dialogs, phone contacts, saved address books, a
 * coupon picker and the device location. isCanCommit is the central gate: it calls setData, which
 * re-reads every field into private strings and rebuilds makeOrderBean, then checks the required
 * fields, so both the submit button colour and submission depend on it. Signed-out users must
 * request an SMS code, with the resend countdown driven by a Handler, and send it with the order.
 * Signed-in users instead get address books, a coupon count and a save-to-draft prompt on leaving.
 */
package com.brilarix.dpapp.ui.activity.home.order;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.domain.MakeOrderBean;
import com.brilarix.dpapp.domain.ProvinceBean;
import com.brilarix.dpapp.domain.UserCouponBean;
import com.brilarix.dpapp.domain.UserDraftBean;
import com.brilarix.dpapp.domain.UserReceiptBean;
import com.brilarix.dpapp.domain.UserSendBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpResponseHandler;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.tool.util.SystemUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordActivity;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.view.AddressCityDialog;
import com.brilarix.dpapp.ui.view.CustomDialog;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.dpapp.ui.view.wheelview.DataPickWheelDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the application's location callback through afterLocation, and as the
 * CustomDialog.DismissIF target passed to each choice dialog together with that dialog's arrow
 * icon.
 */
public class MakeOrderActivity extends BaseActivity implements MyApplication.AfterLocation,
		CustomDialog.DismissIF {

	public LinearLayout goodsMoneyLayout, notLoginMsgVerifyLayout,
			goodsMoneyLayoutLine;
	public EditText phoneEt, verifyCodeEt;
	public TitleBar titleBar;
	public int cityType = 1;
	/**
	 * Cached sign-in state, read in onCreate and compared again in onResume, so returning from the
	 * login screen switches the form's layout.
	 */
	public boolean isLogin = false;
	public EditText sendNameEt, sendPhoneEt, goodsCountEt, beizhuEt,
			receiveNameEt, receivePhoneEt, sendAddressEt, receiveAddressEt,
			goodsNameEt, goodsMoneyEt, baoJiaMoneyEt;
	public LinearLayout sendPhoneBookLayout, receivePhoneBookLayout,
			sendDingweiLayout, goodMoneyChooseLayout, fanDanLayout,
			sendGoodsLayout;
	public Button commitOrderBtn;
	public TextView receiveCityTv, useSendAddrBookTv, useReceiveAddrBookTv,
			moreMsgTv, siteNameTv, sendCityTv;
	/**
	 * Full-screen overlay shown during network calls, region loading and location lookups; its
	 * touch listener consumes every event so the form can't be edited underneath it.
	 */
	private RelativeLayout progressLayout;

	/**
	 * Parallel arrays for the collect-on-delivery option, all indexed by delegatePosition:
	 * delegateTypes is the numeric code stored in drafts, delegateValues is the shown label and
	 * delegateKeys is the value sent with the order; index 2 means no collection and hides the
	 * amount row.
	 */
	private int[] delegateTypes = { 100, 110, 0 };
	private String[] delegateValues = { "三日退", "即日退", "无" };
	private String[] delegateKeys = { "NORMAL", "INTRADAY", "NOTHING" };
	private int delegatePosition = 0;

	/**
	 * Parallel arrays for the delivery mode, indexed by deliverPostion; code 1 at index 2 is the
	 * self-pickup option and also drives the draft's is_self_take flag.
	 */
	private int[] deliverTypes = { 15, 16, 1 };
	private String[] deliverValues = { "送货(不含上楼)", "送货上楼", "自提" };
	private String[] deliverKeys = { "PICKNOTUPSTAIRS", "PICKUPSTAIRS",
			"PICKSELF" };
	private int deliverPostion = 0;
	public TextView goodsMoneyNameTv, fandanTv, sendGoodsTv;
	public ImageView weightArrowIv, goodsMoneyArrowIv, fandanArrowIv,
			sendGoodsArrowIv;
	/**
	 * Snapshot of the form, refreshed by setData and getMustText before every validation,
	 * submission and draft save; phone is the exception and is only set when a verification code
	 * is requested.
	 */
	private String sendName;
	private String sendPhone;
	private String sendCity;
	private String sendAddress;
	private String yhqNum;
	private int weight;
	private String receiveName;
	private String phone;
	private String receivePhone;
	private String receiveCity;
	private String receiveAddress;
	private String goodsName;
	private String goodsCount;
	private String siteCode;
	/**
	 * Seconds left in the resend countdown; set to 60 when a code has been sent successfully.
	 */
	private int time;
	private String verifyCode;
	public DataPickWheelDialog dataPickWheelDialog;
	public ImageView moreMsgArrowIv;
	public LinearLayout showMoreLayout;
	public LinearLayout moreMsgLayout;
	/**
	 * Replaced with a new instance on every setData call, so it always mirrors the current form
	 * rather than accumulating old values.
	 */
	public MakeOrderBean makeOrderBean;
	private String baoJiaMoney;
	private String goodsMoney;
	private String beizhu;
	public EditText yhqEt;;
	public LinearLayout yhqLayout;
	public ImageView yhqArrowIv;
	public TextView yhqNumTv, sendVerifyCodeTv;
	/**
	 * Return-receipt labels and the keys sent to the server; fandanType is their shared index and
	 * is also stored as the draft's sign_type.
	 */
	private String[] fandanValues = { "无需返单", "签收单传真返回", "签收单原件返回" };
	private String[] fandanKeys = { "NO_RETURN_SIGNED", "CUSTOMER_SIGNED_FAX",
			"CUSTOMER_SIGNED_ORIGINAL" };
	public LinearLayout weightLayout;
	/**
	 * Only two weight classes are offered; weightPosition stays -1 until one is chosen, and
	 * getWeight turns -1 into a blocked submission.
	 */
	private String[] weightValues = { "（小于等于）≤15KG", "（大于）>15KG" };
	public TextView weightTv;
	private int weightPosition = -1; // 0:≤15 1:>15
	private int fandanType = 0;

	private LocationClient mLocationClient;
	/**
	 * Created with the activity on the main thread, so the countdown runnable it posts updates
	 * views on that thread.
	 */
	Handler getRequesthandler = new Handler();

	// 验证码重发倒计时，每秒刷新一次
	Runnable getRequestrunnable = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements first, then reschedules itself and shows the new value, so
			// starting from 60 the label reads 59 down to 0. The tick that finds 0 restores the
			// idle label, clickability and yellow background, and posts nothing more.
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				sendVerifyCodeTv.setText(time + "秒后重新发送");
			} else {
				sendVerifyCodeTv.setText("发送验证码");
				sendVerifyCodeTv.setClickable(true);
				sendVerifyCodeTv
						.setBackgroundResource(R.drawable.corner_yellowbg_2dp);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: isLogin must be set before initView, whose showByLogin picks the
		// layout, and views must exist before getIntentValue fills them from a draft. Listeners
		// are attached afterwards, so pre-filling doesn't fire the text watchers.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_makeorder);
		isLogin = CommonTool.isLogin();
		initView();
		getIntentValue();
		setListener();
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
	}

	/**
	 * Looks up every view; the collection-amount row starts hidden and is shown only by the
	 * collection chooser or by a draft whose option needs an amount.
	 */
	public void initView() {
		titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		titleBar.showView("我要下单", R.drawable.ic_arrow_left, "订单记录");
		titleBar.rightTv.setTextColor(getResources().getColor(
				R.color.yellow_button));

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		siteNameTv = (TextView) findViewById(R.id.siteNameTv);
		sendNameEt = (EditText) findViewById(R.id.sendNameEt);
		sendPhoneEt = (EditText) findViewById(R.id.sendPhoneEt);
		sendAddressEt = (EditText) findViewById(R.id.sendAddressEt);
		sendCityTv = (TextView) findViewById(R.id.sendCityTv);
		sendDingweiLayout = (LinearLayout) findViewById(R.id.sendDingweiLayout);
		weightLayout = (LinearLayout) findViewById(R.id.weightLayout);
		weightTv = (TextView) findViewById(R.id.weightTv);
		yhqEt = (EditText) findViewById(R.id.yhqEt);
		yhqLayout = (LinearLayout) findViewById(R.id.yhqLayout);
		yhqArrowIv = (ImageView) findViewById(R.id.yhqArrowIv);
		yhqNumTv = (TextView) findViewById(R.id.yhqNumTv);
		moreMsgArrowIv = (ImageView) findViewById(R.id.moreMsgArrowIv);
		showMoreLayout = (LinearLayout) findViewById(R.id.showMoreLayout);
		moreMsgLayout = (LinearLayout) findViewById(R.id.moreMsgLayout);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		receiveNameEt = (EditText) findViewById(R.id.receiveNameEt);
		receivePhoneEt = (EditText) findViewById(R.id.receivePhoneEt);
		receiveAddressEt = (EditText) findViewById(R.id.receiveAddressEt);
		goodsNameEt = (EditText) findViewById(R.id.goodsNameEt);
		goodsCountEt = (EditText) findViewById(R.id.goodsCountEt);
		baoJiaMoneyEt = (EditText) findViewById(R.id.baoJiaMoneyEt);
		goodsMoneyEt = (EditText) findViewById(R.id.goodsMoneyEt);
		beizhuEt = (EditText) findViewById(R.id.beizhuEt);
		receiveCityTv = (TextView) findViewById(R.id.receiveCityTv);
		useSendAddrBookTv = (TextView) findViewById(R.id.useSendAddrBookTv);
		useReceiveAddrBookTv = (TextView) findViewById(R.id.useReceiveAddrBookTv);
		goodsMoneyNameTv = (TextView) findViewById(R.id.goodsMoneyNameTv);
		fandanTv = (TextView) findViewById(R.id.fandanTv);
		sendGoodsTv = (TextView) findViewById(R.id.sendGoodsTv);
		goodMoneyChooseLayout = (LinearLayout) findViewById(R.id.goodMoneyChooseLayout);
		goodsMoneyLayout = (LinearLayout) findViewById(R.id.goodsMoneyLayout);
		goodsMoneyLayoutLine = (LinearLayout) findViewById(R.id.goodsMoneyLayoutLine);
		fanDanLayout = (LinearLayout) findViewById(R.id.fanDanLayout);
		sendGoodsLayout = (LinearLayout) findViewById(R.id.sendGoodsLayout);

		notLoginMsgVerifyLayout = (LinearLayout) findViewById(R.id.notLoginMsgVerifyLayout);
		sendPhoneBookLayout = (LinearLayout) findViewById(R.id.sendPhoneBookLayout);
		receivePhoneBookLayout = (LinearLayout) findViewById(R.id.receivePhoneBookLayout);
		verifyCodeEt = (EditText) findViewById(R.id.verifyCodeEt);
		sendVerifyCodeTv = (TextView) findViewById(R.id.sendVerifyCodeTv);

		weightArrowIv = (ImageView) findViewById(R.id.weightArrowIv);
		goodsMoneyArrowIv = (ImageView) findViewById(R.id.goodsMoneyArrowIv);
		fandanArrowIv = (ImageView) findViewById(R.id.fandanArrowIv);
		sendGoodsArrowIv = (ImageView) findViewById(R.id.sendGoodsArrowIv);

		commitOrderBtn = (Button) findViewById(R.id.commitOrderBtn);
		moreMsgTv = (TextView) findViewById(R.id.moreMsgTv);
		// Html.fromHtml renders the label underlined.
		moreMsgTv.setText(Html.fromHtml("<u>填写更多信息</u>"));

		goodsMoneyLayout.setVisibility(View.GONE);
		goodsMoneyLayoutLine.setVisibility(View.GONE);

		showByLogin();
	}

	/**
	 * Signed-in users see the address book links and coupon count and skip the SMS verification
	 * row; signed-out users get the reverse. When signed in, each call also requests the coupon
	 * count again.
	 */
	private void showByLogin() {

		if (isLogin) {
			useReceiveAddrBookTv.setVisibility(View.VISIBLE);
			useSendAddrBookTv.setVisibility(View.VISIBLE);
			notLoginMsgVerifyLayout.setVisibility(View.GONE);
			yhqArrowIv.setVisibility(View.VISIBLE);
			yhqNumTv.setVisibility(View.VISIBLE);

		} else {
			useReceiveAddrBookTv.setVisibility(View.GONE);
			useSendAddrBookTv.setVisibility(View.GONE);
			notLoginMsgVerifyLayout.setVisibility(View.VISIBLE);
			yhqArrowIv.setVisibility(View.GONE);
			yhqNumTv.setVisibility(View.GONE);
		}
		if (isLogin) {
			getYouHuiQuan();
		}
	}

	/**
	 * Reads the optional start site and an optional serialized draft. The site name is shown only
	 * when non-empty, and the site code later becomes startStation.
	 */
	private void getIntentValue() {
		String siteName = getIntent().getStringExtra("siteName");
		siteCode = getIntent().getStringExtra("siteCode");
		if (StringTool.isNotNull(siteName)) {
			siteNameTv.setVisibility(View.VISIBLE);
			siteNameTv.setText(siteName);
		} else {
			siteNameTv.setVisibility(View.GONE);
		}

		UserDraftBean userDraftBean = (UserDraftBean) getIntent()
				.getSerializableExtra("draft");
		if (userDraftBean != null) {
			sendNameEt.setText(userDraftBean.poster_name);
			sendPhoneEt.setText(userDraftBean.poster_mobile_phone);
			sendCityTv.setText(userDraftBean.poster_area_name);
			sendAddressEt.setText(userDraftBean.poster_address);

			receiveNameEt.setText(userDraftBean.receiver_name);
			receivePhoneEt.setText(userDraftBean.receiver_mobile_phone);
			receiveCityTv.setText(userDraftBean.receiver_area_name);
			receiveAddressEt.setText(userDraftBean.receiver_address);

			goodsNameEt.setText(userDraftBean.cargo_name);
			goodsCountEt.setText(userDraftBean.cargo_quantity);
			baoJiaMoneyEt.setText(userDraftBean.insurance_amount);
			// Drafts store a numeric weight, which saveToDraft writes as 14 or 16, so a reloaded
			// 14 selects index 0 and 16 selects index 1; an unparsable value shows the placeholder
			// and leaves weightPosition at -1.
			String weightStr = userDraftBean.cargo_weight;
			if (StringTool.isNotNull(weightStr)) {
				try {
					double myweight = Double.parseDouble(weightStr.trim());
					if (myweight <= 15) {
						weightTv.setText(weightValues[0]);
						weightPosition = 0;
					} else if (myweight > 15) {
						weightTv.setText(weightValues[1]);
						weightPosition = 1;
					} else {
						weightTv.setText("请选择");
					}
				} catch (Exception e) {
					weightTv.setText("请选择");
				}
			}

			// Draft codes are matched as strings, for example delegate_type "110" equals
			// delegateTypes[1] + "", which selects the same-day option and shows the amount row
			// filled from delegate_amount; an unmatched code keeps the defaults.
			for (int i = 0; i < delegateTypes.length; i++) {
				if ((delegateTypes[i] + "").equals(userDraftBean.delegate_type)) {
					goodsMoneyNameTv.setText(delegateValues[i]);
					delegatePosition = i;
					if (i == 2) {
						// 不需要输入代收金额金额
						goodsMoneyLayout.setVisibility(View.GONE);
						goodsMoneyLayoutLine.setVisibility(View.GONE);
					} else {
						goodsMoneyLayout.setVisibility(View.VISIBLE);
						goodsMoneyLayoutLine.setVisibility(View.VISIBLE);
						goodsMoneyEt.setText(userDraftBean.delegate_amount);
					}
					break;
				}
			}

			try {
				// sign_type holds the fandan index as saveToDraft writes it; a non-numeric value
				// throws here, is caught, and the default choice stays.
				fandanType = Integer.parseInt(userDraftBean.sign_type);
				fandanTv.setText(fandanValues[fandanType]);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Delivery codes are matched the same way, for example "16" selects index 1.
			for (int i = 0; i < deliverTypes.length; i++) {
				if ((deliverTypes[i] + "")
						.equals(userDraftBean.delievery_type)) {
					sendGoodsTv.setText(deliverValues[i]);
					deliverPostion = i;
					break;
				}
			}
			beizhuEt.setText(userDraftBean.remark);
		}

		// Recolours the submit button without toasts; the watchers are not attached yet, so this
		// is the only refresh after pre-filling.
		if (isCanCommit(false)) {
			commitOrderBtn.setBackgroundResource(R.drawable.corner_yellowbg_2dp);
		} else {
			commitOrderBtn.setBackgroundResource(R.drawable.corner_graybg_2dp);
		}

	}

	private void setListener() {
		progressLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// A single listener serves every clickable view and dispatches on the view id, hiding the
		// keyboard before handling any click.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UiTool.hideKeyboard(MakeOrderActivity.this);
				switch (arg0.getId()) {

				case R.id.useSendAddrBookTv:
					Intent sendintent = new Intent(MakeOrderActivity.this,
							SendActivity.class);
					sendintent.putExtra("type", 1);
					// Request codes link each picker to onActivityResult: 1 and 2 are contacts for
					// sender and receiver, 3 is the sender book, 4 the receiver book and 5 the
					// coupon list.
					startActivityForResult(sendintent, 3);

					break;
				case R.id.sendPhoneBookLayout:
					Intent phoneIntent = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(phoneIntent, 1);
					break;
				case R.id.sendCityTv:
					initCity(sendCityTv);
					break;
				case R.id.sendDingweiLayout:
					// The SHOW tag records that the sender address asked for a fix; afterLocation
					// fills fields only when it sees the tag, and it is also what hides the
					// overlay shown here.
					progressLayout.setVisibility(View.VISIBLE);
					sendAddressEt.setTag("SHOW");
					mLocationClient.start();
					((MyApplication) getApplication()).afterLocation = MakeOrderActivity.this;
					break;
				case R.id.weightLayout:
					// Weight is a required field with no text watcher, so a choice here recolours
					// the submit button itself.
					weightArrowIv.setImageResource(R.drawable.ic_arrow_gray_up);
					final CustomDialog dialogWeight = new CustomDialog(
							MakeOrderActivity.this, R.style.gt_dialog);
					dialogWeight.bindChoiceLayout(weightValues,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									weightTv.setText(weightValues[position]);
									weightPosition = position;
									dialogWeight.dismiss();
									if (isCanCommit(false)) {
										commitOrderBtn
												.setBackgroundResource(R.drawable.corner_yellowbg_2dp);
									} else {
										commitOrderBtn
												.setBackgroundResource(R.drawable.corner_graybg_2dp);
									}
									weightArrowIv
											.setImageResource(R.drawable.ic_arrow_gray_down);

								}
							}, MakeOrderActivity.this, weightArrowIv);
					ABViewUtil.setDialog(
							MakeOrderActivity.this,
							dialogWeight);
					break;
				case R.id.yhqLoginLayout:
					Intent intent5 = new Intent(MakeOrderActivity.this,
							CouponActivity.class);
					intent5.putExtra("type", 1);
					startActivityForResult(intent5, 5);
					break;
				case R.id.showMoreLayout:
					// 展开、收起更多信息
					if (moreMsgLayout.getVisibility() == View.VISIBLE) {
						moreMsgLayout.setVisibility(View.GONE);
						moreMsgArrowIv
								.setImageResource(R.drawable.ic_arrow_orange_down);
					} else {
						moreMsgLayout.setVisibility(View.VISIBLE);
						moreMsgArrowIv
								.setImageResource(R.drawable.ic_arrow_orange_up);
					}
					break;
				case R.id.useReceiveAddrBookTv:
					Intent intent1 = new Intent(MakeOrderActivity.this,
							ReceiptActivity.class);
					intent1.putExtra("type", 1);
					startActivityForResult(intent1, 4);

					break;
				case R.id.receivePhoneBookLayout:
					Intent phoneIntent2 = new Intent(Intent.ACTION_PICK,
							ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(phoneIntent2, 2);

					break;
				case R.id.receiveCityTv:

					initCity(receiveCityTv);

					break;
				case R.id.goodMoneyChooseLayout:
					// Choosing index 2 (no collection) hides the amount row; any other choice
					// shows it.
					goodsMoneyArrowIv.setImageResource(R.drawable.ic_arrow_gray_up);
					 final CustomDialog dialog = new CustomDialog(
							MakeOrderActivity.this, R.style.gt_dialog);
					dialog.bindChoiceLayout(delegateValues,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									goodsMoneyNameTv
											.setText(delegateValues[position]);
									delegatePosition = position;
									if (position == 2) {
										goodsMoneyLayout.setVisibility(View.GONE);
										goodsMoneyLayoutLine.setVisibility(View.GONE);
									} else {
										goodsMoneyLayout.setVisibility(View.VISIBLE);
										goodsMoneyLayoutLine.setVisibility(View.VISIBLE);
									}
									goodsMoneyArrowIv.setImageResource(R.drawable.ic_arrow_gray_down);
									dialog.dismiss();
								}
							}, MakeOrderActivity.this, goodsMoneyArrowIv);
					ABViewUtil.setDialog(
							MakeOrderActivity.this,
							dialog);
					break;
				case R.id.fanDanLayout:
					fandanArrowIv.setImageResource(R.drawable.ic_arrow_gray_up);
					final CustomDialog dialog2 = new CustomDialog(
							MakeOrderActivity.this, R.style.gt_dialog);
					dialog2.bindChoiceLayout(fandanValues,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									fandanTv.setText(fandanValues[position]);
									fandanType = position;
									dialog2.dismiss();
									fandanArrowIv
											.setImageResource(R.drawable.ic_arrow_gray_down);
								}
							}, MakeOrderActivity.this, fandanArrowIv);
					ABViewUtil.setDialog(MakeOrderActivity.this,
							dialog2);
					break;
				case R.id.sendGoodsLayout:
					sendGoodsArrowIv.setImageResource(R.drawable.ic_arrow_gray_up);
					final CustomDialog dialog3 = new CustomDialog(
							MakeOrderActivity.this, R.style.gt_dialog);
					dialog3.bindChoiceLayout(deliverValues,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									sendGoodsTv.setText(deliverValues[position]);
									deliverPostion = position;
									sendGoodsArrowIv.setImageResource(R.drawable.ic_arrow_gray_down);
									dialog3.dismiss();
								}
							}, MakeOrderActivity.this, sendGoodsArrowIv);
					ABViewUtil.setDialog(MakeOrderActivity.this,
							dialog3);
					break;
				case R.id.sendVerifyCodeTv:
					// Stores the number in phone, which submit later sends as deliverMobile; the
					// code request goes out only if StringTool.isMobile accepts the number.
					phone = phoneEt.getText().toString();
					if (StringTool.isMobile(phone)) {
						sendVerifyCode();
					} else {
						Toast.makeText(MakeOrderActivity.this, "请输入手机号码!",
								Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.commitOrderBtn:
					// With toasts enabled, isCanCommit reports the first failing check to the
					// user.
					if (isCanCommit(true)) {
						submit();
					}
					break;
				case R.id.leftView:
					// The title bar's back arrow and the hardware back key both go through
					// showDraftDialog.
					showDraftDialog();
					break;
				case R.id.rightView:
					// 订单记录
					if (CommonTool.isLogin()) {
						Intent intent6 = new Intent(MakeOrderActivity.this,
								RecordActivity.class);
						intent6.putExtra("type", 2);
						startActivity(intent6);
					} else {
						Intent intent6 = new Intent(MakeOrderActivity.this,
								LoginActivity.class);
						MakeOrderActivity.this.startActivity(intent6);
					}

					break;

				default:
					break;
				}
			}
		};
		titleBar.rightView.setOnClickListener(listener);
		showMoreLayout.setOnClickListener(listener);
		sendCityTv.setOnClickListener(listener);
		receiveCityTv.setOnClickListener(listener);
		sendPhoneBookLayout.setOnClickListener(listener);
		receivePhoneBookLayout.setOnClickListener(listener);
		sendDingweiLayout.setOnClickListener(listener);
		useReceiveAddrBookTv.setOnClickListener(listener);
		useSendAddrBookTv.setOnClickListener(listener);
		goodMoneyChooseLayout.setOnClickListener(listener);
		fanDanLayout.setOnClickListener(listener);
		sendGoodsLayout.setOnClickListener(listener);
		commitOrderBtn.setOnClickListener(listener);
		sendVerifyCodeTv.setOnClickListener(listener);
		commitOrderBtn.setOnClickListener(listener);
		findViewById(R.id.yhqLoginLayout).setOnClickListener(listener);
		titleBar.leftView.setOnClickListener(listener);
		findViewById(R.id.container).setOnClickListener(listener);
		weightLayout.setOnClickListener(listener);

		// Watchers are attached only after the draft has been applied.
		setTextWatcher();

	}

	private void getYouHuiQuan() {
		// Reads the signed-in user's coupon count as JSON and shows its coupon value with an
		// "available" suffix; a parse error or a failed request leaves the label as it was.
		HttpUtil.get(isLogin, "/member/credit_Coupon.jspa",
				new MyTextHttpResponseHandler() {

					@Override
					public void success(String detail) {
						if (StringTool.isNotNull(detail)) {
							try {
								JSONObject jo = new JSONObject(detail);
								String couponNum=jo.getString("coupon");
								yhqNumTv.setText(couponNum+"张可用");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void failure() {

					}
				});
	}

	@Override
	protected void onStop() {
		// Stops the shared location client whenever the screen leaves the foreground; only the
		// locate button starts it again.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Drops a pending countdown tick so the runnable stops re-posting itself after the
		// activity is gone.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		super.onDestroy();
	}

	private void setTextWatcher() {

		// Quietly re-validates on every edit of the required sender fields and the verification
		// code, recolouring the submit button; receiver and goods fields are optional and have no
		// watcher.
		TextWatcher comWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (isCanCommit(false)) {
					commitOrderBtn
							.setBackgroundResource(R.drawable.corner_yellowbg_2dp);
				} else {
					commitOrderBtn
							.setBackgroundResource(R.drawable.corner_graybg_2dp);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};

		TextWatcher phoneWatcher2 = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The send-code button turns yellow only when the number is a valid mobile and no
				// countdown is running; an idle countdown is recognised by the label still showing
				// its idle text.
				if (StringTool.isMobile(arg0.toString())
						&& "发送验证码".equals(sendVerifyCodeTv.getText().toString())) {
					sendVerifyCodeTv
							.setBackgroundResource(R.drawable.corner_yellowbg_2dp);
				} else {
					sendVerifyCodeTv
							.setBackgroundResource(R.drawable.corner_graybg_2dp);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};

		sendNameEt.addTextChangedListener(comWatcher);
		sendCityTv.addTextChangedListener(comWatcher);
		sendAddressEt.addTextChangedListener(comWatcher);
		verifyCodeEt.addTextChangedListener(comWatcher);
		sendPhoneEt.addTextChangedListener(comWatcher);
		phoneEt.addTextChangedListener(phoneWatcher2);
	}

	/**
	 * @return 重量14：重量≤15KG 16：重量>15KG
	 */
	public int getWeight() {
		// Maps the chosen class to a representative weight: index 0 gives 14, index 1 gives 16,
		// and the placeholder or no choice gives -1, which isCanCommit treats as missing and
		// setData sends as totalWeight.
		int weight = -1;
		String str = weightTv.getText().toString().trim();
		if ("请选择".equals(str) || weightPosition == -1) {
			weight = -1;
		} else if (weightPosition == 0) {
			weight = 14;
		} else if (weightPosition == 1) {
			weight = 16;
		}
		return weight;
	}

	public boolean isCanCommit(boolean isShowToast) {
		// Refreshes every field through setData, then checks sender name, phone, city, address and
		// weight in that order, returning false at the first failure. A toast appears only when
		// isShowToast is true.
		boolean isCanCommit = false;
		setData();
		if (!StringTool.isNotNull(sendName)) {
			if (isShowToast) {
				Toast.makeText(MakeOrderActivity.this, "请填写发货人姓名！",
						Toast.LENGTH_SHORT).show();
			}
			return isCanCommit;

		}
		if (!StringTool.isPhone(sendPhone)) {
			if (isShowToast) {
				Toast.makeText(MakeOrderActivity.this, "请填写发货人电话！",
						Toast.LENGTH_SHORT).show();
			}
			return isCanCommit;

		}
		if (!StringTool.isNotNull(sendCity)) {
			if (isShowToast) {
				Toast.makeText(MakeOrderActivity.this, "请填写发货人城市！",
						Toast.LENGTH_SHORT).show();
			}
			return isCanCommit;

		}
		if (!StringTool.isNotNull(sendAddress)) {
			if (isShowToast) {
				Toast.makeText(MakeOrderActivity.this, "请填写发货人详细地址！",
						Toast.LENGTH_SHORT).show();
			}
			return isCanCommit;

		}
		if (getWeight() == -1) {
			if (isShowToast) {
				Toast.makeText(MakeOrderActivity.this, "请选择货物重量！",
						Toast.LENGTH_SHORT).show();
			}
			return isCanCommit;

		}
		// The insured and collection amount limits are checked only when toasts are enabled, so
		// the quiet check that colours the button does not apply them.
		if (isShowToast) {
			try {
				// For example, an insured amount of 50 is refused, while 100 or an empty field
				// passes; a non-numeric value throws, is caught, and also passes.
				if (StringTool.isNotNull(baoJiaMoney)
						&& Double.parseDouble(baoJiaMoney) < 100) {
					showToast("保价金额>=100元");
					return isCanCommit;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isShowToast) {
			try {
				if (StringTool.isNotNull(goodsMoney)) {
					// Only amounts strictly between 0 and 10 are refused, for example 5; 0,
					// negative values and 10 pass.
					double daishou = Double.parseDouble(goodsMoney);
					if (0 < daishou && daishou < 10) {
						showToast("代收货款金额>=10元");
						return isCanCommit;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Signed-in users pass without a code; everyone else needs a non-empty verification code.
		if (isLogin || StringTool.isNotNull(verifyCode)) {
			isCanCommit = true;
		} else if (isShowToast) {
			Toast.makeText(MakeOrderActivity.this, "请输入验证码！", Toast.LENGTH_SHORT)
					.show();
		}
		return isCanCommit;

	}

	private void getMustText() {
		// Reads just the fields isCanCommit requires, including the verification code and the
		// weight mapped by getWeight.
		sendName = sendNameEt.getText().toString();
		sendPhone = sendPhoneEt.getText().toString();
		sendCity = sendCityTv.getText().toString();
		sendAddress = sendAddressEt.getText().toString();

		verifyCode = verifyCodeEt.getText().toString();
		weight = getWeight();
	}

	private void setData() {
		getMustText();
		// Copies every remaining field into the snapshot and a new MakeOrderBean; option indexes
		// become server keys here, for example delegatePosition 1 sends INTRADAY.
		yhqNum = yhqEt.getText().toString();
		receiveName = receiveNameEt.getText().toString();
		receivePhone = receivePhoneEt.getText().toString();
		receiveCity = receiveCityTv.getText().toString();
		receiveAddress = receiveAddressEt.getText().toString();
		goodsName = goodsNameEt.getText().toString();
		goodsCount = goodsCountEt.getText().toString();
		baoJiaMoney = baoJiaMoneyEt.getText().toString();
		goodsMoney = goodsMoneyEt.getText().toString();
		beizhu = beizhuEt.getText().toString();
		
		makeOrderBean = new MakeOrderBean();
		makeOrderBean.shipperName = sendName;
		makeOrderBean.contactMobile = sendPhone;
		makeOrderBean.contactCity = sendCity;
		makeOrderBean.contactAddress = sendAddress;
		makeOrderBean.receiverCustName = receiveName;
		makeOrderBean.receiverCustMobile = receivePhone;
		makeOrderBean.receiverCustCity = receiveCity;
		makeOrderBean.receiverCustAddress = receiveAddress;
		makeOrderBean.goodsName = goodsName;
		makeOrderBean.totalWeight = weight + "";
		makeOrderBean.goodsNumber = goodsCount;
		makeOrderBean.insuredAmount = baoJiaMoney;
		makeOrderBean.couponNumber = yhqNum;
		makeOrderBean.reciveLoanType = delegateKeys[delegatePosition];
		makeOrderBean.reviceMoneyAmount = goodsMoney;
		makeOrderBean.returnBillType = fandanKeys[fandanType];
		makeOrderBean.deliveryMode = deliverKeys[deliverPostion];
		makeOrderBean.remark = beizhu;
		makeOrderBean.startStation = siteCode;

	}

	private void submit() {
		// Rebuilds the bean, then builds the URL. Both variants carry the app version code; the
		// signed-out variant also appends the trimmed verification code as vcode and sets
		// deliverMobile to the number that received it.
		setData();
		String url;
		if (isLogin) {
			url = "/order/submits.jspa" + "?version="
					+ CommonTool.getVersionCode(MakeOrderActivity.this);
		} else {
			makeOrderBean.deliverMobile = phone;
			url = "/order/submits.jspa" + "?version="
					+ CommonTool.getVersionCode(MakeOrderActivity.this)
					+ "&vcode=" + verifyCode.trim();
		}

		// Tags the order with the platform name and a device identifier from SystemUtil.
		makeOrderBean.client = "android";
		makeOrderBean.regid = SystemUtil.getUUID(MakeOrderActivity.this);
		progressLayout.setVisibility(View.VISIBLE);
		HttpUtil.post(MakeOrderActivity.this, isLogin, url, makeOrderBean,
				new MyJsonHttpResponseHandler() {

					@Override
					public void success(JSONObject response) {
						// On success this screen closes and the success screen opens with the
						// sign-in flag; on failure only the overlay is hidden, so the user can try
						// again.
						progressLayout.setVisibility(View.GONE);
						finish();
						Intent intent = new Intent(MakeOrderActivity.this,
								MakeOrderSucActivity.class);
						intent.putExtra("isLogin", isLogin);
						startActivity(intent);
					}

					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
					}
				});

	}

	/**
	 * Region tree cached after the first load and shared by the sender and receiver city pickers.
	 */
	private List<ProvinceBean> provinceBeans;

	public void initCity(final TextView city) {
		// Shows the picker at once when the cache has data; otherwise it loads the regions with
		// the overlay shown from onStart to onFinish and opens the picker when the data arrives.
		// An empty list counts as not loaded, so the next tap loads again.
		if (provinceBeans != null && provinceBeans.size() > 0) {
			cityDialog(city);
		} else {
			ProvinceBean.getCityData(this, new ProvinceBean.OnDateListening() {

				@Override
				public void onFinish() {
					progressLayout.setVisibility(View.GONE);
				}

				@Override
				public void onStart() {
					progressLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onDateListening(List<ProvinceBean> object) {
					provinceBeans = object;
					cityDialog(city);

				}

			});
		}
	}

	public void cityDialog(final TextView city) {
		AddressCityDialog addressCityDialog = new AddressCityDialog(
				MakeOrderActivity.this, R.style.gt_dialog, provinceBeans,
				new AddressCityDialog.OnClickListening() {

					@Override
					public void onOkClick(String provinceStr, String cityStr,
							String areaStr, String areaCode) {
						// The choice is written as "province - city - area" in the normal text
						// colour, and the area code is dropped; writing to sendCityTv also fires
						// comWatcher.
						city.setText(provinceStr + " - " + cityStr + " - "
								+ areaStr);
						city.setTextColor(getResources().getColor(
								R.color.black_text));
					}
				});
		ABViewUtil.setDialog(this,
				addressCityDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; a cancelled picker leaves the form untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 || requestCode == 2) {
				getContactInfo(data, requestCode);
			} else if (requestCode == 3) {
				UserSendBean userSendBean = (UserSendBean) data
						.getSerializableExtra("add");
				sendNameEt.setText(userSendBean.real_name);
				String phone = userSendBean.mobile_phone;
				if (StringTool.isNotNull(phone)) {
					// Dashes and spaces are removed from address book numbers, for example
					// "012-345 678" becomes "012345678"; a missing number clears the field.
					phone = phone.replaceAll("-", "").replaceAll(" ", "");
				} else {
					phone = "";
				}
				sendPhoneEt.setText(phone);
				sendCityTv.setText(userSendBean.poster_area_name);
				sendCityTv
						.setTextColor(getResources().getColor(R.color.black_text));
				sendAddressEt.setText(userSendBean.poster_address);

			} else if (requestCode == 4) {
				UserReceiptBean receiveBean = (UserReceiptBean) data
						.getSerializableExtra("add");
				receiveNameEt.setText(receiveBean.real_name);
				String phone = receiveBean.mobile_phone;
				if (StringTool.isNotNull(phone)) {
					phone = phone.replaceAll("-", "").replaceAll(" ", "");
				} else {
					phone = "";
				}
				receivePhoneEt.setText(phone);
				receiveCityTv.setText(receiveBean.receiver_area_name);
				receiveCityTv.setTextColor(getResources().getColor(
						R.color.black_text));
				receiveAddressEt.setText(receiveBean.receiver_address);
			} else if (requestCode == 5) {
				UserCouponBean userCouponBean = (UserCouponBean) data
						.getSerializableExtra("coupon");
				// The coupon code goes into yhqEt, and setData sends it as couponNumber.
				yhqEt.setText(userCouponBean.coucode);

			}
		}

	}

	/**
	 * 联系人属性 选择器
	 */

	protected void getContactInfo(Intent intent, int type) {
		// Queries the picked contact URI. For each row it loads all phone numbers and postal
		// streets by contact id, then fills the name, the street if one exists and the phone on
		// the side chosen by type (1 for sender, anything else for receiver).
		String phoneNumber = "";

		ContentResolver reContentResolverol = getContentResolver();

		Cursor cursor = reContentResolverol.query(intent.getData(), null, null,
				null, null);

		while (cursor.moveToNext()) {

			String contactId = cursor.getString(cursor.getColumnIndex("_id"));

			String name = cursor.getString(cursor
					.getColumnIndexOrThrow("display_name"));

			// 取得电话号码(可能存在多个号码)

			String hasPhone = cursor.getString(cursor
					.getColumnIndex("has_phone_number"));
			final ArrayList<String> phoneNumbers = new ArrayList<String>();

			// has_phone_number is read as a string, and "1" means phone rows exist for this
			// contact.
			if (hasPhone.equalsIgnoreCase("1")) {
				phoneNumbers.clear();

				Cursor phones = getContentResolver()

						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,

								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = " + contactId, null, null);

				while (phones.moveToNext()) {
					phoneNumber = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Separators are stripped before the country prefix check below, for example
					// "+86 012-345" becomes "+86012345".
					phoneNumber = phoneNumber.replaceAll("-", "");
					phoneNumber = phoneNumber.replaceAll(" ", "");
					phoneNumbers.add(phoneNumber);
				}
				phones.close();
			}

			// 取得联系人地址

			Cursor address = getContentResolver()

					.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,

							null,

							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID

							+ " = " + contactId, null, null);

			String locaddress = "";

			// Each postal row overwrites the previous one, so the last street read is the one
			// used.
			while (address.moveToNext()) {

				String street = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));

				locaddress = street;

			}
			address.close();
			if (type == 1) {
				sendNameEt.setText(name);
				if (StringTool.isNotNull(locaddress))
					sendAddressEt.setText(locaddress);
			} else {
				receiveNameEt.setText(name);
				if (StringTool.isNotNull(locaddress))
					receiveAddressEt.setText(locaddress);
			}

			// One number fills the phone field directly, several open a chooser, and none clears
			// the field; a leading +86 is cut off, so "+86012345" becomes "012345".
			if (phoneNumbers.size() == 1) {
				String numberStr = phoneNumbers.get(0);
				if (StringTool.isNotNull(numberStr)
						&& numberStr.trim().startsWith("+86")) {
					numberStr = numberStr.substring(3);
				}
				if (type == 1) {
					sendPhoneEt.setText(numberStr);
				} else {
					receivePhoneEt.setText(numberStr);
				}
			} else if (phoneNumbers.size() > 1) {

				new AlertDialog.Builder(MakeOrderActivity.this)
						.setItems(phoneNumbers.toArray(new String[0]),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										String numberStr = phoneNumbers
												.get(which);
										if (StringTool.isNotNull(numberStr)
												&& numberStr.trim().startsWith(
														"+86")) {
											numberStr = numberStr.substring(3);
										}
										if (type == 1) {
											sendPhoneEt.setText(numberStr);
										} else {
											receivePhoneEt.setText(numberStr);
										}
										dialog.dismiss();
									}
								}).show();

			} else {
				if (type == 1)
					sendPhoneEt.setText("");
				else {
					receivePhoneEt.setText("");
				}
			}
		}
		cursor.close();
	}

	private void sendVerifyCode() {

		// Requests an SMS code for the trimmed phone. On success it disables the button and starts
		// a 60-second countdown; on failure it only hides the overlay, and the button stays
		// usable.
		RequestParams params = new RequestParams();
		params.put("mobile_phone", phone.trim());

		progressLayout.setVisibility(View.VISIBLE);
		HttpUtil.get(true, "/system/mobilephone_vcode.jspa", params,

		new MyJsonHttpResponseHandler() {

			@Override
			public void success(JSONObject response) {
				progressLayout.setVisibility(View.GONE);
				time = 60;
				sendVerifyCodeTv.setClickable(false);
				sendVerifyCodeTv
						.setBackgroundResource(R.drawable.corner_graybg_2dp);
				// A zero delay runs the first tick at once, so the label changes to 59
				// immediately.
				getRequesthandler.postDelayed(getRequestrunnable, 0);
			}

			@Override
			public void failure() {
				progressLayout.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press (repeat count 0) of the back key is consumed and routed to
		// showDraftDialog; held-key repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDraftDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showDraftDialog() {
		// A save prompt appears only when signed in and the required fields pass the quiet check;
		// otherwise the screen simply closes.
		if (isLogin && isCanCommit(false)) {
			final String[] choices = new String[] { "保存至草稿箱", "不保存" };
			final CustomDialog dialog = new CustomDialog(
					MakeOrderActivity.this, R.style.gt_dialog);
			dialog.bindChoiceLayout(choices,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Saving leaves closing the screen to saveToDraft's callbacks, while
							// "don't save" finishes at once.
							if (position == 0) {
								saveToDraft();
							} else if (position == 1) {
								dialog.dismiss();
								finish();
							}
							dialog.dismiss();
						}
					}, null, null);
			ABViewUtil.setDialog(MakeOrderActivity.this,
					dialog);
		} else {
			finish();
		}
	}

	private void saveToDraft() {
		// Converts the form into the draft shape that getIntentValue reads back. Delegate and
		// delivery options are stored as numeric codes, sign_type as the index and the weight as
		// 14 or 16, so a reopened draft maps back to the same choices.
		setData();
		UserDraftBean userDraftBean = new UserDraftBean();
		userDraftBean.poster_name = makeOrderBean.shipperName;
		userDraftBean.poster_mobile_phone = makeOrderBean.contactMobile;
		userDraftBean.poster_area_name = makeOrderBean.contactCity;
		userDraftBean.poster_address = makeOrderBean.contactAddress;

		userDraftBean.receiver_name = makeOrderBean.receiverCustName;
		userDraftBean.receiver_mobile_phone = makeOrderBean.receiverCustMobile;
		userDraftBean.receiver_area_name = makeOrderBean.receiverCustCity;
		userDraftBean.receiver_address = makeOrderBean.receiverCustAddress;

		userDraftBean.cargo_name = makeOrderBean.goodsName;
		userDraftBean.cargo_weight = makeOrderBean.totalWeight;
		userDraftBean.cargo_quantity = makeOrderBean.goodsNumber;
		userDraftBean.insurance_amount = makeOrderBean.insuredAmount;
		userDraftBean.delegate_type = delegateTypes[delegatePosition] + "";
		userDraftBean.delegate_amount = makeOrderBean.reviceMoneyAmount;
		userDraftBean.sign_type = fandanType+"";
		userDraftBean.delievery_type = deliverTypes[deliverPostion] + "";
		// The string "true" results only for delivery code 1, the self-pickup option, and "false"
		// otherwise.
		userDraftBean.is_self_take = (deliverTypes[deliverPostion] == 1) + "";
		userDraftBean.remark = makeOrderBean.remark;
		progressLayout.setVisibility(View.VISIBLE);
		HttpUtil.post(MakeOrderActivity.this, true,
				"/order/draft_add.jspa", userDraftBean,
				new MyJsonHttpResponseHandler() {

					@Override
					public void success(JSONObject response) {
						progressLayout.setVisibility(View.GONE);
						// The screen closes on both outcomes, but only success reports RESULT_OK
						// to the caller.
						setResult(RESULT_OK);
						Toast.makeText(MakeOrderActivity.this, "草稿保存成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		// Re-reads the sign-in state, since the login screen may have run in between, and rebuilds
		// the login-dependent rows only when it changed.
		boolean isLoginNow = CommonTool.isLogin();
		if (isLogin != isLoginNow) {
			isLogin = isLoginNow;
			showByLogin();
		}

		super.onResume();
	}

	@Override
	public void afterLocation(BDLocation bdLocation) {
		// Hides the overlay first, then treats Double.MIN_VALUE coordinates as a failed fix and a
		// fix without a province as a network problem.
		progressLayout.setVisibility(View.GONE);
		if (bdLocation.getLatitude() != Double.MIN_VALUE
				&& bdLocation.getLongitude() != Double.MIN_VALUE) {

			if (StringTool.isNotNull(bdLocation.getProvince())) {
				// When the locate button set the SHOW tag, the sender city becomes
				// "province-city-district" and the address becomes the street followed by its
				// number.
				if (sendAddressEt != null
						&& sendAddressEt.getTag().toString()
								.equalsIgnoreCase("SHOW")) {
					sendCityTv.setText(bdLocation.getProvince() + "-"
							+ bdLocation.getCity() + "-"
							+ bdLocation.getDistrict());
					sendCityTv.setTextColor(getApplicationContext()
							.getResources().getColor(R.color.black_text));
					sendAddressEt.setText(bdLocation.getStreet()
							+ bdLocation.getStreetNumber());
				}
			} else {
				showToast("网络不畅，暂未获取到定位信息");
			}

		} else {
			showToast("定位失败，请确定您打开了定位");
		}
	}

	@Override
	public void changeIcon(ImageView iv) {
		// Called through CustomDialog.DismissIF with the arrow that was passed to
		// bindChoiceLayout; it points that arrow back down.
		iv.setImageResource(R.drawable.ic_arrow_gray_down);
	}
}
