/*
 * Hosts the main screen: a tab bar whose four tabs put an IndexFragment, MyWayBillFragment,
 * MyBrilarixFragment or MyToolsFragment into root_fragments, a title bar that changes with the
 * tab, and a drop-down menu for sharing, sign-in and scanning. showPage keeps currentPageIndex,
 * the tab highlight and the shown fragment in step, and sends logged-out users to LoginActivity
 * for tabs 1 and 2. Replies to the sign-in post and the badge-count request come back through one
 * Handler, which stores badge counts in ConfigRepository and refreshes the marker here and in the
 * current fragment. viewDidLoad must run before showPage, since tab lookup reads llActions.
 */
package com.brilarix.ecappactivites.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.MyWayBillFragment;
import com.brilarix.ecappactivites.profile.MyBrilarixFragment;
import com.brilarix.ecappactivites.tools.MyToolsFragment;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.App;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.SharePopupWindow;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootActivity extends FragmentActivity implements
		IndexFragment.MyListener {

	/**
	 * Selected tab, 0 to 3; showPage, changeTitle, the handler and onActivityResult all branch on
	 * it.
	 */
	private int currentPageIndex = 0;
	private TextView tvTitle;
	private ImageView imgTitle;
	private ImageView marker;
	private Button btnRight;
	private LinearLayout llActions;
	/**
	 * Fragment last put into root_fragments by showPage; it keeps its old value whenever showPage
	 * makes no new one.
	 */
	private Fragment fragment = null;
	/**
	 * True for three seconds after the first back press; a second press in that window leaves the
	 * app.
	 */
	private boolean isBackTouched = false;
	private MtitlePopupWindow mtitlePopupWindow;
	/**
	 * SMS observer registered when sharing, kept so it can be unregistered before a new one is
	 * made and when the activity closes.
	 */
	private ContentObserver co;
	private SharePopupWindow mHomeSharePopupWindow; // 分享弹出窗口
	/**
	 * main_view anchors the share window at the bottom of the screen; root_masking is handed to
	 * that window.
	 */
	private View main_view, root_masking;

	/**
	 * Receives WebDataRequest replies, with the request code in arg1 (100 for the sign-in post,
	 * 200 for badge counts) and the body under ResponseText, plus the what 10 timeout posted by
	 * onBackPressed. A reply is parsed only when what is 0 and both WebDataRequestHelper checks
	 * pass.
	 */
	private Handler handler = new Handler() {// 处理线程发过来的信息
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0
					&& WebDataRequestHelper
							.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper
						.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson,
						RootActivity.this)) {
					try {
						switch (msg.arg1) {
						case 100: {
							JSONObject json1 = responseJson
									.getJSONObject("detail");
							// The sign-in result dialog is shown only while tab 0 is selected; on
							// other tabs the reply is dropped.
							if (currentPageIndex == 0)
								showSigned(json1.getBoolean("result"),
										json1.getString("text"));
						}
							break;
						case 200: {
							// Each entry's count is stored as a string under its message_code,
							// e.g. {message_code:"10", message_count:3} stores "3" under "10";
							// setMarker reads keys "10" and "20" back.
							JSONArray ja = responseJson.getJSONArray("detail");
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.optJSONObject(i);
								if (jo != null) {
									ConfigRepository.updateConfig(
											jo.optString("message_code"),
											String.valueOf(jo
													.optInt("message_count")));
								}
							}
							setMarker();
							// The profile fragment's marker is refreshed only when logged in and
							// the fragment really is a MyBrilarixFragment; on tab 3 the fragment
							// set by showPage is a MyToolsFragment, so it is cast directly.
							if (currentPageIndex == 2
									&& AppConfig.sharedInstance().isUserLogin()
									&& fragment instanceof MyBrilarixFragment) {
								((MyBrilarixFragment) fragment).setMarker();
							}
							if (currentPageIndex == 3) {
								((MyToolsFragment) fragment).setMarker();
							}
						}

							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Posted three seconds after the first back press: clears the flag so the next press
			// starts over.
			if (msg.what == 10) {
				isBackTouched = false;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Builds the title-bar menu as three rows, each a map with img and label keys, in the order
	 * share, sign-in, scan; the position given to the click listener is that row index.
	 */
	private void initPopWindow() {
		String[] texts = { "分享", "签到", "扫一扫" };
		int[] ids = { R.drawable.ic_share, R.drawable.ic_signup,
				R.drawable.ic_scan };

		ArrayList<Map<String, Object>> data = new ArrayList<>();

		for (int i = 0; i < 3; i++) {

			Map<String, Object> m = new HashMap<>();
			m.put("img", ids[i]);
			m.put("label", texts[i]);
			data.add(m);
		}
		mtitlePopupWindow = new MtitlePopupWindow(this, 0);
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow
				.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {

					@Override
					public void onPopupWindowItemClick(int position) {

						switch (position) {
						case 0: {
							if (mHomeSharePopupWindow == null)
								mHomeSharePopupWindow = new SharePopupWindow(
										RootActivity.this,0);
							// Any earlier SMS observer is unregistered first, so at most one stays
							// registered however often the share item is tapped.
							if (co != null)
								getContentResolver().unregisterContentObserver(co);
							co = new SmsReceiver(new Handler(), RootActivity.this);
							getContentResolver().registerContentObserver(
									Uri.parse("content://sms/"), true, co);
							mHomeSharePopupWindow
									.setRoot_masking(root_masking);
							mHomeSharePopupWindow
									.showAtLocation(main_view, Gravity.BOTTOM
											| Gravity.CENTER_HORIZONTAL, 0, 0);
															
						}
							break;
						case 1: {
							// 签到
							if (!AppConfig.sharedInstance().isUserLogin()) {
								Intent intent = new Intent(RootActivity.this, LoginActivity.class);
								intent.putExtra("loginIn", 7);
								startActivityForResult(intent, 0);
								return;
							}
							// Locale.US makes %f write a dot as decimal separator, keeping the
							// body valid JSON; both dates are the current time from
							// AppHelper.getDoubleFromDateTime, and the reply reaches the handler
							// as arg1 100.
							String body = String
									.format(Locale.US, "{\"uid\":\"%s\",\"action_type\":%d,\"action_content\":\"%s\",\"act_date\":%f,\"end_date\":%f}",
											AppConfig.sharedInstance().UID, 0,
											"签到",
											AppHelper
													.getDoubleFromDateTime(new Date()),
											AppHelper
													.getDoubleFromDateTime(new Date()));
							WebDataRequest.requestPost(100, handler,
									"/system/action_log.jspa", body);
						}
							break;
						case 2:
							// 扫一扫
							Intent newpage = new Intent(RootActivity.this,
									ScanActivity.class);
							newpage.putExtra("type", 0);
							startActivity(newpage);
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Both finish and onDestroy unregister the SMS observer, so it is removed whichever way the
	 * activity closes.
	 */
	@Override
	public void finish() {
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before viewDidLoad looks up its views.
		setContentView(R.layout.activity_root);
		// 初始化
		viewDidLoad();
		// Launch extras adjust the start after viewDidLoad has shown tab 0: order opens tab 1, a
		// non-zero loginIn is used directly as the tab index and, being checked later, wins over
		// order, and qiandao posts a sign-in at once.
		if (getIntent().getStringExtra("order") != null) {
			// 跳转到我的运单
			showPage(1);
		}
		if (getIntent().getIntExtra("loginIn", 0) != 0) {
			// 跳转到指定的Fragment
			showPage(getIntent().getIntExtra("loginIn", 0));
		}
		if (getIntent().getStringExtra("qiandao") != null) {
			String body = String
					.format(Locale.US, "{\"uid\":\"%s\",\"action_type\":%d,\"action_content\":\"%s\",\"act_date\":%f,\"end_date\":%f}",
							AppConfig.sharedInstance().UID, 0, "签到",
							AppHelper.getDoubleFromDateTime(new Date()),
							AppHelper.getDoubleFromDateTime(new Date()));
			WebDataRequest.requestPost(100, handler,
					"/system/action_log.jspa", body);
		}
	}

	/**
	 * Two presses within three seconds leave through AppHelper.goHome; the first only shows a
	 * toast and schedules message 10 to clear the flag.
	 */
	public void onBackPressed() {
		if (isBackTouched)
			AppHelper.goHome(this, 1);
		else {
			isBackTouched = true;
			AppHelper.ShowToast("再按一次退出应用");
			handler.sendEmptyMessageDelayed(10, 3000);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Each return to the screen records this activity in App.currentActivity, redraws the
		// marker from stored counts and asks for fresh badge counts; the pipe in the device
		// registration ID is written as %7c so it survives in the query string.
		App.mLocationClient.start();
		// 记录当前的Activity
		App.currentActivity = this;
		setMarker();
		String rid = AppConfig.sharedInstance().deviceRegID.replace("|", "%7c");
		WebDataRequest.requestGet(200, handler,
				"/system/badge_count.jspa?reg_id=" + rid);
		super.onResume();

		MobclickAgent.onPageStart("RootActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only tab 1's fragment receives activity results.
		if (currentPageIndex == 1) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 初始化
	public void viewDidLoad() {
		tvTitle = (TextView) findViewById(R.id.root_titleText);
		imgTitle = (ImageView) findViewById(R.id.root_titleIcon);
		marker = (ImageView) findViewById(R.id.root_action_marker);
		btnRight = (Button) findViewById(R.id.root_rightBtn);
		root_masking = findViewById(R.id.root_masking);
		main_view = findViewById(R.id.main);
		// The menu is built here so mtitlePopupWindow exists before the right button can be
		// tapped.
		initPopWindow();
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Negative offsets, scaled by AppHelper.getDensity, shift the drop-down left and
				// up from the button.
				mtitlePopupWindow.showAsDropDown(v,
						AppHelper.getDensity(-120), AppHelper.getDensity(-10));

			}
		});
		// Must be assigned before showPage, whose getTab reads llActions.
		llActions = (LinearLayout) findViewById(R.id.root_actions);
		showPage(0);
		setMarker();
		if (AppHelper.canUpdate()) {
			showUpdateDialog();
		}
	}

	/**
	 * Hides the tab-bar marker only when the counts stored under "10" and "20" both compute to 0
	 * and no update is available; counts "0" and "2" leave it visible. marker is null until
	 * viewDidLoad runs, hence the check.
	 */
	public void setMarker() {
		if (marker != null) {
			if (AppHelper.computeNumber(ConfigRepository
					.getConfig("10")) == 0
					&& AppHelper.computeNumber(ConfigRepository
							.getConfig("20")) == 0
					&& !AppHelper.canUpdate())
				marker.setVisibility(View.GONE);
			else
				marker.setVisibility(View.VISIBLE);
		}
	}

	// 改变标题
	public void changeTitle() {
		// Tab 0 shows the image title and the menu button; other tabs hide the button and show a
		// text title from the string AppHelper.getRID finds for fragment_title and the tab index.
		if (currentPageIndex == 0) {
			tvTitle.setVisibility(View.GONE);
			imgTitle.setVisibility(View.VISIBLE);
			btnRight.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.VISIBLE);
			int titleId = AppHelper.getRID("fragment_title", currentPageIndex,
					"string");
			tvTitle.setText(getString(titleId));
			imgTitle.setVisibility(View.GONE);
			btnRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void showPage(int index) {
		// Logged in, the tab at the old index is switched to its off icon and background before
		// the index moves, then the new tab is switched on.
		if (AppConfig.sharedInstance().isUserLogin()) {
			int resId = AppHelper.getRID("ic_root_menu_off", currentPageIndex,
					"drawable");
			getTab(currentPageIndex).setImageResource(resId);
			getTab(currentPageIndex).setBackgroundResource(
					R.drawable.root_section_bg_off);
			currentPageIndex = index;
			int resId2 = AppHelper.getRID("ic_root_menu_on", currentPageIndex,
					"drawable");
			getTab(currentPageIndex).setImageResource(resId2);
			getTab(currentPageIndex).setBackgroundResource(
					R.drawable.root_section_bg_on);
			changeTitle();
		} else {
			// Logged out, only tabs 0 and 3 can be selected, so the other of the two is taken as
			// the old tab: showPage(0) turns tab 3 off and tab 0 on. Tabs 1 and 2 leave the
			// highlight as it is.
			if (index == 0 || index == 3) {
				if (index == 0) {
					currentPageIndex = 3;
				} else {
					currentPageIndex = 0;
				}
				int resId = AppHelper.getRID("ic_root_menu_off",
						currentPageIndex, "drawable");
				getTab(currentPageIndex).setImageResource(resId);
				getTab(currentPageIndex).setBackgroundResource(
						R.drawable.root_section_bg_off);
				currentPageIndex = index;
				int resId2 = AppHelper.getRID("ic_root_menu_on",
						currentPageIndex, "drawable");
				getTab(currentPageIndex).setImageResource(resId2);
				getTab(currentPageIndex).setBackgroundResource(
						R.drawable.root_section_bg_on);
				changeTitle();
			}
		}
		// This is set for every index except 1 and 2 when login is required.
		if (AppConfig.sharedInstance().isUserLogin() || index == 0 || index == 3)
			currentPageIndex = index;
		// Logged out, tabs 1 and 2 open LoginActivity with loginIn 11 or 12 and make no new
		// fragment, so fragment keeps the one already shown; an index outside 0 to 3 also leaves
		// it unchanged.
		switch (index) {
		case 0:
			fragment = new IndexFragment();
			break;
		case 1:
			if (!AppConfig.sharedInstance().isUserLogin()) {
				Intent intent = new Intent(RootActivity.this, LoginActivity.class);
				intent.putExtra("loginIn", 11);
				startActivity(intent);
				break;
			}
			fragment = new MyWayBillFragment();
			break;
		case 2:
			if (!AppConfig.sharedInstance().isUserLogin()) {
				Intent intent = new Intent(RootActivity.this, LoginActivity.class);
				intent.putExtra("loginIn", 12);
				startActivity(intent);
				break;
			}
			fragment = new MyBrilarixFragment();
			break;
		case 3:
			fragment = new MyToolsFragment();
			break;
		default:
			break;
		}

		if (fragment != null) {
			// Tabs 2 and 3 show badge markers, so opening them also requests fresh counts; the
			// handler passes the reply on to the fragment.
			if (currentPageIndex >= 2) {
				String rid = AppConfig.sharedInstance().deviceRegID.replace(
						"|", "%7c");
				WebDataRequest.requestGet(200, handler,
						"/system/badge_count.jspa?reg_id=" + rid);
			}
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.root_fragments, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);
			ft.commit();
		}
	}

	/**
	 * Tab 2's ImageButton is the first child of a RelativeLayout; the other tabs are ImageButtons
	 * directly in llActions. The child is chosen by currentPageIndex, which every caller also
	 * passes as index.
	 */
	private ImageButton getTab(int index) {
		return index == 2 ? (ImageButton) ((RelativeLayout) llActions
				.getChildAt(currentPageIndex)).getChildAt(0)
				: (ImageButton) llActions.getChildAt(currentPageIndex);
	}

	public void actionClicked(View v) {
		// Each tab view's tag must hold its page index as a decimal string, or parseInt throws.
		int tag = Integer.parseInt(v.getTag().toString());
		// Logged-out users call showPage even on the current tab, so tapping 1 or 2 again reopens
		// login. The next check is then skipped, so showPage is not called twice.
		if (!AppConfig.sharedInstance().isUserLogin()) {
			showPage(tag);
		} else if (currentPageIndex != tag)
			showPage(tag);
	}

	/** 确认签到 */
	private void showSigned(boolean isSuccess, String text) {
		// show() runs before setContentView, so the custom layout replaces the content of the
		// already created dialog window; the confirm button only dismisses.
		final android.app.Dialog myDialog = new AlertDialog.Builder(this)
				.create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.public_pop_signup);

		TextView tvTitle = (TextView) window.findViewById(R.id.sign_title);
		tvTitle.setText(isSuccess ? "签到成功" : "签到失败");
		TextView tvResult = (TextView) window.findViewById(R.id.sign_result);
		tvResult.setText(text);
		Button btnConfirm = (Button) window.findViewById(R.id.sign_btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

	}

	/*
	 * 显示更新对话框
	 */
	public void showUpdateDialog() {
		// StartActivity clears the update preference at launch and then sets it from the
		// configuration reply. When it is "true" the dialog cannot be cancelled and its button
		// opens app_url without dismissing, so the user cannot get past it; any other value gives
		// an optional dialog with the same link and a cancel button.
		final SharedPreferences mySharedPreferences;
		mySharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
		if (mySharedPreferences.getString("update", "").equals("true")) {// 更新app
			final android.app.Dialog myDialog = new AlertDialog.Builder(this)
					.create();
			myDialog.setCancelable(false);
			myDialog.show();
			Window window = myDialog.getWindow();
			window.setContentView(R.layout.public_update_dialog);
			// Shows LATEST_VERSION_ANDROID from ConfigRepository and the App.point reward that
			// StartActivity stores.
			String str = "1.最新版本为V"
					+ ConfigRepository
							.getConfig("LATEST_VERSION_ANDROID")
					+ ",\n2.为了您正常使用请进行更新(更新后您将获得" + App.point + "积分的奖励)";
			TextView tvContent = (TextView) window
					.findViewById(R.id.myDialog_content_update);
			tvContent.setText(str);
			Button btnConfirm = (Button) window
					.findViewById(R.id.myDialog_confirm_update);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(getString(R.string.app_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivityForResult(intent, 1000);

				}
			});
		} else {
			final android.app.Dialog myDialog = new AlertDialog.Builder(this)
					.create();
			myDialog.show();
			Window window = myDialog.getWindow();
			window.setContentView(R.layout.public_my_dialog);
			TextView tvContent = (TextView) window
					.findViewById(R.id.myDialog_content);
			tvContent.setText("发现新的版本,现在更新吗？");
			Button btnConfirm = (Button) window
					.findViewById(R.id.myDialog_confirm);
			btnConfirm.setText("确定");
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					Uri uri = Uri.parse(getString(R.string.app_url));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			Button btnCancel = (Button) window
					.findViewById(R.id.myDialog_cancel);
			btnCancel.setText("取消");
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.cancel();
				}
			});

		}
	}

}
