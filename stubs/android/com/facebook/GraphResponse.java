// Stand-in for the Facebook SDK class GraphResponse, written for this project (not the real SDK).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject json;

	GraphResponse(JSONObject json) {
		this.json = json;
	}

	/* null when the request had no signed-in account to answer for. */
	public JSONObject getJSONObject() {
		return json;
	}
}
