package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * app activation is only logged.
 */
public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.d("AppEventsLogger", "activateApp " + applicationId);
	}
}
