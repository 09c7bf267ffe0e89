/*
 * Builds screenshot upload callbacks that turn each success or failure into a message map and push
 * it to an address given by the caller. The push goes through an optional
 * ScreenshotCallbackNotifier, which is looked up from an ObjectProvider on each call, so the
 * sender works without that bean and then returns no callback.
 */
package com.garnedor.document.common.callback;

import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * 截图上传回调的发送方：有回调地址时构建回调对象，结果经 ScreenshotCallbackNotifier 推送。
 * 通知实现仅在 RMI 模块可用时装配（ScreenshotCallbackRmiConfiguration）。
 */
@Component("com.garnedor.document.common.callback.ScreenshotCallbackSender")
public class ScreenshotCallbackSender {

    /**
     * Resolved per call rather than at construction, so a missing notifier bean does not stop this
     * component from being created.
     */
    private final ObjectProvider<ScreenshotCallbackNotifier> notifierProvider;

    public ScreenshotCallbackSender(ObjectProvider<ScreenshotCallbackNotifier> notifierProvider) {
        this.notifierProvider = notifierProvider;
    }

    /**
     * 是否具备回调能力
     */
    public boolean isCallbackAvailable() {
        return notifierProvider.getIfAvailable() != null;
    }

    /**
     * 构建截图上传回调
     *
     * @param screenshotBackApi 回调地址
     * @param callbackToken     回调鉴权标识，回调时原样回传
     * @param docId             所属文档id
     * @return 回调对象；没有回调地址或不具备回调能力时为null
     */
    public ScreenshotUploadCallback buildCallback(String screenshotBackApi, String callbackToken, String docId) {
        ScreenshotCallbackNotifier notifier = notifierProvider.getIfAvailable();
        // Returns null rather than a no-op callback, so callers must check for null; for example,
        // a blank address yields null even when a notifier exists.
        if (HussarUtils.isBlank(screenshotBackApi) || notifier == null) {
            return null;
        }
        return new ScreenshotUploadCallback() {
            @Override
            public void onSuccess(Long fileId) {
                notifier.notifyScreenshotUploaded(screenshotBackApi, message(fileId, true, null));
            }

            @Override
            public void onFail(Long fileId, String msg) {
                notifier.notifyScreenshotUploaded(screenshotBackApi, message(fileId, false, msg));
            }

            private Map<String, Object> message(Long fileId, boolean success, String msg) {
                Map<String, Object> message = new HashMap<>();
                message.put("docId", docId);
                message.put("fileId", fileId);
                message.put("callbackToken", callbackToken);
                // The time is read as each message is built, so it marks the moment of
                // notification, not of callback creation.
                message.put("timestamp", System.currentTimeMillis());
                message.put("success", success);
                // On success msg is null and is still put into the map, since HashMap permits null
                // values.
                message.put("msg", msg);
                return message;
            }
        };
    }
}
