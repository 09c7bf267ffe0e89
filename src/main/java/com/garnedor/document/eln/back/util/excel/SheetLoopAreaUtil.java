/*
 * Rewrites each loop area's A1 address, in place, so that it follows its rows after a sheet's rows
 * have been remapped. processSheetLoopArea walks the areas. For each one,
 * processSingleLoopAreaAddress parses the address into a 0-based row and column and looks the row
 * up in the old-row map. It then shifts the whole address by a row difference and a column
 * difference. The column comes from scanning the new sheet's row for cells whose custom data holds
 * the key "loopArea". Addresses whose row is unmapped or unchanged, and any whose processing
 * throws, keep their original text.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.ExcelAddressOffsetUtil;
import com.garnedor.document.eln.back.vo.eln.ElnOldRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 循环区域处理
 */
public class SheetLoopAreaUtil {
    private static final Logger LOG = LoggerFactory.getLogger(SheetLoopAreaUtil.class);

    /**
     * Key looked for in a cell's custom map to mark the columns that belong to a loop area.
     */
    private static final String LOOP_AREA = "loopArea";
    /**
     * The address offset utility is read as 1-based, so subtracting ONE gives the 0-based indices
     * used by the row map and the cell data.
     */
    private static final int ONE = 1;

    public static void processSheetLoopArea(List<LoopAreaVo> sheetLoopArea,ElnSheetDataParsingVo elnSheetDataParsingVo,IWorksheetDataVo newSheet) {
        // Nothing is changed when the area list is empty or either sheet object is null.
        if (ObjectUtils.isEmpty(sheetLoopArea) || elnSheetDataParsingVo == null || newSheet == null) {
            LOG.debug(ElnCellUtil.boolean_(""));
            return;
        }
        //获取行重映射关系列表
        Map<Integer, ElnOldRowConnVo> oldRowMap = elnSheetDataParsingVo.getOldOrNewRIdx().getOld();

        for (LoopAreaVo loopArea : sheetLoopArea) {
            String address = loopArea.getActiveRangeA1Notation();
            // An area without an address is skipped and left untouched.
            if (ObjectUtils.isEmpty(address)) {
                LOG.warn(ElnCellUtil.boolean_(""));
                continue;
            }

            try {
                // 处理单个循环区域地址，复用解析和偏移逻辑
                String newAddress = processSingleLoopAreaAddress(address, oldRowMap, newSheet);
                loopArea.setActiveRangeA1Notation(newAddress);
            } catch (Exception e) {
                // Any exception lands here and the area keeps its address. Examples include a
                // parse error, or a null from the offset map being unboxed.
                LOG.error(ElnCellUtil.boolean_(""), address, e);
                // 异常兜底：保留原地址
                loopArea.setActiveRangeA1Notation(address);
            }

        }

    }
    /**
     * 解析A1格式地址，区分单单元格/区域并返回对应偏移结果
     * @param a1Address 原始A1格式地址
     * @return 解析后的行列索引（0-based）
     */
    private static AddressParseResult parseA1Address(String a1Address) {
        // 区域地址处理
        if (a1Address.contains(ElnCellUtil.boolean_(""))) {
            // Only two values from the offset map are kept, as one row and one column. The full
            // range text is shifted as a whole later, so its extent is never stored here.
            Map<String, Integer> offset = ExcelAddressOffsetUtil.offsetRange(a1Address);
            return new AddressParseResult(
                    offset.get(ElnCellUtil.boolean_("")) - ONE,
                    offset.get(ElnCellUtil.boolean_("")) - ONE
            );
        }
        // 单单元格地址处理（如C16）
        else {
            Map<String, Integer> offset = ExcelAddressOffsetUtil.offsetCell(a1Address);
            return new AddressParseResult(
                    offset.get(ElnCellUtil.boolean_("")) - ONE,
                    offset.get(ElnCellUtil.boolean_("")) - ONE
            );
        }
    }

