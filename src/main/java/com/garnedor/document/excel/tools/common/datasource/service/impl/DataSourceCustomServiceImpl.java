/*
 * Stores and serves the data-source rows attached to report templates, and runs those sources to
 * produce sample or ELN data. Rows are keyed by template id: the list, replace, copy and delete
 * methods work through the mapper and the batch service, and saveOrUpdateByBusinessId relies on
 * deleting before it copies. getDataSourceList groups a template's rows into the seven lists the
 * editor reads. saveDataSource and delDataSource edit single rows from loose parameter maps, and
 * getExampleData runs a SQL or REST source. templateComponentDrag clones a component's rows into a
 * template, and getElnData reads ELN analysis data from a bundled test file or from a remote
 * endpoint set in application.yml.
 */
package com.garnedor.document.excel.tools.common.datasource.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garnedor.document.excel.tools.common.datasource.dao.DataSourceMapper;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceCustomService;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceService;
import com.garnedor.document.excel.tools.common.datasource.service.ExcelReportDataSourceService;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.utils.ELNUtil;
import com.garnedor.document.excel.tools.core.common.utils.ReportUtil;
import com.garnedor.document.eln.back.util.YMLUtils;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.general.dict.model.DicSingle;
import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.repository.init.ResourceReader;
import org.springframework.stereotype.Service;

/**
 * 提供报表工具类数据源数据库操作相关自定义方法
 */
@Service("excel.tools.common.datasource.service.impl.reportToolTemplateDataSourceCustomService")
@HussarDs("master")
public class DataSourceCustomServiceImpl implements DataSourceCustomService {

    /**
     * Used for direct list queries and single-row inserts, where the insert count is checked.
     */
    @Autowired
    private DataSourceMapper dataSourceMapper;

    /**
     * Used for batch saves, bulk deletes by id, and single save-or-update and delete calls whose
     * boolean result becomes the API response.
     */
    @Autowired
    private DataSourceService dataSourceService;

    /** 获取字典参数服务 */
    @Resource
    private ISysDicRefService sysDicRefService;

    /**
     * JDBC source handed to ReportUtil.doBatchSql when sample SQL is run in getExampleData.
     */
    @Autowired
    private DataSource dataSource;

    /**
     * Looks up a dragged component's own data-source rows; templateComponentDrag passes the
     * component id in the template-id position.
     */
    @Autowired
    private ExcelReportDataSourceService excelReportDataSourceService;

    /**
     * Returns whatever executeElnInterface yields, including null when the test file is missing,
     * reading it fails, or the remote call does not report success.
     */
    @Override
    public JSONObject getElnData(JSONObject elnParam) {
        return executeElnInterface(elnParam);
    }

    @Override
    public List<ReportToolTemplateDataSource> getListByBusinessId(String businessId) {
        // Selects rows whose templateId equals the given id, oldest first by createTime.
        // getDataSourceList keeps this order inside each group it builds.
        QueryWrapper<ReportToolTemplateDataSource> ew = new QueryWrapper<>();
        ew.lambda().eq(ReportToolTemplateDataSource::getTemplateId, businessId);
        ew.lambda().orderByAsc(ReportToolTemplateDataSource::getCreateTime);
        return dataSourceMapper.selectList(ew);
    }

    @Override
    public void saveOrUpdateByBusinessId(String businessId, List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList) {
        // A null id or an empty list returns at once without deleting anything, so passing an
        // empty list never clears a template's existing rows.
        if (businessId == null || CollectionUtils.isEmpty(reportToolTemplateDataSourceList)) {
            return;
        }
        // The delete has to run first. copyByBusinessId gives every row a fresh id, so without it
        // the old rows would stay next to the new copies.
        this.deleteByBusinessId(businessId);
        this.copyByBusinessId(businessId, reportToolTemplateDataSourceList);
    }

