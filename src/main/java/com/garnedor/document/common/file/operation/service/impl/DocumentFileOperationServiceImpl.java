/*
 * Stores, reads and deletes document content files on the local file system under a configured
 * storage root. The path builders join a prefix, an optional folder for today's date and an
 * optional suffix, and getFileAbsolutePath puts the storage root in front. Each relative-path
 * operation checks its arguments, resolves the absolute path and hands off to the matching
 * absolute-path overload. Saves create missing parent directories before writing text as UTF-8 or
 * streaming an upload over any existing file, and I/O failures are logged and turned into false or
 * an empty string.
 */
package com.garnedor.document.common.file.operation.service.impl;

import com.garnedor.document.common.file.operation.service.IDocumentFileOperationService;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.common.util.FileUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import static com.garnedor.document.common.file.operation.constant.DocumentFileOperationConstant.DOCUMENT_CONTENT_FILE_DATE_PATH_FORMAT;

/**
 * Registered as a Spring bean under this fully qualified name, so injection by name must use
 * exactly this string.
 */
@Service("com.garnedor.document.common.file.operation.service.impl.fileOperationService")
public class DocumentFileOperationServiceImpl implements IDocumentFileOperationService {

    private static final Logger logger = LoggerFactory.getLogger(DocumentFileOperationServiceImpl.class);

    /**
     * 64 KiB, used as the reader and writer buffer size and as the length of the char array filled
     * on each read, so one read returns at most 65,536 chars.
     */
    public static final int BUFFER_SIZE = 64 * 1024;
    /**
     * Caps only the initial StringBuilder capacity at 1,048,576 chars; larger files are still read
     * in full as the builder grows.
     */
    public static final int MAX_STRING_BUILDER_CAPACITY = 1024 * 1024;
    // 字节转字符数量比例（UTF-8≈2，取中间值避免溢出）
    private static final int BYTE_TO_CHAR_RATIO = 2;

    /**
     * 拼接文件真实存储名称
     */
    @Override
    public String getFileSuffixFileName(String fileName, String fileSuffix) {
        // No separator is inserted, so the suffix has to carry its own dot: "abc" and ".wcd" give
        // "abc.wcd".
        return fileName + fileSuffix;
    }

    /**
     * 获取文件相对路径
     */
    @Override
    public String getFileRelativePath(String filePrefix, boolean yearMonthDay) {
        // Passing null as the suffix sends the three-argument overload into its branches that omit
        // the suffix.
        return getFileRelativePath(filePrefix, null, yearMonthDay);
    }

    /**
     * 获取文件相对路径(带文件后缀)
     */
    @Override
    public String getFileRelativePath(String filePrefix, String fileSuffix, boolean yearMonthDay) {
        // 增加年月日层级
        if (yearMonthDay) {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads. The pattern has two slashes, so the date segment adds three
            // directory levels (year, month, day) in the JVM default time zone.
            String nowDate = new SimpleDateFormat(DOCUMENT_CONTENT_FILE_DATE_PATH_FORMAT).format(new Date());
            if(HussarUtils.isEmpty(fileSuffix)){
                return FileUtil.posixPath(filePrefix, nowDate);
            }
            // The suffix goes to FileUtil.posixPath as a separate trailing argument after the date
            // segment.
            return FileUtil.posixPath(filePrefix, nowDate, fileSuffix);
        }
        if(HussarUtils.isEmpty(fileSuffix)){
            return FileUtil.posixPath(filePrefix);
        }
        return FileUtil.posixPath(filePrefix, fileSuffix);
    }

    /**
     * 获取文件绝对路径
     */
    @Override
    public String getFileAbsolutePath(String fileRelativePath, String fileName) {
        // Every relative-path operation resolves through here, against the root returned by
        // DocumentStorageConfigUtil.getDocumentStoragePath.
        return FileUtil.posixPath(DocumentStorageConfigUtil.getDocumentStoragePath(), fileRelativePath, fileName);
    }

