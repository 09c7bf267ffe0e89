/*
 * Value object recording an old row with its row and column offsets, the new row, and an optional
 * column parameter object. All five fields take part in equals and hashCode, so equal instances
 * behave as the same key in hash maps and sets. The fields stay mutable, so changing one after
 * insertion leaves the entry filed under its old hash.
 */
package com.garnedor.document.eln.back.vo.param;

import java.util.Objects;

public class ELnSameRow {

    private int oldRow;

    private int oldRowOffset;

    private int oldColOffset;

    private int newRow;

    private ELnSameRowOtherColParamVo colParam;


    public void setOldColOffset(int oldColOffset) {
        this.oldColOffset = oldColOffset;
    }

    public void setOldRowOffset(int oldRowOffset) {
        this.oldRowOffset = oldRowOffset;
    }

    public int getOldColOffset() {
        return oldColOffset;
    }

    public int getNewRow() {
        return newRow;
    }

    public int getOldRowOffset() {
        return oldRowOffset;
    }

    public void setOldRow(int oldRow) {
        this.oldRow = oldRow;
    }

    public ELnSameRowOtherColParamVo getColParam() {
        return colParam;
    }

    public int getOldRow() {
        return oldRow;
    }

    /**
     * Folds the fields in with multiplier 31, and a null colParam adds 0. With oldRow 2 and
     * everything else 0 the result is 2·31^4 = 1847042; larger values wrap on int overflow.
     */
    @Override
    public int hashCode() {
        int hash = oldRow;
        hash = 31 * hash + oldRowOffset;
        hash = 31 * hash + oldColOffset;
        hash = 31 * hash + newRow;
        return 31 * hash + (colParam != null ? colParam.hashCode() : 0);
    }

    public void setNewRow(int newRow) {
        this.newRow = newRow;
    }

    public void setColParam(ELnSameRowOtherColParamVo colParam) {
        this.colParam = colParam;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class comparison means an instance of a subclass never equals an ELnSameRow.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ELnSameRow other = (ELnSameRow) o;
        if (oldRow != other.oldRow) {
            return false;
        }
        if (oldRowOffset != other.oldRowOffset) {
            return false;
        }
        if (oldColOffset != other.oldColOffset) {
            return false;
        }
        if (newRow != other.newRow) {
            return false;
        }
        // Objects.equals treats two null column parameters as equal.
        return Objects.equals(colParam, other.colParam);
    }
}
