/*
 * Carries a batch import request: a list of file entries, each with a name and raw bytes, plus an
 * optional target group id kept as a String.
 */
package com.garnedor.document.api.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 迁移包批量导入参数
 */
public class BatchImportDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 迁移包文件
     */
    private List<ImportFileDto> files;

    /**
     * 文档分组id，为空时不指定分组
     */
    private String groupId;

    public List<ImportFileDto> getFiles() {
        return files;
    }

    /**
     * Stores the given list reference as is, with no check, so a null or empty list is accepted
     * here.
     */
    public void setFiles(List<ImportFileDto> files) {
        this.files = files;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
