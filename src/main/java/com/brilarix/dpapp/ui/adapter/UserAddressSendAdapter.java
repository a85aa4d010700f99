/*
 * Shows the sender addresses of a SendActivity, with one row per UserSendBean set through setList.
 * Each row binds the name, phone, address and area name, and shows the selector view only for the
 * default address. Callers read the data through getBean and getList, since getItem returns null
 * and getItemId returns 0.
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
import com.brilarix.dpapp.domain.UserSendBean;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;

import java.util.List;

public class UserAddressSendAdapter extends BaseAdapter {
	private SendActivity context;
	private ViewHolder holder;
	private List<UserSendBean> list;

	/**
	 * The Context is cast to SendActivity, so passing any other Context throws ClassCastException.
	 */
	public UserAddressSendAdapter(Context context) {
		this.context = (SendActivity) context;
	}

	/**
	 * Keeps the caller's list by reference and triggers a redraw, and a null list shows no rows.
	 */
	public void setList(List<UserSendBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	

	public UserSendBean getBean(int position){
		return list.get(position);
	}
	
	public List<UserSendBean> getList(){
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
			// No parent is given, so the layout_ attributes on the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.user_send_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserSendBean bean = list.get(position);
		holder.name.setText(bean.real_name);
		// Both branches set the visibility, so a row recycled from a default address does not keep
		// its selector shown on a non-default one.
		if(bean.is_default){
			holder.selector.setVisibility(View.VISIBLE);
		}else{
			holder.selector.setVisibility(View.GONE);
		}
		
		holder.phone.setText(bean.mobile_phone);
		holder.address.setText(bean.poster_address);
		holder.city.setText(bean.poster_area_name);
		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView selector;
		private TextView phone;
		private TextView city;
		private TextView address;
		private RelativeLayout layout;

		/**
		 * Finds the row views once, and the holder is stored as the view's tag so reused rows skip
		 * these lookups.
		 */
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
