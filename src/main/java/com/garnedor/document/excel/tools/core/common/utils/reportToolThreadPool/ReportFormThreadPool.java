/*
 * Factory methods that each build a Spring ThreadPoolTaskExecutor through
 * ThreadPoolManager.newThreadPool for one stage of report processing, differing only in
 * thread-name prefix and sizing numbers. Nothing here caches the result, so every call asks
 * ThreadPoolManager again and callers decide whether to keep the executor. All pools use
 * CallerRunsPolicy: when the executor rejects a task, the submitting thread runs it itself, which
 * slows submission instead of dropping work.
 */
package com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 *
 * 报表相关的线程池
 */
public class ReportFormThreadPool {
    /**
     * 报表工具模板sheet处理线程池
     */
    public static ThreadPoolTaskExecutor reportToolTemplateSheetThreadPool() {
        // Fixed numbers 5, 20 and 100, independent of the machine, unlike the processor-scaled
        // pools below.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolTemplateSheet-", 5, 20, 100, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }
    /**
     * 报表工具模板sheet数据，提示信息处理..
     */
    public static ThreadPoolTaskExecutor reportToolTemplateSheetDataThreadPool() {
        // The sizes scale with available processors, read on every call: on 4 processors the two
        // sizing arguments are 16 and 32, and the fourth argument is 0 rather than 100.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolTemplateSheetData-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }
    /**
     * 报表工具模板数据源处理线程池
     */
    public static ThreadPoolTaskExecutor reportToolTemplateDataSourceThreadPool() {
        // Same processor-scaled settings as the sheet-data pool, but a separate call with its own
        // thread-name prefix.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolTemplateDataSource-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 报表填报模板参数处理线程池
     */
    public static ThreadPoolTaskExecutor reportFormTemplateParamThreadPool() {
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportFormTemplateParamThreadPool-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 处理历史填报数据中的其他表
     */
    public static ThreadPoolTaskExecutor lsOtherDataDeleteThreadPool() {
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-LsOtherDataDeleteThreadPool-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static ThreadPoolTaskExecutor reportToolFormTemplateRuleThreadPool(){
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-reportFormTemplateRuleThreadPool-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static ThreadPoolTaskExecutor reportToolTemplateSheetDataByQueryThreadPool(){
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolTemplateSheetDataByQuery-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static ThreadPoolTaskExecutor reportToolInstanceSheetThreadPool(){
        // The instance-sheet pool uses the same fixed numbers as the template-sheet pool.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolInstanceSheet-", 5, 20, 100, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static ThreadPoolTaskExecutor reportToolInstanceSheetDataThreadPool(){
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-ReportToolInstanceSheetData-", Runtime.getRuntime().availableProcessors()*4, Runtime.getRuntime().availableProcessors()*8, 0, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
