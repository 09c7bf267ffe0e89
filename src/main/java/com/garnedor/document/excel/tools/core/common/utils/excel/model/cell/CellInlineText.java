/*
 * One run of formatted text inside a cell, stored as a piece of text plus its own formatting
 * values.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.cell;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 行内文本：一段文字及其字体、颜色、粗体、斜体、字号、删除线、下划线。
 */
public class CellInlineText implements BaseEntity {

    /**
     * ff, bl, it and cl are boxed Integers and fc and v are Strings, so each can be null when the
     * run does not set it; fs and un are primitive ints that read 0 instead, so an unset value
     * cannot be told apart from an explicit 0.
     */
    private Integer ff;
    private String fc;
    private Integer bl;
    private Integer it;
    private int fs;
    private Integer cl;
    private int un;
    private String v;

    public Integer getFf() {
        return ff;
    }

    public void setFf(Integer ff) {
        this.ff = ff;
    }

    public String getFc() {
        return fc;
    }

    public void setFc(String fc) {
        this.fc = fc;
    }

    public Integer getBl() {
        return bl;
    }

    public void setBl(Integer bl) {
        this.bl = bl;
    }

    public Integer getIt() {
        return it;
    }

    public void setIt(Integer it) {
        this.it = it;
    }

    public int getFs() {
        return fs;
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    public Integer getCl() {
        return cl;
    }

    public void setCl(Integer cl) {
        this.cl = cl;
    }

    public int getUn() {
        return un;
    }

    public void setUn(int un) {
        this.un = un;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }
}
