/*
 * Serializable record of one row insertion step for collapsed regions and the rows after a footer.
 * It holds the start row, the insert-or-copy mode, the template row being cloned, the row count
 * and whether the copied row's style wins over the parent style.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;

/**
 * 用于记录折叠区域行和页脚后续行
 */
public class ElnNewRowVo implements Serializable {

    /**
     * 起始行号
     */
    private int sr;

    /**
     * 方式（0: 直接插入模板行, 1: 复制模板行）
     */
    private int bs;

    /**
     * 偏移量（克隆的模板行号）
     */
    private int nsr;

    /**
     * 是否忽略父级样式（false: 以父级样式为主, true: 以复制行样式为主） 折叠
     */
    private boolean ignoreParentStyle;

    /**
     * 复制多少行（方式为1时） 主要指的是新增多少行
     */
    private int cnt;

    /**
     * 模板行索引（方式为1时）
     */
    private int bc;

    public int getCnt() {
        return cnt;
    }

    public int getBc() {
        return bc;
    }

    public void setSr(int sr) {
        this.sr = sr;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getNsr() {
        return nsr;
    }

    /**
     * All fields are primitives, so an unset bs reads as 0 (direct insert mode) and an unset cnt
     * reads as 0.
     */
    public int getBs() {
        return bs;
    }

    public void setBs(int bs) {
        this.bs = bs;
    }

    public void setIgnoreParentStyle(boolean ignoreParentStyle) {
        this.ignoreParentStyle = ignoreParentStyle;
    }

    public boolean isIgnoreParentStyle() {
        return ignoreParentStyle;
    }

    public void setNsr(int nsr) {
        this.nsr = nsr;
    }

    public void setBc(int bc) {
        this.bc = bc;
    }

    public int getSr() {
        return sr;
    }
}
