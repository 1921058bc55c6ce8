/*
 * Dialog that lets the user pick the new event's place on a map. show adds the map fragment in the
 * dialog's own transaction, onCreateView inflates the dialog layout, and onActivityCreated
 * attaches the tap listener once that fragment exists.
 */
package ma.via.marocagenda.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import ma.via.marocagenda.AjoutEvent;
import ma.via.marocagenda.R;

/**
 * Shows the map; a tap on it hands that position to AjoutEvent and closes the dialog.
 */
public class MapFragmentDialog extends DialogFragment {

	/**
	 * Set in show(FragmentTransaction, String); onActivityCreated reads it.
	 */
	private MyMapFragment mapFragment;

	public static MapFragmentDialog newInstance() {
		return new MapFragmentDialog();
	}

	/**
	 * The map fragment is held by the activity (this support library has no child fragments). It
	 * is added in the dialog's own transaction, where the layout's fragment tag finds it, so that
	 * closing the dialog removes it too.
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		mapFragment = new MyMapFragment();
		transaction.add(mapFragment, "map");
		return super.show(transaction, tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_dialog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the activity is created, so the map fragment added in the same transaction
		// can return its map. A tap passes the point to the host, which must be an AjoutEvent or
		// the cast throws, and then closes the dialog.
		mapFragment.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				((AjoutEvent) getActivity()).savePosition(point.latitude, point.longitude);
				dismiss();
			}
		});
	}
}
