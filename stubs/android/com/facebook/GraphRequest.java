// Stand-in for the Facebook SDK class GraphRequest, written for this project (not the real SDK).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the "me" request from the account named by the setting cymeto.facebook.account (see
 * LoginManager for its format), delivered on the main thread.
 */
public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject json = me();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(json, new GraphResponse(json));
			}
		});
	}

	private JSONObject me() {
		String[] account = LoginManager.account();
		if (accessToken == null || account == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("id", accessToken.getUserId());
			json.put("email", account[0]);
			json.put("name", account[1]);
			json.put("picture", new JSONObject().put("data",
					new JSONObject().put("url", account[2])));
			// Only the fields asked for, when the request names them.
			String fields = parameters.getString("fields");
			if (fields != null) {
				List<String> wanted = Arrays.asList(fields.split(","));
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					if (!wanted.contains(keys.next())) {
						keys.remove();
					}
				}
			}
			return json;
		} catch (JSONException e) {
			return null;
		}
	}
}
