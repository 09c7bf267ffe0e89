/*
 * Applies CallbackUrlValidator's checks unchanged to screenshot callback URLs, passing the
 * allowed-hosts setting straight to its constructor.
 */
package com.garnedor.document.common.callback;

import com.garnedor.document.server.callback.CallbackUrlValidator;

/**
 * 截图回调地址校验：与报告生成回调相同的规则（CallbackUrlValidator，document.callback.allowed-hosts）
 */
public class ScreenshotCallbackUrlValidator extends CallbackUrlValidator {

    public ScreenshotCallbackUrlValidator(String allowedHosts) {
        super(allowedHosts);
    }
}
