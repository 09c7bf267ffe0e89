/*
 * Carries the outcome of an export back to the caller: a numeric status, a message, the id of the
 * produced file and an error flag. The put factory sets all four fields as given, while success
 * fixes status 0 and a fixed success message.
 */
package com.garnedor.document.common.vo;

/**
 * 导出状态返回数据
 */
public class ExportStatusVo {

    private int status;

    private String msg;

    /**
     * Boxed, so it stays null when no file id is given.
     */
    private Long exportFileId;

    private boolean errorFlag;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Long getExportFileId() {
        return exportFileId;
    }

    public void setExportFileId(Long exportFileId) {
        this.exportFileId = exportFileId;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public static ExportStatusVo put(int status, String msg, Long exportFileId,boolean errorFlag) {
        ExportStatusVo exportStatusVo = new ExportStatusVo();
        exportStatusVo.setStatus(status);
        exportStatusVo.setMsg(msg);
        exportStatusVo.setExportFileId(exportFileId);
        exportStatusVo.setErrorFlag(errorFlag);
        return exportStatusVo;
    }

    /**
     * errorFlag keeps its default of false here.
     */
    public static ExportStatusVo success(Long exportFileId) {
        ExportStatusVo exportStatusVo = new ExportStatusVo();
        exportStatusVo.setStatus(0);
        exportStatusVo.setMsg("导出成功");
        exportStatusVo.setExportFileId(exportFileId);
        return exportStatusVo;
    }
}
