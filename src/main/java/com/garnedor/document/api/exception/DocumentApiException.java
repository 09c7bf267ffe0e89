/*
 * Unchecked exception for document API failures, built from a message alone or from a message and
 * a cause.
 */
package com.garnedor.document.api.exception;

/**
 * 文档 API 异常
 *
 */
public class DocumentApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DocumentApiException(String message) {
        super(message);
    }

    public DocumentApiException(String message, Throwable cause) {
        super(message, cause);
    }

}
