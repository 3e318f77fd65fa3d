/*
 * Checked exception that can be built with or without a detail message.
 */
package com.neusoft.ssmm.message.exception;

public class WrongLengthOfStringException extends Exception {

	private static final long serialVersionUID = 1L;

	public WrongLengthOfStringException() {
		super();
	}

	public WrongLengthOfStringException(String message) {
		super(message);
	}
}
