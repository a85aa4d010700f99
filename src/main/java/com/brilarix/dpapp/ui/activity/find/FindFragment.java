/*
 * Shows the signed-in user's points total and coupon count, plus a daily sign-in button. initDate
 * switches between the logged-in and logged-out layouts and, when logged in, fetches the totals;
 * on success it stores the score and calls numberHttp, which refreshes the totals and the button
 * state. The token field records which session token the shown data was loaded for, and onStart
 * reloads when the stored token no longer matches it. Every click first requires login, and a
 * successful sign-in adds the returned score to the displayed total without refetching.
 */
package com.brilarix.dpapp.ui.activity.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.push.MyJsonHttpResponseHandler;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionActivity;
import com.brilarix.dpapp.ui.view.FindDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout topLayout;
	private TextView signText;
	private LinearLayout trueLayout;
	private RelativeLayout falseLayout;
	private TextView coupon;
	private TextView fraction;
	private int couponInt;
	private int fractionInt;
	private TextView signContent;
	private LinearLayout signContentLayout;
	private View view;
	/**
	 * Request codes for the points and coupon screens; onActivityResult reacts only to
	 * FIND_FRACTION.
	 */
	private static final int FIND_FRACTION = 202;
	private static final int FIND_COUPON = 203;
	/**
	 * Session token the displayed data belongs to; failed loads set it to null so the check in
	 * onStart no longer matches.
	 */
	private String token;
	/**
	 * Score string from the last successful totals load; while it is null or empty, onStart skips
	 * numberHttp and the sign-in label falls back to "+1".
	 */
	private String scoreInt;

	/**
	 * 创建Fragment管理的显示View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// The view is cached so the layout is inflated and the first load runs only once per
		// fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_find, container, false);
			token = SharedUtil.getInstance().getToken();
			initView();
			initDate();
			// The selected state marks the sign-in button as available; numberHttp and signHttp
			// clear it once today's sign-in is recorded.
			signContentLayout.setSelected(true);
		}
		// A View can have only one parent, so the cached view is detached from its previous
		// container before being returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onStart() {
		LogUtil.logMsg("find", "find:onStart");
		super.onStart();
		// A changed token, for example after logging in or out elsewhere, means the shown totals
		// belong to another session.
		if (!SharedUtil.getInstance().getToken().equals(token)) {
			initDate();
		}
		if (scoreInt != null && scoreInt.length() > 0) {
			numberHttp();
		}
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("ConstantConditions")
	public void initView() {
		topLayout = (LinearLayout) view.findViewById(R.id.find_top_layout);
		signText = (TextView) view.findViewById(R.id.find_sign_text);
		trueLayout = (LinearLayout) view.findViewById(R.id.find_login_true);
		falseLayout = (RelativeLayout) view.findViewById(R.id.find_login_false);
		fraction = (TextView) view.findViewById(R.id.find_fraction_text);
		coupon = (TextView) view.findViewById(R.id.find_coupon_text);
		signContent = (TextView) view.findViewById(R.id.find_sign_content);
		signContentLayout = (LinearLayout) view.findViewById(R.id.find_sign_layout);
		view.findViewById(R.id.find_sign_layout).setOnClickListener(this);
		view.findViewById(R.id.find_qian).setOnClickListener(this);
		view.findViewById(R.id.find_dao).setOnClickListener(this);
		view.findViewById(R.id.find_fraction_layout).setOnClickListener(this); // 积分
		view.findViewById(R.id.find_coupon_layout).setOnClickListener(this); // 优惠券
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Logged-out users are sent to login whichever view was clicked.
		if (!SharedUtil.getInstance().isLogin()) {
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.find_sign_layout: // 签到
			case R.id.find_qian: // 签
			case R.id.find_dao: // 到
				signHttp();
				break;
			case R.id.find_fraction_layout: // 积分
				intent = new Intent(getActivity(), FractionActivity.class);
				// The points screen receives the currently displayed total as text.
				intent.putExtra("USER_FRACTION", fraction.getText().toString().trim());
				startActivityForResult(intent, FIND_FRACTION);
				break;
			case R.id.find_coupon_layout: // 优惠券
				intent = new Intent(getActivity(), CouponActivity.class);
				startActivityForResult(intent, FIND_COUPON);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		if (SharedUtil.getInstance().isLogin()) {
			trueLayout.setVisibility(View.VISIBLE);
			falseLayout.setVisibility(View.GONE);
			topLayout.setOrientation(LinearLayout.HORIZONTAL);
			signText.setVisibility(View.VISIBLE);
			HttpUtil.addLoad(getActivity());
			HttpUtil.get(true, "/member/credit_Coupon.jspa", new MyJsonHttpFailureResponseHandler() {
				@Override
				public void failure() {
					// Clearing the token makes the next onStart retry the load.
					token = null;
					super.failure();
				}

				@Override
				public void success(JSONObject response) {
					LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
					try {
						String code = response.getString("code");
						if ("1000".equals(code)) {
							LogUtil.logMsg("aaa", "aaa detail=" + response.getJSONObject("detail"));
							JSONObject jsonObject = response.getJSONObject("detail");
							fraction.setText(jsonObject.getString("credit"));
							coupon.setText(jsonObject.getString("coupon") + "张");
							// Keeping the score lets onStart call numberHttp later, and numberHttp
							// uses it as the sign-in reward label.
							scoreInt = jsonObject.getString("score");
							// The token is recorded only after a successful load, so onStart stops
							// reloading for this session.
							token = SharedUtil.getInstance().getToken();
							couponInt = jsonObject.getInt("coupon");
							fractionInt = jsonObject.getInt("credit");
							numberHttp();
						} else {
							ToastUtil.showToast(getActivity(), response.getString("message"));
							// Any non-1000 code clears the token so the next onStart retries.
							token = null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						token = null;
					}
				}
			});
		} else {
			trueLayout.setVisibility(View.GONE);
			falseLayout.setVisibility(View.VISIBLE);
			topLayout.setOrientation(LinearLayout.VERTICAL);
			signText.setVisibility(View.GONE);
			// Logged out, the current token is still recorded so onStart does not reload until it
			// changes.
			token = SharedUtil.getInstance().getToken();
		}
	}

	/**
	 * 签到请求
	 */
	private void signHttp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", SharedUtil.getInstance().uid);
		params.put("action_type", "0");
		params.put("action_content", "签到");
		// Both dates are the current time in epoch milliseconds.
		params.put("act_date", new Date().getTime() + "");
		params.put("end_date", new Date().getTime() + "");
		HttpUtil.post(getActivity(), true, "/system/action_logs.jspa", params, new MyJsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						// The returned score is added to the displayed total, e.g. 120 shown plus
						// score 5 gives 125; if the shown text is not an integer, parseInt throws
						// and the labels below stay unchanged.
						int score = Integer.parseInt(response.getString("score"));
						showFindDialog(score + "");
						fraction.setText((Integer.parseInt(fraction.getText().toString().trim()) + score) + "");
						signText.setText("");
						signContent.setText("今日已签到");
						signContentLayout.setSelected(false);
					} else if ("1012".equals(code)) {
						signText.setText("");
						signContent.setText("今日已签到");
						signContentLayout.setSelected(false);
						ToastUtil.showToast(getActivity(), response.getString("message"));
					} else {
						ToastUtil.showToast(getActivity(), response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示dialog
	 */
	public void showFindDialog(String fractionStr) {
		FindDialog findDialog = new FindDialog(getActivity(), R.style.gt_dialog, fractionStr,
				new FindDialog.OnClickListening() {
					@Override
					public void onButtonClick() {
						Intent intent = new Intent(getActivity(), FractionActivity.class);
						intent.putExtra("USER_FRACTION", fraction.getText().toString().trim());
						startActivityForResult(intent, FIND_FRACTION);
					}
				});
		findDialog.show();
	}

	/**
	 * 更新签到数据
	 */
	public void numberHttp() {
		// The two requests run independently, so their responses may arrive in either order.
		HttpUtil.get(true, "/member/credit_Coupon.jspa", new MyJsonHttpUtilResponseHandler() {

			@Override
			public void failure() {

			}

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						JSONObject jsonObject = response.getJSONObject("detail");
						fraction.setText(jsonObject.getString("credit"));
						coupon.setText(jsonObject.getString("coupon") + "张");
					}
				} catch (Exception e) {

				}
			}

		});

		HttpUtil.get(true, "/system/isSigned.jspa", new MyJsonHttpUtilResponseHandler() {
			@Override
			public void failure() {

			}

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						// Code 1000 here means sign-in is still open, so the button shows the
						// reward, e.g. "+5" when scoreInt is "5".
						signText.setText("+"
								+ (scoreInt != null && scoreInt.length() > 0 ? scoreInt : "1"));
						signContent.setText("点击签到 ");
						signContentLayout.setSelected(true);
					} else if ("1012".equals(code)) {
						signText.setText("");
						signContent.setText("今日已签到");
						signContentLayout.setSelected(false);
					}
				} catch (Exception e) {

				}
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the points screen triggers a reload; other results and the coupon
		// screen are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FIND_FRACTION:
				initDate();
				break;
			default:
				break;
			}
		}
	}
}
