/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): the outcome of one try,
 * either an HTTP status with its body or the transport exception.
 */
package com.garnedor.hussar.support.rmi.core.http;

public class RmiApiResponse {
    private final int statusCode;
    private final String content;
    private final Throwable exception;

    public RmiApiResponse(int statusCode, String content, Throwable exception) {
        this.statusCode = statusCode;
        this.content = content;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }

    public Throwable getException() {
        return exception;
    }
}
