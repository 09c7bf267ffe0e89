/*
 * Reports the progress of the task that refreshes the first-open flag after a full import: total,
 * processed, success and failed counts, a percentage, completion and failure flags, and a message.
 * Unlike the rollback progress, it has no skipped count and no per-document reasons. Processed,
 * progress and the flags are not derived from one another here, so the task must set them
 * consistently.
 */
package com.garnedor.document.word.vo;

/**
 * 全量刷新导入后首次打开标识任务的进度
 */
public class WordFirstOpenRefreshProgressVo {

    /**
     * 文档总数
     */
    private int total;

    /**
     * 已处理数
     */
    private int processed;

    /**
     * 进度百分比
     */
    private int progress;

    /**
     * 成功数
     */
    private int success;

    /**
     * 失败数
     */
    private int failed;

    /**
     * 是否完成
     */
    private boolean finish;

    /**
     * 是否有失败
     */
    private boolean error;

    /**
     * 消息
     */
    private String message;

    public WordFirstOpenRefreshProgressVo() {
    }

    /**
     * Starts with the known total, all other counts at zero, both flags false and the message
     * null; nothing here guards against a total of zero.
     */
    public WordFirstOpenRefreshProgressVo(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getProcessed() {
        return processed;
    }

    public void setProcessed(int processed) {
        this.processed = processed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getFailed() {
        return failed;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
