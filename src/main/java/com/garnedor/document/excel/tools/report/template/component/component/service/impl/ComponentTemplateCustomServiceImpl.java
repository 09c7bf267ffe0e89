/*
 * Stores and serves report component templates, where each row keeps a name, a code and its JSON
 * either inline or as a path to a file uploaded through the file service, depending on the
 * report-save-to-server setting. Save, copy and blank-create decide between those two storage
 * modes, and every read resolves the JSON from the inline text or from the fetched and cleaned
 * file content. For rendering, a report template's insertion-point data sources are run through
 * the data source service. Each result entry becomes a list of component ids, either stored
 * templates or ad hoc ones built from inline JSON objects, and each component's model and template
 * JSON are gathered into one map. Copying duplicates the row and then its data sources and
 * attachment links under the new id.
 */
package com.garnedor.document.excel.tools.report.template.component.component.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceCustomService;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceService;
import com.garnedor.document.excel.tools.common.datasource.service.ExcelReportDataSourceService;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.DateUtils;
import com.garnedor.document.excel.tools.core.common.utils.InitDataUtil;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.ComponentFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.component.component.dao.ComponentTemplateMapper;
import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateService;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageParamVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFormComponentTemplatePageVO;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateConfigVo;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表组件表 服务实现类
 * </p>
 *
 */
@Service("excel.tools.report.template.component.component.service.impl" +
        ".reportToolToolFormComponentTemplateCustomServiceImpl")
public class ComponentTemplateCustomServiceImpl implements ComponentTemplateCustomService {

    /**
     * Used for direct selects, inserts and updates on component templates; paging, getById, save
     * and removeByIds go through componentTemplateService instead.
     */
    @Resource
    private ComponentTemplateMapper componentTemplateMapper;

    /**
     * Compared with the exact string "true"; any other value, including "TRUE", makes templates
     * store their JSON in the database column and leave the path empty.
     */
    @Value("${report-save-to-server}")
    private String reportSaveToServer;

    /**
     * 文件服务
     */
    @Resource
    private OssFileService ossFileService;

    @Resource
    private ComponentTemplateService componentTemplateService;

    /**
     * Used only to list a report template's data sources by template id and type; the other field
     * of this type, reportDataSourceService, is the one whose dealDataSource runs them.
     */
    @Resource
    private ExcelReportDataSourceService excelReportDataSourceService;

    /**
     * Queries a component's own base and extend data sources, one query per stored component
     * occurrence in dealComponentData.
     */
    @Resource
    private DataSourceService dataSourceService;

    /**
     * Reads and copies data sources by business id, for copying and for the config view.
     */
    @Resource
    private DataSourceCustomService dataSourceCustomService;

    /**
     * Reads and copies attachment links by business id, alongside the data sources.
     */
    @Resource
    private ComponentFileLinkCustomService componentFileLinkCustomService;

    /**
     * Runs data sources against form parameters and cell rules through dealDataSource; every
     * render helper here calls it.
     */
    @Resource
    private ExcelReportDataSourceService reportDataSourceService;

    /**
     * Render steps log their intermediate values at error level through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ComponentTemplateCustomServiceImpl.class);

    /**
     * 分页查询返回码
     */
    private static final String RETURN_CODE = "0";

