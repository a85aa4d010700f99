/*
 * Checks the signed-in user's password again before opening the binding screen. A tap on Next
 * reads the password field and rejects an empty one with a toast. Otherwise it posts the stored
 * login name and the password to the login-validate endpoint while the loading view is shown. The
 * reply comes back to the handler, which hides the loading view. When the JSON passes both helper
 * checks and its detail flag is true, the handler starts BindingActivity with type 1.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePwdActivity extends Activity
{

	private EditText etPwd;
	private LinearLayout loadingView;

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_pwd);
		viewDidLoad();
	}

	/**
	 * Analytics page timing ends here and starts again in onResume, both under the same page name.
	 */
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ValidatePwdActivity");
		MobclickAgent.onPause(this);
	}

	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("ValidatePwdActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad()
	{
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener()
		{

			@Override
			public void RightBtnClicked()
			{
			}

			@Override
			public void LeftBtnClicked()
			{
				finish();
			}
		});
		
		etPwd = (EditText) findViewById(R.id.validatePwd_etPassword);
		
		Button btnNext = (Button) findViewById(R.id.validatePwd_btnNext);
		btnNext.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onClickNext();
			}
		});
		
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
	}
	
	private void onClickNext()
	{
		String pwd = etPwd.getText().toString();
		
		if(AppHelper.isNullOrEmpty(pwd))
		{
			AppHelper.ShowToast("请输入密码！");
		}
		else
		{
			// values are quoted so that quotes or backslashes cannot break the JSON body
			String body = String.format("{\"name\":%s,\"password\": %s}", 
					JSONObject.quote(AppConfig.sharedInstance().LoginName), JSONObject.quote(pwd));
			// The loading view stays visible until the handler runs, and the handler hides it
			// first whatever the outcome.
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest.requestPost(100, handler, "/sso/login_validate.jspa", body);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) 
		{
			String responseText = msg.getData().getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			// Only a msg.what of 0 together with a response that passes validateJsonResponse
			// counts as a reply worth parsing; every other case ends in the toast_text10 message.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText))
			{
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, ValidatePwdActivity.this))
				{
					try 
					{
						// getBoolean throws JSONException when detail is absent or not a boolean;
						// the exception is only printed, so, as with a false value, the user stays
						// on this screen.
						boolean intended = responseJson.getBoolean("detail");
						if(intended)
						{
							Intent newpage = new Intent(ValidatePwdActivity.this, BindingActivity.class);
							newpage.putExtra("type", 1);
							startActivity(newpage);
						}

					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};

}
