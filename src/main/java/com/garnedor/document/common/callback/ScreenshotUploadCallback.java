package com.garnedor.document.common.callback;

/**
 * 截图上传结果回调
 */
public interface ScreenshotUploadCallback {

    /**
     * 上传成功
     *
     * @param fileId 截图附件id
     */
    void onSuccess(Long fileId);

    /**
     * 上传失败
     *
     * @param fileId 截图附件id（未上传成功时为null）
     * @param msg    失败原因
     */
    void onFail(Long fileId, String msg);
}
