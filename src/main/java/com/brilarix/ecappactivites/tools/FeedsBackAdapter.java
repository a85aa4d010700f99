/*
 * Two-line rows, reusing convertView when passed: the feedback text on the first line, the
 * creation date followed by either the reply or an unreplied marker on the second.
 */
package com.brilarix.ecappactivites.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilarix.ecappdatamodel.FeedsBackModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

/**
 * 我的反馈：每行显示反馈内容、时间，已回复的显示回复内容
 */
public class FeedsBackAdapter extends ArrayAdapter<FeedsBackModel> {

	public FeedsBackAdapter(FeedsBackListActivity context, ArrayList<FeedsBackModel> feedsBacks) {
		super(context, android.R.layout.simple_list_item_2, feedsBacks);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2,
					parent, false);
		}
		// A null or empty replyContent counts as not replied; otherwise the reply is added after
		// the date behind a label.
		FeedsBackModel feedsBack = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(feedsBack.content);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(feedsBack.createDate
				+ (AppHelper.isNullOrEmpty(feedsBack.replyContent) ? "  未回复" : "  回复：" + feedsBack.replyContent));
		return convertView;
	}
}
