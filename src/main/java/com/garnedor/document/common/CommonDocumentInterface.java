/*
 * Declares the contract for document services: looking up, creating, copying, deleting,
 * downloading, previewing, importing and exporting documents, and filling report documents from
 * JSON data. Implementations must supply the abstract methods. The default methods either report
 * non-support, as a null or a failed ApiResponse, or pass the call on to abstract members. The
 * pre-created report flow chains three defaults: preCreateReportFromTemplate copies a template
 * through copyDocument, fillPreCreatedReport fills that copy through the incremental
 * generateReportIncrement, and rollbackPreCreatedReport removes it through deleteDocument. Callers
 * should check for null or a failed response before using a result.
 */
package com.garnedor.document.common;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Several operations are overloaded by result style: the servlet variants write to the given
 * response, while the others return an id, a DTO or an ApiResponse.
 */
public interface CommonDocumentInterface {
    /**
     * Returns null unless overridden, so a caller cannot tell an unsupported lookup from a missing
     * document.
     */
    public default DocumentDetailsVo queryDocumentDetail(Long docId) {
        return null;
    }

    public Object queryOffice(Long docId);

    public Long addBlankDocument(String docName, String docGroupId);

    public Long copyDocument(Long copyDocId, String docName, String docGroupId);

    public void downloadDocument(HttpServletResponse response,Long fileId);

    public void previewPDF(HttpServletResponse response,Long fileId);

    /**
     * Unlike the servlet overload, this one hands the stream back wrapped in an ApiResponse; the
     * default returns a failed response.
     */
    public default ApiResponse<InputStream> previewPDF(Long fileId) {
        return ApiResponse.fail("");
    };

    /**
     * PDF预览内容（字节）
     */
    default ApiResponse<byte[]> previewPDFBytes(Long docId) {
        return ApiResponse.fail("暂不支持");
    }

    /**
     * The default returns null rather than a failed ApiResponse, so callers must null-check before
     * reading the id.
     */
    public default ApiResponse<Long> importDocument(MultipartFile file, Long docTypeId, String docName) {
        return null;
    }

    /**
     * The default does nothing and writes nothing to the response.
     */
    public default void exportDocument(HttpServletResponse response, Long docId) {
    }

    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam);

    public Long generateReport(Long generateReportParam, JSONObject jsonObject);

    /**
     * 生成报告 全量
     *
     * @param docId         文档id
     * @param jsonObject    数据
     * @param docName       文档名称
     * @param docGroupId    文档分组id
     * @return {@link Long}
     */
    default Long generateReport(Long docId, JSONObject jsonObject, String docName, String docGroupId){
        // The default drops docName and docGroupId, so an implementation that overrides only the
        // two-argument form ignores naming and grouping.
        return this.generateReport(docId, jsonObject);
    }
    
    public Long generateReportIncrement(Long generateReportParam, JSONObject jsonObject);

    public JSONObject executeJsGenerateReportJson(Long docId, String jsonStr, boolean multivalChoice);

    public DocumentSplitVo getDocumentById(Long docId);

    public Long addBlankDocument(String docName, String docGroupId, String docTypeId);

    boolean deleteDocument(Long docId);

    void downDocument(HttpServletResponse response, Long docId);

    void insertOrUpdateDocument(Map<String,JSONObject> random,String dyDocBasicId);

    void createDocumentRelationFile(String rootPath,Long fileId);

    Long importDocumentData(String idSnowflakeRootPath, String docName, DocImportCtx ctx) throws IOException;

    Long dealImageSize(Long fileId);

    ApiResponse<Object> generateReport(GenerateReportParam generateReportParam);

    /**
     * 生成报告 增量
     *
     * @param generateReportParam 生成报告参数
     * @return {@link ApiResponse}<{@link Object}>
     */
    default ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam){
        // Failing by default also makes fillPreCreatedReport fail unless this method is
        // overridden.
        return ApiResponse.fail("暂不支持");
    }

    /**
     * 从模板生成文档
     *
     */
    default ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam){
        return ApiResponse.fail("暂不支持");
    }

    /**
     * 生成报告 二次替换占位符
     *
     * @param generateReportSecondReplaceParam 生成报告二次替换参数
     * @return {@link ApiResponse}<{@link Object}>
     */
    default ApiResponse<Object> generateReportSecondReplace(GenerateReportSecondReplaceParam generateReportSecondReplaceParam){
        return ApiResponse.fail("暂不支持");
    }

    /**
     * 基于"报告模板文档"复制一份，返回新报告文档ID
     */
    default Long preCreateReportFromTemplate(Long templateDocId, String newDocName, String docGroupId){
        // The returned id names the new copy and is what later goes into the fill parameter or
        // into rollbackPreCreatedReport.
        return this.copyDocument(templateDocId, newDocName, docGroupId);
    }

    /**
     * 对前置创建的“目标报告文档ID”进行占位符替换填充（不新建文档）
     */
    default ApiResponse<Object> fillPreCreatedReport(GenerateReportParam create){
        // Uses the incremental variant so that placeholders are filled in the existing document
        // instead of a new one; with no override this returns generateReportIncrement's failed
        // response.
        return this.generateReportIncrement(create);
    }

    /**
     * 回滚前置创建的报告文档（删除文档）
     */
    default boolean rollbackPreCreatedReport(Long reportDocId){
        // Returns deleteDocument's result unchanged, so what false means depends on the
        // implementation.
        return this.deleteDocument(reportDocId);
    }

    ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto dto);

    DocumentDownloadStreamDTO downDocument(Long docId);

    /**
     * 文档下载（字节），不支持时为null
     */
    default DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        // Null means unsupported here, unlike the ApiResponse defaults, which signal it with a
        // failed response.
        return null;
    }

    /**
     * 复制主子文档模板后合并文档并生成报告
     */
    default ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param) {
        return ApiResponse.fail("暂不支持");
    }

    /**
     * 合并子文档到目标文档并生成报告
     */
    default ApiResponse<Object> combineDocAndGenerateReport(CombineDocGenerateReportParam param) {
        return ApiResponse.fail("暂不支持");
    }
}
