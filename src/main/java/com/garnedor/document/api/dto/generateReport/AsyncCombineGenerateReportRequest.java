/*
 * Wraps a combine-generation request with a callback address and a token for an asynchronous run;
 * the class only holds these values and sends nothing itself.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;

/**
 * 异步合并生成请求：生成结束后向callbackUrl回调CombineDocGenerateCallbackMsg
 */
public class AsyncCombineGenerateReportRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 合并生成参数
     */
    private CombineDocGenerateReportFromTemplateParam combineParam;

    /**
     * 回调地址，为空时不回调
     */
    private String callbackUrl;

    /**
     * 回调时原样带回的token
     */
    private String callbackToken;

    public CombineDocGenerateReportFromTemplateParam getCombineParam() {
        return combineParam;
    }

    public void setCombineParam(CombineDocGenerateReportFromTemplateParam combineParam) {
        this.combineParam = combineParam;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * A blank or null address is stored as is, and the setter does not validate the URL.
     */
    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackToken() {
        return callbackToken;
    }

    /**
     * The token is stored as given, and nothing here generates or checks it.
     */
    public void setCallbackToken(String callbackToken) {
        this.callbackToken = callbackToken;
    }
}
