/*
 * Supplies the cells of a share-platform grid: each map in the list becomes one
 * griditem_share_item cell holding an icon and a name.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享平台的宫格适配器。"image"是图标资源id的十进制字符串，"text"是平台名称
 */
public class ShareGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> data;

	public ShareGridViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.griditem_share_item, parent, false);
		}
		// For a map holding "image" as String.valueOf of a drawable id and "text" as the platform
		// name, the cell shows that drawable and name. A missing or non-numeric "image" makes
		// Integer.parseInt throw, and the cell is not drawn.
		HashMap<String, String> map = data.get(position);
		((ImageView) convertView.findViewById(R.id.itemIv)).setImageResource(Integer
				.parseInt(map.get("image")));
		((TextView) convertView.findViewById(R.id.itemTv)).setText(map.get("text"));
		return convertView;
	}
}
