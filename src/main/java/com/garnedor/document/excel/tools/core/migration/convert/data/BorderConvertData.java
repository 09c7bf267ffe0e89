/*
 * Precomputes border information for every cell of a sheet and stores it in the context, where
 * CellConvertData reads it with a key built as row + "_" + column to build each cell's style. The
 * sheet's cell list is arranged into rows ordered by row number, each sorted by column, and passed
 * with the border config and the whole sheet area to BorderComputeUtil. The bean registers itself
 * with LuckySheetConvertFactory at startup under convertName.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.document.excel.tools.core.migration.model.MiddleCellBorder;
import com.garnedor.document.excel.tools.core.migration.utils.BorderComputeUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 边线转换
 * </p>
 */
@Lazy(value = false)
@Component("com.garnedor.document.excel.tools.core.migration.convert.data.borderInfo")
public class BorderConvertData implements LuckySheetConvertDataVisitor {

    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.borderInfo";


    @PostConstruct
    public void register() {
        LuckySheetConvertFactory.register(convertName, this);
    }

    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {
        // Reset before any early return so every path leaves a non-null, possibly empty map;
        // CellConvertData calls get on it directly, and no earlier sheet's borders are carried
        // over.
        ctx.setBorderInfoRange(new HashMap<>());
        if (HussarUtils.isEmpty(sheet) || HussarUtils.isEmpty(sheet.getConfig())) {
            return;
        }
        List<BorderInfo> borderInfo = sheet.getConfig().getBorderInfo();
        if (HussarUtils.isEmpty(borderInfo)) {
            return;
        }
        // convertTo2DList gives null for an empty cell list, so BorderComputeUtil may receive null
        // data while border info exists.
        List<List<CellData>> data = convertTo2DList(sheet.getCelldata());
        // Bounds are last indexes, not counts: a sheet with row 100 and column 26 is passed as
        // rows 0 to 99 and columns 0 to 25.
        Map<String, MiddleCellBorder> borderComputeRange = BorderComputeUtil.getBorderInfoComputeRange(0, sheet.getRow() - 1, 0, sheet.getColumn() - 1, borderInfo, data, sheet.getConfig());
        ctx.setBorderInfoRange(borderComputeRange);
    }


    /**
     * 按行转换为二维列表
     *
     * @param cellDataList 原始单元格数据
     * @return 按行、列排序后的单元格数据
     */
    private List<List<CellData>> convertTo2DList(List<CellData> cellDataList) {
        // The result is dense by order, not indexed by row number: cells only in rows 2 and 5 give
        // a two-element list, so a list position does not equal the row number and empty rows
        // leave no gaps. The per-row lists sorted in place are new lists built by groupingBy, not
        // the sheet's own list.
        if (HussarUtils.isEmpty(cellDataList)) {
            return null;
        }
        // 按 r 分组
        Map<Integer, List<CellData>> groupedByRow = cellDataList.stream()
                .collect(Collectors.groupingBy(CellData::getR));

        // 按 r 排序，并转换成二维列表
        return groupedByRow.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(Map.Entry::getValue)
                .peek(row -> row.sort(Comparator.comparingInt(CellData::getC)))
                .collect(Collectors.toList());
    }
}
