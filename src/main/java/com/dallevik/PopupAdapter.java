package com.dallevik;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the map markers: the default frame with the title and the snippet, which may
 * run over several lines.
 */
public class PopupAdapter implements InfoWindowAdapter {
	LayoutInflater inflater = null;

	public PopupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View popup = inflater.inflate(R.layout.map_popup, null);

		TextView tv = (TextView) popup.findViewById(R.id.title);
		tv.setText(marker.getTitle());
		tv = (TextView) popup.findViewById(R.id.snippet);
		tv.setText(marker.getSnippet());

		return popup;
	}
}
