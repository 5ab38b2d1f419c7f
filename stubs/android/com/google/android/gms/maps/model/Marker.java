// Stand-in for the Google Maps Android API class Marker (the real one needs Google Play services
// on a device). Holds what its MarkerOptions gave; getIcon() is a test hook.
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng latlng) {
		position = latlng;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
