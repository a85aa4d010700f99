/*
 * Binds CouponModel entries to rows showing title, credit cost, usage scope and validity range,
 * and gives each row an exchange button. The list is shared with CouponListActivity by reference.
 * The activity's add or clear calls followed by notifyDataSetChanged are what change the rows.
 * Each button calls back into the activity with its row position.
 */
package com.brilarix.ecappactivites.coupon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.CouponModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter {

	/**
	 * Same list instance that CouponListActivity fills.
	 */
	public ArrayList<CouponModel> dataSources;
	private CouponListActivity context;
	public CouponListAdapter(CouponListActivity context, ArrayList<CouponModel> dataSources) {
		this.dataSources=dataSources;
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
		// The position doubles as the item id, so ids change whenever the list is cleared and
		// reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Every field below is overwritten, including the click
		// listener, so nothing from the previous item carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_coupon_list_item, null);
		}
		// Final copy, so the anonymous listener can capture the position.
		final int index = position;
		CouponModel coupon = dataSources.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.couponItem_title);
		title.setText(coupon.Title);
		
		TextView cost = (TextView) convertView.findViewById(R.id.couponItem_cost);
		cost.setText("兑换积分：" + coupon.CreditsCost);
		
		TextView finePrint = (TextView) convertView.findViewById(R.id.couponItem_finePrint);
		finePrint.setText("使用范围："+coupon.FinePrint);
		
		TextView valideDate = (TextView) convertView.findViewById(R.id.couponItem_valideDate);
		// ValidFrom and ValidTo are double timestamps, each formatted as yyyy-MM-dd and joined
		// into one range.
		valideDate.setText("有效期：" + AppHelper.doubleTimeToString(coupon.ValidFrom,  "yyyy-MM-dd")+"至"+ AppHelper.doubleTimeToString(coupon.ValidTo,  "yyyy-MM-dd"));
		
		TextView btnExchange = (TextView) convertView.findViewById(R.id.couponItem_btnExchange);
		btnExchange.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				context.doExchange(index);
			}
			
		});

		return convertView;
	}
	

}
