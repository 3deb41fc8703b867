// Stand-in for the Facebook SDK class CallbackManager, written for this project (not the real SDK).
package com.facebook;

import android.content.Intent;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/* The stand-in login opens no activity, so no result belongs to it. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
