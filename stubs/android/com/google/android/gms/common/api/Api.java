// Stand-in for the Google Play services class Api, written for this project (not the real SDK).
package com.google.android.gms.common.api;

/* Names an API a GoogleApiClient is built with; O is the type of its options. */
public final class Api<O> {

	public Api(String name) {
	}
}
