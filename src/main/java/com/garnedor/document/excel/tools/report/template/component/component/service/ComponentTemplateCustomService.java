package com.garnedor.document.excel.tools.report.template.component.component.service;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageParamVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateConfigVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 组件公共自定义接口层
 *
 */
public interface ComponentTemplateCustomService {

    /**
     * 保存组件模板
     *
     * @param request 数据
     * @return 返回
     */
    ApiResponse<Map<String, Object>> saveReportFormCompTemplate(HttpServletRequest request);

    /**
     * 组件模板信息
     *
     * @param data 参数
     * @return 组件模板信息
     */
    ApiResponse<Map<String, Object>> getReportFormCompTemplateInfo(Map<String, Object> data);

    /**
     * 查询组件模板
     *
     * @param data 参数
     * @return 组件模板信息
     */
    ApiResponse<List<ReportToolFormComponentTemplate>> getReportFormComponentList(Map<String, Object> data);

    /**
     * 分页查询组件公共列表
     *
     * @param params 组件列表查询
     * @return 返回数据
     */
    ApiResponse<ReportToolFormComponentTemplatePageVO> hussarQueryPage(ReportToolFormComponentTemplatePageParamVO params);

    /**
     * 组件模板删除
     *
     * @param ids 组件模板id
     * @return 删除结果
     */
    ApiResponse<Boolean> del(List<String> ids);

    /**
     *报表组件-公式组件
     *
     * @param componentId     组件id
     * @param formulaCellList formulaCellList
     * @param data            data
     * @return 组件数据
     */
    Map<String, Object> dealComponentData(String componentId, List<ReportCellRules> formulaCellList, JSONObject data);

    /**
     * 报表组件-动态查询
     *
     * @param valueData 查询参数
     * @return 组件数据
     */
    Map<String, Object> dealDynamicRCCompData(String componentId, List<ReportCellRules> rulesList, JSONObject valueData);

    /**
     * 添加空表单的时候同时向组件表插入一条数据
     *
     * @param templateId 模板id
     */
    Long addEmptyFormTemplateComponent(String templateId);

    /**
     * 复制组件模板
     *
     * @param templateId 组件模板id
     * @return 复制后的信息
     */
    ApiResponse<ReportToolFromComponentTemplateBaseVo> copyReportFormCompTemplate(String templateId);

    /**
     * 读取组件模板节点数据
     *
     * @param templateComponentId 组件模板id
     * @return ReportToolFormComponentTemplate
     */
    ReportToolFormComponentTemplate getReportFormCompTemplateInfo(String templateComponentId);

    /**
     * 读取组件模板配置
     * @return ReportToolFromComponentTemplateConfigVo
     */
    ReportToolFromComponentTemplateConfigVo getReportFormCompTemplateConfig(String templateComponentId);
}
