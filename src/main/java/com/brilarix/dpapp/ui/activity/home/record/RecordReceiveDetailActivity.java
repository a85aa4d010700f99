/*
 * Shows the details of one received-shipment record that arrives in the launching Intent under
 * "bean", and fetches its tracking history and its parent/child waybill list from the server.
 * onCreate calls initView, getData, bindData, setListener and setZiMuDetail in that order: getData
 * reads the record that later steps use, and writes to views that initView must bind first. The
 * tracking response fills orderDetailBeans and orderDetailRecordBeans, which the list adapter, the
 * comment button and imgFininsh all read. The pay button opens PayActivity after a payment check,
 * and onResume hides the button once PayActivity raises its static refresh flag.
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
import com.brilarix.dpapp.domain.RecordCommBean;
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
 * <p>
 * 记收件记录-详情
 * <p>
 */
public class RecordReceiveDetailActivity extends BaseActivity {

	//Request Dara
	private RecordCommBean recordCommBean;

	//View
	private TitleBar titleBar;
	/**
	 * bindData fills these from the record's shipper fields, not from receiver fields.
	 */
	private TextView receiveNameTv;
	private TextView receivePhoneTv;
	private TextView receiveCityTv;
	private TextView receiveAddressTv;
	private TextView wayBillNumTv;
	private TextView yunshufangxiangTv;
	private TextView daishouMoneyTv;
	private TextView payTypeTv;
	private TextView newestTimeTv;
	private TextView newestGuijiTv;
	private ListView listView;
	private LinearLayout openLayout;
	private TextView openTv;
	private ImageView openIv;
	private RelativeLayout progressLayout;
	private Button operationBtn;
	private Button commentBtn;

	// 运单类型
	private LinearLayout ll_zimu_layout;
	private ListView ll_zi_detail;
	private LinearLayout ll_open;
	private TextView tv_open;
	private ImageView iv_open;
	private TextView tv_mu_number;
	private ImageView iv_mu;
	private String waybillNum;

