package com.garnedor.document.excel.tools.core.common.constants;

/**
 * 图片格式
 */
public class ImgFormatConstants {
    /**
     * png格式
     */
    public static final String PNG_IMG_FORMAT = "png";

    /**
     * svg格式
     */
    public static final String SVG_IMG_FORMAT = "svg";
}
