/*
 * Adapts the form-instance report type to the shared document interface. Once Spring has injected
 * its services, afterPropertiesSet registers the bean in DocumentFactory under the type's name,
 * and generic document callers reach these methods through that registration. Detail, create, copy
 * and delete calls hand the report itself to the instance custom service, then update the matching
 * type or document record through WordTypeInfoServiceImpl or WordExcelCommonService. Download,
 * export and downDocument stream an xlsx through ExportExcelService, and import goes through
 * ImportExcelService. The remaining interface methods return null, zero or a failure response, or
 * only log.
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
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceCustomService;
import com.garnedor.document.excel.tools.report.instance.instance.vo.CopyReportInfoParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceBaseVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceConfigVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.IOException;
import java.util.Collections;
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
 * excel外部接口实现类: 组件报表工具-表单报表
 *
 */
@Service("excel.tools.report.external.service.impl.FormInstanceExternalServiceImpl")
public class FormInstanceExternalServiceImpl implements CommonDocumentInterface, InitializingBean {

    /**
     * Owns the form-instance report rows; every lookup, copy and delete here passes the document
     * id to it as a string.
     */
    @Resource
    private ReportToolFormInstanceCustomService toolFromInstanceCustomService;

    /**
     * Writes and removes the type record keyed by report id, so the two-argument create and the
     * delete keep that record in step with the report.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;


   /**
    * Used by downloadDocument, exportDocument and downDocument, which all produce the same xlsx
    * export.
    */
   @Resource
   private ExportExcelService exportExcelService;

   @Autowired
   private ImportExcelService importExcelService;

   /**
    * Creates or copies the document record that belongs to a report; used by the grouped create
    * and by copy.
    */
   @Autowired
   private WordExcelCommonService wordExcelCommonService;



    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(FormInstanceExternalServiceImpl.class);


    /**
     * 校验docId是否为空
     *
     * @param docId 文档ID
     * @return void
     */
    public void checkDocId(Long docId) {
        // Callers that need an id run this first, so a null id fails with IllegalArgumentException
        // before any service call.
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
        // Without this check, String.valueOf on a null Long would yield the text "null" and the
        // services would be queried with it.
        checkDocId(docId);
        DocumentDetailsVo documentDetailsVo = new DocumentDetailsVo();
        // Both lookups use the same string id; the entity and its config come from separate calls.
        ReportToolFormInstance reportInfo = toolFromInstanceCustomService.getReportInfo(String.valueOf(docId));
        ReportToolFormInstanceConfigVo configInfo = toolFromInstanceCustomService.getReportConfig(String.valueOf(docId));
        documentDetailsVo.setId(docId);
        documentDetailsVo.setType(DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode());
        // The content is the report's raw data; no document name is set here.
        documentDetailsVo.setContent(reportInfo.getReportData());
        // The full entity and its config travel under the fixed keys baseInfo and configInfo, next
        // to the flat id, type and content fields.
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
        // A blank type is only logged and does not stop creation; the stored type code is always
        // the form-instance code.
        if (StringUtils.isBlank(type)) {
            logger.error("type \u53c2\u6570\u7a7a");
        }
        String fileName = "\u65e0\u6807\u9898\u6587\u6863";
        // A null, empty or whitespace-only name falls back to the fixed default name.
        if (StringUtils.isBlank(testFlowId)) {
            testFlowId = fileName;
        }
        // The report is created with no name; the name reaches storage only through the type
        // record written next.
        Long reportId = toolFromInstanceCustomService.addEmptyFormReport();
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(reportId,testFlowId, DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode());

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
        // The copy request carries only the source id.
        CopyReportInfoParamVo vo = new CopyReportInfoParamVo();
        vo.setOldReportId(String.valueOf(docId));
        ApiResponse<ReportToolFormInstanceBaseVo> copyReportInfoApi = toolFromInstanceCustomService.copyReportInfo(vo);
        // On a failed copy the method returns null instead of throwing, so callers must handle a
        // null id.
        if (copyReportInfoApi.isSuccess()){
            ReportToolFormInstanceBaseVo resultData = copyReportInfoApi.getData();
            String newReportId = resultData.getReportId();
            // The name argument is null and the source id is passed, so the common service derives
            // the new document record from the source.
            this.wordExcelCommonService.copyDocumentByReport(newReportId, null,String.valueOf(docId));
            // The new id arrives as a string and is parsed here; a non-numeric id would throw
            // NumberFormatException.
            return Long.valueOf(newReportId);
        }
        return null;
    }

