/*
 * Records what happened to one original sheet row during copying: where it landed, whether it was
 * deleted, its index in the json and its copy type.
 */
package com.garnedor.document.eln.back.vo.eln;

public class ElnOldRowConnVo {
    /**
     * 新行索引：原Excel行在新表格中的位置
     */
    private Integer newRowIndex;

    /**
     * 该行是否已被删除
     */
    private boolean delete;

    /**
     * 该行在json中的索引
     */
    private Integer cIdx;

    /**
     * 该行复制的类型
     */
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public Integer getNewRowIndex() {
        return newRowIndex;
    }

    /**
     * delete is a primitive and reads false until setDelete(true) is called, while newRowIndex and
     * cIdx are Integers and stay null until set.
     */
    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public Integer getCIdx() {
        return cIdx;
    }

    public String getType() {
        return type;
    }

    public void setCIdx(Integer cIdx) {
        this.cIdx = cIdx;
    }

    public void setNewRowIndex(Integer newRowIndex) {
        this.newRowIndex = newRowIndex;
    }
}
