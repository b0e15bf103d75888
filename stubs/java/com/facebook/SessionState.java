package com.facebook;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * the states a session goes through.
 */
public enum SessionState {
	/**
	 * The SDK also has OPENING, CREATED_TOKEN_LOADED, CLOSED_LOGIN_FAILED and other states, which
	 * never occur here.
	 */
	CREATED, OPENED, CLOSED
}
