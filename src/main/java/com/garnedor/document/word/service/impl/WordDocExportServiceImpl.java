/*
 * Exports stored editor documents and attaches uploaded PDFs to them. For each export, the
 * document record is looked up, its JSON content is scanned for file attachments (getAttachments
 * and traverseNodes), and the .docx is rendered by wordParticularService. With no attachments the
 * single file is sent; otherwise it goes into a zip beside each attachment fetched from
 * fileService under an "attachement/" folder. The servlet variants stage the .docx in a temp file
 * that is deleted in finally, and they turn I/O failures into a 500 only while the response is
 * uncommitted. The byte variant builds everything in memory, and the PDF uploads replace the
 * document's relationship row by removing and then saving.
 */
package com.garnedor.document.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.editor.core.word.util.PdfUtil;
import com.garnedor.document.word.model.WordAndPdfRelationship;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.model.WordTempAttachmentModel;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.service.WordParticularService;
import com.garnedor.document.word.service.WordPdfRelationshipService;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Service("com.garnedor.document.word.service.impl.wordDocExportServiceImpl")
@HussarTokenDs
public class WordDocExportServiceImpl implements IWordDocExportService {
    private static Logger logger = LoggerFactory.getLogger(WordDocExportServiceImpl.class);

    /**
     * Source of the document's detailContent (the editor JSON) and detailOptions, read by details
     * id.
     */
    @Autowired
    private WordEditorDetailsService wordEditorDetailsService;
    /**
     * Renders the content/options map into .docx bytes on a caller-supplied stream.
     */
    @Resource
    private WordParticularService wordParticularService;
    /**
     * Attachment storage: metadata lookup, byte download, upload, streamed download and deletion.
     */
    @Resource
    private IFileService fileService;
    /**
     * Holds the row linking a document id to its uploaded PDF's file id and path.
     */
    @Autowired
    private WordPdfRelationshipService wordPdfRelationshipService;
    /**
     * Used both through getBaseMapper().selectById for lookups by document id and through
     * getByWordDetailId for lookups by details id.
     */
    @Resource
    private WordModelInfoServiceImpl wordModelInfoService;
    /**
     * 文件导出 word
     * @param response
     * @param detailsId
     */
    @Override
    @HussarTransactional
    public void exportDoc(HttpServletResponse response, Long detailsId) {
        /**
         * 用于统计下载耗时
         **/
        long downloadStartTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出开始>>>>>>>>>>>>>>>>>>>>>>>");
        // 获取文档内容
        WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(detailsId).getData();
        // 获取文件名称
        String name = "无标题文档";
        // The download name comes from the model record found by details id. When there is no
        // record or its name is empty, the default title above stays.
        Map<String,Object> resultMap = customExportProcessing(detailsId.toString());
        if (HussarUtils.isNotEmpty(resultMap)&&HussarUtils.isNotEmpty(resultMap.get("docName"))) {
            name = resultMap.get("docName").toString();
        }
        String detailContent = wordEditorDetails.getDetailContent();
        String detailOptions = wordEditorDetails.getDetailOptions();
        Map<String, String> configDetails = new HashMap<>();
        configDetails.put("detailContent", detailContent);
        configDetails.put("detailOptions", detailOptions);
        // Attachments are parsed before the try, so a content parse failure reaches the caller
        // without a temp file being created.
        List<WordTempAttachmentModel> fileIds = getAttachments(detailContent);
        logger.info(
                "DOCX_EXPORT_REQUEST_START entry=exportDoc, detailsId={}, name={}, detailContentLength={}, detailOptionsLength={}, attachmentCount={}",
                detailsId,
                name,
                detailContent == null ? -1 : detailContent.length(),
                detailOptions == null ? -1 : detailOptions.length(),
                fileIds == null ? -1 : fileIds.size());
        // Stays null until rendering succeeds, so the finally block has nothing to delete if
        // generation never produced a file.
        Path wordTempFile = null;
        try {
            if (HussarUtils.isEmpty(fileIds)) {
                String safeName = name.trim() + ".docx";
                // URLEncoder writes spaces as "+", so those become %20 first, and then the encoded
                // parentheses and plus are restored. For example "A (1)+b.docx" encodes to
                // "A+%281%29%2Bb.docx" and ends as "A%20(1)+b.docx". Restoring "+" last keeps real
                // plus signs from turning into spaces.
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                // Rendering to a file first makes the size known, so writeFileToResponse can set
                // Content-Length before any byte is sent.
                wordTempFile = generateDocxTempFile(configDetails);
                writeFileToResponse(response, wordTempFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", downLoadFileName);
            } else {
                wordTempFile = generateDocxTempFile(configDetails);
                // Content type and disposition are set before the output stream is taken. No
                // length is set because the zip size is not known in advance.
                response.setContentType("application/zip");
                String safeName = name.trim() + ".zip";
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
                // Closing the ZipOutputStream also closes the servlet output stream and ends the
                // response body.
                try (ZipOutputStream zipOut = new ZipOutputStream(response.getOutputStream())) {
                    // The entry uses the untrimmed name, while the download file name above uses
                    // the trimmed one.
                    ZipEntry wordEntry = new ZipEntry(name + (".docx"));
                    zipOut.putNextEntry(wordEntry);
                    Files.copy(wordTempFile, zipOut);
                    zipOut.closeEntry();
                    for (WordTempAttachmentModel tempModel : fileIds) {
                        // The file id string must be a decimal long; otherwise
                        // NumberFormatException goes to the RuntimeException handler. Records that
                        // are empty or have no attachment name are skipped.
                        AttachmentInfoDto att = fileService.getModelById(Long.parseLong(tempModel.getFileId()));
                        if (HussarUtils.isNotEmpty(att) && HussarUtils.isNotEmpty(att.getAttachmentName())) {
                            ApiResponse<byte[]> apiResponse = fileService.backgroundDownload(att.getFileId());
                            // Entry names reuse the de-duplicated names from getAttachments, so
                            // two attachments sharing a file name do not collide inside the zip.
                            ZipEntry attachementEntry = new ZipEntry("attachement" + "/" + tempModel.getFileName());
                            zipOut.putNextEntry(attachementEntry);
                            zipOut.write(apiResponse.getData());
                            zipOut.closeEntry();
                        }
                    }
                    // Writes the zip central directory; the stream is then closed by the
                    // try-with-resources.
                    zipOut.finish();
                }
            }
            // Elapsed milliseconds shown as seconds with three decimals, e.g. 1234 ms becomes
            // "1.234".
            String useTime = String.format("%.3f", (Calendar.getInstance().getTimeInMillis()-downloadStartTime) / 1000.0);
            logger.info("本次({})导出耗时为：{}s", name, useTime);
            logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出结束>>>>>>>>>>>>>>>>>>>>>>>");
        } catch (IOException e) {
            logger.error(
                    "DOCX_EXPORT_REQUEST_IO_FAILED entry=exportDoc, detailsId={}, name={}, rootMessage={}",
                    detailsId, name, e.getMessage(), e);
            sendExportErrorIfPossible(response);
        } catch (RuntimeException e) {
            logger.error(
                    "DOCX_EXPORT_REQUEST_RUNTIME_FAILED entry=exportDoc, detailsId={}, name={}, rootMessage={}",
                    detailsId, name, e.getMessage(), e);
            throw e;
        } finally {
            // Runs on success and on every failure after the file exists, so no temp file is left
            // behind.
            deleteTempFile(wordTempFile);
        }
    }

    /**
     * 解析文档详情内容中的附件
     * @param detailContent 文档详情
     */
    private List<WordTempAttachmentModel> getAttachments(String detailContent) {
        // Raw hits in document order, before blank ids are dropped and names de-duplicated.
        List<WordTempAttachmentModel> rawList = new ArrayList<>();
        // detailContent must parse as a JSON object; the traversal starts at its root node.
        JSONObject jsonObject = JSON.parseObject(detailContent);
        traverseNodes(jsonObject, rawList);

        // 文件名去重处理
        Map<String, Integer> fileNameCountMap = new HashMap<>();
        Set<String> usedFileNames = new HashSet<>();
        List<WordTempAttachmentModel> resultList = new ArrayList<>();
        for (WordTempAttachmentModel item : rawList) {
            // 检查 fileId 是否为空，跳过空值
            if (item.getFileId() == null || item.getFileId().trim().isEmpty()) {
                continue;
            }

            String originalFileName = item.getFileName();
            // Trace for names a.png, a.png, a(1).png: the first keeps "a.png"; the second tries
            // suffix 1 and gets "a(1).png"; the third starts at 0, finds "a(1).png" taken and ends
            // as "a(1)(1).png".
            int count = fileNameCountMap.getOrDefault(originalFileName, 0);

            // 生成新文件名
            String newFileName;
            do {
                if (count == 0) {
                    newFileName = originalFileName; // 第一次出现直接使用原文件名
                } else {
                    // 分割文件名和扩展名
                    String baseName = originalFileName;
                    String extension = "";
                    // dotIndex > 0 treats a name that only starts with a dot as having no
                    // extension, so ".env" becomes ".env(1)". A name with no dot, like "readme",
                    // becomes "readme(1)".
                    int dotIndex = originalFileName.lastIndexOf('.');
                    if (dotIndex > 0) {
                        baseName = originalFileName.substring(0, dotIndex);
                        extension = originalFileName.substring(dotIndex);
                    }
                    // The counter goes between the base name and the extension, e.g. "report.pdf"
                    // with count 2 gives "report(2).pdf".
                    newFileName = baseName + "(" + count + ")" + extension;
                }
                count++;
            } while (!usedFileNames.add(newFileName));

            // 更新计数器并添加到结果
            fileNameCountMap.put(originalFileName, count);
            // Builds a new model with the final name and the same fileId, leaving the parsed item
            // unchanged.
            WordTempAttachmentModel outputItem = new WordTempAttachmentModel(newFileName, item.getFileId());
            resultList.add(outputItem);
        }
        return resultList;
    }

    /**
     * 递归遍历JSON节点
     */
    private static void traverseNodes(JSONObject node, List<WordTempAttachmentModel> results) {
        // 检查当前节点是否满足条件
        String type = node.getString("type");
        // Only nodes of type "image" whose attrs.type is "file" count as attachments; other images
        // are only walked for children.
        if ("image".equals(type)) {
            JSONObject attrs = node.getJSONObject("attrs");
            if (HussarUtils.isNotEmpty(attrs) && "file".equals(attrs.getString("type"))) {
                String src = attrs.getString("src");
                String fileName = attrs.getString("fileName");
                // Two src shapes are accepted, and both take the text after the last "=" as the
                // id. For example "/x/download?fileId=123" gives "123" and "/x/showPicture?id=456"
                // gives "456".
                if (HussarUtils.isNotEmpty(src) && src.contains("?fileId")) {
                    String fileId = src.substring(src.lastIndexOf("=") + 1);
                    WordTempAttachmentModel item = new WordTempAttachmentModel(fileName, fileId);
                    results.add(item);
                }else if (HussarUtils.isNotEmpty(src) && src.contains("showPicture?id")) {
                    String fileId = src.substring(src.lastIndexOf("=") + 1);
                    WordTempAttachmentModel item = new WordTempAttachmentModel(fileName, fileId);
                    results.add(item);
                }
            }
        }
        // 递归处理子节点
        JSONArray content = node.getJSONArray("content");
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                // Each child is read as a JSONObject and handled by the same checks and recursion.
                JSONObject childNode = content.getJSONObject(i);
                traverseNodes(childNode, results);
            }
        }
    }

    /**
     * API接口--文件导出 word
     * @param response
     * @param docId
     */
    @Override
    @HussarTransactional
    public void exportDocument(HttpServletResponse response, Long docId) {
        /*智能报告校验*/
        ModuleVerify mv = new ModuleVerify();
        // When the module license check fails, the method returns without writing anything, so the
        // client gets an empty response.
        if(!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){return;}
        /**
         * 用于统计下载耗时
         **/
        long downloadStartTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出开始>>>>>>>>>>>>>>>>>>>>>>>");
        // Plays the role of customExportProcessing's map here, filled from the record found by
        // document id instead of details id.
        Map<String,Object> resultMap = new HashMap<>();
        // Looks up the model record by its primary key, the document id.
        WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        // A missing document becomes a 500 through sendExportErrorIfPossible instead of an
        // exception.
        if (wordModelInfo == null) {
            logger.error("文档不存在，docId:{}", docId);
            sendExportErrorIfPossible(response);
            return;
        }
        // The stored details id is a string; null or non-numeric values throw
        // NumberFormatException before the try block.
        Long detailsId = Long.parseLong(wordModelInfo.getDetailsId());
        // wordModelInfo is already known to be non-null here, so only a non-empty model name
        // replaces the default title.
        if (HussarUtils.isNotEmpty(detailsId) && HussarUtils.isNotEmpty(wordModelInfo) && HussarUtils.isNotEmpty(wordModelInfo.getModelName())) {
            resultMap.put("docName",wordModelInfo.getModelName());
        }
        // 获取文档内容
        WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(detailsId).getData();
        // 获取文件名称
        String name = "无标题文档";
        if (HussarUtils.isNotEmpty(resultMap)&&HussarUtils.isNotEmpty(resultMap.get("docName"))) {
            name = resultMap.get("docName").toString();
        }
        String detailContent = wordEditorDetails.getDetailContent();
        String detailOptions = wordEditorDetails.getDetailOptions();
        Map<String, String> configDetails = new HashMap<>();
        configDetails.put("detailContent", detailContent);
        configDetails.put("detailOptions", detailOptions);
        List<WordTempAttachmentModel> fileIds = getAttachments(detailContent);
        logger.info(
                "DOCX_EXPORT_REQUEST_START entry=exportDocument, docId={}, detailsId={}, name={}, detailContentLength={}, detailOptionsLength={}, attachmentCount={}",
                docId,
                detailsId,
                name,
                detailContent == null ? -1 : detailContent.length(),
                detailOptions == null ? -1 : detailOptions.length(),
                fileIds == null ? -1 : fileIds.size());
        Path wordTempFile = null;
        try {
            // This branch and the zip branch below match exportDoc, except for how missing
            // attachment records are filtered.
            if (HussarUtils.isEmpty(fileIds)) {
                String safeName = name.trim() + ".docx";
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                wordTempFile = generateDocxTempFile(configDetails);
                writeFileToResponse(response, wordTempFile, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", downLoadFileName);
            } else {
                wordTempFile = generateDocxTempFile(configDetails);
                response.setContentType("application/zip");
                String safeName = name.trim() + ".zip";
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
                try (ZipOutputStream zipOut = new ZipOutputStream(response.getOutputStream())) {
                    ZipEntry wordEntry = new ZipEntry(name + (".docx"));
                    zipOut.putNextEntry(wordEntry);
                    Files.copy(wordTempFile, zipOut);
                    zipOut.closeEntry();
                    for (WordTempAttachmentModel tempModel : fileIds) {
                        AttachmentInfoDto att = fileService.getModelById(Long.parseLong(tempModel.getFileId()));
                        // Only a null record is skipped here; unlike exportDoc, an empty
                        // attachment name does not exclude the file.
                        if (att == null) {
                            continue;
                        }
                        ApiResponse<byte[]> apiResponse = fileService.backgroundDownload(att.getFileId());
                        ZipEntry attachementEntry = new ZipEntry("attachement" + "/" + tempModel.getFileName());
                        zipOut.putNextEntry(attachementEntry);
                        zipOut.write(apiResponse.getData());
                        zipOut.closeEntry();
                    }
                    zipOut.finish();
                }
            }
            String useTime = String.format("%.3f", (Calendar.getInstance().getTimeInMillis()-downloadStartTime) / 1000.0);
            logger.info("本次({})导出耗时为：{}s", name, useTime);
            logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出结束>>>>>>>>>>>>>>>>>>>>>>>");
        } catch (IOException e) {
            logger.error(
                    "DOCX_EXPORT_REQUEST_IO_FAILED entry=exportDocument, docId={}, detailsId={}, name={}, rootMessage={}",
                    docId, detailsId, name, e.getMessage(), e);
            sendExportErrorIfPossible(response);
        } catch (RuntimeException e) {
            logger.error(
                    "DOCX_EXPORT_REQUEST_RUNTIME_FAILED entry=exportDocument, docId={}, detailsId={}, name={}, rootMessage={}",
                    docId, detailsId, name, e.getMessage(), e);
            throw e;
        } finally {
            deleteTempFile(wordTempFile);
        }
    }

    /**
     * Renders the .docx into a new file in the default temp directory and hands the path to the
     * caller, who must delete it. If rendering fails, the partial file is deleted and the
     * exception rethrown, so callers only ever get a complete file.
     */
    private Path generateDocxTempFile(Map<String, String> configDetails) throws IOException {
        Path tempFile = Files.createTempFile("hussar-docx-export-", ".docx");
        // The buffered stream is closed before returning, so all bytes are flushed before callers
        // read the file's size or copy it.
        try (OutputStream tempOut = new BufferedOutputStream(Files.newOutputStream(tempFile))) {
            wordParticularService.exportFile(configDetails, tempOut);
        } catch (IOException | RuntimeException e) {
            deleteTempFile(tempFile);
            throw e;
        }
        return tempFile;
    }

    /**
     * Sets type, disposition and exact length before opening the stream. Once bytes are written
     * the response is committed and its headers can no longer change.
     */
    private void writeFileToResponse(HttpServletResponse response, Path file, String contentType, String downLoadFileName) throws IOException {
        response.setContentType(contentType);
        response.setHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
        response.setContentLengthLong(Files.size(file));
        // Closing the servlet stream ends the response; the explicit flush pushes any buffered
        // bytes out first.
        try (OutputStream out = response.getOutputStream()) {
            Files.copy(file, out);
            out.flush();
        }
    }

    /**
     * Accepts null so finally blocks can call it unconditionally. A failed delete is only logged,
     * so cleanup never replaces the exception already in flight.
     */
    private void deleteTempFile(Path tempFile) {
        if (tempFile == null) {
            return;
        }
        try {
            Files.deleteIfExists(tempFile);
        } catch (IOException e) {
            logger.warn("DOCX_EXPORT_TEMP_DELETE_FAILED tempFile={}", tempFile, e);
        }
    }

    private void sendExportErrorIfPossible(HttpServletResponse response) {
        // After commit the status and headers are already sent and reset() would throw
        // IllegalStateException, so nothing more can be signalled.
        if (response.isCommitted()) {
            return;
        }
        try {
            // reset() clears the buffered body and headers such as Content-Disposition, so the
            // client gets a plain 500 instead of a half-built download.
            response.reset();
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "文件导出失败");
        } catch (IOException sendErrorException) {
            logger.warn("DOCX_EXPORT_SEND_ERROR_FAILED", sendErrorException);
        }
    }


    /**
     * 文档生成的pdf,上传到文档服务器
     * @param fileInput
     * @param docIdS
     * @return
     */
    @Override
    public ApiResponse<Long> uploadReportPdfFile(MultipartFile fileInput, String docIdS,String fileName) {
        // Either argument being null gives a failure response without touching storage; fileName
        // is not checked and a null yields "null.pdf".
        if (fileInput == null || docIdS == null ){
            logger.info("传入文件或id为空");
            return ApiResponse.fail("传入文件或id为空");
        }else{
            Long docId = Long.parseLong(docIdS);
            String fileOriginName = fileName + ".pdf";
            try {
                InputStream fis = fileInput.getInputStream();
                // The uploaded stream goes through PdfUtil.imagesZipToPdf with both extra
                // arguments null, and only the bytes it returns are stored.
                byte[] fileByte = PdfUtil.imagesZipToPdf(fis,null,null);
                // Wraps the generated bytes as a multipart file so they can go through the same
                // fileService.upload call as form uploads.
                MultipartFile file = convertByteToMultipartFile(fileByte,fileOriginName);
                ApiResponse<AttachmentInfoDto> upload = fileService.upload(file);
                String filePath =  upload.getData().getPath();
                Long fileId = upload.getData().getFileId();
                WordAndPdfRelationship wordAndPdfRelationship = new WordAndPdfRelationship();
                wordAndPdfRelationship.setId(IdUtil.getSnowflakeNextId());
                wordAndPdfRelationship.setDocId(docId);
                wordAndPdfRelationship.setPdfId(fileId);
                wordAndPdfRelationship.setPdfPath(filePath);
                // Every relationship row for this docId is removed before the new one is saved, so
                // this upload becomes the document's only link.
                LambdaQueryWrapper<WordAndPdfRelationship> wrapper = new LambdaQueryWrapper<>();
                wrapper.eq(WordAndPdfRelationship::getDocId, docId);
                wordPdfRelationshipService.remove(wrapper);
                wordPdfRelationshipService.save(wordAndPdfRelationship);
                return ApiResponse.success(fileId,"文件上传成功");
            } catch (IOException e) {
                logger.error(e.getMessage() + "文件上传失败" );
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * API接口--PDF文档上传并关联文档
     *
     * @param inputFile
     * @param docId
     * @return
     */
    @Override
    public ApiResponse<Long> uploadPDF(MultipartFile inputFile, String docId, String fileName) {
        /*智能报告校验*/
        ModuleVerify mv = new ModuleVerify();
        // On a failed license check the caller gets a failure response naming the missing module
        // license.
        if(!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")){return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");}

        if (inputFile == null || docId == null) {
            logger.info("传入文件或id为空");
            return ApiResponse.fail("传入文件或id为空");
        } else {
            Long docIdValue = Long.parseLong(docId);
            // Unlike uploadReportPdfFile, the incoming file is stored as-is with no conversion.
            ApiResponse<AttachmentInfoDto> upload = fileService.upload(inputFile);
            // Three failure shapes are told apart: no response, an unsuccessful one (whose code
            // and message are passed on), and a successful one without data.
            if (upload == null) {
                return ApiResponse.fail("PDF文件上传服务返回为空");
            }
            if (!upload.isSuccess()) {
                return ApiResponse.fail(upload.getCode(), null, upload.getMsg());
            }
            if (upload.getData() == null) {
                return ApiResponse.fail(upload.getCode(), null,
                        HussarUtils.isNotEmpty(upload.getMsg()) ? upload.getMsg() : "PDF文件上传结果为空");
            }
            String filePath =  upload.getData().getPath();
            Long fileId = upload.getData().getFileId();
            WordAndPdfRelationship wordAndPdfRelationship = new WordAndPdfRelationship();
            wordAndPdfRelationship.setId(IdUtil.getSnowflakeNextId());
            wordAndPdfRelationship.setDocId(docIdValue);
            wordAndPdfRelationship.setPdfId(fileId);
            wordAndPdfRelationship.setPdfPath(filePath);
            // The previous PDF is deleted from storage only after the new upload has succeeded, so
            // a failed upload leaves the old file and link in place.
            Long fileIdByDocId = wordPdfRelationshipService.getFileIdByDocId(docIdValue);
            if (HussarUtils.isNotEmpty(fileIdByDocId)) {
                fileService.deleteFile(fileIdByDocId);
            }
            LambdaQueryWrapper<WordAndPdfRelationship> wrapper = new LambdaQueryWrapper<>();
            // toLong(docId) yields the same value as docIdValue parsed above, so the removal
            // targets this document's rows.
            wrapper.eq(WordAndPdfRelationship::getDocId, HussarUtils.toLong(docId));
            wordPdfRelationshipService.remove(wrapper);
            wordPdfRelationshipService.save(wordAndPdfRelationship);
            return ApiResponse.success(fileId,"文件上传成功");
        }
    }

    /**
     * 文件导出 PDF
     *
     * @param response
     * @param fileId
     */
    @Override
    public void exportPdf(HttpServletResponse response, Long docId, Long fileId) {
        // Unlike the .docx exports there is no license check; the PDF itself is the stored file
        // named by fileId.
        WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        if (wordModelInfo == null) {
            logger.error("文档不存在，docId:{}", docId);
            sendExportErrorIfPossible(response);
            return;
        }
        // The details id is read only to find the attachments, which come from the editor content,
        // not from the PDF.
        Long detailsId = HussarUtils.toLong(wordModelInfo.getDetailsId());
        String name = wordModelInfo.getModelName();
        if (HussarUtils.isEmpty(name)) {
            name = "无标题文档";
        }

        WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(detailsId).getData();
        String detailContent = wordEditorDetails.getDetailContent();
        List<WordTempAttachmentModel> fileIds = getAttachments(detailContent);
        // Without attachments the stored PDF is streamed as-is by fileService.download.
        if (HussarUtils.isEmpty(fileIds)) {
            // 没有附件直接下载
            fileService.download(response, fileId);
        } else {
            try (OutputStream out = response.getOutputStream()) {
                response.setContentType("application/zip");
                String safeName = name.trim() + ".zip";
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(").replaceAll("%29", ")").replaceAll("%2B", "+");
                response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
                // The ZipOutputStream is not closed on its own; finish() writes the central
                // directory, and closing out ends the response.
                ZipOutputStream zipOut = new ZipOutputStream(out);

                // The PDF bytes are fetched in full and written as the first entry, named after
                // the document with a .pdf extension.
                ApiResponse<byte[]> download = fileService.backgroundDownload(fileId);
                ZipEntry wordEntry = new ZipEntry(name + (".pdf"));
                zipOut.putNextEntry(wordEntry);
                zipOut.write(download.getData());
                zipOut.closeEntry();
                for (WordTempAttachmentModel tempModel : fileIds) {
                    AttachmentInfoDto att = fileService.getModelById(Long.parseLong(tempModel.getFileId()));
                    // Attachment records that are not found are skipped; the others are added
                    // under "attachement/" with their de-duplicated names.
                    if (att == null) {
                        continue;
                    }
                    ApiResponse<byte[]> apiResponse = fileService.backgroundDownload(att.getFileId());
                    ZipEntry attachementEntry = new ZipEntry("attachement" + "/" + tempModel.getFileName());
                    zipOut.putNextEntry(attachementEntry);
                    zipOut.write(apiResponse.getData());
                    zipOut.closeEntry();
                }
                zipOut.finish();
            } catch (IOException e) {
                // I/O failures are wrapped in HussarException with no error response written.
                throw new HussarException(e);
            }
        }
    }

    @Override
    @HussarTransactional
    public DocumentDownloadStreamDTO exportDocument(Long docId) {
        // Null from the byte export (license failure, missing document or details) is passed back
        // as null.
        DocumentDownloadBytesDTO download = exportDocumentBytes(docId);
        if (download == null) {
            return null;
        }
        // The stream reads from an in-memory copy, so the whole export is held in memory.
        return new DocumentDownloadStreamDTO(new ByteArrayInputStream(download.getFileContent()),
                download.getFileName(), download.getFileSuffix());
    }

    @Override
    @HussarTransactional
    public DocumentDownloadBytesDTO exportDocumentBytes(Long docId) {
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            logger.warn("文档导出 License 验证失败，docId:{}", docId);
            return null;
        }
        long downloadStartTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出开始，docId:{}>>>>>>>>>>>>>>>>>>>>>>>", docId);

        // A ByteArrayOutputStream needs no real closing, and its content stays readable after the
        // zip stream wraps and closes it.
        try (java.io.ByteArrayOutputStream byteOut = new java.io.ByteArrayOutputStream()) {
            Map<String, Object> resultMap = new HashMap<>();
            WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
            if (wordModelInfo == null) {
                logger.error("文档不存在，docId:{}", docId);
                return null;
            }
            String detailsId = wordModelInfo.getDetailsId();
            // The model name becomes the file name only when a details id is also present;
            // otherwise the default title stays.
            if (HussarUtils.isNotEmpty(detailsId) && HussarUtils.isNotEmpty(wordModelInfo.getModelName())) {
                resultMap.put("docName", wordModelInfo.getModelName());
            }

            // Long.valueOf throws NumberFormatException on a null or non-numeric details id.
            WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(Long.valueOf(detailsId)).getData();
            // Unlike the servlet variants, missing details are reported by returning null rather
            // than by an exception.
            if (wordEditorDetails == null) {
                logger.error("文档详情不存在，detailsId:{}", detailsId);
                return null;
            }
            String name = "无标题文档";
            if (HussarUtils.isNotEmpty(resultMap.get("docName"))) {
                name = resultMap.get("docName").toString();
            }
            String detailContent = wordEditorDetails.getDetailContent();
            String detailOptions = wordEditorDetails.getDetailOptions();
            Map<String, String> configDetails = new HashMap<>();
            configDetails.put("detailContent", detailContent);
            configDetails.put("detailOptions", detailOptions);
            List<WordTempAttachmentModel> fileIds = getAttachments(detailContent);
            String suffix = "docx";
            // From here on name holds the full file name with its extension, while suffix holds
            // the bare extension for the DTO.
            if (HussarUtils.isEmpty(fileIds)) {
                name = name.trim() + ".docx";
                wordParticularService.exportFile(configDetails, byteOut);
            } else {
                suffix = "zip";
                try (ZipOutputStream zipOut = new ZipOutputStream(byteOut)) {
                    // The .docx is rendered into its own buffer first, so it can be written into
                    // the zip as one entry.
                    java.io.ByteArrayOutputStream wordBaos = new java.io.ByteArrayOutputStream();
                    wordParticularService.exportFile(configDetails, wordBaos);
                    byte[] wordData = wordBaos.toByteArray();

                    ZipEntry wordEntry = new ZipEntry(name + ".docx");
                    zipOut.putNextEntry(wordEntry);
                    zipOut.write(wordData);
                    zipOut.closeEntry();

                    for (WordTempAttachmentModel tempModel : fileIds) {
                        AttachmentInfoDto att = fileService.getModelById(Long.parseLong(tempModel.getFileId()));
                        // Records that are missing or whose download fails are logged and skipped,
                        // so the zip can hold fewer attachments than the content refers to.
                        if (att == null || att.getFileId() == null) {
                            logger.warn("附件不存在，fileId:{}", tempModel.getFileId());
                            continue;
                        }
                        ApiResponse<byte[]> apiResponse = fileService.backgroundDownload(att.getFileId());
                        if (apiResponse == null || !apiResponse.isSuccess() || apiResponse.getData() == null) {
                            logger.warn("附件下载失败，fileId:{}, msg:{}", tempModel.getFileId(),
                                    apiResponse == null ? "服务返回为空" : apiResponse.getMsg());
                            continue;
                        }
                        String attachmentName = "attachement" + "/" + tempModel.getFileName();
                        ZipEntry attachementEntry = new ZipEntry(attachmentName);
                        zipOut.putNextEntry(attachementEntry);
                        zipOut.write(apiResponse.getData());
                        zipOut.closeEntry();
                    }
                    zipOut.finish();
                }
                // Set after the zip is finished. For a model name " Report " the inner entry is "
                // Report .docx" while the returned name is "Report.zip" with suffix "zip".
                name = name.trim() + ".zip";
            }

            String useTime = String.format("%.3f", (Calendar.getInstance().getTimeInMillis()-downloadStartTime) / 1000.0);
            logger.info("本次({})导出耗时为：{}s，数据大小：{}字节", name, useTime, byteOut.size());
            logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导出结束，docId:{}>>>>>>>>>>>>>>>>>>>>>>>", docId);
            // Read after the try-with-resources has closed the zip stream, so the central
            // directory is already in byteOut.
            return new DocumentDownloadBytesDTO(byteOut.toByteArray(), name, suffix, contentTypeFor(suffix));
        } catch (IOException e) {
            throw new HussarException("文档导出失败", e);
        }
    }

    /**
     * "zip" in any case maps to the zip MIME type; every other suffix maps to the .docx type.
     */
    private static String contentTypeFor(String suffix) {
        return "zip".equalsIgnoreCase(suffix)
                ? "application/zip"
                : "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    }

    /**
     * Commons FileUpload's DiskFileItemFactory keeps small items in memory and larger ones in a
     * temp file. The given name is used as both field name and file name.
     */
    public static MultipartFile convertByteToMultipartFile(byte[] data,String fileName) {
        String contentType = "application/octet-stream";
        DiskFileItemFactory factory = new DiskFileItemFactory();
        FileItem fileItem = factory.createItem(fileName, contentType, true, fileName);
        try (OutputStream os = fileItem.getOutputStream()) {
            os.write(data);
        } catch (IOException e) {
            // A write failure is only printed, and the item is still returned with whatever bytes
            // were written.
            e.printStackTrace();
        }
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * 根据详情id获取导出文件名称
     * @param detailsId
     * @return
     */
    public Map<String,Object> customExportProcessing(String detailsId){
        Map<String,Object> resultMap = new HashMap<>();
        if (HussarUtils.isNotEmpty(detailsId)) {
            WordModelInfo wordModelInfo = wordModelInfoService.getByWordDetailId(detailsId);
            if (HussarUtils.isNotEmpty(wordModelInfo) && HussarUtils.isNotEmpty(wordModelInfo.getModelName())) {
                resultMap.put("docName",wordModelInfo.getModelName());
            }
        }
        return resultMap;
    }
}
