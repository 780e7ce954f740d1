/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.location;

import android.content.Intent;

public class LocationSettingsStates {
	public static LocationSettingsStates fromIntent(Intent intent) {
		return new LocationSettingsStates();
	}
}
