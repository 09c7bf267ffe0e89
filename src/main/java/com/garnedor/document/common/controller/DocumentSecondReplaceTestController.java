/*
 * Offers sync and async POST endpoints that pass a JSON-bound GenerateReportSecondReplaceParam to
 * IDocumentCoreService's second-replace methods. Both paths give the service a callback from
 * createCallback, labelled 同步 or 异步 so their log lines can be told apart, together with the start
 * timestamp each request captured. Each endpoint logs the service's response and returns it as it
 * is.
 */
package com.garnedor.document.common.controller;

import com.alibaba.fastjson.JSON;
import com.garnedor.document.common.callback.ReportSecondReplaceCallback;
import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 合并文档报告二次替换接口（测试）。
 */
@RestController("com.garnedor.document.common.controller.DocumentSecondReplaceTestController")
@RequestMapping("/document/common/core/test/secondReplace")
@Api(tags = "合并文档报告二次替换测试（临时）")
public class DocumentSecondReplaceTestController {

    private static final Logger logger = LoggerFactory.getLogger(DocumentSecondReplaceTestController.class);

    @Resource
    private IDocumentCoreService documentCoreService;

    /**
     * 同步执行二次替换。
     *
     * @param param 二次替换参数
     * @return 执行结果
     */
    @ApiOperation("[测试]同步执行合并文档报告二次替换")
    @PostMapping("/sync")
    public ApiResponse<Object> sync(@RequestBody GenerateReportSecondReplaceParam param) {
        // Taken before the call and handed to the callback, so the callback's elapsed time counts
        // from this point.
        long start = System.currentTimeMillis();
        // Even the sync path passes a callback; its log lines carry the 同步 label.
        ApiResponse<Object> response = documentCoreService.generateReportSecondReplace(param,
                createCallback("同步", start));
        logger.info("[测试]同步二次替换返回 {}", JSON.toJSONString(response));
        return response;
    }

    /**
     * 异步执行二次替换。
     *
     * @param param 二次替换参数
     * @return 异步提交结果
     */
    @ApiOperation("[测试]异步执行合并文档报告二次替换")
    @PostMapping("/async")
    public ApiResponse<Object> async(@RequestBody GenerateReportSecondReplaceParam param) {
        // Captured per request, so concurrent async submissions each time themselves
        // independently.
        long start = System.currentTimeMillis();
        ApiResponse<Object> response = documentCoreService.generateReportSecondReplaceAsync(param,
                createCallback("异步", start));
        // Logs only the immediate submission response; completion is reported through the
        // callback.
        logger.info("[测试]异步二次替换同步返回 {}", JSON.toJSONString(response));
        return response;
    }

    /**
     * 构造测试回调。
     *
     * @param type 调用类型
     * @param start 开始时间戳
     * @return 回调实例
     */
    private ReportSecondReplaceCallback createCallback(String type, long start) {
        // Both type and start are parameters captured by the anonymous class, so each request gets
        // its own label and timing and no state is shared between calls.
        return new ReportSecondReplaceCallback() {
            @Override
            public void onSuccess(Long reportId, GenerateReportSecondReplaceParam p) {
                // The full param is serialized with fastjson into the log line, with milliseconds
                // since start, e.g. start 2000 and callback at 2750 logs 750.
                logger.info("[测试]{}二次替换回调 onSuccess reportId={} 耗时={}ms param={}",
                        type, reportId, System.currentTimeMillis() - start, JSON.toJSONString(p));
            }

            @Override
            public void onFail(Long reportId, String msg, GenerateReportSecondReplaceParam p) {
                // Failure goes to warn level with the service's message and the same timing and
                // param details as success.
                logger.warn("[测试]{}二次替换回调 onFail reportId={} msg={} 耗时={}ms param={}",
                        type, reportId, msg, System.currentTimeMillis() - start, JSON.toJSONString(p));
            }
        };
    }
}
