/*
 * Exposes Excel report templates through the shared document interface by mapping each document
 * operation onto a stored report record, whose design information holds the sheet content as a
 * JSON string. Lookups, creation, copy, edit and delete go through the template base service.
 * Downloads first ask the exporter to render the report into a stored file, then fetch that file
 * from the file service by the returned file id. Package import reads the type-info and group JSON
 * files from an unzipped folder, registers them, then hands the folder to the report import
 * service, recording failures in the import-progress cache under the caller's key.
 */
package com.garnedor.document.excel.tools.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.dto.DocumentErrorDto;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.WordModelGroupInfoService;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.document.common.util.FileUtil;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.excel.tools.core.common.reportEnum.FrontendEnum;
import com.garnedor.document.excel.tools.core.common.reportEnum.ResultEnum;
import com.garnedor.document.excel.tools.core.common.utils.CheckUtil;
import com.garnedor.document.excel.tools.core.common.utils.InitDataUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.file.service.IOssFileService;
import com.garnedor.document.excel.tools.hook.service.IExcelPreHookNameHookService;
import com.garnedor.document.excel.tools.statement.service.IExcelCoreService;
import com.garnedor.document.excel.tools.statement.service.IExcelTemplateBaseService;
import com.garnedor.document.excel.tools.word.service.IExcelWordCommonService;
import com.garnedor.hussar.application.excel.Dto.ExcelExporterDto;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.service.IExcelExporterService;
import com.garnedor.hussar.application.excel.service.IExcelImportService;
import com.garnedor.hussar.application.report.Dto.ReportErrorDto;
import com.garnedor.hussar.application.report.Vo.ReportImportCtx;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportExpImpService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Excel工具文档服务类
 *
 */
@Service("com.garnedor.document.excel.tools.word.service.impl.ExcelTemplateWordServiceImpl")
@HussarTokenDs
public class ExcelTemplateWordServiceImpl implements CommonDocumentInterface {

    /**
     * WORD描述文件操作类
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * 公共操作
     */
    @Resource
    private IExcelWordCommonService excelWordCommonService;

    /**
     * 报表操作
     */
    @Resource
    private IExcelTemplateBaseService excelTemplateBaseService;

    /**
     * excel解析
     */
    @Resource
    private IExcelImportService excelImportService;

    /**
     * excel导出
     */
    @Resource
    private IExcelExporterService excelExporterService;

    /**
     * 文件操作
     */
    @Resource
    private IOssFileService ossFileService;

    /**
     * excel核心操作
     */
    @Resource
    private IExcelCoreService excelCoreService;

    /**
     * 导入导出
     */
    @Resource
    private ISysReportExpImpService sysReportExpImpService;

    /**
     * Used only by package import, to store the document groups read from the unzipped folder's
     * group file.
     */
    @Resource
    private WordModelGroupInfoService wordModelGroupInfoService;


    /**
     * Supplies the pre-hook name handed to the Excel parser when importDocument parses an uploaded
     * file.
     */
    @Autowired
    private IExcelPreHookNameHookService preNameHookService;

    private static final Logger logger = LoggerFactory.getLogger(ExcelTemplateWordServiceImpl.class);

    /**
     * Called first by most id-taking methods below, so a null id fails with an
     * IllegalArgumentException carrying the front-end message before any lookup runs.
     */
    public void checkDocId(Long docId){
        if (docId == null) {
            throw new IllegalArgumentException(FrontendEnum.RETURN_ID_NULL.getDescription());
        }
    }


    /**
     * Delegates unchanged to queryOffice, so both return the same detail view.
     */
    public DocumentDetailsVo queryDocumentDetail(Long templateId) {
        return this.queryOffice(templateId);
    }



