/*
 * Records one document that failed during import, with its id, name and a free-form error map; it
 * is the value type of the map held by the import progress that
 * DocumentCommonUtil.getImportStatusVo returns.
 */
package com.garnedor.document.common.dto;

import java.util.Map;

/**
 * 文档导入错误信息
 */
public class DocumentErrorDto {

    /**
     * 文档id
     */
    private Long id;

    /**
     * 文档名称
     */
    private String name;

    /**
     * 错误编码
     */
    private Map<String, Object> error;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, Object> getError() {
        return error;
    }

    public void setError(Map<String, Object> error) {
        this.error = error;
    }
}
