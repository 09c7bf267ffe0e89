/*
 * Sends generation results to a per-request callback URL through DocumentReportCallbackClient
 * after screening the URL with CallbackUrlValidator. Both public methods follow the same path:
 * resolveUrl turns a blank URL or a rejected one into null, and only a non-null URL is posted. Any
 * Throwable from the send is logged and swallowed, so a failed callback does not reach the caller
 * of the notify methods.
 */
package com.garnedor.document.server.callback;

import com.garnedor.document.api.dto.generateReport.CombineDocGenerateCallbackMsg;
import com.garnedor.document.api.dto.generateReport.ReportGenerateCallbackMsg;
import com.garnedor.document.server.callback.rmi.DocumentReportCallbackClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于 RMI-API 的异步回调通知实现。
 */
public class RmiReportCallbackNotifier implements ReportCallbackNotifier {
    private static final Logger logger = LoggerFactory.getLogger(RmiReportCallbackNotifier.class);

    private final DocumentReportCallbackClient callbackClient;
    private final CallbackUrlValidator urlValidator;

    public RmiReportCallbackNotifier(DocumentReportCallbackClient callbackClient, CallbackUrlValidator urlValidator) {
        this.callbackClient = callbackClient;
        this.urlValidator = urlValidator;
    }

    @Override
    public void notifyReportGenerated(String callbackUrl, ReportGenerateCallbackMsg message) {
        // The id is read null-safely because it is used only in the warning that resolveUrl logs
        // when validation fails.
        Long resultId = message == null ? null : message.getReportId();
        String url = resolveUrl(callbackUrl, resultId);
        if (url == null) {
            return;
        }
        try {
            callbackClient.notifyReportGenerated(url, message);
            logger.info("报告生成结果回调已发送，reportId={} success={}", message.getReportId(), message.isSuccess());
        } catch (Throwable t) {
            logger.error("报告生成结果回调发送失败（不影响报告生成结果），reportId={} success={} url={}",
                message.getReportId(), message.isSuccess(), url, t);
        }
    }

    @Override
    public void notifyCombinedReportGenerated(String callbackUrl, CombineDocGenerateCallbackMsg message) {
        // Same id handling as the single-report path, using the new document id instead of the
        // report id.
        Long resultId = message == null ? null : message.getNewDocId();
        String url = resolveUrl(callbackUrl, resultId);
        if (url == null) {
            return;
        }
        try {
            callbackClient.notifyCombinedReportGenerated(url, message);
            logger.info("合并生成结果回调已发送，newDocId={} success={}", message.getNewDocId(), message.isSuccess());
        } catch (Throwable t) {
            logger.error("合并生成结果回调发送失败（不影响合并生成结果），newDocId={} success={} url={}",
                message.getNewDocId(), message.isSuccess(), url, t);
        }
    }

    /**
     * A null, empty or whitespace-only URL means no callback and returns null without logging.
     * Otherwise the validator's return value, not the raw input, is what gets posted, and a null
     * from it is logged as a skipped callback.
     */
    private String resolveUrl(String callbackUrl, Long resultId) {
        if (callbackUrl == null || callbackUrl.trim().isEmpty()) {
            return null;
        }
        String url = urlValidator.validate(callbackUrl);
        if (url == null) {
            logger.warn("回调地址校验未通过，已跳过回调，resultId={} callbackUrl={}", resultId, callbackUrl);
        }
        return url;
    }
}
