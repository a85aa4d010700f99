/*
 * Shows the terms of an online claim entered on earlier screens and submits that claim.
 * viewDidLoad reads the intent extras and requests a bulletin, and the handler fills the
 * bulletin's placeholders from those extras and shows it in the WebView. The submit button posts
 * the same extras as JSON. Both replies reach one Handler, which tells them apart by the request
 * code in arg1 (100 for the bulletin, 200 for the submit) and opens the success screen after a
 * valid submit reply. onResume and onPause time each visit and post the times on pause.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BulletinModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAdjustmentS3Activity extends SwipeBackActivity{
	/**
	 * Holds the intent extras from the earlier steps. Both filling the bulletin and building the
	 * submit body read it, so it must be set before either reply can arrive.
	 */
	private Bundle bundle = null;
	private WebView wvContent;
	private LinearLayout loading;
	
	/**
	 * Start of the visit, taken in onResume as a double from AppHelper and posted with endDate in
	 * onPause.
	 */
	private double actDate;
	private double endDate;
	
	
	
	/**
	 * Runs on the main thread for every request reply. The loading view is hidden first, so it
	 * clears whether the reply is good or bad.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String text = data.getString("ResponseText");
			JSONObject json = null;
			loading.setVisibility(View.GONE);
			
			// A reply counts only when what is 0 and the raw text passes validation; anything else
			// shows the generic failure toast. Text that parses but fails validateJsonObject falls
			// through with no toast from this method.
			if(msg.what == 0 && WebDataRequestHelper.validateJsonResponse(text))
			{
				json = WebDataRequestHelper.getJsonObject(text);
				if (WebDataRequestHelper.validateJsonObject(json, OnlineAdjustmentS3Activity.this))
				{
					try {
						// arg1 echoes the code passed to requestGet or requestPost, so 100 is the
						// bulletin load and 200 is the submission.
						switch (msg.arg1) {
						case 100:
							//公告内容
							BulletinModel bulletin = new BulletinModel();
							bulletin.loadWithJson(json.getJSONObject("detail"));

							// Each numbered token {n} in the bulletin body is replaced by one
							// extra, for example {5} by WaybillNo. {2} is the ShipmentsTime double
							// formatted as yyyy-MM-dd HH:mm. The amount is shown as the raw string
							// typed earlier, unlike the computed number sent on submit.
							String content = bulletin.Content;
							content = content.replace("{0}", bundle.getString("PartA"));	//物流公司名称
							content = content.replace("{1}", bundle.getString("Claimant"));//赔偿索赔人
							content = content.replace("{2}", AppHelper.doubleTimeToString(bundle.getDouble("ShipmentsTime"), "yyyy-MM-dd HH:mm"));//托运日期
							content = content.replace("{3}", bundle.getString("StartStation"));//出发点
							content = content.replace("{4}", bundle.getString("DestinationStation"));//目的点
							content = content.replace("{5}", bundle.getString("WaybillNo"));//运单号
							content = content.replace("{6}", bundle.getString("RecompenseAmount"));//赔偿金额
							
							content = content.replace("{7}", bundle.getString("Account"));
							content = content.replace("{8}", bundle.getString("OpenName"));
							content = content.replace("{9}", bundle.getString("BankName"));
							content = content.replace("{10}", bundle.getString("BranchName"));

							// With a null base URL, the filled HTML is loaded as inline data.
							wvContent.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
							break;
							
						case 200:
							//跳转至提交成功页
							Intent newpage = new Intent(
									OnlineAdjustmentS3Activity.this,
									OnlineAdjustmentSuccessActivity.class);
							// This screen is not finished, so going back from the success page
							// returns here.
							OnlineAdjustmentS3Activity.this.startActivity(newpage);
							
							break;
									
						default:
							break;
						}
						
					} catch (JSONException e) {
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
	
	@Override
	public void onResume() {
		super.onResume();		
		MobclickAgent.onPageStart("OnlineAdjustmentS3Activity"); //统计页面
		MobclickAgent.onResume(this);
		
		// Reset on every resume, so each stretch in the foreground is timed on its own.
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OnlineAdjustmentS3Activity");
		MobclickAgent.onPause(this);
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Posts this visit's start and end times under code 122 each time the screen leaves the
		// foreground.
		WebDataRequest.doPost(122, actDate, endDate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_online_adjustment_s3);
		// The layout must be set first, because viewDidLoad looks up its views.
		this.viewDidLoad();
	}
	
	public void viewDidLoad()
	{
		//标题栏
		PageTopBar topbar = (PageTopBar)findViewById(R.id.topbar);
		// The right button opens the claim list; the left one just closes this screen.
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
				Intent newpage = new Intent(OnlineAdjustmentS3Activity.this, OnlineAdjustmentListActivity.class);
				OnlineAdjustmentS3Activity.this.startActivity(newpage);				
			}
			
			@Override
			public void LeftBtnClicked() {
				OnlineAdjustmentS3Activity.this.finish();
			}
		});
		
		//提交按钮
		Button btnSubmit = (Button) findViewById(R.id.btn_Submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交数据
				String body;
				// The body mirrors the extras one to one, with two exceptions: recompenseAmount
				// goes through AppHelper.computeNumber, and insurAmount is read as a double. A
				// JSON error aborts the submit before the loading view is shown.
				try {
					JSONObject request = new JSONObject();
					request.put("claimant", bundle.getString("Claimant"));
					request.put("partA", bundle.getString("PartA"));
					request.put("partB", bundle.getString("PartB"));
					request.put("partBAsign", bundle.getString("PartBAsign"));
					request.put("recompensePerson", bundle.getString("RecompensePerson"));
					request.put("waybillNumber", bundle.getString("WaybillNo"));
					request.put("recompenseAmount", AppHelper.computeNumber(bundle.getString("RecompenseAmount")));
					request.put("insurAmount", bundle.getDouble("Insurance"));
					request.put("recompenseReason", bundle.getString("RecompenseReason"));
					request.put("idCard", bundle.getString("IdCard"));
					request.put("bankName", bundle.getString("BankName"));
					request.put("branchName", bundle.getString("BranchName"));
					request.put("openName", bundle.getString("OpenName"));
					request.put("account", bundle.getString("Account"));
					request.put("province", bundle.getString("Province"));
					request.put("city", bundle.getString("City"));
					request.put("mobile", bundle.getString("Mobile"));
					request.put("overPICsrc", bundle.getString("OverPICsrc"));
					request.put("backPICsrc", bundle.getString("BackPICsrc"));
					body = request.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				loading.setVisibility(View.VISIBLE);
				// The reply comes back to the handler with arg1 set to 200.
				WebDataRequest.requestPost(200, handler, "/tools/recompense_create.jspa", body);
			}
		});
		
		// Assigned after the listeners are set, which only read it on click, but before the
		// bulletin request, so the handler's placeholder step already has it.
		bundle = getIntent().getExtras();  
		wvContent = (WebView) findViewById(R.id.onlineAdjustmentS3_content);
		loading = (LinearLayout) findViewById(R.id.loading_view);
		// Stays visible until the bulletin reply, good or bad, reaches the handler.
		loading.setVisibility(View.VISIBLE);
		
		//下载公告内容
		WebDataRequest.requestGet(100, handler, "/tools/bulletin_detail.jspa?bulletin_id=20000000100010001000100000000001");
	}
}
