package com.garnedor.document.excel.tools.common.reportcellrules.service;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.vo.ReportCellRulesQueryVo;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.util.List;

/**
 * <p>
 * 储存所有组件的行列规则表，用来合并lockrows和lockcols和mergerows和mergecols的 服务类
 * </p>
 */
public interface ReportCellRulesService extends HussarService<ReportCellRules> {

    /**
     * 根据查询获取符合规则的列表
     * @param reportCellRulesQueryVo 查询vo
     * @return 结果
     */
    ApiResponse<List<ReportCellRules>> getListByCondition(ReportCellRulesQueryVo reportCellRulesQueryVo);

    /**
     * 根据业务id获取单元格规则列表
     * @param businessId 业务id
     * @return 结果
     */
    List<ReportCellRules> getListByBusinessId(String businessId);

    /**
     * 根据业务id保存或修改单元格规则列表
     * @param businessId 业务id
     * @param reportCellRulesList 单元格规则列表
     */
    void saveOrUpdateByBusinessId(String businessId, List<ReportCellRules> reportCellRulesList);

    /**
     * 根据业务id删除单元格规则列表
     * @param businessId 业务id
     */
    void deleteByBusinessId(String businessId);

    /**
     *设置user
     */
    void initUser(SecurityUser user);

    /**
     * 保存，带user信息
     */
    void saveOrUpdateByBusinessId(String businessId, List<ReportCellRules> reportCellRulesList, SecurityUser user);
}
