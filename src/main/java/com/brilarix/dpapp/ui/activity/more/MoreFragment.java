/*
 * Builds the More screen: it inflates its layout once, wires three entries to open the share,
 * feedback and about screens, and drives a toggle that switches push notifications on and off. The
 * toggle state lives in the static Config.PushFlag. changeToggleBtn reads that flag both to paint
 * the toggle and to start, resume or stop the push service. Each toggle click flips the flag
 * first, then calls changeToggleBtn, then saves the flag to shared preferences.
 */
package com.brilarix.dpapp.ui.activity.more;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.view.toggle.togglebutton.ToggleButton;

/**
 * 更多界面
 * @Class Name MoreFragment
 */
public class MoreFragment extends BaseFragment{
	/**
	 * Inflated on the first onCreateView and reused on later calls, so the listeners and toggle
	 * state set then stay in place.
	 */
	private View layout;
	private ToggleButton msgAttention;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_more, container, false);
			initView();
			setListener();
		}

		// A reused view may still be attached to the container of an earlier call, and a View can
		// have only one parent, so it is detached before being returned for re-adding.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) {
			parent.removeView(layout);
		}

		return layout;
	}
	
	private void initView(){
		msgAttention = (ToggleButton) layout.findViewById(R.id.msgAttention);
		// The initial state is applied without animation; only user clicks pass true.
		changeToggleBtn(false);
	}
	
	/**
	 * 修改toggleBtn按钮状态
	 * @param isAnim
	 */
	private void changeToggleBtn(boolean isAnim){
		if (isAnim) {
			msgAttention.setAnimate(true);
		}else{
			msgAttention.setAnimate(false);
		}
		// When on, the service is started with the key from resources if it is not connected, or
		// resumed if it is connected but paused. Either way the notification style is applied
		// again. When it is already connected and enabled, nothing is called.
		if (Config.PushFlag) {
			msgAttention.setToggleOn();
			if (!PushManager.isConnected(getActivity().getApplicationContext())) {
				// 百度推送
				PushManager.startWork(getActivity().getApplicationContext(), 0,
						getResources().getString(R.string.baidu_push_key));
				// 定制消息样式
				setMyNotifaction();
			}else if (!PushManager.isPushEnabled(getActivity().getApplicationContext())) {
				// 恢复
				PushManager.resumeWork(getActivity().getApplicationContext());
				setMyNotifaction();
			}
		}else{
			msgAttention.setToggleOff();
			// Stops the service only when it is currently enabled, so an off state that is already
			// stopped makes no call.
			if (PushManager.isPushEnabled(getActivity().getApplicationContext())) {
				PushManager.stopWork(getActivity());
			}
		}
	}
	
	private void setListener(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.invite:
					Intent shareIntent = new Intent(getActivity(),ShareActivity.class);
					startActivity(shareIntent);
					break;
				case R.id.feedback:
					Intent feedbackIntent = new Intent(getActivity(),FeedBackActivity.class);
					startActivity(feedbackIntent);
					break;
				case R.id.about:
					Intent aboutIntent = new Intent(getActivity(),AboutActivity.class);
					startActivity(aboutIntent);
					break;
				case R.id.msgAttention:
					// The flag must flip before changeToggleBtn, which reads it. The new value is
					// then saved as the string "true" or "false".
					Config.PushFlag = !Config.PushFlag;
					changeToggleBtn(true);
					CommonTool.setSharePreference(getActivity(), "pushFlag", Config.PushFlag+"");
					break;
				default:
					break;
				}
			}
		};
		
		layout.findViewById(R.id.invite).setOnClickListener(listener);
		layout.findViewById(R.id.feedback).setOnClickListener(listener);
		layout.findViewById(R.id.about).setOnClickListener(listener);
		msgAttention.setOnClickListener(listener);
	}
	
	/**
	 * 设置notification样式
	 */
	public void setMyNotifaction(){
		// The three ids name the image, title and content views inside the custom layout; the
		// finished builder is registered under id 1 at the end.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				R.layout.view_notifacation, R.id.notifacationIv, R.id.notifacationTitleTv,R.id.notifacationContentTv);
		// 点击后自动取消通知
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		// 默认声音和震动
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
		// 状态栏drawable
		cBuilder.setStatusbarIcon(getActivity().getApplicationInfo().icon);
		// 布局drawble
		cBuilder.setLayoutDrawable(R.drawable.ic_brilarix);
		// 声音文件
		cBuilder.setNotificationSound(Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		// 设置通知样式
		PushManager.setNotificationBuilder(getActivity(), 1, cBuilder);
	}
}
