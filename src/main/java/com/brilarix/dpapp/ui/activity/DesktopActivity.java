/*
 * Hosts the main screen: a title bar above one content area that shows one of four fragments,
 * switched by four bottom tab layouts. onCreate builds the views and the fragment list, wires the
 * listeners, may show an update dialog from the version data already held in Config, and then
 * shows the first fragment. curFragmentIndex is the shared state: a tab click repaints the old and
 * new tab through changeBg, sets the title bar for that tab and calls showPage. The title bar also
 * serves as a waybill search: tapping its fake text field switches it to cancel/search mode over a
 * gray overlay, and queryByOrderNum checks the typed number before passing it to getWayBillData
 * with the progress overlay.
 */
package com.brilarix.dpapp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.ui.activity.common.BaseFragment;
import com.brilarix.dpapp.ui.activity.common.BaseFragmentActivity;
import com.brilarix.dpapp.ui.activity.find.FindFragment;
import com.brilarix.dpapp.ui.activity.home.HomeFragment;
import com.brilarix.dpapp.ui.activity.home.search.ScanActivity;
import com.brilarix.dpapp.ui.activity.more.MoreFragment;
import com.brilarix.dpapp.ui.activity.user.UserFragment;
import com.brilarix.dpapp.ui.view.CustomDialog;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: [首页]
 * </p>
 * 
 */
public class DesktopActivity extends BaseFragmentActivity {

	/**
	 * Bottom tab containers; the shared click listener switches on their ids.
	 */
	private LinearLayout homeLayout;
	private LinearLayout findLayout;
	private LinearLayout userLayout;
	private LinearLayout moreLayout;
	/**
	 * 首页扫描标题栏
	 */
	private TitleBar titleBar;

