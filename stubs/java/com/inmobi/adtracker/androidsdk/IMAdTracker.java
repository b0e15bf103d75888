package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the InMobi ad tracker, which no registry serves: goals are logged, not sent.
 */
public class IMAdTracker {

	private static IMAdTracker instance;
	private String appId;

	public static synchronized IMAdTracker getInstance() {
		if (instance == null)
			instance = new IMAdTracker();
		return instance;
	}

	public void init(Context context, String appId) {
		this.appId = appId;
	}

	public void reportAppDownloadGoal() {
		Log.d("IMAdTracker", "download goal for " + appId);
	}
}
