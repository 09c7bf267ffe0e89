/*
 * Handles the lifecycle of report instances: creating them from a template or from imported or
 * blank data, saving edited content, copying, loading for display and deleting. All writes of
 * report content go through setReportJson. Depending on a configuration flag, it either uploads
 * the whole JSON as a file and keeps only its path on the instance row, or unpacks it into
 * per-sheet Mongo collections (cell data, border info, other sheet data) keyed by the report id
 * and the sheet's "index". The load methods read the same two layouts back: a stored file path
 * takes precedence, otherwise the sheets are rebuilt from Mongo. generateReport passes its config
 * data to setReportJson through a thread-local that it always clears before returning.
 */
package com.garnedor.document.excel.tools.report.instance.instance.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceService;
import com.garnedor.document.excel.tools.common.datasource.service.ExcelReportDataSourceService;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.service.ReportCellRulesService;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.DateUtils;
import com.garnedor.document.excel.tools.core.common.utils.InitDataUtil;
import com.garnedor.document.excel.tools.core.common.utils.LoadLsDataUtil;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool.ReportFormThreadPool;
import com.garnedor.document.excel.tools.report.external.service.WordExcelCommonService;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.service.InstanceFileLinkCustomService;
import com.garnedor.document.excel.tools.report.instance.instance.dao.ReportToolFormInstanceMapper;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceCustomService;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceService;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceUtilService;
import com.garnedor.document.excel.tools.report.instance.instance.vo.CopyReportInfoParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryJsonObjectParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceBaseVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceConfigVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceQueryResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.SaveReportInfoParamVo;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsBorderInfoService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsCellDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsOtherDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFromMongoService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateService;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.StringUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Primary;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Marked primary, so when several beans implement ReportToolFormInstanceCustomService this one is
 * injected wherever the interface is requested by type.
 */
@Primary
@Service("excel.tools.report.instance.instance.service.impl.ReportToolFormInstanceCustomServiceImpl")
@HussarDs("master")
public class ReportToolFormInstanceCustomServiceImpl implements ReportToolFormInstanceCustomService {

    /**
     * Storage switch read by isReportSaveToServer: a value equal to ReportStatusEnum.TRUE_STRING
     * selects file storage, and any other value selects the Mongo sheet collections.
     */
    @Value("${report-save-to-server}")
    private String reportSaveToServer;

    private static final  Logger logger = LoggerFactory.getLogger(ReportToolFormInstanceCustomServiceImpl.class);

    @Autowired
    private ReportToolFormInstanceMapper reportToolFormInstanceMapper;

    @Autowired
    private ReportToolFormInstanceService reportToolFormInstanceService;

    @Autowired
    private ReportToolFromMongoService reportToolFromMongoService;

    @Autowired
    private ReportToolFormTemplateService reportToolFormTemplateService;

    @Autowired
    private ReportToolFormTemplateCustomService reportToolFormTemplateCustomService;

    @Autowired
    private ReportCellRulesService reportCellRulesService;

    @Autowired
    private DataSourceService dataSourceService;

    @Autowired
    private ExcelReportDataSourceService reportDataSourceService;

    @Autowired
    private ComponentTemplateCustomService componentTemplateCustomService;

    @Autowired
    private OssFileService ossFileService;

    @Autowired
    private InstanceFileLinkCustomService instanceFileLinkCustomService;

    @Autowired
    private TemplateFileLinkCustomService templateFileLinkCustomService;

    /**
     * Together with lsCellDataService and lsBorderInfoService, this is one of the three Mongo
     * stores that a report is split into in Mongo mode. Each is keyed by the report id used as the
     * grid key, and written, read and deleted together.
     */
    @Autowired
    private ReportToolFormLsOtherDataService lsOtherDataService;

    @Autowired
    private ReportToolFormLsCellDataService lsCellDataService;

    @Autowired
    private ReportToolFormLsBorderInfoService lsBorderInfoService;

    @Autowired
    private ReportToolFormInstanceUtilService reportToolFormInstanceUtilService;

    @Autowired
    private WordExcelCommonService  wordExcelCommonService;

    /**
     * Carries generateReport's config data into setReportJson on the same thread without an extra
     * parameter. It is set only in generateReport and removed in its finally block, so other
     * callers of setReportJson see null here.
     */
    private final ThreadLocal<String> configDataHolder = new ThreadLocal<>();

    /**
     * 是否存上传服务器的标识
     * @return 是否存服务器
     */
    private Boolean isReportSaveToServer() {
        // String.valueOf turns a null property value into the text "null", so a missing value
        // compares as false rather than throwing.
        String ServerFlag = String.valueOf(reportSaveToServer);
        return ServerFlag.equals(ReportStatusEnum.TRUE_STRING.getValue());
    }

    /**
     * The unzipped report as its sheet array: a single sheet object becomes a one-sheet array.
     */
    private static JSONArray toSheetArray(Object reportObj) {
        // A null input fails the instanceof test and is cast through unchanged, so callers still
        // get null back and must check for it.
        return (reportObj instanceof JSONObject)
                ? new JSONArray().fluentAdd(reportObj)
                : (JSONArray) reportObj;
    }

