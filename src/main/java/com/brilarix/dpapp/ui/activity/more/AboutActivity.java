/*
 * Shows the installed version name, asks the server on start whether it is the newest, and routes
 * taps on its rows. When an update exists, the version row and the logo open an app store or the
 * share link; the like row opens a store; the feedback and agreement rows open other screens. The
 * update check fills versionUpdateBean asynchronously, and version taps are ignored until it
 * arrives. A store page is opened only after judgeMarket finds an app able to handle the market
 * link.
 */
package com.brilarix.dpapp.ui.activity.more;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.dpapp.domain.VersionUpdateBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于德邦
 * 
 */
public class AboutActivity extends BaseActivity {

	public TitleBar titleBar;

	public TextView versionTv;
	public ImageView versionNewIv;

	/**
	 * Null until a non-empty update response is parsed; a failed or empty response leaves it null
	 * for the life of the screen.
	 */
	private VersionUpdateBean versionUpdateBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_about);
		initView();
		setListener();
		getVersionUpdate();
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("关于德邦", R.drawable.ic_arrow_left);

		versionTv = (TextView) findViewById(R.id.versionTv);
		versionTv.setText("德邦" + CommonTool.getVersionName(this));
		versionNewIv = (ImageView) findViewById(R.id.versionNewIv);
	}

	private void setListener() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.brilarixIv:
				case R.id.versionLayout:
					// 检查更新还没有返回
					if (versionUpdateBean == null) {
						break;
					}
					// 不是最新版本
					if ("NO".equalsIgnoreCase(versionUpdateBean.isNewestVersion)) {
						String packageName = getPackageName();
						// 跳转到应用市场
						Uri uri = Uri.parse("market://details?id="
								+ packageName);
						Intent intent = new Intent(
								Intent.ACTION_VIEW, uri);
						// 判断是否有应用市场,如果有应用市场,直接进入应用市场
						if (judgeMarket(intent)) {
							startActivity(intent);
						} else {
							// 否则打开分享链接下载最新版本
							uri = Uri.parse(getResources().getString(
									R.string.share_url));
							intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}

					} else {
						showToast("已经是最新版了！");
					}
					break;
				case R.id.zanLayout:
					// 去市场
					toMarket();
					break;
				case R.id.tucaoLayout:
					Intent tucaoIntent = new Intent(AboutActivity.this,
							FeedBackActivity.class);
					startActivity(tucaoIntent);
					break;
				case R.id.xieyiLayout:
					Intent intent = new Intent(AboutActivity.this,
							WebviewActivity.class);
					intent.putExtra("title", "德邦用户协议");
					// The agreement page URL is the configured API server plus a fixed path, so it
					// follows whichever server UrlConfig points at.
					intent.putExtra("url", UrlConfig.ApiServer + "/h5/templates/agreement/agreement.html");
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		};

		findViewById(R.id.brilarixIv).setOnClickListener(l);
		findViewById(R.id.versionLayout).setOnClickListener(l);
		findViewById(R.id.zanLayout).setOnClickListener(l);
		findViewById(R.id.tucaoLayout).setOnClickListener(l);
		findViewById(R.id.xieyiLayout).setOnClickListener(l);
	}

	// 跳转的市场
	public void toMarket() {

		// 获取当前包名
		String packageName = getPackageName();
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// 判断是否有应用市场
		if (judgeMarket(intent)) {
			startActivity(intent);
		} else {
			// Unlike the version row, this path has no web fallback; without a store app the user
			// only gets a toast.
			Toast.makeText(this, "下载应用市场后才能点赞哦~", Toast.LENGTH_SHORT).show();
		}
	}

	// 判断是否有可以跳转的应用市场
	public boolean judgeMarket(Intent intent) {
		// Returns true when at least one activity can handle the intent, so callers skip
		// startActivity when nothing would resolve it.
		List<ResolveInfo> info = getPackageManager().queryIntentActivities(intent, 32);
		if (info != null && info.size() > 0) {
			return true;
		}
		return false;
	}

	private void getVersionUpdate() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the installed version name with device type "android"; the reply's detail string
		// is parsed into versionUpdateBean.
		params.put("version", CommonTool.getVersionName(this));
		params.put("equipmentType", "android");// 设备类型，android
		HttpUtil.post(this, "/tools/checkToUpdate.jspa", params,
				new MyTextHttpResponseHandler() {

					@Override
					public void success(String detail) {
						if (StringTool.isNotNull(detail)) {
							versionUpdateBean = (VersionUpdateBean) JsonUtil
									.paraseObject(detail,
											VersionUpdateBean.class);

							// 是不是最新版本
							if ("NO".equalsIgnoreCase(versionUpdateBean.isNewestVersion)) {// 有新版本
								// The new-version marker appears only when the flag is "NO" in any
								// letter case.
								versionNewIv.setVisibility(View.VISIBLE);
							} else {
								versionNewIv.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void failure() {

					}
				});
	}

}