    /**
     * <p>
     * 功能描述:保存报表组件：报表引用组件保存
     *
     * @Param [request]
     * @Return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.util.Map<java.lang.String,java.lang.Object>>
     */
    @Override
    public ApiResponse<Map<String, Object>> saveReportFormCompTemplate(HttpServletRequest request) {
        // Any exception in this method is returned as a failed response carrying the exception
        // message. That includes getPart failing on a non-multipart request and a non-numeric
        // businessId.
        try {
            Map<String, Object> ans = new HashMap<>();
            String name = request.getParameter("name");
            String code = request.getParameter("code");
            String businessId = request.getParameter("businessId");
            String json = request.getParameter("json");
            // Under the servlet API this is null when no part has that name, so the image upload
            // below is optional.
            Part fpImageZip = request.getPart("imgZipBlob");
            QueryWrapper<ReportToolFormComponentTemplate> qw = new QueryWrapper<>();
            // Fetches every row with the same name for the duplicate check; a null name compares
            // against null.
            qw.lambda().eq(ReportToolFormComponentTemplate::getName, name);
            List<ReportToolFormComponentTemplate> reportToolFormComponentTemplateList =
                    componentTemplateMapper.selectList(qw);
            // A name clashes when any same-named row has an id other than businessId. Example:
            // rows 5 and 7 are named "A" and businessId is "5", so row 7 differs and the save
            // fails. For a new record businessId is empty, so any same-named row is a clash.
            if (reportToolFormComponentTemplateList != null && !reportToolFormComponentTemplateList.isEmpty()) {
                boolean flag = false;
                for (int i = 0; i < reportToolFormComponentTemplateList.size(); i++) {
                    if (!reportToolFormComponentTemplateList.get(i).getId().toString().equals(businessId)) {
                        flag = true;
                        break;
                    }
                }
                if (flag) {
                    return ApiResponse.fail(-1, "报表组件名称已存在");
                }
            }
            // Generated on every call but used only when creating a new record.
            Long newId = IdWorker.getId(new Date());
            ReportToolFormComponentTemplate reportToolFormComponentTemplate = new ReportToolFormComponentTemplate();
            // A null or "" businessId means create. Whitespace is not empty, so it reaches
            // Long.valueOf and fails there.
            if (ObjectUtils.isEmpty(businessId)) {
                reportToolFormComponentTemplate.setId(newId);
                // 写入当前用户账号id
                reportToolFormComponentTemplate.setCreateId(BaseSecurityUtil.getUser().getId());
                // 写入当前用户账号name
                reportToolFormComponentTemplate.setCreateName(BaseSecurityUtil.getUser().getUserName());
                // 写入当前时间
                reportToolFormComponentTemplate.setCreateTime(LocalDateTime.now());
                // Only creation returns the new id under the business-id key; an update returns an
                // empty map.
                ans.put(ReportStatusEnum.PARAM_BUSINESS_ID.getValue(), newId);
            } else {
                // On update only the fields set below are written. Creator fields are left unset
                // and keep their stored values under MyBatis-Plus's default update strategy, which
                // skips nulls.
                reportToolFormComponentTemplate.setId(Long.valueOf(businessId));
            }
            reportToolFormComponentTemplate.setName(name);
            reportToolFormComponentTemplate.setCode(code);
            String msg = "";
            // File mode uploads the JSON as "<id>.json", stores the returned path, and clears the
            // inline column. Read paths that prefer the inline text then fall through to the file.
            if (reportSaveToServer.equals("true")) {
                //写入文件
                Long fileId = ossFileService.fileUpload(json,
                        reportToolFormComponentTemplate.getId().toString() + ".json");
                String pathAndName = ossFileService.getFilePath(fileId, false);
                reportToolFormComponentTemplate.setTemplatePath(pathAndName);
                // Uses an empty string rather than null so that updateById also writes the cleared
                // column under the default strategy.
                reportToolFormComponentTemplate.setTemplateJson("");
                // Tells the caller where the template was stored; the same applies in the database
                // branch.
                msg = "写入至文件";
            } else {
                //存入数据库
                reportToolFormComponentTemplate.setTemplateJson(json);
                // Clears any earlier file path so readers do not fetch a stale file for a template
                // that is now stored inline.
                reportToolFormComponentTemplate.setTemplatePath("");
                msg = "存入数据库";
            }

            // The preview image is uploaded as the id plus the PNG suffix value. Without an image
            // part, imgPath stays null and an update leaves the stored image path alone.
            if (fpImageZip != null) {
                InputStream fis = fpImageZip.getInputStream();
                Long fileImgId = ossFileService.fileUpload(fis, reportToolFormComponentTemplate.getId() +
                        ReportStatusEnum.PARAM_PNG.getValue());
                String imgPath = ossFileService.getFilePath(fileImgId, false);
                reportToolFormComponentTemplate.setImgPath(imgPath);
            }
            // Holds the affected row count. An update whose businessId matches no row returns 0
            // and ends in the failure response, even though the uploads have already happened.
            int b = 0;
            if (ObjectUtils.isEmpty(businessId)) {
                b = componentTemplateMapper.insert(reportToolFormComponentTemplate);
            } else {
                b = componentTemplateMapper.updateById(reportToolFormComponentTemplate);
            }
            if (b > 0) {
                // ans carries the new id only when a record was created.
                return ApiResponse.success(ans, msg);
            }
            return ApiResponse.fail("保存失败");
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * <p>
     * 功能描述:根据组件模板id获取模板信息
     *
     * @Param [param]
     * @Return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.util.Map<java.lang.String,java.lang.Object>>
     */
    @Override
    public ApiResponse<Map<String, Object>> getReportFormCompTemplateInfo(Map<String, Object> param) {
        // A missing "id" key or an id with no row ends in the catch below as a failed response.
        try {
            Map<String, Object> ans = new HashMap<>();
            // Requires a non-null "id" entry; numbers and strings both work through toString.
            String compId = param.get("id").toString();
            //判断compId是否为空
            if (compId.isEmpty()) {
                ans.put(ReportStatusEnum.PARAM_REPORT_JSON.getValue(), "");
                return ApiResponse.success(ans);
            }
            ReportToolFormComponentTemplate reportToolFormComponentTemplate =
                    (ReportToolFormComponentTemplate) componentTemplateMapper.selectById(Long.valueOf(compId));
            String templateJson = reportToolFormComponentTemplate.getTemplateJson();
            String templatePath = reportToolFormComponentTemplate.getTemplatePath();
            // Inline JSON wins over the file. When both are empty the JSON key is left out of ans
            // entirely, rather than set to "".
            if (StringUtils.isNotEmpty(templateJson)) {
                ans.put(ReportStatusEnum.PARAM_REPORT_JSON.getValue(), templateJson);
            } else if (StringUtils.isNotEmpty(templatePath)) {
                String json = ossFileService.getContent(templatePath);
                // Every file read in this class passes the content through cleaningHtml before
                // returning it.
                json = StringUtil.cleaningHtml(json);
                ans.put(ReportStatusEnum.PARAM_REPORT_JSON.getValue(), json);
            }
            return ApiResponse.success(ans);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * <p>
     * 功能描述:查询报表组件列表
     *
     * @Param [param]
     * @Return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<java.util.List<ReportToolFormComponentTemplate>>
     */
    @Override
    public ApiResponse<List<ReportToolFormComponentTemplate>> getReportFormComponentList(Map<String, Object> param) {
        // The empty wrapper selects all rows with no paging, so each file-stored row costs one
        // file read.
        QueryWrapper<ReportToolFormComponentTemplate> queryWrapper = new QueryWrapper<>();
        List<ReportToolFormComponentTemplate> reportToolFormComponentTemplateList =
                componentTemplateMapper.selectList(queryWrapper);
        if (reportToolFormComponentTemplateList.size() > 0) {
            for (ReportToolFormComponentTemplate reportToolFormComponentTemplate :
                    reportToolFormComponentTemplateList) {
                String templateJson = reportToolFormComponentTemplate.getTemplateJson();
                String templatePath = reportToolFormComponentTemplate.getTemplatePath();
                // Fills JSON only for rows with no inline text and a non-empty path; the filled
                // value lives on the returned entities and is not saved.
                if (templateJson.isEmpty() && !templatePath.isEmpty()) {
                    String json = ossFileService.getContent(templatePath);
                    json = StringUtil.cleaningHtml(json);
                    reportToolFormComponentTemplate.setTemplateJson(json);
                }
            }
        } else {
            reportToolFormComponentTemplateList = new ArrayList<>();
        }
        return ApiResponse.success(reportToolFormComponentTemplateList);
    }

    /**
     * <p>
     * 功能描述:组件分页查询
     *
     * @Param [paramVO]
     * @Return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<ReportToolFormComponentTemplatePageVO>
     */
    @Override
    public ApiResponse<ReportToolFormComponentTemplatePageVO> hussarQueryPage(ReportToolFormComponentTemplatePageParamVO paramVO) {
        try {
            // current and size come straight from the request VO.
            Page<ReportToolFormComponentTemplate> pager = new Page<>(paramVO.getCurrent(), paramVO.getSize());
            QueryWrapper<ReportToolFormComponentTemplate> queryWrapper = new QueryWrapper<>();
            if (StringUtils.isNotBlank(paramVO.getName())){
                // MyBatis-Plus like matches the name anywhere in the column, as %value%.
                queryWrapper.like("name", paramVO.getName());
            }
            ReportToolFormComponentTemplatePageVO reportFormComponentTemplatePageVO = new ReportToolFormComponentTemplatePageVO();
            // page() fills the total on the pager passed in, so pager.getTotal must be read after
            // this call.
            List<ReportToolFormComponentTemplate> list = componentTemplateService.page(pager, queryWrapper).getRecords();
            reportFormComponentTemplatePageVO.setData(list);
            reportFormComponentTemplatePageVO.setCount(pager.getTotal());
            // Every successful page answer carries code "0".
            reportFormComponentTemplatePageVO.setCode(RETURN_CODE);
            return ApiResponse.success(reportFormComponentTemplatePageVO);
        } catch (Exception e) {
            // Any failure becomes a HussarException with this fixed message in place of the
            // original one.
            throw new HussarException("表格查询失败");
        }
    }


    /**
     * 批量删除
     *
     * @param ids 待删除的id数组
     * @return true-成功；false-失败；
     */
    @Override
    public ApiResponse<Boolean> del(List<String> ids) {
        try {
            // Ids stay strings and are handed to the service as given; the boolean it returns is
            // passed on unchanged.
            return ApiResponse.success(componentTemplateService.removeByIds(ids));
        } catch (Exception e) {
            // Any failure becomes a HussarException with this fixed message.
            throw new HussarException("删除失败");
        }
    }

    /**
     * <p>
     * 功能描述: 模板渲染填值 即 把 config 和 model 通过组件ID从组件模板表中读取json 文件进行合并到components
     *
     * @Param [templateId, reportCellRules, formParam]
     * @Return java.util.Map<java.lang.String,java.lang.Object>
     */
    @Override
    public Map<String, Object> dealComponentData(String templateId, List<ReportCellRules> reportCellRules, JSONObject formParam) {
        // Holds one entry per insertion-point key, plus "comTemplates" and, when a stored
        // component fails to load, "errorMsg".
        Map<String, Object> result = new HashMap<>();
        // When there are no insertion-point results, an empty map comes back with no comTemplates
        // key.
        Map<String, Object> compIdSortMap = dealComponentIdSortData(formParam, templateId, reportCellRules);
        if (!compIdSortMap.isEmpty()) {
            // Shared by both passes: compIdSet removes duplicate ids so each template's JSON loads
            // once. gdFlagMap marks ids generated for inline objects, and jsonCompIdsMap holds
            // those objects by generated id.
            Set<String> compIdSet = new HashSet<>();
            Map<String, Boolean> gdFlagMap = new HashMap<>();
            Map<String, JSONObject> jsonCompIdsMap = new HashMap<>();
            for (String key : compIdSortMap.keySet()) {
                List<String> compIds = new ArrayList<>();
                JSONArray jsonArray = new JSONArray();
                boolean gdFlag = false;
                Object value = compIdSortMap.get(key);
                // A value that is not a List leaves compIds empty, so that insertion point gets an
                // empty coms list.
                if (value instanceof List){
                    logger.error("list{}",value);
                    List<?> list = (List<?>) value;
                    boolean arrayFlag = false;
                    // A single non-String element makes the whole list count as objects. Example:
                    // ["12","13"] is read as stored ids, while [{...},{...}] gets generated ids.
                    if (!list.isEmpty()){
                        for (Object elem : list){
                            if (!(elem instanceof String)){
                                arrayFlag = true;
                            }
                        }
                    }
                    if (arrayFlag){
                        logger.error("jsonArray{}",value);
                        gdFlag = true;
                        // Requires the value to be a fastjson JSONArray; a plain List of maps
                        // would fail this cast with a ClassCastException that nothing here
                        // catches.
                        jsonArray = (JSONArray) compIdSortMap.get(key);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each inline object gets a fresh 32-character UUID. It is written
                            // into the object's "id" and also serves as the component's
                            // templateId, so the data source result itself is changed.
                            String tempId = IdWorker.get32UUID();
                            compIds.add(tempId);
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            jsonArray.getJSONObject(i).put("id", tempId);
                            logger.error("jsonCompIdsMap{}",jsonObj);
                            jsonCompIdsMap.put(tempId,jsonObj);
                            gdFlagMap.put(tempId, gdFlag);
                        }
                    }else {
                        // The list is all Strings or empty at this point, so the unchecked cast
                        // holds.
                        compIds = (List<String>) value;
                    }
                }
                // gdFlag starts false for each key, so one insertion point may use inline objects
                // while another uses stored ids.
                logger.error("gdFlag{}",gdFlag);
                compIdSet.addAll(compIds);
                Map<String, Object> componentTemplate = new HashMap<>();
                // Marks the entry as a component insertion point for the renderer.
                componentTemplate.put("isComponent", true);
                List<Map<String, Object>> coms = new ArrayList<>();
                // 根据compIds获取 动态数据源信息(里面包含了数据源数据并进行了处理)
                for (String compId : compIds) {
                    Map<String, Object> comMap = new HashMap<>();
                    comMap.put("templateId", compId);
                    // Inline components take model and config directly from their object, and no
                    // data source query is made.
                    if (gdFlag){
                        logger.error("model{}",jsonCompIdsMap.get(compId).get("model"));
                        comMap.put("model",jsonCompIdsMap.get(compId).get("model"));
                        logger.error("config{}",jsonCompIdsMap.get(compId).get("config"));
                        comMap.put("config",jsonCompIdsMap.get(compId).get("config"));
                    }else {
                        // Stored components get their model by running their own base and extend
                        // data sources with the report's formParam and cellRules. They get no
                        // config key, and with no data sources the model is an empty map.
                        List<String> dsTypeList = new ArrayList<>();
                        dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_BASE.getValue());
                        dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_EXTEND.getValue());
                        List<ReportToolTemplateDataSource> reportCompTemplateDataSourceList = dataSourceService.list(
                                new QueryWrapper<ReportToolTemplateDataSource>()
                                        .lambda()
                                        .eq(ReportToolTemplateDataSource::getTemplateId, compId)
                                        .in(ReportToolTemplateDataSource::getBaseExtendType, dsTypeList));
                        Map<String, Object> dataSourceDealResultMap = new HashMap<>();
                        if (!reportCompTemplateDataSourceList.isEmpty()) {
                            dataSourceDealResultMap = reportDataSourceService.dealDataSource(reportCompTemplateDataSourceList, "", formParam, reportCellRules);
                        }
                        comMap.put("model", dataSourceDealResultMap);
                    }
                    coms.add(comMap);
                }
                componentTemplate.put("coms", coms);
                // Each insertion point's entry is keyed by the same key the data source result
                // used.
                result.put(key, componentTemplate);
            }

            List<Map<String, Object>> comTemplates = new ArrayList<>();
            // HashSet order is unspecified, so comTemplates comes back in no fixed order.
            for (String compId : compIdSet) {
                Map<String, Object> comTemplate = new HashMap<>();
                comTemplate.put("id", compId);
                // A generated id takes its template JSON from the inline object's "json" field.
                if (gdFlagMap.get(compId) != null && gdFlagMap.get(compId)){
                    comTemplate.put("json",jsonCompIdsMap.get(compId).get("json"));
                    comTemplates.add(comTemplate);
                }else {
                    //获取json数据
                    try {
                        // A non-numeric id fails parseLong, and a missing row makes
                        // getTemplateJson throw; both are caught below.
                        ReportToolFormComponentTemplate reportToolFormComponentTemplate =
                                (ReportToolFormComponentTemplate) componentTemplateService.getById(Long.parseLong(compId));
                        String componentTemplateJson = "";
                        // Inline JSON is tried first, then the file; if both are empty the JSON is
                        // "".
                        if (StringUtils.isNotEmpty(reportToolFormComponentTemplate.getTemplateJson())) {
                            componentTemplateJson = reportToolFormComponentTemplate.getTemplateJson();
                        } else if (StringUtils.isNotEmpty(reportToolFormComponentTemplate.getTemplatePath())) {
                            String json = ossFileService.getContent(reportToolFormComponentTemplate.getTemplatePath());
                            componentTemplateJson = StringUtil.cleaningHtml(json);
                        }
                        comTemplate.put("json", componentTemplateJson);
                        comTemplates.add(comTemplate);
                    } catch (Exception e) {
                        // A failing component is left out of comTemplates. The key is overwritten,
                        // so only the last failing id is named. Example: ids 12 and 99 with 99
                        // missing give comTemplates [12] and an errorMsg naming 99.
                        result.put("errorMsg", "组件【ID：" + compId + "】不存在");
                    }
                }
            }
            result.put("comTemplates", comTemplates);
        }
        return result;
    }


    /**
     * <p>
     * 功能描述: 模板渲染填值 即 动态行列组件关联
     *
     * @Param [templateId, reportCellRules, formParam]
     * @Return java.util.Map<java.lang.String,java.lang.Object>
     */
    @Override
    public Map<String, Object> dealDynamicRCCompData(String templateId, List<ReportCellRules> reportCellRules, JSONObject formParam) {
        // Holds one entry per key of the data source result, each with its range and data.
        Map<String, Object> result = new HashMap<>();
        List<String> dsTypeList = new ArrayList<>();
        // Limits the lookup to the dynamic row and column component data source type.
        dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_DYNAMICRCCOMP.getValue());
        // 首先从数据源表中获取动态行列组件类型的数据源
        List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList =
                excelReportDataSourceService.getListByTemplateIdAndTypes(templateId, dsTypeList);
        if (!reportToolTemplateDataSourceList.isEmpty()) {
            Map<String, Object> dynamicRCCompRangeMap = new HashMap<>();
            for (int i = 0 ;i<reportToolTemplateDataSourceList.size();i++){
                ReportToolTemplateDataSource reportToolTemplateDataSource = reportToolTemplateDataSourceList.get(i);
                String dsName = reportToolTemplateDataSource.getName();
                // The range text is parsed with fastjson, and malformed text throws here uncaught.
                // A null or empty range is stored as an explicit null entry.
                if (reportToolTemplateDataSource.getDynamicRcCompRange() != null && !reportToolTemplateDataSource.getDynamicRcCompRange().isEmpty()){
                    JSONObject range = JSONObject.parseObject(reportToolTemplateDataSource.getDynamicRcCompRange());
                    dynamicRCCompRangeMap.put(dsName,range);
                }else {
                    dynamicRCCompRangeMap.put(dsName,null);
                }
            }
            // All such data sources are run in a single call.
            Map<String, Object> dataMap = reportDataSourceService.dealDataSource(reportToolTemplateDataSourceList, "", formParam, reportCellRules);
            for (String key : dataMap.keySet()){
                Map<String, Object> dynamicRCCompMap = new HashMap<>();
                // Marks the entry so the renderer treats it as an extend component.
                dynamicRCCompMap.put("isExtendComp",true);
                // The range is looked up by the result key. It pairs up only when dealDataSource
                // keys its result by data source name; otherwise the range is null.
                dynamicRCCompMap.put("range",dynamicRCCompRangeMap.get(key));
                dynamicRCCompMap.put("data",dataMap.get(key));
                result.put(key,dynamicRCCompMap);
            }
        }
        return result;
    }



