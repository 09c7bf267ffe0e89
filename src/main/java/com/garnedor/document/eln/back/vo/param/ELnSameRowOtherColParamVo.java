/*
 * Pairs an old and a new column index and compares instances by value.
 */
package com.garnedor.document.eln.back.vo.param;

import java.util.Objects;

public class ELnSameRowOtherColParamVo {
    private int oldCol;
    private int newCol;

    public void setNewCol(int newCol) {
        this.newCol = newCol;
    }

    /**
     * Two instances are equal only when both oldCol and newCol match and the classes are
     * identical, so a subclass instance never equals one of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ELnSameRowOtherColParamVo that = (ELnSameRowOtherColParamVo) o;
        return oldCol == that.oldCol &&
                newCol == that.newCol;
    }

    public int getNewCol() {
        return this.newCol;
    }

    public void setOldCol(int oldCol) {
        this.oldCol = oldCol;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps hashing consistent with
     * equality. Changing either field after the object is put into a hash collection leaves it
     * under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(oldCol, newCol);
    }

    public int getOldCol() {
        return this.oldCol;
    }
}
