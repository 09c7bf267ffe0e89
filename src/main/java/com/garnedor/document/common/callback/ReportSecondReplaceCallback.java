package com.garnedor.document.common.callback;

import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;

/**
 * 合并文档报告二次替换的结果回调
 */
public interface ReportSecondReplaceCallback {

    /**
     * 替换成功
     *
     * @param reportId 报告id
     * @param param    替换入参
     */
    void onSuccess(Long reportId, GenerateReportSecondReplaceParam param);

    /**
     * 替换失败
     *
     * @param reportId 报告id
     * @param msg      失败原因
     * @param param    替换入参
     */
    void onFail(Long reportId, String msg, GenerateReportSecondReplaceParam param);
}
