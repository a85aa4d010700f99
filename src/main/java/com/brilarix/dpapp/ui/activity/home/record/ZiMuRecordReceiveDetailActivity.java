/*
 * Shows one waybill passed in as the intent's "bean" extra: sender details, route, collection
 * amount, payment, a tracking timeline loaded from the server and, for parent or child waybills, a
 * list of the related waybills. onCreate reads the bean and starts the tracking request, then
 * fills the static fields, decides whether the pay button shows, wires the click handlers and
 * requests the related waybills. The two network callbacks fill their lists later. The tracking
 * callback builds orderDetailBeans and orderDetailRecordBeans, which the list adapter, the comment
 * button and the portrait callback imgFininsh all read. Paying goes through a server check before
 * PayActivity opens, and PayActivity's static refresh flag hides the pay button when this screen
 * resumes.
 */
package com.brilarix.dpapp.ui.activity.home.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.EmployeeBean;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.OrderDetailRecordBean;
import com.brilarix.dpapp.domain.PayBean;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.domain.ZiMuDetail;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentDetailsActivity;
import com.brilarix.dpapp.ui.adapter.SearchDetailListAdapter;
import com.brilarix.dpapp.ui.adapter.ZiMuDetailListAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

public class ZiMuRecordReceiveDetailActivity extends BaseActivity {
	
