/*
 * Lists the user's own coupons under three tabs, one per status string. Pull-down reloads the tab
 * and pull-up fetches its next page. The tab index currentPage serves as both the status index and
 * the request id. The Handler applies a reply only if its arg1 still equals currentPage, so
 * replies for a tab the user has left are dropped. Rows accumulate in the coupons list shared with
 * MyCouponListAdapter, whose type is set to the tab that produced them. Opening the screen or
 * switching tabs schedules a refresh half a second later. Time on the page is posted with id 116
 * on pause.
 */
package com.brilarix.ecappactivites.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.CouponModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCouponListActivity extends Activity {	

	/**
	 * Any reply, even a failed one, ends the spinner and restores BOTH mode. showPage narrows the
	 * mode to pull-down only while the first load is pending.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (myListView.isRefreshing())
			{
				myListView.onRefreshComplete();
				myListView.setMode(PullToRefreshBase.Mode.BOTH);
				
			}
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText))// 网络请求成功
			{
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if(WebDataRequestHelper.validateJsonObject(responseJson, MyCouponListActivity.this)) {
					// Stale-tab check. For example, a reply with arg1 0 that arrives after
					// switching to tab 2 is ignored, so the new tab's list is left alone.
					if(currentPage==(int)msg.arg1){
						JSONArray ja = responseJson.optJSONArray("detail");
						for(int i=0; i<ja.length();i++){
							CouponModel coupon = new CouponModel();
							coupon.loadWithMyCouponJson(ja.optJSONObject(i));
							coupons.add(coupon);
						}
						adapter.type = currentPage;
						adapter.notifyDataSetChanged();
						// The empty message depends on the whole accumulated list, not on this
						// page alone.
						if(coupons.size()>0){
							dataEmpty.setVisibility(View.GONE);
						} else {
							dataEmpty.setVisibility(View.VISIBLE);
						}
					}
				}				
			} else if (pageIndex > 1 && currentPage == msg.arg1) {
				pageIndex--;
			}
			super.handleMessage(msg);
		}

	};
	
	private PullToRefreshListView myListView; 
	private MyCouponListAdapter adapter;
	private ArrayList<CouponModel> coupons;
	private LinearLayout sectionContainer;
	private int currentPage = 0;
	private TextView dataEmpty;
	private double actDate;
	private double endDate;
	
	/**
	 * pageIndex and pageSize build the query. After a refresh the request asks for page_index=1
	 * with page_size=10, and each pull-up moves to 2, 3 and so on.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	/**
	 * Indexed by currentPage, so the tab tags 0 to 2 must follow this order. For example, tab 1
	 * sends status=USED.
	 */
	private String[] status = {"ABLE_USE","USED","OUT_USE"};
	
	@Override	
	public void onResume() {
		super.onResume();
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		MobclickAgent.onPageStart("MyCouponListActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(116,actDate,endDate);
		MobclickAgent.onPageEnd("MyCouponListActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_list);
		viewDidLoad();
	}
	public void viewDidLoad(){
		PageTopBar  topbar = (PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			@Override
			public void RightBtnClicked() {
			}
			@Override
			public void LeftBtnClicked() {
				MyCouponListActivity.this.finish();
			}
		});
		coupons = new ArrayList<CouponModel>();
		adapter = new MyCouponListAdapter(MyCouponListActivity.this, coupons);
		// Only the presence of the CanBack extra matters, not its value.
		if(getIntent().hasExtra("CanBack")){
			adapter.canBack=true;
		}
		myListView = (PullToRefreshListView)findViewById(R.id.myCoupon_listView);
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = myListView.getRefreshableView();
		listView.setAdapter(adapter);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				doMore();
			}
		});
		
		// Its children are the tab buttons. They are addressed by index, which must match each
		// button's tag.
		sectionContainer=(LinearLayout)findViewById(R.id.sectionContainer);
		
		dataEmpty = (TextView)findViewById(R.id.myCoupon_listEmpty);
		
		showPage();
	}
	
	/**
	 * The view's tag is parsed as the tab index. The old tab's background is switched off and the
	 * new one on, both by child index. Tapping the tab that is already current does nothing.
	 */
	public void sectionClicked(View v){
		int tag = Integer.parseInt(v.getTag().toString());
		if(tag !=currentPage){
			((Button)sectionContainer.getChildAt(currentPage)).setBackgroundResource(R.drawable.root_section_bg_off);
			((Button)sectionContainer.getChildAt(tag)).setBackgroundResource(R.drawable.root_section_bg_on);
			currentPage = tag;
			showPage();
		}
		
	}
	
	/**
	 * Sets the empty-state text for the current tab and hides it until a reply decides its
	 * visibility. Pull-up is disabled until the first reply restores BOTH mode. The delayed
	 * setRefreshing(true) makes the library call onPullDownToRefresh, which runs doRefresh.
	 */
	public void showPage(){
		if(currentPage==0){
			dataEmpty.setText("\u6d5c\u8be7\u7d1d\u93ae\u3128\u7e55\u5a0c\u2103\u6e41\u6d7c\u6a3b\u512c\u9352\u7a3f\u645d~");			
		}else if(currentPage==1){
			dataEmpty.setText("\u6d5c\u8be7\u7d1d\u93ae\u3128\u7e55\u5a0c\u2103\u6e41\u9422\u3128\u7e43\u6d7c\u6a3b\u512c\u9352\u7a3f\u645d~");			
		}else{
			dataEmpty.setText("\u6d5c\u8be7\u7d1d\u93ae\u3126\u75c5\u93c8\u590e\u7e43\u93c8\u71ba\u6b91\u6d7c\u6a3b\u512c\u9352\u7a3f\u645d~");	
		}		
		dataEmpty.setVisibility(View.GONE);
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable(){
			public void run() {
				myListView.setRefreshing(true);
			}
		},500);
	}
	
	/**
	 * Clears the shared list and redraws before requesting, so rows from the previous tab or
	 * earlier pages vanish at once. pageIndex is reset to 1.
	 */
	public void doRefresh() {
		coupons.clear();
		adapter.notifyDataSetChanged();
		pageIndex=1;
		String url = String.format("/coupon/owned_list.jspa?status=%s&page_index=%d&page_size=%d", status[currentPage],pageIndex,pageSize);
		WebDataRequest.requestGet(currentPage, handler, url);
	}
	
	/**
	 * pageIndex is incremented before the request, so the page fetched is the new value. A failed
	 * reply decrements it again.
	 */
	public void doMore() {
		pageIndex++;
		String url = String.format("/coupon/owned_list.jspa?status=%s&page_index=%d&page_size=%d", status[currentPage],pageIndex,pageSize);
		WebDataRequest.requestGet(currentPage, handler, url);
	}
}
