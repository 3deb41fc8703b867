// Stand-in for the Facebook SDK class FacebookSdk, written for this project (not the real SDK).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	/* The stand-in signs in from a setting, so there is nothing to set up. */
	public static void sdkInitialize(Context context) {
	}
}
