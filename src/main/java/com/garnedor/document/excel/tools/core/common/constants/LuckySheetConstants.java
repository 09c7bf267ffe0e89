/*
 * Key names for the sections of sheet data (base data, cell data, merges, borders, row and column
 * data, images), plus the package prefix for data conversion classes.
 */
package com.garnedor.document.excel.tools.core.common.constants;

/**
 * The package prefix ends with a dot, so a simple class name can be appended to form a fully
 * qualified name.
 */
public class LuckySheetConstants {


    /**
     * 数据转换类所在包名前缀
     */
    public static final String LUCKY_SHEET_PACKAGE_PREFIX = "com.garnedor.document.excel.tools.core.migration.convert.data.";


    /**
     * baseData
     */
    public static final String BASE_DATA = "baseData";

    /**
     * celldata
     */
    public static final String CELL_DATA = "celldata";

    /**
     * mergedata
     */
    public static final String MERGE_DATA = "mergedata";

    /**
     * borderInfo
     */
    public static final String BORDER = "borderInfo";

    /**
     * rowColData
     */
    public static final String ROW_COL_DATA = "rowColData";

    /**
     * imageData
     */
    public static final String IMAGE_DATA = "imageData";

}
