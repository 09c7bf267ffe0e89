/*
 * Mutable holder that returns the results of one cell-style conversion together: the style key,
 * the cell style, the paragraph maps and the region's size. Nothing here links the key s to cStyle
 * or style, so keeping them consistent is up to whoever fills the bean. The paragraph maps are
 * kept as the references passed to the setters, not copies.
 */
package com.garnedor.document.eln.back.vo.result;

import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;

import java.util.Map;

/**
 * ELN 单元格样式转换结果：样式 key、单元格样式、段落文本样式及所在区域的行高列宽
 */
public class ElnStyleResultVo {

    /**
     * 样式唯一标识 key
     */
    private String s;

    /**
     * 单元格样式
     */
    private IStyleDataVo style;

    /**
     * 用于生成 key 的样式（去掉了垂直对齐）
     */
    private IStyleDataVo cStyle;

    /**
     * 段落文本样式
     */
    private Map<String, Object> pTextStyle;

    /**
     * 段落样式
     */
    private Map<String, Object> pParagraphStyle;

    /**
     * 所在区域行高
     */
    private double rowHeight;

    /**
     * 所在区域列宽
     */
    private double colWidth;

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public IStyleDataVo getStyle() {
        return style;
    }

    public void setStyle(IStyleDataVo style) {
        this.style = style;
    }

    public void setCStyle(IStyleDataVo cStyle) {
        this.cStyle = cStyle;
    }

    public Map<String, Object> getPTextStyle() {
        return pTextStyle;
    }

    public void setPTextStyle(Map<String, Object> pTextStyle) {
        this.pTextStyle = pTextStyle;
    }

    public void setPParagraphStyle(Map<String, Object> pParagraphStyle) {
        this.pParagraphStyle = pParagraphStyle;
    }

    /**
     * The field is a primitive double, so an unset height reads as 0.0 and callers cannot tell it
     * from a real zero height; colWidth behaves the same way.
     */
    public double getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(double rowHeight) {
        this.rowHeight = rowHeight;
    }

    public double getColWidth() {
        return colWidth;
    }

    public void setColWidth(double colWidth) {
        this.colWidth = colWidth;
    }
}
