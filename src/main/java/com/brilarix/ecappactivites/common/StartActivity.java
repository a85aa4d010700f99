/*
 * Launch screen that prepares app state and hands over to SplashActivity after a fixed delay.
 * onCreate clears the stored update flag, starts analytics and push, then schedules message 10 for
 * three seconds later and requests the configuration list for the running version. The handler
 * turns message 10 into the SplashActivity launch and parses a what 0 reply into App.point, the
 * update preference and ConfigRepository entries, which RootActivity's update dialog later reads.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.App;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {	
	private Context mContext;
	private Handler handler = new Handler(){// 处理启动跳转和配置请求的结果
		@Override
		public void handleMessage(Message msg) {
			// The hand-over fires after three seconds whether or not the configuration reply has
			// arrived; this activity is not finished, so a later reply is still parsed.
			if(msg.what==10){
				Intent newpage= new Intent(StartActivity.this, SplashActivity.class);
				startActivity(newpage);
			}
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)){
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson,StartActivity.this)) {
					try {
						String jsonStr=responseJson.getString("message");
						int point=responseJson.getInt("count");
						App.point=point;
						if(!jsonStr.equals("")){
							// Only the text before the first comma is kept, so "true,x" stores
							// "true" and makes RootActivity show the forced update dialog; an
							// empty message leaves the flag as onCreate cleared it.
							String updateStr=jsonStr.indexOf(',')>=0?jsonStr.substring(0,jsonStr.indexOf(',')):jsonStr;
							SharedPreferences mySharedPreferences;
							mySharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putString("update", updateStr);
							editor.commit();
							}
						JSONArray ja = responseJson.getJSONArray("detail");
			           for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.optJSONObject(i);
							if(jo!=null) {
								ConfigRepository.updateConfig(jo.optString("config_code"), jo.optString("config_value"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		//程序启动时把更新的状态设置成空
		SharedPreferences mySharedPreferences;
		// Cleared first so a flag saved in an earlier run cannot bring up the update dialog before
		// this run's reply arrives.
		mySharedPreferences = getSharedPreferences("app", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("update", "");
		editor.commit();
		
		mContext=this;
		
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this); 
		AnalyticsConfig.enableEncrypt(true);
		// Push: 以apikey的方式登录
		PushManager.startWork(this,
                        0,
                        getString(R.string.baidu_key));
		
		setContentView(R.layout.activity_start);
		handler.sendEmptyMessageDelayed(10, 3000);
		WebDataRequest.requestGet(100, handler, "/system/configuration_list.jspa?version="+AppHelper.getVersionName().toString());
	}
	
	 public void onResume() {
		 super.onResume();
		 MobclickAgent.onPageStart("StartActivity");	
		 MobclickAgent.onResume(mContext);
		
	 }
	 
	 public void onPause() {
		 super.onPause();
		 MobclickAgent.onPageEnd("StartActivity");
		 MobclickAgent.onPause(mContext);
		 
	 }
	
}
