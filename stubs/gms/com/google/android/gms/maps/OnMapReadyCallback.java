/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
