/*
 * Shows system messages as rows with a title, a push date, content and an image. Tapping a row
 * opens WebviewActivity on the message's messageUrl, using the title as the screen title. setList
 * and addList both refresh the view themselves.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserMessageSystemBean;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.tool.util.ImageOptionsUtil;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserMessageSystemAdapter extends BaseAdapter {
	private List<UserMessageSystemBean> list;
	private Context context;

	public UserMessageSystemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list and refreshes at once; a null list gives zero rows.
	 */
	public void setList(List<UserMessageSystemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Creates the backing list on first use, then appends; the argument must not be null.
	 */
	public void addList(List<UserMessageSystemBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<UserMessageSystemBean>();
		}
		this.list.addAll(list);

		notifyDataSetChanged();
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

		// Reuses the holder stored in the view's tag for recycled rows.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_message_system_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserMessageSystemBean bean = list.get(position);

		holder.name.setText(bean.title);
		// A missing or empty pushDate leaves the date blank; otherwise it must parse as epoch
		// milliseconds.
		if (bean.pushDate != null && bean.pushDate.length() > 0) {
			holder.date.setText(DateTimeUtil.dateFormat(new Date(
					Long.parseLong(bean.pushDate)), "yyyy-M-d"));
		} else {
			holder.date.setText("");
		}
		holder.text.setText(bean.content);
		// Without an image URL the default icon is set explicitly, so a recycled row never keeps
		// the previous message's picture.
		if (bean.imageUrl != null && bean.imageUrl.length() > 0) {
			ImageLoader.getInstance().displayImage(bean.imageUrl, holder.img,
					ImageOptionsUtil.getOptionsUserOval());
		} else {
			holder.img.setImageResource(R.drawable.icon_user_message_system_show);
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes messageUrl unchecked; what an empty or null URL does is up to
				// WebviewActivity.
				Intent intent = new Intent(context, WebviewActivity.class);
				intent.putExtra("title", bean.title);
				intent.putExtra("url", bean.messageUrl);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView date;
		private TextView text;
		private ImageView img;
		private RelativeLayout layout;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.system_name);
			date = (TextView) view.findViewById(R.id.system_date);
			text = (TextView) view.findViewById(R.id.system_text);
			img = (ImageView) view.findViewById(R.id.system_img);
			layout = (RelativeLayout) view.findViewById(R.id.system_layout);
		}
	}
}
