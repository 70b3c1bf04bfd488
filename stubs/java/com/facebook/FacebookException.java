// Stand-in for Facebook's login SDK (see LoginManager): the error a failed sign-in reports.
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}
