/*
 * Lists saved order drafts, filling each recycled row with the sender's and receiver's name, phone
 * and address from a UserDraftBean. Tapping a row opens MakeOrderActivity with the bean under the
 * "draft" extra. It is started for result with request code 1 from the hosting DraftActivity, so
 * that activity receives the outcome.
 */
package com.brilarix.dpapp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserDraftBean;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.user.draft.DraftActivity;

import java.util.List;

/**
 * 草稿适配器
 * 
 */
public class UserDraftAdapter extends BaseAdapter {
	private List<UserDraftBean> list;

	private Context context;

	private ViewHolder holder;

	public UserDraftAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Stores the caller's list reference and redraws; a null list shows no rows because getCount
	 * then returns 0.
	 */
	public void setList(List<UserDraftBean> list) {
		this.list = list;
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
					R.layout.user_draft_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserDraftBean bean = list.get(position);
		holder.nameSend.setText(bean.poster_name);
		holder.phoneSend.setText(bean.poster_mobile_phone);
		holder.addressSend.setText(bean.poster_address);
		holder.nameReceipt.setText(bean.receiver_name);
		holder.phoneReceipt.setText(bean.receiver_mobile_phone);
		holder.addressReceipt.setText(bean.receiver_address);
		// A new listener is attached on every bind, so a recycled row always opens the draft
		// currently at its position.
		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MakeOrderActivity.class);
				intent.putExtra("draft", bean);
				// The launch happens only when the adapter lives in a DraftActivity; in any other
				// context the intent is built and dropped, and the tap does nothing.
				if (context instanceof DraftActivity) {
					((DraftActivity) context).startActivityForResult(intent, 1);
				}
			}

		});

		return convertView;
	}

	class ViewHolder {
		// 寄件人和电话
		private TextView nameSend;

		private TextView phoneSend;

		// 寄件人地址
		private TextView addressSend;

		// 收货人和电话
		private TextView nameReceipt;

		private TextView phoneReceipt;

		// 收货人地址
		private TextView addressReceipt;

		// 布局
		private LinearLayout layout;

		/**
		 * Looks up the six fields and the row layout by id once per inflated row; later binds
		 * reuse them through the view tag.
		 */
		public ViewHolder(View view) {
			nameSend = (TextView) view.findViewById(R.id.draft_send_name);
			phoneSend = (TextView) view.findViewById(R.id.draft_send_phone);
			addressSend = (TextView) view.findViewById(R.id.draft_send_address);
			nameReceipt = (TextView) view.findViewById(R.id.draft_receipt_name);
			phoneReceipt = (TextView) view
					.findViewById(R.id.draft_receipt_phone);
			addressReceipt = (TextView) view
					.findViewById(R.id.draft_receipt_address);
			layout = (LinearLayout) view.findViewById(R.id.draft_layout);
		}
	}

}
