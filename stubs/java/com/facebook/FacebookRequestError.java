package com.facebook;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * the error of a failed request.
 */
public class FacebookRequestError {

	private String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
