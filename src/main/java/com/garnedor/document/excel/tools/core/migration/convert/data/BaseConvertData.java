/*
 * Turns a LuckySheet's sheet-level settings into a new IWorksheetDataVo and stores it in the
 * workbook held by the shared context. At startup @PostConstruct registers the bean with
 * LuckySheetConvertFactory under convertName, and @Lazy(false) makes Spring create the bean
 * eagerly so that registration takes place. The worksheet is keyed by the sheet's index both in
 * the sheets map and in sheetOrder, and CellConvertData later fetches it by that index, so this
 * converter must run before it.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.garnedor.document.excel.tools.core.common.constants.CommonConstants;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 表格设置
 * </p>
 */
@Lazy(value = false)
@Component("com.garnedor.document.excel.tools.core.migration.convert.data.baseData")
public class BaseConvertData implements LuckySheetConvertDataVisitor {

    /**
     * Same string as the Spring bean name, so the container and the factory share one key.
     */
    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.baseData";

    @PostConstruct
    public void register() {
        LuckySheetConvertFactory.register(convertName, this);
    }

    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {
        // A missing sheet adds nothing, leaving the workbook's sheets and sheetOrder unchanged.
        if (HussarUtils.isEmpty(sheet)) {
            return;
        }
        IWorksheetDataVo worksheetDataVo = new IWorksheetDataVo();
        String index = sheet.getIndex();
        worksheetDataVo.setId(index);
        worksheetDataVo.setName(sheet.getName());
        worksheetDataVo.setRowCount(sheet.getRow());
        worksheetDataVo.setColumnCount(sheet.getColumn());
        int hide = sheet.getHide();
        // Only a hide value of exactly 1 maps to hidden 1; 0, 2 or any other value yields 0.
        worksheetDataVo.setHidden(HussarUtils.isNotEmpty(hide) && hide == CommonConstants.I_1 ? CommonConstants.I_1 : CommonConstants.I_0);
        float zoomRatio = sheet.getZoomRatio();
        // Falls back to a ratio of 1 when HussarUtils.isNotEmpty rejects the zoom value.
        worksheetDataVo.setZoomRatio(HussarUtils.isNotEmpty(zoomRatio) ? zoomRatio : CommonConstants.I_1);
        worksheetDataVo.setDefaultRowHeight(sheet.getDefaultRowHeight());
        worksheetDataVo.setDefaultColumnWidth(sheet.getDefaultColWidth());
        worksheetDataVo.setRowHeader(getRowHeader());
        worksheetDataVo.setColumnHeader(getColumnHeader());

        // The map entry and the order entry use the same index, keeping the two aligned; put
        // replaces any worksheet already stored under that index.
        ctx.getWorkbookDataVo().getSheets().put(index, worksheetDataVo);
        ctx.getWorkbookDataVo().getSheetOrder().add(index);
    }

    /**
     * 获取行头
     *
     * @return 行头
     */
    private Map<String, Integer> getRowHeader() {
        // Fixed row header width of 40, independent of the sheet; a fresh map per call so
        // worksheets never share one instance.
        Map<String, Integer> rowHeader = new HashMap<>();
        rowHeader.put("width", 40);
        return rowHeader;
    }

    /**
     * 获取列头
     *
     * @return 列头
     */
    private Map<String, Integer> getColumnHeader() {
        // Fixed column header height of 20, built as a new map for each worksheet.
        Map<String, Integer> columnHeader = new HashMap<>();
        columnHeader.put("height", 20);
        return columnHeader;
    }
}
