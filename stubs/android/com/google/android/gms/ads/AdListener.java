// Stand-in for the Google Play services class AdListener, written for this project (not the real SDK).
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