    @Override
    public DocumentDetailsVo queryOffice(Long templateId) {
        logger.info("queryOffice 启动");
        checkDocId(templateId);

        logger.info("调用报表的查询方法，返回基础数据信息");
        // A null result here is not an error; the view is still built with the id and the type
        // code.
        SysReport template = this.excelTemplateBaseService.getExcelTemplateById(templateId);
        DocumentDetailsVo detailsVo = new DocumentDetailsVo();

        detailsVo.setId(templateId);
        // The type code is fixed to the Excel report-tool template type, whatever the stored
        // record holds.
        detailsVo.setType(DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode());
        // extendResult always carries docId, but modelName and groupId are added only when the
        // template exists, so callers must tolerate their absence.
        Map<String,Object> extendResult = new HashMap<>(16);
        extendResult.put("docId",templateId);
        // For a missing template the content field carries a diagnostic message instead of design
        // JSON, and no document name is set.
        if (template == null){
            detailsVo.setContent("报表未从数据库查询出数据，请排查主键是否在报表表存在");
        }else{
            detailsVo.setContent(template.getDesignInformation());
            detailsVo.setDocumentName(template.getReportName());
            extendResult.put("modelName",template.getReportName());
            extendResult.put("groupId",template.getReportGroupId());
        }
        detailsVo.setExtendResult(extendResult);

        return detailsVo;
    }


    /**
     * 添加空白文档
     *
     * @param documentName 文档名称
     * @param type         文档类型
     * @return 文档id -1:type 参数错误
     */
    public Long addBlankDocument(String documentName,String type){
        // A blank type returns the sentinel -1 rather than throwing; beyond this check, this
        // overload does not use the type value.
        if(StringUtils.isBlank(type)){
            logger.error("type 参数空");
            return -1L;
        }

        // Null, empty or whitespace-only names fall back to the untitled label, so "  " is stored
        // as that label.
        String reportName = StringUtils.isBlank(documentName)?"无标题文档":documentName;

        logger.info("添加空白文档,调用报表的新增方法 addReport 开始");
        SysReport sysReport = new SysReport();
        sysReport.setReportName(reportName);
        // This overload always files the new template under the fixed group CommonConstants.L_1;
        // the three-argument overload uses the caller's group instead.
        sysReport.setReportGroupId(CommonConstants.L_1);
        // Seeds the design information with the initial JSON from InitDataUtil, so the record has
        // content before its first edit.
        sysReport.setDesignInformation(InitDataUtil.initJsonData());

        Long reportId = this.excelTemplateBaseService.addExcelTemplate(sysReport);

        logger.info("添加空白文档,调用报表的新增方法 addReport 结束，返回的报表主键:{}",reportId);
        return reportId;
    }



    /**
     * 文档复制
     *
     * @param docId   文档ID
     * @param docName 文档名称
     * @param groupId 文件夹id
     * @return 复制后的id。-1:根据文档id查询文档信息失败，请排查文档id是否正确；复制失败时为null
     */
    public Long copyDocument(Long docId, String docName, String groupId){
        checkDocId(docId);

        // The fetched source record becomes the input to the copy, with name and group overridden
        // on it only when the caller supplies non-empty values.
        SysReport sysReportById = this.excelTemplateBaseService.getExcelTemplateById(docId);
        if (sysReportById == null){
            logger.error("根据文档id查询文档信息失败，请排查文档id是否正确");
            // -1 means the source id matched no template; a null result below instead means the
            // copy service returned no id.
            return -1L;
        }else{
            if (HussarUtils.isNotEmpty(docName)){
                sysReportById.setReportName(docName);
            }
            if (HussarUtils.isNotEmpty(groupId)){
                // groupId arrives as text, and Long.valueOf throws NumberFormatException on a
                // non-numeric value, which is not caught here.
                sysReportById.setReportGroupId(Long.valueOf(groupId));
            }
            Long reportId = this.excelTemplateBaseService.copyExcelTemplate(sysReportById);
            if (reportId != null){
                logger.info("调用报表的复制方法，返回新报告模板主键:{}",reportId);
                // Once the report row is copied, the common service copies the related document
                // data, keyed by the new id and the source id, with the possibly overridden name
                // and the groupId exactly as passed in.
                this.excelWordCommonService.copyDocumentByTemplate(reportId.toString(),sysReportById.getReportName(),docId.toString(),groupId);
                return reportId;
            }
            return  null;
        }
    }


    @Override
    public void downloadDocument(HttpServletResponse httpServletResponse, Long docId) {
        // 报告模版
       logger.info("downloadDocument 报告模板不存在文件下载");
    }

    @Override
    public void previewPDF(HttpServletResponse httpServletResponse, Long docId) {
        // 报告模版
       logger.info("previewPDF 报告模板不存在文件预览");
    }

