/*
 * Holds the border of one cell as a type string plus four BorderInfoStyle values, one per side.
 * CellStyleUtil.convertStyleDataVo takes it as optional input and passes it to covertBd, which
 * turns each usable side into a BorderDataVo holding that side's style and a map of the form
 * {"rgb": color}.
 */
package com.garnedor.document.excel.tools.core.migration.model;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoStyle;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

/**
 * 边框信息
 */
public class MiddleCellBorder implements BaseEntity {

    /**
     * 边框类型
     */
    private String borderType;


    /**
     * CellStyleUtil.covertBd reads l, r, t and b and copies each into the same-named side of a
     * BorderStyleDataVo, but only when both the side and its color are non-empty.
     */
    private BorderInfoStyle l;

    private BorderInfoStyle r;

    private BorderInfoStyle t;

    private BorderInfoStyle b;


    public String getBorderType() {
        return borderType;
    }

    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

    public BorderInfoStyle getL() {
        return l;
    }

    public void setL(BorderInfoStyle l) {
        this.l = l;
    }

    public BorderInfoStyle getR() {
        return r;
    }

    public void setR(BorderInfoStyle r) {
        this.r = r;
    }

    public BorderInfoStyle getT() {
        return t;
    }

    public void setT(BorderInfoStyle t) {
        this.t = t;
    }

    public BorderInfoStyle getB() {
        return b;
    }

    public void setB(BorderInfoStyle b) {
        this.b = b;
    }
}
