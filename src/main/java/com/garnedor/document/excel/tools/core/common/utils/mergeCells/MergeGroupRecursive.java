/*
 * Builds a tree of MergeGroup nodes by splitting rows into contiguous runs on each main column in
 * turn, and records a MergeRegion for each run it merges. At each level it first adds regions for
 * the current column across the group's rows, then partitions them and recurses with the absolute
 * start index of each part, so no region crosses a parent group's boundary. At the leaves it adds
 * regions for the child columns. Region column numbers come from getColumnIndex, whose cache is
 * later read to turn those numbers back into names.
 */
package com.garnedor.document.excel.tools.core.common.utils.mergeCells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 递归分组构建器
 */
public class MergeGroupRecursive {

    /**
     * 参与合并的列（分组列及扩展合并列）
     */
    private List<String> mergeColumnsList = new ArrayList<>();

    /**
     * 列名到列索引的缓存
     */
    private Map<String, Integer> columnIndexCache = new HashMap<>();

    /**
     * 构造器
     * @param mergeColumnsList  需要处理的分组字段合并范围内的列
     */
    public MergeGroupRecursive(List<String> mergeColumnsList){
        // Positions in this list are the column indexes written into regions; dynamicMerge passes
        // the main columns followed by the child columns.
        this.mergeColumnsList = mergeColumnsList;
    }

    /**
     * 递归构建合并组（主入口方法）
     *
     * @param rows             原始数据行
     * @param groupColumns     分组字段配置
     * @param conditionColumns 扩展合并列
     * @param currentLevel     当前处理层级
     * @param mergeRegions     合并结果收集器
     * @param parentStartIndex 父节点的起始逻辑索引
     * @return 构建完成的 MergeGroup 对象
     */
    public MergeGroup buildMergeGroups(
            List<Map<String, Object>> rows,
            List<String> groupColumns,
            List<String> conditionColumns,
            int currentLevel,
            List<MergeRegion> mergeRegions,
            int parentStartIndex) {
        // 递归终止条件：已处理所有分组层级
        if (currentLevel >= groupColumns.size()) {
            // 处理该叶节点的条件列合并
            processConditionColumns(rows, conditionColumns, mergeRegions, parentStartIndex);
            // A leaf has no subgroups; its rows share the normalized key of every main column, so
            // child-column regions stay inside it.
            return new MergeGroup(rows, currentLevel);
        }

        // 获取当前分组字段
        String currentColumn = groupColumns.get(currentLevel);

        // 为当前分组字段生成合并区域
        generateGroupMergeRegion(rows, currentColumn, mergeRegions, parentStartIndex);

        // 创建子分组容器
        Map<String, MergeGroup> groups = new LinkedHashMap<>();

        // 当前子组的起始索引（绝对索引）
        int currentStartIndex = parentStartIndex;

        // 按当前列值分组并递归处理
        for (List<Map<String, Object>> subList : partitionByColumn(rows, currentColumn)) {
            // 生成子组键
            String key = Objects.toString(subList.get(0).get(currentColumn), null);

            // 生成子组（递归调用）
            groups.put(
                    key,
                    buildMergeGroups(
                            subList, groupColumns, conditionColumns,
                            currentLevel + 1, mergeRegions, currentStartIndex));

            // 更新下一个子组的起始索引
            currentStartIndex += subList.size();
        }

        // 构建当前组
        MergeGroup parentGroup = new MergeGroup(rows, currentLevel);
        // Each child's key is the raw value of its part's first row, possibly null. Two
        // non-adjacent parts with the same value share a key, and the later one replaces the
        // earlier in the map, though the regions of both were already added. Each start index is
        // the previous start plus the previous part's size, so start indexes match positions in
        // dataList.
        parentGroup.setSubGroups(groups);
        return parentGroup;
    }

