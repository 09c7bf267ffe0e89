/*
 * Exposes the custom REST endpoints for report form component templates under one base path. These
 * endpoints save, fetch by id, list, run a paged query, delete and copy. Each handler only adapts
 * the HTTP input and passes it to ComponentTemplateCustomService, returning that service's
 * ApiResponse unchanged. The paged query and the delete are also recorded through audit-log
 * annotations.
 */
package com.garnedor.document.excel.tools.report.template.component.component.controller;

import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageParamVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateBaseVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 模板组件主表controller
 *
 */
@RestController("excel.tools.report.template.component.custom.ReportFormComponentTemplateCustomController")
@RequestMapping("/excel/report/template/component/custom")
public class ComponentTemplateCustomController {

    /**
     * Does all the real work; this controller holds no state of its own.
     */
    @Autowired
    private ComponentTemplateCustomService componentTemplateCustomService;


    /**
     * 保存模板组件主表对象。（add和btnSave）
     *
     * @return
     */
    @PostMapping("/saveReportFormCompTemplate")
    public ApiResponse<Map<String, Object>> saveReportFormCompTemplate(HttpServletRequest request) {
        // The raw request is handed over so the service reads the parameters or body itself; no
        // @RequestBody binding happens here.
        return componentTemplateCustomService.saveReportFormCompTemplate(request);
    }

    /**
     * 获取模板组件主表信息（根据id）
     *
     * @param param
     * @return
     */
    @PostMapping("/getReportFormCompTemplateInfo")
    public ApiResponse<Map<String, Object>> getReportFormCompTemplateInfo(@RequestBody Map<String, Object> param) {
        // The JSON body is passed on as a plain map, so which keys are required is decided by the
        // service.
        return componentTemplateCustomService.getReportFormCompTemplateInfo(param);
    }

    /**
     * 查询模板组件主表列表
     *
     * @param param
     * @return
     */
    @PostMapping("/getReportFormComponentList")
    public ApiResponse<List<ReportToolFormComponentTemplate>> getReportFormComponentList(@RequestBody Map<String, Object> param) {
        // Filter keys in the map are interpreted by the service; the controller does no
        // validation.
        return componentTemplateCustomService.getReportFormComponentList(param);
    }

    /**
     * 模板组件主表定制分页查询
     * @param paramVO 分页参数
     * @return 返回分页结果
     */
    @AuditLog(moduleName= "报表组件模板表", eventDesc="表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/hussarQueryPage")
    public ApiResponse<ReportToolFormComponentTemplatePageVO> hussarQueryPage(@RequestBody ReportToolFormComponentTemplatePageParamVO paramVO) {
        // The JSON body binds to the page parameter VO, and the call is logged as a query event
        // for the component template module.
        return componentTemplateCustomService.hussarQueryPage(paramVO);
    }

    /**
     * 模板组件主表定制删除
     * @param ids 删除的参数id
     * @return 删除结果
     */
    @AuditLog(moduleName= "报表组件模板表", eventDesc="批量物理删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    @PostMapping("/del")
    public ApiResponse<Boolean> del(@RequestParam("ids") String[] ids) {
        // The ids request parameter binds to an array, and Arrays.asList passes it on as a
        // fixed-size list view. The call is logged as a delete event.
        return componentTemplateCustomService.del(Arrays.asList(ids));
    }

    /**
     * 复制组件信息
     * @param templateComponentId ：组件id
     * @return ：组件复制后的信息
     */
    @PostMapping("/copyReportFormCompTemplate")
    public ApiResponse<ReportToolFromComponentTemplateBaseVo> copyReportFormCompTemplate(@RequestParam("templateComponentId") String templateComponentId) {
        // The source component id is passed through as a string; the service returns the base view
        // of the newly created copy.
        return componentTemplateCustomService.copyReportFormCompTemplate(templateComponentId);
    }
}
