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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(0xFFB5D3A7);
		return view;
	}

	/** The map over this fragment's view, or null while the fragment has no view. */
	public final GoogleMap getMap() {
		if (map == null && getView() != null)
			map = new GoogleMap(getView());
		return map;
	}
}
