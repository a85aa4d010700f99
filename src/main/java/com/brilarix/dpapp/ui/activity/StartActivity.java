/*
 * Launch screen that configures analytics and push, starts the version check and, for a logged-in
 * user, a token refresh, then routes to the guide or the home screen. isBoolean and number are
 * shared between the token callbacks and the handler. The handler first fires after one second
 * and, while isBoolean is false, checks again every 50 ms, spending one of number's 20 retries
 * each time. It navigates home when the showGuide preference is "1" and to GuideActivity
 * otherwise. Navigation does not wait for the version check; its result lands in
 * Config.versionUpdateBean whenever the response arrives.
 */
package com.brilarix.dpapp.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.domain.VersionUpdateBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {
    private Context mContext;  
    /**
     * Set true once the token request completes (success, failure or onFinish); the handler waits
     * on it.
     */
    private boolean isBoolean = true;
    /**
     * Retry budget for the handler. Without a token result, navigation happens about 2000 ms after
     * onCreate: a 1000 ms first delay plus 20 × 50 ms.
     */
    private int number = 20;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = StartActivity.this;
        
        configYoumeng();
        
        configPush();
        
        setContentView(R.layout.activity_start);
        //版本升级信息
        getVersionUpdate();
        UiTool.getScreenConfig(this);
        
        // Cleared regardless of login state, so without a token request only the retry budget ends
        // the wait.
        isBoolean = false;
       
        if(SharedUtil.getInstance().isLogin()){
        	 //自动提交token接口
        	tokenHttp();
        }
       
        
        // Starts the wait loop, using message code 10 in handler.
        handler.sendEmptyMessageDelayed(10, 1000);
        
    }
    
    /**
     * 友盟相关配置
     */
    private void configYoumeng() {
	   /**禁止默认的页面统计方式，这样将不会再自动统计页面*/
        MobclickAgent.openActivityDurationTrack(false);

	   /**开启在线参数，调用此方法后，SDK会自动实现在线参数的更新缓存*/
        MobclickAgent.updateOnlineConfig(this);

	   /**是否对日志信息进行加密, 默认false(不加密).*/
	    AnalyticsConfig.enableEncrypt(true);
	}

	//版本升级
  	private void getVersionUpdate() {
  		Map<String, String> params = new HashMap<String, String>();
  		params.put("version", CommonTool.getVersionName(StartActivity.this));
  		params.put("equipmentType", "android");
  		// Posts the current version name and device type. A non-empty response body is parsed into
  		// a VersionUpdateBean and stored globally for DesktopActivity.showVersionUpdateDialog; a
  		// failure leaves the previous value in place.
  		HttpUtil.post(StartActivity.this, "/tools/checkToUpdate.jspa", params, new MyTextHttpResponseHandler() {
  			@Override
  			public void success(String detail) {
  				if (StringTool.isNotNull(detail)) {
  					// 版本升级信息
  					Config.versionUpdateBean = (VersionUpdateBean) JsonUtil.paraseObject(
  							detail, VersionUpdateBean.class);
  				}
  			}
  			@Override
  			public void failure() {
  			}
  		});
  	}
  	
    /**
     * 百度推送配置
     */
  	private void configPush() {
  		 //开启推送功能标记
        String pushFlag = CommonTool.getSharePreference(this, "pushFlag");
        // A stored preference overrides the Config.PushFlag default. Boolean.parseBoolean turns
        // anything but "true" (in any case) into false. When nothing is stored, the current
        // default is saved as text so later launches read it.
        if(StringTool.isNotNull(pushFlag)){
        	Config.PushFlag = Boolean.parseBoolean(pushFlag);
        }else{
        	CommonTool.setSharePreference(this, "pushFlag", Config.PushFlag+"");
        }
        // Push is started, and the custom notification style registered, only when the flag is on.
        if(Config.PushFlag){
        	// 推送服务设置API Key
            PushManager.startWork(getApplicationContext(),
                    0,
                    getResources().getString(R.string.baidu_push_key));
            setMyNotifaction();
        }
        
	}
  	
  	//自定义通知栏
    public void setMyNotifaction() {
        // The layout and the three view ids tell the builder where to place the icon, title and
        // content.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                R.layout.view_notifacation, R.id.notifacationIv, R.id.notifacationTitleTv,
                R.id.notifacationContentTv);
        // 自定义样式
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        // Notifications clear when tapped and use the default sound and vibration.
        cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(R.drawable.ic_brilarix);    
        // The sound is an entry of the device's internal audio media collection, passed as its URI
        // string.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
        cBuilder.setNotificationSound(uri.toString());
        // 推送高级设置，通知栏样式设置为下面的ID
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

      
    /**
     * Created during construction on the main thread, so its messages run there; only code 10 is
     * handled.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			   if (msg.what == 10) {
					// token请求完成或等待次数用完后跳转
					if (isBoolean || number<=0) {
						// 判断是否是第一次启动该应用程序
						String guideFlag = CommonTool.getSharePreference(StartActivity.this, "showGuide");
						// StringTool.isNotNull covers a missing preference; the guide counts as
						// done only when the value equals "1".
						if (StringTool.isNotNull(guideFlag) && "1".equals(guideFlag)) {
							// 启动首页

							UiTool.goHome(StartActivity.this, 0);
						} else {
							// 跳转到欢迎页，引导页
							Intent newpage = new Intent(StartActivity.this, GuideActivity.class);
							startActivity(newpage);
						}
						
					}else{
						// Not ready yet: check again in 50 ms and spend one retry.
						handler.sendEmptyMessageDelayed(10, 50);
						number = number - 1;
					}
				}
		}
    };
	
    /**
     * token提交的方法
     */
    public void tokenHttp(){
    	// Reset here too, so the handler waits for this request.
    	isBoolean = false;
    	// Each callback below sets isBoolean, so navigation proceeds whether the refresh succeeds
    	// or fails.
    	HttpUtil.get(true,"/sso/token_refresh.jspa",new JsonHttpResponseHandler() {
    		 @Override
    		 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    			 isBoolean = true;
    		 }
    		 
    		 @Override
    	    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    	    		LogUtil .logMsg("http","statusCode"+statusCode);
    	    	
    	    		try {
    	    		String code = response.getString("code");
    	    		// Only response code "1000" stores the new token from detail.token. Other
    	    		// codes, or a JSON error, keep the old token but still count as done.
    	    		if ("1000".equals(code)) {
						
    	    			//保存新的token
    	    			SharedUtil.getInstance().saveToken(response.getJSONObject("detail").getString("token"));
					}
    		
    	    		
				} catch (JSONException e) {
					e.printStackTrace();
				}
    	    		LogUtil.logMsg("TOKEN", "TOKEN=SUCCESS");
    	    		isBoolean = true;
    	    		
    	    	}
    		
    		@Override
    		public void onFinish() {
    			LogUtil. logMsg("http", "http:onFinish");
    			super.onFinish();
    			// onFinish also sets the flag, so the wait ends once the request completes,
    			// whichever callback ran.
    			isBoolean = true;
    		}
    		
    	});
    }
    
    
}
