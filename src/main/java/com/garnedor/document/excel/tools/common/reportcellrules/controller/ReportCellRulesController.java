/*
 * Exposes cell rule lookup over HTTP: one POST endpoint under /excel/report/common/cellRules reads
 * a JSON query body and passes it straight to ReportCellRulesService, returning the service's
 * ApiResponse unchanged.
 */
package com.garnedor.document.excel.tools.common.reportcellrules.controller;

import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.service.ReportCellRulesService;
import com.garnedor.document.excel.tools.common.reportcellrules.vo.ReportCellRulesQueryVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("excel.tools.common.reportcellrules.controller.ReportCellRulesController")
@RequestMapping("/excel/report/common/cellRules")
public class ReportCellRulesController {

    /**
     * Injected by Spring; the controller holds no other state.
     */
    @Autowired
    private ReportCellRulesService reportCellRulesService;

    /**
     * 根据查询条件获取对应条件的单元格规则
     * @param reportCellRulesQueryVo 单元格规则查询vo
     * @return 结果
     */
    @PostMapping("/getListByCondition")
    public ApiResponse<List<ReportCellRules>> getListByCondition(@RequestBody ReportCellRulesQueryVo reportCellRulesQueryVo) {
        // Both filter fields are optional; when the body leaves both empty the service applies no
        // condition and every stored rule row is returned.
        return reportCellRulesService.getListByCondition(reportCellRulesQueryVo);
    }
}
