/*
 * An unchecked, message-only error, raised for a duplicate role name or for removing a role that a
 * user still holds.
 */
package com.calroro.oneaa.common.exception;

public class DuplicatedEntityException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DuplicatedEntityException(String message) {
		super(message);
	}
}
