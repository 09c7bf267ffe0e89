/*
 * Creates, stores, copies, deletes and reloads spreadsheet report templates. On save, the zipped
 * sheet JSON is unpacked and stored in one of two ways, chosen by the report-save-to-server
 * setting. Either the whole sheet array is re-zipped and uploaded as a file whose path goes on the
 * database row, or each sheet is split into cell data, border info and the remaining "other data"
 * in Mongo keyed by the template id. The load methods rebuild sheets by trying inline
 * templateJson, then the file path, then the Mongo stores. Parameters, cell rules and data sources
 * are kept per template id.
 */
package com.garnedor.document.excel.tools.report.template.template.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.document.excel.tools.common.datasource.dao.DataSourceMapper;
import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceCustomService;
import com.garnedor.document.excel.tools.common.datasource.service.DataSourceService;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.service.ReportCellRulesService;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.utils.InitDataUtil;
import com.garnedor.document.excel.tools.core.common.utils.LoadLsDataUtil;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool.ReportFormThreadPool;
import com.garnedor.document.excel.tools.report.external.service.WordExcelCommonService;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceService;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceUtilService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsBorderInfoService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsCellDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFormLsOtherDataService;
import com.garnedor.document.excel.tools.report.mongo.service.ReportToolFromMongoService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkCustomService;
import com.garnedor.document.excel.tools.report.template.template.dao.ReportToolFormTemplateMapper;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateParamCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateService;
import com.garnedor.document.excel.tools.report.template.template.vo.QueryFormParameterListVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateConfigVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateQueryResultVo;
import com.garnedor.document.excel.tools.report.template.template.vo.SaveReportToolFormTemplateParamVo;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * <p>
 * 报表模板服务实现类
 * </p>
 */
@Service("excel.tools.report.template.template.service.impl.ReportToolFormTemplateCustomServiceImpl")
public class ReportToolFormTemplateCustomServiceImpl implements ReportToolFormTemplateCustomService {
 /**
     * 报表模板存至服务器开关
     */
  @Value("${report-save-to-server}")
  private String reportSaveToServer;
 /**
     * 报告模板Mapper
     */
  @Autowired
  private ReportToolFormTemplateMapper reportToolFormTemplateMapper;
 /**
     * 数据源Service
     */
  @Autowired
  private DataSourceService dataSourceService;
 /**
     * 数据源自定义Service
     */
  @Autowired
  private DataSourceCustomService dataSourceCustomService;
 /**
     * 模板参数自定义Service
     */
  @Autowired
  private ReportToolFormTemplateParamCustomService reportToolFormTemplateParamCustomService;
 /**
     * 模板文件连接自定义Service
     */
  @Autowired
  private TemplateFileLinkCustomService templateFileLinkCustomService;
 /**
     * 报表cell数据Service
     */
  @Autowired
  private ReportToolFormLsCellDataService lsCellDataService;
 /**
     * 报表其他数据Service
     */
  @Autowired
  private ReportToolFormLsOtherDataService lsOtherDataService;
 /**
     * 报表边框信息Service
     */
  @Autowired
  private ReportToolFormLsBorderInfoService lsBorderInfoService;
 /**
     * 报表服务
     */
  @Autowired
  private ReportToolFromMongoService reportToolFromMongoService;
 /**
     * 报表单元格规则Service
     */
  @Autowired
  private ReportCellRulesService reportCellRulesService;
 /**
     * 数据源Mapper
     */
  @Autowired
  private DataSourceMapper dataSourceMapper;
 /**
     * OSS文件Service
     */
  @Autowired
  private OssFileService ossFileService;
 /**
     * 报表模板Service
     */
  @Autowired
  private ReportToolFormTemplateService reportToolFormTemplateService;

  /**
   * Used only to find a report instance's template id when a parameter query gives a reportId but
   * no templateId.
   */
  @Autowired
  private ReportToolFormInstanceService reportToolFormInstanceService;

  /**
   * Called after every successful save to update documents linked to the template, with the
   * template's name and the request's group id.
   */
  @Autowired
  private WordExcelCommonService wordExcelCommonService;

  /**
   * Applies the caller's configData to loaded sheets before they are returned or serialized.
   */
  @Autowired
  private ReportToolFormInstanceUtilService reportToolFormInstanceUtilService;

  /**
   * 解析Json配置
   */
  private static final ParserConfig parserConfig = new ParserConfig();


  protected static final Logger logger = LoggerFactory.getLogger(ReportToolFormTemplateCustomServiceImpl.class);

  static {
    parserConfig.setAutoTypeSupport(true);
  }

  /**
   * 是否将报表模板存至服务器
   */
  private Boolean isReportSaveToServer(){
    // String.valueOf turns an unset field into the text "null" instead of throwing. Only a value
    // equal to ReportStatusEnum.TRUE_STRING selects file storage; any other value selects the
    // Mongo path.
    String serverFlag = String.valueOf(this.reportSaveToServer);
    return serverFlag.equals(ReportStatusEnum.TRUE_STRING.getValue());
  }

