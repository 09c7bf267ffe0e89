/*
 * Fetches a remote file over HTTP and returns its content either as a data-URI base64 string or as
 * raw bytes, together with a local path built from the URL. FileDownloader reads the request map
 * and picks one of three naming rules to build that path. It then passes the URL, path and output
 * type to downloadFile, which reads the whole body into memory. The path is only used to label the
 * result and to pick the MIME type through detectMimeType; no file is written here. A failed
 * download returns a result with an empty path and with both base64 and bytes null.
 */
package com.garnedor.document.excel.tools.core.common.utils.offLine;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description 服务器调用离线下载
 */
public class DownloadUtil {
    private static final Logger logger = LoggerFactory.getLogger(DownloadUtil.class);

    /**
     * Holds the outcome of one download: on success exactly one of base64 or bytes is set, and
     * after a failed download both are null.
     */
    public static class DownloadResult {
        private Path filePath;
        private String base64;
        private byte[] bytes;

        public DownloadResult(Path filePath, String base64) {
            this.filePath = filePath;
            this.base64 = base64;
            this.bytes = null;
        }

        public DownloadResult(Path filePath, byte[] bytes) {
            this.filePath = filePath;
            this.base64 = null;
            this.bytes = bytes;
        }

        public Path getFilePath() {
            return filePath;
        }

        public String getBase64() {
            return base64;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    /**
     * Requires filePath, pathDirectory and localDirectory in param, and a missing one throws
     * NullPointerException from toString; outputType is optional and defaults to an empty string,
     * which yields bytes.
     */
    public static DownloadResult FileDownloader(Map<String, Object> param) {
        String fileUrl = param.get("filePath").toString();
        String pathDirectory = param.get("pathDirectory").toString();
        String outputType = param.get("outputType") != null ? param.get("outputType").toString() : "";

        if (fileUrl.contains(pathDirectory)) {

            // split treats pathDirectory as a regular expression, and parts[1] is the text after
            // its first match; substring(1) drops the separator that follows it, so
            // .../uploads/a/b.png with pathDirectory uploads gives afterUploads a/b.png.
            String[] parts = fileUrl.split(pathDirectory);
            String afterUploads = parts[1].substring(1);

            List<String> nameParts = Arrays.asList(afterUploads.split("/"));
            // 将目录和文件名拆分处理 加上文件名
            String fileName = nameParts.get(0);
            // 如果之前上传传过来的就是带路径的自带上级目录
            String localDirectory = param.get("localDirectory").toString() + pathDirectory + "/";
            // With two or more segments the first becomes a subdirectory and the second the file
            // name, so a/b.png maps to localDirectory + uploads/a/ + b.png; segments after the
            // second are not used.
            if (nameParts.size() > 1) {
                localDirectory += nameParts.get(0) + "/";
                fileName = nameParts.get(1);
            }
            Path targetPath = Paths.get(localDirectory, fileName);
            // 下载文件
            logger.error("离线下载-基础路径{}", targetPath);

            return downloadFile(fileUrl, targetPath, outputType);
        } else if (fileUrl.contains("reportImg")) {

            // 找到最后一个斜杠的位置（排除末尾斜杠）
            int endIndex = fileUrl.endsWith("/") ? fileUrl.length() - 1 : fileUrl.length();
            // Searching back from endIndex - 1 skips a trailing slash, so both .../reportImg/x.jpg
            // and .../reportImg/x.jpg/ yield the name x.jpg.
            int lastSlashIndex = fileUrl.lastIndexOf('/', endIndex - 1);

            // 提取最后一段作为文件名
            String fileName = fileUrl.substring(lastSlashIndex + 1, endIndex);
            String localDirectory =  param.get("localDirectory").toString() + "/";
            Path targetPath = Paths.get(localDirectory, fileName);
            logger.error("离线下载-基础路径{}", targetPath);
            return downloadFile(fileUrl, targetPath, outputType);
        } else {

            // All other URLs get a random 32-character id with a .png extension, which also makes
            // the extension fallback in detectMimeType report image/png.
            String fileName = IdWorker.get32UUID() + ".png";
            String localDirectory =  param.get("localDirectory").toString() + "/";
            Path targetPath = Paths.get(localDirectory, fileName);
            return downloadFile(fileUrl, targetPath, outputType);
        }
    }

    /**
     * 下载文件的核心方法
     * @param fileUrl        远程文件地址
     * @param targetPath     保存目标路径
     * @param outputType     输出类型（"base64" 表示返回base64字符串）
     * @return DownloadResult 包含文件路径和base64字符串或字节数组
     */
    public static DownloadResult downloadFile(String fileUrl, Path targetPath, String outputType) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            // 1. 创建URL对象并建立连接
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Each timeout is 5000 ms; a slow server raises an IOException, which the catch below
            // turns into the empty result.
            connection.setConnectTimeout(5000); // 连接超时5秒
            connection.setReadTimeout(5000);    // 读取超时5秒

            // 2. 获取输入流
            inputStream = connection.getInputStream();

            // 3. 读取文件内容到字节数组
            byte[] chunk = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1, so the entire response is held in
            // memory before any output is built.
            while ((bytesRead = inputStream.read(chunk)) != -1) {
                byteArrayOutputStream.write(chunk, 0, bytesRead);
            }

            // 关闭输入流
            inputStream.close();
            // 4. 根据输出类型处理结果
            if ("base64".equalsIgnoreCase(outputType)) {
                // 生成base64字符串
                String base64String = Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
                logger.error("离线下载-base64{}", base64String);
                        // 根据文件路径检测MIME类型
                        String mimeType = detectMimeType(targetPath);
                        // Builds a data URI, for example data:image/png;base64, followed by the
                        // encoded body.
                        String base64WithPrefix = "data:" + mimeType + ";base64," + base64String;
                        return new DownloadResult(targetPath, base64WithPrefix);
            } else {
                // 返回字节数组
                byte[] data = byteArrayOutputStream.toByteArray();
                // Any outputType other than base64, compared ignoring case, returns the raw bytes.
                return new DownloadResult(targetPath, data);
            }

        } catch (IOException e) {
            e.printStackTrace();
            logger.error("离线下载 error{}", e.getMessage());
            // Reached on connection errors, timeouts and HTTP error statuses, because
            // getInputStream throws IOException for those; the (String) cast picks one of the two
            // constructors, since null alone would match both.
            return new DownloadResult(Paths.get(""), (String) null);
        } finally {
            // 关闭所有资源（避免资源泄露）
            try {
                // Runs on every path; inputStream may already have been closed on the success
                // path, and both references stay null if the failure came before they were
                // assigned.
                if (inputStream != null) inputStream.close();
                if (connection != null) connection.disconnect();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据文件路径检测MIME类型
     * @param filePath 文件路径
     * @return MIME类型字符串
     */
    private static String detectMimeType(Path filePath) {
        // Asks the platform detector first; if it returns null or throws, the lower-cased file
        // name extension decides, so photo.JPG gives image/jpeg and an unknown extension gives
        // application/octet-stream.
        try {
            // 使用Files.probeContentType检测MIME类型
            String contentType = Files.probeContentType(filePath);
            if (contentType != null) {
                return contentType;
            }
        } catch (IOException e) {
            logger.warn("无法自动检测MIME类型", e);
        }

        // 如果自动检测失败，根据文件扩展名推断
        String fileName = filePath.getFileName().toString().toLowerCase();
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".bmp")) {
            return "image/bmp";
        } else if (fileName.endsWith(".webp")) {
            return "image/webp";
        } else {
            // 默认类型
            return "application/octet-stream";
        }
    }

}
