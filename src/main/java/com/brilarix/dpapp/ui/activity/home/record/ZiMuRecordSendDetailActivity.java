/*
 * Displays one waybill passed in through the intent extra "bean", along with its related
 * parent/child waybills, its tracking history, and buttons for commenting and paying. onCreate
 * runs initView, getData, bindData and setListener in that order. getData and bindData each start
 * a request whose callback fills in part of the screen later: the track list through
 * bindGuiJiData, and the related-waybill list through bindZiMuDate. The track request's callback
 * builds orderDetailBeans and adapter, which imgFininsh and employeeComment use afterwards.
 * Payment goes through pay to PayActivity, and onResume reacts to the static PayActivity.isRefresh
 * flag.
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

/**
 * 运单详情（含子母件）
 */
public class ZiMuRecordSendDetailActivity extends BaseActivity {
	/** 是否取消了该订单 */
	public static boolean isCancelOrder = false;

	/** 寄件人姓名 */
	private TextView sendNameTv;
	/** 寄件人电话 */
	private TextView sendPhoneTv;
	/** 寄件人城市 */
	private TextView sendCityTv;
	/** 寄件人地址 */
	private TextView sendAddressTv;
	/** 收件人姓名 */
	private TextView receiveNameTv;
	/** 收件人电话 */
	private TextView receivePhoneTv;
	/** 收件人城市 */
	private TextView receiveCityTv;
	/** 收件人地址 */
	private TextView receiveAddressTv;
	/** 货物 */
	private TextView goodsTv;
	/** 件数*/
	private TextView jianshuTv;
	/** 重量*/
	private TextView weightTv;
	/** 体积 */
	private TextView volumeTv;
	/** 包装 */
	private TextView packageTv;
	/** 运输方式 */
	private TextView yunshuTypeTv;
	/** 代收金额 */
	private TextView daishouMoneyTv;
	/** 送货方式 */
	private TextView songhuoTypeTv;
	/** 签收单 */
	private TextView qianshouTv;
	/** 付款方式 */
	private TextView payTypeTv;
	/** 保价 */
	private TextView baojiaTv;
	/** 最后一次轨迹时间 */
	private TextView newestTimeTv;
	/** 最后一次轨迹 */
	private TextView newestGuijiTv;
	/** 轨迹列表 */
	private ListView listView;
	/** 展开布局 */
	private LinearLayout openLayout;
	/** 展开 */
	private TextView openTv;
	/** 展开图标 */
	private ImageView openIv;
	/** 加载进度布局 */
	private RelativeLayout progressLayout;
	
	/** 子母件运单展开布局 */
	private LinearLayout ll_open;
	/** 子母件展开 */
	private TextView tv_open;
	/** 子母件展开图标 */
	private ImageView iv_open;
	
	/** 按钮 */
	private Button operationBtn;
	/** 评论按钮 */
	private Button commentBtn;

	/** 导航条 */
	private TitleBar titleBar;

	/**
	 * Adapter for the track list, created in bindGuiJiData; setListViewHeightBasedOnChildren and
	 * imgFininsh rely on it being set first.
	 */
	private SearchDetailListAdapter adapter;

	/** 运单详情 */
	private ArrayList<OrderDetailBean> orderDetailBeans;
	/** 轨迹信息 */
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();
	public String orderNo;
	/**
	 * Departure department name from the intent bean; pay copies it into the PayBean passed to
	 * PayActivity.
	 */
	private String sendCity;
	/**
	 * Destination department name from the intent bean; pay copies it into the PayBean alongside
	 * sendCity.
	 */
	private String receiveCity;
	/** 是否可以支付 */
	private boolean isPay = false;
	
	/** 运单号 */
	private String waybillId;
	/** 查询子母件用的运单号 */
	private String waybillNum;
	
