/*
 * Declarative RMI-API client whose two methods each POST their message as a JSON body to the URL
 * passed in, which @Var substitutes into the ${callbackUrl} template. @Redirection(false) applies
 * to the whole interface. Each call retries at most 2 times with maxRetryInterval 1000, but only
 * when CallbackRetryWhen allows it.
 */
package com.garnedor.document.server.callback.rmi;

import com.garnedor.document.api.dto.generateReport.CombineDocGenerateCallbackMsg;
import com.garnedor.document.api.dto.generateReport.ReportGenerateCallbackMsg;
import com.garnedor.hussar.support.rmi.core.annotation.JSONBody;
import com.garnedor.hussar.support.rmi.core.annotation.Post;
import com.garnedor.hussar.support.rmi.core.annotation.Redirection;
import com.garnedor.hussar.support.rmi.core.annotation.Retry;
import com.garnedor.hussar.support.rmi.core.annotation.RmiApiClient;
import com.garnedor.hussar.support.rmi.core.annotation.Var;

/**
 * 报告生成回调 RMI 客户端，回调地址由调用方动态传入。
 */
@RmiApiClient
@Redirection(false)
public interface DocumentReportCallbackClient {

    /**
     * RmiReportCallbackNotifier discards the String this returns; only success or a thrown failure
     * matters to it.
     */
    @Post(url = "${callbackUrl}")
    @Retry(maxRetryCount = "2", maxRetryInterval = "1000", condition = CallbackRetryWhen.class)
    String notifyReportGenerated(@Var("callbackUrl") String callbackUrl,
                                 @JSONBody ReportGenerateCallbackMsg message);

    @Post(url = "${callbackUrl}")
    @Retry(maxRetryCount = "2", maxRetryInterval = "1000", condition = CallbackRetryWhen.class)
    String notifyCombinedReportGenerated(@Var("callbackUrl") String callbackUrl,
                                         @JSONBody CombineDocGenerateCallbackMsg message);
}
