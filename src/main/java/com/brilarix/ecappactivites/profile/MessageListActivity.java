/*
 * Lists member messages in two tabs, type 0 and type 1, over one pull-to-refresh list whose
 * adapter is swapped per tab, with an advert banner above it. Every server reply returns to one
 * handler, which tells requests apart by the tag each was sent with. Tags 100 and 200 fill the two
 * tab lists, 300 loads the banner and starts its 3-second rotation, 400 and 500 confirm a badge
 * clear, and 600 confirms a delete. showTab is the hub: it restyles the tab buttons, clears a
 * pending badge, sets the adapter and triggers a refresh, whose listener calls loadData for the
 * current type. The time the page is visible between onResume and onPause is reported on each
 * pause.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.AdvertismentModel;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecappdatamodel.MessageModel;
import com.brilarix.ecapphelper.AdvertismentView;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity implements
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private AdvertismentView advBanner;
	private PullToRefreshListView myListView;
	private ListView listView;
	private MessageListAdapter cargoAdapter;
	private MessageListAdapter marketAdapter;
	private TextView dataEmpty;
	private LinearLayout loading;
	/**
	 * Backs cargoAdapter for tab 0 and is filled in place, so the adapter sees changes once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<MessageModel> cargoTendencyList;
	/**
	 * Backs marketAdapter for tab 1 in the same way.
	 */
	private ArrayList<MessageModel> marketCampaginList;
	private ImageView marketMarker;
	private ImageView cargoMarker;
	private LinearLayout tabContainer;
	
	/**
	 * Current tab, 0 or 1. It picks the adapter, the request tag and the list URL, and indexes the
	 * two tab buttons in showTab.
	 */
	private int type=0;

	/**
	 * Timestamps from AppHelper.getDoubleFromDateTime, taken in onResume and onPause and sent
	 * together when the page is left.
	 */
	private double actDate;
	private double endDate;
	
	/**
	 * Captured when a delete is confirmed and read when reply 600 arrives.
	 */
	private int deleteIndex=0;
	private int deleteType=0;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			// what==20 is the banner rotation tick
			if(msg.what==20){
				// Reposting before showNext keeps the loop running every 3000 ms until onDestroy
				// removes the pending what 20 messages.
				handler.sendEmptyMessageDelayed(20, 3000);
				advBanner.showNext();
			}else{
				// Every network reply, success or not, hides the loading view and ends a running
				// pull-to-refresh.
				loading.setVisibility(View.GONE);
				if(myListView.isRefreshing()){
					myListView.onRefreshComplete();
				}
				if(msg.what==0 && WebDataRequestHelper.validateJsonResponse(responseText))
				{
					JSONObject responseJson=WebDataRequestHelper.getJsonObject(responseText);
					if(WebDataRequestHelper.validateJsonObject(responseJson, MessageListActivity.this)){
						try {
							switch (msg.arg1) {
								case 100:
									// A tab 0 reply is dropped if the user has switched to tab 1,
									// so a slow reply cannot fill the list that is no longer
									// shown.
									if(type==0){
										cargoTendencyList.clear();
										JSONArray ja=responseJson.getJSONArray("detail");
										for(int i=0;i<ja.length();i++){
											MessageModel massage=new MessageModel();
											massage.loadWithJson(ja.getJSONObject(i));
											cargoTendencyList.add(massage);
										}
										
										cargoAdapter.notifyDataSetChanged();
										// The empty hint is managed only for tab 0; changeTab
										// hides it when switching to tab 1.
										if(cargoTendencyList.size()>0){
											dataEmpty.setVisibility(View.GONE);
										}else{
											dataEmpty.setVisibility(View.VISIBLE);
										}
									}
									break;
								case 200:
									if(type==1){
										marketCampaginList.clear();
										JSONArray ja=responseJson.getJSONArray("detail");
										for(int i=0;i<ja.length();i++){
											MessageModel massage=new MessageModel();
											massage.loadWithJson(ja.getJSONObject(i));
											marketCampaginList.add(massage);
										}
										marketAdapter.notifyDataSetChanged();
									}
									break;
								case 300:
									ArrayList<AdvertismentModel> advs=new ArrayList<AdvertismentModel>();
									JSONArray adsArray=responseJson.getJSONArray("detail");
									for(int i=0;i<adsArray.length();i++){
										AdvertismentModel adv=new AdvertismentModel();
										adv.loadWithJson(adsArray.getJSONObject(i));
										advs.add(adv);
									}
									advBanner.setAdvs(advs);
									
									// Starts the rotation ticks handled at the top of
									// handleMessage.
									handler.sendEmptyMessageDelayed(20, 3000);
									break;
								// Confirms the badge clear: the stored value for key "10" is set
								// to "0", so setMarker and showTab treat the tab as read, and its
								// marker is hidden.
								case 400:
									ConfigRepository.updateConfig("10", "0");
									cargoMarker.setVisibility(View.GONE);
									break;
								// Same as 400, for tab 1 with key "20".
								case 500:
									ConfigRepository.updateConfig("20", "0");
									marketMarker.setVisibility(View.GONE);
									break;
								case 600:
									AppHelper.ShowToast("消息删除成功！");
									
									if(deleteType==0){
										// deleteIndex and deleteType are set when the delete is
										// confirmed, so the entry leaves the tab it was deleted
										// from.
										cargoTendencyList.remove(deleteIndex);
										cargoAdapter.notifyDataSetChanged();
									}else{
										marketCampaginList.remove(deleteIndex);
										marketAdapter.notifyDataSetChanged();
									}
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
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("MessageListActivity"); 
	    MobclickAgent.onResume(this);
	    // Marks the start of the visible period reported in onPause.
	    actDate=AppHelper.getDoubleFromDateTime(new Date());
	}

	@Override
	public void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("MessageListActivity"); 
	    MobclickAgent.onPause(this);
	    endDate=AppHelper.getDoubleFromDateTime(new Date());
	    // Sends the span between the last onResume and this pause under tag 115, with no handler
	    // to receive a reply.
	    WebDataRequest.doPost(115,actDate,endDate);
	}

	@Override
	protected void onDestroy() {
		// Stops the banner rotation; without this the self-reposting message would keep firing
		// after the activity is gone.
		handler.removeMessages(20);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		viewDidLoad();
	}
	
	/**
	 * Called from MessageListAdapter's rate button with the row's data index. It reads that entry
	 * from cargoTendencyList and passes its employee id, item id and waybill number to
	 * EmployeeRateActivity.
	 */
	public void doRate(int index){
		Intent newpage = new Intent(this,EmployeeRateActivity.class);
		newpage.putExtra("empid", cargoTendencyList.get(index).EmployeeId);
		newpage.putExtra("messageId", cargoTendencyList.get(index).ItemId);
		newpage.putExtra("waybillNo",cargoTendencyList.get(index).WaybillNo);
		startActivity(newpage);
	}

	public void viewDidLoad() {
		// The tab chosen by the caller, or 0 when the extra is absent.
		type=getIntent().getIntExtra("type", 0);
		
		advBanner=(AdvertismentView)findViewById(R.id.root_adv);
		ViewTreeObserver treeObserver=advBanner.getViewTreeObserver();
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the resize runs once; setLayoutParams
				// causes another layout pass that would otherwise call it again.
				advBanner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// keep the banner at a 320:100 aspect ratio
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) advBanner.getLayoutParams();
				params.width=advBanner.getWidth();
				// Integer math rounds down: a width of 1080 pixels gives 108000 / 320 = 337 pixels
				// of height.
				params.height=params.width * 100 / 320;
				advBanner.setLayoutParams(params);
			}
			
		});
		
		setAdvs();
		
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		tabContainer=(LinearLayout)findViewById(R.id.msg_tabContainer);
		marketMarker=(ImageView)findViewById(R.id.marker_market);
		cargoMarker=(ImageView)findViewById(R.id.marker_cargo);
		myListView = (PullToRefreshListView)findViewById(R.id.message_listView);    
		// Refresh works only by pulling down from the start; there is no load-more from the end.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = myListView.getRefreshableView();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		cargoTendencyList=new ArrayList<MessageModel>();
		cargoAdapter= new MessageListAdapter(this,cargoTendencyList);
		
		marketCampaginList=new ArrayList<MessageModel>();
		marketAdapter= new MessageListAdapter(this,marketCampaginList);
		
		// Placeholder until showTab below sets the adapter for the actual tab.
		listView.setAdapter(cargoAdapter);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();;
			}
		});
		dataEmpty=(TextView)findViewById(R.id.dataEmpty);
		
		// showTab needs tabContainer, listView and both adapters, so it runs after they are set
		// up. loading is assigned afterwards, but replies to requests sent here, including setAdvs
		// above, come through the main-thread handler only after viewDidLoad returns.
		showTab();
		setMarker();

		loading=(LinearLayout)findViewById(R.id.loading_view);

	}

	public void setAdvs(){
		WebDataRequest.requestGet(300,handler, "/tools/advertisement_list.jspa?position=MESSAGE_CENTER");
	}
	
	/**
	 * Tab buttons carry their index as a view tag, and a non-numeric tag throws
	 * NumberFormatException. Tapping the current tab again only ends an active refresh.
	 */
	public void changeTab(View v){
		if(myListView.isRefreshing()){
			myListView.onRefreshComplete();
		}
			
		int tag=Integer.parseInt(v.getTag().toString());
		if(tag!=type) {
			type=tag;
			if(type==1)dataEmpty.setVisibility(View.GONE);
			showTab();
		}
	}
	
	public void showTab(){
		// (type + 1) % 2 is the other tab: with type 1, child 0 gets login_btn_selected_bg and
		// child 1 gets login_btn_bg. The layout therefore needs exactly these two children, in
		// this order.
		tabContainer.getChildAt((type + 1) %2).setBackgroundResource(R.drawable.login_btn_selected_bg);
		tabContainer.getChildAt(type).setBackgroundResource(R.drawable.login_btn_bg);
		if(type==0){
			// A nonzero stored value for key "10" means the tab still has a badge. The clear
			// request posts the device registration id and the UID, and reply 400 resets the
			// value.
			if(AppHelper.computeNumber(ConfigRepository.getConfig("10"))!=0){
				String body =String.format("{\"reg_id\":\"%s\",\"message_code\":10,\"uid\":\"%s\"}", 
						AppConfig.sharedInstance().deviceRegID,AppConfig.sharedInstance().UID);
				WebDataRequest.requestPost(400,handler,"/system/badge_clear.jspa", body);
			}
			listView.setAdapter(cargoAdapter);
		}else{
			if(AppHelper.computeNumber(ConfigRepository.getConfig("20"))!=0){
				String body =String.format("{\"reg_id\":\"%s\",\"message_code\":20,\"uid\":\"%s\"}", 
						AppConfig.sharedInstance().deviceRegID,AppConfig.sharedInstance().UID);
				WebDataRequest.requestPost(500,handler,"/system/badge_clear.jspa", body);
			}
			listView.setAdapter(marketAdapter);
		}
		
		// After 500 ms the list enters the refreshing state, which runs the refresh listener and
		// so calls loadData for the tab now shown.
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	myListView.setRefreshing(true);
		    }
		}, 500);
	}
	
	public void setMarker() {
		if(AppHelper.computeNumber(ConfigRepository.getConfig("10"))==0){
			cargoMarker.setVisibility(View.GONE);
		}else{
			cargoMarker.setVisibility(View.VISIBLE);
		}
		if(AppHelper.computeNumber(ConfigRepository.getConfig("20"))==0){
			marketMarker.setVisibility(View.GONE);
		}else{
			marketMarker.setVisibility(View.VISIBLE);
		}
		
	}

	public void loadData(){
		// Tag 100 or 200 tells the handler which tab asked, and the same type goes into the URL.
		int tag=(type==0)?100:200;
		WebDataRequest.requestGet(tag,handler,"/tools/member_message_list.jspa?type=" + type);
	}
	
	public void doRefresh()
	{
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only tab 1 rows open a detail page. The model is handed over through Session, which
		// MessageDetailActivity reads when it is started without a MessageId.
		if(type==1){
			// Positions from the refreshable list are one ahead of the data list, hence position -
			// 1; long clicks use the same offset.
			Session.getSession().put("SelectedMessage", marketCampaginList.get(position-1));
			Intent newpage = new Intent(this,MessageDetailActivity.class);
			startActivity(newpage);
		}
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		showDelDialog(position-1);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void showDelDialog(final int index) {
		final Dialog myDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the one AlertDialog sets up.
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.public_my_dialog);

		TextView tv = (TextView) window.findViewById(R.id.myDialog_content);
		tv.setText("确定要删除该消息吗？");

		Button btnConfirm = (Button) window.findViewById(R.id.myDialog_confirm);
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
				deleteIndex=index;
				deleteType=type;
				// The id is read from the list when the delete is confirmed, using the tab that is
				// current at that moment.
				String itemid="";
				if(type==0){
					itemid=cargoTendencyList.get(deleteIndex).ItemId;
				}else{
					itemid=marketCampaginList.get(deleteIndex).ItemId;
				}
				
				loading.setVisibility(View.VISIBLE);

				WebDataRequest.requestGet(600, handler, 
						String.format("/tools/member_message_delete.jspa?item_id=%s",itemid));
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.myDialog_cancel);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.cancel();
			}
		});
	}
	
}
