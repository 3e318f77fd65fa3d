/*
 * Thrown by ByteBuffer's reads when fewer bytes remain than a read asks for.
 */
package com.neusoft.ssmm.message.exception;

public class NotEnoughDataInByteBufferException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotEnoughDataInByteBufferException() {
		super();
	}

	public NotEnoughDataInByteBufferException(String message) {
		super(message);
	}
}
