/*
 * Lists the user's past feedback in a pull-to-refresh list. Pulling down reloads from page 1,
 * pulling up asks for the next page, and one handler appends each page's detail rows to the list.
 * The first load starts 500 ms after creation, when the list is put into refreshing state. When
 * config key 21 is nonzero, creation also posts a badge-clear request, and its validated reply
 * sets that key to "0", which the other feedback pages read to pick their right-button background.
 * Each pause reports visible time with code 125.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecappdatamodel.FeedsBackModel;
import com.brilarix.ecapphelper.AppConfig;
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

public class FeedsBackListActivity extends Activity {
	
	private double actDate;
	
	private double endDate;
	
	/**
	 * One-based page counter. doRefresh resets it to 1 and doMore increments it before sending, so
	 * a refresh followed by two pull-ups asks for pages 1, 2 and 3.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	
	/**
	 * Filled by the handler in reply order and emptied by doRefresh.
	 */
	private ArrayList<FeedsBackModel> feedsbacks;
	
	private FeedsBackAdapter adapter;
	
	private PullToRefreshListView myListView;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedsBackListActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedsBackListActivity"); 
		MobclickAgent.onPause(this);
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(125, actDate, endDate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds_back_list);
		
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
		
		feedsbacks = new ArrayList<FeedsBackModel>();
		adapter = new FeedsBackAdapter(this, feedsbacks);
		
		myListView = (PullToRefreshListView) findViewById(R.id.feedsBack_list);
        // Mode.BOTH enables both pull directions, which the listener below wires to doRefresh and
        // doMore.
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
        
        // Starts the first load: after 500 ms the list is set refreshing, and the pull-down
        // callback answers that with doRefresh.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myListView.setRefreshing(true);
			}
		}, 500);
        
        // 清除小标注
        if (AppHelper.computeNumber(ConfigRepository.getConfig("21")) != 0) {
        	
        	// The body carries the device registration id and UID from AppConfig, with
        	// message_code 21, the same number as the config key that the reply resets.
        	String body = String.format("{\"reg_id\":\"%s\",\"message_code\":21,\"uid\":\"%s\"}", 
        			AppConfig.sharedInstance().deviceRegID, 
        			AppConfig.sharedInstance().UID);
        	
        	WebDataRequest.requestPost(200, handler, "/system/badge_clear.jspa", body);
        }

	}
	
	
	public void doRefresh() {
		pageIndex = 1;
		// The list is emptied and redrawn at once, before any reply, so a failed refresh leaves it
		// empty.
		feedsbacks.clear();
		adapter.notifyDataSetChanged();
		
		// With pageIndex 1 and pageSize 10 this builds
		// /tools/feedback_list.jspa?page_index=1&page_size=10.
		String url = String.format("/tools/feedback_list.jspa?page_index=%d&page_size=%d", pageIndex, pageSize);
		WebDataRequest.requestGet(100, handler, url);
    }
	
	
	public void doMore() {
		pageIndex++;
		String url = String.format("/tools/feedback_list.jspa?page_index=%d&page_size=%d", pageIndex, pageSize);
		WebDataRequest.requestGet(100, handler, url);
    }
	
	/**
	 * 访问网络结果异步处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();	
			String responseText = bd.getString("ResponseText");
			
			// The indicator stops for every reply, failures included, before any check can return
			// early.
			if (myListView.isRefreshing()) {
				myListView.onRefreshComplete();
			}
			
			if (msg.what != 0) {
				// 网络请求失败
				return;
			} 
			
			if (!WebDataRequestHelper.validateJsonResponse(responseText)) {
				// 返回数据不合法
				return;
			}
			
			JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
			if (!WebDataRequestHelper.validateJsonObject(responseJson, FeedsBackListActivity.this)) {
				return;
			}
			
			// msg.arg1 is compared with the values 100 and 200 that were passed as the first
			// argument of the list request and the badge-clear request.
			switch (msg.arg1) {
			case 100:
				JSONArray ja = responseJson.optJSONArray("detail");
				
				// Each detail entry becomes one FeedsBackModel appended after earlier rows, so
				// later pages stack below earlier ones.
				for (int i = 0; i < ja.length(); i++) {
					FeedsBackModel fbm = new FeedsBackModel();
					fbm.loadWithJsonObject(ja.optJSONObject(i));
					
					feedsbacks.add(fbm);
				}
				adapter.notifyDataSetChanged();
				break;

			case 200:
				// Only a validated reply resets key 21, so a failed clear leaves the key, and the
				// marker that depends on it, unchanged.
				ConfigRepository.updateConfig("21", "0");
				break;
			}
		}
	};
	
}
