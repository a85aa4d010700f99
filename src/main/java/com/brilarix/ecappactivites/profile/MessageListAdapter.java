/*
 * Turns a list of MessageModel into rows for MessageListActivity's list. It reads the caller's
 * list directly, so calling notifyDataSetChanged there is enough to redraw. Rows are recycled, and
 * each getView resets the title, the content formatting and the rate button, choosing by
 * MessageType. A type below 10 shows the full text with phone links, and type 2 also shows a rate
 * button that calls back into the hosting MessageListActivity. A type of 10 or more shows a
 * shortened two-line preview.
 */
package com.brilarix.ecappactivites.profile;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.MessageModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the list passed to the constructor, and getCount and getView read it live.
	 */
	public List<MessageModel> dataSources;	
	@Override
	public int getCount() {
		return dataSources.size();
	}
	public MessageListAdapter(Context context, List<MessageModel> msgList){
		this.mContext = context;
		this.dataSources = msgList;
	}
	@Override
	public Object getItem(int position) {
		return dataSources.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView ==null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.public_message_list_item, null);
		}
		
		final int index=position;
		MessageModel message = dataSources.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.messageItem_title);
		title.setText(message.Title);
		TextView content = (TextView) convertView.findViewById(R.id.messageItem_content);
		// recycled rows may still show the rate button of an earlier item
		LinearLayout btnRate=(LinearLayout)convertView.findViewById(R.id.messageItem_employeeRate);
		btnRate.setVisibility(View.GONE);
		// Each setting made in one branch is undone in the other, since a recycled row may come
		// from either kind.
		if(message.MessageType<10)
		{
			content.setMaxLines(Integer.MAX_VALUE);
			content.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			content.setText(message.Content);
			if(message.MessageType==2){
				btnRate.setVisibility(View.VISIBLE);					
					// The cast assumes the adapter was built with a MessageListActivity as its
					// context. index is the data position, without the header offset the activity
					// subtracts.
					btnRate.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							((MessageListActivity)mContext).doRate(index);
						}
					});
				}
		}else{
			content.setMaxLines(2);
			content.setAutoLinkMask(0);
			content.setText(AppHelper.subString(message.Content));
		}
		return convertView;
	}

}
