/*
 * Shows one branch taken from the shared Session under "SelectedBranch": its name, address, phone,
 * distance and business type, plus a Baidu map centred on its coordinates. Whoever opens this
 * screen must store that branch first, because viewDidLoad reads its fields straight away. The
 * order button opens DraftEditActivity with the branch code and name, and the navigation button
 * opens RoutePlanActivity. The MapView is forwarded the pause, resume and destroy lifecycle calls,
 * and Umeng analytics brackets each visible period.
 */
package com.brilarix.ecappactivites.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.BranchModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class BranchDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	private BranchModel branch;
	
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_detail);
		viewDidLoad();
	}
	
	public void viewDidLoad(){
		// The Session value is cast to BranchModel, so it must have been stored under this exact
		// key before the screen starts.
		branch = (BranchModel) Session.getSession().get("SelectedBranch");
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

		((TextView) findViewById(R.id.branchDetail_name)).setText(branch.Name);
		((TextView) findViewById(R.id.branchDetail_address)).setText(branch.LocAddress);
		((TextView) findViewById(R.id.branchDetail_telephone)).setText(branch.Telephone);
		((TextView) findViewById(R.id.branchDetail_distance)).setText("\u74ba\u6fc8\ue787\u951b\ufffd"+AppHelper.getDistance(branch.Distance));
		((TextView) findViewById(R.id.branchDetail_type)).setText(AppHelper.getBranchBussiness(branch.Business));
		
		// The first character of Business decides whether ordering is offered, so Business must be
		// non-empty. With '0' the order button is disabled and gets no listener. Any other
		// character enables it and routes its clicks to onClick.
		if (branch.Business.charAt(0) == '0') {
			((Button) findViewById(R.id.branchDetail_btnOrder)).setEnabled(false);
		}else{
			((Button) findViewById(R.id.branchDetail_btnOrder)).setEnabled(true);
			((Button) findViewById(R.id.branchDetail_btnOrder)).setOnClickListener(this);
		}
		
		((Button) findViewById(R.id.branchDetail_btnNav)).setOnClickListener(this);

		// mBaiduMap must be set before loadMarker runs, because loadMarker adds its overlay to it.
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		loadMarker();
	}
	
	/**
	 * Adds a single marker at the branch's latitude and longitude and moves the map centre to it,
	 * leaving the zoom level as it was.
	 */
	public void loadMarker(){
		//构建Marker图标
    	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker);
    	
    	LatLngBounds.Builder builder = new LatLngBounds.Builder();
    	
    	LatLng ll = new LatLng(branch.LocLatitude, branch.LocLongitude);
    	OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd).zIndex(9);
		mBaiduMap.addOverlay(ooA);
		
		builder.include(ll);
		
		// The bounds hold only one point, so their centre is the branch itself. For example, a
		// branch at (31.2, 121.5) gives a centre of (31.2, 121.5).
		LatLngBounds bounds = builder.build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());
		mBaiduMap.setMapStatus(u);
	}
	
	/**
	 * The order button passes BranchCode, BranchName and type 0 to the draft editor. The
	 * navigation button passes no extras and leaves RoutePlanActivity to use whatever the Session
	 * holds.
	 */
	@Override
	public void onClick(View v) {
		Intent newpage = null;
		switch (v.getId()) {
		case R.id.branchDetail_btnOrder:
			newpage = new Intent(this, DraftEditActivity.class);
			newpage.putExtra("BranchCode", branch.BranchCode);
			newpage.putExtra("BranchName", branch.Name);
			newpage.putExtra("type", 0);	
			break;
		case R.id.branchDetail_btnNav:
			newpage = new Intent(this, RoutePlanActivity.class);
			break;
		default:
			break;
		}
		
		// A click from any other view leaves newpage null, so nothing is started.
		if (newpage != null) {
			startActivity(newpage);
		}
	}
	
	@Override
	protected void onPause() {
		// mMapView is assigned only in viewDidLoad, so the null check guards lifecycle calls made
		// before it is set.
		if (mMapView != null) {
			mMapView.onPause();
		}
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("BranchDetailActivity");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (mMapView != null) {
			mMapView.onResume();
		}

		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("BranchDetailActivity");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy so that its resources are released
		// while the activity is still alive.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}
}
