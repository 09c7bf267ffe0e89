/*
 * Routes report-generation, second-replace and document-combine requests to a document handler
 * chosen by report type, and refreshes a dataset's stored return-value structure. Each public
 * generation method follows the same order: license check, parameter check, type lookup for the
 * document id, then `DocumentFactory.get` returns the handler that does the real work. The async
 * variants create or copy a document synchronously and return its id at once. A background task
 * submitted through `HussarDocumentThreadUtil` then fills or merges that document, rolls it back
 * on failure and reports the outcome only through the supplied callback. The dataset method reads
 * the stored JSON, runs the dataset's API through the engine, and writes the new type and
 * properties back into the same JSON.
 */
package com.garnedor.document.common.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.callback.ReportCombineGenerateCallback;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.callback.ReportSecondReplaceCallback;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.document.common.util.HussarDocumentThreadUtil;
import com.garnedor.document.common.util.JsonStructureUtil;
import com.garnedor.hussar.dataset.dto.DataSetInfoDto;
import com.garnedor.hussar.dataset.model.DataSetCommonParam;
import com.garnedor.hussar.dataset.model.DataSetCondition;
import com.garnedor.hussar.dataset.model.WordDataSetInfo;
import com.garnedor.hussar.dataset.service.IDataSetEngineService;
import com.garnedor.hussar.dataset.service.IDataSetService;
import com.garnedor.hussar.dataset.vo.DataSetExecuteVO;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.query.dto.SuperQueryConditionDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 文档服务实现类--DocumentCoreServiceImpl
 * </p>
 */
@Service("com.garnedor.document.common.service.impl.DocumentCoreServiceImpl")
public class DocumentCoreServiceImpl implements IDocumentCoreService {

    private static final Logger logger = LoggerFactory.getLogger(DocumentCoreServiceImpl.class);

    /**
     * Supplies the type records for a document id; every dispatch below uses only the first
     * record's report type.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    @Resource
    private IDataSetService dataSetService;

    /**
     * Injected lazily, so Spring hands over a proxy and the engine bean is resolved on first use,
     * which is inside `getNewReturnValue`.
     */
    @Resource
    @Lazy
    private IDataSetEngineService dataSetEngineService;

    /**
     * <p>
     * 根据业务ID 生成 报告文档
     * </p>
     *
     */
    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        // The license check runs before any parameter is read, so an unlicensed call fails without
        // touching storage or handlers.
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // Both a null parameter object and a missing business id end here with the same message.
        if (HussarUtils.isEmpty(generateReportParam) || HussarUtils.isEmpty(generateReportParam.getBusinessId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long docId = generateReportParam.getBusinessId();
        if (HussarUtils.isNotEmpty(docId)) {
            // When several type records exist for the id, only index 0 decides the type name, and
            // that name selects the handler from `DocumentFactory`.
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()) {
                String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
                return DocumentFactory.get(type).generateReport(generateReportParam);
            }
        }
        // Reached when the id has no type records, so an unknown id and an unsupported type give
        // the same answer.
        return ApiResponse.fail("不支持的报告类型！");
    }