    /**
     * 导入文档，前端直接选择文件上传
     *
     * @param multipartFile 上传的文件
     * @param groupId       文档组id
     * @param reportName    文档名称
     * @return 生成的文档主键
     */
    @Override
    public ApiResponse<Long> importDocument(MultipartFile multipartFile, Long groupId, String reportName) {
        // Any exception from group checking, parsing or saving becomes a failed ApiResponse whose
        // message is the import-error text followed by the exception message, so nothing
        // propagates to the caller.
        try {
            // The group id is normalised to a string and then converted back to a Long for the
            // record, so both CheckUtil checks apply.
            String groupIdString = CheckUtil.checkGroupIdString(groupId);
            String preHookName = this.preNameHookService.getPreHookName();
            // The parsed workbook is stored under the single key workBook before serialising, so
            // the design information has the shape {"workBook": {...}}.
            IWorkbookData workbookData = this.excelImportService.handleExcelImport(multipartFile, preHookName);
            Map<String,IWorkbookData> reportStructure = new HashMap<>(16);
            reportStructure.put("workBook",workbookData);
            SysReport sysReport = new SysReport();
            // reportName is stored as given; unlike the blank-document paths, there is no untitled
            // default here.
            sysReport.setReportName(reportName);
            sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupIdString));
            sysReport.setDesignInformation(JsonUtil.asJSONString(reportStructure));
            Long reportId = this.excelTemplateBaseService.addExcelTemplate(sysReport);

