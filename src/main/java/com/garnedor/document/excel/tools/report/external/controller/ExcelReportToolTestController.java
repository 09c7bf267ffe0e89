/*
 * Serves a POST endpoint that reads nothing from the request or any store. It returns a fixed list
 * of four rows in a successful ApiResponse, each a map with the same four Chinese column keys
 * (test item, technical specification, test result, verdict).
 */
package com.garnedor.document.excel.tools.report.external.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 外部测试接口
 *
 */
@RestController("excel.tools.external.controller.ExcelReportToolTestController")
@AuditLog(moduleName = "Excel报告外部-测试接口")
@RequestMapping("/excel/report/external/test")
public class ExcelReportToolTestController {

    @PostMapping("/testRestList")
    public ApiResponse<List<Map<String, Object>>> testRestList() {
        // The rows keep insertion order because the outer list is an ArrayList; inside each row
        // the keys sit in a HashMap, so their serialized order is not fixed.
        List<Map<String, Object>> mapList = new ArrayList<>();

        Map<String, Object> map = new HashMap<>();
        map.put("检测项目", "0.2%屈服力Fp0.2/（kN）");
        map.put("技术指标", "≥229");
        // The result values are strings, so clients receive "0" to "3" as text, not numbers.
        map.put("检测结果", "0");
        map.put("结果判定", "符合要求");
        mapList.add(map);

        // Each row needs a new map; reusing the previous one would overwrite its values and add
        // the same object again, leaving several references to the last row.
        map = new HashMap<>();
        map.put("检测项目", "整根钢绞线最大力Fm/（kN）");
        map.put("技术指标", "260～288");
        map.put("检测结果", "1");
        map.put("结果判定", "符合要求");
        mapList.add(map);

        map = new HashMap<>();
        map.put("检测项目", "最大力总伸长率Agt/（%）");
        map.put("技术指标", "≥3.5");
        map.put("检测结果", "2");
        map.put("结果判定", "符合要求");
        mapList.add(map);

        map = new HashMap<>();
        map.put("检测项目", "弹性模量(GPa)");
        map.put("技术指标", "195±10");
        map.put("检测结果", "3");
        map.put("结果判定", "符合要求");
        mapList.add(map);

        return ApiResponse.success(mapList);
    }

}
