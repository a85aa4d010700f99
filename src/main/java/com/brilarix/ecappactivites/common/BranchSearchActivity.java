/*
 * Shows a searchable, paged list of branches from the server and can swap that list for a map with
 * one marker per loaded branch. onCreate only sets the layout and posts message 10 to the handler
 * one second later, and handling that message runs viewDidLoad, which wires the top bar, map,
 * pull-to-refresh list and keyword box. Pull gestures call doRefresh or doMore, which build a
 * query from the keywords, the stored location and the paging fields, then send a GET whose reply
 * comes back to the same handler under request code 100. The handler appends parsed branches to
 * the shared branchs list, which both the list adapter and loadMarker read, so marker indexes line
 * up with list positions.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BranchModel;
import com.brilarix.ecapphelper.App;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.MapPopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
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

public class BranchSearchActivity extends Activity {
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	/**
	 * True while the map is shown and the list is hidden; finish, the right top-bar button and the
	 * handler all branch on it.
	 */
	private boolean mapIsShow =false;
	private PageTopBar topbar;
	private PullToRefreshListView myListView;
	/**
	 * Zero-based page asked for next: doRefresh resets it to 0 and doMore adds one, so after a
	 * refresh two pull-ups request page_index=2 with 10 rows each.
	 */
	private int pageIndex=0;
	private int pageSize=10;
	private InfoWindow mInfoWindow;
	private EditText etKeywords;
	private BranchListAdapter adapter;
	public TextView tvLocationFail;
	private MapPopupWindow popWindow;
	private ArrayList<Marker> markers=new ArrayList<Marker>();
	/**
	 * Created in viewDidLoad and shared by the adapter, loadMarker and the marker click listener;
	 * position i here is the index stored on marker i.
	 */
	private ArrayList<BranchModel> branchs;
	/**
	 * Resume and pause times from AppHelper.getDoubleFromDateTime, both sent in the post made in
	 * onPause.
	 */
	private double actDate;
	private double endDate;
	@Override
    /**
     * 返回按钮
     */
	 public void finish() {
		 // Back first leaves the map by bringing the list back; the activity only really closes
		 // when back is pressed while the list is showing.
		 if (mapIsShow) {
			 myListView.setVisibility(View.VISIBLE);
	    	 Animation animation = AnimationUtils.loadAnimation(this, R.anim.home_pop_menu_enter);	
	    	 myListView.setAnimation(animation);
	    	 mapIsShow = false;
	    	 topbar.setRightText("");
	     } else {
	    	 super.finish();
	     }
	} 
	 @Override
	 protected void onPause() {
		 // Takes the pause time and posts it together with the resume time stored in onResume,
		 // under code 109.
		 endDate=AppHelper.getDoubleFromDateTime(new Date());
		 WebDataRequest
					.doPost(
							109,
							actDate, endDate);
		 // mMapView stays null until the delayed viewDidLoad has run, so a pause within the first
		 // second skips the map call.
		 if(mMapView != null){
			 mMapView.onPause();
		 }
		 MobclickAgent.onPageEnd("BranchSearchActivity");
		 MobclickAgent.onPause(this);
		 super.onPause();
	 }
	 
	 @Override
	 protected void onResume() {
		 actDate=AppHelper.getDoubleFromDateTime(new Date());
		 if(mMapView != null){
			 mMapView.onResume();
		 }
		 // When the location-failure label is visible, any running refresh is ended and the shared
		 // location client is started again, with this activity recorded as the current one.
		 if (tvLocationFail != null && tvLocationFail.getVisibility() == View.VISIBLE) {
			if (myListView.isRefreshing()) {
				myListView.onRefreshComplete();
			}
			App.mLocationClient.start();
			App.currentActivity =BranchSearchActivity.this;
		 }
		 MobclickAgent.onPageStart("BranchSearchActivity"); //统计页面
		 MobclickAgent.onResume(this);
		 super.onResume();
	 }
	 @Override
	 protected void onDestroy() {
		// 退出时销毁地图
		if(mMapView != null){
			mMapView.onDestroy();
		}
		super.onDestroy();
	 }
	
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_branch_list);
		 // Views are wired one second later by handler message 10 rather than here, so until then
		 // every field set in viewDidLoad is null.
		 handler.sendEmptyMessageDelayed(10, 1000);
	 }
	 public void viewDidLoad()
	 {
		 topbar = (PageTopBar) findViewById(R.id.topbar);
		 topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){

			@Override
			public void RightBtnClicked() {
				// Toggles between list and map; switching to the map redraws markers from whatever
				// branches are loaded so far.
				if(mapIsShow){
					 myListView.setVisibility(View.VISIBLE);
			    	 Animation animation = AnimationUtils.loadAnimation(BranchSearchActivity.this, com.brilarix.dpapp.R.anim.home_pop_menu_enter);	
			    	 myListView.setAnimation(animation);
			    	 mapIsShow = false;
			    	 topbar.setRightText("");
				 } else {
			    	 Animation animation = AnimationUtils.loadAnimation(BranchSearchActivity.this, R.anim.home_pop_menu_exit);	
					 myListView.setAnimation(animation);
					 myListView.setVisibility(View.GONE);
					 mapIsShow = true;
					 topbar.setRightText("");
					 loadMarker();
				}
			}

			@Override
			public void LeftBtnClicked() {
				// Goes through the overridden finish, so while the map is showing this returns to
				// the list instead of closing.
				BranchSearchActivity.this.finish();
			}
			 
		 });
		 
		// 地图初始化
		 mMapView = (MapView) findViewById(R.id.bmapView);
		// 获取百度地图对象
		 mBaiduMap = mMapView.getMap();
		// 开启定位图层
		 mBaiduMap.setMyLocationEnabled(true);
		 mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		 MyLocationData locData = new MyLocationData.Builder()
					.latitude(AppConfig.sharedInstance().Latitude)
					.longitude(AppConfig.sharedInstance().Longitude)
					.build();
			// 设置定位数据
		 mBaiduMap.setMyLocationData(locData);
		 mBaiduMap
					.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
					{
						public boolean onMarkerClick(Marker maker)
						{
							// The index stored by loadMarker ties the tapped marker to the branch
							// at the same position in branchs.
							int index = maker.getExtraInfo().getInt("index");
							final BranchModel branch = branchs.get(index);

							Button button = new Button(App.appContext);
							button.setBackgroundResource(R.drawable.popup);

							button.setText(branch.Name + " >>");

							LatLng ll = maker.getPosition();
							// 将marker所在的经纬度转化成屏幕坐标
							Point p = mBaiduMap.getProjection().toScreenLocation(
									ll);
							// 信息窗口显示在marker上方
							p.y -= 47;

							// The shifted screen point is turned back into a map position because
							// InfoWindow takes a LatLng; screen y grows downward, so subtracting
							// 47 moves the window up.
							LatLng llInfo = mBaiduMap.getProjection()
									.fromScreenLocation(p);

							button.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									showPopup(branch);
								}
							});

							mInfoWindow = new InfoWindow(button, llInfo, index);
							mBaiduMap.showInfoWindow(mInfoWindow);

							return false;
						}
					});
		myListView = (PullToRefreshListView) findViewById(R.id.departureListView);
		// Only pull-down is allowed until the first reply arrives; the handler then switches to
		// BOTH so pull-up paging becomes available.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView listView=myListView.getRefreshableView();
		branchs=new ArrayList<BranchModel>();
		adapter=new BranchListAdapter(this,branchs);
		listView.setAdapter(adapter);
		
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				doMore();
			}
		});
		etKeywords = (EditText)findViewById(R.id.branchSearch_keywords);
		etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Only IME_ACTION_UNSPECIFIED starts a search: the list goes back to
				// pull-down-only, the delayed setRefreshing(true) starts the pull-down path
				// (doRefresh) half a second later, and the soft keyboard is hidden at once.
				if(arg1 == EditorInfo.IME_ACTION_UNSPECIFIED){
					myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							myListView.setRefreshing(true);
						}
					}, 500);
					AppHelper.HideSoftPad(BranchSearchActivity.this);
				}
				// Returning false lets the default editor handling run as well.
				return false;
			}
		});
		
		tvLocationFail = (TextView) findViewById(R.id.branch_locationMarker);
		// Starts the shared location client and marks this activity as current; onResume repeats
		// this only while the failure label is visible.
		App.mLocationClient.start();
		App.currentActivity =BranchSearchActivity.this;
	 }
	 
	public void doRefresh(){
		// Resets to page 0 and empties the list before the request, so the new reply is not
		// appended to old results.
		pageIndex=0;
		branchs.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}
	public void doMore(){
		pageIndex=pageIndex+1;
		loadData();
	}
	private void loadData(){
		// Keywords pass through AppHelper.filterStr, and latitude and longitude are the stored
		// AppConfig values, the same point the map uses as the user's location.
		String url =String.format("/system/branch_list_noauth.jspa?page_index=%d&page_size=%d&keywords=%s&latitude=%s&longitude=%s&version=%s"
				, pageIndex, pageSize, AppHelper.filterStr(etKeywords.getText().toString()), String.valueOf(AppConfig.sharedInstance().Latitude),String.valueOf(AppConfig.sharedInstance().Longitude),AppHelper.getVersionName());
		// Request code 100 comes back as msg.arg1 and selects the parsing case in the handler.
		WebDataRequest.requestGet(100,handler,url);
	}
	public  void doLoad(){
		// Starts a search the same way as the keyboard action, but without hiding the keyboard.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myListView.setRefreshing(true);
			}
		}, 500);
	}
	public  void loadMarker(){
		//清空原有的marker
		markers.clear();
		mBaiduMap.clear();
		OverlayOptions ooA = null;
		// 定义Marker图标
		BitmapDescriptor bd=BitmapDescriptorFactory
				.fromResource(R.drawable.ic_map_marker);
		// Bounds take every branch plus the user's stored location, but only their center is
		// applied, so the map recenters without changing zoom; one branch at (30.0, 120.0) and the
		// user at (30.2, 120.4) center it at about (30.1, 120.2), and with no branches it centers
		// on the user.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < branchs.size(); i++) {
			BranchModel branch = branchs.get(i);
			// 创建了构造LatLng坐标
			LatLng ll = new LatLng(branch.LocLatitude, branch.LocLongitude);
			ooA = new MarkerOptions().position(ll).icon(bd)
					.zIndex(9);
			// 在图上添加
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));

			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			// 保存marker对应的网点序号
			mMarker.setExtraInfo(bundle);

			markers.add(mMarker);

			builder.include(ll);
		}
		
		LatLng loc=new LatLng(AppConfig.sharedInstance().Latitude,AppConfig.sharedInstance().Longitude);
		builder.include(loc);
			
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
	}
	public void showPopup(BranchModel branch) {
		// The popup is created once and reused, with only its branch data replaced on each call;
		// etKeywords serves just as the anchor view.
		if(popWindow==null){
			popWindow=new MapPopupWindow(this);
		}
		popWindow.setData(branch);
		// 显示窗口
		popWindow.showAtLocation(etKeywords, Gravity.BOTTOM, 0, 0);
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 10 is the delayed setup from onCreate; every other message is a web reply,
			// and its refresh indicator is stopped before any validation, so failed requests still
			// end the spinner.
			String responseText = msg.getData().getString("ResponseText");
			if(msg.what == 10){
				//延迟初始化界面
				viewDidLoad();
			} else {
				if(myListView.isRefreshing()){
					//如果列表正在刷新
					myListView.onRefreshComplete();
					// After the first finished refresh pulling up is also enabled, which drives
					// doMore.
					myListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Only msg.what 0 with a response that passes validateJsonResponse goes on to
				// parsing; anything else leaves the list unchanged.
				if(msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseText))
					return;
				
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if(!WebDataRequestHelper.validateJsonObject(responseJson, BranchSearchActivity.this))
					return;
				
				try{
					switch(msg.arg1){
						case 100:
							// Each object in detail becomes a BranchModel appended after the rows
							// already loaded, so pages from doMore accumulate; an empty reply
							// after a refresh leaves the list empty and shows the not-found toast.
							JSONArray ja=responseJson.getJSONArray("detail");
							for(int i=0;i< ja.length();i++){
								BranchModel branch=new BranchModel();
								branch.loadWithJson(ja.getJSONObject(i));
								branchs.add(branch);
							}
							//更新列表数据
							adapter.notifyDataSetChanged();
							if(branchs.size()==0)AppHelper.ShowToast("亲，没有查询到您要的网点哦~");
							//更新地图标注数据
							if(mapIsShow)loadMarker();
							break;
						default:
							break;
					}
				} catch(JSONException e){
					// A bad entry in detail stops parsing there: rows already added stay in
					// branchs, but the adapter is not notified.
					e.printStackTrace();
				}
			}
			
			super.handleMessage(msg);
		}
	};
}
