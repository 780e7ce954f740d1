/* Stand-in for the Google Maps renderer of Google Play services: it keeps the camera, markers and
 * lines that the app sets and draws nothing. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	final int m_res_id;

	BitmapDescriptor(int resId) {
		m_res_id = resId;
	}
}
