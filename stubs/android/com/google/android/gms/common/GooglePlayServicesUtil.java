// Stand-in for the Google Play services class GooglePlayServicesUtil, written for this project (not the real SDK).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google sign-in is not available (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
