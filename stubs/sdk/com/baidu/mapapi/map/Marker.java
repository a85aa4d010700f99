// Stand-in for the Baidu map SDK: a marker on the map, with the extra data the app attaches to it.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	final LatLng position;
	final int zIndex;
	BitmapDescriptor icon;
	private Bundle extraInfo;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
		super(map);
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		map.view.invalidate();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
