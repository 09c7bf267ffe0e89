/*
 * Works out how far cells must move once placeholder cells expand into tables, and measures how
 * much room existing table cells already take up. The entries read here are maps with "row",
 * "column", "value" and "dataSet" keys. The two calculate methods turn each entry's "value" list
 * into per-row and per-row-and-column extra sizes. The two sum helpers then turn those maps into
 * the total shift for one cell, counting only expansions before it. The count methods walk the old
 * cell data and use ExcelJsonCellUtil to decide which cells belong to a table.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellDataSetVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellModeVo;
import com.garnedor.document.eln.back.vo.univer.DataSetVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * excel行列偏移等行关联工具
 *
 */
public class ExcelJsonRowColUtil {

    /**
     * 处理纵向偏移的values
     *
     * @param useDataSetListMap 用到模型
     * @return 纵向偏移的values
     */
    public static Map<Integer, Integer> calculateVerticalOffset(List<Map<String, Object>> useDataSetListMap) {
        // Keyed by the placeholder's row; the value is the number of extra rows, so a placeholder
        // that fills exactly one row adds 0.
        Map<Integer, Integer> offsetDown = new HashMap<>();

        // 遍历列表，累加行偏移
        for (Map<String, Object> dataSet : useDataSetListMap) {
            // 提取键值（兼容 row 可能为 null 的情况，增加空值判断）
            Integer placeholderRow = (Integer) dataSet.get("row");
            // 跳过 row 为 null 的项，避免抛出 NullPointerException
            if (placeholderRow == null) {
                continue;
            }

            // 安全提取公式值
            List<CellDataSetVo> cellDataSetVoList = JsonUtil.convertValue(dataSet.get("value"),
                    new TypeReference<List<CellDataSetVo>>() {
                    });

            // An entry whose "value" is empty or converts to nothing records no key at all, rather
            // than storing -1.
            if (CollectionUtils.isEmpty(cellDataSetVoList)) {
                continue;
            }

            // Row counts from every mode of every data set are added. For example, modes of 3 and
            // 2 rows give 5, which is stored as 4; a second placeholder in the same row adding 3
            // rows raises that key to 4 + 2 = 6.
            int totalRowCount = 0;
            for (CellDataSetVo cellDataSetVo : cellDataSetVoList) {
                List<CellModeVo> cellModeList = cellDataSetVo.getValue();
                // 过滤空值项，避免空指针
                if (CollectionUtils.isEmpty(cellModeList)) {
                    continue;
                }
                for (CellModeVo cellModeVo : cellModeList) {
                    totalRowCount += cellModeVo.getRowCount();
                }
            }

            // 累加到纵向偏移Map：该行的偏移量 = 已有偏移量 + 扩展行数 - 1
            offsetDown.put(placeholderRow, offsetDown.getOrDefault(placeholderRow, 0) + totalRowCount - 1);
        }
        // A key whose modes total 0 rows is stored as -1, which pulls later rows up by one.
        return offsetDown;
    }

    /**
     * 处理横向偏移的values
     *
     * @param useDataSetListMap 用到模型
     * @param oldMergeData      合并列表
     * @return 横向偏移的values
     */
    public static Map<Integer, Map<Integer, Integer>> calculateHorizontalOffset(List<Map<String, Object>> useDataSetListMap,
                                                                                List<IMergeDataVo> oldMergeData) {
        // 行号 → (列号 → 列偏移量)
        Map<Integer, Map<Integer, Integer>> horizonalGroupMap = new HashMap<>();
        // 遍历列表，累加横向列偏移
        for (Map<String, Object> dataSet : useDataSetListMap) {
            // 提取键值（过滤row/column为null的项，避免空指针）
            Integer placeholderRow = (Integer) dataSet.get("row");
            Integer placeholderCol = (Integer) dataSet.get("column");
            // Both coordinates are needed here, unlike the vertical pass, because the result is
            // keyed by row and then by column.
            if (placeholderRow == null || placeholderCol == null) {
                continue;
            }

            // 安全提取公式值
            List<CellDataSetVo> cellDataSetVoList = JsonUtil.convertValue(dataSet.get("value"),
                    new TypeReference<List<CellDataSetVo>>() {
                    });

            if (CollectionUtils.isEmpty(cellDataSetVoList)) {
                continue;
            }

            // Width is the widest single mode, not a sum. For example, modes 3 and 5 columns wide
            // give 5.
            int totalColCount = 0;
            for (CellDataSetVo cellDataSetVo : cellDataSetVoList) {
                List<CellModeVo> cellModeList = cellDataSetVo.getValue();
                if (CollectionUtils.isEmpty(cellModeList)) {
                    continue;
                }
                for (CellModeVo cellModeVo : cellModeList) {
                    totalColCount = Math.max(totalColCount, cellModeVo.getColumnCount());
                }
            }

            // 计算合并单元格带来的偏移量（仅当有合并数据时）
            int mergeColOffset = 0;
            // Only the first merged range that contains the placeholder counts; its extra width is
            // subtracted because those columns are already taken. For example, a merge over
            // columns 2–4 and a width of 5 give 5 − 2 = 3, which is stored as 2.
            if (CollectionUtils.isNotEmpty(oldMergeData)) {
                for (IMergeDataVo merge : oldMergeData) {
                    if (isMerge(merge, placeholderRow, placeholderCol)) {
                        mergeColOffset = merge.getEndColumn() - merge.getStartColumn();
                        break;
                    }
                }
            }

            totalColCount -= mergeColOffset;

            // 累加到横向偏移Map：该行该列的偏移量 = 已有偏移量 + 扩展列数 - 1
            Map<Integer, Integer> colOffsetMap = horizonalGroupMap.computeIfAbsent(placeholderRow, k -> new HashMap<>());
            // Offsets for the same row and column pair add up across entries, just as rows do in
            // the vertical pass.
            colOffsetMap.put(placeholderCol, colOffsetMap.getOrDefault(placeholderCol, 0) + totalColCount - 1);
        }
        return horizonalGroupMap;
    }

