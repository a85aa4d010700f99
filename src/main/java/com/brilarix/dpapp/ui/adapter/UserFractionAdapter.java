/*
 * Draws the points history as a vertical timeline. Each row shows its date as MM.dd, a red marker
 * for points gained or a green one otherwise, and the remark followed by the amount. The connector
 * below the marker is hidden on the last row so the line stops there. The list can be replaced,
 * appended to or emptied, and each change triggers a redraw.
 */
package com.brilarix.dpapp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserFractionBean;
import com.brilarix.dpapp.tool.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 积分记录适配器
 * 
 */
public class UserFractionAdapter extends BaseAdapter {
	private List<UserFractionBean> list;

	private Context context;

	private ViewHolder holder;

	public UserFractionAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<UserFractionBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends the next page, creating the list on first use; a null argument throws from addAll.
	 */
	public void addList(List<UserFractionBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<UserFractionBean>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Clears the current list before swapping in a fresh empty one; because setList keeps the
	 * caller's reference, that clear also empties the list the caller passed in.
	 */
	public void clientList() {
		if (list != null) {
			list.clear();
		}
		list = new ArrayList<UserFractionBean>();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_fraction_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserFractionBean bean = list.get(position);
		// The upper connector is shown on every row, including the first.
		holder.top.setVisibility(View.VISIBLE);
		if (bean.credits_count > 0) {
			holder.center.setImageResource(R.drawable.icon_user_fraction_oval_red);
		} else {
			holder.center.setImageResource(R.drawable.icon_user_fraction_oval_green);
		}
		// INVISIBLE rather than GONE, so the last row keeps the connector's space in its layout.
		if (position == list.size() - 1) {
			holder.bottom.setVisibility(View.INVISIBLE);
		} else {
			holder.bottom.setVisibility(View.VISIBLE);
		}
		holder.time.setText(DateTimeUtil.dateFormat(
				new Date(bean.occurred_date), "MM.dd"));
		// A count of 0 falls to the else branch and reads as spending 0 points, with a green
		// marker.
		if (bean.credits_count > 0) {
			String cou = bean.remark + ", 获得"
					+ Math.abs(bean.credits_count) + " 积分";
			SpannableStringBuilder sb = new SpannableStringBuilder(cou);
			// The span starts just after the comma and stops before "积分". For remark "签到" and 5
			// points the text is "签到, 获得5 积分" (length 10), so span 3..8 covers " 获得5 ", which is
			// bolded and coloured.
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					bean.remark.length() + 1, cou.length() - 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.fraction_red)), bean.remark.length() + 1,
					cou.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.text.setText(sb);
		} else {
			String cou = bean.remark + ", 消耗"
					+ Math.abs(bean.credits_count) + " 积分";
			SpannableStringBuilder sb = new SpannableStringBuilder(cou);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
					bean.remark.length() + 1, cou.length() - 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(
					R.color.fraction_green)), bean.remark.length() + 1,
					cou.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.text.setText(sb);
		}
		return convertView;
	}

	class ViewHolder {

		private ImageView center;

		private TextView time;

		private TextView text;

		private TextView top;

		private TextView bottom;

		public ViewHolder(View view) {
			time = (TextView) view.findViewById(R.id.fraction_time);
			text = (TextView) view.findViewById(R.id.fraction_text);
			top = (TextView) view.findViewById(R.id.fraction_top);
			bottom = (TextView) view.findViewById(R.id.fraction_bottom);
			center = (ImageView) view.findViewById(R.id.fraction_center);
		}
	}

}
