/*
 * Contract for pushing report-generation and combined-document results to a callback address
 * supplied on each call; RmiReportCallbackNotifier implements it over RMI-API.
 */
package com.garnedor.document.server.callback;

import com.garnedor.document.api.dto.generateReport.CombineDocGenerateCallbackMsg;
import com.garnedor.document.api.dto.generateReport.ReportGenerateCallbackMsg;

/**
 * 报告生成异步回调通知。
 */
public interface ReportCallbackNotifier {

    void notifyReportGenerated(String callbackUrl, ReportGenerateCallbackMsg message);

    void notifyCombinedReportGenerated(String callbackUrl, CombineDocGenerateCallbackMsg message);
}
