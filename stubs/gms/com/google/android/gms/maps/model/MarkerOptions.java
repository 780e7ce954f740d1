/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng m_position;
	String m_title;
	String m_snippet;
	BitmapDescriptor m_icon;

	public MarkerOptions position(LatLng position) {
		m_position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		m_title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		m_snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}
}