    /**
     * <p>
     * 根据业务ID 增量生成 报告
     * </p>
     *
     */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(generateReportParam) || HussarUtils.isEmpty(generateReportParam.getBusinessId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long docId = generateReportParam.getBusinessId();
        if (HussarUtils.isNotEmpty(docId)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()) {
                String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
                // Same lookup as `generateReport`, but the handler's incremental generation is
                // called and its response is returned unchanged.
                return DocumentFactory.get(type).generateReportIncrement(generateReportParam);
            }
        }
        return ApiResponse.fail("不支持的报告类型！");
    }

    /**
     * 从模板生成报告文档
     *
     */
    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(generateReportParam) || HussarUtils.isEmpty(generateReportParam.getBusinessId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long docId = generateReportParam.getBusinessId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        ApiResponse<Object> result;
        try {
            // Unlike `generateReport`, a handler exception is turned into a failed response
            // carrying the exception message.
            result = DocumentFactory.get(type).generateReportFromTemplate(generateReportParam);
        } catch (Exception e) {
            return ApiResponse.fail("生成报告失败：" + e.getMessage());
        }
        // A null result becomes a generic failure. A failed result, or a successful one with empty
        // data, is passed back exactly as the handler built it.
        if (result == null || !result.isSuccess() || HussarUtils.isEmpty(result.getData())) {
            return result == null ? ApiResponse.fail("生成报告失败") : result;
        }
        // 文档生成成功，返回新生成的报告文档id
        Long reportId = parseReportId(result.getData());
        // The handler's data is normalized to a Long id. A data value such as "abc" cannot be
        // parsed, so a successful generation is reported as failed here.
        if (reportId == null) {
            return ApiResponse.fail("生成报告失败：返回的报告id无法解析");
        }
        return ApiResponse.success(reportId);
    }

    /**
     * 生成失败通知；callback 为空则忽略；异常不再向外抛出。
     */
    private void notifyGenerateFail(ReportGenerateCallback callback, Long reportId, String msg, GenerateReportParam generateReportParam) {
        // A null callback means the caller did not ask for notification. Exceptions from `onFail`
        // are swallowed without logging, so the caller's failure path always finishes.
        if (callback == null) {
            return;
        }
        try {
            callback.onFail(reportId, msg, generateReportParam);
        } catch (Exception ignore) {
            // 回调异常不影响主流程
        }
    }

    /**
     * 将返回数据解析为Long类型的报告id，无法解析时返回null
     */
    private Long parseReportId(Object data) {
        // A Long is returned as the same object with no conversion.
        if (data instanceof Long) {
            return (Long) data;
        }
        if (data instanceof Number) {
            // Other numeric types are narrowed with `longValue`: Integer 42 gives 42L, Double 42.9
            // gives 42L, because the fraction is truncated.
            return ((Number) data).longValue();
        }
        try {
            // Strings are parsed as decimal integers: "123" gives 123. "12.5" or null (which
            // `String.valueOf` turns into "null") throws and yields null.
            return Long.valueOf(String.valueOf(data));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 一站式异步生成报告文档
     * 同步预建报告文档后，由后台线程填充内容，接口立即返回预建的报告id，生成结果通过回调通知。
     */
    @Override
    public ApiResponse<Object> generateReportFromTemplateAsync(GenerateReportParam generateReportParam, ReportGenerateCallback callback) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(generateReportParam) || HussarUtils.isEmpty(generateReportParam.getBusinessId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        // Here the business id is the template to build from, not an existing report.
        Long templateId = generateReportParam.getBusinessId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(templateId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        // 获取对应类型的文档处理器
        CommonDocumentInterface product = DocumentFactory.get(type);
        // 1. 预建报告文档（同步，失败可回溯）
        Long reportId;
        try {
            // docName优先取调用方传入的入参，为空时回退为模板名
            String preBuildName = HussarUtils.isNotEmpty(generateReportParam.getDocName())
                    ? generateReportParam.getDocName()
                    : infoList.get(0).getReportName();
            // Creates the empty report synchronously, so its id exists before any background work
            // starts. For example, a docName of "Q3" wins over the template name, and a blank
            // docName falls back to the template's report name.
            reportId = product.preCreateReportFromTemplate(templateId, preBuildName, generateReportParam.getDocGroupId());
        } catch (Exception e) {
            // 预建失败没有 reportId，无需回溯预建文档，仅回调通知
            notifyGenerateFail(callback, null, "预建报告文档失败：" + e.getMessage(), generateReportParam);
            return ApiResponse.fail("预建报告文档失败：" + e.getMessage());
        }
        // A zero or negative id counts as a failed pre-create. The callback gets a null id because
        // nothing was created that could be rolled back.
        if (reportId == null || reportId <= 0) {
            notifyGenerateFail(callback, null, "预建报告文档失败", generateReportParam);
            return ApiResponse.fail("预建报告文档失败");
        }
        // 2. 构造异步填充入参：将业务文档id换成预建的文档id
        GenerateReportParam asyncParam = new GenerateReportParam();
        // The fill step must work on the pre-created copy, so its id replaces the template id as
        // business id. Only input params, custom params, docName and docGroupId are carried over
        // to the new object.
        asyncParam.setBusinessId(reportId);
        asyncParam.setInputParam(generateReportParam.getInputParam());
        asyncParam.setCustomParams(generateReportParam.getCustomParams());
        // 同步把 docName / docGroupId 带给异步填充
        asyncParam.setDocName(generateReportParam.getDocName());
        asyncParam.setDocGroupId(generateReportParam.getDocGroupId());
        // `reportId` is assigned inside a try block and so is not effectively final; this copy is
        // what the lambda captures.
        Long finalReportId = reportId;
        // 3. 提交异步任务，立即返回预建的reportId
        try {
            // The task receives both the rewritten parameter for the handler and the caller's
            // original parameter, which is what every callback sees.
            HussarDocumentThreadUtil.executeDesignTask(() -> executeAsyncGenerate(product, type, finalReportId, asyncParam, generateReportParam, callback));
        } catch (Exception e) {
            // 任务提交失败，异步填充不会执行，需回溯预建文档并回调通知失败
            String msg = "提交异步生成任务失败：" + e.getMessage();
            logger.error("一站式异步生成-提交任务异常，reportId={}", reportId, e);
            // Rollback runs before the failure callback, so by the time `onFail` sees this id the
            // pre-created document has already been removed.
            rollbackAsyncGenerate(product, reportId);
            notifyGenerateFail(callback, reportId, msg + "，已回滚预建文档", generateReportParam);
            return ApiResponse.fail(msg);
        }
        // Success here only means the task was queued. Whether the fill worked is reported only
        // through the callback.
        return ApiResponse.success(reportId);
    }

    /**
     * 在后台线程中执行填充生成：只有真正生成成功，才回调成功；
     * 生成失败或抛异常，先回溯删除预建文档后再回调通知失败。
     *
     * @param product 当前文档处理器
     * @param type 文档类型名称
     * @param reportId 预建的报告文档id
     * @param asyncParam 异步填充所用的入参
     * @param originParam 调用方原始入参（用于回调上下文）
     * @param callback 业务回调（可为空）
     */
    private void executeAsyncGenerate(CommonDocumentInterface product, String type, Long reportId,
                                     GenerateReportParam asyncParam, GenerateReportParam originParam,
                                     ReportGenerateCallback callback) {
        // Runs on the background thread. Every path ends in the success callback or in rollback
        // plus failure callback, and no exception escapes the task.
        try {
            ApiResponse<Object> result = product.fillPreCreatedReport(asyncParam);
            if (result != null && result.isSuccess()) {
                // 生成成功，回调成功并传入对应文档id
                Long successId = parseReportId(result.getData());
                if (callback != null) {
                    // `onSuccess` is inside the try. If it throws, the catch below rolls back a
                    // report that was filled successfully and then calls `onFail`.
                    callback.onSuccess(successId != null ? successId : reportId, originParam);
                }
                return;
            }
            // 生成失败：先回溯预建文档，再回调失败
            String msg = result == null ? "生成报告失败" : result.getMsg();
            logger.error("一站式异步生成失败，准备回滚预建文档，type={} reportId={} msg={}", type, reportId, msg);
            rollbackAsyncGenerate(product, reportId);
            notifyGenerateFail(callback, reportId, msg, originParam);
        } catch (Exception e) {
            logger.error("一站式异步生成异常，准备回滚预建文档，type={} reportId={}", type, reportId, e);
            rollbackAsyncGenerate(product, reportId);
            notifyGenerateFail(callback, reportId, "异步生成报告失败：" + e.getMessage(), originParam);
        }
    }

    /**
     * 回滚预建的报告文档，异常不再向外抛出
     */
    private void rollbackAsyncGenerate(CommonDocumentInterface product, Long reportId) {
        try {
            // The boolean result is only logged. Neither a false result nor an exception reaches
            // the caller or changes the callback that follows.
            boolean rollbackSuccess = product.rollbackPreCreatedReport(reportId);
            logger.warn("一站式异步生成已回滚预建文档，reportId={} success={}", reportId, rollbackSuccess);
        } catch (Exception e) {
            logger.error("一站式异步生成回滚预建文档异常，reportId={}", reportId, e);
        }
    }

    /**
     * 合并文档报告二次替换
     * <p>
     * 仅支持 Word 类型报告，结果通过回调通知调用方。
     *
     */
    @Override
    public ApiResponse<Object> generateReportSecondReplace(GenerateReportSecondReplaceParam param, ReportSecondReplaceCallback callback) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // Second replace works on an existing report, so `docId` names the document itself and
        // nothing is created or rolled back.
        if (HussarUtils.isEmpty(param) || HussarUtils.isEmpty(param.getDocId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long reportId = param.getDocId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(reportId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        // 仅支持Word模板、Word报告
        if (!isWordType(type)) {
            String msg = "合并文档报告二次替换仅支持Word文档";
            // From this point failures also reach the callback. The earlier checks (license,
            // missing id, no type record) return a failure without calling it.
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        CommonDocumentInterface product;
        try {
            // The handler is fetched inside a try so a factory exception becomes a failure
            // callback plus a failed response instead of propagating.
            product = DocumentFactory.get(type);
        } catch (Exception e) {
            String msg = "获取Word文档处理器失败：" + e.getMessage();
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        // 执行二次替换并按结果回调
        return executeSecondReplace(product, reportId, param, callback);
    }

    /**
     * 合并文档报告二次替换（异步）
     * <p>
     * 后台线程执行替换，接口本身立即返回。结果只能通过回调通知
     *
     */
    @Override
    public ApiResponse<Object> generateReportSecondReplaceAsync(GenerateReportSecondReplaceParam param, ReportSecondReplaceCallback callback) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(param) || HussarUtils.isEmpty(param.getDocId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long reportId = param.getDocId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(reportId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        // 仅支持Word模板、Word报告
        if (!isWordType(type)) {
            String msg = "合并文档报告二次替换仅支持Word文档";
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        CommonDocumentInterface product;
        try {
            product = DocumentFactory.get(type);
        } catch (Exception e) {
            String msg = "获取Word文档处理器失败：" + e.getMessage();
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        // The background task gets its own copy of the parameters, so the caller may reuse or
        // change `param` after this returns.
        GenerateReportSecondReplaceParam asyncParam = copySecondReplaceParam(param);
        try {
            // The response returned by `executeSecondReplace` is dropped on this thread; the
            // callback is the only channel for the result.
            HussarDocumentThreadUtil.executeDesignTask(() -> executeSecondReplace(product, reportId, asyncParam, callback));
        } catch (Exception e) {
            String msg = "提交合并文档报告二次替换任务失败：" + e.getMessage();
            // Nothing was written yet, so submission failure only notifies; the callback receives
            // the caller's original parameter rather than the copy.
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        // 立即返回报告id
        return ApiResponse.success(reportId);
    }

    /**
     * 执行二次替换：只有真正替换成功，才回调成功；
     * 失败时回调告知失败原因
     */
    private ApiResponse<Object> executeSecondReplace(CommonDocumentInterface product, Long reportId, GenerateReportSecondReplaceParam param, ReportSecondReplaceCallback callback) {
        ApiResponse<Object> result;
        try {
            // Shared by the sync and async entry points; the sync caller receives the returned
            // response, the async task discards it.
            result = product.generateReportSecondReplace(param);
        } catch (Exception e) {
            String msg = "合并文档报告二次替换失败：" + e.getMessage();
            logger.error("合并文档报告二次替换异常，reportId={}", reportId, e);
            notifySecondReplaceFail(callback, reportId, msg, param);
            return ApiResponse.fail(msg);
        }
        // Success is reported only when the handler returns a non-null successful response.
        if (result != null && result.isSuccess()) {
            try {
                // 成功回调抛异常时，通知失败并返回失败结果（替换内容已生效）
                if (callback != null) {
                    // The replacement is already stored when this runs, and no rollback exists for
                    // second replace, so a throwing `onSuccess` leads to an `onFail` for content
                    // that was in fact updated.
                    callback.onSuccess(reportId, param);
                }
                return ApiResponse.success(reportId);
            } catch (Exception e) {
                // The same callback object gets `onFail` right after its `onSuccess` threw, so a
                // callback implementation may see both calls for one request.
                String msg = "二次替换已完成，但成功回调执行失败，原报告内容已更新：" + e.getMessage();
                logger.error("合并文档报告二次替换成功回调异常，reportId={}", reportId, e);
                notifySecondReplaceFail(callback, reportId, msg, param);
                return ApiResponse.fail(msg);
            }
        }
        String msg = result == null ? "合并文档报告二次替换失败" : result.getMsg();
        notifySecondReplaceFail(callback, reportId, msg, param);
        // For a non-null failed result the handler's own response, with its code and message, is
        // returned as is; only a null result gets a newly built failure.
        return result == null ? ApiResponse.fail(msg) : result;
    }

    /**
     * 二次替换失败通知；callback 为空则忽略；异常不再向外抛出。
     */
    private void notifySecondReplaceFail(ReportSecondReplaceCallback callback, Long reportId, String msg, GenerateReportSecondReplaceParam param) {
        if (callback == null) {
            return;
        }
        try {
            // Unlike `notifyGenerateFail`, a throwing failure callback is logged here before it is
            // swallowed.
            callback.onFail(reportId, msg, param);
        } catch (Exception e) {
            logger.error("合并文档报告二次替换失败回调异常，reportId={}", reportId, e);
        }
    }

    /**
     * 浅拷贝二次替换入参对象交给后台线程使用，避免调用方复用入参对象时与后台线程产生数据竞争。
     * inputParams 独立拷贝一份；为 null 时退化为空 Map。
     */
    private GenerateReportSecondReplaceParam copySecondReplaceParam(GenerateReportSecondReplaceParam param) {
        // Only `docId` and `inputParams` are set on the copy.
        GenerateReportSecondReplaceParam result = new GenerateReportSecondReplaceParam();
        result.setDocId(param.getDocId());
        // `new HashMap` copies the top-level entries only, so values inside the map are still the
        // objects the caller passed. A null map becomes empty so the handler never receives null.
        result.setInputParams(param.getInputParams() == null ? new HashMap<>() : new HashMap<>(param.getInputParams()));
        return result;
    }

    /**
     * Only the Word template and Word report type names pass. Calling `equals` on the constants
     * means a null type gives false instead of throwing.
     */
    private boolean isWordType(String type) {
        return DocumentType.WORD_MODEL.getTypeName().equals(type)
                || DocumentType.WORD_REPORT.getTypeName().equals(type);
    }

    /**
     * 复制主子文档模板后合并文档并生成报告（一站式接口，同步）
     *
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(param) || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        // The target id is treated as a template that is copied first; the merge itself then runs
        // on the copy.
        Long templateId = param.getTargetDocId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(templateId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        // 仅支持Word模板、Word报告
        if (!isWordType(type)) {
            return ApiResponse.fail("主子文档合并一站式接口仅支持Word文档");
        }
        CommonDocumentInterface product;
        try {
            product = DocumentFactory.get(type);
        } catch (Exception e) {
            return ApiResponse.fail("获取Word文档处理器失败：" + e.getMessage());
        }
        // 1. 先复制模板文档，得到新的目标文档id
        Long newDocId;
        try {
            // The copy is created synchronously with the caller's docName and docGroupId. An
            // exception here means there is nothing to roll back.
            newDocId = product.copyDocument(templateId, param.getDocName(), param.getDocGroupId());
        } catch (Exception e) {
            // 复制失败尚未产生新副本，无需回溯
            logger.error("主子文档合并一站式-复制目标文档异常，templateId={}", templateId, e);
            return ApiResponse.fail("复制目标文档失败：" + e.getMessage());
        }
        // A null or non-positive id counts as a failed copy, and nothing is rolled back for it.
        if (newDocId == null || newDocId <= 0) {
            return ApiResponse.fail("复制目标文档失败");
        }
        CombineDocGenerateReportFromTemplateParam mergedParam = copyCombineParamWithTarget(param, newDocId);
        // A null callback makes `executeCombine` skip every notification; a failure still deletes
        // the copy before returning.
        return executeCombine(product, newDocId, mergedParam, param, null);
    }

    /**
     * 合并子文档到已存在的目标文档并生成报告（同步）
     *
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReport(CombineDocGenerateReportParam param) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(param) || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long docId = param.getTargetDocId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        if (!isWordType(type)) {
            return ApiResponse.fail("主子文档合并接口仅支持Word文档");
        }
        CommonDocumentInterface product;
        try {
            product = DocumentFactory.get(type);
        } catch (Exception e) {
            return ApiResponse.fail("获取Word文档处理器失败：" + e.getMessage());
        }
        try {
            // The caller's parameter goes to the handler directly, with no copy and no rollback,
            // because the target document already existed before this call.
            return product.combineDocAndGenerateReport(param);
        } catch (Exception e) {
            logger.error("主子文档合并生成报告-合并生成异常，targetDocId={}", docId, e);
            return ApiResponse.fail("合并文档并生成报告失败：" + e.getMessage());
        }
    }

    /**
     * 复制主子文档模板后合并文档并生成报告（一站式接口，异步）
     * 分三步：①复制目标文档（同步）→②构造指向新文档的合并入参→③提交后台任务执行合并生成，接口立即返回新文档id。
     * 后台任务生成失败时，先回溯删除已复制出的文档，再通过回调通知失败。
     * @return ApiResponse 返回报告id（复制出的目标文档id）
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(CombineDocGenerateReportFromTemplateParam param, ReportCombineGenerateCallback callback) {
        // 模块授权验证
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        if (HussarUtils.isEmpty(param) || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("文档id不能为空！");
        }
        Long templateId = param.getTargetDocId();
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(templateId);
        if (HussarUtils.isEmpty(infoList) || infoList.isEmpty()) {
            return ApiResponse.fail("不支持的报告类型！");
        }
        String type = DocumentCommonUtil.getTypeNameByCode(infoList.get(0).getReportType());
        // 仅支持Word模板、Word报告；尚未进入复制步骤，无需回溯
        if (!isWordType(type)) {
            String msg = "主子文档合并一站式接口仅支持Word文档";
            // Before the copy step the callback gets a null document id, which marks that no
            // document was created.
            notifyCombineFail(callback, null, msg, param);
            return ApiResponse.fail(msg);
        }
        CommonDocumentInterface product;
        try {
            product = DocumentFactory.get(type);
        } catch (Exception e) {
            String msg = "获取Word文档处理器失败：" + e.getMessage();
            notifyCombineFail(callback, null, msg, param);
            return ApiResponse.fail(msg);
        }
        // 1. 先复制模板文档，得到新的目标文档id
        Long newDocId;
        try {
            newDocId = product.copyDocument(templateId, param.getDocName(), param.getDocGroupId());
        } catch (Exception e) {
            // 复制失败尚未产生新副本，无需回溯
            String msg = "复制目标文档失败：" + e.getMessage();
            logger.error("主子文档合并一站式(异步)-复制目标文档异常，templateId={}", templateId, e);
            notifyCombineFail(callback, null, msg, param);
            return ApiResponse.fail(msg);
        }
        if (newDocId == null || newDocId <= 0) {
            String msg = "复制目标文档失败";
            notifyCombineFail(callback, null, msg, param);
            return ApiResponse.fail(msg);
        }
        // 2. 构造合并入参：将目标文档id换成复制出来的 newDocId
        CombineDocGenerateReportFromTemplateParam mergedParam = copyCombineParamWithTarget(param, newDocId);
        // `newDocId` is assigned inside a try and is not effectively final; the lambda captures
        // this copy.
        Long finalNewDocId = newDocId;
        // 3. 提交异步任务，立即返回新文档id
        try {
            // The task needs the handler, the new id, the rewritten parameter for the merge and
            // the original parameter for callbacks.
            HussarDocumentThreadUtil.executeDesignTask(() -> executeCombine(product, finalNewDocId, mergedParam, param, callback));
        } catch (Exception e) {
            // 任务提交失败，合并不会执行，需回溯删除已复制出的文档并回调通知失败
            String msg = "提交主子文档合并一站式任务失败：" + e.getMessage();
            logger.error("主子文档合并一站式(异步)-提交任务异常，templateId={} newDocId={}", templateId, newDocId, e);
            // The copy was made but the merge will never run, so it is deleted before the failure
            // callback reports the same id.
            rollbackCombine(product, newDocId);
            notifyCombineFail(callback, newDocId, msg + "，已回滚删除新复制文档", param);
            return ApiResponse.fail(msg);
        }
        // The returned id is the new copy, not the template id the caller passed; the merge result
        // is reported only through the callback.
        return ApiResponse.success(newDocId);
    }

    /**
     * 执行合并生成：仅真正生成成功才回调成功；
     * 生成失败或抛异常，先回溯删除已复制的文档后再回调通知失败。
     *
     * @param product 当前文档处理器
     * @param newDocId 复制出的目标报告文档id（新副本）
     * @param mergedParam 合并执行所用的入参（targetDocId已换成 newDocId）
     * @param originParam 调用方原始入参（用于回调上下文）
     * @param callback 业务回调（可为空）
     */
    private ApiResponse<Object> executeCombine(CommonDocumentInterface product, Long newDocId, CombineDocGenerateReportFromTemplateParam mergedParam, CombineDocGenerateReportFromTemplateParam originParam, ReportCombineGenerateCallback callback) {
        ApiResponse<Object> result;
        try {
            // Used by both the sync path, which has no callback, and the async task. Every failure
            // branch below deletes the copy before it notifies.
            result = product.combineDocAndGenerateReportFromTemplate(mergedParam);
        } catch (Exception e) {
            // 合并生成异常：先回溯删除已复制的文档，再回调通知失败
            String msg = "合并文档并生成报告失败：" + e.getMessage();
            // `originParam` still holds the template id, so the log shows both the source template
            // and the copy.
            logger.error("主子文档合并一站式-合并生成异常，templateId={} newDocId={}", originParam.getTargetDocId(), newDocId, e);
            rollbackCombine(product, newDocId);
            notifyCombineFail(callback, newDocId, msg + "，已回滚删除新复制文档", originParam);
            return ApiResponse.fail(msg);
        }
        if (result != null && result.isSuccess()) {
            try {
                if (callback != null) {
                    // In contrast to second replace, a throwing success callback here leads to the
                    // copy being deleted.
                    callback.onSuccess(newDocId, originParam);
                }
                return ApiResponse.success(newDocId);
            } catch (Exception e) {
                // 成功回调异常：先回滚，再通知回调执行失败
                logger.error("主子文档合并一站式-成功回调异常，准备回滚副本，templateId={} newDocId={}", originParam.getTargetDocId(), newDocId, e);
                // Rollback comes before notification, so the failure callback sees a document id
                // that no longer exists.
                rollbackCombine(product, newDocId);
                notifyCombineFail(callback, newDocId, "合并生成成功但回调执行失败，已回滚删除新复制文档", originParam);
                return ApiResponse.fail("合并生成成功但回调执行失败，已回滚删除新复制文档");
            }
        }
        // 生成失败：先回溯删除已复制的文档，再回调失败
        String msg = result == null ? "合并文档并生成报告失败" : result.getMsg();
        // The copy is deleted on every failed or null result, and the caller then gets a new
        // failure built from the handler's message.
        rollbackCombine(product, newDocId);
        notifyCombineFail(callback, newDocId, msg + "，已回滚删除新复制文档", originParam);
        // Unlike `executeSecondReplace`, the handler's own failed response is not passed through;
        // only its message is kept.
        return ApiResponse.fail(msg);
    }

    /**
     * 合并一站式失败通知；callback 为空则忽略。
     */
    private void notifyCombineFail(ReportCombineGenerateCallback callback, Long newDocId, String msg, CombineDocGenerateReportFromTemplateParam param) {
        if (callback == null) {
            return;
        }
        try {
            // Exceptions from `onFail` are logged and swallowed, so rollback results and the
            // method's return value are not affected.
            callback.onFail(newDocId, msg, param);
        } catch (Exception e) {
            logger.error("主子文档合并一站式-失败回调异常，newDocId={}", newDocId, e);
        }
    }

    /**
     * 回滚从模板复制出来的副本，异常不再向外抛出
     */
    private void rollbackCombine(CommonDocumentInterface product, Long newDocId) {
        // The copy is removed through the same handler call used for pre-created reports. The
        // boolean outcome is only logged, and exceptions never reach the caller.
        try {
            // 复用预建文档的回滚逻辑删除副本
            boolean rollbackSuccess = product.rollbackPreCreatedReport(newDocId);
            logger.warn("主子文档合并一站式已回滚副本，newDocId={} success={}", newDocId, rollbackSuccess);
        } catch (Exception e) {
            logger.error("主子文档合并一站式回滚副本异常，newDocId={}", newDocId, e);
        }
    }

    /**
     * 拷贝一份合并入参，将 targetDocId 换成复制出来的新文档id。
     * mergeDocIds/inputParams 等可变容器独立拷贝一份，避免调用方复用入参对象与后台线程读取冲突。
     */
    private CombineDocGenerateReportFromTemplateParam copyCombineParamWithTarget(CombineDocGenerateReportFromTemplateParam param, Long newDocId) {
        CombineDocGenerateReportFromTemplateParam copy = new CombineDocGenerateReportFromTemplateParam();
        copy.setTargetDocId(newDocId);
        // Map copies isolate the background task from later changes to the caller's containers,
        // but the values inside are the caller's objects.
        copy.setMergeDocIds(param.getMergeDocIds() == null ? new HashMap<>() : new HashMap<>(param.getMergeDocIds()));
        copy.setInputParams(param.getInputParams() == null ? new HashMap<>() : new HashMap<>(param.getInputParams()));
        // 原目标文档id对应的入参同样挂到新文档id下
        String originalTargetKey = String.valueOf(param.getTargetDocId());
        // Without this step the renamed target would find no inputs under its own id.
        if (copy.getInputParams().containsKey(originalTargetKey)) {
            copy.getInputParams().put(String.valueOf(newDocId), copy.getInputParams().get(originalTargetKey));
        }
        copy.setIsSave(param.getIsSave());
        copy.setIsHidePagingSeal(param.getIsHidePagingSeal());
        // A null list becomes an empty list; a non-null list is copied so the background task gets
        // its own instance.
        copy.setHiddenChildDocNames(param.getHiddenChildDocNames() == null ? new ArrayList<>() : new ArrayList<>(param.getHiddenChildDocNames()));
        copy.setDocName(param.getDocName());
        copy.setDocGroupId(param.getDocGroupId());
        return copy;
    }

    /**
     * 根据数据集接口的最新返回值，更新数据集中返回值的类型与属性字段
     *
     */
    @Override
    public ApiResponse<Long> dynamicUpdateDataset(Long datasetId) {
        if(HussarUtils.isEmpty(datasetId)) {
            return ApiResponse.fail("数据集id为空");
        }
        // The stored record is read and cast to the Word dataset model whose `data` field holds
        // the JSON structure.
        WordDataSetInfo wordDataSetInfo = (WordDataSetInfo)dataSetService.getById(datasetId);
        if(wordDataSetInfo == null) {
            return ApiResponse.fail("数据集不存在");
        }
        String data = wordDataSetInfo.getData();
        if(StringUtil.isEmpty(data)) {
            return ApiResponse.fail("数据集数据为空");
        }
        JSONObject dataStructure = null;
        try {
            // A malformed JSON string is reported as a failure instead of an exception.
            dataStructure = JSONObject.parseObject(data);
        } catch (Exception e) {
            return ApiResponse.fail("数据集数据格式转换json异常");
        }
        // `returnValue` is a live object inside `dataStructure`, not a copy, so changing it below
        // also changes the structure that is written back.
        ApiResponse<JSONObject> returnValueResponse = getOriginalReturnValue(dataStructure);
        if(!returnValueResponse.isSuccess()) {
            return  ApiResponse.fail(returnValueResponse.getMsg());
        }
        JSONObject returnValue = returnValueResponse.getData();
        // Runs the dataset through the engine to get a fresh description of what its API returns
        // now.
        ApiResponse<JSONObject> newReturnValueResponse = getNewReturnValue(datasetId);
        if(!newReturnValueResponse.isSuccess()) {
            return  ApiResponse.fail(newReturnValueResponse.getMsg());
        }
        JSONObject newReturnValue = newReturnValueResponse.getData();
        String newDataType = null;
        JSONArray newProperties = null;
        try {
            // Missing keys give null here; an exception is raised only when the value cannot be
            // read as a string or as an array.
            newDataType = newReturnValue.getString("dataType");
            newProperties = newReturnValue.getJSONArray("properties");
        } catch (Exception e) {
            return ApiResponse.fail("从数据集接口处获取属性异常");
        }
        // The new `dataType` is stored under the key `objectType`. Both puts change
        // `dataStructure` in place, which is then serialized into the dataset record.
        returnValue.put("objectType", newDataType);
        returnValue.put("properties", newProperties);
        // 更新数据集数据
        wordDataSetInfo.setData(dataStructure.toJSONString());
        DataSetInfoDto dataSetInfoDto = new DataSetInfoDto();
        // Properties are copied by matching names and types, which moves the updated `data` string
        // into the DTO that is saved.
        BeanUtils.copyProperties(wordDataSetInfo, dataSetInfoDto);
        dataSetService.editDataSetInfo(dataSetInfoDto);
        // The response carries the same dataset id that was passed in.
        return ApiResponse.success(datasetId);
    }

    /**
     * 获取原始返回值
     *
     * @param dataStructure 数据结构
     * @return 返回类型JSONObject
     */
    private ApiResponse<JSONObject> getOriginalReturnValue(JSONObject dataStructure) {
        // Each failure is returned as a failed response with a message instead of an exception,
        // and `dynamicUpdateDataset` passes the message on to its caller.
        if (dataStructure == null) {
            return ApiResponse.fail("数据结构为空");
        }
        try {
            // 从 dataStructure 中提取 operations 字段
            JSONArray propertiesArray = dataStructure.getJSONArray("operations");

            // 检查 operations 字段是否为空
            if (propertiesArray == null || propertiesArray.isEmpty()) {
                // A missing key and an empty `operations` array both end here.
                return ApiResponse.fail("属性数组为空");
            }

            // 取第一个 operation 的 returnValue
            JSONObject propertiesContent = propertiesArray.getJSONObject(0);
            // Only the first operation is read. If that element is not a JSON object, the
            // exception is caught below.
            JSONObject returnValue = propertiesContent.getJSONObject("returnValue");
            if (returnValue == null) {
                return ApiResponse.fail("返回值为空");
            }
            return ApiResponse.success(returnValue);
        } catch (Exception e) {
            // Any structural mismatch in the stored JSON becomes this single failure message.
            return ApiResponse.fail("从返回值中获取属性数组异常");
        }
    }

    /**
     * 获取新返回值
     *
     * @param datasetId 数据集id
     * @return 返回类型JSONObject
     */
    private ApiResponse<JSONObject> getNewReturnValue(Long datasetId) {
        // 查询数据集接口
        DataSetCondition condition = new DataSetCondition();
        // The dataset is looked up by its id as a string, with the function type set to "API".
        condition.setDataSetId(String.valueOf(datasetId));
        condition.setDataSetFunctionType("API");
        // 高级查询传参
        SuperQueryConditionDto queryConditionDto = new SuperQueryConditionDto();
        // A super-query condition that sets field `isCanFormat` to false is passed as the only
        // advanced query condition.
        queryConditionDto.setField("isCanFormat");
        queryConditionDto.setVal(false);
        condition.setSuperQueryConditionDto(Collections.singletonList(queryConditionDto));
        DataSetCommonParam dataSetCommonParam = new DataSetCommonParam();
        dataSetCommonParam.setDataSetCondition(condition);
        // A single request is sent as a one-element list, so the response is expected to hold one
        // result in its list.
        ApiResponse<List<DataSetExecuteVO>> response = dataSetEngineService.executeDataSetParam(Collections.singletonList(dataSetCommonParam));
        if(response == null || !response.isSuccess() || response.getData() == null) {
            return ApiResponse.fail("数据引擎执行数据集接口异常");
        }
        List<DataSetExecuteVO> dataExecuteVOList = response.getData();
        if (dataExecuteVOList == null || dataExecuteVOList.isEmpty()) {
            return ApiResponse.fail("数据引擎执行数据集接口返回为空列表");
        }
        // Only the first execution result is used; a null entry at index 0 fails instead of
        // throwing.
        DataSetExecuteVO dataExecuteVO = dataExecuteVOList.get(0);
        if (dataExecuteVO == null) {
            return ApiResponse.fail("数据引擎执行数据集接口返回列表内数据为空");
        }
        String returnValueString = dataExecuteVO.getReturnValue();
        // 将返回值字符串解析为数据结构
        JSONArray returnValueArray = JsonStructureUtil.parseJsonToStructure(returnValueString);
        // The engine's return string is turned into a structure array; a null or empty array means
        // no usable shape could be derived.
        if (returnValueArray == null || returnValueArray.isEmpty()) {
            return ApiResponse.fail("转换后的数据结构为空");
        }
        // The first element holds `dataType` and `properties`, which `dynamicUpdateDataset` reads
        // next.
        JSONObject returnValueObject = returnValueArray.getJSONObject(0);
        if (returnValueObject == null) {
            return ApiResponse.fail("转换后的数据结构为空");
        }
        return ApiResponse.success(returnValueObject);
    }
}
