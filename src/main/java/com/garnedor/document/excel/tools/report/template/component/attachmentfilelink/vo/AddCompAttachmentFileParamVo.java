/*
 * Request to attach an uploaded file to a component template: the component id plus the file's id,
 * name, path, file type and attachment type. Creator and time are not carried, and no field is
 * checked here.
 */
package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.vo;

/**
 * <p>
 * 新增模板组件附件请求类
 */
public class AddCompAttachmentFileParamVo {

    /**
     * 组件ID
     */
    private String componentId;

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
     * A String here but a Long in ComponentAttachmentFileLink, so a value such as an empty string
     * cannot be turned into that Long.
     */
    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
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
     * Free text that is not compared with fileType.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
