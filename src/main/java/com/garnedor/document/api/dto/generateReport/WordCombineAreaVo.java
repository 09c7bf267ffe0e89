/*
 * Names one combine area of a document and holds its definition as a JSON string.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;

/**
 * 文档合并区域
 */
public class WordCombineAreaVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 区域名称
     */
    private String name;

    /**
     * 区域json
     */
    private String content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    /**
     * The JSON string is stored unparsed, so malformed content is noticed only by whoever reads
     * it.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
