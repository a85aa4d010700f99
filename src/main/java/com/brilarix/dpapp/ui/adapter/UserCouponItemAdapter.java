/*
 * Renders one coupon row per UserCouponBean, styling the left badge by the pager tab given at
 * construction: 0 shows a day count, 1 a used label, 2 an expired label. Rows are recycled through
 * ViewHolder tags. When the host is a CouponActivity with type 1, tapping a tab-0 row that is not
 * still waiting to become usable returns that coupon as the activity's result.
 */
package com.brilarix.dpapp.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserCouponBean;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 优惠券适配器
 * 
 */
public class UserCouponItemAdapter extends BaseAdapter {
	private List<UserCouponBean> list;

	private Context context;

	private ViewHolder holder;

	/**
	 * Tab index fixed at construction; getView sets badge text and background only for 0, 1 or 2.
	 */
	private int pager;

	public UserCouponItemAdapter(Context context, int pager) {
		this.context = context;
		this.pager = pager;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged, so rows redraw only when the
	 * caller or a later addList notifies.
	 */
	public void setList(List<UserCouponBean> list) {
		this.list = list;
	}

	/**
	 * Appends a page of coupons, creating the backing list on first use; the argument must not be
	 * null because addAll rejects it.
	 */
	public void addList(List<UserCouponBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<UserCouponBean>();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_coupon_item_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserCouponBean bean = list.get(position);
		holder.name.setText(bean.couponName);
		// A positive will_expired_days is kept as days until expiry; otherwise time becomes the
		// negation of will_used_days, so a coupon usable in 3 days gives -3. With both counts at 0
		// the result is 0, which reads as expiring and counts as selectable.
		int time = bean.will_expired_days > 0 ? bean.will_expired_days
				: (bean.will_used_days - (bean.will_used_days * 2));
		if (pager == 0) {
			// Example: time 12 gives "剩余\n12天\n过期", and time -3 gives "剩余\n3天\n可使用".
			final String userStr = "剩余\n" + Math.abs(time) + "天\n"
					+ (time < 0 ? "可使用" : "过期");
			SpannableStringBuilder sb = new SpannableStringBuilder(userStr);
			// Start index 3 skips "剩余\n", so the enlarged bold span covers exactly the digits
			// before "天".
			sb.setSpan(new AbsoluteSizeSpan(20, true), 3,
					userStr.indexOf("天"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 3,
					userStr.indexOf("天"), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.user.setText(sb);
			// Coupons not yet usable get the dark grey badge; the rest get the yellow one.
			if (time < 0) {
				holder.user
						.setBackgroundResource(R.drawable.icon_user_coupon_left_grey_dark);
			} else {
				holder.user
						.setBackgroundResource(R.drawable.icon_user_coupon_left_yellow);
			}
		} else if (pager == 1) {
			final String userStr = "已\n使\n用";
			SpannableStringBuilder sb = new SpannableStringBuilder(userStr);
			sb.setSpan(new AbsoluteSizeSpan(20, true), 0, userStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					userStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.user.setText(sb);
			holder.user
					.setBackgroundResource(R.drawable.icon_user_coupon_left_gray_light);
		} else if (pager == 2) {
			final String userStr = "已\n过\n期";
			SpannableStringBuilder sb = new SpannableStringBuilder(
					userStr);
			sb.setSpan(new AbsoluteSizeSpan(20, true), 0, userStr.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0,
					userStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.user.setText(sb);
			holder.user
					.setBackgroundResource(R.drawable.icon_user_coupon_left_gray_light);
		}
		holder.serial.setText(bean.coucode);
		holder.explain.setText(bean.rule);
		holder.date.setText(DateTimeUtil.dateFormat(new Date(bean.startdate),
				"yyyy.MM.dd")
				+ " - "
				+ DateTimeUtil.dateFormat(new Date(bean.enddate),
						"yyyy.MM.dd"));
		// Selection works only inside a CouponActivity whose type is 1; bean and time are copied
		// into finals so the listener keeps this row's values.
		if (context instanceof CouponActivity) {
			final CouponActivity couponActivity = (CouponActivity) context;
			if (couponActivity.type == 1) {
				final int i = time;
				holder.layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a tab-0 coupon with time at or above 0 is returned under the
						// "coupon" extra with RESULT_OK; every other tap shows a not-usable toast.
						if (pager == 0 && i >= 0) {
							if (couponActivity != null) {
								Intent intent = new Intent();
								intent.putExtra("coupon", bean);
								couponActivity.setResult(Activity.RESULT_OK,
										intent);
								couponActivity.finish();
							}
						} else {
							ToastUtil.showToast(context, "当前优惠券不可用");
						}
					}

				});

			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views; the adapter's holder field is reassigned on every getView call
	 * and is meaningful only during that call.
	 */
	class ViewHolder {

		private TextView user;

		private TextView name;

		private TextView serial;

		private TextView explain;

		private TextView date;

		private LinearLayout layout;

		public ViewHolder(View view) {
			user = (TextView) view.findViewById(R.id.item_user);
			name = (TextView) view.findViewById(R.id.item_name);
			serial = (TextView) view.findViewById(R.id.item_serial);
			explain = (TextView) view.findViewById(R.id.item_explain);
			date = (TextView) view.findViewById(R.id.item_date);
			layout = (LinearLayout) view.findViewById(R.id.item_layout);
		}
	}

}
