/*
 * Home tab showing an ad banner and shortcut buttons to other screens. The layout is inflated once
 * and reused across onCreateView calls. getAdvertise loads the banner ads, then message 20 on the
 * handler advances the banner every 3 seconds by reposting itself, until onDestroy removes it.
 * After the first layout the banner height is set from its width, and each shortcut click logs an
 * analytics event before opening its screen.
 */
package com.brilarix.dpapp.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.AdvertismentBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.record.RecordActivity;
import com.brilarix.dpapp.ui.activity.home.search.SearchActivity;
import com.brilarix.dpapp.ui.activity.home.site.SiteActivity;
import com.brilarix.dpapp.ui.activity.home.tool.ToolActivity;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.view.AdvertismentView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {
	private View layout;
	private AdvertismentView advBanner;
	/**
	 * Message 20 schedules the next one before showing the next ad, so the banner keeps rotating
	 * every 3000 ms until the messages are removed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 20) {
				handler.sendEmptyMessageDelayed(20, 3000);
				advBanner.showNext();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 创建Fragment管理的显示View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		// The layout is built once and reused, so the ads are loaded and the listeners attached
		// only on the first call.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_home, container, false);
			initView();
			getAdvertise();
			setListener();
		}
		// The reused layout may still be attached to an earlier container, and a View can have
		// only one parent.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}
		return layout;
	}

	@Override
	public void onDestroy() {
		// Removing every pending message stops the self-repeating rotation so showNext is not
		// called after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		advBanner = (AdvertismentView) layout.findViewById(R.id.root_adv);
		ViewTreeObserver vto2 = advBanner.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself so the resize runs once; otherwise setLayoutParams
				// would trigger another layout pass and call it again.
				advBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				@SuppressWarnings("deprecation")
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advBanner.getLayoutParams();
				params.width = advBanner.getWidth();
				// The height keeps a 320:106 ratio to the width, e.g. a width of 640 px gives 640
				// * 106 / 320 = 212 px.
				params.height = params.width * 106 / 320;
				advBanner.setLayoutParams(params);
			}
		});
	}

	private void getAdvertise() {
		RequestParams params = new RequestParams();
		params.put("position", "HOME_PAGE");
		HttpUtil.get("/tools/advertisement_list.jspa", params, new MyTextHttpResponseHandler() {
			@Override
			public void success(String detail) {
				// An empty response leaves the banner empty, and rotation is never started.
				if (StringTool.isNotNull(detail)) {
					@SuppressWarnings("unchecked")
					ArrayList<AdvertismentBean> adsBeans = (ArrayList<AdvertismentBean>) JsonUtil.paraseObject(
							detail, new TypeToken<ArrayList<AdvertismentBean>>() {
							}.getType());
					advBanner.setAdvs(adsBeans);
					handler.sendEmptyMessageDelayed(20, 3000);
				}
			}

			@Override
			public void failure() {

			}
		});
	}

	// 为各控件设置监听
	private void setListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				switch (v.getId()) {
				case R.id.wyfh:
					// The order screen opens whether or not the user is logged in; only the
					// analytics event name differs.
					if (!CommonTool.isLogin()) {
						MobclickAgent.onEvent(getActivity(), "DJ_woyaoxiadan_unlogin");
					} else {
						MobclickAgent.onEvent(getActivity(), "DJ_woyaoxiadan_login");
					}
					intent = new Intent(getActivity(), MakeOrderActivity.class);
					startActivity(intent);
					break;
				case R.id.ydcx:
					MobclickAgent.onEvent(getActivity(), "DJ_yundanchaxun");
					intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
					break;
				case R.id.fhjl:
					MobclickAgent.onEvent(getActivity(), "DJ_fahuojilu");
					if (CommonTool.isLogin()) {
						intent = new Intent(getActivity(), RecordActivity.class);
						// Both record buttons open RecordActivity and differ only in the type
						// extra, 0 here and 1 below, and both need login.
						intent.putExtra("type", 0);
						startActivity(intent);
					} else {
						intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.shjl:
					MobclickAgent.onEvent(getActivity(), "DJ_shouhuojilu");
					if (CommonTool.isLogin()) {
						intent = new Intent(getActivity(), RecordActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.wdcx:
					MobclickAgent.onEvent(getActivity(), "DJ_wangdianchaxun");
					intent = new Intent(getActivity(), SiteActivity.class);
					startActivity(intent);
					break;
				case R.id.ywzs:
					MobclickAgent.onEvent(getActivity(), "DJ_yewuzhushou");
					intent = new Intent(getActivity(), ToolActivity.class);
					startActivity(intent);
					break;
				// A banner click only hides the keyboard, which assumes the host activity is a
				// DesktopActivity.
				case R.id.root_adv:
					((DesktopActivity) getActivity()).hideKeyboard();
					break;
				default:
					break;
				}
			}
		};
		layout.findViewById(R.id.wyfh).setOnClickListener(listener);
		layout.findViewById(R.id.ydcx).setOnClickListener(listener);
		layout.findViewById(R.id.fhjl).setOnClickListener(listener);
		layout.findViewById(R.id.shjl).setOnClickListener(listener);
		layout.findViewById(R.id.wdcx).setOnClickListener(listener);
		layout.findViewById(R.id.ywzs).setOnClickListener(listener);
		advBanner.setOnClickListener(listener);
	}
}
