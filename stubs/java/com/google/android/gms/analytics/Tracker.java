package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker: it logs each hit with the current screen name and
 * sends nothing anywhere.
 */
public class Tracker {

	private String screenName;

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", screenName + " " + hit);
	}
}
