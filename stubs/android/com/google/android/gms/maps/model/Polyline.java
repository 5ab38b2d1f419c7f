// Stand-in for the Google Maps Android API class Polyline (the real one needs Google Play services
// on a device). Copies points and geodesic from its options; visible, width and colour can be set
// (defaults true, 10, black). The getters are test hooks.
package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final boolean geodesic;
	private boolean visible = true;
	private float width = 10;
	private int color = Color.BLACK;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.points);
		geodesic = options.geodesic;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	public boolean isVisible() {
		return visible;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