    /**
     * <p>
     * 功能描述: 处理组件插入点数据源，得到各插入点对应的组件ID数据
     *
     * @Param [formParam, templateId, reportCellRules]
     * @Return java.util.Map<java.lang.String,java.lang.Object>
     */
    public Map<String, Object> dealComponentIdSortData(JSONObject formParam, String templateId, List<ReportCellRules> reportCellRules) {
        // Returns an empty map when the template has no insertion-point data sources.
        Map<String, Object> componentIdSortMap = new HashMap<>();
        List<String> dsTypeList = new ArrayList<>();
        dsTypeList.add(ReportStatusEnum.PARAM_SOURCE_TYPE_COMP_INSERT_POINT.getValue());
        // 首先从数据源表中获取模板id list 数据
        List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList =
                excelReportDataSourceService.getListByTemplateIdAndTypes(templateId, dsTypeList);
        if (!reportToolTemplateDataSourceList.isEmpty()) {
            // reportCompTemplateDataSourceList  数据源处理
            Map<String, Object> dataMap = reportDataSourceService.dealDataSource(reportToolTemplateDataSourceList, "", formParam, reportCellRules);
            System.out.println("--------------");
            System.out.println(dataMap);
            // The data source result is returned as it is, with no copy. dealComponentData later
            // writes generated ids into the JSON objects it contains.
            componentIdSortMap = dataMap;
        }
        return componentIdSortMap;
    }



