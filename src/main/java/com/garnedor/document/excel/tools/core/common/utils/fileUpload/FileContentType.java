/*
 * Collects MIME type strings as constants. Image types and a generic binary type are single
 * strings, while PDF, presentation and word-processing documents are arrays that list alternative
 * MIME names for the same kind of file.
 */
package com.garnedor.document.excel.tools.core.common.utils.fileUpload;

/**
 * 文件内容类型
 */
public class FileContentType {

    /**
     * wmf 格式图片
     */
    public static final String WMF = "image/wmf";
    /**
     * svg
     */
    public static final String SVG = "image/svg+xml";
    /**
     * tiff 格式图片
     */
    public static final String TIFF = "image/tiff";

    /**
     * png 格式图片
     */
    public static final String PNG = "image/png";
    /**
     * jpeg 格式图片
     */
    public static final String JPEG = "image/jpeg";
    /**
     * gif 格式图片
     */
    public static final String GIF = "image/gif";
    /**
     * bmp 格式图片
     */
    public static final String BMP = "image/bmp";
    /**
     * avif 格式图片
     */
    public static final String AVIF = "image/avif";
    /**
     * webp 格式图片
     */
    public static final String WEBP = "image/webp";
    /**
     * icon 格式图片
     */
    public static final String ICON = "image/x-icon";

    /**
     * 不明文件类型
     */
    public static final String OCTET_STREAM = "application/octet-stream";

    /**
     * 文档
     */
    public static final String[] PDF = {"application/pdf", "application/x-pdf"};
    /**
     * Arrays cannot serve as switch case labels, so only the single-string constants can be
     * matched that way, as FileUploadUtil does. These arrays need an equals check on each element
     * instead.
     */
    public static final String[] PPT = {"application/vnd.ms-powerpoint", "application/mspowerpoint", "application/vnd.openxmlformats-officedocument.presentationml.presentation"};
    /**
     * Holds both the legacy and the Office Open XML word-processing types.
     */
    public static final String[] DOC = {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
}
