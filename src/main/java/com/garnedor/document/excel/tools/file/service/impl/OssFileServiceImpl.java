/*
 * Moves files between callers, the OSS service and the local disk. The upload overloads wrap text,
 * bytes, a stream, a buffer or the first PNG inside a ZIP as a disk-backed Commons MultipartFile,
 * and they return the id that OSS assigns. Reads turn a path into a file id, try an OSS download
 * first, and fall back to reading the path from local disk. fileDownload uses that read path
 * together with the OSS metadata to stream a stored file into an HTTP response. detectContentType
 * picks the MIME type for the byte and buffer uploads.
 */
package com.garnedor.document.excel.tools.file.service.impl;

import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.utils.FileUtil;
import com.garnedor.document.excel.tools.file.service.IOssFileService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Service("com.garnedor.document.excel.tools.file.service.impl.OssFileServiceImpl")
public class OssFileServiceImpl implements IOssFileService {
    @Autowired
    private OssService ossService;

    private static final Logger logger = LoggerFactory.getLogger(OssFileServiceImpl.class);

    /**
     * Stores the text as UTF-8 plain text and reads the new file id straight from the upload
     * response data.
     */
    public Long fileUpload(String text, String fileName) {
        MultipartFile multipartFile = convertStringToMultipartFile(text, fileName);
        ApiResponse<Long> result = ossService.backgroundUpload(multipartFile);
        return result.getData();
    }

