/*
 * Holds one border setting from a sheet's border list; rangeType picks which of two field groups
 * carries the meaning, and the class itself never checks that choice.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.border;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;
import java.util.List;

/**
 * 边框信息：rangeType 为 "range" 时由 borderType、color、style 作用于 range，
 * 为 "cell" 时 value 给出单个单元格四条边的样式。
 */
public class BorderInfo implements BaseEntity {

    /**
     * Selects the branch: borderType, color, style and range are read for "range", and value for
     * "cell"; both groups can be filled at once, since nothing here clears the unused one.
     */
    private String rangeType;
    private String borderType;
    private String color;
    private String style;
    /**
     * A list, so one setting can frame several rectangles, each entry giving inclusive row and
     * column bounds.
     */
    private List<BorderInfoRange> range;
    private BorderInfoValue value;

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public String getBorderType() {
        return borderType;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public List<BorderInfoRange> getRange() {
        return range;
    }

    public void setRange(List<BorderInfoRange> range) {
        this.range = range;
    }

    public BorderInfoValue getValue() {
        return value;
    }

    public void setValue(BorderInfoValue value) {
        this.value = value;
    }
}
