/*
 * Adapts the generic CommonDocumentInterface to report form component templates. Once Spring has
 * injected its fields, it registers itself in DocumentFactory under that document type's name, so
 * document calls dispatched by type reach this bean. Query, create, copy, delete and xlsx download
 * delegate to the component template services and keep the word type info record in step with each
 * new or removed component. The remaining operations log, return null or 0, or answer with a
 * failed ApiResponse.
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
import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateService;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateBaseVo;
import com.garnedor.document.excel.tools.report.template.component.component.vo.ReportToolFromComponentTemplateConfigVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.IOException;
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
 * <p>
 * 文档接口实现类
 * </p>
 *
 */
@Service("excel.tools.report.external.service.impl.FormComponentTemplateExternalServiceImpl")
public class FormComponentTemplateExternalServiceImpl implements CommonDocumentInterface, InitializingBean {

    /**
     * Handles component template queries, creation, copying and deletion, each by string ID.
     */
    @Resource
    private ComponentTemplateCustomService toolFormComponentTemplateCustomService;

    @Resource
    private ComponentTemplateService componentTemplateService;

    /**
     * Adds, updates and removes the word document type info entries for created, copied and
     * deleted components.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * Used only by the three-argument addBlankDocument, which records the new component through it
     * with a group ID.
     */
    @Autowired
    private WordExcelCommonService wordExcelCommonService;

    /**
     * Writes a component as an xlsx file into the HTTP response.
     */
    @Resource
    private ExportExcelService exportExcelService;

    private static final Logger logger = LoggerFactory.getLogger(FormComponentTemplateExternalServiceImpl.class);

    /**
     * 文档Id判空
     *
     * @param templateComponentId
     */
    public void checkDocId(Long templateComponentId) {
        // Null is the only rejected value; query, copy, delete and download call this first, so a
        // null ID fails with IllegalArgumentException before any service call.
        if (templateComponentId == null) {
            throw new IllegalArgumentException(FrontendEnum.RETURN_ID_NULL.getDescription());
        }
    }

    /**
     * 查询文档
     */
    public DocumentDetailsVo queryDocumentDetail(Long templateComponentId) {
        return queryOffice(templateComponentId);
    }

    /**
     * 查询文档信息
     *
     * @param templateComponentId
     */
    @Override
    public DocumentDetailsVo queryOffice(Long templateComponentId) {
        this.checkDocId(templateComponentId);
        // Both lookups take the ID as a string; the name and template JSON of the first fill the
        // details, while both raw results go into extendResult.
        ReportToolFormComponentTemplate componentTemplate = toolFormComponentTemplateCustomService.getReportFormCompTemplateInfo(String.valueOf(templateComponentId));
        ReportToolFromComponentTemplateConfigVo configInfo = toolFormComponentTemplateCustomService.getReportFormCompTemplateConfig(String.valueOf(templateComponentId));

        DocumentDetailsVo detailsVo = new DocumentDetailsVo();
        detailsVo.setId(templateComponentId);
        // The type is always the form component template code, whatever the stored record holds.
        detailsVo.setType(DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode());
        detailsVo.setDocumentName(componentTemplate.getName());
        detailsVo.setContent(componentTemplate.getTemplateJson());
        // extendResult carries the full base record under baseInfo and the config VO under
        // configInfo.
        Map<String, Object> extendResult = new HashMap<>(16);
        extendResult.put("baseInfo", componentTemplate);
        extendResult.put("configInfo", configInfo);
        detailsVo.setExtendResult(extendResult);
        return detailsVo;
    }

    /**
     * 创建空白文档
     * @param documentName
     * @param type
     */
    public Long addBlankDocument(String documentName, String type) {
        // A blank type is only logged; creation continues, and the stored type is always the
        // component template code.
        if (StringUtils.isBlank(type)) {
            logger.error("type 参数空");
        }
        String reportName;
        // A blank name becomes a default untitled name, which is used for both the component and
        // its type record.
        if (StringUtils.isBlank(documentName)) {
            reportName = "无标题文档";
        } else {
            reportName = documentName;
        }
        //创建空白的组件
        Long reportId = toolFormComponentTemplateCustomService.addEmptyFormTemplateComponent(reportName);
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(reportId, reportName, DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode());
        return reportId;

    }