	/** 子母件布局 */
	private ListView ll_zi_detail;
	/**
	 * Container for the parent/child section; hidden when the waybill type is "normal".
	 */
	private LinearLayout ll_zimu_layout;
	private TextView tv_mu_number;
	private ImageView iv_mu;
	private ZiMuDetail ziMuDetail;
	/**
	 * Related waybills returned by the server, without the entry for the current waybill; list
	 * clicks index into this list by position.
	 */
	private ArrayList<ZiMuDetail> ziMuDetailBeans;
	/** 子母件详情适配器 */
	private ZiMuDetailListAdapter detailListAdapter;
	/** 子母件整体布局 */
	private LinearLayout ll_zimu_detail_layout;
	/**
	 * Waybill bean read from the intent in getData; bindData fills every detail field from it.
	 */
	private ZiMuDetail ziMuDetail2;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getData, because getData shows progressLayout; getData must run
		// before bindData, because bindData reads ziMuDetail2.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_recorddetail_send);
		initView();
		getData();
		bindData();
		setListener();
	}

	/** 初始化view */
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("运单详情", R.drawable.ic_arrow_left);
		sendNameTv = (TextView) findViewById(R.id.sendNameTv);
		sendPhoneTv = (TextView) findViewById(R.id.sendPhoneTv);
		sendCityTv = (TextView) findViewById(R.id.sendCityTv);
		sendAddressTv = (TextView) findViewById(R.id.sendAddressTv);
		receiveNameTv = (TextView) findViewById(R.id.receiveNameTv);
		receivePhoneTv = (TextView) findViewById(R.id.receivePhoneTv);
		receiveCityTv = (TextView) findViewById(R.id.receiveCityTv);
		receiveAddressTv = (TextView) findViewById(R.id.receiveAddressTv);
		goodsTv = (TextView) findViewById(R.id.goodsTv);
		jianshuTv = (TextView) findViewById(R.id.jianshuTv);
		weightTv = (TextView) findViewById(R.id.weightTv);
		volumeTv = (TextView) findViewById(R.id.volumeTv);
		baojiaTv = (TextView) findViewById(R.id.baojiaTv);
		packageTv = (TextView) findViewById(R.id.packageTv);
		yunshuTypeTv = (TextView) findViewById(R.id.yunshuTypeTv);
		daishouMoneyTv = (TextView) findViewById(R.id.daishouMoneyTv);
		songhuoTypeTv = (TextView) findViewById(R.id.songhuoTypeTv);
		qianshouTv = (TextView) findViewById(R.id.qianshouTv);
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
		
		/** 子母件布局 */
		ll_zimu_layout = (LinearLayout) findViewById(R.id.ll_zimu_layout);
		tv_mu_number = (TextView) findViewById(R.id.tv_mu_number);
		iv_mu = (ImageView) findViewById(R.id.iv_mu);
		ll_zi_detail = (ListView) findViewById(R.id.ll_zi_detail);
		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		tv_open = (TextView) findViewById(R.id.tv_open);
		iv_open = (ImageView) findViewById(R.id.iv_open);
		ll_zimu_detail_layout = (LinearLayout) findViewById(R.id.ll_zimu_detail_layout);
	}

	/** 获取数据 */
	private void getData() {
		// Any caller must put a ZiMuDetail under "bean"; the next line dereferences it with no
		// null check.
		ziMuDetail2 = (ZiMuDetail) getIntent().getSerializableExtra("bean");
		waybillId = ziMuDetail2.number;
		
		sendCity = ziMuDetail2.departureDeptName;
		receiveCity = ziMuDetail2.receiveDeptName;
		
		RequestParams params = new RequestParams();
		// Tracking is requested only when the waybill has a number; otherwise the whole logistics
		// section is hidden.
		if (StringTool.isNotNull(waybillId)) {
			progressLayout.setVisibility(View.VISIBLE);
			params.put("shipping_no", waybillId);
			params.put("version", CommonTool.getVersionName(this));
			// Asynchronous; progressLayout stays visible until either callback hides it again.
			HttpUtil.get("/order/waybill_locus.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {
							progressLayout.setVisibility(View.GONE);
						}

						@Override
						public void success(String detail) {
							progressLayout.setVisibility(View.GONE);
							if (StringTool.isNotNull(detail)) {
								// A non-empty body is parsed and bound; an empty one only shows a
								// toast and leaves the logistics section as the layout defines it.
								bindGuiJiData(detail);
							} else {
								showToast("暂无轨迹信息");
							}
						}
					});
		} else {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定数据
	 */
	public void bindData() {
		/** 判断是否是子母件 */
		String waybillType = ziMuDetail2.waybillType;
		// The same number as waybillId; bindZiMuDate uses it to find and drop the current waybill
		// from the related list.
		waybillNum = ziMuDetail2.number;
		// Any type other than "normal" shows the parent/child section; only "parent" and "child"
		// set an icon, so other values keep the layout's default image.
		if("normal".equals(waybillType)) { /** 普通件 */
			ll_zimu_layout.setVisibility(View.GONE);
			
		} else { /** 子母件 */
			/** 判断 母件 子件 */
			if("parent".equals(waybillType)) { /** 母件 */
				iv_mu.setImageResource(R.drawable.icon_mu);
			} else if ("child".equals(waybillType)) { /** 子件 */
				iv_mu.setImageResource(R.drawable.icon_zi);
			}
			/** 子母件编号 */
			tv_mu_number.setText("运单编号："+waybillId);

			ll_zimu_layout.setVisibility(View.VISIBLE);

			/** 绑定详情 */
			bindZiMuDate(waybillNum);

			/** 子母件详情点击事件 */
			ll_zi_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions match ziMuDetailBeans because the adapter was built from that same
					// list after the current waybill was removed.
					ZiMuDetail ziMuDetail = ziMuDetailBeans.get(position);
					
					// Opens another instance of this activity for the tapped waybill, so users can
					// move back and forth between parent and child details.
					Intent intent = new Intent(ZiMuRecordSendDetailActivity.this, ZiMuRecordSendDetailActivity.class);
					intent.putExtra("bean", ziMuDetail);
					startActivity(intent);
				}
			});
		}

		sendNameTv.setText(StringTool.getNotNullStr(ziMuDetail2.sender));
		sendPhoneTv.setText(StringTool
				.getNotNullStr(ziMuDetail2.senderMobile));
		// Goes through getCityAddress, so values containing "APP" show as blank and dashes become
		// spaces.
		sendCityTv.setText(getCityAddress(ziMuDetail2.departure));
		sendAddressTv.setText(StringTool
				.getNotNullStr(ziMuDetail2.senderAddress));
		receiveNameTv.setText(StringTool
				.getNotNullStr(ziMuDetail2.consignee));
		receivePhoneTv.setText(StringTool
				.getNotNullStr(ziMuDetail2.consigneeMobile));
		receiveCityTv.setText(getCityAddress(ziMuDetail2.destination));
		receiveAddressTv.setText(StringTool
				.getNotNullStr(ziMuDetail2.consigneeAddress));
		goodsTv.setText("货物："
				+ StringTool.getNotNullStr(ziMuDetail2.goodName));
		if (StringTool.isNotNull(ziMuDetail2.pieces + "")) {
			jianshuTv.setText("件数：" + ziMuDetail2.pieces + "件");
		} else {
			jianshuTv.setText("件数：");
		}
		if (StringTool.isNotNull(ziMuDetail2.weight + "")) {
			weightTv.setText("重量：" + ziMuDetail2.weight + "KG");
		} else {
			weightTv.setText("重量：");
		}
		if (StringTool.isNotNull(ziMuDetail2.insurance + "")) {
			baojiaTv.setText("保价：" + ziMuDetail2.insurance + "元");
		} else {
			baojiaTv.setText("保价：");
		}
		if (StringTool.isNotNull(ziMuDetail2.refund + "")) {
			daishouMoneyTv.setText("代收货款：" + ziMuDetail2.refund + "元");
		} else {
			daishouMoneyTv.setText("代收货款：");
		}
		volumeTv.setText("体积："+StringTool.getNotNullStr(""+ziMuDetail2.cubage));
		packageTv.setText("包装："
				+ StringTool.getNotNullStr(ziMuDetail2.packing));
		yunshuTypeTv.setText("运输方式："
				+ StringTool.getStringByName(this, ziMuDetail2.tranProperty));
		songhuoTypeTv.setText("送货方式："
				+ StringTool
						.getStringByName(this, ziMuDetail2.deliveryType));
		qianshouTv.setText("签收单："
				+ StringTool
						.getStringByName(this, ziMuDetail2.signBackType));
		payTypeTv.setText("付款方式："
				+ StringTool.getStringByName(this, ziMuDetail2.payment));
		// Order status, payment status and both sales-department flags are passed as null, so the
		// "WAIT" cancel branch in judgeBtnStatus cannot apply here.
		judgeBtnStatus(null, ziMuDetail2.refund + "", null, ziMuDetail2.payment, ziMuDetail2.tranProperty, null, null);
	}
	
	/** 绑定子母件数据(子件)*/
	private void bindZiMuDate(String waybillNum) {
		// Builds and sends the request only for a non-null number; no list is shown otherwise.
		if(waybillNum != null) {
			RequestParams params = new RequestParams();
			params.put("waybillNo", waybillNum);
			HttpUtil.get("/order/record_waybill_detail.jspa", params, new MyTextHttpResponseHandler() {
				
				@Override
				public void success(String detail) {
					// Logs the raw response body together with a fixed prefix.
					showLog("122345"+detail);
					if(StringTool.isNotNull(detail)) {
						ziMuDetailBeans = ZiMuDetail.parseJson(detail);
						// When parsing gives null or an empty list, nothing is shown and no toast
						// appears.
						if(ziMuDetailBeans != null && ziMuDetailBeans.size() > 0) {
							/** 移除集合里属于当前运单的数据 */
							int flag = 0;
							// Keeps the index of the last entry whose number equals the current
							// waybill; flag starts at 0, so when no entry matches, the entry at
							// index 0 is removed.
							for (int i = 0; i < ziMuDetailBeans.size(); i++) {
								if(waybillNum.equals(ziMuDetailBeans.get(i).number)) {
									flag = i;
								}
							}
							ziMuDetailBeans.remove(flag);
							detailListAdapter = new ZiMuDetailListAdapter(ziMuDetailBeans, ZiMuRecordSendDetailActivity.this);
							ll_zi_detail.setAdapter(detailListAdapter);
							detailListAdapter.notifyDataSetChanged();
							// The list's height is set to the sum of its items' heights, so all
							// rows show inside the enclosing layout without the list scrolling on
							// its own.
							setListViewHeight(ll_zi_detail);
							return;
						}
					} else {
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
	 * 处理城市地址：空值或含APP的返回空串，其余把“-”替换为空格
	 * @param city 
	 */
	public String getCityAddress(String city) {
		// Empty or null input returns "". Example: "A-B-C" becomes "A B C", and any value
		// containing "APP" becomes "".
		String str = "";
		if (StringTool.isNotNull(city)) {
			if (city.contains("APP")) { // 含APP的地址不显示
				str = "";
			} else if(city.contains("-")) {
				str = city.replace("-", " ");
			} else {
				str = city;
			}
		}
		return str;
	}

	private void bindGuiJiData(String detail) {
		// The response may hold one or two beans. Their shipping_record lists are appended in
		// order into orderDetailRecordBeans; this list is created once per activity and never
		// cleared.
		orderDetailBeans = OrderDetailBean.parseJson(detail);
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			orderDetailRecordBeans.addAll(orderDetailBeans.get(0).shipping_record);
			if (StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)) {
				// A marker record with status_name and remark "receive1" is appended when the
				// first bean has a fetcher employee id; "receive2" below does the same for the
				// second bean.
				OrderDetailRecordBean object = new OrderDetailRecordBean();
				object.status_name = "receive1";
				object.remark = "receive1";
				orderDetailRecordBeans.add(object);
			}
			if (orderDetailBeans.size() >= 2) {
				orderDetailRecordBeans.addAll(orderDetailBeans.get(1).shipping_record);
				if (StringTool.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)) {
					OrderDetailRecordBean object = new OrderDetailRecordBean();
					object.status_name = "receive2";
					object.remark = "receive2";
					orderDetailRecordBeans.add(object);
				}
			}
			// Index 0 is treated as the newest step and shown in the summary row. It comes from
			// the first bean's records, or is the "receive1" marker when that bean has no records.
			if (orderDetailRecordBeans != null && orderDetailRecordBeans.size() > 0) {
				newestTimeTv.setText(StringTool.parseDateToString(orderDetailRecordBeans.get(0).date,"MM-dd HH:mm:ss"));
				newestGuijiTv.setText(orderDetailRecordBeans.get(0).remark);
				findViewById(R.id.wuliuLayout).setVisibility(View.VISIBLE);
			}
			// 处理图片为空的情况
			orderDetailBeans.get(0).sendEmployee = new EmployeeBean();
			if (orderDetailBeans.size() >= 2) {
				orderDetailBeans.get(1).sendEmployee = new EmployeeBean();
			}
			adapter = new SearchDetailListAdapter(this,waybillId, orderDetailBeans, orderDetailRecordBeans);
			listView.setAdapter(adapter);
			// Must run after orderDetailBeans is set: employeeComment reads it to decide whether
			// the comment button shows.
			employeeComment();
			// Must run after the adapter is set, because the height is measured from the adapter's
			// item views.
			setListViewHeightBasedOnChildren();
			loadEmployeeData(orderDetailBeans, orderDetailRecordBeans, adapter);
		} else {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 评价
	 */
	public void employeeComment() {
		// With two beans, the second one decides; with one, the first. Nothing changes when the
		// list is null or empty, or when the chosen bean has no shipping records.
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			OrderDetailBean orderDetailBean;
			if (orderDetailBeans.size() == 1) {
				orderDetailBean = orderDetailBeans.get(0);
			} else {
				orderDetailBean = orderDetailBeans.get(1);
			}
			
			if (orderDetailBean == null || orderDetailBean.shipping_record == null || orderDetailBean.shipping_record.size() == 0){
				return;
			}
			// The last record of the chosen bean gives the date sent as createDate when the
			// comment screen opens.
			final OrderDetailRecordBean orderDetailRecordBean = 
					orderDetailBean.shipping_record.get(orderDetailBean.shipping_record.size() - 1);
			if (isCanComment(orderDetailBean.fetcher_employee_id,orderDetailBean.trance_type )){
				commentBtn.setVisibility(View.VISIBLE);
				final OrderDetailBean bean = orderDetailBean;
				commentBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserCommentSendBean userCommentSendBean = new UserCommentSendBean();
						userCommentSendBean.billNumber = waybillId;
						userCommentSendBean.type = 0;
						// The comment targets the chosen bean's sender_employee_id, and type 0 is
						// fixed; CommentDetailsActivity receives detailsStatus 2.
						userCommentSendBean.empId = bean.sender_employee_id;
						userCommentSendBean.createDate = orderDetailRecordBean.date + "";
						Intent intent = new Intent(ZiMuRecordSendDetailActivity.this, CommentDetailsActivity.class);
						intent.putExtra("detailsStatus", 2);
						intent.putExtra("details", userCommentSendBean);
						startActivity(intent);
					}
				});
			} else {
				commentBtn.setVisibility(View.GONE);
			}

		} 
	}

	/** 判断是否需要评价按钮 */
	public boolean isCanComment(String fetcher_employee_id,String trance_type) {
		// True only when a fetcher id exists and the trimmed transport type exactly matches one of
		// the two listed names; every other case returns false.
		if (StringTool.isNotNull(fetcher_employee_id) &&StringTool.isNotNull(trance_type)) {
			if ("标准快递".equals(trance_type.trim()) || "3.60特惠件".equals(trance_type.trim())) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/** 设置高度 */
	public void setListViewHeightBasedOnChildren() {
		// Gives a height larger than the plain sum of items. Example: items 100, 120 and 80 give a
		// total of 300, a max of 120 and a min of 80; the total becomes 340, and the height is
		// 340/3 (113 in integer division) + 340 + 40 = 493.
		int totalHeight = 0;
		int maxHeight = 0;
		int minHeight = Integer.MAX_VALUE;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED spec, so each item reports its natural height,
			// independent of the list's current size.
			listItem.measure(0, 0);
			int item = listItem.getMeasuredHeight();
			if (item > maxHeight) {
				maxHeight = item;
			}
			if (item < minHeight) {
				minHeight = item;
			}
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		totalHeight += maxHeight - minHeight;
		// With no items, the height parameter stays as it was; the running totals, which used
		// Integer.MAX_VALUE as the min, are then discarded.
		if (adapter.getCount() != 0) {
			params.height = totalHeight / adapter.getCount() + totalHeight
					+ (maxHeight - minHeight);
		}
		listView.setLayoutParams(params);
	}
	
	/** 动态设置ListView的高度 */
	public void setListViewHeight(ListView listView) {   
	    ListAdapter listAdapter = listView.getAdapter();   
	    if (listAdapter == null) {   
	        // pre-condition   
	        return;   
	    }   	  
	    // Sums the item heights and adds one divider between each pair of items. Example: three
	    // items of 50 with a divider of 2 give 150 + 2*2 = 154.
	    int totalHeight = 0;   
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) {    
	        View listItem = listAdapter.getView(i, null, listView);   
	        listItem.measure(0, 0);    
	        totalHeight += listItem.getMeasuredHeight();    
	    }   
	    ViewGroup.LayoutParams params = listView.getLayoutParams();          
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));       
	    listView.setLayoutParams(params);   
	}


	/** 设置监听 */
	private void setListener() {
		// One listener serves all three views and tells them apart by view id.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.operationBtn:
					// operationBtn starts payment only once judgeBtnStatus has set isPay; in the
					// "撤销订单" state a tap does nothing.
					if (isPay) {
						pay();
					}
					break;
				case R.id.openLayout:
					// Showing the full track list hides the single-line newest-step summary, and
					// collapsing it brings the summary back.
					if (listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
						openTv.setText("点击收起");
						openIv.setImageResource(R.drawable.ic_arrow_blue_up);
						findViewById(R.id.guijiNewLayout).setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						openTv.setText("点击展开");
						openIv.setImageResource(R.drawable.ic_arrow_blue_down);
						findViewById(R.id.guijiNewLayout).setVisibility(View.VISIBLE);
					}
					break;
				case R.id.ll_open:
					if(ll_zi_detail.getVisibility() == View.GONE) {
						ll_zi_detail.setVisibility(View.VISIBLE);
						tv_open.setText("点击收起");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_up);
					} else {
						ll_zi_detail.setVisibility(View.GONE);
						tv_open.setText("点击显示全部");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_down);
					}
					break;
				}
			}
		};

		openLayout.setOnClickListener(l);
		operationBtn.setOnClickListener(l);
		ll_open.setOnClickListener(l);
	}

	/**
	 * 判断按钮显示状态
	 */
	public void judgeBtnStatus(String orderStatus, String refund,
			String paymentStatus, String paymentType, String transportMode,
			String isSalesDepartment, String isExpVitrualSales) {
		// Only an order status containing "WAIT" shows the cancel label; that branch also clears
		// isPay and skips the payment check.
		if (StringTool.isNotNull(orderStatus)) {
			if (orderStatus.contains("WAIT")) {
				operationBtn.setVisibility(View.VISIBLE);
				operationBtn.setText("撤销订单");
				isPay = false;
				return;
			}
		}
		try {
			// judgePayStatus decides whether the pay button shows. If it throws, the trace is
			// printed and the button keeps its earlier visibility and label.
			if (judgePayStatus(waybillId, refund, paymentStatus,
					paymentType, transportMode, isExpVitrualSales,
					isSalesDepartment)) {
				isPay = true;
				operationBtn.setText("立即支付");
				operationBtn.setVisibility(View.VISIBLE);
			} else {
				operationBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 支付 */
	public void pay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("waybill_no", waybillId);
		progressLayout.setVisibility(View.VISIBLE);
		// CommonTool.isLogin() is passed in with the waybill number; the response must hold a list
		// of PayBean whose first item carries the amount details.
		HttpUtil.get(CommonTool.isLogin(), "/order/payment_check.jspa", params,
				new MyTextHttpResponseHandler() {

					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
					}

					@Override
					public void success(String detail) {
						progressLayout.setVisibility(View.GONE);
						if (StringTool.isNotNull(detail)) {
							ArrayList<PayBean> payBeans = (ArrayList<PayBean>) JsonUtil.paraseObject(
									detail, new TypeToken<ArrayList<PayBean>>() {}.getType());
							if (payBeans != null && payBeans.size() > 0) {
								PayBean payBean = payBeans.get(0);
								// The server result has no city fields, so the department names
								// saved in getData are attached here before PayActivity opens.
								payBean.sendCity = sendCity;
								payBean.receiveCity = receiveCity;
								Intent intent = new Intent(
										ZiMuRecordSendDetailActivity.this,
										PayActivity.class);
								intent.putExtra("payBean", payBean);
								// Request code 1; this activity does not override
								// onActivityResult. The returning state comes through
								// PayActivity.isRefresh in onResume.
								startActivityForResult(intent, 1);
							}
						} else {
							showToast("系统开小差,请稍后重试");
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared once it has been read, so only the first resume after a
		// refresh hides the pay button.
		if (PayActivity.isRefresh) { // 回退到此界面刷新
			operationBtn.setVisibility(View.GONE);
			PayActivity.isRefresh = false;
		}
	}

	@Override
	public void imgFininsh(int tag, Bitmap result) {
		// Tags 1 and 2 set the receiving and sending employee portraits of the first bean; tags 3
		// and 4 do the same for the second. Any other tag only refreshes the list.
		switch (tag) {
		case 1:
			orderDetailBeans.get(0).receiveEmployee.portraitBitmap = result;
			break;
		case 2:
			orderDetailBeans.get(0).sendEmployee.portraitBitmap = result;
			break;
		case 3:
			orderDetailBeans.get(1).receiveEmployee.portraitBitmap = result;
			break;
		case 4:
			orderDetailBeans.get(1).sendEmployee.portraitBitmap = result;
			break;
		}
		adapter.notifyDataSetChanged();
	}
}
