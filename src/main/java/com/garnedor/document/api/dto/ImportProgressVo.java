/*
 * Reports the progress of a batch import with a numeric status, a message, finish and error flags,
 * a total count and an untyped data payload.
 */
package com.garnedor.document.api.dto;

import java.io.Serializable;

/**
 * 批量导入进度
 */
public class ImportProgressVo implements Serializable {

    /**
     * Java serialization compares this value, so changing it makes older serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 进度状态
     */
    private int status;

    /**
     * 提示信息
     */
    private String msg;

    /**
     * 是否结束
     */
    private boolean finishFlag;

    /**
     * 是否出错
     */
    private boolean errorFlag;

    /**
     * 总数
     */
    private int total;

    /**
     * 进度数据
     */
    private Object data;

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

    public boolean isFinishFlag() {
        return finishFlag;
    }

    /**
     * finishFlag and errorFlag are primitives, so an unset object reports false for both, and each
     * flag is set on its own.
     */
    public void setFinishFlag(boolean finishFlag) {
        this.finishFlag = finishFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Object getData() {
        return data;
    }

    /**
     * data is typed as Object, so callers must know its concrete type before casting.
     */
    public void setData(Object data) {
        this.data = data;
    }
}
