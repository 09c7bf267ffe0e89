/*
 * File helpers for document import and export: joining paths with forward slashes, reading JSON
 * arrays or objects from files with fastjson, writing JSON or bytes into directories created as
 * needed, and wrapping a local file as a MultipartFile. Read and write failures are rethrown as
 * HussarException with the file path, while reading a missing file gives null.
 */
package com.garnedor.document.common.util;

import com.alibaba.fastjson.JSON;
import com.garnedor.hussar.support.exception.HussarException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 文档导入导出用的文件工具：路径拼接、JSON 文件读写、附件文件读写
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 以 "/" 拼接路径，统一分隔符并合并重复的分隔符，空段忽略
     */
    public static String posixPath(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (path.length() > 0) {
                path.append('/');
            }
            // Backslashes become slashes in each part before joining, e.g. parts "a\b/" and
            // "/c.png" build "a/b///c.png".
            path.append(part.replace('\\', '/'));
        }
        // Runs of slashes collapse to one, turning "a/b///c.png" into "a/b/c.png"; a leading slash
        // is kept.
        String result = path.toString().replaceAll("/{2,}", "/");
        // A trailing slash is cut unless the whole path is "/"; with no non-empty parts the result
        // is empty.
        return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * 读取 JSON 数组文件，文件不存在时为null
     */
    public static <T> List<T> readFileToArray(String filePath, Class<T> clazz) {
        String json = readFileToString(filePath);
        return json == null ? null : JSON.parseArray(json, clazz);
    }

    /**
     * 读取 JSON 对象文件，文件不存在时为null
     */
    public static <T> T readFileToObject(String filePath, Class<T> clazz) {
        String json = readFileToString(filePath);
        return json == null ? null : JSON.parseObject(json, clazz);
    }

    /**
     * 把 JSON 文本写入目录下的文件，目录不存在时创建
     */
    public static void writeJsonToFile(String json, String dirPath, String fileName) {
        // A null json writes an empty file rather than failing.
        writeFileToFileFolder(json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8), dirPath, fileName);
    }

    /**
     * 把文件内容写入目录下的文件，目录不存在时创建
     */
    public static void writeFileToFileFolder(byte[] data, String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        try {
            // The parent of the combined path is created, so a fileName such as "img/a.png" also
            // creates the img folder; an existing file is overwritten.
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), data == null ? new byte[0] : data);
        } catch (IOException e) {
            throw new HussarException("写入文件失败：" + file.getPath(), e);
        }
    }

    /**
     * 把本地文件转为 MultipartFile
     *
     * @param file     文件
     * @param fileType 文件类型（扩展名）
     */
    public static MultipartFile convertFileToMultipartFile(File file, String fileType) {
        try {
            // The part name is always "file" and the content type comes from fileType, not the
            // file's own name; the whole file is read into memory.
            return new ByteArrayMultipartFile("file", file.getName(),
                    DocumentCommonUtil.getContentTypeByFileType(fileType), Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new HussarException("读取文件失败：" + file.getPath(), e);
        }
    }

    private static String readFileToString(String filePath) {
        File file = new File(filePath);
        // A missing path or a directory returns null instead of throwing.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new HussarException("读取文件失败：" + filePath, e);
        }
    }
}