    /**
     * Entries are scanned in ZIP order. Only the first non-directory entry whose name ends with
     * the enum's PNG suffix is uploaded, under the caller's fileName rather than the entry name.
     * If no entry matches, the method returns null.
     */
    public Long fileZipUpload(InputStream inputStream, String fileName) {
        Long fileId = null;
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // 跳过文件夹，仅处理文件条目
                if (!entry.isDirectory()) {
                    // 仅上传后缀为png的图片
                    if (entry.getName().endsWith(ReportStatusEnum.PARAM_PNG.getValue())) {
                        // The conversion reads to the end of the current entry and then closes the
                        // stream it was given, which closes the whole ZIP stream. The break right
                        // after is therefore required before the next getNextEntry.
                        MultipartFile multipartFile = convertInputStreamToMultipartFile(zipInputStream, fileName);
                        ApiResponse<Long> result = ossService.backgroundUpload(multipartFile);
                        fileId = result.getData();
                        break;
                    }
                }
                // closeEntry skips any unread data of a skipped entry, so getNextEntry starts at
                // the next header.
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            // An IOException from the ZIP stream becomes an unchecked exception, so callers get no
            // checked error.
            throw new RuntimeException("ZIP 处理失败", e);
        }
        return fileId;
    }

    public Long fileUpload(byte[] fileByte, String fileName) {
        MultipartFile multipartFile = convertByteToMultipartFile(fileByte, fileName);
        ApiResponse<Long> result = ossService.backgroundUpload(multipartFile);
        return result.getData();
    }

    public Long fileUpload(InputStream inputStream, String fileName) {
        MultipartFile multipartFile = convertInputStreamToMultipartFile(inputStream, fileName);
        ApiResponse<Long> result = ossService.backgroundUpload(multipartFile);
        return result.getData();
    }

    /**
     * The buffer is copied whole, and its content type is chosen from fileName's extension.
     */
    public Long fileUpload(ByteArrayOutputStream outputStream, String fileName) {
        MultipartFile multipartFile = convertByCommons(outputStream, fileName);
        ApiResponse<Long> result = ossService.backgroundUpload(multipartFile);
        return result.getData();
    }

    @Override
    public String getFilePath(Long fileId, boolean originalNameFlag) {
        AttachmentManagerModelVo vo = ossService.getByFileId(fileId);
        if (ObjectUtils.isEmpty(vo)) {
            return null;
        }
        return originalNameFlag ? vo.getAttachmentDir() + File.separator + vo.getFileName() : vo.getPath();
    }

    /**
     * How the id is derived from the path rests entirely on FileUtil.extractFileId.
     */
    public Long getFileIdByPath(String filePath) {
        return FileUtil.extractFileId(filePath);
    }

    public boolean isExist(Long fileId) {
        return ossService.isExist(fileId).getData();
    }

    @Override
    public AttachmentManagerModelVo getByfFileId(Long fileId) {
        AttachmentManagerModelVo vo = ossService.getByFileId(fileId);
        if (ObjectUtils.isEmpty(vo)) {
            return null;
        }
        return vo;
    }

    @Override
    public InputStream getFileStream(String filePath) {
        byte[] bytes = getFileBytes(filePath);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    @Override
    public byte[] getFileBytes(String filePath) {
        // Only a positive id is tried on OSS. Any other id goes straight to reading filePath from
        // local disk.
        Long fId = getFileIdByPath(filePath);
        if (fId > 0) {
            // 优先OSS下载
            try {
                ApiResponse<byte[]> download = ossService.backgroundDownload(fId);
                // A download counts only if the response exists, reports success and carries data.
                // Otherwise the failure is logged and the code falls through to the local read.
                if (download != null && download.isSuccess() && download.getData() != null) {
                    return download.getData();
                }
                logger.info("{} getFileBytes OSS下载失败，回退本地文件，msg:{}"
                    , filePath, download == null ? "服务返回为空" : download.getMsg());
            } catch (HussarException hussarException) {
                // Only a HussarException from the OSS call is caught here. Any other exception
                // leaves the method without trying the local file.
                logger.info("{} getFileBytes OSS未找到，回退本地文件:{}", filePath, hussarException.getMessage(), hussarException);
            }
        }
        // OSS失败 → 降级本地读取
        return getLocalFileBytes(filePath);
    }

    @Override
    public String getContent(String filePath) {
        try (InputStream is = getFileStream(filePath)) {
            return IOUtils.toString(is, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void fileDownload(HttpServletResponse response, Long fileId) {
        try {
            // The numeric id is passed as its decimal string, so it goes through the same
            // path-to-id resolution and OSS-then-local fallback as any path.
            InputStream is = getFileStream(String.valueOf(fileId));
            AttachmentManagerModelVo attachmentManagerModelVo = getByfFileId(fileId);
            // Name and size come from the OSS record. A missing record makes this throw, and the
            // catch below only logs it.
            String fileName = attachmentManagerModelVo.getFileName();
            Long fileSize = attachmentManagerModelVo.getAttachmentSize();
            try (OutputStream os = new BufferedOutputStream(response.getOutputStream())) {
                // URLEncoder uses form encoding, so a space in the name becomes '+' in the header.
                fileName = URLEncoder.encode(fileName, "UTF-8");
                response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
                response.setContentType("application/octet-stream");
                // Content-Length comes from the stored attachment size, not from the number of
                // bytes actually copied.
                response.setContentLengthLong(fileSize);
                byte[] buff = new byte[4096];
                int len;
                // The copy runs in 4096-byte chunks, flushing after each one, and stops when read
                // returns 0 or -1.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                    os.flush();
                }
            }
        } catch (Exception e) {
            // Every failure, including one thrown after bytes were written, is only logged at info
            // level with its stack trace.
            logger.info("{} fileDownload:{}", fileId, e.getMessage(), e);
        }
    }

    /**
     * The fileName is used as both the form field name and the file name, and the content type is
     * always text/plain. A write failure is only printed, and the file item is returned anyway.
     */
    public static MultipartFile convertStringToMultipartFile(String text, String fileName) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        FileItem fileItem = factory.createItem(fileName, "text/plain",
            true, fileName);
        try (OutputStream os = fileItem.getOutputStream()) {
            os.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * Copies the stream in 4096-byte chunks and closes the caller's stream in the finally block,
     * even on failure. Every error is wrapped in a RuntimeException.
     */
    public static MultipartFile convertInputStreamToMultipartFile(InputStream inputStream, String fileName) {
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            FileItem fileItem = factory.createItem(fileName,
                "application/octet-stream", true, fileName);

            try (OutputStream os = fileItem.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                inputStream.close();
            }
            return new CommonsMultipartFile(fileItem);
        } catch (Exception e) {
            throw new RuntimeException("转换失败", e);
        }
    }

    /**
     * toByteArray makes a copy of the buffer, so the caller's stream is left unchanged and open.
     */
    public static MultipartFile convertByCommons(ByteArrayOutputStream imageStream, String fileName) {
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            FileItem fileItem = factory.createItem(fileName,
                detectContentType(fileName), true, fileName);
            try (OutputStream os = fileItem.getOutputStream()) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                InputStream is = new ByteArrayInputStream(imageStream.toByteArray());
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            }
            return new CommonsMultipartFile(fileItem);
        } catch (Exception e) {
            throw new RuntimeException("转换失败", e);
        }
    }

    /**
     * A write failure is only printed, and the file item is still returned.
     */
    public static MultipartFile convertByteToMultipartFile(byte[] data, String fileName) {
        String contentType = detectContentType(fileName);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        FileItem fileItem = factory.createItem(fileName, contentType,
            true, fileName);
        try (OutputStream os = fileItem.getOutputStream()) {
            os.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * The extension is the text after the last dot, matched without regard to case. "Chart.PNG"
     * gives "png" and so image/png. A name with no dot makes lastIndexOf return -1, so the whole
     * name is compared: "readme" gives the default type.
     */
    public static String detectContentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        switch (extension.toLowerCase()) {
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "svg": return "image/svg+xml";
            case "txt": return "text/plain";
            // Only the exact extension "doc" maps to the wordprocessingml type, and "docx" falls
            // through to application/octet-stream.
            case "doc":
                return "application/vnd.openxmlformats-officedocument" +
                    ".wordprocessingml.document";
            default: return "application/octet-stream";
        }
    }

    /**
     * 获取文件流（本地文件）
     *
     * @param filePath 文件完整路径
     * @return 文件二进制流（使用后需手动关闭）
     */
    public InputStream getLocalFileStream(String filePath) {
        // The whole file is read into memory before it is wrapped, and the result is null when no
        // file exists at the path.
        byte[] bytes = getLocalFileBytes(filePath);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /**
     * A missing file is logged at error level and gives null. An I/O error on a file that exists
     * becomes a HussarException, which the caller getFileBytes does not catch.
     */
    private byte[] getLocalFileBytes(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return Files.readAllBytes(file.toPath());
            }
            logger.error("getFileBytes 读取本地路径无文件: {}", filePath);
            return null;
        } catch (IOException e) {
            throw new HussarException("读取本地文件失败: " + filePath, e);
        }
    }
}
