package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: it only logs what the app
 * reports and sends nothing anywhere.
 */
public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void logEvent(String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onStartSession(Context context) {
		Log.d(TAG, "session start");
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end");
	}

	public static class Builder {

		private boolean logEnabled;

		public Builder withLogEnabled(boolean enabled) {
			logEnabled = enabled;
			return this;
		}

		public void build(Context context, String apiKey) {
			if (logEnabled)
				Log.d(TAG, "init " + apiKey);
		}
	}
}