            return ApiResponse.success(reportId);
        } catch (Exception e) {
            return ApiResponse.fail(ResultEnum.RETURN_IMPORT_FILE_ERROR.getDescription()+e.getMessage());
        }
    }

    /**
     * 文档导出方法，前端直接提供下载功能。
     *
     * @param httpServletResponse 下载流对象
     * @param docId 文档id
     */
    @Override
    public void exportDocument(HttpServletResponse httpServletResponse, Long docId) {
        checkDocId(docId);
        logger.info("exportDocument 下载报表excel文档方法开始");
        ExcelExporterDto excelExporterDto = new ExcelExporterDto();
        excelExporterDto.setReportId(docId);
        // Rendering comes first: the exporter builds the file from the report config and returns
        // its stored file id, which is then streamed into the servlet response. Every export call
        // in this class passes false here.
        Long fileId = this.excelExporterService.reportExportByConfig(excelExporterDto, false);

        logger.info("exportDocument 获取报表excel文档方法结束，返回文件id{}",fileId);

        this.ossFileService.fileDownload(httpServletResponse, fileId);
    }


    @Override
    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam){
        return null;
    }

    @Override
    public Long generateReport(Long docId, JSONObject jsonObject){
        return 0L;
    }

    @Override
    public Long generateReportIncrement(Long docId, JSONObject jsonObject){
        return 0L;
    }

    @Override
    public JSONObject executeJsGenerateReportJson(Long id, String data, boolean fullReplace) {
        return null;
    }


    @Override
    public DocumentSplitVo getDocumentById(Long id) {

        return  null;
    }

    @Override
    public Long addBlankDocument(String documentName, String type, String groupId) {
        if(StringUtils.isBlank(type)){
            logger.error("type 参数空");
            return -1L;
        }
        String reportName = StringUtils.isBlank(documentName)?"无标题文档":documentName;
        SysReport sysReport = new SysReport();
        sysReport.setReportName(reportName);
        // The group id is converted to a Long for the record and is also passed as text to
        // addExcelTemplate.
        sysReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
        sysReport.setDesignInformation(InitDataUtil.initJsonData());
        Long reportId = this.excelTemplateBaseService.addExcelTemplate(sysReport,groupId);
        logger.info("添加空白文档addBlankDocument,调用报表的新增方法 addReport 结束，返回的报表主键:{}",reportId);
        return reportId;
    }

    @Override
    public boolean deleteDocument(Long id) {
        checkDocId(id);
        try {
            // Word type-info rows for the report are deleted first. The report row is removed only
            // if that succeeded and the report still exists; otherwise the type-info result alone
            // is returned.
            boolean flag = this.wordTypeInfoService.deleteByReportId(id);
            SysReport sysReport = this.excelTemplateBaseService.getExcelTemplateById(id);
            if (flag && HussarUtils.isNotEmpty(sysReport)){
                // The report is deleted as a one-element list with the flag false, and that call's
                // result becomes the method's result.
                return excelTemplateBaseService.delExcelTemplate(Collections.singletonList(id), false);
            }else{
                return flag;
            }
        } catch (Exception e) {
            logger.error("deleteDocument 删除文档 报表表 异常",e);
            return false;
        }
    }

    @Override
    public void downDocument(HttpServletResponse httpServletResponse, Long id) {
        checkDocId(id);
        ExcelExporterDto excelExporterDto = new ExcelExporterDto();
        excelExporterDto.setReportId(id);
        Long fileId = this.excelExporterService.reportExportByConfig(excelExporterDto, false);

        logger.info("downDocument 获取报表excel文档方法结束，返回文件id{}",fileId);

        this.ossFileService.fileDownload(httpServletResponse, fileId);
    }

    @Override
    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String id) {
        // A null or non-numeric id throws NumberFormatException while parsing, before checkDocId
        // can report it.
        checkDocId(Long.valueOf(id));
        SysReport sysReportById = this.excelTemplateBaseService.getExcelTemplateById(Long.parseLong(id));

        // The baseInfo entry is round-tripped through JSON text into a SysReport, so only fields
        // matching SysReport carry over.
        JSONObject baseInfo = sysDocumentMap.get("baseInfo");

        SysReport sysReport = JSON.parseObject(JSON.toJSONString(baseInfo), SysReport.class);

        // Insert or update is chosen by whether a report with the given id exists, but the record
        // written in either case is the one built from baseInfo.
        if (sysReportById == null){
            this.excelTemplateBaseService.addExcelTemplate(sysReport);
        }else{
            this.excelTemplateBaseService.editExcelTemplate(sysReport);
        }
    }

    @Override
    public void createDocumentRelationFile(String path, Long reportId) {
        // Writes the document data file into path first, then has the report service export the
        // report info into the same folder, passing 1 and null as its remaining arguments.
        this.excelWordCommonService.downloadDocumentDataFile(path, reportId);
        this.sysReportExpImpService.exportReportInfo(reportId,path,1,null);

    }

    @Override
    public Long importDocumentData(String unZipPath, String importCacheKey, DocImportCtx docImportCtx) {
        // The document-level import status is converted through JSON into the report module's
        // status type, which the report import context is given below.
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = DocumentCommonUtil.getImportStatusVo(importCacheKey);
        com.garnedor.hussar.application.report.Vo.ImportStatusVo<Map<String, ReportErrorDto>> importReportStatusVo = JsonUtil.convertValue(importStatusVo,   new TypeReference<com.garnedor.hussar.application.report.Vo.ImportStatusVo<Map<String, ReportErrorDto>>>() {
        });

        Long docId = null;
        String name = null;

        ReportImportCtx reportImportCtx = new ReportImportCtx();
        reportImportCtx.setIndex(docImportCtx.getIndex());
        reportImportCtx.setDocumentImportStatusVo(importReportStatusVo);
        reportImportCtx.setUnZipPath(unZipPath);
        try {


            // The unzipped folder is expected to contain documentGroup.json and wordTypeInfo.json,
            // each read as a JSON array into a list.
            String documentGroupPath = FileUtil.posixPath(unZipPath, "documentGroup.json");
            String typeInfoPath = FileUtil.posixPath(unZipPath, "wordTypeInfo.json");


            List<WordDocTypeInfo> wordDocTypeInfoList = FileUtil.readFileToArray(typeInfoPath, WordDocTypeInfo.class);
            List<WordModelGroupInfo> wordModelGroupInfoList     = FileUtil.readFileToArray(documentGroupPath, WordModelGroupInfo.class);

            // With a target group, the package is imported as a new document. A fresh snowflake id
            // replaces the report id in every type-info row, each row's own id is cleared, and the
            // row's group is set to the target.
            if (HussarUtils.isNotEmpty(docImportCtx.getGroupId())){
                Long groupId = Long.parseLong(docImportCtx.getGroupId());
                docId  = IdUtil.getSnowflakeNextId();
                
                if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                    for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                        wordDocTypeInfo.setId(null);//key 变更
                        wordDocTypeInfo.setReportId(docId);
                        wordDocTypeInfo.setGroupId(groupId);
                        // name ends up as the last row's report name and is used only when
                        // recording an error.
                        name = wordDocTypeInfo.getReportName();
                        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                    }
                }
                reportImportCtx.setGroupId(docImportCtx.getGroupId());
                // The new id, as text, is set as both the outer and the original filename in the
                // import context.
                reportImportCtx.setOuterFilename(String.valueOf(docId));
                reportImportCtx.setOriginalFilename(String.valueOf(docId));
                sysReportExpImpService.importSingleReportFile(importCacheKey, reportImportCtx);
            }else{
                // Without a target group, rows keep their packaged ids and groups. docId becomes
                // the last row's report id; if there are no rows it stays null, and the filenames
                // become the text "null".
                if (HussarUtils.isNotEmpty(wordDocTypeInfoList)){
                    for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                        docId = wordDocTypeInfo.getReportId();
                        name = wordDocTypeInfo.getReportName();
                    }
                }

                // Document groups from the package are written only in this branch; an import into
                // a target group ignores them.
                if (HussarUtils.isNotEmpty(wordModelGroupInfoList)){
                    wordModelGroupInfoService.batchInsertOrUpdate(wordModelGroupInfoList);
                }
                reportImportCtx.setOuterFilename(String.valueOf(docId));
                reportImportCtx.setOriginalFilename(String.valueOf(docId));
                this.sysReportExpImpService.importSingleReportFile(importCacheKey, reportImportCtx);
            }
        } catch (Exception e) {
            // Failures are not rethrown. The error is added to the existing status map, or a new
            // one, under a random UUID key, and the status is written back to the import_progress
            // cache under importCacheKey. docId, possibly null, is still returned.
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            DocumentErrorDto error = new DocumentErrorDto();
            error.setName(name);
            if (HussarUtils.isNotEmpty(docId)) {
                error.setId(docId);
            }

            Map<String, Object> reportError = new HashMap<>();
            // The exception object itself is stored in the error map under the key documentError.
            reportError.put("documentError", e);

            error.setError(reportError);
            errors.put(UUID.randomUUID().toString(), error);
            importStatusVo.setData(errors);
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
        }
        return docId;
    }

    @Override
    public Long dealImageSize(Long docId) {
        logger.info("dealImageSize 暂不处理");
        return 0L;
    }

    /**
     * 报告生成方法
     *
     * @param generateReportParam 生成报告参数对象
     * @return 生成报告请求结果
     */
    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam){
        // Passed straight to the core service, which returns the response unchanged.
        return this.excelCoreService.generateExcelReport(generateReportParam);
    }

    /**
     * 增量上报方法
     *
     * @param generateReportParam 生成报告参数对象
     * @return 生成报告请求结果
     */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam){
        // Calls the same core method as full generation, so incremental and full generation behave
        // identically in this class.
        return this.excelCoreService.generateExcelReport(generateReportParam);
    }


    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam){
        return this.excelCoreService.generateExcelReportFromTemplate(generateReportParam);
    }

    /**
     * Builds a parameter holding only the source template id as business id, plus name and group,
     * and returns the id the core service assigns to the pre-created report.
     */
    @Override
    public Long preCreateReportFromTemplate(Long docId, String docName, String docGroupId){
        GenerateReportParam param = new GenerateReportParam();
        param.setBusinessId(docId);
        param.setDocName(docName);
        param.setDocGroupId(docGroupId);
        return this.excelCoreService.preCreateExcelReportFromTemplate(param);
    }

    @Override
    public ApiResponse<Object> fillPreCreatedReport(GenerateReportParam generateReportParam){
        // Filling and rolling back are both handed to the core service, with no checks here.
        return this.excelCoreService.fillPreCreatedExcelReport(generateReportParam);
    }

    @Override
    public boolean rollbackPreCreatedReport(Long preCreatedReportId){
        return this.excelCoreService.rollbackPreCreatedExcelReport(preCreatedReportId);
    }

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {

        DocumentSaveDetailsVo result = new DocumentSaveDetailsVo();
        // 文档id
        String docId = documentSaveDetailsDto.getDocId();
        // The group id is normalised once and reused both for the record and for the returned
        // view.
        String groupId = CheckUtil.checkGroupIdGetString(documentSaveDetailsDto.getGroupId());
        // 文档名称
        String docName = documentSaveDetailsDto.getDocName();
        // 类型
        int type = documentSaveDetailsDto.getDocType();
        // 参数
        Map<String, Object> excelParam = documentSaveDetailsDto.getParam();

        // 判断文档id是否为空
        if (StringUtils.isBlank(docId)) {
            // With no id, a new template is created, using param.content as design information
            // when that key is present.
            SysReport addReport = new SysReport();
            if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                // The content value must be a String; any other type throws ClassCastException.
                String content = (String) excelParam.get("content");
                addReport.setDesignInformation(content);
            }


            // A blank name defaults to the untitled label, and that label is also what the
            // response echoes.
            docName = HussarUtils.isBlank(docName) ? "无标题文档" : docName;
            addReport.setReportName(docName);
            addReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
            // 文档id为空，创建新文档
            Long addId = this.excelTemplateBaseService.addExcelTemplate(addReport,groupId);
            result.setDocId(addId.toString());
        } else {
            // A non-numeric docId throws NumberFormatException here.
            SysReport byId = this.excelTemplateBaseService.getExcelTemplateById(Long.parseLong(docId));
            // An id matching no template is handled like a new document: a fresh record is added,
            // and the returned id, not the given one, goes back to the caller. If the add returns
            // null, the result carries no id.
            if (byId == null) {
                SysReport updateaddReport = new SysReport();
                if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                    String content = (String) excelParam.get("content");
                    updateaddReport.setDesignInformation(content);
                }

                docName = HussarUtils.isBlank(docName) ? "无标题文档" : docName;
                updateaddReport.setReportName(docName);
                updateaddReport.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
                Long addId = this.excelTemplateBaseService.addExcelTemplate(updateaddReport,groupId);
                if (addId != null) {
                    result.setDocId(addId.toString());
                }
            }else{
                // For an existing template, content is replaced only when supplied, a blank name
                // keeps the stored name, and the group is overwritten with the normalised group
                // id.
                if (ObjectUtils.isNotEmpty(excelParam) && excelParam.containsKey("content")) {
                    String content = (String) excelParam.get("content");
                    byId.setDesignInformation(content);
                }

                docName = HussarUtils.isBlank(docName) ? byId.getReportName() : docName;
                byId.setReportName(docName);
                byId.setReportGroupId(CheckUtil.checkGroupIdGetLong(groupId));
                this.excelTemplateBaseService.editExcelTemplate(byId);
                // The caller's id is echoed back because the edited record keeps it.
                result.setDocId(docId);
            }
        }

        // The response echoes the resolved name (the default or stored name when blank), the
        // requested type and the normalised group.
        result.setDocName(docName);
        result.setDocType(type);
        result.setGroupId(groupId);

        return ApiResponse.success(result);
    }

    /**
     * Wraps the byte array from downDocumentBytes in an in-memory stream, so the report is
     * exported once; a null byte result yields null.
     */
    @Override
    public DocumentDownloadStreamDTO downDocument(Long id) {
        // 1. 直接调用 downDocumentBytes 获取字节数组
        DocumentDownloadBytesDTO download = downDocumentBytes(id);

        // 2. 封装成流式 DTO，不再二次获取
        return download == null
                ? null
                : new DocumentDownloadStreamDTO(
                new ByteArrayInputStream(download.getFileContent()),
                download.getFileName(),
                download.getFileSuffix()
        );
    }

    @Override
    public DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        checkDocId(docId);
        ExcelExporterDto excelExporterDto = new ExcelExporterDto();
        excelExporterDto.setReportId(docId);
        // The report is exported to a stored file first; its bytes are then read through its file
        // path, and its name and attachment type come from its attachment record.
        Long fileId = this.excelExporterService.reportExportByConfig(excelExporterDto, false);

        byte[]    data  = ossFileService.getFileBytes(ossFileService.getFilePath(fileId,false));
        AttachmentManagerModelVo attachmentManagerModelVo = this.ossFileService.getByfFileId(fileId);
        String fileName = attachmentManagerModelVo.getFileName();
        String suffix = attachmentManagerModelVo.getAttachmentType();
        // The MIME type is fixed to the xlsx spreadsheet type, whatever suffix the attachment
        // record holds.
        return  new DocumentDownloadBytesDTO(data,fileName,suffix,"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }
}
