/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers,
 * lines and listeners that the app sets, hands marker taps to the app, and draws nothing. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 2);
	private OnCameraChangeListener m_camera_listener;
	private OnMarkerClickListener m_marker_listener;
	private InfoWindowAdapter m_info_adapter;
	private final UiSettings m_ui = new UiSettings();
	private final List<Marker> m_markers = new ArrayList<Marker>();
	private final List<PolylineOptions> m_lines = new ArrayList<PolylineOptions>();

	public CameraPosition getCameraPosition() {
		return m_camera;
	}

	public void moveCamera(CameraUpdate update) {
		m_camera = update.apply(m_camera);
		if (m_camera_listener != null) {
			m_camera_listener.onCameraChange(m_camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		m_camera_listener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public UiSettings getUiSettings() {
		return m_ui;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_marker_listener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		m_info_adapter = adapter;
	}

	/** A touch on the marker, as the renderer reports it. */
	public boolean tap(Marker marker) {
		return m_marker_listener != null && m_marker_listener.onMarkerClick(marker);
	}

	/** The view of the marker's info window: the adapter's window, or its contents when that is null. */
	public View infoWindow(Marker marker) {
		if (m_info_adapter == null) {
			return null;
		}
		View window = m_info_adapter.getInfoWindow(marker);
		return window != null ? window : m_info_adapter.getInfoContents(marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		m_markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		m_lines.add(options);
	}

	public void clear() {
		m_markers.clear();
		m_lines.clear();
	}

	/** What the map shows now, for whoever looks at it in place of a screen. */
	public List<Marker> getMarkers() {
		return m_markers;
	}

	public List<PolylineOptions> getPolylines() {
		return m_lines;
	}
}
