/*
 * Shows one of three record lists picked by the "type" extra (0 send records, 1 receive records, 2
 * order records) and loads it page by page from the server. getData sends a request for the active
 * type, the success callback turns the JSON into beans and display maps, and judgeEmpty switches
 * between the list and the empty-state layout. A pull-down or a search runs clearData and then
 * fetches page 0 again, while a pull-up raises that type's page index first, and a failed request
 * lowers it back. Each type has a bean list and a map list filled in the same order, so a list
 * position picks the matching bean when an item is clicked.
 */
package com.brilarix.dpapp.ui.activity.home.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.RecordCommBean;
import com.brilarix.dpapp.domain.RecordSendOrderBean;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.brilarix.dpapp.ui.adapter.RecordListAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.dpapp.ui.view.refresh.PullToRefreshView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发货、收货、订单记录页面
 */
public class RecordActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private RecordListAdapter adapter;
	private TitleBar titleBar;
	private TextView orderTabTv;
	private TextView waybillTabTv;
	/**
	 * Chosen once in initView from the intent and never changed, so every branch in this class
	 * reads the same mode: 0 send, 1 receive, 2 order.
	 */
	private int type;

	private PullToRefreshView pullToRefreshView;
	private LinearLayout noHistoryLayout;
	private TextView noHistoryTv;
	private ImageView noHistoryIv;
	private ListView listview;

	private int sendListType = 0;

	/**
	 * Zero-based page numbers, one per type, sent as page_index. Only the active type's index
	 * changes, through onFooterRefresh, the failure callbacks and clearData.
	 */
	public int receivePageIndex = 0;
	public int orderPageIndex = 0;
	public int waybillPageIndex = 0;
	/**
	 * Sent as page_size with every request, so each pull-up asks for up to 5 more records.
	 */
	public int pageSize = 5;
	
	/**
	 * Parsed beans for each type. Item clicks read them by list position, so they must grow in
	 * step with the map lists below.
	 */
	public ArrayList<RecordCommBean> receiveRecordBeans = new ArrayList<RecordCommBean>();
	public ArrayList<RecordSendOrderBean> recordSendOrderBeans = new ArrayList<RecordSendOrderBean>();
	public ArrayList<RecordCommBean> recordSendWayBillBeans = new ArrayList<RecordCommBean>();
	
	/**
	 * Display rows for each type, built from the beans in the same order. The adapter in
	 * setAdapter is bound to one of these lists, so changes show after notifyDataSetChanged.
	 */
	public ArrayList<HashMap<String, String>> receiveRecordDatas = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> recordSendOrderDatas = new ArrayList<HashMap<String, String>>();
	public ArrayList<HashMap<String, String>> recordSendWayBillDatas= new ArrayList<HashMap<String, String>>();
	private EditText searchKeywordEt;
	private String searchKeyword;
	private LinearLayout ll_search;
	
	/**
	 * 订单的翻页标识
	 */
	public boolean orderFlag = true;
	/**
	 * 运单的翻页标识
	 */
	public boolean waybillFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before getData, which reads the search box and page indices and
		// updates views from its callbacks.
		setContentView(R.layout.activity_home_record);
		// 初始化视图
		initView();

		// 模拟刷新
		pullToRefreshView.onHeaderRefreshBegin();
		// 获取数据
		getData();
		// 设置监听器
		setListener();
	}

	public void initView() {
		// A missing extra falls back to 0, which gives the send-record title, adapter and request.
		type = getIntent().getIntExtra("type", 0);
		titleBar = (TitleBar) this.findViewById(R.id.titleBar);
		// 0 gives the send-record title, 1 the receive-record title, and any other value the
		// order-record title.
		titleBar.showView(type == 0 ? "发货记录" : (type == 1 ? "收货记录" : "订单记录"),R.drawable.ic_arrow_left);
		// 菜单显示
		orderTabTv = (TextView) this.findViewById(R.id.orderTabTv);
		waybillTabTv = (TextView) this.findViewById(R.id.waybillTabTv);
		// 下拉上拉
		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// 无记录布局
		noHistoryLayout = (LinearLayout) this.findViewById(R.id.noHistoryLayout);
		// 无记录提示文字
		noHistoryTv = (TextView) this.findViewById(R.id.noHistoryTv);
		// 无发货/收货记录图片
		noHistoryIv = (ImageView) this.findViewById(R.id.noHistoryIv);
		ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
		searchKeywordEt = (EditText) this.findViewById(R.id.searchKeywordEt);
		// 发货、收货记录列表
		listview = (ListView) this.findViewById(R.id.recordList);

		// 适配器
		setAdapter();
	}

	/**
	 * Binds the adapter to the map list of the active type, with true passed only for order
	 * records. For a type outside 0 to 2 no adapter is created, and the later
	 * adapter.notifyDataSetChanged calls in the success callbacks have nothing to call it on.
	 */
	public void setAdapter() {
		if (type == 1) {
			adapter = new RecordListAdapter(this, type,
					receiveRecordDatas,false);
			listview.setAdapter(adapter);
		} else if (type == 2) {
			adapter = new RecordListAdapter(this, type,recordSendOrderDatas,true);
			listview.setAdapter(adapter);
		}else if(type == 0){
			adapter = new RecordListAdapter(this, type,recordSendWayBillDatas,false);
			listview.setAdapter(adapter);
		}
	}

	/**
	 * 获取数据
	 */
	public void getData() {
		// When ll_search is not found, searchKeyword keeps its earlier value, which is null before
		// the first search, and that value is what gets sent as keywords.
		if(ll_search!=null){
			searchKeyword = searchKeywordEt.getText().toString().trim();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_size", pageSize + "");
		params.put("keywords", searchKeyword);
		//收货记录
		if (type == 1) {
			params.put("status", "");
			params.put("receiverMobilePhone", "");
			params.put("page_index", receivePageIndex + "");
			// The callbacks run when the request ends, so both refresh indicators are closed on
			// success and on failure.
			HttpUtil.get(true, "/order/record_receive_list.jspa",params,
					new MyTextHttpResponseHandler() {
						@Override
						public void failure() {
							pullToRefreshView.onFooterRefreshComplete();
							pullToRefreshView.onHeaderRefreshComplete();
							// Undoes the increment from onFooterRefresh so the next pull-up asks
							// for the same page again. For example, index 2 fails and drops to 1,
							// and the next pull-up sends 2 again. Page 0 is never lowered below 0.
							if (receivePageIndex > 0) {
								receivePageIndex--;
							}
							judgeEmpty();
						}

						@Override
						public void success(String detail) {
							// Parsing comes before judgeEmpty, because the empty check reads the
							// map list that setReceiveData has just grown.
							setReceiveData(detail);
							judgeEmpty();
							adapter.notifyDataSetChanged();
							pullToRefreshView.onFooterRefreshComplete();
							pullToRefreshView.onHeaderRefreshComplete();
						}
					});
		} else {
			
			params.put("status", "");
			// Both the order and the send branches start from orderPageIndex. In the send branch a
			// later put on the same key replaces it with waybillPageIndex.
			params.put("page_index", orderPageIndex + "");
			//订单记录
			if (type == 2) {
				params.put("poster_uid", "");
				HttpUtil.get(true, "/order/poster_list_order.jspa",params,
						new MyTextHttpResponseHandler() {
							@Override
							public void failure() {
								orderFlag = true;
								pullToRefreshView.onFooterRefreshComplete();
								pullToRefreshView.onHeaderRefreshComplete();
								if (orderPageIndex > 0) {
									orderPageIndex--;
								}
								judgeEmpty();
							}

							@Override
							public void success(String detail) {
								orderFlag = true;
								setSendOrderData(detail);
								judgeEmpty();
								adapter.notifyDataSetChanged();
								pullToRefreshView.onFooterRefreshComplete();
								pullToRefreshView.onHeaderRefreshComplete();
							}
						});
				//发货记录
			} else if (type == 0) {
				params.put("posterMobilePhone", "");
				// HashMap.put replaces the page_index value set above, so send records are paged
				// by waybillPageIndex.
				params.put("page_index", waybillPageIndex + "");
				HttpUtil.get(true, "/order/record_post_list.jspa",params,
						new MyTextHttpResponseHandler() {
							@Override
							public void failure() {
								waybillFlag = true;
								pullToRefreshView.onFooterRefreshComplete();
								pullToRefreshView.onHeaderRefreshComplete();
								if (waybillPageIndex > 0) {
									waybillPageIndex--;
								}
								judgeEmpty();
							}

							@Override
							public void success(String detail) {
								waybillFlag = true;
								setSendWayBillData(detail);
								judgeEmpty();
								adapter.notifyDataSetChanged();
								pullToRefreshView.onFooterRefreshComplete();
								pullToRefreshView.onHeaderRefreshComplete();
							}
						});
			}
		}
	}
	/**
	 * 设置收货记录数据源
	 * @param detail
	 */
	public void setReceiveData(String detail){
		// Stays null when detail is empty or cannot be parsed, and then no beans and no rows are
		// added, so a failed parse leaves the list as it was.
		ArrayList<RecordCommBean> tempBeans = null;
		if (StringTool.isNotNull(detail)) {
			// json转对象
			tempBeans = (ArrayList) JsonUtil.paraseObject(
					detail,
					new TypeToken<ArrayList<RecordCommBean>>() {
					}.getType());
			// Beans are appended before rows are built from the same tempBeans, which keeps bean
			// index i and row index i pointing at the same record.
			if (tempBeans != null) {
				receiveRecordBeans.addAll(tempBeans);
			}
		}
		if (tempBeans != null) {
			for (int i = 0; i < tempBeans.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				RecordCommBean receiveRecordBean = tempBeans.get(i);
				map.put("time",StringTool.parseDateToString(receiveRecordBean.sendDate, "yyyy-MM-dd HH:mm:ss"));
				map.put("rightText", receiveRecordBean.shipperName);
				map.put("waybillNum", "运单号：" + receiveRecordBean.waybillNum);
				map.put("city1", receiveRecordBean.departureCityName);
				map.put("city2", receiveRecordBean.destinationCityName);
				map.put("status", StringTool.getStringByName(this,receiveRecordBean.wayBillState));
				map.put("daishou", "代收：" + receiveRecordBean.refund);
				// 到付类型才显示到付金额
				if("PAY_ARIIVE".equals(receiveRecordBean.paymentType)||"FC".equals(receiveRecordBean.paymentType)||"到付".equals(receiveRecordBean.paymentType)){
					// Only the three listed payment types show the total charge as the
					// collect-on-delivery amount. Any other type shows 0.0.
					map.put("daofu", "到付：" + receiveRecordBean.totalCharge);
				}else{
					map.put("daofu", "到付：" + "0.0");
				}
				map.put("waybillType",receiveRecordBean.waybillType);				
				receiveRecordDatas.add(map);
			}
		}		
	}
	/**
	 * 设置订单记录数据源
	 * @param detail
	 */
	public void setSendOrderData(String detail){
		ArrayList<RecordSendOrderBean> tempBeans=null;
		if (StringTool.isNotNull(detail)) {
			// json转对象
			tempBeans = (ArrayList) JsonUtil.paraseObject(detail,new TypeToken<ArrayList<RecordSendOrderBean>>() {
					}.getType());
			if (tempBeans != null) {
				recordSendOrderBeans.addAll(tempBeans);
			}
		}
		if (tempBeans != null) {
			for (int i = 0; i < tempBeans.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				RecordSendOrderBean recordSendOrderBean = tempBeans.get(i);
				map.put("time", StringTool.parseDateToString(recordSendOrderBean.createTime, "yyyy-MM-dd HH:mm:ss"));
				String strRightText = "";
				// The payment-status text is shown only when judgePayStatus accepts this record.
				// Its code is in BaseActivity, so the exact conditions are set there. Otherwise
				// rightText stays an empty string.
				if(judgePayStatus(recordSendOrderBean.waybillNumber, recordSendOrderBean.reviceMoneyAmount, null, recordSendOrderBean.paymentType, recordSendOrderBean.transportMode, recordSendOrderBean.isExpVitrualSales, recordSendOrderBean.isSalesDepartment)){
					strRightText = StringTool.getStringByName(this,
							"paycode" + recordSendOrderBean.paymentStatus);
				}
				map.put("rightText", strRightText);
				// An empty waybill number gives the label with nothing after it here, while the
				// send-record list writes "无" instead.
				map.put("waybillNum", "运单号：" + (StringTool.isNotNull(recordSendOrderBean.waybillNumber)?recordSendOrderBean.waybillNumber:""));
				map.put("orderNum", "订单号：" + StringTool.getNotNullStr(recordSendOrderBean.orderNumber));
				map.put("city1", getCity(recordSendOrderBean.contactCity));
				map.put("city2",getCity(recordSendOrderBean.receiverCustCity));
				map.put("status", StringTool.getStringByName(this,recordSendOrderBean.orderStatus));
				recordSendOrderDatas.add(map);
			}
		}		
	}
	/**
	 * 设置发货记录数据源
	 * @param detail
	 */
	public void setSendWayBillData(String detail){
		ArrayList<RecordCommBean> tempBeans=null;
		if (StringTool.isNotNull(detail)) {
			// json转对象
			tempBeans = (ArrayList) JsonUtil.paraseObject(detail,new TypeToken<ArrayList<RecordCommBean>>() {
					}.getType());
			if (tempBeans != null) {
				recordSendWayBillBeans.addAll(tempBeans);
			}
		}
		if (tempBeans != null) {
			for (int i = 0; i < tempBeans.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				RecordCommBean recordSendWayBillBean = tempBeans.get(i);
				map.put("time", StringTool.parseDateToString(recordSendWayBillBean.sendDate, "yyyy-MM-dd HH:mm:ss"));
				String strRightText = "";
				// Passes refund turned into a string, so a null refund reaches judgePayStatus as
				// the text "null".
				if(judgePayStatus(recordSendWayBillBean.waybillNum,recordSendWayBillBean.refund+"", null, recordSendWayBillBean.paymentType, recordSendWayBillBean.transportMode, recordSendWayBillBean.isExpVitrualSales, recordSendWayBillBean.isSalesDepartment)){
					strRightText = StringTool.getStringByName(this,
							"paycode" + recordSendWayBillBean.paymentStatus);
				}
				map.put("rightText", strRightText);				
				map.put("waybillNum", "运单号："+(StringTool.isNotNull(recordSendWayBillBean.waybillNum)?recordSendWayBillBean.waybillNum:"无"));
				map.put("orderNum", "订单号：" + StringTool.getNotNullStr(recordSendWayBillBean.orderNum));
				map.put("city1", getCity(recordSendWayBillBean.departureCityName));
				map.put("city2",getCity(recordSendWayBillBean.destinationCityName));
				map.put("status", StringTool.getStringByName(this,recordSendWayBillBean.wayBillState));
				map.put("waybillType",recordSendWayBillBean.waybillType);
				recordSendWayBillDatas.add(map);
			}
		}		
	}
	/**
	 * 取“-”后的城市名，含APP时返回空串
	 */
	public String getCity(String cityStr){
		if(StringTool.isNotNull(cityStr)){
			if(cityStr.contains("-")){
				// The -1 limit keeps trailing empty strings, so index 1 exists whenever a "-" is
				// present. For example, "广东-" splits to ["广东", ""], while without the limit it
				// would give one element.
				String strPosterCity[] = cityStr.split("-", -1);
				// Only the second part is used. For example, "广东省-深圳市-南山区" gives "深圳市", and a
				// second part that contains "APP" gives an empty string.
				if(StringTool.isNotNull(strPosterCity[1])&&strPosterCity[1].contains("APP")){
					cityStr = "";
				}else{
					cityStr = strPosterCity[1];
				}
			}
		}
		// Input without a "-", or an empty or null input, is returned unchanged.
		return cityStr;
					
	}
	
	/**
	 * 判断是否为空
	 */
	public void judgeEmpty() {
		ArrayList<HashMap<String, String>> maps = null;
		// The defaults cover send records. Order records also use this text and image, because
		// only type 1 replaces them.
		String strText = "您还没有发货记录";
		int drawableId = R.drawable.ic_record_no_send;

		// 收货记录
		if (type == 1) {
			maps = receiveRecordDatas;
			strText = "您还没有收货记录";
			drawableId = R.drawable.ic_record_no_receive;

			// 订单记录
		} else if (type == 2) {
			// This hide only lasts when the list is empty. When there is data, the branch below
			// shows the search bar again.
			ll_search.setVisibility(View.GONE);
			maps = recordSendOrderDatas;
			showLog("size="+recordSendOrderDatas.size());
			// 发货记录
		} else {
			maps = recordSendWayBillDatas;
		}
		// 如果有数据
		if (maps != null && maps.size() > 0) {
			// The search bar, the list and the empty layout are set together, so only one of the
			// list and the empty view is shown.
			ll_search.setVisibility(View.VISIBLE);
			noHistoryLayout.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
			showLog("show=");
		} else {// 没数据
			ll_search.setVisibility(View.GONE);
			noHistoryLayout.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.GONE);
			noHistoryIv.setImageResource(drawableId);
			noHistoryTv.setText(strText);
		}

	}

	private void setListener() {
		searchKeywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action reloads. Clearing the data first makes the
				// next page start at 0 for the new keyword.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 模拟刷新
					pullToRefreshView.onHeaderRefreshBegin();
					UiTool.hideKeyboard(RecordActivity.this);
					//清空数据源
					clearData();
					// 获取数据
					getData();
				}
				// Returning false leaves the action unconsumed, so the default handling of the
				// editor action still runs after the reload starts.
				return false;
			}
		});
		
		// listView点击监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(type==2){
					Intent intent = new Intent(RecordActivity.this,RecordSendDetailActivity.class);
					// The position is used straight as a bean index, which relies on the bean list
					// and the adapter's map list having the same order and length.
					intent.putExtra("bean", recordSendOrderBeans.get(position));
					intent.putExtra("waybillId", recordSendOrderBeans.get(position).waybillNumber);
					intent.putExtra("sendCity", getCity(recordSendOrderBeans.get(position).contactCity));
					intent.putExtra("receiveCity", getCity(recordSendOrderBeans.get(position).receiverCustCity));
					intent.putExtra("type", type);
					startActivity(intent);
				}else if(type==0){
					Intent intent = new Intent(RecordActivity.this,RecordSendDetailActivity.class);
					intent.putExtra("bean", recordSendWayBillBeans.get(position));
					intent.putExtra("waybillId", recordSendWayBillBeans.get(position).waybillNum);
					intent.putExtra("sendCity", getCity(recordSendWayBillBeans.get(position).departureCityName));
					intent.putExtra("receiveCity", getCity(recordSendWayBillBeans.get(position).destinationCityName));
					intent.putExtra("type", type);
					startActivity(intent);
				} else {
					//点击收货记录的某一条明细
					Intent intent = new Intent(RecordActivity.this,RecordReceiveDetailActivity.class);
					// Receive records open a different detail page and send only the bean, without
					// the waybill and city extras.
					intent.putExtra("bean", receiveRecordBeans.get(position));
					startActivity(intent);
				}	
			}
		});
		
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page index goes up before getData reads it. A failure then lowers it again, so a
		// failed pull-up does not skip a page.
		if (type == 1) {
			receivePageIndex++;
		} else if (type == 2) {
			orderPageIndex++;
		} else {
			waybillPageIndex++;
		}
		// 获取数据
		getData();
	}
	/**
	 * A pull-down always reloads from page 0, because clearData resets the active type's index and
	 * empties its lists.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//清空数据源
		clearData();
		// 获取数据
		getData();
	}

	/**
	 * 清空数据源
	 */
	public void clearData() {
		// Only the active type's index and lists are reset, so the other types keep their data.
		if (type == 1) {
			receivePageIndex = 0;
			receiveRecordDatas.clear();
			receiveRecordBeans.clear();
		} else if (type == 2) {
			orderPageIndex = 0;
			recordSendOrderDatas.clear();
			recordSendOrderBeans.clear();
		} else {
			waybillPageIndex = 0;
			recordSendWayBillDatas.clear();
			recordSendWayBillBeans.clear();
		}
		// Telling the adapter at once removes the old rows from the screen before the new request
		// comes back. The null check covers a type for which setAdapter created no adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads when the payment page or the detail page has raised its static flag.
		if (PayActivity.isListRefresh||RecordSendDetailActivity.isCancelOrder) { // 如果需要再刷新下列表
			pullToRefreshView.onHeaderRefreshBegin();
			clearData();
			getData();
		}
		// Both flags are cleared after the check, so one change on those pages causes only one
		// reload here.
		PayActivity.isListRefresh = false;
		RecordSendDetailActivity.isCancelOrder=false;
	}

}
