/*
 * Mutable bean pairing one cell position, given as a row and a column index, with four
 * BorderInfoStyle values reached through getL, getR, getT and getB.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.border;

/**
 * 边框信息
 *
 */
public class BorderInfoValue {
    /**
     * The indexes are primitive ints, so an unset position reads as 0 rather than null.
     */
    private int row_index;
    private int col_index;
    /**
     * Each of the four style slots stays null until set; nothing in this class fills them.
     */
    private BorderInfoStyle l;
    private BorderInfoStyle r;
    private BorderInfoStyle t;
    private BorderInfoStyle b;

    public int getRow_index() {
        return row_index;
    }

    public void setRow_index(int row_index) {
        this.row_index = row_index;
    }

    public int getCol_index() {
        return col_index;
    }

    public void setCol_index(int col_index) {
        this.col_index = col_index;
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
