/*
 * Stand-in for the host platform's business exception (com.garnedor.hussar): an unchecked
 * exception carrying a message.
 */
package com.garnedor.hussar.support.exception;

public class HussarException extends RuntimeException {
    public HussarException(String message) {
        super(message);
    }

    public HussarException(String message, Throwable cause) {
        super(message, cause);
    }

    public HussarException(Throwable cause) {
        super(cause);
    }
}
