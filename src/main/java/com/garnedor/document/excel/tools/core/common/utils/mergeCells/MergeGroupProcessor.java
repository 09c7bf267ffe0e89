/*
 * Carries the region list and the column-index cache from the grouping step to the span step.
 * dynamicMerge sets both fields to the builder's own instances, so the field defaults are replaced
 * and the getters return the very objects the builder filled.
 */
package com.garnedor.document.excel.tools.core.common.utils.mergeCells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组结果收集器类
 */
public class MergeGroupProcessor {

    /**
     * 合并区域结果存储
     */
    private List<MergeRegion> mergeRegions = new ArrayList<>();

    /**
     * 列名到列索引的缓存
     */
    private  Map<String, Integer> columnIndexCache = new HashMap<>();

    // Getters and Setters
    public List<MergeRegion> getMergeRegions() {
        return mergeRegions;
    }

    public void setMergeRegions(List<MergeRegion> mergeRegions) {
        this.mergeRegions = mergeRegions;
    }

    public Map<String, Integer> getColumnIndexCache() {
        return columnIndexCache;
    }

    public void setColumnIndexCache(Map<String, Integer> columnIndexCache) {
        this.columnIndexCache = columnIndexCache;
    }
}
