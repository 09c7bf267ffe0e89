/*
 * Data validation rule model that binds only its ranges and carries every other property through
 * Jackson's any-setter and any-getter.
 */
package com.garnedor.document.excel.tools.core.parser.model.report.datavalidation;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个工作表中的一条数据验证规则及其作用范围。Only the ranges are read here; every other field of the
 * rule (type, formulas, messages ...) is kept as read and written back unchanged.
 */
public class DataValidationRule {

    private List<RuleRange> ranges = new ArrayList<>();

    /**
     * LinkedHashMap keeps properties in the order they were read, so they are written back in that
     * order, and a repeated name keeps its last value.
     */
    private final Map<String, Object> others = new LinkedHashMap<>();

    public List<RuleRange> getRanges() {
        return ranges;
    }

    public void setRanges(List<RuleRange> ranges) {
        this.ranges = ranges;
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
