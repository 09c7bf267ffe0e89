/*
 * Adapts the form-template report type to the shared document interface and registers itself in
 * DocumentFactory under the template type's name once its services are injected. Detail, create,
 * copy and delete calls hand the template itself to the template custom service, then update the
 * related type or document record through WordTypeInfoServiceImpl or WordExcelCommonService. Copy
 * first reads the source entity through the plain template service so that its name can go into
 * the new document record. downDocument exports a template xlsx, while downloadDocument,
 * exportDocument and previewPDF only log. Import goes through ImportExcelService with the template
 * type code. The remaining interface methods return null, zero or a failure response, or only log.
 */
package com.garnedor.document.excel.tools.report.external.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.excel.tools.core.common.reportEnum.FrontendEnum;
import com.garnedor.document.excel.tools.report.export.service.ExportExcelService;
import com.garnedor.document.excel.tools.report.external.service.WordExcelCommonService;
import com.garnedor.document.excel.tools.report.importer.service.ImportExcelService;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateService;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.template.vo.ReportToolFromTemplateConfigVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * excel外部接口实现类: 组件报表工具-表单模板
 *
 */
@Service("excel.tools.report.external.service.impl.FormTemplateExternalServiceImpl")
public class FormTemplateExternalServiceImpl implements CommonDocumentInterface, InitializingBean {

    /**
     * Owns template rows: create, detail, copy and batch delete all go through it with string ids.
     */
    @Resource
    private ReportToolFormTemplateCustomService toolFormTemplateCustomService;

    /**
     * Used only in copy, to load the source template by its numeric id before copying.
     */
    @Resource
    private ReportToolFormTemplateService reportToolFormTemplateService;

    /**
     * Writes and removes the type record keyed by template id for the two-argument create and for
     * delete.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * Records the document entry for a template; used by the grouped create and by copy.
     */
    @Autowired
    private WordExcelCommonService wordExcelCommonService;

    /**
     * Only downDocument uses it, through the template export.
     */
    @Resource
    private ExportExcelService exportExcelService;

    @Autowired
    private ImportExcelService importExcelService;

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(FormTemplateExternalServiceImpl.class);


    /**
     * 校验docId是否为空
     *
     * @param docId 文档ID
     * @return void
     */
    public void checkDocId(Long docId) {
        // Throws before any lookup, so a null id never reaches String.valueOf, which would turn it
        // into the text "null".
        if (docId == null) {
            throw new IllegalArgumentException(FrontendEnum.RETURN_ID_NULL.getDescription());
        }
    }

    /**
     * 获取文档详情
     *
     * @param docId 文档ID
     * @return com.garnedor.document.common.vo.DocumentDetailsVo
     */
    public DocumentDetailsVo queryDocumentDetail(Long docId) {
        return queryOffice(docId);
    }

    @Override
    public DocumentDetailsVo queryOffice(Long docId) {
        // Must come first: both lookups below build their key from docId.
        checkDocId(docId);
        // Entity and config are fetched separately with the same string id.
        ReportToolFormTemplate reportInfo = toolFormTemplateCustomService.getReportFormTemplateInfo(String.valueOf(docId));
        ReportToolFromTemplateConfigVo configInfo = toolFormTemplateCustomService.getReportFormTemplateConfig(String.valueOf(docId));
        DocumentDetailsVo documentDetailsVo = new DocumentDetailsVo();
        documentDetailsVo.setId(docId);
        documentDetailsVo.setType(DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode());
        // The content is the template JSON, and unlike the instance type the document name is also
        // filled from the entity.
        documentDetailsVo.setContent(reportInfo.getTemplateJson());
        documentDetailsVo.setDocumentName(reportInfo.getName());
        // The entity and config are exposed under the fixed keys baseInfo and configInfo next to
        // the flat fields.
        Map extendResult = new HashMap(16);
        extendResult.put("baseInfo",reportInfo);
        extendResult.put("configInfo",configInfo);
        documentDetailsVo.setExtendResult(extendResult);
        return documentDetailsVo;
    }

