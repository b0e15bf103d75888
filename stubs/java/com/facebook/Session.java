package com.facebook;

import android.app.Activity;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * opening a session signs in at once and reports OPENED to the callback.
 */
public class Session {

	private static Session activeSession;
	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * The SDK signs in asynchronously and returns null when allowLoginUI is false and no token is
	 * cached, while this always opens and calls back before returning.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		activeSession.state = SessionState.OPENED;
		if (callback != null)
			callback.call(activeSession, activeSession.state, null);
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
