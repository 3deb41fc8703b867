// Stand-in for the Facebook SDK class LoginManager, written for this project (not the real SDK).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Signs in the one account named by the system property cymeto.facebook.account, written
 * "email|name" or "email|name|pictureUrl" (picture URL empty when left out), e.g.
 * -Dcymeto.facebook.account="ann@example.com|Ann Lee". When the property is unset, login is
 * cancelled (onCancel). The result reaches the registered callback on the main thread.
 */
public class LoginManager {

	private static LoginManager instance;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/* The account from the setting as {email, name, pictureUrl}, or null when none is set. */
	public static String[] account() {
		String setting = System.getProperty("cymeto.facebook.account");
		if (setting == null || setting.isEmpty()) {
			return null;
		}
		String[] parts = setting.split("\\|", 3);
		return new String[] { parts[0], parts.length > 1 ? parts[1] : "",
				parts.length > 2 ? parts[2] : "" };
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity,
			Collection<String> permissions) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] account = account();
				if (account == null) {
					if (callback != null) {
						callback.onCancel();
					}
					return;
				}
				AccessToken token = new AccessToken(Integer.toHexString(account[0].hashCode()));
				AccessToken.setCurrentAccessToken(token);
				if (callback != null) {
					callback.onSuccess(new LoginResult());
				}
			}
		});
	}
}
