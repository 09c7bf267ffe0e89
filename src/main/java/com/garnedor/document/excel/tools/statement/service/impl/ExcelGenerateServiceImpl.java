/*
 * Creates and regenerates Excel report snapshots from stored report templates. generateExcelReport
 * loads the template through the two-argument lookup, merges the dataset query parameters,
 * rewrites cached dataset results as JSON arrays and saves a new snapshot. The FromTemplate
 * variant wraps that call, then renames the snapshot and updates its common record, rolling back
 * on failure. preCreateExcelReportFromTemplate saves a placeholder snapshot holding the template
 * workbook, and fillPreCreatedExcelReport later renders the full workbook into it.
 * incrementGenerateExcelReport rebuilds an existing snapshot. Every generation path reads the
 * cache entry "dataSetExecuteVOMap", keyed by the template id, and evicts it, so each entry is
 * used by one generation only.
 */
package com.garnedor.document.excel.tools.statement.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.excel.tools.core.analysis.utils.TemplateParameterAnalysisUtil;
import com.garnedor.document.excel.tools.core.analysis.vo.ExcelSuperQueryConditionVo;
import com.garnedor.document.excel.tools.core.common.reportEnum.FrontendEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.dataset.vo.ExcelDataSetVo;
import com.garnedor.document.excel.tools.statement.service.IExcelGenerateService;
import com.garnedor.document.excel.tools.statement.service.IExcelStatementBaseService;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.Util.ThemeUtil;
import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetConditionDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;
import com.garnedor.hussar.application.dataset.Dto.SuperQueryConditionDto;
import com.garnedor.hussar.application.dataset.service.IDatasetService;
import com.garnedor.hussar.application.excel.Dto.ThemeStyleDto;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.Vo.IWorksheetData;
import com.garnedor.hussar.application.excel.model.ExcelRenderCtx;
import com.garnedor.hussar.application.report.Vo.GenerateReportCtx;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.IGenerateReportService;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 生成Excel报告服务
 */
@Service("com.garnedor.document.excel.tools.statement.service.impl.ExcelGenerateServiceImpl")
@HussarTokenDs
public class ExcelGenerateServiceImpl implements IExcelGenerateService {
    @Autowired
    private ISysReportService sysReportService;
    @Autowired
    private ISysReportSnapShotService sysReportSnapShotService;
    @Autowired
    private IExcelStatementBaseService statementBaseService;
    @Autowired
    private IDatasetService datasetService;
    /**
     * Used only by resolveGroupId to check the requested group id against the template's group.
     */
    @Autowired
    private WordTypeInfoServiceImpl wordTypeInfoService;
    @Autowired
    private IExcelWordCommonService excelWordCommonService;
    /**
     * Used only by generatePreCreatedExcelReportFully, which renders the whole workbook through
     * it.
     */
    @Autowired
    private IGenerateReportService generateReportService;
    private static final Logger logger = LoggerFactory.getLogger(ExcelGenerateServiceImpl.class);

