// Stand-in for the Google Maps Android API class CameraUpdate (the real one needs Google Play
// services on a device). Holds the new target and/or zoom; null means "keep".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
