/* Stand-in for Google Play services (not the real library): only what the app calls. */
package com.google.android.gms.common.api;

/** The answer is known when the request is made, so the callback is called at once. */
public class PendingResult<R> {
	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(m_result);
	}
}