    /**
     * <p>
     * 功能描述: 一键创建空的单据模板并返回组件ID
     *
     * @Param [name]
     * @Return java.lang.Long
     */
    @Override
    public Long addEmptyFormTemplateComponent(String name) {
        // The id is known before saving, so the file name and the return value can use it.
        Long id = IdWorker.getId(new Date());
        // The starting template content comes from InitDataUtil; fileIsDb stores it below.
        String jsonData = InitDataUtil.initJsonData();
        ReportToolFormComponentTemplate reportToolFormComponentTemplate = new ReportToolFormComponentTemplate();
        reportToolFormComponentTemplate.setId(id);
        // A blank name falls back to the default title. Unlike saveReportFormCompTemplate, no
        // duplicate-name check is made here.
        reportToolFormComponentTemplate.setName(StringUtils.isNotBlank(name) ? name : "无标题文档");
        reportToolFormComponentTemplate.setCreateId(BaseSecurityUtil.getUser().getId());
        reportToolFormComponentTemplate.setCreateName(BaseSecurityUtil.getUser().getUserName());
        reportToolFormComponentTemplate.setCreateTime(LocalDateTime.now());
        //code 时间戳
        reportToolFormComponentTemplate.setCode(DateUtils.hexTimestamp());
        // 文件存储是否存数据库
        fileIsDb(reportToolFormComponentTemplate, jsonData);
        // The id is returned whatever boolean save reports.
        componentTemplateService.save(reportToolFormComponentTemplate);
        return reportToolFormComponentTemplate.getId();
    }

