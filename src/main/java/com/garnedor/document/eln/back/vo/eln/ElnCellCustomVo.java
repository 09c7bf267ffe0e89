/*
 * Carries a cell position as an int array, and the setter keeps the caller's array itself.
 */
package com.garnedor.document.eln.back.vo.eln;

public class ElnCellCustomVo {
    private int[] position;

    public void setPosition(int[] position) {
        this.position = position;
    }

    public int[] getPosition() {
        return position;
    }
}