  /**
   * Stores the zipped sheet JSON for the entity's id and changes only the entity's templatePath
   * and templateJson. The caller must persist the entity afterwards. When this returns, the sheets
   * are either in a file (path set, json cleared) or in Mongo (both cleared). The loaders rely on
   * that to pick their branch.
   */
  private void setTemplateJson(String json,ReportToolFormTemplate reportToolFormTemplate){
    String id = String.valueOf(reportToolFormTemplate.getId());

    //  解压缩
    Object templateObj = ZipUtil.unZipReport(json) ;
    JSONArray templateJsonData = new JSONArray();

    // The unzipped payload may be a single sheet object or an array of sheets. A lone object is
    // wrapped so both loops below see an array. Any other result leaves the array empty, so no
    // sheet is stored.
    if(templateObj instanceof JSONObject ){
      templateJsonData.add(templateObj);
    }else if(templateObj instanceof JSONArray){
      templateJsonData = (JSONArray) templateObj;
    }
    if (isReportSaveToServer()){
      for(int i =0; i < templateJsonData.size() ; i++){
        JSONObject sheet = templateJsonData.getJSONObject(i);
        // Each sheet's "load" entry is dropped before upload, so it never reaches the stored file.
        sheet.remove("load");
      }

      String jsonData = ZipUtil.zipReport(templateJsonData.toJSONString());

      // The file is named after the template id, such as "123.json". Storing its path and clearing
      // templateJson makes later loads read this file.
      Long fileId = ossFileService.fileUpload(jsonData,id + ".json" );
      reportToolFormTemplate.setTemplatePath(ossFileService.getFilePath(fileId,false));
      reportToolFormTemplate.setTemplateJson("");


    }else{
      //  存至mongo
      StopWatch queryWatch = new StopWatch();
      queryWatch.start();
      logger.info("report-tool-logger-开始查询Mongo celldata，templateId={}", id);

      // The query runs on the template sheet pool but is joined right away, so this thread still
      // waits for it. The existing cells must be read before the deletes below wipe them.
      ThreadPoolTaskExecutor taskExecutor = ReportFormThreadPool.reportToolTemplateSheetThreadPool();
      CompletableFuture<Map<String,Object>> cellDataFuture = CompletableFuture.supplyAsync(() -> {
        Map<String,Object>  cellDataResult = lsCellDataService.getLsCellDataByGridKey(id);
        int dataSize = cellDataResult == null ? 0 : cellDataResult.size();
        logger.info("report-tool-logger-Mongo celldata查询完成，templateId={}，返回sheet数量={}", id, dataSize);
        return cellDataResult;
      }, taskExecutor);

      // The result maps a sheet index string to that sheet's stored celldata array. It may be
      // null, which the size log above allows for.
      Map<String,Object>  cellDataRes=  cellDataFuture.join();

      queryWatch.stop();
      logger.info("report-tool-logger-Mongo celldata查询总耗时={}ms，templateId={}",
        queryWatch.getTotalTimeMillis(), id);

      StopWatch borderDelWatch = new StopWatch();
      borderDelWatch.start();
      logger.info("report-tool-logger-开始删除Mongo borderInfo，templateId={}", id);
      // All three Mongo stores for this id are cleared before any sheet is written. Sheets removed
      // from the template therefore leave nothing behind. This must run after the celldata read
      // above, or the fallback cells would already be gone.
      lsBorderInfoService.deleteLsBorderInfoByGridKey(id);
      borderDelWatch.stop();
      logger.info("report-tool-logger-Mongo borderInfo删除完成，templateId={}，耗时={}ms",
        id, borderDelWatch.getTotalTimeMillis());

      StopWatch cellDelWatch = new StopWatch();
      cellDelWatch.start();
      logger.info("report-tool-logger-开始删除Mongo celldata，templateId={}", id);
      lsCellDataService.deleteLsCellDataByGridKey(id);
      cellDelWatch.stop();
      logger.info("report-tool-logger-Mongo celldata删除完成，templateId={}，耗时={}ms",
        id, cellDelWatch.getTotalTimeMillis());

      StopWatch lsOtherDelWatch = new StopWatch();
      lsOtherDelWatch.start();
      logger.info("report-tool-logger-开始删除Mongo otherData，templateId={}", id);
      lsOtherDataService.deleteLsOtherDataByGridKey(id);
      lsOtherDelWatch.stop();
      logger.info("report-tool-logger-Mongo otherData删除完成，templateId={}，耗时={}ms",
        id, lsOtherDelWatch.getTotalTimeMillis());

      // A failing sheet does not stop the loop. Only the first exception is kept and is rethrown
      // once every sheet has been tried, so the remaining sheets are still written.
      Exception sheetError = null;
      for(int i =0; i < templateJsonData.size() ; i++){
        StopWatch stopIndexWatch = new StopWatch();
        stopIndexWatch.start();
        JSONObject sheet = templateJsonData.getJSONObject(i);
        String sheetIndex = sheet.getString("index");
        logger.info("report-tool-logger-开始处理sheet，templateId={}，sheetIndex={}",
          id, sheetIndex);
        try {
          JSONArray celldata = sheet.getJSONArray("celldata");
          if(ObjectUtils.isEmpty(celldata)){
            // A sheet sent without cells keeps its previously stored ones. For example, sheet
            // index "1" with empty celldata takes cellDataRes.get("1") from before the delete.
            celldata = (JSONArray) cellDataRes.get(sheetIndex);
          }
          // Cells and border info are taken out of the sheet object so the "other data" record
          // saved at the end holds only the rest. The loaders attach them again when rebuilding.
          sheet.remove("celldata");

          JSONArray borderInfo = null;
          if(sheet.containsKey("config") && sheet.getJSONObject("config").containsKey("borderInfo") ) {
            borderInfo = sheet.getJSONObject("config").getJSONArray("borderInfo");
            sheet.getJSONObject("config").remove("borderInfo");
          }
          sheet.remove("load");

          // 保存单元格数据
          if(ObjectUtils.isNotEmpty(celldata)){
            // Cell data is written only when non-empty. Border info and the remaining sheet data
            // are written for every sheet, even when borderInfo is null.
            reportToolFromMongoService.saveCellData(id,celldata,sheetIndex);
          }
          // 保存边框数据
          reportToolFromMongoService.saveBorderInfoData(id,borderInfo,sheetIndex);
          // 保存其他数据
          reportToolFromMongoService.saveLsOtherData(id,sheetIndex,sheet);

          stopIndexWatch.stop();
          logger.info("report-tool-logger-sheet处理完成，templateId={}，sheetIndex={}，耗时={}ms",
            id, sheetIndex, stopIndexWatch.getTotalTimeMillis());
        } catch (Exception e) {
          stopIndexWatch.stop();
          logger.error("report-tool-logger-sheet处理失败，templateId={}，sheetIndex={}，耗时={}ms，错误={}",
            id, sheetIndex, stopIndexWatch.getTotalTimeMillis(), e.getMessage(), e);
          if (sheetError == null) {
            sheetError = e;
          }
        }
      }
      // The wrapped error reaches saveReportFormTemplate's catch, which turns it into the "保存失败"
      // response.
      if (sheetError != null) {
        throw new RuntimeException(sheetError);
      }
      // Clearing both fields is what makes every loader fall through to the Mongo branch for this
      // template.
      reportToolFormTemplate.setTemplateJson("");
      reportToolFormTemplate.setTemplatePath("");
    }
  }

