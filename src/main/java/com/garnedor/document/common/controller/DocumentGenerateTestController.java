/*
 * Exposes two GET endpoints that build a GenerateReportParam from query parameters and pass it to
 * IDocumentCoreService. One uses the blocking generateReportFromTemplate, the other uses
 * generateReportFromTemplateAsync with a callback that only logs. Both fill the parameter the same
 * way and return the service's ApiResponse unchanged. A start timestamp taken before the service
 * call is shared with the log lines, so the sync path logs the total elapsed time. The async path
 * logs its immediate response and later logs the time until the callback fires.
 */
package com.garnedor.document.common.controller;

import com.alibaba.fastjson.JSON;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 一站式生成报告任务提交接口（测试）
 * <p>
 * 临时测试用。入参示例：
 * <pre>
 * GET /document/common/core/test/oneStopSync?templateId=1&docName=xx&docGroupId=dg1
 * GET /document/common/core/test/oneStopAsync?templateId=1&docName=xx&docGroupId=dg1
 * </pre>
 * 同步方法阻塞返回最终结果；异步方法立即返回，通过回调通知完成情况。
 * </p>
 */
@RestController("com.garnedor.document.common.controller.DocumentGenerateTestController")
@RequestMapping("/document/common/core/test")
@Api(tags = "一站式生成报告测试（临时）")
public class DocumentGenerateTestController {

    private static final Logger logger = LoggerFactory.getLogger(DocumentGenerateTestController.class);

    @Resource
    private IDocumentCoreService documentCoreService;

    /**
     * 一站式同步生成报告（测试）。
     *
     * @param templateId 模板ID（必填）
     * @param docName 报告名称（可选）
     * @param docGroupId 文档大类分类ID（可选）
     * @return 任务提交结果（同步方法直接返回最终结果）
     */
    @ApiOperation("[测试]一站式同步生成报告")
    @GetMapping("/oneStopSync")
    public ApiResponse<Object> oneStopSync(@RequestParam("templateId") Long templateId,
                                           @RequestParam(value = "docName", required = false) String docName,
                                           @RequestParam(value = "docGroupId", required = false) String docGroupId) {
        // A new parameter object is built per request, so nothing is shared between calls.
        GenerateReportParam param = new GenerateReportParam();
        // The required template id is stored as the business id; docName and docGroupId are null
        // when omitted and are passed on as null.
        param.setBusinessId(templateId);
        param.setDocName(docName);
        param.setDocGroupId(docGroupId);
        // Taken just before the service call, so the logged duration covers only the service work.
        long start = System.currentTimeMillis();
        ApiResponse<Object> resp = documentCoreService.generateReportFromTemplate(param);
        // The whole response is serialized with fastjson for the log; the duration is wall-clock
        // milliseconds, e.g. start 1000 and end 3500 logs 2500.
        logger.info("[测试]oneStopSync 返回 {} 耗时={}ms", JSON.toJSONString(resp), System.currentTimeMillis() - start);
        return resp;
    }

    /**
     * 一站式异步生成报告（测试）。
     *
     * @param templateId 模板ID（必填）
     * @param docName 报告名称（可选）
     * @param docGroupId 文档大类分类ID（可选）
     * @return 任务提交结果（异步方法立即返回，真正结果通过回调通知）
     */
    @ApiOperation("[测试]一站式异步生成报告")
    @GetMapping("/oneStopAsync")
    public ApiResponse<Object> oneStopAsync(@RequestParam("templateId") Long templateId,
                                            @RequestParam(value = "docName", required = false) String docName,
                                            @RequestParam(value = "docGroupId", required = false) String docGroupId) {
        GenerateReportParam param = new GenerateReportParam();
        param.setBusinessId(templateId);
        param.setDocName(docName);
        param.setDocGroupId(docGroupId);
        // Captured by the anonymous callback below; it is effectively final, which Java requires
        // for use inside the inner class.
        long start = System.currentTimeMillis();
        // The returned response only reflects the submission; the outcome is reported later
        // through onSuccess or onFail.
        ApiResponse<Object> resp = documentCoreService.generateReportFromTemplateAsync(param, new ReportGenerateCallback() {
            @Override
            public void onSuccess(Long reportId, GenerateReportParam p) {
                // Elapsed time counts from the request's start, so when the callback runs after
                // this method has returned, it includes time past the HTTP response.
                logger.info("[测试]异步生成回调 onSuccess reportId={} 距调用耗时={}ms", reportId, System.currentTimeMillis() - start);
            }

            @Override
            public void onFail(Long reportId, String msg, GenerateReportParam p) {
                // Failure is logged at warn level with the service's message; the callback's param
                // argument is not used.
                logger.warn("[测试]异步生成回调 onFail reportId={} msg={} 距调用耗时={}ms", reportId, msg, System.currentTimeMillis() - start);
            }
        });
        // Logs only the submission response, with no duration.
        logger.info("[测试]oneStopAsync 同步返回 {}", JSON.toJSONString(resp));
        return resp;
    }
}
