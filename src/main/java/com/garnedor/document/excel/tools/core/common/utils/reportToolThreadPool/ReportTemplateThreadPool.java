/*
 * Factory methods for the template version upgrade, history generation and batch save pools, each
 * built by ThreadPoolManager.newThreadPool with CallerRunsPolicy, so a rejected task runs on the
 * submitting thread. Query pools pass 5, 50 and 100, while save pools pass the larger 30, 50 and
 * 200. Nothing here caches the executor.
 */
package com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 填报工具线程池
 *
 */
public class ReportTemplateThreadPool {
    /**
     * 填报工具模板升级版本  根据查询数据
     */
    public static ThreadPoolTaskExecutor upgradeVersionReportTemplateQueryThreadPool() {
        // Fixed numbers, not scaled by processor count as in ReportFormThreadPool.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-UpgradeVersionReportTemplateQuery-", 5, 50, 100, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 填报工具模板升级版本  根据insert数据
     */
    public static ThreadPoolTaskExecutor upgradeVersionReportTemplateSaveThreadPool() {
        // All the save pools share identical numbers; only the thread-name prefix differs.
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-UpgradeVersionReportTemplateSave-", 30, 50, 200, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }


    /**
     * 生成历史，查询数据
     */
    public static ThreadPoolTaskExecutor insertHistoryAllDataToVersionQueryThreadPool() {
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-InsertHistoryAllDataToVersionQuery-", 5, 50, 100, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 生成历史，生成历史
     */
    public static ThreadPoolTaskExecutor insertHistoryAllDataToVersionSaveThreadPool() {
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-InsertHistoryAllDataToVersionSave-", 30, 50, 200, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * 批量保存填报，保存
     */
    public static ThreadPoolTaskExecutor saveReportTemplateSaveThreadPool() {
        return ThreadPoolManager.newThreadPool("Business-ThreadPool-SaveReportTemplateSave-", 30, 50, 200, 60, null, new ThreadPoolExecutor.CallerRunsPolicy());
    }
}
