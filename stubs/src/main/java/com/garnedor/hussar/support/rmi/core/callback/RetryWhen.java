/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): decides, after a failed
 * try, whether the request is sent again.
 */
package com.garnedor.hussar.support.rmi.core.callback;

import com.garnedor.hussar.support.rmi.core.http.RmiApiRequest;
import com.garnedor.hussar.support.rmi.core.http.RmiApiResponse;

public interface RetryWhen {

    boolean retryWhen(RmiApiRequest request, RmiApiResponse response);
}
