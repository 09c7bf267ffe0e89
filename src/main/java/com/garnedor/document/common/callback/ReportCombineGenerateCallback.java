package com.garnedor.document.common.callback;

import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;

/**
 * 主子文档合并一站式生成的结果回调
 */
public interface ReportCombineGenerateCallback {

    /**
     * 合并生成成功
     *
     * @param newDocId 复制出的报告文档id
     * @param param    调用方原始入参
     */
    void onSuccess(Long newDocId, CombineDocGenerateReportFromTemplateParam param);

    /**
     * 合并生成失败
     *
     * @param newDocId 复制出的报告文档id（未复制时为null）
     * @param msg      失败原因
     * @param param    调用方原始入参
     */
    void onFail(Long newDocId, String msg, CombineDocGenerateReportFromTemplateParam param);
}
