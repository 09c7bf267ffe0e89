/*
 * Fixed thresholds for shrinking uploaded report images; there are no setters, so every instance
 * carries the same values.
 */
package com.garnedor.document.excel.tools.core.common.utils.fileUpload;

/**
 * 报表图片压缩配置
 * <p>
 * 超过 compressMaximum 字节的图片按 compressQuality 起始质量压缩，尺寸不超过 defaultWidth × defaultHeight。
 */
public class ReportToolImageCompressConfig {

    /**
     * 不压缩的最大字节数（1 MB）
     */
    private int compressMaximum = 1024 * 1024;

    /**
     * 压缩的起始质量
     */
    private float compressQuality = 0.8f;

    /**
     * 压缩后的最大宽度（像素）
     */
    private int defaultWidth = 1920;

    /**
     * 压缩后的最大高度（像素）
     */
    private int defaultHeight = 1080;

    /**
     * Returns 1,048,576, from 1024 * 1024.
     */
    public int getCompressMaximum() {
        return compressMaximum;
    }

    public float getCompressQuality() {
        return compressQuality;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    /**
     * Together with the width of 1920, this bounds images to a 16:9 box of 1920 by 1080 pixels.
     */
    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String abstract_(String s) {
        return s;
    }
}
