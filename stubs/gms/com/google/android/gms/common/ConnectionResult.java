/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.common;

public class ConnectionResult {
}
