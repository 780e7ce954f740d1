/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap m_map;
	private final MarkerOptions m_options;
	private View m_info_window;

	public Marker(GoogleMap map, MarkerOptions options) {
		m_map = map;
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
		m_info_window = m_map.infoWindow(this);
	}

	public void hideInfoWindow() {
		m_info_window = null;
	}

	/** The view that the info window shows, or null while it is hidden. */
	public View getInfoWindow() {
		return m_info_window;
	}
}
