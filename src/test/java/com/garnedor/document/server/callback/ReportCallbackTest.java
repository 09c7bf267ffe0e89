/*
 * Runs the async generate and combine calls of the report service with a mocked core service that
 * fires its callback at once. The notifier then posts the outcome as JSON to a local listener. The
 * listener stores each body in a queue and answers with the next queued status, so a test can
 * force a server error and count the posts. Each test gets a fresh listener on a free port.
 */
package com.garnedor.document.server.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.api.dto.common.GenerateReportParam;
import com.garnedor.document.api.dto.generateReport.AsyncCombineGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.AsyncGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.callback.ReportCombineGenerateCallback;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.document.server.DocumentServerHttpTest;
import com.garnedor.document.server.config.RemoteDocumentServerAutoConfiguration;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.document.server.service.impl.DocumentGenerateReportServiceImpl;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Async generation posts its result to the caller's callback URL, here a listener started by the
 * test. Generation itself sits behind the licence check, so the core service is stood in for by one
 * that calls the callback as the generation does when it ends.
 */
class ReportCallbackTest extends DocumentServerHttpTest {

    /**
     * The notifier bean is passed into each service built by hand, and this bean does the posting.
     */
    @Autowired
    private ReportCallbackNotifier reportCallbackNotifier;

    @Autowired
    @Qualifier(RemoteDocumentServerAutoConfiguration.WORD_GATEWAY_BEAN_NAME)
    private WordDocumentGateway wordDocumentGateway;

    /**
     * Started before each test and stopped after it, so a listener is never shared between tests.
     */
    private HttpServer listener;
    /**
     * Holds the request bodies in the order they arrived, and the assertions read it.
     */
    private final BlockingQueue<String> arrived = new LinkedBlockingQueue<>();
    /**
     * Holds the statuses to answer with, one per request; once it is empty every request gets 200.
     */
    private final BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();

    @BeforeEach
    void startListener() throws Exception {
        // Port 0 lets the system pick a free port; callbackUrl reads back the port that was
        // actually bound.
        listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        listener.createContext("/cb", exchange -> {
            arrived.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Integer status = statuses.poll();
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status == null ? 200 : status, -1);
            exchange.close();
        });
        listener.start();
    }

    @AfterEach
    void stopListener() {
        listener.stop(0);
    }

    private String callbackUrl() {
        return "http://127.0.0.1:" + listener.getAddress().getPort() + "/cb";
    }

    @Test
    void generatedReportIsPostedToTheCallbackUrl() {
        IDocumentCoreService core = mock(IDocumentCoreService.class);
        // The answer calls onSuccess before it returns. The assertions poll the queue without
        // waiting, so they rely on the post having finished before the service call returns.
        when(core.generateReportFromTemplateAsync(any(), any())).thenAnswer(invocation -> {
            invocation.getArgument(1, ReportGenerateCallback.class).onSuccess(77L, invocation.getArgument(0));
            return ApiResponse.success(77L);
        });
        // The service gets the mocked core, the Word gateway and the real notifier; its first and
        // third arguments are null.
        DocumentGenerateReportServiceImpl service = new DocumentGenerateReportServiceImpl(null, core, null, wordDocumentGateway, reportCallbackNotifier);
        GenerateReportParam param = new GenerateReportParam();
        param.setBusinessId(5L);
        AsyncGenerateReportRequest request = new AsyncGenerateReportRequest();
        request.setGenerateReportParam(param);
        request.setCallbackUrl(callbackUrl());
        request.setCallbackToken("tok");

        assertEquals(77L, service.generateReportFromTemplateAsync(request).getData());
        // The posted message carries the report id given to onSuccess, the business id taken from
        // the request's parameters, the success flag and the caller's token.
        JSONObject message = JSON.parseObject(arrived.poll());
        assertEquals(77L, message.getLongValue("reportId"));
        assertEquals(5L, message.getLongValue("businessId"));
        assertTrue(message.getBooleanValue("success"));
        assertEquals("tok", message.getString("callbackToken"));
    }

    @Test
    void failedCombineIsPostedAgainAfterAServerError() {
        IDocumentCoreService core = mock(IDocumentCoreService.class);
        when(core.combineDocAndGenerateReportFromTemplateAsync(any(), any())).thenAnswer(invocation -> {
            // The failure reaches the notifier through onFail with id 8 and the error text, the
            // same way the generation reports a failure.
            invocation.getArgument(1, ReportCombineGenerateCallback.class).onFail(8L, "合并失败", invocation.getArgument(0));
            return ApiResponse.success(8L);
        });
        DocumentGenerateReportServiceImpl service = new DocumentGenerateReportServiceImpl(null, core, null, wordDocumentGateway, reportCallbackNotifier);
        CombineDocGenerateReportFromTemplateParam param = new CombineDocGenerateReportFromTemplateParam();
        param.setTargetDocId(3L);
        AsyncCombineGenerateReportRequest request = new AsyncCombineGenerateReportRequest();
        request.setCombineParam(param);
        request.setCallbackUrl(callbackUrl());
        // Only the first request gets 503, and the next one falls back to 200. Exactly two posts
        // are therefore expected: the failed one and a single retry.
        statuses.add(503);

        service.combineDocAndGenerateReportFromTemplateAsync(request);
        assertEquals(2, arrived.size(), "sent once more after the 503");
        String first = arrived.poll();
        // The retry resends the same body unchanged.
        assertEquals(first, arrived.poll());
        JSONObject message = JSON.parseObject(first);
        assertFalse(message.getBooleanValue("success"));
        // The id passed to onFail is reported as newDocId, while targetDocId comes from the
        // combine parameters.
        assertEquals(8L, message.getLongValue("newDocId"));
        assertEquals(3L, message.getLongValue("targetDocId"));
        assertEquals("合并失败", message.getString("errorMsg"));
    }

    @Test
    void callbackUrlWithoutNotifierIsRefused() {
        AsyncGenerateReportRequest request = new AsyncGenerateReportRequest();
        request.setGenerateReportParam(new GenerateReportParam());
        request.setCallbackUrl(callbackUrl());
        DocumentGenerateReportServiceImpl service = new DocumentGenerateReportServiceImpl(
                null, mock(IDocumentCoreService.class), null, wordDocumentGateway, null);
        assertFalse(service.generateReportFromTemplateAsync(request).isSuccess());
        assertTrue(arrived.isEmpty());
    }
}