    // 对报表json进行处理
    private void setReportJson(String json, ReportToolFormInstance reportToolFormInstance) {
        // Computed before any branch because it is both the Mongo grid key and the upload file
        // name. The id must already be set on the instance: new instances get theirs before this
        // method is called.
        String reportId = String.valueOf(reportToolFormInstance.getId());
        // 是否存服务器
        if (isReportSaveToServer()) {
            // The uploaded file is named after the instance id, for example "1234.json". The
            // content is the JSON string exactly as passed in, still in its zipped form.
            Long fileId = ossFileService.fileUpload(json, reportToolFormInstance.getId().toString() + "." + "json");
            reportToolFormInstance.setReportPath(
                    ossFileService.getFilePath(fileId, false)
            );
            // Clearing reportData keeps a single source of content, because the readers try
            // reportPath first and reportData second.
            reportToolFormInstance.setReportData("");
        } else { // 存mongo
            // Unpacks the zipped report string. A null result means it could not be parsed; the
            // method then returns without touching Mongo or the instance fields, and the caller
            // still saves the row.
            Object reportObj = ZipUtil.unZipReport(json);
            if (reportObj == null) {
                logger.error("reportObj is null  模板的解析有问题");
                return;
            }
            JSONArray jsonData = toSheetArray(reportObj);
            // 如果解析结果为空，直接返回
            if (jsonData == null) {
                return;
            }
            // 对填报配置参数解析处理
            reportToolFormInstanceUtilService.configDataReplace(configDataHolder.get(), jsonData);

            StopWatch queryWatch = new StopWatch();
            queryWatch.start();
            logger.info("report-tool-logger-开始查询Mongo celldata，reportId={}", reportId);
            ThreadPoolTaskExecutor taskExecutor = ReportFormThreadPool.reportToolTemplateSheetThreadPool();
            // Existing cell data is read before the deletes below, so sheets arriving without
            // their own celldata can keep their stored cells. Reversing this order would lose
            // those cells. The query runs on the shared sheet thread pool, but join waits for it
            // at once, so the method stays sequential.
            java.util.concurrent.CompletableFuture<Map<String, Object>> cellDataFuture =
                    java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                        Map<String, Object> cellData = lsCellDataService.getLsCellDataByGridKey(reportId);
                        int dataSize = cellData == null ? 0 : cellData.size();
                        logger.info("report-tool-logger-Mongo celldata查询完成，reportId={}，返回sheet数量={}", reportId, dataSize);
                        return cellData;
                    }, taskExecutor);
            // Maps each sheet "index" to that sheet's previously stored cell array.
            Map<String, Object> cellDataRes = cellDataFuture.join();
            queryWatch.stop();
            logger.info("report-tool-logger-Mongo celldata查询总耗时={}ms，reportId={}", queryWatch.getTotalTimeMillis(), reportId);

            StopWatch borderDelWatch = new StopWatch();
            borderDelWatch.start();
            logger.info("report-tool-logger-开始删除Mongo borderInfo，reportId={}", reportId);
            // All three Mongo stores for this report are cleared before any sheet is written.
            // Sheets removed from the workbook therefore leave no stale data, and the writes below
            // never meet leftovers from an earlier save.
            lsBorderInfoService.deleteLsBorderInfoByGridKey(reportId);
            borderDelWatch.stop();
            logger.info("report-tool-logger-Mongo borderInfo删除完成，reportId={}，耗时={}ms", reportId, borderDelWatch.getTotalTimeMillis());

            StopWatch cellDelWatch = new StopWatch();
            cellDelWatch.start();
            logger.info("report-tool-logger-开始删除Mongo celldata，reportId={}", reportId);
            lsCellDataService.deleteLsCellDataByGridKey(reportId);
            cellDelWatch.stop();
            logger.info("report-tool-logger-Mongo celldata删除完成，reportId={}，耗时={}ms", reportId, cellDelWatch.getTotalTimeMillis());

            StopWatch lsOtherDelWatch = new StopWatch();
            lsOtherDelWatch.start();
            logger.info("report-tool-logger-开始删除Mongo otherData，reportId={}", reportId);
            lsOtherDataService.deleteLsOtherDataByGridKey(reportId);
            lsOtherDelWatch.stop();
            logger.info("report-tool-logger-Mongo otherData删除完成，reportId={}，耗时={}ms", reportId, lsOtherDelWatch.getTotalTimeMillis());