    /**
     * 计算Map中所有小于指定数值的键对应的值之和
     * @param offMap 待计算的Map（key: 原始行号/列号, value: 偏移量）
     * @param num 行号/列号基准值
     * @return 所有key < num的value之和
     */
    public static int getSumOfValuesLessThanNum(Map<Integer, Integer> offMap, int num) {
        // Only keys strictly below num count, so a row's own expansion does not move that row. For
        // example, {2:4, 5:1} with num 5 gives 4.
        return offMap.entrySet().stream()
                .filter(entry -> entry.getKey() < num)
                .map(Map.Entry::getValue)
                .mapToInt(Integer::intValue)
                .sum();
    }

    /**
     * 计算指定行的列偏移Map中所有小于指定数值的键对应的值之和
     * @param horizonalGroupMap 待计算的Map（key: 原始行号, value: 列偏移map（key: 列号, value: 偏移量））
     * @param row 行号
     * @param num 列号基准值
     * @return 所有key < num的value之和
     */
    public static int getColSumOfValuesLessThanNum(Map<Integer, Map<Integer, Integer>> horizonalGroupMap,
                                                int row, int num) {
        // A row with no column offsets gives 0.
        Map<Integer, Integer> colOffMap = horizonalGroupMap.getOrDefault(row, new HashMap<>());
        return colOffMap.entrySet().stream()
                .filter(entry -> entry.getKey() < num)
                .map(Map.Entry::getValue)
                .mapToInt(Integer::intValue)
                .sum();
    }

    /**
     * 判断单元格坐标是否在合并单元格范围内
     * @param merge 合并单元格数据
     * @param placeholderRow 目标行号
     * @param placeholderCol 目标列号
     * @return true-在合并范围内，false-不在
     */
    public static boolean isMerge(IMergeDataVo merge, Integer placeholderRow, Integer placeholderCol) {
        // Both bounds are inclusive on both axes, so every corner cell of the merge counts as
        // inside it.
        return placeholderRow >= merge.getStartRow()
                && placeholderRow <= merge.getEndRow()
                && placeholderCol >= merge.getStartColumn()
                && placeholderCol <= merge.getEndColumn();
    }

