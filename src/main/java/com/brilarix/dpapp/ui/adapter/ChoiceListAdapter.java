/*
 * Feeds an array of strings to a choice dialog. Each position is one entry of the array, shown as
 * the text of a listitem_choicedialog_item row, with the position used as its id.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;

/**
 * 选择对话框的列表适配器
 */
public class ChoiceListAdapter extends BaseAdapter {
	private Context context;
	private String[] choices;

	public ChoiceListAdapter(Context context, String[] choices) {
		this.context = context;
		this.choices = choices;
	}

	@Override
	public int getCount() {
		return choices.length;
	}

	@Override
	public Object getItem(int position) {
		return choices[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is given, and the text is set on every call
		// so a reused row never keeps an old label.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_choicedialog_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.choiceTv)).setText(choices[position]);
		return convertView;
	}
}
