/*
 * Checked exception that carries only a detail message.
 */
package com.neusoft.ssmm.message.exception;

public class OutOfBoundsException extends Exception {

	private static final long serialVersionUID = 1L;

	public OutOfBoundsException(String message) {
		super(message);
	}
}
