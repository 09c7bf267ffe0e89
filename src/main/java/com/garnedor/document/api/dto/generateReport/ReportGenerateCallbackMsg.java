/*
 * Carries the result of one report generation back to a caller: the report and business ids, a
 * success flag, an error message, the caller's token and a timestamp.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;

/**
 * 报告生成结果回调消息；success为基本类型，未设置时为false
 */
public class ReportGenerateCallbackMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 生成的报告id
     */
    private Long reportId;

    /**
     * 业务id
     */
    private Long businessId;

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 错误信息
     */
    private String errorMsg;

    /**
     * 回调接口需要传输的token
     */
    private String callbackToken;

    /**
     * 时间戳
     */
    private Long timestamp;

    /**
     * reportId and businessId are Long wrappers, so an unset id is null rather than zero.
     */
    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Because the flag is a primitive, a message built without calling this setter reads as a
     * failure.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCallbackToken() {
        return callbackToken;
    }

    public void setCallbackToken(String callbackToken) {
        this.callbackToken = callbackToken;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * timestamp is a Long with no unit fixed in this class; it holds whatever value the sender
     * sets.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