    /**
     * Changes the caller's objects in place. Each row's templateId is overwritten with businessId
     * and its id with a new 32-character UUID, so the batch save stores them as new rows even when
     * they came from another template.
     */
    @Override
    public void copyByBusinessId(String businessId, List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList) {
        if (businessId == null || CollectionUtils.isEmpty(reportToolTemplateDataSourceList)) {
            return;
        }
        for (ReportToolTemplateDataSource reportTemplateDataSource : reportToolTemplateDataSourceList) {
            reportTemplateDataSource.setTemplateId(businessId);
            //设置主键
            reportTemplateDataSource.setId(IdWorker.get32UUID());
        }
        // Saves all the re-keyed rows in one batch call. Because their ids were just generated,
        // they cannot clash with rows that were already stored.
        dataSourceService.saveOrUpdateBatch(reportToolTemplateDataSourceList);
    }

    @Override
    public void deleteByBusinessId(String businessId) {
        // Loads the template's rows only to collect their ids. An empty result returns before
        // removeByIds, so that call never gets an empty collection.
        List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = getListByBusinessId(businessId);
        if (CollectionUtils.isEmpty(reportToolTemplateDataSourceList)) {
            return;
        }
        // Null ids are filtered out, so only real keys reach the bulk delete.
        dataSourceService.removeByIds(reportToolTemplateDataSourceList.stream()
                .map(ReportToolTemplateDataSource::getId).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    @Override
    public String getSyncDataTemplateDataSourceId(List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList) {
        // An empty or null list gives an empty string, not null.
        if (CollectionUtils.isEmpty(reportToolTemplateDataSourceList)) {
            return "";
        }
        // Picks the first row whose content text contains "ElnData", in list order. If no row
        // matches, the id of a freshly built record is returned, and this method never sets that
        // id.
        ReportToolTemplateDataSource syncDataTemplateDataSource = reportToolTemplateDataSourceList.stream().filter((dataSource) ->
                (dataSource.getContent() != null && dataSource.getContent().contains("ElnData"))).findFirst().orElse(new ReportToolTemplateDataSource());
        return syncDataTemplateDataSource.getId();
    }

    /**
     * 获取数据源列表
     * @param param
     * @return
     */
    @Override
    public ApiResponse<Map<String, Object>> getDataSourceList(Map<String, Object> param) {
        // String.valueOf turns a missing template id into the text "null", and that text is then
        // used as the query key.
        String templateId = String.valueOf(param.get(ReportStatusEnum.PARAM_TEMPLATE_ID.getValue()));
        // Unchecked cast. The entry must be a list of strings and must be present, because the
        // loop below calls size() on it.
        List<String> dictTypeList = (List<String>) param.get(ReportStatusEnum.PARAM_DICT_TYPE.getValue());

        List<ReportToolTemplateDataSource> reportTemplateDataSourceList = this.getListByBusinessId(templateId);

        List<Map<String, String>> baseDataList = new ArrayList<>();
        List<Map<String, String>> extendDataList = new ArrayList<>();
        //添加字典作为数据源
        List<DicSingle> signImgAnsList = new ArrayList<>();
        List<DicSingle> qrCodeImgAnsList = new ArrayList<>();

        List<Map<String, String>> compInsertPointList = new ArrayList<>();
        List<Map<String, String>> recordFragmentList = new ArrayList<>();
        List<Map<String, String>> dynamicRCCompList = new ArrayList<>();

        // Only two dict types are recognized and every other value is ignored. Empty strings are
        // skipped, and a repeated type just runs the same lookup again, replacing the list with an
        // equal one.
        for (int i = 0; i < dictTypeList.size(); i++) {
            String dictType = dictTypeList.get(i);
            if (!dictType.isEmpty()) {
                if (dictType.equals("sign_img_str")) {
                    signImgAnsList = sysDicRefService.getDictByType(dictType);
                } else if (dictType.equals("qr_code_img_str")) {
                    qrCodeImgAnsList = sysDicRefService.getDictByType(dictType);
                }
            }
        }

        // With no rows, the response still carries all seven keys with empty lists, plus the
        // dictionary lists already fetched, so the shape matches the normal response; only the
        // message differs.
        if (reportTemplateDataSourceList.isEmpty()) {
            Map<String, Object> ans = new HashMap<>();
            ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_BASE_DATA.getValue(), baseDataList);
            ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_EXTEND_DATA.getValue(), extendDataList);
            ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_SIGN_IMG_DATA.getValue(), signImgAnsList);
            ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_QR_CODE_IMG_DATA.getValue(), qrCodeImgAnsList);

