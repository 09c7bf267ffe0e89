package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTSheetView;

/**
 * 复制工作表显示比例的处理器。
 */
public class CopyZoomProcessor {
    /**
     * 复制源工作表的缩放比例到目标工作表。
     *
     * @param srcSheet  源工作表，从中获取缩放比例。
     * @param destSheet 目标工作表，将缩放比例应用于此工作表。
     */
    public static void copyZoom(XSSFSheet srcSheet, XSSFSheet destSheet){
        // 从源工作表的工作视图中获取缩放比例
        CTSheetView ctSheetView = srcSheet.getCTWorksheet().getSheetViews().getSheetViewArray(0);
        // 将缩放比例应用到目标工作表
        destSheet.setZoom((int)(ctSheetView.getZoomScale()));
    }
}
