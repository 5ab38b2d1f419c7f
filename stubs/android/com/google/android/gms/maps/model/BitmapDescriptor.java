// Stand-in for the Google Maps Android API class BitmapDescriptor (the real one needs Google Play
// services on a device). It records how it was made, for tests (getResourceId, getBitmap, getHue,
// isDefaultMarker).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;
	private final boolean defaultMarker;
	private final float hue;

	BitmapDescriptor(int resourceId, Bitmap bitmap, boolean defaultMarker, float hue) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
		this.defaultMarker = defaultMarker;
		this.hue = hue;
	}

	public int getResourceId() {
		return resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isDefaultMarker() {
		return defaultMarker;
	}

	public float getHue() {
		return hue;
	}
}
