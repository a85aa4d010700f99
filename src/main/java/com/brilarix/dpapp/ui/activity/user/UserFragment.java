/*
 * Shows the "my account" tab. On each resume it checks the login state, switches between the login
 * entry and the account row, and, when logged in, fetches the profile and the unread-message count
 * in two independent requests. The profile is parsed into userAccountBean and bound to the name,
 * avatar, credits and coupon views, and the count appears only when positive. Row clicks open
 * LoginActivity while logged out and the matching screen otherwise. The inflated view is kept
 * across onCreateView calls, so initView runs once.
 */
package com.brilarix.dpapp.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserAccountBean;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.ImageOptionsUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.activity.user.account.AccountActivity;
import com.brilarix.dpapp.ui.activity.user.address.ReceiptActivity;
import com.brilarix.dpapp.ui.activity.user.address.SendActivity;
import com.brilarix.dpapp.ui.activity.user.claims.MyClaimsActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentActivity;
import com.brilarix.dpapp.ui.activity.user.coupon.CouponActivity;
import com.brilarix.dpapp.ui.activity.user.draft.DraftActivity;
import com.brilarix.dpapp.ui.activity.user.fraction.FractionActivity;
import com.brilarix.dpapp.ui.activity.user.message.MessageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 我的
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private ImageView img;
	private TextView name, fraction, coupon, messageNumber;
	/**
	 * Null until a profile response has been parsed, and reset to null on logout; the account row
	 * does nothing while it is null.
	 */
	private UserAccountBean userAccountBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment supplies no view.
		if (container == null) {
			return null;
		}
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_user, container, false);
			initView();
		}
		// The cached view may still be attached to the previous container, and a view can have
		// only one parent, so it is detached before being returned again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		img = (ImageView) view.findViewById(R.id.user_img);
		name = (TextView) view.findViewById(R.id.user_name);
		fraction = (TextView) view.findViewById(R.id.user_fraction);
		coupon = (TextView) view.findViewById(R.id.user_coupon);
		messageNumber = (TextView) view.findViewById(R.id.user_message_number);
		int[] ids = { R.id.user_account_layout, R.id.user_fraction_layout, R.id.user_coupon_layout,
				R.id.user_send_layout, R.id.user_receipt_layout, R.id.user_draft_layout,
				R.id.user_message_layout, R.id.user_comment_layout, R.id.user_claims_layout,
				R.id.user_login_layout };
		for (int id : ids) {
			// Every row, the login entry included, shares this fragment's onClick, and the ids
			// must exist in fragment_user.
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initDate();
	}

	/**
	 * 每次显示时刷新（个人信息修改后返回也由此刷新）：未登录显示登录入口，已登录取个人信息和未读消息数
	 */
	private void initDate() {
		boolean isLogin = SharedUtil.getInstance().isLogin();
		view.findViewById(R.id.user_login_layout).setVisibility(isLogin ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.user_account_layout).setVisibility(isLogin ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.user_line).setVisibility(isLogin ? View.VISIBLE : View.GONE);
		// Hidden before each refresh so a count from an earlier resume does not stay visible if
		// the new request fails or returns zero.
		messageNumber.setVisibility(View.GONE);
		if (!isLogin) {
			// Cleared so the account row cannot open a profile left over from the previous login.
			userAccountBean = null;
			return;
		}
		// The two requests run independently, so either may finish first and a failure of one does
		// not stop the other.
		HttpUtil.get(true, "/member/profile_detail.jspa", new MyJsonHttpFailureResponseHandler() {
			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					if ("1000".equals(response.getString("code"))) {
						userAccountBean = (UserAccountBean) JsonUtil.paraseObject(response.getJSONObject("detail").toString(),
								UserAccountBean.class);
						bindData();
					} else {
						ToastUtil.showToast(getActivity(), response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		HttpUtil.get(true, "/tools/getIsReadMessage.jspa", new MyJsonHttpUtilResponseHandler() {
			@Override
			public void failure() {
			}

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				// optInt gives 0 for a missing or non-numeric detail, so the badge stays hidden in
				// those cases, while a detail of 3 shows "3".
				if ("1000".equals(response.optString("code")) && response.optInt("detail") > 0) {
					messageNumber.setText(response.optString("detail"));
					messageNumber.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void bindData() {
		// Falls back to the mobile phone when there is no display name. Credits and coupons show
		// "0" when empty, so a profile with no coupon field reads "0张".
		if (StringTool.isNotNull(userAccountBean.display_name)) {
			name.setText(userAccountBean.display_name);
		} else {
			name.setText(StringTool.getNotNullStr(userAccountBean.mobile_phone));
		}
		if (StringTool.isNotNull(userAccountBean.portrait)) {
			ImageLoader.getInstance().displayImage(userAccountBean.portrait, img, ImageOptionsUtil.getOptionsUserOval());
		} else {
			img.setImageResource(R.drawable.icon_user_img);
		}
		fraction.setText(StringTool.isNotNull(userAccountBean.total_credits) ? userAccountBean.total_credits : "0");
		coupon.setText((StringTool.isNotNull(userAccountBean.coupon) ? userAccountBean.coupon : "0") + "张");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// While logged out, every row opens LoginActivity. When logged in, the login entry is
		// hidden, and its id would fall to the default branch.
		if (!SharedUtil.getInstance().isLogin()) {
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			return;
		}
		switch (v.getId()) {
		case R.id.user_account_layout:// 个人信息
			if (userAccountBean != null) {
				intent = new Intent(getActivity(), AccountActivity.class);
				intent.putExtra("USER_ACCOUNT", userAccountBean);
				startActivity(intent);
			}
			break;
		case R.id.user_fraction_layout:// 积分
			intent = new Intent(getActivity(), FractionActivity.class);
			// Passes the text currently shown, so the value is "0" until the profile has loaded.
			intent.putExtra("USER_FRACTION", fraction.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.user_coupon_layout:// 优惠券
			startActivity(new Intent(getActivity(), CouponActivity.class));
			break;
		case R.id.user_send_layout:// 发货地址
			intent = new Intent(getActivity(), SendActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.user_receipt_layout:// 收货地址
			intent = new Intent(getActivity(), ReceiptActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.user_draft_layout:// 草稿箱
			startActivity(new Intent(getActivity(), DraftActivity.class));
			break;
		case R.id.user_message_layout:// 消息
			startActivity(new Intent(getActivity(), MessageActivity.class));
			break;
		case R.id.user_comment_layout:// 评价
			startActivity(new Intent(getActivity(), CommentActivity.class));
			break;
		case R.id.user_claims_layout:// 理赔
			startActivity(new Intent(getActivity(), MyClaimsActivity.class));
			break;
		default:
			break;
		}
	}
}
