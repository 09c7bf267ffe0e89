/*
 * Runs background document work on two fixed-size pools of daemon threads: four threads for design
 * tasks and two for data tasks, so a backlog of one kind never takes threads from the other. Each
 * task is wrapped by TenantContextRunnable.wrap before it is queued, and each pool is itself
 * wrapped by TtlExecutors. Both queues are unbounded, so submitting a task never blocks or is
 * rejected while the pools are alive.
 */
package com.garnedor.document.common.util;

import com.alibaba.ttl.threadpool.TtlExecutors;
import com.garnedor.document.common.tool.thread.TenantContextRunnable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * 文档后台任务线程池：设计类任务（生成、导入）与数据类任务（内容迁移、回滚）分池执行。
 * 提交时的 TransmittableThreadLocal 值、租户与数据源上下文随任务带入执行线程。
 */
public final class HussarDocumentThreadUtil {

    private static final ExecutorService DESIGN_EXECUTOR = newExecutor("document-design-", 4);

    private static final ExecutorService DATA_EXECUTOR = newExecutor("document-data-", 2);

    private HussarDocumentThreadUtil() {
    }

    /**
     * 提交设计类后台任务
     */
    public static void executeDesignTask(Runnable task) {
        DESIGN_EXECUTOR.execute(TenantContextRunnable.wrap(task));
    }

    /**
     * 提交数据类后台任务
     */
    public static void executeDataTask(Runnable task) {
        DATA_EXECUTOR.execute(TenantContextRunnable.wrap(task));
    }

    private static ExecutorService newExecutor(String threadNamePrefix, int threads) {
        CustomizableThreadFactory threadFactory = new CustomizableThreadFactory(threadNamePrefix);
        threadFactory.setDaemon(true);
        // Core and maximum size are equal, so a pool never grows past its thread count and extra
        // tasks wait in the queue; with allowCoreThreadTimeOut, idle threads end after 60 seconds
        // and are started again on demand.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        // Callers get the TTL-wrapped service, never the raw ThreadPoolExecutor.
        return TtlExecutors.getTtlExecutorService(executor);
    }
}