    /**
     * 核心分组过滤方法，根据指定字段的值将数据分割为连续的分组块
     *
     * @param rows   原始数据列表，每个元素是一行数据（字段名 -> 字段值）
     * @param column 用于分组的字段名称
     * @return 分组后的数据列表，每个子列表代表一组连续且相同值的数据
     */
    private List<List<Map<String, Object>>> partitionByColumn(List<Map<String, Object>> rows, String column) {
        // 存储最终分组结果的容器
        List<List<Map<String, Object>>> partitions = new ArrayList<>();

        // 边界检查：空列表直接返回
        if (rows == null || rows.isEmpty()) {
            // Empty or null input yields no parts, so the recursion loop in buildMergeGroups does
            // nothing.
            return partitions;
        }

        // 当前正在构建的分组
        List<Map<String, Object>> currentGroup = new ArrayList<>();

        // 记录前一个行的分组键值（初始为null）
        String previousValue = null;

        // 遍历所有数据行
        for (Map<String, Object> row : rows) {
            // 获取当前行的分组键值（指定列的值）
            String currentValue = buildCompositeKey(row, column);

            // 分组键值变化时开启新分组
            if (previousValue != null && !currentValue.equals(previousValue)) {
                // 保存已完成的分组到结果集
                partitions.add(currentGroup);

                // 创建新的分组
                currentGroup = new ArrayList<>();
                // Runs are contiguous only: keys a, b, a give three parts. The comparison uses the
                // normalized key, which is never null, so previousValue is null only before the
                // first row.
                currentGroup.add(row);
            } else {
                currentGroup.add(row);
            }

            // 重要：更新前一个值为当前值，供下一轮比较使用
            previousValue = currentValue;
        }

        // 处理最后一个未关闭的分组
        if (!currentGroup.isEmpty()) {
            // The last run is added here, since no change in value follows it.
            partitions.add(currentGroup);
        }

        return partitions;
    }

    /**
     * 供本类内调用的静态方法，用于根据row的column的值构建分组键。
     *
     * @param row 数据行
     * @param column 用于构建分组键的字段名
     * @return 分组用的键
     */
    private static String buildCompositeKey(Map<String, Object> row, String column) {
        // A missing key and a null value both become an empty string.
        Object value = row.getOrDefault(column, "");
        // Whitespace and every character other than ASCII letters, digits and the Chinese
        // character range are removed, so "A-1", "A 1" and "A1" all give "A1", and
        // punctuation-only values give an empty key.
        return Objects.toString(value, "")
                .trim()
                .replaceAll("\\s+", "") // 去除所有空格
                .replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", ""); // 去除所有非字母数字和中文字符
    }

    /**
     * 为指定列生成合并区域
     *
     * @param rows          待处理行数据
     * @param currentColumn 需要合并的列名
     * @param mergeRegions  合并区域收集容器
     * @param startIndex    当前组的起始绝对索引
     */
    private void generateGroupMergeRegion(List<Map<String, Object>> rows, String currentColumn, List<MergeRegion> mergeRegions, int startIndex) {
        // 空数据校验
        if (CollectionUtils.isEmpty(rows)) {
            // Values are compared raw with Objects.equals, not by the normalized key that
            // partitionByColumn uses, so the runs here can differ from the parts.
            return;
        }

        // 记录合并起始行
        int startMergeRow = 0;
        // 记录前一个值
        Object previousValue = null;
        // 获取列索引
        int columnIndex = getColumnIndex(currentColumn);

        // 遍历所有行寻找连续相同值
        for (int i = 0; i < rows.size(); i++) {
            // 获取当前行该列的值
            Object currentValue = rows.get(i).get(currentColumn);

            // 检测合并终止条件（值变化或最后一行）
            if (i == rows.size() - 1 || !Objects.equals(currentValue, previousValue)) {
                // 最后一行与前一行值相同时，区域包含最后一行
                if (i > 0 && Objects.equals(previousValue, currentValue)) {
                    // 计算绝对行索引
                    int endRow = startIndex + i + 1;

                    // 添加合并区域
                    mergeRegions.add(
                            new MergeRegion(
                                    startIndex + startMergeRow,
                                    endRow,
                                    columnIndex
                            )
                    );
                } else if (previousValue != null) {
                    // 值变化时为前一段生成合并区域
                    if(i > startMergeRow) {
                        // Regions use an exclusive end. With values A, A, B and startIndex 0, the
                        // change at i=2 adds (0,2) and the lone B gets none. With A, B, B, the
                        // change at i=1 adds (0,1) and the last-row branch adds (1,3). A
                        // single-row group adds nothing, and a run of nulls ended by a different
                        // value adds nothing because previousValue is null.
                        int endRow = startIndex + i;
                        mergeRegions.add(
                                new MergeRegion(
                                        startIndex + startMergeRow,
                                        endRow,
                                        columnIndex
                                )
                        );
                    }
                }
                // 重置合并起始点
                startMergeRow = i;
            }

            // 更新前一个值引用
            previousValue = currentValue;
        }
    }

