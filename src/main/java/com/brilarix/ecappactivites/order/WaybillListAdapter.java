/*
 * Fills rows for a list of followed waybills, each showing the waybill number, a status icon and
 * the time and remark of the first shipping record. The icon resource is looked up by the helper
 * as a drawable. Its name comes from one of two base names, picked by whether GetMyself is set,
 * together with StatusNO.
 */
package com.brilarix.ecappactivites.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ShippingRecordModel;
import com.brilarix.ecappdatamodel.WaybillFollowedModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class WaybillListAdapter extends BaseAdapter {
	public ArrayList<WaybillFollowedModel> dataSources;
	private Context context;

	public WaybillListAdapter(Context context,
			ArrayList<WaybillFollowedModel> dataSources) {
		this.dataSources = dataSources;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no view to reuse; the time and remark are written
		// in both branches below, so a reused row drops the previous waybill's record.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_waybill_follow_item, null);
		}
		WaybillFollowedModel wfm = dataSources.get(position);
		TextView no = (TextView) convertView.findViewById(R.id.waybill_no);
		no.setText("运单号：" + wfm.ShippingNO);

		ImageView status = (ImageView) convertView
				.findViewById(R.id.waybill_status);
		if (wfm.GetMyself) {
			status.setImageResource(AppHelper.getRID("waybill_follow_status1",
					wfm.StatusNO, "drawable"));
		} else {
			status.setImageResource(AppHelper.getRID("waybill_follow_status0",
					wfm.StatusNO, "drawable"));
		}

		// Only the first shipping record is shown. With no records, the time and remark are
		// cleared. ShippingRecords must be non-null.
		if (wfm.ShippingRecords.size() > 0) {
			ShippingRecordModel srm = wfm.ShippingRecords.get(0);
			TextView time = (TextView) convertView
					.findViewById(R.id.waybill_remark_time);
			// Formats the record time as month-day hour:minute, without the year.
			time.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));
			TextView remark = (TextView) convertView
					.findViewById(R.id.waybill_remark_content);
			remark.setText(srm.Remark);
		} else {
			((TextView) convertView.findViewById(R.id.waybill_remark_time)).setText("");
			((TextView) convertView.findViewById(R.id.waybill_remark_content)).setText("");
		}

		return convertView;
	}

}
