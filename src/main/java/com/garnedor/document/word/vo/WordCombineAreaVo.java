/*
 * Names one area to combine and holds its content, which is meant to be a JSON array kept as raw
 * text; nothing here parses or checks it.
 */
package com.garnedor.document.word.vo;

/**
 * 合并区域：区域名称与区域内容
 */
public class WordCombineAreaVo {

    /**
     * 区域名称
     */
    private String name;

    /**
     * 区域内容（JSON数组）
     */
    private String content;

    /**
     * Leaves both fields null until the setters fill them.
     */
    public WordCombineAreaVo() {
    }

    public WordCombineAreaVo(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
