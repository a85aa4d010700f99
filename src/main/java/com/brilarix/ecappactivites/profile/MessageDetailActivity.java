/*
 * Shows one message as HTML in a WebView, with an order button and a share button enabled
 * according to flags on the message. viewDidLoad picks the source of the message. With a
 * "MessageId" extra it requests the detail from the server, and the handler fills the shared
 * MessageModel and calls loadData. Without the extra it takes the MessageModel that
 * MessageListActivity stored in Session under "SelectedMessage" and renders it at once. The order
 * button goes through LoginActivity when no user is logged in, and the share button opens a
 * reusable popup over a masking view.
 */
package com.brilarix.ecappactivites.profile;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.MessageModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SharePopupWindow;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends SwipeBackActivity{

	private LinearLayout loadingView;
	private WebView wvContent;
	private Button btnOrder;
	private Button btnShare;
	private View marskView;

	private SharePopupWindow mHomeSharePopupWindow;
	private ContentObserver contentObserver;

	/**
	 * Starts as an empty model so the handler's loadWithJson has an object to fill; the Session
	 * path replaces it outright.
	 */
	private MessageModel message = new MessageModel();
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			// Any reply hides the loading view. Only what 0 with a valid JSON body counts as
			// success; anything else shows the generic failure toast.
			if(msg.what==0 && WebDataRequestHelper.validateJsonResponse(responseText))
			{
				JSONObject responseJson=WebDataRequestHelper.getJsonObject(responseText);
				if(WebDataRequestHelper.validateJsonObject(responseJson, MessageDetailActivity.this)){
					try {
						switch (msg.arg1) {
							// 100 is the tag the detail request in viewDidLoad is sent with. The
							// reply's "detail" object is parsed into message and then rendered.
							case 100:							
								JSONObject json=responseJson.getJSONObject("detail");
								message.loadWithJson(json);
								loadData();
								break;
						}
					} catch (JSONException e) {								
						e.printStackTrace();
					}
				}
					
			}else
			{
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("MessageDetailActivity"); 
	    MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// The observer is created only when the share button is tapped, so it is null if sharing
		// was never opened.
		if(contentObserver!=null){
			getContentResolver().unregisterContentObserver(contentObserver);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		viewDidLoad();		
	}

	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("MessageDetailActivity");
	    MobclickAgent.onResume(this);
	}

	public void viewDidLoad(){
		PageTopBar topbar=(PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
			}
			
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		
		wvContent=(WebView)findViewById(R.id.message_content);
		btnOrder=(Button)findViewById(R.id.message_btnOrder);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!AppConfig.sharedInstance().isUserLogin())
	        	{
	        		Intent intent = new Intent(MessageDetailActivity.this,LoginActivity.class);
	        		// Without a login only LoginActivity is started, carrying loginIn 2;
	        		// DraftEditActivity opens only on a tap made while logged in.
	        		intent.putExtra("loginIn", 2);
	        		startActivity(intent);
	        	}
	        	else
	        	{
					Intent newpage = new Intent(MessageDetailActivity.this,DraftEditActivity.class);
					startActivity(newpage);
	        	}
			}
		});
		marskView =findViewById(R.id.view_masking);
		btnShare=(Button)findViewById(R.id.message_btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is built on the first tap and reused afterwards, but a new SmsReceiver
				// replaces contentObserver on every tap, so finish() sees only the latest one.
				if(mHomeSharePopupWindow==null){
					mHomeSharePopupWindow = new SharePopupWindow(MessageDetailActivity.this,1);
				}
				
				contentObserver = new SmsReceiver(new Handler(), MessageDetailActivity.this);
				mHomeSharePopupWindow.setRoot_masking(marskView);
				mHomeSharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}});
		// Looked up before the detail request is sent, because the handler hides this view when
		// the reply arrives.
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
		if(getIntent().hasExtra("MessageId")){
			String msgId=getIntent().getStringExtra("MessageId");
			topbar.setTitle(getIntent().getStringExtra("Title"));
			WebDataRequest.requestGet(100,handler, String.format("/tools/member_message_detail.jspa?ID=%s",msgId));
		}else{
			// Put there by MessageListActivity.onItemClick just before it starts this activity.
			message=(MessageModel) Session.getSession().get("SelectedMessage");
			loadData();
		}
	}

	public void loadData(){
		// A null base URL loads the HTML with no origin for relative links, and Content is
		// rendered as UTF-8 text/html.
		wvContent.loadDataWithBaseURL(null,message.Content, "text/html", "utf-8",null);
		btnOrder.setEnabled(message.ShowOrderButton);
		btnShare.setEnabled(message.ShowShareButton);
	}
}
