/*
 * Measures a picture's pixel width and height from a src string. The bytes come from one of three
 * places: a base64 data URI, the file storage service when the src carries a file-download or
 * show-picture id, or an http(s) URL. ImageIO then reads the bytes. Also offers a null-or-empty
 * test that accepts any object. The only shared state is the file-id pattern, which is compiled
 * once.
 */
package com.garnedor.document.common.util;

import com.garnedor.document.common.model.DocImageSize;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.garnedor.hussar.support.transdict.service.support.SpringContextUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档数据处理工具
 */
public final class DocumentToolUtils {

    private static final Logger logger = LoggerFactory.getLogger(DocumentToolUtils.class);

    /**
     * 文档内图片地址中的附件id：.../fileDownload?fileId=123 或 .../showPicture?id=123
     */
    private static final Pattern FILE_ID_PATTERN = Pattern.compile("(?:fileDownload\\?fileId|showPicture\\?id)=(\\d+)");

    private DocumentToolUtils() {
    }

    /**
     * 是否为null或空字符串
     */
    public static boolean isNullOrEmptyString(Object value) {
        // Only null and a zero-length CharSequence return true, so other empty values, such as an
        // empty list, count as present.
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    /**
     * 读取图片地址所指图片的尺寸：base64 图片、本系统附件地址或 http(s) 地址
     *
     * @param src 图片地址
     * @return 图片尺寸，无法读取时为null
     */
    public static DocImageSize getImageDimensionBySrc(String src) {
        if (src == null || src.isEmpty()) {
            return null;
        }
        try {
            byte[] data = null;
            // find() searches anywhere in src, so a full URL with a host still matches. For
            // example, "/api/showPicture?id=42" yields group 1 "42".
            Matcher matcher = FILE_ID_PATTERN.matcher(src);
            if (src.startsWith("data:image")) {
                // Everything after the first comma is decoded by the basic decoder. Without a
                // comma, indexOf gives -1 and the whole src is decoded, which throws and is caught
                // below.
                data = Base64.getDecoder().decode(src.substring(src.indexOf(',') + 1));
            } else if (matcher.find()) {
                // A digit run too long for a long throws NumberFormatException, which the catch
                // below turns into null. The storage bean is looked up from the Spring context on
                // every call.
                ApiResponse<byte[]> response = SpringContextUtil.getBeanByClass(OssService.class).backgroundDownload(Long.parseLong(matcher.group(1)));
                data = response == null ? null : response.getData();
            } else if (src.startsWith("http://") || src.startsWith("https://")) {
                URLConnection connection = new URL(src).openConnection();
                // Times are in milliseconds. A connect or read timeout surfaces as an IOException,
                // so the result is null.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    data = in.readAllBytes();
                }
            }
            // A src that matches none of the three branches also reaches here with null data.
            if (data == null) {
                return null;
            }
            // ImageIO.read returns null when no installed reader recognises the bytes, so
            // unsupported formats give null rather than an exception.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? null : new DocImageSize(image.getWidth(), image.getHeight());
        } catch (IOException | RuntimeException e) {
            logger.warn("读取图片尺寸失败，src={}", src, e);
            return null;
        }
    }
}
