package com.facebook;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * the request methods.
 */
public enum HttpMethod {
	GET, POST, DELETE
}
