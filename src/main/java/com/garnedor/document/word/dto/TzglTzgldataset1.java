/*
 * Two optional filter values for the paged seal query. Both are plain strings with no default, so
 * an unset filter is null.
 */
package com.garnedor.document.word.dto;

/**
 * 图章管理分页查询条件（数据集1）
 */
public class TzglTzgldataset1 {

    /**
     * 图章名称，模糊匹配
     */
    private String sealName;

    /**
     * 图章类型
     */
    private String sealType;

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealType() {
        return sealType;
    }

    public void setSealType(String sealType) {
        this.sealType = sealType;
    }
}
