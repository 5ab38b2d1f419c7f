// Stand-in for the Google Maps Android API class MapFragment (the real one needs Google Play
// services on a device and the served library no longer has getMap()). Only the members the app
// calls are here.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** One map per fragment, made on first call; never null. */
	public final GoogleMap getMap() {
		if (map == null) map = new GoogleMap();
		return map;
	}
}
