/*
 * Binds ClaimsRecord entries to list rows showing the amount, the waybill number, the start date
 * and the status text. Only rows whose status is "付款失败" show a button, and it opens
 * OnLineClaimsThreeActivity with the record as "bean" and type 1. Rows are inflated once and
 * reused through the ViewHolder kept as the view tag.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.ClaimsRecord;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.ui.activity.user.claims.OnLineClaimsThreeActivity;

import java.util.ArrayList;

/**
 * 索赔申请记录
 */
public class ClaimsRecordAdapter extends BaseAdapter {
	/** 实体类 */
	private ArrayList<ClaimsRecord> claimsRecords;

	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param claimsRecords
	 * @param context
	 */
	public ClaimsRecordAdapter(ArrayList<ClaimsRecord> claimsRecords, Context context) {
		this.claimsRecords = claimsRecords;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView's claimsRecords.get is never reached.
		return (claimsRecords == null) ? 0 : claimsRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.listitem_claims,
					null);

			holder.iv_claims_modify = (Button) convertView
					.findViewById(R.id.iv_claims_modify);

			holder.tv_claims_money = (TextView) convertView
					.findViewById(R.id.tv_claims_money);
			holder.tv_claims_num = (TextView) convertView
					.findViewById(R.id.tv_claims_num);
			holder.tv_claims_time = (TextView) convertView
					.findViewById(R.id.tv_claims_time);
			holder.tv_fail = (TextView) convertView.findViewById(R.id.tv_fail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ClaimsRecord claimsRecord = claimsRecords.get(position);
		// The button's visibility is set in both branches because a reused row may have shown it
		// for an earlier record. A fresh listener is attached on every bind, so the button always
		// opens the record now shown.
		if ("付款失败".equals(claimsRecord.status)) {
			holder.iv_claims_modify.setVisibility(View.VISIBLE);
			holder.iv_claims_modify.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OnLineClaimsThreeActivity.class);
					// The record goes in as a Serializable extra, which is why ClaimsRecord
					// implements Serializable.
					intent.putExtra("bean",claimsRecord);
					intent.putExtra("type",1);
					context.startActivity(intent);
				}
			});
		} else {
			holder.iv_claims_modify.setVisibility(View.GONE);
		}
		holder.tv_claims_money.setText("索赔金额 " + claimsRecord.recompenseAmout
				+ "元");
		holder.tv_claims_num.setText("理赔单号 "
				+ claimsRecord.waybillNumber);
		// startTime is shown as year-month-day only, through StringTool's formatter.
		holder.tv_claims_time.setText(StringTool.parseDateToString(claimsRecord.startTime,"yyyy-MM-dd"));
		holder.tv_fail.setText(claimsRecord.status);
		return convertView;
	}

	public class ViewHolder {
		public Button iv_claims_modify;
		public TextView tv_claims_money;
		public TextView tv_claims_num;
		public TextView tv_claims_time;
		public TextView tv_fail;
	}
}
