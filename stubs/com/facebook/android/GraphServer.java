/*
 * Stand-in for Facebook's Graph server, which can't be had here. It answers from a JSON file that
 * the system property facebook.graph names, and writes what is posted back to that file:
 * {"users": {"ID": {"name": "...", "friends": ["ID", ...], "notes": [...], "feed": [...]}}}
 * A note is {"subject", "message", "from": {"name", "id"}, "id"}; a feed post has no subject.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

final class GraphServer {
	private GraphServer() {
	}

	static synchronized boolean hasUser(String id) throws IOException {
		try {
			return read().getJSONObject("users").has(id);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Answers GET /ID/friends, GET /ID/notes, and POST /me/notes or /me/feed, "me" being the user
	 * the token names. Anything else, or no valid token, answers a Graph error object.
	 */
	static synchronized String answer(String token, String path, Bundle params, String method)
			throws IOException {
		try {
			JSONObject graph = read();
			JSONObject users = graph.getJSONObject("users");
			JSONObject me = token == null ? null : users.optJSONObject(token);
			if (me == null) {
				return error("OAuthException", "An active access token must be used");
			}
			String[] parts = path.split("/");
			String id = parts.length != 3 ? null : "me".equals(parts[1]) ? token : parts[1];
			JSONObject user = id == null ? null : users.optJSONObject(id);
			if (user == null) {
				return error("GraphMethodException", "Unknown path " + path);
			}
			String edge = parts[2];
			if ("GET".equals(method) && "friends".equals(edge)) {
				JSONArray friends = new JSONArray();
				JSONArray ids = user.getJSONArray("friends");
				for (int i = 0; i < ids.length(); i++) {
					String friendId = ids.getString(i);
					friends.put(new JSONObject().put("name", users.getJSONObject(friendId).getString("name"))
							.put("id", friendId));
				}
				return new JSONObject().put("data", friends).toString();
			}
			if ("GET".equals(method) && "notes".equals(edge)) {
				JSONArray notes = user.optJSONArray("notes");
				return new JSONObject().put("data", notes == null ? new JSONArray() : notes).toString();
			}
			if ("POST".equals(method) && id.equals(token) && ("notes".equals(edge) || "feed".equals(edge))) {
				JSONObject post = new JSONObject();
				for (String key : params.keySet()) {
					post.put(key, params.getString(key));
				}
				post.put("from", new JSONObject().put("name", me.getString("name")).put("id", token));
				JSONArray posts = me.optJSONArray(edge);
				if (posts == null) {
					posts = new JSONArray();
					me.put(edge, posts);
				}
				posts.put(post);
				// Ids count up per user and edge, e.g. user 42's third note gets 42_notes3, where
				// the Graph server hands out its own object ids.
				post.put("id", token + "_" + edge + posts.length());
				Files.write(file(), graph.toString(2).getBytes(StandardCharsets.UTF_8));
				return new JSONObject().put("id", post.getString("id")).toString();
			}
			return error("GraphMethodException", "Unsupported " + method + " request " + path);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}

	private static Path file() throws FileNotFoundException {
		String path = System.getProperty("facebook.graph");
		if (path == null) {
			throw new FileNotFoundException("No Graph file: the system property facebook.graph is not set");
		}
		return Paths.get(path);
	}

	private static JSONObject read() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(file()), StandardCharsets.UTF_8));
	}
}
