/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
	public static final Object API = new Object();

	public static final SettingsApi SettingsApi = new SettingsApi();

	public static class SettingsApi {
		/** Answers from the device's LocationManager: SUCCESS when a provider is on. */
		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
			LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			int code = on ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
			return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code)));
		}
	}
}