	/**
	 * Adapter for the tracking list; it stays null until a tracking response is parsed, and
	 * imgFininsh and setListViewHeightBasedOnChildren use it.
	 */
	private SearchDetailListAdapter adapter;
	//Request data
	private ArrayList<OrderDetailBean> orderDetailBeans;
	/**
	 * Created at declaration so bindGuiJiData can append to it directly; each entry's records are
	 * added in response order.
	 */
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();
	/**
	 * Stays null until the parent/child response arrives; after the own waybill is removed it
	 * holds exactly the rows the item click handler indexes into.
	 */
	private ArrayList<ZiMuDetail> ziMuDetailBeans ;
	private ZiMuDetailListAdapter detailListAdapter;
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home_recorddetail_receive);
		// initView must run first because getData and bindData write to the views it binds;
		// getData must precede bindData and setZiMuDetail because it loads recordCommBean.
		initView();                            //初始化界面
		getData();  //获取数据
		bindData(); //绑定数据到界面
		setListener();     //设置监听器
		setZiMuDetail();
	}


	/**
	 * 初始化界面
	 */
	public void initView() {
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

		ll_zimu_layout = (LinearLayout) findViewById(R.id.ll_zimu_layout);
		tv_mu_number = (TextView) findViewById(R.id.tv_mu_number);
		iv_mu = (ImageView) findViewById(R.id.iv_mu);
		ll_zi_detail = (ListView) findViewById(R.id.ll_zi_detail);
		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		tv_open = (TextView) findViewById(R.id.tv_open);
		iv_open = (ImageView) findViewById(R.id.iv_open);

	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Later steps dereference recordCommBean without a null check, so the launching Intent
		// must carry this extra.
		recordCommBean = (RecordCommBean) getIntent().getSerializableExtra("bean");
		// Button visibility is decided from the record alone, before any network reply.
		judgeBtnStatus();
			RequestParams params = new RequestParams();
			// Tracking is only requested when a waybill number exists; otherwise the whole
			// tracking section is hidden.
			if (StringTool.isNotNull(recordCommBean.waybillNum)) {
				// Both callbacks hide the spinner again, whether the request succeeds or fails.
				progressLayout.setVisibility(View.VISIBLE);
				params.put("shipping_no", recordCommBean.waybillNum);
				params.put("version", CommonTool.getVersionName(this));
				HttpUtil.get("/order/waybill_locus.jspa", params, new MyTextHttpResponseHandler() {
					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
					}

					@Override
					public void success(String result) {
						progressLayout.setVisibility(View.GONE);
						// An empty body counts as having no tracking data and only shows a toast.
						if (StringTool.isNotNull(result)) {
							bindGuiJiData(result);
						} else {
							showToast("暂无轨迹信息");
						}
					}
				});
			}
			else{
				findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
			}
	}

	/**
	 * 绑定数据到界面
	 */
	public void bindData() {
		// The phone field prefers shipperMobile and falls back to shippertel when the mobile
		// number is empty.
		receiveNameTv.setText(StringTool.getNotNullStr(recordCommBean.shipperName));
		if (StringTool.isNotNull(recordCommBean.shipperMobile)) {
			receivePhoneTv.setText(StringTool.getNotNullStr(recordCommBean.shipperMobile));
		}else{
			receivePhoneTv.setText(StringTool.getNotNullStr(recordCommBean.shippertel));
		}
		// getCityAdress turns hyphens into spaces, so "A-B-C" is shown as "A B C".
		receiveCityTv.setText(getCityAdress(recordCommBean.departureCityName));
		receiveAddressTv.setText(StringTool.getNotNullStr(recordCommBean.shipperAddress));
		wayBillNumTv.setText(StringTool.isNotNull(recordCommBean.waybillNum) ? recordCommBean.waybillNum : "无");
		// The route line uses only the second hyphen segment of each city, so "A-B-C" to "D-E"
		// reads "B 到 E".
		yunshufangxiangTv.setText(getCity(StringTool.getNotNullStr(recordCommBean.departureCityName)) + " 到 "
                    + getCity(StringTool.getNotNullStr(recordCommBean.destinationCityName)));
		daishouMoneyTv.setText("代收：" + StringTool.getNotNullStr(recordCommBean.refund + "")+"元");
		// The payment line is set only for the three cash-on-delivery codes; for any other type,
		// payTypeTv keeps its layout text. The label comes from StringTool.getStringByName, keyed
		// by the type code.
		if ("PAY_ARIIVE".equals(recordCommBean.paymentType)||"FC".equals(recordCommBean.paymentType)||"到付".equals(recordCommBean.paymentType)) {
			payTypeTv.setText(StringTool.getStringByName(this, StringTool.getNotNullStr(recordCommBean.paymentType)) + "：" + StringTool.getNotNullStr(recordCommBean.totalCharge + "")+"元");
		}
	}

	/**
	 * A null or hyphen-free value is returned unchanged.
	 */
	public String getCityAdress(String city){
		if(StringTool.isNotNull(city) && city.contains("-")){
			return city.replace("-", " ");
		}else{
			return city;
		}
	}

	/**
	 * Returns the second hyphen-separated segment. The contains check guarantees that segment
	 * exists, and the -1 limit keeps trailing empties, so "A-" yields "". Null or hyphen-free
	 * input is returned as is.
	 */
	public String getCity(String city){
		if(StringTool.isNotNull(city) && city.contains("-")){
			return city.split("-", -1)[1];
		}else{
			return city;
		}
	}

	/**
	 * 绑定轨迹信息数据
	 * @param result
	 */
	private void bindGuiJiData(String result) {
		// At most the first two parsed entries are used; any further entries are ignored.
		orderDetailBeans = OrderDetailBean.parseJson(result);
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			// A marker record whose status_name and remark are "receive1" follows the first
			// entry's records only when that entry has a fetcher_employee_id.
			orderDetailRecordBeans.addAll(orderDetailBeans.get(0).shipping_record);
			if (StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)) {
				OrderDetailRecordBean orderDetailRecordBean = new OrderDetailRecordBean();
				orderDetailRecordBean.status_name = "receive1";
				orderDetailRecordBean.remark = "receive1";
				orderDetailRecordBeans.add(orderDetailRecordBean);
			}

			// The second entry is handled the same way, with the marker "receive2".
			if (orderDetailBeans.size() >= 2) {
				orderDetailRecordBeans.addAll(orderDetailBeans.get(1).shipping_record);
				if (StringTool.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)) {
					OrderDetailRecordBean orderDetailRecordBean = new OrderDetailRecordBean();
					orderDetailRecordBean.status_name = "receive2";
					orderDetailRecordBean.remark = "receive2";
					orderDetailRecordBeans.add(orderDetailRecordBean);
				}
			}

			if (orderDetailRecordBeans != null && orderDetailRecordBeans.size() > 0) {
				// The "newest" summary shows index 0 of the combined list, the first entry's first
				// record. If that entry has no records, index 0 is the dateless marker.
				newestTimeTv.setText(StringTool.parseDateToString(orderDetailRecordBeans.get(0).date, "MM-dd HH:mm:ss"));
				newestGuijiTv.setText(orderDetailRecordBeans.get(0).remark);
				findViewById(R.id.wuliuLayout).setVisibility(View.VISIBLE);
			}

			// Fresh EmployeeBean objects give imgFininsh cases 2 and 4 a non-null sendEmployee to
			// write portraits into.
			orderDetailBeans.get(0).sendEmployee = new EmployeeBean();
			if (orderDetailBeans.size() >= 2) {
				orderDetailBeans.get(1).sendEmployee = new EmployeeBean();
			}

			// The adapter must be set before the height is measured, because
			// setListViewHeightBasedOnChildren measures rows through it. loadEmployeeData gets the
			// same lists and adapter.
			adapter = new SearchDetailListAdapter(this, recordCommBean.waybillNum, orderDetailBeans, orderDetailRecordBeans);
			listView.setAdapter(adapter);
			employeeComment();
			setListViewHeightBasedOnChildren();
			loadEmployeeData(orderDetailBeans, orderDetailRecordBeans, adapter);
		}
		else{
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}

	}

	/**
	 * Only the first tracking entry decides whether the comment button appears.
	 */
	public void employeeComment() {
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			final OrderDetailBean orderDetailBean = orderDetailBeans.get(0);
			if (orderDetailBean != null) {
				// When the first entry's shipping_record holds records, its first date becomes the
				// comment's createDate; otherwise createDate is empty.
				final OrderDetailRecordBean orderDetailRecordBean = orderDetailBean.shipping_record.isEmpty() ? null : orderDetailBean.shipping_record.get(0);

				// Clicking builds a type-1 comment request for the first entry's sender employee
				// and opens CommentDetailsActivity with detailsStatus 2.
				if (isCanComment(orderDetailBean.sender_employee_id, orderDetailBean.trance_type)) {
					commentBtn.setVisibility(View.VISIBLE);
					commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserCommentSendBean bean = new UserCommentSendBean();
							bean.billNumber = recordCommBean.waybillNum;
							bean.type = 1;
							bean.empId = orderDetailBean.sender_employee_id;
							bean.createDate = orderDetailRecordBean != null ? orderDetailRecordBean.date + "" : "";
							//jump commentDetailsActivity
							Intent intent = new Intent(RecordReceiveDetailActivity.this, CommentDetailsActivity.class);
							intent.putExtra("detailsStatus", 2);
							intent.putExtra("details", bean);
							startActivity(intent);
						}
					});
				} else {
					commentBtn.setVisibility(View.GONE);
				}
			}
		}
	}

	/** 判断该员工是否可被评论：运输方式判断 */
	public boolean isCanComment(String sender_employee_id, String trance_type) {
		// Returns false for an empty id or transport type; it returns true only when the trimmed
		// type equals one of the two labels, so " 标准快递 " matches.
		if (!StringTool.isNotNull(sender_employee_id) || !StringTool.isNotNull(trance_type)) {
			return false;
		}
		if ("标准快递".equals(trance_type.trim()) || "3.60特惠件".equals(trance_type.trim())) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Each row is measured with measure(0,0), which is an unspecified spec, so each row reports
	 * its preferred height.
	 */
	public void setListViewHeightBasedOnChildren() {
		int totalHeight = 0;

		int maxHeight = 0;
		int minHeight = Integer.MAX_VALUE;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			int listItemHeight = listItem.getMeasuredHeight();
			if (listItemHeight > maxHeight) {
				maxHeight = listItemHeight;
			}
			if (listItemHeight < minHeight) {
				minHeight = listItemHeight;
			}
			totalHeight += listItemHeight;
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// The spread between the tallest and shortest row is added here and again below, together
		// with one average row. For rows of 100, 120 and 80: total 340, height 340/3 = 113, plus
		// 340 plus 40, giving 493.
		totalHeight = totalHeight + (maxHeight - minHeight);
		// With no rows the height is left unchanged, which avoids dividing by zero.
		if(adapter.getCount() != 0){
			layoutParams.height = totalHeight / adapter.getCount() + totalHeight + (maxHeight - minHeight);
		}
		listView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Sizes a list to show every row at once: the sum of the measured rows plus a divider between
	 * each pair. Four 60px rows with a 2px divider give 240 + 3×2 = 246.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}
		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);

	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		// One listener serves three views and tells them apart by view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Expanding the full tracking list hides the single-line newest-record summary,
				// and collapsing it shows the summary again.
				case R.id.openLayout:
					if (listView.getVisibility() == ListView.GONE) {
						listView.setVisibility(ListView.VISIBLE);
						openTv.setText("点击收起");
						openIv.setImageResource(R.drawable.ic_arrow_blue_up);
						findViewById(R.id.guijiNewLayout).setVisibility(View.GONE);
					} else {
						listView.setVisibility(ListView.GONE);
						openTv.setText("点击展开");
						openIv.setImageResource(R.drawable.ic_arrow_blue_down);
						findViewById(R.id.guijiNewLayout).setVisibility(View.VISIBLE);
					}
					break;
				case R.id.operationBtn:
					pay();
					break;
				// Toggles the parent/child list; only the label and the arrow change with it.
				case R.id.ll_open:
					if (ll_zi_detail.getVisibility() == View.GONE) {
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
		openLayout.setOnClickListener(onClickListener);
		operationBtn.setOnClickListener(onClickListener);
		ll_open.setOnClickListener(onClickListener);
	}

	// 母子件处理
	private void setZiMuDetail() {
		String waybillType = recordCommBean.waybillType;
		waybillNum = recordCommBean.waybillNum ;

		// Only "normal" hides the block. Any other value, null included, shows it and requests the
		// list; only "parent" and "child" change the icon.
		if ("normal".equals(waybillType)) {
			// 普通运单
			ll_zimu_layout.setVisibility(View.GONE);
		} else {
			if ("parent".equals(waybillType)) { // 母件单
				iv_mu.setImageResource(R.drawable.icon_mu);
			} else if ("child".equals(waybillType)) { // 子件单
				iv_mu.setImageResource(R.drawable.icon_zi);
			}
			tv_mu_number.setText("运单编号：" + recordCommBean.waybillNum);
			
			// 根据运单编号查询子母件运单列表
			ll_zimu_layout.setVisibility(View.VISIBLE);
			// bindZiMuDate sends no request when the number is null.
			bindZiMuDate(waybillNum);

			// 点击单个数据转到详情界面

			ll_zi_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes ziMuDetailBeans, which is the same list the adapter was
					// built from after the own-waybill removal.
					ZiMuDetail ziMuDetail2 = ziMuDetailBeans.get(position); // 获取数据
					Intent intent = new Intent(RecordReceiveDetailActivity.this, ZiMuRecordReceiveDetailActivity.class);
					intent.putExtra("bean", ziMuDetail2);
					startActivity(intent);
				}
			});
		}
	}

	// 根据运单编号查询子母件列表
	private void bindZiMuDate(final String waybillNum) {
		if (waybillNum != null) {
			RequestParams params = new RequestParams();
			params.put("waybillNo", waybillNum);
			HttpUtil.get("/order/record_waybill_detail.jspa", params, new MyTextHttpResponseHandler() {
				@Override
				public void success(String result) {
					if (StringTool.isNotNull(result)) {
						ziMuDetailBeans = ZiMuDetail.parseJson(result);
						// The loop keeps the last matching index. If nothing matches, num stays 0
						// and the first entry is removed: for [A,B,C] and waybill B, B is dropped;
						// for waybill D, A is dropped.
						int num = 0 ;//用来接收需要移除的元素的下标
						if (ziMuDetailBeans != null && ziMuDetailBeans.size() > 0) {
							for (int i=0;i<ziMuDetailBeans.size();i++){
								if (waybillNum.equals(ziMuDetailBeans.get(i).number)){
									num = i ;
								}
							}
							ziMuDetailBeans.remove(num) ;
							detailListAdapter = new ZiMuDetailListAdapter(ziMuDetailBeans, RecordReceiveDetailActivity.this);
							ll_zi_detail.setAdapter(detailListAdapter);
							detailListAdapter.notifyDataSetChanged();
							// The adapter is already attached at this point, which
							// setListViewHeight needs because it reads the adapter from the view.
							setListViewHeight(ll_zi_detail) ;

						}
					} else {
						// An empty body gets the same toast as a network failure.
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
	 * 判断是否可以显示付款按钮
	 */
	public void judgeBtnStatus() {
		// 判断可付款状态
		if (!judgePayStatus(recordCommBean.waybillNum,String.valueOf(recordCommBean.refund), recordCommBean.paymentStatus + "", recordCommBean.paymentType, recordCommBean.transportMode, recordCommBean.isExpVitrualSales,recordCommBean.isSalesDepartment)) {
			operationBtn.setVisibility(View.GONE);
		} else if ("PAY_ARIIVE".equals(recordCommBean.paymentType)||"FC".equals(recordCommBean.paymentType)||"到付".equals(recordCommBean.paymentType)) {
			// The button shows only when judgePayStatus passes, the type is a cash-on-delivery
			// code and totalCharge is above zero; a charge of 0 hides it.
			if (recordCommBean.totalCharge > 0) {
				operationBtn.setVisibility(View.VISIBLE);
			}else{
				operationBtn.setVisibility(View.GONE);
			}
		} else {
			operationBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * 前往付款单
	 */
	public void pay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("waybill_no", recordCommBean.waybillNum);
		progressLayout.setVisibility(View.VISIBLE);
		// The CommonTool.isLogin() flag is passed with the request; the response is parsed as a
		// list of PayBean.
		HttpUtil.get(CommonTool.isLogin(), "/order/payment_check.jspa", params, new MyTextHttpResponseHandler() {
			@Override
			public void failure() {
				progressLayout.setVisibility(View.GONE);
			}

			@Override
			public void success(String result) {
				progressLayout.setVisibility(View.GONE);
				if (StringTool.isNotNull(result)) {
					ArrayList<PayBean> payBeans = (ArrayList<PayBean>) JsonUtil.paraseObject(result, new TypeToken<ArrayList<PayBean>>() {}.getType());
					// An empty or unparsable list does nothing and shows no toast.
					if (payBeans != null && payBeans.size() > 0) {
						PayBean payBean = payBeans.get(0);
						// The pay screen gets the same short city names as the route line.
						payBean.sendCity = getCity(recordCommBean.departureCityName);
						payBean.receiveCity = getCity(recordCommBean.destinationCityName);
						Intent intent = new Intent(RecordReceiveDetailActivity.this, PayActivity.class);
						intent.putExtra("payBean", payBean);
						// After payment, this screen updates in onResume through PayActivity's
						// static flag.
						startActivityForResult(intent, 1);
					}
				} else  {
					showToast("系统开小差,请稍后重试");
				}
			}
		});
	}

	@Override
	public void imgFininsh(int i, Bitmap result) {
		// Cases 1 and 2 set the receive and send portraits of the first entry, and cases 3 and 4
		// those of the second, so 3 and 4 need two parsed entries.
		switch (i) {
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

		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is static and shared. Clearing it here consumes it once, so the button is
		// hidden only on the first resume after it is raised.
		if (PayActivity.isRefresh) {
			operationBtn.setVisibility(View.GONE);
			PayActivity.isRefresh = false;
		}

	}
}
