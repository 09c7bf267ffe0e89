/*
 * Selects which documents a content migration covers: by creation date range, by explicit ids, and
 * by target table.
 */
package com.garnedor.document.word.dto;

import java.util.List;

/**
 * 文档内容数据迁移参数
 */
public class WordContentDataMigrationDto {

    /**
     * 创建时间起，格式yyyy-MM-dd
     */
    private String createTimeStart;

    /**
     * 创建时间止，格式yyyy-MM-dd
     */
    private String createTimeEnd;

    /**
     * 指定迁移的文档id
     */
    private List<String> docIds;

    /**
     * 迁移的表：1 文档详情表（默认），2 保存版本表
     */
    private String tableType;

    /**
     * Kept as text in yyyy-MM-dd form; nothing here parses or checks it.
     */
    public String getCreateTimeStart() {
        return createTimeStart;
    }

    public void setCreateTimeStart(String createTimeStart) {
        this.createTimeStart = createTimeStart;
    }

    public String getCreateTimeEnd() {
        return createTimeEnd;
    }

    public void setCreateTimeEnd(String createTimeEnd) {
        this.createTimeEnd = createTimeEnd;
    }

    public List<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    /**
     * The field has no initializer, so when the request omits it the value is null, and the
     * default of 1 must be applied by whoever reads it.
     */
    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }
}
