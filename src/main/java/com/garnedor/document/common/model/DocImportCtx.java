/*
 * Mutable state shared across one import run: the target group id and a progress index that starts
 * at 0 on a new instance.
 */
package com.garnedor.document.common.model;

/**
 * 文档导入上下文
 */
public class DocImportCtx {

    /**
     * 导入到的文档分组id
     */
    private String groupId;

    /**
     * 导入进度
     */
    private int index;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
