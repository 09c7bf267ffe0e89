package com.garnedor.document.excel.tools.common.datasource.controller;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceCustomService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 报告模板自定义控制器
 * </p>
 *
 */
@RestController("excel.tools.report.dataSource.custom.DataSourceCustomController")
@AuditLog(moduleName = "报告数据源表-自定义控制器")
@RequestMapping("/excel/report/common/dataSource/custom")
public class DataSourceCustomController {

    /**
     * Field injection. Every endpoint below delegates to this one service bean.
     */
    @Autowired
    private DataSourceCustomService dataSourceCustomService;

    /**
     * <p>
     * 获取报告模板数据
     * </p>
     *
     * @param param 请求数据 <br/> elnParam 请求拼接后的参数 eg: url: host/app/api/test params: {id: 1}, elnParam:
     *              "url: host/app/api/test, params: {id: 1}"; param: 请求参数 eg: {referData: {value: [], label: [],
     *              params: {}, currentItem: {}}, keywordValue: "123"}
     * @return {@link ApiResponse}<{@link JSONObject}> 返回报告模板数据
     */
    @PostMapping("/getElnData")
    public ApiResponse<JSONObject> getElnData(@RequestBody Map<String, Object> param) {
        JSONObject res;
        JSONObject elnParam = null;
        try {
            // A request without the elnParam key fails here with 参数错误 and never reaches the
            // service.
            if (param.containsKey("elnParam")) {
                // The value is turned into a string and parsed again, so whatever the client sent
                // must print as JSON object text.
                elnParam = JSONObject.parseObject(param.get("elnParam").toString());
            } else {
                return ApiResponse.fail("参数错误");
            }
        }catch (ClassCastException e) {
            // Only a ClassCastException from parsing falls back to converting the raw value with
            // toJSON. Any other parse error goes up to the caller.
            elnParam = (JSONObject) JSONObject.toJSON(param.get("elnParam"));
        }
        // The service receives only the parsed elnParam object, not the rest of the request map.
        res = dataSourceCustomService.getElnData(elnParam);
        // A null result is the only failure signal from the service. Any non-null object is
        // returned as success, even an empty one.
        if (res == null) {
            return ApiResponse.fail("获取ELN数据失败");
        }
        return ApiResponse.success(res);
    }

    /**
     * 编报告模板数据源获取
     * 类型：SQL, 接口, 子模板
     *
     * @param param 参数 templateId, versionNumber
     * @return {@link ApiResponse}<{@link Map}> 返回查询的结果
     */
    @AuditLog(moduleName = "报告模板表", eventDesc = "获取数据源列表", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/getDataSourceList")
    public ApiResponse<Map<String, Object>> getDataSourceList(@RequestBody Map<String, Object> param) {
        // The raw body is passed through unchanged, and the service builds the whole ApiResponse,
        // including success and message.
        return dataSourceCustomService.getDataSourceList(param);
    }

    /**
     * 保存 报告模板数据源
     *
     * @param param 参数
     * @return {@link ApiResponse}<{@link Map}> 返回保存的结果
     */
    @AuditLog(moduleName = "报告模板表", eventDesc = "保存数据源", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.UPDATE)
    @PostMapping("/saveDataSource")
    public ApiResponse<Map<String, Object>> saveDataSource(@RequestBody Map<String, Object> param) {
        return dataSourceCustomService.saveDataSource(param);
    }

    /**
     * 删除数据源
     *
     * @param param 参数
     * @return {@link ApiResponse}<{@link Map}> 返回删除的结果
     */
    @AuditLog(moduleName = "报告模板表", eventDesc = "删除数据源", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.DELETE)
    @PostMapping("/delDataSource")
    public ApiResponse<Map<String, Object>> delDataSource(@RequestBody Map<String, Object> param) {
        return dataSourceCustomService.delDataSource(param);
    }

    /**
     * 获取示例数据
     *
     * @param param 请求数据 <br/> elnParam 请求拼接后的参数 eg: url: host/app/api/test params: {id: 1}, elnParam:
     *              "url: host/app/api/test, params: {id: 1}"; param: 请求参数 eg: {referData: {value: [], label: [],
     *              params: {}, currentItem: {}}, keywordValue: "123"}
     * @return {@link ApiResponse}<{@link Map}> 返回获取示例数据的结果
     */
    @AuditLog(moduleName = "报告模板表", eventDesc = "获取示例数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/getExampleData")
    public ApiResponse<Map<String, Object>> getExampleData(@RequestBody Map<String, Object> param) {
        return dataSourceCustomService.getExampleData(param);
    }

    /**
     * 报告模板控制面板-组件拖拽-将组件的数据源增加到模板中。<br/>
     * 被拖拽到控制面板后，将被拖拽的组件加入现有数据源中
     *
     * @param param 参数 templateId 模板id; ifAdd 是否添加; ifIntersection 是否取交集; draggedComponentData 被拖拽被添加的组件;
     * @return {@link ApiResponse<Map<String, Object>>}
     */
    @AuditLog(moduleName = "报告模板数据源表", eventDesc = "报告模板控制面板-组件拖拽-将组件的数据源增加到模板中", eventGrade
            = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/templateComponentDrag")
    public ApiResponse<Map<String, Object>> templateComponentDrag(@RequestBody Map<String, Object> param) {
        // As with the other endpoints, checks on templateId, ifAdd, ifIntersection and
        // draggedComponentData happen only in the service.
        return dataSourceCustomService.templateComponentDrag(param);
    }
}
