/*
 * Lists the member's trade records in a pull-to-refresh list. viewDidLoad builds an empty list
 * shared with MyTradeAdapter and registers the refresh listener. It then posts a 500 ms delayed
 * setRefreshing(true), which puts the list into its refreshing state and is what starts the first
 * load. Every refresh runs doRefresh: it empties the shared list, notifies the adapter and
 * requests the summary list with code 100. The handler ends the refresh animation, turns each
 * element of detail into a TradeModel appended to the same list, then toggles the empty-state
 * text.
 */
package com.brilarix.ecappactivites.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.TradeModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTradeActivity extends SwipeBackActivity {

	private ArrayList<TradeModel> tradeRecords;
	private MyTradeAdapter adapter;
	private PullToRefreshListView myListView;
	private TextView dataEmpty;
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyTradeActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_trade);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyTradeActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			@Override
			public void RightBtnClicked() {}

			@Override
			public void LeftBtnClicked() {
				finish();
			}});

		myListView = (PullToRefreshListView) findViewById(R.id.myTrade_listView);
		// Only pulling down from the top is enabled, so the pull-up callback is not reached by
		// gesture; both callbacks refresh the same way regardless.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);  

		ListView listView = myListView.getRefreshableView();
		// The adapter holds this exact list; the handler and doRefresh mutate it in place, so
		// reassigning the field would detach it from the adapter.
		tradeRecords = new ArrayList<TradeModel>();
		adapter = new MyTradeAdapter(MyTradeActivity.this, tradeRecords);
		listView.setAdapter(adapter);
        
        myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
        });
		// The delay lets the layout settle before the list is put into its refreshing state;
		// dataEmpty is assigned below, long before any reply can arrive.
		new Handler().postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	myListView.setRefreshing(true);  
            }  
        }, 500); 
		
		dataEmpty = (TextView)findViewById(R.id.dataEmpty);
	}

	public void doRefresh() {
		// Clearing first makes each load replace rather than duplicate the rows; notifying at once
		// stops the adapter from showing stale rows while the request is pending.
		tradeRecords.clear();
		adapter.notifyDataSetChanged();
        loadData();
	}
	
    private void loadData() {
        WebDataRequest.requestGet(100, handler, "/coupon/summary_list.jspa");
    }

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			// Ends the pull animation whatever the outcome, so a failed request does not leave it
			// spinning.
			if (myListView.isRefreshing()) {
				myListView.onRefreshComplete();
			}
			JSONObject json;
			JSONArray ja;
			JSONObject jo;
			if (msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseText)) {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			} else {
				json = WebDataRequestHelper.getJsonObject(responseText);
				//返回数据验证
				if (WebDataRequestHelper.validateJsonObject(json, MyTradeActivity.this)) {
					try
					{
						switch (msg.arg1) {
							case 100:
								// detail must be a JSON array; a JSONException on any element
								// stops the loop, and records parsed before it are already in the
								// list.
								ja = json.getJSONArray("detail");
								for (int i = 0; i < ja.length(); i++) {
									TradeModel trade = new TradeModel();
									jo = ja.getJSONObject(i);
									trade.loadWithJson(jo);
									tradeRecords.add(trade);
								}
								adapter.notifyDataSetChanged();
								// With 3 records the empty text is hidden; with 0, for example an
								// empty array, it is shown.
								if (tradeRecords.size() > 0) dataEmpty.setVisibility(View.GONE);
								else dataEmpty.setVisibility(View.VISIBLE);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
}
