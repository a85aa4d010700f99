/*
 * Shows the user's waybills in one pull-to-refresh list and switches between a posted list and a
 * received list by swapping adapters when a tab button is tapped. Both lists load one page at a
 * time: doRefresh and doMore set pageIndex and call getData, which sends a GET tagged 100 or 200.
 * The reply comes back to handler, where msg.arg1 picks which list to append to. A long press
 * stores the row in deleteIndex and asks for confirmation before a remove request tagged 300 or
 * 400; handler drops that row only if the reply's detail is true. Time spent on each tab is
 * reported through WebDataRequest.doPost on pause and on every tab change.
 */
package com.brilarix.ecappactivites.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.pay.PayConfirmActivity;
import com.brilarix.ecappdatamodel.PostedWaybillModel;
import com.brilarix.ecappdatamodel.ReceivedWaybillModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运单管理
 */
public class MyWayBillFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	/**
	 * Root view inflated in onCreateView; viewDidLoad looks up every other view from it, so none
	 * of the view fields exist before that.
	 */
	private View layout;
    /**
     * changeTab restyles the children at the old and new type indexes, so the order of the
     * children must match the tab tags 0 and 1.
     */
    private LinearLayout tabContainer;
	
	private EditText etKeyWords;
	private LinearLayout loadingView;
	/**
	 * Pull-to-refresh wrapper; listView below is the ListView inside it, which carries the
	 * adapters and row listeners.
	 */
	private PullToRefreshListView myListView; 
    private ListView listView;
	/**
	 * Image that showEmpty and changeTab show or hide depending on whether the current tab's list
	 * has rows.
	 */
	private ImageView dataEmpty;
	
	// 数据对象
	public int type = 0; // 当前结果类型：0已寄运单、1已收运单
	private PostedListAdapter postedAdapter; // 已寄运单适配器
	private ArrayList<PostedWaybillModel> postedList; // 已寄数据集合
	private ReceivedListAdapter receivedAdapter; // 已收运单适配器
	private ArrayList<ReceivedWaybillModel> receivedList; // 已收数据集合
	
	// 辅助变量
	private int pageIndex = 0;
	private int otherPageIndex = 0; // page index of the tab that is not shown
	/**
	 * Rows asked for per request, sent as page_size; each doMore asks for the next block of this
	 * many.
	 */
	private int pageSize = 10;
	/**
	 * Start of the current viewing interval in AppHelper's double time form, reset on resume and
	 * on each tab change, so each report covers only the time since the previous one.
	 */
	private double actDate;
	private double endDate;
	
	@Override public void onResume() {
		super.onResume();
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		MobclickAgent.onPageStart("MyWayBillFragment");
	}
	
	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyWayBillFragment");
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
      // Reports the interval under type + 103, which gives 103 for the posted tab and 104 for the
      // received tab.
      WebDataRequest.doPost((int) type + 103, actDate, endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is inflated and viewDidLoad is skipped, so the view
		// fields stay unset.
		if (container == null) {
			return null;
		}
		
		layout = inflater.inflate(R.layout.fragment_my_waybill, container, false);

		viewDidLoad();
		
		return layout;
	}
	
	public void viewDidLoad() {
		// 导航条
        tabContainer = (LinearLayout)layout.findViewById(R.id.myWaybill_tabContainer);
		Button btnPosted = (Button)layout.findViewById(R.id.myWaybill_postedBtn);
		btnPosted.setOnClickListener(this);
		Button btnReceived = (Button)layout.findViewById(R.id.myWaybill_receivedBtn);
		btnReceived.setOnClickListener(this);
		// 搜索框
		etKeyWords = (EditText)layout.findViewById(R.id.myWaybill_keyWords);
		etKeyWords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_NULL, which is sent for the Enter key, starts a search. Returning false
				// lets the default editor handling run as well.
				if (actionId == EditorInfo.IME_NULL) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// setRefreshing(true) fires onPullDownToRefresh, so a search goes
							// through doRefresh and starts again from page 0 instead of appending.
							myListView.setRefreshing(true);
						}
					}, 500);
					AppHelper.HideSoftPad(getActivity());
				}
				return false;
			}
		});
		// 列表
		myListView = (PullToRefreshListView)layout.findViewById(R.id.myWaybill_listView);
		// Only pull-down works until the first reply arrives; handler then switches to BOTH, which
		// enables pull-up for doMore.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = myListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
		
        // 已寄运单
		postedList = new ArrayList<PostedWaybillModel>();
		postedAdapter = new PostedListAdapter(getActivity(), postedList);

		// 已收运单
		receivedList = new ArrayList<ReceivedWaybillModel>();
		receivedAdapter = new ReceivedListAdapter(getActivity(), receivedList);
		
		// The posted adapter goes first because type starts at 0.
		listView.setAdapter(postedAdapter);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				doMore();		
			}
        });
		
		// The first load also goes through setRefreshing, so the list shows its refresh header
		// while page 0 is fetched.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myListView.setRefreshing(true);
			}
		}, 500);
		
		dataEmpty = (ImageView)layout.findViewById(R.id.myWaybill_listEmpty);
		loadingView = (LinearLayout) layout.findViewById(R.id.loading_view);
	}
	
	/**
	 * The tapped button's tag is its tab number; a tag that is not numeric makes parseInt throw.
	 * Any refresh in progress is ended first, but a reply that arrives later is still appended to
	 * the list named by its tag.
	 */
	public void changeTab(View sender) {
		if (myListView.isRefreshing()) {
			myListView.onRefreshComplete();
		}
		
		int tag = Integer.parseInt(sender.getTag().toString());
        dataEmpty.setVisibility(View.GONE);

		// Tapping the tab already shown only hides the empty image.
		if (tag != type) {
			// 上报时间
			endDate = AppHelper.getDoubleFromDateTime(new Date());
			WebDataRequest.doPost((int) type + 103, actDate, endDate);
			// The report ends the old tab's interval and starts the new one at the same instant.
			actDate = endDate;
            tabContainer.getChildAt(type).setBackgroundResource(R.drawable.login_btn_selected_bg);
			type = tag;
            tabContainer.getChildAt(type).setBackgroundResource(R.drawable.login_btn_bg);
			// Swapping keeps each tab's page: with posted on page 2 and received on page 0,
			// switching to received makes pageIndex 0 and stores 2 in otherPageIndex.
			int oldPageIndex = pageIndex;
			pageIndex = otherPageIndex;
			otherPageIndex = oldPageIndex;

			// 隐藏、显示数据
			if (type == 0) {
				etKeyWords.setHint("输入运单号、收件人、手机、到达城市");
				dataEmpty.setImageResource(R.drawable.img_posted_empty);
				listView.setAdapter(postedAdapter);
			}
			else {
				etKeyWords.setHint("输入运单号、发件人、手机、出发城市");
				dataEmpty.setImageResource(R.drawable.img_received_empty);
				listView.setAdapter(receivedAdapter);
			}
			
            // Only a tab whose list is empty is reloaded on a switch; a list that has rows keeps
            // its data and its page.
            if ((postedList.size() == 0 && type == 0) || (receivedList.size() == 0 && type == 1)) {
            	myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	myListView.setRefreshing(true);
                    }
                }, 500);
            }
		}
	}
	
	/**
	 * Builds the URL for the current tab and page, with the keywords passed through
	 * AppHelper.filterStr. The received list also sends the phone number from AppConfig. Tag 100
	 * or 200 is what handler checks in msg.arg1.
	 */
	public void getData(){
        dataEmpty.setVisibility(View.GONE);
		
		String url = "";
		int tag = 0;
		String keywords = etKeyWords.getText().toString();
		
		if (type == 0) {
			tag = 100;
			url = String.format("/order/poster_list.jspa?page_index=%d&page_size=%d&keywords=%s&version=%s", 
                    pageIndex, pageSize, AppHelper.filterStr(keywords), AppHelper.getVersionName());
		}
		else {
			tag = 200;
			url = String.format("/order/received_list.jspa?page_index=%d&page_size=%d&receiver_mobile_phone=%s&keywords=%s&version=%s", 
                    pageIndex, pageSize, AppConfig.sharedInstance().MobilePhone, AppHelper.filterStr(keywords), AppHelper.getVersionName());
		}
		WebDataRequest.requestGet(tag, handler, url);
	}
	
    /**
     * Clears only the current tab's list but notifies both adapters; otherPageIndex is left alone.
     */
    public void doRefresh(){
        pageIndex = 0;            
        if (type == 0) 
            postedList.clear();
        else 
            receivedList.clear();
        postedAdapter.notifyDataSetChanged();
        receivedAdapter.notifyDataSetChanged();
        getData();
    }
    
    /**
     * The index is raised before the request. If the request fails, handler lowers it again, so 2
     * becomes 3 and falls back to 2, and the next pull asks for the same page.
     */
    public void doMore(){
        pageIndex++;
        getData();
    }
	
	/**
	 * List index chosen by a long press. It is read by the confirm button and again by handler for
	 * tags 300 and 400, so it must not change while a delete is running.
	 */
	private int deleteIndex = 0;
	public void deleteItem(int index) {
		deleteIndex = index;
		showDelDialog();
	}
	
	public void showDelDialog() {
		
		// show() comes before setContentView so the custom layout replaces the dialog's own
		// content.
		final Dialog myDialog = new AlertDialog.Builder(getActivity()).create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.public_my_dialog);
		
		TextView tvContent = (TextView)window.findViewById(R.id.myDialog_content);
		tvContent.setText("确定要删除该选项吗？");
		
		Button btnConfitm = (Button)window.findViewById(R.id.myDialog_confirm);
		btnConfitm.setText("确定");
		btnConfitm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				
				int tag = 0;
				String url = "";
				// The URL is chosen from type at the moment of the tap. A posted removal sends the
				// order and shipping numbers; a received removal sends only the waybill number.
				if (type == 0) {
					tag = 300;
					url =  String.format("/order/poster_remove.jspa?order_no=%s&shipping_no=%s", postedList.get(deleteIndex).OrderNumber, postedList.get(deleteIndex).WaybillNumber);
				}
				else {
					tag = 400;
					url = String.format("/order/receiver_remove.jspa?shipping_no=%s", receivedList.get(deleteIndex).WaybillNo);
				}
				
				// The loading overlay stays until handler hides it, which it does for any reply,
				// failed or not.
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(tag, handler, url);
			}
		});
		
		Button btnCancel = (Button)window.findViewById(R.id.myDialog_cancel);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
		
	}
	
	/**
	 * Handles the replies to every request made here. msg.arg1 carries the request tag, and a
	 * nonzero msg.what is treated as a failure.
	 */
	private android.os.Handler handler = new android.os.Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			String responseTxt = msg.getData().getString("ResponseText");
	        if (myListView.isRefreshing()) {
	        	myListView.onRefreshComplete();
	        	// After the first reply the list allows both pull directions, which enables
	        	// loading more pages.
	        	myListView.setMode(PullToRefreshBase.Mode.BOTH);
	        }
			
	        loadingView.setVisibility(View.GONE);
			// A failed list page rolls pageIndex back, but never below 0. A failed delete simply
			// returns and leaves the row in place.
			if (msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseTxt)) {
	            if ((msg.arg1 == 100 || msg.arg1 == 200) && pageIndex > 0) {
	                pageIndex--;
	            }
	            return;
	        }
			
			JSONObject jObj = WebDataRequestHelper.getJsonObject(responseTxt);
			if (!WebDataRequestHelper.validateJsonObject(jObj, getActivity())) 
			    return;
			 
			try {
				switch (msg.arg1){
				case 100:
					// Rows are appended, so page 0 must come after the clear in doRefresh or rows
					// would repeat.
					JSONArray pArray = jObj.getJSONArray("detail");
					PostedWaybillModel pModel = null;
					for (int i = 0;i < pArray.length();i++) {
						pModel = new PostedWaybillModel();
						pModel.loadWithJson(pArray.getJSONObject(i));
						postedList.add(pModel);
					}
					postedAdapter.notifyDataSetChanged();
					showEmpty();
					break;
				case 200:
					JSONArray rArray = jObj.getJSONArray("detail");
					ReceivedWaybillModel rModel = null;
					for (int i = 0; i < rArray.length(); i++) {
						rModel = new ReceivedWaybillModel();
						rModel.loadWithJson(rArray.getJSONObject(i));
						receivedList.add(rModel);
					}
					receivedAdapter.notifyDataSetChanged();
					showEmpty();
					break;
				case 300:
					// optBoolean gives false when detail is missing or not true, and then the row
					// is kept.
					if (jObj.optBoolean("detail")) {
						postedList.remove(deleteIndex);
						postedAdapter.notifyDataSetChanged();
						showEmpty();
					}
					break;
				case 400:
					if (jObj.optBoolean("detail")) {
						receivedList.remove(deleteIndex);
						receivedAdapter.notifyDataSetChanged();
						showEmpty();
					}
					break;
				} 

			}catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Checks only the list of the tab now shown, so a reply for the other tab can hide or show the
	 * image for the wrong list.
	 */
	private void showEmpty() {
		if ((type == 0 && postedList.size() == 0) || (type == 1 && receivedList.size() == 0)) {
			 dataEmpty.setVisibility(View.VISIBLE);
		}
		else {
			 dataEmpty.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myWaybill_postedBtn:
			changeTab(v);
			break;
		case R.id.myWaybill_receivedBtn:
			changeTab(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * List index of the last tapped row; onActivityResult uses it to mark that row as paid when it
	 * sees request or result code 800 or 1000.
	 */
	int listPosition=0;
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (type == 0) {
			Intent newpage = new Intent(getActivity(), MyWaybillDetailActivity.class);
			// The code takes the row one below the clicked position as the index into the list;
			// long press uses the same offset.
			PostedWaybillModel pModel = postedList.get(position-1);
			// A posted row with no waybill number uses its own list index as the request code, so
			// onActivityResult can find the row to mark CANCEL.
			if (AppHelper.isNullOrEmpty(pModel.WaybillNumber)) {
				Session.getSession().put("SelectedPosted", pModel);
				newpage.putExtra("paymentStatus", pModel.paymentStatus);
				newpage.putExtra("ShippingNo", "");
				getActivity().startActivityForResult(newpage, position-1);
			}
			else {
				Session.getSession().put("SelectedPosted", pModel);
				newpage.putExtra("paymentStatus", pModel.paymentStatus);
				newpage.putExtra("TransportMode", pModel.TransportMode);
				newpage.putExtra("PaymentType", pModel.PaymentType);
				newpage.putExtra("ShippingNo", pModel.WaybillNumber);
				newpage.putExtra("isExpVitrualSales", pModel.isExpVitrualSales);
				newpage.putExtra("isSalesDepartment", pModel.isSalesDepartment);
				getActivity().startActivityForResult(newpage,800);
			}
		}
		else {
			// Received rows always use request code 1000 and send type 2 to the follow screen.
			Intent newpage = new Intent(getActivity(), WaybillFollowActivity.class);
			newpage.putExtra("paymentStatus", receivedList.get(position-1).paymentStatus);
			newpage.putExtra("WaybillNo", receivedList.get(position-1).WaybillNo);
			newpage.putExtra("money", receivedList.get(position-1).TotalAmount);
			newpage.putExtra("isExpVitrualSales", receivedList.get(position-1).isExpVitrualSales);
			newpage.putExtra("isSalesDepartment", receivedList.get(position-1).isSalesDepartment);
			newpage.putExtra("type", 2);
			getActivity().startActivityForResult(newpage,1000);
		}
		listPosition =(position - 1);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code is a row index from the no-waybill path. For example, row 3 is
		// opened with code 3, and a RESULT_OK sets postedList.get(3).OrderStatus to "CANCEL".
		if (resultCode == Activity.RESULT_OK && requestCode != 800 && requestCode != 1000) {
			postedList.get(requestCode).OrderStatus = "CANCEL";
			postedAdapter.notifyDataSetChanged();
		}
		// Runs on request code 800 or result code 800. It reads the static aliPay and wixinPay
		// flags from PayConfirmActivity and sets paymentStatus 10 on row listPosition.
		if (requestCode==800 || resultCode==800) {
			 boolean payisok=PayConfirmActivity.aliPay || PayConfirmActivity.wixinPay;
			 if(payisok){
				 postedList.get(listPosition).paymentStatus = 10;
				 postedAdapter.notifyDataSetChanged();
			 }	
		}
		// Same check for the received list, for request or result code 1000.
		if (requestCode==1000 || resultCode==1000) {
			 boolean payisok=PayConfirmActivity.aliPay || PayConfirmActivity.wixinPay;
			 if(payisok){
				 receivedList.get(listPosition).paymentStatus = 10;
				 receivedAdapter.notifyDataSetChanged();
			 }	
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no item click follows it.
		deleteItem(position - 1);
		return true;
	}

}
