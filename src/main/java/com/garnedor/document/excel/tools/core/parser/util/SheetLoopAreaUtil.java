/*
 * Moves the A1 addresses of loop areas so they follow the row and column shifts caused by
 * placeholder expansion. The row map and column map come from ExcelJsonRowColUtil, and each area
 * is updated in place on its LoopAreaVo. For each address, the start cell is parsed to 0-based
 * indices and the totals of the earlier expansions are added. The column is then settled against
 * cells in the new sheet that carry a "loopArea" custom key. ExcelAddressOffsetUtil rewrites the
 * address text by the resulting row and column offsets.
 */
package com.garnedor.document.excel.tools.core.parser.util;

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
 * Excel工作表循环区域处理工具类
 * 核心功能：基于行/列偏移映射，批量更新LoopAreaVo的A1地址，解决占位符替换后循环区域位置错位问题
 *
 */
public class SheetLoopAreaUtil {

    private static final Logger log = LoggerFactory.getLogger(SheetLoopAreaUtil.class);
    /** Excel索引偏移量：A1地址行列为1基，转换为0基索引需-1 */
    private static final int EXCEL_INDEX_OFFSET = 1;

    /** 循环区域自定义键名函数字段名称*/
    private static final String CUSTOM_KEY_LOOP_AREA = "loopArea";

    /**
     * 【核心接口方法】处理工作表所有循环区域，批量更新循环区域A1地址
     * @param sheetLoopArea 工作表循环区域集合（核心处理对象，由LoopAreaVo组成的列表）
     * @param newSheet 已完成占位符替换的新工作表数据（提供循环区域占位符列的单元格数据，避免同行内多循环区域重叠）
     * @param offsetDown 行偏移Map：key=原始行号（0基），value=该行占位符替换产生的偏移量
     * @param horizonalGroupMap 列偏移Map：key=原始行号（0基），value=列偏移map（key=原始列号（0基），value=占位符替换产生的偏移量）
     */
    public static void processSheetLoopArea(List<LoopAreaVo> sheetLoopArea, IWorksheetDataVo newSheet,
                                            Map<Integer, Integer> offsetDown,
                                            Map<Integer, Map<Integer, Integer>> horizonalGroupMap) {
        // With an empty list or no sheet, every area keeps its address.
        if (ObjectUtils.isEmpty(sheetLoopArea) || newSheet == null) {
            log.debug("processSheetLoopArea: 入参为空，无需处理");
            return;
        }
        for (LoopAreaVo loopArea : sheetLoopArea) {
            String originalA1Address = loopArea.getActiveRangeA1Notation();

            if (ObjectUtils.isEmpty(originalA1Address)) {
                log.warn("processSheetLoopArea: 循环区域A1地址为空，跳过处理");
                continue;
            }
            // Any failure on one address keeps its original text, so the other areas are still
            // processed.
            try {
                // 调用单地址处理逻辑（适配单单元格/区域单元格）
                String adjustedA1Address = processSingleLoopAreaAddress(originalA1Address, offsetDown, horizonalGroupMap, newSheet);
                loopArea.setActiveRangeA1Notation(adjustedA1Address);
            } catch (Exception e) {
                log.error("processSheetLoopArea: 处理循环区域地址[{}]失败", originalA1Address, e);
                // 保持原地址，避免因单个地址异常导致整体流程中断
                loopArea.setActiveRangeA1Notation(originalA1Address);
            }
        }
    }

    /**
     * 基于偏移映射计算循环区域新A1地址，单计算循环区域行偏移
     * @param originalA1Address 原始循环区域A1地址（支持LoopAreaVo存储的原始地址格式，如"A1"/"A1:P500"）
     * @param offsetDown 行偏移Map：key=原始行号（0基），value=该行占位符替换产生的偏移量
     * @param horizonalGroupMap 列偏移Map：key=原始行号（0基），value=列偏移map（key=原始列号（0基），value=占位符替换产生的偏移量）
     * @return 调整后的循环区域A1地址（同格式适配）
     */
    private static String processSingleLoopAreaAddress(String originalA1Address, Map<Integer, Integer> offsetDown
            , Map<Integer, Map<Integer, Integer>> horizonalGroupMap, IWorksheetDataVo newSheet) {
        // 1. 解析A1地址为「0基行号+0基列号」
        AddressParseResult parseResult = parseA1Address(originalA1Address);
        // Only the start corner is read; a range's far corner is moved by the same offsets.
        int oldRowIndex = parseResult.getRowIndex();
        int oldColIndex = parseResult.getColIndex();

        // 2. 计算该单元格的行偏移量（key<该行的所有偏移值之和）
        int finalRow = oldRowIndex + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, oldRowIndex);

        // 3. 计算该单元格的列偏移量
        int finalCol = oldColIndex + ExcelJsonRowColUtil.getColSumOfValuesLessThanNum(horizonalGroupMap, oldRowIndex, oldColIndex);

