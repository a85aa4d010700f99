/*
 * Renders the activity's sender or receiver models as rows showing a name, a phone number and an
 * address. It reads straight from the ArrayList the constructor receives, which the activity
 * changes before it calls notifyDataSetChanged.
 */
package com.brilarix.ecappactivites.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.PosterModel;
import com.brilarix.ecappdatamodel.ReceiverModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class AddressListAdapter<T> extends BaseAdapter {

	public ArrayList<T> dataSources;
	public int selectedIndex = 0;
	private AddressListActivity context;

	public AddressListAdapter(AddressListActivity context,
			ArrayList<T> dataSources) {
		this.dataSources = dataSources;
		this.context = context;
	}

	public int getCount() {
		return dataSources.size();
	}

	public Object getItem(int position) {
		return dataSources.get(position);
	}

	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Every text field is set again below for both model
		// types, so old values are not left behind.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_address_item, null);

		TextView name = (TextView) convertView
				.findViewById(R.id.addressItem_name);
		TextView tel = (TextView) convertView
				.findViewById(R.id.addressItem_telephone);
		TextView addr = (TextView) convertView
				.findViewById(R.id.addressItem_address);

		String telephone;
		// The branch is picked by the item's runtime class, because the generic parameter is not
		// available at run time.
		if (dataSources.get(position) instanceof PosterModel) {
			PosterModel poster = (PosterModel) dataSources.get(position);
			name.setText(poster.RealName);
			// The mobile number is preferred, and Telephone is used when it is null or empty.
			telephone = poster.MobilePhone;
			if (AppHelper.isNullOrEmpty(telephone))
				telephone = poster.Telephone;
			tel.setText("电话：" + telephone);
			// Hyphens are removed from the area name, which is then joined to the street address.
			// For example, area "A-B-C" with address "No. 5" gives "ABCNo. 5" after the label.
			addr.setText("地址："
					+ String.format("%s%s", poster.PosterAreaName
							.replaceAll("-", ""), poster.PosterAddress));
		} else if (dataSources.get(position) instanceof ReceiverModel) {
			ReceiverModel receiver = (ReceiverModel) dataSources.get(position);
			name.setText(receiver.RealName);
			telephone = receiver.MobilePhone;
			if (AppHelper.isNullOrEmpty(telephone))
				telephone = receiver.Telephone;
			tel.setText("电话：" + telephone);
			addr.setText("地址："
					+ String.format("%s%s",
							receiver.ReceiverAreaName.replaceAll("-", ""),
							receiver.ReceiverAddress));
		}
		return convertView;
	}
}
