/*
 * Fills a workbook sheet's row heights and column widths from a LuckySheet sheet. Explicit sizes
 * from the sheet config take priority. Otherwise sizes are derived as differences between
 * consecutive entries of the visible row or column position lists. Rows and columns are handled
 * separately by the same pattern, and each result is assigned to the sheet found by the LuckySheet
 * sheet's index.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.SheetConfig;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @description: 行列转化
 */
@Lazy(false)
@Component(RowColConvertData.convertName)
public class RowColConvertData implements LuckySheetConvertDataVisitor {

    /**
     * Serves as both the Spring bean name and the factory registration key.
     */
    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.rowColData";

    /**
     * 注册 Visitor
     */
    @PostConstruct
    public void register() {

        LuckySheetConvertFactory.register(convertName,this);
    }
    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {

        if (HussarUtils.isEmpty(sheet)){
            return;
        }
        List<Integer> rows = sheet.getVisibledatarow();
        List<Integer> cols = sheet.getVisibledatacolumn();
        SheetConfig config = sheet.getConfig();
        Map<String,Integer> rowLen = new HashMap<>();
        Map<String,Integer> colLen = new HashMap<>();
        // Without a config both maps stay empty, and a config with null rowlen or columnlen yields
        // null, which the checks below treat as empty too.
        if (HussarUtils.isNotEmpty(config)){
            rowLen = config.getRowlen();
            colLen = config.getColumnlen();
        }

        // 获取数据行高
        if (HussarUtils.isNotEmpty(rowLen)){
            // The configured heights are used as they are, keeping the config's keys and turning
            // each integer into an "h" double.
            Map<String, Map<String, Double>> rowData = new LinkedHashMap<>();
            // 获取行高数据
            for (Map.Entry<String,Integer> entry : rowLen.entrySet()){
                Map<String,Double> row = new HashMap<>();
                row.put("h", (double) entry.getValue());

                rowData.put(entry.getKey(),row);
            }
            ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex()).setRowData(rowData);
        }else if (HussarUtils.isNotEmpty(rows)){
            Map<String,Map<String,Double>> rowData = new LinkedHashMap<>();
            // With n positions the loop yields n-1 rows, and a single position yields an empty
            // map. For example, [20, 40, 65] gives row "0" with h 20 and row "1" with h 25.
            for (int i = 0; i < rows.size() - 1; i++) {
                Map<String,Double> row = new HashMap<>();
                // 第index行的高度 = 第 index + 1 行距离 canvasDiv 的 top 高度 - 第 index 行距离 canvasDiv 的 top 高度
                row.put("h",( (double) rows.get(i + 1) - rows.get(i)));
                // Derived keys are zero-based index strings, unlike the config branch, which keeps
                // whatever keys the config has.
                rowData.put(String.valueOf(i), row);
            }
            ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex()).setRowData(rowData);
        }

        // 列宽
        // 获取数据列宽
        if (HussarUtils.isNotEmpty(colLen)){
            // Same rule as for rows: configured widths win and become "w" doubles under their
            // original keys.
            Map<String, Map<String, Double>> columnData = new LinkedHashMap<>();
            // 获取列宽数据
            for (Map.Entry<String,Integer> entry : colLen.entrySet()){
                Map<String,Double> column = new HashMap<>();
                column.put("w", (double) entry.getValue());

                columnData.put(entry.getKey(),column);
            }
            ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex()).setColumnData(columnData);
        }else if (HussarUtils.isNotEmpty(cols)){
            Map<String, Map<String, Double>> columnData = new LinkedHashMap<>();
            // Works like rows: [0, 73, 150] gives column "0" with w 73 and column "1" with w 77,
            // and no columns at all if fewer than two positions exist.
            for (int i = 0; i < cols.size() - 1; i++) {
                Map<String,Double> column = new HashMap<>();
                // 第index列的宽度 = 第 index + 1 列距离 canvasDiv 的 left 距离 - 第 index 列距离 canvasDiv 的 left 距离
                column.put("w",( (double) cols.get(i + 1) - cols.get(i)));
                columnData.put(String.valueOf(i), column);
            }
            ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex()).setColumnData(columnData);
        }
    }
}
