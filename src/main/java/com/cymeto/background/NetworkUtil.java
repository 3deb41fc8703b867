/*
 * Reports the device's current connection as a readable String, using the system
 * ConnectivityManager.
 */
package com.cymeto.background;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static String getConnectivityStatusString(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A missing active network, or one that is not yet connected, falls through to the
		// not-connected text. So does a connected network whose type is neither Wi-Fi nor mobile.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return "Wifi enabled";
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return "Mobile data enabled";
		}
		return "Not connected to Internet";
	}
}
