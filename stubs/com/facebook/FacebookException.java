/* Stand-in for the Facebook SDK's error (written from this project's callers). */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
