/*
 * Shows the user's recompense records in a pull-to-refresh list, backed by
 * OnlineAdjustmentAdapter, which shares the adjustments list. Pulling down asks for page 0 and
 * pulling up asks for the page after the last one loaded. requestedPage records the page in
 * flight, and the handler commits it to pageIndex only when a validated reply arrives, clearing
 * the list first for page 0. The first load starts 500 ms after creation, when the list is set
 * refreshing. Each pause reports visible time with code 123.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.OnlineAdjustmentModel;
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

/**
 * 售后理赔
 * 
 */
public class OnlineAdjustmentListActivity extends Activity {
	
	private double actDate;
	
	private double endDate;
	
	/**
	 * Zero-based number of the last page actually loaded. A failed reply leaves it unchanged: with
	 * page 0 loaded, a failed pull-up for page 1 keeps it at 0, so the next pull-up asks for page
	 * 1 again.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	
	/**
	 * Page asked for by the request in flight; it becomes pageIndex once that reply is loaded.
	 */
	private int requestedPage = 0;
	
	/**
	 * Passed to the adapter as its data source, so changes here appear once notifyDataSetChanged
	 * is called.
	 */
	private ArrayList<OnlineAdjustmentModel> adjustments;
	
	private OnlineAdjustmentAdapter adapter;
	
	private PullToRefreshListView myListView;
	

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OnlineAdjustmentListActivity"); // 统计页面
		MobclickAgent.onResume(this);
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	 }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OnlineAdjustmentListActivity"); 
		MobclickAgent.onPause(this);
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(123, actDate, endDate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_adjustment_list);
		
		viewDidLoad();
	}

	
	/**
	 * 完成ViewController逻辑
	 */
	public void viewDidLoad() {
		final PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
				
			}
			
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		
		adjustments = new ArrayList<OnlineAdjustmentModel>();
		adapter = new OnlineAdjustmentAdapter(this, adjustments);
		
		myListView = (PullToRefreshListView) findViewById(R.id.onlineAdjustment_list);
        myListView.setMode(PullToRefreshBase.Mode.BOTH);
        
        ListView listView = myListView.getRefreshableView();
        listView.setAdapter(adapter);
        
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
        
        // First load: after 500 ms the list is set refreshing, which fires onPullDownToRefresh and
        // so doRefresh.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myListView.setRefreshing(true);
			}
		}, 500);
        
	}
	
	
	public void doRefresh() {
		// Page 0 is requested; the list is cleared when its reply arrives, so a refresh replaces
		// rather than appends.
		requestedPage = 0;
		
		// For a refresh this sends page_index=0&page_size=10.
		String url = String.format("/tools/recompense_list.jspa?page_index=%d&page_size=%d", requestedPage, pageSize);
		WebDataRequest.requestGet(100, handler, url);
    }
	
	
	public void doMore() {
		// The next page is requested; pageIndex advances only when its reply is loaded.
		requestedPage = pageIndex + 1;
		// With pages 0 and 1 loaded, pageIndex is 1 and this sends page_index=2&page_size=10.
		String url = String.format("/tools/recompense_list.jspa?page_index=%d&page_size=%d", requestedPage, pageSize);
		WebDataRequest.requestGet(100, handler, url);
    }
	
	
	/**
	 * 访问网络结果异步处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();	
			String responseText = bd.getString("ResponseText");
			
			// The indicator stops for every reply before the checks, so a failed or invalid reply
			// still ends the pull.
			if (myListView.isRefreshing()) {
				myListView.onRefreshComplete();
			}
			
			// The list changes only when what is 0 and both the text and the JSON object validate;
			// otherwise the list and pageIndex stay as they were.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, OnlineAdjustmentListActivity.this)) {
					JSONArray ja = responseJson.optJSONArray("detail");
					
					// Rows are appended in reply order; a refresh reply empties the list first.
					if (requestedPage == 0) {
						adjustments.clear();
					}
					// Committed before the loop, so an empty detail array still counts as that
					// page loaded.
					pageIndex = requestedPage;
					for (int i = 0; i < ja.length(); i++) {
						OnlineAdjustmentModel oam = new OnlineAdjustmentModel();
						oam.loadWithJsonObject(ja.optJSONObject(i));
						
						adjustments.add(oam);
					}
					adapter.notifyDataSetChanged();
				}
			}
			
			super.handleMessage(msg);
		}
	};
	        
}
