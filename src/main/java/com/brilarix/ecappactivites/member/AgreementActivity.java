/*
 * Shows one bulletin fetched by id. viewDidLoad reads the BulletinId extra and requests the
 * bulletin detail with code 100. On a valid reply the handler fills a BulletinModel from detail,
 * and loadData puts its Title in the top bar and renders its Content as HTML. Failed or rejected
 * replies are dropped silently, leaving the page blank.
 */
package com.brilarix.ecappactivites.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BulletinModel;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AgreementActivity extends SwipeBackActivity {

	private PageTopBar topbar;
	private WebView wvContent;
	private BulletinModel bulletin;
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AgreementActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		viewDidLoad();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AgreementActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad() {
		topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {

			}
			
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});

		wvContent = (WebView)findViewById(R.id.bulletin_content);
		
		bulletin = new BulletinModel();
		// The id is appended to the query string as is; a missing extra makes it the text null
		// through string concatenation.
		String id = getIntent().getStringExtra("BulletinId");
		WebDataRequest.requestGet(100, handler, "/tools/bulletin_detail.jspa" + "?bulletin_id=" + id);
	}

	public void loadData() {
		topbar.setTitle(bulletin.Title);
		// Content is treated as UTF-8 HTML with no base or history URL.
		wvContent.loadDataWithBaseURL(null, bulletin.Content, "text/html", "utf-8", null);
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			JSONObject json;
			// Unlike the other screens, a failure shows no toast here; nothing is drawn.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				json = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(json, AgreementActivity.this)) {
					// optJSONObject returns null instead of throwing when detail is absent, so no
					// JSONException needs catching here.
					json = json.optJSONObject("detail");
					bulletin.loadWithJson(json);
					loadData();
				}
			}
			super.handleMessage(msg);
		}
	};
}