        // 4. 无行偏移时直接返回原始地址
        if (oldRowIndex == finalRow) {
            // When no rows above expanded, the address is returned unchanged, even if the column
            // offset is not zero. Column offsets are looked up by the old row index, not the new
            // one.
            return originalA1Address;
        }
        // 计算新地址（行号+整体偏移，列号+内部偏移）
        int newRowIndex = Math.max(finalRow, oldRowIndex);
        // 计算该行下，最左侧的循环区域列，因为循环域之间不允许有重叠存在，因此同行的循环区域起始列越小，说明原始在占位替换后被占据了，需要放在左侧。
        int newColIndex = Math.max(finalCol, calculateNewColIndex(newSheet, newRowIndex, oldColIndex));
        // 保留原地址格式：区域地址用 offsetRange，单单元格用 offsetCell
        int rowOffset = newRowIndex - oldRowIndex;
        // Taking the larger value keeps both rows and columns from moving back past their computed
        // place when an offset is negative. For example, "B6:D10" parses to row 5, column 1. With
        // {2:4} rows, finalRow is 9, and with no column offsets finalCol is 1;
        // calculateNewColIndex returns at most 1, so the range is shifted by 4 rows and 0 columns.
        int colOffset = newColIndex - oldColIndex;
        // A colon marks a range, which keeps its two-corner form; anything else is treated as a
        // single cell.
        return originalA1Address.contains(":")
                ? ExcelAddressOffsetUtil.offsetRange(originalA1Address, rowOffset, colOffset)
                : ExcelAddressOffsetUtil.offsetCell(originalA1Address, rowOffset, colOffset);
    }

    /**
     * 解析A1地址为「0基行索引+0基列索引」（适配单单元格/区域地址）
     * @param a1Address 原始A1地址（如"A1"/"A1:P500"）
     * @return 地址解析结果（rowIndex=0基行号，colIndex=0基列号）
     */
    private static AddressParseResult parseA1Address(String a1Address) {
        // The parsed values are treated as 1-based, so one is subtracted from each. For example,
        // "A1" becomes (0, 0).
        if (a1Address.contains(":")) {
            // 区域地址：取起始单元格的行列（如"A1:P500" → A1的行列）
            Map<String, Integer> parseMap = ExcelAddressOffsetUtil.offsetRange(a1Address);
            return new AddressParseResult(
                    parseMap.get("startRow") - EXCEL_INDEX_OFFSET,
                    parseMap.get("startCol") - EXCEL_INDEX_OFFSET
            );
        } else {
            // 单单元格地址：直接解析行列
            Map<String, Integer> parseMap = ExcelAddressOffsetUtil.offsetCell(a1Address);
            return new AddressParseResult(
                    parseMap.get("row") - EXCEL_INDEX_OFFSET,
                    parseMap.get("col") - EXCEL_INDEX_OFFSET
            );
        }
    }

    /**
     * 计算新循环区域起始列：基于新工作表已有单元格，避免同行内列重叠
     * @param newSheet 已完成占位符替换的新工作表
     * @param newRowIndex 循环区域新行号（0基）
     * @param defaultCol 默认起始列（原始列号，0基）
     * @return 无重叠的起始列索引（0基）
     */
    private static int calculateNewColIndex(IWorksheetDataVo newSheet, int newRowIndex, int defaultCol) {
        // 提取newSheet在新行号的单元格
        Map<Integer, ICellDataVo> rowCells = newSheet.getCellData().get(newRowIndex);
        // An absent or empty row means nothing can overlap, so the old column is kept.
        if (ObjectUtils.isEmpty(rowCells)) {
            // 该行无单元格，直接用默认列（无重叠）
            return defaultCol;
        }
        // 遍历该行单元格，找自定义属性是循环区域函数的单元格，取最小列号（左侧优先）
        int minColIndex = defaultCol;
        // Only cells whose custom map holds a non-null "loopArea" value are counted. The result is
        // the smallest such column, but never more than defaultCol. For example, defaultCol 5 with
        // loop cells at columns 2 and 7 gives 2.
        for (Map.Entry<Integer, ICellDataVo> entry : rowCells.entrySet()) {
            int currentCol = entry.getKey();
            ICellDataVo cellData = entry.getValue();
            // 适配Optional语义：仅当cellData非null时取自定义属性，避免NPE
            boolean hasValidLoopArea = Optional.ofNullable(cellData)
                    .map(ICellDataVo::getCustom)
                    .filter(customMap -> customMap.containsKey(CUSTOM_KEY_LOOP_AREA))
                    .map(customMap -> customMap.get(CUSTOM_KEY_LOOP_AREA))
                    .isPresent();
            if (hasValidLoopArea && currentCol < minColIndex) {
                minColIndex = currentCol;
            }
        }
        return minColIndex;
    }

    /**
     * 内部静态类：存储A1地址解析结果（不可变类，线程安全）
     */
    private static class AddressParseResult {
        /** 0基行索引 */
        private final int rowIndex;
        /** 0基列索引 */
        private final int colIndex;

        public AddressParseResult(int rowIndex, int colIndex) {
            this.rowIndex = rowIndex;
            this.colIndex = colIndex;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public int getColIndex() {
            return colIndex;
        }
    }
}
