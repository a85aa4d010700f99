/*
 * Lets ArrayAdapter create and recycle the rows, then replaces each row's text with the bulletin's
 * title.
 */
package com.brilarix.ecappactivites.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilarix.ecappdatamodel.BulletinModel;

import java.util.ArrayList;

/**
 * 公告列表：每行显示公告标题
 */
public class BulletinListAdapter extends ArrayAdapter<BulletinModel> {

	public BulletinListAdapter(BulletinListActivity context, ArrayList<BulletinModel> bulletins) {
		super(context, android.R.layout.simple_list_item_1, bulletins);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because simple_list_item_1 is a single TextView; the text ArrayAdapter
		// sets is overwritten on the next line.
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).Title);
		return row;
	}
}
