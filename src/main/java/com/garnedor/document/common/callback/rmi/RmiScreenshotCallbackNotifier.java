/*
 * Sends a screenshot upload result to a caller-supplied URL. The URL first goes through
 * ScreenshotCallbackUrlValidator, and only the value it returns is posted as JSON by the RMI
 * client ScreenshotCallbackClient. A failed send ends in a log line instead of an exception, so
 * upload handling is not affected by the callback.
 */
package com.garnedor.document.common.callback.rmi;

import com.garnedor.document.common.callback.ScreenshotCallbackNotifier;
import com.garnedor.document.common.callback.ScreenshotCallbackUrlValidator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 RMI-API 的截图上传回调通知实现；回调失败只记日志，不影响上传结果。
 */
public class RmiScreenshotCallbackNotifier implements ScreenshotCallbackNotifier {

    private static final Logger logger = LoggerFactory.getLogger(RmiScreenshotCallbackNotifier.class);

    private final ScreenshotCallbackClient callbackClient;

    private final ScreenshotCallbackUrlValidator urlValidator;

    public RmiScreenshotCallbackNotifier(ScreenshotCallbackClient callbackClient, ScreenshotCallbackUrlValidator urlValidator) {
        this.callbackClient = callbackClient;
        this.urlValidator = urlValidator;
    }

    @Override
    public void notifyScreenshotUploaded(String callbackUrl, Map<String, Object> message) {
        // A null from validate means the URL was rejected; the address actually posted to is the
        // returned value, not the raw callbackUrl.
        String url = urlValidator.validate(callbackUrl);
        if (url == null) {
            logger.warn("截图回调地址校验未通过，已跳过回调，callbackUrl={}", callbackUrl);
            return;
        }
        try {
            callbackClient.notifyScreenshotUploaded(url, message);
            logger.info("截图上传结果回调已发送，docId={} fileId={}", message.get("docId"), message.get("fileId"));
        } catch (Throwable t) {
            logger.error("截图上传结果回调发送失败（不影响上传结果），url={}", url, t);
        }
    }
}
