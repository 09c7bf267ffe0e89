/*
 * Reports the outcome of saving one document during a batch save: a success flag, a message, and
 * the detail and document ids as strings.
 */
package com.garnedor.document.word.vo;

/**
 * 批量保存时单个文档的保存结果
 */
public class WordEditorDetailResponseVo {

    /**
     * 是否成功
     */
    private boolean success;

    /**
     * 消息
     */
    private String msg;

    /**
     * 详情id
     */
    private String detailId;

    /**
     * 文档id
     */
    private String docId;

    /**
     * 文档名称
     */
    private String modelName;

    /**
     * A new instance reads as failed, because the boolean defaults to false until setSuccess(true)
     * is called.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * The field is named modelName, yet its own comment describes it as the document name.
     */
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
