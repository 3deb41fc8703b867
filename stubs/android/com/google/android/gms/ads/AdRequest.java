// Stand-in for the Google Play services class AdRequest, written for this project (not the real SDK).
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
