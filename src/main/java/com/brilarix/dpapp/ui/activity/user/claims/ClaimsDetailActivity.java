/*
 * Shows the detail screen for one claim. onCreate inflates the layout, and initView sets a titled
 * bar with a back arrow. It then looks up text views for the claim, claimant, bank and department
 * fields, plus a list view for the claim's track. Nothing here writes text into these views or
 * gives the list an adapter, so the screen shows only what the layout itself defines.
 */
package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

/**
 * 
 * 理赔详情
 *
 */
public class ClaimsDetailActivity extends BaseActivity {

	private TextView tv_claims_num;
	private TextView tv_claims_amount;
	private TextView tv_claimer;
	private TextView tv_claimer_id;
	private TextView tv_bank;
	
	private TextView tv_bank_num;
	private TextView tv_branch;
	private TextView tv_claimer_name;
	private TextView tv_department;
	private TextView tv_department_manager;
	private TextView tv_phone;
	
	private ListView lv_claims_track;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_claims_detail);
		// initView must come after setContentView, because findViewById searches the inflated
		// layout and finds nothing before it exists.
		initView();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showView("理赔详情", R.drawable.ic_arrow_left);

		tv_claims_num = (TextView) findViewById(R.id.tv_claims_num);
		tv_claims_amount = (TextView) findViewById(R.id.tv_claims_amount);
		tv_claimer = (TextView) findViewById(R.id.tv_claimer);
		tv_claimer_id = (TextView) findViewById(R.id.tv_claimer_id);
		
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		tv_claimer_name = (TextView) findViewById(R.id.tv_claimer_name);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		tv_department = (TextView) findViewById(R.id.tv_department);
		
		tv_department_manager = (TextView) findViewById(R.id.tv_department_manager);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		
		// No adapter is set on this list here, so it stays empty.
		lv_claims_track = (ListView) findViewById(R.id.lv_claims_track);
	}

}
