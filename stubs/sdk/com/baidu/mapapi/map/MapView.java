// Stand-in for the Baidu map SDK's map view: a plain view with no tiles. It draws its map's markers
// (their icons) and the "my location" dot around the map's centre, so a screenshot shows them.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The centre and pixels per degree of the last drawing, which the map's Projection uses. */
	LatLng drawnCenter = new LatLng(0, 0);
	float drawnScale = 10000;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		List<Marker> markers = new ArrayList<Marker>();
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				markers.add((Marker) overlay);
			}
		}
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.zIndex - b.zIndex;
			}
		});
		LatLng me = map.myLocationEnabled && map.myLocationData != null
				? new LatLng(map.myLocationData.latitude, map.myLocationData.longitude) : null;
		LatLng center = map.center != null ? map.center : me != null ? me
				: markers.isEmpty() ? null : markers.get(0).position;
		if (center == null) {
			return;
		}
		// Degrees per pixel: every marker fits in the view, at least 0.01 degree from the centre to the edge.
		double span = 0.01;
		for (Marker marker : markers) {
			span = Math.max(span, Math.max(Math.abs(marker.position.latitude - center.latitude),
					Math.abs(marker.position.longitude - center.longitude)));
		}
		float scale = (float) (Math.min(getWidth(), getHeight()) * 0.4 / span);
		drawnCenter = center;
		drawnScale = scale;
		for (Marker marker : markers) {
			if (marker.icon == null) {
				continue;
			}
			float x = getWidth() / 2f + (float) (marker.position.longitude - center.longitude) * scale;
			float y = getHeight() / 2f - (float) (marker.position.latitude - center.latitude) * scale;
			Drawable icon = getResources().getDrawable(marker.icon.resourceId);
			int w = icon.getIntrinsicWidth() / 2;
			int h = icon.getIntrinsicHeight();
			icon.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y);
			icon.draw(canvas);
		}
		if (me != null) {
			float x = getWidth() / 2f + (float) (me.longitude - center.longitude) * scale;
			float y = getHeight() / 2f - (float) (me.latitude - center.latitude) * scale;
			float r = 6 * getResources().getDisplayMetrics().density;
			paint.setColor(0xFFFFFFFF);
			canvas.drawCircle(x, y, r + 2, paint);
			paint.setColor(0xFF2E7CF6);
			canvas.drawCircle(x, y, r, paint);
		}
	}
}
