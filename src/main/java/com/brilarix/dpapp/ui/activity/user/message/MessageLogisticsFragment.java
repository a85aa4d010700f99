/*
 * Shows the user's logistics messages as a list that loads in pages of 10. Each time onShow runs,
 * it finds the views, builds a fresh LoadBottom footer and a fresh adapter, and requests a page.
 * The footer's pull callback requests the next page. logisticsHttp works out the page number from
 * how many items the adapter already holds. On code "1000" it appends the items, then sets the
 * footer to LOAD after a full page or END after a short one. onFinish then swaps the loading view
 * for the list if the loading view was shown.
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
import com.brilarix.dpapp.domain.UserMessageLogisticsBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.adapter.UserMessageLogisticsAdapter;
import com.brilarix.dpapp.ui.view.load.LoadBottom;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FileName：MessageLogisticsFragment.java
 * Description：个人中心-我的消息：物流消息展示
 */
public class MessageLogisticsFragment extends BaseFragment {

	private ListView listView;// 物流消息列表

	private View view;// 布局
	private View load;// 加载动画
	private View failure;// 空图展示
	public LoadBottom loadBottom;// 加载下一页
	private UserMessageLogisticsAdapter userMessageLogisticsAdapter;// 物流消息适配器

	public static Fragment newInstance() {
		MessageLogisticsFragment messageLogisticsFragment = new MessageLogisticsFragment();
		return messageLogisticsFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in a field because initView, which runs later from onShow, finds its
		// children through it.
		view = inflater.inflate(R.layout.user_message_logistics, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.logMsg("onActivityCreated", "onActivityCreated");
	}

	@Override
	public void onShow() {
		super.onShow();
		// A new adapter is created on every onShow, so every showing starts again from an empty
		// list and page 1.
		initView();
		initDate();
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
		// The footer is created before any request, so the response callbacks below always have a
		// loadBottom to update.
		loadBottom = new LoadBottom(getActivity(), listView,
				new LoadBottom.OnPullListening() {
					@Override
					public void onPullClick() {
						logisticsHttp();
					}
				});
		userMessageLogisticsAdapter = new UserMessageLogisticsAdapter(
				getActivity(), this);
		listView.setAdapter(userMessageLogisticsAdapter);
	}

	/**
	 * initDate(初始化数据)
	 */
	private void initDate() {
		logisticsHttp();
	}

	/**
	 * 物流消息列表加载 void
	 */
	private void logisticsHttp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page_size", "10");
		// The page number is derived from the loaded item count using integer division. For
		// example, 0 items gives page 1, 10 items gives page 2, and 15 items also gives page 2.
		params.put("page_index",
				(userMessageLogisticsAdapter.getCount() / 10 + 1) + "");
		LogUtil.logMsg("count", "count=" + userMessageLogisticsAdapter.getCount());
		// Hides any empty-state image left from an earlier empty result before the new request
		// starts.
		if(failure.getVisibility() == View.VISIBLE){
			failure.setVisibility(View.GONE);
		}
		// The full loading view is shown only when nothing is loaded yet. Later pages rely on the
		// footer instead.
		if (userMessageLogisticsAdapter.getCount() == 0) {
			load.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		HttpUtil.post(getActivity(), true, "/tools/getLogisticsMessage.jspa",
				params, new MyJsonHttpUtilResponseHandler() {
					@Override
					public void failure() {
						ToastUtil.showToast(getActivity(),
								R.string.http_failure);
						loadBottom.setPull(LoadBottom.Pull.FAILURE);
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							// A missing "code" or "detail" key throws JSONException, which is
							// caught below and sets the footer to FAILURE.
							String code = response.getString("code");
							if ("1000".equals(code)) {
								List<UserMessageLogisticsBean> list = (List<UserMessageLogisticsBean>) JsonUtil
										.paraseObject(
												response.getJSONArray("detail")
														.toString(),
												new TypeToken<List<UserMessageLogisticsBean>>() {
												}.getType());
								userMessageLogisticsAdapter.addList(list);//列表适配器中添加数据
								loadBottom.setIsPull(true);
								// For example, 10 returned items give LOAD so another pull is
								// offered, while 7 items or a null list give END.
								if (list != null && list.size() >= 10) {// 如果后台返回数据大于等于10条，显示加载下一页
									loadBottom.setPull(LoadBottom.Pull.LOAD);
								} else {//否则显示全部加载结束
									loadBottom.setPull(LoadBottom.Pull.END);
								}
								// This is checked after the new items are appended. So the empty
								// image appears only when no messages exist at all, not when a
								// later page comes back empty.
								if (userMessageLogisticsAdapter.getCount() == 0) {//若列表数据为空，显示无数据图片
									AnimUtil.showAlphaAnim(getActivity(), failure);
								}
							} else {
								ToastUtil.showToast(getActivity(), response.getString("message"));
								loadBottom.setPull(LoadBottom.Pull.FAILURE);
							}
						} catch (JSONException e) {
							loadBottom.setPull(LoadBottom.Pull.FAILURE);
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loadBottom.setIsPull(true);
						// The loading view is visible only if the request began with an empty
						// list, so this swap happens only for a first-page load.
						if (load.getVisibility() == View.VISIBLE) {//隐藏加载动画
							AnimUtil.alphaAnim(getActivity(), listView, load);
						}
					}
				});
	}
}
