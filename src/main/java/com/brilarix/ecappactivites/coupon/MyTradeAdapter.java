/*
 * Fills the built-in two-line row, reusing convertView when one is passed: the remark and signed
 * credit change on the first line, the time formatted by AppHelper on the second.
 */
package com.brilarix.ecappactivites.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilarix.ecappdatamodel.TradeModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

/**
 * 积分明细：每行显示说明、时间和增减的积分
 */
public class MyTradeAdapter extends ArrayAdapter<TradeModel> {

	public MyTradeAdapter(MyTradeActivity context, ArrayList<TradeModel> trades) {
		super(context, android.R.layout.simple_list_item_2, trades);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		// %+d always prints a sign, so 20 shows as "+20" and -5 as "-5".
		TradeModel trade = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format("%s  %+d",
				trade.Remark, trade.CreditsCount));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(AppHelper.doubleTimeToString(
				trade.OccurredDate, "yyyy-MM-dd HH:mm"));
		return convertView;
	}
}
