/*
 * Holds the reply to an import status query: a typed payload, a status code, a message, a record
 * count and two client-control flags. The put factory suits replies without data, and success
 * suits replies that carry data and a total.
 */
package com.garnedor.document.common.vo;

/**
 * 导入文件状态返回
 */
public class ImportStatusVo<T> {

    /**
     * Stays null when the object is built through put.
     */
    private T data;

    private int status;

    private String msg;

    /**
     * true不再请求接口，主动取消
     */
    private boolean finishFlag;

    /**
     * true弹窗阻止数据继续操作
     */
    private boolean errorFlag;

    /**
     * 数据总数
     */
    private int total = 0;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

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

    public void setFinishFlag(boolean finishFlag) {
        this.finishFlag = finishFlag;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    /**
     * Returns a raw type; data stays null and total keeps its initial 0.
     */
    public static ImportStatusVo put(int status, String msg,  boolean finishFlag,boolean errorFlag) {
        ImportStatusVo importStatusVo = new ImportStatusVo<>();
        importStatusVo.setStatus(status);
        importStatusVo.setMsg(msg);
        importStatusVo.setFinishFlag(finishFlag);
        importStatusVo.setErrorFlag(errorFlag);
        return importStatusVo;
    }

    /**
     * Status comes from the caller rather than being fixed, while msg stays null and errorFlag
     * stays false.
     */
    public static <T> ImportStatusVo<T> success(int status, boolean finishFlag, T data, int total) {
        ImportStatusVo<T> importStatusVo = new ImportStatusVo<>();
        importStatusVo.setStatus(status);
        importStatusVo.setData(data);
        importStatusVo.setFinishFlag(finishFlag);
        importStatusVo.setTotal(total);
        return importStatusVo;
    }
}
