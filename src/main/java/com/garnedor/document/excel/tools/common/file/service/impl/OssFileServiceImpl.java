/*
 * Implements OssFileService on top of the platform OssService and AttachmentManagerService. Every
 * upload turns its input into a Commons FileItem-backed MultipartFile through one of the static
 * convert helpers, then calls ossService.backgroundUpload and returns the id carried in the
 * ApiResponse. Reads first turn a path into an id with FileUtil.extractFileId and fetch the bytes
 * from OSS. They fall back to the local file system when the id is not positive or OSS throws
 * HussarException. getContent and fileDownload both build on getFileStream.
 */
package com.garnedor.document.excel.tools.common.file.service.impl;

import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.core.common.reportEnum.ReportStatusEnum;
import com.garnedor.document.excel.tools.core.common.utils.FileUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.oss.core.support.service.AttachmentManagerService;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.BufferedInputStream;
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

@Service("excel.tools.common.file.service.impl.OssFileServiceImpl")
public class OssFileServiceImpl implements OssFileService {
    @Autowired
    private OssService ossService;
    @Autowired
    private AttachmentManagerService attachmentManagerService;

    private static final Logger logger = LoggerFactory.getLogger(OssFileServiceImpl.class);


    @Override
    public Long fileUpload(String content, String config) {
        MultipartFile file = convertStringToMultipartFile(content, config);
        ApiResponse<Long> result = ossService.backgroundUpload(file);
        return result.getData();
    }