    /**
     * 新建空白文档
     *
     * @param testFlowId 文档名称
     * @param type       文档类型
     * @return java.lang.Long
     */
    public Long addBlankDocument(String testFlowId, String type) {
        // A blank type is only logged; the stored type code is always the form-template code.
        if (StringUtils.isBlank(type)) {
            logger.error("type \u53c2\u6570\u7a7a");
        }
        String name = "\u65e0\u6807\u9898\u6587\u6863";
        // A null, empty or whitespace-only name is replaced by the fixed default name before
        // creation.
        if (StringUtils.isBlank(testFlowId)) {
            testFlowId = name;
        }
        // The template is created with the name, and the same name is written into the type record
        // next.
        Long reportId = toolFormTemplateCustomService.addEmptyFormTemplate(testFlowId);

        wordTypeInfoService.addOrUpdateWordDocTypeInfo(reportId,testFlowId, DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode());
        return reportId;
    }

    /**
     * 复制文档
     *
     * @param docId 文档ID
     * @return java.lang.Long
     */
    public Long copyDocument(Long docId) {
        checkDocId(docId);
        ReportToolFromTemplateBaseVo vo = new ReportToolFromTemplateBaseVo();
        // The source is loaded before copying so that its name can be handed to the document
        // record of the new template.
        ReportToolFormTemplate reportToolFormTemplate = reportToolFormTemplateService.getById(docId);

        // The request carries only the source id, in the templateId field.
        vo.setTemplateId(String.valueOf(docId));
        ApiResponse<ReportToolFromTemplateBaseVo> copyReportInfoApi = toolFormTemplateCustomService.copyReportFromTemplate(vo);
        // A failed copy returns null instead of throwing.
        if (copyReportInfoApi.isSuccess()){
            ReportToolFromTemplateBaseVo resultData = copyReportInfoApi.getData();
            // The new id is read from the templateId field of the result, the same field that
            // carried the source id in the request.
            String reportId = resultData.getTemplateId();
            // The new document record gets the source template's name and is linked to the source
            // id.
            this.wordExcelCommonService.copyDocumentByTemplate(reportId,reportToolFormTemplate.getName(),String.valueOf(docId));
            // The string id is parsed to Long; a non-numeric value would throw
            // NumberFormatException.
            return Long.valueOf(reportId);
        }
        return null;
    }

    /**
     * 下载文档，报告模板无文件可下载，仅记录日志
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void downloadDocument(HttpServletResponse res, Long docId) {
        // Nothing is written to the response; the call only logs.
        logger.info("downloadDocument \u62a5\u544a\u6a21\u677f\u4e0d\u5b58\u5728\u6587\u4ef6\u4e0b\u8f7d");
    }

    /**
     * 预览PDF，报告模板无文件可预览，仅记录日志
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void previewPDF(HttpServletResponse res, Long docId) {
        logger.info("previewPDF \u62a5\u544a\u6a21\u677f\u4e0d\u5b58\u5728\u6587\u4ef6\u9884\u89c8");
    }

    /**
     * 导入文档
     *
     * @param multipartFile 文件
     * @param testFlowId    分组ID，为空时使用"1"
     * @param documentName  文档名称
     * @return 导入结果
     */
    public ApiResponse<Long> importDocument(MultipartFile multipartFile, Long testFlowId, String documentName) {
        logger.info("importDocument \u5bfc\u5165excel \u542f\u52a8");
        try {
            // A null group becomes "1"; for example, testFlowId 7 becomes "7".
            String groupId = testFlowId == null ? "1" : String.valueOf(testFlowId);
            // The template type code is sent as a string so the importer stores the file as a
            // template.
            int typeCode = DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode();
            return importExcelService.importExcel(multipartFile,documentName,groupId,String.valueOf(typeCode));
        }catch (Exception exception) {
            logger.error("\u5bfc\u5165\u5931\u8d25",exception);
            return ApiResponse.fail("\u5bfc\u5165\u5931\u8d25");
        }
    }


   /**
     * 导出文档，报告模板无文件可导出，仅记录日志
     *
     * @param res  响应对象
     * @param docId docId
     */
    public  void exportDocument(HttpServletResponse res, Long docId) {
        // Only logs; the xlsx export for templates is reached through downDocument instead.
        logger.info("exportDocument \u62a5\u544a\u6a21\u677f\u4e0d\u5b58\u5728\u6587\u4ef6\u4e0b\u8f7d");
    }

