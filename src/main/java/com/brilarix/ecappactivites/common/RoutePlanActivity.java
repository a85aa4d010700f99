/*
 * Builds a map view in code, sets the user's last stored position as the my-location point, marks
 * the selected branch with a marker and centres the map between the two. The activity forwards its
 * resume, pause and destroy calls to the MapView.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BranchModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.Session;

/**
 * 到网点的路线：地图上标出当前位置和所选网点（Session "SelectedBranch"）
 */
public class RoutePlanActivity extends Activity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the previous screen to have put a BranchModel under this key; its name and
		// address are used at once for the title.
		BranchModel branch = (BranchModel) Session.getSession().get("SelectedBranch");
		setTitle(branch.Name + " " + branch.LocAddress);
		mapView = new MapView(this);
		setContentView(mapView);
		BaiduMap map = mapView.getMap();
		// These are the coordinates stored by the last location fix in AppConfig, not a fresh
		// reading.
		LatLng me = new LatLng(AppConfig.sharedInstance().Latitude, AppConfig.sharedInstance().Longitude);
		LatLng end = new LatLng(branch.LocLatitude, branch.LocLongitude);
		map.setMyLocationEnabled(true);
		map.setMyLocationData(new MyLocationData.Builder().latitude(me.latitude).longitude(me.longitude).build());
		map.addOverlay(new MarkerOptions().position(end)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)).zIndex(9));
		// Only the centre of the bounds is used, so the zoom level is not changed; points at
		// 30,120 and 32,122 give a centre of 31,121.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLngBounds.Builder().include(me)
				.include(end).build().getCenter()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before super.onDestroy, while the activity is still alive.
		mapView.onDestroy();
		super.onDestroy();
	}
}
