/*
 * Lists the points-exchange entries loaded from the server in one request, with an empty-state
 * image when nothing comes back. FractionActivity opens this screen for a result. Leaving by the
 * exit button or the back key returns RESULT_OK only when isChange is true, and that makes the
 * points screen clear and reload its list.
 */
package com.brilarix.dpapp.ui.activity.user.fraction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserChangeBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.UserFractionChangeAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换
 * 
 */
public class FractionChangeActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	private View failure;
	private UserFractionChangeAdapter userFractionChangeAdapter;
	/**
	 * Read by the exit button and the back key to decide whether to return RESULT_OK; it starts
	 * false.
	 */
	public boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fraction_change);
		initView();
		initDate();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		listView = (ListView) findViewById(R.id.change_list);
		failure = findViewById(R.id.img_layout);
		((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.icon_coupon_zero);
		findViewById(R.id.change_exit).setOnClickListener(this);
		// The footer is added before setAdapter, as older ListView versions require.
		listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.listview_bottom_view, null));
		userFractionChangeAdapter = new UserFractionChangeAdapter(this);
		listView.setAdapter(userFractionChangeAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_exit: // 返回
			// The result must be set before finish, or the caller never sees it.
			if (isChange) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result on the first back event only, before the default back handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 返回
			if (isChange) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化数据
	 */
	private void initDate() {
		fractionHttp();
	}

	/**
	 * 积分数据请求
	 */
	private void fractionHttp() {
		// Hides an empty-state image shown earlier, so a successful reload with items does not
		// keep showing it.
		if (failure.getVisibility() == View.VISIBLE)
			failure.setVisibility(View.GONE);
		HttpUtil.addLoad(this);
		HttpUtil.get(true, "/coupon/message_list.jspa", new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					// The whole list arrives in one response with no paging parameters, so a
					// single setList fills the adapter.
					if ("1000".equals(code)) {
						List<UserChangeBean> list = (List<UserChangeBean>) JsonUtil
								.paraseObject(response.getJSONArray("detail").toString(),
										new TypeToken<List<UserChangeBean>>() {
										}.getType());
						userFractionChangeAdapter.setList(list);
						// 判断长度是否为零
						if (userFractionChangeAdapter.getCount() == 0) {
							AnimUtil.showAlphaAnim(FractionChangeActivity.this, failure);
						}
					} else {
						// Any code other than "1000" shows the server's message; the list and
						// empty-state image are left as they were.
						ToastUtil.showToast(FractionChangeActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged, and the screen keeps whatever it showed
					// before.
					e.printStackTrace();
				}
			}
		});
	}
}
