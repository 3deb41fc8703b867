// Stand-in for the Google Play services class ConnectionResult, written for this project (not the real SDK).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/* A failed connection; the stand-in offers no way to resolve it. */
public class ConnectionResult {

	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/* Nothing to start, as there is no resolution. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}
}
