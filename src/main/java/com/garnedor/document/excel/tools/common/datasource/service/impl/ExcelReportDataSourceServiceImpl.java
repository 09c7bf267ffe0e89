/*
 * Turns a template's configured data sources into one name-keyed data map for filling an Excel
 * report, and looks those sources up by template. dealDataSource first walks the sources and
 * resolves placeholders against the request parameters. SQL and REST sources become requests,
 * while single-component sources go straight into the result, and each source gets a MergeCellVo
 * with its merge rule and a montage key. The requests run in one ReportUtil.doBatchSqlOrRest call
 * against the injected DataSource. The results are mapped back to source names through the
 * MergeCellVo list before the merge rules are applied.
 */
package com.garnedor.document.excel.tools.common.datasource.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garnedor.document.excel.tools.common.datasource.dao.DataSourceMapper;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.ExcelReportDataSourceService;
import com.garnedor.document.excel.tools.common.datasource.vo.MergeCellVo;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.util.MergeCellsDataUtil;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.utils.ReportUtil;
import com.garnedor.document.eln.back.util.YMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 功能描述： excel_report_data_source 报表数据源解析接口实现类
 */

@Service("excel.tools.common.datasource.service.impl.ExcelReportDataSourceServiceImpl")
public class ExcelReportDataSourceServiceImpl  implements ExcelReportDataSourceService {

    /**
     * Connection source handed to ReportUtil.doBatchSqlOrRest, so the resolved SQL statements
     * built in dealDataSource run against it.
     */
    @Autowired
    private DataSource dataSource;

    private static final Logger logger = LoggerFactory.getLogger(ExcelReportDataSourceServiceImpl.class);

    /**
     * Used in this class only by getListByTemplateIdAndTypes to query template data sources.
     */
    @Qualifier("excel.tools.common.datasource.dao.DataSourceMapper")
    @Autowired
    private DataSourceMapper dataSourceMapper;
    /**
     * 功能描述：返回和数据源相关的单元格合并规则
     * @param rules 数据源关联的合并单元格规则信息列表
     * @param dataSourceId 数据源id
     */
    private ReportCellRules getRule(List<ReportCellRules> rules, String dataSourceId) {
        // A null or empty rule list means no source has a merge rule, so every MergeCellVo is
        // built with a null rule.
        if(CollectionUtils.isEmpty(rules)){
            return null;
        }

        // Picks the first rule whose data source id matches, so later rules for the same id are
        // ignored; no match also gives null.
        return rules.stream().filter(x->StringUtils.equals(dataSourceId,x.getDataSourceId())).findFirst().orElse(null);
    }

