/*
 * Holds one node of the grouping tree built by MergeGroupRecursive: the rows of a group, its child
 * groups keyed by the raw value of their first row, and its level. Its calculateSpans turns the
 * shared list of MergeRegion ranges into __span_ keys on data rows, reading only its arguments and
 * not the node's own fields.
 */
package com.garnedor.document.excel.tools.core.common.utils.mergeCells;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 合并组数据结构
 */
public class MergeGroup {

    /**
     * 组内所有数据行
     */
    private List<Map<String, Object>> rows;

    /**
     * 子组映射（分组字段值 -> 子组）
     */
    private Map<String, MergeGroup> subGroups;

    /**
     * 当前组层级（对应分组字段索引）
     */
    private int level;

    /**
     * 计算后的跨度
     */
    private int rowSpan;

    /**
     * 构造器
     */
    public MergeGroup(List<Map<String, Object>> rows, int level) {
        this.rows = rows;
        this.level = level;
        this.subGroups = new LinkedHashMap<>();
    }

    /**
     * 计算合并区域的跨度
     *
     * @param dataList     原始数据列表
     * @param mergeColumns 需要合并的列
     * @param columnIndexCache 列名到列索引的缓存
     * @param regions          合并区域列表
     */
    public void calculateSpans(List<Map<String, Object>> dataList, List<String> mergeColumns,Map<String, Integer> columnIndexCache,List<MergeRegion> regions) {
        for(int r = 0; r < regions.size(); r++) {
            int startRow = regions.get(r).getStartRow();
            int endRow = regions.get(r).getEndRow();
            int column = regions.get(r).getColumn();
            // A region carries only a column index, so the index is mapped back to a name through
            // the cache filled by getColumnIndex. A name not in mergeColumns, or null when no name
            // matches, skips the region.
            String columns = getKeyByValue(columnIndexCache,column);
            if(mergeColumns.contains(columns)){
                // 找到第一个出现的startRow并设置__span
                for(int i = 0; i < dataList.size(); i++) {
                    if(i == startRow) {
                        // endRow is exclusive, so region (4,7) stores 3 on row 4. A startRow past
                        // the end of dataList writes nothing, and a later region with the same
                        // start and column overwrites the earlier value.
                        dataList.get(i).put("__span_" + columns, endRow - startRow);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Scans the whole map and returns the first key, in the map's iteration order, whose value
     * equals the given one, or null if none does.
     */
    public static String getKeyByValue(Map<String, Integer> map, Integer value) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                return entry.getKey();
            }
        }
        // 找不到返回null
        return null;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public void setRows(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public Map<String, MergeGroup> getSubGroups() {
        return subGroups;
    }

    public void setSubGroups(Map<String, MergeGroup> subGroups) {
        this.subGroups = subGroups;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
}
