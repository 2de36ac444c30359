/*
 * Stand-in for the Facebook Android SDK's Util, with the one member NotesList calls.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	private Util() {
	}

	/**
	 * Parses a Graph answer; an error object is thrown as a FacebookError.
	 */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// A bare true or false answer, or error_code fields, isn't handled here, unlike the SDK's
		// parseJson.
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
