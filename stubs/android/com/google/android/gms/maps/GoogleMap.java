// Stand-in for the Google Maps Android API class GoogleMap (the real one needs Google Play
// services on a device and is not served with MapFragment.getMap()). It draws nothing: it keeps
// what the app adds (markers, polylines, camera, map type, info-window adapter and click listener)
// so that tests can read it back through the hooks at the end.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();
		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;

	public GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		polylines.add(p);
		return p;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** Applied at once. */
	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				update.zoom != null ? update.zoom : camera.zoom, camera.tilt, camera.bearing);
	}

	/** Applied at once, then cb.onFinish() when cb is given. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback cb) {
		moveCamera(update);
		if (cb != null) cb.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	// Test hooks (not in the real API).

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	/** What a tap on the marker would show: getInfoWindow, else getInfoContents; null without an adapter. */
	public View showInfoWindow(Marker marker) {
		if (infoWindowAdapter == null) return null;
		View v = infoWindowAdapter.getInfoWindow(marker);
		return v != null ? v : infoWindowAdapter.getInfoContents(marker);
	}

	/** A tap on the marker's info window. */
	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
	}
}