    /**
     * 功能描述： 处理所有的数据源
     * @param reportToolTemplateDataSourceList 基础数据源数据
     * @param msg 日志数据
     * @param param 参数
     * @param rules 所有的合并单元格规则信息
     */
    @Override
    public Map<String, Object> dealDataSource(List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList,
                                              String msg, JSONObject param,List<ReportCellRules> rules) {
        // 单元格合并vo信息
        List<MergeCellVo> voList = new ArrayList<>();
        // Requests for the batch call, each a map describing either a resolved SQL statement or a
        // REST call, and always carrying the source id.
        List<Map<String, Object>> sqlOrRestList = new ArrayList<>();
        // Result keyed by data source name; single-component sources are written here in the first
        // loop, and query results are added afterwards.
        Map<String, Object> ansData = new HashMap<>();
        for (ReportToolTemplateDataSource reportTemplateDataSource : reportToolTemplateDataSourceList) {
            String id = reportTemplateDataSource.getId();
            String name = reportTemplateDataSource.getName();
            // The vo is added to voList only when this iteration reaches its end, so an SQL source
            // skipped on a placeholder error gets none.
            MergeCellVo cellVo = new MergeCellVo(id,name,getRule(rules,id));
            // 如果是SQL类型的数据源进行SQL语句解析
            if (reportTemplateDataSource.getType().equals(ReportStatusEnum.PARAM_SOURCE_TYPE_SQL.getValue())) {
                String sql = ReportUtil.replaceSqlPlaceholders(reportTemplateDataSource.getContent(), JSONObject.toJSONString(param));
                // Placeholder resolution signals failure with a string starting with the
                // request-error marker; its third comma-separated field is noted in msg, and the
                // source is left out of both the batch and voList.
                if (sql.startsWith(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue())) {
                    String[] split = sql.split(",");
                    msg += reportTemplateDataSource.getContent() + ":" + split[2];
                    continue;
                }
                Map<String, Object> sqlMap = new HashMap<>();
                sqlMap.put("type", "sql");
                sqlMap.put("sql", sql);
                sqlMap.put("name",name);
                sqlMap.put("id",id);
                sqlOrRestList.add(sqlMap);
                // Results are mapped back to names by exact string equality with this key, so its
                // sql:name:id format must match the batch result keys; for example, SQL select 1
                // with name orders and id 7 gives select 1:orders:7.
                cellVo.setMontageName(sql+":"+name+":"+id);
            }else if(reportTemplateDataSource.getType().equals(ReportStatusEnum.PARAM_SOURCE_TYPE_REST.getValue())){
                String url = reportTemplateDataSource.getContent();
                // The input parameter template is resolved against the request parameters, then
                // parsed as a JSON object for the request map.
                String params = ReportUtil.replaceRestPlaceholders(reportTemplateDataSource.getInParameter(),JSONObject.toJSONString(param));
                //如果data source的url不含http，拼接本机ip和服务端口
                if (!url.contains(ReportStatusEnum.PARAM_HTTP.getValue())) {
                    Object port = YMLUtils.getValue("application.yml", "server.port");
                    url = "http://"+"127.0.0.1"+":"+port.toString()+url;
                }

                Map<String, Object> map = new HashMap<>();
                map.put(ReportStatusEnum.PARAM_SOURCE_NAME.getValue(), name);
                map.put(ReportStatusEnum.PARAM_REPORT_SOURCE_PARAM.getValue(), JSONObject.parseObject(params));
                map.put(ReportStatusEnum.PARAM_SOURCE_URL.getValue(), url);
                map.put(ReportStatusEnum.PARAM_SOURCE_TYPE.getValue(), reportTemplateDataSource.getAccessMethod());
                map.put("id",id);
                sqlOrRestList.add(map);
                // REST keys take the form url:accessMethod:name:id and must match the batch result
                // keys exactly.
                cellVo.setMontageName(url+":"+reportTemplateDataSource.getAccessMethod()+":"+reportTemplateDataSource.getName()+":"+id);
            }else if(reportTemplateDataSource.getType().equals(ReportStatusEnum.PARAM_SOURCE_TYPE_SINGLECOMP.getValue())){
                //单组件类型数据源增加
                JSONArray singleCompVal = new JSONArray();
                // Single-component content is not queried; it is stored as a one-element array
                // under the source name, and no batch result can map to it because it gets no
                // montage key.
                singleCompVal.add(reportTemplateDataSource.getContent());
                ansData.put(reportTemplateDataSource.getName(), singleCompVal);
            }
            voList.add(cellVo);
        }

        Map<String, Object> ansMap = ReportUtil.doBatchSqlOrRest(sqlOrRestList,dataSource);

        // With no batch result, only the single-component entries are returned and the merge step
        // is skipped.
        if (ansMap == null) {
            return ansData;
        }
        //SQL类型数据源解析
        List<Map<String, Object>> sqlAnsList = (List<Map<String, Object>>) ansMap.get("SQL");
        // Each SQL result map is either an error entry keyed by the minus-six return code or a map
        // from montage key to a row of column values.
        for (Map<String, Object> map : sqlAnsList) {
            if (map.containsKey(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue())) {
                msg += map.get(ReportStatusEnum.RETURN_CODE_MINUS_SIX.getValue()) + ":" + ReportStatusEnum.RETURN_CODE_MINUS_SIX.getDescription();
                continue;
            }
            // 一个sql数据源的解析
            Map<String, Object> dataMap = new HashMap<>();
            // dataMap is created once per result map, so all entries of that map write their
            // columns into the same map object.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String k = entry.getKey();
                // Column values are stored as strings through String.valueOf, so a null column
                // becomes the text null.
                Map<String, Object> vMap = (Map<String, Object>) entry.getValue();
                for(Map.Entry<String,Object> e:vMap.entrySet()){
                    String k1 = e.getKey();
                    Object v1 = e.getValue();
                    dataMap.put(k1,String.valueOf(v1));
                }

                // 获取数据源名称
                String s = MergeCellVo.getDataSourceNameByMontage(voList,k);
                // The first result for a name is stored as a map, and a second turns the entry
                // into a list of both, with later ones appended. A single-component JSONArray is
                // not an ArrayList, so it becomes the first element of a new list.
                if(ansData.containsKey(s)){
                    Object o = ansData.get(s);
                    if(o instanceof ArrayList){
                        List<Object> oList = (List<Object>)o;
                        oList.add(dataMap);
                        ansData.put(s,oList);
                    }else{
                        List<Object> objectList = new ArrayList<>();
                        objectList.add(o);
                        objectList.add(dataMap);
                        ansData.put(s,objectList);
                    }
                }else{
                    ansData.put(s,dataMap);
                }
            }
        }

