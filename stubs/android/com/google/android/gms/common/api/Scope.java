// Stand-in for the Google Play services class Scope, written for this project (not the real SDK).
package com.google.android.gms.common.api;

public final class Scope {

	public Scope(String uri) {
	}
}
