/*
 * Shows one bulletin, with its title as text and its content as HTML in a WebView, and sets the
 * top bar title from the bulletin's group code. The bulletin either comes from the Session entry
 * SelectedBulletin and is shown at once, or is fetched by the BulletinId extra. In the second case
 * the handler fills the model from the reply's detail object and then calls loadData. finish
 * removes the Session entry before closing.
 */
package com.brilarix.ecappactivites.tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BulletinModel;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BulletinDetailActivity extends SwipeBackActivity 
{

	private TextView tvTitle;
	private WebView wvContent;
	private LinearLayout loading;

	private PageTopBar topbar;
	
	private BulletinModel bulletin;

	@Override
	public void finish() 
	{
		Session.getSession().remove("SelectedBulletin");
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin_detail);
		viewDidLoad();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart("BulletinDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("BulletinDetailActivity");
		MobclickAgent.onPause(this);
	}
	
	public void viewDidLoad()
	{
		topbar = (PageTopBar) findViewById(R.id.topbar);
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
		tvTitle = (TextView)findViewById(R.id.bulletin_title);
		wvContent = (WebView)findViewById(R.id.bulletin_content);
		loading = (LinearLayout) findViewById(R.id.loading_view);
		
		bulletin = new BulletinModel();
		
		// The session entry wins over the intent extra. It stays while this screen is recreated and
		// is taken out at finish, so a later launch with a BulletinId shows that bulletin.
		if(Session.getSession().has("SelectedBulletin"))
		{
			bulletin = (BulletinModel)Session.getSession().get("SelectedBulletin");
			loadData();
		}
		else
		{
			String bulletinId = getIntent().getStringExtra("BulletinId");
			loading.setVisibility(View.VISIBLE);
			WebDataRequest.requestGet(100, handler, "/tools/bulletin_detail.jspa?bulletin_id=" + bulletinId);
		}
	}

	public void loadData() 
	{
		// VALUEADDED and TRANSPORT, compared without regard to case, each get their own title;
		// every other code gets text_product_forbiden.
		if(bulletin.GroupCode.equalsIgnoreCase("VALUEADDED"))
		{
			topbar.setTitle(getString(R.string.text_increment));
		}
		else if(bulletin.GroupCode.equalsIgnoreCase("TRANSPORT"))
		{
			topbar.setTitle(getString(R.string.text_bussiness_intro));
		}
		else
		{
			topbar.setTitle(getString(R.string.text_product_forbiden));
		}
		
		tvTitle.setText(bulletin.Title);
		// The content string is loaded as HTML in UTF-8, with no base URL and no history URL.
		wvContent.loadDataWithBaseURL(null, bulletin.Content, "text/html", "utf-8", null);
		
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			String responseText = msg.getData().getString("ResponseText");
			// The loading view is hidden on every reply; when a reply fails any check nothing else
			// changes, so the title and content stay empty.
			loading.setVisibility(View.GONE);
			if (msg.what == 0) 
			{
				if (WebDataRequestHelper.validateJsonResponse(responseText)) 
				{
					JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
					if (WebDataRequestHelper.validateJsonObject(responseJson, BulletinDetailActivity.this))
					{
						JSONObject json = responseJson.optJSONObject("detail");
						// The reply is loaded into the model created in viewDidLoad, so loadData
						// must run after this call, not before it.
						bulletin.loadWithJson(json);
						loadData();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
}