        // rest类型数据源解析
        Map<String, Object> restAnsMap = (Map<String, Object>) ansMap.get("REST");

        // Each REST entry maps a montage key to the raw response; error-marked and non-JSON
        // responses are noted in msg and skipped.
        for (Map.Entry<String, Object> entry : restAnsMap.entrySet()) {
            String k = entry.getKey();
            String v =  String.valueOf(entry.getValue());
            Map<String, Object> dataMap = new HashMap<>();
            // 一个rest数据源的解析
            if(v.startsWith(ReportStatusEnum.SOURCE_REST_REQUEST_ERROR.getValue())){
                msg += k + ":" + v;
                continue;
            }
            if (!ReportUtil.isJsonString(v)) {
                msg += k + ":" + "返回的结果不是json";
                continue;
            }
            // If the response has a data field holding an object, that object's fields are copied.
            // If data holds an array, the array is stored directly under the source name,
            // replacing any earlier value. A response with no data field is copied whole.
            JSONObject parseObj = (JSONObject) JSON.parse(v);
            if(parseObj.containsKey(ReportStatusEnum.PARAM_SOURCE_REST_DATA.getValue())){
                if(parseObj.get(ReportStatusEnum.PARAM_SOURCE_REST_DATA.getValue()) instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)parseObj.get(ReportStatusEnum.PARAM_SOURCE_REST_DATA.getValue());
                    for(Map.Entry<String,Object> e:jsonObject.entrySet()){
                        String k2 = e.getKey();
                        Object v2 = e.getValue();
                        dataMap.put(k2,v2);
                    }
                }else if(parseObj.get(ReportStatusEnum.PARAM_SOURCE_REST_DATA.getValue()) instanceof JSONArray){
                    // 当data类型为json数组直接取出data数据并结束当前循环
                    JSONArray jsonArray = (JSONArray)parseObj.get(ReportStatusEnum.PARAM_SOURCE_REST_DATA.getValue());
                    String restName = MergeCellVo.getDataSourceNameByMontage(voList,k);
                    ansData.put(restName,jsonArray);
                    continue;
                }
            }else{
                for (Map.Entry<String, Object> e : parseObj.entrySet()) {
                    dataMap.put(e.getKey(), e.getValue());
                }
            }

            String restName = MergeCellVo.getDataSourceNameByMontage(voList,k);
            // A data field that is neither object nor array leaves dataMap empty, so nothing is
            // stored; non-empty results accumulate as in the SQL branch.
            if(ObjectUtils.isNotEmpty(dataMap)){
                if(ansData.containsKey(restName)){
                    Object o = ansData.get(restName);
                    if(o instanceof ArrayList){
                        List<Object> oList = (List<Object>)o;
                        oList.add(dataMap);
                        ansData.put(restName,oList);
                    }else{
                        List<Object> objectList = new ArrayList<>();
                        objectList.add(o);
                        objectList.add(dataMap);
                        ansData.put(restName,objectList);
                    }
                }else{
                    ansData.put(restName,dataMap);
                }
            }
        }
        //合并单元格数据
        MergeCellsDataUtil.templateMergeCells(ansData, voList);
        // The returned map is the one passed, together with every source's vo and rule, to
        // MergeCellsDataUtil.templateMergeCells.
        return ansData;
    }

    /**
     * 查询指定模板及类型的数据源
     * @param templateId 模板ID
     * @param dsTypeList 数据源类型列表
     */
    @Override
    public List<ReportToolTemplateDataSource> getListByTemplateIdAndTypes(String templateId, List<String> dsTypeList) {
        // A blank template id returns an empty immutable list without querying.
        if(StringUtils.isNotBlank(templateId)){
            QueryWrapper<ReportToolTemplateDataSource> qw = new QueryWrapper<>();
            qw.lambda().eq(ReportToolTemplateDataSource::getTemplateId,templateId);
            // A null or empty type list adds no type filter, so every data source of the template
            // is returned.
            if(ObjectUtils.isNotEmpty(dsTypeList)){
                qw.lambda().in(ReportToolTemplateDataSource::getType,dsTypeList);
            }
            return dataSourceMapper.selectList(qw);
        }
        return Collections.emptyList();
    }

}
