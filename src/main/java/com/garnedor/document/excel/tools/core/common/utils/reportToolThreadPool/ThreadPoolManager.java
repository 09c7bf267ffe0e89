/*
 * Builds and starts a Spring ThreadPoolTaskExecutor from explicit sizing values, so callers
 * receive a pool ready to accept tasks.
 */
package com.garnedor.document.excel.tools.core.common.utils.reportToolThreadPool;

import java.util.concurrent.RejectedExecutionHandler;

import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 创建报表工具使用的线程池
 */
public class ThreadPoolManager {

    /**
     * 创建并初始化一个线程池
     *
     * @param threadNamePrefix 线程名前缀
     * @param corePoolSize     核心线程数
     * @param maxPoolSize      最大线程数
     * @param queueCapacity    队列容量，0 时任务不排队，直接交给新线程或拒绝策略
     * @param keepAliveSeconds 空闲线程存活秒数
     * @param taskDecorator    任务装饰器，可为 null
     * @param rejectedHandler  拒绝策略
     * @return 已初始化的线程池
     */
    public static ThreadPoolTaskExecutor newThreadPool(String threadNamePrefix, int corePoolSize, int maxPoolSize,
                                                       int queueCapacity, int keepAliveSeconds, TaskDecorator taskDecorator,
                                                       RejectedExecutionHandler rejectedHandler) {
        // Every setter runs before initialize, which builds the underlying executor and its queue;
        // the queue capacity is read only at that point.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix(threadNamePrefix);
        executor.setCorePoolSize(corePoolSize);
        executor.setMaxPoolSize(maxPoolSize);
        // Tasks beyond the core threads wait in the queue first, and extra threads start only once
        // it is full; with core 2, max 4 and capacity 10, the 13th concurrent task starts a third
        // thread and the 15th goes to the rejected handler.
        executor.setQueueCapacity(queueCapacity);
        executor.setKeepAliveSeconds(keepAliveSeconds);
        if (taskDecorator != null) {
            executor.setTaskDecorator(taskDecorator);
        }
        executor.setRejectedExecutionHandler(rejectedHandler);
        executor.initialize();
        return executor;
    }
}
