/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps.model;

public class Marker {
	private final MarkerOptions m_options;

	public Marker(MarkerOptions options) {
		m_options = options;
	}

	public String getTitle() {
		return m_options.m_title;
	}

	public String getSnippet() {
		return m_options.m_snippet;
	}

	public int getIconResource() {
		return m_options.m_icon == null ? 0 : m_options.m_icon.m_res_id;
	}

	public void showInfoWindow() {
	}

	public void hideInfoWindow() {
	}
}
