/*
 * An unchecked, message-only error; the tests expect it when the identity server cannot be
 * reached.
 */
package com.calroro.oneaa.common.exception;

public class AuthenticationFailureException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AuthenticationFailureException(String message) {
		super(message);
	}
}