            ans.put(ReportStatusEnum.PARAM_REPORT_INSERT_POINT_LIST.getValue(), compInsertPointList);
            ans.put(ReportStatusEnum.PARAM_REPORT_RECORD_FRAGMENT_LIST.getValue(), recordFragmentList);
            ans.put(ReportStatusEnum.PARAM_REPORT_DYNAMICRCCOMP_LIST.getValue(), dynamicRCCompList);
            return ApiResponse.success(ans, "数据源为空");
        }
        for (ReportToolTemplateDataSource reportToolTemplateDataSource : reportTemplateDataSourceList) {
            // Each row becomes a flat string map with a fixed set of keys.
            Map<String, String> map = new HashMap<>();
            map.put(ReportStatusEnum.PARAM_SOURCE_ID.getValue(), reportToolTemplateDataSource.getId());
            map.put(ReportStatusEnum.PARAM_SOURCE_NAME.getValue(), reportToolTemplateDataSource.getName());
            map.put(ReportStatusEnum.PARAM_SOURCE_CONTENT.getValue(), reportToolTemplateDataSource.getContent());
            // This value is provisional. The same key is written again below, where a blank value
            // is replaced with "{}".
            map.put(ReportStatusEnum.PARAM_SOURCE_INPARAMETER.getValue(), reportToolTemplateDataSource.getInParameter());
            String type = reportToolTemplateDataSource.getType();
            map.put(ReportStatusEnum.PARAM_SOURCE_TYPE.getValue(), type);
            map.put(ReportStatusEnum.PARAM_ACCESS_METHOD.getValue(), reportToolTemplateDataSource.getAccessMethod());
            String baseExtendType = reportToolTemplateDataSource.getBaseExtendType();
            map.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_BASE_EXTEND_TYPE.getValue(), baseExtendType);

            //添加动态字段范围参数
            map.put(ReportStatusEnum.PARAM_SOURCE_DYNAMICRCCOMP_RANGE.getValue(), reportToolTemplateDataSource.getDynamicRcCompRange());

            //传参出参暂时分开
            if(StringUtils.isEmpty(reportToolTemplateDataSource.getExampleParameter())){
                // A null or empty example parameter is sent as "{}", an empty JSON object, rather
                // than as null.
                map.put(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_PARAMETER.getValue(), "{}");
            }else{
                map.put(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_PARAMETER.getValue(), reportToolTemplateDataSource.getExampleParameter());
            }
            // Overwrites the entry put earlier under the same key, so a blank inParameter ends up
            // as "{}".
            if(StringUtils.isEmpty(reportToolTemplateDataSource.getInParameter())){
                map.put(ReportStatusEnum.PARAM_SOURCE_INPARAMETER.getValue(), "{}");
            }else{
                map.put(ReportStatusEnum.PARAM_SOURCE_INPARAMETER.getValue(), reportToolTemplateDataSource.getInParameter());
            }
            // Example data gets the same "{}" default as the two parameter fields above.
            if(StringUtils.isEmpty(reportToolTemplateDataSource.getExampleData())){
                map.put(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_EXAMPLE_DATA.getValue(), "{}");
            }else{
                map.put(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_EXAMPLE_DATA.getValue(), reportToolTemplateDataSource.getExampleData());
            }
            // Sorts the row into one of five lists by baseExtendType. For example, a row whose
            // type equals the extend value goes to extendDataList. A value matching none of the
            // five is left out of the response, and the field must be non-null because equals is
            // called on it.
            if(baseExtendType.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_BASE.getValue())){
                baseDataList.add(map);
            }else if(baseExtendType.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_EXTEND.getValue())){
                extendDataList.add(map);
            }else if(baseExtendType.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_COMP_INSERT_POINT.getValue())){//单组件插入点
                compInsertPointList.add(map);
            }else if(baseExtendType.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_RECORD_FRAGMENT.getValue())){//记录片段
                recordFragmentList.add(map);
            }else if(baseExtendType.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_DYNAMICRCCOMP.getValue())){//动态字段组件插入点
                dynamicRCCompList.add(map);
            }
        }
        // Uses the same seven keys as the empty-template response above.
        Map<String, Object> ans = new HashMap<>();
        ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_BASE_DATA.getValue(), baseDataList);
        ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_EXTEND_DATA.getValue(), extendDataList);
        ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_SIGN_IMG_DATA.getValue(), signImgAnsList);
        ans.put(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_QR_CODE_IMG_DATA.getValue(), qrCodeImgAnsList);
        ans.put(ReportStatusEnum.PARAM_REPORT_INSERT_POINT_LIST.getValue(), compInsertPointList);
        ans.put(ReportStatusEnum.PARAM_REPORT_RECORD_FRAGMENT_LIST.getValue(), recordFragmentList);
        ans.put(ReportStatusEnum.PARAM_REPORT_DYNAMICRCCOMP_LIST.getValue(), dynamicRCCompList);
        return ApiResponse.success(ans);
    }

    /**
     * 保存数据源
     * @param param
     * @return
     */
    @Override
    public ApiResponse<Map<String, Object>> saveDataSource(Map<String, Object> param) {
        // Every field is read through String.valueOf, so a missing key is stored as the text
        // "null". The id gets the special handling below, and baseExtendType is read as a raw
        // object.
        String id = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_ID.getValue()));
        // 模板ID
        String templateId = String.valueOf(param.get(ReportStatusEnum.PARAM_TEMPLATE_ID.getValue()));
        // 数据源类型
        String type = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_TYPE.getValue()));
        // 接口访问方式
        String accessMethod = String.valueOf(param.get(ReportStatusEnum.PARAM_ACCESS_METHOD.getValue()));
        // 语句或接口地址、URL
        String content = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_CONTENT.getValue()));
        // SQL字段
        String inParameter = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_INPARAMETER.getValue()));
        //示例传参
        String exampleParameter = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_PARAMETER.getValue()));
        //示例数据
        String exampleData = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_EXAMPLE_DATA.getValue()));

        // Kept as an object so the emptiness check further down can tell a null or empty value
        // apart and default it to the extend type.
        Object baseExtendType = param.get(ReportStatusEnum.PARAM_REPORT_DATA_SOURCE_BASE_EXTEND_TYPE.getValue());
        // 数据源名
        String name = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_NAME.getValue()));

        //数据源动态字段组件范围
        String range = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_DYNAMICRCCOMP_RANGE.getValue()));

        // The entity is built from scratch, so an update carries only the fields set here.
        // createTime is set only on the new-row branch.
        ReportToolTemplateDataSource reportToolTemplateDataSource = new ReportToolTemplateDataSource();
        // 未传主键时 String.valueOf 得到 "null"，按新增处理
        if(StringUtils.isNotEmpty(id) && !"null".equals(id)){
            reportToolTemplateDataSource.setId(id);
        }else{
            // A new row gets a generated long id converted to text, which has a different form
            // from the 32-character UUIDs that copyByBusinessId assigns.
            reportToolTemplateDataSource.setId(String.valueOf(IdWorker.getId(new Date())));
            reportToolTemplateDataSource.setCreateTime(LocalDateTime.now());//默认是插入时候的当前时间
        }
        reportToolTemplateDataSource.setName(name);
        reportToolTemplateDataSource.setExampleData(exampleData);
        reportToolTemplateDataSource.setExampleParameter(exampleParameter);
        reportToolTemplateDataSource.setContent(content);
        reportToolTemplateDataSource.setInParameter(inParameter);
        reportToolTemplateDataSource.setAccessMethod(accessMethod);
        reportToolTemplateDataSource.setType(type);
        reportToolTemplateDataSource.setTemplateId(templateId);
        // The creator comes from the current security context. Without one, it comes from a
        // SecurityUser placed in the parameter map under "user", and on an update the creator
        // fields are rewritten too.
        SecurityUser user = BaseSecurityUtil.getUser();
        if(user != null){
            reportToolTemplateDataSource.setCreateId(user.getId().toString());
            reportToolTemplateDataSource.setCreateName(user.getUserName());
        } else{
            user = (SecurityUser) param.get("user");
            reportToolTemplateDataSource.setCreateId(user.getId().toString());
            reportToolTemplateDataSource.setCreateName(user.getUserName());
        }
        reportToolTemplateDataSource.setDynamicRcCompRange(range);
        // A null or empty value falls back to the extend type, so new rows without a group always
        // land in extendDataList.
        if(ObjectUtils.isEmpty(baseExtendType)){
            reportToolTemplateDataSource.setBaseExtendType(ReportStatusEnum.PARAM_SOURCE_TYPE_EXTEND.getValue());
        }else{
            reportToolTemplateDataSource.setBaseExtendType(String.valueOf(baseExtendType));
        }
        // With the id always set, saveOrUpdate decides between update and insert by whether a row
        // with that id exists. A false result becomes a failure carrying the description of
        // RETURN_CODE_MINUS_ONE.
        boolean saveOrUpdate = dataSourceService.saveOrUpdate(reportToolTemplateDataSource);
        if(saveOrUpdate){
            return ApiResponse.success();
        }else{
            return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_ONE.getDescription());
        }
    }

    /**
     * 删除数据源
     * @param param
     * @return
     */
    @Override
    public ApiResponse<Map<String, Object>> delDataSource(Map<String, Object> param) {
        //主键ID
        String id = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_ID.getValue()));
        // A missing id becomes the text "null" and matches no row. removeById returns false when
        // nothing was deleted, and that becomes the failure response.
        boolean b = dataSourceService.removeById(id);
        if(b){
            return ApiResponse.success();
        }else{
            return ApiResponse.fail("失败");
        }
    }

    /**
     * 获取示例数据
     * @param param
     * @return
     */
    @Override
    public ApiResponse<Map<String, Object>> getExampleData(Map<String, Object> param) {
        // 数据源类型
        String type = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_TYPE.getValue()));
        // SQL传递参数
        String exampleParameter = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_EXAMPLE_PARAMETER.getValue()));
        // 语句或接口地址、URL
        String content = String.valueOf(param.get(ReportStatusEnum.PARAM_SOURCE_CONTENT.getValue()));

        // 执行SQL方式
        if(type.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_SQL.getValue())){
            // 用示例参数替换SQL中的占位符
            String sql = ReportUtil.replaceSqlPlaceholders(content, exampleParameter);
            // ReportUtil.replaceSqlPlaceholders reports a problem by returning text that starts
            // with the error marker, followed by a comma and a code. split[1] picks that code, and
            // each of the four known codes maps to its own failure description. Any other code
            // does not return here.
            if(sql.startsWith(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue())) {
                String[] split = sql.split(",");
                String code = split[1];
                if(code.equals(ReportStatusEnum.RETURN_CODE_MINUS_TWO.getValue())){
                    return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_TWO.getDescription());
                }else if(code.equals(ReportStatusEnum.RETURN_CODE_MINUS_THREE.getValue())){
                    return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_THREE.getDescription());
                }else if(code.equals(ReportStatusEnum.RETURN_CODE_MINUS_FOUR.getValue())){
                    return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_FOUR.getDescription());
                }else if(code.equals(ReportStatusEnum.RETURN_CODE_MINUS_FIVE.getValue())){
                    return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_FIVE.getDescription());
                }
            }
            // doBatchSql takes a list, so the single prepared statement is wrapped in a
            // one-element list.
            List<String> sqlList = new ArrayList<>();
            sqlList.add(sql);
            List<Map<String, Object>> maps = ReportUtil.doBatchSql(sqlList, dataSource);

            // 汇总SQL查询结果
            List<Map<String, Object>> ansList = new ArrayList<>();
            // Each result map either flags an error under the RETURN_CODE_MINUS_SIX key, which
            // returns its message at once, or holds query results. Map values are added as rows
            // and list values are flattened. For example, a result of {q: [{a:1},{a:2}]} adds two
            // rows; keys are ignored and values of other types are skipped.
            for(Map<String, Object> map: maps) {
                // 执行sql出错
                if (map.containsKey(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue())) {
                    return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getCode(), String.valueOf(map.get(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue())));
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String k = entry.getKey();
                    Object vObj = entry.getValue();
                    if(vObj instanceof Map) {
                        Map<String, Object> dataMap = (Map<String, Object>)vObj;
                        ansList.add(dataMap);
                    } else if(vObj instanceof List) {
                        List<Map<String, Object>> dataMapList = (List<Map<String, Object>>)vObj;
                        for(Map<String, Object> e: dataMapList) {
                            ansList.add(e);
                        }
                    }
                }
            }
            // The collected rows are returned under "dataList".
            Map<String, Object> ans = new HashMap<>();
            ans.put("dataList", ansList);
            return ApiResponse.success(ans);
        // 接口方式
        } else if(type.equals(ReportStatusEnum.PARAM_SOURCE_TYPE_REST.getValue())) {
            // The REST branch accepts only the GET and POST values. exampleParameter must be JSON
            // object text, because the parsed value is cast to JSONObject.
            String accessMethod = String.valueOf(param.get(ReportStatusEnum.PARAM_ACCESS_METHOD.getValue()));
            // 接口访问方式-GET方式访问
            if(accessMethod.equals(ReportStatusEnum.SOURCE_REST_REQUEST_GET.getValue())) {
                JSONObject exampleParameterObj = (JSONObject)JSONObject.parse(exampleParameter);
                // ReportUtil.getJson sends the example parameters to the URL held in content and
                // returns the response body as text.
                String json = ReportUtil.getJson(exampleParameterObj, content);
                // 解析json返回错误，报文有错误返回
                Object jsonObj = JSONObject.parse(json);
                if(jsonObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject)jsonObj;
                    if(jsonObject.containsKey(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue())) {
                        return ApiResponse.fail(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getDescription());
                    }
                }

                Map<String, Object> ans = new HashMap<>();
                ans.put("data", json);
                return ApiResponse.success(ans);
            } else if(accessMethod.equals(ReportStatusEnum.SOURCE_REST_REQUEST_POST.getValue())) {
            // 接口访问方式-POST方式访问
                JSONObject exampleParameterObj = (JSONObject)JSONObject.parse(exampleParameter);
                // POST works exactly like the GET branch, except that ReportUtil.postJson sends
                // the parameters as the request body.
                String json = ReportUtil.postJson(exampleParameterObj, content);
                // 解析json返回错误，报文有错误返回
                Object jsonObj = JSONObject.parse(json);
                if(jsonObj instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject)jsonObj;
                    if(jsonObject.containsKey(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue())) {
                        return ApiResponse.fail(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getDescription());
                    }
                }
                Map<String, Object> ans = new HashMap<>();
                ans.put("data", json);
                return ApiResponse.success(ans);
            } else {
                // Any access method other than GET or POST is rejected.
                return ApiResponse.fail("未传递请求类型");
            }

        }else {
            // Reached when the type matches neither the SQL nor the REST value, including a
            // missing type, which arrives as the text "null".
            return ApiResponse.fail("未传递数据源类型");
        }
    }

    /**
     * 模板组件拖拽完成后调用
     * ：将历史组件数据源再新增一份
     * @param param
     * @return
     */
    @Override
    public ApiResponse<Map<String, Object>> templateComponentDrag(Map<String, Object> param) {
        // Every exception inside, including a toString on a missing templateId or componentId, is
        // turned into a failure response carrying the exception message.
        try {
            //模板主键
            String templateId = param.get("templateId").toString();
            //拖拽组件主键
            String componentId = param.get("componentId").toString();

            //单组件插入点
            Object isAsCompInsertPoint = param.get("isAsCompInsertPoint");
            // When present, the flag must be a Boolean. If true, one placeholder row is created
            // and the method returns without copying the component's own data sources.
            if(isAsCompInsertPoint != null && (Boolean)isAsCompInsertPoint){//需要新增单组件插入点
                //单组件名称
                String singleCompName = param.get("singleCompName").toString();
                ReportToolTemplateDataSource reportToolTemplateDataSource = new ReportToolTemplateDataSource();
                // The placeholder stores the component id in content, and its fixed type and group
                // values set how getDataSourceList classifies it.
                reportToolTemplateDataSource.setId(IdWorker.getIdStr(new Date()));
                reportToolTemplateDataSource.setTemplateId(templateId);
                reportToolTemplateDataSource.setType("singleComp");
                reportToolTemplateDataSource.setBaseExtendType("compInsertPoint");
                reportToolTemplateDataSource.setName(singleCompName);
                reportToolTemplateDataSource.setContent(componentId);
                // The creator comes only from the security context here; unlike saveDataSource,
                // there is no fallback to a user in the parameter map.
                reportToolTemplateDataSource.setCreateId(BaseSecurityUtil.getUser().getId().toString());
                reportToolTemplateDataSource.setCreateName(BaseSecurityUtil.getUser().getUserName());
                reportToolTemplateDataSource.setCreateTime(LocalDateTime.now());
                int insertRes = dataSourceMapper.insert(reportToolTemplateDataSource);
                if(insertRes>0){
                    return ApiResponse.success("新增组件数据源成功");
                }else {
                    return ApiResponse.fail("新增组件数据源失败");
                }
            }
            // The component's rows are stored under the component id in the template-id column,
            // and the types argument is null.
            List<ReportToolTemplateDataSource> compDataSourceList = excelReportDataSourceService.getListByTemplateIdAndTypes(componentId,null);
            // No rows is not treated as an error: the response is a success whose data holds code
            // -1.
            if(compDataSourceList==null || compDataSourceList.size()==0){
                Map<String, Object> map = new HashMap<>();
                map.put("code",-1);
                return ApiResponse.success(map,"组件数据源为空");
            }else {
                List<Integer> insertResList = new ArrayList<>();
                // Each loaded row is reused as the copy. Its id is replaced and its templateId
                // pointed at the target template before it is inserted, so the component's own
                // rows are untouched. Other fields, such as the creator and createTime, are copied
                // unchanged.
                for(ReportToolTemplateDataSource reportToolTemplateDataSource : compDataSourceList){
                    // The id is generated inside the loop, so every copy gets a distinct key.
                    String dataSourceId = IdWorker.getIdStr(new Date());
                    reportToolTemplateDataSource.setId(dataSourceId);
                    reportToolTemplateDataSource.setTemplateId(templateId);
                    int insertRes = dataSourceMapper.insert(reportToolTemplateDataSource);
                    if(insertRes>0){
                        insertResList.add(insertRes);
                    }
                }
                // Success only if every insert reported at least one row. For example, if two of
                // three inserts succeed, the partial-failure message is returned.
                if(insertResList.size()==compDataSourceList.size()){
                    return ApiResponse.success("新增组件数据源成功");
                }else{
                    return ApiResponse.fail("新增组件部分数据源失败");
                }
            }
        } catch (Exception e) {
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * The useTestElnDataJson flag in application.yml picks the source; when present it must be a
     * Boolean. In test mode, the classpath file test/testElnData.json is read as UTF-8 and
     * converted by ELNUtil.convertElnItemData, and a missing file or a read error gives null.
     */
    private static JSONObject executeElnInterface(JSONObject elnParam) {
        // 测试ELN数据
        Object useTestElnDataJson = YMLUtils.getValue("application.yml", "useTestElnDataJson");
        if(useTestElnDataJson != null && (Boolean)useTestElnDataJson) {
            try {
                InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/testElnData.json");
                if(inputStream == null) {
                    return null;
                }
                String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
                return ELNUtil.convertElnItemData(JSONObject.parseObject(fileContent));
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return null;
            }
        } else {
            // Otherwise elnPath must be a map in application.yml. Its backPath, say B, gives the
            // URL B + "/eln/api/getAnalysisDataForReport", and a missing backPath becomes the text
            // "null" at the front of the URL.
            Map<String, Object> elnPath = (Map<String, Object>)YMLUtils.getValue("application.yml", "elnPath");
            String elnBackPath = String.valueOf(elnPath.get("backPath"));
            String elnUrl = elnBackPath + "/eln/api/getAnalysisDataForReport";
            // elnParam is posted as the request body and the response is parsed as one JSON
            // object.
            String resStr = ReportUtil.postJson(elnParam, elnUrl);
            JSONObject resJson = JSONObject.parseObject(resStr);
            // getBooleanValue treats a missing success flag as false, so only an explicit true
            // goes on to convert the "data" object; anything else returns null.
            if(!resJson.getBooleanValue("success")) {
                return null;
            }
            return ELNUtil.convertElnItemData(resJson.getJSONObject("data"));
        }
    }
}
