/*
 * List adapter that renders each OnlineAdjustmentModel as one row of four text views: waybill
 * number, amount, time and status, each after a fixed label prefix. It reads dataSources, which is
 * the same list object the caller passes in. The caller therefore changes the rows by editing that
 * list and then calling notifyDataSetChanged.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.OnlineAdjustmentModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class OnlineAdjustmentAdapter extends BaseAdapter {
	
	private Context context;
	
	/**
	 * Holds the caller's list reference, so getCount and getView see the list's current contents.
	 */
	public ArrayList<OnlineAdjustmentModel> dataSources;
	
	public OnlineAdjustmentAdapter(Context context, ArrayList<OnlineAdjustmentModel> datas) {
		this.context = context;
		dataSources = datas;
	}

	@Override
	public int getCount() {
		return dataSources.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSources.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused with only its texts reset; a new one is inflated with no
		// parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_online_adjustment_list_item, null);
		}
		
		OnlineAdjustmentModel oam = dataSources.get(position);
		
		TextView waybillNoView = (TextView) convertView.findViewById(R.id.adjustment_waybillNo);
		waybillNoView.setText("\u6769\u612c\u5d1f\u9359\u51e4\u7d30" + oam.waybillNumber);
		
		TextView amountView = (TextView) convertView.findViewById(R.id.adjustment_amount);
		amountView.setText("\u7ef1\u3223\u7982\u95b2\u6226\ue582\u951b\ufffd" + oam.recompenseAmount + "\u934f\ufffd");
		
		TextView timeView = (TextView) convertView.findViewById(R.id.adjustment_time);
		// recompenseDate is a double time value that AppHelper formats with the pattern yyyy-MM-dd
		// HH:mm.
		timeView.setText("\u9422\u5ba0\ue1ec\u93c3\u30e6\u6e61\u951b\ufffd" + AppHelper.doubleTimeToString(oam.recompenseDate, "yyyy-MM-dd HH:mm"));
		
		TextView statusView = (TextView) convertView.findViewById(R.id.adjustment_status);
		statusView.setText("\u941e\u55da\u7982\u9418\u8235\ufffd\u4f8a\u7d30" + AppHelper.getString(oam.status));
		
		return convertView;
	}

}