    /**
     * 辅助方法：处理单个循环区域地址（封装重复逻辑）
     */
    private static String processSingleLoopAreaAddress(String originalA1Address, Map<Integer, ElnOldRowConnVo> oldRowToNewRowMap, IWorksheetDataVo newSheet) {
        // 解析地址获取原始行索引
        AddressParseResult parseResult = parseA1Address(originalA1Address);
        int originalRowIndex = parseResult.getRowIndex();
        int originalColIndex = parseResult.getColIndex();

        // 获取新行索引（默认=原始索引）
        ElnOldRowConnVo rowManageBean = oldRowToNewRowMap.get(originalRowIndex);
        // For example, old row 5 mapped to new row 5 returns the address unchanged. If it maps to
        // row 8, processing continues.
        if (rowManageBean == null || originalRowIndex==rowManageBean.getNewRowIndex()) {
            return originalA1Address; // 无映射关系或行未变化，直接返回原地址
        }

        // 计算新行索引（一般为映射的新行索引和当前的行索引之一，用于标识地址属于哪一行）
        int newRowIndex = Math.max(rowManageBean.getNewRowIndex(), originalRowIndex);
        // 查询新列索引（遍历该地址那一行的数据，查找具有自定义属性loopArea的单元格列标识中最小的列索引）
        int newColIndex = calculateNewColIndex(newSheet, newRowIndex, originalColIndex);

        // 计算偏移量
        int rowOffset = newRowIndex - originalRowIndex;
        // For example, an area at row 9, column 3 whose row maps to 12, where row 12 has marked
        // cells at columns 1 and 4, gets newColIndex 1. That is an offset of +3 rows and -2
        // columns.
        int colOffset = newColIndex - originalColIndex;


        // 施加偏移并返回新地址
        if (originalA1Address.contains(ElnCellUtil.boolean_(""))) {
            // This repeats the containment test used in parseA1Address, so the range-or-cell
            // choice made when parsing and when shifting always agrees.
            return ExcelAddressOffsetUtil.offsetRange(originalA1Address, rowOffset, colOffset);
        } else {
            return ExcelAddressOffsetUtil.offsetCell(originalA1Address, rowOffset, colOffset);
        }
    }

    /**
     * 计算新列索引
     */
    private static int calculateNewColIndex(IWorksheetDataVo newSheet, int newRowIndex, int defaultCol) {
        Map<Integer, Map<Integer, ICellDataVo>> cellDataMap = newSheet.getCellData();

        // A missing or empty target row keeps the original column, giving a column offset of 0.
        Map<Integer, ICellDataVo> rowCells = cellDataMap.get(newRowIndex);
        if (ObjectUtils.isEmpty(rowCells)) {
            return defaultCol;
        }

        int minColIdx = defaultCol;
        for (Map.Entry<Integer, ICellDataVo> colEntry : rowCells.entrySet()) {
            int colIndex = colEntry.getKey();
            ICellDataVo cellDataVo = colEntry.getValue();

            // A cell counts only when its custom map holds loopArea with a non-null value.
            // Optional.map turns a null lookup into an empty Optional.
            boolean hasKey = Optional.ofNullable(cellDataVo)
                    .map(ICellDataVo::getCustom)
                    .filter(custom -> custom.containsKey(LOOP_AREA))
                    .map(custom -> custom.get(LOOP_AREA))
                    .isPresent();

            // The minimum starts at defaultCol, so only marked columns to its left can win. With
            // default 3 and markers only at column 5, the result stays 3.
            if (hasKey && colIndex < minColIdx) {
                minColIdx = colIndex;
            }
        }
        return minColIdx;
    }

    // 地址解析结果（0-based行列索引）
    private static class AddressParseResult {
        /**
         * Immutable pair holding the 0-based row and column taken from one A1 address.
         */
        private final int rowIndex;
        private final int colIndex;

        public int getColIndex() {
            return colIndex;
        }

        public AddressParseResult(int rowIndex, int colIndex) {
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }

        public int getRowIndex() {
            return rowIndex;
        }
    }
}