    /**
     * 处理扩展合并列
     *
     * @param rows             待处理行
     * @param conditionColumns 扩展合并列列表
     * @param mergeRegions     合并结果容器
     * @param startIndex       当前组起始索引
     */
    private void processConditionColumns(List<Map<String, Object>> rows, List<String> conditionColumns, List<MergeRegion> mergeRegions, int startIndex) {
        // 空数据校验
        if (CollectionUtils.isEmpty(conditionColumns) || CollectionUtils.isEmpty(rows)) {
            // With no child columns configured, nothing is recorded.
            return;
        }

        // 遍历每个条件列
        for (String col : conditionColumns) {
            // 重置状态
            int startMergeRow = 0;

            // 获取列索引
            int columnIndex = getColumnIndex(col);

            // 遍历所有行
            for (int i = 0; i < rows.size(); i++) {
                // 构建当前行的分组键
                String currentValue = buildCompositeKey(rows.get(i), col);

                // 获取下一行分组键（边界保护）
                boolean isLastRow = i == rows.size() - 1;
                // Each row is compared with the next by normalized key, so each run, even a single
                // row, gets a region.
                String nextValue = isLastRow ? null : buildCompositeKey(rows.get(i + 1), col);

                // 检测分组终止条件
                if (isLastRow || !currentValue.equals(nextValue)) {
                    // 计算合并区域的绝对行索引
                    int firstRow = startIndex + startMergeRow;
                    // Exclusive end: keys x, x, y with startIndex 5 give (5,7) and (7,8), that is
                    // rowSpans 2 and 1.
                    int lastRow = startIndex + i + 1;

                    // 添加合并区域
                    mergeRegions.add(
                            new MergeRegion(
                                    firstRow,
                                    lastRow,
                                    columnIndex
                            )
                    );

                    // 重置下一组的起始点
                    startMergeRow = i + 1;
                }
            }
        }
    }

    /**
     * 获取列索引（带缓存）
     *
     * @param colName 列名
     * @return 对应的列索引
     */
    private int getColumnIndex(String colName) {
        // The index is the name's position in mergeColumnsList, or -1 if the name is absent.
        // Results are cached per name, so a later change to the list does not alter indexes
        // already cached.
        return columnIndexCache.computeIfAbsent(colName, k -> mergeColumnsList.indexOf(k));
    }

    public List<String> getMergeColumnsList() {
        return mergeColumnsList;
    }

    public void setMergeColumnsList(List<String> mergeColumnsList) {
        this.mergeColumnsList = mergeColumnsList;
    }

    /**
     * Returns the live cache, which MergeGroup.getKeyByValue reads to map region column indexes
     * back to names.
     */
    public Map<String, Integer> getColumnIndexCache() {
        return columnIndexCache;
    }

    public void setColumnIndexCache(Map<String, Integer> columnIndexCache) {
        this.columnIndexCache = columnIndexCache;
    }
}