    @Override
    public ApiResponse<Object> generateExcelReport(GenerateReportParam generateReportParam) {
        Long reportId = generateReportParam.getBusinessId();
        if (reportId == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_TEMPLATE_ID.getDescription());
        }
        // Hook settings and the whole request, serialized as JSON, are passed to the two-argument
        // template lookup; the design copied into the snapshot comes from the SysReport it
        // returns.
        Map<String, String> exParam = new HashMap<>();
        exParam.put("type", "analyzeEln");
        exParam.put("preHookName", "Excel");
        exParam.put("generateReportParam", JsonUtil.asJSONString(generateReportParam));
        SysReport sysReport = sysReportService.getSysReportById(reportId,  JsonUtil.asJSONString(exParam));
        if(sysReport==null){
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        // 解析模板设计信息
        Map<String, Object> oldDesignMap = JsonUtil.convertValue(sysReport.getDesignInformation(), new TypeReference<Map<String, Object>>() {});
        // Expects a design map with "workBook" and "loopArea" keys; unlike the pre-created path,
        // there is no fallback that treats the whole map as the workbook.
        IWorkbookData dataSetWorkBookData = JsonUtil.convertValue(oldDesignMap.get("workBook"), new TypeReference<IWorkbookData>() {});
        List<Map<String, String>> loopArea = JsonUtil.convertValue(oldDesignMap.get("loopArea"), new TypeReference<List<Map<String, String>>>() {});
        // 创建快照
        SnapShotVo sysReportSnapshot = new SnapShotVo();
        sysReportSnapshot.setReportId(reportId);
        sysReportSnapshot.setSnapshotName(sysReport.getReportName());
        // The snapshot stores the full design JSON, loopArea included, not just the workbook part.
        sysReportSnapshot.setDesignInformation(sysReport.getDesignInformation());
        // 排序字段,设置为报告的管理序列
        sysReportSnapshot.setSeq(sysReport.getSeq());
        // 设置上下文公共参数配置
        sysReportSnapshot.setDataSetCommonParamConfig(getAllDataSetCommonParam(generateReportParam,sysReport,dataSetWorkBookData));
        //设置循环区域
        sysReportSnapshot.setLoopArea(loopArea);
        // The cached results are read under the template id, then evicted at once so a later
        // generation for the same template cannot reuse them; the map may be null, and then the
        // loop is skipped.
        Map<String, List<DataSetExecuteDto>> dataSetExecuteVOMap = HussarCacheUtil.get(String.valueOf(reportId), "dataSetExecuteVOMap");
        HussarCacheUtil.evict(String.valueOf(reportId), "dataSetExecuteVOMap");
        // Each DataSetExecuteDto's returnValue is rewritten in place as JSON array text; arrays,
        // scalars and text that is not JSON are left unchanged.
        ObjectMapper objectMapper = new ObjectMapper();
        if (dataSetExecuteVOMap != null && !dataSetExecuteVOMap.isEmpty()) {
            for (List<DataSetExecuteDto> dataSetExecuteDtoList : dataSetExecuteVOMap.values()) {
                if (HussarUtils.isNotEmpty(dataSetExecuteDtoList)) {
                    for (DataSetExecuteDto dataSetExecuteDto : dataSetExecuteDtoList) {
                        String value = dataSetExecuteDto.getReturnValue();
                        try {
                            // readTree throws on text that is not JSON; the catch below only logs,
                            // and returnValue keeps its original text.
                            JsonNode jsonNode = objectMapper.readTree(value);
                            // 检查解析结果是否为 JSON 对象类型（Map）
                            if (!jsonNode.isArray() && jsonNode.isObject()) {
                                // 将 JSON 字符串解析为 Map<String, Object> 对象
                                Map<String, Object> mapValue = objectMapper.readValue(value, Map.class);
                                // The first List-valued entry wins and all other keys are dropped;
                                // Jackson's default Map keeps JSON key order, so "first" means
                                // first in the text. Example:
                                // {"total":2,"rows":[{"id":1},{"id":2}]} becomes
                                // [{"id":1},{"id":2}].
                                boolean foundList = false;
                                for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
                                    if (entry.getValue() instanceof List) {
                                        List<Object> firstList = (List<Object>) entry.getValue();
                                        String listJsonString = objectMapper.writeValueAsString(firstList);
                                        dataSetExecuteDto.setReturnValue(listJsonString);
                                        foundList = true;
                                        break;
                                    }
                                }
                                // Reached only when no value is a list. A non-null "data" object
                                // is wrapped alone, e.g. {"code":0,"data":{"id":1}} becomes
                                // [{"id":1}], and the other keys are discarded.
                                if (!foundList) {
                                    // 没有 List 类型的值，检查 data 字段
                                    if (mapValue.containsKey("data") && mapValue.get("data") != null) {
                                        //判断data中数据是数组类型还是单个对象
                                        Object dataValue = mapValue.get("data");
                                        List<Object> dataList;
                                        if (dataValue instanceof List) {
                                            dataList = (List<Object>) dataValue;
                                        } else {
                                            dataList = Arrays.asList(dataValue);
                                        }
                                        String dataJsonString = objectMapper.writeValueAsString(dataList);
                                        dataSetExecuteDto.setReturnValue(dataJsonString);
                                        // Skips the whole-object wrapping below, which would
                                        // otherwise overwrite the value just set.
                                        continue;
                                    }
                                    // 没有 List 类型的值也没有 data 字段，将整个对象用中括号包裹
                                    List<Object> wrappedValue = Arrays.asList(objectMapper.readValue(value, Object.class));
                                    String wrappedJsonString = objectMapper.writeValueAsString(wrappedValue);
                                    dataSetExecuteDto.setReturnValue(wrappedJsonString);
                                }
                            }
                        } catch (Exception e) {
                            // 解析异常，说明 value 不是有效的 JSON 字符串
                            System.err.println("无效的 JSON 字符串: " + value);
                        }
                    }
                }
            }
        }
        // The same map object, now holding the rewritten values, is handed to the snapshot.
        sysReportSnapshot.setDataSetExecuteVOMap(dataSetExecuteVOMap);
        // 保存快照。
        Long snapshotId = statementBaseService.addExcelStatement(sysReportSnapshot, CheckUtil.checkGroupIdString(sysReport.getReportGroupId()));
        logger.info("报告生成的主键 {} ", snapshotId);
        return ApiResponse.success(snapshotId);
    }

    @Override
    public ApiResponse<Object> generateExcelReportFromTemplate(GenerateReportParam generateReportParam) {
        Long templateId = generateReportParam.getBusinessId();
        if (templateId == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_TEMPLATE_ID.getDescription());
        }
        SysReport template = sysReportService.getSysReportById(templateId);
        if (template == null) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        String reportName = resolveReportName(generateReportParam, template);
        String groupId = resolveGroupId(generateReportParam, template);
        // Runs the full generation, which looks the template up again through the two-argument
        // lookup; a failed or null response is returned before any snapshot needs cleanup.
        ApiResponse<Object> result = generateExcelReport(generateReportParam);
        if (result == null || !result.isSuccess()) {
            return result == null ? ApiResponse.fail("生成Excel报告失败") : result;
        }
        // The id may arrive as a Number or as text; parseId accepts both and returns null
        // otherwise.
        Long snapshotId = parseId(result.getData());
        if (snapshotId == null) {
            return ApiResponse.fail("生成Excel报告失败：返回的报告id无法解析");
        }
        // From here on a snapshot exists, so any failure, including the IllegalStateExceptions
        // thrown below, rolls it back and returns the exception message.
        try {
            SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
            if (snapshot == null) {
                throw new IllegalStateException("生成的Excel报告不存在");
            }
            snapshot.setSnapshotName(reportName);
            if (!sysReportSnapShotService.editSnapshot(snapshot)) {
                throw new IllegalStateException("更新Excel报告名称失败");
            }
            // The snapshot id is passed as text, together with the resolved name and group.
            if (!excelWordCommonService.updateDocumentByReport(String.valueOf(snapshotId), reportName, groupId)) {
                throw new IllegalStateException("更新Excel报告公共信息失败");
            }
            return ApiResponse.success(snapshotId);
        } catch (Exception e) {
            statementBaseService.rollbackPreCreatedExcelStatement(snapshotId);
            return ApiResponse.fail("生成Excel报告失败：" + e.getMessage());
        }
    }

    @Override
    public Long preCreateExcelReportFromTemplate(GenerateReportParam generateReportParam) {
        Long templateId = generateReportParam.getBusinessId();
        if (templateId == null) {
            throw new IllegalArgumentException(FrontendEnum.RETURN_NULL_TEMPLATE_ID.getDescription());
        }
        SysReport template = sysReportService.getSysReportById(templateId);
        if (template == null) {
            throw new IllegalArgumentException(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        //获取报告名称
        String reportName = resolveReportName(generateReportParam, template);
        //获取报告分组id，校验生成的报告分组id是否存在
        String groupId = resolveGroupId(generateReportParam, template);
        // 预建Excel报告快照
        SnapShotVo snapshot = new SnapShotVo();
        // A fresh id from IdWorker is set on the VO; the id used afterwards is the one
        // addExcelStatement returns.
        snapshot.setSnapshotId(IdWorker.getId(new Date()));
        snapshot.setReportId(templateId);
        snapshot.setSnapshotName(reportName);
        // Throws IllegalArgumentException on an empty design before anything is saved, so no
        // rollback is needed.
        snapshot.setDesignInformation(resolveInitialSnapshotDesign(template));
        snapshot.setSeq(template.getSeq());
        Long snapshotId = statementBaseService.addExcelStatement(snapshot, groupId);
        if (snapshotId == null) {
            throw new IllegalStateException("预建Excel报告失败");
        }
        // Re-read after saving. Each failure from here on calls rollbackPreCreatedExcelStatement
        // before throwing, so no half-initialised placeholder is left behind.
        SysReportSnapshot preCreatedSnapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (preCreatedSnapshot == null) {
            statementBaseService.rollbackPreCreatedExcelStatement(snapshotId);
            throw new IllegalStateException("预建Excel报告不存在");
        }
        preCreatedSnapshot.setSnapshotName(reportName);
        // Short-circuits: if editSnapshot fails, updateDocumentByReport is never called, and
        // either failure triggers the rollback.
        if (!sysReportSnapShotService.editSnapshot(preCreatedSnapshot)
                || !excelWordCommonService.updateDocumentByReport(String.valueOf(snapshotId), reportName, groupId)) {
            statementBaseService.rollbackPreCreatedExcelStatement(snapshotId);
            throw new IllegalStateException("更新预建Excel报告信息失败");
        }
        logger.info("一站式异步生成已预建Excel报告 snapshotId={} templateId={}", snapshotId, templateId);
        return snapshotId;
    }

    @Override
    public ApiResponse<Object> fillPreCreatedExcelReport(GenerateReportParam generateReportParam) {
        Long snapshotId = generateReportParam.getBusinessId();
        if (snapshotId == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT_ID.getDescription());
        }
        SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (snapshot == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT.getDescription());
        }
        SysReport template = sysReportService.getSysReportById(snapshot.getReportId());
        if (template == null) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        String reportName = resolveReportName(generateReportParam, template);
        String groupId = resolveGroupId(generateReportParam, template);
        // Re-fetches the snapshot and template itself and overwrites the snapshot's design with
        // the rendered workbook.
        ApiResponse<Object> result = generatePreCreatedExcelReportFully(generateReportParam);
        if (result == null || !result.isSuccess()) {
            return result == null ? ApiResponse.fail("生成Excel报告失败") : result;
        }
        // Read again after rendering, so the rename edits the record as it is now stored, not the
        // copy read before generation.
        SysReportSnapshot generatedSnapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (generatedSnapshot == null) {
            return ApiResponse.fail("生成的Excel报告不存在");
        }
        generatedSnapshot.setSnapshotName(reportName);
        if (!sysReportSnapShotService.editSnapshot(generatedSnapshot)) {
            return ApiResponse.fail("更新Excel报告名称失败");
        }
        if (!excelWordCommonService.updateDocumentByReport(String.valueOf(snapshotId), reportName, groupId)) {
            return ApiResponse.fail("更新Excel报告公共信息失败");
        }
        return ApiResponse.success(snapshotId);
    }

    /**
     * Renders the full workbook for a pre-created snapshot. The template comes from the
     * two-argument lookup, and the snapshot's design is replaced with the rendered result.
     */
    private ApiResponse<Object> generatePreCreatedExcelReportFully(GenerateReportParam generateReportParam) {
        Long snapshotId = generateReportParam.getBusinessId();
        if (snapshotId == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT_ID.getDescription());
        }
        SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (HussarUtils.isEmpty(snapshot)) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT.getDescription());
        }
        Long reportId = snapshot.getReportId();
        if (reportId == null) {
            return ApiResponse.fail("报告模板ID为空");
        }
        Map<String, String> exParam = new HashMap<>();
        exParam.put("type", "analyzeEln");
        exParam.put("preHookName", "Excel");
        exParam.put("generateReportParam", JsonUtil.asJSONString(generateReportParam));
        SysReport template = sysReportService.getSysReportById(reportId, JsonUtil.asJSONString(exParam));
        if (HussarUtils.isEmpty(template)) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        Map<String, Object> designMap = JsonUtil.convertValue(template.getDesignInformation(), new TypeReference<Map<String, Object>>() {});
        if (HussarUtils.isEmpty(designMap)) {
            return ApiResponse.fail("Excel模板设计信息为空");
        }
        // A design without a "workBook" key is treated as the workbook itself, as
        // resolveInitialSnapshotDesign also does.
        Object workbookObject = designMap.containsKey("workBook") ? designMap.get("workBook") : designMap;
        IWorkbookData workbookData = JsonUtil.convertValue(workbookObject, new TypeReference<IWorkbookData>() {});
        if (HussarUtils.isEmpty(workbookData)) {
            return ApiResponse.fail("Excel模板工作簿信息为空");
        }
        // Built from the stored snapshot so editExcelStatement below updates that record; the
        // template workbook becomes its starting design.
        SnapShotVo snapShotVo = (SnapShotVo) HussarUtils.copyProperties(snapshot, SnapShotVo.class);
        snapShotVo.setDesignInformation(JsonUtil.asJSONString(workbookObject));
        snapShotVo.setDataSetCommonParamConfig(getAllDataSetCommonParam(generateReportParam, template, workbookData));
        snapShotVo.setLoopArea(JsonUtil.convertValue(designMap.get("loopArea"), new TypeReference<List<Map<String, String>>>() {}));
        // Same consume-once cache read as generateExcelReport, but the results are not reshaped
        // into arrays here; they go to the render context as stored.
        Map<String, List<DataSetExecuteDto>> dataSetExecuteDtoMap = HussarCacheUtil.get(String.valueOf(reportId), "dataSetExecuteVOMap");
        HussarCacheUtil.evict(String.valueOf(reportId), "dataSetExecuteVOMap");
        snapShotVo.setDataSetExecuteVOMap(dataSetExecuteDtoMap);
        GenerateReportCtx generateReportCtx = new GenerateReportCtx();
        generateReportCtx.setDesignInformation(snapShotVo.getDesignInformation());
        generateReportCtx.setUsersDataset(template.getDataset());
        generateReportCtx.setWorkbookData(workbookData);
        generateReportCtx.setLoopAreas(snapShotVo.getLoopArea());
        generateReportCtx.setDataSetCommonParamConfig(snapShotVo.getDataSetCommonParamConfig());
        // The sheet ids to load come from the snapshot VO, not from the template.
        generateReportCtx.setLoadSheetIds(snapShotVo.getLoadedSheetIds());
        generateReportCtx.setDataSetExecuteVOMap(dataSetExecuteDtoMap);
        generateReportCtx.setSort(JsonUtil.convertValue(designMap.get("sort"), new TypeReference<List<Map<String, Object>>>() {}));
        generateReportCtx.setFilter(JsonUtil.convertValue(designMap.get("filter"), new TypeReference<List<Map<String, Object>>>() {}));
        // Marks a full report generation, not an incremental one.
        ExcelRenderCtx excelRenderCtx = new ExcelRenderCtx();
        excelRenderCtx.setGenerateReport(true);
        excelRenderCtx.setIncrementGenerate(false);
        generateReportCtx.setExcelRenderCtx(excelRenderCtx);
        ThemeStyleDto themeStyleDto = new ThemeStyleDto();
        // The theme rules are built from the workbook resources into a new ThemeStyleDto before
        // rendering.
        ThemeUtil.setRangeThemeStyleRuleList(workbookData.getResources(), themeStyleDto);
        generateReportCtx.setThemeStyleDto(themeStyleDto);
        // An empty or null rendered map fails before anything is saved; otherwise it is serialized
        // and replaces the design set above.
        Map<String, Object> generatedWorkbook = generateReportService.generateReportData(generateReportCtx);
        if (HussarUtils.isEmpty(generatedWorkbook)) {
            return ApiResponse.fail("生成Excel报告内容失败");
        }
        snapShotVo.setDesignInformation(JsonUtil.asJSONString(generatedWorkbook));
        if (!statementBaseService.editExcelStatement(snapShotVo)) {
            return ApiResponse.fail("保存Excel报告内容失败");
        }
        return ApiResponse.success(snapshotId);
    }

    @Override
    public boolean rollbackPreCreatedExcelReport(Long snapshotId) {
        // Delegates to the statement service; returns whether the rollback succeeded.
        return statementBaseService.rollbackPreCreatedExcelStatement(snapshotId);
    }

    private String resolveReportName(GenerateReportParam generateReportParam, SysReport template) {
        // A non-empty docName wins; otherwise the template name is used, e.g. docName null and
        // template "Monthly" gives "Monthly".
        return HussarUtils.isNotEmpty(generateReportParam.getDocName()) ? generateReportParam.getDocName() : template.getReportName();
    }

    private String resolveGroupId(GenerateReportParam generateReportParam, SysReport template) {
        // validateGroupId gets the requested group id and the template's group id; its result is
        // turned into a string by CheckUtil.
        Long groupId = wordTypeInfoService.validateGroupId(generateReportParam.getDocGroupId(), template.getReportGroupId());
        return CheckUtil.checkGroupIdString(groupId);
    }

    /**
     * Only the workbook part of the template design is kept as the placeholder's initial design.
     */
    private String resolveInitialSnapshotDesign(SysReport template) {
        Map<String, Object> designMap = JsonUtil.convertValue(template.getDesignInformation(), new TypeReference<Map<String, Object>>() {});
        if (HussarUtils.isEmpty(designMap)) {
            throw new IllegalArgumentException("Excel模板设计信息为空");
        }
        // Same fallback as generatePreCreatedExcelReportFully: without a "workBook" key the whole
        // map counts as the workbook.
        Object workbook = designMap.containsKey("workBook") ? designMap.get("workBook") : designMap;
        if (HussarUtils.isEmpty(workbook)) {
            throw new IllegalArgumentException("Excel模板工作簿信息为空");
        }
        return JsonUtil.asJSONString(workbook);
    }

    private Long parseId(Object value) {
        // Numbers are truncated with longValue, so 12.7 gives 12; text is parsed, so "123" gives
        // 123; "abc" and null both give null.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 获取所有基于sheet的数据集,默认动态参数
     *
     * @param dataSetWorkBookData 数据集工作簿信息
     * @return 初始化信息
     */
    public Map<String, List<DataSetCommonParamDto>> getDefaultFilterDataSetCommonParam(
            IWorkbookData dataSetWorkBookData) {
        // Gives one entry per sheet, keyed by sheet id, with an empty list when the dataset
        // service finds nothing; no sheets gives an empty map. Each call passes the service a new
        // empty list.
        Map<String,List<DataSetCommonParamDto>> dataSetCommonParamMap = new HashMap<>();
        Map<String, IWorksheetData> sheets = dataSetWorkBookData.getSheets();
        if (HussarUtils.isEmpty(sheets)){
            return dataSetCommonParamMap;
        }
        for (IWorksheetData sheet : sheets.values()){
            List<DataSetCommonParamDto> dataSetCommonParams = datasetService.getDataSetCommonParamsByPage(sheet,new ArrayList<>());
            if (HussarUtils.isEmpty(dataSetCommonParams)){
                dataSetCommonParams = new ArrayList<>();
            }
            dataSetCommonParamMap.put(sheet.getId(),dataSetCommonParams);
        }
        return dataSetCommonParamMap;
    }

    /**
     * 获取所有的查询条件信息
     * */
    public Map<String,List<DataSetCommonParamDto>> getAllDataSetCommonParam(GenerateReportParam generateReportParam, SysReport sysReport,IWorkbookData dataSetWorkBookData){
        // Merges the per-sheet bindings with the conditions parsed from the template expressions.
        // Example: sheet S1 binds dataset A with condition c1, and the expressions give A:[e1] and
        // B:[e2]; S1 becomes A:[c1,e1] plus B:[e2]. A sheet with no bindings gets the whole
        // expression list [A:[e1], B:[e2]].
        Map<String, List<DataSetCommonParamDto>> result = new HashMap<>();
        Map<String, List<DataSetCommonParamDto>> defaultDataSetCommonParamMap = getDefaultFilterDataSetCommonParam(dataSetWorkBookData);
        List<DataSetCommonParamDto> commonParamDtoListList = getDataSetCommonParam(generateReportParam,sysReport);
        // 如果模板参数没有解析出查询条件，直接返回基于sheet的默认查询条件
        if (HussarUtils.isEmpty(commonParamDtoListList)){
            // Without expression conditions, the per-sheet map is returned as is, empty lists
            // included.
            return defaultDataSetCommonParamMap;
        }
        for (Map.Entry<String,List<DataSetCommonParamDto>> entry : defaultDataSetCommonParamMap.entrySet()){
            List<DataSetCommonParamDto> dataSetCommonParams = entry.getValue();
            // 如果基于sheet页的没有查询条件，将所有数据集的查询条件作为sheet中的查询条件
            if (CollectionUtils.isEmpty(dataSetCommonParams)){
                // Every sheet without bindings receives the same list object, so a change to one
                // sheet's entry shows in the others.
                result.put(entry.getKey(), commonParamDtoListList);
                continue;
            }
            Set<String> boundDataSetIds = new HashSet<>();
            // 遍历数据绑定的数据集条件
            for (DataSetCommonParamDto dataSetCommonParam : dataSetCommonParams){
                DataSetConditionDto dataSetConditionDto = dataSetCommonParam.getDataSetCondition();
                // Each bound parameter must carry a DataSetConditionDto; its dataset id is
                // recorded so the same dataset is not appended again below.
                String dataSetId = dataSetConditionDto.getDataSetId();
                boundDataSetIds.add(dataSetId);
                List<SuperQueryConditionDto> superQueryConditionDto = dataSetConditionDto.getSuperQueryConditionDto();
                if (CollectionUtils.isEmpty(superQueryConditionDto)){
                    superQueryConditionDto = new ArrayList<>();
                }
                // 去所有数据集查询条件中获取当前数据集的查询条件，添加到已绑定查询条件中
                List<SuperQueryConditionDto> commonParamSuperQueryConditionDto = getSuperQueryConditionDto(commonParamDtoListList,dataSetId);
                // Expression conditions are appended after the sheet's own conditions, and the
                // sheet's DTO is changed in place.
                superQueryConditionDto.addAll(commonParamSuperQueryConditionDto);
                dataSetConditionDto.setSuperQueryConditionDto(superQueryConditionDto);
                dataSetCommonParam.setDataSetCondition(dataSetConditionDto);
            }
            // 补充sheet中未绑定的数据集查询条件
            for (DataSetCommonParamDto commonParamDto : commonParamDtoListList){
                // Only datasets the sheet does not already bind are appended; these DTO instances
                // are shared with other sheets' lists.
                String commonDataSetId = commonParamDto.getDataSetCondition().getDataSetId();
                if (!boundDataSetIds.contains(commonDataSetId)){
                    dataSetCommonParams.add(commonParamDto);
                }
            }
            // 将迭代完成后的查询条件重新放入结果集
            result.put(entry.getKey(), dataSetCommonParams);
        }
        return result;
    }

    /**
     * 根据数据集id，从查询条件列表中获取到查询条件
     * */
    public List<SuperQueryConditionDto> getSuperQueryConditionDto(List<DataSetCommonParamDto> commonParamList,String dataSetId){
        // 从查询条件中获取到当前数据集id中的条件
        for (DataSetCommonParamDto commonParamDto : commonParamList){
            DataSetConditionDto dataSetConditionDto = commonParamDto.getDataSetCondition();
            if (dataSetId.equals(dataSetConditionDto.getDataSetId())){
                return dataSetConditionDto.getSuperQueryConditionDto();
            }
        }
        return new ArrayList<>();
    }

    /**
     * 根据查询参数表达式信息和模板数据集信息,获取所有数据集的动态参数信息
     * @param generateReportParam 报告生成参数
     * @param sysReport 报告模板
     * @return 所有的动态参数信息
     * */
    public List<DataSetCommonParamDto> getDataSetCommonParam(GenerateReportParam generateReportParam,SysReport sysReport){
        // Returns one DTO per template dataset that has at least one parsed condition, in the
        // template's dataset order. Conditions whose dataset id matches no template dataset are
        // dropped.
        List<DataSetCommonParamDto> dataSetCommonParams = new ArrayList<>();
        // 获取数据集关联的参数
        List<ExcelDataSetVo> excelDataSetVos = JsonUtil.convertValue(sysReport.getDataset(), new TypeReference<List<ExcelDataSetVo>>() {});
        if (HussarUtils.isEmpty(excelDataSetVos)){
            return dataSetCommonParams;
        }
        // 解析模板参数的表达式，分析模板中的参数表达式中绑定的数据集信息
        Map<String,Object> customParams = generateReportParam.getCustomParams();
        Map<String,Object> inputParams = generateReportParam.getInputParam();
        // The design is analysed together with the request's input and custom params to find
        // expression conditions and the dataset each one belongs to.
        List<ExcelSuperQueryConditionVo> dataSetParamList = TemplateParameterAnalysisUtil.analysisTemplateParameter(sysReport.getDesignInformation(),inputParams,customParams);
        if (HussarUtils.isEmpty(dataSetParamList)){
            return dataSetCommonParams;
        }
        // Collectors.groupingBy rejects null keys, so every parsed condition must have a dataset
        // id.
        Map<String, List<ExcelSuperQueryConditionVo>> dataSetParamMap = dataSetParamList.stream().collect(Collectors.groupingBy(ExcelSuperQueryConditionVo::getDataSetId));
        // 根据数据集的id，对表达式中用到的数据集进行分割，并添加到数据集
        for (ExcelDataSetVo excelDataSetVo : excelDataSetVos){
            List<ExcelSuperQueryConditionVo> excelSuperQueryConditionVos = dataSetParamMap.get(excelDataSetVo.getId());
            if (CollectionUtils.isEmpty(excelSuperQueryConditionVos)){
                continue;
            }
            // 获取到指定信息
            DataSetCommonParamDto dataSetCommonParamDto = getDataSetCommonParam(excelDataSetVo,excelSuperQueryConditionVos);
            dataSetCommonParams.add(dataSetCommonParamDto);
        }
        return dataSetCommonParams;
    }

    /**
     * 根据数据集信息完成对数据集的动态配置
     * @param excelDataSetVo 数据集信息
     * @param excelSuperQueryConditionVos 数据集查询条件
     * @return 数据集动态查询参数配置
     */
    public static DataSetCommonParamDto getDataSetCommonParam(ExcelDataSetVo excelDataSetVo, List<ExcelSuperQueryConditionVo> excelSuperQueryConditionVos) {
        // Each result is fixed to the CUSTOM_SQL function type with pagination off; the conditions
        // are converted field by field through a JSON round trip.
        DataSetCommonParamDto dataSetCommonParam = new DataSetCommonParamDto();
        DataSetConditionDto dataSetCondition = new DataSetConditionDto();
        dataSetCondition.setDataSetId(excelDataSetVo.getId());
        dataSetCondition.setDataSetFunctionType("CUSTOM_SQL");
        dataSetCondition.setPagination(false);
        List<SuperQueryConditionDto> superQueryConditions = JsonUtil.convertValue(excelSuperQueryConditionVos, new TypeReference<List<SuperQueryConditionDto>>() {});
        dataSetCondition.setSuperQueryConditionDto(superQueryConditions);
        dataSetCommonParam.setDataSetCondition(dataSetCondition);
        return dataSetCommonParam;
    }

    /**
     * 生成Excel报告 (增量)
     * @param generateReportParam 生成报告参数
     * @return 快照id
     */
    @Override
    public ApiResponse<Object> incrementGenerateExcelReport(GenerateReportParam generateReportParam) {
        // businessId is the snapshot id, and the same id is returned on success, because the
        // existing snapshot is updated rather than a new one created.
        Long snapshotId = generateReportParam.getBusinessId();
        if (snapshotId == null) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT_ID.getDescription()); // 快照id为空
        }
        // 根据快照id获取快照信息
        SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (HussarUtils.isEmpty(snapshot)) {
            return ApiResponse.fail(FrontendEnum.RETURN_NULL_SNAPSHOT.getDescription()); // 快照为空
        }
        // 获取报告id
        Long reportId = snapshot.getReportId();
        if (HussarUtils.isEmpty(reportId)) {
            return ApiResponse.fail("报告模板ID为空"); // 报告模板id为空
        }

        // 将快照的设计信息放入自定义参数中
        Map<String,Object> customParams = generateReportParam.getCustomParams();
        if (customParams == null) {
            customParams = new HashMap<>();
        }
        // The snapshot's current design is stored under "statementContent" in the request's custom
        // params, which are changed in place, before the request is serialized for the lookup
        // hook.
        customParams.put("statementContent", snapshot.getDesignInformation());
        generateReportParam.setCustomParams(customParams);

        // 将GenerateReportParam序列化成JSON字符串
        Map<String,String> exParam = new HashMap<>();
        exParam.put("type","analyzeEln");
        exParam.put("preHookName", "Excel");
        exParam.put("generateReportParam", JsonUtil.asJSONString(generateReportParam));
        // 获取模板报告信息(模板)
        SysReport sysReport = sysReportService.getSysReportById(reportId);

        // 获取模板报告信息(被替换过的快照)
        SysReport statementSysReport = sysReportService.getSysReportById(reportId, JsonUtil.asJSONString(exParam));
        if (HussarUtils.isEmpty(sysReport)) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }
        SnapShotVo snapShotVo = HussarUtils.copyProperties(snapshot, SnapShotVo.class);
        // The per-sheet parameters are taken from the workbook in the snapshot's stored design,
        // not from the template's.
        IWorkbookData dataSetWorkBookData = JsonUtil.convertValue(snapshot.getDesignInformation(), new TypeReference<IWorkbookData>() {});
        snapShotVo.setDataSetCommonParamConfig(getAllDataSetCommonParam(generateReportParam,sysReport,dataSetWorkBookData));
        // 解析模板设计信息
        Map<String, Object> oldDesignMap = JsonUtil.convertValue(sysReport.getDesignInformation(), new TypeReference<Map<String, Object>>() {});
        List<Map<String, String>> loopArea = JsonUtil.convertValue(oldDesignMap.get("loopArea"), new TypeReference<List<Map<String, String>>>() {});
        snapShotVo.setLoopArea(loopArea);
        snapShotVo.setDesignInformation(statementSysReport.getDesignInformation());
        // 从缓存获取数据集执行结果
        Map<String, List<DataSetExecuteDto>> dataSetExecuteDtoMap = HussarCacheUtil.get(String.valueOf(reportId), "dataSetExecuteVOMap");
        // 使用后删除
        HussarCacheUtil.evict(String.valueOf(reportId), "dataSetExecuteVOMap");
        snapShotVo.setDataSetExecuteVOMap(dataSetExecuteDtoMap);
        // 增量生成
        SysReportSnapshot newSnapshot = sysReportSnapShotService.incrementGenerateExcelReport(snapShotVo);
        if (newSnapshot == null) {
            return ApiResponse.fail("生成Excel报告内容失败");
        }
        if (!statementBaseService.editExcelStatement(newSnapshot)) {
            return ApiResponse.fail("保存Excel报告内容失败");
        }
        return ApiResponse.success(snapshotId);
    }

}
