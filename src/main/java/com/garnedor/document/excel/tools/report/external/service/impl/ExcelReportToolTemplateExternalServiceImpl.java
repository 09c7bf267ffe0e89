/*
 * Resolves a report template, either directly or through a report instance, and loads its sheet
 * definitions. For each sheet that carries a dynamicDataStructure string it returns a VO with the
 * parsed JSON, sorted by sheet order. Sheets come from the first available of three sources: the
 * template's inline JSON, the stored file at its path, or a Mongo record keyed by the template ID.
 * Failures are returned as ApiResponse.fail rather than thrown.
 */
package com.garnedor.document.excel.tools.report.external.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.core.common.reportEnum.FrontendEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.excel.tools.report.external.service.ExcelReportToolTemplateExternalService;
import com.garnedor.document.excel.tools.report.external.vo.ExcelDynamicDataStructureResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsOtherDataService;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateService;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 模板外部提供的服务接口实现类
 *
 */
@Service("excel.tools.report.external.service.impl.ExcelReportToolTemplateExternalServiceImpl")
public class ExcelReportToolTemplateExternalServiceImpl implements ExcelReportToolTemplateExternalService {

    /**
     * These four lookups for templates, report instances, Mongo sheet data and stored file content
     * are all used by getTemplateDynamicDataStructure.
     */
    @Autowired
    private ReportToolFormTemplateService reportToolFormTemplateService;

    @Autowired
    private ReportToolFormInstanceService reportToolFormInstanceService;

    @Autowired
    private ReportToolFormLsOtherDataService lsOtherDataService;

    @Autowired
    private OssFileService ossFileService;

    @Override
    public ApiResponse<List<ExcelDynamicDataStructureResultVo>> getTemplateDynamicDataStructure(String templateId, String reportId) {
        // The module licence check runs before any lookup, and its failure carries a plain message
        // with no enum code.
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        //1、模板ID如果为空，那么校验是否存在报告ID，如果存在则根据报告ID查询报告实例数据，如果没有就直接报错
        if (StringUtils.isBlank(templateId)) {
            // Both IDs being blank is the only case rejected without a query; when templateId is
            // not blank, reportId is ignored entirely.
            if (StringUtils.isBlank(reportId)) {
                return ApiResponse.fail(FrontendEnum.RETURN_NULL_REPORT_ID_OR_TEMPLATE_ID.getCode(), FrontendEnum.RETURN_NULL_REPORT_ID_OR_TEMPLATE_ID.getDescription());
            }
            //说明传入的是 报告ID，从报告实例表中获取模板ID
            ReportToolFormInstance reportToolFormInstance = reportToolFormInstanceService.getById(reportId);
            if (reportToolFormInstance == null) {
                return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_REPORT_ERROR.getCode(), ResultEnum.RETURN_DB_DATA_NULL_REPORT_ERROR.getDescription());
            }
            // From here on templateId holds the instance's template ID, so the template lookup,
            // the Mongo fallback and every returned VO use it.
            templateId = reportToolFormInstance.getTemplateId().toString();
        }
        //2、获取模板数据
        ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateService.getById(templateId);
        if (reportToolFormTemplate == null) {
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getCode(), ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_ERROR.getDescription());
        }

        //读取模板JSON数据，全量配置项关系json串
        String templateJson = reportToolFormTemplate.getTemplateJson();
        String templatePath = reportToolFormTemplate.getTemplatePath();

        String jsonStr = "";
        // Inline templateJson wins even when templatePath is also set; the stored file is read,
        // and passed through StringUtil.cleaningHtml, only when the inline JSON is empty.
        if (StringUtils.isNotEmpty(templateJson)) {
            jsonStr = templateJson;
        } else if (StringUtils.isNotEmpty(templatePath)) {
            jsonStr = ossFileService.getContent(templatePath);
            jsonStr = StringUtil.cleaningHtml(jsonStr);
        }

        //声明最终返回的结果
        List<ExcelDynamicDataStructureResultVo> resultList = new ArrayList<>();
        JSONArray nSheets;
        // unZipReport may yield either an array of sheets or a single sheet object; a single
        // object is wrapped in a one-element array so the loop handles both shapes alike.
        if (!jsonStr.isEmpty()) {
            Object sheetObj = ZipUtil.unZipReport(jsonStr);
            if (sheetObj instanceof JSONArray) {
                nSheets = (JSONArray) sheetObj;
            } else {
                nSheets = new JSONArray();
                nSheets.add(sheetObj);
            }
        } else {
            //去mongo里面查询
            JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(templateId);
            nSheets = lsSheetsRes.getJSONArray("allSheets");
        }

        if (nSheets != null) {
            for (Object sheetObject : nSheets) {
                // Each sheet element must be a JSONObject for this cast to succeed.
                JSONObject sheet = (JSONObject) sheetObject;

                //配置结果返回
                ExcelDynamicDataStructureResultVo excelDynamicDataStructureResultVo = new ExcelDynamicDataStructureResultVo();
                excelDynamicDataStructureResultVo.setTemplateId(templateId);
                excelDynamicDataStructureResultVo.setIndex(sheet.getString("index"));
                excelDynamicDataStructureResultVo.setName(sheet.getString("name"));
                excelDynamicDataStructureResultVo.setOrder(sheet.getInteger("order"));

                String dynamicDataStructure = sheet.getString("dynamicDataStructure");
                //非空校验
                if (StringUtils.isBlank(dynamicDataStructure)) {
                    continue;
                }
                JSONObject configDataJson = JSONObject.parseObject(dynamicDataStructure);
                excelDynamicDataStructureResultVo.setDynamicDataStructure(configDataJson);
                resultList.add(excelDynamicDataStructureResultVo);
            }
        }

        //按order升序返回配置
        if (CollectionUtils.isNotEmpty(resultList)) {
            // The sort is ascending by sheet order, so orders 3, 1, 2 come back as 1, 2, 3; the
            // stream sort is stable, so equal orders keep their sheet sequence.
            resultList = resultList.stream().sorted(Comparator.comparing(ExcelDynamicDataStructureResultVo::getOrder)).collect(Collectors.toList());
        }

        // An empty list is still a success, for example when no sheet has a dynamic data
        // structure.
        return ApiResponse.success(resultList);
    }

}
