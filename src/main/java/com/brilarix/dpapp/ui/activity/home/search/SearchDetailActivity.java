/*
 * Shows the tracking detail of one waybill from data passed in the launching Intent: the waybill
 * type, its number and a list of detail beans. Only the first one or two beans are used; their
 * shipping records are merged into one list that the adapter shares, so notifying the adapter is
 * enough to show changes. Employee portraits arrive through imgFininsh and are stored on those
 * beans before the list is refreshed. Tapping the parent/child row asks the server for related
 * waybills, with waybillFlag allowing one request at a time, and opens ZiMuDetailActivity with the
 * results.
 */
package com.brilarix.dpapp.ui.activity.home.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.EmployeeBean;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.OrderDetailRecordBean;
import com.brilarix.dpapp.domain.ZiMuDetail;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.SearchDetailListAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

public class SearchDetailActivity extends BaseActivity {
	private  TitleBar    titleBar; //标题栏
	private	 TextView	 orderIdTv; //订单Id
	private	 TextView	 orderStatusTv; //物流状态
	private  ListView	 listView; //物流详细列表
	private	 SearchDetailListAdapter	 adapter; //适配器
	private	 RelativeLayout	 progressLayout;	//进度条
	private	 ArrayList<OrderDetailBean>	 orderDetailBeans;
	/** * 物流信息架构中的单个信息 */
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();
	private ImageView iv_child;
	private ImageView iv_parent;
	/**
	 * Holds the "waybillType" extra. "normal" hides both badges and blocks the parent/child query,
	 * "parent" and "child" choose the badge image, and any other value, null included, leaves the
	 * badges as the layout sets them.
	 */
	private String waybillType; //判断出是是父件和子件和是普通运单
    private String orderId;
    /** 子母件查询的接口是否已返回的标识  true表示可以查询,false不可以继续查询*/
    private boolean waybillFlag = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_searchdetail);
		initView();
		// getData must run after initView because it changes the badge views that initView looks
		// up.
		getData();
	}

	
	/**
	 * 初始化当前界面的控件
	 */
	public void initView(){
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("运单轨迹",R.drawable.ic_arrow_left);
		orderIdTv = (TextView) findViewById(R.id.orderIdTv);
		orderStatusTv = (TextView) findViewById(R.id.orderStatusTv);
		listView = (ListView) findViewById(R.id.searchDetailList);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		iv_child = (ImageView) findViewById(R.id.iv_child);
		iv_parent = (ImageView) findViewById(R.id.iv_parent);
		RelativeLayout  rl_search_zimu = (RelativeLayout) findViewById(R.id.rl_search_zimu);
		rl_search_zimu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if("normal".equals(waybillType)){
					
					ToastUtil.showToast(SearchDetailActivity.this, " 亲！此运单不是子母件,无法查询");
				}else{
					// orderId is set in getData, which runs before any tap can reach this
					// listener.
					getZiMuData(progressLayout,orderId);
				}
			}
		});
	}
	
	/**
	 * 获取上一个界面传来的数据并显示
	 */
	private void getData() {
		
		waybillType = getIntent().getStringExtra("waybillType");
		showLog("success22222="+waybillType);
		if("normal".equals(waybillType)){
			iv_child.setVisibility(View.GONE);
			iv_parent.setVisibility(View.GONE);
		}else if("parent".equals(waybillType)){
			iv_parent.setVisibility(View.VISIBLE);
			iv_child.setVisibility(View.VISIBLE);
			iv_child.setImageResource(R.drawable.icon_mu);
		}else if ("child".equals(waybillType)) {
			iv_parent.setVisibility(View.VISIBLE);
			iv_child.setVisibility(View.VISIBLE);
			iv_child.setImageResource(R.drawable.icon_zi);
		}
		orderId = getIntent().getStringExtra("orderId");
		orderDetailBeans = (ArrayList<OrderDetailBean>) getIntent().getSerializableExtra("beans");
		if (orderDetailBeans != null && orderDetailBeans.size()>0) {
			// Gives the first one or two beans a sendEmployee, so the tag 2 and 4 cases in
			// imgFininsh have an object to write the portrait into.
			orderDetailBeans.get(0).sendEmployee = new EmployeeBean();
			if(orderDetailBeans.size() >= 2){
				orderDetailBeans.get(1).sendEmployee = new EmployeeBean();
			}
		}
		// The adapter is given the same orderDetailRecordBeans list that bindData fills later, so
		// bindData needs no new adapter.
		adapter = new SearchDetailListAdapter(SearchDetailActivity.this, orderId, orderDetailBeans, orderDetailRecordBeans);
		
		// With a null or empty list, the list view gets no adapter and both header texts stay
		// empty.
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			listView.setAdapter(adapter);
			
			/**
			 * 当orderDetailBeans的长度为1的时候，则只有一条派件信息，当orderDetailBeans的长度为2的时候
			 * 则说明有两条以上的派件消息
			 */
			loadEmployeeData(orderDetailBeans, orderDetailRecordBeans, adapter);
			bindData();
		}
	}
	
	/**
	 * 显示数据
	 */
	private void bindData() {
		if (orderDetailBeans != null || orderDetailBeans.size() > 0) {
			orderIdTv.setText("运单编号："+orderId);
			orderStatusTv.setText(Html.fromHtml("物流状态：" + "<font color='#fcaf2b'>"
					+ orderDetailBeans.get(0).status+"</font>"));
			if (orderDetailBeans != null && orderDetailBeans.size()>0) { //说明有返回数据
				// The first bean's records come first. If that bean has a fetcher_employee_id, a
				// marker row follows with "receive1" as status_name and remark and the id in
				// other. For example, two beans each with 3 records and a fetcher id give 3+1+3+1
				// = 8 rows.
				orderDetailRecordBeans.addAll(orderDetailBeans.get(0).shipping_record);
				if (StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)) {
					OrderDetailRecordBean object = new OrderDetailRecordBean();
					object.status_name = "receive1";
					object.remark = "receive1";
					object.other = orderDetailBeans.get(0).fetcher_employee_id;
					orderDetailRecordBeans.add(object);
				}
				// Any beans after the second are ignored.
				if(orderDetailBeans.size() >= 2){
					orderDetailRecordBeans.addAll(orderDetailBeans.get(1).shipping_record);
					if (StringTool.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)) {
						OrderDetailRecordBean object = new OrderDetailRecordBean();
						object.status_name = "receive2";
						object.remark = "receive2";
						object.other = orderDetailBeans.get(1).fetcher_employee_id;
						orderDetailRecordBeans.add(object);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 图片加载完成
	 * 
	 * @param tag
	 *            图片标签
	 * @param result
	 *            图片
	 */
	@Override
	public void imgFininsh(int tag, Bitmap result) {
		// The tag selects the bean and the role. Tags 1 and 2 are the receive and send employee of
		// the first bean, and 3 and 4 are those of the second. Any other tag only refreshes the
		// list.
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
		default:
			break;
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 查询子母件的运单信息
	 * @param progressLayout 请求数据时，显示进度条
	 */
	private void getZiMuData(final View progressLayout,  final String shipping_no) {
		/** 联网请求获取运单信息  **/
		RequestParams params = new RequestParams();
		// A blank number, or a request that is still pending, makes the tap do nothing, with no
		// toast.
		if(StringTool.isNotNull(shipping_no) && waybillFlag){
			if (progressLayout != null) {
				progressLayout.setVisibility(View.VISIBLE);
			}
			params.put("waybillNo", shipping_no);
			// The flag is cleared before sending and set again in both failure and success, so
			// taps made while waiting are ignored.
			waybillFlag = false;
			HttpUtil.get("/order/record_waybill_detail.jspa", params, new MyTextHttpResponseHandler() {

				@Override
				public void failure() {
					if (progressLayout != null) {
						progressLayout.setVisibility(View.GONE);
					}
					waybillFlag = true;
				}

				@Override
				public void success(String detail) {
					waybillFlag = true;
					// Results are handled only while the progress layout is still showing.
					// Otherwise the response is dropped, but queries are already enabled again.
					if (progressLayout != null && progressLayout.getVisibility() != View.GONE) {
						progressLayout.setVisibility(View.GONE);
						showLog("success="+detail);
						if(StringTool.isNotNull(detail)){
							// A non-empty result is forwarded as the "beans" extra, which is the
							// key ZiMuDetailActivity reads, with the queried number as "orderId".
							ArrayList<ZiMuDetail>	 ziMuDetailBeans = ZiMuDetail.parseJson(detail);
							if(ziMuDetailBeans != null && ziMuDetailBeans.size()>0){
								Intent intent = new Intent(SearchDetailActivity.this, ZiMuDetailActivity.class);
								intent.putExtra("beans", ziMuDetailBeans);
								intent.putExtra("orderId", shipping_no);
								startActivity(intent);
							}else{
								showToast("没有查询到相关的子母件运单信息");
							}
						}else{
							showToast("没有查询到相关的子母件运单信息");
						}
					}
				}
			});
		}
	}

}
