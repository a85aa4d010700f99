/*
 * Wraps one Baidu LocationClient that the constructor sets up once, with address lookup, GPS and
 * high-accuracy mode, and registers the listener on. start and stop only forward to that client.
 */
package com.brilarix.dpapp.app.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：每次start()得到一次带地址（省市区、街道门牌）的定位结果，交给listener。
 */
public class LocationHelper {

	private LocationClient client;

	public LocationHelper(Context context, BDLocationListener listener) {
		// Using the application context means the client does not keep a reference to the caller's
		// Activity.
		client = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		client.setLocOption(option);
		client.registerLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
