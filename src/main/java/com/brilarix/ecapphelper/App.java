/*
 * Creates one Baidu LocationClient that asks for addresses, with a listener that stops the client
 * on each result, so each start() gives one fix. A GPS, network or offline fix is saved to
 * AppConfig; either way the listener updates the screen held in currentActivity when it is one of
 * three known types. Static fields give other classes the context and client without a reference
 * to the Application.
 */
package com.brilarix.ecapphelper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.ecappactivites.common.BranchSearchActivity;

/**
 * The one Application of the app: MyApplication (and through it BaseApplication) starts the native
 * and hybrid versions, this adds what the ecapp screens read. Each mLocationClient.start() gives one
 * fix, stored in AppConfig and handed to currentActivity.
 */
public class App extends MyApplication {
	public static Context appContext;
	/** Bonus credits of the forced update, from the configuration list. */
	public static int point;
	public static LocationClient mLocationClient;
	/**
	 * Read by the location listener to pick which screen to update; any other screen type gets
	 * nothing.
	 */
	public static Activity currentActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		mLocationClient = new LocationClient(appContext);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping first makes each start() produce one callback.
				mLocationClient.stop();
				// Only these three types carry a position; any other type, or null, counts as a
				// failed fix.
				boolean located = location != null
						&& (location.getLocType() == BDLocation.TypeGpsLocation
								|| location.getLocType() == BDLocation.TypeNetWorkLocation
								|| location.getLocType() == BDLocation.TypeOffLineLocation);
				if (located) {
					AppConfig config = AppConfig.sharedInstance();
					config.Latitude = location.getLatitude();
					config.Longitude = location.getLongitude();
					config.Address = location.getAddrStr();
					// Saved so later screens, such as the route map, can use the last known
					// position.
					config.saveToPreference();
				}
				if (currentActivity instanceof BranchSearchActivity) {
					BranchSearchActivity screen = (BranchSearchActivity) currentActivity;
					// The failure label shows when there is no fix; doLoad is called in both
					// cases.
					screen.tvLocationFail.setVisibility(located ? View.GONE : View.VISIBLE);
					screen.doLoad();
				} else if (currentActivity instanceof com.brilarix.ecappactivites.order.DraftEditActivity) {
					com.brilarix.ecappactivites.order.DraftEditActivity screen = (com.brilarix.ecappactivites.order.DraftEditActivity) currentActivity;
					screen.tvLocationFail.setVisibility(located ? View.GONE : View.VISIBLE);
					// The "SHOW" tag marks an address field waiting to be filled; after any result
					// it is set to "HIDE", so a failed fix also ends the wait.
					if (located && "SHOW".equals(screen.etPosterAddress.getTag())) {
						screen.etPosterAddress.setText(location.getAddrStr());
						screen.tvPosterAreaName.setText(areaName(location));
					}
					screen.etPosterAddress.setTag("HIDE");
				} else if (currentActivity instanceof com.brilarix.ecappactivites.profile.DraftEditActivity) {
					com.brilarix.ecappactivites.profile.DraftEditActivity screen = (com.brilarix.ecappactivites.profile.DraftEditActivity) currentActivity;
					screen.tvLocationFail.setVisibility(located ? View.GONE : View.VISIBLE);
					// Same rule as the order draft screen above, for the profile draft screen.
					if (located && "SHOW".equals(screen.etPosterAddress.getTag())) {
						screen.etPosterAddress.setText(location.getAddrStr());
						screen.tvPosterAreaName.setText(areaName(location));
					}
					screen.etPosterAddress.setTag("HIDE");
				}
			}
		});
	}

	/** "Province-City-District", the form of the area fields. */
	private static String areaName(BDLocation location) {
		// e.g. "Guangdong-Shenzhen-Nanshan"; a missing part prints as "null".
		return location.getProvince() + "-" + location.getCity() + "-" + location.getDistrict();
	}
}
