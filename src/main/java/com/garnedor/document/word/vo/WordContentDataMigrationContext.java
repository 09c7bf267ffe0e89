/*
 * Bundles the inputs of one content migration run: a task flag that keys its progress cache, a
 * creation-time window, a list of document ids and the storage strategy to write to. All fields
 * are set together in the single constructor and stay mutable through setters. The class does no
 * validation, so a null time bound or an empty id list passes through unchanged and its meaning is
 * left to the code that reads it.
 */
package com.garnedor.document.word.vo;

import com.garnedor.document.common.storage.DocumentStorageStrategy;
import java.time.LocalDateTime;
import java.util.List;

/**
 * 一次内容迁移任务的上下文：任务标识、时间范围、文档id与目标存储方式
 */
public class WordContentDataMigrationContext {

    /**
     * 任务标识（进度缓存key）
     */
    private String taskFlag;

    /**
     * 创建时间起
     */
    private LocalDateTime startTime;

    /**
     * 创建时间止
     */
    private LocalDateTime endTime;

    /**
     * 指定文档id
     */
    private List<String> docIds;

    /**
     * 目标存储方式
     */
    private DocumentStorageStrategy storageStrategy;

    /**
     * Takes every field at once; with no no-argument constructor, the object can only be built by
     * giving all five values, though any of them may be null.
     */
    public WordContentDataMigrationContext(String taskFlag, LocalDateTime startTime, LocalDateTime endTime,
                                           List<String> docIds, DocumentStorageStrategy storageStrategy) {
        this.taskFlag = taskFlag;
        this.startTime = startTime;
        this.endTime = endTime;
        this.docIds = docIds;
        this.storageStrategy = storageStrategy;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public void setTaskFlag(String taskFlag) {
        this.taskFlag = taskFlag;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this context.
     */
    public List<String> getDocIds() {
        return docIds;
    }

    public void setDocIds(List<String> docIds) {
        this.docIds = docIds;
    }

    public DocumentStorageStrategy getStorageStrategy() {
        return storageStrategy;
    }

    public void setStorageStrategy(DocumentStorageStrategy storageStrategy) {
        this.storageStrategy = storageStrategy;
    }
}