    /**
     * 新增文件，存储文件内容
     */
    @Override
    public boolean saveFileContent(String fileRelativePath, String fileName, String fileContent) {
        // 1. 参数校验
        if (HussarUtils.isEmpty(fileRelativePath) || HussarUtils.isEmpty(fileName) || HussarUtils.isEmpty(fileContent)) {
            logger.warn("saveFileContent 参数为空，fileRelativePath:{}, fileName:{}", fileRelativePath, fileName);
            // Empty content is rejected, so this overload never creates an empty file.
            return false;
        }

        // 2. 拼接完整文件路径
        String fullPath = this.getFileAbsolutePath(fileRelativePath, fileName);
        // The absolute-path overload repeats the path and content check before writing.
        return this.saveFileContent(fullPath, fileContent);
    }

    /**
     * 新增文件，存储文件内容
     */
    @Override
    public boolean saveFileContent(String fileRelativePath, String fileName, MultipartFile file) {
        // A null upload, or one whose isEmpty reports no content, is rejected without a log entry.
        if (HussarUtils.isEmpty(fileRelativePath) || HussarUtils.isEmpty(fileName) || file == null || file.isEmpty()) {
            return false;
        }
        // 2. 拼接完整文件路径
        String absolutePath = this.getFileAbsolutePath(fileRelativePath, fileName);
        return this.saveFileContent(absolutePath, file);
    }

    /**
     * 查询文件内容
     */
    @Override
    public String getFileContent(String fileRelativePath, String fileName) {
        // 1. 参数校验
        if (HussarUtils.isEmpty(fileRelativePath) || HussarUtils.isEmpty(fileName)) {
            logger.warn("getFileContent 参数为空，fileRelativePath:{}, fileName:{}", fileRelativePath, fileName);
            // Bad input, a missing file and an empty file all yield the empty string, so callers
            // cannot tell these cases apart.
            return "";
        }

        // 2. 拼接完整文件路径
        String fullPath = this.getFileAbsolutePath(fileRelativePath, fileName);
        return this.getFileContent(fullPath);
    }

    /**
     * 删除文件
     */
    @Override
    public boolean deleteFile(String fileRelativePath, String fileName) {
        // 1. 参数校验
        if (HussarUtils.isEmpty(fileRelativePath) || HussarUtils.isEmpty(fileName)) {
            logger.warn("deleteFile 参数为空，fileRelativePath:{}, fileName:{}", fileRelativePath, fileName);
            return false;
        }

        // 2. 拼接完整文件路径
        String fullPath = this.getFileAbsolutePath(fileRelativePath, fileName);
        return this.deleteFile(fullPath);
    }

    /**
     * 新增文件，存储文件内容
     */
    @Override
    public boolean saveFileContent(String fileAbsolutePath, String fileContent) {
        // 3. 核心检查：两者都不能为空
        if (HussarUtils.isEmpty(fileAbsolutePath) || HussarUtils.isEmpty(fileContent)) {
            logger.warn("saveFileContent 输入参数为空，fileAbsolutePath:{}, fileContent:{}", fileAbsolutePath, fileContent);
            return false;
        }

        try {
            // 4. 创建目录（存在则不创建）
            File file = new File(fileAbsolutePath);
            // Parents are created first because FileOutputStream throws FileNotFoundException when
            // the parent directory is missing.
            boolean mkdirSuccess = this.createParentDir(file);
            if (!mkdirSuccess) {
                return false;
            }
            // 5. 写入文件内容
            return this.writeContentToFile(fileAbsolutePath, fileContent);
        } catch (Exception e) {
            logger.error("saveFileContent 保存文件发生异常，路径：{}", fileAbsolutePath, e);
            return false;
        }
    }

