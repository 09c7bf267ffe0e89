/*
 * Exports documents as a ZIP stream and imports uploaded ZIP packages back into documents,
 * tracking import progress in the "import_progress" cache region. On export, each id is parsed,
 * documentInfoService writes that document's files into its own temporary folder, and the folder
 * is copied into the ZIP under the id text before being deleted. On import, the uploads are saved
 * into a fresh temporary directory and then importDocuments unzips each package. Each top-level
 * folder in a package is handed to documentInfoService together with the type read from its
 * wordTypeInfo.json. The progress cache key travels through TransmittableThreadLocalHolder under
 * "importCacheKey", so it must be set before importDocuments or singleImportDocument runs;
 * startBatchImport does this before the import task is submitted.
 */
package com.garnedor.document.common.service.impl;

import com.garnedor.document.common.dto.DocumentErrorDto;
import com.garnedor.document.common.enums.DocumentErrorCodeEnum;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.ISysDocumentImpExpService;
import com.garnedor.document.common.tool.thread.TransmittableThreadLocalHolder;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.document.common.util.FileUtil;
import com.garnedor.document.common.util.HussarDocumentThreadUtil;
import com.garnedor.document.common.vo.ExportStatusVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;
import com.garnedor.hussar.platform.core.utils.file.ZipUtil;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文档导入导出接口实现
 */
@HussarTokenDs
@Service("com.garnedor.document.common.service.impl.SysDocumentImpExpServiceImpl")
public class SysDocumentImpExpServiceImpl implements ISysDocumentImpExpService {

    private static Logger logger = LoggerFactory.getLogger(SysDocumentImpExpServiceImpl.class);

    @Resource
    private IDocumentInfoService documentInfoService;

    /**
     * Reference to this service's own bean; both exportDocument variants call exportDocuments
     * through it rather than directly on this.
     */
    @Autowired
    private ISysDocumentImpExpService iSysDocumentImpExpService;

    /**
     * 导出文档
     *
     * @param docIds 文档Ids
     * @param response 响应
     */
    @Override
    public void exportDocument(String docIds, HttpServletResponse response) {
        // Headers are set before the output stream is taken. Any exception is only logged and not
        // rethrown, so the response keeps whatever bytes were already written. The file name ends
        // in ".document" even though the content type is ZIP.
        try {
            String downLoadFileName = "document_" + System.currentTimeMillis() + ".document";
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
            OutputStream out = response.getOutputStream();
            List<String> docIdList = new ArrayList<>();
            // Only a text containing "," is split. String.split drops trailing empty parts, so
            // "12,34," gives ["12","34"]. An inner empty part such as in "12,,34" is kept, and a
            // null or single id becomes one element. Ids that do not parse, including null and "",
            // are skipped in writeZip, so the ZIP can be empty.
            if (HussarUtils.isNotEmpty(docIds) && docIds.contains(",")) {
                String[] split = docIds.split(",");
                for (int i = 0; i < split.length; i++) {
                    docIdList.add(split[i]);
                }
            } else {
                docIdList.add(docIds);
            }
            iSysDocumentImpExpService.exportDocuments(docIdList, out);
            // exportDocuments never closes out, because its wrapper turns close into flush, so
            // this flush is the last write and closing is left to the servlet container.
            out.flush();
        } catch (Exception e) {
            logger.error("文档迁移导出失败:" + e);
        }
    }

