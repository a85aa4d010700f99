/*
 * Lists the bulletins of one group, chosen by the type extra, and opens the detail screen for a
 * tapped row. The type picks both the top bar title and the group code that getData sends. Each
 * pull down clears the list and fetches the whole group again, with no paging. The handler fills
 * the list from the detail array of a reply, and a tap hands the chosen model to
 * BulletinDetailActivity through the Session entry SelectedBulletin. onResume and onPause record
 * the visible span and send it with WebDataRequest.doPost.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.profile.AddressEditActivity;
import com.brilarix.ecappdatamodel.BulletinModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SwipeBackActivity;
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

public class BulletinListActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener 
{

	private PullToRefreshListView myListView;

	private BulletinListAdapter adapter;
	private ArrayList<BulletinModel> bulletins;
	private int type = 0;
	private double actDate;
	private double endDate;
	
	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("BulletinListActivity");
		MobclickAgent.onResume(this);
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("BulletinListActivity");
		MobclickAgent.onPause(this);
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(129, actDate, endDate);
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_list);
		viewDidLoad();
	}

	public void viewDidLoad() 
	{
		type = getIntent().getIntExtra("type", 0);
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener()
		{

			@Override
			public void RightBtnClicked()
			{
				// The right button of the top bar opens AddressEditActivity.
				Intent newpage = new Intent(BulletinListActivity.this, AddressEditActivity.class);
				startActivity(newpage);
			}

			@Override
			public void LeftBtnClicked()
			{
				finish();
			}
		});
		
		myListView = (PullToRefreshListView) findViewById(R.id.bulletin_listView);
		// Only pull from the top is enabled, because the whole group comes back in one request.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView listView = myListView.getRefreshableView();
		bulletins = new ArrayList<BulletinModel>();
		adapter = new BulletinListAdapter(this, bulletins);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				doRefresh();
			}
		});
		
		// The branches match those in getData: 0 is CONTRABAND, 1 is TRANSPORT, 2 is VALUEADDED,
		// and any other value, a negative one included, is OPERATION_ASSISTANT.
		if (type == 0)
		{
			topbar.setTitle(getString(R.string.text_product_forbiden));
		}
		else if (type == 1) 
		{
			topbar.setTitle(getString(R.string.text_bussiness_intro));
		}
		else if (type == 2) 
		{
			topbar.setTitle(getString(R.string.text_increment));
		}
		else 
		{
			topbar.setTitle(getString(R.string.text_operation));
		}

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

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{

			String responseText = msg.getData().getString("ResponseText");

			if (myListView.isRefreshing()) 
			{
				myListView.onRefreshComplete();
			}

			if (msg.what == 0) 
			{
				if (WebDataRequestHelper.validateJsonResponse(responseText)) 
				{

					JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
					if (WebDataRequestHelper.validateJsonObject(responseJson, BulletinListActivity.this)) 
					{
						try 
						{
							// Only a message whose arg1 is 100, the same number getData passes to
							// requestGet, fills the list; messages with any other value leave it
							// unchanged.
							switch (msg.arg1)
							{
							case 100:
								// getJSONArray and getJSONObject throw on a missing or wrong-typed
								// value, and the catch only prints the exception, so a bad element
								// ends the loop early.
								JSONArray ja = responseJson.getJSONArray("detail");
								for (int i = 0; i < ja.length(); i++) 
								{
									BulletinModel bulletin = new BulletinModel();
									bulletin.loadWithJson(ja.getJSONObject(i));
									bulletins.add(bulletin);
								}
								adapter.notifyDataSetChanged();
								break;
							default:
								break;
							}
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}

					}

				}
			}
			super.handleMessage(msg);
		}
	};

	public void getData() 
	{
		String code;
		if (type == 0) 
		{
			code = "CONTRABAND";
		}
		else if (type == 1) 
		{
			code = "TRANSPORT";
		}
		else if (type == 2)
		{
			code = "VALUEADDED";
		}
		else
		{
			code = "OPERATION_ASSISTANT";
		}
		
		WebDataRequest.requestGet(100, handler, "/tools/bulletin_list.jspa?group_code=" + code);
	}

	public void doRefresh()
	{
		// Clearing the list and notifying the adapter before the request keeps a second refresh
		// from adding the group twice.
		bulletins.clear();
		adapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Rows are read at position minus one, so row position 1 maps to the first bulletin.
		Session.getSession().put("SelectedBulletin", bulletins.get(position - 1));
		Intent newpage = new Intent(BulletinListActivity.this, BulletinDetailActivity.class);
		startActivity(newpage);
	}

}