  /**
   * Copies code, name, component-insert and multi-sheet flags from the request. Creator id, name
   * and time are stamped only for a new template. The id must parse as a long; a non-numeric
   * templateId throws NumberFormatException, which the save method's catch turns into a failure. A
   * blank businessId is replaced by a freshly generated id.
   */
  private void setBaseInfo(SaveReportToolFormTemplateParamVo formTemplateVo, ReportToolFormTemplate reportToolFormTemplate, String id, boolean addOrUpdate) {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    logger.info("report-tool-logger-设置报表模板基础信息开始 模板主键 {}", id);
    String businessId = formTemplateVo.getBusinessId();

    reportToolFormTemplate.setCode(formTemplateVo.getCode());
    reportToolFormTemplate.setName(formTemplateVo.getName());
    reportToolFormTemplate.setOpenComponentInsert(formTemplateVo.getOpenComponentInsert());
    reportToolFormTemplate.setMultiSheetFlag(formTemplateVo.getMultiSheetFlag());

    // addOrUpdate is true for a new template, meaning the request had no templateId.
    if (addOrUpdate) {
      reportToolFormTemplate.setCreateId(BaseSecurityUtil.getUser().getId());
      reportToolFormTemplate.setCreateTime(LocalDateTime.now());
      reportToolFormTemplate.setCreateName(BaseSecurityUtil.getUser().getUserName());
    }
    reportToolFormTemplate.setId(Long.parseLong(id));
    reportToolFormTemplate.setBusinessId(StringUtils.isEmpty(businessId) ? String.valueOf(IdWorker.getId(new Date())) : businessId);
    stopWatch.stop();
    logger.info("report-tool-logger-设置报表模板基础信息耗时 {}", stopWatch.getTotalTimeMillis());
    logger.info("report-tool-logger-设置报表模板基础信息结束 模板信息：{}", reportToolFormTemplate);
  }

  /**
   * The save runs in a set order: license check, then base info, then sheet storage, then the row
   * upsert under a per-id lock. Only if the upsert reports success do the data sources,
   * parameters, cell rules and linked documents follow. The response carries the template id and
   * business id, which are generated for a new template.
   */
  @Override
  public ApiResponse<ReportToolFromTemplateBaseVo> saveReportFormTemplate(SaveReportToolFormTemplateParamVo formTemplateVo) {
    ModuleVerify mv = new ModuleVerify();
    if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
      return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
    }

    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    logger.info("report-tool-logger-保存报表模板开始，templateId={}", formTemplateVo.getTemplateId());

    ReportToolFromTemplateBaseVo result = new ReportToolFromTemplateBaseVo();
    // The current user is handed to the cell rule service before dealReportCellRules uses it later
    // in this call.
    reportCellRulesService.initUser(BaseSecurityUtil.getUser());
    String templateId = formTemplateVo.getTemplateId();
    List<Map<String, Object>> formParameterList = formTemplateVo.getFormParameterList();
    ReportToolFormTemplate reportToolFormTemplate = new ReportToolFormTemplate();
    boolean addOrUpdate = StringUtils.isEmpty(templateId);
    // A new template gets a time-based generated id. An existing one keeps the id it was sent
    // with.
    String id = addOrUpdate ? String.valueOf(IdWorker.getId(new Date())) : templateId;

