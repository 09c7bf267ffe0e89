/*
 * Holds one document import request whose file travels inline as a byte array, along with its file
 * name, a display name, a Long group id and an optional type name.
 */
package com.garnedor.document.api.dto;

import java.io.Serializable;

/**
 * 导入文档参数（文件随请求以字节数组传输）
 */
public class DocumentImportDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 文件内容
     */
    private byte[] fileContent;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档分组id
     */
    private Long groupId;

    /**
     * 文档类型名称，为空时按文件扩展名判断
     */
    private String type;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns the array held by this object, not a copy, so writes by the caller change the stored
     * content.
     */
    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContent(byte[] fileContent) {
        this.fileContent = fileContent;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public Long getGroupId() {
        return groupId;
    }

    /**
     * The group id is a Long here, whereas BatchImportDto keeps its group id as a String.
     */
    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
