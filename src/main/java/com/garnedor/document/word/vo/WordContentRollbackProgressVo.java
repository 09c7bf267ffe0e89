/*
 * Reports the progress of a document-structure rollback task: total, processed, success, failed
 * and skipped counts, a percentage, completion and failure flags, a message, and per-document
 * reasons for failures and skips. The counters and flags are plain fields set by whoever runs the
 * task. Nothing here keeps processed equal to success plus failed plus skipped, or derives
 * progress from total, so the runner must update them together.
 */
package com.garnedor.document.word.vo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文档结构回退任务进度
 */
public class WordContentRollbackProgressVo {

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
     * 跳过数
     */
    private int skipped;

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

    /**
     * 失败文档：文档id与原因
     */
    private Map<String, String> failedDocuments = new LinkedHashMap<>();

    /**
     * 跳过文档：文档id与原因
     */
    private Map<String, String> skippedDocuments = new LinkedHashMap<>();

    /**
     * Leaves total and every counter at zero and both reason maps empty, not null.
     */
    public WordContentRollbackProgressVo() {
    }

    /**
     * Starts a run with the known total while every other counter stays zero; both reason maps
     * start as empty insertion-ordered maps, so documents are listed in the order they were added.
     */
    public WordContentRollbackProgressVo(int total) {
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

    public int getSkipped() {
        return skipped;
    }

    public void setSkipped(int skipped) {
        this.skipped = skipped;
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

    /**
     * Returns the live map, so a reason is added by putting into it directly; a second put for the
     * same document id replaces the earlier reason.
     */
    public Map<String, String> getFailedDocuments() {
        return failedDocuments;
    }

    /**
     * Replaces the map wholesale; passing null leaves the field null instead of the empty default.
     */
    public void setFailedDocuments(Map<String, String> failedDocuments) {
        this.failedDocuments = failedDocuments;
    }

    public Map<String, String> getSkippedDocuments() {
        return skippedDocuments;
    }

    public void setSkippedDocuments(Map<String, String> skippedDocuments) {
        this.skippedDocuments = skippedDocuments;
    }
}
