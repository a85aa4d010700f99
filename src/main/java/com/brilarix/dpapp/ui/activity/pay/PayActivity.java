/*
 * Shows the waybill, route, pay status and amount of a bill passed in the intent, and lets the
 * user pay it through Alipay or WeChat. onCreate binds the views, loads the bill and starts an
 * async fetch of the enabled payment channels, which decides which options are shown and which is
 * preselected. Tapping pay requests payment preparation and then starts the matching payment
 * activity for a result. When this screen resumes, onResume reads the static alipayFlag or
 * wxPayFlag for the chosen method: 1 posts a remittance record to the server and 2 reports
 * failure. It then sets the static refresh flags and closes the screen.
 */
package com.brilarix.dpapp.ui.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.PayBean;
import com.brilarix.dpapp.domain.PayChannalBean;
import com.brilarix.dpapp.domain.PayPrepareBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.alipay.AliPayActivity;
import com.brilarix.dpapp.ui.activity.pay.wxpay.WXPayActivity;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 */
public class PayActivity extends BaseActivity {
	
	
	/**
	 * Status flags read by onResume: 1 means paid and triggers the server report, 2 means failed,
	 * -1 means nothing pending; both are reset to -1 before each pay click and after each check.
	 */
	public static int wxPayFlag=-1;
	public static int alipayFlag=-1;
	//true--刷新查询 false不刷新
	public static boolean isRefresh=false;
	/**
	 * Both refresh flags become true only when the server answers "true", and false on any other
	 * answer; a network failure leaves them as they were.
	 */
	public static boolean isListRefresh=false;
	/**
	 * Taken from the "payBean" intent extra in getData; bindData, pay and onResume all dereference
	 * it without a null check.
	 */
	private PayBean payBean;
	/**
	 * Filled from the payment_prepare response in pay(); the Alipay branch of onResume reads
	 * alipaya_ccount from it, so that branch needs a successful prepare call first.
	 */
	public PayPrepareBean payPrepareBean;
	private TextView waybillNumTv,addressTv,payStatusTv,moneyTv;
	private LinearLayout zhifubaoLayout,wxLayout;
	private ImageView zhifubaoIv,wxIv;
	private RelativeLayout progressLayout;
	/**支付方式（0：支付宝 1：微信）*/
	private int payType=-1;
	/* 默认支付方式 */
	public String defaultStr;
	
	
	/**
	 * Runs on first display and again when the payment activity returns, so only the flag for the
	 * currently selected payType is examined.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(payType==0){//支付宝
			if(alipayFlag==1){//调用支付宝账务接收接口
				progressLayout.setVisibility(View.VISIBLE);
				// The waybill number goes in both orderNumber and billNum, and collectionDeptId
				// fills both remitDept and fundDept; alreadyAmount is always "0".
				HashMap<String, String> obj =new HashMap<String,String>();
				obj.put("orderNumber", payBean.waybillNum);
				obj.put("receivableBillNo", payBean.accountStatementDetailNo);
				obj.put("billNum", payBean.waybillNum);
				// remitDate is the device's local time at the moment of resume, in 24-hour
				// year-month-day hour:minute:second form.
				SimpleDateFormat sm=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String remitDate = sm.format(new Date());
				obj.put("remitDate", remitDate);
				obj.put("remitDept", payBean.collectionDeptId);
				obj.put("fundDept", payBean.collectionDeptId);
				obj.put("remitTance", payBean.unWriteoffAmount);
				obj.put("remitAccount", payPrepareBean.alipaya_ccount);
				obj.put("accountType", "APP");
				obj.put("alreadyAmount", "0");
				obj.put("remitPerson", "网营客户");
				// The waybill number is also sent in the query string, besides the form fields.
				HttpUtil.post(this, true, "/order/payment_inform.jspa?waybill_no="+payBean.waybillNum,obj, new MyTextHttpResponseHandler() {

                    @Override
                    public void success(String detail) {
                        progressLayout.setVisibility(View.GONE);
                        // Only a body equal to "true", ignoring case, counts as success; "TRUE"
                        // passes, while "ok" or an empty body fails.
                        if(detail != null && "true".equalsIgnoreCase(detail)){
                            showToast("支付成功");
                            isRefresh=true;
                            isListRefresh=true;
                        }else{
                            showToast("支付失败");
                            isRefresh=false;
                            isListRefresh=false;
                        }
                        // The screen closes whatever the server answered, so the caller sees the
                        // outcome only through the refresh flags.
                        finish();
                    }

                    @Override
                    public void failure() {
                        progressLayout.setVisibility(View.GONE);
                        showToast("网络开小差，请检查网络");
                        finish();
                    }

                });
			}
			else if(alipayFlag==2){
				showLog("支付失败");
				showToast("支付失败");
				finish();
			}
			// Reset right after the async post is started, so a later resume before the response
			// arrives does not send a second report.
			alipayFlag = -1;
		}
		else if(payType==1){//微信支付
			// Same report as the Alipay branch, but it leaves out remitAccount and posts to the
			// WeChat status endpoint.
			if(wxPayFlag==1){//调用微信账务接口
				progressLayout.setVisibility(View.VISIBLE);
				HashMap<String, String> obj =new HashMap<String,String>();
				obj.put("orderNumber", payBean.waybillNum);
				obj.put("receivableBillNo", payBean.accountStatementDetailNo);
				obj.put("billNum", payBean.waybillNum);
				SimpleDateFormat sm=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String remitDate = sm.format(new Date());
				obj.put("remitDate", remitDate);
				obj.put("remitDept", payBean.collectionDeptId);
				obj.put("fundDept", payBean.collectionDeptId);
				obj.put("remitTance", payBean.unWriteoffAmount);
				obj.put("accountType", "APP");
				obj.put("alreadyAmount", "0");
				obj.put("remitPerson", "网营客户");
				HttpUtil.post(this, true, "/order/wxpay_status.jspa?waybill_no="+payBean.waybillNum, obj, new MyTextHttpResponseHandler() {

                    @Override
                    public void success(String detail) {
                        progressLayout.setVisibility(View.GONE);
                        if(detail != null && "true".equalsIgnoreCase(detail)){
                            showToast("支付成功");
                            isRefresh=true;
                            isListRefresh=true;
                        }else{
                            isRefresh=false;
                            isListRefresh=false;
                            showToast("支付失败");
                        }
                        finish();
                    }

                    @Override
                    public void failure() {
                        progressLayout.setVisibility(View.GONE);
                        showToast("网络开小差，请检查网络");
                        finish();
                    }

                });
			}
			else if(wxPayFlag==2){
				showLog("支付失败");
				showToast("支付失败");
				finish();
			}
			wxPayFlag = -1;
		}
	}
	/**
	 * Only delegates; no state is saved on pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * initView must run first because getData's callbacks and bindData touch the views; getData
	 * loads payBean synchronously before bindData reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_pay);
		
		initView();
		getData();
		bindData();
		setListener();
	}
	private void initView() {
		TextView waybillNumTv = (TextView) findViewById(R.id.waybillNumTv);
		this.waybillNumTv = waybillNumTv;
		TextView addressTv = (TextView) findViewById(R.id.addressTv);
		this.addressTv = addressTv;
		TextView payStatusTv = (TextView) findViewById(R.id.payStatusTv);
		this.payStatusTv = payStatusTv;
		TextView moneyTv = (TextView) findViewById(R.id.moneyTv);
		this.moneyTv = moneyTv;
		LinearLayout zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubaoLayout);
		this.zhifubaoLayout = zhifubaoLayout;
		LinearLayout wxLayout = (LinearLayout) findViewById(R.id.wxLayout);
		this.wxLayout = wxLayout;
		ImageView zhifubaoIv = (ImageView) findViewById(R.id.zhifubaoIv);
		this.zhifubaoIv = zhifubaoIv;
		ImageView wxIv = (ImageView) findViewById(R.id.wxIv);
		this.wxIv = wxIv;
		RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		this.progressLayout = progressLayout;
	}
	/**
	 * payBean is read at once, but the channel list arrives later, so the options and default
	 * selection change after the screen is already drawn.
	 */
	private void getData() {
		payBean=(PayBean) getIntent().getSerializableExtra("payBean");
		HttpUtil.get(true, "/order/payment_channel_list.jspa", new MyTextHttpResponseHandler() {

            @Override
            public void failure() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(String detail) {
                progressLayout.setVisibility(View.GONE);
                if(StringTool.isNotNull(detail)){
                    ArrayList<PayChannalBean> payChannalList = (ArrayList<PayChannalBean>) JsonUtil.paraseObject(detail,
                            new TypeToken<ArrayList<PayChannalBean>>() {
                            }.getType());
                    // Each channel whose code matches and whose enable field is exactly "true"
                    // makes its layout visible; an unknown code is ignored.
                    for(PayChannalBean  payChannalBean: payChannalList){
                        if("PAYMENT_CHANNEL_ALIPAY_ENABLED".equalsIgnoreCase(payChannalBean.channel_code) && "true".equals(payChannalBean.enable))
                        {
                            zhifubaoLayout.setVisibility(View.VISIBLE);
                        }else if("PAYMENT_CHANNEL_WECHAT_ENABLED".equalsIgnoreCase(payChannalBean.channel_code) && "true".equals(payChannalBean.enable))
                        {
                            wxLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // A default is preselected only if its layout is visible. For example, if
                    // defaultStr names WeChat but WeChat was not enabled, payType becomes -1 and
                    // the user must tap an option.
                    if("PAYMENT_CHANNEL_ALIPAY_ENABLED".equalsIgnoreCase(defaultStr) && zhifubaoLayout.getVisibility()==View.VISIBLE){
                        payType=0;
                        wxIv.setImageResource(R.drawable.ic_pay_unchoice);
                        zhifubaoIv.setImageResource(R.drawable.ic_pay_choice);
                    }else if("PAYMENT_CHANNEL_WECHAT_ENABLED".equalsIgnoreCase(defaultStr) && wxLayout.getVisibility()==View.VISIBLE){
                        payType=1;
                        zhifubaoIv.setImageResource(R.drawable.ic_pay_unchoice);
                        wxIv.setImageResource(R.drawable.ic_pay_choice);
                    }else{
                        payType=-1;
                    }
                }else{
                    showToast("系统开小差,请稍后重试");
                }

            }

            @Override
            public void handOther(String arg2) {
                // Raw text containing "default" is parsed as a JSON object for its "default" key;
                // a JSONException is only printed, leaving defaultStr unchanged.
                if (arg2.contains("default")) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(arg2);
                        defaultStr = obj.getString("default");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }); 
	}


	/**
	 * The sender city is bolded through Html.fromHtml; getNotNullStr keeps a missing city from
	 * printing as "null".
	 */
	private void bindData() {
		waybillNumTv.setText("运单号："+payBean.waybillNum);
		String address="<b>"+StringTool.getNotNullStr(payBean.sendCity)+"</b>"+" 到 "+StringTool.getNotNullStr(payBean.receiveCity);
		addressTv.setText(Html.fromHtml(address));
		payStatusTv.setText(StringTool.getStringByName(this, payBean.payType));
		moneyTv.setText(payBean.unWriteoffAmount);
	}
	
	private void setListener() {
		// One listener serves all three views and tells them apart by view id.
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.zhifubaoLayout:
					wxIv.setImageResource(R.drawable.ic_pay_unchoice);
					zhifubaoIv.setImageResource(R.drawable.ic_pay_choice);
					payType=0;
					break;
					
				case R.id.wxLayout:
					zhifubaoIv.setImageResource(R.drawable.ic_pay_unchoice);
					wxIv.setImageResource(R.drawable.ic_pay_choice);
					payType=1;
					break;
					
				// Clears any stale result before a new attempt, so onResume cannot act on a
				// previous payment's flag.
				case R.id.payBtn:
					alipayFlag=-1;
					wxPayFlag=-1;
					pay();
					break;
				default:
					break;
				}
			}
		};
		
		zhifubaoLayout.setOnClickListener(listener);
		wxLayout.setOnClickListener(listener);
		findViewById(R.id.payBtn).setOnClickListener(listener);
	}
	
