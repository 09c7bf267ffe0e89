package com.garnedor.document.common.callback;

import com.garnedor.document.common.model.GenerateReportParam;

/**
 * 一站式异步生成报告的结果回调
 */
public interface ReportGenerateCallback {

    /**
     * 生成成功
     *
     * @param reportId 生成的报告id
     * @param param    调用方原始入参
     */
    void onSuccess(Long reportId, GenerateReportParam param);

    /**
     * 生成失败
     *
     * @param reportId 预建的报告id（未预建时为null）
     * @param msg      失败原因
     * @param param    调用方原始入参
     */
    void onFail(Long reportId, String msg, GenerateReportParam param);
}
