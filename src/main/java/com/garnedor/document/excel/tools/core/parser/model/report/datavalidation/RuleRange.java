/*
 * One inclusive rectangle of a validation rule, with any extra JSON properties passed through
 * unchanged.
 */
package com.garnedor.document.excel.tools.core.parser.model.report.datavalidation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据验证规则作用的一个范围：起止行、起止列（含）。Any other field of the range is kept as read and
 * written back unchanged.
 */
public class RuleRange {

    /**
     * Primitive ints, so a missing bound reads 0; a startRow of 2 with an endRow of 4 covers rows
     * 2, 3 and 4, that is endRow minus startRow plus one rows.
     */
    private int startRow;

    private int startColumn;

    private int endRow;

    private int endColumn;

    /**
     * Final and filled only through setOther, which Jackson calls for each unknown property;
     * getOthers writes them back as top-level fields beside the four bounds.
     */
    private final Map<String, Object> others = new LinkedHashMap<>();

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    @JsonAnyGetter
    public Map<String, Object> getOthers() {
        return others;
    }

    @JsonAnySetter
    public void setOther(String name, Object value) {
        others.put(name, value);
    }
}
