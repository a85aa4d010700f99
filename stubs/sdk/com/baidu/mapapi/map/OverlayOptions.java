// Stand-in for the Baidu map SDK: the description of something to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
