/*
 * Hosts the app's web pages in one WebFragment with a four-tab bar below it, and keeps a launcher
 * layer over the main layout for the first 3 seconds. onCreate builds the views, binds the tabs
 * and prepares location, then schedules the first-run check that either adds the welcome pages or
 * reveals the main layout. The first onResume loads the home page and exposes JSInterface to page
 * scripts as "Android". The contact picker, scanner, location fixes, WeChat pay results and the
 * back key are all reported back to the page through that interface. currentTab is shared by tab
 * clicks and by the page-driven setTabBarVisible.
 */
package com.brilarix.dpapp.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.utils.ContactHelper;
import com.brilarix.dpapp.app.location.LocationHelper;
import com.brilarix.dpapp.app.page.JSInterface;
import com.brilarix.dpapp.app.page.PageTabs;
import com.brilarix.dpapp.app.pay.PayHelper;
import com.brilarix.dpapp.framework.base.BaseActivity;
import com.brilarix.dpapp.framework.web.WebFragment;

public class HomeMainActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout launcherLayout;
	private LinearLayout mainLayout;
	private SharedPreferences prefs;
	private int welcomeFirstFlag;
	/**
	 * Makes onResume load the web view once; later resumes only check for pay results.
	 */
	private boolean firstResume = true;
	private Handler handler = new Handler();

	private LinearLayout tabBar;
	private LinearLayout homeTab;
	private LinearLayout sendTab;
	private LinearLayout queryTab;
	private LinearLayout meTab;
	private ImageView homeIcon;
	private ImageView sendIcon;
	private ImageView queryIcon;
	private ImageView meIcon;
	private WebFragment webFragment;
	/**
	 * The URL of the page shown now; switchTab compares against it to skip reloading the same tab.
	 */
	private String currentTab;
	private JSInterface jsInterface;
	private ExitDialog exitDialog;
	private LocationHelper locationHelper;
	/**
	 * Debounce flag for tab clicks: cleared on a click and set back 500 ms later by handler.
	 */
	private boolean clickAllowed = true;
	
	/**
	 * 	切换选项卡
	 */
	private void switchTab(final String url) {
		// Clicking the tab already shown does nothing, so the page is not reloaded.
		if (!currentTab.equals(url)) {
			currentTab = url;
			webFragment.loadUrl(currentTab);
			highlightTab(url);
		}
	}
	/**
	 * 	高亮显示tab按钮
	 */
	private void highlightTab(final String url) {
		// All four icons go back to their "2" images first, so only the matching tab is lit; an
		// unknown URL leaves every tab unlit.
		resetTabIcons();
		if (PageTabs.HOME_PAGE.equals(url)) {
			homeIcon.setImageResource(R.mipmap.bar_home);
		} else if (PageTabs.SEND_PAGE.equals(url)) {
			sendIcon.setImageResource(R.mipmap.bar_send);
		} else if (PageTabs.QUERY_PAGE.equals(url)) {
			queryIcon.setImageResource(R.mipmap.bar_search);
		} else if (PageTabs.ME_PAGE.equals(url)) {
			meIcon.setImageResource(R.mipmap.bar_me);
		}
	}
	
	/**
	 * 	初始化Launcher页面
	 */
	private void initLauncher() {
		mainLayout = (LinearLayout) findViewById(R.id.main);
		launcherLayout = (RelativeLayout) findViewById(R.id.launcher);
		// Reads the same "welcome" preferences and "welcome_first" flag as the launcher activity,
		// so the first run is recorded once for both.
		prefs = getSharedPreferences("welcome", MODE_PRIVATE);
		//获取标记的值(0/1)
		welcomeFirstFlag = prefs.getInt("welcome_first", 0);
		
		// After 3 seconds a flag of 0 is set to 1 and the welcome pages are added; a flag of 1
		// reveals the main layout, and any other value leaves the launcher showing.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 判断一下程序是否是第一次运行
				if (welcomeFirstFlag == 0) {
					Editor editor = prefs.edit();
					//若该应用程序是第一次运行，则标记置为1，下次再运行该程序即可直接进入主界面
					editor.putInt("welcome_first", 1);
					editor.commit();
					WelcomeFragment welcomeFragment = new WelcomeFragment();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.add(R.id.launcher_welcome, welcomeFragment);
					fragmentTransaction.commit();
				}else if (welcomeFirstFlag == 1) {
					showMainContent();
				}	
			}
		}, 3000);
	}
	
	/**
	 * 	初始化控件
	 */
	private void initViews() {
		// The transaction is only committed here; the fragment's web view is used later, in
		// initWebView.
		webFragment = new WebFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.main_content, webFragment);
		fragmentTransaction.commit();
		//底部导航栏
		tabBar = (LinearLayout) findViewById(R.id.main_tab);
		homeTab = (LinearLayout) findViewById(R.id.cellHome);
		sendTab = (LinearLayout) findViewById(R.id.cellSend);
		queryTab = (LinearLayout) findViewById(R.id.cellQuery);
		meTab = (LinearLayout) findViewById(R.id.cellMe);
		homeIcon = (ImageView) findViewById(R.id.cellHomeImage);
		sendIcon = (ImageView) findViewById(R.id.cellSendImage);
		queryIcon = (ImageView) findViewById(R.id.cellQueryImage);
		meIcon = (ImageView) findViewById(R.id.cellMeImage);
		// Home starts highlighted, matching the home page that initWebView loads.
		homeIcon.setImageResource(R.mipmap.bar_home);
	}

	/**
	 * 	绑定底部导航栏相关事件监听器
	 */
	private void bindTabClicks() {
		homeTab.setOnClickListener(this);
		sendTab.setOnClickListener(this);
		queryTab.setOnClickListener(this);
		meTab.setOnClickListener(this);
	}

	/**
	 * 	进行webView相关配置
	 */
	private void initWebView() {
		// Deferred to the first resume instead of onCreate, since the fragment transaction
		// committed in initViews is asynchronous and the web view may not exist inside onCreate.
		currentTab = PageTabs.HOME_PAGE;
		webFragment.loadUrl(currentTab);
		// jsInterface exists only from here on; the location, contact, scan, pay and back-key
		// callbacks below all rely on it.
		jsInterface = new JSInterface(this);
		webFragment.getWebView().addJavascriptInterface(jsInterface, "Android");
	}

	/**
	 * 	恢复导航栏图标样式
	 */
	private void resetTabIcons() {
		homeIcon.setImageResource(R.mipmap.bar_home2);
		sendIcon.setImageResource(R.mipmap.bar_send2);
		queryIcon.setImageResource(R.mipmap.bar_search2);
		meIcon.setImageResource(R.mipmap.bar_me2);
	}

	/**
	 * 	定位初始化
	 */
	private void initLocation() {
		locationHelper = new LocationHelper(this, new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				int errCode = location.getLocType();
				// GPS, network and offline fixes count as success; any other type goes to the page
				// as a failure with the location error message.
				if (errCode == BDLocation.TypeGpsLocation
						|| errCode == BDLocation.TypeNetWorkLocation
						|| errCode == BDLocation.TypeOffLineLocation) {
					// Joined with "-" as province-city-district, for example "P-C-D", while the
					// street and number are run together with no separator.
					String locationCoords = location.getProvince()+"-"+location.getCity()+"-"+location.getDistrict();
					String address = location.getStreet()+location.getStreetNumber();
					jsInterface.locationCallback("success", "", locationCoords, address);
				} else {
					jsInterface.locationCallback("fail", getResources().getString(R.string.message_location_error), "", "");
				}
				// Stopped after every result, so each startLocating call gives the page one
				// answer.
				locationHelper.stop();
			}
		});

	}
	/**
	 * 	显示主界面
	 */
	public void showMainContent(){
		// INVISIBLE hides the launcher layer but keeps it laid out, with the main layout shown in
		// front.
		mainLayout.setVisibility(View.VISIBLE);
		launcherLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Lets the page set currentTab without loading it, so a later click on that tab counts as
	 * already shown.
	 */
	public void setTabBarVisible(boolean visible, String url) {
		if (visible) {
			currentTab = url;
			highlightTab(url);
			tabBar.setVisibility(View.VISIBLE);
		} else {
			tabBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPermissionGranted() {
		super.onPermissionGranted();
		// Request code 100 is the one handled by the contact branch of onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 100);
	}

	public void startLocating() {
		if (locationHelper != null) {
			locationHelper.start();
		}
	}
	
	public WebFragment getWebFragment() {
		return webFragment;
	}
	
	public JSInterface getJsInterface() {
		return jsInterface;
	}

	public void sendWxPayResult() {
		// The result code is read from PayHelper's static field, which onResume may have set just
		// before.
		String resultMessage = PayHelper.resultCode;
		jsInterface.wxPayCallback("success",  "支付返回成功", resultMessage);
	}
	
	public void showExitDialog() {
		// A new dialog is built only if none is showing, so repeated calls do not stack dialogs.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new ExitDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						HomeMainActivity.this.finish();
						break;

					default:
						break;
					}
				}
			});
			// Not cancelable, so it can only be closed with its buttons; the positive button also
			// finishes this activity.
			exitDialog.setCancelable(false);
			exitDialog.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 选择联系人
		case 100:
			// A cancelled picker sends nothing back to the page; only an OK result with no URI or
			// no contact info reports a failure.
			if (resultCode == RESULT_OK) {
				Uri contactUri = data.getData();
				if (contactUri != null) {
					String[] contactInfos = ContactHelper.getContactInfo(this, contactUri);
					if (contactInfos != null) {
						// The two entries ContactHelper returns are passed to the page in this
						// order.
						jsInterface.contactCallback("success", "", contactInfos[0], contactInfos[1]);
					} else {
						jsInterface.contactCallback("fail", getResources().getString(R.string.message_contact_error), "", "");
					}
				} else {
					jsInterface.contactCallback("fail", getResources().getString(R.string.message_contact_error), "", "");
				}
			}
			break;
		// 扫码
		case 200:
			// Only result code 100 counts as a scan; every other result, cancel included, reports
			// a failure to the page.
			if (resultCode == 100) {
				Bundle extras = data.getExtras();
				String contents = extras.getString("SCAN_CODE");
				jsInterface.scanCallback("success", "", contents);
			} else {
				jsInterface.scanCallback("fail", getResources().getString(R.string.message_scan_cancel),"");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if (clickAllowed) {
			// Whatever view was clicked, further clicks are ignored for the next 500 ms.
			clickAllowed = false;
			switch (v.getId()) {
			case R.id.cellHome:
				switchTab(PageTabs.HOME_PAGE);
				break;
			case R.id.cellSend:
				switchTab(PageTabs.SEND_PAGE);
				break;
			case R.id.cellQuery:
				switchTab(PageTabs.QUERY_PAGE);
				break;
			case R.id.cellMe:
				switchTab(PageTabs.ME_PAGE);
				break;
			default:
				break;
			}
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					clickAllowed = true;
				}
			}, 500);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		//底部导航相关监听器设置
		bindTabClicks();
		//定位相关
		initLocation();
		//引导页设置
		initLauncher();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so Android never closes this activity itself; the page decides
		// through backButtonCallback, and back does nothing while the exit dialog is showing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (exitDialog == null || !exitDialog.isShowing()) {
				jsInterface.backButtonCallback();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop whenever the screen leaves the front; startLocating must be called
		// again to get a fix.
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (firstResume) {
			initWebView();
			firstResume = false;
		}
		 /**
         * 	获得支付结果
         */
        else if(PayHelper.payType == "WX" && PayHelper.payStatus == 0) {
			// A pay status of 0 sends "-2" as the result code, while status 1 sends whatever
			// resultCode already holds.
			PayHelper.resultCode = "-2";
			sendWxPayResult();
			// Setting the status to -1 makes each pay result reach the page only once, even across
			// later resumes.
			PayHelper.payStatus = -1;
        } else if(PayHelper.payType == "WX" && PayHelper.payStatus == 1) {
			sendWxPayResult();	
			PayHelper.payStatus = -1;
        }
	}

}