    /**
     * 导出文档
     *
     * @param docIds 文档Ids
     * @return ApiResponse<InputStream> 响应
     */
    @Override
    public ApiResponse<InputStream> exportDocument(String docIds)  {
        // Both are declared outside the try so that the catch and finally blocks can reach the
        // temporary file.
        File tempFile = null;
        FileInputStream fileInputStream = null;
        try {
            List<String> docIdList = new ArrayList<>();
            // Same id splitting as the response-based overload; for example "7,8" gives ["7","8"].
            if (HussarUtils.isNotEmpty(docIds) && docIds.contains(",")) {
                String[] split = docIds.split(",");
                for (int i = 0; i < split.length; i++) {
                    docIdList.add(split[i]);
                }
            } else {
                docIdList.add(docIds);
            }
            String downLoadFileName = "document_" + System.currentTimeMillis();
            // File.createTempFile places the file in the default temporary directory and inserts
            // random characters between the prefix and ".document", so parallel calls in the same
            // millisecond do not collide.
            tempFile = File.createTempFile(downLoadFileName, ".document");
            // try-with-resources closes fos once the ZIP is complete, which exportDocuments itself
            // never does.
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                iSysDocumentImpExpService.exportDocuments(docIdList, fos);
            }
            fileInputStream = new FileInputStream(tempFile) ;
            // The stream is put into the response before the finally block runs, and that block
            // then deletes the file the stream was opened on.
            return ApiResponse.success(fileInputStream);
        } catch (Exception e) {
            // Deletion is attempted here and again in finally; the exists() check there covers the
            // case where this attempt already removed the file.
            if (tempFile != null && tempFile.exists()) {
                if (!tempFile.delete()) {
                    logger.error("临时文件删除失败: {}", tempFile.getAbsolutePath());
                }
            }
            return ApiResponse.fail("导出失败");
        }finally {
            if (HussarUtils.isNotEmpty(tempFile) && tempFile.exists()) {
                // 删除成功会返回true，重复删除会返回false
                if (!tempFile.delete()) {
                    logger.error("临时文件删除失败: {}", tempFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * 导出多个文档
     *
     * @param docIds 文档Ids
     * @param out 输出
     */
    @Override
    public void exportDocuments(List<String> docIds, OutputStream out) {
        // 关闭压缩流时只刷新，不关闭外部传入的输出流
        ZipOutputStream zos = new ZipOutputStream(new FilterOutputStream(out) {
            // Overriding close on the wrapper means zos.close() writes the ZIP trailer and
            // flushes, but leaves the caller's stream open for the caller to flush or close.
            @Override
            public void close() throws IOException {
                flush();
            }
        });
        try {
            // Failures for single documents are caught inside writeZip, so this catch only sees an
            // IOException from finish().
            writeZip(docIds, zos);
            // 标记Zip文件结束
            zos.finish();
        } catch (IOException e) {
            // The checked IOException becomes an unchecked HussarException, so the callers' catch
            // blocks or the framework see the failure.
            throw new HussarException("文档迁移导出失败:" + e);
        } finally {
            try {
                // close runs even after a failed finish; since close only flushes the underlying
                // stream, a failure here is logged rather than thrown.
                zos.close();
            } catch (IOException e) {
                logger.error("关闭文档迁移导出压缩流失败", e);
            }
        }
    }

    /**
     * Each document is handled in isolation: a parse error or a RuntimeException is logged and the
     * loop moves on, so the ZIP holds only the ids that got through. A duplicate id such as
     * "12,12" makes putNextEntry throw ZipException for the second "12/" entry. That is wrapped in
     * a RuntimeException, logged, and skipped.
     */
    private void writeZip(List<String> docIds, ZipOutputStream zos) {
        // Documents share one "document" folder under the system temp directory. Each gets a
        // subfolder named by the parsed id plus a random part, while the ZIP folder keeps the
        // original text: "0012" becomes temp folder ".../document/12_<random>" and ZIP folder "0012/".
        String tempFilePath = FileUtils.getTempDirectory() + File.separator + "document";
        for (String docId : docIds) {
            long documentId;
            try {
                // Non-numeric ids are logged and skipped before any folder or ZIP entry is made;
                // negative numbers such as "-5" parse and are passed on.
                documentId = Long.parseLong(docId);
            } catch (NumberFormatException e) {
                logger.error("文档迁移导出失败，docId:{}", docId, e);
                continue;
            }
            // The random UUID keeps repeated ids and concurrent exports from sharing or deleting
            // each other's folder.
            String documentPath = FileUtil.posixPath(tempFilePath, documentId + "_" + UUID.randomUUID());
            try {
                // 在临时文件路径新建报告目录
                File documentFileDir = new File(documentPath);
                if (!documentFileDir.exists()) {
                    // 创建文件根目录
                    documentFileDir.mkdir();
                }
                // 将报告相关信息写入临时路径
                documentInfoService.createDocumentRelationFile(documentPath, documentId);
                // 将文档压缩包写入响应
                addFolderToZip(documentPath, docId, zos);
            } catch (RuntimeException e) {
                // The exception is logged and the loop continues; entries already written for this
                // id before the failure stay in the ZIP.
                logger.error("文档迁移导出失败，docId:{}", docId, e);
            } finally {
                // 删除临时目录
                deleteTempDirectoryQuietly(documentPath);
            }
        }
    }

    /**
     * 导出多个文档为ZIP字节数组
     *
     * <p>内部创建 {@link ByteArrayOutputStream} 接收ZIP流，调用 {@link #exportDocuments(List, OutputStream)}
     * 完成导出操作后，返回字节数组内容。</p>
     *
     * @param docIds 文档ID集合，包含需要导出的所有文档ID
     * @return ZIP压缩包字节数组，包含所有文档的迁移数据文件
     * @see #exportDocuments(List, OutputStream)
     */
    @Override
    public byte[] exportDocumentsBytes(List<String> docIds) {
        // The whole ZIP is held in memory. A HussarException from exportDocuments propagates to
        // the caller instead of returning partial bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exportDocuments(docIds, out);
        return out.toByteArray();
    }

    /**
     * 删除临时目录
     *
     * @param documentPath 要删除的目录
     */
    private void deleteTempDirectory(String documentPath) {
        // Unlike deleteTempDirectoryQuietly, a failure here throws HussarException. In
        // importDocument this unchecked exception escapes that method's IOException catch, so the
        // caller gets an exception instead of false.
        File directory = new File(documentPath);
        if (directory.exists()) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(directory);
            } catch (IOException e) {
                throw new HussarException(e);
            }
        }
    }

    /**
     * 将指定的文件夹及其所有子内容添加到 ZIP 文件中，并在压缩包内创建相应的文件夹结构。
     *
     * @param documentPath 文档临时目录路径
     * @param folderName   ZIP 内的文件夹名称（如 "folder1"）。
     * @param zos          ZipOutputStream 对象，用于写入 ZIP 文件。
     */
    private void addFolderToZip(String documentPath, String folderName, ZipOutputStream zos) {
        // 将 documentPath 转换为 Path 对象
        Path folder = Paths.get(documentPath);

        // 在 ZIP 中创建一个 ZipEntry，表示文件夹名称
        try {
            // 使用文件夹名作为 ZIP 条目的名称，确保其存在于压缩包中
            String folderEntryName = folderName + "/";
            // The folder entry uses the id text exactly as given, so "0012" stays "0012/" even
            // though the temporary folder is named from the parsed 12; it is written even when the
            // temporary folder holds no files.
            ZipEntry folderEntry = new ZipEntry(folderEntryName);
            folderEntry.setTime(System.currentTimeMillis());
            zos.putNextEntry(folderEntry);
            zos.closeEntry();
        } catch (IOException e) {
            // A RuntimeException is used so that writeZip's catch handles it and moves on to the
            // next id.
            throw new RuntimeException("创建文件夹条目失败: " + folderName, e);
        }

        // 使用 Files.walk 遍历目录中的所有文件和子目录
        try (Stream<Path> paths = Files.walk(folder)) {
            // The lambda cannot throw the checked IOException, so each failure is wrapped in the
            // unchecked HussarException; the first failure ends the walk and reaches writeZip's
            // RuntimeException catch.
            paths.forEach(path -> {
                try {
                    if (!Files.isDirectory(path)) {
                        // 获取相对于指定文件夹的路径，并将其添加到 ZIP 中指定的文件夹下
                        String relativePath = folder.relativize(path).toString();
                        String zipEntryPath = folderName + "/" + relativePath;
                        // 生成 ZIP 文件内的路径，使用 '/' 作为分隔符
                        zipEntryPath = zipEntryPath.replace(File.separatorChar, '/');

                        // 创建 ZipEntry 并将文件写入 ZIP
                        ZipEntry zipEntry = new ZipEntry(zipEntryPath);
                        zipEntry.setTime(System.currentTimeMillis());
                        zos.putNextEntry(zipEntry);
                        // Files.copy streams the file's bytes into the current entry without
                        // closing zos, so the ZIP stays open for the next entry.
                        Files.copy(path, zos);
                        zos.closeEntry();
                    } else {
                        // The walk returns the start folder itself, and its entry was already
                        // written above, so it is skipped here to avoid a duplicate-entry error.
                        if (path.equals(folder)) {
                            // 如果是指定文件夹本身，则跳过
                            return;
                        }
                        String relativeDirPath = folder.relativize(path).toString();
                        // The trailing "/" marks a directory entry, so empty subfolders survive in
                        // the ZIP.
                        String dirEntryPath = folderName + "/" + relativeDirPath + "/";
                        // 生成 ZIP 文件内的路径，使用 '/' 作为分隔符
                        dirEntryPath = dirEntryPath.replace(File.separatorChar, '/');
                        ZipEntry dirEntry = new ZipEntry(dirEntryPath);
                        dirEntry.setTime(System.currentTimeMillis());
                        zos.putNextEntry(dirEntry);
                        zos.closeEntry();
                    }
                } catch (IOException e) {
                    throw new HussarException("处理文件失败: " + path, e);
                }
            });
        } catch (IOException e) {
            throw new HussarException("遍历文件夹失败: " + folder, e);
        }
    }

    /**
     * 获取导出进度信息
     *
     * @param exportCacheKey 本次导出操作的缓存key
     * @return 导出进度信息
     */
    @Override
    public ApiResponse<ExportStatusVo> getExportProgress(String exportCacheKey) {
        // The cached value is cast and wrapped in a success response as is, without a null check.
        return ApiResponse.success((ExportStatusVo)HussarCacheUtil.get("export_progress", exportCacheKey, ExportStatusVo.class));
    }


    /**
     * 导入文档
     *
     * @param tempRootDir      迁移的文档的临时目录
     * @param docImportCtx   导入上下文
     * @return 文档Id
     */
    @Override
    public List<Long> importDocuments(File tempRootDir, DocImportCtx docImportCtx) {
        // The progress key is read from the thread-local holder rather than passed as a parameter,
        // so it must already be set for the running thread. The method returns the ids that
        // imported, or null if a package does not unzip into a directory.
        List<Long> docIdList = new ArrayList<>();
        // 进度状态
        int index = 1;
        String importCacheKey = (String) TransmittableThreadLocalHolder.get("importCacheKey");
        // 缓存初始化
        String originalFilename = null;
        // The initial status is written before any work, so a poller sees progress 1 and not
        // finished, and the object fetched next is the one that is changed and written back below.
        HussarCacheUtil.put("import_progress", importCacheKey, ImportStatusVo.put(index, null, false, false));
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = DocumentCommonUtil.getImportStatusVo(importCacheKey);
        // listFiles returns null when tempRootDir is not a readable directory. In that case the
        // cleanup block is skipped, and the finished status is written with progress 1 and an
        // empty id list.
        File[] tempFiles = tempRootDir.listFiles();
        if (tempFiles != null) {
            try {
                for (File tempFile : tempFiles) {
                    originalFilename = tempFile.getName();
                    // 为每个文件创建解压目录
                    String unZipPath = tempRootDir.getAbsolutePath() + File.separator + "unzip_" + System.currentTimeMillis();
                    ZipUtil.unzip(tempFile.getAbsolutePath(), unZipPath);
                    File unZipDirectory = new File(unZipPath);
                    if (!unZipDirectory.isDirectory()) {
                        // This early return writes no finished status; only the finally block
                        // runs, deleting tempRootDir, and the caller receives null.
                        return null;
                    }
                    File[] fileDirectoryArray = unZipDirectory.listFiles();
                    // 压缩包目录为空
                    if (HussarUtils.isEmpty(fileDirectoryArray)) {
                        importStatusVo.setTotal(0);
                        // The total of 0 is set on the local object here; it reaches the cache
                        // with the final status below.
                        continue;
                    }
                    // Each top-level entry of the package is treated as one document folder; the
                    // total is the entry count of the current package and replaces the previous
                    // package's total.
                    for (File unZipChild : fileDirectoryArray) {
                        // 设置导入总数
                        importStatusVo.setTotal(fileDirectoryArray.length);
                        // A null id means either no report type was found or an IOException was
                        // recorded for that folder; in both cases the document is left out of the
                        // result.
                        Long docID = importSingleReportFile(unZipChild, importCacheKey, index, docImportCtx);
                        if (HussarUtils.isNotEmpty(docID)) {
                            docIdList.add(docID);
                        }
                    }
                    // The counter is reached only when every folder in the package was handled
                    // without an exception escaping.
                    index = index + 2;
                }
            } catch (Exception e) {
                // Any exception stops all remaining packages. It is recorded once, under a random
                // key and named after the package being processed, and the finished status is
                // still written below.
                logger.error("处理导入文件发生异常", e);
                Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                DocumentErrorDto error = new DocumentErrorDto();
                error.setName(originalFilename);
                // 解析失败
                Map<String, Object> documentError = new HashMap<>();
                documentError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_IMPORT.getCode());
                error.setError(documentError);
                errors.put(UUID.randomUUID().toString(),error);
                importStatusVo.setData(errors);
                HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
            } finally {
                // 判断临时文件是否存在, 清除掉临时文件
                if (tempRootDir.exists()) {
                    // deleteQuietly removes the saved packages and every unzip folder inside
                    // tempRootDir in one call.
                    org.apache.commons.io.FileUtils.deleteQuietly(tempRootDir);
                }
            }
        }
        // 导入完成，更新进度状态并显示"导入完成"
        importStatusVo.setMsg("导入完成");
        importStatusVo.setFinishFlag(true);
        // The final progress reflects only the packages that completed, so an aborted run ends
        // with a lower value than one that finished.
        importStatusVo.setStatus(index);
        HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
        return docIdList;
    }

    /**
     * 导入单个文件
     *
     * @param unZipFile      ~/tempRootDir + /unzip_timeStamp下的具体单个文件
     * @param importCacheKey 导入缓存key
     * @param index   进度
     * @param docImportCtx   导入上下文
     * @return 文档Id
     */
    private Long importSingleReportFile(File unZipFile, String importCacheKey, int index, DocImportCtx docImportCtx) {
        // Only an IOException is recorded here; a RuntimeException from the import escapes to
        // importDocuments, which stops all remaining packages.
        String unZipPath = unZipFile.getAbsolutePath();
        // 报告名称
        String fileName = unZipFile.getName();
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = DocumentCommonUtil.getImportStatusVo(importCacheKey);
        // -1 marks "type not found"; the import runs only when the first entry of
        // wordTypeInfo.json gives a value of 0 or more.
        int reportTypeCode = -1;
        Long docId = null;
        // 从文件中获取文档类型
        try {
            // 从wordTypeInfo.json文件中获取文档类型
            String typeInfoPath = FileUtil.posixPath(unZipPath, "wordTypeInfo.json");
            List<WordDocTypeInfo> wordDocTypeInfoList = FileUtil.readFileToArray(typeInfoPath, WordDocTypeInfo.class);
            if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                reportTypeCode = wordDocTypeInfoList.get(0).getReportType();
            }
            // 没有在JSON中获取到文档类型,直接返回
            if (reportTypeCode < 0) {
                // A missing or negative type returns null without adding anything to the error
                // map.
                return null;
            }
            // The same context object serves every document, so its index is overwritten on each
            // call.
            docImportCtx.setIndex(index);
            // 导入文档数据
            docId = documentInfoService.importDocumentData(unZipPath, importCacheKey, reportTypeCode, docImportCtx);
        } catch (IOException e) {
            logger.error("文件IO操作异常", e);
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            // 新增单个报告导入失败信息
            DocumentErrorDto error = new DocumentErrorDto();
            error.setName(fileName);

            if (HussarUtils.isNotEmpty(fileName)) {
                // The folder name is parsed as the id. Export folders such as "0012" parse to 12,
                // but a non-numeric name throws NumberFormatException from inside this catch,
                // which then reaches importDocuments' catch.
                error.setId(Long.parseLong(fileName));
            }
            // 解析失败
            Map<String, Object> reportError = new HashMap<>();
            reportError.put("reportError", DocumentErrorCodeEnum.FILE_IO.getCode());
            error.setError(reportError);
            errors.put(UUID.randomUUID().toString(),error);
            importStatusVo.setData(errors);
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
        }
        // Holds the id from importDocumentData, or null after a recorded IOException.
        return docId;
    }

