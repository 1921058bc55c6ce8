/*
 * Stand-in for the Google Maps map (see SupportMapFragment). It keeps the markers, camera target
 * and zoom and map type it is given, so that a run can read them back, and reports a tap on the
 * map's view as the position under it.
 */
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private int mapType = MAP_TYPE_NORMAL;
	private LatLng cameraTarget = new LatLng(0, 0);
	private float cameraZoom = 2;
	private OnMapClickListener onMapClickListener;

	GoogleMap(View view) {
		this.view = view;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null)
					onMapClickListener.onMapClick(positionAt(event.getX(), event.getY()));
				return true;
			}
		});
	}

	/**
	 * A plain linear projection around the camera target: at zoom z the world's 360 degrees span
	 * 256 * 2^z pixels, and the target is at the view's centre.
	 */
	private LatLng positionAt(float x, float y) {
		double degreesPerPixel = 360 / (256 * Math.pow(2, cameraZoom));
		return new LatLng(cameraTarget.latitude - (y - view.getHeight() / 2f) * degreesPerPixel,
				cameraTarget.longitude + (x - view.getWidth() / 2f) * degreesPerPixel);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/** There is no location here: nothing to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}
}