    /**
     * <p>
     * 功能描述: 根据组件ID copy 组件
     *
     * @Param [templateComponentId]
     * @Return com.garnedor.hussar.platform.core.base.apiresult.ApiResponse<ReportToolFromComponentTemplateBaseVo>
     */
    @Override
    public ApiResponse<ReportToolFromComponentTemplateBaseVo> copyReportFormCompTemplate(String templateComponentId) {
        // Carries only the new component id back to the caller.
        ReportToolFromComponentTemplateBaseVo result = new ReportToolFromComponentTemplateBaseVo();
        ReportToolFormComponentTemplate componentTemplate =
                (ReportToolFormComponentTemplate) componentTemplateService.getById(templateComponentId);
        if (componentTemplate == null) {
            // A missing source component ends here, before any id or file is created.
            return ApiResponse.fail(ResultEnum.RETURN_DB_DATA_NULL_TEMPLATE_COMPONENT_ERROR.getDescription());
        }
        Long id = IdWorker.getId(new Date());
        // The fetched entity is reused as the new row. Name and imgPath are copied unchanged, so
        // the copy shares them, while id, code and creator fields are replaced.
        componentTemplate.setId(id);
        //code 时间戳
        componentTemplate.setCode(DateUtils.hexTimestamp());
        // 写入当前用户账号id
        componentTemplate.setCreateId(BaseSecurityUtil.getUser().getId());
        // 写入当前用户账号name
        componentTemplate.setCreateName(BaseSecurityUtil.getUser().getUserName());
        // 写入当前时间
        componentTemplate.setCreateTime(LocalDateTime.now());
        // 模板存于文件时读取文件内容
        String templateJson = componentTemplate.getTemplateJson();
        // When a path is set, the file content replaces the inline text. fileIsDb then stores it
        // under the current setting. Example: a source kept in a file with the setting now "false"
        // gets a copy with inline JSON and an empty path.
        String templatePath = componentTemplate.getTemplatePath();
        if (com.garnedor.hussar.platform.core.utils.StringUtil.isNotEmpty(templatePath)) {
            templateJson = ossFileService.getContent(templatePath);
            templateJson = StringUtil.cleaningHtml(templateJson);
        }
        // 文件存储是否存数据库
        fileIsDb(componentTemplate, templateJson);
        // Data sources and attachment links are read by the source id and copied under the new id,
        // but only if the row saved.
        if (componentTemplateService.save(componentTemplate)) {
            List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList =
                    dataSourceCustomService.getListByBusinessId(templateComponentId);
            dataSourceCustomService.copyByBusinessId(componentTemplate.getId().toString(),
                    reportToolTemplateDataSourceList);
            List<ComponentAttachmentFileLink> componentAttachmentFileLinkList =
                    componentFileLinkCustomService.getListByBusinessId(templateComponentId);
            componentFileLinkCustomService.copyByBusinessId(componentTemplate.getId().toString(),
                    componentAttachmentFileLinkList);
        }
        // The new id is returned even when save reported false.
        result.setTemplateComponentId(componentTemplate.getId().toString());
        return ApiResponse.success(result);
    }


