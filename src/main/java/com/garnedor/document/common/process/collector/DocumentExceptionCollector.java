/*
 * Accumulates DocumentProcessError entries in arrival order, so a process can keep going and
 * report all of its failures at the end.
 */
package com.garnedor.document.common.process.collector;

import com.garnedor.document.common.process.model.DocumentProcessError;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常收集器
 */
public class DocumentExceptionCollector {
    private final List<DocumentProcessError> errors =
            new ArrayList<>();

    /**
     * 收集错误
     */
    public void collect(DocumentProcessError error) {
        // Nulls are dropped, so hasError counts only real errors.
        if (error != null) {
            errors.add(error);
        }
    }

    /**
     * 是否存在错误
     */
    public boolean hasError() {
        return !errors.isEmpty();
    }

    /**
     * 获取错误列表
     */
    public List<DocumentProcessError> getErrors() {
        // Returns the live list, not a copy.
        return errors;
    }
}
