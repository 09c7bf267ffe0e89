/*
 * Describes one conditional-format rule as a getter-and-setter bean: a type, the target cell
 * ranges, the style to apply, and the condition's name, ranges, values and value type. Every field
 * starts null.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet;

import java.util.List;

public class SheetConditionFormat {

    private String type;
    /**
     * cellrange and conditionRange share the RowAndColRange element type but are separate lists,
     * so setting one does not affect the other.
     */
    private List<RowAndColRange> cellrange;
    /**
     * The style comes from a ConditionFormatStyle, whose colours and bold flag are also strings.
     */
    private ConditionFormatStyle format;
    private String conditionName;
    private List<RowAndColRange> conditionRange;
    /**
     * Condition values are kept as strings whatever their conditionValueType, so any numeric use
     * requires parsing.
     */
    private List<String> conditionValue;
    private String conditionValueType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<RowAndColRange> getCellrange() {
        return cellrange;
    }

    public void setCellrange(List<RowAndColRange> cellrange) {
        this.cellrange = cellrange;
    }

    public ConditionFormatStyle getFormat() {
        return format;
    }

    public void setFormat(ConditionFormatStyle format) {
        this.format = format;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    public List<RowAndColRange> getConditionRange() {
        return conditionRange;
    }

    public void setConditionRange(List<RowAndColRange> conditionRange) {
        this.conditionRange = conditionRange;
    }

    public List<String> getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(List<String> conditionValue) {
        this.conditionValue = conditionValue;
    }

    public String getConditionValueType() {
        return conditionValueType;
    }

    public void setConditionValueType(String conditionValueType) {
        this.conditionValueType = conditionValueType;
    }
}