    /**
     * These four methods call no service and return null, 0L, null and null.
     */
    public DocDataBindInfo getBindConfig(GenerateReportParam params) {
        return null;
    }

    public Long generateReport(Long docId, JSONObject jsonObject) {
        return 0L;
    }

    public JSONObject executeJsGenerateReportJson(Long tempId, String uniqueId, boolean isPreview) {
        return null;
    }

    public DocumentSplitVo getDocumentById(Long docId) {
        return null;
    }

    /**
     * 新建空白文档
     *
     * @param testFlowId 文档名称
     * @param type       文档类型
     * @param groupId    分组ID
     * @return java.lang.Long
     */
    public Long addBlankDocument(String testFlowId, String type, String groupId) {
        // Only logged, as in the two-argument create; the type value is not stored.
        if (StringUtils.isBlank(type)) {
            logger.error("type \u53c2\u6570\u7a7a");
        }
        String reportName = "\u65e0\u6807\u9898\u6587\u6863";
        if (StringUtils.isBlank(testFlowId)) {
            testFlowId = reportName;
        }
        // The template is created with the resolved name, then its document record receives the
        // name and group through updateDocumentByTemplate, not through the type record.
        Long reportId = toolFormTemplateCustomService.addEmptyFormTemplate(testFlowId);
        wordExcelCommonService.updateDocumentByTemplate(String.valueOf(reportId),testFlowId,groupId);
        return reportId;
    }

    /**
     * 删除文档
     *
     * @param docId 文档ID
     * @return 是否删除成功
     */
    public boolean deleteDocument(Long docId) {
        // The check comes first because docId.toString() below would otherwise fail on null.
        checkDocId(docId);
        // The type record is removed before the template; the returned flag covers only the
        // template deletion.
        wordTypeInfoService.deleteByReportId(docId);
        // The batch delete is given a one-element list; its map payload is ignored and only the
        // success flag is used.
        ApiResponse<Map<String, Object>> resultData = this.toolFormTemplateCustomService.batchDelReportFormTemplateById(Arrays.asList(docId.toString()));
        return resultData.isSuccess();
    }


    /**
     * 下载文档
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void downDocument(HttpServletResponse res, Long docId) {
        checkDocId(docId);
        // Unlike downloadDocument and exportDocument, this path really writes a template xlsx to
        // the response.
        exportExcelService.exportTemplateXlsx(res, docId);
    }

    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String jsonPath) {
        // These three import and relation hooks only log; importDocumentData returns null.
        logger.info("insertOrUpdateDocument \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
    }

    public void createDocumentRelationFile(String jsonPath, Long sourceDocId) {
        logger.info("createDocumentRelationFile \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
    }

    public Long importDocumentData(String jsonPath, String docName, DocImportCtx docImportCtx) {
        logger.info("importDocumentData \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
        return null;
    }

    /**
     * No image handling exists for templates.
     */
    public Long dealImageSize(Long id) {
        return null;
    }

    /**
     * The copy takes the source's name and group; the newer interface's docName and docGroupId are
     * not used by this service.
     */
    @Override
    public Long copyDocument(Long docId, String docName, String docGroupId) {
        return copyDocument(docId);
    }

    @Override
    public Long generateReportIncrement(Long docId, JSONObject jsonObject) {
        // Incremental generation is not done here and always answers 0L.
        return 0L;
    }

    /**
     * Report generation, editor saving and stream download of this document type go through its own
     * controllers, so these answer as unsupported (the interface's answers for a type without them).
     */
    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        return ApiResponse.fail("暂不支持");
    }

    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto dto) {
        return ApiResponse.fail("暂不支持");
    }

    @Override
    public DocumentDownloadStreamDTO downDocument(Long docId) {
        // No stream is produced for templates, so the answer is null.
        return null;
    }

    public void afterPropertiesSet() {
        // Registration happens after injection, so lookups through DocumentFactory by the template
        // type name reach a fully wired bean.
        DocumentFactory.add(DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeName(), this);
    }
}
