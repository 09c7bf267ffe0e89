/*
 * Checks two parts of callback delivery: which callback addresses the validator accepts, and which
 * delivery outcomes the retry rule sends again. The validator returns the normalised address when
 * it accepts one and null when it refuses one.
 */
package com.garnedor.document.server.callback;

import com.garnedor.document.server.callback.rmi.CallbackRetryWhen;
import com.garnedor.hussar.support.rmi.core.http.RmiApiResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CallbackUrlValidatorTest {

    @Test
    void refusesWhatIsNoHttpAddress() {
        // Built with no host list, so these cases test only the form of the address.
        CallbackUrlValidator validator = new CallbackUrlValidator("");
        assertNull(validator.validate(" "));
        assertNull(validator.validate("ftp://localhost/cb"));
        assertNull(validator.validate("file:///etc/passwd"));
        assertNull(validator.validate("http:///cb"));
        assertNull(validator.validate("http://local host/cb"));
        // Surrounding spaces are trimmed and the path is normalised ("/a/../cb" becomes "/cb"),
        // and that normalised form is what comes back.
        assertEquals("http://anyhost:8080/cb", validator.validate(" http://anyhost:8080/a/../cb "));
    }

    @Test
    void allowedHostsLimitTheHost() {
        // Host entries are trimmed and compared ignoring case, yet the accepted address keeps its
        // own casing.
        CallbackUrlValidator validator = new CallbackUrlValidator(" Localhost , 127.0.0.1 ");
        assertEquals("https://LOCALHOST/cb", validator.validate("https://LOCALHOST/cb"));
        assertEquals("http://127.0.0.1:9000/cb?a=1", validator.validate("http://127.0.0.1:9000/cb?a=1"));
        assertNull(validator.validate("http://example.org/cb"));
        // The host must equal a listed entry, so a longer name that starts with "localhost" is
        // refused.
        assertNull(validator.validate("http://localhost.example.org/cb"));
    }

    @Test
    void retriesOnlyNetworkFailuresAndServerErrors() {
        CallbackRetryWhen retryWhen = new CallbackRetryWhen();
        // A missing response, a status of 0 with an exception, and a 5xx status are all retried,
        // while a 4xx is final.
        assertTrue(retryWhen.retryWhen(null, null));
        assertTrue(retryWhen.retryWhen(null, new RmiApiResponse(0, null, new java.io.IOException("refused"))));
        assertTrue(retryWhen.retryWhen(null, new RmiApiResponse(503, "", null)));
        assertFalse(retryWhen.retryWhen(null, new RmiApiResponse(404, "", null)));
    }
}
