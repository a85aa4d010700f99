/*
 * Shown after a third-party login, this screen offers two paths: bind the login to an existing
 * account, or go on without binding. The type, wb_uid and access_token extras choose the icon and
 * travel with both paths. Bind hands them to BindingOfficalActivity and closes. Not binding runs
 * two requests in order: it posts to the binding endpoint with an empty name and password as
 * request 100, and on success saves the returned token before requesting the profile as 200. That
 * second reply fills AppConfig before goHome. The loading overlay shows from the post until a
 * failure, a rejected reply or the profile arrives.
 */
package com.brilarix.ecappactivites.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BeforeBindOfficalActivity extends Activity implements View.OnClickListener {

	/**
	 * Declared ahead of loadingView, but it only runs after viewDidLoad has assigned that field,
	 * since requests start from button taps.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseText)) {
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			} else {
				JSONObject json = WebDataRequestHelper.getJsonObject(responseText);
				//返回数据验证
				if (WebDataRequestHelper.validateJsonObject(json, BeforeBindOfficalActivity.this)) {
					try {
						// Both request codes carry their payload under detail, so it is read once
						// before branching; a missing detail throws and skips both cases.
						JSONObject detail = json.getJSONObject("detail");
						switch (msg.arg1) {
							case 100:	//bind
								AppConfig config = AppConfig.sharedInstance();
								// Saved to memory and preferences before the profile request goes
								// out, so that request runs with the new token in AppConfig.
								config.Token = detail.getString("token");
								config.saveToPreference();
								
								getProfile();
								break;
							case 200:	//profile
								// Request 200 is the last step, so the overlay is hidden here
								// before leaving for the home screen.
								loadingView.setVisibility(View.GONE);
								AppConfig.sharedInstance().getProfile(detail);
								AppHelper.goHome(BeforeBindOfficalActivity.this, 0);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private int type;
	private String wb_uid;
	private String access_token;
	private RelativeLayout rlIconContainer;
	private LinearLayout loadingView;
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BeforeBindOfficalActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_bind_offical);
		viewDidLoad();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BeforeBindOfficalActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad() {
		// Defaults to 0 when absent; 1, 2 and 3 each pick an icon below, and any other value keeps
		// the layout's own image.
		type = getIntent().getIntExtra("type", 0);
		wb_uid = getIntent().getStringExtra("wb_uid");
		access_token = getIntent().getStringExtra("access_token");
		
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			// Here the right button closes the screen and the left one does nothing, the mirror of
			// the other screens.
			@Override
			public void RightBtnClicked() {
				finish();
			}
			
			@Override
			public void LeftBtnClicked() {}
		});

		rlIconContainer = (RelativeLayout)findViewById(R.id.beforeBindOffical_iconContainer);
		ViewTreeObserver vto2 = rlIconContainer.getViewTreeObserver(); 
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@Override 
			public void onGlobalLayout() { 
				// Removed first so the resize runs once; setLayoutParams triggers another layout
				// pass that would otherwise call this again.
				rlIconContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rlIconContainer.getLayoutParams();
				lp.width = rlIconContainer.getWidth();
				// Fixes the container to a 583:210 shape with integer division: a width of 1080
				// gives 1080 * 210 / 583 = 389.
				lp.height = lp.width * 210 / 583;
				rlIconContainer.setLayoutParams(lp);
			} 
		});
		
		ImageView icon = (ImageView)findViewById(R.id.beforeBindOffical_imgIcon);
		if (type == 2) {
			icon.setImageResource(R.drawable.ic_qq);
		} else if (type == 1) {
			icon.setImageResource(R.drawable.ic_sina);
		}else if (type == 3) {
			icon.setImageResource(R.drawable.third_login_wechat);
		}
		
		Button btnBind = (Button)findViewById(R.id.beforeBindOffical_btnBind);
		btnBind.setOnClickListener(this);

		Button btnNotBind = (Button)findViewById(R.id.beforeBindOffical_btnNotBind);
		btnNotBind.setOnClickListener(this);
		
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.beforeBindOffical_btnBind:
				onClickBind();
				break;
			case R.id.beforeBindOffical_btnNotBind:
				onClickNotBind();
				break;
		}		
	}

	private void onClickBind() {
		Intent intent = new Intent(this, BindingOfficalActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("wb_uid", wb_uid);
		intent.putExtra("access_token", access_token);
		startActivity(intent);
		// Closing here keeps Back from returning to this choice once the binding screen is open.
		finish();
	}

	private void onClickNotBind() {
		// An empty name and password mean the request carries only the third-party credentials
		// held by this screen.
		getToken("", "");
	}
	
	private void getProfile() {
		WebDataRequest.requestGet(200, handler, "/member/profile_detail.jspa");
	}
	private void getToken(String name, String pwd) {
		loadingView.setVisibility(View.VISIBLE);
		
		// Builds the JSON body by formatting: token, fixed client android, AppConfig's device
		// registration id, wb_uid, password, name, and type as a bare number.
		String param = String.format("{\"token\":\"%s\",\"client\":\"android\",\"regid\":\"%s\",\"wb_uid\":\"%s\",\"password\":\"%s\",\"name\":\"%s\",\"type\":%d}", access_token, AppConfig.sharedInstance().deviceRegID, wb_uid, pwd, name, type);
		WebDataRequest.requestPost(100, handler , "/sso/weibo_binding.jspa", param);
	}
}
