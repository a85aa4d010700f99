/*
 * A waybill search screen that lists saved search history and starts waybill lookups. History
 * comes from SearchHistoryDao into a single list that the adapter also holds, and getHistoryData
 * refills that list and switches between the empty and non-empty layouts. Tapping an entry looks
 * up its key, swiping shows a delete action, and typed numbers are queried from the title bar's
 * button or keyboard action.
 */
package com.brilarix.dpapp.ui.activity.home.search;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.db.SearchHistoryDao;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.SearchHistoryListAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.dpapp.ui.view.refresh.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SearchActivity extends BaseActivity {
	private RelativeLayout progressLayout;
	private SearchHistoryListAdapter adapter;
	/**
	 * Each entry is a map whose first key is used as the waybill number, both for lookup and for
	 * deletion.
	 */
	private ArrayList<HashMap<String, Long>> histories;
	private SwipeListView searchHistoryListView;
	private SearchHistoryDao dao;
	private TextView clearHistory;
	private TitleBar titleBar;
	private ArrayList<OrderDetailBean> orderDetailBeans;

	/**
	 * The list is created here so it exists before bindData passes it to the adapter.
	 */
	public SearchActivity() {
		histories = new ArrayList<HashMap<String, Long>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_search);
		initView();
		bindData();
		setListener();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView(R.drawable.ic_arrow_left, "查询", R.drawable.ic_search_scan_gray);
		clearHistory = (TextView) findViewById(R.id.clearHistory);
		searchHistoryListView = (SwipeListView) findViewById(R.id.searchHistoryList);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		dao = new SearchHistoryDao(this);

	}

	private void bindData() {
		clearHistory.setText(Html.fromHtml("<u>清空历史记录</u>"));
		SearchHistoryListAdapter.IOnItemRightClickListener myListener = new SearchHistoryListAdapter.IOnItemRightClickListener() {
			@Override
			public void onRightClick(View v, final int position) {
				// Only the first key of the map at the tapped position is deleted. The list is
				// then reloaded from the DAO instead of being edited in place.
				Iterator<String> iter = histories.get(position).keySet()
						.iterator();
				if (iter.hasNext()) {
					String key = iter.next().toString();
					dao.del(key);
				}
				getHistoryData();
			}
		};
		// The adapter keeps this same list instance, which is why getHistoryData clears and
		// refills it rather than assigning a new one.
		adapter = new SearchHistoryListAdapter(this, searchHistoryListView,
				searchHistoryListView.getRightViewWidth(), histories, myListener);
		searchHistoryListView.setAdapter(adapter);
		getHistoryData();
	}

	private void getHistoryData() {
		// The list is cleared and refilled in place so the adapter sees the new contents.
		histories.clear();
		histories.addAll(dao.find());
		if (histories == null || histories.size() == 0) {
			findViewById(R.id.noHistoryLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.historyLayout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.noHistoryLayout).setVisibility(View.GONE);
			findViewById(R.id.historyLayout).setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	private void setListener() {
		searchHistoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The first key of the map is the waybill number that is looked up.
						Iterator<String> iter = histories.get(position)
								.keySet().iterator();
						if (iter.hasNext()) {
							String key = iter.next().toString();
							getWayBillData(progressLayout, key);
						}
					}
				});
		titleBar.rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryByWaybillNum();
			}
		});
		titleBar.queryEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Editor action id 3 runs the query. Returning false lets the editor's default
				// handling continue as well.
				if (actionId == 3) {
					queryByWaybillNum();
				}
				return false;
			}
		});
		clearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dao.delAll();

				getHistoryData();

			}
		});
	}

	private void queryByWaybillNum() {
		String waybillNum = titleBar.queryEt.getText().toString();
		// The length is checked inclusively, for example "1234567" (7) gets the toast, while
		// "12345678" (8) and "1234567890" (10) are queried.
		if (StringTool.isNotNull(waybillNum) && waybillNum.length() >= 8
				&& waybillNum.length() <= 10) {
			getWayBillData(progressLayout, waybillNum);
		} else {
			showToast("请输入8-10位的运单号!");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// On every return, the search field is cleared and the history is reloaded from the DAO.
		if (titleBar.queryEt != null) {
			titleBar.queryEt.setText("");
		}
		getHistoryData();
	}
}
