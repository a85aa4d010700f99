/*
 * Lists the user's claim records page by page, with pull-to-refresh at both ends. onCreate binds
 * the views, starts the header indicator and calls onHeaderRefresh itself to load the first page.
 * A header pull resets pageIndex to 0 and a footer pull increments it, and both then call getData.
 * getData requests recompense_lists with page_index and page_size. On success, page 0 replaces the
 * contents of claimsRecords and later pages append to it; on failure the index steps back. In both
 * cases the adapter is notified and both refresh indicators are closed.
 */
package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.ClaimsRecord;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.ClaimsRecordAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.dpapp.ui.view.refresh.PullToRefreshView;

/**
 * 
 * 我的理赔
 *
 */
public class MyClaimsActivity extends BaseActivity implements 
	PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	private ListView lv_claims;
	private PullToRefreshView pullToRefreshView;
	private TitleBar titleBar;
	/**
	 * The adapter holds this same list, so it is changed in place and never reassigned;
	 * notifyDataSetChanged then redraws it.
	 */
	private ArrayList<ClaimsRecord> claimsRecords = new ArrayList<ClaimsRecord>();
	private ClaimsRecordAdapter adapter;
	/** Zero-based page index; a footer pull advances it, a failed request steps it back. */
	private int pageIndex = 0;
	private int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_claims);
		initView();
		// onHeaderRefreshBegin only shows the indicator; the next line triggers the actual first
		// load.
		pullToRefreshView.onHeaderRefreshBegin();
		onHeaderRefresh(pullToRefreshView);
	}

	private void initView() {
		titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showView("我的理赔", R.drawable.ic_arrow_left, "理赔申请");
		titleBar.rightTv.setTextColor(getResources().getColor(R.color.yellow_button));
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		lv_claims = (ListView) findViewById(R.id.lv_claims);
		adapter = new ClaimsRecordAdapter(claimsRecords, this);
		lv_claims.setAdapter(adapter);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pageIndex = 0;
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pageIndex++;
		getData();
	}

	/**
	 * 获取理赔记录
	 */
	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_index", pageIndex + "");
		params.put("page_size", pageSize + "");
		HttpUtil.get(true, "/tools/recompense_lists.jspa", params, new MyTextHttpResponseHandler() {
			@Override
			public void failure() {
				// The guard keeps the index from going below 0 when page 0 fails. If a footer pull
				// from page 1 to page 2 fails, the index returns to 1, so the next footer pull
				// asks for page 2 again.
				if (pageIndex > 0) {
					pageIndex--;
				}
				adapter.notifyDataSetChanged();
				// Both indicators are closed because the callback does not know which pull started
				// the request.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void success(String detail) {
				ArrayList<ClaimsRecord> records = ClaimsRecord.parseJson(detail);
				// Clearing on page 0 makes a header refresh replace the list instead of
				// duplicating it. If the parse returns null, the list is still cleared and stays
				// empty.
				if (pageIndex == 0) {
					claimsRecords.clear();
				}
				if (records != null) {
					claimsRecords.addAll(records);
				}
				adapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
		});
	}
	
}
