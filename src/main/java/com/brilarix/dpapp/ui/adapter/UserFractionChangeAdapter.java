/*
 * Lists point-exchange offers and lets the user redeem one. Each row shows the title, cost, fine
 * print and the online-to-offline date range. Pressing the row's button posts the offer's
 * message_code as activityCode to the exchange endpoint. A "1000" response flags the hosting
 * FractionChangeActivity and opens a dialog that either opens the coupon list or closes the screen
 * with RESULT_OK; any other code shows the server's message.
 */
package com.brilarix.dpapp.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserChangeBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionChangeActivity;
import com.brilarix.dpapp.ui.view.PupDialog;
import com.brilarix.dpapp.ui.view.PupDialog.OnClickListening;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换适配器
 * 
 */
public class UserFractionChangeAdapter extends BaseAdapter {
	private List<UserChangeBean> list;

	private Context context;

	private ViewHolder holder;

	public UserFractionChangeAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<UserChangeBean> list) {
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
					R.layout.user_fraction_change_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserChangeBean bean = list.get(position);
		holder.name.setText(bean.title);
		holder.fraction.setText("兑换积分：" + bean.credits_cost);
		holder.explain.setText(bean.fine_print);
		holder.date.setText(DateTimeUtil.dateFormat(
				new Date(bean.online_date), "yyyy.MM.dd")
				+ " - "
				+ DateTimeUtil.dateFormat(new Date(bean.offline_date),
						"yyyy.MM.dd"));
		// The button listener is replaced on every bind, so a recycled row redeems the offer at
		// its current position.
		holder.change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeHttp(bean.message_code);
			}
		});
		return convertView;
	}

	/**
	 * The cast below means the adapter must be built with a FragmentActivity; addLoad runs before
	 * the request is posted.
	 */
	private void changeHttp(String activityCode) {
		RequestParams paras = new RequestParams();
		paras.put("activityCode", activityCode);
		HttpUtil.addLoad((FragmentActivity) context);
		HttpUtil.post(true, "/coupon/exchanges.jspa", paras,
				new MyJsonHttpFailureResponseHandler() {

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							// A missing code or message field lands in the catch, which only
							// prints the trace, so the user sees no feedback.
							String code = response.getString("code");
							if ("1000".equals(code)) {
								// isChange is set only when the host is a FractionChangeActivity,
								// letting that screen know an exchange succeeded.
								if (context instanceof FractionChangeActivity) {
									((FractionChangeActivity) context).isChange = true;
								}
								PopDialog();
							} else {
								ToastUtil.showToast(context, response
										.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Shows the success dialog. Its top button starts CouponActivity while this screen stays open;
	 * its bottom action casts context to Activity, sets RESULT_OK with an empty intent and
	 * finishes.
	 */
	public void PopDialog() {
		PupDialog pupDialog = new PupDialog(context, R.style.gt_dialog,
				new OnClickListening() {

					@Override
					public void onButtonClick() {
						Intent couponIntent = new Intent(context,
								CouponActivity.class);
						context.startActivity(couponIntent);
					}

					@Override
					public void onBottomClick() {
						Intent fractionIntent = new Intent();
						((Activity) context).setResult(Activity.RESULT_OK,
								fractionIntent);
						((Activity) context).finish();
					}

				});
		pupDialog.show();
	}

	class ViewHolder {

		private TextView name;

		private TextView fraction;

		private TextView explain;

		private TextView date;

		private Button change;

		private LinearLayout layout;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.change_name);
			fraction = (TextView) view.findViewById(R.id.change_fraction);
			explain = (TextView) view.findViewById(R.id.change_explain);
			date = (TextView) view.findViewById(R.id.change_date);
			change = (Button) view.findViewById(R.id.change_change);
			layout = (LinearLayout) view.findViewById(R.id.change_layout);
		}
	}

}
