/*
 * Shows a Baidu map with a marker for the site and, once a fresh location arrives, a marker for
 * the user, centred between the two. onCreate shows a loading view and asks the application for a
 * location, passing this activity as the callback, and afterLocation does all the drawing. The
 * MapView is given onPause, onResume and onDestroy in step with the activity.
 */
package com.brilarix.dpapp.ui.activity.home.site;

import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.control.MyApplication.AfterLocation;
import com.brilarix.dpapp.domain.SiteBean;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

/**
 * 去网点：地图上标出当前位置（起点）和网点（终点）
 */
public class GoToSiteActivity extends BaseActivity implements AfterLocation {
	private SiteBean siteBean;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_site_goto);
		// The caller must pass a SiteBean under the extra "site", because the title line reads its
		// name straight away.
		siteBean = (SiteBean) getIntent().getSerializableExtra("site");
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView(siteBean.name, R.drawable.ic_arrow_left);
		loadingView = findViewById(R.id.loading_view);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		// 先重新定位，拿到起点再画
		loadingView.setVisibility(View.VISIBLE);
		((MyApplication) getApplication()).onReceiveLocation(this);
	}

	@Override
	public void afterLocation(BDLocation location) {
		// The location can arrive after the user has left; in that case nothing is drawn.
		if (isFinishing()) {
			return;
		}
		loadingView.setVisibility(View.GONE);
		LatLng end = new LatLng(siteBean.location_latitude, siteBean.location_longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(end)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_site_end)).zIndex(9));
		// Double.MIN_VALUE in either coordinate is treated as no fix: only the site marker is
		// shown and the map centres on it.
		if (location.getLatitude() == Double.MIN_VALUE
				|| location.getLongitude() == Double.MIN_VALUE) {
			showToast("定位失败，请确定是否开启定位");
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(end));
			return;
		}
		// The start marker is read from Config.Latitude and Config.Longitude, not from the
		// location argument.
		LatLng start = new LatLng(Config.Latitude, Config.Longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(start)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_site_start)).zIndex(9));
		// 地图中心放在起点和终点中间
		LatLng center = new LatLng((Config.Latitude + siteBean.location_latitude) / 2,
				(Config.Longitude + siteBean.location_longitude) / 2);
		// Centres on the arithmetic midpoint without changing the zoom; for example, latitudes
		// 30.0 and 32.0 give 31.0.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	@Override
	protected void onPause() {
		// The MapView needs these lifecycle calls in step with the activity's own.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
