/*
 * Resolves an image source into raw bytes and a lower-case type name for embedding. handleImgSrc
 * decodes data URLs directly and takes the type from their header. Other sources are fetched
 * through encodeImageToBytes, with reqURL put in front of paths that start with "/". toImageUrl
 * accepts only http and https. Fetch failures are logged and leave the bytes null instead of
 * throwing.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理excel内嵌图片地址，转化为文件流数据，同时获取到图片类型
 */
public class ImgSrcHelper {
    private static final Logger logger = LoggerFactory.getLogger(ImgSrcHelper.class);
    public static JSONObject handleImgSrc(String src,String reqURL) {
        String base64Encoder = "";
        // "png" is the type used whenever no extension or header type can be taken from src.
        String picType = "png";
        byte[] imageBytes = null;
        // Any src that contains "base64" takes this branch. For example,
        // "data:image/jpeg;base64,..." gives the type "jpeg" and decodes everything after the
        // first comma.
        if (src.contains("base64")){// 若图片地址是base64
            base64Encoder = src.substring(src.indexOf(",") + 1);
            picType = src.substring(0,src.indexOf(",")).replace("data:image/","").replace(";base64","");
            // 使用 Base64.Decoder 将 base64Encoder 转换为字节数组
            imageBytes = Base64.getDecoder().decode(base64Encoder);
        }else{// 若图片地址是imgUrl
            // srcFlag needs a dot that is not the last character. The extension is everything
            // after the last dot, so "/img/a.JPG" gives "JPG".
            boolean srcFlag = src.contains(".") && src.lastIndexOf(".") < src.length()-1;
            if (src.startsWith("/")){
                // A "/" path with an empty reqURL is not fetched, so the result has null bytes and
                // the type "png".
                if (ObjectUtils.isNotEmpty(reqURL)){
                    imageBytes = encodeImageToBytes(reqURL+src);
                    if (srcFlag){
                        picType = src.substring(src.lastIndexOf(".")+1);
                    }
                }
            }else{
                imageBytes = encodeImageToBytes(src);
                if (srcFlag){
                    picType = src.substring(src.lastIndexOf(".")+1);
                }
            }
        }
        // Locale.ROOT makes the lowercasing independent of the default locale, so "JPG" always
        // becomes "jpg".
        picType = picType.toLowerCase(Locale.ROOT);
        JSONObject resObj = new JSONObject();
        resObj.put("picType",picType);
        resObj.put("imgBytes",imageBytes);
        return resObj;
    }

    /**
     * Reads the whole response in 1 KB chunks into memory. Any exception is logged and null is
     * returned, and both streams are closed in the finally block either way.
     */
    public static byte[] encodeImageToBytes(String imageUrl) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] imageBytes = null;
        try {
            URL url = toImageUrl(imageUrl);
            inputStream = url.openStream();
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            imageBytes = outputStream.toByteArray();
        } catch (Exception e) {
            logger.error("图片转换异常：{} imageUrl", imageUrl+"errorMsg"+e.getMessage());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                logger.error("图片转换流关闭：{}", e.getMessage());
            }
        }
        return imageBytes;
    }

    /**
     * Only http and https URLs pass. Any other scheme, such as file, throws MalformedURLException,
     * which both callers catch and log.
     */
    private static URL toImageUrl(String imageUrl) throws MalformedURLException {
        URL url = new URL(imageUrl);
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("unsupported protocol: " + protocol);
        }
        return url;
    }

    /**
     * Fetches like encodeImageToBytes but also returns Base64 text. On failure, "base64String" is
     * empty and "byteArr" is null.
     */
    public JSONObject encodeImage(String imageUrl) {
        String base64String = "";
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        byte[] imageBytes = null;
        try {
            URL url = toImageUrl(imageUrl);
            inputStream = url.openStream();

            // Reading the image into a byte array
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            imageBytes = outputStream.toByteArray();
            base64String = Base64.getEncoder().encodeToString(imageBytes);
        } catch (Exception e) {
            logger.error("encodeImage 图片转换异常：{} imageUrl", imageUrl+"errorMsg"+e.getMessage());
        } finally {
            // Closing streams
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                logger.error(" encodeImage 图片转换流关闭：{}", e.getMessage());
            }
        }
        JSONObject res = new JSONObject();
        res.put("base64String",base64String);
        res.put("byteArr",imageBytes);
        return res;
    }
}
