/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
	}

	private final Context m_context;
	private final List<ConnectionCallbacks> m_callbacks;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		m_context = context;
		m_callbacks = callbacks;
	}

	public Context getContext() {
		return m_context;
	}

	/** The services are on the device itself, so connecting always succeeds. */
	public void connect() {
		for (ConnectionCallbacks callback : m_callbacks) {
			callback.onConnected(null);
		}
	}

	/** Nothing is held open on the device side. */
	public void disconnect() {
	}

	public static class Builder {
		private final Context m_context;
		private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			m_context = context;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(m_context, m_callbacks);
		}
	}
}
