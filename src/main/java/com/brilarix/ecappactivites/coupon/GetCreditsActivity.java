/*
 * Fetches one bulletin from the server when the view is built and shows its HTML in a WebView. The
 * request is sent with id 100 and answered through the Handler. The Handler parses the first
 * element of the reply's detail array into a BulletinModel and loads its Content. Nothing
 * refetches while the screen is open. Analytics page events bracket each resume and pause.
 */
package com.brilarix.ecappactivites.coupon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BulletinModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCreditsActivity  extends SwipeBackActivity {	
	private WebView wvContent;
	
	/**
	 * A transport error or an unparseable reply shows a toast. Only arg1 100 is handled, and any
	 * other id is ignored without feedback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText))// 网络请求成功
			{
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if(WebDataRequestHelper.validateJsonObject(responseJson, GetCreditsActivity.this)) {
					try {
						switch((int)msg.arg1){							
						case 100:
							JSONArray ja = responseJson.getJSONArray("detail");
							BulletinModel bulletin = new BulletinModel();
							// Only the first bulletin is used. An empty detail array makes
							// getJSONObject(0) throw JSONException, which is caught below, leaving
							// the WebView blank.
							bulletin.loadWithJson(ja.getJSONObject(0));
							// With a null base URL and a null history URL, the HTML is loaded as
							// inline data decoded as UTF-8.
							wvContent.loadDataWithBaseURL(null, bulletin.Content, "text/html","utf-8", null);
							break;						
						}		
					} catch(JSONException e){
						e.printStackTrace();
					} 
				}				
			} else {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10)); 
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_credits);
		viewDidLoad();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetCreditsActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetCreditsActivity");
		MobclickAgent.onResume(this);
	}
	
	public void viewDidLoad(){
		final PageTopBar  topbar = (PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			// The right top-bar button has no action on this screen.
			@Override
			public void RightBtnClicked() {
			}
			@Override
			public void LeftBtnClicked() {
				GetCreditsActivity.this.finish();
			}
		});
		
		wvContent = (WebView)findViewById(R.id.getCredits_content);
		
		// Sent only after wvContent is assigned, so the Handler can always reach the WebView when
		// the reply arrives.
		WebDataRequest.requestGet(100, handler, "/tools/bulletin_list.jspa?group_code=GETWAY_TYPE");
	  	
	}
}
