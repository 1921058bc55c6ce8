/*
 * Wraps the map view that SupportMapFragment builds inside the root of the my_map_fragment layout
 * and returns that root as the fragment's view. The layout's root must be a ViewGroup, or the cast
 * throws.
 */
package ma.via.marocagenda.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

import ma.via.marocagenda.R;

public class MyMapFragment extends SupportMapFragment {
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View myFragmentView = inflater.inflate(R.layout.my_map_fragment,
	        container, false);
	    // The map lives in the view that SupportMapFragment makes, so it goes inside this layout.
	    ((ViewGroup) myFragmentView).addView(super.onCreateView(inflater, container, savedInstanceState));
	    return myFragmentView;
	  }
	}
