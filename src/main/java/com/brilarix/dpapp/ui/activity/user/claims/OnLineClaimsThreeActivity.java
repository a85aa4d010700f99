/*
 * Shows the payee details of a claim. The title depends on the "type" extra, and the fields are
 * filled from the ClaimsRecord passed as "bean". Tapping the bank row loads the bank list and lets
 * the user pick a bank in a BankDialog. The choice only changes the bank text on screen.
 */
package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.BankBean;
import com.brilarix.dpapp.domain.ClaimsRecord;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.BankDialog;
import com.brilarix.dpapp.ui.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 在线理赔（收款信息），type为1时是付款失败后修改
 *
 */
public class OnLineClaimsThreeActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_claims_num;
	private TextView tv_claimer_name;
	private TextView tv_bank;
	private TextView tv_bank_num;
	private TextView tv_branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_online_claims_three);
		initView();
		initData();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		// A type of 1 selects the title for editing payee details after a failed payment; any
		// other value, or no extra, gives the plain claims title.
		titleBar.showView(getIntent().getIntExtra("type", 0) == 1 ? "修改收款信息" : "在线理赔", R.drawable.ic_arrow_left);
		tv_claims_num = (TextView) findViewById(R.id.tv_claims_num);
		tv_claimer_name = (TextView) findViewById(R.id.tv_claimer_name);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bank_num = (TextView) findViewById(R.id.tv_bank_num);
		tv_branch = (TextView) findViewById(R.id.tv_branch);
		findViewById(R.id.ll).setOnClickListener(this);
	}

	private void initData() {
		ClaimsRecord claimsRecord = (ClaimsRecord) getIntent().getSerializableExtra("bean");
		// Without a record, the fields keep the text from the layout.
		if (claimsRecord != null) {
			tv_claims_num.setText(StringTool.getNotNullStr(claimsRecord.recompenseNumber));
			tv_claimer_name.setText(StringTool.getNotNullStr(claimsRecord.openName));
			tv_bank.setText(StringTool.getNotNullStr(claimsRecord.bankName));
			tv_bank_num.setText(StringTool.getNotNullStr(claimsRecord.account));
			tv_branch.setText(StringTool.getNotNullStr(claimsRecord.branchName));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll:// 选择银行
			BankBean.getBankData(this, new BankBean.OnDateListening() {
				@Override
				public void onStart() {
				}

				@Override
				public void onDateListening(List<BankBean> data) {
					// A null or empty list opens no dialog, so the tap appears to do nothing.
					if (data == null || data.isEmpty()) {
						return;
					}
					BankDialog bankDialog = new BankDialog(OnLineClaimsThreeActivity.this, R.style.gt_dialog,
							new ArrayList<BankBean>(data), new BankDialog.OnClickListening() {
								@Override
								public void onClickListening(String bank) {
									// Only the displayed bank name changes; nothing is sent or
									// stored here.
									tv_bank.setText(bank);
								}
							});
					ABViewUtil.setDialog(OnLineClaimsThreeActivity.this, bankDialog);
				}

				@Override
				public void onFinish() {
				}
			});
			break;
		default:
			break;
		}
	}
}
