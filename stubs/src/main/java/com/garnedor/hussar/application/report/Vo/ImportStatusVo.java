/*
 * Stand-in for the host platform's progress of a report import (com.garnedor.hussar): the errors
 * met so far, status, message, and whether it finished or failed.
 */
package com.garnedor.hussar.application.report.Vo;

public class ImportStatusVo<T> {
    private T data;
    private int status;
    private String msg;
    private boolean finishFlag;
    private boolean errorFlag;
    private int total;

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setFinishFlag(boolean finishFlag) {
        this.finishFlag = finishFlag;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