    boolean baseFlag = false;
    try {
      // Locking on the interned id string makes concurrent saves of the same template in this JVM
      // take turns while they rewrite sheet storage and the row. The follow-up steps below run
      // outside the lock.
      synchronized (id.intern()) {
        setBaseInfo(formTemplateVo, reportToolFormTemplate, id, addOrUpdate);
        result.setTemplateId(id);
        result.setBusinessId(reportToolFormTemplate.getBusinessId());
        String templateData = formTemplateVo.getTemplateJson();
        setTemplateJson(templateData, reportToolFormTemplate);
        baseFlag = reportToolFormTemplateService.saveOrUpdate(reportToolFormTemplate);
      }

      if (baseFlag) {
        // Default data sources are copied only when the template is new. Parameters and rules are
        // written on every save.
        setReportToolTemplateDataSource(id, addOrUpdate);
        dealFormParameterList(formParameterList, id);
        dealReportCellRules(formTemplateVo.getReportCellRules(), id);

        wordExcelCommonService.updateDocumentByTemplate(id, reportToolFormTemplate.getName(),formTemplateVo.getGroupId());
      }

      stopWatch.stop();
      logger.info("report-tool-logger-保存报表模板完成，总耗时={}ms，templateId={}",
        stopWatch.getTotalTimeMillis(), id);
      return ApiResponse.success(result);
    } catch (Exception e) {
      stopWatch.stop();
      logger.error("report-tool-logger-保存报表模板失败，总耗时={}ms，templateId={}，错误信息={}",
        stopWatch.getTotalTimeMillis(), id, e.getMessage(), e);
      return ApiResponse.fail("保存失败");
    }
  }

  /**
   * An empty or null list returns before the parameter service is called, so the stored parameters
   * stay as they were. The stopwatch log still runs through the finally block.
   */
  private void dealFormParameterList(List<Map<String, Object>> formParameterList, String templateId) {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    logger.info("report-tool-logger-开始处理报表模板的参数信息 模板主键{}", templateId);
    try{
      if (CollectionUtils.isEmpty(formParameterList)) {
        return ;
      }
      List<com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam> addReportToolFormTemplateParamList = new ArrayList<>();
      for (Map<String, Object> formParam : formParameterList) {
        // Each raw map from the request becomes a parameter entity through its map constructor.
        // All of them are then saved in one call keyed by the template id.
        com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam reportToolFormTemplateParam = new com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam(formParam);
        addReportToolFormTemplateParamList.add(reportToolFormTemplateParam);
      }
      reportToolFormTemplateParamCustomService.saveOrUpdateByBusinessId(templateId, addReportToolFormTemplateParamList);
    }finally {
      stopWatch.stop();
      logger.info("report-tool-logger-结束处理报表模板的参数信息 模板主键{}，耗时{}ms", templateId, stopWatch.getTotalTimeMillis());
    }

  }

  /**
   * Unlike the parameter step, the rule list is always passed on, even when null or empty. What an
   * empty list does to the stored rules depends on the rule service.
   */
  private void dealReportCellRules(List<ReportCellRules> reportCellRules, String templateId) {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    logger.info("report-tool-logger-开始处理报表模板的合并规则信息 模板主键{}", templateId);
    try{
      reportCellRulesService.saveOrUpdateByBusinessId(templateId, reportCellRules);
    }finally {
      stopWatch.stop();
      logger.info("report-tool-logger-结束处理报表模板的合并规则信息 模板主键{}，耗时{}ms", templateId, stopWatch.getTotalTimeMillis());
    }
  }

  /**
   * For a new template, copies every data source attached to the default template id
   * (ReportStatusEnum.DEFAULT_DATA_SOURCE_FORM_TEMPLATE_ID). Each copy gets a fresh id, the new
   * template id and base type "base", and all are batch-saved. Updates skip this step.
   */
  private void setReportToolTemplateDataSource(String templateId, boolean addOrUpdate) {
    if (addOrUpdate) {
      StopWatch stopWatch = new StopWatch();
      stopWatch.start();
      logger.info("report-tool-logger-开始处理报表模板的数据源信息 模板主键{}", templateId);
      try{
        List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = dataSourceService.list(new QueryWrapper<ReportToolTemplateDataSource>().lambda().eq(ReportToolTemplateDataSource::getTemplateId, ReportStatusEnum.DEFAULT_DATA_SOURCE_FORM_TEMPLATE_ID.getValue()));
        for (ReportToolTemplateDataSource e : reportToolTemplateDataSourceList) {
          e.setId(String.valueOf(IdWorker.getId(new Date())));
          e.setTemplateId(templateId);
          e.setBaseExtendType("base");
        }
        dataSourceService.saveBatch(reportToolTemplateDataSourceList);
      }finally {
        stopWatch.stop();
        logger.info("report-tool-logger-结束处理报表模板的数据源信息 模板主键{}，耗时{}ms", templateId, stopWatch.getTotalTimeMillis());
      }

    }
  }

  /**
   * Returns the flags, parameters and cell rules for the template. Sheet JSON is included only for
   * non-multi-sheet templates. A multi-sheet template ("1") gets no json here; its sheets come
   * through the load URL methods.
   */
  @Override
  public ApiResponse<ReportToolFromTemplateQueryResultVo> getReportFormTemplateInfo(ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo) {
    ModuleVerify mv= new ModuleVerify();
    if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){
      return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
    }
    String id = reportToolFromTemplateBaseVo.getTemplateId();
    ReportToolFromTemplateQueryResultVo resultVo = new ReportToolFromTemplateQueryResultVo();
    // id不存在直接返回空
    if(id.isEmpty()){
      resultVo.setJson("");
      return ApiResponse.success(resultVo);
    }

    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(id);
    String multiSheetFlag = reportToolFormTemplate.getMultiSheetFlag() ;
    resultVo.setOpenComponentInsert(reportToolFormTemplate.getOpenComponentInsert());
    resultVo.setMultiSheetFlag(multiSheetFlag);

    if(StringUtils.isNotEmpty(multiSheetFlag) && !multiSheetFlag.equals("1")){
      String templateJson = reportToolFormTemplate.getTemplateJson();
      String templatePath =  reportToolFormTemplate.getTemplatePath();

      // Here the stored file wins over inline templateJson, the reverse of the load URL methods.
      // File content is passed through StringUtil.cleaningHtml, while inline json is returned as
      // stored.
      if(StringUtils.isNotEmpty(templatePath)){
        String json =  ossFileService.getContent(templatePath);
        json =   StringUtil.cleaningHtml(json);
        resultVo.setJson( json);
      }else if(StringUtils.isNotEmpty(templateJson)){
        resultVo.setJson( templateJson);
      }
    }

    List<ReportToolFormTemplateParam> reportFormTemplateParamList = reportToolFormTemplateParamCustomService.getListByBusinessId(id);

    List<ReportCellRules> reportCellRules = reportCellRulesService.getListByBusinessId(id);

    resultVo.setFormParameterList(reportFormTemplateParamList);
    resultVo.setReportCellRules(reportCellRules);
    return ApiResponse.success(resultVo);
  }

  /**
   * Copies a template under a new generated id and the given businessId, reusing the loaded entity
   * as the new row. The sheet content is stored again for the new id. Data sources get new ids,
   * and attachment links, parameters and cell rules are copied and relinked to the new template.
   */
  @Override
  public ApiResponse<ReportToolFromTemplateBaseVo> copyReportFromTemplate(ReportToolFromTemplateBaseVo reportToolFromTemplateBaseVo) {
    ModuleVerify mv= new ModuleVerify();
    if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){
      return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
    }
    String templateId = reportToolFromTemplateBaseVo.getTemplateId();
    String businessId = reportToolFromTemplateBaseVo.getBusinessId();
    ReportToolFormTemplate reportToolFormTemplate =	reportToolFormTemplateMapper.selectById(templateId);
    long id = IdWorker.getId(new Date());
    reportToolFormTemplate.setId(id);
    reportToolFormTemplate.setBusinessId(businessId);

    String templatePath = reportToolFormTemplate.getTemplatePath();

    // Content comes from inline json, replaced by the file content when a path exists. This file
    // content is not cleaned, unlike the loaders. When both fields are empty, the sheets live in
    // Mongo.
    String jsonData = reportToolFormTemplate.getTemplateJson();
    if(StringUtils.isNotBlank(templatePath)){
      jsonData = ossFileService.getContent(templatePath);
    }
    if(ObjectUtils.isEmpty(reportToolFormTemplate.getTemplatePath()) && ObjectUtils.isEmpty(reportToolFormTemplate.getTemplateJson()) ){
      // The String overload rebuilds the full template from Mongo through
      // reportFormLoadUrlStrIsInstance and returns it zipped, which is the form setTemplateJson
      // expects.
      jsonData = getReportFormTemplateInfo(templateId).getTemplateJson();
    }
    // This runs after the new id is set, so the content is stored under the copy's id and the
    // source template's storage is not touched.
    setTemplateJson(jsonData,reportToolFormTemplate);
    ReportToolFromTemplateBaseVo resultVo = new ReportToolFromTemplateBaseVo();
    int i = reportToolFormTemplateMapper.insert(reportToolFormTemplate);
    if (i > 0) {
      // Maps each source data source id to its new 32-character id, so the copied cell rules below
      // can be pointed at the copied data sources.
      Map<String, String> dataSourceIdMap = new LinkedHashMap<>();
      List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = dataSourceCustomService.getListByBusinessId(templateId);
      for (ReportToolTemplateDataSource reportToolTemplateDataSource : reportToolTemplateDataSourceList) {
        reportToolTemplateDataSource.setTemplateId(String.valueOf(id));
        String dataSourceId = IdWorker.get32UUID();
        dataSourceIdMap.put(reportToolTemplateDataSource.getId(),dataSourceId);
        reportToolTemplateDataSource.setId(dataSourceId);
      }
      dataSourceService.saveOrUpdateBatch(reportToolTemplateDataSourceList);

      List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList =   templateFileLinkCustomService.getListByBusinessId(Long.parseLong(templateId));
      templateFileLinkCustomService.saveOrUpdateByBusinessId(reportToolFormTemplate.getId(),attachmentFileLinkList);

      List<ReportToolFormTemplateParam> reportFormTemplateParamList =  reportToolFormTemplateParamCustomService.getListByBusinessId(templateId);
      reportToolFormTemplateParamCustomService.saveOrUpdateByBusinessId(String.valueOf(reportToolFormTemplate.getId()),reportFormTemplateParamList);
      reportCellRulesService.initUser(BaseSecurityUtil.getUser());
      List<ReportCellRules> cellRules = reportCellRulesService.getListByBusinessId(templateId);

      cellRules.forEach(rule->{
        // A rule whose data source id is not in the map, for example one pointing at a data source
        // of another template, ends up with a null data source id.
        rule.setDataSourceId(dataSourceIdMap.get(rule.getDataSourceId()));
      });
      reportCellRulesService.saveOrUpdateByBusinessId(String.valueOf(reportToolFormTemplate.getId()),cellRules);

      resultVo.setTemplateId(String.valueOf(id));
      resultVo.setBusinessId(businessId);

      return ApiResponse.success(resultVo);
    } else {
      resultVo.setTemplateId(String.valueOf(id));
      resultVo.setBusinessId(businessId);

      // When the insert affects no row, nothing else is copied. The response still carries the
      // unused new id with code RETURN_CODE_MINUS_ONE.
      return ApiResponse.fail(ReportStatusEnum.RETURN_CODE_MINUS_ONE.getCode(), resultVo, "失败");
    }

  }

  @Override
  public ApiResponse<Map<String, Object>> batchDelReportFormTemplateById(List<String> templateIds) {
    try {
      // Related data is cleaned up only if at least one row was deleted. In that case it runs for
      // every id in the list, including ids that matched no row.
      int t = reportToolFormTemplateMapper.deleteBatchIds(templateIds);
      if (t > 0) {
        for(String templateId:templateIds){
          reportToolFormTemplateParamCustomService.deleteByBusinessId(templateId);
          // The template's data sources are removed one by one by id, followed by all three Mongo
          // stores for the id. Cell rules and attachment links are not removed here.
          List<ReportToolTemplateDataSource> reportTemplateDataSourceList = dataSourceMapper.selectList(new QueryWrapper<ReportToolTemplateDataSource>().lambda().eq(ReportToolTemplateDataSource::getTemplateId, templateId));
          if (CollectionUtils.isNotEmpty(reportTemplateDataSourceList)) {
            for (ReportToolTemplateDataSource ds : reportTemplateDataSourceList) {
              dataSourceMapper.deleteById(ds.getId());
            }
          }
          lsOtherDataService.deleteLsOtherDataByGridKey(templateId);
          lsCellDataService.deleteLsCellDataByGridKey(templateId);
          lsBorderInfoService.deleteLsBorderInfoByGridKey(templateId);
        }
        return ApiResponse.success("删除成功");
      } else {
        return ApiResponse.fail("删除失败");
      }
    }catch (Exception e){
      // Any exception is returned as a failure carrying its message. Templates deleted before the
      // failure stay deleted.
      return ApiResponse.fail(e.getMessage());
    }
  }

  @Override
  public ApiResponse<List<ReportToolFormTemplateParam>> getTemplateFormParameterList(QueryFormParameterListVo param) {
    try {
      String templateId = param.getTemplateId();
      String reportId = param.getReportId();

      // With no templateId given, the template is found through the report instance with the given
      // reportId.
      if(StringUtils.isBlank(templateId)){
        ReportToolFormInstance reportToolFormInstance =  reportToolFormInstanceService.getById(reportId);
        templateId = String.valueOf(reportToolFormInstance.getTemplateId());
      }
      List<com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam> reportFormTemplateParamList = reportToolFormTemplateParamCustomService.getListByBusinessId(templateId);
      return ApiResponse.success(reportFormTemplateParamList);
    }catch (Exception e) {
      return ApiResponse.fail(e.getMessage());
    }
  }

  /**
   * Builds the sheet array for the editor. Stored JSON, inline first and then file, is unzipped
   * and reshaped by LoadLsDataUtil. With no stored JSON, sheets are rebuilt from Mongo. In that
   * case only the current sheet gets its celldata, and the others get theirs later through
   * reportFormLoadSheetUrlJson. configDataReplace is applied to the result of either branch.
   */
  @Override
  public JSONArray reportFormLoadUrlJson(String gridKey, String configData) {
    long start= new Date().getTime();
    String businessId = gridKey;
    JSONArray resJson = null;
    // 判断是否有json文件存OSS
    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(businessId);
    String templateJson = reportToolFormTemplate.getTemplateJson();
    String templatePath =  reportToolFormTemplate.getTemplatePath();
    String jsonStr = "";

    long start1= new Date().getTime();
    // json文件存mysql
    if(StringUtils.isNotEmpty(templateJson)){
      jsonStr = templateJson;
    // 读取json文件
    }else if(StringUtils.isNotEmpty(templatePath)){
      jsonStr =  ossFileService.getContent(templatePath);
      jsonStr =   StringUtil.cleaningHtml(jsonStr);
    }
    long end1= new Date().getTime();
    System.out.println("-------reportFormLoadUrl读取jsonStr------" + (end1 - start1));
    if(!jsonStr.isEmpty()){
      // Inline templateJson takes priority over the file path here, which differs from
      // getReportFormTemplateInfo. The unzipped value is cast to JSONArray.
      JSONArray nSheets = (JSONArray)ZipUtil.unZipReport(jsonStr);
      long start2= new Date().getTime();
      resJson = LoadLsDataUtil.lsLoadUrlJson(nSheets); // 按接口要求处理后的数据
      long end2= new Date().getTime();
      System.out.println("-------reportFormLoadUrl处理数据------" + (end2 - start2));
    } else {
      long start22= new Date().getTime();
      JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(businessId);
      JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets"); // json文件格式基础结构数据，后续celldata, borderInfo需要添加
      long end22= new Date().getTime();
      System.out.println("-------getLsOtherDataByGridKey------" + (end22 - start22));

      long start24= new Date().getTime();
      int currentSheetIndex = lsSheetsRes.getIntValue("currentSheetIndex"); // 默认展示sheet
      // currentSheetIndex is a position in allSheets, not a sheet's "index" field. The "index" of
      // the sheet at that position is what keys its celldata.
      JSONObject currentSheet = lsSheets.getJSONObject(currentSheetIndex);
      JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, currentSheet.getString("index"));
      currentSheet.put("celldata", celldata); // 存入默认sheet
      long end25= new Date().getTime();
      System.out.println("--------处理celldata------" + (end25 - start24));

      // sheet追加合并单元格borderInfo
      long start25= new Date().getTime();
      // One thread per sheet fetches border info. Each task changes only its own sheet object, so
      // the tasks never write to the same sheet. The latch counts down in finally, so a failing
      // fetch still lets the wait end.
      ExecutorService executorService = Executors.newFixedThreadPool(lsSheets.size()); // 创建线程池，线程数为sheet页数量
      CountDownLatch latch = new CountDownLatch(lsSheets.size()); // 用于等待所有线程执行完成

      for (int i = 0; i < lsSheets.size(); i++) {
        int finalI = i;
        executorService.submit(() -> {
          try {
            JSONObject sheet = lsSheets.getJSONObject(finalI);
            JSONArray borderInfo = lsBorderInfoService.getLsBorderInfoByGridKeyAndSheetIndex(businessId, sheet.getString("index"));
            if(borderInfo.size() > 0) {
              if(!sheet.containsKey("config")) {
                sheet.put("config", new JSONObject());
              }
              sheet.getJSONObject("config").put("borderInfo", borderInfo);
            }
          } finally {
            latch.countDown(); // 线程执行完成后减少计数器
          }
        });
      }
      try {
        // If the wait is interrupted, the stack trace is printed and the method continues,
        // possibly with some sheets still lacking border info.
        latch.await(); // 等待计数器减为0
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      executorService.shutdown();
      long end24= new Date().getTime();
      System.out.println("-------处理borderInfo------" + (end24 - start25));

      System.out.println("-------处理celldata/borderInfo------" + (end24 - start24));
      long start23= new Date().getTime();
      resJson = lsSheets; // 无需再处理数据，直接返回json
      long end23= new Date().getTime();
      System.out.println("-------lsSheets.toJSONString()------" + (end23 - start23));
    }
    long end= new Date().getTime();
    System.out.println("-------reportFormLoadUrl总时长------" + (end - start));
    reportToolFormInstanceUtilService.configDataReplace( configData,resJson);
    return resJson;
  }

  /**
   * Returns cells for the requested sheets as an object keyed by sheet index. With stored JSON,
   * LoadLsDataUtil extracts them. Otherwise index is a comma list read from Mongo: for example
   * "1,2" gives {"1":[...],"2":[...]}.
   */
  @Override
  public JSONObject reportFormLoadSheetUrlJson(String gridKey, String index) {
    String businessId = gridKey;
    JSONObject resJson = null;
    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(businessId);
    String templateJson = reportToolFormTemplate.getTemplateJson();
    String templatePath =  reportToolFormTemplate.getTemplatePath();
    String jsonStr = "";

    if(StringUtils.isNotEmpty(templateJson)){
      jsonStr = templateJson;
    }else if(StringUtils.isNotEmpty(templatePath)){
      jsonStr =  ossFileService.getContent(templatePath);
      jsonStr =   StringUtil.cleaningHtml(jsonStr);
    }
    if(!jsonStr.isEmpty()){
      JSONArray nSheets = (JSONArray)ZipUtil.unZipReport(jsonStr);
      resJson = LoadLsDataUtil.lsLoadSheetUrlJson(nSheets, index);
    } else {
      long start= new Date().getTime();
      JSONObject resObj = new JSONObject();
      String[] indexArr= index.split(",");
      System.out.println("----indexArr----" + indexArr.length);
      for(int i = 0;i< indexArr.length; i++){
        JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, indexArr[i]);
        resObj.put(indexArr[i], celldata);
      }
      long start1= new Date().getTime();
      resJson = resObj;
      System.out.println("--celldata---resObj----" + (start1 - start));
      long end1= new Date().getTime();
      System.out.println("-----resObj.toJSONString()-----" + (end1 - start1));
    }
    return resJson;
  }

  /**
   * Same source order and Mongo rebuild as reportFormLoadUrlJson. The difference is that
   * configDataReplace runs before serialization and the resulting text is returned zipped.
   */
  @Override
  public String reportFormLoadUrlStr(String gridKey, String configData) {
    long start= new Date().getTime();
    String businessId = gridKey;
    String resStr = "";

    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(businessId);
    String templateJson = reportToolFormTemplate.getTemplateJson();
    String templatePath =  reportToolFormTemplate.getTemplatePath();
    String jsonStr = "";

    long start1= new Date().getTime();
    if(StringUtils.isNotEmpty(templateJson)){
      jsonStr = templateJson;
    }else if(StringUtils.isNotEmpty(templatePath)){
      jsonStr =  ossFileService.getContent(templatePath);
      jsonStr =   StringUtil.cleaningHtml(jsonStr);
    }
    long end1= new Date().getTime();
    System.out.println("-------reportFormLoadUrl读取jsonStr------" + (end1 - start1));
    if(!jsonStr.isEmpty()){
      long start2= new Date().getTime();
      JSONArray nSheets = (JSONArray)ZipUtil.unZipReport(jsonStr);
      reportToolFormInstanceUtilService.configDataReplace( configData,nSheets);
      resStr = LoadLsDataUtil.lsLoadUrlStr(nSheets); // 按接口要求处理后的数据
      long end2= new Date().getTime();
      System.out.println("-------reportFormLoadUrl处理数据------" + (end2 - start2));
    } else {
      long start22= new Date().getTime();
      JSONObject lsSheetsRes = lsOtherDataService.getLsOtherDataByGridKey(businessId);
      JSONArray lsSheets = lsSheetsRes.getJSONArray("allSheets"); // json文件格式基础结构数据，后续celldata, borderInfo需要添加
      if(ObjectUtils.isEmpty(lsSheets)){
        // An empty allSheets returns an unzipped empty string before any thread pool is sized.
        // Every other path returns zipped text.
        return "";
      }
      long end22= new Date().getTime();
      System.out.println("-------getLsOtherDataByGridKey------" + (end22 - start22));

      long start24= new Date().getTime();
      int currentSheetIndex = lsSheetsRes.getIntValue("currentSheetIndex"); // 默认展示sheet
      JSONObject currentSheet = lsSheets.getJSONObject(currentSheetIndex);
      JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, currentSheet.getString("index"));
      currentSheet.put("celldata", celldata); // 存入默认sheet
      long end25= new Date().getTime();
      System.out.println("--------处理celldata------" + (end25 - start24));

      // sheet追加合并单元格borderInfo
      long start25= new Date().getTime();
      ExecutorService executorService = Executors.newFixedThreadPool(lsSheets.size()); // 创建线程池，线程数为sheet页数量
      CountDownLatch latch = new CountDownLatch(lsSheets.size()); // 用于等待所有线程执行完成
      for (int i = 0; i < lsSheets.size(); i++) {
        int finalI = i;
        executorService.submit(() -> {
          try {
            JSONObject sheet = lsSheets.getJSONObject(finalI);
            JSONArray borderInfo = lsBorderInfoService.getLsBorderInfoByGridKeyAndSheetIndex(businessId, sheet.getString("index"));
            if(borderInfo.size() > 0) {
              if(!sheet.containsKey("config")) {
                sheet.put("config", new JSONObject());
              }
              sheet.getJSONObject("config").put("borderInfo", borderInfo);
            }
          } finally {
            latch.countDown(); // 线程执行完成后减少计数器
          }
        });
      }
      try {
        latch.await(); // 等待计数器减为0
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      executorService.shutdown();
      long end24= new Date().getTime();
      System.out.println("-------处理borderInfo------" + (end24 - start25));

      System.out.println("-------处理celldata/borderInfo------" + (end24 - start24));
      long start23= new Date().getTime();
      reportToolFormInstanceUtilService.configDataReplace( configData,lsSheets);
      resStr = lsSheets.toJSONString(); // 无需再处理数据，直接返回json
      long end23= new Date().getTime();
      System.out.println("-------lsSheets.toJSONString()------" + (end23 - start23));
    }
    long end= new Date().getTime();
    System.out.println("-------reportFormLoadUrl总时长------" + (end - start));
    return ZipUtil.zipReport(resStr) ;
  }

  /**
   * Returns zipped cells for the requested sheets. When parentSheet is given, a sheet is being
   * copied: the parent's cells are loaded and returned under the new sheet's index. If several
   * parents are listed, each write goes to the same key and the last one wins. For example,
   * parentSheet "2" with index "5" returns sheet 2's cells as key "5".
   */
  @Override
  public String reportFormLoadSheetUrlStr(String gridKey, String index, String parentSheet, String oldSheetName, String newSheetName) {
    String businessId = gridKey;
    String resStr = "";
    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(businessId);
    String templateJson = reportToolFormTemplate.getTemplateJson();
    String templatePath =  reportToolFormTemplate.getTemplatePath();
    String jsonStr = "";
    if(StringUtils.isNotEmpty(templateJson)){
      jsonStr = templateJson;
    }else if(StringUtils.isNotEmpty(templatePath)){
      jsonStr =  ossFileService.getContent(templatePath);
      jsonStr =   StringUtil.cleaningHtml(jsonStr);
    }
    if(!jsonStr.isEmpty()){
      JSONArray nSheets = (JSONArray)ZipUtil.unZipReport(jsonStr);
      resStr = LoadLsDataUtil.lsLoadSheetUrlStr(nSheets, index);
    } else {
      long start= new Date().getTime();
      JSONObject resObj = new JSONObject();
      String[] indexArr;
      // parentSheet不为空，表示是复制sheet，index为新sheet的index
      if(parentSheet!=null && !parentSheet.isEmpty()){
        indexArr= parentSheet.split(",");
      } else {
        indexArr= index.split(",");
      }
      System.out.println("----indexArr----" + indexArr.length);
      for(int i = 0;i< indexArr.length; i++){
        JSONArray celldata = lsCellDataService.getLsCellDataByGridKeyAndSheetIndex(businessId, indexArr[i]);
        if(parentSheet!=null && !parentSheet.isEmpty()){
          resObj.put(index, celldata);
        } else {
          resObj.put(indexArr[i], celldata);
        }
      }
      long start1= new Date().getTime();
      System.out.println("--celldata---resObj----" + (start1 - start));


      // In the copied cells, a text value containing oldSheetName has every occurrence replaced by
      // newSheetName, in both "v" and "m". For example, "Sheet1!A1" becomes "Sheet2!A1" when
      // renaming Sheet1 to Sheet2. Only cells whose inner object has both keys and a String "v"
      // are changed.
      if(parentSheet!=null && !parentSheet.isEmpty() && resObj.containsKey(index)){
         JSONArray sheetArray = resObj.getJSONArray(index);
         for(int i = 0; i < sheetArray.size(); i++){
            JSONObject cell = sheetArray.getJSONObject(i);
            if(cell.containsKey("v")){
              JSONObject vObj = cell.getJSONObject("v");
              if (vObj.containsKey("v") && vObj.containsKey("m")) {
                Object vValueObj = vObj.get("v");
                if ( vValueObj instanceof String ) {
                  String vValue = (String) vObj.get("v");
                  if (vValue.contains(oldSheetName)) {
                    String newValue = vValue.replace(oldSheetName, newSheetName);
                    vObj.put("v", newValue);
                    vObj.put("m", newValue);
                  }
                }
              }
            }
         }
      }
      resStr = resObj.toJSONString();
      long end1= new Date().getTime();
      System.out.println("-----resObj.toJSONString()-----" + (end1 - start1));
    }
    return ZipUtil.zipReport(resStr) ;
  }

  /**
   * Returns the whole template as zipped text: stored JSON pretty-printed, or the full Mongo
   * content from getAllData. A missing row returns an unzipped empty string. If unzipping gives
   * null, an empty string is zipped instead.
   */
  @Override
  public String reportFormLoadUrlStrIsInstance(String gridKey) {
    ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateMapper.selectById(gridKey);
    if (reportToolFormTemplate==null){
      return "";
    }
    String resStr = "";
    String templateJson = reportToolFormTemplate.getTemplateJson();
    String templatePath =  reportToolFormTemplate.getTemplatePath();
    String jsonStr = "";
    if(StringUtils.isNotEmpty(templateJson)){
      jsonStr = templateJson;
    }else if(StringUtils.isNotEmpty(templatePath)){
      jsonStr =  ossFileService.getContent(templatePath);
      jsonStr =   StringUtil.cleaningHtml(jsonStr);
    }
    if(!jsonStr.isEmpty()){
      Object nSheets = ZipUtil.unZipReport(jsonStr);
      if (nSheets!=null){
        resStr = JSON.toJSONString(ZipUtil.unZipReport(jsonStr), SerializerFeature.PrettyFormat);
      }

    } else {
      resStr = reportToolFromMongoService.getAllData(gridKey);
    }

    return ZipUtil.zipReport(resStr) ;
  }

  @Override
  public Long addEmptyFormTemplate(String name) {
    String jsonData =  InitDataUtil.initJsonData();
    return addImportFormTemplate(name, jsonData);
  }

  /**
   * jsonData goes straight to setTemplateJson, so it must be in the form ZipUtil.unZipReport
   * reads. New rows are marked multi-sheet "1", so getReportFormTemplateInfo with the VO returns
   * no json for them, and no businessId is set here.
   */
  @Override
  public Long addImportFormTemplate(String name,String jsonData) {
    Long id = IdWorker.getId(new Date());
    ReportToolFormTemplate reportToolFormTemplate = new ReportToolFormTemplate();
    reportToolFormTemplate.setId(id);
    reportToolFormTemplate.setName(StringUtils.isNotEmpty(name)?name:"无标题文档");
    reportToolFormTemplate.setOpenComponentInsert("0");
    reportToolFormTemplate.setCreateId(BaseSecurityUtil.getUser().getId());
    reportToolFormTemplate.setCreateTime(LocalDateTime.now());
    reportToolFormTemplate.setCreateName(BaseSecurityUtil.getUser().getUserName());
    reportToolFormTemplate.setMultiSheetFlag("1");

    // Sheet storage is written for the new id before the row is inserted. A failed insert can
    // therefore leave stored sheets with no row.
    setTemplateJson(jsonData,reportToolFormTemplate);
    reportToolFormTemplateMapper.insert(reportToolFormTemplate);
    return reportToolFormTemplate.getId();
  }

  /**
   * Never returns null: a blank id or a missing row gives an empty entity. Otherwise templateJson
   * is replaced with the zipped full content, which also covers templates whose sheets are only in
   * Mongo.
   */
  @Override
  public ReportToolFormTemplate getReportFormTemplateInfo(String templateId) {
    if (StringUtils.isEmpty(templateId)){
       return new ReportToolFormTemplate() ;
    }
    ReportToolFormTemplate reportToolFormTemplate =reportToolFormTemplateMapper.selectById(templateId);
    if (reportToolFormTemplate==null){
      return new ReportToolFormTemplate() ;
    }
    reportToolFormTemplate.setTemplateJson(reportFormLoadUrlStrIsInstance(templateId));
    return reportToolFormTemplate;
  }

  /**
   * Collects parameters, cell rules, data sources and attachment links for one template.
   * templateId must parse as a long for the attachment lookup, or NumberFormatException is thrown.
   */
  @Override
  public ReportToolFromTemplateConfigVo getReportFormTemplateConfig(String templateId) {
    ReportToolFromTemplateConfigVo resultVo = new ReportToolFromTemplateConfigVo();
    List<ReportToolFormTemplateParam>  reportFormTemplateParamList =  reportToolFormTemplateParamCustomService.getListByBusinessId(templateId);
    List<ReportCellRules> reportCellRules =  reportCellRulesService.getListByBusinessId(templateId);
    List<ReportToolTemplateDataSource> reportToolTemplateDataSourceList = dataSourceCustomService.getListByBusinessId(templateId);
    List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList =   templateFileLinkCustomService.getListByBusinessId(Long.parseLong(templateId));

    resultVo.setDataSourceList(reportToolTemplateDataSourceList);
    resultVo.setFormParameterList(reportFormTemplateParamList);
    resultVo.setAttachmentFileLinkList(attachmentFileLinkList);
    resultVo.setReportCellRules(reportCellRules);

    return resultVo;
  }

  @Override
  public ReportToolFormTemplate getBase(Long templateId) {
    // Returns the raw row as stored, or null when no row has this id. Sheet content is not loaded.
    return reportToolFormTemplateMapper.selectById(templateId);
  }

}
