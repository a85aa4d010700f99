// Stand-in for the Baidu map SDK: the map of a MapView. It keeps the overlays, the "my location" data,
// the centre and the info window the app sets; a run taps a marker with performMarkerClick and lists
// overlays with getOverlays.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private OnMarkerClickListener markerClickListener;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	LatLng center;
	InfoWindow infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		// The stand-in map always shows the location as a dot.
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		view.invalidate();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	public void clear() {
		overlays.clear();
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		animateMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(view);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	/** For runs and tests: a tap on the marker, as the map reports it to the app. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** For runs and tests: the overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}
}
