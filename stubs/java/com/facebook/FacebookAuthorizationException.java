package com.facebook;

/**
 * Part of the stand-in for the Facebook 3.x SDK (a sign-in and posting service that no registry
 * serves):
 * a refused sign-in.
 */
public class FacebookAuthorizationException extends RuntimeException {
}
