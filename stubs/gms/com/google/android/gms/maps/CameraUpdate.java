/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A new target, with a zoom of its own or, when zoom is negative, the current one. */
public class CameraUpdate {
	private final LatLng m_target;
	private final float m_zoom;

	CameraUpdate(LatLng target, float zoom) {
		m_target = target;
		m_zoom = zoom;
	}

	CameraPosition apply(CameraPosition current) {
		return new CameraPosition(m_target, m_zoom < 0 ? current.zoom : m_zoom);
	}
}