    /**
     * 新增文件，存储文件内容
     */
    @Override
    public boolean saveFileContent(String fileAbsolutePath, MultipartFile file) {
        if(HussarUtils.isEmpty(fileAbsolutePath) || file == null || file.isEmpty()){
            return false;
        }
        try {
            // 创建父目录
            File destFile = new File(fileAbsolutePath);
            boolean mkdirSuccess = this.createParentDir(destFile);
            if (!mkdirSuccess) {
                return false;
            }
            // 大文件保存
            try (InputStream in = file.getInputStream()) {
                // REPLACE_EXISTING lets an upload overwrite a file at the same path; without it
                // Files.copy throws FileAlreadyExistsException. The upload is streamed rather than
                // buffered whole, and try-with-resources closes the input stream even when the
                // copy fails.
                Files.copy(in, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The logged size is read back from the written file and divided by 1024 twice as
            // integers: 1,572,864 bytes becomes 1536, then 1, and any file under 1 MiB logs as 0.
            logger.info("MultipartFile 大文件保存成功，路径：{}，实际保存大小：{}MB",
                    fileAbsolutePath,
                    new File(fileAbsolutePath).length() / 1024 / 1024);
            return true;
        } catch (IOException e) {
            // On failure the logged size comes from the upload's reported size, because the target
            // file may be partial or absent.
            logger.error("MultipartFile 大文件保存失败，路径：{}，文件大小：{}MB",
                    fileAbsolutePath,
                    file.getSize() / 1024 / 1024,
                    e);
            return false;
        }
    }

    /**
     * 查询文件内容
     */
    @Override
    public String getFileContent(String fileAbsolutePath) {
        // There is no empty-argument check here; a null path reaches the File constructor, which
        // throws NullPointerException.
        File file = new File(fileAbsolutePath);

        // 1. 文件不存在时返回空字符串
        if (!file.exists()) {
            logger.warn("getFileContent 文件不存在，完整路径:[{}]", fileAbsolutePath);
            return "";
        }
        // 5. 过滤非普通文件(目录)
        if (!file.isFile()) {
            logger.warn("getFileContent 路径不是普通文件，完整路径:[{}]", fileAbsolutePath);
            return "";
        }
        // 6. 权限检查
        if (!file.canRead()) {
            logger.error("getFileContent 文件无读取权限，完整路径:[{}]", fileAbsolutePath);
            return "";
        }
        // The byte length sets the initial builder capacity. A 10,000,000-byte file gives
        // 5,000,000 at the ratio of 2, which is then capped to 1,048,576. A 10-byte file gives 5,
        // which is raised to the floor of 16.
        long fileLength = file.length();

        // 8. 计算StringBuilder容量（基于字节数量转换，避免初始分配过大）
        int estimatedCharCapacity = (int) Math.min(fileLength / BYTE_TO_CHAR_RATIO, MAX_STRING_BUILDER_CAPACITY);
        // 至少保留16的容量，避免空文件/极小文件的异常
        estimatedCharCapacity = Math.max(estimatedCharCapacity, 16);

        // 9. 大文件读取核心：使用BufferedReader + FileInputStream（逐字符流）
        StringBuilder contentBuilder = new StringBuilder(estimatedCharCapacity);
        // One buffer is reused for every read, and only the first charsRead entries of each fill
        // are appended.
        char[] charBuffer = new char[BUFFER_SIZE];

        // Decoding is fixed to UTF-8 to match writeContentToFile. This InputStreamReader
        // constructor replaces malformed bytes instead of throwing.
        try (
                // 缓冲流：减少磁盘IO次数，提升大文件读取效率
                java.io.FileInputStream fis = new java.io.FileInputStream(fileAbsolutePath);
                java.io.InputStreamReader isr = new java.io.InputStreamReader(fis, StandardCharsets.UTF_8);
                java.io.BufferedReader bufferedReader = new java.io.BufferedReader(isr, BUFFER_SIZE)
        ) {
            int charsRead;

            // 10. 核心大文件读取逻辑：每次读取一个缓冲区大小的字符，逐段拼接
            while ((charsRead = bufferedReader.read(charBuffer)) != -1) {
                // 仅追加实际读取的字符，避免无效拼接
                contentBuilder.append(charBuffer, 0, charsRead);
            }

            // 11. 大文件读取完成日志（含文件大小，便于排查）
            logger.info("getFileContent 文件读取成功，完整路径:[{}]，文件大小:[{}]字节，读取字符数:[{}]",
                    fileAbsolutePath, file.length(), contentBuilder.length());
            // The whole file ends up in memory as one String, so memory use grows with file size
            // whatever the capacity cap.
            return contentBuilder.toString();

        } catch (java.io.IOException e) {
            // 12. 读取失败时记录日志并返回空字符串
            logger.error("getFileContent 读取文件失败，完整路径:[{}]", fileAbsolutePath, e);
            return "";
        }
    }

    /**
     * 删除文件
     */
    @Override
    public boolean deleteFile(String fileAbsolutePath) {
        try {
            // 2. 创建File对象，校验文件有效性
            File file = new File(fileAbsolutePath);

            // 核心校验：文件不存在，直接返回false
            if (!file.exists()) {
                // A file that is already gone returns false, the same as a failed delete.
                logger.warn("deleteFile 文件不存在，完整路径:[{}]", fileAbsolutePath);
                return false;
            }

            // 安全校验：只删除普通文件，避免误删目录
            if (!file.isFile()) {
                // Directories are refused even when empty, because File.delete would otherwise
                // remove an empty directory.
                logger.error("deleteFile 路径非普通文件，拒绝删除（防止误删目录），完整路径:[{}]", fileAbsolutePath);
                return false;
            }

            // 权限校验：无删除权限直接返回
            if (!file.canWrite()) {
                logger.error("deleteFile 文件无写/删除权限，完整路径:[{}]", fileAbsolutePath);
                return false;
            }

            // 3. 执行删除并判断结果
            boolean isDeleted = file.delete();

            // 4. 日志记录（区分成功/失败）
            if (isDeleted) {
                logger.info("deleteFile 文件删除成功，完整路径:[{}]", fileAbsolutePath);
            } else {
                logger.error("deleteFile 文件删除失败（文件被占用/权限不足/磁盘只读），完整路径:[{}]", fileAbsolutePath);
            }

            // False here means File.delete itself refused; the cause is not reported by that call.
            return isDeleted;
        } catch (SecurityException e) {
            // 捕获安全管理器异常（如JVM权限限制）
            logger.error("deleteFile 安全异常，JVM权限管理器拒绝删除文件，完整路径:[{}]", fileAbsolutePath, e);
            return false;
        } catch (Exception e) {
            // 捕获其他未知异常
            logger.error("deleteFile 删除文件发生未知异常，完整路径:[{}]", fileAbsolutePath, e);
            return false;
        }
    }

    /**
     * Opening with append set to false truncates any existing file. Try-with-resources flushes and
     * closes the writer chain after true is chosen, and if that flush fails the catch returns
     * false instead.
     */
    protected boolean writeContentToFile(String fullPath, String content) {
        try (FileOutputStream fos = new FileOutputStream(fullPath, false);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             BufferedWriter writer = new BufferedWriter(osw, BUFFER_SIZE)) {
            writer.write(content);
            // The logged size re-encodes the content to count UTF-8 bytes, so three Chinese
            // characters log as 9.
            logger.info("writeContentToFile 文件写入成功，路径：{}，文件大小：{}字节", fullPath, content.getBytes(StandardCharsets.UTF_8).length);
            return true;
        } catch (Exception e) {
            logger.error("writeContentToFile 写入文件失败，路径：{}", fullPath, e);
            return false;
        }
    }


    /**
     * 创建父目录
     */
    private boolean createParentDir(File file) {
        // getParentFile returns null for a bare name with no separator; then nothing is created
        // and the file is resolved against the working directory.
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // mkdirs creates every missing level in one call, such as the year, month and day
            // folders from the date path.
            boolean mkdirSuccess = parentDir.mkdirs();
            if (!mkdirSuccess) {
                logger.error("saveFileContent 创建父目录失败，路径：{}", parentDir.getAbsolutePath());
                return false;
            }
        }
        return true;
    }
}
