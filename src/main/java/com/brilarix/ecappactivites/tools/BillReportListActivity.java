/*
 * Lists the bill reports of one month page by page and opens the detail screen for a tapped row.
 * The year and month extras form the month parameter. A pull down clears the list and loads page
 * 0, and a pull up asks for the next page. Both requests go to the one handler, which appends what
 * arrives and steps pageIndex back when a page fails. A tap stores the chosen model in the Session
 * before starting BillReportDetailActivity, and onResume and onPause record the visible span and
 * send it with WebDataRequest.doPost.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BillReportModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillReportListActivity extends Activity implements AdapterView.OnItemClickListener
{

	private BillReportAdapter adapter;
	private ArrayList<BillReportModel> billReports;
	private int pageIndex = 0;
	private int pageSize = 10;
	private PullToRefreshListView myListView;
	private String month;
	private double actDate;
	private double endDate;
	
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("BillReportListActivity");
		MobclickAgent.onResume(this);
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("BillReportListActivity");
		MobclickAgent.onPause(this);
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(127, actDate, endDate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_report_list);
		viewDidLoad();
	}

	public void viewDidLoad()
	{
		
		// The local month shadows the field and keeps the raw extra so that a one-digit value can
		// be padded: "3" becomes "03" while "11" stays as it is, and the field gets the year
		// followed by that value.
		String month = getIntent().getStringExtra("month");
		
		this.month = String.format("%s%s", 
				getIntent().getStringExtra("year"),
				month.length() == 1 ? "0" + month : month);
		
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener()
		{

			@Override
			public void RightBtnClicked()
			{
			}

			@Override
			public void LeftBtnClicked()
			{
				finish();
			}
		});
		billReports = new ArrayList<BillReportModel>();
		adapter = new BillReportAdapter(this, billReports);
		myListView = (PullToRefreshListView) findViewById(R.id.billReport_list);
		// Mode BOTH enables the two gestures: pull down to refresh and pull up for the next page.
		myListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = myListView.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				doMore();
			}
		});

		// The first load starts here, half a second after setup, by putting the list into its
		// refreshing state.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				myListView.setRefreshing(true);
			}
		}, 500L);
	}

	public void doRefresh()
	{
		pageIndex = 0;
		// The list is emptied before the request, so page 0 never lands after rows that are
		// already shown.
		billReports.clear();
		adapter.notifyDataSetChanged();
		String url = String.format("/tools/report_ebill.jspa?month=%s&page_index=%d&page_size=%d", 
				month, pageIndex, pageSize);
		WebDataRequest.requestGet(100, handler, url);

	}

	public void doMore()
	{
		// The index moves on before the reply and steps back if the request fails.
		pageIndex++;
		String url = String.format("/tools/report_ebill.jspa?month=%s&page_index=%d&page_size=%d", 
				month, pageIndex, pageSize);
		WebDataRequest.requestGet(100, handler, url);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Rows are read at position minus one, so row position 1 maps to the first report in
		// billReports.
		Session.getSession().put("SelectedBillReport", billReports.get(position - 1));
		Intent newpage = new Intent(this, BillReportDetailActivity.class);
		startActivity(newpage);
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			String responseText = msg.getData().getString("ResponseText");
			if (myListView.isRefreshing())
			{
				myListView.onRefreshComplete();
			}
			boolean loaded = false;
			if (msg.what == 0)
			{
				if (WebDataRequestHelper.validateJsonResponse(responseText)) 
				{
					JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
					if (WebDataRequestHelper.validateJsonObject(responseJson,BillReportListActivity.this))
					{
						JSONArray ja = responseJson.optJSONArray("detail");
						for (int i = 0; i < ja.length(); i++)
						{
							BillReportModel brm = new BillReportModel();
							brm.loadWithJsonObject(ja.optJSONObject(i));
							billReports.add(brm); 
						}
						adapter.notifyDataSetChanged();
						loaded = true;
					}
				}
			}
			// A failed reply undoes the step made in doMore. For example, when the list is on page
			// 2, a pull up asks for page 3; if that fails, pageIndex returns to 2 and the next
			// pull up asks for page 3 again. A failed refresh leaves pageIndex at 0.
			if (!loaded && pageIndex > 0)
			{
				pageIndex--;
			}
			super.handleMessage(msg);
		}
	};

}
