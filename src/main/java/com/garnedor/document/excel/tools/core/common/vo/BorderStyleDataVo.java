/*
 * Groups the four side borders of a style as BorderDataVo values t, r, b and l, which the field
 * comments name top, right, bottom and left. Equality and hash code are by value over all four
 * sides, and a missing side equals only another missing side.
 */
package com.garnedor.document.excel.tools.core.common.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.Objects;

/**
 * 边框样式
 *
 */
public class BorderStyleDataVo implements BaseEntity {

    /**
     * 上边框
     */
    private BorderDataVo t;

    /**
     * 右边框
     */
    private BorderDataVo r;

    /**
     * 下边框
     */
    private BorderDataVo b;

    /**
     * 左边框
     */
    private BorderDataVo l;

    public BorderDataVo getT() {
        return t;
    }

    public void setT(BorderDataVo t) {
        this.t = t;
    }

    public BorderDataVo getR() {
        return r;
    }

    public void setR(BorderDataVo r) {
        this.r = r;
    }

    public BorderDataVo getB() {
        return b;
    }

    public void setB(BorderDataVo b) {
        this.b = b;
    }

    public BorderDataVo getL() {
        return l;
    }

    public void setL(BorderDataVo l) {
        this.l = l;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BorderStyleDataVo that = (BorderStyleDataVo) o;
        return Objects.equals(t, that.t) && Objects.equals(b, that.b) && Objects.equals(l, that.l) && Objects.equals(r, that.r);
    }

    @Override
    public int hashCode() {
        return Objects.hash(t, b, l, r);
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String break_(String s) {
        return s;
    }
}
