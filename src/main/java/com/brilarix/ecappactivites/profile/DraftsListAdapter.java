/*
 * Adapter that renders each draft OrderModel as one text block: sender, sender address, receiver,
 * receiver address and creation date. It reads the activity's list directly, so rows reflect
 * whatever that list holds when notifyDataSetChanged is called.
 */
package com.brilarix.ecappactivites.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.OrderModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class DraftsListAdapter extends BaseAdapter {

	private DraftsListActivity context;
	public ArrayList<OrderModel> dataSources;

	public DraftsListAdapter(DraftsListActivity context, ArrayList<OrderModel> dataSources) {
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
		// Row id is just the position, not the draft's ItemId.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused and only their text is rewritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.public_drafts_list_item, null);
		}
		OrderModel order = dataSources.get(position);
		TextView textContent = (TextView) convertView.findViewById(R.id.draft_content);
		// Hyphens are stripped from area names before the street address is appended, so area
		// "A-B" with address "C" shows as "ABC"; CreateDate is formatted as yyyy-MM-dd HH:mm.
		textContent.setText(String.format(
				"发件人：%s\n发件地址：%s\n收件人：%s\n收件地址：%s\n日期：%s",
				order.Poster.RealName, String.format("%s%s",
						order.Poster.PosterAreaName.replaceAll("-", ""),
						order.Poster.PosterAddress), order.Receiver.RealName, String
						.format("%s%s", order.Receiver.ReceiverAreaName
								.replaceAll("-", ""), order.Receiver.ReceiverAddress),
						AppHelper.doubleTimeToString(order.CreateDate, "yyyy-MM-dd HH:mm")));
		return convertView;
	}
	
	public interface OnDeleteDraftsLintener {
		public void onDeleteDraft(int index);
	}
}
