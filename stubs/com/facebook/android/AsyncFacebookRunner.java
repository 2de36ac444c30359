/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner. Each request is answered on a
 * background thread, as the SDK does, by GraphServer, the stand-in of the Graph server.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					String token = fb.isSessionValid() ? fb.getAccessToken() : null;
					listener.onComplete(GraphServer.answer(token, graphPath, parameters, httpMethod), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (IOException e) {
					// A MalformedURLException ends up here as an IOException, unlike the SDK,
					// which reports it through onMalformedURLException.
					listener.onIOException(e, state);
				}
			}
		}.start();
	}
}
