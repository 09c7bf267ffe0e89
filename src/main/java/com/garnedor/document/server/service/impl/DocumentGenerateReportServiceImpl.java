/*
 * Routes report-generation, dataset-construction and document-merge requests to whichever backing
 * service is wired in, and for the two async template methods also sends a completion message to a
 * caller-supplied URL. Synchronous calls convert the API parameter to the common model and
 * delegate. If the core or dataset service is absent, they return a failure response instead.
 * Async calls validate the request, check that the needed services exist, convert the parameter,
 * and pass the core service a callback. That callback is null unless both a non-blank callbackUrl
 * and a notifier are present. Callback delivery goes through sendQuietly, so a failed notification
 * is only logged.
 */
package com.garnedor.document.server.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.api.dto.common.GenerateReportParam;
import com.garnedor.document.api.dto.generateReport.AsyncCombineGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.AsyncGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateCallbackMsg;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.ReportGenerateCallbackMsg;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.document.api.service.IDocumentGenerateReportService;
import com.garnedor.document.calculate.service.DocumentGenerateService;
import com.garnedor.document.common.callback.ReportCombineGenerateCallback;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.server.callback.ReportCallbackNotifier;
import com.garnedor.document.server.converter.DocumentParamConverter;
import com.garnedor.document.server.converter.GenerateReportConverter;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * document-server 的 {@link IDocumentGenerateReportService} 实现。
 *
 * <p>报告生成委托 {@link IDocumentCoreService}，数据集构造委托 {@link DocumentGenerateService}，
 * 合并类方法委托 {@link WordDocumentGateway}；异步生成结果经 {@link ReportCallbackNotifier} 回调。
 * {@link IDocumentCoreService}、{@link DocumentGenerateService}、{@link ReportCallbackNotifier}
 * 可能未装配（为 null）。
 */
public class DocumentGenerateReportServiceImpl implements IDocumentGenerateReportService {

    /**
     * Shared by the constructor warnings and the two sendQuietly overloads.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(DocumentGenerateReportServiceImpl.class);

    /** 构造数据集不可用时的提示。 */
    private static final String DS_GENERATE_UNAVAILABLE_MSG = "当前部署未启用报告数据集构造能力";

    /**
     * Used only by replacePlaceholdersAndGenerate, which calls it without a null check.
     */
    private final IDocumentInfoService documentInfoService;
    /** 文档核心生成能力，可能未装配（为 null）。 */
    private final IDocumentCoreService documentCoreService;
    /**
     * Used only by constructDocumentDSIncrement, which returns a failure response when this is
     * null.
     */
    private final DocumentGenerateService documentGenerateService;
    /**
     * Backs the second-replace, combine and merge methods, which return its responses unchanged
     * and do not check it for null.
     */
    private final WordDocumentGateway wordDocumentGateway;
    /** 异步生成完成后的回调投递，可能未装配（为 null）。 */
    private final ReportCallbackNotifier callbackNotifier;

    /**
     * The core service and the callback notifier may arrive null. The constructor only logs a
     * warning, so the server still starts without them. The methods that use the core service,
     * and constructDocumentDSIncrement, check for null before use.
     */
    public DocumentGenerateReportServiceImpl(IDocumentInfoService documentInfoService,
                                             IDocumentCoreService documentCoreService,
                                             DocumentGenerateService documentGenerateService,
                                             WordDocumentGateway wordDocumentGateway,
                                             ReportCallbackNotifier callbackNotifier) {
        this.documentInfoService = documentInfoService;
        this.documentCoreService = documentCoreService;
        this.documentGenerateService = documentGenerateService;
        this.wordDocumentGateway = wordDocumentGateway;
        this.callbackNotifier = callbackNotifier;
        // The warning is the only effect here, so construction succeeds and each method decides
        // for itself how to handle the missing service.
        if (documentCoreService == null) {
            logger.warn("IDocumentCoreService 未装配，document-server 的报告生成能力将不可用");
        }
        if (callbackNotifier == null) {
            logger.warn("ReportCallbackNotifier 未装配（宿主可能未引入 hussar-rmi），异步生成将不发送回调");
        }
    }

    /**
     * 占位符替换并生成报告。
     *
     * <p>委托 {@link IDocumentInfoService#replacePlaceholdersAndGenerate}，将返回的 {@code JSONObject}
     * 作为 {@code Object} 返回。
     */
    @Override
    public ApiResponse<Object> replacePlaceholdersAndGenerate(Long id, Object data, boolean fullReplace) {
        // The info service returns a JSONObject payload, while the interface promises Object.
        ApiResponse<JSONObject> jsonResponse = documentInfoService.replacePlaceholdersAndGenerate(id, data, fullReplace);
        // The lambda is an identity mapping; the cast only widens the payload type so the
        // converted response fits ApiResponse<Object>.
        return GenerateReportConverter.convertResponse(jsonResponse, json -> (Object) json);
    }


