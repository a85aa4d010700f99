/*
 * Lists a user's sent comment records, with one row per UserCommentSendBean showing the order or
 * waybill numbers, the creation date and whether the record has been rated. setList swaps the list
 * without a redraw, while addList appends items and redraws. Tapping a row opens
 * CommentDetailsActivity with the bean under the key details.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.ui.activity.user.comment.CommentDetailsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCommentSendAdapter extends BaseAdapter{
	private Context context;
	private List<UserCommentSendBean> list;
	private ViewHolder holder;
	
	public UserCommentSendAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Stores the list by reference. Unlike addList, it does not call notifyDataSetChanged, so the
	 * caller must trigger the redraw.
	 */
	public void setList(List<UserCommentSendBean> list){
		this.list = list;
	}
	
	/**
	 * Creates the backing list on first use, then appends the given items. Because setList keeps
	 * the caller's list, these items land in that same list object. A null argument makes addAll
	 * throw.
	 */
	public void addList(List<UserCommentSendBean> list){
		if(this.list == null){
			this.list = new ArrayList<UserCommentSendBean>();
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
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.user_comment_send_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final UserCommentSendBean bean = list.get(position);
		
		// There are three layouts. With both numbers, the first line shows the order number and
		// the second shows the waybill number. With only a waybill number, that number moves to
		// the first line under the waybill label. Otherwise the first line shows the order number,
		// which may be empty or null. The second line is hidden with INVISIBLE, so it keeps its
		// space.
		if(bean.orderNumber != null && bean.orderNumber.length() > 0 && bean.billNumber != null && bean.billNumber.length() > 0){
			holder.billName.setVisibility(View.VISIBLE);
			holder.waybill.setVisibility(View.VISIBLE);
			holder.orderName.setText("订单号：");
			holder.order.setText(bean.orderNumber);
			holder.billName.setText("运单号：");
			holder.waybill.setText(bean.billNumber);
		}else if(bean.billNumber != null && bean.billNumber.length() > 0){
			holder.billName.setVisibility(View.INVISIBLE);
			holder.waybill.setVisibility(View.INVISIBLE);
			holder.orderName.setText("运单号：");
			holder.order.setText(bean.billNumber);
		}else{
			holder.billName.setVisibility(View.INVISIBLE);
			holder.waybill.setVisibility(View.INVISIBLE);
			holder.orderName.setText("订单号：");
			holder.order.setText(bean.orderNumber);
		}
		
		// createDate must be epoch milliseconds as decimal text, or parseLong throws
		// NumberFormatException, including on null. The pattern yyyy-M-d prints single-digit
		// months and days without a leading zero.
		holder.date.setText(DateTimeUtil.dateFormat(new Date(Long.parseLong(bean.createDate)), "yyyy-M-d"));
		// A recordStatus of 1 marks the record as rated and shows the rated label in yellow. Any
		// other value, including null, shows the unrated label in blue.
		holder.type.setText("1".equalsIgnoreCase(bean.recordStatus) ? "已评价" : "未评价");
		holder.type.setTextColor("1".equalsIgnoreCase(bean.recordStatus) ? context.getResources().getColor(R.color.yellowFCAF2B) : context.getResources().getColor(R.color.blue007AFF));
		
		// The listener is reset on each bind, so a recycled row opens the bean it now shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, CommentDetailsActivity.class);
				// The bean is sent whole as an extra, so UserCommentSendBean must be Serializable
				// or Parcelable for putExtra to accept it.
				intent.putExtra("details", bean);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		private TextView order;
		private TextView date;
		private TextView waybill;
		private TextView type;
		private LinearLayout layout;
		private TextView orderName;
		private TextView billName;
		
		public ViewHolder(View view){
			order = (TextView)view.findViewById(R.id.send_order);
			date = (TextView)view.findViewById(R.id.send_date);
			waybill = (TextView)view.findViewById(R.id.send_waybill);
			type = (TextView)view.findViewById(R.id.send_type);
			layout = (LinearLayout)view.findViewById(R.id.send_layout);
			orderName = (TextView) view.findViewById(R.id.send_order_name);
			billName = (TextView) view.findViewById(R.id.send_waybill_name);
		}
	}
}
