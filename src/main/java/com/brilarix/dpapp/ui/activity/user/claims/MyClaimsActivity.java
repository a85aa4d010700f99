package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_claims);
		initView();
		// This must follow initView, since pullToRefreshView is only assigned there and both
		// refresh listeners must already be registered.
		pullToRefreshView.onHeaderRefreshBegin();
	}

	private void initView() {
		titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showView("我的理赔", R.drawable.ic_arrow_left, "理赔申请");
		// rightTv is recoloured after showView, which is the call that receives the right-hand
		// label "理赔申请".
		titleBar.rightTv.setTextColor(getResources().getColor(R.color.yellow_button));
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		// The activity handles both pull directions itself.
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		lv_claims = (ListView) findViewById(R.id.lv_claims);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}
	
}