    @Override
    public Long fileZipUpload(InputStream inputStream, String config) {
        Long fileId = null;
        /* 遍历 ZIP 条目，上传找到的第一个 PNG 文件 */
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) {
                // 忽略目录
                if (!entry.isDirectory()) {
                    if (entry.getName().endsWith(ReportStatusEnum.PARAM_PNG.getValue())) {
                        // Reading a ZipInputStream yields only the current entry's bytes, so the
                        // upload holds just this entry. The converter then closes the zip stream,
                        // which is why the loop must break rather than go on reading.
                        MultipartFile file = convertInputStreamToMultipartFile(zipInputStream, config);
                        ApiResponse<Long> result = ossService.backgroundUpload(file);
                        fileId = result.getData();
                        break;
                    }
                }
                // 关闭当前条目
                zipInputStream.closeEntry();
            }
        } catch (IOException e) {
            // IOExceptions from walking the archive are wrapped unchecked. Failures inside the
            // converter are already RuntimeExceptions.
            throw new RuntimeException("ZIP 处理失败", e);
        }
        return fileId;
    }

    @Override
    public Long fileUpload(byte[] fileByte, String config) {
        MultipartFile file = convertByteToMultipartFile(fileByte, config);
        ApiResponse<Long> result = ossService.backgroundUpload(file);
        return result.getData();
    }

    @Override
    public Long fileUpload(InputStream inputStream, String config) {
        MultipartFile file = convertInputStreamToMultipartFile(inputStream, config);
        ApiResponse<Long> result = ossService.backgroundUpload(file);
        return result.getData();
    }
    @Override
    public Long fileUpload(ByteArrayOutputStream outputStream, String config){
        MultipartFile file = convertByCommons(outputStream, config);
        ApiResponse<Long> result = ossService.backgroundUpload(file);
        return result.getData();
    }

    @Override
    public String getFilePath(Long fileId, boolean originalNameFlag) {
        AttachmentManagerModelVo vo = attachmentManagerService.getByFileId(fileId);
        if (ObjectUtils.isEmpty(vo)) {
            return null;
        }
        return originalNameFlag?  vo.getAttachmentDir() +  File.separator+ vo.getFileName() : vo.getPath();
    }

    @Override
    public Long getFileIdByPath(String filePath) {
        return FileUtil.extractFileId(filePath);
    }

    @Override
    public boolean isExist(Long fileId) {
        return (Boolean) ossService.isExist(fileId).getData();
    }

    @Override
    public AttachmentManagerModelVo getByfFileId(Long fileId) {
        AttachmentManagerModelVo vo = attachmentManagerService.getByFileId(fileId);
        if (ObjectUtils.isEmpty(vo)) {
            return null;
        }
        return vo;
    }
    @Override
    public InputStream getFileStream(String fp) {
        Long fId =getFileIdByPath(fp);
        if (fId > 0) {
            try {
                byte[] data =(byte[]) ossService.backgroundDownload(fId).getData();
                return new ByteArrayInputStream(data);
            }catch (HussarException hussarException){
                logger.info("{} getFileStream fp oss 未找到:{}"  ,fp, hussarException.getMessage(), hussarException);
                return getLocalFileStream( fp);
            }
        } else {
            return getLocalFileStream( fp);
        }
    }

    @Override
    public String getContent(String fp) {
        try {
            InputStream is = getFileStream(fp);
            try {
                return IOUtils.toString(is, StandardCharsets.UTF_8);
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void fileDownload(HttpServletResponse response, Long fileId) {
        try {
            // The id's decimal text is passed as the path, so it goes through the same id
            // resolution and local fallback as any other path.
            InputStream is = getFileStream(String.valueOf(fileId));
            AttachmentManagerModelVo attachmentManagerModelVo = getByfFileId(fileId);
            String fileName = attachmentManagerModelVo.getFileName();
            Long fileSize = attachmentManagerModelVo.getAttachmentSize();
            OutputStream os = new BufferedOutputStream(response.getOutputStream());
            try {
                // URL-encoding keeps non-ASCII names valid in the header. Spaces become '+' under
                // URLEncoder's form encoding.
                fileName = URLEncoder.encode(fileName, "UTF-8");
                response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
                response.setContentType("application/octet-stream");
                response.setContentLengthLong(fileSize);
                // The body is copied in 4 KB chunks and flushed after each one. Closing os in the
                // finally block also closes the servlet output stream.
                byte[] buff = new byte[1024 * 4];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                    os.flush();
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (Exception e) {
            logger.info("{} fileDownload:{}"  ,fileId, e.getMessage(), e);
        }
    }


    /**
     * fileName is used as the field name and as the item's file name, and the true argument marks
     * the item as a form field. With default settings DiskFileItemFactory keeps small items in
     * memory and spills larger ones to a temporary file. An IOException is printed rather than
     * thrown, and the MultipartFile is returned either way.
     */
    public static MultipartFile convertStringToMultipartFile(String content, String fileName) {
        // 将字符串转换为字节数组
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);

        // 创建 DiskFileItemFactory
        DiskFileItemFactory factory = new DiskFileItemFactory();

        // 创建一个 FileItem
        FileItem fileItem = factory.createItem(fileName, "text/plain", true, fileName);
        try {
            // 将字节数组写入 FileItem
            OutputStream os = fileItem.getOutputStream();
            try {
                os.write(bytes);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            // 处理异常
            e.printStackTrace();
        }

        // 将 FileItem 转换为 MultipartFile
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, then closes the output. The outer
     * finally closes the source stream even when copying fails, so callers cannot reuse it
     * afterwards. Any exception is rethrown as a RuntimeException.
     */
    public static MultipartFile convertInputStreamToMultipartFile(InputStream inputStream, String fileName) {
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            FileItem fileItem = factory.createItem(fileName, "application/octet-stream", true, fileName);

            try {
                OutputStream os = fileItem.getOutputStream();
                try {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                } finally {
                    if (os != null) {
                        os.close();
                    }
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
     * Takes a snapshot of the buffer with toByteArray and copies that snapshot into the item,
     * leaving imageStream itself unchanged. The content type comes from the suffix of fileName.
     */
    public static MultipartFile convertByCommons(ByteArrayOutputStream imageStream, String fileName) {
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            FileItem fileItem = factory.createItem(fileName, detectContentType(fileName), true, fileName);

            OutputStream os = fileItem.getOutputStream();
            try {
                byte[] buffer = new byte[4096];
                InputStream is = new ByteArrayInputStream(imageStream.toByteArray());
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            } finally {
                if (os != null) {
                    os.close();
                }
            }

            return new CommonsMultipartFile(fileItem);
        } catch (Exception e) {
            throw new RuntimeException("转换失败", e);
        }
    }

    /**
     * Works like the string converter, except the raw bytes are written unchanged and the content
     * type comes from the file name. A write IOException is printed, not thrown.
     */
    public static MultipartFile convertByteToMultipartFile(byte[] data, String fileName) {
        String contentType = detectContentType(fileName);
        DiskFileItemFactory factory = new DiskFileItemFactory();
        FileItem fileItem = factory.createItem(fileName, contentType, true, fileName);
        try {
            OutputStream os = fileItem.getOutputStream();
            try {
                os.write(data);
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            // 处理异常
            e.printStackTrace();
        }
        return new CommonsMultipartFile(fileItem);
    }

    /**
     * Takes the text after the last dot, in lower case. For example, Chart.PNG gives png and
     * image/png. A name with no dot makes lastIndexOf return -1, so the whole name is treated as
     * the extension and usually falls to application/octet-stream.
     */
    public static String detectContentType(String fileName) {
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        switch (extension.toLowerCase()) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "svg":
                return "image/svg+xml";
            case "txt":
                return "text/plain";
            case "doc":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * fp is taken as a file-system path, resolved against the working directory when it is
     * relative. The method returns a buffered stream that the caller must close. It returns null,
     * after logging an error, when the file is absent or cannot be opened.
     */
    public InputStream getLocalFileStream(String fp) {
        try {
            File file = new File(fp);
            if (file.exists()) {
                return new BufferedInputStream(Files.newInputStream(file.toPath()));
            }else {
                logger.error("getLocalFileStream 读取本地路径 无文件");
            }
        } catch (IOException e) {
            logger.error("getLocalFileStream  读取本地路径无法获取文件输入流: {}", e.getMessage(), e);
        }
        return null;
    }

}
