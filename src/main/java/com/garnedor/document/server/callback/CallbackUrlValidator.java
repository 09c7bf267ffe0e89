/*
 * Decides whether a caller's callback address may be used, returning its normalized form or null
 * to reject it.
 */
package com.garnedor.document.server.callback;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 回调地址校验。
 *
 * <p>只接受 http/https 且带主机名的地址；document.callback.allowed-hosts（逗号分隔的主机名，
 * 不区分大小写）给出时，主机名须在其中，未给出时不限主机。</p>
 */
public class CallbackUrlValidator {

    private final Set<String> allowedHosts;

    public CallbackUrlValidator(String allowedHosts) {
        // " A.com, ,b.com" becomes {a.com, b.com}; an empty or blank-only string leaves the set
        // empty, which lifts the host limit just as null does.
        this.allowedHosts = allowedHosts == null ? Set.of() : Arrays.stream(allowedHosts.split(","))
                .map(host -> host.trim().toLowerCase(Locale.ROOT))
                .filter(host -> !host.isEmpty())
                .collect(Collectors.toSet());
    }

    /**
     * 校验回调地址。
     *
     * @param callbackUrl 调用方传入的回调地址
     * @return 通过时返回规范化后的地址（应调用的地址），未通过时返回 null
     */
    public String validate(String callbackUrl) {
        if (callbackUrl == null || callbackUrl.trim().isEmpty()) {
            return null;
        }
        URI uri;
        try {
            // normalize() drops . and .. path segments, so a path a/../b becomes b both for the
            // checks and in the returned value.
            uri = new URI(callbackUrl.trim()).normalize();
        } catch (URISyntaxException e) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        // getHost() is null when the authority is not a plain server name, such as a host
        // containing an underscore, so those addresses are rejected.
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            return null;
        }
        if (!allowedHosts.isEmpty() && !allowedHosts.contains(host.toLowerCase(Locale.ROOT))) {
            return null;
        }
        return uri.toString();
    }
}
