/*
 * Stand-in for the Google Maps fragment, which cannot be had here. It draws no tiles: its view is
 * a plain green area, and its GoogleMap keeps what it is given.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;
	private View mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new FrameLayout(getActivity());
		mapView.setBackgroundColor(0xFFB5D3A7);
		return mapView;
	}

	/**
	 * The map over the view that onCreateView here made, or null while there is none, as when a
	 * subclass makes its own view without it.
	 */
	public final GoogleMap getMap() {
		if (map == null && mapView != null)
			map = new GoogleMap(mapView);
		return map;
	}
}
