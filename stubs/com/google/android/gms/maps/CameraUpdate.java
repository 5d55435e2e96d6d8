// Stand-in for Google Maps' CameraUpdate: a new camera target or a new zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	void applyTo(GoogleMap map) {
		if (target != null) map.cameraTarget = target;
		if (zoom != null) map.cameraZoom = zoom;
	}
}