    /**
     * 统计每个占位符行之后连续的EXCEL_CELL行数（不含首行）
     *
     * @param oldCellData       原单元格数据
     * @param useDataSetListMap 用到模型
     * @return 占位符行号 → 连续EXCEL_CELL行数减一
     */
    public static Map<Integer, Integer> countExcelCellRowsByPlaceholder(
            Map<Integer, Map<Integer, ICellDataVo>> oldCellData,
            List<Map<String, Object>> useDataSetListMap) {
        // Maps each placeholder row to the number of matching table rows below it; the placeholder
        // row itself is not counted.
        Map<Integer, Integer> placeholderExcelCellRowMap = new HashMap<>();
        // 预先收集所有占位符行号（用于快速判断其他占位符行）
        Set<Integer> allPlaceholderRows = new HashSet<>();
        // 第一步：收集所有占位符的行号
        for (Map<String, Object> dataSet : useDataSetListMap) {
            // A first pass collects every placeholder row, so the scan for one placeholder can
            // stop where the next one starts.
            Integer placeholderRow = (Integer) dataSet.get("row");
            if (placeholderRow != null) {
                allPlaceholderRows.add(placeholderRow);
            }
        }
        // 第二步：逐个统计占位符的连续EXCEL_CELL行
        for (Map<String, Object> dataSet : useDataSetListMap) {
            Integer currentPlaceholderRow = (Integer) dataSet.get("row"); // 占位符行号
            Integer placeholderCol = (Integer) dataSet.get("column"); // 占位符列号
            // The data set id limits matches to table cells of this placeholder's own data set.
            DataSetVo excelDataSetVo = JsonUtil.convertValue(dataSet.get("dataSet"),
                    new TypeReference<DataSetVo>() {
                    });
            // 获取当前占位符的数据集ID（用于区分EXCEL_CELL的数据集）
            String dataSetId = (excelDataSetVo == null) ? null : excelDataSetVo.getId();
            if (currentPlaceholderRow == null || placeholderCol == null) {
                continue;
            }
            // 临时Set：存储当前连续的EXCEL_CELL行号（去重）
            Set<Integer> excelCellRowSet = new HashSet<>();
            // 遍历旧数据行，找到占位符行后的连续EXCEL_CELL行
            boolean continueTraversal = true;
            // 1. 遍历所有旧数据行（按行号排序，保证顺序）
            List<Integer> sortedOldRows = new ArrayList<>(oldCellData.keySet());
            // The row keys are sorted so the walk runs downward in order. Only rows present as
            // keys are visited: an absent row number does not end the run, but a present, empty
            // row does.
            Collections.sort(sortedOldRows);
            for (Integer currentRow : sortedOldRows) {
                // 跳过占位符所在行之前的行
                if (currentRow < currentPlaceholderRow) {
                    continue;
                }
                // 如果是其他占位符的行，直接退出循环
                if (allPlaceholderRows.contains(currentRow)
                        && currentRow > currentPlaceholderRow) {
                    // Reaching a later placeholder's row ends the run, so two table blocks never
                    // merge into one count.
                    break;
                }
                // 停止遍历，不再统计后续行
                if (!continueTraversal) {
                    break;
                }
                // 2. 检查当前行是否有EXCEL_CELL类型的单元格
                Map<Integer, ICellDataVo> colCells = oldCellData.get(currentRow);
                if (colCells == null || colCells.isEmpty()) {
                    continueTraversal = false;
                    break;
                }
                // 检查当前行是否存在EXCEL_CELL单元格
                boolean hasExcelCellInRow = false;
                for (ICellDataVo cell : colCells.values()) {
                    // 判断单元格是否为当前数据集的EXCEL_CELL类型
                    if (ExcelJsonCellUtil.isExcelCell(cell) && ExcelJsonCellUtil.isExcelDataSetCell(cell, dataSetId)) {
                        hasExcelCellInRow = true;
                        excelCellRowSet.add(currentRow);
                        break; // 找到1个EXCEL_CELL即可，无需遍历当前行所有列
                    }
                }
                if (!hasExcelCellInRow) {
                    // A row with no matching cell sets the flag, and the break at the top of the
                    // next pass ends the walk.
                    continueTraversal = false;
                }
            }
            // The placeholder's own row is in the set, so one is taken off. For example, rows 3, 4
            // and 5 matching gives 2. If the placeholder row itself has no match, the set is empty
            // and the result is 0. A repeated placeholder row keeps the value from its last entry.
            int totalExcelCellRowCount = Math.max(0, excelCellRowSet.size() - 1);
            // 存储占位符行 → EXCEL_CELL连续行数量
            placeholderExcelCellRowMap.put(currentPlaceholderRow, totalExcelCellRowCount);
        }
        return placeholderExcelCellRowMap;
    }

    /**
     * 统计每个占位符所在行中EXCEL_CELL单元格的列数
     *
     * @param oldCellData       原单元格数据
     * @param useDataSetListMap 用到模型
     * @return "行号_列号" → EXCEL_CELL列数
     */
    public static Map<String, Integer> countExcelCellColsByPlaceholder(
            Map<Integer, Map<Integer, ICellDataVo>> oldCellData, List<Map<String, Object>> useDataSetListMap) {
        // placeholderKey → EXCEL_CELL占用的列数
        Map<String, Integer> placeholderExcelCellColMap = new HashMap<>();
        // 遍历所有占位符信息
        for (Map<String, Object> dataSet : useDataSetListMap) {
            Integer placeholderRow = (Integer) dataSet.get("row");
            Integer placeholderCol = (Integer) dataSet.get("column");
            if (placeholderRow == null || placeholderCol == null) {
                continue;
            }
            // 生成占位符唯一标识
            String placeholderKey = placeholderRow + "_" + placeholderCol;
            // 统计该占位符所在行中，EXCEL_CELL占用的列数
            Map<Integer, ICellDataVo> colCells = oldCellData.getOrDefault(placeholderRow, new HashMap<>());
            int excelCellColCount = 0;
            // Every table cell in the whole row is counted, whatever its column or data set. A row
            // holding 4 such cells therefore gives 4 to each placeholder in that row.
            for (ICellDataVo cell : colCells.values()) {
                if (ExcelJsonCellUtil.isExcelCell(cell)) {
                    excelCellColCount++;
                }
            }
            placeholderExcelCellColMap.put(placeholderKey, excelCellColCount);
        }
        return placeholderExcelCellColMap;
    }
}
