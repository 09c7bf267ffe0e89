/*
 * Fills an Excel report template with dataset results once a report has been loaded, and writes
 * the filled JSON back onto the SysReport. getSysReportAfter drives the flow: it gates on exParam
 * and picks which template content to fill. It builds per-sheet dataset parameters and merges in
 * super-query conditions derived from template parameters, then has the dataset service execute
 * them. Each sheet's results are flattened into dataSetId-to-JSON maps, and report/reportSheet
 * wrappers are rewritten. The raw results are cached under the report id, then Excel JSON parsing
 * runs, followed by ELN parsing only for non-incremental runs.
 */
package com.garnedor.document.excel.tools.report.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.eln.back.util.ElnDataParsingUtil;
import com.garnedor.document.eln.back.vo.param.ElnDataParsingParamVo;
import com.garnedor.document.excel.tools.core.analysis.utils.TemplateParameterAnalysisUtil;
import com.garnedor.document.excel.tools.core.analysis.vo.ExcelSuperQueryConditionVo;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.excel.tools.core.parser.util.ExcelJsonDataParsingUtil;
import com.garnedor.document.excel.tools.core.parser.vo.DataParsingParamVo;
import com.garnedor.document.excel.tools.dataset.vo.ExcelDataSetVo;
import com.garnedor.hussar.application.dataset.Dto.DataSetCommonParamDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetConditionDto;
import com.garnedor.hussar.application.dataset.Dto.DataSetExecuteDto;
import com.garnedor.hussar.application.dataset.Dto.SuperQueryConditionDto;
import com.garnedor.hussar.application.dataset.service.IDatasetService;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.Vo.IWorksheetData;
import com.garnedor.hussar.application.hook.service.IReportHookService;
import com.garnedor.hussar.application.report.Dto.SheetDataSetQueryDto;
import com.garnedor.hussar.application.report.Dto.SheetDataSetResult;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 生成excel报告钩子方法
 *
 */
@Service("ExcelReportHookServiceImpl")
public class ExcelReportHookServiceImpl implements IReportHookService {

