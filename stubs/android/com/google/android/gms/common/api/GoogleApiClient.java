// Stand-in for the Google Play services class GoogleApiClient, written for this project (not the real SDK).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects when the system property cymeto.google.account names an account ("email|name" or
 * "email|name|imageUrl", see Plus); otherwise the connection fails with SIGN_IN_REQUIRED. Either
 * answer comes on the main thread.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/* Every API is served from the setting, so the choice changes nothing. */
		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListeners);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(List<ConnectionCallbacks> callbacks,
			List<OnConnectionFailedListener> failedListeners) {
		this.callbacks = callbacks;
		this.failedListeners = failedListeners;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				String account = System.getProperty("cymeto.google.account");
				if (account != null && !account.isEmpty()) {
					connected = true;
					for (ConnectionCallbacks callback : callbacks) {
						callback.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener listener : failedListeners) {
						listener.onConnectionFailed(new ConnectionResult(
								ConnectionResult.SIGN_IN_REQUIRED));
					}
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}
}
