/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status {
	private final int m_code;

	public Status(int code) {
		m_code = code;
	}

	public int getStatusCode() {
		return m_code;
	}

	/** Opens the system location settings; the activity gets their result under requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
	}
}
