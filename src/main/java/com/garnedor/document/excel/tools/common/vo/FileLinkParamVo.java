/*
 * Plain two-string bean with no validation. The id and the display name are set independently, so
 * nothing here ties the name to the stored file.
 */
package com.garnedor.document.excel.tools.common.vo;

/**
 * A file linked to a report: its id in the file storage and its name.
 */
public class FileLinkParamVo {

    private String fileId;

    private String fileName;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
