/*
 * Unchecked exception built from a message, a cause, or both, so callers need not declare it.
 */
package com.zenlano.core;

public class NoTableException extends RuntimeException {

    private final static long serialVersionUID = 1L;

    public NoTableException(String message) {
        super(message);
    }

    public NoTableException(Throwable cause) {
        super(cause);
    }

    public NoTableException(String message, Throwable cause) {
        super(cause);
    }
}