    /**
     * <p>
     * 功能描述: 根据组件ID 获取组件基础信息
     *
     * @Param [templateComponentId]
     * @Return ReportToolFormComponentTemplate
     */
    @Override
    public ReportToolFormComponentTemplate getReportFormCompTemplateInfo(String templateComponentId) {
        // A null or empty id returns a blank entity instead of null.
        if (org.apache.commons.lang3.StringUtils.isEmpty(templateComponentId)) {
            return new ReportToolFormComponentTemplate();
        }
        ReportToolFormComponentTemplate componentTemplate = (ReportToolFormComponentTemplate)
                componentTemplateService.getById(templateComponentId);
        if (componentTemplate == null) {
            // An unknown id also returns a blank entity, so callers cannot tell it apart from an
            // empty id by null.
            return new ReportToolFormComponentTemplate();
        }
        // 模板存于文件时读取文件内容
        String templatePath = componentTemplate.getTemplatePath();
        // Here a file path takes precedence, and its content replaces any inline JSON on the
        // returned entity without being saved. The Map overload does the reverse and prefers
        // inline text.
        if (StringUtils.isNotEmpty(templatePath)) {
            String templateJson = ossFileService.getContent(templatePath);
            templateJson = StringUtil.cleaningHtml(templateJson);
            componentTemplate.setTemplateJson(templateJson);
        }
        return componentTemplate;
    }


