/*
 * Shows a paged list of sites fetched from the server, with a map view that can be swapped in to
 * show the same sites as markers. initView starts the shared location client and registers this
 * activity as the application's afterLocation callback, so each location result resets paging and
 * calls getData. getData requests one page using the current keyword and the coordinates in
 * Config. On success it appends the parsed beans, redraws every marker and refreshes the adapter.
 * siteBeans backs both the list adapter and the markers, and each marker stores its list position
 * so a tap can find its bean. listIsShow records which view is visible, and finish checks it so
 * that Back leaves the map before it closes the screen.
 */
package com.brilarix.dpapp.ui.activity.home.site;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.model.LatLngBounds.Builder;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.control.MyApplication.AfterLocation;
import com.brilarix.dpapp.domain.SiteBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.SiteListAdapter;
import com.brilarix.dpapp.ui.view.CommonPopControl;
import com.brilarix.dpapp.ui.view.CommonPopControl.OnDismiss;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.dpapp.ui.view.refresh.PullToRefreshView;
import com.brilarix.dpapp.ui.view.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.brilarix.dpapp.ui.view.refresh.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网点查询
 */
public class SiteActivity extends BaseActivity implements
		OnHeaderRefreshListener, OnFooterRefreshListener, OnDismiss,
		AfterLocation
{
	/**
	 * Created on first use in showPopup and reused after that; when it is dismissed, onDismiss is
	 * called on this activity.
	 */
	private CommonPopControl popWindow;
	private PullToRefreshView pullToRefreshView;
	private ListView listview;
	private SiteListAdapter adapter;
	private EditText searchKeywordEt;
	/**
	 * Zero-based page number. It is reset to 0 every time siteBeans is cleared and goes up by one
	 * on each footer refresh.
	 */
	private int pageIndex = 0; // 默认为0
	private int pageSize = 5; // 默认为5
	private String searchKeyword;
	public TitleBar titleBar;
	/**
	 * The adapter holds this same list instance, so changing it and then calling
	 * notifyDataSetChanged updates the rows. The marker "index" extras refer to positions in this
	 * list.
	 */
	public ArrayList<SiteBean> siteBeans = new ArrayList<SiteBean>();
	private BaiduMap mBaiduMap;
	/**
	 * True while the list is visible and false while the map is visible; the title bar button and
	 * finish both switch on it.
	 */
	public boolean listIsShow = true;
	private MapView mMapView;
	private LocationClient mLocationClient;
	/**
	 * The marker tapped last, kept so onDismiss can restore its normal icon.
	 */
	private Marker marker;
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_site);
		initView();
		setListener();

	}

	public void initView()
	{
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("网点查询", R.drawable.ic_arrow_left, "地图");
		titleBar.rightTv.setTextColor(getResources().getColor(
				R.color.yellow_button));
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListView) findViewById(R.id.siteList);
		adapter = new SiteListAdapter(this, siteBeans);
		listview.setAdapter(adapter);
		searchKeywordEt = (EditText) findViewById(R.id.searchKeywordEt);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// 设置定位图层配置信息
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				LocationMode.NORMAL, true, null));
		// Puts the list into its refreshing state while the first location fix and page load are
		// pending.
		pullToRefreshView.onHeaderRefreshBegin();
		// The location client belongs to the application. Registering this activity as
		// afterLocation is what triggers the first data load once a fix arrives.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		mLocationClient.start();
		((MyApplication) getApplication()).afterLocation = this;
	}

	/**
	 * 获取数据
	 */
	public void getData()
	{
		// The keyword is read again on every request, so paging uses whatever text is in the box
		// at that moment.
		if (searchKeywordEt != null)
		{
			searchKeyword = searchKeywordEt.getText().toString();
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page_index", pageIndex + "");
		params.put("page_size", pageSize + "");
		params.put("keywords", searchKeyword);
		params.put("latitude", Config.Latitude + "");
		params.put("longitude", Config.Longitude + "");
		params.put("version", CommonTool.getVersionName(this));
		String url;
		// The endpoint depends on login state, and the same flag is passed to HttpUtil.get.
		if (CommonTool.isLogin()){
			url = "/system/branch_lists.jspa";
		}else {
			url = "/system/branch_list_noauth.jspa";
		}
		HttpUtil.get(CommonTool.isLogin(), url, params,
				new MyTextHttpResponseHandler()
				{

					@Override
					public void failure()
					{
						// Both indicators are completed because the request may have been started
						// by either a header or a footer pull.
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();

					}

					@Override
					public void success(String detail)
					{
						pullToRefreshView.onFooterRefreshComplete();
						pullToRefreshView.onHeaderRefreshComplete();
						if (StringTool.isNotNull(detail))
						{
							// Parsed beans are appended, not swapped in, so pages add up. Callers
							// clear siteBeans before asking for page 0.
							ArrayList<SiteBean> s = SiteBean.parseJson(detail);
							siteBeans.addAll(s);
						}
						// Markers are rebuilt from the whole list after every page, so the map
						// always matches the list.
						loadMarker();
						adapter.notifyDataSetChanged();

					};
				});
	}

	private void setListener()
	{
		// 设置监听
		searchKeywordEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						// Only the keyboard's search action starts a new search. Returning false
						// lets the editor's default handling run as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH)
						{
							// 新的搜索从第一页开始
							pageIndex = 0;
							siteBeans.clear();
							getData();
							pullToRefreshView.onHeaderRefreshBegin();
							UiTool.hideKeyboard(SiteActivity.this);
						}
						return false;
					}
				});
		OnClickListener listener = new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				switch (arg0.getId())
				{
					case R.id.rightView:
						// Switching to the map: the label changes to offer the list, and the map
						// slides in from the bottom.
						if (listIsShow)
						{
							listIsShow = false;
							titleBar.rightTv.setText("列表");
							Animation fromBottom = AnimationUtils
									.loadAnimation(SiteActivity.this,
											R.anim.home_pop_menu_enter);
							mMapView.setAnimation(fromBottom);
							mMapView.setVisibility(View.VISIBLE);
							pullToRefreshView.setVisibility(View.GONE);
							mBaiduMap = mMapView.getMap();
							mBaiduMap.setMyLocationEnabled(true);
							// 构造定位数据
							MyLocationData locData = new MyLocationData.Builder()
									.accuracy(Config.Radius)
									.direction(100)
									.latitude(Config.Latitude)
									.longitude(Config.Longitude).build();
							mBaiduMap.setMyLocationData(locData);
							// Redraws markers so the map reflects the current siteBeans.
							loadMarker();
						} else
						{
							listIsShow = true;
							titleBar.rightTv.setText("地图");
							mMapView.setVisibility(View.GONE);
							Animation fromBottom = AnimationUtils
									.loadAnimation(SiteActivity.this,
											R.anim.home_pop_menu_enter);
							pullToRefreshView.setAnimation(fromBottom);
							pullToRefreshView.setVisibility(View.VISIBLE);

						}
						break;
				}
			}
		};

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener()
		{
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			public boolean onMarkerClick(final Marker marker)
			{
				// Stored before the bounds check, so onDismiss always has a marker to reset.
				SiteActivity.this.marker = marker;
				int index = marker.getExtraInfo().getInt("index");
				// Returns without a popup if the list has shrunk since the markers were drawn, for
				// example after a clear.
				if (index >= siteBeans.size())
				{
					return false;
				}
				final SiteBean siteBean = siteBeans.get(index);
				BitmapDescriptor bd = BitmapDescriptorFactory
						.fromResource(R.drawable.ic_site_choice);
				marker.setIcon(bd);
				showPopup(siteBean);
				return false;
			}
		});

		titleBar.rightView.setOnClickListener(listener);

	}

	/**
	 * The popup is shown at the bottom of the window, using the search box only as its anchor
	 * view.
	 */
	public void showPopup(SiteBean siteBean)
	{
		if (popWindow == null)
		{
			popWindow = new CommonPopControl(this, this);
		}
		popWindow.bindLayout(siteBean);
		popWindow.showAtLocation(searchKeywordEt, Gravity.BOTTOM, 0, 0);
	}

	public void loadMarker()
	{
		// Removes every overlay, the location-independent markers included, before redrawing from
		// siteBeans.
		markers.clear();
		mBaiduMap.clear();
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_site);
		LatLng ll;
		Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < siteBeans.size(); i++)
		{
			SiteBean branch = siteBeans.get(i);
			ll = new LatLng(branch.location_latitude, branch.location_longitude);
			OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd)
					.zIndex(9);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			Bundle bundle = new Bundle();
			// Ties each marker to its list position. For example, the third bean gets index 2,
			// which onMarkerClick uses to look it up again.
			bundle.putInt("index", i);
			mMarker.setExtraInfo(bundle);
			markers.add(mMarker);
			builder.include(ll);
		}
		// The camera is animated to centre on the Config location, not on the sites.
		ll = new LatLng(Config.Latitude, Config.Longitude);
		builder.include(ll);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// Loads the next page without clearing the list. With pageSize 5, going from pageIndex 0
		// to 1 fetches items 6–10.
		pageIndex += 1;
		getData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// 重置
		pageIndex = 0;
		siteBeans.clear();
		getData();
	}

	@Override
	protected void onPause()
	{
		// MapView needs these lifecycle calls forwarded so it can pause and resume its rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void finish()
	{
		// While the map is showing, Back swaps the list back in and resets the title label instead
		// of closing the activity.
		if (listIsShow)
		{
			super.finish();
		} else
		{
			pullToRefreshView.setVisibility(View.VISIBLE);
			Animation fromBottom = AnimationUtils.loadAnimation(this,
					R.anim.home_pop_menu_enter);
			pullToRefreshView.setAnimation(fromBottom);
			listIsShow = true;
			Animation toBottom = AnimationUtils.loadAnimation(this,
					R.anim.home_pop_menu_exit);
			mMapView.setAnimation(toBottom);
			mMapView.setVisibility(View.GONE);
			titleBar.rightTv.setText("地图");
		}
	}

	@Override
	protected void onDestroy()
	{
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onDismiss()
	{
		BitmapDescriptor bd = BitmapDescriptorFactory
				.fromResource(R.drawable.ic_site);
		// Restores the normal site icon on the marker tapped last once the popup closes.
		marker.setIcon(bd);
	}

	@Override
	public void afterLocation(BDLocation location)
	{
		// A coordinate equal to Double.MIN_VALUE is treated as a failed fix. The user is warned,
		// but a reload still follows using whatever Config holds.
		if (location.getLatitude() == Double.MIN_VALUE
				|| location.getLongitude() == Double.MIN_VALUE)
		{
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			showToast("定位失败，请确定是否开启定位");
		}
		// Every location result, failed or not, reloads from the first page.
		pageIndex = 0;
		siteBeans.clear();
		getData();
	}

}
