/*
 * Binds a list of bill report models to rows of the public_bill_report_list_item layout, each row
 * showing the shipping date, the waybill number, and the payment type with the total amount. The
 * list is held by reference, so the activity that owns it changes the rows by editing that same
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
import com.brilarix.ecappdatamodel.BillReportModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class BillReportAdapter extends BaseAdapter
{

	private Context context;
	public ArrayList<BillReportModel> dataSources;

	public BillReportAdapter(Context context, ArrayList<BillReportModel> datas)
	{
		this.context = context;
		dataSources = datas;
	}

	@Override
	public int getCount()
	{
		return dataSources.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataSources.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the row position itself, so it carries no meaning beyond ordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused and only its texts are rewritten, so every field shown must be
		// set on each call.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.public_bill_report_list_item, null);
		}
		BillReportModel brm = dataSources.get(position);
		
		TextView billReport_dateTime = (TextView) convertView.findViewById(R.id.billReport_dateTime);
		billReport_dateTime.setText(AppHelper.getGTMDate(brm.shippingDate));
		
		TextView billReport_number = (TextView) convertView.findViewById(R.id.billReport_waybillNo);
		billReport_number.setText("\u9357\u66de\u5f7f\u951b\ufffd" + brm.waybillNo);
		
		TextView billReport_payment = (TextView) convertView.findViewById(R.id.billReport_payment);
		billReport_payment.setText(brm.payType + "\u951b\ufffd" + brm.totalAmount);

		return convertView;
	}

}