    /**
     * Supplies both the per-sheet default dataset parameters and the execution of every sheet's
     * datasets.
     */
    @Autowired
    private IDatasetService datasetService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelReportHookServiceImpl.class);

    /**
     * Passes the report id through unchanged; exParam is not read.
     */
    @Override
    public Long getSysReportBefore(Long reportId, String exParam) {
        return reportId;
    }

    /**
     * Mutates sysReport in place and returns nothing, so every early return leaves the report as
     * loaded, or with only the detailContent substitution applied.
     */
    @Override
    public void getSysReportAfter(SysReport sysReport, String exParam) {
        logger.info("根据主键查询,进入Excel报告的实现方法 ExcelReportHookServiceImpl.getSysReportAfter");
        //校验模板是否需要分析内容
        if (sysReport == null || StringUtils.isBlank(exParam)) {
            return;
        }
        //校验模板是否需要解析内容
        if(!checkExParam(exParam)) {
            return ;
        }
        //判断是否只填充指定板块内容
        String detailContent = getDetailContent(exParam, "detailContent");
        // Replacing the design information here also changes what the blank check and the
        // super-query analysis below read, so this step must come before both.
        if(HussarUtils.isNotEmpty(detailContent)) {
            sysReport.setDesignInformation(detailContent);
        }
        //判断是否只填充指定板块内容
        String statementContent = getDetailContent(exParam, "statementContent");
        String designInformation = sysReport.getDesignInformation();
        if (StringUtils.isBlank(designInformation)) {
            return;
        }
        //获取当前模板的数据源内容
        String dataSet = sysReport.getDataset();
        // A dataset string of "[]" after trimming counts as having no datasets, so nothing is
        // filled.
        if (StringUtils.isBlank(dataSet) || "[]".equals(dataSet.trim())) {
            return;
        }
        // The design JSON carries the keys workBook, loopArea, sort and filter, each converted
        // separately below.
        Map<String, Object> designMap = JsonUtil.asJSONMap(designInformation);
        IWorkbookData workbookData = JsonUtil.convertValue(designMap.get("workBook"), new TypeReference<IWorkbookData>() {
        });
        Map<String, List<DataSetCommonParamDto>> allDataSetCommonParam = new HashMap<>();
        // Reads sysReport's dataset and current design information, so it sees detailContent if
        // that was substituted above.
        Map<String, List<SuperQueryConditionDto>> commonConditionDtoMap = getSuperQueryConditionDtoMap(exParam, sysReport);
        logger.info("生成报告传的动态模板参数值:detailContent == null {}", HussarUtils.isEmpty(detailContent));
        // The sheet order drives both the parameter loop and the result loop, so sheets missing
        // from it are never filled.
        List<String> sheetIds = workbookData.getSheetOrder();
        if (CollectionUtils.isNotEmpty(sheetIds)) {
            for (String sheetId : sheetIds) {
                IWorksheetData sheet = workbookData.getSheets().get(sheetId);
                if (ObjectUtils.isNotEmpty(sheet)) {
                    // A null result is normalized to an empty list, so every sheet found in the
                    // workbook gets an entry in the map.
                    List<DataSetCommonParamDto> defaultFilterParams = datasetService.getDataSetCommonParamsByPage(sheet, new ArrayList<>());
                    if (CollectionUtils.isEmpty(defaultFilterParams)) {
                        defaultFilterParams = new ArrayList<>();
                    }
                    allDataSetCommonParam.put(sheetId, defaultFilterParams);
                }
            }
        }
        // Appends the super-query conditions to the DataSetCondition objects held in these
        // parameter lists, which the query DTO then carries.
        setAllDataSetCommonParam(allDataSetCommonParam, commonConditionDtoMap);
        SheetDataSetQueryDto sheetDataSetQueryDto = new SheetDataSetQueryDto();
        //插入普通模板动态设置的数据集参数
        sheetDataSetQueryDto.setDataSetCommonParamConfig(allDataSetCommonParam);
        List<Map<String, String>> loopAreas = JsonUtil.convertValue(designMap.get("loopArea"), new TypeReference<List<Map<String, String>>>() {
        });
        //将loopAreas 手动加上ArrayList
        sheetDataSetQueryDto.setLoopAreas(loopAreas == null ? new ArrayList<>() : new ArrayList<>(loopAreas));
        sheetDataSetQueryDto.setSort(JsonUtil.convertValue(designMap.get("sort"), new TypeReference<List<Map<String, Object>>>(){}));
        sheetDataSetQueryDto.setFilter(JsonUtil.convertValue(designMap.get("filter"), new TypeReference<List<Map<String, Object>>>(){}));
        logger.info("获取数据集执行信息start");
        // Returns one SheetDataSetResult per sheet id; sheets with no entry are skipped below.
        Map<String, SheetDataSetResult> allDatasetRe = datasetService.getAllSheetDataSetParams(sheetDataSetQueryDto, workbookData);
        logger.info("获取数据集执行信息end");
        Map<String, Map<String, String>> dataSetExecuteVOMap = new HashMap<>();
        Map<String, List<DataSetExecuteDto>> rawDataSetExecuteDtoMap = new HashMap<>();
        // A sheet with no result or an empty execution list is absent from both maps built here.
        for (String sheetId : sheetIds) {
            SheetDataSetResult sheetDataSetResult = allDatasetRe.get(sheetId);
            if (sheetDataSetResult == null || HussarUtils.isEmpty(sheetDataSetResult.getDataSetExecuteVOList())) continue;
            List<DataSetExecuteDto> dataSetExecuteDtoList = sheetDataSetResult.getDataSetExecuteVOList();
            rawDataSetExecuteDtoMap.put(sheetId, dataSetExecuteDtoList);
            Map<String, String> dataSetMap = getDataSetMap(dataSetExecuteDtoList);
            // Flattens each execution result to dataSetId to JSON, then unwraps report structures,
            // so the final shape is sheetId to dataSetId to JSON string.
            dataSetMap = transformReportSheetData(dataSetMap);
            dataSetExecuteVOMap.put(sheetId, dataSetMap);
        }

        // Caches the untransformed execution DTOs, keyed by the report id string under
        // "dataSetExecuteVOMap", before any JSON reshaping.
        HussarCacheUtil.put(sysReport.getReportId().toString(), "dataSetExecuteVOMap", rawDataSetExecuteDtoMap);

        DataParsingParamVo dataParsingParamVo = new DataParsingParamVo();
        dataParsingParamVo.setDataSetJson(JsonUtil.asJSONString(dataSetExecuteVOMap));
        // Template choice: detailContent wins, else statementContent, else the full design.
        // Incremental generation is true only on the statementContent path; for example,
        // detailContent plus statementContent gives a non-incremental run on detailContent.
        if(HussarUtils.isNotEmpty(detailContent)) {
            dataParsingParamVo.setTemplateJson(detailContent);
        } else {
            dataParsingParamVo.setTemplateJson(HussarUtils.isEmpty(statementContent) ? designInformation : statementContent);
            dataParsingParamVo.setIncrementalGeneration(!HussarUtils.isEmpty(statementContent));
        }
        //通过json内容进行excel填充内容，得到新的json内容
        String newDataSetJson = ExcelJsonDataParsingUtil.ExcelJsonDataParsing(dataParsingParamVo);

        // Stored before the ELN step, so this is the final content whenever ELN parsing is
        // skipped.
        sysReport.setDesignInformation(newDataSetJson);

        // Blank and "[]" datasets already returned earlier, so at this point only the incremental
        // flag can stop ELN parsing.
        if (!shouldAnalyzeEln(dataSet) || dataParsingParamVo.isIncrementalGeneration()) {
            return;
        }
        ElnDataParsingParamVo elnDataParsingParamVo = new ElnDataParsingParamVo();
        elnDataParsingParamVo.setDataSetJson(JsonUtil.asJSONString(dataSetExecuteVOMap));
        elnDataParsingParamVo.setTemplateJson(newDataSetJson);
        // ELN parsing runs on the Excel-filled output, not on the original template, using the
        // same dataset JSON.
        String newDesignInformation = ElnDataParsingUtil.ElnDataParsing(elnDataParsingParamVo);
        sysReport.setDesignInformation(newDesignInformation);
    }

    /**
     * 将超级查询条件追加到DataSetCommonParamDto已有的超级查询条件中
     *
     * @param allDataSetCommonParam 数据集命名参数
     * @param commonConditionDtoMap 超级查询参数
     */
    public void setAllDataSetCommonParam(Map<String, List<DataSetCommonParamDto>> allDataSetCommonParam, Map<String, List<SuperQueryConditionDto>> commonConditionDtoMap) {
        // An empty or null condition map leaves every parameter untouched.
        if (MapUtils.isEmpty(commonConditionDtoMap)) {
            return;
        }
        for (Map.Entry<String, List<DataSetCommonParamDto>> entry : allDataSetCommonParam.entrySet()) {
            List<DataSetCommonParamDto> dataSetCommonParams = entry.getValue();
            for (DataSetCommonParamDto dataSetCommonParamDto : dataSetCommonParams) {
                DataSetConditionDto dataSetConditionDto = dataSetCommonParamDto.getDataSetCondition();
                String dataSetId = dataSetConditionDto.getDataSetId();
                // Conditions are matched by dataset id; a dataset with no conditions gets an empty
                // list, so its existing conditions stay as they are.
                List<SuperQueryConditionDto> commonConditionList = commonConditionDtoMap.get(dataSetId);
                if (HussarUtils.isEmpty(commonConditionList)) {
                    commonConditionList = new ArrayList<>();
                }
                List<SuperQueryConditionDto> defaultConditionList = dataSetConditionDto.getSuperQueryConditionDto();
                if (CollectionUtils.isEmpty(defaultConditionList)) {
                    // When the DTO has no conditions it receives a new list. Otherwise the new
                    // conditions are appended to its existing list in place, without
                    // deduplication, so a second call would add them twice.
                    defaultConditionList = new ArrayList<>(commonConditionList);
                } else {
                    defaultConditionList.addAll(commonConditionList);
                }
                dataSetConditionDto.setSuperQueryConditionDto(defaultConditionList);
            }
        }
    }

    /**
     * 获取动态参数中的填充内容
     *
     * @param exParam ： 请求参数
     * @param key     ： 填充内容-改参数的key
     */
    public String getDetailContent(String exParam, String key) {
        // Null comes back for blank input, a missing generateReportParam, or any conversion or
        // cast failure, all caught below.
        if (StringUtils.isBlank(exParam)) {
            return null;
        }
        try {
            Map<String, Object> exParamMap = JsonUtil.convertValue(exParam, new TypeReference<Map<String, Object>>() {
            });
            if (!exParamMap.containsKey("generateReportParam")) {
                return null;
            }
            GenerateReportParam generateReportParam = JsonUtil.convertValue(exParamMap.get("generateReportParam"), new TypeReference<GenerateReportParam>() {
            });
            return getDetailContent(generateReportParam, key);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * For "detailContent" the value must be a full design JSON whose workBook converts to a
     * non-empty workbook; for any other key the value itself must be workbook JSON. The original
     * string is returned, not a re-serialized copy. Null customParams or a non-String value throws
     * here, and only the String overload catches it.
     */
    public String getDetailContent(GenerateReportParam generateReportParam, String key) {
        Map<String, Object> customParams = generateReportParam.getCustomParams();
        //判断是否有传detailContent 进行局部填充
        if (customParams.containsKey(key) && !MapUtils.isEmpty(customParams)) {
            String detailContent = (String) customParams.get(key);
            if(detailContent == null) {
                return null;
            }
            if ("detailContent".equals(key)) {
                Map<String, Object> oldDesignMap = JsonUtil.convertValue(detailContent, new TypeReference<Map<String, Object>>() {});
                IWorkbookDataVo oldWorkbookData = JsonUtil.convertValue(oldDesignMap.get("workBook"), new TypeReference<IWorkbookDataVo>() {});
                return HussarUtils.isEmpty(oldWorkbookData) ? null : detailContent;
            }
            IWorkbookDataVo oldWorkbookData = JsonUtil.convertValue(detailContent, new TypeReference<IWorkbookDataVo>() {});
            return HussarUtils.isEmpty(oldWorkbookData) ? null : detailContent;
        }
        return null;
    }
    /**
     * Any conversion failure or a missing generateReportParam yields an empty map, so the caller's
     * merge step does nothing.
     */
    public Map<String, List<SuperQueryConditionDto>> getSuperQueryConditionDtoMap(String exParam, SysReport sysReport) {
        if (StringUtils.isBlank(exParam)) {
            return new HashMap<>();
        }
        try {
            Map<String, Object> exParamMap = JsonUtil.convertValue(exParam, new TypeReference<Map<String, Object>>() {
            });
            if (exParamMap.containsKey("generateReportParam")) {
                GenerateReportParam generateReportParam = JsonUtil.convertValue(exParamMap.get("generateReportParam"), new TypeReference<GenerateReportParam>() {
                });
                return getSuperQueryConditionDtoMap(generateReportParam, sysReport.getDataset(),sysReport.getDesignInformation());
            }
        } catch (Exception e) {
            return new HashMap<>();
        }
        return new HashMap<>();
    }

    /**
     * 获取视图的超级查询参数值
     *
     * @param generateReportParam 生成报告参数
     * @param dataSet 数据集内容
     * @param designInformation 模板设计内容
     * @return Map<dataSetId, List<SuperQueryConditionDto>>
     */
    public Map<String, List<SuperQueryConditionDto>> getSuperQueryConditionDtoMap(GenerateReportParam generateReportParam, String dataSet,String designInformation) {
        Map<String, List<SuperQueryConditionDto>> superQueryConditionDtoMap = new HashMap<>();
        if(generateReportParam == null) {
            return superQueryConditionDtoMap;
        }
        // The dataset list only acts as a gate: an empty or unconvertible list means no
        // conditions.
        List<ExcelDataSetVo> excelDataSetVos = JsonUtil.convertValue(dataSet, new TypeReference<List<ExcelDataSetVo>>() {
        });
        if (HussarUtils.isEmpty(excelDataSetVos)) {
            return superQueryConditionDtoMap;
        }
        Map<String, Object> customParams = generateReportParam.getCustomParams();
        Map<String, Object> inputParams = generateReportParam.getInputParam();
        // Resolves the template's parameters against inputParam and customParams into conditions,
        // each tagged with the dataset id it belongs to.
        List<ExcelSuperQueryConditionVo> dataSetParamList = TemplateParameterAnalysisUtil.analysisTemplateParameter(designInformation, inputParams, customParams);
        if (CollectionUtils.isEmpty(dataSetParamList)) {
            return superQueryConditionDtoMap;
        }
        // Groups conditions per dataset; for example, two conditions for "ds1" and one for "ds2"
        // give two map entries, with lists of two and one.
        Map<String, List<ExcelSuperQueryConditionVo>> dataSetParamMap = dataSetParamList.stream()
                .collect(Collectors.groupingBy(ExcelSuperQueryConditionVo::getDataSetId));
        for (Map.Entry<String, List<ExcelSuperQueryConditionVo>> entry : dataSetParamMap.entrySet()) {
            List<ExcelSuperQueryConditionVo> excelSuperQueryConditionVos = entry.getValue();
            if (HussarUtils.isEmpty(excelSuperQueryConditionVos)) {
                continue;
            }
            // Each condition VO is converted field by field into the DTO type the dataset service
            // expects.
            List<SuperQueryConditionDto> superQueryConditions = JsonUtil.convertValue(excelSuperQueryConditionVos, new TypeReference<List<SuperQueryConditionDto>>() {
            });
            superQueryConditionDtoMap.put(entry.getKey(), superQueryConditions);
        }
        return superQueryConditionDtoMap;
    }


    /**
     * dataSetId -> 数据集拼接的json内容
     *
     * @param dataSetExecuteDtoList 数据集执行结果
     */
    public Map<String, String> getDataSetMap(List<DataSetExecuteDto> dataSetExecuteDtoList) {
        // Duplicate dataset ids overwrite earlier entries, so the last execution result for an id
        // wins.
        if (CollectionUtils.isEmpty(dataSetExecuteDtoList)) return new HashMap<>();
        Map<String, String> dataSetMap = new HashMap<>();
        for (DataSetExecuteDto dataSetExecuteDto : dataSetExecuteDtoList) {
            try {
                // A JSON object with a non-empty "data" key stores only that payload; other
                // objects are stored whole. Anything that fails to parse as an object, such as a
                // JSON array, falls to the catch and is stored as the raw string.
                Map<String, Object> elnDataMap = JSONObject.parseObject(dataSetExecuteDto.getReturnValue());
                if (elnDataMap.containsKey("data") && HussarUtils.isNotEmpty(elnDataMap.get("data"))) {
                    dataSetMap.put(dataSetExecuteDto.getDataSetId(), JsonUtil.asJSONString(elnDataMap.get("data")));
                } else {
                    dataSetMap.put(dataSetExecuteDto.getDataSetId(), JsonUtil.asJSONString(elnDataMap));
                }
            } catch (Exception e) {
                dataSetMap.put(dataSetExecuteDto.getDataSetId(), dataSetExecuteDto.getReturnValue());
            }
        }
        return dataSetMap;
    }

    /**
     * 转换数据集数据中的reportSheet结构为sheet
     * <p>
     * 数据集返回的数据结构可能是：
     * 1. [{"column":"value", ...}] -> 原始JSON数组格式，不处理
     * 2. {"column":"value", ...} -> 原始JSON对象格式，不处理
     * 3. [{"column": [{"type":"report", "value":[{"type":"reportSheet"/"sheet", ...}]}]}] -> 新格式，需要处理
     *
     * @param dataSetMap 原始数据集映射 Map<dataSetId, jsonValue>
     * @return 转换后的数据集映射
     */
    public Map<String, String> transformReportSheetData(Map<String, String> dataSetMap) {
        // Returns the same map instance when empty; otherwise always builds a new one.
        if (MapUtils.isEmpty(dataSetMap)) {
            return dataSetMap;
        }
        Map<String, String> resultMap = new HashMap<>();
        for (Map.Entry<String, String> entry : dataSetMap.entrySet()) {
            String dataSetId = entry.getKey();
            String jsonValue = entry.getValue();
            try {
                // A JSON array is parsed directly, and an object is wrapped as a one-element list.
                // Any other text, including empty text, stays an empty list and is passed through
                // unchanged below.
                Object parsedValue = new ArrayList<>();
                if(HussarUtils.isNotEmpty(jsonValue)){
                    if(jsonValue.startsWith("[") && jsonValue.endsWith("]")) {
                        parsedValue = JSONObject.parseArray(jsonValue);
                    } else if(jsonValue.startsWith("{") && jsonValue.endsWith("}")) {
                        ((List) parsedValue).add(JSONObject.parseObject(jsonValue));
                    }
                }

                if (parsedValue == null || ((List) parsedValue).isEmpty()) {
                    resultMap.put(dataSetId, jsonValue);
                    continue;
                }
                // The rebuilt structure is only used if at least one "report" item is found;
                // otherwise the original string is kept exactly.
                boolean hasReportWrapper = false;
                List<Object> newOuterList = new ArrayList<>();
                for (Object outerItem : (List<?>) parsedValue) {
                    if (!(outerItem instanceof Map)) {
                        newOuterList.add(outerItem);
                        continue;
                    }
                    Map<String, Object> outerMap = (Map<String, Object>) outerItem;
                    Map<String, Object> newOuterMap = new HashMap<>();
                    // String column values are tried as JSON arrays and kept as they are if that
                    // fails; List values are used directly; numbers, maps and other types are kept
                    // unchanged.
                    for (Map.Entry<String, Object> outerEntry : outerMap.entrySet()) {
                        String dataKey = outerEntry.getKey();
                        Object dataValue = outerEntry.getValue();
                        List<?> innerValue = null;
                        if (dataValue instanceof String) {
                            try {
                                innerValue = JSONObject.parseArray((String) dataValue);
                            } catch (Exception ex) {
                                newOuterMap.put(dataKey, dataValue);
                                continue;
                            }
                        } else if (dataValue instanceof List) {
                            innerValue = (List<?>) dataValue;
                        }
                        if (innerValue == null || innerValue.isEmpty()) {
                            newOuterMap.put(dataKey, dataValue);
                            continue;
                        }
                        List<Object> newInnerList = new ArrayList<>();
                        for (Object innerItem : innerValue) {
                            if (!(innerItem instanceof Map)) {
                                newInnerList.add(innerItem);
                                continue;
                            }
                            Map<String, Object> innerMap = (Map<String, Object>) innerItem;
                            // A "report" item is replaced by its value items, renaming
                            // "reportSheet" to "sheet". For example,
                            // [{"type":"report","value":[{"type":"reportSheet","n":"A"}]}] becomes
                            // [{"type":"sheet","n":"A"}]. Non-map report items are dropped.
                            if ("report".equals(innerMap.get("type"))) {
                                hasReportWrapper = true;
                                Object reportValue = innerMap.get("value");
                                List<?> reportItems = null;
                                if (reportValue instanceof String) {
                                    try {
                                        reportItems = JSONObject.parseArray((String) reportValue);
                                    } catch (Exception ex) {
                                        // An unparsable report value keeps the whole report item,
                                        // yet the flag is already set, so the rebuilt structure is
                                        // still used.
                                        newInnerList.add(innerItem);
                                        continue;
                                    }
                                } else if (reportValue instanceof List) {
                                    reportItems = (List<?>) reportValue;
                                }
                                // A report value that is neither a String nor a List leaves
                                // reportItems null, so the report item disappears from the column.
                                if (reportItems != null) {
                                    for (Object reportSheetItem : reportItems) {
                                        if (reportSheetItem instanceof Map) {
                                            // Copied so the renaming does not touch the parsed
                                            // source map.
                                            Map<String, Object> sheetItem = new HashMap<>((Map<String, Object>) reportSheetItem);
                                            if ("reportSheet".equals(sheetItem.get("type"))) {
                                                sheetItem.put("type", "sheet");
                                            }
                                            newInnerList.add(sheetItem);
                                        }
                                    }
                                }
                            } else {
                                newInnerList.add(innerItem);
                            }
                        }
                        // Every column that held a non-empty array is re-serialized as a JSON
                        // string, including columns that were Lists and had no report item.
                        newOuterMap.put(dataKey, JsonUtil.asJSONString(newInnerList));
                    }
                    newOuterList.add(newOuterMap);
                }
                if (hasReportWrapper) {
                    resultMap.put(dataSetId, JsonUtil.asJSONString(newOuterList));
                } else {
                    resultMap.put(dataSetId, jsonValue);
                }
            } catch (Exception e) {
                logger.info("转换reportSheet数据结构失败, dataSetId={}, 使用原始数据", dataSetId, e);
                resultMap.put(dataSetId, jsonValue);
            }
        }
        return resultMap;
    }

    /**
     * @param exParam 请求参数
     * @return true: 可以走分析筛选   false： 不需要走之类执行逻辑
     */
    public boolean checkExParam(String exParam) {
        if (StringUtils.isBlank(exParam)) {
            return false;
        }
        try {
            Map<String, Object> exParamMap = JsonUtil.convertValue(exParam, new TypeReference<Map<String, Object>>() {
            });
            // Only the exact value "analyzeEln" passes; a non-object or unparsable exParam lands
            // in the catch and returns false.
            if (!exParamMap.containsKey("type") || !exParamMap.get("type").equals("analyzeEln")) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否应该进行ELN内容分析
     *
     * @param dataSet 数据集内容
     * @return 如果应该进行ELN分析返回true，否则返回false
     */
    public boolean shouldAnalyzeEln(String dataSet) {
        // Trims before comparing, so " [] " yields false, while "[ ]" is not equal to "[]" and
        // yields true.
        return !StringUtils.isBlank(dataSet) && !"[]".equals(dataSet.trim());
    }

}
