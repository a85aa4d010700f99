/*
 * Shows system messages in the same layout and view IDs that the logistics page uses. On each
 * onShow it recreates the adapter and issues one GET with no paging parameters. On code "1000" the
 * whole returned list goes to the adapter through setList, and the empty-state image fades in if
 * the adapter is still empty. There is no load-more footer, so a failed or non-"1000" response
 * only shows a toast or logs the exception.
 */
package com.brilarix.dpapp.ui.activity.user.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserMessageSystemBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.adapter.UserMessageSystemAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName：MessageSystemFragment.java
 * Description：个人中心-我的消息：系统消息展示
 */
public class MessageSystemFragment extends BaseFragment {

	private ListView listView;

	private View view;
	private View load;
	private View failure;

	private UserMessageSystemAdapter userMessageSystemAdapter;

	private boolean isShow = false;

	public static Fragment newInstance() {
		LogUtil.logMsg("newInstance", "system= newInstance");
		MessageSystemFragment messageSystemFragment = new MessageSystemFragment();
		return messageSystemFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.logMsg("onCreateView", "system= onCreateView");
		// This inflates the logistics layout, so the IDs looked up in initView are the logistics
		// ones.
		view = inflater.inflate(R.layout.user_message_logistics, null);
		return view;
	}

	@Override
	public void onShow() {
		super.onShow();
		initView();
		initDate();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.logMsg("onActivityCreated", "system= onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * initView(布局初始化)
	 */
	private void initView() {
		listView = (ListView) view.findViewById(R.id.logistics_list);
		load = view.findViewById(R.id.load_layout);
		failure = view.findViewById(R.id.img_layout);
		((ImageView) view.findViewById(R.id.img))
				.setImageResource(R.drawable.icon_message_zero);
		// A new adapter is created on each onShow, so every showing begins with an empty list and
		// the full loading view.
		userMessageSystemAdapter = new UserMessageSystemAdapter(getActivity());
		listView.setAdapter(userMessageSystemAdapter);
	}

	/**
	 * initDate(初始化数据)
	 */
	private void initDate() {
		logisticsHttp();
	}

	/**
	 * void 系统消息列表加载
	 */
	private void logisticsHttp() {
		// Clears any empty-state image from an earlier result before requesting again.
		if (failure.getVisibility() == View.VISIBLE) {
			failure.setVisibility(View.GONE);
		}
		if (userMessageSystemAdapter.getCount() == 0) {
			load.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// No parameters are sent, so the complete message list comes back in one response.
		HttpUtil.get(true, "/tools/getSystemMessage.jspa",
				new MyJsonHttpFailureResponseHandler() {

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								List<UserMessageSystemBean> list = (List<UserMessageSystemBean>) JsonUtil
										.paraseObject(
												response.getJSONArray("detail")
														.toString(),
												new TypeToken<List<UserMessageSystemBean>>() {
												}.getType());
								LogUtil.logMsg("aaaa", "aaa=" + JsonUtil.toJSON(list));
								// The logistics list calls addList once per page; here the whole
								// result goes to setList in a single call.
								userMessageSystemAdapter.setList(list);
								// This runs after setList, so the empty image reflects the list
								// just received.
								if (userMessageSystemAdapter.getCount() == 0) {
									AnimUtil.showAlphaAnim(getActivity(),
											failure);
								}
							} else {
								ToastUtil.showToast(getActivity(),
										response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The loading view is visible only if the adapter was empty when the
						// request began, so the fade to the list happens only in that case.
						if (load.getVisibility() == View.VISIBLE) {
							AnimUtil.alphaAnim(getActivity(), listView, load);
						}
					}
				});
	}

}
