package com.garnedor.document.common.service;

import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.vo.ExportStatusVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * exportDocument(docId, response) writes to the response, while exportDocument(docId) returns the
 * stream in an ApiResponse. Document IDs here are Strings. batchImportDocument(files) returns a
 * name-to-result map, while batchImportDocument(files, docGroupId) returns nothing, and
 * batchImportDocumentWithGroup returns the map for a group. Export and import progress are looked
 * up by the batchId of the batch run.
 */
public interface ISysDocumentImpExpService {

    /**
     * 导出 Word 文档
     *@param docId 文档 ID
     *@param response 响应对象
     * 查询 Word 文档的二进制数据并将其作为文件流返回给客户端
     */
    void exportDocument(String docId, HttpServletResponse response) ;

    /**
     * 导出Word文档的方法，返回输入流
     * 通过指定的文档ID查询Word文档数据和相关信息，然后将文档导出并返回给调用者
     */
    ApiResponse<InputStream> exportDocument(String docId);

    // 导出Word文档到指定的输出流
    void exportDocuments(List<String> docIds, OutputStream outputStream);

    // 导出Word文档到字节数组
    byte[] exportDocumentsBytes(List<String> docIds);

    /**
     * 批量导入 Word 文档
     *  @param files       文档文件列表，用于批量导入的 Word 文档文件列表，类型为 MultipartFile(表示上传的文件对象)
     */
    ApiResponse<Map<String,String>> batchImportDocument(List<MultipartFile> files);

    /**
     * 单文件快速导入 Word 文档
     */
    List<Long> singleImportDocument(MultipartFile file);

    /**
     * 从文件导入 Word 文档
     */
    List<Long> importDocuments(File file, DocImportCtx ctx);

    /**
     * 查询批量导出进度
     * @param batchId 导出过程的批量ID，用于标识导出过程
     * @return 返回批量导出进度信息的API响应实体对象
     */
    ApiResponse<ExportStatusVo> getExportProgress(String batchId);

    /**
     * 批量导入文档到指定的文档组中
     */
    void batchImportDocument(List<MultipartFile> files, String docGroupId);

    /**
     * 批量导入文档到指定的文档组中
     */
    ApiResponse<Map<String,String>> batchImportDocumentWithGroup(List<MultipartFile> files, String docGroupId);

    /**
     * 查询批量导入进度
     */
    ApiResponse<ImportStatusVo> getImportProgress(String batchId);
}
