/*
 * Request to attach a file to a report instance, carrying the report and file identifiers plus the
 * file's name, path and types, all as strings.
 */
package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.vo;

/**
 * <p>
 * 新增报表实例附件请求类
 */
public class AddAttachmentFileParamVo {

    /**
     * 报告ID
     */
    private String reportId;

    /**
     * 附件文件ID
     */
    private String fileId;

    /**
     * 附件文件名称
     */
    private String fileName;

    /**
     * 附件文件路径
     */
    private String filePath;

    /**
     * 附件文件类型
     */
    private String fileType;

    /**
     * 附件类型
     */
    private String type;

    /**
     * A string, while the link table's REPORT_ID is a Long, so it has to hold decimal digits to be
     * stored.
     */
    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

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

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * Attachment category, kept apart from fileType, which describes the file itself.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
