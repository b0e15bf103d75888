package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * a request is logged, not sent, and answers its callback on the main thread with no error.
 */
public class Request {

	private String graphPath;
	private Bundle parameters;
	private HttpMethod method;
	private Callback callback;

	/**
	 * The session is dropped here, while the SDK takes the request's access token from it.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.method = method;
		this.callback = callback;
	}

	public void executeAsync() {
		Log.d("Request", method + " " + graphPath + " " + parameters);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCompleted(new Response(null));
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