    /**
     * 拷贝文档
     */
    public Long copyDocument(Long templateComponentId) {
        this.checkDocId(templateComponentId);
        // The source is loaded before copying so that the copy's type record gets the source's
        // name.
        ReportToolFormComponentTemplate componentTemplate = componentTemplateService.getById(templateComponentId);
        ApiResponse<ReportToolFromComponentTemplateBaseVo> result = toolFormComponentTemplateCustomService.copyReportFormCompTemplate(String.valueOf(templateComponentId));
        // On a failed copy no type record is written and null is returned.
        if (result.isSuccess()) {
            ReportToolFromComponentTemplateBaseVo resultData = result.getData();
            // The new ID comes back as a string and is converted with Long.valueOf, both for the
            // type record and for the return value.
            String reportId = resultData.getTemplateComponentId();
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(Long.valueOf(reportId), componentTemplate.getName(), DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode());
            return Long.valueOf(reportId);
        }
        return null;
    }

    /**
     * 下载文档
     */
    public void downloadDocument(HttpServletResponse httpServletResponse, Long templateComponentId) {
        logger.info("downloadDocument 报告模板组件不存在文件下载");
    }

    /**
     * 预览PDF文档
     */
    public void previewPDF(HttpServletResponse httpServletResponse, Long templateComponentId) {
    }

    /**
     * 上传文档
     */
    public ApiResponse<Long> importDocument(MultipartFile multipartFile, Long groupId, String groupName) {
        logger.info("报告组件暂无需求");
        // Returns null rather than a failed ApiResponse, so callers must check for null.
        return null;
    }

    /**
     * 导出文档
     */
    public void exportDocument(HttpServletResponse httpServletResponse, Long templateComponentId) {
        logger.info("exportDocument 报告模板组件不存在文件下载");
    }

    /**
     * 获取绑定关系
     */
    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam) {
        return null;
    }

    /**
     * 报告生成
     */
    public Long generateReport(Long docId, JSONObject jsonObject) {
        return 0L;
    }

    /**
     * 执行js
     */
    public JSONObject executeJsGenerateReportJson(Long id, String data, boolean fullReplace) {
        return null;
    }

    /**
     * 根据id获取文档信息
     */
    public DocumentSplitVo getDocumentById(Long docId) {
        return null;
    }

    /**
     * Uses the same naming rule as the two-argument version, but records the document through
     * WordExcelCommonService with the group ID instead of the type info service; that call's
     * boolean result is ignored.
     */
    public Long addBlankDocument(String documentName, String type, String groupId) {
        if (StringUtils.isBlank(type)) {
            logger.error("type 参数空");
        }
        String reportName;
        if (StringUtils.isBlank(documentName)) {
            reportName = "无标题文档";
        } else {
            reportName = documentName;
        }
        //创建空白的组件
        Long reportId = toolFormComponentTemplateCustomService.addEmptyFormTemplateComponent(reportName);
        //更新文档
        wordExcelCommonService.updateDocumentByComponentTemplate(String.valueOf(reportId), reportName, groupId);
        return reportId;
    }

    /**
     * 删除文档
     * @param componentId
     */
    public boolean deleteDocument(Long componentId) {
        this.checkDocId(componentId);
        // The type record is removed first, then the component is deleted through del with a
        // one-element ID list.
        wordTypeInfoService.deleteByReportId(componentId);
        ApiResponse<Boolean> result = toolFormComponentTemplateCustomService.del(Arrays.asList(String.valueOf(componentId)));
        // Returns the Boolean from the delete response, unboxed to the primitive return type.
        return result.getData();
    }

    /**
     * 下载文档
     *
     * @param componentId
     */
    public void downDocument(HttpServletResponse httpServletResponse, Long componentId) {
        this.checkDocId(componentId);
        // The xlsx export writes directly into the given response.
        exportExcelService.exportComponentXlsx(httpServletResponse, componentId);
    }

    /**
     * 插入或更新文档
     */
    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String docId) {
        logger.info("insertOrUpdateDocument 请期待下个版本");
    }

    /**
     * 创建文档关系文件
     */
    public void createDocumentRelationFile(String documentPath, Long docId) {
        logger.info("createDocumentRelationFile 请期待下个版本");
    }

    public Long importDocumentData(String unZipPath, String cacheKey, DocImportCtx docImportCtx) throws IOException {
        logger.info("importDocumentData 请期待下个版本");
        return null;
    }

    public Long dealImageSize(Long docId) {
        return null;
    }


    /**
     * The copy takes the source's name and group; the newer interface's docName and docGroupId are
     * not used by this service.
     */
    @Override
    public Long copyDocument(Long docId, String docName, String docGroupId) {
        // Goes through the single-argument copy, so a null docId still throws via checkDocId and a
        // failed copy returns null.
        return copyDocument(docId);
    }

    @Override
    public Long generateReportIncrement(Long docId, JSONObject jsonObject) {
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
        // The stream variant returns null for this type; downloads go through downDocument with a
        // response instead.
        return null;
    }

    public void afterPropertiesSet() {
        // Registration is keyed by the type name, whereas the details returned by queryOffice
        // carry the type code.
        DocumentFactory.add(DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeName(), this);
    }
}
