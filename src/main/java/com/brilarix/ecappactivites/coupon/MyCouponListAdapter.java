/*
 * Binds a list of CouponModel objects to rows that show each coupon's code, value, usage scope and
 * validity range. Two public fields, type and canBack, are read on every getView call. type
 * decides whether a row's exchange button is visible. canBack decides whether tapping the button
 * returns the coupon code to the calling screen as a result or opens DraftEditActivity with that
 * code.
 */
package com.brilarix.ecappactivites.coupon;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.CouponModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class MyCouponListAdapter extends BaseAdapter {

	/**
	 * This is the very list object handed to the constructor, not a copy, so the owner's later
	 * changes show up after notifyDataSetChanged; it must not be null, since getCount dereferences
	 * it.
	 */
	public ArrayList<CouponModel> dataSources;
	private MyCouponListActivity context;
	/**
	 * 0, the default because the constructor never sets it, shows the exchange button; any other
	 * value hides it.
	 */
	public int type;
	public boolean canBack;
	
	public MyCouponListAdapter(MyCouponListActivity context, ArrayList<CouponModel> dataSources) {
		this.dataSources = dataSources;
		this.context = context;
		canBack = false;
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
		// The row position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old texts and listener, which is why every field and the
		// listener below are set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_my_coupon_list_item, null);
		}

		final CouponModel coupon = dataSources.get(position);

		//初始化资源
		RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.couponItem_bg);
		TextView title = (TextView)convertView.findViewById(R.id.couponItem_title);
		title.setText("编码："+coupon.CouponCode);
		
		TextView cost = (TextView)convertView.findViewById(R.id.couponItem_cost);
		cost.setText("金额：" + AppHelper.getFormattedDouble(coupon.CouponValue, 2));
		
		TextView finePrint = (TextView)convertView.findViewById(R.id.couponItem_finePrint);
		finePrint.setText("使用范围：" + coupon.FinePrint);

		TextView valideDate = (TextView)convertView.findViewById(R.id.couponItem_valideDate);
		// Both ends of the validity range are double timestamps rendered as yyyy-MM-dd and joined
		// into one line.
		valideDate.setText("有效期：" +
				AppHelper.doubleTimeToString(coupon.ValidFrom, "yyyy-MM-dd") + "至" +
				AppHelper.doubleTimeToString(coupon.ValidTo, "yyyy-MM-dd"));
		
		TextView btnExchange = (TextView)convertView.findViewById(R.id.couponItem_btnExchange);
		// Visibility is set in both branches because a recycled row may carry the other state from
		// an earlier bind.
		if (type == 0) {
			btnExchange.setVisibility(View.VISIBLE);
		} else {
			btnExchange.setVisibility(View.GONE);
		}
		// A fresh listener captures this position's coupon; reusing the old one would act on the
		// coupon last bound to the recycled row.
		btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When true, the host activity finishes with RESULT_OK and the code under the
				// CouponCode extra, for whoever started it for a result; otherwise the list stays
				// open beneath a new DraftEditActivity.
				if (canBack) {
					Intent data = new Intent();
					data.putExtra("CouponCode", coupon.CouponCode);
					context.setResult(Activity.RESULT_OK, data);
					context.finish();
				} else {
					Intent newpage = new Intent(context, DraftEditActivity.class);
					newpage.putExtra("CouponCode", coupon.CouponCode);
					context.startActivity(newpage);
				}
				
			}
		});
		return convertView;
	}

}
