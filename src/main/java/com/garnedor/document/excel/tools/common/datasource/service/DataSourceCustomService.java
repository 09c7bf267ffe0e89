package com.garnedor.document.excel.tools.common.datasource.service;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;
import java.util.Map;

/**
 * 模板数据源Service接口
 *
 */
public interface DataSourceCustomService {
    /**
     * 获取http数据
     *
     * @param elnParam 请求数据
     * @return {@link JSONObject}
     */
    JSONObject getElnData(JSONObject elnParam);

    /**
     * 获取DataSource by businessId
     *
     * @param businessId businessId
     * @return {@link List}<{@link ReportToolTemplateDataSource }>
     */
    List<ReportToolTemplateDataSource> getListByBusinessId(String businessId);

    /**
     * 保存或更新分组或模板
     * @param businessId businessId分组id或templateId
     * @param dataSourceList dataSourceList
     */
    void saveOrUpdateByBusinessId(String businessId, List<ReportToolTemplateDataSource> dataSourceList);
    /**
     * 复制数据源
     * @param targetBusinessId targetBusinessId
     * @param dataSourceList dataSourceList
     */
    void copyByBusinessId(String targetBusinessId, List<ReportToolTemplateDataSource> dataSourceList);
    /**
     * 删除数据源
     * @param businessId businessId
     */
    void deleteByBusinessId(String businessId);

    /**
     * 根据同步分组信息获取数据源id
     * @param dataSourceList 数据源列表
     * @return TemplateDataSourceId
     */
    String getSyncDataTemplateDataSourceId(List<ReportToolTemplateDataSource> dataSourceList);

    /**
     * 获取数据源列表---getDataSourceList
     *
     * @param param 参数 templateId versionNum
     * @return {@link ApiResponse<Map<String, Object>>} 返回获取数据源列表的结果 <br/>
     * * success 是否成功 <br/>
     * * message 提示信息 <br/>
     * * data 数据 <br/>
     * * *    templateDataSourceList 模板数据源列表 <br/>
     * * *    exampleMap 示例数据 <br/>
     */
    ApiResponse<Map<String, Object>> getDataSourceList(Map<String, Object> param);

    /**
     * 保存数据源---saveDataSource
     *
     * @param param 参数 <br/>
     *              * templateDataSource 模板数据源会有 id等属性, 当id不为空时, 进行修改 <br/>
     *              * cellId 单元格id <br/>
     * @return {@link ApiResponse<Map<String, Object>>} 返回保存数据源的结果 <br/>
     * * success 是否成功 <br/>
     * * message 提示信息 <br/>
     * * data 数据 <br/>
     * * *    templateDataSource 保存的数据源 <br/>
     */
    ApiResponse<Map<String, Object>> saveDataSource(Map<String, Object> param);

    /**
     * 删除数据源---delDataSource
     *
     * @param param 参数<br/>
     *              * templateId 模板id<br/>
     *              * cellId 单元格id<br/>
     *              * sourceCode 数据源code<br/>
     * @return {@link ApiResponse<Map<String, Object>>} 返回删除数据源的结果 <br/>
     * * success 是否成功 <br/>
     * * message 提示信息 <br/>
     * * data 数据 <br/>
     * * * deleteResult 是否删除成功 <br/>
     */
    ApiResponse<Map<String, Object>> delDataSource(Map<String, Object> param);


    /**
     * 获取示例数据---getExampleData
     *
     * @param params 请求数据 <br/> elnParam 请求拼接后的参数 eg: url: host/app/api/test params: {id: 1}, exampleData:
     *               "url: host/app/api/test, params: {id: 1}"; param: 请求参数 eg: {referData: {value: [], label: [],
     *               params: {}, currentItem: {}}, keywordValue: "123"}
     * @return {@link ApiResponse<Map<String, Object>>} 返回获取示例数据的结果 <br/>
     * * success 是否成功 <br/>
     * * message 提示信息 <br/>
     * * data 数据 <br/>
     * * * exampleData 示例数据 <br/>
     */
    ApiResponse<Map<String, Object>> getExampleData(Map<String, Object> params);

    /**
     * 报告模板控制面板-组件拖拽-将组件的数据源增加到模板的数据源列表中。<br/>
     * 被拖拽到控制面板后，将被拖拽的组件加入现有的数据源列表中
     *
     * @param param 参数 templateId 模板id; ifAdd 是否添加; ifIntersection 是否取交集; draggedComponentData 被拖拽被添加的组件; sql
     *              被拖拽被添加的组件的sql语句; cellId 单元格id
     * @return {@link ApiResponse<Map<String, Object>>}
     */
    ApiResponse<Map<String, Object>> templateComponentDrag(Map<String, Object> param);
}
