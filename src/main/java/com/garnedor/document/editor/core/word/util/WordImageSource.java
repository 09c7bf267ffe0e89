package com.garnedor.document.editor.core.word.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.oss.api.service.OssService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Reads the picture behind an image node's src, and the size its transform gives. A src is either
 * a data URI or a link to a stored file ("...fileDownload?fileId=N", "...showPicture?id=N"),
 * whose bytes come from the platform's file storage.
 */
public final class WordImageSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordImageSource.class);

    private static final Pattern FILE_ID = Pattern.compile("(?:fileDownload\\?fileId|showPicture\\?id)=(\\d+)");

    /** Screen pictures are measured at 96 pixels an inch. */
    private static final double CM_PER_PX = 2.54 / 96;

    private WordImageSource() {
    }

    /**
     * @return the picture bytes, or null when the src names none that can be read
     */
    public static byte[] load(String src) {
        if (src == null || src.trim().isEmpty()) {
            return null;
        }
        if (src.startsWith("data:")) {
            int comma = src.indexOf(',');
            if (comma < 0 || !src.substring(0, comma).endsWith(";base64")) {
                return null;
            }
            try {
                return Base64.getMimeDecoder().decode(src.substring(comma + 1));
            } catch (IllegalArgumentException e) {
                LOGGER.warn("图片 data URI 无法解码");
                return null;
            }
        }
        Matcher matcher = FILE_ID.matcher(src);
        if (!matcher.find()) {
            LOGGER.warn("无法读取的图片地址：{}", src);
            return null;
        }
        ApplicationContext context = WordSpringUtil.getApplicationContext();
        OssService ossService = context == null ? null : context.getBeanProvider(OssService.class).getIfAvailable();
        if (ossService == null) {
            LOGGER.warn("没有文件服务，无法读取图片：{}", src);
            return null;
        }
        ApiResponse<byte[]> response = ossService.backgroundDownload(Long.valueOf(matcher.group(1)));
        return response != null && response.isSuccess() ? response.getData() : null;
    }

    /**
     * @return width and height in pixels, or null when the bytes are no picture ImageIO reads
     */
    public static int[] pixelSize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? null : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return null;
        }
    }

    public static double pxToCm(double px) {
        return Math.round(px * CM_PER_PX * 100) / 100.0;
    }

    /**
     * The transform attribute holds the shown size in centimetres, as a JSON string or object.
     */
    public static JSONObject transformOf(JSONObject attrs) {
        Object transform = attrs == null ? null : attrs.get("transform");
        if (transform instanceof JSONObject) {
            return (JSONObject) transform;
        }
        if (transform instanceof String && !((String) transform).trim().isEmpty()) {
            try {
                JSONObject parsed = JSON.parseObject((String) transform);
                return parsed == null ? new JSONObject() : parsed;
            } catch (RuntimeException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }
}