    /**
     * 批量导入文档
     *
     * @param files 文件列表
     * @return 导入进度信息
     */
    @Override
    public ApiResponse<Map<String, String>> batchImportDocument(List<MultipartFile> files) {
        // An empty group id is passed to mark an import without a target group.
        return startBatchImport(files, "");
    }

    /**
     * 单文件导入
     *
     * @param file 文件
     * @return 导入的文档id
     */
    @Override
    public List<Long> singleImportDocument(MultipartFile file) {
        // Runs the import synchronously on the caller's thread, so the caller must have put
        // "importCacheKey" into the holder first; nothing in this method sets it.
        String importCacheKey = (String) TransmittableThreadLocalHolder.get("importCacheKey");
        String tempFileName = FileUtils.getTempDirectory() + File.separator + "report_import";
        // A random UUID folder under "report_import" keeps each import's files apart from other
        // imports.
        String basePath = FileUtil.posixPath(tempFileName, UUID.randomUUID().toString());
        File tempRootDir = null;
        try {
            // 创建导入的临时目录
            tempRootDir = Files.createDirectories(Paths.get(basePath)).toFile();
            String originalFilename = file.getOriginalFilename();
            // 检查文件后缀是否为 .document
            if (originalFilename == null || !originalFilename.endsWith(".document")) {
                // 将状态信息放入缓存
                ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = ImportStatusVo.put(0, "导入失败", false, true);
                Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                DocumentErrorDto error = new DocumentErrorDto();
                error.setName(originalFilename);
                // 文件格式不正确
                Map<String, Object> documentError = new HashMap<>();
                documentError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_HUSSAR.getCode());
                error.setError(documentError);
                errors.put(UUID.randomUUID().toString(),error);
                importStatusVo.setData(errors);
                HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                // HussarException is not an IOException, so it escapes the catch below and the
                // error is recorded only once.
                throw new HussarException("文件格式不正确，必须为 .document 文件");
            }
            // 文件名称，只取名称部分，防止路径穿越
            File tempFile = new File(tempRootDir, new File(originalFilename).getName());
            // 将文件存储到临时路径
            file.transferTo(tempFile);
        } catch (IOException e) {
            logger.error("存储导入文件发生异常", e);
            // 将状态信息放入缓存
            ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = ImportStatusVo.put(0, "导入失败", false, true);
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            DocumentErrorDto error = new DocumentErrorDto();
            error.setName("file");
            // 创建临时目录失败
            Map<String, Object> documentError = new HashMap<>();
            documentError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_CREATE.getCode());
            error.setError(documentError);
            errors.put(UUID.randomUUID().toString(),error);
            importStatusVo.setData(errors);
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
            throw new HussarException("存储导入文件发生异常：" + e.getMessage());
        }
        DocImportCtx docImportCtx = new DocImportCtx();
        File finalTempRootDir = tempRootDir;
        // Returns the imported ids, or null when a package does not unzip into a directory.
        return importDocuments(finalTempRootDir, docImportCtx);
    }

    /**
     * 批量导入指定分组下的文档
     *
     * @param files   文件列表
     * @param groupId 文档分组id
     */
    @Override
    public void batchImportDocument(List<MultipartFile> files, String groupId) {
        // The response carrying the cache key is discarded, so this variant gives callers no key
        // to poll.
        startBatchImport(files, groupId);
    }

    /**
     * 静默删除临时目录，失败时只记录日志
     *
     * @param documentPath 要删除的文件目录
     */
    private void deleteTempDirectoryQuietly(String documentPath) {
        // Used in writeZip's finally block, so a cleanup failure is only logged and does not
        // replace the export's own outcome.
        File directory = new File(documentPath);
        if (!directory.exists()) {
            return;
        }
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(directory);
        } catch (IOException e) {
            logger.warn("迁移导出临时目录清理失败: {}", documentPath, e);
        }
    }

    /**
     * 批量导入文档
     *
     * @param files   文件列表
     * @param groupId 文档分组id
     * @return 导入进度信息
     */
    @Override
    public ApiResponse<Map<String, String>> batchImportDocumentWithGroup(List<MultipartFile> files, String groupId) {
        // Behaves like the single-argument variant, but files the imported documents under
        // groupId.
        return startBatchImport(files, groupId);
    }

    /**
     * 查询导入进度
     *
     * @return 导入进度信息
     */
    @Override
    public ApiResponse<ImportStatusVo> getImportProgress(String importCacheKey) {
        // The cached value is converted to JSON and back, so the result is an ImportStatusVo
        // whatever type the cache returned. An unknown or expired key is reported as "正在导入" with
        // progress 1, the same as an import that is still running.
        Object cachedObject = HussarCacheUtil.get("import_progress", importCacheKey);
        ImportStatusVo importStatusVo = null;
        if (cachedObject != null) {
            String jsonString = JsonUtil.toJson(cachedObject);
            importStatusVo = (ImportStatusVo) JsonUtil.parse(jsonString, ImportStatusVo.class);
        }
        if (importStatusVo == null) {
            // 未找到缓存进度信息时，按"正在导入"返回
            return ApiResponse.success(ImportStatusVo.put(1, "正在导入", false, false));
        } else {
            return ApiResponse.success(importStatusVo);
        }
    }

    /**
     * 开始批量导入（公用）
     *
     * @param files   上传文件集合
     * @param groupId 目标文档分组ID
     * @return 包含导入任务缓存键的响应
     */
    private ApiResponse<Map<String, String>> startBatchImport(List<MultipartFile> files, String groupId) {
        // The login check runs before any file is examined; the user details are passed on through
        // the thread-local holder.
        Object loginUserDetails = HussarSecurityUtils.getLoginUserDetails();
        if (loginUserDetails == null) {
            return ApiResponse.fail("当前用户未登录，不能提交文档迁移导入任务");
        }
        if (files == null || files.isEmpty()) {
            return ApiResponse.fail("迁移包不能为空");
        }
        // 校验所有文件后缀是否为 .document
        for (MultipartFile file : files) {
            // Every file is checked before any is saved, so one wrong name rejects the whole batch
            // with nothing written or cached.
            if (file == null || file.getOriginalFilename() == null || !file.getOriginalFilename().endsWith(".document")) {
                return ApiResponse.fail("文件格式不正确，必须为 .document 文件");
            }
        }
        // One UUID key per batch, for example "import_progress_<uuid>", is both returned to the
        // client and used as the entry key in the "import_progress" region.
        String importCacheKey = "import_progress" + "_" + UUID.randomUUID();
        // Both values are set before importDocument submits the task, so that importDocuments can
        // read them through the holder.
        TransmittableThreadLocalHolder.set("loginUserDetails", loginUserDetails);
        TransmittableThreadLocalHolder.set("importCacheKey", importCacheKey);
        // 所有文件保存成功后才提交异步导入
        if (!importDocument(files, groupId, importCacheKey)) {
            return ApiResponse.fail("迁移包保存失败，未提交异步导入任务");
        }
        Map<String, String> result = new HashMap<>();
        result.put("importCacheKey", importCacheKey);
        return ApiResponse.success(result);
    }

    /**
     * 保存上传文件并提交异步导入任务
     *
     * @param files          文件列表
     * @param groupId        文档分组id
     * @param importCacheKey 导入缓存key
     * @return 是否已提交导入任务
     */
    private boolean importDocument(List<MultipartFile> files, String groupId, String importCacheKey) {
        // Same temporary layout as singleImportDocument: a fresh UUID folder under "report_import"
        // for each batch.
        String tempFileName = FileUtils.getTempDirectory() + File.separator + "report_import";
        String basePath = FileUtil.posixPath(tempFileName, UUID.randomUUID().toString());
        File tempRootDir = null;
        try {
            // 创建导入的临时目录
            tempRootDir = Files.createDirectories(Paths.get(basePath)).toFile();
            // All uploads are saved flat into one folder by file name before any import starts.
            for (MultipartFile file : files) {
                String originalFilename = file.getOriginalFilename();
                // 检查文件后缀是否为 .document
                if (originalFilename == null || !originalFilename.endsWith(".document")) {
                    // 将状态信息放入缓存
                    ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = ImportStatusVo.put(0, "导入失败", false, true);
                    Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                    DocumentErrorDto error = new DocumentErrorDto();
                    error.setName(originalFilename);
                    // 文件格式不正确
                    Map<String, Object> documentError = new HashMap<>();
                    documentError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_HUSSAR.getCode());
                    error.setError(documentError);
                    errors.put(UUID.randomUUID().toString(),error);
                    importStatusVo.setData(errors);
                    HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                    // 文件格式不正确，不继续导入
                    deleteTempDirectory(tempRootDir.getAbsolutePath());
                    return false;
                }
                // 文件名称，只取名称部分，防止路径穿越
                File tempFile = new File(tempRootDir, new File(originalFilename).getName());
                // 将文件存储到临时路径
                file.transferTo(tempFile);
            }
        } catch (IOException e) {
            logger.error("存储导入文件发生异常", e);
            // 将状态信息放入缓存
            ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = ImportStatusVo.put(0, "导入失败", false, true);
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            DocumentErrorDto error = new DocumentErrorDto();
            error.setName("file");
            // 创建临时目录失败
            Map<String, Object> documentError = new HashMap<>();
            documentError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_CREATE.getCode());
            error.setError(documentError);
            errors.put(UUID.randomUUID().toString(), error);
            importStatusVo.setData(errors);
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
            // 存储失败，不继续导入
            if (tempRootDir != null) {
                // Null when createDirectories itself failed, in which case there is nothing to
                // remove.
                deleteTempDirectory(tempRootDir.getAbsolutePath());
            }
            return false;
        }
        DocImportCtx docImportCtx = new DocImportCtx();
        // The group id reaches documentInfoService only through this context, which
        // importDocuments hands to each document.
        docImportCtx.setGroupId(groupId);
        // tempRootDir is reassigned inside the try, so the lambda needs this effectively final
        // copy.
        File finalTempRootDir = tempRootDir;
        // The method returns true right after executeDesignTask returns, so the key is handed back
        // before the import inside the task finishes.
        HussarDocumentThreadUtil.executeDesignTask(() -> {
            try {
                importDocuments(finalTempRootDir, docImportCtx);
            } catch (RuntimeException e) {
                logger.error("导入报告时发生异常：{}", e.getMessage());
                // 如果导入失败，更新进度信息
                if (HussarUtils.isNotEmpty(importCacheKey)) {
                    // The failure status replaces any partial progress under the same key; the
                    // exception is then rethrown so the executing thread also sees it.
                    HussarCacheUtil.put("import_progress", importCacheKey, ImportStatusVo.put(0, "导入报告时发生异常", false, true));
                }
                throw e;
            }
        });
        return true;
    }
}
