/*
 * Bundles a merge range with a row span and a column span, so one call can return all three. The
 * spans are primitive ints that default to 0, and the merge range stays null until it is set.
 */
package com.garnedor.document.eln.back.vo.result;

import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;

public class DealMergeDataResult {
    private int rowSpan;
    private IMergeDataVo elnCurrentMergeData;
    private int colSpan;

    public int getRowSpan() {
        return this.rowSpan;
    }

    public int getColSpan() {
        return this.colSpan;
    }

    public void setElnCurrentMergeData(IMergeDataVo elnCurrentMergeData) {
        this.elnCurrentMergeData = elnCurrentMergeData;
    }

    public IMergeDataVo getElnCurrentMergeData() {
        return this.elnCurrentMergeData;
    }

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
}
