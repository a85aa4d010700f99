/*
 * Adapts a list of names for a bottom selection dialog, with one dialog_bottom_adapter row per
 * entry and the position as the item id.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择对话框的列表适配器
 */
public class DialogBottomAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty, so the dialog shows no rows until setList is called.
	 */
	private List<String> list = new ArrayList<String>();

	public DialogBottomAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<String> list) {
		// The caller's list is kept, not copied, and notifyDataSetChanged makes the list view
		// redraw from it.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when no recycled view is given, and the name is set on every
			// call.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dialog_bottom_adapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.bottom_name)).setText(list.get(position));
		return convertView;
	}
}
