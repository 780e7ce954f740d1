/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng m_target = new LatLng(0, 0);
		private float m_zoom = 2;

		public Builder target(LatLng target) {
			m_target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			m_zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(m_target, m_zoom);
		}
	}
}