    /**
     * 下载文档
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void downloadDocument(HttpServletResponse res, Long docId) {
        // No null check here, unlike downDocument; docId goes straight to the export.
        exportExcelService.exportReportXlsx(res, docId);
    }

    /**
     * 预览PDF，不做处理
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void previewPDF(HttpServletResponse res, Long docId) {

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
            // A null group becomes "1"; for example, testFlowId 42 becomes "42".
            String groupId = testFlowId == null ? "1" : String.valueOf(testFlowId);
            // The type code is passed as a string so the importer files the result as a form
            // instance.
            int typeCode = DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode();
            return importExcelService.importExcel(multipartFile,documentName,groupId,String.valueOf(typeCode));
        }catch (Exception exception) {
            logger.error("\u5bfc\u5165\u5931\u8d25",exception);
            return ApiResponse.fail("\u5bfc\u5165\u5931\u8d25");
        }
    }

   /**
     * 导出文档
     *
     * @param ress  响应对象
     * @param docId docId
     */
    public  void exportDocument(HttpServletResponse ress, Long docId) {
        exportExcelService.exportReportXlsx(ress, docId);
    }

    /**
     * These four methods touch no service and return fixed values: null, 0L, null and null.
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
        // As in the two-argument create, a blank type is only logged.
        if (StringUtils.isBlank(type)) {
            logger.error("type \u53c2\u6570\u7a7a");
        }
        String fileName = "\u65e0\u6807\u9898\u6587\u6863";
        if (StringUtils.isBlank(testFlowId)) {
            testFlowId = fileName;
        }
        // Unlike the two-argument variant, the name and group are recorded through
        // updateDocumentByReport rather than through the type record.
        Long reportId = toolFromInstanceCustomService.addEmptyFormReport();
        wordExcelCommonService.updateDocumentByReport(String.valueOf(reportId),testFlowId,groupId);
        return reportId;
    }

    public boolean deleteDocument(Long docId) {
        // The type record is removed before the report; the returned flag reflects only whether
        // the report deletion succeeded.
        checkDocId(docId);
        wordTypeInfoService.deleteByReportId(docId);
        // The batch delete receives a one-element list holding the string id.
        ApiResponse<Boolean> result = toolFromInstanceCustomService.deleteReportByIds(Collections.singletonList(String.valueOf(docId)));
        return result.isSuccess();
    }


    /**
     * 下载文档
     *
     * @param res   响应对象
     * @param docId 文档ID
     */
    public void downDocument(HttpServletResponse res, Long docId) {
        // This download path rejects a null id before exporting; the export itself matches
        // downloadDocument.
        checkDocId(docId);
        exportExcelService.exportReportXlsx(res, docId);
    }

    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String jsonPath) {
        // These three import and relation hooks only log; importDocumentData returns null.
        logger.info("insertOrUpdateDocument \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
    }

    public void createDocumentRelationFile(String jsonPath, Long sourceDocId) {
        logger.info("createDocumentRelationFile \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
    }

    public Long importDocumentData(String jsonPath, String docName, DocImportCtx docImportCtx) throws IOException {
        logger.info("importDocumentData \u8bf7\u671f\u5f85\u4e0b\u4e2a\u7248\u672c");
        return null;
    }

    /**
     * No image processing is done for this type.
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
        // There is no stream for this type, so callers receive null.
        return null;
    }

    public void afterPropertiesSet() {
        // Runs after field injection, so the registered instance already holds its services;
        // registering again under the same type name depends on DocumentFactory.add.
        DocumentFactory.add(DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeName(), this);
    }
}