    /** 增量生成报告。 */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        if (documentCoreService == null) {
            return notImplemented("generateReportIncrement");
        }
        // The API-side parameter is converted to the common model before delegation, because the
        // core service takes the common type.
        return documentCoreService.generateReportIncrement(GenerateReportConverter.toCommonGenerateReportParam(generateReportParam));
    }

    /** 增量构造报告数据集。 */
    @Override
    public ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam) {
        // 构造能力可能未装配；未启用时返回明确提示而非 NPE。
        if (documentGenerateService == null) {
            return ApiResponse.fail("当前部署未启用报告数据集构造能力");
        }
        return documentGenerateService.constructDocumentDSIncrement(GenerateReportConverter.toCommonGenerateReportParam(generateReportParam));
    }

    /** 从模板生成报告。 */
    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        if (documentCoreService == null) {
            return notImplemented("generateReportFromTemplate");
        }
        return documentCoreService.generateReportFromTemplate(GenerateReportConverter.toCommonGenerateReportParam(generateReportParam));
    }

    /**
     * 从模板一站式异步生成报告；给出 callbackUrl 时在生成结束后回调。
     */
    @Override
    public ApiResponse<Object> generateReportFromTemplateAsync(AsyncGenerateReportRequest request) {
        // The parameter check runs before the availability check, so a null request gets the
        // parameter message even on a deployment without the core service.
        if (request == null || request.getGenerateReportParam() == null) {
            return ApiResponse.fail("一站式异步生成参数不能为空");
        }
        if (documentCoreService == null) {
            return notImplemented("generateReportFromTemplateAsync");
        }
        // 通知能力不可用而调用方显式给了 callbackUrl -> 快速失败。
        if (callbackNotifier == null && hasText(request.getCallbackUrl())) {
            return ApiResponse.fail("当前部署未启用异步回调能力（未引入 hussar-rmi），无法回调 callbackUrl");
        }
        // The businessId is read from the converted parameter and captured by the callback, so the
        // callback message echoes it back to the caller.
        com.garnedor.document.common.model.GenerateReportParam commonParam = DocumentParamConverter.toCommon(request.getGenerateReportParam());
        // 任一前置缺失时 callback 为 null（仍走异步，不回调）。
        ReportGenerateCallback callback = buildReportCallback(
                request.getCallbackUrl(), request.getCallbackToken(), commonParam.getBusinessId());
        // The callback may be null here; the core service receives it as-is, and generation still
        // runs asynchronously.
        return documentCoreService.generateReportFromTemplateAsync(commonParam, callback);
    }

    /** 二次替换生成合并文档报告。 */
    @Override
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam param) {
        // Pure pass-through: no availability check and no parameter conversion.
        return wordDocumentGateway.generateReportSecondReplace(param);
    }

    /** 主子文档合并生成报告。 */
    @Override
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request) {
        // Pure pass-through to the gateway, with the API request type unchanged.
        return wordDocumentGateway.combineDocAndGenerateReport(request);
    }

    /**
     * 主子文档合并并从模板生成报告。
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param) {
        if (documentCoreService == null) {
            return notImplemented("combineDocAndGenerateReportFromTemplate");
        }
        // Uses a dedicated converter for the combine-from-template parameter, unlike the
        // single-template methods.
        return documentCoreService.combineDocAndGenerateReportFromTemplate(GenerateReportConverter.toCommonCombineFromTemplateParam(param));
    }

    /**
     * 主子文档合并并从模板一站式异步生成报告；给出 callbackUrl 时在生成结束后回调。
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(AsyncCombineGenerateReportRequest request) {
        // The checks follow the same order as generateReportFromTemplateAsync: parameters, then
        // the core service, then callback capability.
        if (request == null || request.getCombineParam() == null) {
            return ApiResponse.fail("主子文档合并一站式异步生成参数不能为空");
        }
        if (documentCoreService == null) {
            return notImplemented("combineDocAndGenerateReportFromTemplateAsync");
        }
        if (callbackNotifier == null && hasText(request.getCallbackUrl())) {
            return ApiResponse.fail("当前部署未启用异步回调能力（未引入 hussar-rmi），无法回调 callbackUrl");
        }
        // The targetDocId is taken after conversion and captured so both callback outcomes report
        // which main document was used.
        com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam commonParam = DocumentParamConverter.toCommon(request.getCombineParam());
        // 回调消息携带主文档 targetDocId。
        ReportCombineGenerateCallback callback = buildCombineCallback(
                request.getCallbackUrl(), request.getCallbackToken(), commonParam.getTargetDocId());
        return documentCoreService.combineDocAndGenerateReportFromTemplateAsync(commonParam, callback);
    }

    /**
     * 合并文档。
     */
    @Override
    public ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId, String mergeType) {
        // Merge arguments are forwarded unchanged; any validation of the ids or merge type is left
        // to the gateway.
        return wordDocumentGateway.mergeDocument(mergeIds, targetDocId, mergeType);
    }

    /**
     * 合并区域文档。
     */
    @Override
    public ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest request) {
        // Forwarded unchanged to the gateway.
        return wordDocumentGateway.mergeAreaDocument(request);
    }

    /**
     * 获取合并编辑区域的json信息。
     */

    @Override
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId) {
        // Forwarded unchanged to the gateway.
        return wordDocumentGateway.getCombineAreaJson(docId);
    }

    /**
     * 构造报告生成结果回调。callbackUrl 为空或无通知能力 -> 返回 null（不回调）。
     */
    private ReportGenerateCallback buildReportCallback(String callbackUrl, String callbackToken, Long businessId) {
        // Returning null tells the core service to run without notification. In the async paths, a
        // non-blank URL with no notifier has already been rejected before this point.
        if (!hasText(callbackUrl) || callbackNotifier == null) {
            return null;
        }
        // The anonymous callback captures the URL, token and businessId; the param argument passed
        // to its methods is not read.
        return new ReportGenerateCallback() {
            @Override
            public void onSuccess(Long reportId, com.garnedor.document.common.model.GenerateReportParam param) {
                // The success message leaves errorMsg unset. Its timestamp is taken when
                // generation finishes, not when the request arrived.
                ReportGenerateCallbackMsg msg = new ReportGenerateCallbackMsg();
                msg.setReportId(reportId);
                msg.setSuccess(true);
                msg.setBusinessId(businessId);
                msg.setCallbackToken(callbackToken);
                msg.setTimestamp(System.currentTimeMillis());
                sendQuietly(callbackUrl, msg);
            }

            @Override
            public void onFail(Long reportId, String errMsg, com.garnedor.document.common.model.GenerateReportParam param) {
                // The failure message carries the core service's errMsg along with the same id,
                // token and businessId as the success message.
                ReportGenerateCallbackMsg msg = new ReportGenerateCallbackMsg();
                msg.setReportId(reportId);
                msg.setSuccess(false);
                msg.setErrorMsg(errMsg);
                msg.setBusinessId(businessId);
                msg.setCallbackToken(callbackToken);
                msg.setTimestamp(System.currentTimeMillis());
                sendQuietly(callbackUrl, msg);
            }
        };
    }

    /** 构造主子文档合并生成结果回调；callback 可为 null（语义同上）。 */
    private ReportCombineGenerateCallback buildCombineCallback(String callbackUrl, String callbackToken, Long targetDocId) {
        if (!hasText(callbackUrl) || callbackNotifier == null) {
            return null;
        }
        // This mirrors buildReportCallback, but it captures targetDocId instead of businessId and
        // reports the newDocId it is given.
        return new ReportCombineGenerateCallback() {
            @Override
            public void onSuccess(Long newDocId, com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam param) {
                // On success, only newDocId, targetDocId, the flag, the token and the timestamp
                // are set.
                CombineDocGenerateCallbackMsg msg = new CombineDocGenerateCallbackMsg();
                msg.setNewDocId(newDocId);
                msg.setTargetDocId(targetDocId);
                msg.setSuccess(true);
                msg.setCallbackToken(callbackToken);
                msg.setTimestamp(System.currentTimeMillis());
                sendQuietly(callbackUrl, msg);
            }

            @Override
            public void onFail(Long newDocId, String errMsg, com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam param) {
                // The failure message adds errMsg, and every other field is filled the same way as
                // on success.
                CombineDocGenerateCallbackMsg msg = new CombineDocGenerateCallbackMsg();
                msg.setNewDocId(newDocId);
                msg.setTargetDocId(targetDocId);
                msg.setSuccess(false);
                msg.setErrorMsg(errMsg);
                msg.setCallbackToken(callbackToken);
                msg.setTimestamp(System.currentTimeMillis());
                sendQuietly(callbackUrl, msg);
            }
        };
    }

    /**
     * 投递回调并隔离异常：回调失败不应回滚已生成的产物，故吞异常仅记日志。
     */
    private void sendQuietly(String callbackUrl, ReportGenerateCallbackMsg msg) {
        // The notifier is non-null whenever this runs, because callbacks are only built when it
        // exists.
        try {
            callbackNotifier.notifyReportGenerated(callbackUrl, msg);
        } catch (Throwable t) {
            // Passing the throwable as the last argument after the placeholders makes SLF4J log
            // its stack trace.
            logger.error("报告生成结果回调异常（已忽略，不回滚产物），reportId={} success={}",
                    msg.getReportId(), msg.isSuccess(), t);
        }
    }

    /**
     * This overload is chosen at compile time by the message type and routes to the
     * combined-report notifier method.
     */
    private void sendQuietly(String callbackUrl, CombineDocGenerateCallbackMsg msg) {
        try {
            callbackNotifier.notifyCombinedReportGenerated(callbackUrl, msg);
        } catch (Throwable t) {
            logger.error("合并生成结果回调异常（已忽略，不回滚产物），newDocId={} success={}",
                    msg.getNewDocId(), msg.isSuccess(), t);
        }
    }

    /**
     * False for null, for "" and for strings made only of characters trimmed by String.trim. For
     * example, " \t " gives false, while " a " gives true.
     */
    private static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /**
     * The generic return type lets one helper fit methods whose responses carry different payload
     * types. The message names the calling method.
     */
    private static <T> ApiResponse<T> notImplemented(String methodName) {
        return ApiResponse.fail("document-server 尚未接入本地能力: " + methodName);
    }
}
