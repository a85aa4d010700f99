/*
 * Shows the receipt addresses of a ReceiptActivity, with one row per UserReceiptBean set through
 * setList. Rows reuse the user_send_adapter layout and its send_* view ids, binding the name,
 * phone, address and area name. Callers read the data back with getBean and getList, since getItem
 * returns null and getItemId returns 0.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserReceiptBean;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;

import java.util.List;

public class UserAddressReceiptAdapter extends BaseAdapter {
	private ReceiptActivity context;
	private ViewHolder holder;
	private List<UserReceiptBean> list;

	/**
	 * The Context is cast to ReceiptActivity, so passing any other Context throws
	 * ClassCastException here.
	 */
	public UserAddressReceiptAdapter(Context context) {
		this.context = (ReceiptActivity) context;
	}

	/**
	 * Stores the caller's list by reference and triggers a redraw. A null list shows no rows,
	 * because getCount then returns 0.
	 */
	public void setList(List<UserReceiptBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	

	public UserReceiptBean getBean(int position){
		return list.get(position);
	}
	
	public List<UserReceiptBean> getList(){
		return list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated without a parent, so the layout_ attributes on the row's root
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.user_send_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserReceiptBean bean = list.get(position);
		holder.name.setText(bean.real_name);
		holder.phone.setText(bean.mobile_phone);
		holder.address.setText(bean.receiver_address);
		holder.city.setText(bean.receiver_area_name);
		return convertView;
	}

	/**
	 * Looks up the row views once per inflated row, and the row keeps this holder as its tag for
	 * reuse.
	 */
	class ViewHolder {
		private TextView name;
		private TextView selector;
		private TextView phone;
		private TextView city;
		private TextView address;
		private RelativeLayout layout;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.send_name);
			selector = (TextView) view.findViewById(R.id.send_selector);
			phone = (TextView) view.findViewById(R.id.send_phone);
			city = (TextView) view.findViewById(R.id.send_city);
			address = (TextView) view.findViewById(R.id.send_address);
			layout = (RelativeLayout) view.findViewById(R.id.send_layout);
		}
	}
}
