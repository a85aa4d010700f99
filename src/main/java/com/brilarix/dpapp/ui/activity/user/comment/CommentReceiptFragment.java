/*
 * Lists ratings under the "receive" index in pages of 20, and a list footer loads the next page
 * when pulled. Each onShow rebuilds the views and the adapter and requests again from the start.
 * receiptHttp works out the page from the rows already held and shows a loading view while the
 * list is empty. When a request completes, the fragment fades over to the list, or to an
 * empty-state image when nothing was loaded.
 */
package com.brilarix.dpapp.ui.activity.user.comment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.adapter.UserCommentSendAdapter;
import com.brilarix.dpapp.ui.view.load.LoadBottom;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReceiptFragment extends BaseFragment {
	private View view;
	// 管控条,加载成功、失败,于整体列表
	private View load, failure;
	// 列表
	private ListView listView;
	// 列表脚布局
	private LoadBottom loadBottom;
	
	private UserCommentSendAdapter userCommentSendAdapter;
	
	public static Fragment newInstance() {
		CommentReceiptFragment sendFragment = new CommentReceiptFragment();
		return sendFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept because initView looks up its children on every onShow.
		view = inflater.inflate(R.layout.user_fragment, null);
		return view;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Runs on every onShow, so the adapter is replaced and the list restarts from page 1.
		initView();
		initDate();
	}
	
	private void initView() {
		listView = (ListView) view.findViewById(R.id.fragment_list);
		load = view.findViewById(R.id.load_layout);
		failure = view.findViewById(R.id.img_layout);
		((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.icon_message_zero);
		loadBottom = new LoadBottom(getActivity(), listView, new LoadBottom.OnPullListening() {
			@Override
			public void onPullClick() {
				receiptHttp();
			}
		});
		userCommentSendAdapter = new UserCommentSendAdapter(getActivity());
		listView.setAdapter(userCommentSendAdapter);
	}

	private void initDate() {
		receiptHttp();
	}

	private void receiptHttp() {
		RequestParams params = new RequestParams();
		params.put("index", "receive");
		params.put("page_size", "20");
		// The page number follows from the rows already loaded: with 40 rows, 40/20+1 = 3.
		params.put("page_index", userCommentSendAdapter.getCount()/20+1);
		if (failure.getVisibility() == View.VISIBLE) {//请求前隐藏失败界面
			failure.setVisibility(View.GONE);
		}
		if (userCommentSendAdapter.getCount() == 0) {//加载数据为0显示加载
			load.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Captures the adapter that this request fills; if a later onShow has replaced it, success
		// drops the response.
		final UserCommentSendAdapter requestAdapter = userCommentSendAdapter;
		HttpUtil.get(true, "/tools/emplyee_rate_list.jspa", params, new MyJsonHttpUtilResponseHandler() {

			@Override
			public void success(JSONObject json) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(json));
				if (requestAdapter != userCommentSendAdapter) {
					return;
				}
				try {
					String code = json.getString("code");
					if ("1000".equals(code)) {
						List<UserCommentSendBean> list = (List) JsonUtil.paraseObject(json.getJSONArray("detail").toString(), new TypeToken<List<UserCommentSendBean>>() {
						}.getType());
						userCommentSendAdapter.addList(list);
						// A full page of 20 means more rows may follow, so the footer offers to
						// load more; a shorter or null list ends paging.
						if (list != null && list.size() >= 20) {
							loadBottom.setPull(LoadBottom.Pull.LOAD);
						} else {
							loadBottom.setPull(LoadBottom.Pull.END);
						}
						// The empty-state image appears only when nothing at all has been loaded.
						if (userCommentSendAdapter.getCount() == 0) {
							AnimUtil.showAlphaAnim(getActivity(), failure);//无数据时显示空白提示
						}
					} else {
						ToastUtil.showToast(getActivity(), json.getString("message"));
						loadBottom.setPull(LoadBottom.Pull.FAILURE);
					}
				} catch (JSONException e) {
					loadBottom.setPull(LoadBottom.Pull.FAILURE);
					e.printStackTrace();
				}
			}

			@Override
			public void failure() {
				ToastUtil.showToast(getActivity(), R.string.http_failure);
				loadBottom.setPull(LoadBottom.Pull.FAILURE);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the footer after every outcome, and fades the first-load view out in
				// favour of the list if it is still showing.
				loadBottom.setIsPull(true);
				if (load.getVisibility() == View.VISIBLE) {
					AnimUtil.alphaAnim(getActivity(), listView, load);
				}
			}
		});
	}

}