    /**
     * <p>
     * 功能描述: 根据组件ID 获取组件配置信息
     *
     * @Param [templateComponentId]
     * @Return ReportToolFromComponentTemplateConfigVo
     */
    @Override
    public ReportToolFromComponentTemplateConfigVo getReportFormCompTemplateConfig(String templateComponentId) {
        // No existence check is made: for an unknown id the result holds whatever the two services
        // return for it.
        ReportToolFromComponentTemplateConfigVo result = new ReportToolFromComponentTemplateConfigVo();
        List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList =
                dataSourceCustomService.getListByBusinessId(templateComponentId);
        List<ComponentAttachmentFileLink> componentAttachmentFileLinkList =
                componentFileLinkCustomService.getListByBusinessId(templateComponentId);
        result.setDataSourceList(reportToolTemplateDataSourceList);
        result.setAttachmentFileLinkList(componentAttachmentFileLinkList);
        return result;
    }

    /**
     * <p>
     * 功能描述: 文件存储是否存数据库
     *
     * @Param [componentTemplate, templateJson]
     * @Return void
     */
    private void fileIsDb(ReportToolFormComponentTemplate componentTemplate, String templateJson) {
        // Shared by blank creation and copy; the entity's id must be set before this is called,
        // because the upload uses it.
        if (reportSaveToServer.equals("true")) {
            //写入文件
            Long fileId = ossFileService.fileUpload(templateJson, componentTemplate.getId().toString());
            componentTemplate.setTemplatePath(ossFileService.getFilePath(fileId, false));
            // Clears the inline column so readers that prefer inline text go to the file.
            componentTemplate.setTemplateJson("");
        } else {
            //存入数据库
            componentTemplate.setTemplateJson(templateJson);
            // Clears the path so readers that prefer the file do not fetch a stale one.
            componentTemplate.setTemplatePath("");
        }
    }
}
