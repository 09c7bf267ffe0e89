/*
 * Shifts a worksheet's merge regions, row metadata and column metadata to new positions after
 * cells have been moved by placeholder expansion. Each method reads one collection from the old
 * sheet and adds an offset from ExcelJsonRowColUtil.getSumOfValuesLessThanNum to each index. It
 * then writes the results into a collection the caller supplies. Row positions use offsetDown, and
 * column positions use the per-row maps in horizonalGroupMap. The methods share no state and can
 * run in any order; each returns without touching its output when the source is null or empty.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ExcelJsonOldDataUtil {

    /**
     * 初始化旧数据中的合并区域数据
     *
     * @param oldSheet        包含旧合并数据的Sheet对象
     * @param offsetDown      标识每行需要向下偏移的单元格数量的图
     * @param horizonalGroupMap 按行分组的横向偏移映射，键为原始单元格行号，值为对应的列偏移映射{原始单元格列号:偏移量}
     * @param newMergeData    用于存储处理后新合并区域的列表
     * @param useDataSetListMap 数据集合
     */
    public static void initOldMergeData(IWorksheetDataVo oldSheet, Map<Integer, Integer> offsetDown, Map<Integer,
            Map<Integer, Integer>> horizonalGroupMap, List<IMergeDataVo> newMergeData,List<Map<String, Object>> useDataSetListMap) {
        List<IMergeDataVo> oldMergeData = oldSheet.getMergeData();
        if(CollectionUtils.isEmpty(oldMergeData)){
            return;
        }
        // 创建副本避免修改原列表
        List<IMergeDataVo> oldMergeDataCopy = new ArrayList<>(oldMergeData);
        //遍历合并区域
        for (IMergeDataVo oldMerge : oldMergeDataCopy) {
            // 处理占位符逻辑
            if(ExcelJsonCellUtil.isMergeContainsPlaceholder(oldMerge,useDataSetListMap)){
                // A merge flagged by the placeholder check is dropped: no shifted copy of it is
                // added to newMergeData.
                continue;
            }
            // 判断所属合并区域是否为仅包含exl参数的单元格
            if(ExcelJsonCellUtil.isExcelMergeCell(oldMerge,oldSheet.getCellData())){
                // The same applies to merges that isExcelMergeCell accepts against the sheet's
                // cell data; they are left out of the result.
                continue;
            }
            int oldStartRow = oldMerge.getStartRow();  // 原始起始行
            int oldEndRow = oldMerge.getEndRow();       // 原始结束行
            int oldStartCol = oldMerge.getStartColumn();// 原始起始列
            int oldEndCol = oldMerge.getEndColumn();    // 原始结束列

            int newStartRow;
            int newEndRow;
            int newStartCol;
            int newEndCol;
            // When the top-left row has its own offsetDown entry, the sum of offsetDown entries
            // above startRow moves it, as it moves the cells, and it keeps its height.
            boolean hasRowExclusivePlaceholder = offsetDown.containsKey(oldStartRow);
            //判断合并区域左上角单元格是否包含行唯一占位符
            if(hasRowExclusivePlaceholder){
                //获取左上角单元格下面所有相关占位符的唯一行占位数量
                Integer currRowTotalRowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, oldStartRow);
                // Both rows take the start row's offset, so a merge over rows 5..7 with an offset
                // of 3 becomes rows 8..10.
                newStartRow = oldStartRow + currRowTotalRowOffset;
                newEndRow = oldEndRow + currRowTotalRowOffset;
                //计算列偏移的参照系：左上角数据的原始行中每个具备列唯一占位符的单元格列偏移量
                Map<Integer, Integer> startColOffsetMap = horizonalGroupMap.getOrDefault(oldStartRow, new HashMap<>());
                // A start row missing from horizonalGroupMap is looked up in an empty map instead
                // of causing a null lookup.
                newStartCol = oldStartCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(startColOffsetMap, oldStartCol);
                // The end column reuses the start column's offset, so the width holds: with an
                // offset of 1, columns 2..4 become 3..5.
                newEndCol = oldEndCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(startColOffsetMap, oldStartCol);//合并区域势必为矩形，起始单元格与终止单元格的列号的坐标一定是0：左，1：右，不能对调
            }else{
                // 计算实际行偏移量
                newStartRow  = oldStartRow + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, oldStartRow);
                // Here each row gets its own offset, so the merge can stretch: if the call returns
                // 0 for row 5 and 2 for row 7, rows 5..7 become 5..9.
                newEndRow  = oldEndRow+ ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, oldEndRow);
                // 计算实际列偏移量
                // 获取当前行和结束行的列偏移量列表,并应用列偏移到起始和结束列
                Map<Integer,Integer> startColOffsetMap = horizonalGroupMap.getOrDefault(oldStartRow,new HashMap<>());
                // The end column's offset comes from the end row's map, so the left and right
                // edges may move by different amounts.
                Map<Integer,Integer> endColOffsetMap = horizonalGroupMap.getOrDefault(oldEndRow,new HashMap<>());
                newStartCol = oldStartCol+ ExcelJsonRowColUtil.getSumOfValuesLessThanNum(startColOffsetMap,oldStartCol);
                newEndCol = oldEndCol+ ExcelJsonRowColUtil.getSumOfValuesLessThanNum(endColOffsetMap,oldEndCol);
            }

            // 创建新的合并区域对象
            IMergeDataVo newMerge = new IMergeDataVo();
            newMerge.setStartRow(newStartRow);
            newMerge.setEndRow(newEndRow);
            newMerge.setStartColumn(newStartCol);
            newMerge.setEndColumn(newEndCol);
            // Each kept merge adds exactly one new object, and only its four coordinates are set.
            newMergeData.add(newMerge);
        }
    }

    /**
     * 更新表格的行数据
     *
     * @param oldSheet         包含旧行数据的Sheet对象
     * @param offsetDown       标识每个原始行需要向下偏移的行数
     * @param newRowData       用于存储更新后的行数据的map
     */
    public static void initOldRowData(IWorksheetDataVo oldSheet, Map<Integer, Integer> offsetDown, Map<String, Map<String, Double>> newRowData) {
        Map<String, Map<String, Double>> oldRowData = oldSheet.getRowData();
        if(HussarUtils.isEmpty(oldRowData)){
            return;
        }
        //遍历sheet中的行数据
        for(Map.Entry<String,Map<String,Double>> rowEntry : oldRowData.entrySet()){
            // Keys are row indexes stored as strings, and a non-numeric key throws
            // NumberFormatException after earlier rows are already stored. If two old rows map to
            // the same new index, the one iterated later overwrites the other.
            int oldRowIdx = Integer.parseInt(rowEntry.getKey());   // 解析原始行索引
            // 计算实际行偏移量（行号 + 该行之前的偏移总和）
            int newRowIdx  = oldRowIdx + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, oldRowIdx);
            //汇整变化后的新行
            newRowData.put(String.valueOf(newRowIdx), new HashMap<>(rowEntry.getValue()));
        }
    }

    /**
     * 初始化新的列数据映射，按第0行的横向偏移量平移旧列数据
     *
     * @param oldSheet         包含旧数据的原始sheet
     * @param horizonalGroupMap 存储水平元素分组数据的映射
     * @param newColumnData    初始化后的列数据映射
     */
    public static void initOldColumnData(IWorksheetDataVo oldSheet, Map<Integer, Map<Integer, Integer>>
            horizonalGroupMap, Map<String, Map<String, Double>> newColumnData) {
        Map<String, Map<String, Double>> oldColumnData = oldSheet.getColumnData();
        if(HussarUtils.isEmpty(oldColumnData)){
            return;
        }
        // 遍历原始列数据的每个条目
        for(Map.Entry<String, Map<String, Double>> colEntry : oldColumnData.entrySet()){
            int oldColIdx = Integer.parseInt(colEntry.getKey());   // 原始列索引
            // Column offsets are always read from row 0's map, so every column moves by the amount
            // row 0 moved, whatever other rows did.
            int rowForColOffset = 0;
            // 获取当前列在模版中的偏移量并计算新的列索引
            Map<Integer,Integer> colOffsetMap = horizonalGroupMap.getOrDefault(rowForColOffset,new HashMap<>());
            // For example, column 4 with an offset of 2 becomes 6, and a copy of its property map
            // is stored under the key "6".
            int newColIdx  = oldColIdx+ ExcelJsonRowColUtil.getSumOfValuesLessThanNum(colOffsetMap,oldColIdx);
            // 将处理后的列数据添加到新的列数据映射中
            newColumnData.put(String.valueOf(newColIdx), new HashMap<>(colEntry.getValue()));
        }
    }


}
