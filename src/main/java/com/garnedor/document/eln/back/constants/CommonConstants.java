/*
 * Shared defaults, including report column width of 88, row height of 25, version string, and a
 * text line type for multiple images.
 */
package com.garnedor.document.eln.back.constants;

/**
 * 常用常量
 *
 */
public class CommonConstants {
    public static final double DEFAULT_COL_WEIGHT_REPORT = 88D;
    public static final double DEFAULT_ROW_HEIGHT = 25D;

    public static final String DEFAULT_RICH_TEXT_CELL_IMAGE_ID = "";
    public static final String DEFAULT_VERSION = "0.7.0";
    public static final String DEFAULT_LANGUAGE = "";
    public static final String DEFAULT_MULTI_IMG_LINE_TYPE = "text";
    public static final int I_1 = 1;
}
