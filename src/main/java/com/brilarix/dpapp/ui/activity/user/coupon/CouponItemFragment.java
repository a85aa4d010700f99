/*
 * Lists one category of the user's coupons, chosen by the tab index passed to newInstance, as a
 * paged list from /coupon/owned_lists.jspa. The index travels in the arguments Bundle under
 * CLASSIFYPAGER and is read back in onShow before the adapter is built with it. onShow then
 * rebuilds the views, footer and adapter and requests the first page. The footer's pull callback
 * requests later pages, and the response callbacks update the adapter, footer state, loading view
 * and empty-state view.
 */
package com.brilarix.dpapp.ui.activity.user.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserCouponBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.adapter.UserCouponItemAdapter;
import com.brilarix.dpapp.ui.view.load.LoadBottom;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  用户优惠券
 */
public class CouponItemFragment extends BaseFragment {
	public static final String CLASSIFYPAGER = "CLASSIFYPAGER";
	/** 视图  */
	private View view;
	private ListView listView;
	private View load;
	private View failure;
	private LoadBottom loadBottom;//加载
	private int pager;
	private UserCouponItemAdapter userCouponItemAdapter;//适配器 
	
	
	/**
	 * Storing the index in the arguments rather than a field lets it survive the framework
	 * recreating the fragment.
	 */
	public static Fragment newInstance(int pager) {
		CouponItemFragment f = new CouponItemFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(CLASSIFYPAGER, pager);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_coupon_item, null);
		return view;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onShow() {
		// The tab index is read before initView because the adapter is constructed with it; each
		// show builds a new adapter and requests again.
		super.onShow();
		// 获取分类页
		pager = getArguments().getInt(CLASSIFYPAGER, 0);
		
		//初始化
		initView();
		//初始化数据
		initDate();
	}
	
	/**
	 *  初始化
	 */
	private void initView() {
		listView=(ListView) view.findViewById(R.id.coupon_list);//列表
		load=view.findViewById(R.id.load_layout);
		failure = view.findViewById(R.id.img_layout);
		((ImageView)view.findViewById(R.id.img)).setImageResource(R.drawable.icon_coupon_zero);
		// Pulling the list footer requests the next page for the same tab.
		loadBottom=new LoadBottom(getActivity(), listView, new LoadBottom.OnPullListening() {
			@Override
			public void onPullClick() {
				//请求网络
				couponHttp();
			}
		});
		// The adapter is given the tab index as well as the request.
		userCouponItemAdapter=new UserCouponItemAdapter(getActivity(),pager);//适配器
		listView.setAdapter(userCouponItemAdapter);//设置适配器
	}
	
	/**
	 * 
	 * <p>初始化数据<p>
	 */
	private void initDate() {
		//加载网络
		couponHttp();
	}
	
	/** 
	 * 网络请求
	 */
	private void couponHttp() {
		//传参
		RequestParams params = new RequestParams();
		// Status is the tab index plus one, so tab 0 sends "1" and tab 2 sends "3".
		params.put("status", pager+1+"");
		params.put("page_size", "20");//分页大小
		// Integer division picks the next page: 0 items asks for page 1, 20 for page 2, 39 still
		// for page 2.
		params.put("page_index", (userCouponItemAdapter.getCount()/20+1));//页数
		
		// Only a request for an empty adapter swaps the list for the loading view; later pages
		// keep the list visible.
		if (userCouponItemAdapter.getCount()==0) {
			load.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		if (failure.getVisibility()==View.VISIBLE) 
			failure.setVisibility(View.GONE);
		
		HttpUtil.get(true, "/coupon/owned_lists.jspa", params,
				new MyJsonHttpUtilResponseHandler() {
			
			@Override
			public void failure() {
				ToastUtil.showToast(getActivity(),R.string.http_failure);
				loadBottom.setPull(LoadBottom.Pull.FAILURE);
			}
			
			@Override
			public void success(JSONObject json) {
				LogUtil.logMsg("http","http="+JsonUtil.toJSON(json));
				try {
					String code = json.getString("code");
					// Only code "1000" parses the detail array; any other code shows the server's
					// message and marks the footer as failed.
					if ("1000".equals(code)) {
						List<UserCouponBean> list=(List) JsonUtil.paraseObject(
								json.getJSONArray("detail").toString(),
								new TypeToken<List<UserCouponBean>>() {}.getType());
						//数据加入适配器
						userCouponItemAdapter.addList(list);
						
						// A full page of 20 or more keeps the footer loading; a shorter or null
						// list marks the end.
						if (list!=null&&list.size()>=20) {
							loadBottom.setPull(LoadBottom.Pull.LOAD);
						}else {
							loadBottom.setPull(LoadBottom.Pull.END);
						}
						
						// An adapter still empty after the first successful page means no coupons
						// in this category, so the empty-state view is faded in.
						if (userCouponItemAdapter.getCount()==0) {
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
				// Re-enables the footer's pull and, if the loading view is still up from a
				// first-page request, passes it and the list to AnimUtil.alphaAnim.
				loadBottom.setIsPull(true);
				if (load.getVisibility()==View.VISIBLE) {
					AnimUtil.alphaAnim(getActivity(), listView, load);
				}
				
			}
			
		});
	}
	
}
