/*
 * Shows a pull-to-refresh list of coupons fetched from the server and lets the user exchange one.
 * The list load and the exchange request share one Handler. It tells the replies apart by the
 * request id echoed in msg.arg1: 100 for the list and 200 for an exchange. List replies fill the
 * coupons list that CouponListAdapter renders. Building the view schedules the first refresh half
 * a second later, and each refresh clears the list and fetches it again. A top-bar button opens a
 * two-entry popup menu, and the time spent on the page is posted on each pause.
 */
package com.brilarix.ecappactivites.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.CouponModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity  extends SwipeBackActivity  {
	/**
	 * Runs on the main thread for each server reply. The spinner and the loading overlay are
	 * cleared first, so neither stays visible after a failed request. A transport error (what !=
	 * 0) or an unparseable reply shows a toast. A JSON object rejected by validateJsonObject gets
	 * no toast here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (myListView.isRefreshing())
				myListView.onRefreshComplete();
			loadingView.setVisibility(View.GONE);
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText))// 网络请求成功
			{
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				
				if(WebDataRequestHelper.validateJsonObject(responseJson, CouponListActivity.this)) {
					
					try {
						// arg1 carries the id that was passed to WebDataRequest.requestGet.
						switch((int)msg.arg1){
						case 100:
							// Rows are appended, not replaced. doRefresh clears the list before
							// each fetch, so a refresh does not duplicate entries.
							JSONArray ja = responseJson.getJSONArray("detail");
							for(int i=0; i<ja.length();i++){
								CouponModel coupon = new CouponModel();
								coupon.loadWithJson(ja.getJSONObject(i));
								coupons.add(coupon);
							}
							adapter.notifyDataSetChanged();
							break;						
							
						case 200:
							// The success screen opens only when the reply's detail object carries
							// a couponCode. Otherwise the only visible effect is the hidden
							// overlay.
							if(responseJson.getJSONObject("detail").has("couponCode")){
								Intent newpage = new Intent(CouponListActivity.this,ExchangeCouponSuccessActivity.class);
								startActivity(newpage);
							}
							
							break;
						}		
					} catch(JSONException e){
						e.printStackTrace();
					}
				}				
			} else {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10)); 
			}
			
			super.handleMessage(msg);
		}

	};
	
	private PullToRefreshListView myListView; 
	private CouponListAdapter adapter;
	private ArrayList<CouponModel> coupons;
	private LinearLayout loadingView;
	private MtitlePopupWindow mtitlePopupWindow;
	/**
	 * actDate and endDate are timestamps stored as doubles, taken on resume and on pause. The pair
	 * is posted with id 110 every time the page pauses.
	 */
	private double actDate;
	private double endDate;
	
	@Override	
	public void onResume() {
		super.onResume();
		actDate = AppHelper.getDoubleFromDateTime(new Date());

		MobclickAgent.onPageStart("CouponListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(110,actDate,endDate);
		MobclickAgent.onPageEnd("CouponListActivity");
		MobclickAgent.onPause(this);
	}
	
	private void initPopWindow(){
		String[] texts = {"我的积分","积分明细"};
		int[] ids = {R.drawable.ic_credits, R.drawable.ic_trade};
		ArrayList<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
		for(int i=0; i<texts.length; i++) {
			Map<String,Object> m = new HashMap<String,Object>();
			m.put("img", ids[i]);
			m.put("label", texts[i]);
			data.add(m);
		}
		// Each menu entry is a map with "img" and "label" keys. Click positions 0 and 1 follow the
		// order of texts and ids above.
		mtitlePopupWindow = new MtitlePopupWindow(this,0);
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener(){
			@Override
			public void onPopupWindowItemClick(int position) {
				Intent newpage = null;
				switch(position){
				case 0:
					newpage = new Intent(CouponListActivity.this,MyCreditsActivity.class);
					break;
					
				case 1:
					newpage = new Intent(CouponListActivity.this,MyTradeActivity.class);
					break;
				}
				startActivity(newpage);
			}
			
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		viewDidLoad();
	}
	public void viewDidLoad(){
		final PageTopBar  topbar = (PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			@Override
			public void RightBtnClicked() {
				// The negative offsets are scaled by screen density and shift the dropdown left
				// and up from the right button.
				mtitlePopupWindow.showAsDropDown(topbar.getRightBtn(),AppHelper.getDensity(-120),AppHelper.getDensity(-10));
			}
			@Override
			public void LeftBtnClicked() {
				CouponListActivity.this.finish();
			}
		});
		initPopWindow();
		myListView = (PullToRefreshListView)findViewById(R.id.coupon_listView);
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView listView = myListView.getRefreshableView();
		coupons = new ArrayList<CouponModel>();
		adapter = new CouponListAdapter(CouponListActivity.this,coupons);
		listView.setAdapter(adapter);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
			
		});
		// This delayed setRefreshing(true) starts the first load. The library then calls the
		// refresh listener, which runs doRefresh.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				myListView.setRefreshing(true);
			}
		},500);
		
		// Assigned after the delayed post is queued. The handler that hides this view only runs
		// once a reply arrives, after this line has executed.
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
	}
	
	public void getData(){
		WebDataRequest.requestGet(100, handler, "/coupon/message_list.jspa");
	}
	
	public void doRefresh() {
		coupons.clear();
		adapter.notifyDataSetChanged();
		getData();
	}
	
	/**
	 * BtnIndex is the row position passed from CouponListAdapter and indexes the same coupons list
	 * the adapter shows. The overlay stays visible until the reply with id 200 arrives.
	 */
	public void doExchange(int BtnIndex){
		CouponModel coupon = coupons.get(BtnIndex);
		loadingView.setVisibility(View.VISIBLE);
		// The coupon's MessageCode is sent as activityCode, together with the app's version name.
		WebDataRequest.requestGet(200, handler, "/coupon/exchange.jspa?activityCode="+coupon.MessageCode+"&version="+AppHelper.getVersionName());
	}

}
