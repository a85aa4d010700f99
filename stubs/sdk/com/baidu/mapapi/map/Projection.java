// Stand-in for the Baidu map SDK: turns positions into points of the map view and back, as the view
// last drew them.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapView view;

	Projection(MapView view) {
		this.view = view;
	}

	public Point toScreenLocation(LatLng position) {
		return new Point(Math.round(view.getWidth() / 2f
				+ (float) (position.longitude - view.drawnCenter.longitude) * view.drawnScale),
				Math.round(view.getHeight() / 2f
						- (float) (position.latitude - view.drawnCenter.latitude) * view.drawnScale));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(view.drawnCenter.latitude - (point.y - view.getHeight() / 2f) / view.drawnScale,
				view.drawnCenter.longitude + (point.x - view.getWidth() / 2f) / view.drawnScale);
	}
}
