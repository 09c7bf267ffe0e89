/*
 * Pairs a file name from an archive with that file's JSON text. The text is kept unparsed as a
 * String, so the reader decides how to decode it.
 */
package com.garnedor.document.word.dto;

/**
 * 压缩包中的一个JSON文件：文件名与内容
 */
public class WordFileContentData {

    /**
     * 文件名
     */
    private String fileName;

    /**
     * JSON内容
     */
    private String jsonContent;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }
}
