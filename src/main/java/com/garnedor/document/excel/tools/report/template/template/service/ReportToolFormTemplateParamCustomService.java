package com.garnedor.document.excel.tools.report.template.template.service;

import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;

import java.util.List;

/**
 * @desc 报表模板参数自定义 service
 */
public interface ReportToolFormTemplateParamCustomService {
    /**
     * businessId is a template id as a decimal string; a blank value yields an empty list.
     */
    List<ReportToolFormTemplateParam> getListByBusinessId(String businessId);

    /**
     * 更新或保存数据
     * @param businessId
     * @param reportToolFormTemplateParamList
     */
    void saveOrUpdateByBusinessId(String businessId, List<ReportToolFormTemplateParam> reportToolFormTemplateParamList);

    /**
     * 通过 businessId 删除
     * @param businessId
     */
    void deleteByBusinessId(String businessId);

}
