// Stand-in for Google Maps' GoogleMap: draws nothing; it keeps the camera and the markers it is given, where a run can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public boolean myLocationEnabled;
	public LatLng cameraTarget;
	public float cameraZoom;
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	/**
	 * Moves the camera at once, unlike Google Maps, which animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}
}
