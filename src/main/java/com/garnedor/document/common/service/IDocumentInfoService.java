/*
 * Contract for the whole life of a document: import from uploads or stored files, creation of
 * blank documents and copies, queries and paged lists, export, download and PDF preview,
 * placeholder-based report generation, deletion and image size adjustment. Results come in three
 * shapes: values wrapped in ApiResponse, bare Long ids of documents it creates, and void methods
 * that write straight to an HttpServletResponse. Several operations exist in both a
 * response-writing and a value-returning form, as with previewPDF, getFileStreamByFileId and
 * downDocument. Document ids are taken sometimes as Long and sometimes as String.
 */
package com.garnedor.document.common.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.common.vo.WordDocTypeInfoVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * Some overloads differ only in parameter order, so argument order picks the method.
 * importDocument(file, Long, String, String) takes a type id before the group and the name, while
 * importDocument(file, String, Long, String) takes the name first. addBlankDocument likewise has a
 * two-string form taking a document type and a three-string form taking a group id and a related
 * document id. dealImageSize has the same signature as in IDocumentDealService, so one
 * implementation satisfies both interfaces.
 */
public interface IDocumentInfoService {
    /**
     * 导入文档
     */
    ApiResponse<Long> importDocument(MultipartFile file, Long docTypeId, String groupId, String docName);
    /**
     *导出文档
     */
    void exportDocument(HttpServletResponse response,Long docId);
    /**
     * 查询文档详情
     */
    ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId);
    /**
     * 查询文档
     */
    ApiResponse<Object> queryOffice(String docId);
    /**
     * 添加空白文档
     */
    Long addBlankDocument(String docName,String docType);
    /**
     * 复制文档
     */
    Long copyDocument(Long docId);

    /**
     * 复制文档并改名
     */
    Long copyDocumentChangeName(Long docId, String docName, String category);

    /**
     * 预览pdf
     */
    void previewPDF(HttpServletResponse response,Long docId);

    /**
     * 预览pdf,返回文件流
     */
    ApiResponse<InputStream> previewPDF(Long fileId);
    /**把文档的pdf转成字节数组进行返回*/
    ApiResponse<byte[]> previewPDFBytes(Long docId);

    /**
     * 根据fileId获得文件流
     */
    InputStream getFileStreamByFileId(Long fileId);
    /**
     * 根据fileId获得文件并输出到浏览器
     */
    void getFileStreamByFileId(HttpServletResponse response,Long fileId);

    /**
     * 基于占位符生成报告
     * @param docId 文档ID,即模板-生成报告时对应的文档
     * @param jsonObject 参数集合，json结构
     */
    Long generateReport(Long docId, JSONObject jsonObject);
    /**
     * 基于占位符生成报告
     * @param docId 文档ID,即模板-生成报告时对应的文档
     * @param jsonObject 参数集合，json结构
     */
    Long generateReport(Long docId, JSONObject jsonObject,String fileName,String category);

    /**
     * 基于占位符增量生成报告
     * @param docId 文档ID,即模板-生成报告时对应的文档
     * @param jsonObject 参数集合，json结构
     */
    Long generateReportIncrement(Long docId, JSONObject jsonObject);

    /**
     * 根据占位符生成文档(基于模板的形式生成文档内容)
     * @param docId 文档ID
     * @param jsonData 数据体json
     * @param isSave 是否进行保存，如果为true，则会保存
     * @return 文档-JSONObject
     */
    ApiResponse<JSONObject> replacePlaceholdersAndGenerate(Long docId, Object jsonData,boolean isSave);

    /**
     * 查询文档通过文档ID
     */
    ApiResponse<DocumentSplitVo> getDocumentById(String docId);

    /**
     * 查询列表
     */
    ApiResponse<Page<WordDocTypeInfoVo>> queryTableList(Page<WordDocTypeInfoQueryParamVo> page);

    /**
     * 列表根据文档名字查询
     */
    ApiResponse<Page<WordDocTypeInfoVo>> queryTableListByDocName(Page<WordDocTypeInfoQueryParamVo> page, String docName);

    /**
     * 增存空白文档
     */
    Long addBlankDocument(String docName, String docGroupId,String relationDocId);

    /**
     * 删除文档信息及其文件
     */
    ApiResponse<Boolean> batchDeleteDocument(List<String> docIds);

    /**
     * 导出 Word 文档
     *查询 Word 文档的二进制数据并将其作为文件流返回给客户端
     */
    void downDocument(HttpServletResponse response, Long docId);

    /**
     * 新增/导入文档
     */
    ApiResponse<Long> importDocument(MultipartFile file,String docName,Long docType, String docGroupId);

    /**
     * 添加或更新文档数据
     */
    void insertOrUpdateDocument(Map<String, JSONObject> document);

    /**
     * 生成子文档-关联文件
     */
    void createDocumentRelationFile(String docName, Long fileId);

  /**
   * This is the only method here that declares a checked exception, so callers must handle
   * IOException. Unlike the other methods, it takes the file id as a String and the type id as an
   * int. It also receives a DocImportCtx, as ISysDocumentImpExpService.importDocuments does.
   */
  Long importDocumentData(String fileId, String docName, int docTypeId, DocImportCtx ctx) throws IOException;

    /**
     * 文档中存在的图片设置好长度和宽度
     */
    public ApiResponse<Long> dealImageSize(Long docId);

    /**
     * 直接根据文件id来进行下载
     */
    DocumentDownloadStreamDTO downDocument(Long fileId);

    /**
     * 导出 Word 文档,根据文档Id返回字节流
     */
    DocumentDownloadBytesDTO downDocumentBytes(Long docId);

    /**
     * 截图上传
     */
    ApiResponse<Long> uploadScreenshot(MultipartFile file, String docRelationId, String docName, String docGroupId);
}