            // Keeps only the first sheet failure. The loop still tries every sheet, so one bad
            // sheet does not stop the others from being stored.
            Exception sheetError = null;
            for (int i = 0; i < jsonData.size(); i++) {
                StopWatch stopIndexWatch = new StopWatch();
                stopIndexWatch.start();
                JSONObject sheet = jsonData.getJSONObject(i);
                String sheetIndex = sheet.getString("index");
                logger.info("report-tool-logger-开始处理sheet，reportId={}，sheetIndex={}", reportId, sheetIndex);
                try {
                    JSONArray celldata = sheet.getJSONArray("celldata");
                    // Incoming sheets may omit celldata, for example when only the current sheet
                    // was loaded in the client. In that case the cells read from Mongo before the
                    // delete are written back under the same sheet index.
                    if (ObjectUtils.isEmpty(celldata)) {
                        celldata = (JSONArray) cellDataRes.get(sheetIndex);
                    }
                    // celldata and the borderInfo below are stripped from the sheet object because
                    // they go to their own collections. What remains of the sheet becomes the
                    // "other data" record, without duplicating them.
                    sheet.remove("celldata");

                    JSONArray borderInfo = null;
                    // borderInfo is optional. It stays null when the sheet has no config, or a
                    // config without borderInfo, and null is what gets passed to
                    // saveBorderInfoData.
                    if (sheet.containsKey("config") && sheet.getJSONObject("config").containsKey("borderInfo")) {
                        borderInfo = sheet.getJSONObject("config").getJSONArray("borderInfo");
                        sheet.getJSONObject("config").remove("borderInfo");
                    }
                    // The "load" key is removed so it is not stored with the other sheet data.
                    sheet.remove("load");

                    // Cell data is written only when present, so an empty sheet creates no cell
                    // record. Border and other data are written for every sheet.
                    if (ObjectUtils.isNotEmpty(celldata)) {
                        reportToolFromMongoService.saveCellData(reportId, celldata, sheetIndex);
                    }
                    reportToolFromMongoService.saveBorderInfoData(reportId, borderInfo, sheetIndex);
                    reportToolFromMongoService.saveLsOtherData(reportId, sheetIndex, sheet);

                    stopIndexWatch.stop();
                    logger.info("report-tool-logger-sheet处理完成，reportId={}，sheetIndex={}，耗时={}ms", reportId, sheetIndex, stopIndexWatch.getTotalTimeMillis());
                } catch (Exception e) {
                    stopIndexWatch.stop();
                    logger.error("report-tool-logger-sheet处理失败，reportId={}，sheetIndex={}，耗时={}ms，错误={}", reportId, sheetIndex, stopIndexWatch.getTotalTimeMillis(), e.getMessage(), e);
                    if (sheetError == null) {
                        sheetError = e;
                    }
                }
            }
            // After all sheets are attempted, the first failure is rethrown wrapped in a
            // RuntimeException. Sheets that succeeded stay stored, and reportData and reportPath
            // are left untouched on the instance.
            if (sheetError != null) {
                throw new RuntimeException(sheetError);
            }
            // Both fields are blanked so the readers see no path and no inline data and fall back
            // to the Mongo collections.
            reportToolFormInstance.setReportData("");
            reportToolFormInstance.setReportPath("");
        }
    }

    /**
     * 报表拉取服务
     *
     * @param reportToolFormBaseParamVo 报表拉取参数
     * @return ReportToolFormInstanceQueryResultVo 报表信息集合
     */
    @Override
    public ApiResponse<ReportToolFormInstanceQueryResultVo> getReportInfo(ReportToolFormBaseParamVo reportToolFormBaseParamVo) {
        // Every public entry point except the load and delete methods first checks the module
        // licence and fails with an authorization message when the check does not pass.
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        ReportToolFormInstanceQueryResultVo resultVo = new ReportToolFormInstanceQueryResultVo();
        String reportId = reportToolFormBaseParamVo.getReportId();
        // An empty id returns success with an empty json, not an error, so callers can open a
        // blank editor.
        if (reportId.isEmpty()) {
            resultVo.setJson("");
            return ApiResponse.success(resultVo);
        }
        // 查询主表信息
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceService.getById(reportId);
        if (reportToolFormInstance == null) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_REPORT_ERROR.getDescription());
        }
        String multiSheetFlag = reportToolFormInstance.getMultiSheetFlag();
        resultVo.setMultiSheetFlag(multiSheetFlag);
        String reportJson = reportToolFormInstance.getReportData();
        String reportPath = reportToolFormInstance.getReportPath();
        // A stored file path wins over inline reportData. When both are empty (Mongo mode), json
        // is left unset and the caller gets only multiSheetFlag and preData.
        if (StringUtils.isNotEmpty(reportPath)) {
            resultVo.setJson(ossFileService.getContent(reportPath));
        } else if (StringUtils.isNotEmpty(reportJson)) {
            resultVo.setJson(reportJson);
        }

        // preData holds the merged data-source and component results computed by generateReport
        // and is returned unchanged.
        resultVo.setPreData(reportToolFormInstance.getPreData());
        return ApiResponse.success(resultVo);
    }

	/**
	 * 保存报表标准服务
	 *
	 * @param saveReportInfoParamVo 报表保存参数
	 * @return ReportToolFormInstanceBaseVo 报表基本信息
	 */
	@Override
	public ApiResponse<ReportToolFormInstanceBaseVo> saveReportInfo(SaveReportInfoParamVo saveReportInfoParamVo) {
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
		ReportToolFormInstanceBaseVo resultVo = new ReportToolFormInstanceBaseVo();
        // 调用这个接口，reportId、businessId保证已经存在了
		String reportId = saveReportInfoParamVo.getReportId();
		String reportJson = saveReportInfoParamVo.getJson();
        String multiSheetFlag = saveReportInfoParamVo.getMultiSheetFlag();

        // 是否存服务器
        Boolean reportSaveToServer = isReportSaveToServer();
		// intern returns one shared String object for equal ids, so concurrent saves of the same
		// report serialize on it within this JVM, while saves of different reports run in
		// parallel. The lock covers the Mongo rewrite in setReportJson, which deletes and then
		// rewrites every collection for the report.
		synchronized (reportId.intern()) {
            // 查询主表信息
            ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceService.getById(reportId);

            if (reportToolFormInstance == null) {
                return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_REPORT_ERROR.getDescription());
            }
            // The sheet flag from the request replaces the stored one before saving, so the client
            // decides whether the report is multi-sheet.
            reportToolFormInstance.setMultiSheetFlag(multiSheetFlag);

            // 保存报表数据（服务器或mongo）
            setReportJson(reportJson, reportToolFormInstance);

            // Content storage has already happened at this point. A false result here leaves the
            // Mongo collections or uploaded file in their new state while the row keeps its old
            // fields.
            boolean b = reportToolFormInstanceService.saveOrUpdate(reportToolFormInstance);
            if (b) {
                resultVo.setReportId(reportId);
                resultVo.setBusinessId(reportToolFormInstance.getBusinessId());
                // Passing null as the name leaves the document's name as it is; only
                // generateReport supplies a template name here.
                wordExcelCommonService.updateDocumentByReport(reportId, null, saveReportInfoParamVo.getGroupId());
                // The success message reflects the storage mode read before the lock, telling the
                // client whether the content went to a file or to Mongo.
                return ApiResponse.success(resultVo,
                        reportSaveToServer ? ResultEnum.RETURN_SAVE_FILE_DATA_SUCCESS.getDescription() :
                                ResultEnum.RETURN_SAVE_MONGO_DATA_SUCCESS.getDescription());
            } else {
                return ApiResponse.fail(ResultEnum.RETURN_SAVE_ERROR.getDescription());
            }
        }
	}

	/**
	 * 生成报表
	 *
	 * @param reportVo 生成报表请求参数
	 * @return GenerateReportResultVo 生成结果
	 */
	@Override
	public ApiResponse<GenerateReportResultVo> generateReport(GenerateReportParamVo reportVo) {
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        try {
            GenerateReportResultVo resultVo = new GenerateReportResultVo();
            // 报表请求参数 模板id、实例id、报表所属对象id、表单参数
            String templateId = reportVo.getTemplateId();
            String reportId = reportVo.getReportId();
            String businessId = reportVo.getBusinessId();
            // Made visible to setReportJson through the thread-local. It must be set before either
            // branch below calls setReportJson.
            configDataHolder.set(reportVo.getConfigData());
            // Serializing and reparsing turns whatever type getFormParam returns into a
            // JSONObject, the form that the data-source and component services take.
            JSONObject formParam = JSONObject.parseObject(JSONObject.toJSONString(reportVo.getFormParam()));
            String msg = "";
            // 当前登录人
            SecurityUser user = BaseSecurityUtil.getUser();
            // 查询模板ID相应数据进行处理，生成一份模板数据到实例表中
            ReportToolFormInstance reportToolFormInstance = new ReportToolFormInstance();
            ReportToolFormTemplate reportToolFormTemplate;
            String multiSheetFlag;
            // With a report id, the existing instance is regenerated from its template and keeps
            // its id. Without one, a new instance is built with a fresh id.
            if (StringUtils.isNotEmpty(reportId)) {
                // 查询实例表中已有的报表实例
                reportToolFormInstance = reportToolFormInstanceService.getById(reportId);
                if (reportToolFormInstance == null) {
                    return ApiResponse.fail("未找到该报告");
                }
                // When no template is given, the one the instance was generated from is used, so a
                // plain regenerate needs only the report id.
                if (StringUtils.isBlank(templateId)) {
                    templateId = String.valueOf(reportToolFormInstance.getTemplateId());
                }
                // 获取模板基本信息
                reportToolFormTemplate = reportToolFormTemplateService.getById(templateId);
                String templateJson = reportToolFormTemplateCustomService.reportFormLoadUrlStrIsInstance(templateId);
                multiSheetFlag = reportToolFormTemplate.getMultiSheetFlag();
                // 重新将模板数据插入到数据表中
                instanceFileLinkCustomService.deleteByReportId(reportId);
                List<ReportToolTemplateAttachmentFileLink> reportTempAttachmentFileLinkList
                        = templateFileLinkCustomService.getListByBusinessId(Long.valueOf(templateId));
                instanceFileLinkCustomService.saveByReportIdAndTemplateFiles(reportId, reportTempAttachmentFileLinkList);
                // The template JSON overwrites the instance content. In Mongo mode every sheet
                // collection for this report id is rebuilt from the template.
                setReportJson(templateJson, reportToolFormInstance);
            } else {
                // 获取模板基本信息
                reportToolFormTemplate = reportToolFormTemplateService.getById(templateId);
                String templateJson = reportToolFormTemplateCustomService.reportFormLoadUrlStrIsInstance(templateId);
                multiSheetFlag = reportToolFormTemplate.getMultiSheetFlag();
                // 生成报表实例ID 雪花id
                reportToolFormInstance.setId(IdWorker.getId(new Date()));
                reportId = String.valueOf(reportToolFormInstance.getId());
                // 生成报告编号
                long count = reportToolFormInstanceService.count();
                // The report number uses the current row count as its sequence. For example, with
                // 41 rows already stored, the new report number ends in "-41".
                reportToolFormInstance.setReportNo("REPORT-" + DateUtils.getNowYear() + "-" + count);

                List<ReportToolTemplateAttachmentFileLink> reportTempAttachmentFileLinkList
                        = templateFileLinkCustomService.getListByBusinessId(Long.valueOf(templateId));
                instanceFileLinkCustomService.saveByReportIdAndTemplateFiles(reportId, reportTempAttachmentFileLinkList);
                setReportJson(templateJson, reportToolFormInstance);
            }
            // 获取模板单元格规则
            List<ReportCellRules> reportCellRules = reportCellRulesService.getListByBusinessId(templateId);

            // 按照参数来源类型筛选：基础参数与扩展参数
            List<String> dsTypeList = new ArrayList<>();
            // 基础参数
            dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_BASE.getValue());
            // 扩展参数来源
            dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_EXTEND.getValue());
            // Only data sources of the template whose type is base or extend are evaluated.
            List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = dataSourceService.list(
                    new QueryWrapper<ReportToolTemplateDataSource>()
                            .lambda()
                            .eq(ReportToolTemplateDataSource::getTemplateId, templateId)
                            .in(ReportToolTemplateDataSource::getBaseExtendType, dsTypeList)
            );
            // With no matching data sources, preData is left as it was, which is null for a new
            // instance. The merges below then start from the component data alone.
            if (!reportToolTemplateDataSourceList.isEmpty()) {
                Map<String, Object> dataMap = reportDataSourceService
                        .dealDataSource(reportToolTemplateDataSourceList, msg, formParam, reportCellRules);
                reportToolFormInstance.setPreData(JSONObject.toJSONString(dataMap));
            }
            // 判断是否开启组件插入
            if (reportToolFormTemplate.getOpenComponentInsert() != null
                    && reportToolFormTemplate.getOpenComponentInsert().equals("1")) {
                // 获取组件模板信息
                Map<String, Object> componentDataMap = componentTemplateCustomService
                        .dealComponentData(templateId, reportCellRules, formParam);
                // A component failure is reported through an "errorMsg" entry and returned as
                // failure code 10003 before anything is saved to the row. Content already written
                // by setReportJson stays.
                if (componentDataMap.containsKey("errorMsg")) {
                    return ApiResponse.fail(10003, componentDataMap.get("errorMsg").toString());
                }
                // Component results are merged only when "comTemplates" is non-empty. The merge is
                // by top-level key and later values win: preData {"a":1} plus
                // {"a":2,"comTemplates":[...]} gives {"a":2,"comTemplates":[...]}.
                if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(componentDataMap.get("comTemplates"))) {
                    if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(reportToolFormInstance.getPreData())) {
                        JSONObject object = (JSONObject) JSON.parse(reportToolFormInstance.getPreData());
                        for (String key : componentDataMap.keySet()) {
                            object.put(key, componentDataMap.get(key));
                        }
                        reportToolFormInstance.setPreData(JSON.toJSONString(object));
                    } else {
                        reportToolFormInstance.setPreData(JSON.toJSONString(componentDataMap));
                    }
                }
            }

            // 获取动态行列组件模板信息
            Map<String, Object> dynamicRCCompData = componentTemplateCustomService.dealDynamicRCCompData(templateId, reportCellRules, formParam);
            // Dynamic row/column data is merged on every run, whether or not component insertion
            // is on, by the same key-overwrite rule as above. preData is therefore always set
            // after this step.
            if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(reportToolFormInstance.getPreData())) {
                JSONObject object = (JSONObject) JSON.parse(reportToolFormInstance.getPreData());
                for (String key : dynamicRCCompData.keySet()) {
                    object.put(key, dynamicRCCompData.get(key));
                }
                reportToolFormInstance.setPreData(JSON.toJSONString(object));
            } else {
                reportToolFormInstance.setPreData(JSON.toJSONString(dynamicRCCompData));
            }

            // A missing business id is replaced by a fresh snowflake id, so every saved instance
            // has one and it is returned to the caller.
            if (StringUtils.isEmpty(businessId)) {
                businessId = String.valueOf(IdWorker.getId(new Date()));
            }
            reportToolFormInstance.setBusinessId(businessId);
            reportToolFormInstance.setTemplateId(Long.valueOf(templateId));
            reportToolFormInstance.setCreateId(user.getUserId());
            reportToolFormInstance.setCreateName(user.getUserName());
            LocalDateTime now = LocalDateTime.now();
            // Creator and creation time are overwritten on regeneration as well, so they record
            // the latest generation.
            reportToolFormInstance.setCreateTime(now);
            reportToolFormInstance.setMultiSheetFlag(multiSheetFlag);
            // saveOrUpdate inserts or updates by id, which covers both branches above with one
            // call.
            boolean b = reportToolFormInstanceService.saveOrUpdate(reportToolFormInstance);
            if (b) {
                resultVo.setTemplateId(templateId);
                resultVo.setBusinessId(businessId);
                resultVo.setReportId(reportId);
                // The template name is passed so the linked document can take the name of the
                // template it was generated from.
                wordExcelCommonService.updateDocumentByReport(reportId, reportToolFormTemplate.getName(), reportVo.getGroupId());
                return ApiResponse.success(resultVo);
            } else {
                return ApiResponse.fail("失败");
            }
        } catch (Exception e) {
            logger.error("generateReport error", e);
            // Any exception, including a sheet failure rethrown by setReportJson, becomes a
            // failure response carrying the exception message.
            return ApiResponse.fail(e.getMessage());
        } finally {
            // Runs on every exit path, including the early returns, so a pooled request thread
            // never keeps this config data for a later call.
            configDataHolder.remove();
        }
    }

    /**
     * 复制报表
     *
     * @param copyReportInfo copy的入参
     * @return ReportToolFormInstanceBaseVo
     */
    @Override
    public ApiResponse<ReportToolFormInstanceBaseVo> copyReportInfo(CopyReportInfoParamVo copyReportInfo) {
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        ReportToolFormInstanceBaseVo result = new ReportToolFormInstanceBaseVo();
        // 获取原有报表信息
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceService.getById(copyReportInfo.getOldReportId());
        if (reportToolFormInstance == null) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_REPORT_ERROR.getDescription());
        }
        String newReportId = copyReportInfo.getNewReportId();
        // A caller-supplied new id is used when present and must parse as a long. Otherwise a
        // snowflake id is generated.
        Long id = StringUtils.isEmpty(newReportId) ?
                IdWorker.getId(new Date()) : Long.parseLong(newReportId);

        // 当前登录人
        SecurityUser user = BaseSecurityUtil.getUser();

        // Replacing the id before saveOrUpdate means the save writes a row under the new id.
        // setReportJson also stores the content under that id.
        reportToolFormInstance.setId(id);
        reportToolFormInstance.setBusinessId(copyReportInfo.getBusinessId());
        String reportPath = reportToolFormInstance.getReportPath();
        String jsonData = reportToolFormInstance.getReportData();
        // In file mode the content is read from the source report's file. It is uploaded again as
        // a new file under the new id below.
        if (StringUtil.isNotEmpty(reportPath)) {
            // 存服务器模式
            jsonData = ossFileService.getContent(reportPath);
        }

        // copy docData mongo模式
        if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isEmpty(reportToolFormInstance.getReportData()) && com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isEmpty(reportToolFormInstance.getReportData())) {
            // 为空走mongo, 获取docData
            jsonData = getReportInfo(copyReportInfo.getOldReportId()).getReportData();
        }
        // When the source row has no inline data, getReportInfo(String) supplies it: the cleaned
        // file content if a path exists, otherwise all Mongo data zipped. That string is then
        // stored under the new id in the current storage mode.
        setReportJson(jsonData, reportToolFormInstance);

        // The copy gets its own number from the current row count, and its creator and creation
        // time are those of the current user.
        long count = reportToolFormInstanceService.count();
        reportToolFormInstance.setReportNo("REPORT-" + DateUtils.getNowYear() + "-" + count);
        reportToolFormInstance.setCreateId(user.getUserId());
        reportToolFormInstance.setCreateName(user.getUserName());
        reportToolFormInstance.setCreateTime(LocalDateTime.now());
        reportToolFormInstanceService.saveOrUpdate(reportToolFormInstance);
        // Attachment links are read from the old report and written again under the new id, so
        // both reports have their own links.
        List<ReportToolInstanceAttachmentFileLink> reportToolInstanceAttachmentFileLinks = instanceFileLinkCustomService.getListByReportId(copyReportInfo.getOldReportId());
        instanceFileLinkCustomService.saveOrUpdateByBusinessIdCopy(String.valueOf(id), reportToolInstanceAttachmentFileLinks);
        result.setReportId(String.valueOf(id));
        result.setBusinessId(copyReportInfo.getBusinessId());
        return ApiResponse.success(result);
    }

    /**
     * 添加空白表报报告
     * @return 新报表id
     */
    @Override
    public Long addEmptyFormReport() {
        // A blank report is an imported report with the initial template JSON and no document
        // name.
        String jsonData = InitDataUtil.initJsonData();
        return addImportFormReport("", jsonData);
    }

    /**
     * 新增导入报表报告
     * @param docName 文件名称
     * @param jsonData 报表数据
     * @return 新报表id
     */
    @Override
    public Long addImportFormReport(String docName, String jsonData) {
        // The id is set before setReportJson, which uses it as the storage key. It is a fresh
        // snowflake id, so a plain insert is used instead of saveOrUpdate.
        Long id = IdWorker.getId(new Date());
        ReportToolFormInstance reportToolFormInstance = new ReportToolFormInstance();
        reportToolFormInstance.setId(id);
        reportToolFormInstance.setCreateTime(LocalDateTime.now());
        reportToolFormInstance.setCreateId(BaseSecurityUtil.getUser().getId());
        reportToolFormInstance.setCreateName(BaseSecurityUtil.getUser().getUserName());
        // Reports created here are always marked multi-sheet with the flag "1".
        reportToolFormInstance.setMultiSheetFlag("1");
        long count = reportToolFormInstanceService.count();
        reportToolFormInstance.setReportNo("REPORT-" + DateUtils.getNowYear() + "-" + count);
        // Content is stored first and the row inserted after. A parse failure in Mongo mode skips
        // storage but still inserts the row.
        setReportJson(jsonData, reportToolFormInstance);
        reportToolFormInstanceMapper.insert(reportToolFormInstance);
        return reportToolFormInstance.getId();
    }

    /**
     * Builds the full sheet array for the editor's initial load. File mode returns every sheet
     * from the stored file. Mongo mode returns all sheets with border info, but with cell data
     * only for the current sheet.
     */
    @Override
    public JSONArray reportFormLoadUrlJson(MongoQueryBaseParamVo param) {
        // The grid key is the report instance id, the same key setReportJson writes under.
        String businessId = param.getGridKey();
        JSONArray resJson = null;
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceMapper.selectById(businessId);
        String jsonStr = "";
        if (reportToolFormInstance != null) {
            String reportPath = reportToolFormInstance.getReportPath();
            // File content is only used when the row exists and has a path. Otherwise jsonStr
            // stays empty and the Mongo branch runs.
            if (StringUtils.isNotEmpty(reportPath)) {
                jsonStr = ossFileService.getContent(reportPath);
                jsonStr = com.garnedor.document.excel.tools.core.common.utils.StringUtil.cleaningHtml(jsonStr);
            }
        }
        if (StringUtils.isNotEmpty(jsonStr)) {
            // cleaningHtml is applied before unzipping. A result that cannot be parsed gives null
            // and the method returns null.
            JSONArray nSheets = toSheetArray(ZipUtil.unZipReport(jsonStr));
            if (nSheets != null) {
                resJson = LoadLsDataUtil.lsLoadUrlJson(nSheets);
            }
        } else {
            // The other-data record holds the sheet list as "allSheets" and the position of the
            // active sheet as "currentSheetIndex".
            JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(businessId);
            JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets");
            // currentSheetIndex is a position in allSheets, whereas cell data is keyed by the
            // sheet's own "index" string, which is read from the sheet at that position.
            int currentSheetIndex = lsSheetsRes.getIntValue("currentSheetIndex");
            JSONObject currentSheet = lsSheets.getJSONObject(currentSheetIndex);
            JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, currentSheet.getString("index"));
            // Only the active sheet gets its cells here. Cells of other sheets are fetched later
            // by sheet index through the sheet-level load methods.
            currentSheet.put("celldata", celldata);
            // One thread per sheet, so all border queries run at once. Each task writes only into
            // its own sheet object, creating "config" when it is missing.
            ExecutorService executorService = Executors.newFixedThreadPool(lsSheets.size());
            CountDownLatch latch = new CountDownLatch(lsSheets.size());
            for (int i = 0; i < lsSheets.size(); i++) {
                final int finalI = i;
                // countDown is in a finally block, so the latch reaches zero even when a border
                // query throws, and await cannot hang on a failed task.
                executorService.submit(() -> {
                    try {
                        JSONObject sheet = lsSheets.getJSONObject(finalI);
                        JSONArray borderInfo = lsBorderInfoService.getLsBorderInfoByGridKeyAndSheetIndex(businessId, sheet.getString("index"));
                        if (borderInfo != null && borderInfo.size() > 0) {
                            if (!sheet.containsKey("config")) {
                                sheet.put("config", new JSONObject());
                            }
                            sheet.getJSONObject("config").put("borderInfo", borderInfo);
                        }
                    } finally {
                        latch.countDown();
                    }
                });
            }
            try {
                // An interrupt is only logged; the sheets are returned with whatever borders were
                // attached by then.
                latch.await();
            } catch (InterruptedException e) {
                logger.error("JSONArray reportFormLoadUrlJson borderInfo 线程池异常", e);
            }
            // The pool is created per call and shut down here, after all tasks have finished, so
            // no threads outlive the request.
            executorService.shutdown();
            resJson = lsSheets;
        }
        return resJson;
    }

    /**
     * Returns cell data for the requested sheets. Mongo mode reads a comma-separated list of sheet
     * indexes, and file mode leaves the selection to LoadLsDataUtil.
     */
    @Override
    public JSONObject reportFormLoadSheetUrlJson(MongoQueryJsonObjectParamVo param) {
        String businessId = param.getGridKey();
        String index = param.getIndex();
        JSONObject resJson = null;
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceMapper.selectById(businessId);
        String jsonStr = "";
        if (reportToolFormInstance != null) {
            String reportPath = reportToolFormInstance.getReportPath();
            if (StringUtils.isNotEmpty(reportPath)) {
                jsonStr = ossFileService.getContent(reportPath);
                jsonStr = com.garnedor.document.excel.tools.core.common.utils.StringUtil.cleaningHtml(jsonStr);
            }
        }
        if (!jsonStr.isEmpty()) {
            JSONArray nSheets = toSheetArray(ZipUtil.unZipReport(jsonStr));
            if (nSheets != null) {
                resJson = LoadLsDataUtil.lsLoadSheetUrlJson(nSheets, index);
            }
        } else {
            JSONObject resObj = new JSONObject();
            // Each listed index becomes a key of the result: index "1,3" gives {"1":[cells of
            // sheet 1],"3":[cells of sheet 3]}.
            String[] indexArr = index.split(",");
            logger.info("----indexArr----{}", indexArr.length);
            for (int i = 0; i < indexArr.length; i++) {
                JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, indexArr[i]);
                resObj.put(indexArr[i], celldata);
            }
            resJson = resObj;
        }
        return resJson;
    }

    /**
     * Same load as reportFormLoadUrlJson, returning the sheet array as a zipped string. Only the
     * active sheet carries cell data in Mongo mode.
     */
    @Override
    public String reportFormLoadUrlStr(MongoQueryBaseParamVo param) {
        String businessId = param.getGridKey();
        String resStr = null;
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceMapper.selectById(businessId);
        String jsonStr = "";
        if (reportToolFormInstance != null) {
            String reportPath = reportToolFormInstance.getReportPath();
            if (StringUtils.isNotEmpty(reportPath)) {
                jsonStr = ossFileService.getContent(reportPath);
                jsonStr = com.garnedor.document.excel.tools.core.common.utils.StringUtil.cleaningHtml(jsonStr);
            }
        }
        if (!jsonStr.isEmpty()) {
            JSONArray nSheets = toSheetArray(ZipUtil.unZipReport(jsonStr));
            if (nSheets != null) {
                resStr = LoadLsDataUtil.lsLoadUrlStr(nSheets);
            }
        } else {
            // The Mongo branch is identical to reportFormLoadUrlJson: the active sheet gets its
            // cells and every sheet gets its borders from a per-call pool.
            JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(businessId);
            JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets");
            int currentSheetIndex = lsSheetsRes.getIntValue("currentSheetIndex");
            JSONObject currentSheet = lsSheets.getJSONObject(currentSheetIndex);
            JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, currentSheet.getString("index"));
            currentSheet.put("celldata", celldata);
            ExecutorService executorService = Executors.newFixedThreadPool(lsSheets.size());
            CountDownLatch latch = new CountDownLatch(lsSheets.size());
            for (int i = 0; i < lsSheets.size(); i++) {
                final int finalI = i;
                executorService.submit(() -> {
                    try {
                        JSONObject sheet = lsSheets.getJSONObject(finalI);
                        JSONArray borderInfo = lsBorderInfoService.getLsBorderInfoByGridKeyAndSheetIndex(businessId, sheet.getString("index"));
                        if (borderInfo != null && borderInfo.size() > 0) {
                            if (!sheet.containsKey("config")) {
                                sheet.put("config", new JSONObject());
                            }
                            sheet.getJSONObject("config").put("borderInfo", borderInfo);
                        }
                    } finally {
                        latch.countDown();
                    }
                });
            }
            try {
                latch.await();
            } catch (InterruptedException e) {
                logger.error("reportFormLoadUrlStr borderInfo 线程池异常", e);
            }
            executorService.shutdown();
            resStr = lsSheets.toJSONString();
        }
        // Both branches are zipped here, so callers always receive the zipped form.
        return ZipUtil.zipReport(resStr);
    }

    /**
     * Zipped counterpart of reportFormLoadSheetUrlJson with one extra case. With parentSheet set,
     * it returns the parent sheet's cells under the new index and renames sheet references in
     * their text.
     */
    @Override
    public String reportFormLoadSheetUrlStr(MongoQueryParamVo param) {
        String businessId = param.getGridKey();
        String index = param.getIndex();
        String parentSheet = param.getParentSheet();
        String oldSheetName = param.getOldSheetName();
        String newSheetName = param.getNewSheetName();
        String resStr = null;
        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceMapper.selectById(businessId);
        String jsonStr = "";
        if (reportToolFormInstance != null) {
            String reportPath = reportToolFormInstance.getReportPath();
            if (StringUtils.isNotEmpty(reportPath)) {
                jsonStr = ossFileService.getContent(reportPath);
                jsonStr = com.garnedor.document.excel.tools.core.common.utils.StringUtil.cleaningHtml(jsonStr);
            }
        }
        if (!jsonStr.isEmpty()) {
            JSONArray nSheets = toSheetArray(ZipUtil.unZipReport(jsonStr));
            if (nSheets != null) {
                resStr = LoadLsDataUtil.lsLoadSheetUrlStr(nSheets, index);
            }
        } else {
            JSONObject resObj = new JSONObject();
            String[] indexArr;
            // With parentSheet set, cells are read from the parent sheet or sheets, not from the
            // requested index.
            if (parentSheet != null && !parentSheet.isEmpty()) {
                indexArr = parentSheet.split(",");
            } else {
                indexArr = index.split(",");
            }
            for (int i = 0; i < indexArr.length; i++) {
                JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, indexArr[i]);
                if (parentSheet != null && !parentSheet.isEmpty()) {
                    // Every parent result is stored under the single requested index, so with
                    // several parent entries the last one read is kept.
                    resObj.put(index, celldata);
                } else {
                    resObj.put(indexArr[i], celldata);
                }
            }

            // The rename runs only on the copied parent cells and only when the requested index
            // key exists.
            if (parentSheet != null && !parentSheet.isEmpty() && resObj.containsKey(index)) {
                JSONArray sheetArray = resObj.getJSONArray(index);

                for (int i = 0; i < sheetArray.size(); i++) {
                    JSONObject cell = sheetArray.getJSONObject(i);
                    if (cell.containsKey("v")) {
                        JSONObject vObj = cell.getJSONObject("v");
                        if (vObj.containsKey("v") && vObj.containsKey("m")) {
                            Object vValueObj = vObj.get("v");
                            if (vValueObj instanceof String) {
                                String vValue = (String) vObj.get("v");
                                // Only string values with both "v" and "m" are changed, and both
                                // are set to the same new text. replace changes every occurrence:
                                // "=Sheet1!A1" with old name "Sheet1" and new name "Sheet1(2)"
                                // becomes "=Sheet1(2)!A1".
                                if (vValue.contains(oldSheetName)) {
                                    String newValue = vValue.replace(oldSheetName, newSheetName);
                                    vObj.put("v", newValue);
                                    vObj.put("m", newValue);
                                }
                            }
                        }
                    }
                }
            }
            resStr = resObj.toJSONString();
        }
        // The result object maps sheet index to cell array and is zipped like the other string
        // loaders.
        return ZipUtil.zipReport(resStr);
    }

    /**
     * 报表拉取服务
     *
     * @param reportId reportid
     * @return ReportToolFormInstance 报表实例
     */
    @Override
    public ReportToolFormInstance getReportInfo(String reportId) {
        // An empty id or an unknown id returns an empty instance rather than null, so callers can
        // read its fields without a null check.
        if (StringUtils.isEmpty(reportId)) {
            return new ReportToolFormInstance();
        }

        ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceMapper.selectById(reportId);
        if (reportToolFormInstance == null) {
            return new ReportToolFormInstance();
        }

        // 存储json
        String reportJson = reportToolFormInstance.getReportData();
        String reportPath = reportToolFormInstance.getReportPath();
        // 如果是存服务器
        if (StringUtils.isNotEmpty(reportPath)) {
            // File mode puts the cleaned file content into reportData on the returned object only;
            // the row is not updated.
            reportJson = ossFileService.getContent(reportPath);
            reportJson = com.garnedor.document.excel.tools.core.common.utils.StringUtil.cleaningHtml(reportJson);
            reportToolFormInstance.setReportData(reportJson);
            return reportToolFormInstance;
        } else if (StringUtils.isNotEmpty(reportJson)) {
            return reportToolFormInstance;
        }

        // 存储mongo
        reportToolFormInstance.setReportData(ZipUtil.zipReport(reportToolFromMongoService.getAllData(reportId)));
        return reportToolFormInstance;
    }

    /**
     * 获取报表配置信息
     * @param reportId 报表id
     * @return 报表配置信息
     */
    @Override
    public ReportToolFormInstanceConfigVo getReportConfig(String reportId) {
        ReportToolFormInstanceConfigVo reportToolFormInstanceConfigVo = new ReportToolFormInstanceConfigVo();
        // 如果传参为空, 则返回空结果
        if (StringUtils.isEmpty(reportId)) {
            // Only the attachment links are filled in, and an empty id returns the empty result.
            return reportToolFormInstanceConfigVo;
        }
        // 查询附件表
        List<ReportToolInstanceAttachmentFileLink> reportToolInstanceAttachmentFileLinks = instanceFileLinkCustomService.getListByReportId(reportId);
        reportToolFormInstanceConfigVo.setAttachmentFileLinkList(reportToolInstanceAttachmentFileLinks);
        return reportToolFormInstanceConfigVo;
    }

    /**
     * 按照reportIds批量删除报表信息
     * @param reportIds 报表id集合
     * @return Boolean 是否删除成功
     */
    @Override
    public ApiResponse<Boolean> deleteReportByIds(List<String> reportIds) {
        try {
            // The batch delete decides the response: when no row was removed, nothing else is
            // deleted and success is returned with false.
            int t = reportToolFormInstanceMapper.deleteBatchIds(reportIds);
            if (t > 0) {
                // When at least one row was removed, links and all three Mongo stores are cleared
                // for every requested id, including ids that had no row.
                for (String reportId : reportIds) {
                    instanceFileLinkCustomService.deleteByReportId(reportId);
                    lsOtherDataService.deleteLsOtherDataByGridKey(reportId);
                    lsCellDataService.deleteLsCellDataByGridKey(reportId);
                    lsBorderInfoService.deleteLsBorderInfoByGridKey(reportId);
                }
                return ApiResponse.success(true, "删除成功");
            } else {
                return ApiResponse.success(false, "删除失败");
            }
        } catch (Exception e) {
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * 按模板和表单参数生成预置数据，不保存报表实例
     *
     * @param reportVo 生成报表请求参数
     * @return GenerateReportConstructResultVo 模板id与预置数据
     */
    @Override
    public ApiResponse<GenerateReportConstructResultVo> generateReportConstruct(GenerateReportConstructParamVo reportVo) {
        // Runs the same preData pipeline as generateReport (data sources, optional components,
        // dynamic row/column data) for a template and form parameters. It creates no instance,
        // stores no content and sets no thread-local.
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        try {
            GenerateReportConstructResultVo resultVo = new GenerateReportConstructResultVo();
            // 报表请求参数 模板id、表单参数
            String msg = "";
            String templateId = reportVo.getTemplateId();
            // The form parameters are reparsed into a JSONObject, as in generateReport, before
            // being passed to the services below.
            JSONObject formParam = JSONObject.parseObject(JSONObject.toJSONString(reportVo.getFormParam()));
            ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateService.getById(templateId);
            // 获取模板单元格规则
            List<ReportCellRules> reportCellRules = reportCellRulesService.getListByBusinessId(templateId);
            // 按照参数来源类型筛选：基础参数与扩展参数
            List<String> dsTypeList = new ArrayList<>();
            // 基础参数
            dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_BASE.getValue());
            // 扩展参数来源
            dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_EXTEND.getValue());
            List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = dataSourceService.list(
                    new QueryWrapper<ReportToolTemplateDataSource>()
                            .lambda()
                            .eq(ReportToolTemplateDataSource::getTemplateId, templateId)
                            .in(ReportToolTemplateDataSource::getBaseExtendType, dsTypeList)
            );
            // Matching data-source results become the starting preData. Without any, preData stays
            // null until the merges below.
            if (!reportToolTemplateDataSourceList.isEmpty()) {
                Map<String, Object> dataMap = reportDataSourceService
                        .dealDataSource(reportToolTemplateDataSourceList, msg, formParam, reportCellRules);
                resultVo.setPreData(JSONObject.toJSONString(dataMap));
            }
            // 判断是否开启组件插入
            if (reportToolFormTemplate.getOpenComponentInsert() != null
                    && reportToolFormTemplate.getOpenComponentInsert().equals("1")) {
                // 获取组件模板信息
                Map<String, Object> componentDataMap = componentTemplateCustomService
                        .dealComponentData(templateId, reportCellRules, formParam);
                if (componentDataMap.containsKey("errorMsg")) {
                    return ApiResponse.fail(10003, componentDataMap.get("errorMsg").toString());
                }
                // A component "errorMsg" returns failure code 10003. Otherwise component results
                // are merged by key only when "comTemplates" is non-empty, with later values
                // overwriting earlier ones.
                if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(componentDataMap.get("comTemplates"))) {
                    if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(resultVo.getPreData())) {
                        JSONObject object = (JSONObject) JSON.parse(resultVo.getPreData());
                        for (String key : componentDataMap.keySet()) {
                            object.put(key, componentDataMap.get(key));
                        }
                        resultVo.setPreData(JSON.toJSONString(object));
                    } else {
                        resultVo.setPreData(JSON.toJSONString(componentDataMap));
                    }
                }
            }

            // 获取动态行列组件模板信息
            Map<String, Object> dynamicRCCompData = componentTemplateCustomService.dealDynamicRCCompData(templateId, reportCellRules, formParam);
            // Dynamic row/column data is always merged last, so its keys overwrite any equal keys
            // from data sources or components.
            if (com.baomidou.mybatisplus.core.toolkit.ObjectUtils.isNotEmpty(resultVo.getPreData())) {
                JSONObject object = (JSONObject) JSON.parse(resultVo.getPreData());
                for (String key : dynamicRCCompData.keySet()) {
                    object.put(key, dynamicRCCompData.get(key));
                }
                resultVo.setPreData(JSON.toJSONString(object));
            } else {
                resultVo.setPreData(JSON.toJSONString(dynamicRCCompData));
            }
            // The template id is echoed back so the caller can pair the preData with its template.
            resultVo.setTemplateId(templateId);
            return ApiResponse.success(resultVo);
        } catch (Exception e) {
            logger.error("generateReport error", e);
            return ApiResponse.fail(e.getMessage());
        }
    }
}
