/*
 * Stand-in for the Facebook Android SDK's Facebook class. Facebook's sign-in service isn't rebuilt:
 * authorize signs in as the user whose id the system property facebook.user names, checked
 * against the Graph file (see GraphServer), and the access token it hands out is that id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

	private String mAccessToken;
	private long mAccessExpires;

	/**
	 * The stand-in serves every application id alike.
	 */
	public Facebook(String appId) {
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Signs in as the user that facebook.user names: onCancel when none is named, onFacebookError
	 * when the Graph file has no such user, onError when the Graph file can't be read.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		String user = System.getProperty("facebook.user");
		if (user == null) {
			listener.onCancel();
			return;
		}
		try {
			if (!GraphServer.hasUser(user)) {
				listener.onFacebookError(new FacebookError("Unknown user " + user));
				return;
			}
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
			return;
		}
		mAccessToken = user;
		// The lifetime is fixed at sixty days (60·24·60·60·1000 ms), where the SDK takes
		// expires_in from the sign-in answer.
		mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS;
		// The Bundle is empty, unlike the SDK's, which holds access_token and expires_in.
		listener.onComplete(new Bundle());
	}

	/**
	 * The stand-in's sign-in starts no activity, so no result is its own.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * The stand-in has no token service to extend a token with: nothing is extended.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, Object serviceListener) {
		return false;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}
}
