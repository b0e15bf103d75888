package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Crashlytics crash reporting, which no registry serves: it reports nothing.
 */
public class Crashlytics {

	/**
	 * Unlike Crashlytics, this installs no handler for uncaught exceptions, so crashes go to the
	 * default one.
	 */
	public static void start(Context context) {
		Log.d("Crashlytics", "crash reporting is not available");
	}
}
