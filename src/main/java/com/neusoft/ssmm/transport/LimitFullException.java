/*
 * Checked exception with four constructors, each passing any message and cause straight to
 * Exception; the link-test sender in MinaConnector declares it in its throws clause.
 */
package com.neusoft.ssmm.transport;

public class LimitFullException extends Exception {

    private static final long serialVersionUID = 5765460088207653690L;

    public LimitFullException() {
    }

    public LimitFullException(String message, Throwable cause) {
        super(message, cause);
    }

    public LimitFullException(String message) {
        super(message);
    }

    public LimitFullException(Throwable cause) {
        super(cause);
    }

}
