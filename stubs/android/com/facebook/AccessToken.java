// Stand-in for the Facebook SDK class AccessToken, written for this project (not the real SDK).
package com.facebook;

public class AccessToken {

	private static AccessToken current;

	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
}
