// Stand-in for the Baidu map SDK: the bounds of a set of positions. The app only collects positions in a
// builder and never builds the bounds, so the builder keeps nothing.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public static class Builder {

		public Builder include(LatLng point) {
			return this;
		}
	}
}
