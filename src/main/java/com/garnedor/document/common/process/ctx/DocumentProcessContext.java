/*
 * Holds the state of one document processing run: its type, fixed at construction, and its own
 * error collector. DocumentSafeExecutor reads the type to label each error and records errors
 * through collect. getCollector lets the caller inspect them afterwards.
 */
package com.garnedor.document.common.process.ctx;

import com.garnedor.document.common.process.collector.DocumentExceptionCollector;
import com.garnedor.document.common.process.enums.DocumentProcessType;
import com.garnedor.document.common.process.model.DocumentProcessError;

/**
 * 文档处理上下文
 */
public class DocumentProcessContext {
    /**
     * 处理类型(导入/导出/数据集)
     */
    private final DocumentProcessType processType;
    /**
     * 异常收集器
     */
    private final DocumentExceptionCollector collector =
            new DocumentExceptionCollector();

    public DocumentProcessContext(DocumentProcessType processType) {
        this.processType = processType;
    }

    public DocumentProcessType getProcessType() {
        return processType;
    }

    /**
     * Delegates to the collector, which ignores null.
     */
    public void collect(DocumentProcessError error) {
        collector.collect(error);
    }

    public DocumentExceptionCollector getCollector() {
        return collector;
    }
}