	/**
	 * 首页Fragment集合
	 */
	private ArrayList<BaseFragment> fragments = null;
	/**
	 * 当前选中Fragment索引
	 */
	private int curFragmentIndex = 0;
	/**
	 * Full-screen progress overlay passed to getWayBillData; its touch listener consumes every
	 * touch, so views underneath do not react while it is visible.
	 */
	private RelativeLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_desktop);
		initView();
		setListener();
		showVersionUpdateDialog();
		// curFragmentIndex is still 0 here, so the home fragment is shown first.
		showPage(curFragmentIndex);
	}

	/**
	 * 
	 * <p>
	 * Description:启动(强制)版本更新提示框
	 * </p>
	 * 
	 * @return void [返回类型]
	 */
	public void showVersionUpdateDialog() {
		// The dialog appears only if version data has already arrived, the server reports this is
		// not the newest version, and updateType is "1" or "2"; a null bean or any other type
		// shows nothing.
		if (Config.versionUpdateBean != null
				&& "NO".equalsIgnoreCase(Config.versionUpdateBean.isNewestVersion)
				// 是否强制更新 1.强制更新 2.不强制更新
				&& ("1".equals(Config.versionUpdateBean.updateType) || "2"
						.equals(Config.versionUpdateBean.updateType))) {

			CustomDialog dialog = new CustomDialog(this,
					R.style.custom_dialog2);
			// Type "1" passes false as the last argument to bindVersionUpdateLayout and type "2"
			// passes true; only type "1" also makes the back key finish this activity while the
			// dialog is open.
			if ("1".equals(Config.versionUpdateBean.updateType)){
				dialog.bindVersionUpdateLayout(
						Config.versionUpdateBean.title,
						Config.versionUpdateBean.content, false);
				
				 dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					     
					    @Override
					    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) { 				     
					        if(keyCode == KeyEvent.KEYCODE_BACK){
					            //这里由于BACK键的code是4，所以直接写4也可以
					        	finish();
					        }
							// Returning false lets the dialog's own key handling run after
							// finish().
							return false;				     
					    }
					});
			}else{
				dialog.bindVersionUpdateLayout(
						Config.versionUpdateBean.title,
						Config.versionUpdateBean.content, true);
			}

			dialog.setRightListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String packagename = getPackageName();
					Uri marketUri = Uri.parse("market://details?id=" + packagename);
					Intent intent = new Intent(Intent.ACTION_VIEW,marketUri);
					//普通情况下
			        if (judgeMarket(intent)){
			            startActivity(intent);
			        }else{
			            // 没有应用市场时打开下载地址
			            Uri uri = Uri.parse(getResources().getString(R.string.share_url));
			            // Without a store app, the share_url resource address is opened by
			            // whatever app handles ACTION_VIEW for it.
			            Intent it = new Intent(Intent.ACTION_VIEW,uri);
			            startActivity(it);
			        }
				}
			});

			dialog.show();
		}
	}
	/**
	 * Returns true when the package manager resolves at least one activity for the intent; a null
	 * or empty list means nothing can handle it, and starting such an intent would throw
	 * ActivityNotFoundException.
	 */
	public boolean judgeMarket(Intent intent) {
        PackageManager packageManager = getPackageManager();
 
        List<ResolveInfo> activities = packageManager
                .queryIntentActivities(intent, 32);
        if (activities == null || activities.size() <= 0) {
            return false;
        }
 
        return true;
    }

	/**
	 * 
	 * <p>
	 * Description:初始化控件
	 * </p>
	 * 
	 * @return void [返回类型]
	 */
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		// Default home title bar: phone icon and text on the left, scan icon and label on the
		// right. The same call is repeated when returning to the home tab and in hideKeyboard.
		titleBar.showView(R.drawable.ic_home_phone, "400-000-0000", R.drawable.ic_search_scan_white, "扫一扫");
		
		homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
		findLayout = (LinearLayout) findViewById(R.id.findLayout);
		userLayout = (LinearLayout) findViewById(R.id.userLayout);
		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);

		// List order defines the tab indexes: 0 home, 1 find, 2 user, 3 more. The click listener
		// and the arrays in changeBg use the same order.
		fragments = new ArrayList<BaseFragment>();
		fragments.add(new HomeFragment());
		fragments.add(new FindFragment());
		fragments.add(new UserFragment());
		fragments.add(new MoreFragment());
		
		progressLayout=(RelativeLayout) findViewById(R.id.progressLayout);
	}

	/**
	 * 
	 * <p>
	 * Description:为控件添加监听
	 * </p>
	 * 
	 * @return void [返回类型]
	 */
	public void setListener() {
		// 进度条吃掉点击事件
		progressLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});
		
		// One listener serves the tabs, the title bar parts, the gray overlay and the root layout,
		// dispatching on view id.
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.homeLayout:
					MobclickAgent.onEvent(DesktopActivity.this, "DJ_shouye");
					// When this tab is already current, changeBg is skipped, but the title bar is
					// still reset and the fragment is replaced again.
					if (curFragmentIndex != 0) {
						changeBg(curFragmentIndex, false);
						changeBg(0, true);
					}
					curFragmentIndex = 0;
					titleBar.showView(R.drawable.ic_home_phone, "400-000-0000", R.drawable.ic_search_scan_white, "扫一扫");
					showPage(curFragmentIndex);
					break;
				case R.id.findLayout:
					MobclickAgent.onEvent(DesktopActivity.this, "DJ_faxian");
					if (curFragmentIndex != 1) {
						changeBg(curFragmentIndex, false);
						changeBg(1, true);
					}
					curFragmentIndex = 1;
					titleBar.showView("发现");
					showPage(curFragmentIndex);
					break;
				case R.id.userLayout:
					MobclickAgent.onEvent(DesktopActivity.this, "DJ_wode");
					if (curFragmentIndex != 2) {
						changeBg(curFragmentIndex, false);
						changeBg(2, true);
					}
					curFragmentIndex = 2;
					titleBar.showView("我的");
					showPage(curFragmentIndex);
					break;
				case R.id.moreLayout:
					MobclickAgent.onEvent(DesktopActivity.this, "DJ_gengduo");
					if (curFragmentIndex != 3) {
						changeBg(curFragmentIndex, false);
						changeBg(3, true);
					}
					curFragmentIndex = 3;
					titleBar.showView("更多");
					showPage(curFragmentIndex);
					break;
				case R.id.grayLayout:
				case R.id.leftView:
					
					// While search mode is active, the left label reads cancel. A click on it or
					// on the gray overlay then leaves search mode by hiding the overlay, the
					// keyboard and the progress overlay. Otherwise the left view opens the call
					// dialog.
					if ("取消".equals(titleBar.leftTv.getText())) {
                        findViewById(R.id.grayLayout).setVisibility(View.GONE);
						hideKeyboard();
						progressLayout.setVisibility(View.GONE);
					} else {
						UiTool.showCallDialog(DesktopActivity.this, "示例客服热线", "400-000-0000");
					}
					break;
				case R.id.rightView:
					// The right view shows the search label only in search mode; otherwise the
					// same view opens the scanner.
					if ("查询".equals(titleBar.rightTv.getText())) {
						// 输入运单号查询，隐藏键盘
						queryByOrderNum();
					} else {
						// 打开扫描界面
						Intent intent = new Intent(
								DesktopActivity.this,
								ScanActivity.class);
						startActivity(intent);
					}
					break;
				// Tapping the fake text field puts the title bar into search mode with cancel and
				// search labels, requests a redraw and shows the gray overlay.
				case R.id.fakeTv:
					// 处理点击左侧输入框事件
					titleBar.showView("取消", "查询");
					titleBar.postInvalidate();
					findViewById(R.id.grayLayout).setVisibility(View.VISIBLE);
					break;
				case R.id.deskLayout:
					// A click on the root layout hides the keyboard, then falls through to
					// default, which does nothing.
					hideKeyboard();
				default:
					break;
				}
			}
		};
		
		// 为输入框添加触屏事件
		findViewById(R.id.queryEt).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the real input field also shows the gray overlay; returning false lets
				// the field still receive the touch and take focus.
				findViewById(R.id.grayLayout).setVisibility(View.VISIBLE);
				return false;
			}
		});
		findViewById(R.id.grayLayout).setOnClickListener(listener);
		homeLayout.setOnClickListener(listener);
		findLayout.setOnClickListener(listener);
		userLayout.setOnClickListener(listener);
		moreLayout.setOnClickListener(listener);
		titleBar.leftView.setOnClickListener(listener);
		titleBar.fakeTv.setOnClickListener(listener);
		titleBar.rightView.setOnClickListener(listener);
		titleBar.setOnClickListener(listener);
		findViewById(R.id.deskLayout).setOnClickListener(listener);

		titleBar.queryEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action runs the same query as the search label; returning
				// false keeps the default IME action handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 输入运单号查询，隐藏键盘
					queryByOrderNum();
				}
				return false;
			}
		});
	}
	/**
	 * 通过运单号查询
	 */
	private void queryByOrderNum() {
		String orderNum = titleBar.queryEt.getText().toString();
		findViewById(R.id.grayLayout).setVisibility(View.GONE);
		
		// Accepts only non-empty text of 8 to 10 characters. For example, "12345678" (8) is
		// queried, while "1234567" (7) shows the toast. The gray overlay is hidden in both cases.
		if (StringTool.isNotNull(orderNum) && orderNum.length() >= 8
				&& orderNum.length() <= 10) {
			getWayBillData(progressLayout, orderNum);
		} else {
			showToast("请输入8-10位的运单号!");
		}
	}

	/**
	 * 
	 * <p>
	 * Description:隐藏软键盘
	 * </p>
	 * 
	 * @return void [返回类型]
	 */
	public void hideKeyboard() {
		// The title bar is reset to its default scan layout only on the home tab; other tabs keep
		// their current title.
		if (curFragmentIndex == 0) {
			titleBar.showView(R.drawable.ic_home_phone, "400-000-0000", R.drawable.ic_search_scan_white, "扫一扫");
		}
		UiTool.hideKeyboard(DesktopActivity.this);
		// Clearing the field makes the next search start from empty text.
		titleBar.queryEt.setText("");
	}

	public void showPage(int index) {
		// index must be 0 to 3; ArrayList.get throws for larger values before the null check runs.
		// replace swaps out whatever fragment is in fragmentLayout.
		if (fragments.get(index) != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.fragmentLayout, fragments.get(index));
			
			ft.setTransition(FragmentTransaction.TRANSIT_NONE);  
            ft.commit();
		}
	}

	/**
	 * 
	 * <p>
	 * Description:改变Tab底部背景图片
	 * </p>
	 * 
	 * @param position
	 * @param isDown
	 *            是否为按下高亮背景图片 true为选中
	 * @return void [返回类型]
	 */
	public void changeBg(int position, boolean isDown) {
		// All four arrays are indexed by tab position. For example, position 2 selects the user
		// icon view, the user text view and the user up/down drawables. position must be 0 to 3.
		int[] bgUpResIds = { R.drawable.ic_home_up, R.drawable.ic_find_up,
				R.drawable.ic_user_up, R.drawable.ic_more_up };
		int[] bgDownResIds = { R.drawable.ic_home_down, R.drawable.ic_find_down,
				R.drawable.ic_user_down, R.drawable.ic_more_down };

		int[] iconids = { R.id.homeIv, R.id.findIv, R.id.userIv, R.id.moreIv };
		int[] tvids = { R.id.homeTv, R.id.findTv, R.id.userTv, R.id.moreTv };

		ImageView iv = (ImageView) findViewById(iconids[position]);
		TextView tv = (TextView) findViewById(tvids[position]);

		// A selected tab gets its down drawable and yellow_button text color; an unselected one
		// gets its up drawable and gray_text2.
		if (isDown) {
			iv.setImageResource(bgDownResIds[position]);
			tv.setTextColor(getResources().getColor(R.color.yellow_button));
		} else {
			iv.setImageResource(bgUpResIds[position]);
			tv.setTextColor(getResources().getColor(R.color.gray_text2));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		
		// Each time the fragments resume, the search text is cleared and the gray overlay is
		// hidden if no input method is active.
		if (titleBar.queryEt!=null) {
			titleBar.queryEt.setText("");
		}
		hideGrayBg();
	}
	
	public void hideGrayBg(){
		// 输入法未激活时隐藏灰色背景
        InputMethodManager inputMm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(!inputMm.isActive()){
                findViewById(R.id.grayLayout).setVisibility(View.GONE);
        }
	}
}