	private TitleBar titleBar;
	private TextView receiveNameTv;
	private TextView receivePhoneTv;
	private TextView receiveCityTv;
	private TextView receiveAddressTv;
	private TextView wayBillNumTv;
	private TextView daishouMoneyTv;
	private TextView payTypeTv;
	private TextView newestTimeTv;
	private TextView newestGuijiTv;
	private TextView yunshufangxiangTv;
	private ListView listView;
	private LinearLayout openLayout;
	private TextView openTv;
	private ImageView openIv;
	private Button operationBtn;
	private RelativeLayout progressLayout;
	private SearchDetailListAdapter adapter;
	private Button commentBtn;
	/**
	 * Set from the bean's number in getData. It is the key for the tracking request, the
	 * related-waybill request and the payment check.
	 */
	private String waybillId ;
	private boolean isRefresh;
	private ImageView iv_mu;
	private TextView tv_mu_number;
	private LinearLayout ll_zimu_layout;
	private ListView ll_zi_detail;
	private LinearLayout ll_open;
	private TextView tv_open;
	private ImageView iv_open;
	/**
	 * Related waybills from the last related-waybill response, with the current waybill removed.
	 * Positions in this list match rows of ll_zi_detail, which the item click handler relies on.
	 */
	private ArrayList<ZiMuDetail> ziMuDetailBeans;
	private ZiMuDetailListAdapter detailListAdapter;
	/**
	 * Flattened timeline rows from both tracking entries, plus marker rows. Rows are only appended
	 * here, never cleared.
	 */
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();
	/**
	 * The waybill bean from the intent. Every binding method reads it, so getData must run before
	 * them.
	 */
	private ZiMuDetail ziMuDetail2;
	private ArrayList<OrderDetailBean> orderDetailBeans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getData must run before bindData, judgeBtnStatus and setZiMuDetail, because it sets
		// ziMuDetail2 and waybillId, which they read. Its network reply arrives after onCreate has
		// returned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_recorddetail_receive);
		initView();
		getData();
		bindData();
		judgeBtnStatus();
		setListener();
		setZiMuDetail();
	}
	public void initView(){
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("运单详情", R.drawable.ic_arrow_left);
		receiveNameTv = (TextView) findViewById(R.id.receiveNameTv);
		receivePhoneTv = (TextView) findViewById(R.id.receivePhoneTv);
		receiveCityTv = (TextView) findViewById(R.id.receiveCityTv);
		receiveAddressTv = (TextView) findViewById(R.id.receiveAddressTv);
		wayBillNumTv = (TextView) findViewById(R.id.wayBillNumTv);
		yunshufangxiangTv = (TextView) findViewById(R.id.yunshufangxiangTv);
		daishouMoneyTv = (TextView) findViewById(R.id.daishouMoneyTv);
		payTypeTv = (TextView) findViewById(R.id.payTypeTv);
		newestTimeTv = (TextView) findViewById(R.id.newestTimeTv);
		newestGuijiTv = (TextView) findViewById(R.id.newestGuijiTv);
		listView = (ListView) findViewById(R.id.guijiList);
		openLayout = (LinearLayout) findViewById(R.id.openLayout);
		openTv = (TextView) findViewById(R.id.openTv);
		openIv = (ImageView) findViewById(R.id.openIv);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		operationBtn = (Button) findViewById(R.id.operationBtn);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		ll_zimu_layout =  (LinearLayout) findViewById(R.id.ll_zimu_layout);
		tv_mu_number  =  (TextView) findViewById(R.id.tv_mu_number);
		iv_mu = (ImageView) findViewById(R.id.iv_mu);
		ll_zi_detail = (ListView) findViewById(R.id.ll_zi_detail);
		ll_open  = (LinearLayout) findViewById(R.id.ll_open);
		tv_open  = (TextView) findViewById(R.id.tv_open);
		iv_open    =(ImageView)  findViewById(R.id.iv_open); 
	}
	private void getData() {
		ziMuDetail2 = (ZiMuDetail) getIntent().getSerializableExtra("bean");
		// With no waybill number, no tracking request is sent and the tracking section is hidden.
		waybillId = ziMuDetail2.number;
		RequestParams params = new RequestParams();
		if(StringTool.isNotNull(waybillId)){
			progressLayout.setVisibility(View.VISIBLE);
			params.put("shipping_no", waybillId);
			params.put("version", CommonTool.getVersionName(this));
			HttpUtil.get("/order/waybill_locus.jspa", params,new MyTextHttpResponseHandler() {
				@Override
				public void failure() {
					progressLayout.setVisibility(View.GONE);
				}
				@Override
				public void success(String detail) {
					// The spinner is hidden before parsing, so an empty body only produces a
					// toast.
					progressLayout.setVisibility(View.GONE);
					if(StringTool.isNotNull(detail)){
						bindGuiJiData(detail);
					}else {
						showToast("暂无轨迹信息");
					}
				}
			});
		}else {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}
	}
	public void bindData(){
		
		receiveNameTv.setText(StringTool.getNotNullStr(ziMuDetail2.sender));
		// Prefers the mobile number and falls back to senderPhone only when the mobile number is
		// empty.
		if(StringTool.isNotNull(ziMuDetail2.senderMobile)) {
			receivePhoneTv.setText(StringTool.getNotNullStr(ziMuDetail2.senderMobile));
		}else {
			receivePhoneTv.setText(StringTool.getNotNullStr(ziMuDetail2.senderPhone));
		}
		receiveCityTv.setText(getCityAdress(ziMuDetail2.departure));
		receiveAddressTv.setText(StringTool.getNotNullStr(ziMuDetail2.senderAddress));
		wayBillNumTv.setText(StringTool.isNotNull(waybillId) ? waybillId:"无");
		yunshufangxiangTv.setText(getCity(StringTool.getNotNullStr(ziMuDetail2.senderCityName))+" 到 "+getCity(StringTool.getNotNullStr(ziMuDetail2.consigneeCityName)));
		daishouMoneyTv.setText("代收："+StringTool.getNotNullStr(""+ziMuDetail2.refund)+"元");
		// The charge line is only written for the three pay-on-arrival payment codes. For any
		// other payment, the text from the layout stays.
		if("PAY_ARIIVE".equals(ziMuDetail2.payment)||"FC".equals(ziMuDetail2.payment)||"到付".equals(ziMuDetail2.payment)) {
			payTypeTv.setText(StringTool.getStringByName(this, StringTool.getNotNullStr(ziMuDetail2.payment)) + "：" +StringTool.getNotNullStr(""+ziMuDetail2.totalCharge) + "元");
		}
	}
	public String getCityAdress(String cityStr){
		// Turns every dash into a space, so "A-B-C" becomes "A B C". Null, empty or dash-free
		// input is returned unchanged.
		if(StringTool.isNotNull(cityStr)&&cityStr.contains("-")){
			cityStr = cityStr.replace("-", " ");
		}
		return cityStr;
	}
	public String getCity(String cityStr){
		if(StringTool.isNotNull(cityStr)&&cityStr.contains("-")){

			// Keeps only the segment after the first dash: "A-B-C" gives "B", and "A-" gives ""
			// because the limit of -1 keeps trailing empty strings. Input without a dash is
			// returned as it is.
			cityStr = cityStr.split("-", -1)[1];
		}
		return cityStr;
	}
	private void bindGuiJiData(String guijiStr) {
		orderDetailBeans=  OrderDetailBean.parseJson(guijiStr);
		if(orderDetailBeans == null || orderDetailBeans.size() <=0 ) {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
			return;
		}
		// Records from the first entry come first, so index 0 of the combined list is what the
		// "newest" row shows.
		orderDetailRecordBeans.addAll(orderDetailBeans.get(0).shipping_record);
		if(StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)){
			OrderDetailRecordBean object = new OrderDetailRecordBean();
			// A marker row is added when a fetcher employee is set, tagged "receive1" for the
			// first entry and "receive2" for the second. It carries no date.
			object.status_name = "receive1";
			object.remark = "receive1";
			orderDetailRecordBeans.add(object);
		}

		if(orderDetailBeans.size() >=2 ) {
			orderDetailRecordBeans.addAll(orderDetailBeans.get(1).shipping_record);
			if(StringTool.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)){
				OrderDetailRecordBean object = new OrderDetailRecordBean();
				object.status_name = "receive2";
				object.remark = "receive2";
				orderDetailRecordBeans.add(object);
			}
		}
		if(orderDetailRecordBeans!=null&&orderDetailRecordBeans.size()>0){
			newestTimeTv.setText(StringTool.parseDateToString(orderDetailRecordBeans.get(0).date, "MM-dd HH:mm:ss"));
			newestGuijiTv.setText(orderDetailRecordBeans.get(0).remark);
			findViewById(R.id.wuliuLayout).setVisibility(View.VISIBLE);
		}
		// Gives each entry an empty sendEmployee so that imgFininsh tags 2 and 4 have an object to
		// hold the portrait.
		orderDetailBeans.get(0).sendEmployee = new EmployeeBean();
		if(orderDetailBeans.size() >=2 ) {
			orderDetailBeans.get(1).sendEmployee = new EmployeeBean();
		}
		// Created before employeeComment and setListViewHeightBasedOnChildren, because the height
		// method measures rows through this adapter.
		adapter = new SearchDetailListAdapter(this, ziMuDetail2.number,orderDetailBeans, orderDetailRecordBeans);
		listView.setAdapter(adapter);
		employeeComment();
		setListViewHeightBasedOnChildren();
		loadEmployeeData(orderDetailBeans,orderDetailRecordBeans,adapter);
	}
	
	/**
	 * 处理员工评论
	 */
	public void employeeComment() {
		if(orderDetailBeans != null && orderDetailBeans.size()>0) {
			final OrderDetailBean orderDetailBean = orderDetailBeans.get(0);
			if(orderDetailBean != null) {
				// The first record of the first entry supplies the comment date; with no
				// records the comment button is hidden.
				final OrderDetailRecordBean orderDetailRecordBean = orderDetailBean.shipping_record.isEmpty() ? null : orderDetailBean.shipping_record.get(0);

				// Only the first tracking entry decides the comment button. Its sender employee
				// and first record's date go into the comment request.
				if(orderDetailRecordBean != null && this.isCanComment(orderDetailBean.sender_employee_id,orderDetailBean.trance_type)) {
					commentBtn.setVisibility(View.VISIBLE);
					//添加点击事件
					commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserCommentSendBean sendBean = new UserCommentSendBean();
							
							sendBean.billNumber = ziMuDetail2.number;	
							sendBean.type = 1;
							sendBean.empId = orderDetailBean.sender_employee_id;
							// The date is turned into a string by concatenation, so a null date
							// becomes the text "null".
							sendBean.createDate = orderDetailRecordBean.date+"";
							Intent it = new Intent(ZiMuRecordReceiveDetailActivity.this,CommentDetailsActivity.class);
							it.putExtra("detailsStatus", 2);
							it.putExtra("details", sendBean);
							startActivity(it);
						}
					});
				} else {
					commentBtn.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * 是否可以员工评价
	 * @param senderEmployeeId
	 * @param traceType
	 * @return
	 */
	public boolean isCanComment(String senderEmployeeId,String traceType) {
		//判断配送信息都要满足，员工Id不能为空+交易类型为标准快递或3.60特惠件
		return (StringTool.isNotNull(senderEmployeeId)
				&&StringTool.isNotNull(traceType)
				&& ("标准快递".equals(traceType.trim()) 
				|| "3.60特惠件".equals(traceType.trim())));
	}
	/**
	 * Sums the measured heights of every row, then pads the result. For rows of 40, 50 and 60, the
	 * sum is 150 and the spread is 20. subItemMUI becomes 170, and the height is 170/3 = 56, plus
	 * 170, plus 20, which gives 246. With no rows, the existing height is kept.
	 */
	public void setListViewHeightBasedOnChildren() {
		int subItemMUI = 0;
		int maxHeight = 0;
		int minHeight = Integer.MAX_VALUE;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// Measuring with 0, 0 uses UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();
			if (height > maxHeight) {
				maxHeight = height;
			}
			if (height < minHeight) {
				minHeight = height;
			}
			subItemMUI += height;
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		subItemMUI = subItemMUI + (maxHeight - minHeight);

		if (adapter.getCount() != 0) {
			params.height = (subItemMUI / adapter.getCount()) + (subItemMUI)+ (maxHeight - minHeight);
		}
		listView.setLayoutParams(params);
	}
	/**
	 * Sets the list height to the sum of the row heights plus one divider between each pair of
	 * rows. Three 50-pixel rows with 2-pixel dividers give 150 + 4 = 154. Nothing changes if the
	 * list has no adapter.
	 */
	public void setListViewHeight(ListView lv) {
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			} 
			ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeight + (lv.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			lv.setLayoutParams(params);
		}
	}
	private void setListener() {
		
		// One listener serves the pay button and both expand toggles, telling them apart by view
		// id.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.operationBtn:
					pay();
					break;
					
				case R.id.ll_open:
					if (ll_zi_detail.getVisibility() ==View.GONE) {
						ll_zi_detail.setVisibility(View.VISIBLE);
						tv_open.setText("点击收起");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_up);
					}else {
						ll_zi_detail.setVisibility(View.GONE);
						tv_open.setText("点击显示全部");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_down);
						
					}
					break;
				case R.id.openLayout:
					// Expanding the full timeline hides the single newest-record row, and
					// collapsing it shows that row again, so only one of the two is visible at a
					// time.
					if (listView.getVisibility()==View.GONE) {
						listView.setVisibility(View.VISIBLE);
						openTv.setText("点击收起");
						openIv.setImageResource(R.drawable.ic_arrow_blue_up);
						findViewById(R.id.guijiNewLayout).setVisibility(View.GONE);
					}else {
						listView.setVisibility(View.GONE);
						openTv.setText("点击展开");
						openIv.setImageResource(R.drawable.ic_arrow_blue_down);
						findViewById(R.id.guijiNewLayout).setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
			}
		};
		openLayout.setOnClickListener(l);
		operationBtn.setOnClickListener(l);
		ll_open.setOnClickListener(l);
	}
	private void setZiMuDetail() {	
		String waybillType = ziMuDetail2.waybillType;
		// "normal" waybills hide the parent/child section entirely. Any other type shows the
		// section and loads its related waybills. Types other than parent or child keep the
		// layout's default icon.
		if ("normal".equals(waybillType)) {
			ll_zimu_layout.setVisibility(View.GONE);
		}else {
			if("parent".equals(waybillType)){  // parent 是母单
				iv_mu.setImageResource(R.drawable.icon_mu);  
			}else if("child".equals(waybillType)){  // child 是子单
				iv_mu.setImageResource(R.drawable.icon_zi);
			}
			tv_mu_number.setText("运单编号："+waybillId);
			ll_zimu_layout.setVisibility(View.VISIBLE);
			bindZiMuDate(waybillId);
			// A tapped related waybill opens a new instance of this screen for that bean. The
			// current screen stays on the back stack.
			ll_zi_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//从新查询母子单信息并展开
					ZiMuDetail ziMuDetail2 = ziMuDetailBeans.get(position);
					Intent intent = new Intent(ZiMuRecordReceiveDetailActivity.this,
							ZiMuRecordReceiveDetailActivity.class);
					intent.putExtra("bean", ziMuDetail2);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * 查询母单信息
	 * @param waybillNum
	 */
	private void bindZiMuDate(final String waybillNum) { //将得到的运单单号对比，去掉当前运单
		// The request only runs when a number is present. A response that parses to an empty list
		// leaves ll_zi_detail without an adapter.
		if(waybillNum != null){
			RequestParams params = new RequestParams();
			params.put("waybillNo", waybillNum);
			HttpUtil.get("/order/record_waybill_detail.jspa", params, new MyTextHttpResponseHandler() {
				@Override
				public void success(String detail) {
					if (StringTool.isNotNull(detail)) {
						ziMuDetailBeans = ZiMuDetail.parseJson(detail);
						if(ziMuDetailBeans !=null && ziMuDetailBeans.size()> 0 ){
							// Finds the last entry whose number equals the current waybill so it
							// can be dropped from the list. If none matches, nothing is removed.
							int i =-1;
							for (int j = 0; j < ziMuDetailBeans.size(); j++) {
								if(waybillNum.equals(ziMuDetailBeans.get(j).number)){
									i = j;
								}
							}
							if (i >= 0) {
								ziMuDetailBeans.remove(i);
							}
							// The list's height is set after its adapter is attached, because
							// setListViewHeight measures through lv.getAdapter().
							detailListAdapter = new ZiMuDetailListAdapter(ziMuDetailBeans,ZiMuRecordReceiveDetailActivity.this);
							ll_zi_detail.setAdapter(detailListAdapter);
							detailListAdapter.notifyDataSetChanged();
							setListViewHeight(ll_zi_detail);
						}
					}else {
						showToast("查询子母件信息失败，请检查网络状况");
					}
				}
				@Override
				public void failure() {
					showToast("查询子母件信息失败，请检查网络状况");
				}

			});
		}
	}

	/**
	 * 判断是否展示支付按钮
	 */
	public void judgeBtnStatus() {
		//物流方案付款部分
		boolean showStatus = judgePayStatus(waybillId, ""+ziMuDetail2.refund, null, ziMuDetail2.payment,
				ziMuDetail2.tranProperty, null, null);
		
		//非到付或者费用为负数的时候，默认隐藏
		if (showStatus && ("PAY_ARIIVE".equals(ziMuDetail2.payment) || "FC".equals(ziMuDetail2.payment)
				||"到付".equals(ziMuDetail2.payment)) && ziMuDetail2.totalCharge != null && ziMuDetail2.totalCharge.signum() > 0) {
			operationBtn.setVisibility(View.VISIBLE);
		} else {
			operationBtn.setVisibility(View.GONE);
		}
	}
	/**
	 *支付 
	 */
	public void pay() {
		// The server's payment check runs first. Only its first PayBean is used, and only if the
		// list is non-empty, so an empty array does nothing and shows no message.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("waybill_no", waybillId);
		progressLayout.setVisibility(View.VISIBLE);
		HttpUtil.get(CommonTool.isLogin(), "/order/payment_check.jspa", params,
				new MyTextHttpResponseHandler() {
			@Override
			public void failure() {
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void success(String success) {
				progressLayout.setVisibility(View.GONE);
				if (StringTool.isNotNull(success)) {
					ArrayList<PayBean> payBeans = (ArrayList<PayBean>) JsonUtil.paraseObject(success, 
							new TypeToken<ArrayList<PayBean>>(){}.getType());
					if(payBeans != null && payBeans.size() > 0) {
						PayBean payBean = payBeans.get(0);
						// Both cities are reduced to the part after the dash, the same way as the
						// route text.
						payBean.sendCity = getCity(ziMuDetail2.senderCityName);
						payBean.receiveCity = getCity(ziMuDetail2.consigneeCityName);
						Intent it = new Intent(ZiMuRecordReceiveDetailActivity.this, PayActivity.class);
						it.putExtra("payBean", payBean);
						// Request code 1. This class does not handle the result. onResume reads
						// PayActivity.isRefresh instead.
						startActivityForResult(it, 1);
					}
				} else {
					ZiMuRecordReceiveDetailActivity.this.showToast("系统开小差,请稍后重试");
				}
			}
		});

	}
	@Override
	public void imgFininsh(int tag, Bitmap result) {
		// Tags 1 and 2 set the receive and send portraits of the first entry. Tags 3 and 4 set
		// those of the second entry. Other tags change nothing, but the adapter is still
		// refreshed.
		switch (tag) {
			case 1:
				orderDetailBeans.get(0).receiveEmployee.portraitBitmap = result;
				break;
			case 2:
				orderDetailBeans.get(0).sendEmployee.portraitBitmap = result;
				break;
			case 3 :
				orderDetailBeans.get(1).receiveEmployee.portraitBitmap = result;
				break;
			case 4:
				orderDetailBeans.get(1).sendEmployee.portraitBitmap = result;
				break;
			default:
				break;
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Once a payment has gone through, the shared static flag hides the pay button. The flag
		// is then reset so that later resumes do not act on it again.
		if(PayActivity.isRefresh){
			operationBtn.setVisibility(View.GONE);
			PayActivity.isRefresh = false;
		}
	}
}
