package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which no registry serves: trackers only log their hits and send
 * nothing anywhere.
 */
public class GoogleAnalytics {

	/**
	 * This gives a new instance on each call, unlike Google Analytics, which returns one shared
	 * instance.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
