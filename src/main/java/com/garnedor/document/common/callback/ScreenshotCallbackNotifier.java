package com.garnedor.document.common.callback;

import java.util.Map;

/**
 * 截图上传结果的回调通知
 */
public interface ScreenshotCallbackNotifier {

    /**
     * 向调用方给出的回调地址推送截图上传结果
     *
     * @param callbackUrl 回调地址
     * @param message     上传结果（docId、fileId、callbackToken、timestamp、success、msg）
     */
    void notifyScreenshotUploaded(String callbackUrl, Map<String, Object> message);
}
