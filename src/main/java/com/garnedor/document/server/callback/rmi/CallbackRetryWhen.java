/*
 * Retry predicate for the callback client: it retries when no response came back, when the
 * response carries an exception, or when the status code is 500 or higher; 4xx and other statuses
 * end the attempt.
 */
package com.garnedor.document.server.callback.rmi;

import com.garnedor.hussar.support.rmi.core.callback.RetryWhen;
import com.garnedor.hussar.support.rmi.core.http.RmiApiRequest;
import com.garnedor.hussar.support.rmi.core.http.RmiApiResponse;

/**
 * 回调重试条件，仅对网络异常或服务端 5xx 重试。
 */
public class CallbackRetryWhen implements RetryWhen {
    @Override
    public boolean retryWhen(RmiApiRequest request, RmiApiResponse response) {
        if (response == null) {
            return true;
        }
        if (response.getException() != null) {
            return true;
        }
        return response.getStatusCode() >= 500;
    }
}
