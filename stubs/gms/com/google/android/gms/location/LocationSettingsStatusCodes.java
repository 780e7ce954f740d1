/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
	public static final int SUCCESS = 0;
	public static final int RESOLUTION_REQUIRED = 6;
}
