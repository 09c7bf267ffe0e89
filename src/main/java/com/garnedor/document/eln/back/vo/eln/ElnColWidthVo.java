/*
 * Holds one column width entry as a count, a flag and a column index, all passed to the
 * constructor.
 */
package com.garnedor.document.eln.back.vo.eln;

/**
 * 列宽
 */
public class ElnColWidthVo {
    private int colNum;
    private boolean isTrue ;
    private int colIndex ;

    /**
     * Only colNum can change after construction, because isTrue and colIndex have no setters.
     */
    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    public boolean isTrue() {
        return isTrue;
    }


    public ElnColWidthVo(int colNum, boolean isTrue, int colIndex) {
        this.colNum = colNum;
        this.isTrue = isTrue;
        this.colIndex = colIndex;
    }

    public int getColIndex() {
        return colIndex;
    }

    public int getColNum() {
        return colNum;
    }
}
