/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): the request a client
 * method sends (URL, JSON body).
 */
package com.garnedor.hussar.support.rmi.core.http;

public class RmiApiRequest {
    private final String url;
    private final String body;

    public RmiApiRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
