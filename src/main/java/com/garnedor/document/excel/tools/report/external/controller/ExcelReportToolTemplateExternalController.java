/*
 * Exposes one GET endpoint that passes the template ID and the optional report ID straight to
 * ExcelReportToolTemplateExternalService. It returns that service's ApiResponse unchanged, so all
 * licence checking, lookups and error codes come from the service. Requests are audited under the
 * module name given in @AuditLog.
 */
package com.garnedor.document.excel.tools.report.external.controller;

import com.garnedor.document.excel.tools.report.external.service.ExcelReportToolTemplateExternalService;
import com.garnedor.document.excel.tools.report.external.vo.ExcelDynamicDataStructureResultVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模板外部提供的服务接口
 *
 */
@RestController("excel.tools.external.controller.ExcelReportToolTemplateExternalController")
@AuditLog(moduleName = "Excel报告模板外部")
@RequestMapping("/excel/report/template/external")
public class ExcelReportToolTemplateExternalController {

    @Autowired
    private ExcelReportToolTemplateExternalService excelReportToolTemplateExternalService;

    /**
     * 根据模板ID查询模板的动态数据字段结构的配置
     * @param templateId String：模板ID
     * @param reportId String：报告ID；非必填；当模板ID为空时，从报告实例表中查询模板ID
     */
    @GetMapping("/getTemplateDynamicDataStructure")
    public ApiResponse<List<ExcelDynamicDataStructureResultVo>> getDynamicDataStructureByTemplateId(
            @RequestParam("templateId") String templateId,
            @RequestParam(value = "reportId", required = false) String reportId
    ) {
        // templateId is a required parameter, but an empty value still reaches the service, which
        // then uses reportId to find the template.
        return excelReportToolTemplateExternalService.getTemplateDynamicDataStructure(templateId, reportId);
    }

}
