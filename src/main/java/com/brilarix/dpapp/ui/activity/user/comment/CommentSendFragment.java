/*
 * Shows the user's sent comments as a paged list fetched from /tools/emplyee_rate_list.jspa. Each
 * onShow call rebuilds the view references, the LoadBottom footer and a fresh adapter, then
 * requests a page. The footer's pull callback requests further pages through the same sendHttp
 * path. The page number comes from the adapter's current item count, and the response callbacks
 * update the footer state, the loading view and the empty-state view that sendHttp hid or showed
 * before the request.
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

/**
 *  用户中心 ：我评价的
 */
public class CommentSendFragment extends BaseFragment {
	
	/** 视图  */
	private View view;
	private ListView listView;
	/**
	 * Shown in place of the list while the first page loads.
	 */
	private View load;
	/**
	 * Empty-state view, hidden before each request and faded in when a successful response leaves
	 * the adapter empty.
	 */
	private View failure;
	private LoadBottom loadBottom;//加载
	private UserCommentSendAdapter userCommentSendAdapter;//适配器 
	
	public static Fragment newInstance() {
		CommentSendFragment f = new CommentSendFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_fragment, null);
		return view;
	}
	
	//是否可见
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.logMsg("CommentSendFragment", "CommentSendFragment="+isVisibleToUser);
	}
	
	/**
	 * Runs the full setup on every show, so each call replaces the adapter and requests a page for
	 * the new, empty adapter.
	 */
	@Override
	public void onShow() {
		super.onShow();
		LogUtil.logMsg("show", "sond Show");
		//初始化
		initView();
		//初始化数据
		initDate();
	}
	
	/**
	 *  初始化
	 */
	private void initView() {
		listView=(ListView) view.findViewById(R.id.fragment_list);//列表
		load=view.findViewById(R.id.load_layout);
		failure = view.findViewById(R.id.img_layout);
		((ImageView)view.findViewById(R.id.img)).setImageResource(R.drawable.icon_message_zero);
		// Pulling the list footer requests the next page; the page index is taken from how many
		// items the adapter already holds.
		loadBottom=new LoadBottom(getActivity(), listView, new LoadBottom.OnPullListening() {
			@Override
			public void onPullClick() {
				//请求网络
				sendHttp();
			}
		});
		
		userCommentSendAdapter=new UserCommentSendAdapter(getActivity());//适配器 
		listView.setAdapter(userCommentSendAdapter);//设置适配器
	}
	
	/**
	 * 
	 * <p>初始化数据<p>
	 */
	private void initDate() {
		//请求网络
		sendHttp();
	}

	/** 
	 * 网络请求
	 */
	private void sendHttp() {
		//传参
		RequestParams params = new RequestParams();
		params.put("index", "send");//呼出列表
		params.put("page_size", "20");//分页大小
		// Integer division gives the next page: 0 items asks for page 1, 20 items for page 2, and
		// 35 items also for page 2, since 35/20+1 = 2.
		params.put("page_index", (userCommentSendAdapter.getCount()/20+1));//页数
		if (failure.getVisibility()==View.VISIBLE) 
			failure.setVisibility(View.GONE);
		// Only a request for an empty adapter swaps the list for the loading view; later pages
		// keep the list visible.
		if (userCommentSendAdapter.getCount()==0) {
			load.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Captures the adapter this request belongs to, so success can tell whether onShow has
		// replaced it since.
		final UserCommentSendAdapter requestAdapter = userCommentSendAdapter;
		HttpUtil.get(true, "/tools/emplyee_rate_list.jspa", params,
				new MyJsonHttpUtilResponseHandler() {
			
			@Override
			public void failure() {
				ToastUtil.showToast(getActivity(),R.string.http_failure);
				loadBottom.setPull(LoadBottom.Pull.FAILURE);
			}
			
			@Override
			public void success(JSONObject json) {
				LogUtil.logMsg("http","http="+JsonUtil.toJSON(json));
				// A response for an adapter that has been replaced is dropped, so its items never
				// reach the new list.
				if (requestAdapter != userCommentSendAdapter) return;
				try {
					String code = json.getString("code");
					// Only code "1000" parses the detail array; any other code shows the server's
					// message and marks the footer as failed.
					if ("1000".equals(code)) {

						List<UserCommentSendBean> list=(List) JsonUtil.paraseObject(
								json.getJSONArray("detail").toString(),
								new TypeToken<List<UserCommentSendBean>>() {}.getType());
						//数据加入适配器
						userCommentSendAdapter.addList(list);
						// A page of 20 or more items leaves the footer able to load more; a
						// shorter or null list marks the end.
						if (list!=null&&list.size()>=20) {
							loadBottom.setPull(LoadBottom.Pull.LOAD);
						}else {
							loadBottom.setPull(LoadBottom.Pull.END);
						}
						
						// Still empty after adding means there are no comments at all, so the
						// empty-state view is faded in.
						if (userCommentSendAdapter.getCount()==0) {
							AnimUtil.showAlphaAnim(getActivity(), failure);
						}
					}else {
						ToastUtil.showToast(getActivity(), json.getString("message"));
						loadBottom.setPull(LoadBottom.Pull.FAILURE);
					}
				} catch (JSONException e) {
					// A missing code, detail or message key lands here and marks the footer as
					// failed.
					loadBottom.setPull(LoadBottom.Pull.FAILURE);
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Re-enables the footer's pull and, when the loading view is still visible from a
				// first-page request, passes it and the list to AnimUtil.alphaAnim.
				loadBottom.setIsPull(true);
				if (load.getVisibility()==View.VISIBLE) {
					AnimUtil.alphaAnim(getActivity(), listView, load);
				}
				
			}
			
		});
	}

	
}