	/**
	 * Builds the prepare request from the bill; with no method selected (payType -1) it only
	 * prompts and sends nothing.
	 */
	private void pay() {
		HashMap<String, String> params=new HashMap<String,String>();
		params.put("waybill_no", payBean.waybillNum);
		params.put("receivableBillNo", payBean.accountStatementDetailNo);
		params.put("accountDate", payBean.accountDate);
		params.put("custNumber", payBean.customerId);
		if(payType==0){
			params.put("payment_channel_code", "PAYMENT_CHANNEL_ALIPAY_ENABLED");
		}else if(payType==1){
			params.put("payment_channel_code", "PAYMENT_CHANNEL_WECHAT_ENABLED");
		}else{
			showToast("请选择支付方式");
			return;
		}
		
		progressLayout.setVisibility(View.VISIBLE);
		// Whether the request is sent as logged in is taken from the current login state.
		HttpUtil.get(CommonTool.isLogin(), "/order/payment_prepare.jspa", params, new MyTextHttpResponseHandler() {

            @Override
            public void failure() {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void success(String detail) {
                progressLayout.setVisibility(View.GONE);
                if(StringTool.isNotNull(detail)){
                    payPrepareBean=(PayPrepareBean) JsonUtil.paraseObject(detail, PayPrepareBean.class);
                    // payType is read when the response arrives, not when the request was sent, so
                    // a selection changed meanwhile decides which activity opens.
                    if(payType==0){
                        // Alipay proceeds only if the prepare response has a non-empty
                        // receive_account; otherwise the user is told to contact the local branch.
                        if(StringTool.isNotNull(payPrepareBean.receive_account)){//支付宝
                            Intent intent=new Intent(PayActivity.this,AliPayActivity.class);
                            intent.putExtra("waybillNum", payBean.waybillNum);//运单号
                            intent.putExtra("unWriteAmount", payBean.unWriteoffAmount);//金额
                            startActivityForResult(intent, 1);
                        }else{
                            showToast("亲，不能支付哦！请联系当地营业部！");
                        }
                    }else if(payType==1){//微信
                        // WeChat receives the whole prepare bean; the request codes 1 and 2 tell
                        // the two payment activities apart.
                        Intent intent=new Intent(PayActivity.this,WXPayActivity.class);
                        intent.putExtra("payPrepareBean", payPrepareBean);
                        intent.putExtra("waybillNum", payBean.waybillNum);//运单号
                        intent.putExtra("unWriteAmount", payBean.unWriteoffAmount);//金额
                        startActivityForResult(intent, 2);
                    }
                }else{
                    showToast("系统开小差,请稍后重试");
                }
            }
        });
	}

}
