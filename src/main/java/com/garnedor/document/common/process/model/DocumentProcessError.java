/*
 * Turns an exception caught during import, export or dataset handling into a plain error record.
 * of copies the process type and stage, classifies the exception through errorTypeOf and takes its
 * message, so callers can keep the record after the exception itself is gone.
 */
package com.garnedor.document.common.process.model;

import com.alibaba.fastjson.JSONException;
import com.garnedor.document.common.process.enums.DocumentErrorType;
import com.garnedor.document.common.process.enums.DocumentProcessType;

/**
 * 文档处理流程中收集的一条错误
 */
public class DocumentProcessError {

    /**
     * 处理类型(导入/导出/数据集)
     */
    private DocumentProcessType processType;

    /**
     * 出错的环节
     */
    private String stage;

    /**
     * 错误类型
     */
    private DocumentErrorType errorType;

    /**
     * 错误信息
     */
    private String message;

    /**
     * 由异常生成错误记录
     *
     * @param processType 处理类型
     * @param stage       出错的环节
     * @param e           异常
     * @return 错误记录
     */
    public static DocumentProcessError of(DocumentProcessType processType, String stage, Exception e) {
        DocumentProcessError error = new DocumentProcessError();
        error.setProcessType(processType);
        error.setStage(stage);
        error.setErrorType(errorTypeOf(e));
        // An exception without a message falls back to its class name, e.g. a bare
        // NullPointerException gives "java.lang.NullPointerException", so records built here
        // always have a message.
        error.setMessage(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
        return error;
    }

    /**
     * Checks run in order and instanceof also matches subclasses: NumberFormatException, a
     * subclass of IllegalArgumentException, becomes DATA_INVALID, and anything unmatched becomes
     * SYSTEM_ERROR.
     */
    private static DocumentErrorType errorTypeOf(Exception e) {
        if (e instanceof UnsupportedOperationException) {
            return DocumentErrorType.UNSUPPORTED;
        }
        if (e instanceof JSONException) {
            return DocumentErrorType.PARSE_ERROR;
        }
        if (e instanceof IllegalArgumentException) {
            return DocumentErrorType.DATA_INVALID;
        }
        return DocumentErrorType.SYSTEM_ERROR;
    }

    public DocumentProcessType getProcessType() {
        return processType;
    }

    public void setProcessType(DocumentProcessType processType) {
        this.processType = processType;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public DocumentErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(DocumentErrorType errorType) {
        this.errorType = errorType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
