/*
 * Wraps a GenerateReportParam with a callback address and a token for asynchronous report
 * generation; it only holds values and makes no call.
 */
package com.garnedor.document.api.dto.generateReport;

import com.garnedor.document.api.dto.common.GenerateReportParam;
import java.io.Serializable;

/**
 * 异步生成报告请求：生成结束后向callbackUrl回调ReportGenerateCallbackMsg
 */
public class AsyncGenerateReportRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 生成报告参数
     */
    private GenerateReportParam generateReportParam;

    /**
     * 回调地址，为空时不回调
     */
    private String callbackUrl;

    /**
     * 回调时原样带回的token
     */
    private String callbackToken;

    public GenerateReportParam getGenerateReportParam() {
        return generateReportParam;
    }

    /**
     * Stores the nested parameter object by reference, so later edits to it are visible through
     * this request.
     */
    public void setGenerateReportParam(GenerateReportParam generateReportParam) {
        this.generateReportParam = generateReportParam;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * The address is stored unchecked, so a null or blank value is kept as given.
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackToken() {
        return callbackToken;
    }

    public void setCallbackToken(String callbackToken) {
        this.callbackToken = callbackToken;
    }
}
